/*
 * Wraps the home skeleton layout, whose single root view is a ShimmerFrameLayout. inflate loads
 * R.layout.layout_skeleton_home detached, adds it to the parent only on request, and returns
 * bind's result. bind looks up no children: it casts the root and stores it twice, as root and as
 * named field.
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

public final class LayoutSkeletonHomeBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  @NonNull
  public final ShimmerFrameLayout layoutSkeletonHome;

  private LayoutSkeletonHomeBinding(@NonNull ShimmerFrameLayout rootView,
      @NonNull ShimmerFrameLayout layoutSkeletonHome) {
    this.rootView = rootView;
    this.layoutSkeletonHome = layoutSkeletonHome;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSkeletonHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSkeletonHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. The returned view is always the inflated root,
    // never the parent.
    View root = inflater.inflate(R.layout.layout_skeleton_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSkeletonHomeBinding bind(@NonNull View rootView) {
    // This runs even though the parameter is annotated @NonNull, so a null root fails here with
    // the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no child lookup. A root that is not a ShimmerFrameLayout throws ClassCastException.
    ShimmerFrameLayout layoutSkeletonHome = (ShimmerFrameLayout) rootView;

    return new LayoutSkeletonHomeBinding((ShimmerFrameLayout) rootView, layoutSkeletonHome);
  }
}
