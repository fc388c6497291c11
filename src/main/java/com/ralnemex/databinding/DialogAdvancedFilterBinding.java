/*
 * Wraps the view tree of R.layout.dialog_advanced_filter and exposes forty of its descendants as
 * typed, final, non-null fields, plus the LinearLayout root through getRoot(). Either inflate
 * overload builds the tree, attaches it to a parent only when asked, and passes the root to bind,
 * which is the only place that creates instances. bind resolves every ID in a fixed order and
 * calls the private constructor only when all forty lookups succeed. Otherwise it throws a
 * NullPointerException that names the first absent ID. Nothing changes after construction, so each
 * instance stays tied to one view tree for its lifetime.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.ralnemex.R;
import com.ralnemex.ui.detail.SegmentedSlidingPillView;
import com.ralnemex.ui.widget.WheelPickerView;

/**
 * Instances hold references only. Dropping a binding does not detach its views, and a new binding
 * built by bind on the same root gets the same view objects.
 */
public final class DialogAdvancedFilterBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the view it receives. It is private, so callers reach
   * the root only through getRoot().
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnApplyFilters;

  @NonNull
  public final TextView btnClearCountries;

  @NonNull
  public final TextView btnClearGenres;

  @NonNull
  public final TextView btnResetAllFiltersHeader;

  @NonNull
  public final TextView btnResetFilters;

  /**
   * These two IDs resolve to LinearLayout, not TextView, despite the btn prefix, so code that
   * calls TextView methods on them will not compile.
   */
  @NonNull
  public final LinearLayout btnToggleDropdownCountries;

  @NonNull
  public final LinearLayout btnToggleDropdownGenres;

  /**
   * ChipGroup comes from the Material Components library. This class only keeps the references and
   * neither adds nor removes chips.
   */
  @NonNull
  public final ChipGroup chipGroupCountries;

  @NonNull
  public final ChipGroup chipGroupGenres;

  /**
   * If the layout maps these IDs to a subclass of ImageView, the lookup still succeeds, because
   * the assignment only requires an ImageView.
   */
  @NonNull
  public final ImageView ivChevronCountries;

  @NonNull
  public final ImageView ivChevronGenres;

  /**
   * Ten LinearLayout fields run from here through layoutSegmentType. The layout must use
   * LinearLayout or a subclass under each of these IDs for bind to succeed.
   */
  @NonNull
  public final LinearLayout layoutDropdownCountriesContent;

  @NonNull
  public final LinearLayout layoutDropdownGenresContent;

  @NonNull
  public final LinearLayout layoutFilterBottomActions;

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
   * Nine TextView fields follow in three groups of three, one group for each of the prefixes
   * tabAudio, tabSort and tabType.
   */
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

  /**
   * Three more TextView fields. This class never writes their text; it only hands out the
   * references.
   */
  @NonNull
  public final TextView tvActiveFiltersCount;

  @NonNull
  public final TextView tvSelectedCountriesSummary;

  @NonNull
  public final TextView tvSelectedGenresSummary;

  /**
   * The three SegmentedSlidingPillView fields are typed as the project's own view class, so the
   * layout must declare that class or a subclass under these IDs. A view of an unrelated class
   * makes the assignment in bind throw ClassCastException instead of returning null.
   */
  @NonNull
  public final SegmentedSlidingPillView viewAudioActivePill;

  @NonNull
  public final SegmentedSlidingPillView viewSortActivePill;

  @NonNull
  public final SegmentedSlidingPillView viewTypeActivePill;

  /**
   * Four WheelPickerView fields close the list. They are the last IDs bind checks, so a missing
   * one is only detected after all thirty-six earlier lookups have succeeded.
   */
  @NonNull
  public final WheelPickerView wheelRatingFrom;

  @NonNull
  public final WheelPickerView wheelRatingTo;

  @NonNull
  public final WheelPickerView wheelYearFrom;

  @NonNull
  public final WheelPickerView wheelYearTo;

  /**
   * Private, so bind is the only way to obtain an instance, and every argument has been checked
   * first. The parameters are positional and many share a type, so swapping two TextView or
   * LinearLayout arguments in the call from bind would still compile but wire fields to the wrong
   * views. Keep that call and this list in the same order.
   */
  private DialogAdvancedFilterBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnApplyFilters, @NonNull TextView btnClearCountries,
      @NonNull TextView btnClearGenres, @NonNull TextView btnResetAllFiltersHeader,
      @NonNull TextView btnResetFilters, @NonNull LinearLayout btnToggleDropdownCountries,
      @NonNull LinearLayout btnToggleDropdownGenres, @NonNull ChipGroup chipGroupCountries,
      @NonNull ChipGroup chipGroupGenres, @NonNull ImageView ivChevronCountries,
      @NonNull ImageView ivChevronGenres, @NonNull LinearLayout layoutDropdownCountriesContent,
      @NonNull LinearLayout layoutDropdownGenresContent,
      @NonNull LinearLayout layoutFilterBottomActions, @NonNull LinearLayout layoutSectionAudio,
      @NonNull LinearLayout layoutSectionCountries, @NonNull LinearLayout layoutSectionGenres,
      @NonNull LinearLayout layoutSectionType, @NonNull LinearLayout layoutSegmentAudio,
      @NonNull LinearLayout layoutSegmentSort, @NonNull LinearLayout layoutSegmentType,
      @NonNull TextView tabAudioAll, @NonNull TextView tabAudioDubbed,
      @NonNull TextView tabAudioSubtitled, @NonNull TextView tabSortNewest,
      @NonNull TextView tabSortPopular, @NonNull TextView tabSortRating,
      @NonNull TextView tabTypeAll, @NonNull TextView tabTypeMovie,
      @NonNull TextView tabTypeSeries, @NonNull TextView tvActiveFiltersCount,
      @NonNull TextView tvSelectedCountriesSummary, @NonNull TextView tvSelectedGenresSummary,
      @NonNull SegmentedSlidingPillView viewAudioActivePill,
      @NonNull SegmentedSlidingPillView viewSortActivePill,
      @NonNull SegmentedSlidingPillView viewTypeActivePill,
      @NonNull WheelPickerView wheelRatingFrom, @NonNull WheelPickerView wheelRatingTo,
      @NonNull WheelPickerView wheelYearFrom, @NonNull WheelPickerView wheelYearTo) {
    this.rootView = rootView;
    this.btnApplyFilters = btnApplyFilters;
    this.btnClearCountries = btnClearCountries;
    this.btnClearGenres = btnClearGenres;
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
    this.layoutFilterBottomActions = layoutFilterBottomActions;
    this.layoutSectionAudio = layoutSectionAudio;
    this.layoutSectionCountries = layoutSectionCountries;
    this.layoutSectionGenres = layoutSectionGenres;
    this.layoutSectionType = layoutSectionType;
    this.layoutSegmentAudio = layoutSegmentAudio;
    this.layoutSegmentSort = layoutSegmentSort;
    this.layoutSegmentType = layoutSegmentType;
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
    this.viewSortActivePill = viewSortActivePill;
    this.viewTypeActivePill = viewTypeActivePill;
    this.wheelRatingFrom = wheelRatingFrom;
    this.wheelRatingTo = wheelRatingTo;
    this.wheelYearFrom = wheelYearFrom;
    this.wheelYearTo = wheelYearTo;
  }

  /**
   * Returns the same object that was passed to bind, already narrowed to LinearLayout, so callers
   * need no cast to use LinearLayout methods.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false). With no parent, the layout_ attributes on the
   * layout root have no container to build LayoutParams from, so the returned root is detached and
   * has no layout params until it is added to a parent.
   */
  @NonNull
  public static DialogAdvancedFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because addView is
   * called on it directly. When attachToParent is false, parent may be null and is used only by
   * the inflater.
   */
  @NonNull
  public static DialogAdvancedFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the inflater returns the layout's own root
    // rather than parent. A non-null parent still supplies matching LayoutParams for that root.
    View root = inflater.inflate(R.layout.dialog_advanced_filter, parent, false);
    // Attaching by hand here keeps root pointing at the new layout root, which is what bind needs.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so if it throws, root has already been added to
    // parent.
    return bind(root);
  }

  /**
   * Works on any view tree whose root has the expected descendants, not only one produced by
   * inflate. The root itself is only cast to LinearLayout and is never looked up by ID.
   */
  @NonNull
  public static DialogAdvancedFilterBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out and its ID is reported.
    int id;
    // The labeled block gives every failure a single exit: break skips the return and lands on the
    // lines that build the error message.
    missingId: {
      // id is overwritten before each lookup, so after a break it still holds the ID that failed.
      // For example, if the layout has no chipGroupGenres, the first eight lookups pass and id is
      // R.id.chipGroupGenres when the ninth returns null. The exception then reads "Missing
      // required view with ID:" followed by a name of the form package:id/chipGroupGenres.
      id = R.id.btnApplyFilters;
      // findChildViewById returns null for an absent ID instead of throwing, which is why each
      // result is tested explicitly.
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

      id = R.id.layoutFilterBottomActions;
      LinearLayout layoutFilterBottomActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilterBottomActions == null) {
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

      id = R.id.viewAudioActivePill;
      SegmentedSlidingPillView viewAudioActivePill = ViewBindings.findChildViewById(rootView, id);
      if (viewAudioActivePill == null) {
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

      // This is the last check; reaching the return below means all forty locals are non-null.
      id = R.id.wheelYearTo;
      WheelPickerView wheelYearTo = ViewBindings.findChildViewById(rootView, id);
      if (wheelYearTo == null) {
        break missingId;
      }

      // The cast runs only after every lookup has passed, so a root that is not a LinearLayout
      // fails here with ClassCastException rather than with the missing-ID message.
      return new DialogAdvancedFilterBinding((LinearLayout) rootView, btnApplyFilters,
          btnClearCountries, btnClearGenres, btnResetAllFiltersHeader, btnResetFilters,
          btnToggleDropdownCountries, btnToggleDropdownGenres, chipGroupCountries, chipGroupGenres,
          ivChevronCountries, ivChevronGenres, layoutDropdownCountriesContent,
          layoutDropdownGenresContent, layoutFilterBottomActions, layoutSectionAudio,
          layoutSectionCountries, layoutSectionGenres, layoutSectionType, layoutSegmentAudio,
          layoutSegmentSort, layoutSegmentType, tabAudioAll, tabAudioDubbed, tabAudioSubtitled,
          tabSortNewest, tabSortPopular, tabSortRating, tabTypeAll, tabTypeMovie, tabTypeSeries,
          tvActiveFiltersCount, tvSelectedCountriesSummary, tvSelectedGenresSummary,
          viewAudioActivePill, viewSortActivePill, viewTypeActivePill, wheelRatingFrom, wheelRatingTo,
          wheelYearFrom, wheelYearTo);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its readable
    // package:type/entry form, so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException. Callers that build a binding from a view tree
    // that may lack some of these IDs must catch it, since bind has no variant that returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
