/*
 * Gives typed access to the views of the layout R.layout.activity_actors, so callers read fields
 * instead of looking up ids. The code path is inflate, then bind, then the private constructor.
 * Either inflate overload turns the layout into views and passes the root to bind. bind looks up
 * every child view by id and fails on the first one it cannot find. An included skeleton layout is
 * wrapped in its own LayoutSkeletonActorsBinding. All references are final, so an instance keeps
 * pointing at the views it was built with.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class ActivityActorsBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; bind casts the view it is given to
   * LinearLayout to fill this field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnActorsBack;

  @NonNull
  public final ImageView btnClearSearch;

  @NonNull
  public final FrameLayout btnToggleSearch;

  @NonNull
  public final EditText etActorSearch;

  @NonNull
  public final ImageView ivSearchIcon;

  @NonNull
  public final LinearLayout layoutActorsEmpty;

  @NonNull
  public final LinearLayout layoutActorsHeader;

  @NonNull
  public final LinearLayout layoutActorsSearchBar;

  /**
   * Holds a nested binding rather than a view; its root is the view found under
   * R.id.layoutSkeletonActors, which is then passed to LayoutSkeletonActorsBinding.bind.
   */
  @NonNull
  public final LayoutSkeletonActorsBinding layoutSkeletonActors;

  @NonNull
  public final ProgressBar pbActorsLazyLoading;

  @NonNull
  public final ProgressBar pbActorsLoading;

  @NonNull
  public final RecyclerView rvActorsGrid;

  @NonNull
  public final TextView tvActorsTitle;

  private ActivityActorsBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnActorsBack,
      @NonNull ImageView btnClearSearch, @NonNull FrameLayout btnToggleSearch,
      @NonNull EditText etActorSearch, @NonNull ImageView ivSearchIcon,
      @NonNull LinearLayout layoutActorsEmpty, @NonNull LinearLayout layoutActorsHeader,
      @NonNull LinearLayout layoutActorsSearchBar,
      @NonNull LayoutSkeletonActorsBinding layoutSkeletonActors,
      @NonNull ProgressBar pbActorsLazyLoading, @NonNull ProgressBar pbActorsLoading,
      @NonNull RecyclerView rvActorsGrid, @NonNull TextView tvActorsTitle) {
    this.rootView = rootView;
    this.btnActorsBack = btnActorsBack;
    this.btnClearSearch = btnClearSearch;
    this.btnToggleSearch = btnToggleSearch;
    this.etActorSearch = etActorSearch;
    this.ivSearchIcon = ivSearchIcon;
    this.layoutActorsEmpty = layoutActorsEmpty;
    this.layoutActorsHeader = layoutActorsHeader;
    this.layoutActorsSearchBar = layoutActorsSearchBar;
    this.layoutSkeletonActors = layoutSkeletonActors;
    this.pbActorsLazyLoading = pbActorsLazyLoading;
    this.pbActorsLoading = pbActorsLoading;
    this.rvActorsGrid = rvActorsGrid;
    this.tvActorsTitle = tvActorsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActorsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the views are created with no parent and are not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed as false here, and the attaching is done by the addView call
    // below. The parent can still be passed in for the inflater to use while creating the root.
    View root = inflater.inflate(R.layout.activity_actors, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActorsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // The labelled block gives every failed lookup one shared exit: break skips the return and
    // reaches the throw below, with id still set to the view that was not found.
    missingId: {
      id = R.id.btnActorsBack;
      ImageView btnActorsBack = ViewBindings.findChildViewById(rootView, id);
      if (btnActorsBack == null) {
        break missingId;
      }

      id = R.id.btnClearSearch;
      ImageView btnClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearch == null) {
        break missingId;
      }

      id = R.id.btnToggleSearch;
      FrameLayout btnToggleSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleSearch == null) {
        break missingId;
      }

      id = R.id.etActorSearch;
      EditText etActorSearch = ViewBindings.findChildViewById(rootView, id);
      if (etActorSearch == null) {
        break missingId;
      }

      id = R.id.ivSearchIcon;
      ImageView ivSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchIcon == null) {
        break missingId;
      }

      id = R.id.layoutActorsEmpty;
      LinearLayout layoutActorsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutActorsEmpty == null) {
        break missingId;
      }

      id = R.id.layoutActorsHeader;
      LinearLayout layoutActorsHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutActorsHeader == null) {
        break missingId;
      }

      id = R.id.layoutActorsSearchBar;
      LinearLayout layoutActorsSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutActorsSearchBar == null) {
        break missingId;
      }

      id = R.id.layoutSkeletonActors;
      View layoutSkeletonActors = ViewBindings.findChildViewById(rootView, id);
      if (layoutSkeletonActors == null) {
        break missingId;
      }
      // The skeleton's own view lookups are left to LayoutSkeletonActorsBinding.bind; here only
      // the presence of its root is checked.
      LayoutSkeletonActorsBinding binding_layoutSkeletonActors = LayoutSkeletonActorsBinding.bind(layoutSkeletonActors);

      id = R.id.pbActorsLazyLoading;
      ProgressBar pbActorsLazyLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbActorsLazyLoading == null) {
        break missingId;
      }

      id = R.id.pbActorsLoading;
      ProgressBar pbActorsLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbActorsLoading == null) {
        break missingId;
      }

      id = R.id.rvActorsGrid;
      RecyclerView rvActorsGrid = ViewBindings.findChildViewById(rootView, id);
      if (rvActorsGrid == null) {
        break missingId;
      }

      id = R.id.tvActorsTitle;
      TextView tvActorsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActorsTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityActorsBinding((LinearLayout) rootView, btnActorsBack, btnClearSearch,
          btnToggleSearch, etActorSearch, ivSearchIcon, layoutActorsEmpty, layoutActorsHeader,
          layoutActorsSearchBar, binding_layoutSkeletonActors, pbActorsLazyLoading, pbActorsLoading,
          rvActorsGrid, tvActorsTitle);
    }
    // getResourceName returns the full name in package:type/entry form. For example, if
    // btnClearSearch is missing, the message ends in ":id/btnClearSearch". Only the first missing
    // view is reported, because the lookups stop there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
