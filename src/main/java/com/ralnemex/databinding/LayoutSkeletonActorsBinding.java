/*
 * Binds the actor skeleton layout, whose root is a ShimmerFrameLayout with no children looked up
 * by id. bind rejects a null root, casts it, and stores the same object both as the root and as
 * layoutSkeletonActors.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.ralnemex.R;

/** Binding class for layout R.layout.layout_skeleton_actors. */
public final class LayoutSkeletonActorsBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  /**
   * Always the same object as rootView.
   */
  @NonNull
  public final ShimmerFrameLayout layoutSkeletonActors;

  private LayoutSkeletonActorsBinding(@NonNull ShimmerFrameLayout rootView,
      @NonNull ShimmerFrameLayout layoutSkeletonActors) {
    this.rootView = rootView;
    this.layoutSkeletonActors = layoutSkeletonActors;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSkeletonActorsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSkeletonActorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_skeleton_actors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSkeletonActorsBinding bind(@NonNull View rootView) {
    // Casting null does not throw, and no child lookup follows. Without this check, a null root
    // would produce a binding whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    ShimmerFrameLayout layoutSkeletonActors = (ShimmerFrameLayout) rootView;

    return new LayoutSkeletonActorsBinding((ShimmerFrameLayout) rootView, layoutSkeletonActors);
  }
}
