/*
 * Shows a paginated three-column grid of titles for an archive category chosen by the launching
 * intent. It uses either one page or, in Top 250 mode, a swipeable movie/series pair of pages.
 * onCreate binds views, then parseInitialIntent turns extras and title keywords into a
 * FilterState, locked options and the tab pages, and then setupListeners wires the filter button,
 * tab buttons and pager callbacks. Each ArchiveTabPage keeps its own fetch job, page cursor and
 * item list. fetchFilteredArchive resets that state and starts a first-page load, while the grid's
 * scroll listener calls loadMoreItems near the end. The selected* properties read and write
 * through filterState, so a filter result replaces all of them in one assignment.
 */
package com.ralnemex.ui.archive

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.facebook.shimmer.ShimmerFrameLayout
import com.ralnemex.R
import com.ralnemex.data.model.MovieItem
import com.ralnemex.ui.detail.DetailActivity
import com.ralnemex.ui.detail.SegmentedSlidingPillView
import com.ralnemex.ui.filter.AdvancedFilterActivity
import com.ralnemex.ui.filter.FilterLockedOptions
import com.ralnemex.ui.filter.FilterState
import com.ralnemex.ui.home.BookmarksGridAdapter
import java.io.Serializable
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ArchiveActivity : AppCompatActivity() {

    private lateinit var btnArchiveBack: ImageView
    private lateinit var tvArchiveTitle: TextView
    private lateinit var btnArchiveFilter: FrameLayout
    private lateinit var viewFilterActiveDot: View

    private lateinit var vpArchivePages: ViewPager2
    private val tabPages = mutableListOf<ArchiveTabPage>()

    // Sliding Tabs Pill references
    private lateinit var layoutArchiveTypeTabs: View
    private lateinit var viewTop250ActivePill: SegmentedSlidingPillView
    private lateinit var layoutTop250TabsContainer: LinearLayout
    private lateinit var btnTypeMovies: TextView
    private lateinit var btnTypeSeries: TextView

    /**
     * Also the minimum item count for paging: the scroll listener asks for more only once a grid
     * holds at least 24 items, so a shorter first page never triggers a load-more.
     */
    internal val PAGE_SIZE = 24
    /**
     * Set once in parseInitialIntent; the pager callbacks, tab buttons and filter result handler
     * all do nothing mode-specific unless it is true.
     */
    private var isTop250Mode: Boolean = false
    /**
     * Set from intent extras only; a non-blank actor or an actor id hides the filter button.
     */
    internal var selectedActor: String? = null
    internal var selectedActorId: Int? = null
    internal var selectedDirector: String? = null
    /**
     * Backing store for every selected* property below; it is replaced whole when the filter
     * screen returns a new state.
     */
    internal var filterState = FilterState()
    /**
     * Built in parseInitialIntent from the values the intent fixed. It is passed both to the
     * filter screen and to countActiveFilters.
     */
    private var lockedOptions = FilterLockedOptions()

    /**
     * Registered as a field initializer, so it exists before the activity starts, which the
     * Activity Result API requires.
     */
    private val filterLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            // API 33+ uses the typed lookup; older versions cast. In both paths, a missing or
            // non-FilterState extra yields null and the result is ignored.
            val returnedState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.data?.getSerializableExtra("extra_filter_state", FilterState::class.java)
            } else {
                @Suppress("DEPRECATION")
                result.data?.getSerializableExtra("extra_filter_state") as? FilterState
            }
            
            if (returnedState != null) {
                filterState = returnedState
                // Clearing hasLoadedOnce on both tabs makes onPageSelected and the drag prefetch
                // reload whichever tab is shown next with the new filter.
                if (isTop250Mode) {
                    // Force every tab to reload from page 1 after a new filter submission in Top 250 mode
                    tabPages.forEach { it.hasLoadedOnce = false }
                    
                    // Sync ViewPager2 current page & tabs to the updated type state
                    val targetPosition = if (selectedType == "series") 1 else 0
                    // Jumping without animation still fires onPageSelected, which may start a
                    // fetch. The fetch below then cancels that job through fetchJob and starts
                    // again.
                    if (vpArchivePages.currentItem != targetPosition) {
                        vpArchivePages.setCurrentItem(targetPosition, false)
                    }
                    updateTypeTabsUI(selectedType, false)
                }
                
                // Refreshes the dot before reloading so it matches the new state even while the
                // grid shows its skeleton.
                updateFilterActiveIndicator()
                val activeTab = getActiveTabPage()
                if (activeTab != null) {
                    // retainPreloaded is false, so the old items are cleared and the skeleton is
                    // shown while the filtered first page loads.
                    fetchFilteredArchive(activeTab, retainPreloaded = false)
                }
            }
        }
    }

    /**
     * Holds one pager page: its inflated views, its adapter and its own paging state, so the movie
     * and series tabs page independently.
     */
    class ArchiveTabPage(
        val fixedType: String?, // "movie", "series", or null (for single-tab mode where choice is dynamic)
        val root: View,
        val layoutSkeleton: ShimmerFrameLayout,
        val pbLoading: ProgressBar,
        val pbLazyLoading: ProgressBar,
        val layoutEmpty: View,
        val rvGrid: RecyclerView,
        val adapter: BookmarksGridAdapter
    ) {
        /**
         * Only first-page fetches are stored here; load-more coroutines are launched without being
         * kept.
         */
        var fetchJob: Job? = null
        /**
         * Set at the start of fetchFilteredArchive, not on success, so a page is not fetched again
         * on select or drag while its first load runs.
         */
        var hasLoadedOnce: Boolean = false
        /**
         * Reset to 1 on every fresh fetch; loadMoreItems requests currentPage + 1.
         */
        var currentPage: Int = 1
        /**
         * Set by loadMoreItems and cleared by fetchFilteredArchive; while true the scroll listener
         * and loadMoreItems start nothing.
         */
        var isLoadingMore: Boolean = false
        var isLastPage: Boolean = false
        /**
         * The same list instance is handed to adapter.updateData after each change.
         */
        val items: MutableList<MovieItem> = mutableListOf()
    }

    /**
     * Holds "movie", "series", "anime" or "all" as set in parseInitialIntent; in Top 250 mode only
     * "movie" or "series".
     */
    private var selectedType: String
        get() = filterState.type
        set(value) { filterState.type = value }

    internal var selectedGenre: String
        get() = filterState.genre
        set(value) { filterState.genre = value }

    internal var selectedSort: String
        get() = filterState.sort
        set(value) { filterState.sort = value }

    internal var selectedAudio: String
        get() = filterState.audio
        set(value) { filterState.audio = value }

    internal var selectedCountry: String
        get() = filterState.country
        set(value) { filterState.country = value }

    internal var selectedMinRating: Float
        get() = filterState.minRating
        set(value) { filterState.minRating = value }

    private var selectedQuality: String
        get() = filterState.quality
        set(value) { filterState.quality = value }

    private var selectedYear: String
        get() = filterState.year
        set(value) { filterState.year = value }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Force RTL layout and draw edge-to-edge behind transparent status & navigation bars
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        // Content is drawn under the system bars; InsetsHelper then pads the header top and the
        // grid bottom to keep content clear of them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT

        // Must come before initViews, whose findViewById calls need this layout.
        setContentView(R.layout.activity_archive)

        // This order matters: parseInitialIntent writes to views bound here. setupListeners runs
        // last, so the silent initial setCurrentItem fires no page callback.
        initViews()
        parseInitialIntent()
        setupListeners()
    }

    private fun initViews() {
        val layoutArchiveHeader = findViewById<View>(R.id.layoutArchiveHeader)
        // Apply top padding to the header container
        com.ralnemex.util.InsetsHelper.applyHeaderTopPadding(layoutArchiveHeader, 8f)

        btnArchiveBack = findViewById(R.id.btnArchiveBack)
        tvArchiveTitle = findViewById(R.id.tvArchiveTitle)
        btnArchiveFilter = findViewById(R.id.btnArchiveFilter)
        viewFilterActiveDot = findViewById(R.id.viewFilterActiveDot)

        vpArchivePages = findViewById(R.id.vpArchivePages)
        layoutArchiveTypeTabs = findViewById(R.id.layoutArchiveTypeTabs)
        viewTop250ActivePill = findViewById(R.id.viewTop250ActivePill)
        layoutTop250TabsContainer = findViewById(R.id.layoutTop250TabsContainer)
        btnTypeMovies = findViewById(R.id.btnTypeMovies)
        btnTypeSeries = findViewById(R.id.btnTypeSeries)

        btnArchiveBack.setOnClickListener { finish() }
    }

    private fun createTabPage(fixedType: String?): ArchiveTabPage {
        // Inflated with the pager as parent so layout params resolve, but not attached;
        // SegmentedPagerHelper receives the root views.
        val root = layoutInflater.inflate(R.layout.page_archive_tab, vpArchivePages, false)
        val rvGrid = root.findViewById<RecyclerView>(R.id.rvArchiveTabGrid)
        
        // Add dynamic bottom padding to RecyclerView content
        com.ralnemex.util.InsetsHelper.applyScrollBottomPadding(rvGrid, 96f)
        
        // Three columns; the load-more threshold below is counted in items, not rows.
        val layoutManager = GridLayoutManager(this, 3)
        rvGrid.layoutManager = layoutManager

        // Tapping a cell opens DetailActivity with both the id and the whole item.
        val adapter = BookmarksGridAdapter(mutableListOf()) { movie ->
            startActivity(Intent(this, DetailActivity::class.java).apply {
                putExtra("EXTRA_MOVIE_ID", movie.id)
                // The cast throws at run time if MovieItem is not Serializable.
                putExtra("EXTRA_MOVIE_ITEM", movie as Serializable)
            })
        }
        rvGrid.adapter = adapter

        val pageObj = ArchiveTabPage(
            fixedType = fixedType,
            root = root,
            layoutSkeleton = root.findViewById(R.id.layoutSkeletonArchiveTab),
            pbLoading = root.findViewById(R.id.pbArchiveTabLoading),
            pbLazyLoading = root.findViewById(R.id.pbArchiveTabLazyLoading),
            layoutEmpty = root.findViewById(R.id.layoutArchiveTabEmpty),
            rvGrid = rvGrid,
            adapter = adapter
        )

        // Pagination scroll listener bound to this tab page
        rvGrid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Example: with 24 items, first visible position 12 and 6 visible children, 12 + 6 =
            // 18 ≥ 24 − 6, so the next page is requested.
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                // Only downward scrolls count, so scrolling back up never triggers paging.
                if (dy > 0) {
                    val visibleItemCount = layoutManager.childCount
                    val totalItemCount = layoutManager.itemCount
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                    if (!pageObj.isLoadingMore && !pageObj.isLastPage) {
                        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 6) {
                            // A first position of −1 (no visible item) is excluded, as are grids
                            // shorter than PAGE_SIZE.
                            if (firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                                loadMoreItems(pageObj)
                            }
                        }
                    }
                }
            }
        })

        return pageObj
    }

    private fun parseInitialIntent() {
        // The fallback title also feeds every keyword match below.
        val title = intent.getStringExtra("EXTRA_ARCHIVE_TITLE") ?: "آرشیو عناوین"
        val typeArg = intent.getStringExtra("EXTRA_ARCHIVE_TYPE") ?: ""
        val genreArg = intent.getStringExtra("EXTRA_ARCHIVE_GENRE")
        val sortArg = intent.getStringExtra("EXTRA_ARCHIVE_SORT")
        tvArchiveTitle.text = title

        // The cast does not check element types; only the list type is verified.
        val preloadedItems = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("EXTRA_PRELOADED_ITEMS", java.util.ArrayList::class.java) as? java.util.ArrayList<MovieItem>
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("EXTRA_PRELOADED_ITEMS") as? java.util.ArrayList<MovieItem>
        }

        val audioArg = intent.getStringExtra("EXTRA_ARCHIVE_AUDIO")
        val countryArg = intent.getStringExtra("EXTRA_ARCHIVE_COUNTRY")
        val actorArg = intent.getStringExtra("EXTRA_ARCHIVE_ACTOR")
        // The default −1 and any non-positive id become null.
        val actorIdArg = intent.getIntExtra("EXTRA_ARCHIVE_ACTOR_ID", -1).let { if (it > 0) it else null }
        val directorArg = intent.getStringExtra("EXTRA_ARCHIVE_DIRECTOR")

        // The id is stored only together with a non-blank actor name.
        if (!actorArg.isNullOrBlank()) {
            selectedActor = actorArg
            selectedActorId = actorIdArg
        }
        if (!directorArg.isNullOrBlank()) {
            selectedDirector = directorArg
        }

        // Apply language / audio filter state
        if (!audioArg.isNullOrBlank()) {
            // An explicit audio extra wins; otherwise the type argument or a title keyword can
            // select dubbed audio.
            selectedAudio = audioArg
        } else if (typeArg == "dubbed" || title.contains("دوبله")) {
            selectedAudio = "dubbed"
        }

        // Apply country filter state
        if (!countryArg.isNullOrBlank()) {
            // An explicit country wins; otherwise the first matching title keyword group decides,
            // checked in the order written.
            selectedCountry = countryArg
        } else if (title.contains("کره\u200cای") || title.contains("کره ای") || title.contains("کره جنوبی")) {
            selectedCountry = "کره جنوبی"
        } else if (title.contains("ترکیه") || title.contains("ترکی")) {
            selectedCountry = "ترکیه"
        } else if (title.contains("آمریکا") || title.contains("هالیوود")) {
            selectedCountry = "آمریکا"
        }

        // Determine Top 250 mode
        isTop250Mode = intent.getBooleanExtra("EXTRA_IS_TOP_250", false) ||
                genreArg == "250 برتر تاریخ" ||
                title.contains("250") ||
                title.contains("۲۵۰")

        // Top 250 mode fixes genre, the genres list and rating sort, and hides the filter button.
        // Only the movie/series tab choice stays open.
        if (isTop250Mode) {
            selectedGenre = "250 برتر تاریخ"
            filterState.genres.clear()
            filterState.genres.add("250 برتر تاریخ")
            selectedSort = "rating"
            // Only an exact "series" selects series; for example "latest_series" gives "movie"
            // here.
            selectedType = if (typeArg == "series") "series" else "movie"
            btnArchiveFilter.visibility = View.GONE
            layoutArchiveTypeTabs.visibility = View.VISIBLE
            // Without animation, since the tabs may not be laid out yet; the pill is then
            // positioned after layout.
            updateTypeTabsUI(selectedType, false)
        } else {
            // Resolve base type
            selectedType = when {
                // Branches are tried in order: exact type names first, then substrings. For
                // example "anime_series" matches the "series" substring before the anime check and
                // becomes "series".
                typeArg == "movie" || typeArg == "latest_movies" || typeArg == "popular_movies" -> "movie"
                typeArg == "series" || typeArg == "latest_series" -> "series"
                typeArg.contains("series", true) -> "series"
                typeArg == "anime" || typeArg.contains("anime", true) -> "anime"
                // Title keywords are used only when the type argument matched nothing.
                title.contains("سینمایی") -> "movie"
                title.contains("سریال") -> "series"
                else -> "all"
            }

            // Configure initial filter state values
            if (!genreArg.isNullOrBlank()) {
                // A genre extra is taken as given; otherwise the first matching keyword branch
                // picks the genre, or "all".
                filterState.genre = genreArg
            } else {
                filterState.genre = when {
                    typeArg.contains("anime", true) || title.contains("انیمه") || title.contains("انیمیشن") -> "انیمه"
                    title.contains("اکشن") -> "اکشن"
                    title.contains("کمدی") -> "کمدی"
                    title.contains("درام") -> "درام"
                    title.contains("ترسناک") || title.contains("وحشت") -> "ترسناک"
                    title.contains("جنایی") -> "جنایی"
                    title.contains("عاشقانه") -> "عاشقانه"
                    title.contains("علمی تخیلی") -> "علمی تخیلی"
                    title.contains("فانتزی") -> "فانتزی"
                    title.contains("ماجراجویی") -> "ماجراجویی"
                    title.contains("هیجان انگیز") -> "هیجان انگیز"
                    title.contains("معمایی") -> "معمایی"
                    else -> "all"
                }
            }

            // A sort extra wins. Otherwise "popular_movies", "top_rated" or a matching title
            // keyword gives rating order, and anything else gives newest.
            filterState.sort = if (!sortArg.isNullOrBlank()) {
                sortArg
            } else {
                when {
                    typeArg == "popular_movies" || typeArg == "top_rated" || title.contains("محبوب") || title.contains("برترین") -> "rating"
                    else -> "newest"
                }
            }
        }

        // Determine if filter options should be hidden
        val hasActorFilter = !selectedActor.isNullOrBlank() || selectedActorId != null
        // Only Top 250 mode or an actor filter hides the button; a director alone leaves it
        // visible.
        if (isTop250Mode || hasActorFilter) {
            btnArchiveFilter.visibility = View.GONE
        } else {
            btnArchiveFilter.visibility = View.VISIBLE
        }

        // Configure locked options
        val isLockType = if (isTop250Mode) false else (selectedType != "all")
        // Each lock reflects a value set from the intent or title at this point, so the filter
        // screen treats those choices as fixed.
        lockedOptions = FilterLockedOptions(
            lockType = isLockType,
            lockAudio = filterState.audio != "all",
            lockGenre = filterState.genre != "all",
            lockCountry = filterState.country != "all"
        )
        // Called after lockedOptions is set, since the count takes the locks into account.
        updateFilterActiveIndicator()

        // Setup ViewPager2 pages & default visible page
        tabPages.clear()
        // Index 0 is movies and index 1 is series; every position-to-type mapping in this class
        // relies on that order.
        if (isTop250Mode) {
            val moviePage = createTabPage("movie")
            val seriesPage = createTabPage("series")
            tabPages.add(moviePage)
            tabPages.add(seriesPage)

            com.ralnemex.util.SegmentedPagerHelper.configurePager(vpArchivePages, tabPages.map { it.root }, offscreenPageLimit = 1)
            vpArchivePages.isUserInputEnabled = true

            val initialPosition = if (selectedType == "series") 1 else 0
            // Only the shown page is fetched now; the other loads on drag or selection.
            vpArchivePages.setCurrentItem(initialPosition, false) // Set initial page silently

            // Load preloaded items into the targeted page immediately to prevent loading spinner
            val activePage = tabPages[initialPosition]
            // Preloaded items fill the grid at once instead of showing a spinner.
            if (!preloadedItems.isNullOrEmpty()) {
                activePage.items.clear()
                activePage.items.addAll(preloadedItems)
                activePage.adapter.updateData(activePage.items)
            }

            val hasPreloaded = !preloadedItems.isNullOrEmpty()
            // With retainPreloaded true, the preloaded grid stays visible, but the cursor still
            // resets and page 1 is fetched again.
            fetchFilteredArchive(activePage, retainPreloaded = hasPreloaded)
        } else {
            val singlePage = createTabPage(null)
            tabPages.add(singlePage)
            
            com.ralnemex.util.SegmentedPagerHelper.configurePager(vpArchivePages, listOf(singlePage.root), offscreenPageLimit = 1)
            // Swiping is disabled because there is only one page.
            vpArchivePages.isUserInputEnabled = false

            if (!preloadedItems.isNullOrEmpty()) {
                singlePage.items.clear()
                singlePage.items.addAll(preloadedItems)
                singlePage.adapter.updateData(singlePage.items)
            }

            val hasPreloaded = !preloadedItems.isNullOrEmpty()
            // A null fixedType makes the query use selectedType at fetch time.
            fetchFilteredArchive(singlePage, retainPreloaded = hasPreloaded)
        }
    }

    /**
     * Returns null with no pages because coerceIn throws on an empty range; otherwise an
     * out-of-range currentItem is clamped to a valid index.
     */
    private fun getActiveTabPage(): ArchiveTabPage? {
        if (tabPages.isEmpty()) return null
        val pos = vpArchivePages.currentItem.coerceIn(tabPages.indices)
        return tabPages[pos]
    }

    private fun setupListeners() {
        btnArchiveFilter.setOnClickListener {
            showAdvancedFilterDialog()
        }

        // Tab button text click events
        btnTypeMovies.setOnClickListener {
            // Outside Top 250 mode these do nothing. The smooth scroll leads to onPageSelected,
            // which updates the type and loading state.
            if (isTop250Mode && vpArchivePages.currentItem != 0) {
                vpArchivePages.setCurrentItem(0, true)
            }
        }
        btnTypeSeries.setOnClickListener {
            if (isTop250Mode && vpArchivePages.currentItem != 1) {
                vpArchivePages.setCurrentItem(1, true)
            }
        }

        // Re-align the pill whenever the tab container is laid out while the pager is idle
        layoutTop250TabsContainer.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (isTop250Mode && vpArchivePages.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                // Repositions the pill after layout changes, including the first layout. It is
                // skipped while dragging or settling so it does not fight the scrubbing.
                updateTypeTabsUI(selectedType, animate = false)
            }
        }

        // ViewPager2 paging tracker callbacks
        vpArchivePages.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Example: position 0 with offset 0.4 gives 0.4, so series gets weight 0.4 and movies
            // 0.6 in the color blend and pill scrub.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (!isTop250Mode) return
                val scrollProgress = (position + positionOffset).coerceIn(0f, 1f)
                updateTypeTabsInterpolated(scrollProgress, scrub = true)
            }

            override fun onPageScrollStateChanged(state: Int) {
                // With two pages, the neighbor is simply the other page. It is prefetched only if
                // it was never loaded and no fetch is running.
                if (isTop250Mode && tabPages.size >= 2 && state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    // Prefetch data when the finger goes down, without disturbing current loads
                    val neighborPosition = if (vpArchivePages.currentItem == 0) 1 else 0
                    val targetPage = tabPages[neighborPosition]
                    if (!targetPage.hasLoadedOnce && targetPage.fetchJob?.isActive != true) {
                        fetchFilteredArchive(targetPage, retainPreloaded = false)
                    }
                }
            }

            // Keeps filterState.type in step with the visible tab, so a later filter submission
            // uses the tab the user is on.
            override fun onPageSelected(position: Int) {
                if (!isTop250Mode) return
                val activeTabType = if (position == 1) "series" else "movie"
                selectedType = activeTabType

                updateTypeTabTypefaces(position == 1)
                updateTypeTabsInterpolated(position.toFloat(), scrub = false)

                val page = tabPages.getOrNull(position) ?: return
                if (!page.hasLoadedOnce && page.fetchJob?.isActive != true) {
                    fetchFilteredArchive(page, retainPreloaded = false)
                }
            }
        })
    }

    /**
     * Passing the current typeface keeps its family and only changes the bold style.
     */
    private fun updateTypeTabTypefaces(isSeries: Boolean) {
        btnTypeSeries.setTypeface(btnTypeSeries.typeface, if (isSeries) Typeface.BOLD else Typeface.NORMAL)
        btnTypeMovies.setTypeface(btnTypeMovies.typeface, if (!isSeries) Typeface.BOLD else Typeface.NORMAL)
    }

    /**
     * p = 0 means movies fully active and p = 1 means series. The pill is scrubbed only during
     * drags, as one offset from tab 0, since there are two tabs.
     */
    private fun updateTypeTabsInterpolated(position: Float, scrub: Boolean) {
        val p = position.coerceIn(0f, 1f)
        val inactiveColor = android.graphics.Color.parseColor("#94A3B8")
        val activeColor = android.graphics.Color.WHITE

        btnTypeMovies.setTextColor(com.ralnemex.util.SegmentedPagerHelper.blendColor(inactiveColor, activeColor, 1f - p))
        btnTypeSeries.setTextColor(com.ralnemex.util.SegmentedPagerHelper.blendColor(inactiveColor, activeColor, p))

        if (scrub) {
            val buttons = listOf<TextView>(btnTypeMovies, btnTypeSeries)
            com.ralnemex.util.SegmentedPagerHelper.scrubPill(
                pillView = viewTop250ActivePill,
                tabsContainer = layoutTop250TabsContainer,
                tabs = buttons,
                position = 0,
                positionOffset = p,
                fromColor = android.graphics.Color.parseColor("#FF3B5C")
            )
        }
    }

    /**
     * Snaps colors and weights to the chosen tab, then moves the pill either at once or with
     * animation.
     */
    private fun updateTypeTabsUI(type: String, animate: Boolean = true) {
        val isSeries = type == "series"
        val target = if (isSeries) btnTypeSeries else btnTypeMovies
        
        updateTypeTabTypefaces(isSeries)
        updateTypeTabsInterpolated(if (isSeries) 1f else 0f, scrub = false)

        val alignAndRunPill = {
            if (target.width > 0) {
                // Converts the tab's left edge into the pill's coordinates by adding the offset
                // between container and pill. Example: 120 + (16 − 0) = 136.
                val targetX = target.left.toFloat() + (layoutTop250TabsContainer.left.toFloat() - viewTop250ActivePill.left.toFloat())
                if (animate) {
                    viewTop250ActivePill.animateTo(targetX, target.width.toFloat(), android.graphics.Color.parseColor("#FF3B5C"), animate = true)
                } else {
                    viewTop250ActivePill.setPillDirect(targetX, target.width.toFloat(), android.graphics.Color.parseColor("#FF3B5C"))
                }
            }
        }
        // Before layout the widths are 0, so alignment is posted once. If the tab is still
        // unmeasured then, nothing moves and the layout listener aligns the pill later.
        if (layoutTop250TabsContainer.width > 0 && target.width > 0) {
            alignAndRunPill.invoke()
        } else {
            layoutTop250TabsContainer.post(alignAndRunPill)
        }
    }

    private fun updateFilterActiveIndicator() {
        val count = filterState.countActiveFilters(lockedOptions)
        // The dot shows for any nonzero count returned with lockedOptions applied.
        viewFilterActiveDot.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    private fun showAdvancedFilterDialog() {
        // The current state and locks go to the filter screen; its result comes back in
        // filterLauncher.
        val intent = AdvancedFilterActivity.createIntent(this, filterState, lockedOptions)
        filterLauncher.launch(intent)
    }

    private fun fetchFilteredArchive(page: ArchiveTabPage, retainPreloaded: Boolean) {
        // Cancels this page's previous first-page fetch before resetting its cursor to page 1.
        page.fetchJob?.cancel()
        page.isLoadingMore = false
        page.currentPage = 1
        page.isLastPage = false
        page.hasLoadedOnce = true
        
        // When preloaded items are kept, the current views are left as they are. Otherwise the
        // grid is cleared and only the shimmer skeleton is shown.
        if (!retainPreloaded) {
            page.items.clear()
            page.adapter.updateData(page.items)
            
            page.layoutSkeleton.visibility = View.VISIBLE
            page.layoutSkeleton.startShimmer()
            page.rvGrid.visibility = View.GONE
            page.pbLoading.visibility = View.GONE
            page.layoutEmpty.visibility = View.GONE
            page.pbLazyLoading.visibility = View.GONE
        }

        // The type is read now, so fixed Top 250 tabs ignore selectedType while the single page
        // follows it.
        val queryType = page.fixedType ?: selectedType
        page.fetchJob = lifecycleScope.launch {
            // Delegates to the overload that takes the query type, page and retain flag.
            fetchFilteredArchive(queryType, page, retainPreloaded)
        }
    }

    private fun loadMoreItems(page: ArchiveTabPage) {
        // Scroll events arrive repeatedly, so this guard stops duplicate requests before the first
        // one returns.
        if (page.isLoadingMore || page.isLastPage) return
        page.isLoadingMore = true
        page.pbLazyLoading.visibility = View.VISIBLE

        // nextPage is fixed before launch. currentPage changes only after a successful response.
        val nextPage = page.currentPage + 1
        val queryType = page.fixedType ?: selectedType

        // This job is not kept in fetchJob, so a later fetchFilteredArchive does not cancel it; it
        // only clears isLoadingMore.
        lifecycleScope.launch {
            loadMoreItems(queryType, nextPage, page)
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every cell on every tab when the activity returns to the foreground, for example
        // after DetailActivity closes.
        tabPages.forEach { it.adapter.notifyDataSetChanged() }
    }
}
