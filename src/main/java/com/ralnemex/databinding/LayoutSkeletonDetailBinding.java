/*
 * Binds the detail skeleton layout, whose root is a ShimmerFrameLayout with no children looked up
 * by id. bind rejects a null root, casts it, and stores the same object both as the root and as
 * layoutSkeletonDetail.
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

/** Binding class for layout R.layout.layout_skeleton_detail. */
public final class LayoutSkeletonDetailBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  /**
   * Always the same object as rootView.
   */
  @NonNull
  public final ShimmerFrameLayout layoutSkeletonDetail;

  private LayoutSkeletonDetailBinding(@NonNull ShimmerFrameLayout rootView,
      @NonNull ShimmerFrameLayout layoutSkeletonDetail) {
    this.rootView = rootView;
    this.layoutSkeletonDetail = layoutSkeletonDetail;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSkeletonDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSkeletonDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_skeleton_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSkeletonDetailBinding bind(@NonNull View rootView) {
    // Casting null does not throw, and no child lookup follows. Without this check, a null root
    // would produce a binding whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    ShimmerFrameLayout layoutSkeletonDetail = (ShimmerFrameLayout) rootView;

    return new LayoutSkeletonDetailBinding((ShimmerFrameLayout) rootView, layoutSkeletonDetail);
  }
}
