/*
 * Binds the season chip layout: its FrameLayout root and the single label inside it. bind needs no
 * labeled block because it checks one child, throwing a NullPointerException named after that id
 * if it is missing. It then casts the root.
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

/** Binding class for layout R.layout.item_season_chip. */
public final class ItemSeasonChipBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvSeasonLabel;

  private ItemSeasonChipBinding(@NonNull FrameLayout rootView, @NonNull TextView tvSeasonLabel) {
    this.rootView = rootView;
    this.tvSeasonLabel = tvSeasonLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSeasonChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSeasonChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the chip root, not the parent.
    View root = inflater.inflate(R.layout.item_season_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSeasonChipBinding bind(@NonNull View rootView) {
    // The label is the only lookup, so on failure the message always names tvSeasonLabel.
    int id = R.id.tvSeasonLabel;
    TextView tvSeasonLabel = ViewBindings.findChildViewById(rootView, id);
    if (tvSeasonLabel == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast runs after the lookup, so a root that is not a FrameLayout surfaces as
    // ClassCastException only when the label exists.
    return new ItemSeasonChipBinding((FrameLayout) rootView, tvSeasonLabel);
  }
}
