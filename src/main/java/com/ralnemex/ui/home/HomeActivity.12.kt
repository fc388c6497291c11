package com.ralnemex.ui.home

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ralnemex.R
import com.ralnemex.data.model.MovieItem
import com.ralnemex.ui.detail.SegmentedSlidingPillView
import com.ralnemex.util.SegmentedPagerHelper

class HomeActivity : AppCompatActivity() {

    private lateinit var bookmarksAdapterAll: BookmarksGridAdapter
    private lateinit var bookmarksAdapterMovies: BookmarksGridAdapter
    private lateinit var bookmarksAdapterSeries: BookmarksGridAdapter
    private lateinit var layoutBookmarksSegmented: LinearLayout
    private lateinit var viewBookmarksActivePill: SegmentedSlidingPillView
    private lateinit var tabBookmarkAll: TextView
    private lateinit var tabBookmarkMovies: TextView
    private lateinit var tabBookmarkSeries: TextView
    private lateinit var vpBookmarksPages: ViewPager2

    private lateinit var rvBookmarksAll: RecyclerView
    private lateinit var rvBookmarksMovies: RecyclerView
    private lateinit var rvBookmarksSeries: RecyclerView
    private lateinit var layoutEmptyBookmarksAll: View
    private lateinit var layoutEmptyBookmarksMovies: View
    private lateinit var layoutEmptyBookmarksSeries: View

    private var latestExtraBottomPadding = 0
    private var currentBookmarkFilter: String = "all"

