/*
 * Wraps the page_home_downloads_tab layout. inflate builds the view tree and passes its root to
 * bind, which looks up five required child views by id and stores them, with the FrameLayout root,
 * in a binding whose fields cannot change. bind can also be called directly on a tree that is
 * already inflated. If any required view is absent, bind throws a NullPointerException naming the
 * first missing id, so a caller never receives a partly filled binding.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

/**
 * Layout binding for layout/page_home_downloads_tab.xml
 */
public final class PageHomeDownloadsTabBinding implements ViewBinding {
  private final FrameLayout rootView;

  /**
   * Set once from bind and non-null after bind succeeds, as are the four view fields below.
   */
  public final ImageView ivEmptyDownloadsTabIcon;

  public final LinearLayout layoutEmptyDownloadsTab;

  public final RecyclerView rvDownloadsTab;

  public final TextView tvEmptyDownloadsTabSubtitle;

  public final TextView tvEmptyDownloadsTabTitle;

  /**
   * Private, so every instance is created by bind after all five lookups have succeeded.
   */
  private PageHomeDownloadsTabBinding(FrameLayout rootView, ImageView ivEmptyDownloadsTabIcon,
      LinearLayout layoutEmptyDownloadsTab, RecyclerView rvDownloadsTab,
      TextView tvEmptyDownloadsTabSubtitle, TextView tvEmptyDownloadsTabTitle) {
    this.rootView = rootView;
    this.ivEmptyDownloadsTabIcon = ivEmptyDownloadsTabIcon;
    this.layoutEmptyDownloadsTab = layoutEmptyDownloadsTab;
    this.rvDownloadsTab = rvDownloadsTab;
    this.tvEmptyDownloadsTabSubtitle = tvEmptyDownloadsTabSubtitle;
    this.tvEmptyDownloadsTabTitle = tvEmptyDownloadsTabTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageHomeDownloadsTabBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout's root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageHomeDownloadsTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is always inflated detached; a given parent still supplies layout params, and
    // attaching is done afterwards with addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.page_home_downloads_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageHomeDownloadsTabBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so a break leaves it holding the id that was not found;
    // the lookups run in a fixed order and the first missing view is the one reported.
    missingId: {
      id = R.id.ivEmptyDownloadsTabIcon;
      ImageView ivEmptyDownloadsTabIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivEmptyDownloadsTabIcon == null) {
        break missingId;
      }

      id = R.id.layoutEmptyDownloadsTab;
      LinearLayout layoutEmptyDownloadsTab = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyDownloadsTab == null) {
        break missingId;
      }

      id = R.id.rvDownloadsTab;
      RecyclerView rvDownloadsTab = ViewBindings.findChildViewById(rootView, id);
      if (rvDownloadsTab == null) {
        break missingId;
      }

      id = R.id.tvEmptyDownloadsTabSubtitle;
      TextView tvEmptyDownloadsTabSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyDownloadsTabSubtitle == null) {
        break missingId;
      }

      id = R.id.tvEmptyDownloadsTabTitle;
      TextView tvEmptyDownloadsTabTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyDownloadsTabTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a FrameLayout.
      return new PageHomeDownloadsTabBinding((FrameLayout) rootView, ivEmptyDownloadsTabIcon,
          layoutEmptyDownloadsTab, rvDownloadsTab, tvEmptyDownloadsTabSubtitle,
          tvEmptyDownloadsTabTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
