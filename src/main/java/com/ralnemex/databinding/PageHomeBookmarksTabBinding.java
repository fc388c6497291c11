/*
 * Binds the bookmarks tab of the home screen, which has a FrameLayout root with an empty-state
 * LinearLayout and a RecyclerView of bookmarks. inflate loads R.layout.page_home_bookmarks_tab
 * detached, adds it to the parent only on request, then calls bind. bind checks the two children
 * in order and throws, naming the first id it cannot find.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class PageHomeBookmarksTabBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The empty-state view and the list are siblings under the root. Both are required, so either
   * can be shown or hidden.
   */
  @NonNull
  public final LinearLayout layoutEmptyBookmarksTab;

  @NonNull
  public final RecyclerView rvBookmarksTab;

  private PageHomeBookmarksTabBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout layoutEmptyBookmarksTab, @NonNull RecyclerView rvBookmarksTab) {
    this.rootView = rootView;
    this.layoutEmptyBookmarksTab = layoutEmptyBookmarksTab;
    this.rvBookmarksTab = rvBookmarksTab;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageHomeBookmarksTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageHomeBookmarksTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the page root itself, so bind can cast it to
    // FrameLayout.
    View root = inflater.inflate(R.layout.page_home_bookmarks_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageHomeBookmarksTabBinding bind(@NonNull View rootView) {
    // On the first missing child view, breaks out with its id and reports it.
    int id;
    missingId: {
      id = R.id.layoutEmptyBookmarksTab;
      // Checked first, so if both children are absent, this id is the one reported.
      LinearLayout layoutEmptyBookmarksTab = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyBookmarksTab == null) {
        break missingId;
      }

      id = R.id.rvBookmarksTab;
      // A view with this id that is not a RecyclerView throws ClassCastException here.
      RecyclerView rvBookmarksTab = ViewBindings.findChildViewById(rootView, id);
      if (rvBookmarksTab == null) {
        break missingId;
      }

      // The FrameLayout cast is the only check on the root's type, and it runs after both lookups
      // succeed.
      return new PageHomeBookmarksTabBinding((FrameLayout) rootView, layoutEmptyBookmarksTab,
          rvBookmarksTab);
    }
    // getResourceName returns the full package:id/entry form, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
