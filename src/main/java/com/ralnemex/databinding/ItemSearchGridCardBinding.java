/*
 * Gives typed access to the item_search_grid_card layout: a CardView root holding a poster
 * ImageView, a rating badge LinearLayout and five TextViews. The fields and the lookup order in
 * bind match those of the movie card binding, and only the layout resource that inflate loads
 * differs. inflate creates the view and delegates to bind, which checks every child before
 * construction. Callers therefore get either a fully populated binding or an exception.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

/**
 * Every field is final and set once from bind, so an instance always refers to the children of the
 * one root it was bound to.
 */
public final class ItemSearchGridCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivPoster;

  @NonNull
  public final LinearLayout layoutRatingBadge;

  @NonNull
  public final TextView tvDubbedBadge;

  @NonNull
  public final TextView tvRating;

  @NonNull
  public final TextView tvSubMeta;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvYearBadge;

  private ItemSearchGridCardBinding(@NonNull CardView rootView, @NonNull ImageView ivPoster,
      @NonNull LinearLayout layoutRatingBadge, @NonNull TextView tvDubbedBadge,
      @NonNull TextView tvRating, @NonNull TextView tvSubMeta, @NonNull TextView tvTitle,
      @NonNull TextView tvYearBadge) {
    this.rootView = rootView;
    this.ivPoster = ivPoster;
    this.layoutRatingBadge = layoutRatingBadge;
    this.tvDubbedBadge = tvDubbedBadge;
    this.tvRating = tvRating;
    this.tvSubMeta = tvSubMeta;
    this.tvTitle = tvTitle;
    this.tvYearBadge = tvYearBadge;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchGridCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchGridCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view here, so a non-null parent only supplies layout
    // parameters. Attachment follows below when attachToParent is true, and in that case the
    // parent must not be null.
    View root = inflater.inflate(R.layout.item_search_grid_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchGridCardBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // If only tvYearBadge is absent, the six earlier lookups succeed and the seventh breaks out
    // with id equal to R.id.tvYearBadge. The message then names that view.
    missingId: {
      id = R.id.ivPoster;
      ImageView ivPoster = ViewBindings.findChildViewById(rootView, id);
      if (ivPoster == null) {
        break missingId;
      }

      id = R.id.layoutRatingBadge;
      LinearLayout layoutRatingBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutRatingBadge == null) {
        break missingId;
      }

      id = R.id.tvDubbedBadge;
      TextView tvDubbedBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvDubbedBadge == null) {
        break missingId;
      }

      id = R.id.tvRating;
      TextView tvRating = ViewBindings.findChildViewById(rootView, id);
      if (tvRating == null) {
        break missingId;
      }

      id = R.id.tvSubMeta;
      TextView tvSubMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvSubMeta == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvYearBadge;
      TextView tvYearBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvYearBadge == null) {
        break missingId;
      }

      // The root is cast to CardView only after all seven children have been found. A root of
      // another type throws ClassCastException here rather than the missing-view exception below.
      return new ItemSearchGridCardBinding((CardView) rootView, ivPoster, layoutRatingBadge,
          tvDubbedBadge, tvRating, tvSubMeta, tvTitle, tvYearBadge);
    }
    // This point is reached only through a break, so id always names a lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
