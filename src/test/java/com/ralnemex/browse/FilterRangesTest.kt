/*
 * Checks two rules of the advanced filter screen. Its wheels must never leave a range whose lower
 * end is above its upper end. A genre fixed by the launching archive must stay hidden and survive
 * a reset. Each check reads the FilterState that the screen sets in its result intent.
 */
package com.ralnemex.browse

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.ralnemex.R
import com.ralnemex.testing.AppTest
import com.ralnemex.ui.archive.ArchiveActivity
import com.ralnemex.ui.filter.AdvancedFilterActivity
import com.ralnemex.ui.filter.FilterState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FilterRangesTest : AppTest() {

    /**
     * Reads the FilterState stored under EXTRA_FILTER_STATE; the cast fails the test if it is
     * missing or of another type.
     */
    private fun result(screen: AdvancedFilterActivity) =
        shadowOf(screen).resultIntent.getSerializableExtra(AdvancedFilterActivity.EXTRA_FILTER_STATE) as FilterState

    @Test
    fun wheelsKeepFromNotAboveTo() {
        val screen = Robolectric.buildActivity(AdvancedFilterActivity::class.java,
            AdvancedFilterActivity.createIntent(app, FilterState())).setup().get()
        waitFor("the wheels") { screen.findViewById<View>(R.id.wheelYearTo).height > 0 }
        // The upper year starts at 2026, so -26 steps bring it down to 2000.
        turnWheel(screen.findViewById(R.id.wheelYearTo), 2000 - 2026)
        // Raising the lower year to 2010 passes the upper 2000, and the expected range is 2010 to
        // 2010, so the upper end must be pushed up to match.
        turnWheel(screen.findViewById(R.id.wheelYearFrom), 2010 - 1950)
        turnWheel(screen.findViewById(R.id.wheelRatingFrom), 80)
        // Rating wheels count tenths: the lower end is raised to 8.0, then the upper is pulled 40
        // steps from 10.0 down to 6.0, and both ends must read 6.0, so this time the lower end is
        // pulled down.
        turnWheel(screen.findViewById(R.id.wheelRatingTo), 60 - 100)
        // Year and rating each count as one active filter, whichever ends moved.
        assertEquals("2", screen.findViewById<TextView>(R.id.tvActiveFiltersCount).text.toString())
        screen.findViewById<View>(R.id.btnApplyFilters).performClick()

        val s = result(screen)
        assertEquals(listOf(2010, 2010), listOf(s.yearFrom, s.yearTo))
        assertEquals(listOf(6f, 6f), listOf(s.minRating, s.maxRating))
    }

    @Test
    fun archiveLocksItsGenreAndResetKeepsIt() {
        signIn()
        // The archive is launched for a single genre through its extras, which locks that genre in
        // the filter screen.
        val archive = Robolectric.buildActivity(ArchiveActivity::class.java, Intent(app, ArchiveActivity::class.java)
            .putExtra("EXTRA_ARCHIVE_TITLE", "ژانر اکشن").putExtra("EXTRA_ARCHIVE_GENRE", "اکشن")).setup().get()
        archive.findViewById<View>(R.id.btnArchiveFilter).performClick()
        val screen = Robolectric.buildActivity(AdvancedFilterActivity::class.java, startedBy(archive)).setup().get()
        // A locked genre hides the genre section.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layoutSectionGenres).visibility)

        screen.findViewById<View>(R.id.tabAudioSubtitled).performClick()
        screen.findViewById<View>(R.id.tabSortRating).performClick()
        assertEquals("2", screen.findViewById<TextView>(R.id.tvActiveFiltersCount).text.toString())
        // Reset also sets the result, which is read here without pressing apply; audio and sort
        // must return to all and newest while the locked genre stays, and with nothing active the
        // count badge hides.
        screen.findViewById<View>(R.id.btnResetAllFiltersHeader).performClick()
        val s = result(screen)
        assertEquals(setOf("اکشن"), s.genres)
        assertEquals(listOf("all", "newest"), listOf(s.audio, s.sort))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvActiveFiltersCount).visibility)
    }
}
