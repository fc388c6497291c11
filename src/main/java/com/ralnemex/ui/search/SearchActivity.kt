/*
 * Runs a movie and series search screen that combines the typed text and a shared filter state
 * into a paged server query and shows the results in a three-column grid. Text changes go through
 * a 300 ms debounce, while chips, removable pills, the clear buttons and the filter screen's
 * result change filterState and call triggerSearch directly. triggerSearch redraws every filter
 * indicator, cancels pending work, resets pagination and fetches page 1. Scrolling near the end
 * calls loadMoreSearchResults, which appends the next page. Both fetch paths share currentPage,
 * isLoadingMore, isLastPage and currentResults, and the views must be bound in onCreate before
 * either one runs.
 */
package com.ralnemex.ui.search

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.MovieItem
import com.ralnemex.ui.detail.DetailActivity
import com.ralnemex.ui.filter.AdvancedFilterActivity
import com.ralnemex.ui.filter.FilterConstants
import com.ralnemex.ui.filter.FilterState
import com.ralnemex.util.InsetsHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every coroutine here is launched in lifecycleScope, which uses the main dispatcher. View updates
 * after each suspended network call therefore need no thread switch, and the work is cancelled
 * when the activity is destroyed.
 */
class SearchActivity : AppCompatActivity() {

    private lateinit var etSearchInput: EditText
    private lateinit var btnClearSearch: ImageView
    private lateinit var btnSearchBack: ImageView
    private lateinit var btnOpenFilterModal: FrameLayout
    private lateinit var ivFilterIcon: ImageView
    private lateinit var tvFilterBadgeCount: TextView

    private lateinit var rvSearchResults: RecyclerView
    private lateinit var layoutSkeletonSearch: ShimmerFrameLayout
    private lateinit var pbSearchLoading: ProgressBar
    private lateinit var pbSearchLazyLoading: ProgressBar
    private lateinit var layoutSearchEmpty: LinearLayout
    private lateinit var tvEmptyMessage: TextView
    private lateinit var btnClearEmptyFilters: AppCompatButton
    private lateinit var layoutResultsHeader: View
    private lateinit var tvResultsCount: TextView

    private lateinit var btnQuickFilterModal: LinearLayout
    private lateinit var ivQuickFilterIcon: ImageView
    private lateinit var tvQuickFilterBadge: TextView
    private lateinit var chipQuickMovie: TextView
    private lateinit var chipQuickSeries: TextView
    private lateinit var chipQuickDubbed: TextView
    private lateinit var chipQuickSubtitled: TextView
    private lateinit var chipQuickTopRated: TextView
    private lateinit var chipQuickNewReleases: TextView
    
    private lateinit var layoutDynamicActiveChips: LinearLayout
    private lateinit var chipQuickClearAll: TextView

    /**
     * Assigned in setupRecyclerView. triggerSearch and loadMoreSearchResults both use it, so
     * setupRecyclerView must run before any search starts.
     */
    private lateinit var gridAdapter: SearchGridAdapter

    // Pending debounce or search job
    private var searchJob: Job? = null

    // In-flight next-page request
    private var loadMoreJob: Job? = null

    // Current search query text
    private var currentQuery: String = ""

    // Multi-select and ranges filter parameters state holder
    private val filterState = FilterState(sort = "rating", defaultSort = "rating")

    // Pagination state
    private var currentPage = 1
    /**
     * Used both as the page length sent to the server and as a threshold. A page with fewer than
     * 24 items marks the last page, and scroll loading starts only once at least 24 items are in
     * the grid.
     */
    private val PAGE_SIZE = 24
    /**
     * True only while a next-page request is running. The scroll listener and
     * loadMoreSearchResults both check it, which keeps next-page requests to one at a time.
     * triggerSearch sets it back to false.
     */
    private var isLoadingMore = false
    /**
     * Recomputed after each response and blocks further next-page loads until triggerSearch resets
     * it.
     */
    private var isLastPage = false
    /**
     * Mirrors what the grid shows. It supplies the ids for de-duplication and the fallback count
     * when the server sends no total.
     */
    private val currentResults = mutableListOf<MovieItem>()

