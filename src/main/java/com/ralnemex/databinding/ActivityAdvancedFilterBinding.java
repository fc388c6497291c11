/*
 * Wraps the advanced-filter layout as a single object that holds typed references to its buttons,
 * tabs, chip groups, pill views, wheel pickers and containers. A caller either inflates the layout
 * through one of the two inflate methods or hands an already inflated root to bind. Both routes
 * end in bind, which looks up every required child by id in a fixed order. It then passes the
 * found views to the private constructor. If any child is missing, bind throws instead of
 * returning a partial binding, so a binding that exists always has every field filled.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.ralnemex.R;
import com.ralnemex.ui.detail.SegmentedSlidingPillView;
import com.ralnemex.ui.widget.WheelPickerView;

/**
 * Instances come only from bind, because the constructor is private. Each one holds 45 public view
 * references plus the root, and it stays tied to the one view hierarchy it was built from.
 */
public final class ActivityAdvancedFilterBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. bind casts the root to LinearLayout, so a layout
   * whose top element is another type fails with ClassCastException before any binding is built.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field holds the view found under the id of the same name in bind. The fields are
   * final and set once in the constructor, so replacing a view in the hierarchy later does not
   * update the field.
   */
  @NonNull
  public final TextView btnApplyFilters;

  @NonNull
  public final TextView btnClearCountries;

  @NonNull
  public final TextView btnClearGenres;

  @NonNull
  public final ImageView btnFilterBack;

  @NonNull
  public final TextView btnResetAllFiltersHeader;

  @NonNull
  public final TextView btnResetFilters;

  @NonNull
  public final LinearLayout btnToggleDropdownCountries;

  @NonNull
  public final LinearLayout btnToggleDropdownGenres;

  /**
   * ChipGroup fields must match a Material ChipGroup (or a subclass) in the layout. Otherwise the
   * generic lookup in bind fails its implicit cast with ClassCastException rather than the
   * missing-view NullPointerException.
   */
  @NonNull
  public final ChipGroup chipGroupCountries;

  @NonNull
  public final ChipGroup chipGroupGenres;

  @NonNull
  public final ImageView ivChevronCountries;

  @NonNull
  public final ImageView ivChevronGenres;

  @NonNull
  public final LinearLayout layoutDropdownCountriesContent;

  @NonNull
  public final LinearLayout layoutDropdownGenresContent;

  @NonNull
  public final FrameLayout layoutFilterBodyContainer;

  @NonNull
  public final LinearLayout layoutFilterBottomActions;

  @NonNull
  public final LinearLayout layoutFilterTopBar;

  @NonNull
  public final LinearLayout layoutSectionAudio;

  @NonNull
  public final LinearLayout layoutSectionCountries;

  @NonNull
  public final LinearLayout layoutSectionGenres;

  @NonNull
  public final LinearLayout layoutSectionType;

  @NonNull
  public final LinearLayout layoutSegmentAudio;

  @NonNull
  public final LinearLayout layoutSegmentSort;

  @NonNull
  public final LinearLayout layoutSegmentType;

  /**
   * Declared as NestedScrollView, so the layout element under this id must be that class or a
   * subclass for bind to succeed.
   */
  @NonNull
  public final NestedScrollView scrollFilterContent;

  @NonNull
  public final TextView tabAudioAll;

  @NonNull
  public final TextView tabAudioDubbed;

  @NonNull
  public final TextView tabAudioSubtitled;

  @NonNull
  public final TextView tabSortNewest;

  @NonNull
  public final TextView tabSortPopular;

  @NonNull
  public final TextView tabSortRating;

  @NonNull
  public final TextView tabTypeAll;

  @NonNull
  public final TextView tabTypeMovie;

  @NonNull
  public final TextView tabTypeSeries;

  @NonNull
  public final TextView tvActiveFiltersCount;

  @NonNull
  public final TextView tvSelectedCountriesSummary;

  @NonNull
  public final TextView tvSelectedGenresSummary;

  /**
   * The three pill fields and the four wheel fields use project view classes. bind accepts them
   * only when the layout declares those classes or subclasses under the matching ids.
   */
  @NonNull
  public final SegmentedSlidingPillView viewAudioActivePill;

  /**
   * Typed as plain View, so any widget placed under this id satisfies the lookup. Only its absence
   * can make bind fail.
   */
  @NonNull
  public final View viewFilterBottomHalo;

  @NonNull
  public final SegmentedSlidingPillView viewSortActivePill;

  @NonNull
  public final SegmentedSlidingPillView viewTypeActivePill;

  @NonNull
  public final WheelPickerView wheelRatingFrom;

  @NonNull
  public final WheelPickerView wheelRatingTo;

  @NonNull
  public final WheelPickerView wheelYearFrom;

  @NonNull
  public final WheelPickerView wheelYearTo;

  private ActivityAdvancedFilterBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnApplyFilters, @NonNull TextView btnClearCountries,
      @NonNull TextView btnClearGenres, @NonNull ImageView btnFilterBack,
      @NonNull TextView btnResetAllFiltersHeader, @NonNull TextView btnResetFilters,
      @NonNull LinearLayout btnToggleDropdownCountries,
      @NonNull LinearLayout btnToggleDropdownGenres, @NonNull ChipGroup chipGroupCountries,
      @NonNull ChipGroup chipGroupGenres, @NonNull ImageView ivChevronCountries,
      @NonNull ImageView ivChevronGenres, @NonNull LinearLayout layoutDropdownCountriesContent,
      @NonNull LinearLayout layoutDropdownGenresContent,
      @NonNull FrameLayout layoutFilterBodyContainer,
      @NonNull LinearLayout layoutFilterBottomActions, @NonNull LinearLayout layoutFilterTopBar,
      @NonNull LinearLayout layoutSectionAudio, @NonNull LinearLayout layoutSectionCountries,
      @NonNull LinearLayout layoutSectionGenres, @NonNull LinearLayout layoutSectionType,
      @NonNull LinearLayout layoutSegmentAudio, @NonNull LinearLayout layoutSegmentSort,
      @NonNull LinearLayout layoutSegmentType, @NonNull NestedScrollView scrollFilterContent,
      @NonNull TextView tabAudioAll, @NonNull TextView tabAudioDubbed,
      @NonNull TextView tabAudioSubtitled, @NonNull TextView tabSortNewest,
      @NonNull TextView tabSortPopular, @NonNull TextView tabSortRating, @NonNull TextView tabTypeAll,
      @NonNull TextView tabTypeMovie, @NonNull TextView tabTypeSeries,
      @NonNull TextView tvActiveFiltersCount, @NonNull TextView tvSelectedCountriesSummary,
      @NonNull TextView tvSelectedGenresSummary,
      @NonNull SegmentedSlidingPillView viewAudioActivePill, @NonNull View viewFilterBottomHalo,
      @NonNull SegmentedSlidingPillView viewSortActivePill,
      @NonNull SegmentedSlidingPillView viewTypeActivePill, @NonNull WheelPickerView wheelRatingFrom,
      @NonNull WheelPickerView wheelRatingTo, @NonNull WheelPickerView wheelYearFrom,
      @NonNull WheelPickerView wheelYearTo) {
    // The order of assignment has no effect, since each field is independent and nothing is read
    // here.
    this.rootView = rootView;
    this.btnApplyFilters = btnApplyFilters;
    this.btnClearCountries = btnClearCountries;
    this.btnClearGenres = btnClearGenres;
    this.btnFilterBack = btnFilterBack;
    this.btnResetAllFiltersHeader = btnResetAllFiltersHeader;
    this.btnResetFilters = btnResetFilters;
    this.btnToggleDropdownCountries = btnToggleDropdownCountries;
    this.btnToggleDropdownGenres = btnToggleDropdownGenres;
    this.chipGroupCountries = chipGroupCountries;
    this.chipGroupGenres = chipGroupGenres;
    this.ivChevronCountries = ivChevronCountries;
    this.ivChevronGenres = ivChevronGenres;
    this.layoutDropdownCountriesContent = layoutDropdownCountriesContent;
    this.layoutDropdownGenresContent = layoutDropdownGenresContent;
    this.layoutFilterBodyContainer = layoutFilterBodyContainer;
    this.layoutFilterBottomActions = layoutFilterBottomActions;
    this.layoutFilterTopBar = layoutFilterTopBar;
    this.layoutSectionAudio = layoutSectionAudio;
    this.layoutSectionCountries = layoutSectionCountries;
    this.layoutSectionGenres = layoutSectionGenres;
    this.layoutSectionType = layoutSectionType;
    this.layoutSegmentAudio = layoutSegmentAudio;
    this.layoutSegmentSort = layoutSegmentSort;
    this.layoutSegmentType = layoutSegmentType;
    this.scrollFilterContent = scrollFilterContent;
    this.tabAudioAll = tabAudioAll;
    this.tabAudioDubbed = tabAudioDubbed;
    this.tabAudioSubtitled = tabAudioSubtitled;
    this.tabSortNewest = tabSortNewest;
    this.tabSortPopular = tabSortPopular;
    this.tabSortRating = tabSortRating;
    this.tabTypeAll = tabTypeAll;
    this.tabTypeMovie = tabTypeMovie;
    this.tabTypeSeries = tabTypeSeries;
    this.tvActiveFiltersCount = tvActiveFiltersCount;
    this.tvSelectedCountriesSummary = tvSelectedCountriesSummary;
    this.tvSelectedGenresSummary = tvSelectedGenresSummary;
    this.viewAudioActivePill = viewAudioActivePill;
    this.viewFilterBottomHalo = viewFilterBottomHalo;
    this.viewSortActivePill = viewSortActivePill;
    this.viewTypeActivePill = viewTypeActivePill;
    this.wheelRatingFrom = wheelRatingFrom;
    this.wheelRatingTo = wheelRatingTo;
    this.wheelYearFrom = wheelYearFrom;
    this.wheelYearTo = wheelYearTo;
  }

  /**
   * Returns the same LinearLayout that was given to bind. An activity can pass it to
   * setContentView.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Builds the layout with no parent. The root therefore gets no layout parameters from a
   * container and is not added to one.
   */
  @NonNull
  public static ActivityAdvancedFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null with false is the one combination that needs no parent. Passing true here would
    // reach parent.addView on null.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the method calls addView on it
   * directly. When attachToParent is false, a parent may still be given so that the root's layout
   * parameters are built for that container type.
   */
  @NonNull
  public static ActivityAdvancedFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false. That way inflate returns the layout's own root
    // rather than the parent, which is the view bind needs to cast and search. Attaching is done
    // separately just below.
    View root = inflater.inflate(R.layout.activity_advanced_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing child makes bind throw. In that case the view may already have been added to the
    // parent before the exception escapes.
    return bind(root);
  }

  /**
   * Works on any hierarchy built from this layout, whether it came from inflate or from an
   * activity's own inflation. It returns a new binding on each call, so calling it twice on the
   * same root gives two objects holding the same views.
   */
  @NonNull
  public static ActivityAdvancedFilterBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // A normal pass ends with the return inside this labeled block. Any break jumps past that
    // return to the code after the block, so the throw below runs only when a lookup came back
    // null. id still holds the id that failed.
    missingId: {
      id = R.id.btnApplyFilters;
      // findChildViewById is generic, and its result is cast to the declared local type. A view
      // with the right id but the wrong class fails here with ClassCastException, not at the null
      // check.
      TextView btnApplyFilters = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyFilters == null) {
        break missingId;
      }

      id = R.id.btnClearCountries;
      TextView btnClearCountries = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCountries == null) {
        break missingId;
      }

      id = R.id.btnClearGenres;
      TextView btnClearGenres = ViewBindings.findChildViewById(rootView, id);
      if (btnClearGenres == null) {
        break missingId;
      }

      id = R.id.btnFilterBack;
      ImageView btnFilterBack = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterBack == null) {
        break missingId;
      }

      id = R.id.btnResetAllFiltersHeader;
      TextView btnResetAllFiltersHeader = ViewBindings.findChildViewById(rootView, id);
      if (btnResetAllFiltersHeader == null) {
        break missingId;
      }

      id = R.id.btnResetFilters;
      TextView btnResetFilters = ViewBindings.findChildViewById(rootView, id);
      if (btnResetFilters == null) {
        break missingId;
      }

      // Clickable rows such as this toggle are typed LinearLayout. Changing the element's class in
      // the layout means changing this local, the field and the constructor parameter together.
      id = R.id.btnToggleDropdownCountries;
      LinearLayout btnToggleDropdownCountries = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleDropdownCountries == null) {
        break missingId;
      }

      id = R.id.btnToggleDropdownGenres;
      LinearLayout btnToggleDropdownGenres = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleDropdownGenres == null) {
        break missingId;
      }

      id = R.id.chipGroupCountries;
      ChipGroup chipGroupCountries = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupCountries == null) {
        break missingId;
      }

      id = R.id.chipGroupGenres;
      ChipGroup chipGroupGenres = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupGenres == null) {
        break missingId;
      }

      id = R.id.ivChevronCountries;
      ImageView ivChevronCountries = ViewBindings.findChildViewById(rootView, id);
      if (ivChevronCountries == null) {
        break missingId;
      }

      id = R.id.ivChevronGenres;
      ImageView ivChevronGenres = ViewBindings.findChildViewById(rootView, id);
      if (ivChevronGenres == null) {
        break missingId;
      }

      id = R.id.layoutDropdownCountriesContent;
      LinearLayout layoutDropdownCountriesContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutDropdownCountriesContent == null) {
        break missingId;
      }

      id = R.id.layoutDropdownGenresContent;
      LinearLayout layoutDropdownGenresContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutDropdownGenresContent == null) {
        break missingId;
      }

      // The checks run in the field order used throughout this class. With two views missing, for
      // example layoutFilterBodyContainer and wheelYearTo, the message names
      // layoutFilterBodyContainer because its check comes first.
      id = R.id.layoutFilterBodyContainer;
      FrameLayout layoutFilterBodyContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilterBodyContainer == null) {
        break missingId;
      }

      id = R.id.layoutFilterBottomActions;
      LinearLayout layoutFilterBottomActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilterBottomActions == null) {
        break missingId;
      }

      id = R.id.layoutFilterTopBar;
      LinearLayout layoutFilterTopBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilterTopBar == null) {
        break missingId;
      }

      id = R.id.layoutSectionAudio;
      LinearLayout layoutSectionAudio = ViewBindings.findChildViewById(rootView, id);
      if (layoutSectionAudio == null) {
        break missingId;
      }

      id = R.id.layoutSectionCountries;
      LinearLayout layoutSectionCountries = ViewBindings.findChildViewById(rootView, id);
      if (layoutSectionCountries == null) {
        break missingId;
      }

      id = R.id.layoutSectionGenres;
      LinearLayout layoutSectionGenres = ViewBindings.findChildViewById(rootView, id);
      if (layoutSectionGenres == null) {
        break missingId;
      }

      id = R.id.layoutSectionType;
      LinearLayout layoutSectionType = ViewBindings.findChildViewById(rootView, id);
      if (layoutSectionType == null) {
        break missingId;
      }

      id = R.id.layoutSegmentAudio;
      LinearLayout layoutSegmentAudio = ViewBindings.findChildViewById(rootView, id);
      if (layoutSegmentAudio == null) {
        break missingId;
      }

      id = R.id.layoutSegmentSort;
      LinearLayout layoutSegmentSort = ViewBindings.findChildViewById(rootView, id);
      if (layoutSegmentSort == null) {
        break missingId;
      }

      id = R.id.layoutSegmentType;
      LinearLayout layoutSegmentType = ViewBindings.findChildViewById(rootView, id);
      if (layoutSegmentType == null) {
        break missingId;
      }

      // Each check depends only on its own id, so adding a view means adding one more block like
      // this and a matching field and constructor parameter.
      id = R.id.scrollFilterContent;
      NestedScrollView scrollFilterContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollFilterContent == null) {
        break missingId;
      }

      id = R.id.tabAudioAll;
      TextView tabAudioAll = ViewBindings.findChildViewById(rootView, id);
      if (tabAudioAll == null) {
        break missingId;
      }

      id = R.id.tabAudioDubbed;
      TextView tabAudioDubbed = ViewBindings.findChildViewById(rootView, id);
      if (tabAudioDubbed == null) {
        break missingId;
      }

      id = R.id.tabAudioSubtitled;
      TextView tabAudioSubtitled = ViewBindings.findChildViewById(rootView, id);
      if (tabAudioSubtitled == null) {
        break missingId;
      }

      id = R.id.tabSortNewest;
      TextView tabSortNewest = ViewBindings.findChildViewById(rootView, id);
      if (tabSortNewest == null) {
        break missingId;
      }

      id = R.id.tabSortPopular;
      TextView tabSortPopular = ViewBindings.findChildViewById(rootView, id);
      if (tabSortPopular == null) {
        break missingId;
      }

      id = R.id.tabSortRating;
      TextView tabSortRating = ViewBindings.findChildViewById(rootView, id);
      if (tabSortRating == null) {
        break missingId;
      }

      id = R.id.tabTypeAll;
      TextView tabTypeAll = ViewBindings.findChildViewById(rootView, id);
      if (tabTypeAll == null) {
        break missingId;
      }

      id = R.id.tabTypeMovie;
      TextView tabTypeMovie = ViewBindings.findChildViewById(rootView, id);
      if (tabTypeMovie == null) {
        break missingId;
      }

      id = R.id.tabTypeSeries;
      TextView tabTypeSeries = ViewBindings.findChildViewById(rootView, id);
      if (tabTypeSeries == null) {
        break missingId;
      }

      id = R.id.tvActiveFiltersCount;
      TextView tvActiveFiltersCount = ViewBindings.findChildViewById(rootView, id);
      if (tvActiveFiltersCount == null) {
        break missingId;
      }

      id = R.id.tvSelectedCountriesSummary;
      TextView tvSelectedCountriesSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedCountriesSummary == null) {
        break missingId;
      }

      id = R.id.tvSelectedGenresSummary;
      TextView tvSelectedGenresSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedGenresSummary == null) {
        break missingId;
      }

      // Same lookup as above, but the result is cast to the project pill class.
      id = R.id.viewAudioActivePill;
      SegmentedSlidingPillView viewAudioActivePill = ViewBindings.findChildViewById(rootView, id);
      if (viewAudioActivePill == null) {
        break missingId;
      }

      // This lookup only checks presence, since every view is assignable to View.
      id = R.id.viewFilterBottomHalo;
      View viewFilterBottomHalo = ViewBindings.findChildViewById(rootView, id);
      if (viewFilterBottomHalo == null) {
        break missingId;
      }

      id = R.id.viewSortActivePill;
      SegmentedSlidingPillView viewSortActivePill = ViewBindings.findChildViewById(rootView, id);
      if (viewSortActivePill == null) {
        break missingId;
      }

      id = R.id.viewTypeActivePill;
      SegmentedSlidingPillView viewTypeActivePill = ViewBindings.findChildViewById(rootView, id);
      if (viewTypeActivePill == null) {
        break missingId;
      }

      id = R.id.wheelRatingFrom;
      WheelPickerView wheelRatingFrom = ViewBindings.findChildViewById(rootView, id);
      if (wheelRatingFrom == null) {
        break missingId;
      }

      id = R.id.wheelRatingTo;
      WheelPickerView wheelRatingTo = ViewBindings.findChildViewById(rootView, id);
      if (wheelRatingTo == null) {
        break missingId;
      }

      id = R.id.wheelYearFrom;
      WheelPickerView wheelYearFrom = ViewBindings.findChildViewById(rootView, id);
      if (wheelYearFrom == null) {
        break missingId;
      }

      // This is the last required view. Reaching the return below means all 45 lookups produced
      // non-null views.
      id = R.id.wheelYearTo;
      WheelPickerView wheelYearTo = ViewBindings.findChildViewById(rootView, id);
      if (wheelYearTo == null) {
        break missingId;
      }

      // Arguments are positional, and many neighbours share a type; for example, nine tab
      // TextViews sit next to each other. Swapping two of them still compiles but binds each field
      // to the wrong view, so the order must follow the constructor exactly.
      return new ActivityAdvancedFilterBinding((LinearLayout) rootView, btnApplyFilters,
          btnClearCountries, btnClearGenres, btnFilterBack, btnResetAllFiltersHeader,
          btnResetFilters, btnToggleDropdownCountries, btnToggleDropdownGenres, chipGroupCountries,
          chipGroupGenres, ivChevronCountries, ivChevronGenres, layoutDropdownCountriesContent,
          layoutDropdownGenresContent, layoutFilterBodyContainer, layoutFilterBottomActions,
          layoutFilterTopBar, layoutSectionAudio, layoutSectionCountries, layoutSectionGenres,
          layoutSectionType, layoutSegmentAudio, layoutSegmentSort, layoutSegmentType,
          scrollFilterContent, tabAudioAll, tabAudioDubbed, tabAudioSubtitled, tabSortNewest,
          tabSortPopular, tabSortRating, tabTypeAll, tabTypeMovie, tabTypeSeries,
          tvActiveFiltersCount, tvSelectedCountriesSummary, tvSelectedGenresSummary,
          viewAudioActivePill, viewFilterBottomHalo, viewSortActivePill, viewTypeActivePill,
          wheelRatingFrom, wheelRatingTo, wheelYearFrom, wheelYearTo);
    }
    // The id is turned back into its full resource name so the message names the view, for example
    // "com.ralnemex:id/btnApplyFilters" when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException rather than a custom type is thrown. Callers that want to recover
    // from a layout mismatch must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
