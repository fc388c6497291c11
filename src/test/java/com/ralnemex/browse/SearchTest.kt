/*
 * Walks a search session that starts from the home header. It types a query and narrows it to
 * series through the advanced filter screen. It then opens a result's detail and finally reaches
 * the empty state. Results come from the stub, so each step waits on the result count. The filter
 * screen's answer is handed back with receiveResult, because Robolectric only records started
 * activities and never returns their results by itself.
 */
package com.ralnemex.browse

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralnemex.R
import com.ralnemex.testing.AppTest
import com.ralnemex.ui.detail.DetailActivity
import com.ralnemex.ui.filter.AdvancedFilterActivity
import com.ralnemex.ui.home.HomeActivity
import com.ralnemex.ui.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SearchTest : AppTest() {

    private fun type(search: SearchActivity, text: String) {
        search.findViewById<EditText>(R.id.etSearchInput).setText(text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)) // the typing pause
    }

    @Test
    fun typedSearchWithFilterOpensDetailAndShowsEmptyState() {
        signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btnHeaderSearch).performClick()
        // Builds SearchActivity from the intent the header button recorded, so it starts with
        // whatever extras home gave it.
        val search = Robolectric.buildActivity(SearchActivity::class.java, startedBy(home)).setup().get()
        val results = search.findViewById<RecyclerView>(R.id.rvSearchResults)

        type(search, "moon")
        waitFor("two results") { results.isShown && results.adapter?.itemCount == 2 }
        assertTrue(screenTexts(search).containsAll(listOf("Harvest Moon Kitchen", "Moonlit Academy")))

        search.findViewById<View>(R.id.btnOpenFilterModal).performClick()
        val intent = startedBy(search)!!
        val filter = Robolectric.buildActivity(AdvancedFilterActivity::class.java, intent).setup().get()
        filter.findViewById<View>(R.id.tabTypeSeries).performClick()
        filter.findViewById<View>(R.id.btnApplyFilters).performClick()
        // Delivers the filter activity's result code and data to search under the same request
        // intent, as the system would on return.
        shadowOf(search).receiveResult(intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        // Of the two "moon" matches only one is a series, so the count drops from 2 to 1.
        waitFor("the series only") { results.isShown && results.adapter?.itemCount == 1 }

        clickText(results, "Moonlit Academy")
        val detail = startedBy(search)!!
        assertEquals(DetailActivity::class.java.name, detail.component?.className)
        // The -1 default makes a missing extra fail the check; 122 is the stub's id for the
        // clicked title.
        assertEquals(122, detail.getIntExtra("EXTRA_MOVIE_ID", -1))

        type(search, "zzzz")
        val empty = search.findViewById<View>(R.id.layoutSearchEmpty)
        waitFor("the empty state") { empty.isShown }
        // The empty-state message must echo the query that found nothing.
        assertTrue(search.findViewById<TextView>(R.id.tvEmptyMessage).text.contains("zzzz"))
    }
}
