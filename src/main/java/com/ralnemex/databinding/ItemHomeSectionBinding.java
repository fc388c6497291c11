/*
 * Wraps the item_home_section layout, whose root is a LinearLayout, in an object holding direct
 * references to its title text, its view-all text and its RecyclerView. Both inflate overloads
 * build the view tree and pass its root to bind. bind looks up each required child by id once and,
 * if any is absent, throws a NullPointerException naming it. Callers then read the public fields
 * instead of searching the tree again.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class ItemHomeSectionBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, so callers can attach or show the whole item
   * while the child references stay fixed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnSectionViewAll;

  @NonNull
  public final RecyclerView rvSectionMovies;

  @NonNull
  public final TextView tvSectionTitle;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only after every lookup
   * has found a view.
   */
  private ItemHomeSectionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnSectionViewAll, @NonNull RecyclerView rvSectionMovies,
      @NonNull TextView tvSectionTitle) {
    this.rootView = rootView;
    this.btnSectionViewAll = btnSectionViewAll;
    this.rvSectionMovies = rvSectionMovies;
    this.tvSectionTitle = tvSectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, so the root's own
    // layout attributes are not applied and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then calling addView lets the parent supply layout params without
    // attaching twice. attachToParent true needs a non-null parent, because addView is called on
    // it.
    View root = inflater.inflate(R.layout.item_home_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeSectionBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so the error names the missing view.
    int id;
    // Any failed lookup breaks out of this labelled block, skipping the return and reaching the
    // throw with id still set to the view that was missing.
    missingId: {
      id = R.id.btnSectionViewAll;
      TextView btnSectionViewAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSectionViewAll == null) {
        break missingId;
      }

      id = R.id.rvSectionMovies;
      RecyclerView rvSectionMovies = ViewBindings.findChildViewById(rootView, id);
      if (rvSectionMovies == null) {
        break missingId;
      }

      id = R.id.tvSectionTitle;
      TextView tvSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout. Any other root type throws
      // ClassCastException here.
      return new ItemHomeSectionBinding((LinearLayout) rootView, btnSectionViewAll, rvSectionMovies,
          tvSectionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
