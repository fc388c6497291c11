/*
 * Checks lazy paging in the archive grid and in search. A scroll to the end asks for the next page
 * and shows the lazy spinner. A page that fails while the stub is stopped is asked for again once
 * a new stub runs. The stub's catalogue gives a 24-item first page and 30 items in all, so the
 * second page adds 6 and a further scroll must ask for nothing.
 */
package com.ralnemex.browse

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ralnemex.R
import com.ralnemex.stubs.BackendStub
import com.ralnemex.testing.AppTest
import com.ralnemex.ui.archive.ArchiveActivity
import com.ralnemex.ui.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class PagingTest : AppTest() {

    /** Scrolls to the end of [grid]; true when that asked for another page (its spinner shows). */
    private fun scrollAsksMore(grid: RecyclerView, spinner: View): Boolean {
        // Scrolling far up and then far down always ends at the bottom, even when the list already
        // sits there, so each call produces a fresh scroll to the end.
        grid.scrollBy(0, -20_000)
        grid.scrollBy(0, 20_000)
        return spinner.visibility == View.VISIBLE
    }

    @Test
    fun archiveRetriesAFailedPageAndStopsAtTheEnd() {
        signIn()
        val archive = Robolectric.buildActivity(ArchiveActivity::class.java,
            Intent(app, ArchiveActivity::class.java).putExtra("EXTRA_ARCHIVE_TITLE", "همه")).setup().get()
        val grid = archive.findViewById<RecyclerView>(R.id.rvArchiveTabGrid)
        val spinner = archive.findViewById<View>(R.id.pbArchiveTabLazyLoading)
        waitFor("the first page") { grid.adapter?.itemCount == 24 }

        stub.stop()
        // With the server down the scroll still asks for page two. Once the spinner hides, the
        // count stays at 24, showing that the failed page added nothing.
        assertEquals(true, scrollAsksMore(grid, spinner))
        waitFor("the failed page") { spinner.visibility == View.GONE }
        assertEquals(24, grid.adapter?.itemCount)

        stub = BackendStub.start(0)
        System.setProperty("ralnemex.api.base_url", stub.baseUrl())
        // Retried inside waitFor because the failed request may still be finishing; a true result
        // means the same page was requested again.
        waitFor("the failed page asked for again") { scrollAsksMore(grid, spinner) }
        waitFor("the second page") { grid.adapter?.itemCount == 30 }
        // At 30 items the end has been reached, so another scroll must leave the spinner hidden.
        assertEquals(false, scrollAsksMore(grid, spinner))
    }

    @Test
    fun searchPagesToItsEnd() {
        signIn()
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val results = search.findViewById<RecyclerView>(R.id.rvSearchResults)
        val spinner = search.findViewById<View>(R.id.pbSearchLazyLoading)
        search.findViewById<EditText>(R.id.etSearchInput).setText("e")
        // Moves the main looper's clock past the input pause so the query is sent before the wait
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        waitFor("the first page") { results.isShown && results.adapter?.itemCount == 24 }
        waitFor("the next page asked for") { scrollAsksMore(results, spinner) }
        waitFor("the second page") { results.adapter?.itemCount == 30 && spinner.visibility == View.GONE }
        assertEquals(false, scrollAsksMore(results, spinner))
    }
}
