/*
 * Wraps the view_skeleton_movie_card layout. inflate creates the tree and bind finds two required
 * child views by id, storing them next to the CardView root. When either is missing, bind throws a
 * NullPointerException that names the missing id, so no binding is created.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

/**
 * Layout binding for layout/view_skeleton_movie_card.xml
 */
public final class ViewSkeletonMovieCardBinding implements ViewBinding {
  private final CardView rootView;

  /**
   * A plain View, not a specific widget; like skelTitle2, it is set in the constructor and never
   * null after bind succeeds.
   */
  public final View skelTitle1;

  public final View skelTitle2;

  private ViewSkeletonMovieCardBinding(CardView rootView, View skelTitle1, View skelTitle2) {
    this.rootView = rootView;
    this.skelTitle1 = skelTitle1;
    this.skelTitle2 = skelTitle2;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSkeletonMovieCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSkeletonMovieCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params here; adding to it is a separate addView call,
    // so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_skeleton_movie_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSkeletonMovieCardBinding bind(@NonNull View rootView) {
    int id;
    // Storing each id before its lookup means a break carries the failing id out of the block;
    // skelTitle1 is checked first and is reported if both are missing.
    missingId: {
      id = R.id.skelTitle1;
      View skelTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (skelTitle1 == null) {
        break missingId;
      }

      id = R.id.skelTitle2;
      View skelTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (skelTitle2 == null) {
        break missingId;
      }

      // A root that is not a CardView makes this cast throw ClassCastException.
      return new ViewSkeletonMovieCardBinding((CardView) rootView, skelTitle1, skelTitle2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
