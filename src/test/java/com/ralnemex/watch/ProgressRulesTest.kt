/*
 * Checks how saved playback progress decides where the player starts and which items carry a
 * watched mark. The progress comes either from saves on this device through
 * PlaybackProgressManager or from rows written straight into the backend's per-account history.
 * Each test signs in and seeds progress. It then opens a details screen and its play sheet, and
 * reads the start position given to PlayerActivity or the watched tags on the sheet rows.
 */
package com.ralnemex.watch

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralnemex.R
import com.ralnemex.data.model.QualityItem
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.player.PlayerActivity
import com.ralnemex.stubs.StubState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class ProgressRulesTest : WatchTest() {

    /**
     * Puts one progress row into the backend history of account 09121234567, keyed
     * movie:season:episode. A null season or episode becomes the text null in the key
     * (102:null:null), and a row with the same three values replaces the earlier one.
     */
    private fun serverRow(movieId: Int, season: Int?, episode: Int?, position: Long, duration: Long) {
        val p = StubState.Progress().apply {
            this.movieId = movieId; seasonNumber = season; episodeNumber = episode
            positionMs = position; durationMs = duration; updatedAtMs = System.currentTimeMillis()
        }
        stub.state().history.getOrPut("09121234567") { LinkedHashMap() }["$movieId:$season:$episode"] = p
    }

    @Test
    fun resumeWindowLocallyAndFromTheServer() {
        signIn()
        val detail = openDetail(101)
        val rows = openSheet(detail, download = false).findViewById<RecyclerView>(R.id.rvSheetItems)
        fun startAfter(position: Long): Long {
            PlaybackProgressManager.saveProgress(app, 101, positionMs = position, durationMs = 100_000)
            row(rows, 0).findViewById<View>(R.id.btnQualityAction).performClick()
            // started() removes the intent from the activity's queue, so each call sees only the
            // launch from its own click. The default of -1 would fail the check if the extra were
            // missing.
            return started(detail, PlayerActivity::class.java).getLongExtra("EXTRA_START_POSITION_MS", -1)
        }
        // With a duration of 100 s, progress at 4 s and at 95 s both start from 0, while progress
        // at 50 s resumes at 50 s.
        assertEquals(listOf(0L, 50_000L, 0L), listOf(4_000L, 50_000L, 95_000L).map { startAfter(it) })

        // Progress saved on another device comes from the server when the details open.
        serverRow(102, null, null, 60_000, 120_000)
        val other = openDetail(102)
        // Movie 102 has no local save, so the resume label and the 60 s start can only come from
        // the server row.
        waitFor("resume label") { other.findViewById<TextView>(R.id.btnWatchNow).text == "ادامه تماشا" }
        row(openSheet(other, download = false).findViewById(R.id.rvSheetItems), 0)
            .findViewById<View>(R.id.btnQualityAction).performClick()
        assertEquals(60_000L, started(other, PlayerActivity::class.java).getLongExtra("EXTRA_START_POSITION_MS", -1))
    }

    @Test
    @Config(qualifiers = "w411dp-h2000dp")
    fun watchedMarks() {
        signIn()
        val a = QualityItem(1, "480p", "480p", "", "A", "a.mp4")
        val b = QualityItem(2, "720p", "720p", "", "B", "b.mp4")
        PlaybackProgressManager.saveProgress(app, 101, positionMs = 1_500, durationMs = 100_000, fileName = "a.mp4", qualityFileId = "A")
        assertFalse(PlaybackProgressManager.isMovieQualityWatched(app, 101, a))
        // 1.5 s of 100 s is not yet watched but 2.5 s is. The mark belongs to the saved file, so
        // quality b, with another file id, stays unwatched.
        PlaybackProgressManager.saveProgress(app, 101, positionMs = 2_500, durationMs = 100_000, fileName = "a.mp4", qualityFileId = "A")
        assertTrue(PlaybackProgressManager.isMovieQualityWatched(app, 101, a))
        assertFalse(PlaybackProgressManager.isMovieQualityWatched(app, 101, b))

        PlaybackProgressManager.markSeriesEpisodeWatched(app, 121, null, 4)
        // A null season is stored as season 0, so the episode reads as watched under season 0 and
        // not under season 1.
        assertTrue(PlaybackProgressManager.isEpisodeWatched(app, 121, 0, 4))
        assertFalse(PlaybackProgressManager.isEpisodeWatched(app, 121, 1, 4))

        // Episodes watched elsewhere (from the server) and here carry the mark in the episode list.
        serverRow(121, 1, 1, 50_000, 60_000)
        PlaybackProgressManager.markSeriesEpisodeWatched(app, 121, 1, 3)
        val rows = openSheet(openDetail(121), download = false).findViewById<RecyclerView>(R.id.rvSheetItems)
        val marks = { (0..3).map { row(rows, it).findViewById<View>(R.id.ivEpisodeWatchedTag).visibility == View.VISIBLE } }
        // The server row at 50 s of 60 s tags row 0 and the local mark tags row 2. Row 3 stays
        // untagged, because episode 4 was marked under season 0.
        waitFor("marks") { marks() == listOf(true, false, true, false) }
    }
}
