/*
 * Binds a filter screen's views to a mutable FilterState that is edited in place and only handed
 * back through onApply. Construction looks up every view. The init block then sizes the bottom
 * area from system-bar insets, applies the bundled font across the view tree and runs one setup
 * routine per section. The type, audio, genre and country setups hide their section when the
 * matching lockedOptions flag is set; otherwise they wire listeners that write to stagingState and
 * redraw that section. Every edit ends in updateFilterCountBadge, and the header reset restores
 * stagingState from a snapshot taken at construction before re-running the setups.
 */
package com.ralnemex.ui.filter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.google.android.material.chip.ChipGroup
import com.ralnemex.R
import com.ralnemex.ui.detail.SegmentedSlidingPillView
import com.ralnemex.ui.widget.WheelPickerView
import java.util.Locale

/**
 * onApply receives the same stagingState instance the controls have been mutating, not a copy.
 * onReset is optional and fires only after the header reset has already refreshed the UI.
 */
class FilterViewController(
    private val context: Context,
    private val rootView: View,
    val stagingState: FilterState,
    val lockedOptions: FilterLockedOptions = FilterLockedOptions(),
    private val onApply: (FilterState) -> Unit,
    private val onCancel: () -> Unit,
    private val onReset: (() -> Unit)? = null
) {
    private var isCountriesDropdownOpen = false
    private var isGenresDropdownOpen = false

    // Snapshot of the starting state, used when resetting everything except locked options
    private val initialLockedState = stagingState.copyState()

    /**
     * Converts dp to pixels with the current display density and truncates toward zero, so 18dp at
     * a density of 2.75 gives 49.5 and then 49.
     */
    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
    }

    /**
     * Loaded once on first use; if the resource can't be loaded this is null, and then peydaBold
     * and peydaNormal below are null as well.
     */
    private val peydaFont by lazy { ResourcesCompat.getFont(context, R.font.peyda) }
    private val peydaBold by lazy { peydaFont?.let { Typeface.create(it, Typeface.BOLD) } }
    private val peydaNormal by lazy { peydaFont?.let { Typeface.create(it, Typeface.NORMAL) } }

    /**
     * Walks the view tree depth-first and switches each TextView to the bundled font while keeping
     * its weight. A view counts as bold if its current typeface is bold or its paint uses fake
     * bold. Returns without touching anything when the font failed to load.
     */
    private fun applyPeydaFontRecursively(view: View) {
        val font = peydaFont ?: return
        if (view is TextView) {
            val currentTypeface = view.typeface
            val isBold = (currentTypeface != null && currentTypeface.isBold) || view.paint.isFakeBoldText
            view.setTypeface(if (isBold) Typeface.create(font, Typeface.BOLD) else Typeface.create(font, Typeface.NORMAL))
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                applyPeydaFontRecursively(view.getChildAt(i))
            }
        }
    }

    // --- Views ---
    private val tvActiveFiltersCount = rootView.findViewById<TextView>(R.id.tvActiveFiltersCount)
    private val btnResetAllFiltersHeader = rootView.findViewById<TextView>(R.id.btnResetAllFiltersHeader)

    // Type Tabs
    private val layoutSectionType = rootView.findViewById<View>(R.id.layoutSectionType)
    private val layoutSectionAudio = rootView.findViewById<View>(R.id.layoutSectionAudio)
    private val layoutSegmentType = rootView.findViewById<LinearLayout>(R.id.layoutSegmentType)
    private val viewTypeActivePill = rootView.findViewById<SegmentedSlidingPillView>(R.id.viewTypeActivePill)
    private val tabTypeAll = rootView.findViewById<TextView>(R.id.tabTypeAll)
    private val tabTypeMovie = rootView.findViewById<TextView>(R.id.tabTypeMovie)
    private val tabTypeSeries = rootView.findViewById<TextView>(R.id.tabTypeSeries)

    // Audio Tabs
    private val layoutSegmentAudio = rootView.findViewById<LinearLayout>(R.id.layoutSegmentAudio)
    private val viewAudioActivePill = rootView.findViewById<SegmentedSlidingPillView>(R.id.viewAudioActivePill)
    private val tabAudioAll = rootView.findViewById<TextView>(R.id.tabAudioAll)
    private val tabAudioDubbed = rootView.findViewById<TextView>(R.id.tabAudioDubbed)
    private val tabAudioSubtitled = rootView.findViewById<TextView>(R.id.tabAudioSubtitled)

    // Genres Dropdown
    private val tvSelectedGenresSummary = rootView.findViewById<TextView>(R.id.tvSelectedGenresSummary)
    private val btnToggleDropdownGenres = rootView.findViewById<View>(R.id.btnToggleDropdownGenres)
    private val layoutDropdownGenresContent = rootView.findViewById<View>(R.id.layoutDropdownGenresContent)
    private val ivChevronGenres = rootView.findViewById<ImageView>(R.id.ivChevronGenres)
    private val btnClearGenres = rootView.findViewById<TextView>(R.id.btnClearGenres)
    private val chipGroupGenres = rootView.findViewById<ChipGroup>(R.id.chipGroupGenres)

    // Countries Dropdown
    private val tvSelectedCountriesSummary = rootView.findViewById<TextView>(R.id.tvSelectedCountriesSummary)
    private val btnToggleDropdownCountries = rootView.findViewById<View>(R.id.btnToggleDropdownCountries)
    private val layoutDropdownCountriesContent = rootView.findViewById<View>(R.id.layoutDropdownCountriesContent)
    private val ivChevronCountries = rootView.findViewById<ImageView>(R.id.ivChevronCountries)
    private val btnClearCountries = rootView.findViewById<TextView>(R.id.btnClearCountries)
    private val chipGroupCountries = rootView.findViewById<ChipGroup>(R.id.chipGroupCountries)

    // Dropdown tag caching maps
    private val genreTagViews = mutableMapOf<String, TextView>()
    private val countryTagViews = mutableMapOf<String, TextView>()

    // Wheel pickers
    private val wheelYearFrom = rootView.findViewById<WheelPickerView>(R.id.wheelYearFrom)
    private val wheelYearTo = rootView.findViewById<WheelPickerView>(R.id.wheelYearTo)
    private val wheelRatingFrom = rootView.findViewById<WheelPickerView>(R.id.wheelRatingFrom)
    private val wheelRatingTo = rootView.findViewById<WheelPickerView>(R.id.wheelRatingTo)

    // Sort Tabs
    private val layoutSegmentSort = rootView.findViewById<LinearLayout>(R.id.layoutSegmentSort)
    private val viewSortActivePill = rootView.findViewById<SegmentedSlidingPillView>(R.id.viewSortActivePill)
    private val tabSortNewest = rootView.findViewById<TextView>(R.id.tabSortNewest)
    private val tabSortRating = rootView.findViewById<TextView>(R.id.tabSortRating)
    private val tabSortPopular = rootView.findViewById<TextView>(R.id.tabSortPopular)

    // Bottom buttons
    private val layoutFilterBottomActions = rootView.findViewById<View>(R.id.layoutFilterBottomActions)
    private val btnResetFilters = rootView.findViewById<TextView>(R.id.btnResetFilters)
    private val btnApplyFilters = rootView.findViewById<TextView>(R.id.btnApplyFilters)

    /**
     * Runs after every property initializer declared above it, so all findViewById lookups are
     * done before the views are read here. Moving this block above the view fields would leave
     * them uninitialized when used.
     */
    init {
        val viewFilterBottomHalo = rootView.findViewById<View>(R.id.viewFilterBottomHalo)
        val scrollFilterContent = rootView.findViewById<View>(R.id.scrollFilterContent)

        // Recomputes bottom spacing each time insets are dispatched. The buttons get a fixed 12dp
        // top padding and a bottom padding of the navigation inset plus 18dp, so a 48px inset with
        // 18dp at 49px gives 97px.
        ViewCompat.setOnApplyWindowInsetsListener(layoutFilterBottomActions) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            
            // Bottom padding of the buttons: 18dp above the navigation bar inset
            val baseButtonPadding = dpToPx(18) 
            v.setPadding(v.paddingLeft, dpToPx(12), v.paddingRight, systemBars.bottom + baseButtonPadding)

            // Halo height grows with the navigation bar inset
            if (viewFilterBottomHalo != null) {
                val params = viewFilterBottomHalo.layoutParams
                if (params != null) {
                    // The halo is 115dp plus the same bottom inset, so it grows by exactly as much
                    // as the button padding does.
                    params.height = dpToPx(115) + systemBars.bottom
                    viewFilterBottomHalo.layoutParams = params
                }
            }

            // Keep the scrollable content clear of the navigation bar
            if (scrollFilterContent != null) {
                // Only the bottom padding is replaced, and it is set to the bare inset; the other
                // three sides keep their current values.
                scrollFilterContent.setPadding(
                    scrollFilterContent.paddingLeft,
                    scrollFilterContent.paddingTop,
                    scrollFilterContent.paddingRight,
                    systemBars.bottom
                )
            }

            // Returns the insets unchanged rather than consumed.
            insets
        }

        // Setup Reset All Header Click
        btnResetAllFiltersHeader?.setOnClickListener {
            // State is reset first so every refresh below reads the restored values; locked fields
            // take what the snapshot captured at construction. The setup calls replace their
            // earlier click listeners rather than stacking new ones, and they reload the wheels at
            // the restored positions.
            stagingState.resetExceptLocked(lockedOptions, initialLockedState)
            refreshTypeTabsUI(animate = true)
            refreshAudioTabsUI(animate = true)
            refreshSortTabsUI(animate = true)
            setupGenreTags()
            setupCountryTags()
            setupYearControls()
            setupRatingControls()
            updateFilterCountBadge()
            // Called last, after state, UI and badge are all up to date.
            onReset?.invoke()
        }

        // The recursive pass runs before the explicit typefaces below; in the other order it would
        // overwrite them.
        applyPeydaFontRecursively(rootView)
        btnApplyFilters.typeface = peydaBold
        btnResetFilters.typeface = peydaBold
        // Fixed text color and background for the bottom reset button, set in code on top of
        // whatever the layout gave it.
        btnResetFilters.setTextColor(Color.parseColor("#CBD5E1"))
        btnResetFilters.setBackgroundResource(R.drawable.bg_profile_cancel_btn)

        btnResetAllFiltersHeader?.typeface = peydaBold

        // Each setup reads stagingState as it is at this moment, so the screen opens showing the
        // state passed in. The badge is computed last, once every section has been set up.
        setupTypeTabs()
        setupAudioTabs()
        setupGenreTags()
        setupCountryTags()
        setupYearControls()
        setupRatingControls()
        setupSortTabs()
        setupBottomActions()

        updateFilterCountBadge()
    }

    /**
     * Moves a segment's pill under targetTab, using the tab's left edge and width in its parent's
     * coordinates and a fixed accent color. With animate, the tab also grows from 96% to full size
     * over 220ms. If the container or tab is not measured yet, the move is posted to the
     * container's queue to run after layout. If the tab still has zero width then, the pill stays
     * where it was.
     */
    private fun animateSegmentedPill(activePill: SegmentedSlidingPillView, container: LinearLayout, targetTab: TextView, animate: Boolean) {
        if (animate) {
            targetTab.scaleX = 0.96f
            targetTab.scaleY = 0.96f
            targetTab.animate()
                .scaleX(1.0f).scaleY(1.0f)
                .setDuration(220)
                .setInterpolator(FastOutSlowInInterpolator())
                .start()
        }
        val moveAction = Runnable {
            if (targetTab.width > 0) {
                activePill.animateTo(targetTab.left.toFloat(), targetTab.width.toFloat(), 0xFFFF3B5C.toInt(), animate)
            }
        }
        if (container.width > 0 && targetTab.width > 0) {
            moveAction.run()
        } else {
            container.post(moveAction)
        }
    }

    /**
     * Highlights the tab whose value equals stagingState.type and moves the pill to it. If the
     * type matches none of all, movie or series, every tab is drawn unselected and the pill is not
     * moved. Public so the header reset and onResumeOrShow can redraw it.
     */
    fun refreshTypeTabsUI(animate: Boolean = true) {
        val tabsMap = listOf(
            tabTypeAll to "all",
            tabTypeMovie to "movie",
            tabTypeSeries to "series"
        )
        var activeTab: TextView? = null
        for ((tab, typeValue) in tabsMap) {
            if (stagingState.type == typeValue) {
                tab.setTextColor(Color.WHITE)
                tab.typeface = peydaBold
                activeTab = tab
            } else {
                tab.setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
                tab.typeface = peydaNormal
            }
        }
        activeTab?.let {
            animateSegmentedPill(viewTypeActivePill, layoutSegmentType, it, animate = animate)
        }
    }

    /**
     * Under lockType the section is hidden and no listeners are attached, so the type can't change
     * from this screen. Clicking the tab that is already active does nothing, which skips the
     * animation and the badge update.
     */
    private fun setupTypeTabs() {
        if (lockedOptions.lockType) {
            layoutSectionType.visibility = View.GONE
            return
        }

        val tabsMap = listOf(
            tabTypeAll to "all",
            tabTypeMovie to "movie",
            tabTypeSeries to "series"
        )

        for ((tab, typeValue) in tabsMap) {
            tab.setOnClickListener {
                if (stagingState.type != typeValue) {
                    stagingState.type = typeValue
                    refreshTypeTabsUI(animate = true)
                    updateFilterCountBadge()
                }
            }
        }

        // Reposition the pill whenever the segment is laid out again
        layoutSegmentType.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            refreshTypeTabsUI(animate = false)
        }
        // First draw without animation; if the segment is not measured yet, animateSegmentedPill
        // defers the pill move.
        refreshTypeTabsUI(animate = false)
    }

    /**
     * Same scheme as the type tabs, keyed on stagingState.audio with the values all, dubbed and
     * subtitled.
     */
    fun refreshAudioTabsUI(animate: Boolean = true) {
        val tabsMap = listOf(
            tabAudioAll to "all",
            tabAudioDubbed to "dubbed",
            tabAudioSubtitled to "subtitled"
        )
        var activeTab: TextView? = null
        for ((tab, typeValue) in tabsMap) {
            if (stagingState.audio == typeValue) {
                tab.setTextColor(Color.WHITE)
                tab.typeface = peydaBold
                activeTab = tab
            } else {
                tab.setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
                tab.typeface = peydaNormal
            }
        }
        activeTab?.let {
            animateSegmentedPill(viewAudioActivePill, layoutSegmentAudio, it, animate = animate)
        }
    }

    /**
     * Under lockAudio the whole audio section is hidden and nothing is wired.
     */
    private fun setupAudioTabs() {
        if (lockedOptions.lockAudio) {
            layoutSectionAudio.visibility = View.GONE
            return
        }

        val tabsMap = listOf(
            tabAudioAll to "all",
            tabAudioDubbed to "dubbed",
            tabAudioSubtitled to "subtitled"
        )

        for ((tab, typeValue) in tabsMap) {
            tab.setOnClickListener {
                if (stagingState.audio != typeValue) {
                    stagingState.audio = typeValue
                    refreshAudioTabsUI(animate = true)
                    updateFilterCountBadge()
                }
            }
        }

        // Redraws without animation on every relayout, so the pill follows any change in the
        // segment's size or tab positions.
        layoutSegmentAudio.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            refreshAudioTabsUI(animate = false)
        }
        refreshAudioTabsUI(animate = false)
    }

    /**
     * Hides the genres section when lockGenre is set; otherwise wires the picker and clear
     * buttons. Calling it again, as the header reset does, replaces those click listeners and
     * redraws the summary.
     */
    fun setupGenreTags() {
        if (lockedOptions.lockGenre) {
            rootView.findViewById<View>(R.id.layoutSectionGenres)?.visibility = View.GONE
            return
        }

        // The inline dropdown content stays hidden; selection happens in the bottom sheet opened
        // below.
        layoutDropdownGenresContent.visibility = View.GONE

        btnToggleDropdownGenres.setOnClickListener {
            // The sheet starts from the current genres. Its callback clears and refills the
            // existing collection instead of assigning a new one, so stagingState keeps the same
            // collection object.
            val selectorSheet = com.ralnemex.ui.filter.FilterDropdownPickerBottomSheet(
                context = context,
                title = "انتخاب ژانر و موضوع",
                allTitle = "همه ژانرها",
                items = com.ralnemex.ui.filter.FilterConstants.GENRES,
                initialSelected = stagingState.genres
            ) { selected ->
                stagingState.genres.clear()
                stagingState.genres.addAll(selected)
                refreshGenreSummary()
                updateFilterCountBadge()
            }
            selectorSheet.show()
        }

        // Empties the genres; refreshGenreSummary then hides this button because nothing is
        // selected.
        btnClearGenres.setOnClickListener {
            stagingState.genres.clear()
            refreshGenreSummary()
            updateFilterCountBadge()
        }

        refreshGenreSummary()
    }

    /**
     * With no selection, shows a fixed placeholder in the muted color. Otherwise it shows up to
     * two names in the collection's iteration order plus a count of the rest, in the accent color.
     * For example, four genres A, B, C, D give "A، B (+2)".
     */
    fun refreshGenreSummary() {
        val hasSelection = stagingState.genres.isNotEmpty()
        btnClearGenres.visibility = if (hasSelection) View.VISIBLE else View.GONE

        if (!hasSelection) {
            tvSelectedGenresSummary.text = "همه ژانرها"
            tvSelectedGenresSummary.setTextColor(ContextCompat.getColor(context, R.color.text_muted))
        } else {
            val selectedList = stagingState.genres.toList()
            val previewText = if (selectedList.size <= 2) {
                selectedList.joinToString("، ")
            } else {
                "${selectedList.take(2).joinToString("، ")} (+${selectedList.size - 2})"
            }
            tvSelectedGenresSummary.text = previewText
            tvSelectedGenresSummary.setTextColor(ContextCompat.getColor(context, R.color.coral_accent))
        }
    }

    /**
     * Mirrors setupGenreTags for countries, hiding the section under lockCountry.
     */
    fun setupCountryTags() {
        if (lockedOptions.lockCountry) {
            rootView.findViewById<View>(R.id.layoutSectionCountries)?.visibility = View.GONE
            return
        }

        layoutDropdownCountriesContent.visibility = View.GONE

        btnToggleDropdownCountries.setOnClickListener {
            // The callback replaces the countries' contents in place, then redraws the summary and
            // recounts the badge.
            val selectorSheet = com.ralnemex.ui.filter.FilterDropdownPickerBottomSheet(
                context = context,
                title = "انتخاب کشور سازنده",
                allTitle = "همه کشورها",
                items = com.ralnemex.ui.filter.FilterConstants.COUNTRIES,
                initialSelected = stagingState.countries
            ) { selected ->
                stagingState.countries.clear()
                stagingState.countries.addAll(selected)
                refreshCountrySummary()
                updateFilterCountBadge()
            }
            selectorSheet.show()
        }

        // Empties the countries; the summary refresh then hides this button.
        btnClearCountries.setOnClickListener {
            stagingState.countries.clear()
            refreshCountrySummary()
            updateFilterCountBadge()
        }

        refreshCountrySummary()
    }

    /**
     * Same summary rule as genres: three countries X, Y, Z show "X، Y (+1)", and none shows the
     * fixed placeholder.
     */
    fun refreshCountrySummary() {
        val hasSelection = stagingState.countries.isNotEmpty()
        btnClearCountries.visibility = if (hasSelection) View.VISIBLE else View.GONE

        if (!hasSelection) {
            tvSelectedCountriesSummary.text = "همه کشورها"
            tvSelectedCountriesSummary.setTextColor(ContextCompat.getColor(context, R.color.text_muted))
        } else {
            val selectedList = stagingState.countries.toList()
            val previewText = if (selectedList.size <= 2) {
                selectedList.joinToString("، ")
            } else {
                "${selectedList.take(2).joinToString("، ")} (+${selectedList.size - 2})"
            }
            tvSelectedCountriesSummary.text = previewText
            tvSelectedCountriesSummary.setTextColor(ContextCompat.getColor(context, R.color.coral_accent))
        }
    }

    /**
     * Builds a clickable tag TextView whose selection is stored in its tag property. A click
     * shrinks it to 94% and scales it back over 180ms. It then flips the stored flag, restyles the
     * view and reports the new value to onToggle, so the callback sees the state already drawn.
     */
    private fun createTagView(text: String, initiallySelected: Boolean, onToggle: (Boolean) -> Unit): TextView {
        return TextView(context).apply {
            this.text = text
            textSize = 13f
            gravity = Gravity.CENTER
            setPadding(dpToPx(14), dpToPx(8), dpToPx(14), dpToPx(8))
            isClickable = true
            isFocusable = true
            includeFontPadding = false
            minHeight = dpToPx(36)

            // Set here and again by updateTagVisualState on the next line, which applies the same
            // rule.
            typeface = if (initiallySelected) peydaBold else peydaNormal

            updateTagVisualState(this, initiallySelected)

            setOnClickListener {
                this.scaleX = 0.94f
                this.scaleY = 0.94f
                this.animate().scaleX(1f).scaleY(1f).setDuration(180).start()

                val nextSelected = !tagViewSelectedState(this)
                updateTagVisualState(this, nextSelected)
                onToggle(nextSelected)
            }
        }
    }

    /**
     * Only a Boolean true counts as selected; a null tag or any other value reads as unselected.
     */
    private fun tagViewSelectedState(view: TextView): Boolean {
        return view.tag == true
    }

    /**
     * Stores the flag in the tag before restyling, so tagViewSelectedState agrees with what was
     * last drawn.
     */
    private fun updateTagVisualState(tagView: TextView, isSelected: Boolean) {
        tagView.tag = isSelected
        if (isSelected) {
            tagView.setBackgroundResource(R.drawable.bg_filter_tag_selected)
            tagView.setTextColor(Color.WHITE)
            tagView.typeface = peydaBold
        } else {
            tagView.setBackgroundResource(R.drawable.bg_filter_tag_normal)
            tagView.setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
            tagView.typeface = peydaNormal
        }
    }

    /**
     * Loads both year wheels with 1950 to 2026 inclusive, 77 entries whose index is the year minus
     * 1950. Stored years are clamped only for positioning and are not written back. A yearFrom of
     * 1900 shows at index 0, and yearFrom 2020 with yearTo 2000 puts the to-wheel at 2020, index
     * 70, while stagingState still holds 2000.
     */
    fun setupYearControls() {
        val yearsList = (1950..2026).map { it.toString() }

        val safeFrom = stagingState.yearFrom.coerceIn(1950, 2026)
        val safeTo = stagingState.yearTo.coerceIn(safeFrom, 2026)

        // Keeps both indices inside the 77-entry list.
        val fromIndex = (safeFrom - 1950).coerceIn(0, yearsList.size - 1)
        val toIndex = (safeTo - 1950).coerceIn(0, yearsList.size - 1)

        wheelYearFrom.setTextColorSelected(ContextCompat.getColor(context, R.color.coral_accent))
        wheelYearTo.setTextColorSelected(ContextCompat.getColor(context, R.color.coral_accent))

        wheelYearFrom.setItems(yearsList, fromIndex)
        wheelYearTo.setItems(yearsList, toIndex)

        // Picking a from-year above the current to-year raises the to-year to match, in both state
        // and wheel, so these listeners keep from no greater than to. For example, from 2015 while
        // to is 2010 sets both to 2015 and moves the to-wheel to index 65. An item that does not
        // parse falls back to 1950.
        wheelYearFrom.setOnItemSelectedListener { _, item ->
            val year = item.toIntOrNull() ?: 1950
            stagingState.yearFrom = year
            if (stagingState.yearTo < year) {
                stagingState.yearTo = year
                val clampPos = (year - 1950).coerceIn(0, yearsList.size - 1)
                wheelYearTo.setSelectedPosition(clampPos)
            }
            updateFilterCountBadge()
        }

        // Mirror of the from-wheel: a to-year below the from-year pulls the from-year down to it.
        // An item that does not parse falls back to 2026.
        wheelYearTo.setOnItemSelectedListener { _, item ->
            val year = item.toIntOrNull() ?: 2026
            stagingState.yearTo = year
            if (stagingState.yearFrom > year) {
                stagingState.yearFrom = year
                val clampPos = (year - 1950).coerceIn(0, yearsList.size - 1)
                wheelYearFrom.setSelectedPosition(clampPos)
            }
            updateFilterCountBadge()
        }
    }

    /**
     * Ratings run from 0.0 to 10.0 in steps of 0.1, giving 101 strings. Locale.US keeps the
     * decimal point a dot so toFloatOrNull can parse the items back. The index is the rating times
     * ten, truncated: 7.5 gives 75, and a stored 7.55 also lands on 75. As with years, the
     * clamping only positions the wheels.
     */
    fun setupRatingControls() {
        val ratingsList = (0..100).map { String.format(Locale.US, "%.1f", it / 10f) }

        val minRatingVal = stagingState.minRating.coerceIn(0f, 10f)
        val maxRatingVal = stagingState.maxRating.coerceIn(minRatingVal, 10f)

        val fromIndex = (minRatingVal * 10).toInt().coerceIn(0, ratingsList.size - 1)
        val toIndex = (maxRatingVal * 10).toInt().coerceIn(0, ratingsList.size - 1)

        wheelRatingFrom.setTextColorSelected(ContextCompat.getColor(context, R.color.coral_accent))
        wheelRatingTo.setTextColorSelected(ContextCompat.getColor(context, R.color.coral_accent))

        wheelRatingFrom.setItems(ratingsList, fromIndex)
        wheelRatingTo.setItems(ratingsList, toIndex)

        // Same coupling as the years: choosing a minimum of 8.0 while the maximum is 6.0 raises
        // the maximum to 8.0 and moves its wheel to index 80. An item that does not parse falls
        // back to 0.
        wheelRatingFrom.setOnItemSelectedListener { _, item ->
            val rating = item.toFloatOrNull() ?: 0f
            stagingState.minRating = rating
            if (stagingState.maxRating < rating) {
                stagingState.maxRating = rating
                val clampPos = (rating * 10).toInt().coerceIn(0, ratingsList.size - 1)
                wheelRatingTo.setSelectedPosition(clampPos)
            }
            updateFilterCountBadge()
        }

        // Mirror of the minimum wheel: a maximum below the minimum pulls the minimum down to it.
        // An item that does not parse falls back to 10.
        wheelRatingTo.setOnItemSelectedListener { _, item ->
            val rating = item.toFloatOrNull() ?: 10f
            stagingState.maxRating = rating
            if (stagingState.minRating > rating) {
                stagingState.minRating = rating
                val clampPos = (rating * 10).toInt().coerceIn(0, ratingsList.size - 1)
                wheelRatingFrom.setSelectedPosition(clampPos)
            }
            updateFilterCountBadge()
        }
    }

    /**
     * Same scheme as the type tabs, keyed on stagingState.sort with the values newest, rating and
     * popular.
     */
    fun refreshSortTabsUI(animate: Boolean = true) {
        val tabsMap = listOf(
            tabSortNewest to "newest",
            tabSortRating to "rating",
            tabSortPopular to "popular"
        )
        var activeTab: TextView? = null
        for ((tab, typeValue) in tabsMap) {
            if (stagingState.sort == typeValue) {
                tab.setTextColor(Color.WHITE)
                tab.typeface = peydaBold
                activeTab = tab
            } else {
                tab.setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
                tab.typeface = peydaNormal
            }
        }
        activeTab?.let {
            animateSegmentedPill(viewSortActivePill, layoutSegmentSort, it, animate = animate)
        }
    }

    /**
     * Sort has no lock flag, so this section is always shown and wired.
     */
    private fun setupSortTabs() {
        val tabsMap = listOf(
            tabSortNewest to "newest",
            tabSortRating to "rating",
            tabSortPopular to "popular"
        )

        for ((tab, typeValue) in tabsMap) {
            tab.setOnClickListener {
                if (stagingState.sort != typeValue) {
                    stagingState.sort = typeValue
                    refreshSortTabsUI(animate = true)
                    updateFilterCountBadge()
                }
            }
        }

        // Repositions the sort pill without animation after every relayout of the segment.
        layoutSegmentSort.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            refreshSortTabsUI(animate = false)
        }
        refreshSortTabsUI(animate = false)
    }

    /**
     * Counts active filters through stagingState, passing lockedOptions in. A positive count shows
     * the badge, appends the count to the apply label and reveals the header reset; zero hides the
     * badge and header reset and restores the plain label.
     */
    fun updateFilterCountBadge() {
        val activeCount = stagingState.countActiveFilters(lockedOptions)
        if (activeCount > 0) {
            tvActiveFiltersCount?.visibility = View.VISIBLE
            tvActiveFiltersCount?.text = activeCount.toString()
            btnApplyFilters.text = "اعمال فیلترها ($activeCount)"
            btnResetAllFiltersHeader?.visibility = View.VISIBLE
        } else {
            tvActiveFiltersCount?.visibility = View.GONE
            btnApplyFilters.text = "اعمال فیلترها"
            btnResetAllFiltersHeader?.visibility = View.GONE
        }

        // The bottom reset button is re-enabled at full opacity on every call, whatever the count.
        btnResetFilters.alpha = 1f
        btnResetFilters.isEnabled = true
    }

    /**
     * The bottom reset button calls onCancel, not a state reset, while apply passes the live
     * stagingState object to onApply. Both start the same 96% press animation, which keeps running
     * while the callback executes.
     */
    private fun setupBottomActions() {
        btnResetFilters.setOnClickListener {
            btnResetFilters.scaleX = 0.96f
            btnResetFilters.scaleY = 0.96f
            btnResetFilters.animate().scaleX(1f).scaleY(1f).setDuration(180).start()
            onCancel()
        }

        btnApplyFilters.setOnClickListener {
            btnApplyFilters.scaleX = 0.96f
            btnApplyFilters.scaleY = 0.96f
            btnApplyFilters.animate().scaleX(1f).scaleY(1f).setDuration(180).start()
            onApply(stagingState)
        }
    }

    /**
     * The summaries are redrawn at once because they need no measurement. The pills are redrawn in
     * a post to rootView, without animation, so they run after any pending layout pass.
     */
    fun onResumeOrShow() {
        refreshGenreSummary()
        refreshCountrySummary()
        rootView.post {
            // Redraw the active pills once the layout has been measured
            refreshTypeTabsUI(animate = false)
            refreshAudioTabsUI(animate = false)
            refreshSortTabsUI(animate = false)
        }
    }
}