    private fun setupBookmarksPage() {
        val inflater = layoutInflater

        // Each page is inflated with attachToRoot false, so the page view itself is returned and
        // not yet added to the pager.
        val pageAll = inflater.inflate(R.layout.page_home_bookmarks_tab, vpBookmarksPages, false)
        rvBookmarksAll = pageAll.findViewById(R.id.rvBookmarksTab)
        layoutEmptyBookmarksAll = pageAll.findViewById(R.id.layoutEmptyBookmarksTab)
        rvBookmarksAll.layoutManager = GridLayoutManager(this, 3)
        bookmarksAdapterAll = BookmarksGridAdapter(emptyList()) { movie -> openMovieDetails(movie) }
        rvBookmarksAll.adapter = bookmarksAdapterAll

        val pageMovies = inflater.inflate(R.layout.page_home_bookmarks_tab, vpBookmarksPages, false)
        rvBookmarksMovies = pageMovies.findViewById(R.id.rvBookmarksTab)
        layoutEmptyBookmarksMovies = pageMovies.findViewById(R.id.layoutEmptyBookmarksTab)
        rvBookmarksMovies.layoutManager = GridLayoutManager(this, 3)
        bookmarksAdapterMovies = BookmarksGridAdapter(emptyList()) { movie -> openMovieDetails(movie) }
        rvBookmarksMovies.adapter = bookmarksAdapterMovies

        val pageSeries = inflater.inflate(R.layout.page_home_bookmarks_tab, vpBookmarksPages, false)
        rvBookmarksSeries = pageSeries.findViewById(R.id.rvBookmarksTab)
        layoutEmptyBookmarksSeries = pageSeries.findViewById(R.id.layoutEmptyBookmarksTab)
        rvBookmarksSeries.layoutManager = GridLayoutManager(this, 3)
        bookmarksAdapterSeries = BookmarksGridAdapter(emptyList()) { movie -> openMovieDetails(movie) }
        rvBookmarksSeries.adapter = bookmarksAdapterSeries

        // The padding may have been computed before these pages existed, so it is applied again
        // now that all three lists are assigned.
        if (latestExtraBottomPadding > 0) {
            applyDownloadsAndBookmarksBottomPadding(latestExtraBottomPadding)
        }

        // One listener is shared by all three lists. A scroll with dy of 0 requests no update, and
        // reaching idle forces one final update.
        val bookmarksScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0) requestDockBlurUpdate()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) requestDockBlurUpdate(force = true)
            }
        }
        rvBookmarksAll.addOnScrollListener(bookmarksScrollListener)
        rvBookmarksMovies.addOnScrollListener(bookmarksScrollListener)
        rvBookmarksSeries.addOnScrollListener(bookmarksScrollListener)

        SegmentedPagerHelper.configurePager(vpBookmarksPages, listOf(pageAll, pageMovies, pageSeries), 2)
        // This jumps to the stored filter without animation, so the page opens already on that
        // tab.
        vpBookmarksPages.setCurrentItem(bookmarkFilterToIndex(currentBookmarkFilter), false)

        vpBookmarksPages.registerOnPageChangeCallback(object : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                updateBookmarkTabsInterpolated(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                // This must stay the inverse of bookmarkFilterToIndex. Any position other than 1
                // or 2 maps to "all".
                currentBookmarkFilter = when (position) {
                    1 -> "movies"
                    2 -> "series"
                    else -> "all"
                }
                // On selection, only the tab colors are snapped to the final page. The pill is not
                // scrubbed here.
                updateBookmarkTabsInterpolated(position, 0f, scrub = false)
                requestDockBlurUpdate(force = true)

            }
        })

        tabBookmarkAll.setOnClickListener { switchBookmarkFilter("all") }
        tabBookmarkMovies.setOnClickListener { switchBookmarkFilter("movies") }
        tabBookmarkSeries.setOnClickListener { switchBookmarkFilter("series") }

        // The pill is repositioned only while the pager is idle, so a layout pass during a swipe
        // does not override the pill position set by the drag.
        layoutBookmarksSegmented.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (vpBookmarksPages.scrollState == androidx.viewpager2.widget.ViewPager2.SCROLL_STATE_IDLE) {
                positionBookmarksPill(animate = false)
            }
        }
        updateBookmarkTabsUI(animate = false)
    }

    private fun bookmarkFilterToIndex(filter: String): Int =
        when (filter) {
            "movies" -> 1
            "series" -> 2
            else -> 0
        }

    /**
     * If the target page differs, only the pager is moved. onPageSelected then updates the filter
     * and the tabs, so nothing else is done here.
     */
    private fun switchBookmarkFilter(filter: String) {
        val targetIndex = bookmarkFilterToIndex(filter)
        if (vpBookmarksPages.currentItem != targetIndex) {
            vpBookmarksPages.setCurrentItem(targetIndex, true)
            return
        }
        // This is reached when the pager is already on the target page. The tabs are restyled only
        // if the stored filter string differs.
        if (currentBookmarkFilter != filter) {
            currentBookmarkFilter = filter
            updateBookmarkTabsUI(animate = true)
        }
    }

    private fun updateBookmarkTabsInterpolated(position: Int, positionOffset: Float, scrub: Boolean = true) {
        // This returns without effect until both lateinit views are assigned, because pager
        // callbacks may fire before that.
        if (!::layoutBookmarksSegmented.isInitialized || !::viewBookmarksActivePill.isInitialized) return
        val tabs = listOf(tabBookmarkAll, tabBookmarkMovies, tabBookmarkSeries)
        val inactive = ContextCompat.getColor(this, R.color.text_secondary)
        val active = Color.WHITE
        // For example, position 1 with offset 0.4 gives 1.4, between "movies" and "series". The
        // value is clamped to 0..2 for three tabs.
        val animationPos = (position + positionOffset).coerceIn(0f, (tabs.size - 1).toFloat())
        tabs.forEachIndexed { i, tv ->
            val w = SegmentedPagerHelper.weightForTab(i, animationPos)
            tv.setTextColor(SegmentedPagerHelper.blendColor(inactive, active, w))
        }
        if (scrub) {
            SegmentedPagerHelper.scrubPill(
                viewBookmarksActivePill,
                layoutBookmarksSegmented,
                tabs,
                position,
                positionOffset,
                ContextCompat.getColor(this, R.color.secondary_accent)
            )
        }
    }

    private fun updateBookmarkTabsUI(animate: Boolean) {
        // All three tabs get the same bold face. The selected tab is set apart only by color and
        // the pill.
        val peyda = ResourcesCompat.getFont(this, R.font.peyda)
        listOf(
            tabBookmarkAll to "all",
            tabBookmarkMovies to "movies",
            tabBookmarkSeries to "series"
        ).forEach { (tv, _) ->
            tv.setTypeface(peyda, Typeface.BOLD)
        }

        updateBookmarkTabsInterpolated(
            position = bookmarkFilterToIndex(currentBookmarkFilter),
            positionOffset = 0f,
            scrub = false
        )
        positionBookmarksPill(animate)
    }

}
