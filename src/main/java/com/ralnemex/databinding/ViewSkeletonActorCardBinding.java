/*
 * Wraps the view_skeleton_actor_card layout, whose CardView root is the only view it holds:
 * inflate builds the tree and bind just checks and casts that root.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.ralnemex.R;

/**
 * Layout binding for layout/view_skeleton_actor_card.xml
 */
public final class ViewSkeletonActorCardBinding implements ViewBinding {
  private final CardView rootView;

  private ViewSkeletonActorCardBinding(CardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSkeletonActorCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSkeletonActorCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so parent only supplies layout params; attachToParent true needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.view_skeleton_actor_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSkeletonActorCardBinding bind(@NonNull View rootView) {
    // Casting null does not throw, so without this check a null rootView would be stored and
    // returned by getRoot.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ViewSkeletonActorCardBinding((CardView) rootView);
  }
}
