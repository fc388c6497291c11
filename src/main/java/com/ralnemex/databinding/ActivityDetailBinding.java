/*
 * Turns the activity_detail layout into one object whose final fields point at its named views, so
 * callers look each view up only once. Either inflate overload builds the view tree and passes its
 * root to bind. bind looks up every required descendant by id, in field declaration order, and
 * stops at the first lookup that returns null. If all are found, it casts the root to
 * CoordinatorLayout and hands the root and every view to the private constructor, which stores
 * them. If one is missing, the method throws a NullPointerException that names the resource of the
 * missing id, so no partly filled binding is ever returned.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.ralnemex.R;
import com.ralnemex.ui.detail.ArchedDomeFrameLayout;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private.
 * Every public field therefore holds a view that was non-null when bind ran. Implementing
 * ViewBinding lets generic code reach the root through getRoot without knowing this concrete
 * class.
 */
public final class ActivityDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the same object passed to bind, after the
   * cast to CoordinatorLayout done just before construction.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Typed as the app's own ArchedDomeFrameLayout, so the lookup in bind returns it already cast to
   * that class. If the view in the layout with this id has a different class, the cast inside bind
   * fails instead of returning null.
   */
  @NonNull
  public final ArchedDomeFrameLayout bottomSheetContainer;

  /**
   * The tap targets btnCenterPlay, btnDetailBack and btnDetailRetry are FrameLayout containers,
   * not Button widgets. Any click listener is set on the container itself through the plain View
   * API.
   */
  @NonNull
  public final FrameLayout btnCenterPlay;

  @NonNull
  public final FrameLayout btnDetailBack;

  @NonNull
  public final FrameLayout btnDetailRetry;

  /**
   * The three quick action entries are LinearLayout rows. Each has its own icon field declared
   * further down, ivQuickDownloadIcon, ivQuickPlayIcon and ivQuickShareIcon, which bind resolves
   * separately.
   */
  @NonNull
  public final LinearLayout btnQuickDownload;

  @NonNull
  public final LinearLayout btnQuickPlayOnline;

  @NonNull
  public final LinearLayout btnQuickShare;

  /**
   * Flow is a ConstraintLayout helper that is itself a View in the tree. bind finds it by id like
   * any other child and fails the whole binding if it is absent.
   */
  @NonNull
  public final Flow flowBadges;

  @NonNull
  public final ImageView ivCapsuleHeart;

  @NonNull
  public final ImageView ivDetailBackdrop;

  @NonNull
  public final ImageView ivDetailRetryIcon;

  @NonNull
  public final ImageView ivErrorIcon;

  @NonNull
  public final ImageView ivPlayBlurBackdrop;

  @NonNull
  public final ImageView ivQuickDownloadIcon;

  @NonNull
  public final ImageView ivQuickPlayIcon;

  @NonNull
  public final ImageView ivQuickShareIcon;

  @NonNull
  public final ImageView ivSheetBlurBackdrop;

  @NonNull
  public final FrameLayout layoutBackdropContainer;

  /**
   * Dubbed Badge
   */
  @NonNull
  public final LinearLayout layoutBadgeDubbed;

  @NonNull
  public final LinearLayout layoutBadgeScore;

  /**
   * Subtitled Badge
   */
  @NonNull
  public final LinearLayout layoutBadgeSubtitled;

  /**
   * Declared as a ConstraintLayout, so the view with this id in the layout must be that class or a
   * subclass. Otherwise the typed lookup in bind throws a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout layoutBadgesContainer;

  @NonNull
  public final FrameLayout layoutBlurSurface;

  @NonNull
  public final LinearLayout layoutCastSection;

  @NonNull
  public final LinearLayout layoutDetailError;

  @NonNull
  public final LinearLayout layoutDetailLowerContent;

  @NonNull
  public final LinearLayout layoutDetailRetryContent;

  @NonNull
  public final LinearLayout layoutErrorCard;

  @NonNull
  public final FrameLayout layoutErrorIconBadge;

  @NonNull
  public final LinearLayout layoutErrorStatusPill;

  /**
   * The only RelativeLayout held here. Its children are positioned by RelativeLayout rules, not by
   * the LinearLayout ordering used by most other containers in this class.
   */
  @NonNull
  public final RelativeLayout layoutGlassSheetHeader;

  @NonNull
  public final LinearLayout layoutRatingPill;

  @NonNull
  public final LinearLayout layoutSheetContent;

  /**
   * Shimmer Skeleton Container
   */
  @NonNull
  public final ShimmerFrameLayout layoutSkeletonHeader;

  @NonNull
  public final LinearLayout layoutTitleBlock;

  /**
   * The scrolling container is a NestedScrollView, an androidx class. Callers can scroll it
   * programmatically, for example with smoothScrollTo, through this field.
   */
  @NonNull
  public final NestedScrollView nestedScrollView;

  /**
   * A plain ProgressBar. Showing or hiding it is done through its visibility, with no state kept
   * in this class.
   */
  @NonNull
  public final ProgressBar pbDetailRetryLoading;

  /**
   * The binding only locates this RecyclerView. It is empty until a caller sets an adapter and a
   * layout manager on it.
   */
  @NonNull
  public final RecyclerView rvCastActors;

  @NonNull
  public final TextView tvActorsHeader;

  @NonNull
  public final TextView tvBadgeAge;

  @NonNull
  public final TextView tvBadgeDubbed;

  @NonNull
  public final TextView tvBadgeQuality;

  @NonNull
  public final TextView tvBadgeScore;

  @NonNull
  public final TextView tvBadgeSeriesStatus;

  @NonNull
  public final TextView tvBadgeSubtitled;

  @NonNull
  public final TextView tvCapsuleWatchlist;

  @NonNull
  public final TextView tvCast;

  @NonNull
  public final TextView tvDetailCountry;

  @NonNull
  public final TextView tvDetailDate;

  @NonNull
  public final TextView tvDetailDescription;

  @NonNull
  public final TextView tvDetailDirector;

  @NonNull
  public final TextView tvDetailDuration;

  @NonNull
  public final TextView tvDetailOriginalTitle;

  @NonNull
  public final TextView tvDetailOtherTitles;

  @NonNull
  public final TextView tvDetailPlot;

  @NonNull
  public final TextView tvDetailProducers;

  @NonNull
  public final TextView tvDetailRetryText;

  @NonNull
  public final TextView tvDetailTitle;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvErrorStatusTag;

  @NonNull
  public final TextView tvErrorTitle;

  @NonNull
  public final TextView tvQuickShareText;

  /**
   * The last three fields are typed as plain View, so any view class passes the typed lookup in
   * bind. Only the base View API is available without a cast.
   */
  @NonNull
  public final View viewErrorStatusDot;

  @NonNull
  public final View viewGlassFrostOverlay;

  @NonNull
  public final View viewPlayGlassOverlay;

  /**
   * The parameters follow field declaration order, and bind passes its arguments in that same
   * order. Many parameters share a type, for example dozens of TextView and several LinearLayout.
   * Swapping two of the same type would still compile but would store each view in the wrong
   * field, so any change must keep both lists aligned.
   */
  private ActivityDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ArchedDomeFrameLayout bottomSheetContainer, @NonNull FrameLayout btnCenterPlay,
      @NonNull FrameLayout btnDetailBack, @NonNull FrameLayout btnDetailRetry,
      @NonNull LinearLayout btnQuickDownload, @NonNull LinearLayout btnQuickPlayOnline,
      @NonNull LinearLayout btnQuickShare, @NonNull Flow flowBadges,
      @NonNull ImageView ivCapsuleHeart, @NonNull ImageView ivDetailBackdrop,
      @NonNull ImageView ivDetailRetryIcon, @NonNull ImageView ivErrorIcon,
      @NonNull ImageView ivPlayBlurBackdrop, @NonNull ImageView ivQuickDownloadIcon,
      @NonNull ImageView ivQuickPlayIcon, @NonNull ImageView ivQuickShareIcon,
      @NonNull ImageView ivSheetBlurBackdrop, @NonNull FrameLayout layoutBackdropContainer,
      @NonNull LinearLayout layoutBadgeDubbed, @NonNull LinearLayout layoutBadgeScore,
      @NonNull LinearLayout layoutBadgeSubtitled,
      @NonNull ConstraintLayout layoutBadgesContainer, @NonNull FrameLayout layoutBlurSurface,
      @NonNull LinearLayout layoutCastSection, @NonNull LinearLayout layoutDetailError,
      @NonNull LinearLayout layoutDetailLowerContent,
      @NonNull LinearLayout layoutDetailRetryContent, @NonNull LinearLayout layoutErrorCard,
      @NonNull FrameLayout layoutErrorIconBadge, @NonNull LinearLayout layoutErrorStatusPill,
      @NonNull RelativeLayout layoutGlassSheetHeader, @NonNull LinearLayout layoutRatingPill,
      @NonNull LinearLayout layoutSheetContent,
      @NonNull ShimmerFrameLayout layoutSkeletonHeader, @NonNull LinearLayout layoutTitleBlock,
      @NonNull NestedScrollView nestedScrollView, @NonNull ProgressBar pbDetailRetryLoading,
      @NonNull RecyclerView rvCastActors, @NonNull TextView tvActorsHeader,
      @NonNull TextView tvBadgeAge, @NonNull TextView tvBadgeDubbed, @NonNull TextView tvBadgeQuality,
      @NonNull TextView tvBadgeScore, @NonNull TextView tvBadgeSeriesStatus,
      @NonNull TextView tvBadgeSubtitled, @NonNull TextView tvCapsuleWatchlist,
      @NonNull TextView tvCast, @NonNull TextView tvDetailCountry, @NonNull TextView tvDetailDate,
      @NonNull TextView tvDetailDescription, @NonNull TextView tvDetailDirector,
      @NonNull TextView tvDetailDuration, @NonNull TextView tvDetailOriginalTitle,
      @NonNull TextView tvDetailOtherTitles, @NonNull TextView tvDetailPlot,
      @NonNull TextView tvDetailProducers, @NonNull TextView tvDetailRetryText,
      @NonNull TextView tvDetailTitle, @NonNull TextView tvErrorMessage,
      @NonNull TextView tvErrorStatusTag, @NonNull TextView tvErrorTitle,
      @NonNull TextView tvQuickShareText, @NonNull View viewErrorStatusDot,
      @NonNull View viewGlassFrostOverlay, @NonNull View viewPlayGlassOverlay) {
    // Each field is final and assigned exactly once, here. The binding cannot be pointed at
    // another tree later; a new tree needs a new bind call.
    this.rootView = rootView;
    this.bottomSheetContainer = bottomSheetContainer;
    this.btnCenterPlay = btnCenterPlay;
    this.btnDetailBack = btnDetailBack;
    this.btnDetailRetry = btnDetailRetry;
    this.btnQuickDownload = btnQuickDownload;
    this.btnQuickPlayOnline = btnQuickPlayOnline;
    this.btnQuickShare = btnQuickShare;
    this.flowBadges = flowBadges;
    this.ivCapsuleHeart = ivCapsuleHeart;
    this.ivDetailBackdrop = ivDetailBackdrop;
    this.ivDetailRetryIcon = ivDetailRetryIcon;
    this.ivErrorIcon = ivErrorIcon;
    this.ivPlayBlurBackdrop = ivPlayBlurBackdrop;
    this.ivQuickDownloadIcon = ivQuickDownloadIcon;
    this.ivQuickPlayIcon = ivQuickPlayIcon;
    this.ivQuickShareIcon = ivQuickShareIcon;
    this.ivSheetBlurBackdrop = ivSheetBlurBackdrop;
    this.layoutBackdropContainer = layoutBackdropContainer;
    this.layoutBadgeDubbed = layoutBadgeDubbed;
    this.layoutBadgeScore = layoutBadgeScore;
    this.layoutBadgeSubtitled = layoutBadgeSubtitled;
    this.layoutBadgesContainer = layoutBadgesContainer;
    this.layoutBlurSurface = layoutBlurSurface;
    this.layoutCastSection = layoutCastSection;
    this.layoutDetailError = layoutDetailError;
    this.layoutDetailLowerContent = layoutDetailLowerContent;
    this.layoutDetailRetryContent = layoutDetailRetryContent;
    this.layoutErrorCard = layoutErrorCard;
    this.layoutErrorIconBadge = layoutErrorIconBadge;
    this.layoutErrorStatusPill = layoutErrorStatusPill;
    this.layoutGlassSheetHeader = layoutGlassSheetHeader;
    this.layoutRatingPill = layoutRatingPill;
    this.layoutSheetContent = layoutSheetContent;
    this.layoutSkeletonHeader = layoutSkeletonHeader;
    this.layoutTitleBlock = layoutTitleBlock;
    this.nestedScrollView = nestedScrollView;
    this.pbDetailRetryLoading = pbDetailRetryLoading;
    this.rvCastActors = rvCastActors;
    this.tvActorsHeader = tvActorsHeader;
    this.tvBadgeAge = tvBadgeAge;
    this.tvBadgeDubbed = tvBadgeDubbed;
    this.tvBadgeQuality = tvBadgeQuality;
    this.tvBadgeScore = tvBadgeScore;
    this.tvBadgeSeriesStatus = tvBadgeSeriesStatus;
    this.tvBadgeSubtitled = tvBadgeSubtitled;
    this.tvCapsuleWatchlist = tvCapsuleWatchlist;
    this.tvCast = tvCast;
    this.tvDetailCountry = tvDetailCountry;
    this.tvDetailDate = tvDetailDate;
    this.tvDetailDescription = tvDetailDescription;
    this.tvDetailDirector = tvDetailDirector;
    this.tvDetailDuration = tvDetailDuration;
    this.tvDetailOriginalTitle = tvDetailOriginalTitle;
    this.tvDetailOtherTitles = tvDetailOtherTitles;
    this.tvDetailPlot = tvDetailPlot;
    this.tvDetailProducers = tvDetailProducers;
    this.tvDetailRetryText = tvDetailRetryText;
    this.tvDetailTitle = tvDetailTitle;
    this.tvErrorMessage = tvErrorMessage;
    this.tvErrorStatusTag = tvErrorStatusTag;
    this.tvErrorTitle = tvErrorTitle;
    this.tvQuickShareText = tvQuickShareText;
    this.viewErrorStatusDot = viewErrorStatusDot;
    this.viewGlassFrostOverlay = viewGlassFrostOverlay;
    this.viewPlayGlassOverlay = viewPlayGlassOverlay;
  }

  /**
   * Narrows the View return type declared by ViewBinding to CoordinatorLayout. Callers get the
   * concrete root class without casting.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Suited to cases where the caller attaches the root itself, such as setting it as an activity's
   * content view.
   */
  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so LayoutInflater has no parent to build layout params from. The
    // root's layout_ attributes in the XML are then not turned into LayoutParams at inflation
    // time.
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because addView is called on it. A null
   * parent with true fails with a NullPointerException at that call.
   */
  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when a parent is given. LayoutInflater returns
    // the parent rather than the layout root when attaching, and bind needs the layout root. The
    // parent is still passed so that layout params are generated from it before any manual add.
    View root = inflater.inflate(R.layout.activity_detail, parent, false);
    // The root is attached by hand only after inflation. When the flag is false, the caller stays
    // responsible for adding the returned root.
    if (attachToParent) {
      parent.addView(root);
    }
    // Delegates all lookup and validation to bind. inflate therefore throws the same way if the
    // inflated layout lacks a required id.
    return bind(root);
  }

  /**
   * Expects the root of an activity_detail tree. ViewBindings.findChildViewById searches the
   * descendants of rootView for each id. The root itself must be a CoordinatorLayout, or the cast
   * before construction throws a ClassCastException after every lookup has already succeeded.
   */
  @NonNull
  public static ActivityDetailBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id left in "id".
    int id;
    // A labeled block used as a single exit. Falling off its end is impossible, because it ends in
    // a return. Any break lands at the code that turns id into a resource name.
    missingId: {
      // Ids are checked in field declaration order, so only the first missing view is reported.
      // For example, if both tvCast and tvDetailTitle were absent, the message would name tvCast,
      // because its check runs earlier.
      id = R.id.bottomSheetContainer;
      // findChildViewById is generic, so the target type comes from the local variable. A view of
      // an unrelated class under this id throws a ClassCastException here rather than returning
      // null.
      ArchedDomeFrameLayout bottomSheetContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetContainer == null) {
        break missingId;
      }

      id = R.id.btnCenterPlay;
      FrameLayout btnCenterPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnCenterPlay == null) {
        break missingId;
      }

      id = R.id.btnDetailBack;
      FrameLayout btnDetailBack = ViewBindings.findChildViewById(rootView, id);
      if (btnDetailBack == null) {
        break missingId;
      }

      id = R.id.btnDetailRetry;
      FrameLayout btnDetailRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnDetailRetry == null) {
        break missingId;
      }

      id = R.id.btnQuickDownload;
      LinearLayout btnQuickDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnQuickDownload == null) {
        break missingId;
      }

      id = R.id.btnQuickPlayOnline;
      LinearLayout btnQuickPlayOnline = ViewBindings.findChildViewById(rootView, id);
      if (btnQuickPlayOnline == null) {
        break missingId;
      }

      id = R.id.btnQuickShare;
      LinearLayout btnQuickShare = ViewBindings.findChildViewById(rootView, id);
      if (btnQuickShare == null) {
        break missingId;
      }

      // Flow lives among the descendants like any other view, so the same null check applies and a
      // layout without it cannot be bound.
      id = R.id.flowBadges;
      Flow flowBadges = ViewBindings.findChildViewById(rootView, id);
      if (flowBadges == null) {
        break missingId;
      }

      id = R.id.ivCapsuleHeart;
      ImageView ivCapsuleHeart = ViewBindings.findChildViewById(rootView, id);
      if (ivCapsuleHeart == null) {
        break missingId;
      }

      id = R.id.ivDetailBackdrop;
      ImageView ivDetailBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailBackdrop == null) {
        break missingId;
      }

      id = R.id.ivDetailRetryIcon;
      ImageView ivDetailRetryIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailRetryIcon == null) {
        break missingId;
      }

      id = R.id.ivErrorIcon;
      ImageView ivErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivErrorIcon == null) {
        break missingId;
      }

      id = R.id.ivPlayBlurBackdrop;
      ImageView ivPlayBlurBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayBlurBackdrop == null) {
        break missingId;
      }

      id = R.id.ivQuickDownloadIcon;
      ImageView ivQuickDownloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivQuickDownloadIcon == null) {
        break missingId;
      }

      id = R.id.ivQuickPlayIcon;
      ImageView ivQuickPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivQuickPlayIcon == null) {
        break missingId;
      }

      id = R.id.ivQuickShareIcon;
      ImageView ivQuickShareIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivQuickShareIcon == null) {
        break missingId;
      }

      id = R.id.ivSheetBlurBackdrop;
      ImageView ivSheetBlurBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (ivSheetBlurBackdrop == null) {
        break missingId;
      }

      // The lookups below run in the same fixed order. Adding a field means adding both a lookup
      // here and a constructor argument in the matching position.
      id = R.id.layoutBackdropContainer;
      FrameLayout layoutBackdropContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutBackdropContainer == null) {
        break missingId;
      }

      id = R.id.layoutBadgeDubbed;
      LinearLayout layoutBadgeDubbed = ViewBindings.findChildViewById(rootView, id);
      if (layoutBadgeDubbed == null) {
        break missingId;
      }

      id = R.id.layoutBadgeScore;
      LinearLayout layoutBadgeScore = ViewBindings.findChildViewById(rootView, id);
      if (layoutBadgeScore == null) {
        break missingId;
      }

      id = R.id.layoutBadgeSubtitled;
      LinearLayout layoutBadgeSubtitled = ViewBindings.findChildViewById(rootView, id);
      if (layoutBadgeSubtitled == null) {
        break missingId;
      }

      id = R.id.layoutBadgesContainer;
      ConstraintLayout layoutBadgesContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutBadgesContainer == null) {
        break missingId;
      }

      id = R.id.layoutBlurSurface;
      FrameLayout layoutBlurSurface = ViewBindings.findChildViewById(rootView, id);
      if (layoutBlurSurface == null) {
        break missingId;
      }

      id = R.id.layoutCastSection;
      LinearLayout layoutCastSection = ViewBindings.findChildViewById(rootView, id);
      if (layoutCastSection == null) {
        break missingId;
      }

      id = R.id.layoutDetailError;
      LinearLayout layoutDetailError = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetailError == null) {
        break missingId;
      }

      id = R.id.layoutDetailLowerContent;
      LinearLayout layoutDetailLowerContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetailLowerContent == null) {
        break missingId;
      }

      id = R.id.layoutDetailRetryContent;
      LinearLayout layoutDetailRetryContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetailRetryContent == null) {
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

      id = R.id.layoutGlassSheetHeader;
      RelativeLayout layoutGlassSheetHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutGlassSheetHeader == null) {
        break missingId;
      }

      id = R.id.layoutRatingPill;
      LinearLayout layoutRatingPill = ViewBindings.findChildViewById(rootView, id);
      if (layoutRatingPill == null) {
        break missingId;
      }

      id = R.id.layoutSheetContent;
      LinearLayout layoutSheetContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutSheetContent == null) {
        break missingId;
      }

      // The Shimmer library view is resolved like any other container. Starting or stopping its
      // animation is left to the caller through its own methods.
      id = R.id.layoutSkeletonHeader;
      ShimmerFrameLayout layoutSkeletonHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutSkeletonHeader == null) {
        break missingId;
      }

      id = R.id.layoutTitleBlock;
      LinearLayout layoutTitleBlock = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitleBlock == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.pbDetailRetryLoading;
      ProgressBar pbDetailRetryLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbDetailRetryLoading == null) {
        break missingId;
      }

      // Only the presence and class of the RecyclerView are checked here. Adapter and layout
      // manager setup happen elsewhere, after binding.
      id = R.id.rvCastActors;
      RecyclerView rvCastActors = ViewBindings.findChildViewById(rootView, id);
      if (rvCastActors == null) {
        break missingId;
      }

      id = R.id.tvActorsHeader;
      TextView tvActorsHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvActorsHeader == null) {
        break missingId;
      }

      id = R.id.tvBadgeAge;
      TextView tvBadgeAge = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeAge == null) {
        break missingId;
      }

      id = R.id.tvBadgeDubbed;
      TextView tvBadgeDubbed = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeDubbed == null) {
        break missingId;
      }

      id = R.id.tvBadgeQuality;
      TextView tvBadgeQuality = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeQuality == null) {
        break missingId;
      }

      id = R.id.tvBadgeScore;
      TextView tvBadgeScore = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeScore == null) {
        break missingId;
      }

      id = R.id.tvBadgeSeriesStatus;
      TextView tvBadgeSeriesStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeSeriesStatus == null) {
        break missingId;
      }

      id = R.id.tvBadgeSubtitled;
      TextView tvBadgeSubtitled = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeSubtitled == null) {
        break missingId;
      }

      id = R.id.tvCapsuleWatchlist;
      TextView tvCapsuleWatchlist = ViewBindings.findChildViewById(rootView, id);
      if (tvCapsuleWatchlist == null) {
        break missingId;
      }

      id = R.id.tvCast;
      TextView tvCast = ViewBindings.findChildViewById(rootView, id);
      if (tvCast == null) {
        break missingId;
      }

      id = R.id.tvDetailCountry;
      TextView tvDetailCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailCountry == null) {
        break missingId;
      }

      id = R.id.tvDetailDate;
      TextView tvDetailDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailDate == null) {
        break missingId;
      }

      id = R.id.tvDetailDescription;
      TextView tvDetailDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailDescription == null) {
        break missingId;
      }

      id = R.id.tvDetailDirector;
      TextView tvDetailDirector = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailDirector == null) {
        break missingId;
      }

      id = R.id.tvDetailDuration;
      TextView tvDetailDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailDuration == null) {
        break missingId;
      }

      id = R.id.tvDetailOriginalTitle;
      TextView tvDetailOriginalTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailOriginalTitle == null) {
        break missingId;
      }

      id = R.id.tvDetailOtherTitles;
      TextView tvDetailOtherTitles = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailOtherTitles == null) {
        break missingId;
      }

      id = R.id.tvDetailPlot;
      TextView tvDetailPlot = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailPlot == null) {
        break missingId;
      }

      id = R.id.tvDetailProducers;
      TextView tvDetailProducers = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailProducers == null) {
        break missingId;
      }

      id = R.id.tvDetailRetryText;
      TextView tvDetailRetryText = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailRetryText == null) {
        break missingId;
      }

      id = R.id.tvDetailTitle;
      TextView tvDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailTitle == null) {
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

      id = R.id.tvQuickShareText;
      TextView tvQuickShareText = ViewBindings.findChildViewById(rootView, id);
      if (tvQuickShareText == null) {
        break missingId;
      }

      // The check only requires a non-null result, since the variable type is View. Any view class
      // placed under this id satisfies the lookup.
      id = R.id.viewErrorStatusDot;
      View viewErrorStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (viewErrorStatusDot == null) {
        break missingId;
      }

      id = R.id.viewGlassFrostOverlay;
      View viewGlassFrostOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewGlassFrostOverlay == null) {
        break missingId;
      }

      // This is the final lookup. Passing it means every one of the views checked above was found,
      // so the constructor receives no nulls.
      id = R.id.viewPlayGlassOverlay;
      View viewPlayGlassOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewPlayGlassOverlay == null) {
        break missingId;
      }

      // The only place rootView is cast. The arguments follow the constructor's parameter order,
      // which matches field declaration order.
      return new ActivityDetailBinding((CoordinatorLayout) rootView, bottomSheetContainer,
          btnCenterPlay, btnDetailBack, btnDetailRetry, btnQuickDownload, btnQuickPlayOnline,
          btnQuickShare, flowBadges, ivCapsuleHeart, ivDetailBackdrop, ivDetailRetryIcon,
          ivErrorIcon, ivPlayBlurBackdrop, ivQuickDownloadIcon, ivQuickPlayIcon, ivQuickShareIcon,
          ivSheetBlurBackdrop, layoutBackdropContainer, layoutBadgeDubbed, layoutBadgeScore,
          layoutBadgeSubtitled, layoutBadgesContainer, layoutBlurSurface, layoutCastSection,
          layoutDetailError, layoutDetailLowerContent, layoutDetailRetryContent, layoutErrorCard,
          layoutErrorIconBadge, layoutErrorStatusPill, layoutGlassSheetHeader, layoutRatingPill,
          layoutSheetContent, layoutSkeletonHeader, layoutTitleBlock, nestedScrollView,
          pbDetailRetryLoading, rvCastActors, tvActorsHeader, tvBadgeAge, tvBadgeDubbed,
          tvBadgeQuality, tvBadgeScore, tvBadgeSeriesStatus, tvBadgeSubtitled, tvCapsuleWatchlist,
          tvCast, tvDetailCountry, tvDetailDate, tvDetailDescription, tvDetailDirector,
          tvDetailDuration, tvDetailOriginalTitle, tvDetailOtherTitles, tvDetailPlot,
          tvDetailProducers, tvDetailRetryText, tvDetailTitle, tvErrorMessage, tvErrorStatusTag,
          tvErrorTitle, tvQuickShareText, viewErrorStatusDot, viewGlassFrostOverlay,
          viewPlayGlassOverlay);
    }
    // Reached only through a break. Each break directly follows the assignment of id for the
    // failed lookup, so id holds exactly that missing view's id. getResourceName turns it into the
    // package:id/entry form, which is readable in a crash log where the raw integer is not.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers never need a null check on the binding. A
    // layout edit that drops or renames a required id fails here, at bind time, rather than later
    // at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
