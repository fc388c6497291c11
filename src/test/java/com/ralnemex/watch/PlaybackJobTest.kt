/*
 * Plays a series episode end to end: audio and quality are chosen in the detail sheet and
 * PlayerActivity is started. Progress is saved locally and on the stub, and the next open resumes
 * from it. The test then moves to the next episode and switches quality inside the player. Each
 * player instance is reached through its PlayerView, and the stub's freeUsage shows what was
 * counted.
 */
package com.ralnemex.watch

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.ralnemex.R
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.player.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class PlaybackJobTest : WatchTest() {

    @Test
    fun playEpisodeSaveResumeNextEpisodeAndQuality() {
        signIn()
        val detail = openDetail(121)
        val sheet = openSheet(detail, download = false)
        val audio = sheet.findViewById<LinearLayout>(R.id.layoutAudioTabsContainer)
        val quality = sheet.findViewById<LinearLayout>(R.id.layoutQualityTabsContainer)
        // Tab labels are read as visible texts, so a hidden tab would not appear in the list.
        assertEquals(listOf("دوبله فارسی", "زیرنویس فارسی"), visibleTexts(audio))
        assertEquals(listOf("1080p", "720p", "480p"), visibleTexts(quality))
        audio.getChildAt(1).performClick()
        // The second audio tab and the third quality tab select the subtitled 480p file, as the
        // file id below confirms.
        quality.getChildAt(2).performClick()
        val episodes = sheet.findViewById<RecyclerView>(R.id.rvSheetItems)
        row(episodes, 0).findViewById<View>(R.id.btnEpisodeAction).performClick()
        val playIntent = started(detail, PlayerActivity::class.java)
        // The file id joins title, season and episode, audio and quality.
        assertEquals("f121-s1e1-subtitled-480p", playIntent.getStringExtra("EXTRA_FILE_ID"))

        // The stream is resolved from the server and the player starts on it.
        var player = Robolectric.buildActivity(PlayerActivity::class.java, playIntent).setup()
        var exo = exoOf(player.get())
        waitFor("playing") { exo.playbackState == Player.STATE_READY }
        // The stream URI holds the file id as a path segment under media/.
        assertTrue(exo.currentMediaItem!!.localConfiguration!!.uri.toString().contains("media/f121-s1e1-subtitled-480p/"))
        // Eight seconds of playing time; the saved position must fall within one second of it.
        advance(8000)
        player.pause().stop().destroy()
        // Progress is read back, after the player has been torn down, for title 121, season 1,
        // episode 1.
        val saved = PlaybackProgressManager.getProgress(app, 121, 1, 1)!!
        assertTrue(saved.positionMs in 7000..9000)
        // The server copy arrives asynchronously, keyed by phone and then title:season:episode,
        // and must hold the same position.
        waitFor("progress on the server") { stub.state().history["09121234567"]?.get("121:1:1")?.positionMs == saved.positionMs }

        // The next open resumes where playback stopped.
        row(episodes, 0).findViewById<View>(R.id.btnEpisodeAction).performClick()
        player = Robolectric.buildActivity(PlayerActivity::class.java, started(detail, PlayerActivity::class.java)).setup()
        exo = exoOf(player.get())
        waitFor("resumed") { exo.playbackState == Player.STATE_READY }
        // Resuming starts at or after the saved position.
        assertTrue(exo.currentPosition >= saved.positionMs)

        // The next episode, then a quality switch, each from the server.
        val p = player.get()
        // The next-episode control shows, since episode 2 exists in the same season.
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.layoutNextEpisodeContainer).visibility)
        assertTrue(p.findViewById<TextView>(R.id.tvPlayerNextEpLabel).text.startsWith("قسمت 2"))
        p.findViewById<View>(R.id.btnPlayerNextEp).performClick()
        waitFor("episode 2") { exo.currentMediaItem!!.localConfiguration!!.uri.toString().contains("media/f121-s1e2-subtitled-480p/") }
        assertEquals("فصل 1 قسمت 2", p.findViewById<TextView>(R.id.tvPlayerSubtitle).text)
        p.findViewById<View>(R.id.btnPlayerQuality).performClick()
        // The quality rows are found by their badge text rather than by position, so their order
        // does not matter.
        val rows = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.layoutPlayerQualitiesList)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvQualityBadge).text == "1080p" }.performClick()
        waitFor("1080p") { exo.currentMediaItem!!.localConfiguration!!.uri.toString().contains("media/f121-s1e2-subtitled-1080p/") }
        assertEquals("1080p", p.findViewById<TextView>(R.id.tvPlayerQualityLabel).text)
        // Stream usage is keyed per episode here, and only two entries exist despite the reopen
        // and the quality switch.
        assertEquals(setOf("121:s1e1", "121:s1e2"), stub.state().freeUsage["09121234567"]!!["stream"])
        player.pause().stop().destroy()
    }

    private fun exoOf(p: PlayerActivity): Player {
        val view = p.findViewById<PlayerView>(R.id.playerView)
        // Polls until the view has a player, so callers can use the returned player straight away.
        waitFor("the player") { view.player != null }
        return view.player!!
    }
}
