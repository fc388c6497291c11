/*
 * Wraps the views of the activity_search layout in one object, so callers reach each child through
 * a typed final field instead of looking it up by id themselves. The inflate methods build the
 * view tree from the layout resource and pass its root to bind. bind looks up every required child
 * by id in a fixed order and either returns a fully filled binding or throws, naming the first id
 * it could not find. The skeleton grid inside the layout is wrapped in its own
 * LayoutSkeletonGridBinding. Once built, the binding only holds these references, and none of them
 * can be reassigned.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

/**
 * Every field is final and marked non-null, which holds because bind is the only caller of the
 * constructor and hands over a view only after its lookup succeeded.
 */
public final class ActivitySearchBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, typed as LinearLayout, so callers get the concrete
   * root type without casting.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnClearEmptyFilters;

  @NonNull
  public final ImageView btnClearSearch;

  @NonNull
  public final FrameLayout btnOpenFilterModal;

  @NonNull
  public final LinearLayout btnQuickFilterModal;

  @NonNull
  public final ImageView btnSearchBack;

  @NonNull
  public final TextView chipQuickClearAll;

  @NonNull
  public final TextView chipQuickDubbed;

  @NonNull
  public final TextView chipQuickMovie;

  @NonNull
  public final TextView chipQuickNewReleases;

  @NonNull
  public final TextView chipQuickSeries;

  @NonNull
  public final TextView chipQuickSubtitled;

  @NonNull
  public final TextView chipQuickTopRated;

  @NonNull
  public final EditText etSearchInput;

  @NonNull
  public final ImageView ivFilterIcon;

  @NonNull
  public final ImageView ivQuickFilterIcon;

  @NonNull
  public final ImageView ivSearchIconInside;

  @NonNull
  public final LinearLayout layoutDynamicActiveChips;

  @NonNull
  public final LinearLayout layoutQuickFiltersContainer;

  @NonNull
  public final LinearLayout layoutResultsHeader;

  @NonNull
  public final LinearLayout layoutSearchEmpty;

  @NonNull
  public final LinearLayout layoutSearchHeader;

  /**
   * Unlike the other fields, this is a nested binding rather than a view; its own root view is
   * reached through its getRoot method.
   */
  @NonNull
  public final LayoutSkeletonGridBinding layoutSkeletonSearch;

  @NonNull
  public final ProgressBar pbSearchLazyLoading;

  @NonNull
  public final ProgressBar pbSearchLoading;

  @NonNull
  public final RecyclerView rvSearchResults;

  @NonNull
  public final HorizontalScrollView scrollQuickFilters;

  @NonNull
  public final TextView tvEmptyMessage;

  @NonNull
  public final TextView tvFilterBadgeCount;

  @NonNull
  public final TextView tvQuickFilterBadge;

  @NonNull
  public final TextView tvResultsCount;

  /**
   * The constructor only stores references and checks nothing, because bind has already rejected
   * every null before calling it.
   */
  private ActivitySearchBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnClearEmptyFilters, @NonNull ImageView btnClearSearch,
      @NonNull FrameLayout btnOpenFilterModal, @NonNull LinearLayout btnQuickFilterModal,
      @NonNull ImageView btnSearchBack, @NonNull TextView chipQuickClearAll,
      @NonNull TextView chipQuickDubbed, @NonNull TextView chipQuickMovie,
      @NonNull TextView chipQuickNewReleases, @NonNull TextView chipQuickSeries,
      @NonNull TextView chipQuickSubtitled, @NonNull TextView chipQuickTopRated,
      @NonNull EditText etSearchInput, @NonNull ImageView ivFilterIcon,
      @NonNull ImageView ivQuickFilterIcon, @NonNull ImageView ivSearchIconInside,
      @NonNull LinearLayout layoutDynamicActiveChips,
      @NonNull LinearLayout layoutQuickFiltersContainer, @NonNull LinearLayout layoutResultsHeader,
      @NonNull LinearLayout layoutSearchEmpty, @NonNull LinearLayout layoutSearchHeader,
      @NonNull LayoutSkeletonGridBinding layoutSkeletonSearch,
      @NonNull ProgressBar pbSearchLazyLoading, @NonNull ProgressBar pbSearchLoading,
      @NonNull RecyclerView rvSearchResults, @NonNull HorizontalScrollView scrollQuickFilters,
      @NonNull TextView tvEmptyMessage, @NonNull TextView tvFilterBadgeCount,
      @NonNull TextView tvQuickFilterBadge, @NonNull TextView tvResultsCount) {
    this.rootView = rootView;
    this.btnClearEmptyFilters = btnClearEmptyFilters;
    this.btnClearSearch = btnClearSearch;
    this.btnOpenFilterModal = btnOpenFilterModal;
    this.btnQuickFilterModal = btnQuickFilterModal;
    this.btnSearchBack = btnSearchBack;
    this.chipQuickClearAll = chipQuickClearAll;
    this.chipQuickDubbed = chipQuickDubbed;
    this.chipQuickMovie = chipQuickMovie;
    this.chipQuickNewReleases = chipQuickNewReleases;
    this.chipQuickSeries = chipQuickSeries;
    this.chipQuickSubtitled = chipQuickSubtitled;
    this.chipQuickTopRated = chipQuickTopRated;
    this.etSearchInput = etSearchInput;
    this.ivFilterIcon = ivFilterIcon;
    this.ivQuickFilterIcon = ivQuickFilterIcon;
    this.ivSearchIconInside = ivSearchIconInside;
    this.layoutDynamicActiveChips = layoutDynamicActiveChips;
    this.layoutQuickFiltersContainer = layoutQuickFiltersContainer;
    this.layoutResultsHeader = layoutResultsHeader;
    this.layoutSearchEmpty = layoutSearchEmpty;
    this.layoutSearchHeader = layoutSearchHeader;
    this.layoutSkeletonSearch = layoutSkeletonSearch;
    this.pbSearchLazyLoading = pbSearchLazyLoading;
    this.pbSearchLoading = pbSearchLoading;
    this.rvSearchResults = rvSearchResults;
    this.scrollQuickFilters = scrollQuickFilters;
    this.tvEmptyMessage = tvEmptyMessage;
    this.tvFilterBadgeCount = tvFilterBadgeCount;
    this.tvQuickFilterBadge = tvQuickFilterBadge;
    this.tvResultsCount = tvResultsCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and never attaches, so the returned root is detached and the caller has to
    // place it, for example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so LayoutInflater can build layout params for the root, while
    // attachment is always switched off here. Inflating with attach set to true would return the
    // parent rather than the layout's own root, and bind needs that root.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    // A true attachToParent with a null parent fails at addView with a NullPointerException, so a
    // parent is required whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup, so when a lookup returns null the break leaves id
    // holding the failing id for the error built after the block. Because the lookups run in this
    // order, only the first missing view is reported, even if several are absent.
    missingId: {
      id = R.id.btnClearEmptyFilters;
      // findChildViewById is generic, so its result is cast to the declared local type; a view of
      // another class under this id fails with a ClassCastException rather than the missing-view
      // error.
      AppCompatButton btnClearEmptyFilters = ViewBindings.findChildViewById(rootView, id);
      if (btnClearEmptyFilters == null) {
        break missingId;
      }

      id = R.id.btnClearSearch;
      ImageView btnClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearch == null) {
        break missingId;
      }

      id = R.id.btnOpenFilterModal;
      FrameLayout btnOpenFilterModal = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenFilterModal == null) {
        break missingId;
      }

      id = R.id.btnQuickFilterModal;
      LinearLayout btnQuickFilterModal = ViewBindings.findChildViewById(rootView, id);
      if (btnQuickFilterModal == null) {
        break missingId;
      }

      id = R.id.btnSearchBack;
      ImageView btnSearchBack = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchBack == null) {
        break missingId;
      }

      id = R.id.chipQuickClearAll;
      TextView chipQuickClearAll = ViewBindings.findChildViewById(rootView, id);
      if (chipQuickClearAll == null) {
        break missingId;
      }

      id = R.id.chipQuickDubbed;
      TextView chipQuickDubbed = ViewBindings.findChildViewById(rootView, id);
      if (chipQuickDubbed == null) {
        break missingId;
      }

      id = R.id.chipQuickMovie;
      TextView chipQuickMovie = ViewBindings.findChildViewById(rootView, id);
      if (chipQuickMovie == null) {
        break missingId;
      }

      id = R.id.chipQuickNewReleases;
      TextView chipQuickNewReleases = ViewBindings.findChildViewById(rootView, id);
      if (chipQuickNewReleases == null) {
        break missingId;
      }

      id = R.id.chipQuickSeries;
      TextView chipQuickSeries = ViewBindings.findChildViewById(rootView, id);
      if (chipQuickSeries == null) {
        break missingId;
      }

      id = R.id.chipQuickSubtitled;
      TextView chipQuickSubtitled = ViewBindings.findChildViewById(rootView, id);
      if (chipQuickSubtitled == null) {
        break missingId;
      }

      id = R.id.chipQuickTopRated;
      TextView chipQuickTopRated = ViewBindings.findChildViewById(rootView, id);
      if (chipQuickTopRated == null) {
        break missingId;
      }

      id = R.id.etSearchInput;
      EditText etSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (etSearchInput == null) {
        break missingId;
      }

      id = R.id.ivFilterIcon;
      ImageView ivFilterIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFilterIcon == null) {
        break missingId;
      }

      id = R.id.ivQuickFilterIcon;
      ImageView ivQuickFilterIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivQuickFilterIcon == null) {
        break missingId;
      }

      id = R.id.ivSearchIconInside;
      ImageView ivSearchIconInside = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchIconInside == null) {
        break missingId;
      }

      id = R.id.layoutDynamicActiveChips;
      LinearLayout layoutDynamicActiveChips = ViewBindings.findChildViewById(rootView, id);
      if (layoutDynamicActiveChips == null) {
        break missingId;
      }

      id = R.id.layoutQuickFiltersContainer;
      LinearLayout layoutQuickFiltersContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutQuickFiltersContainer == null) {
        break missingId;
      }

      id = R.id.layoutResultsHeader;
      LinearLayout layoutResultsHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutResultsHeader == null) {
        break missingId;
      }

      id = R.id.layoutSearchEmpty;
      LinearLayout layoutSearchEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearchEmpty == null) {
        break missingId;
      }

      id = R.id.layoutSearchHeader;
      LinearLayout layoutSearchHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearchHeader == null) {
        break missingId;
      }

      id = R.id.layoutSkeletonSearch;
      // Looked up as a plain View, because only its presence is checked here before it is wrapped
      // below.
      View layoutSkeletonSearch = ViewBindings.findChildViewById(rootView, id);
      if (layoutSkeletonSearch == null) {
        break missingId;
      }
      // The nested bind runs its own lookups inside this subtree and can throw its own
      // missing-view error, which stops this bind before the remaining lookups.
      LayoutSkeletonGridBinding binding_layoutSkeletonSearch = LayoutSkeletonGridBinding.bind(layoutSkeletonSearch);

      id = R.id.pbSearchLazyLoading;
      ProgressBar pbSearchLazyLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbSearchLazyLoading == null) {
        break missingId;
      }

      id = R.id.pbSearchLoading;
      ProgressBar pbSearchLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbSearchLoading == null) {
        break missingId;
      }

      id = R.id.rvSearchResults;
      RecyclerView rvSearchResults = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchResults == null) {
        break missingId;
      }

      id = R.id.scrollQuickFilters;
      HorizontalScrollView scrollQuickFilters = ViewBindings.findChildViewById(rootView, id);
      if (scrollQuickFilters == null) {
        break missingId;
      }

      id = R.id.tvEmptyMessage;
      TextView tvEmptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyMessage == null) {
        break missingId;
      }

      id = R.id.tvFilterBadgeCount;
      TextView tvFilterBadgeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterBadgeCount == null) {
        break missingId;
      }

      id = R.id.tvQuickFilterBadge;
      TextView tvQuickFilterBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvQuickFilterBadge == null) {
        break missingId;
      }

      id = R.id.tvResultsCount;
      TextView tvResultsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvResultsCount == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast requires the root of activity_search to
      // be a LinearLayout; a different root type fails here with a ClassCastException.
      return new ActivitySearchBinding((LinearLayout) rootView, btnClearEmptyFilters,
          btnClearSearch, btnOpenFilterModal, btnQuickFilterModal, btnSearchBack,
          chipQuickClearAll, chipQuickDubbed, chipQuickMovie, chipQuickNewReleases,
          chipQuickSeries, chipQuickSubtitled, chipQuickTopRated, etSearchInput, ivFilterIcon,
          ivQuickFilterIcon, ivSearchIconInside, layoutDynamicActiveChips,
          layoutQuickFiltersContainer, layoutResultsHeader, layoutSearchEmpty, layoutSearchHeader,
          binding_layoutSkeletonSearch, pbSearchLazyLoading, pbSearchLoading, rvSearchResults,
          scrollQuickFilters, tvEmptyMessage, tvFilterBadgeCount, tvQuickFilterBadge,
          tvResultsCount);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name, so a missing tvResultsCount produces a message ending in id/tvResultsCount.
    String missingId = rootView.getResources().getResourceName(id);
    // No path returns null or a partly filled binding: bind either returns a complete object or
    // throws.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
