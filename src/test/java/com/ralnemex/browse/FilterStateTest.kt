/*
 * Unit-tests FilterState and FilterConstants without Android. It covers counting active filters
 * with and without locks, resetting to launch values and copying. It also covers turning a year
 * text into a range and replacing the genre and country lists from the server.
 */
package com.ralnemex.browse

import com.ralnemex.ui.filter.FilterConstants
import com.ralnemex.ui.filter.FilterLockedOptions
import com.ralnemex.ui.filter.FilterState
import org.junit.Assert.assertEquals
import org.junit.Test

class FilterStateTest {

    @Test
    fun countSkipsLockedAndResetKeepsThem() {
        val s = FilterState(type = "series", audio = "dubbed", genres = mutableSetOf("درام", "اکشن"),
            countries = mutableSetOf("ژاپن"), yearFrom = 2000, minRating = 7f, sort = "rating", quality = "1080p")
        // Eight fields differ from the default: type, audio, genres, countries, yearFrom,
        // minRating, sort and quality, with the two genres counting once.
        assertEquals(8, s.countActiveFilters())
        val locked = FilterLockedOptions(lockType = true, lockGenre = true)
        assertEquals(5, s.countActiveFilters(locked))

        val launch = FilterState(type = "series", genres = mutableSetOf("درام"))
        // Reset returns every field to its default except the locked ones, which take the launch
        // state's values rather than the current ones.
        s.resetExceptLocked(locked, launch)
        assertEquals(FilterState(type = "series", genres = mutableSetOf("درام")), s)
        assertEquals(0, s.countActiveFilters(locked))

        // copyState must build new sets, so adding a genre to the copy leaves the original
        // unchanged.
        s.copyState().genres.add("کمدی")
        assertEquals("a copy has its own sets", setOf("درام"), s.genres)
    }

    @Test
    fun yearTextSetsTheRange() {
        val s = FilterState()
        assertEquals("all", s.year)
        // Year texts map onto a 1950 to 2026 scale: an open end takes that bound, a single year
        // fills both ends, and unparsable text keeps the previous range, here 2005 from the case
        // before.
        for ((text, range) in listOf("1990-2000" to (1990 to 2000), "2000-" to (2000 to 2026), "-1980" to (1950 to 1980),
            "2005" to (2005 to 2005), "soon" to (2005 to 2005), "all" to (1950 to 2026))) {
            s.year = text
            assertEquals(text, range, s.yearFrom to s.yearTo)
        }
        // 1940 lies below the scale, so the year text reads all again.
        s.yearFrom = 1940
        assertEquals("below the wheel's first year is no narrowing", "all", s.year)
    }

    @Test
    fun remoteListsReplaceOnlyWhenGiven() {
        val genres = FilterConstants.GENRES
        val countries = FilterConstants.COUNTRIES
        // FilterConstants holds shared lists, so the originals are put back in finally for the
        // tests that follow.
        try {
            // An empty or null list leaves that list as it was; only a non-empty list replaces it.
            FilterConstants.updateFromRemote(emptyList(), listOf("ایران"))
            assertEquals(genres, FilterConstants.GENRES)
            assertEquals(listOf("ایران"), FilterConstants.COUNTRIES)
            FilterConstants.updateFromRemote(listOf("اکشن"), null)
            assertEquals(listOf("اکشن"), FilterConstants.GENRES)
            assertEquals(listOf("ایران"), FilterConstants.COUNTRIES)
        } finally {
            FilterConstants.GENRES = genres
            FilterConstants.COUNTRIES = countries
        }
    }
}
