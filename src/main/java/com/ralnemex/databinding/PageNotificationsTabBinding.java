/*
 * Wraps the page_notifications_tab layout. inflate creates the views from the layout and hands the
 * root to bind, which finds five required children by id and keeps them, with the FrameLayout
 * root, in final fields. bind also works on a view tree inflated elsewhere. A missing child stops
 * bind with a NullPointerException that names the resource id of the first view not found, rather
 * than yielding a binding with empty fields.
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
 * Layout binding for layout/page_notifications_tab.xml
 */
public final class PageNotificationsTabBinding implements ViewBinding {
  private final FrameLayout rootView;

  /**
   * Assigned only in the constructor and never null once bind returns; the same holds for the
   * other four public views.
   */
  public final ImageView ivEmptyNotifTabIcon;

  public final LinearLayout layoutNotificationsTabEmpty;

  public final RecyclerView rvNotificationsTab;

  public final TextView tvEmptyNotifTabSubtitle;

  public final TextView tvEmptyNotifTabTitle;

  /**
   * Only bind calls this, after every lookup has found its view.
   */
  private PageNotificationsTabBinding(FrameLayout rootView, ImageView ivEmptyNotifTabIcon,
      LinearLayout layoutNotificationsTabEmpty, RecyclerView rvNotificationsTab,
      TextView tvEmptyNotifTabSubtitle, TextView tvEmptyNotifTabTitle) {
    this.rootView = rootView;
    this.ivEmptyNotifTabIcon = ivEmptyNotifTabIcon;
    this.layoutNotificationsTabEmpty = layoutNotificationsTabEmpty;
    this.rvNotificationsTab = rvNotificationsTab;
    this.tvEmptyNotifTabSubtitle = tvEmptyNotifTabSubtitle;
    this.tvEmptyNotifTabTitle = tvEmptyNotifTabTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageNotificationsTabBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the inflated root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageNotificationsTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to resolve layout params; the view is added to it separately with
    // addView, which requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.page_notifications_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageNotificationsTabBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its id before searching, so leaving the block with break lets the code
    // after it report the exact view that was missing; searching stops at the first miss.
    missingId: {
      id = R.id.ivEmptyNotifTabIcon;
      ImageView ivEmptyNotifTabIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivEmptyNotifTabIcon == null) {
        break missingId;
      }

      id = R.id.layoutNotificationsTabEmpty;
      LinearLayout layoutNotificationsTabEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotificationsTabEmpty == null) {
        break missingId;
      }

      id = R.id.rvNotificationsTab;
      RecyclerView rvNotificationsTab = ViewBindings.findChildViewById(rootView, id);
      if (rvNotificationsTab == null) {
        break missingId;
      }

      id = R.id.tvEmptyNotifTabSubtitle;
      TextView tvEmptyNotifTabSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyNotifTabSubtitle == null) {
        break missingId;
      }

      id = R.id.tvEmptyNotifTabTitle;
      TextView tvEmptyNotifTabTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyNotifTabTitle == null) {
        break missingId;
      }

      // Throws ClassCastException when the root view is not a FrameLayout.
      return new PageNotificationsTabBinding((FrameLayout) rootView, ivEmptyNotifTabIcon,
          layoutNotificationsTabEmpty, rvNotificationsTab, tvEmptyNotifTabSubtitle,
          tvEmptyNotifTabTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
