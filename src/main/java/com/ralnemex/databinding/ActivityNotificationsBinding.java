/*
 * Holds typed references to the views of the notifications screen layout, so callers reach them
 * without repeated lookups. Callers either use an inflate overload, which builds the view tree and
 * hands it to bind, or call bind directly on a tree inflated elsewhere. bind looks up each
 * required child in a fixed order. It then either returns a fully populated instance or throws, so
 * a returned binding never holds a null view. The instance keeps no state beyond these final
 * references, so one binding matches one inflated tree for its whole lifetime.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.ralnemex.R;
import com.ralnemex.ui.detail.SegmentedSlidingPillView;

public final class ActivityNotificationsBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; the public fields cover the children that bind looks
   * up under the root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnMarkAllRead;

  @NonNull
  public final ImageView btnNotificationsBack;

  @NonNull
  public final LinearLayout layoutNotificationsHeader;

  @NonNull
  public final LinearLayout layoutNotificationsSegmented;

  @NonNull
  public final FrameLayout layoutNotificationsSegmentedFrame;

  @NonNull
  public final LinearLayout layoutPermissionWarning;

  @NonNull
  public final ProgressBar pbNotificationsLoading;

  @NonNull
  public final LinearLayout tabNotifRead;

  @NonNull
  public final LinearLayout tabNotifUnread;

  @NonNull
  public final TextView tvNotifReadBadge;

  @NonNull
  public final TextView tvNotifUnreadBadge;

  @NonNull
  public final TextView tvTabNotifRead;

  @NonNull
  public final TextView tvTabNotifUnread;

  @NonNull
  public final SegmentedSlidingPillView viewNotificationsActivePill;

  @NonNull
  public final ViewPager2 vpNotificationsPages;

  /**
   * Private so that instances come only from bind, after every argument has been checked against
   * null; it only stores the references.
   */
  private ActivityNotificationsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnMarkAllRead, @NonNull ImageView btnNotificationsBack,
      @NonNull LinearLayout layoutNotificationsHeader,
      @NonNull LinearLayout layoutNotificationsSegmented,
      @NonNull FrameLayout layoutNotificationsSegmentedFrame,
      @NonNull LinearLayout layoutPermissionWarning, @NonNull ProgressBar pbNotificationsLoading,
      @NonNull LinearLayout tabNotifRead, @NonNull LinearLayout tabNotifUnread,
      @NonNull TextView tvNotifReadBadge, @NonNull TextView tvNotifUnreadBadge,
      @NonNull TextView tvTabNotifRead, @NonNull TextView tvTabNotifUnread,
      @NonNull SegmentedSlidingPillView viewNotificationsActivePill,
      @NonNull ViewPager2 vpNotificationsPages) {
    this.rootView = rootView;
    this.btnMarkAllRead = btnMarkAllRead;
    this.btnNotificationsBack = btnNotificationsBack;
    this.layoutNotificationsHeader = layoutNotificationsHeader;
    this.layoutNotificationsSegmented = layoutNotificationsSegmented;
    this.layoutNotificationsSegmentedFrame = layoutNotificationsSegmentedFrame;
    this.layoutPermissionWarning = layoutPermissionWarning;
    this.pbNotificationsLoading = pbNotificationsLoading;
    this.tabNotifRead = tabNotifRead;
    this.tabNotifUnread = tabNotifUnread;
    this.tvNotifReadBadge = tvNotifReadBadge;
    this.tvNotifUnreadBadge = tvNotifUnreadBadge;
    this.tvTabNotifRead = tvTabNotifRead;
    this.tvTabNotifUnread = tvTabNotifUnread;
    this.viewNotificationsActivePill = viewNotificationsActivePill;
    this.vpNotificationsPages = vpNotificationsPages;
  }

  /**
   * Returns the stored root rather than looking anything up, so repeated calls give the same view
   * object.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attach, so the root's layout parameters from the layout
   * file are not resolved against any container.
   */
  @NonNull
  public static ActivityNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // always left to the explicit addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the new root, not on parent, so lookups never reach views outside this layout.
    return bind(root);
  }

  /**
   * Lookups run in the order below and stop at the first id not found, so when several views are
   * absent only the earliest in this order is reported. ViewBindings.findChildViewById searches
   * the descendants of rootView, not rootView itself. For example, if tabNotifRead is absent, the
   * message ends with a resource name of the form package:id/tabNotifRead.
   */
  @NonNull
  public static ActivityNotificationsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnMarkAllRead;
      // findChildViewById returns a generic type. A view found under this id but of another class
      // fails with ClassCastException at this assignment, not with the missing-view error.
      LinearLayout btnMarkAllRead = ViewBindings.findChildViewById(rootView, id);
      if (btnMarkAllRead == null) {
        break missingId;
      }

      id = R.id.btnNotificationsBack;
      ImageView btnNotificationsBack = ViewBindings.findChildViewById(rootView, id);
      if (btnNotificationsBack == null) {
        break missingId;
      }

      id = R.id.layoutNotificationsHeader;
      LinearLayout layoutNotificationsHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotificationsHeader == null) {
        break missingId;
      }

      id = R.id.layoutNotificationsSegmented;
      LinearLayout layoutNotificationsSegmented = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotificationsSegmented == null) {
        break missingId;
      }

      id = R.id.layoutNotificationsSegmentedFrame;
      FrameLayout layoutNotificationsSegmentedFrame = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotificationsSegmentedFrame == null) {
        break missingId;
      }

      id = R.id.layoutPermissionWarning;
      LinearLayout layoutPermissionWarning = ViewBindings.findChildViewById(rootView, id);
      if (layoutPermissionWarning == null) {
        break missingId;
      }

      id = R.id.pbNotificationsLoading;
      ProgressBar pbNotificationsLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbNotificationsLoading == null) {
        break missingId;
      }

      id = R.id.tabNotifRead;
      LinearLayout tabNotifRead = ViewBindings.findChildViewById(rootView, id);
      if (tabNotifRead == null) {
        break missingId;
      }

      id = R.id.tabNotifUnread;
      LinearLayout tabNotifUnread = ViewBindings.findChildViewById(rootView, id);
      if (tabNotifUnread == null) {
        break missingId;
      }

      id = R.id.tvNotifReadBadge;
      TextView tvNotifReadBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvNotifReadBadge == null) {
        break missingId;
      }

      id = R.id.tvNotifUnreadBadge;
      TextView tvNotifUnreadBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvNotifUnreadBadge == null) {
        break missingId;
      }

      id = R.id.tvTabNotifRead;
      TextView tvTabNotifRead = ViewBindings.findChildViewById(rootView, id);
      if (tvTabNotifRead == null) {
        break missingId;
      }

      id = R.id.tvTabNotifUnread;
      TextView tvTabNotifUnread = ViewBindings.findChildViewById(rootView, id);
      if (tvTabNotifUnread == null) {
        break missingId;
      }

      id = R.id.viewNotificationsActivePill;
      SegmentedSlidingPillView viewNotificationsActivePill = ViewBindings.findChildViewById(rootView, id);
      if (viewNotificationsActivePill == null) {
        break missingId;
      }

      id = R.id.vpNotificationsPages;
      ViewPager2 vpNotificationsPages = ViewBindings.findChildViewById(rootView, id);
      if (vpNotificationsPages == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast requires the layout's outermost element
      // to be a LinearLayout and throws ClassCastException otherwise.
      return new ActivityNotificationsBinding((LinearLayout) rootView, btnMarkAllRead,
          btnNotificationsBack, layoutNotificationsHeader, layoutNotificationsSegmented,
          layoutNotificationsSegmentedFrame, layoutPermissionWarning, pbNotificationsLoading,
          tabNotifRead, tabNotifUnread, tvNotifReadBadge, tvNotifUnreadBadge, tvTabNotifRead,
          tvTabNotifUnread, viewNotificationsActivePill, vpNotificationsPages);
    }
    // Reached only through a break, with id still holding the failed lookup; getResourceName turns
    // it into package:type/entry text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown at bind time, so a layout lacking a required view fails on creation instead of
    // leaving a null field to surface later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
