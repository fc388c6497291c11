/*
 * Tests the archive list reached from home in two ways. The first is a feed section's view-all
 * link, with paging, filtering and reset. The second is the top-250 tab, with its movie and series
 * pages. Filtering goes through a helper that opens the filter screen from the intent the archive
 * started, lets a lambda change it and hands the result back by hand. Item counts mark each server
 * answer: 24 for a first page, 30 after the second and 2 after the filters.
 */
package com.ralnemex.browse

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ralnemex.R
import com.ralnemex.testing.AppTest
import com.ralnemex.ui.archive.ArchiveActivity
import com.ralnemex.ui.filter.AdvancedFilterActivity
import com.ralnemex.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ArchiveTest : AppTest() {

    private fun grid(a: Activity) = a.findViewById<RecyclerView>(R.id.rvArchiveTabGrid)
    /**
     * -1 stands for no adapter yet, a value that no wait condition matches.
     */
    private fun count(a: Activity) = grid(a).adapter?.itemCount ?: -1

    /** Opens the filter screen from [archive], lets [edit] work on it, and hands its result back. */
    private fun filter(archive: ArchiveActivity, edit: (AdvancedFilterActivity) -> Unit) {
        archive.findViewById<View>(R.id.btnArchiveFilter).performClick()
        val intent = startedBy(archive)!!
        val screen = Robolectric.buildActivity(AdvancedFilterActivity::class.java, intent).setup().get()
        // Waits until the year wheel has a height, since the wheels are turned only after layout.
        waitFor("the filter screen") { screen.findViewById<View>(R.id.wheelYearFrom).height > 0 }
        edit(screen)
        // Finishes the screen if the lambda did not, then delivers whatever result it set, since
        // Robolectric does not pass results on its own.
        if (!screen.isFinishing) screen.finish()
        shadowOf(archive).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    @Test
    fun seeAllPagesOnScrollFiltersAndResets() {
        signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitFor("the feed") { findText(home.window.decorView, "برترین‌های تاریخ سینما") != null }
        var row: View = findText(home.window.decorView, "برترین‌های تاریخ سینما")!!
        // Climbs the parents of the section title until one contains the view-all button, which
        // sits on the section row rather than on the title.
        while (row.findViewById<View>(R.id.btnSectionViewAll) == null) row = row.parent as View
        row.findViewById<View>(R.id.btnSectionViewAll).performClick()

        val archive = Robolectric.buildActivity(ArchiveActivity::class.java, startedBy(home)).setup().get()
        waitFor("the first page") { count(archive) == 24 }
        grid(archive).scrollBy(0, 20_000)
        // The second page adds six titles, 24 + 6 = 30.
        waitFor("the second page") { count(archive) == 30 }

        filter(archive) { f ->
            clickText(f.window.decorView, "همه ژانرها")
            pickInSheet("درام", "انیمه")
            clickText(f.window.decorView, "همه کشورها")
            pickInSheet("هند", "ژاپن")
            // The year wheel starts at 1950, so 2021 - 1950 = 71 steps reach 2021.
            turnWheel(f.findViewById(R.id.wheelYearFrom), 2021 - 1950)
            // The rating wheel moves in tenths of a point from 0, so 70 steps set a minimum of
            // 7.0.
            turnWheel(f.findViewById(R.id.wheelRatingFrom), 70)
            f.findViewById<View>(R.id.tabAudioDubbed).performClick()
            f.findViewById<View>(R.id.tabSortNewest).performClick()
            f.findViewById<View>(R.id.btnApplyFilters).performClick()
        }
        // Only two titles pass all the choices together.
        waitFor("the filtered list") { count(archive) == 2 }
        // Each choice narrows the list; newest first.
        assertEquals(listOf("Moonlit Academy", "Spirit of the Cedar"),
            screenTexts(archive).filter { it == "Moonlit Academy" || it == "Spirit of the Cedar" })
        // The dot by the filter button shows that a filter is in force.
        assertEquals(View.VISIBLE, archive.findViewById<View>(R.id.viewFilterActiveDot).visibility)

        // A reset from the header must bring back an unfiltered first page of 24.
        filter(archive) { f -> f.findViewById<View>(R.id.btnResetAllFiltersHeader).performClick() }
        waitFor("the whole list again") { count(archive) == 24 }
    }

    @Test
    fun top250TabListsMoviesAndSeriesByRating() {
        signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.tabTop250).performClick()
        val archive = Robolectric.buildActivity(ArchiveActivity::class.java, startedBy(home)).setup().get()
        val pager = archive.findViewById<ViewPager2>(R.id.vpArchivePages)
        // Reads the titles on the current pager page: ViewPager2's first child is its inner
        // RecyclerView, whose holder at currentItem is that page; the result is empty until the
        // page exists.
        val titles = {
            val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)
            page?.let { visibleTexts(it.itemView).filter { t -> t in TOP } }.orEmpty()
        }
        waitFor("the movies tab") { titles().size == 2 }
        // Titles are listed by rating, highest first.
        assertEquals(listOf("Harvest Moon Kitchen", "Glass Meridian"), titles())
        assertEquals(View.GONE, archive.findViewById<View>(R.id.btnArchiveFilter).visibility)

        // Switching the type tab slides the pager, so titles read afterwards come from the series
        // page.
        archive.findViewById<View>(R.id.btnTypeSeries).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the pager slides over
        waitFor("the series tab") { titles().size == 2 }
        assertEquals(listOf("Han River Files", "Palace of Winds"), titles())
    }

    private companion object {
        /**
         * Only these titles are kept from a page, so other text on it does not affect the
         * comparisons.
         */
        val TOP = setOf("Harvest Moon Kitchen", "Glass Meridian", "Han River Files", "Palace of Winds")
    }
}
