/*
 * Binds the quality chip layout, whose FrameLayout root is also exposed as layoutQualityChipRoot.
 * inflate creates the detached tree and optionally adds it to a parent. bind then requires one
 * child, tvQualityLabel, and throws a NullPointerException with its resource name if it is
 * missing.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

/** Binding class for layout R.layout.item_quality_chip. */
public final class ItemQualityChipBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Always the same object as rootView.
   */
  @NonNull
  public final FrameLayout layoutQualityChipRoot;

  @NonNull
  public final TextView tvQualityLabel;

  private ItemQualityChipBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout layoutQualityChipRoot, @NonNull TextView tvQualityLabel) {
    this.rootView = rootView;
    this.layoutQualityChipRoot = layoutQualityChipRoot;
    this.tvQualityLabel = tvQualityLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQualityChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQualityChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the chip root; attaching, when requested,
    // happens through addView.
    View root = inflater.inflate(R.layout.item_quality_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQualityChipBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which the error message names.
    int id;
    missingId: {
      // The cast comes before the label lookup, so a root that is not a FrameLayout fails with
      // ClassCastException even when the label is present.
      FrameLayout layoutQualityChipRoot = (FrameLayout) rootView;

      id = R.id.tvQualityLabel;
      TextView tvQualityLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityLabel == null) {
        break missingId;
      }

      return new ItemQualityChipBinding((FrameLayout) rootView, layoutQualityChipRoot,
          tvQualityLabel);
    }
    // Reached only through the break when the label lookup returns null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
