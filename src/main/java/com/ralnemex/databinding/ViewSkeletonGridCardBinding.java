/*
 * Wraps the view_skeleton_grid_card layout. inflate builds the tree and bind looks up two required
 * children by id, keeping them with the CardView root in final fields. If either child is absent,
 * bind throws a NullPointerException naming its id instead of returning a binding.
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
 * Layout binding for layout/view_skeleton_grid_card.xml
 */
public final class ViewSkeletonGridCardBinding implements ViewBinding {
  private final CardView rootView;

  /**
   * Typed as plain View, so callers get no widget-specific methods; non-null, like skelGridTitle2,
   * once bind returns.
   */
  public final View skelGridTitle1;

  public final View skelGridTitle2;

  private ViewSkeletonGridCardBinding(CardView rootView, View skelGridTitle1,
      View skelGridTitle2) {
    this.rootView = rootView;
    this.skelGridTitle1 = skelGridTitle1;
    this.skelGridTitle2 = skelGridTitle2;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSkeletonGridCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSkeletonGridCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; parent only supplies layout params, and attaching through addView needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.view_skeleton_grid_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSkeletonGridCardBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the missing view; if skelGridTitle1
    // is absent, skelGridTitle2 is never searched for.
    missingId: {
      id = R.id.skelGridTitle1;
      View skelGridTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (skelGridTitle1 == null) {
        break missingId;
      }

      id = R.id.skelGridTitle2;
      View skelGridTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (skelGridTitle2 == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CardView.
      return new ViewSkeletonGridCardBinding((CardView) rootView, skelGridTitle1, skelGridTitle2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
