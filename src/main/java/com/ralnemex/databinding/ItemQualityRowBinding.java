/*
 * Binds the quality row layout: an action icon, an action label, and the quality name and size
 * texts inside a LinearLayout root. inflate creates the tree detached and optionally adds it to
 * the parent. bind checks the four children in order and stops at the first missing one. The root
 * is cast only after all four lookups succeed.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

/** Binding class for layout R.layout.item_quality_row. */
public final class ItemQualityRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivActionIcon;

  @NonNull
  public final TextView tvActionLabel;

  @NonNull
  public final TextView tvQualityName;

  @NonNull
  public final TextView tvQualitySize;

  /**
   * Private. bind is the only caller, so all four child fields are set only after their lookups
   * succeed.
   */
  private ItemQualityRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivActionIcon,
      @NonNull TextView tvActionLabel, @NonNull TextView tvQualityName,
      @NonNull TextView tvQualitySize) {
    this.rootView = rootView;
    this.ivActionIcon = ivActionIcon;
    this.tvActionLabel = tvActionLabel;
    this.tvQualityName = tvQualityName;
    this.tvQualitySize = tvQualitySize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQualityRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQualityRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the row root; when attachToParent is true,
    // addView attaches that root instead.
    View root = inflater.inflate(R.layout.item_quality_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQualityRowBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which the error message names.
    int id;
    missingId: {
      // Lookups run in this order: icon, action label, name, size. With both the label and the
      // size missing, the message names tvActionLabel.
      id = R.id.ivActionIcon;
      ImageView ivActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivActionIcon == null) {
        break missingId;
      }

      id = R.id.tvActionLabel;
      TextView tvActionLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvActionLabel == null) {
        break missingId;
      }

      id = R.id.tvQualityName;
      TextView tvQualityName = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityName == null) {
        break missingId;
      }

      id = R.id.tvQualitySize;
      TextView tvQualitySize = ViewBindings.findChildViewById(rootView, id);
      if (tvQualitySize == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a LinearLayout throws ClassCastException
      // only when all four children were found.
      return new ItemQualityRowBinding((LinearLayout) rootView, ivActionIcon, tvActionLabel,
          tvQualityName, tvQualitySize);
    }
    // This is reached only by a break, and yields a name such as "com.ralnemex:id/tvQualitySize".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
