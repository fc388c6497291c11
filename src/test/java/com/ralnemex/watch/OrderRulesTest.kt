/*
 * Ordering checks that need no backend: how DetailActivity reads a resolution number from quality
 * text, and the orders given by ResolutionRankComparator and EpisodeNumberComparator.
 */
package com.ralnemex.watch

import com.ralnemex.data.model.StructuredEpisode
import com.ralnemex.ui.detail.DetailActivity
import com.ralnemex.ui.detail.EpisodeNumberComparator
import com.ralnemex.ui.detail.ResolutionRankComparator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderRulesTest {

    @Test
    fun resolutionNumbersAndRanking() {
        val texts = listOf("4K", "UHD 2160p", "1920x1080", "FHD", "720", "1600p", "21600", "WEB-DL")
        // 4K and UHD 2160p both give 2160, 1920x1080 gives its height, FHD gives 1080, and 21600
        // and WEB-DL give null.
        assertEquals(listOf(2160, 2160, 1080, 1080, 720, 1600, null, null), texts.map { DetailActivity.extractResolutionNumber(it) })
        assertEquals(listOf("4K", "1080p", "720p", "480p", "WEB-DL"),
            listOf("480p", "WEB-DL", "4K", "720p", "1080p").sortedWith(ResolutionRankComparator()))
    }

    @Test
    fun episodesSortByNumber() {
        val episodes = listOf(3, 1, 10, 2).map { StructuredEpisode(it, "e$it", emptyList()) }
        // 10 comes last, so episodes are ordered by number, not by their e-prefixed titles.
        assertEquals(listOf(1, 2, 3, 10), episodes.sortedWith(EpisodeNumberComparator()).map { it.number })
    }
}
