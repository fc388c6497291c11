/*
 * Wraps the view_skeleton_quality_row layout, whose LinearLayout root is the only view it holds:
 * inflate builds the tree and bind only null-checks and casts that root.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnemex.R;

/**
 * Layout binding for layout/view_skeleton_quality_row.xml
 */
public final class ViewSkeletonQualityRowBinding implements ViewBinding {
  private final LinearLayout rootView;

  private ViewSkeletonQualityRowBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSkeletonQualityRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSkeletonQualityRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Built without attaching, so parent only supplies layout params; attachToParent true needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.view_skeleton_quality_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSkeletonQualityRowBinding bind(@NonNull View rootView) {
    // A null cast would succeed silently, so this check keeps a null root out of the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LinearLayout.
    return new ViewSkeletonQualityRowBinding((LinearLayout) rootView);
  }
}
