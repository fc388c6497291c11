/*
 * Follows the actors tab from the home screen through paging, name search and an actor's titles.
 * The actors screen is built from the intent the tab click started, and its grid is scrolled to
 * pull in a second page. The search field is then filled and the typing pause run off. The single
 * match opens an archive of that actor's titles.
 */
package com.ralnemex.browse

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ralnemex.R
import com.ralnemex.testing.AppTest
import com.ralnemex.ui.actors.ActorsActivity
import com.ralnemex.ui.archive.ArchiveActivity
import com.ralnemex.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ActorsTest : AppTest() {

    @Test
    fun actorsPageSearchByNameAndOpenTheirTitles() {
        signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.tabActors).performClick()
        // Builds the actors screen from the intent that the home tab click started.
        val actors = Robolectric.buildActivity(ActorsActivity::class.java, startedBy(home)).setup().get()
        val grid = actors.findViewById<RecyclerView>(R.id.rvActorsGrid)
        // A full first page holds 24 actors; scrolling far past the end asks for the next page,
        // and 26 means the second page brought the last two.
        waitFor("the first page") { grid.adapter?.itemCount == 24 }
        grid.scrollBy(0, 20_000)
        val spinner = actors.findViewById<View>(R.id.pbActorsLazyLoading)
        waitFor("the second page") { grid.adapter?.itemCount == 26 && spinner.visibility == View.GONE }
        grid.scrollBy(0, 20_000)
        // A further scroll must leave the spinner hidden, since no page follows.
        assertEquals("no page after the last", View.GONE, spinner.visibility)

        actors.findViewById<View>(R.id.btnToggleSearch).performClick()
        // Lower-case input must still find the actor, so the search matches without regard to
        // case.
        actors.findViewById<EditText>(R.id.etActorSearch).setText("yuna")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // the typing pause
        waitFor("the one match") { grid.adapter?.itemCount == 1 && findText(grid, "Yuna Seol") != null }

        clickText(grid, "Yuna Seol")
        val archive = Robolectric.buildActivity(ArchiveActivity::class.java, startedBy(actors)).setup().get()
        val titles = setOf("Seoul Night Run", "Harvest Moon Kitchen", "Han River Files")
        waitFor("her titles") { screenTexts(archive).count { it in titles } == 3 }
        // The filter button is hidden on an actor's archive.
        assertEquals(View.GONE, archive.findViewById<View>(R.id.btnArchiveFilter).visibility)
    }
}
