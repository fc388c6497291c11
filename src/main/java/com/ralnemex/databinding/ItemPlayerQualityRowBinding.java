/*
 * Binds the item_player_quality_row layout, whose root is a LinearLayout, to six required
 * children: a checkmark ImageView, a nested LinearLayout of tags and four TextViews. The inflate
 * overloads create the row and pass its root to bind. bind looks up each child by id, in field
 * order, and only constructs the binding once all six are found. A missing child ends the lookups
 * at once and becomes a NullPointerException naming that id, so every returned binding has all
 * fields filled.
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

public final class ItemPlayerQualityRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivQualityCheckmark;

  /**
   * Typed as a LinearLayout because it is a container inside the row. The lookup in bind must
   * therefore return a LinearLayout for this id, and any other view class fails the typed
   * assignment.
   */
  @NonNull
  public final LinearLayout layoutQualityTags;

  @NonNull
  public final TextView tvQualityBadge;

  @NonNull
  public final TextView tvQualityDubTag;

  @NonNull
  public final TextView tvQualitySubtitle;

  @NonNull
  public final TextView tvQualityTitle;

  /**
   * Only bind calls this, after it has confirmed all six views exist, so no null checks are
   * repeated here.
   */
  private ItemPlayerQualityRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivQualityCheckmark, @NonNull LinearLayout layoutQualityTags,
      @NonNull TextView tvQualityBadge, @NonNull TextView tvQualityDubTag,
      @NonNull TextView tvQualitySubtitle, @NonNull TextView tvQualityTitle) {
    this.rootView = rootView;
    this.ivQualityCheckmark = ivQualityCheckmark;
    this.layoutQualityTags = layoutQualityTags;
    this.tvQualityBadge = tvQualityBadge;
    this.tvQualityDubTag = tvQualityDubTag;
    this.tvQualitySubtitle = tvQualitySubtitle;
    this.tvQualityTitle = tvQualityTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlayerQualityRowBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false give a detached row without parent layout params. The caller
    // attaches getRoot later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlayerQualityRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and calling addView separately keeps a single attach
    // point. That call needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_player_quality_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlayerQualityRowBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so the error names the missing view.
    int id;
    // There are six lookups, and each sets id first. For example, if layoutQualityTags and
    // tvQualityTitle were both absent, the second lookup breaks out, and the error names
    // layoutQualityTags, never tvQualityTitle.
    missingId: {
      id = R.id.ivQualityCheckmark;
      ImageView ivQualityCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (ivQualityCheckmark == null) {
        break missingId;
      }

      id = R.id.layoutQualityTags;
      LinearLayout layoutQualityTags = ViewBindings.findChildViewById(rootView, id);
      if (layoutQualityTags == null) {
        break missingId;
      }

      id = R.id.tvQualityBadge;
      TextView tvQualityBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityBadge == null) {
        break missingId;
      }

      id = R.id.tvQualityDubTag;
      TextView tvQualityDubTag = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityDubTag == null) {
        break missingId;
      }

      id = R.id.tvQualitySubtitle;
      TextView tvQualitySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvQualitySubtitle == null) {
        break missingId;
      }

      id = R.id.tvQualityTitle;
      TextView tvQualityTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed. The cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new ItemPlayerQualityRowBinding((LinearLayout) rootView, ivQualityCheckmark,
          layoutQualityTags, tvQualityBadge, tvQualityDubTag, tvQualitySubtitle, tvQualityTitle);
    }
    // Converts the id left by the failing lookup into its package:id/name form for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
