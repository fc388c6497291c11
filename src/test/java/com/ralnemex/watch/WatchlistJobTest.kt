/*
 * Checks the bookmark toggle on the details screen from end to end. Each toggle must reach the
 * backend's per-account watchlist and show in the bookmarks tab of HomeActivity, split into all,
 * movies and series pages. When the server is down, the label must stay as it was and an error
 * toast must appear.
 */
package com.ralnemex.watch

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ralnemex.R
import com.ralnemex.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class WatchlistJobTest : WatchTest() {

    @Test
    fun toggleOnDetailsShowsInBookmarksTabByFilter() {
        signIn()
        for (id in listOf(101, 121, 102)) {
            val d = openDetail(id)
            d.findViewById<View>(R.id.layoutRatingPill).performClick()
            // The label only changes after the call returns, so each toggle waits for it.
            waitFor("bookmarked $id") { d.findViewById<TextView>(R.id.tvCapsuleWatchlist).text == "نشان\nشده" }
        }
        val d = openDetail(102)
        assertEquals("نشان\nشده", d.findViewById<TextView>(R.id.tvCapsuleWatchlist).text)
        d.findViewById<View>(R.id.layoutRatingPill).performClick()
        waitFor("removed 102") { d.findViewById<TextView>(R.id.tvCapsuleWatchlist).text == "نشان\nکردن" }
        // Removing 102 must leave exactly 101 and 121 in the account's watchlist on the server.
        assertEquals(setOf(101, 121), stub.state().watchlists["09121234567"])

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.navTabBookmarks).performClick()
        val pager = home.findViewById<ViewPager2>(R.id.vpBookmarksPages)
        // Each pager page is one row of the pager's inner RecyclerView and holds its own list.
        // row() waits until that page is laid out.
        fun page(i: Int) = row(pager.getChildAt(0) as RecyclerView, i).findViewById<RecyclerView>(R.id.rvBookmarksTab)
        waitFor("bookmarks") { page(0).adapter!!.itemCount == 2 }
        val expected = mapOf(R.id.tabBookmarkAll to 0, R.id.tabBookmarkMovies to 1, R.id.tabBookmarkSeries to 2)
        for ((tab, index) in expected) {
            home.findViewById<View>(tab).performClick()
            waitFor("filter $index") { pager.currentItem == index }
        }
        // The all page holds both bookmarks; the movies and series pages hold one each.
        assertEquals(listOf(2, 1, 1), (0..2).map { page(it).adapter!!.itemCount })
        assertTrue(visibleTexts(row(page(1), 0)).contains("Iron Harbor"))
        assertTrue(visibleTexts(row(page(2), 0)).contains("Crimson Valley"))

        // Offline, the toggle fails: the bookmark stays as it was and no success is shown.
        stub.stop()
        ShadowToast.reset()
        d.findViewById<View>(R.id.layoutRatingPill).performClick()
        waitFor("the answer") { ShadowToast.shownToastCount() > 0 }
        assertEquals("خطا در اتصال به سرور.", ShadowToast.getTextOfLatestToast())
        assertEquals("نشان\nکردن", d.findViewById<TextView>(R.id.tvCapsuleWatchlist).text)
    }
}
