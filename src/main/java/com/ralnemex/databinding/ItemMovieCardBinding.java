/*
 * Gives typed access to the seven child views of the item_movie_card layout under a CardView root:
 * a poster image, a rating badge layout, and the rating, title, year, dubbed and sub-meta texts.
 * The inflate overloads create the view and pass it to bind, and bind alone serves a view that was
 * inflated elsewhere. A binding is built only after every child is found, so its fields are never
 * null.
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
 * The root and its children are held in final fields, so one instance stays tied to one inflated
 * view for its whole life.
 */
public final class ItemMovieCardBinding implements ViewBinding {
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

  private ItemMovieCardBinding(@NonNull CardView rootView, @NonNull ImageView ivPoster,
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
  public static ItemMovieCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMovieCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached during inflation, so the parent only lends layout parameters. It
    // is added below only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_movie_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMovieCardBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Seven lookups run in field order, and the first null one breaks out with id naming it. For
    // example, a layout lacking both tvRating and tvTitle reports tvRating, because tvRating is
    // checked first.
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

      // The CardView cast comes last, after all lookups succeed. A root of another type therefore
      // throws ClassCastException instead of the missing-view exception.
      return new ItemMovieCardBinding((CardView) rootView, ivPoster, layoutRatingBadge,
          tvDubbedBadge, tvRating, tvSubMeta, tvTitle, tvYearBadge);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // view rather than showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
