/*
 * Binds the item_login_poster layout, whose root is a FrameLayout, to typed references for a
 * MaterialCardView, an ImageView and two TextViews. inflate creates the views from the layout and
 * hands the root to bind. bind resolves the four children in a fixed order and returns a binding
 * only when all four are found. Otherwise it throws a NullPointerException naming the first id it
 * could not find.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.ralnemex.R;

public final class ItemLoginPosterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView cardPoster;

  @NonNull
  public final ImageView ivPoster;

  @NonNull
  public final TextView tvMovieTitle;

  @NonNull
  public final TextView tvMovieYear;

  /**
   * Private, so every instance comes from bind with all four references non-null.
   */
  private ItemLoginPosterBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView cardPoster, @NonNull ImageView ivPoster,
      @NonNull TextView tvMovieTitle, @NonNull TextView tvMovieYear) {
    this.rootView = rootView;
    this.cardPoster = cardPoster;
    this.ivPoster = ivPoster;
    this.tvMovieTitle = tvMovieTitle;
    this.tvMovieYear = tvMovieYear;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLoginPosterBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false mean the item is built detached, without layout params from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLoginPosterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so its layout params apply. Attaching happens in the next step,
    // which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_login_poster, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLoginPosterBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so the error names the missing view.
    int id;
    // Lookups run in the order cardPoster, ivPoster, tvMovieTitle, tvMovieYear. If ivPoster and
    // tvMovieYear were both absent, the second lookup breaks out first and the error names
    // ivPoster.
    missingId: {
      id = R.id.cardPoster;
      MaterialCardView cardPoster = ViewBindings.findChildViewById(rootView, id);
      if (cardPoster == null) {
        break missingId;
      }

      id = R.id.ivPoster;
      ImageView ivPoster = ViewBindings.findChildViewById(rootView, id);
      if (ivPoster == null) {
        break missingId;
      }

      id = R.id.tvMovieTitle;
      TextView tvMovieTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieTitle == null) {
        break missingId;
      }

      id = R.id.tvMovieYear;
      TextView tvMovieYear = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieYear == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed. The cast fails with ClassCastException if the
      // layout root is not a FrameLayout.
      return new ItemLoginPosterBinding((FrameLayout) rootView, cardPoster, ivPoster, tvMovieTitle,
          tvMovieYear);
    }
    // getResourceName turns the int id into a readable name of the form package:id/name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
