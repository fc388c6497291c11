/*
 * Checks that the watch-history screen joins the server's history with the device's
 * recently-viewed list, opens a title, and clears both. Server history is seeded in the stub and a
 * second title is added locally before the screen is built, so a grid of two items proves the
 * merge. Clearing then runs twice. Online, the server entry, the local list and a success toast
 * must all go. With the stub stopped, only the local list empties and no toast may show.
 */
package com.ralnemex.account

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ralnemex.R
import com.ralnemex.data.model.MovieItem
import com.ralnemex.data.profile.RecentlyViewedManager
import com.ralnemex.stubs.StubState
import com.ralnemex.testing.AppTest
import com.ralnemex.ui.detail.DetailActivity
import com.ralnemex.ui.history.WatchHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class HistoryJobTest : AppTest() {
    @Test
    fun historyMergesOpensAndClears() {
        signIn()
        // Progress of 60,000 out of 600,000 ms puts movie 101 a tenth of the way in, and
        // updatedAtMs is set to now so the entry counts as recent.
        stub.state().history["09121234567"] = linkedMapOf("101:null:null" to StubState.Progress().apply {
            movieId = 101; positionMs = 60_000; durationMs = 600_000; updatedAtMs = System.currentTimeMillis()
        })
        val orchard = MovieItem(id = 102, sourceId = 0, title = "The Quiet Orchard", originalTitle = null, posterUrl = null,
            backdropUrl = null, year = 2020, imdbRating = null, mediaType = "movie", isFeatured = false, genres = null)
        RecentlyViewedManager.addRecentlyViewed(app, orchard)

        val a = Robolectric.buildActivity(WatchHistoryActivity::class.java).setup().get()
        val grid = a.findViewById<RecyclerView>(R.id.rvHistoryGrid)
        waitFor("server history merged") { grid.adapter?.itemCount == 2 }
        val texts = screenTexts(a)
        // The server's title must be found and come before the locally viewed one; indexOf gives
        // -1 when a text is missing, which fails the range check, and the message prints every
        // screen text.
        assertTrue(texts.toString(), texts.indexOf("Iron Harbor") in 0 until texts.indexOf("The Quiet Orchard"))

        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val open = shadowOf(a).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, open.component?.className)
        // Position 0 is the server entry, so clicking it must start the detail screen for movie
        // 101.
        assertEquals(101, open.getIntExtra("EXTRA_MOVIE_ID", 0))

        a.findViewById<View>(R.id.btnHistoryClear).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogPositive).performClick()
        waitFor("history cleared") { a.findViewById<View>(R.id.layoutHistoryEmpty).visibility == View.VISIBLE }
        assertEquals(null, stub.state().history["09121234567"])
        assertTrue(RecentlyViewedManager.getRecentlyViewed(app).isEmpty())
        assertEquals("تاریخچه تماشای شما با موفقیت پاک شد", ShadowToast.getTextOfLatestToast())

        // Offline, the server keeps its history, so no success is reported.
        ShadowToast.reset()
        // A local entry is added again so the offline clear has something to remove.
        RecentlyViewedManager.addRecentlyViewed(app, orchard)
        // Stopping the stub makes the server call fail; the toast reset just above means the zero
        // count below sees only toasts from the offline run.
        stub.stop()
        val offline = Robolectric.buildActivity(WatchHistoryActivity::class.java).setup().get()
        offline.findViewById<View>(R.id.btnHistoryClear).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogPositive).performClick()
        // The empty view must appear once the local list is gone, even though the server call
        // failed.
        waitFor("local history cleared") { offline.findViewById<View>(R.id.layoutHistoryEmpty).visibility == View.VISIBLE }
        assertEquals(0, ShadowToast.shownToastCount())
    }
}
