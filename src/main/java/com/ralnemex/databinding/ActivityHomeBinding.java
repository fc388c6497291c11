/*
 * Binds the activity_home layout to typed fields. inflate builds the view tree from
 * R.layout.activity_home and hands its root to bind. bind looks up each required child by id,
 * wraps two included subtrees in their own binding types, and passes the results in order to a
 * private constructor that stores them in final fields. A missing id stops bind at the first
 * failure and throws NullPointerException naming that id, while a widget of the wrong class fails
 * with ClassCastException instead. The finished object holds only final references into the tree
 * whose root getRoot returns, and bind needs that root to be a ConstraintLayout.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.card.MaterialCardView;
import com.ralnemex.R;
import com.ralnemex.ui.detail.SegmentedSlidingPillView;
import com.ralnemex.ui.home.DockSlidingPillView;

/**
 * Final, with only a private constructor, so instances come only from bind, called directly or
 * through either inflate overload. Implementing ViewBinding lets code that knows only that
 * interface reach the inflated root through getRoot.
 */
public final class ActivityHomeBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. It is the same object bind received, cast to
   * ConstraintLayout, so it is the top of the tree under which every other field was looked up.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up first in bind, so if this id is missing it is the one named in the exception,
   * whatever else is also absent. The layout's view under this id must be a LinearLayout or a
   * subclass, or bind throws ClassCastException instead of the missing-id exception.
   */
  @NonNull
  public final LinearLayout appTopBar;

  /**
   * Typed as plain View, so a widget of any class under this id binds. Only its absence can make
   * bind fail for this field, and the same holds for the other View-typed fields such as
   * topBarShadowFade and the divider fields.
   */
  @NonNull
  public final View bottomDockShadowFade;

  /**
   * Typed ImageView, so an ImageButton in the layout also binds, because ImageButton extends
   * ImageView. A widget under this id that is not an ImageView makes bind throw ClassCastException
   * at the assignment.
   */
  @NonNull
  public final ImageView btnBookmarksBack;

  /**
   * Declared as FrameLayout, so any FrameLayout subclass under this id satisfies the cast in bind,
   * including card widgets that extend it. A LinearLayout with this id would not.
   */
  @NonNull
  public final FrameLayout btnDownloadSettings;

  @NonNull
  public final ImageView btnDownloadsBack;

  /**
   * Final like every field here. Inflating the layout again means creating a new binding, and this
   * reference keeps pointing at the view in the older tree, not at the new one.
   */
  @NonNull
  public final LinearLayout btnDownloadsBatchAction;

  @NonNull
  public final LinearLayout btnEditProfile;

  @NonNull
  public final LinearLayout btnErrorGoToDownloads;

  /**
   * Resolved separately from viewNotificationUnreadDot. This class ties no state between the two,
   * even if one sits inside the other in the layout.
   */
  @NonNull
  public final FrameLayout btnHeaderNotifications;

  @NonNull
  public final FrameLayout btnHeaderSearch;

  @NonNull
  public final FrameLayout btnHeroPlayFixed;

  @NonNull
  public final ImageView btnProfileBack;

  /**
   * Typed TextView, which also accepts Button and its subclasses, since Button extends TextView.
   * The same holds for btnProfileRenewVip and for the other TextView fields.
   */
  @NonNull
  public final TextView btnProfileBuyVip;

  @NonNull
  public final LinearLayout btnProfileLogout;

  @NonNull
  public final TextView btnProfileRenewVip;

  @NonNull
  public final LinearLayout btnProfileSupport;

  @NonNull
  public final LinearLayout btnProfileWatchHistory;

  /**
   * btnRetry, ivRetryIcon, tvRetryText, pbRetryLoading and layoutRetryContent are each resolved
   * independently by id. This class applies no visibility or state to any of them.
   */
  @NonNull
  public final FrameLayout btnRetry;

  /**
   * The layout must declare a MaterialCardView, or a subclass of it, under this id. A plain
   * CardView with this id would fail the cast in bind, because MaterialCardView is the narrower
   * type.
   */
  @NonNull
  public final MaterialCardView cardProfileAvatarFrame;

  @NonNull
  public final LinearLayout cardProfileFreeVip;

  @NonNull
  public final LinearLayout cardProfileUserHeader;

  @NonNull
  public final LinearLayout cardVipActive;

  @NonNull
  public final LinearLayout cardVipInactive;

  /**
   * One of two NestedScrollView fields. contentScrollView and scrollPageProfile come from
   * different ids and are looked up separately, so each needs its own entry in the layout.
   */
  @NonNull
  public final NestedScrollView contentScrollView;

  @NonNull
  public final View dividerProfileHistory;

  @NonNull
  public final View dividerProfileSupport;

  /**
   * errorContainer and the other error-named views (layoutErrorCard, layoutErrorIconBadge,
   * layoutErrorStatusPill, tvErrorTitle, tvErrorMessage, tvErrorStatusTag, ivErrorIcon,
   * viewErrorStatusDot) are all required lookups. A layout that omits any of them cannot be bound,
   * even if that view is never made visible.
   */
  @NonNull
  public final FrameLayout errorContainer;

  /**
   * A FrameLayout lookup like the others. It is only stored here, and nothing in this class
   * positions it, elevates it or links it to layoutDockTabs.
   */
  @NonNull
  public final FrameLayout floatingBottomDock;

  @NonNull
  public final ImageView ivBatchActionIcon;

  @NonNull
  public final ImageView ivDockBlur;

  @NonNull
  public final ImageView ivErrorIcon;

  /**
   * The four bottom-navigation entries (Bookmarks, Downloads, Home, Profile) are each bound as a
   * separate group: navTab*, layoutNavIcon*, ivNav*, ivNav*Stroke and tvNav*. Adding another entry
   * needs a field, a constructor parameter and a bind lookup for each of these.
   */
  @NonNull
  public final ImageView ivNavBookmarks;

  /**
   * A separate ImageView from ivNavBookmarks, found under its own id. The binding does not layer,
   * tint or order the two, so any switching between them happens outside this class.
   */
  @NonNull
  public final ImageView ivNavBookmarksStroke;

  @NonNull
  public final ImageView ivNavDownloads;

  @NonNull
  public final ImageView ivNavDownloadsStroke;

  @NonNull
  public final ImageView ivNavHome;

  @NonNull
  public final ImageView ivNavHomeStroke;

  @NonNull
  public final ImageView ivNavProfile;

  @NonNull
  public final ImageView ivNavProfileStroke;

  /**
   * Holds the ImageView only. No image is loaded here, so it shows whatever drawable the layout
   * declares until a caller sets another.
   */
  @NonNull
  public final ImageView ivProfileAvatarMain;

  @NonNull
  public final ImageView ivProfileAvatarVipBadge;

  @NonNull
  public final ImageView ivRetryIcon;

  @NonNull
  public final ImageView ivTabDownloadedIcon;

  @NonNull
  public final ImageView ivTabQueueIcon;

  /**
   * Named to pair with layoutBookmarksSegmentedFrame and viewBookmarksActivePill, but each is a
   * distinct lookup. The binding does not check that one is nested in another.
   */
  @NonNull
  public final LinearLayout layoutBookmarksSegmented;

  @NonNull
  public final FrameLayout layoutBookmarksSegmentedFrame;

  @NonNull
  public final LinearLayout layoutDockTabs;

  @NonNull
  public final LinearLayout layoutDownloadsSegmented;

  @NonNull
  public final FrameLayout layoutDownloadsSegmentedFrame;

  @NonNull
  public final LinearLayout layoutDownloadsSubBar;

  @NonNull
  public final LinearLayout layoutErrorCard;

  @NonNull
  public final FrameLayout layoutErrorIconBadge;

  @NonNull
  public final LinearLayout layoutErrorStatusPill;

  /**
   * The hero views (layoutHeroContainer, layoutHeroStaticOverlay, layoutHeroTitlesContainer, the
   * primary and secondary title layouts and text views, viewHeroBottomGradient, btnHeroPlayFixed,
   * vpHeroSlider) are all required and are bound individually, with no grouping object.
   */
  @NonNull
  public final FrameLayout layoutHeroContainer;

  @NonNull
  public final LinearLayout layoutHeroStaticOverlay;

  @NonNull
  public final LinearLayout layoutHeroTitlePrimary;

  @NonNull
  public final LinearLayout layoutHeroTitleSecondary;

  @NonNull
  public final FrameLayout layoutHeroTitlesContainer;

  @NonNull
  public final LinearLayout layoutHomeContentSection;

  @NonNull
  public final FrameLayout layoutNavIconBookmarks;

  @NonNull
  public final FrameLayout layoutNavIconDownloads;

  @NonNull
  public final FrameLayout layoutNavIconHome;

  @NonNull
  public final FrameLayout layoutNavIconProfile;

  /**
   * Each page container for bookmarks, downloads and profile is a plain LinearLayout here.
   * Switching pages is not expressed in this class, only the references to the containers.
   */
  @NonNull
  public final LinearLayout layoutPageBookmarks;

  @NonNull
  public final LinearLayout layoutPageBookmarksHeader;

  @NonNull
  public final LinearLayout layoutPageDownloads;

  @NonNull
  public final LinearLayout layoutPageDownloadsHeader;

  @NonNull
  public final LinearLayout layoutPageProfile;

  @NonNull
  public final LinearLayout layoutProfileTopBar;

  @NonNull
  public final LinearLayout layoutRetryContent;

  /**
   * A nested binding rather than a View. bind finds the included root under
   * R.id.layoutSkeletonBookmarks and wraps it with LayoutSkeletonGridBinding.bind, so its inner
   * views are reached through this field and not flattened into this class.
   */
  @NonNull
  public final LayoutSkeletonGridBinding layoutSkeletonBookmarks;

  /**
   * Same pattern as layoutSkeletonBookmarks, but wrapped with LayoutSkeletonHomeBinding. The two
   * use different binding types, so the include under each id must contain the layout its binding
   * type expects.
   */
  @NonNull
  public final LayoutSkeletonHomeBinding layoutSkeletonHome;

  /**
   * Only the container is bound. Any dot views added into it at run time are not fields here and
   * must be tracked by whoever adds them.
   */
  @NonNull
  public final LinearLayout layoutSliderDots;

  @NonNull
  public final FrameLayout layoutVipCardContainer;

  @NonNull
  public final LinearLayout navTabBookmarks;

  @NonNull
  public final LinearLayout navTabDownloads;

  @NonNull
  public final LinearLayout navTabHome;

  @NonNull
  public final LinearLayout navTabProfile;

  /**
   * pbRetryLoading and progressBar are two separate ProgressBar lookups. Neither is started,
   * stopped or hidden by this class.
   */
  @NonNull
  public final ProgressBar pbRetryLoading;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Stored without an adapter or layout manager, since this class sets neither. RecyclerView shows
   * no items until a caller supplies both.
   */
  @NonNull
  public final RecyclerView rvHomeSections;

  @NonNull
  public final NestedScrollView scrollPageProfile;

  /**
   * tabActors and tabTop250 are TextViews, while tabDownloaded and tabQueue are LinearLayouts.
   * Each must match its declared class in the layout, or bind throws ClassCastException.
   */
  @NonNull
  public final TextView tabActors;

  @NonNull
  public final TextView tabBookmarkAll;

  @NonNull
  public final TextView tabBookmarkMovies;

  @NonNull
  public final TextView tabBookmarkSeries;

  @NonNull
  public final LinearLayout tabDownloaded;

  @NonNull
  public final LinearLayout tabQueue;

  /**
   * The name is used as it stands; the field is an ordinary TextView lookup under R.id.tabTop250.
   */
  @NonNull
  public final TextView tabTop250;

  @NonNull
  public final View topBarShadowFade;

  @NonNull
  public final TextView tvBatchActionText;

  /**
   * tvDownloadedCountBadge and tvQueueCountBadge hold only references. No count is written here,
   * so they show the layout's text until updated.
   */
  @NonNull
  public final TextView tvDownloadedCountBadge;

  @NonNull
  public final TextView tvDownloadsSubBarInfo;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvErrorStatusTag;

  @NonNull
  public final TextView tvErrorTitle;

  /**
   * Primary and secondary hero text views are bound as four separate fields. This class does not
   * alternate between them or keep them in step.
   */
  @NonNull
  public final TextView tvHeroSubtitlePrimary;

  @NonNull
  public final TextView tvHeroSubtitleSecondary;

  @NonNull
  public final TextView tvHeroTitlePrimary;

  @NonNull
  public final TextView tvHeroTitleSecondary;

  @NonNull
  public final TextView tvNavBookmarks;

  @NonNull
  public final TextView tvNavDownloads;

  @NonNull
  public final TextView tvNavHome;

  @NonNull
  public final TextView tvNavProfile;

  /**
   * Profile text fields (name, phone, history count, status badge, support handle, version footer,
   * VIP plan title, days remaining) start with whatever text the layout declares. Nothing here
   * fills them.
   */
  @NonNull
  public final TextView tvProfileDisplayName;

  @NonNull
  public final TextView tvProfileDisplayPhone;

  @NonNull
  public final TextView tvProfileHistoryCount;

  @NonNull
  public final TextView tvProfileLogoutTitle;

  @NonNull
  public final TextView tvProfileStatusBadge;

  @NonNull
  public final TextView tvProfileSupportHandle;

  @NonNull
  public final TextView tvProfileVersionFooter;

  @NonNull
  public final TextView tvQueueCountBadge;

  @NonNull
  public final TextView tvRetryText;

  @NonNull
  public final TextView tvTabDownloadedText;

  @NonNull
  public final TextView tvTabQueueText;

  @NonNull
  public final TextView tvVipActivePlanTitle;

  @NonNull
  public final TextView tvVipDaysRemaining;

  /**
   * Typed as SegmentedSlidingPillView, so the layout must declare that class or a subclass under
   * this id. The same type is required for viewDownloadsActivePill.
   */
  @NonNull
  public final SegmentedSlidingPillView viewBookmarksActivePill;

  /**
   * Typed as plain View, so any class under this id binds. Only a missing id can make bind fail
   * for it.
   */
  @NonNull
  public final View viewDockGlassOverlay;

  /**
   * Uses a different class, DockSlidingPillView, from the two segmented pills. A
   * SegmentedSlidingPillView under this id would fail the cast in bind unless it also extends
   * DockSlidingPillView.
   */
  @NonNull
  public final DockSlidingPillView viewDockSlidingPill;

  @NonNull
  public final SegmentedSlidingPillView viewDownloadsActivePill;

  @NonNull
  public final View viewErrorStatusDot;

  @NonNull
  public final View viewHeroBottomGradient;

  @NonNull
  public final View viewNotificationUnreadDot;

  /**
   * ViewPager2 shows no pages until it has an adapter, and none is set here. The same applies to
   * vpDownloadsPages and vpHeroSlider.
   */
  @NonNull
  public final ViewPager2 vpBookmarksPages;

  @NonNull
  public final ViewPager2 vpDownloadsPages;

  /**
   * Looked up last in bind, so its absence is reported only when every earlier lookup has
   * succeeded.
   */
  @NonNull
  public final ViewPager2 vpHeroSlider;

  /**
   * Receives the looked-up views in position, in the same order bind passes them. Many
   * neighbouring parameters share a type (LinearLayout, TextView, ImageView), so swapping two of
   * the same type still compiles but stores views under the wrong field names.
   */
  private ActivityHomeBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout appTopBar,
      @NonNull View bottomDockShadowFade, @NonNull ImageView btnBookmarksBack,
      @NonNull FrameLayout btnDownloadSettings, @NonNull ImageView btnDownloadsBack,
      @NonNull LinearLayout btnDownloadsBatchAction, @NonNull LinearLayout btnEditProfile,
      @NonNull LinearLayout btnErrorGoToDownloads, @NonNull FrameLayout btnHeaderNotifications,
      @NonNull FrameLayout btnHeaderSearch, @NonNull FrameLayout btnHeroPlayFixed,
      @NonNull ImageView btnProfileBack, @NonNull TextView btnProfileBuyVip,
      @NonNull LinearLayout btnProfileLogout, @NonNull TextView btnProfileRenewVip,
      @NonNull LinearLayout btnProfileSupport, @NonNull LinearLayout btnProfileWatchHistory,
      @NonNull FrameLayout btnRetry, @NonNull MaterialCardView cardProfileAvatarFrame,
      @NonNull LinearLayout cardProfileFreeVip, @NonNull LinearLayout cardProfileUserHeader,
      @NonNull LinearLayout cardVipActive, @NonNull LinearLayout cardVipInactive,
      @NonNull NestedScrollView contentScrollView, @NonNull View dividerProfileHistory,
      @NonNull View dividerProfileSupport, @NonNull FrameLayout errorContainer,
      @NonNull FrameLayout floatingBottomDock, @NonNull ImageView ivBatchActionIcon,
      @NonNull ImageView ivDockBlur, @NonNull ImageView ivErrorIcon,
      @NonNull ImageView ivNavBookmarks, @NonNull ImageView ivNavBookmarksStroke,
      @NonNull ImageView ivNavDownloads, @NonNull ImageView ivNavDownloadsStroke,
      @NonNull ImageView ivNavHome, @NonNull ImageView ivNavHomeStroke,
      @NonNull ImageView ivNavProfile, @NonNull ImageView ivNavProfileStroke,
      @NonNull ImageView ivProfileAvatarMain, @NonNull ImageView ivProfileAvatarVipBadge,
      @NonNull ImageView ivRetryIcon, @NonNull ImageView ivTabDownloadedIcon,
      @NonNull ImageView ivTabQueueIcon, @NonNull LinearLayout layoutBookmarksSegmented,
      @NonNull FrameLayout layoutBookmarksSegmentedFrame, @NonNull LinearLayout layoutDockTabs,
      @NonNull LinearLayout layoutDownloadsSegmented,
      @NonNull FrameLayout layoutDownloadsSegmentedFrame,
      @NonNull LinearLayout layoutDownloadsSubBar, @NonNull LinearLayout layoutErrorCard,
      @NonNull FrameLayout layoutErrorIconBadge, @NonNull LinearLayout layoutErrorStatusPill,
      @NonNull FrameLayout layoutHeroContainer, @NonNull LinearLayout layoutHeroStaticOverlay,
      @NonNull LinearLayout layoutHeroTitlePrimary, @NonNull LinearLayout layoutHeroTitleSecondary,
      @NonNull FrameLayout layoutHeroTitlesContainer,
      @NonNull LinearLayout layoutHomeContentSection, @NonNull FrameLayout layoutNavIconBookmarks,
      @NonNull FrameLayout layoutNavIconDownloads, @NonNull FrameLayout layoutNavIconHome,
      @NonNull FrameLayout layoutNavIconProfile, @NonNull LinearLayout layoutPageBookmarks,
      @NonNull LinearLayout layoutPageBookmarksHeader, @NonNull LinearLayout layoutPageDownloads,
      @NonNull LinearLayout layoutPageDownloadsHeader, @NonNull LinearLayout layoutPageProfile,
      @NonNull LinearLayout layoutProfileTopBar, @NonNull LinearLayout layoutRetryContent,
      @NonNull LayoutSkeletonGridBinding layoutSkeletonBookmarks,
      @NonNull LayoutSkeletonHomeBinding layoutSkeletonHome,
      @NonNull LinearLayout layoutSliderDots, @NonNull FrameLayout layoutVipCardContainer,
      @NonNull LinearLayout navTabBookmarks, @NonNull LinearLayout navTabDownloads,
      @NonNull LinearLayout navTabHome, @NonNull LinearLayout navTabProfile,
      @NonNull ProgressBar pbRetryLoading, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvHomeSections, @NonNull NestedScrollView scrollPageProfile,
      @NonNull TextView tabActors, @NonNull TextView tabBookmarkAll,
      @NonNull TextView tabBookmarkMovies, @NonNull TextView tabBookmarkSeries,
      @NonNull LinearLayout tabDownloaded, @NonNull LinearLayout tabQueue,
      @NonNull TextView tabTop250, @NonNull View topBarShadowFade,
      @NonNull TextView tvBatchActionText, @NonNull TextView tvDownloadedCountBadge,
      @NonNull TextView tvDownloadsSubBarInfo, @NonNull TextView tvErrorMessage,
      @NonNull TextView tvErrorStatusTag, @NonNull TextView tvErrorTitle,
      @NonNull TextView tvHeroSubtitlePrimary, @NonNull TextView tvHeroSubtitleSecondary,
      @NonNull TextView tvHeroTitlePrimary, @NonNull TextView tvHeroTitleSecondary,
      @NonNull TextView tvNavBookmarks, @NonNull TextView tvNavDownloads,
      @NonNull TextView tvNavHome, @NonNull TextView tvNavProfile,
      @NonNull TextView tvProfileDisplayName, @NonNull TextView tvProfileDisplayPhone,
      @NonNull TextView tvProfileHistoryCount, @NonNull TextView tvProfileLogoutTitle,
      @NonNull TextView tvProfileStatusBadge, @NonNull TextView tvProfileSupportHandle,
      @NonNull TextView tvProfileVersionFooter, @NonNull TextView tvQueueCountBadge,
      @NonNull TextView tvRetryText, @NonNull TextView tvTabDownloadedText,
      @NonNull TextView tvTabQueueText, @NonNull TextView tvVipActivePlanTitle,
      @NonNull TextView tvVipDaysRemaining, @NonNull SegmentedSlidingPillView viewBookmarksActivePill,
      @NonNull View viewDockGlassOverlay, @NonNull DockSlidingPillView viewDockSlidingPill,
      @NonNull SegmentedSlidingPillView viewDownloadsActivePill, @NonNull View viewErrorStatusDot,
      @NonNull View viewHeroBottomGradient, @NonNull View viewNotificationUnreadDot,
      @NonNull ViewPager2 vpBookmarksPages, @NonNull ViewPager2 vpDownloadsPages,
      @NonNull ViewPager2 vpHeroSlider) {
    // The cast to ConstraintLayout happens in bind before this call, so the root arrives already
    // narrowed.
    this.rootView = rootView;
    this.appTopBar = appTopBar;
    this.bottomDockShadowFade = bottomDockShadowFade;
    this.btnBookmarksBack = btnBookmarksBack;
    this.btnDownloadSettings = btnDownloadSettings;
    this.btnDownloadsBack = btnDownloadsBack;
    this.btnDownloadsBatchAction = btnDownloadsBatchAction;
    this.btnEditProfile = btnEditProfile;
    this.btnErrorGoToDownloads = btnErrorGoToDownloads;
    this.btnHeaderNotifications = btnHeaderNotifications;
    this.btnHeaderSearch = btnHeaderSearch;
    this.btnHeroPlayFixed = btnHeroPlayFixed;
    this.btnProfileBack = btnProfileBack;
    this.btnProfileBuyVip = btnProfileBuyVip;
    this.btnProfileLogout = btnProfileLogout;
    this.btnProfileRenewVip = btnProfileRenewVip;
    this.btnProfileSupport = btnProfileSupport;
    this.btnProfileWatchHistory = btnProfileWatchHistory;
    this.btnRetry = btnRetry;
    this.cardProfileAvatarFrame = cardProfileAvatarFrame;
    this.cardProfileFreeVip = cardProfileFreeVip;
    this.cardProfileUserHeader = cardProfileUserHeader;
    this.cardVipActive = cardVipActive;
    this.cardVipInactive = cardVipInactive;
    this.contentScrollView = contentScrollView;
    this.dividerProfileHistory = dividerProfileHistory;
    this.dividerProfileSupport = dividerProfileSupport;
    this.errorContainer = errorContainer;
    this.floatingBottomDock = floatingBottomDock;
    this.ivBatchActionIcon = ivBatchActionIcon;
    this.ivDockBlur = ivDockBlur;
    this.ivErrorIcon = ivErrorIcon;
    this.ivNavBookmarks = ivNavBookmarks;
    this.ivNavBookmarksStroke = ivNavBookmarksStroke;
    this.ivNavDownloads = ivNavDownloads;
    this.ivNavDownloadsStroke = ivNavDownloadsStroke;
    this.ivNavHome = ivNavHome;
    this.ivNavHomeStroke = ivNavHomeStroke;
    this.ivNavProfile = ivNavProfile;
    this.ivNavProfileStroke = ivNavProfileStroke;
    this.ivProfileAvatarMain = ivProfileAvatarMain;
    this.ivProfileAvatarVipBadge = ivProfileAvatarVipBadge;
    this.ivRetryIcon = ivRetryIcon;
    this.ivTabDownloadedIcon = ivTabDownloadedIcon;
    this.ivTabQueueIcon = ivTabQueueIcon;
    this.layoutBookmarksSegmented = layoutBookmarksSegmented;
    this.layoutBookmarksSegmentedFrame = layoutBookmarksSegmentedFrame;
    this.layoutDockTabs = layoutDockTabs;
    this.layoutDownloadsSegmented = layoutDownloadsSegmented;
    this.layoutDownloadsSegmentedFrame = layoutDownloadsSegmentedFrame;
    this.layoutDownloadsSubBar = layoutDownloadsSubBar;
    this.layoutErrorCard = layoutErrorCard;
    this.layoutErrorIconBadge = layoutErrorIconBadge;
    this.layoutErrorStatusPill = layoutErrorStatusPill;
    this.layoutHeroContainer = layoutHeroContainer;
    this.layoutHeroStaticOverlay = layoutHeroStaticOverlay;
    this.layoutHeroTitlePrimary = layoutHeroTitlePrimary;
    this.layoutHeroTitleSecondary = layoutHeroTitleSecondary;
    this.layoutHeroTitlesContainer = layoutHeroTitlesContainer;
    this.layoutHomeContentSection = layoutHomeContentSection;
    this.layoutNavIconBookmarks = layoutNavIconBookmarks;
    this.layoutNavIconDownloads = layoutNavIconDownloads;
    this.layoutNavIconHome = layoutNavIconHome;
    this.layoutNavIconProfile = layoutNavIconProfile;
    this.layoutPageBookmarks = layoutPageBookmarks;
    this.layoutPageBookmarksHeader = layoutPageBookmarksHeader;
    this.layoutPageDownloads = layoutPageDownloads;
    this.layoutPageDownloadsHeader = layoutPageDownloadsHeader;
    this.layoutPageProfile = layoutPageProfile;
    this.layoutProfileTopBar = layoutProfileTopBar;
    this.layoutRetryContent = layoutRetryContent;
    // Stores the nested binding objects that bind built, not the raw included Views found under
    // these ids.
    this.layoutSkeletonBookmarks = layoutSkeletonBookmarks;
    this.layoutSkeletonHome = layoutSkeletonHome;
    this.layoutSliderDots = layoutSliderDots;
    this.layoutVipCardContainer = layoutVipCardContainer;
    this.navTabBookmarks = navTabBookmarks;
    this.navTabDownloads = navTabDownloads;
    this.navTabHome = navTabHome;
    this.navTabProfile = navTabProfile;
    this.pbRetryLoading = pbRetryLoading;
    this.progressBar = progressBar;
    this.rvHomeSections = rvHomeSections;
    this.scrollPageProfile = scrollPageProfile;
    this.tabActors = tabActors;
    this.tabBookmarkAll = tabBookmarkAll;
    this.tabBookmarkMovies = tabBookmarkMovies;
    this.tabBookmarkSeries = tabBookmarkSeries;
    this.tabDownloaded = tabDownloaded;
    this.tabQueue = tabQueue;
    this.tabTop250 = tabTop250;
    this.topBarShadowFade = topBarShadowFade;
    this.tvBatchActionText = tvBatchActionText;
    this.tvDownloadedCountBadge = tvDownloadedCountBadge;
    this.tvDownloadsSubBarInfo = tvDownloadsSubBarInfo;
    this.tvErrorMessage = tvErrorMessage;
    this.tvErrorStatusTag = tvErrorStatusTag;
    this.tvErrorTitle = tvErrorTitle;
    this.tvHeroSubtitlePrimary = tvHeroSubtitlePrimary;
    this.tvHeroSubtitleSecondary = tvHeroSubtitleSecondary;
    this.tvHeroTitlePrimary = tvHeroTitlePrimary;
    this.tvHeroTitleSecondary = tvHeroTitleSecondary;
    this.tvNavBookmarks = tvNavBookmarks;
    this.tvNavDownloads = tvNavDownloads;
    this.tvNavHome = tvNavHome;
    this.tvNavProfile = tvNavProfile;
    this.tvProfileDisplayName = tvProfileDisplayName;
    this.tvProfileDisplayPhone = tvProfileDisplayPhone;
    this.tvProfileHistoryCount = tvProfileHistoryCount;
    this.tvProfileLogoutTitle = tvProfileLogoutTitle;
    this.tvProfileStatusBadge = tvProfileStatusBadge;
    this.tvProfileSupportHandle = tvProfileSupportHandle;
    this.tvProfileVersionFooter = tvProfileVersionFooter;
    this.tvQueueCountBadge = tvQueueCountBadge;
    this.tvRetryText = tvRetryText;
    this.tvTabDownloadedText = tvTabDownloadedText;
    this.tvTabQueueText = tvTabQueueText;
    this.tvVipActivePlanTitle = tvVipActivePlanTitle;
    this.tvVipDaysRemaining = tvVipDaysRemaining;
    this.viewBookmarksActivePill = viewBookmarksActivePill;
    this.viewDockGlassOverlay = viewDockGlassOverlay;
    this.viewDockSlidingPill = viewDockSlidingPill;
    this.viewDownloadsActivePill = viewDownloadsActivePill;
    this.viewErrorStatusDot = viewErrorStatusDot;
    this.viewHeroBottomGradient = viewHeroBottomGradient;
    this.viewNotificationUnreadDot = viewNotificationUnreadDot;
    this.vpBookmarksPages = vpBookmarksPages;
    this.vpDownloadsPages = vpDownloadsPages;
    this.vpHeroSlider = vpHeroSlider;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower ConstraintLayout return type, so callers get
   * the concrete root class without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the stored root, the very view bind was given; no lookup or inflation happens here.
    return rootView;
  }

  /**
   * Convenience overload for when there is no parent to attach to.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false. With no parent, the inflater does not turn the
    // root's layout_ attributes into LayoutParams, and nothing is attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates activity_home and builds the binding. parent may be null only when attachToParent is
   * false.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, because with true LayoutInflater returns the parent
    // instead of the layout's root, and bind would then search from the wrong view. Passing parent
    // still lets the inflater build LayoutParams of the parent's type for the root.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // Attaching is done by hand after inflation. A true flag with a null parent reaches addView on
    // null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // The binding is built from the inflated root whether or not it was attached. bind can still
    // throw if a required id is missing from the layout.
    return bind(root);
  }

  /**
   * Resolves each field from rootView in a fixed order and constructs the binding. rootView must
   * be a ConstraintLayout containing every required id. It can be any already inflated tree, not
   * only one produced by inflate.
   */
  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block used as a jump target. Each failed lookup breaks out of it with id still
    // holding the failing resource id, skipping the constructor call and landing on the throw
    // below. Java's definite-assignment rules accept the later use of id because every break
    // follows an assignment to it.
    missingId: {
      // id is set before each lookup, not after, so on failure it names the view that was not
      // found rather than the last one that was.
      id = R.id.appTopBar;
      // findChildViewById returns null when the id is absent from the tree under rootView. Its
      // generic return type puts a cast at this assignment, so a view of another class under this
      // id throws ClassCastException here and never reaches the missing-id path.
      LinearLayout appTopBar = ViewBindings.findChildViewById(rootView, id);
      if (appTopBar == null) {
        break missingId;
      }

      id = R.id.bottomDockShadowFade;
      View bottomDockShadowFade = ViewBindings.findChildViewById(rootView, id);
      if (bottomDockShadowFade == null) {
        break missingId;
      }

      // Example: if R.id.appTopBar and R.id.bottomDockShadowFade resolve but this id does not, id
      // holds R.id.btnBookmarksBack when the break runs. The later lookups never run, and the
      // message is "Missing required view with ID: " followed by the full name ending in
      // :id/btnBookmarksBack.
      id = R.id.btnBookmarksBack;
      ImageView btnBookmarksBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBookmarksBack == null) {
        break missingId;
      }

      id = R.id.btnDownloadSettings;
      FrameLayout btnDownloadSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadSettings == null) {
        break missingId;
      }

      id = R.id.btnDownloadsBack;
      ImageView btnDownloadsBack = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadsBack == null) {
        break missingId;
      }

      id = R.id.btnDownloadsBatchAction;
      LinearLayout btnDownloadsBatchAction = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadsBatchAction == null) {
        break missingId;
      }

      id = R.id.btnEditProfile;
      LinearLayout btnEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      id = R.id.btnErrorGoToDownloads;
      LinearLayout btnErrorGoToDownloads = ViewBindings.findChildViewById(rootView, id);
      if (btnErrorGoToDownloads == null) {
        break missingId;
      }

      id = R.id.btnHeaderNotifications;
      FrameLayout btnHeaderNotifications = ViewBindings.findChildViewById(rootView, id);
      if (btnHeaderNotifications == null) {
        break missingId;
      }

      id = R.id.btnHeaderSearch;
      FrameLayout btnHeaderSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnHeaderSearch == null) {
        break missingId;
      }

      id = R.id.btnHeroPlayFixed;
      FrameLayout btnHeroPlayFixed = ViewBindings.findChildViewById(rootView, id);
      if (btnHeroPlayFixed == null) {
        break missingId;
      }

      id = R.id.btnProfileBack;
      ImageView btnProfileBack = ViewBindings.findChildViewById(rootView, id);
      if (btnProfileBack == null) {
        break missingId;
      }

      id = R.id.btnProfileBuyVip;
      TextView btnProfileBuyVip = ViewBindings.findChildViewById(rootView, id);
      if (btnProfileBuyVip == null) {
        break missingId;
      }

      id = R.id.btnProfileLogout;
      LinearLayout btnProfileLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnProfileLogout == null) {
        break missingId;
      }

      id = R.id.btnProfileRenewVip;
      TextView btnProfileRenewVip = ViewBindings.findChildViewById(rootView, id);
      if (btnProfileRenewVip == null) {
        break missingId;
      }

      id = R.id.btnProfileSupport;
      LinearLayout btnProfileSupport = ViewBindings.findChildViewById(rootView, id);
      if (btnProfileSupport == null) {
        break missingId;
      }

      id = R.id.btnProfileWatchHistory;
      LinearLayout btnProfileWatchHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnProfileWatchHistory == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      FrameLayout btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      // The assignment's cast requires MaterialCardView. A FrameLayout or plain CardView under
      // this id throws ClassCastException here.
      id = R.id.cardProfileAvatarFrame;
      MaterialCardView cardProfileAvatarFrame = ViewBindings.findChildViewById(rootView, id);
      if (cardProfileAvatarFrame == null) {
        break missingId;
      }

      id = R.id.cardProfileFreeVip;
      LinearLayout cardProfileFreeVip = ViewBindings.findChildViewById(rootView, id);
      if (cardProfileFreeVip == null) {
        break missingId;
      }

      id = R.id.cardProfileUserHeader;
      LinearLayout cardProfileUserHeader = ViewBindings.findChildViewById(rootView, id);
      if (cardProfileUserHeader == null) {
        break missingId;
      }

      id = R.id.cardVipActive;
      LinearLayout cardVipActive = ViewBindings.findChildViewById(rootView, id);
      if (cardVipActive == null) {
        break missingId;
      }

      id = R.id.cardVipInactive;
      LinearLayout cardVipInactive = ViewBindings.findChildViewById(rootView, id);
      if (cardVipInactive == null) {
        break missingId;
      }

      id = R.id.contentScrollView;
      NestedScrollView contentScrollView = ViewBindings.findChildViewById(rootView, id);
      if (contentScrollView == null) {
        break missingId;
      }

      id = R.id.dividerProfileHistory;
      View dividerProfileHistory = ViewBindings.findChildViewById(rootView, id);
      if (dividerProfileHistory == null) {
        break missingId;
      }

      id = R.id.dividerProfileSupport;
      View dividerProfileSupport = ViewBindings.findChildViewById(rootView, id);
      if (dividerProfileSupport == null) {
        break missingId;
      }

      id = R.id.errorContainer;
      FrameLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorContainer == null) {
        break missingId;
      }

      id = R.id.floatingBottomDock;
      FrameLayout floatingBottomDock = ViewBindings.findChildViewById(rootView, id);
      if (floatingBottomDock == null) {
        break missingId;
      }

      id = R.id.ivBatchActionIcon;
      ImageView ivBatchActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBatchActionIcon == null) {
        break missingId;
      }

      id = R.id.ivDockBlur;
      ImageView ivDockBlur = ViewBindings.findChildViewById(rootView, id);
      if (ivDockBlur == null) {
        break missingId;
      }

      id = R.id.ivErrorIcon;
      ImageView ivErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivErrorIcon == null) {
        break missingId;
      }

      id = R.id.ivNavBookmarks;
      ImageView ivNavBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (ivNavBookmarks == null) {
        break missingId;
      }

      id = R.id.ivNavBookmarksStroke;
      ImageView ivNavBookmarksStroke = ViewBindings.findChildViewById(rootView, id);
      if (ivNavBookmarksStroke == null) {
        break missingId;
      }

      id = R.id.ivNavDownloads;
      ImageView ivNavDownloads = ViewBindings.findChildViewById(rootView, id);
      if (ivNavDownloads == null) {
        break missingId;
      }

      id = R.id.ivNavDownloadsStroke;
      ImageView ivNavDownloadsStroke = ViewBindings.findChildViewById(rootView, id);
      if (ivNavDownloadsStroke == null) {
        break missingId;
      }

      id = R.id.ivNavHome;
      ImageView ivNavHome = ViewBindings.findChildViewById(rootView, id);
      if (ivNavHome == null) {
        break missingId;
      }

      id = R.id.ivNavHomeStroke;
      ImageView ivNavHomeStroke = ViewBindings.findChildViewById(rootView, id);
      if (ivNavHomeStroke == null) {
        break missingId;
      }

      id = R.id.ivNavProfile;
      ImageView ivNavProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivNavProfile == null) {
        break missingId;
      }

      id = R.id.ivNavProfileStroke;
      ImageView ivNavProfileStroke = ViewBindings.findChildViewById(rootView, id);
      if (ivNavProfileStroke == null) {
        break missingId;
      }

      id = R.id.ivProfileAvatarMain;
      ImageView ivProfileAvatarMain = ViewBindings.findChildViewById(rootView, id);
      if (ivProfileAvatarMain == null) {
        break missingId;
      }

      id = R.id.ivProfileAvatarVipBadge;
      ImageView ivProfileAvatarVipBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivProfileAvatarVipBadge == null) {
        break missingId;
      }

      id = R.id.ivRetryIcon;
      ImageView ivRetryIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRetryIcon == null) {
        break missingId;
      }

      id = R.id.ivTabDownloadedIcon;
      ImageView ivTabDownloadedIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTabDownloadedIcon == null) {
        break missingId;
      }

      id = R.id.ivTabQueueIcon;
      ImageView ivTabQueueIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTabQueueIcon == null) {
        break missingId;
      }

      id = R.id.layoutBookmarksSegmented;
      LinearLayout layoutBookmarksSegmented = ViewBindings.findChildViewById(rootView, id);
      if (layoutBookmarksSegmented == null) {
        break missingId;
      }

      id = R.id.layoutBookmarksSegmentedFrame;
      FrameLayout layoutBookmarksSegmentedFrame = ViewBindings.findChildViewById(rootView, id);
      if (layoutBookmarksSegmentedFrame == null) {
        break missingId;
      }

      id = R.id.layoutDockTabs;
      LinearLayout layoutDockTabs = ViewBindings.findChildViewById(rootView, id);
      if (layoutDockTabs == null) {
        break missingId;
      }

      id = R.id.layoutDownloadsSegmented;
      LinearLayout layoutDownloadsSegmented = ViewBindings.findChildViewById(rootView, id);
      if (layoutDownloadsSegmented == null) {
        break missingId;
      }

      id = R.id.layoutDownloadsSegmentedFrame;
      FrameLayout layoutDownloadsSegmentedFrame = ViewBindings.findChildViewById(rootView, id);
      if (layoutDownloadsSegmentedFrame == null) {
        break missingId;
      }

      id = R.id.layoutDownloadsSubBar;
      LinearLayout layoutDownloadsSubBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutDownloadsSubBar == null) {
        break missingId;
      }

      id = R.id.layoutErrorCard;
      LinearLayout layoutErrorCard = ViewBindings.findChildViewById(rootView, id);
      if (layoutErrorCard == null) {
        break missingId;
      }

      id = R.id.layoutErrorIconBadge;
      FrameLayout layoutErrorIconBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutErrorIconBadge == null) {
        break missingId;
      }

      id = R.id.layoutErrorStatusPill;
      LinearLayout layoutErrorStatusPill = ViewBindings.findChildViewById(rootView, id);
      if (layoutErrorStatusPill == null) {
        break missingId;
      }

      id = R.id.layoutHeroContainer;
      FrameLayout layoutHeroContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeroContainer == null) {
        break missingId;
      }

      id = R.id.layoutHeroStaticOverlay;
      LinearLayout layoutHeroStaticOverlay = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeroStaticOverlay == null) {
        break missingId;
      }

      id = R.id.layoutHeroTitlePrimary;
      LinearLayout layoutHeroTitlePrimary = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeroTitlePrimary == null) {
        break missingId;
      }

      id = R.id.layoutHeroTitleSecondary;
      LinearLayout layoutHeroTitleSecondary = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeroTitleSecondary == null) {
        break missingId;
      }

      id = R.id.layoutHeroTitlesContainer;
      FrameLayout layoutHeroTitlesContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeroTitlesContainer == null) {
        break missingId;
      }

      id = R.id.layoutHomeContentSection;
      LinearLayout layoutHomeContentSection = ViewBindings.findChildViewById(rootView, id);
      if (layoutHomeContentSection == null) {
        break missingId;
      }

      id = R.id.layoutNavIconBookmarks;
      FrameLayout layoutNavIconBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (layoutNavIconBookmarks == null) {
        break missingId;
      }

      id = R.id.layoutNavIconDownloads;
      FrameLayout layoutNavIconDownloads = ViewBindings.findChildViewById(rootView, id);
      if (layoutNavIconDownloads == null) {
        break missingId;
      }

      id = R.id.layoutNavIconHome;
      FrameLayout layoutNavIconHome = ViewBindings.findChildViewById(rootView, id);
      if (layoutNavIconHome == null) {
        break missingId;
      }

      id = R.id.layoutNavIconProfile;
      FrameLayout layoutNavIconProfile = ViewBindings.findChildViewById(rootView, id);
      if (layoutNavIconProfile == null) {
        break missingId;
      }

      id = R.id.layoutPageBookmarks;
      LinearLayout layoutPageBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (layoutPageBookmarks == null) {
        break missingId;
      }

      id = R.id.layoutPageBookmarksHeader;
      LinearLayout layoutPageBookmarksHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutPageBookmarksHeader == null) {
        break missingId;
      }

      id = R.id.layoutPageDownloads;
      LinearLayout layoutPageDownloads = ViewBindings.findChildViewById(rootView, id);
      if (layoutPageDownloads == null) {
        break missingId;
      }

      id = R.id.layoutPageDownloadsHeader;
      LinearLayout layoutPageDownloadsHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutPageDownloadsHeader == null) {
        break missingId;
      }

      id = R.id.layoutPageProfile;
      LinearLayout layoutPageProfile = ViewBindings.findChildViewById(rootView, id);
      if (layoutPageProfile == null) {
        break missingId;
      }

      id = R.id.layoutProfileTopBar;
      LinearLayout layoutProfileTopBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfileTopBar == null) {
        break missingId;
      }

      id = R.id.layoutRetryContent;
      LinearLayout layoutRetryContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutRetryContent == null) {
        break missingId;
      }

      // The include's root is looked up as a plain View under the include's id, so any root class
      // passes this step. Only a missing id breaks out here.
      id = R.id.layoutSkeletonBookmarks;
      View layoutSkeletonBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (layoutSkeletonBookmarks == null) {
        break missingId;
      }
      // Built as soon as its lookup succeeds, before later ids are checked. If a later lookup
      // fails, this nested binding is dropped when the exception is thrown.
      LayoutSkeletonGridBinding binding_layoutSkeletonBookmarks = LayoutSkeletonGridBinding.bind(layoutSkeletonBookmarks);

      id = R.id.layoutSkeletonHome;
      View layoutSkeletonHome = ViewBindings.findChildViewById(rootView, id);
      if (layoutSkeletonHome == null) {
        break missingId;
      }
      // Same as the bookmarks skeleton, but the found subtree is handed to
      // LayoutSkeletonHomeBinding.bind instead.
      LayoutSkeletonHomeBinding binding_layoutSkeletonHome = LayoutSkeletonHomeBinding.bind(layoutSkeletonHome);

      id = R.id.layoutSliderDots;
      LinearLayout layoutSliderDots = ViewBindings.findChildViewById(rootView, id);
      if (layoutSliderDots == null) {
        break missingId;
      }

      id = R.id.layoutVipCardContainer;
      FrameLayout layoutVipCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutVipCardContainer == null) {
        break missingId;
      }

      id = R.id.navTabBookmarks;
      LinearLayout navTabBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (navTabBookmarks == null) {
        break missingId;
      }

      id = R.id.navTabDownloads;
      LinearLayout navTabDownloads = ViewBindings.findChildViewById(rootView, id);
      if (navTabDownloads == null) {
        break missingId;
      }

      id = R.id.navTabHome;
      LinearLayout navTabHome = ViewBindings.findChildViewById(rootView, id);
      if (navTabHome == null) {
        break missingId;
      }

      id = R.id.navTabProfile;
      LinearLayout navTabProfile = ViewBindings.findChildViewById(rootView, id);
      if (navTabProfile == null) {
        break missingId;
      }

      // The order of these lookups, not the order of views in the layout, decides which id is
      // reported first when both progress bars are missing.
      id = R.id.pbRetryLoading;
      ProgressBar pbRetryLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbRetryLoading == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvHomeSections;
      RecyclerView rvHomeSections = ViewBindings.findChildViewById(rootView, id);
      if (rvHomeSections == null) {
        break missingId;
      }

      id = R.id.scrollPageProfile;
      NestedScrollView scrollPageProfile = ViewBindings.findChildViewById(rootView, id);
      if (scrollPageProfile == null) {
        break missingId;
      }

      id = R.id.tabActors;
      TextView tabActors = ViewBindings.findChildViewById(rootView, id);
      if (tabActors == null) {
        break missingId;
      }

      id = R.id.tabBookmarkAll;
      TextView tabBookmarkAll = ViewBindings.findChildViewById(rootView, id);
      if (tabBookmarkAll == null) {
        break missingId;
      }

      id = R.id.tabBookmarkMovies;
      TextView tabBookmarkMovies = ViewBindings.findChildViewById(rootView, id);
      if (tabBookmarkMovies == null) {
        break missingId;
      }

      id = R.id.tabBookmarkSeries;
      TextView tabBookmarkSeries = ViewBindings.findChildViewById(rootView, id);
      if (tabBookmarkSeries == null) {
        break missingId;
      }

      id = R.id.tabDownloaded;
      LinearLayout tabDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (tabDownloaded == null) {
        break missingId;
      }

      id = R.id.tabQueue;
      LinearLayout tabQueue = ViewBindings.findChildViewById(rootView, id);
      if (tabQueue == null) {
        break missingId;
      }

      id = R.id.tabTop250;
      TextView tabTop250 = ViewBindings.findChildViewById(rootView, id);
      if (tabTop250 == null) {
        break missingId;
      }

      // Declared as View, so this lookup can fail only on absence, never on class.
      id = R.id.topBarShadowFade;
      View topBarShadowFade = ViewBindings.findChildViewById(rootView, id);
      if (topBarShadowFade == null) {
        break missingId;
      }

      id = R.id.tvBatchActionText;
      TextView tvBatchActionText = ViewBindings.findChildViewById(rootView, id);
      if (tvBatchActionText == null) {
        break missingId;
      }

      id = R.id.tvDownloadedCountBadge;
      TextView tvDownloadedCountBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadedCountBadge == null) {
        break missingId;
      }

      id = R.id.tvDownloadsSubBarInfo;
      TextView tvDownloadsSubBarInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadsSubBarInfo == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tvErrorStatusTag;
      TextView tvErrorStatusTag = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorStatusTag == null) {
        break missingId;
      }

      id = R.id.tvErrorTitle;
      TextView tvErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorTitle == null) {
        break missingId;
      }

      id = R.id.tvHeroSubtitlePrimary;
      TextView tvHeroSubtitlePrimary = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroSubtitlePrimary == null) {
        break missingId;
      }

      id = R.id.tvHeroSubtitleSecondary;
      TextView tvHeroSubtitleSecondary = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroSubtitleSecondary == null) {
        break missingId;
      }

      id = R.id.tvHeroTitlePrimary;
      TextView tvHeroTitlePrimary = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroTitlePrimary == null) {
        break missingId;
      }

      id = R.id.tvHeroTitleSecondary;
      TextView tvHeroTitleSecondary = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroTitleSecondary == null) {
        break missingId;
      }

      id = R.id.tvNavBookmarks;
      TextView tvNavBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (tvNavBookmarks == null) {
        break missingId;
      }

      id = R.id.tvNavDownloads;
      TextView tvNavDownloads = ViewBindings.findChildViewById(rootView, id);
      if (tvNavDownloads == null) {
        break missingId;
      }

      id = R.id.tvNavHome;
      TextView tvNavHome = ViewBindings.findChildViewById(rootView, id);
      if (tvNavHome == null) {
        break missingId;
      }

      id = R.id.tvNavProfile;
      TextView tvNavProfile = ViewBindings.findChildViewById(rootView, id);
      if (tvNavProfile == null) {
        break missingId;
      }

      id = R.id.tvProfileDisplayName;
      TextView tvProfileDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileDisplayName == null) {
        break missingId;
      }

      id = R.id.tvProfileDisplayPhone;
      TextView tvProfileDisplayPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileDisplayPhone == null) {
        break missingId;
      }

      id = R.id.tvProfileHistoryCount;
      TextView tvProfileHistoryCount = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileHistoryCount == null) {
        break missingId;
      }

      id = R.id.tvProfileLogoutTitle;
      TextView tvProfileLogoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileLogoutTitle == null) {
        break missingId;
      }

      id = R.id.tvProfileStatusBadge;
      TextView tvProfileStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileStatusBadge == null) {
        break missingId;
      }

      id = R.id.tvProfileSupportHandle;
      TextView tvProfileSupportHandle = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileSupportHandle == null) {
        break missingId;
      }

      id = R.id.tvProfileVersionFooter;
      TextView tvProfileVersionFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileVersionFooter == null) {
        break missingId;
      }

      id = R.id.tvQueueCountBadge;
      TextView tvQueueCountBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvQueueCountBadge == null) {
        break missingId;
      }

      id = R.id.tvRetryText;
      TextView tvRetryText = ViewBindings.findChildViewById(rootView, id);
      if (tvRetryText == null) {
        break missingId;
      }

      id = R.id.tvTabDownloadedText;
      TextView tvTabDownloadedText = ViewBindings.findChildViewById(rootView, id);
      if (tvTabDownloadedText == null) {
        break missingId;
      }

      id = R.id.tvTabQueueText;
      TextView tvTabQueueText = ViewBindings.findChildViewById(rootView, id);
      if (tvTabQueueText == null) {
        break missingId;
      }

      id = R.id.tvVipActivePlanTitle;
      TextView tvVipActivePlanTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVipActivePlanTitle == null) {
        break missingId;
      }

      id = R.id.tvVipDaysRemaining;
      TextView tvVipDaysRemaining = ViewBindings.findChildViewById(rootView, id);
      if (tvVipDaysRemaining == null) {
        break missingId;
      }

      // The assignment casts to SegmentedSlidingPillView. A layout that declares a plain View
      // under this id throws ClassCastException rather than the missing-id exception.
      id = R.id.viewBookmarksActivePill;
      SegmentedSlidingPillView viewBookmarksActivePill = ViewBindings.findChildViewById(rootView, id);
      if (viewBookmarksActivePill == null) {
        break missingId;
      }

      id = R.id.viewDockGlassOverlay;
      View viewDockGlassOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewDockGlassOverlay == null) {
        break missingId;
      }

      // Cast to DockSlidingPillView, a different class from the segmented pills above.
      id = R.id.viewDockSlidingPill;
      DockSlidingPillView viewDockSlidingPill = ViewBindings.findChildViewById(rootView, id);
      if (viewDockSlidingPill == null) {
        break missingId;
      }

      id = R.id.viewDownloadsActivePill;
      SegmentedSlidingPillView viewDownloadsActivePill = ViewBindings.findChildViewById(rootView, id);
      if (viewDownloadsActivePill == null) {
        break missingId;
      }

      id = R.id.viewErrorStatusDot;
      View viewErrorStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (viewErrorStatusDot == null) {
        break missingId;
      }

      id = R.id.viewHeroBottomGradient;
      View viewHeroBottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (viewHeroBottomGradient == null) {
        break missingId;
      }

      id = R.id.viewNotificationUnreadDot;
      View viewNotificationUnreadDot = ViewBindings.findChildViewById(rootView, id);
      if (viewNotificationUnreadDot == null) {
        break missingId;
      }

      id = R.id.vpBookmarksPages;
      ViewPager2 vpBookmarksPages = ViewBindings.findChildViewById(rootView, id);
      if (vpBookmarksPages == null) {
        break missingId;
      }

      id = R.id.vpDownloadsPages;
      ViewPager2 vpDownloadsPages = ViewBindings.findChildViewById(rootView, id);
      if (vpDownloadsPages == null) {
        break missingId;
      }

      // Last lookup before construction. Reaching this line means every earlier id was found with
      // a compatible class.
      id = R.id.vpHeroSlider;
      ViewPager2 vpHeroSlider = ViewBindings.findChildViewById(rootView, id);
      if (vpHeroSlider == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null, so every field of the new binding
      // is set. The cast of rootView to ConstraintLayout throws ClassCastException if the root is
      // another class, and that check comes after all child lookups have succeeded.
      return new ActivityHomeBinding((ConstraintLayout) rootView, appTopBar, bottomDockShadowFade,
          btnBookmarksBack, btnDownloadSettings, btnDownloadsBack, btnDownloadsBatchAction,
          btnEditProfile, btnErrorGoToDownloads, btnHeaderNotifications, btnHeaderSearch,
          btnHeroPlayFixed, btnProfileBack, btnProfileBuyVip, btnProfileLogout, btnProfileRenewVip,
          btnProfileSupport, btnProfileWatchHistory, btnRetry, cardProfileAvatarFrame,
          cardProfileFreeVip, cardProfileUserHeader, cardVipActive, cardVipInactive,
          contentScrollView, dividerProfileHistory, dividerProfileSupport, errorContainer,
          floatingBottomDock, ivBatchActionIcon, ivDockBlur, ivErrorIcon, ivNavBookmarks,
          ivNavBookmarksStroke, ivNavDownloads, ivNavDownloadsStroke, ivNavHome, ivNavHomeStroke,
          ivNavProfile, ivNavProfileStroke, ivProfileAvatarMain, ivProfileAvatarVipBadge,
          ivRetryIcon, ivTabDownloadedIcon, ivTabQueueIcon, layoutBookmarksSegmented,
          layoutBookmarksSegmentedFrame, layoutDockTabs, layoutDownloadsSegmented,
          layoutDownloadsSegmentedFrame, layoutDownloadsSubBar, layoutErrorCard,
          layoutErrorIconBadge, layoutErrorStatusPill, layoutHeroContainer, layoutHeroStaticOverlay,
          layoutHeroTitlePrimary, layoutHeroTitleSecondary, layoutHeroTitlesContainer,
          layoutHomeContentSection, layoutNavIconBookmarks, layoutNavIconDownloads,
          layoutNavIconHome, layoutNavIconProfile, layoutPageBookmarks, layoutPageBookmarksHeader,
          layoutPageDownloads, layoutPageDownloadsHeader, layoutPageProfile, layoutProfileTopBar,
          layoutRetryContent, binding_layoutSkeletonBookmarks, binding_layoutSkeletonHome,
          layoutSliderDots, layoutVipCardContainer, navTabBookmarks, navTabDownloads, navTabHome,
          navTabProfile, pbRetryLoading, progressBar, rvHomeSections, scrollPageProfile, tabActors,
          tabBookmarkAll, tabBookmarkMovies, tabBookmarkSeries, tabDownloaded, tabQueue, tabTop250,
          topBarShadowFade, tvBatchActionText, tvDownloadedCountBadge, tvDownloadsSubBarInfo,
          tvErrorMessage, tvErrorStatusTag, tvErrorTitle, tvHeroSubtitlePrimary,
          tvHeroSubtitleSecondary, tvHeroTitlePrimary, tvHeroTitleSecondary, tvNavBookmarks,
          tvNavDownloads, tvNavHome, tvNavProfile, tvProfileDisplayName, tvProfileDisplayPhone,
          tvProfileHistoryCount, tvProfileLogoutTitle, tvProfileStatusBadge,
          tvProfileSupportHandle, tvProfileVersionFooter, tvQueueCountBadge, tvRetryText,
          tvTabDownloadedText, tvTabQueueText, tvVipActivePlanTitle, tvVipDaysRemaining,
          viewBookmarksActivePill, viewDockGlassOverlay, viewDockSlidingPill,
          viewDownloadsActivePill, viewErrorStatusDot, viewHeroBottomGradient,
          viewNotificationUnreadDot, vpBookmarksPages, vpDownloadsPages, vpHeroSlider);
    }
    // Reached only through a break. getResourceName turns the numeric id into a full name of the
    // form package:id/entry, and it throws Resources.NotFoundException if the id has no name in
    // these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in lookup order is reported. After adding it, the next run may
    // stop at a later missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