    /**
     * Registered as a property initializer so that registration happens during construction, as
     * the Activity Result API requires before the activity is started. Results other than
     * RESULT_OK leave the filters untouched.
     */
    private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // On API 33 and later the typed overload is used. Older versions use the untyped call
            // with a safe cast, so an extra of the wrong type becomes null and is ignored.
            @Suppress("DEPRECATION")
            val returnState = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                result.data?.getSerializableExtra("extra_filter_state", FilterState::class.java)
            } else {
                result.data?.getSerializableExtra("extra_filter_state") as? FilterState
            }
            
            if (returnState != null) {
                // filterState is a val, so the returned state is merged through applyFrom rather
                // than assigned. The badge is then redrawn and page 1 is fetched, and
                // triggerSearch redraws the badge once more.
                filterState.applyFrom(returnState)
                updateFilterBadge()
                triggerSearch()
            }
        }
    }

    /**
     * The order matters here. setContentView must come before initViews so that findViewById can
     * find the inflated views. The listener and grid setup use the bound fields, and
     * updateFilterBadge draws the chip states for the default filterState. onCreate itself starts
     * no search.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forces a right-to-left layout for the whole window regardless of the device locale.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        
        // Draws content edge to edge behind transparent system bars. initViews compensates by
        // padding the header and the result list through InsetsHelper.
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        
        @Suppress("DEPRECATION")
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        // The contrast scrim setting exists only from API 29, hence the guard.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        
        setContentView(com.ralnemex.R.layout.activity_search)

        initViews()
        setupListeners()
        setupRecyclerView()
        updateFilterBadge()
        
        // Load dynamic Genres/Countries list silently
        fetchFiltersMetadata()
    }

    /**
     * Runs on the IO dispatcher and ignores every failure. Only a successful response with a body
     * pushes genres and countries into FilterConstants. Nothing on this screen waits for it, so
     * the filter screen can open before it finishes.
     */
    private fun fetchFiltersMetadata() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.service.getFilters()
                if (response.isSuccessful && response.body() != null) {
                    val filtersData = response.body()!!
                    FilterConstants.updateFromRemote(filtersData.genres, filtersData.countries)
                }
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    /**
     * Lazy because loading a font needs the activity's resources, which exist once the activity is
     * attached. The first read happens in initViews. When the base font is null, the bold and
     * normal variants below are null too.
     */
    private val peydaFont: Typeface? by lazy { ResourcesCompat.getFont(this, com.ralnemex.R.font.peyda) }
    private val peydaBold: Typeface? by lazy { peydaFont?.let { Typeface.create(it, Typeface.BOLD) } }
    private val peydaNormal: Typeface? by lazy { peydaFont?.let { Typeface.create(it, Typeface.NORMAL) } }

    private fun initViews() {
        // The header lookup is null-checked, so padding is applied only when the layout contains
        // that id.
        findViewById<View>(com.ralnemex.R.id.layoutSearchHeader)?.let {
            InsetsHelper.applyHeaderTopPadding(it, 8f)
        }
        
        etSearchInput = findViewById(com.ralnemex.R.id.etSearchInput)
        btnClearSearch = findViewById(com.ralnemex.R.id.btnClearSearch)
        btnSearchBack = findViewById(com.ralnemex.R.id.btnSearchBack)
        btnOpenFilterModal = findViewById(com.ralnemex.R.id.btnOpenFilterModal)
        ivFilterIcon = findViewById(com.ralnemex.R.id.ivFilterIcon)
        tvFilterBadgeCount = findViewById(com.ralnemex.R.id.tvFilterBadgeCount)
        
        rvSearchResults = findViewById(com.ralnemex.R.id.rvSearchResults)
        // Extra bottom padding keeps the last grid rows reachable above the system navigation
        // area.
        InsetsHelper.applyScrollBottomPadding(rvSearchResults, 96f)
        layoutSkeletonSearch = findViewById(com.ralnemex.R.id.layoutSkeletonSearch)
        pbSearchLoading = findViewById(com.ralnemex.R.id.pbSearchLoading)
        pbSearchLazyLoading = findViewById(com.ralnemex.R.id.pbSearchLazyLoading)
        layoutSearchEmpty = findViewById(com.ralnemex.R.id.layoutSearchEmpty)
        tvEmptyMessage = findViewById(com.ralnemex.R.id.tvEmptyMessage)
        btnClearEmptyFilters = findViewById(com.ralnemex.R.id.btnClearEmptyFilters)
        layoutResultsHeader = findViewById(com.ralnemex.R.id.layoutResultsHeader)
        tvResultsCount = findViewById(com.ralnemex.R.id.tvResultsCount)

        // These views get the custom fonts only when the base font loaded; otherwise they keep
        // their layout defaults.
        peydaFont?.let { font ->
            etSearchInput.typeface = font
            tvFilterBadgeCount.typeface = peydaBold
            tvEmptyMessage.typeface = font
            btnClearEmptyFilters.typeface = peydaBold
            tvResultsCount.typeface = peydaBold
        }
        
        btnQuickFilterModal = findViewById(com.ralnemex.R.id.btnQuickFilterModal)
        ivQuickFilterIcon = findViewById(com.ralnemex.R.id.ivQuickFilterIcon)
        tvQuickFilterBadge = findViewById(com.ralnemex.R.id.tvQuickFilterBadge)
        chipQuickMovie = findViewById(com.ralnemex.R.id.chipQuickMovie)
        chipQuickSeries = findViewById(com.ralnemex.R.id.chipQuickSeries)
        chipQuickDubbed = findViewById(com.ralnemex.R.id.chipQuickDubbed)
        chipQuickSubtitled = findViewById(com.ralnemex.R.id.chipQuickSubtitled)
        chipQuickTopRated = findViewById(com.ralnemex.R.id.chipQuickTopRated)
        chipQuickNewReleases = findViewById(com.ralnemex.R.id.chipQuickNewReleases)
        layoutDynamicActiveChips = findViewById(com.ralnemex.R.id.layoutDynamicActiveChips)
        chipQuickClearAll = findViewById(com.ralnemex.R.id.chipQuickClearAll)

        tvQuickFilterBadge.typeface = peydaBold
        chipQuickClearAll.typeface = peydaBold
    }

    private fun setupRecyclerView() {
        // Three columns. The scroll math below counts items, not rows.
        val gridLayoutManager = GridLayoutManager(this, 3)

        // A tap opens DetailActivity with both the id and the whole item as extras.
        gridAdapter = SearchGridAdapter(emptyList()) { movie ->
            val intent = Intent(this, DetailActivity::class.java)
            intent.putExtra("EXTRA_MOVIE_ID", movie.id)
            intent.putExtra("EXTRA_MOVIE_ITEM", movie as java.io.Serializable)
            startActivity(intent)
        }

        rvSearchResults.layoutManager = gridLayoutManager
        rvSearchResults.adapter = gridAdapter

        rvSearchResults.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls can trigger a load; upward scrolling and the initial
                // layout pass are ignored.
                if (dy > 0) {
                    val visibleItemCount = gridLayoutManager.childCount
                    val totalItemCount = gridLayoutManager.itemCount
                    val firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition()

                    if (!isLoadingMore && !isLastPage) {
                        // A load fires when the last visible position is within 6 items of the
                        // end. For example, with 24 items, a first visible position of 9 and 9
                        // visible children, 9 + 9 = 18 ≥ 24 − 6, so the next page is requested. A
                        // first position of -1 (no items laid out) is excluded, as is any list
                        // shorter than one full page.
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount - 6 && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                            loadMoreSearchResults()
                        }
                    }
                }
            }
        })
    }

    private fun setupListeners() {
        btnSearchBack.setOnClickListener {
            finish()
        }

        // setText("") fires the TextWatcher synchronously, which schedules a debounced search. The
        // immediate triggerSearch call then cancels that job through searchJob. With no filters
        // active, it returns straight to the blank view.
        btnClearSearch.setOnClickListener {
            etSearchInput.setText("")
            currentQuery = ""
            triggerSearch()
        }

        btnOpenFilterModal.setOnClickListener {
            showAdvancedFilterDialog()
        }

        // Quick access actions
        btnQuickFilterModal.setOnClickListener {
            showAdvancedFilterDialog()
        }

        // The movie and series chips share filterState.type, so choosing one deselects the other.
        // Tapping the active chip again returns the type to "all".
        chipQuickMovie.setOnClickListener {
            filterState.type = if (filterState.type == "movie") "all" else "movie"
            triggerSearch()
        }

        chipQuickSeries.setOnClickListener {
            filterState.type = if (filterState.type == "series") "all" else "series"
            triggerSearch()
        }

        // The dubbed and subtitled chips share filterState.audio in the same way as the type
        // chips, so at most one of them is active.
        chipQuickDubbed.setOnClickListener {
            filterState.audio = if (filterState.audio == "dubbed") "all" else "dubbed"
            triggerSearch()
        }

        chipQuickSubtitled.setOnClickListener {
            filterState.audio = if (filterState.audio == "subtitled") "all" else "subtitled"
            triggerSearch()
        }

        // Any minRating of 7.5 or more is cleared to 0, including a higher value such as 8.0
        // chosen on the filter screen. A lower value is raised to 7.5.
        chipQuickTopRated.setOnClickListener {
            filterState.minRating = if (filterState.minRating >= 7.5f) 0.0f else 7.5f
            triggerSearch()
        }

        // A yearFrom of 1950 becomes the range 2024..2026. A yearFrom of 2024 or later goes back
        // to 1950..2026. The chip is drawn active only when yearFrom ≥ 2024 and yearTo is exactly
        // 2026.
        chipQuickNewReleases.setOnClickListener {
            if (filterState.yearFrom >= 2024) {
                filterState.yearFrom = 1950
                filterState.yearTo = 2026
            } else {
                filterState.yearFrom = 2024
                filterState.yearTo = 2026
            }
            triggerSearch()
        }

        // Resetting does not search by itself, so each clear button follows it with triggerSearch.
        // With a blank query, that returns to the empty starting view.
        chipQuickClearAll.setOnClickListener {
            resetAllFilters()
            triggerSearch()
        }

        btnClearEmptyFilters.setOnClickListener {
            resetAllFilters()
            triggerSearch()
        }

        // Text watchers for auto refreshing search on typing with debounce logic
        etSearchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // The text is trimmed, so input of only spaces counts as empty: the clear button
            // hides, and the stored query is "".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s?.toString()?.trim() ?: ""
                btnClearSearch.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                currentQuery = text
                
                // Cancel pending search Job and schedule debounce delay
                searchJob?.cancel()
                // triggerSearch cancels searchJob, which at that moment is this debounce coroutine
                // itself. Because triggerSearch never suspends, it still runs to the end. The new
                // search job it launches is a separate child of lifecycleScope, so it is not
                // affected by that cancellation.
                searchJob = lifecycleScope.launch {
                    delay(300L)
                    triggerSearch()
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Converts using the screen density and truncates. For example, 6 dp at density 2.75 gives
     * 16.5 px, stored as 16.
     */
    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    /**
     * Also redraws the indicators so that they show the cleared state even before a search runs.
     */
    private fun resetAllFilters() {
        filterState.reset()
        updateFilterBadge()
    }

    /**
     * Rebuilds every filter indicator from filterState: the header badge, the quick-filter label,
     * the six quick chips, one removable pill per genre and per country, and the visibility of
     * both clear buttons. triggerSearch calls this first, so every path that searches also
     * refreshes the indicators.
     */
    private fun updateFilterBadge() {
        val totalActive = filterState.countActiveFilters()

        // Central layout icon badge updates
        if (totalActive > 0) {
            tvFilterBadgeCount.visibility = View.VISIBLE
            tvFilterBadgeCount.text = totalActive.toString()
            btnOpenFilterModal.setBackgroundResource(com.ralnemex.R.drawable.bg_search_filter_btn_normal)
            ivFilterIcon.imageTintList = android.content.res.ColorStateList.valueOf(android.graphics.Color.WHITE)
        } else {
            tvFilterBadgeCount.visibility = View.GONE
            btnOpenFilterModal.setBackgroundResource(com.ralnemex.R.drawable.bg_search_filter_btn_normal)
            ivFilterIcon.imageTintList = android.content.res.ColorStateList.valueOf(
                androidx.core.content.ContextCompat.getColor(this, com.ralnemex.R.color.text_secondary)
            )
        }

        // Quick filter button badge updates
        if (totalActive > 0) {
            // The quick-filter label shows the same count as the header badge, for example 3 when
            // three filters are active.
            tvQuickFilterBadge.text = "فیلتر ($totalActive)"
            btnQuickFilterModal.setBackgroundResource(com.ralnemex.R.drawable.bg_quick_chip_active_filter)
            ivQuickFilterIcon.imageTintList = android.content.res.ColorStateList.valueOf(
                androidx.core.content.ContextCompat.getColor(this, com.ralnemex.R.color.coral_accent)
            )
            tvQuickFilterBadge.setTextColor(
                androidx.core.content.ContextCompat.getColor(this, com.ralnemex.R.color.coral_accent)
            )
        } else {
            tvQuickFilterBadge.text = "فیلتر پیشرفته"
            btnQuickFilterModal.setBackgroundResource(com.ralnemex.R.drawable.bg_quick_chip_normal)
            ivQuickFilterIcon.imageTintList = android.content.res.ColorStateList.valueOf(
                androidx.core.content.ContextCompat.getColor(this, com.ralnemex.R.color.coral_accent)
            )
            tvQuickFilterBadge.setTextColor(android.graphics.Color.WHITE)

        }

        // Update Quick chips states
        updateQuickChipState(chipQuickMovie, filterState.type == "movie")
        updateQuickChipState(chipQuickSeries, filterState.type == "series")
        updateQuickChipState(chipQuickDubbed, filterState.audio == "dubbed")
        updateQuickChipState(chipQuickSubtitled, filterState.audio == "subtitled")
        updateQuickChipState(chipQuickTopRated, filterState.minRating >= 7.5f)
        updateQuickChipState(chipQuickNewReleases, filterState.yearFrom >= 2024 && filterState.yearTo == 2026)

        // Dynamic active chips generated in real time
        layoutDynamicActiveChips.removeAllViews()
        
        // The pills are rebuilt from scratch on each call. Each click handler captures its own
        // value and removes it later, not during this iteration. The pill disappears when
        // triggerSearch calls back into this method.
        filterState.genres.forEach { genreValue ->
            val chip = createActiveRemovablePill(genreValue) {
                filterState.genres.remove(genreValue)
                triggerSearch()
            }
            layoutDynamicActiveChips.addView(chip)
        }
        
        filterState.countries.forEach { countryValue ->
            val chip = createActiveRemovablePill(countryValue) {
                filterState.countries.remove(countryValue)
                triggerSearch()
            }
            layoutDynamicActiveChips.addView(chip)
        }

        // Both clear buttons are shown only while at least one filter is active.
        chipQuickClearAll.visibility = if (totalActive > 0) View.VISIBLE else View.GONE
        btnClearEmptyFilters.visibility = if (totalActive > 0) View.VISIBLE else View.GONE
    }

    /**
     * Selected chips get the bold font and white text; unselected chips get the normal font and
     * the secondary text color.
     */
    private fun updateQuickChipState(textView: TextView, isActive: Boolean) {
        if (isActive) {
            textView.setBackgroundResource(com.ralnemex.R.drawable.bg_quick_chip_selected)
            textView.setTextColor(android.graphics.Color.WHITE)
            textView.typeface = peydaBold
        } else {
            textView.setBackgroundResource(com.ralnemex.R.drawable.bg_quick_chip_normal)
            textView.setTextColor(
                androidx.core.content.ContextCompat.getColor(this, com.ralnemex.R.color.text_secondary)
            )
            textView.typeface = peydaNormal
        }
    }

    /**
     * Builds a pill view in code and returns it unattached; the caller adds it to the container.
     */
    private fun createActiveRemovablePill(title: String, onRemove: () -> Unit): TextView {
        return TextView(this).apply {
            // The ✕ mark is appended to the label; a tap anywhere on the pill removes the filter.
            text = "$title ✕"
            textSize = 12f
            setTextColor(android.graphics.Color.WHITE)
            gravity = android.view.Gravity.CENTER
            setBackgroundResource(com.ralnemex.R.drawable.bg_quick_chip_active_subtle)
            setPadding(dpToPx(12), dpToPx(6), dpToPx(12), dpToPx(6))
            isClickable = true
            isFocusable = true
            includeFontPadding = false
            typeface = peydaBold
            
            // The pill has a fixed height of 36 dp and wraps its width. marginEnd places the 6 dp
            // gap on the left under the forced right-to-left layout.
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dpToPx(36)
            ).apply {
                marginEnd = dpToPx(6)
            }
            layoutParams = params
            
            setOnClickListener {
                onRemove()
            }
        }
    }

    /**
     * Starts a fresh page-1 search from the current query and filterState, replacing any
     * debounced, running or next-page request. The early return handles the blank case without a
     * network call.
     */
    internal fun triggerSearch() {
        updateFilterBadge()

        // Cancel any pending debounce search jobs and any next-page request
        searchJob?.cancel()
        loadMoreJob?.cancel()

        // When the query is blank and no filters are active, no request is made.
        val isFilterActive = filterState.countActiveFilters() > 0
        
        // If no query and no filters, show clean initial default view
        if (currentQuery.isBlank() && !isFilterActive) {
            // The blank view clears results and hides all loaders. The results header is made
            // INVISIBLE rather than GONE so that it keeps its space.
            isLoadingMore = false
            currentPage = 1
            isLastPage = false
            layoutSkeletonSearch.stopShimmer()
            layoutSkeletonSearch.visibility = View.GONE
            pbSearchLoading.visibility = View.GONE
            pbSearchLazyLoading.visibility = View.GONE
            currentResults.clear()
            gridAdapter.updateData(emptyList())
            rvSearchResults.visibility = View.VISIBLE
            layoutSearchEmpty.visibility = View.GONE
            layoutResultsHeader.visibility = View.INVISIBLE
            return
        }

        // 1. Reset pagination states
        isLoadingMore = false
        // Resetting to page 1 means the next scroll load requests page 2 of the new query.
        currentPage = 1
        isLastPage = false

        // 2. Display initial shimmer loading layout
        layoutSkeletonSearch.visibility = View.VISIBLE
        layoutSkeletonSearch.startShimmer()
        
        // The grid stays hidden while the shimmer skeleton is shown.
        rvSearchResults.visibility = View.GONE
        pbSearchLoading.visibility = View.GONE
        pbSearchLazyLoading.visibility = View.GONE
        layoutSearchEmpty.visibility = View.GONE

        // 3. Launch first page query
        searchJob = lifecycleScope.launch {
            // A CancellationException is rethrown so that a replaced search never shows the error
            // state.
            try {
                // "all" sends no type. The audio value maps to at most one of the dubbed and
                // subtitled flags.
                val typeParam = if (filterState.type != "all") filterState.type else null
                val dubbedParam = if (filterState.audio == "dubbed") "true" else null
                val subtitledParam = if (filterState.audio == "subtitled") "true" else null
                // Multiple selections are sent as one comma-joined value; for example, two genres
                // g1 and g2 become "g1,g2".
                val genresParam = if (filterState.genres.isNotEmpty()) filterState.genres.joinToString(",") else null
                val countriesParam = if (filterState.countries.isNotEmpty()) filterState.countries.joinToString(",") else null
                // The year bounds are sent only when isYearFilterActive allows them.
                val yearFromParam = if (filterState.isYearFilterActive()) filterState.yearFrom else null
                val yearToParam = if (filterState.isYearFilterActive()) filterState.yearTo else null
                // Rating bounds are sent only when they narrow the 0–10 range. For example,
                // minRating 7.5 with maxRating 10 sends min 7.5 and max null.
                val minRatingParam = if (filterState.minRating > 0f) filterState.minRating else null
                val maxRatingParam = if (filterState.maxRating < 10f) filterState.maxRating else null

                // currentQuery is already trimmed by the TextWatcher, so an empty query becomes
                // null here.
                val normalizedQuery = if (currentQuery.isNotEmpty()) currentQuery else null

                val response = ApiClient.service.searchMovies(
                    query = normalizedQuery,
                    type = typeParam,
                    genre = genresParam,
                    country = countriesParam,
                    dubbed = dubbedParam,
                    subtitled = subtitledParam,
                    yearFrom = yearFromParam,
                    yearTo = yearToParam,
                    sort = filterState.sort,
                    minRating = minRatingParam,
                    maxRating = maxRatingParam,
                    minVotes = null,
                    page = 1,
                    pageSize = PAGE_SIZE
                )

                // Dismiss shimmer & initial progress bars
                layoutSkeletonSearch.stopShimmer()
                layoutSkeletonSearch.visibility = View.GONE
                pbSearchLoading.visibility = View.GONE

                // A successful response with a body replaces the list entirely. An error status
                // leaves the grid empty.
                if (response.isSuccessful && response.body() != null) {
                    val pagingData = response.body()!!
                    val resultsList = pagingData.items

                    // currentResults is refilled before being handed to the adapter, so it matches
                    // the grid for later de-duplication.
                    currentResults.clear()
                    currentResults.addAll(resultsList)
                    gridAdapter.updateData(currentResults)

                    // isLastPage is true when hasMore is false, the page is empty or it has fewer
                    // than 24 items. A null hasMore does not count as false. For example, a full
                    // page with null hasMore keeps loading possible, while a 20-item page stops
                    // it.
                    rvSearchResults.visibility = if (resultsList.isEmpty()) View.GONE else View.VISIBLE

                    // Update page status
                    isLastPage = pagingData.hasMore == false || resultsList.isEmpty() || resultsList.size < PAGE_SIZE

                    if (resultsList.isEmpty()) {
                        layoutSearchEmpty.visibility = View.VISIBLE
                        layoutResultsHeader.visibility = View.INVISIBLE
                        tvEmptyMessage.text = if (currentQuery.isNotEmpty()) {
                            "عنوانی با عبارت «$currentQuery» با این فیلترها یافت نشد"
                        } else {
                            "عنوانی با فیلترهای انتخابی یافت نشد"
                        }
                    } else {
                        layoutSearchEmpty.visibility = View.GONE
                        layoutResultsHeader.visibility = View.VISIBLE
                        // The server total may be null, in which case the size of the first page
                        // is shown.
                        val count = pagingData.total ?: resultsList.size
                        tvResultsCount.text = "$count عنوان یافت شد"
                    }
                } else {
                    // The empty state is shown, but tvEmptyMessage keeps whatever text it had
                    // last.
                    currentResults.clear()
                    gridAdapter.updateData(emptyList())
                    rvSearchResults.visibility = View.GONE
                    layoutSearchEmpty.visibility = View.VISIBLE
                    layoutResultsHeader.visibility = View.INVISIBLE
                }

            } catch (e: CancellationException) {
                // A newer search replaced this one; leave its UI untouched
                throw e
            } catch (e: Exception) {
                // Network and parsing failures replace the grid with the empty layout and a
                // server-error message.
                layoutSkeletonSearch.stopShimmer()
                layoutSkeletonSearch.visibility = View.GONE
                pbSearchLoading.visibility = View.GONE
                currentResults.clear()
                rvSearchResults.visibility = View.GONE
                layoutSearchEmpty.visibility = View.VISIBLE
                layoutResultsHeader.visibility = View.INVISIBLE
                tvEmptyMessage.text = "خطا در برقراری ارتباط با سرور"
            }
        }
    }

    /**
     * Fetches page currentPage + 1 with the same parameters as triggerSearch and appends only
     * items not already shown. The guard repeats the scroll listener's check so that direct calls
     * cannot overlap or run past the end.
     */
    internal fun loadMoreSearchResults() {
        if (isLoadingMore || isLastPage) return

        isLoadingMore = true
        pbSearchLazyLoading.visibility = View.VISIBLE

        // The page number is fixed before launching. currentPage advances only when at least one
        // new item is appended.
        val cursorPage = currentPage + 1

        // Stored so that triggerSearch can cancel this request when a new search starts.
        loadMoreJob = lifecycleScope.launch {
            try {
                val typeParam = if (filterState.type != "all") filterState.type else null
                val dubbedParam = if (filterState.audio == "dubbed") "true" else null
                val subtitledParam = if (filterState.audio == "subtitled") "true" else null
                val genresParam = if (filterState.genres.isNotEmpty()) filterState.genres.joinToString(",") else null
                val countriesParam = if (filterState.countries.isNotEmpty()) filterState.countries.joinToString(",") else null
                val yearFromParam = if (filterState.isYearFilterActive()) filterState.yearFrom else null
                val yearToParam = if (filterState.isYearFilterActive()) filterState.yearTo else null
                val minRatingParam = if (filterState.minRating > 0f) filterState.minRating else null
                val maxRatingParam = if (filterState.maxRating < 10f) filterState.maxRating else null

                val normalizedQuery = if (currentQuery.isNotEmpty()) currentQuery else null

                val response = ApiClient.service.searchMovies(
                    query = normalizedQuery,
                    type = typeParam,
                    genre = genresParam,
                    country = countriesParam,
                    dubbed = dubbedParam,
                    subtitled = subtitledParam,
                    yearFrom = yearFromParam,
                    yearTo = yearToParam,
                    sort = filterState.sort,
                    minRating = minRatingParam,
                    maxRating = maxRatingParam,
                    minVotes = null,
                    page = cursorPage,
                    pageSize = PAGE_SIZE
                )

                // The loader and the flag are cleared before the response is inspected, so every
                // non-throwing path releases the lock.
                pbSearchLazyLoading.visibility = View.GONE
                isLoadingMore = false

                if (response.isSuccessful && response.body() != null) {
                    val pagingData = response.body()!!
                    val resultsList = pagingData.items

                    // Deduplicate items based on id to avoid duplication overlays
                    val currentIds = currentResults.map { it.id }.toSet()
                    // Only unseen ids are kept. For example, if the grid holds ids {1, 2, 3} and
                    // the page returns 3 and 4, only 4 is appended.
                    val filteredNewItems = resultsList.filter { it.id !in currentIds }

                    if (filteredNewItems.isNotEmpty()) {
                        currentResults.addAll(filteredNewItems)
                        gridAdapter.addData(filteredNewItems)
                        // currentPage is advanced only together with the appended items.
                        currentPage = cursorPage

                        // Update label count value
                        val itemCount = pagingData.total ?: currentResults.size
                        // The count shows the server total when available, otherwise the number of
                        // items now loaded.
                        tvResultsCount.text = "$itemCount عنوان یافت شد"
                    }

                    // If the last appended page contains fewer entries or hasMore = false, flag last page to avoid extra loads
                    isLastPage = !(pagingData.hasMore != false && resultsList.isNotEmpty() && resultsList.size >= PAGE_SIZE)
                } else {
                    // An error status stops paging until the next triggerSearch resets isLastPage.
                    isLastPage = true
                }
            } catch (e: Exception) {
                // On an exception, isLastPage is left unchanged, so the next qualifying scroll
                // retries the same page number.
                pbSearchLazyLoading.visibility = View.GONE
                isLoadingMore = false
            }
        }
    }

    /**
     * The current filterState goes to AdvancedFilterActivity. The edited state comes back through
     * filterLauncher, which merges it and starts a new search.
     */
    private fun showAdvancedFilterDialog() {
        val intent = AdvancedFilterActivity.createIntent(this, filterState)
        filterLauncher.launch(intent)
    }
}
