/*
 * Holds typed references to the sixteen named views of R.layout.activity_free_vip. Both inflate
 * overloads inflate that layout and end in bind, which can also be called on a tree inflated
 * elsewhere. bind looks up each id once in a fixed order and either builds the binding or throws,
 * naming the first id that was absent. The root is a LinearLayout returned by getRoot, and all
 * fields are final.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.ralnemex.R;
import com.ralnemex.ui.detail.SegmentedSlidingPillView;

public final class ActivityFreeVipBinding implements ViewBinding {
  /**
   * Typed LinearLayout because bind casts the incoming root to that class; reached only through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is final and set once from bind, so it keeps pointing at the views of the
   * tree bind was given.
   */
  @NonNull
  public final AppBarLayout appBarFreeVip;

  @NonNull
  public final ImageView btnFreeVipBack;

  @NonNull
  public final TextView btnTabInvite;

  @NonNull
  public final TextView btnTabTasks;

  @NonNull
  public final CoordinatorLayout coordinatorFreeVip;

  @NonNull
  public final LinearLayout freeVipFloatingHeader;

  @NonNull
  public final LinearLayout layoutHeroStrip;

  @NonNull
  public final FrameLayout layoutTabsBar;

  @NonNull
  public final LinearLayout layoutTabsRow;

  @NonNull
  public final FrameLayout layoutTasksContainer;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tvFreeVipHeaderTitle;

  @NonNull
  public final TextView tvTotalEarnedDays;

  @NonNull
  public final TextView tvTotalEarnedVipSuffix;

  /**
   * Declared as SegmentedSlidingPillView, so the view at this id must be an instance of that
   * class, or the assignment inside bind throws ClassCastException.
   */
  @NonNull
  public final SegmentedSlidingPillView viewTabIndicator;

  @NonNull
  public final ViewPager2 vpFreeVipPages;

  /**
   * Private, so instances come only from bind, after every argument has passed its null check.
   */
  private ActivityFreeVipBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarFreeVip, @NonNull ImageView btnFreeVipBack,
      @NonNull TextView btnTabInvite, @NonNull TextView btnTabTasks,
      @NonNull CoordinatorLayout coordinatorFreeVip, @NonNull LinearLayout freeVipFloatingHeader,
      @NonNull LinearLayout layoutHeroStrip, @NonNull FrameLayout layoutTabsBar,
      @NonNull LinearLayout layoutTabsRow, @NonNull FrameLayout layoutTasksContainer,
      @NonNull ProgressBar pbLoading, @NonNull TextView tvFreeVipHeaderTitle,
      @NonNull TextView tvTotalEarnedDays, @NonNull TextView tvTotalEarnedVipSuffix,
      @NonNull SegmentedSlidingPillView viewTabIndicator, @NonNull ViewPager2 vpFreeVipPages) {
    this.rootView = rootView;
    this.appBarFreeVip = appBarFreeVip;
    this.btnFreeVipBack = btnFreeVipBack;
    this.btnTabInvite = btnTabInvite;
    this.btnTabTasks = btnTabTasks;
    this.coordinatorFreeVip = coordinatorFreeVip;
    this.freeVipFloatingHeader = freeVipFloatingHeader;
    this.layoutHeroStrip = layoutHeroStrip;
    this.layoutTabsBar = layoutTabsBar;
    this.layoutTabsRow = layoutTabsRow;
    this.layoutTasksContainer = layoutTasksContainer;
    this.pbLoading = pbLoading;
    this.tvFreeVipHeaderTitle = tvFreeVipHeaderTitle;
    this.tvTotalEarnedDays = tvTotalEarnedDays;
    this.tvTotalEarnedVipSuffix = tvTotalEarnedVipSuffix;
    this.viewTabIndicator = viewTabIndicator;
    this.vpFreeVipPages = vpFreeVipPages;
  }

  /**
   * Returns the LinearLayout that bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root receives no container layout params and stays detached.
   */
  @NonNull
  public static ActivityFreeVipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, since parent.addView is called without a check.
   */
  @NonNull
  public static ActivityFreeVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to addView below because inflating with attachment would return parent,
    // not the new root that bind must receive.
    View root = inflater.inflate(R.layout.activity_free_vip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing id throws here only after the root has already been added to parent.
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout whose subtree contains all sixteen ids; otherwise the final
   * cast or the missing-view error fails the call.
   */
  @NonNull
  public static ActivityFreeVipBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block; its id is reported below.
    int id;
    // id is assigned before each lookup, so after a break it holds the failing id. For example, if
    // R.id.pbLoading is absent, the ten lookups before it succeed and the message names pbLoading.
    missingId: {
      id = R.id.appBarFreeVip;
      // findChildViewById returns null for an absent id instead of throwing, which lets each step
      // fall through to the single exit below.
      AppBarLayout appBarFreeVip = ViewBindings.findChildViewById(rootView, id);
      if (appBarFreeVip == null) {
        break missingId;
      }

      id = R.id.btnFreeVipBack;
      ImageView btnFreeVipBack = ViewBindings.findChildViewById(rootView, id);
      if (btnFreeVipBack == null) {
        break missingId;
      }

      id = R.id.btnTabInvite;
      TextView btnTabInvite = ViewBindings.findChildViewById(rootView, id);
      if (btnTabInvite == null) {
        break missingId;
      }

      id = R.id.btnTabTasks;
      TextView btnTabTasks = ViewBindings.findChildViewById(rootView, id);
      if (btnTabTasks == null) {
        break missingId;
      }

      id = R.id.coordinatorFreeVip;
      CoordinatorLayout coordinatorFreeVip = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorFreeVip == null) {
        break missingId;
      }

      id = R.id.freeVipFloatingHeader;
      LinearLayout freeVipFloatingHeader = ViewBindings.findChildViewById(rootView, id);
      if (freeVipFloatingHeader == null) {
        break missingId;
      }

      id = R.id.layoutHeroStrip;
      LinearLayout layoutHeroStrip = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeroStrip == null) {
        break missingId;
      }

      id = R.id.layoutTabsBar;
      FrameLayout layoutTabsBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabsBar == null) {
        break missingId;
      }

      id = R.id.layoutTabsRow;
      LinearLayout layoutTabsRow = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabsRow == null) {
        break missingId;
      }

      id = R.id.layoutTasksContainer;
      FrameLayout layoutTasksContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutTasksContainer == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      // Returned as found; bind does not change its visibility or progress.
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.tvFreeVipHeaderTitle;
      TextView tvFreeVipHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFreeVipHeaderTitle == null) {
        break missingId;
      }

      id = R.id.tvTotalEarnedDays;
      TextView tvTotalEarnedDays = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalEarnedDays == null) {
        break missingId;
      }

      id = R.id.tvTotalEarnedVipSuffix;
      TextView tvTotalEarnedVipSuffix = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalEarnedVipSuffix == null) {
        break missingId;
      }

      id = R.id.viewTabIndicator;
      SegmentedSlidingPillView viewTabIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewTabIndicator == null) {
        break missingId;
      }

      id = R.id.vpFreeVipPages;
      ViewPager2 vpFreeVipPages = ViewBindings.findChildViewById(rootView, id);
      if (vpFreeVipPages == null) {
        break missingId;
      }

      // Only reached once all sixteen lookups are non-null; the root cast is the last check.
      return new ActivityFreeVipBinding((LinearLayout) rootView, appBarFreeVip, btnFreeVipBack,
          btnTabInvite, btnTabTasks, coordinatorFreeVip, freeVipFloatingHeader, layoutHeroStrip,
          layoutTabsBar, layoutTabsRow, layoutTasksContainer, pbLoading, tvFreeVipHeaderTitle,
          tvTotalEarnedDays, tvTotalEarnedVipSuffix, viewTabIndicator, vpFreeVipPages);
    }
    // Converts the stored numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException, so handlers for that type also see this layout mismatch.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
