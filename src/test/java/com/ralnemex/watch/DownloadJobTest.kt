/*
 * Drives downloads through the UI: one movie download, then a whole season queued through the
 * batch path while the stub holds back media. After that come pause, resume, delete and
 * drag-reorder on the queue page of the home screen's downloads tab. Once the stub releases the
 * files, the completed page offers offline play, and the test checks that the player opens the
 * local file. State is read from AppDownloadManager.downloadsFlow and rows through the adapters,
 * so each step compares what the list shows with what the manager holds.
 */
package com.ralnemex.watch

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ralnemex.R
import com.ralnemex.downloader.AppDownloadManager
import com.ralnemex.downloader.DownloadStatus
import com.ralnemex.downloader.DownloadsAdapter
import com.ralnemex.player.PlayerActivity
import com.ralnemex.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** A tall screen, so that the whole queue is laid out. */
@Config(qualifiers = "w411dp-h2000dp")
class DownloadJobTest : WatchTest() {

    @Test
    fun downloadMovieAndSeasonManageQueueAndPlayOffline() {
        signIn()
        clearDownloads()
        // Raises the stub's free download allowance to 10 titles, so the movie plus four episodes
        // fit within it.
        stub.state().app.getAsJsonObject("free_access").addProperty("download_titles", 10)
        val movie = openDetail(101)
        row(openSheet(movie, download = true).findViewById(R.id.rvSheetItems), 0).findViewById<View>(R.id.btnQualityAction).performClick()
        waitFor("the movie downloaded") { downloads().any { it.fileId == "f101-dubbed-480p" && it.status == DownloadStatus.COMPLETED } }
        // The one completed file must be 98,304 bytes, the size expected of every file the stub
        // sends.
        assertEquals(98304L, File(downloads().single().localFilePath).length())

        // A whole season through the verified batch path, while the server is slow to send files.
        stub.state().holdMedia = true
        val sheet = openSheet(openDetail(121), download = true)
        sheet.findViewById<View>(R.id.btnSheetDownloadAll).performClick()
        // Waits for all four season 1 episodes to be queued; with media held back, none can finish
        // yet.
        waitFor("the season queued") { downloads().count { it.seasonNumber == 1 } == 4 }
        // Five download titles are recorded: the movie plus the four episodes.
        assertEquals(5, stub.state().freeUsage["09121234567"]!!["download"]!!.size)

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.navTabDownloads).performClick()
        val pager = home.findViewById<ViewPager2>(R.id.vpDownloadsPages)
        // The tab pager's first child is a RecyclerView whose rows each host a page's own list;
        // page 0 is the queue and page 1 the completed list.
        fun page(i: Int) = row(pager.getChildAt(0) as RecyclerView, i).findViewById<RecyclerView>(R.id.rvDownloadsTab)
        val queue = page(0)
        waitFor("queue and completed lists") { queue.adapter!!.itemCount == 4 && page(1).adapter!!.itemCount == 1 }
        // Status is looked up in the manager by the id shown at that position, so it follows the
        // row even after a reorder.
        fun status(pos: Int) = downloads().first { it.id == idAt(queue, pos) }.status

        row(queue, 0).findViewById<View>(R.id.btnPauseResume).performClick()
        waitFor("paused") { status(0) == DownloadStatus.PAUSED }
        row(queue, 0).findViewById<View>(R.id.btnPauseResume).performClick()
        // Leaving PAUSED is enough, since the held media keeps the download from completing.
        waitFor("resumed") { status(0) != DownloadStatus.PAUSED }

        val deleted = idAt(queue, 3)
        row(queue, 3).findViewById<View>(R.id.btnDeleteDownload).performClick()
        // Deleting asks for confirmation first; the positive button carries it out.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogPositive).performClick()
        waitFor("deleted") { queue.adapter!!.itemCount == 3 && downloads().none { it.id == deleted } }

        // Reorder: the last row is dragged by its handle above the one before it.
        val order = (0..2).map { idAt(queue, it) }
        drag(queue, 2, 1)
        // Moving the last of three rows above the middle one swaps them: ids [a, b, c] become [a,
        // c, b].
        val expected = listOf(order[0], order[2], order[1])
        // The manager's orderIndex among unfinished downloads must match too, not only the
        // adapter.
        waitFor("reordered") { downloads().filter { it.status != DownloadStatus.COMPLETED }.sortedBy { it.orderIndex }.map { it.id } == expected }
        assertEquals(expected, (0..2).map { idAt(queue, it) })

        stub.state().holdMedia = false
        // With media released, the three remaining episodes plus the movie fill the completed page
        // to four.
        waitFor("the season downloaded") { page(1).adapter!!.itemCount == 4 }

        // Offline play of a completed file.
        pager.setCurrentItem(1, false)
        row(page(1), 0).findViewById<View>(R.id.btnWatchOffline).performClick()
        val offline = started(home, PlayerActivity::class.java)
        // The offline intent carries a path that exists on disk.
        assertTrue(File(offline.getStringExtra("EXTRA_LOCAL_FILE_PATH")!!).exists())
        val player = Robolectric.buildActivity(PlayerActivity::class.java, offline).setup()
        val view = player.get().findViewById<PlayerView>(R.id.playerView)
        waitFor("offline playback") { view.player?.playbackState == Player.STATE_READY }
        // A file: URI shows that playback reads the local copy, not a stream.
        assertEquals("file", view.player!!.currentMediaItem!!.localConfiguration!!.uri.scheme)
        assertEquals("آفلاین", player.get().findViewById<TextView>(R.id.tvPlayerQualityLabel).text)
        player.pause().stop().destroy()
    }

    private fun downloads() = AppDownloadManager.downloadsFlow.value

    private fun clearDownloads() = downloads().forEach { AppDownloadManager.deleteDownloadCompletely(app, it.id) }

    /**
     * Positions index the DownloadsAdapter's current items, which the cast requires the adapter to
     * be.
     */
    private fun idAt(rv: RecyclerView, pos: Int) = (rv.adapter as DownloadsAdapter).getItems()[pos].id

    /** Drags the row at [from] by its handle over the row at [to], as a finger would. */
    private fun drag(rv: RecyclerView, from: Int, to: Int) {
        val handle = row(rv, from).findViewById<View>(R.id.layoutDragHandle)
        val loc = IntArray(2).also { handle.getLocationInWindow(it) }
        val rvLoc = IntArray(2).also { rv.getLocationInWindow(it) }
        // Touch points are relative to the RecyclerView: the handle's window offset minus the
        // list's, plus half the handle's size to hit its centre.
        val x = (loc[0] - rvLoc[0] + handle.width / 2).toFloat()
        var y = (loc[1] - rvLoc[1] + handle.height / 2).toFloat()
        // The full travel is 1.2 times the gap between the two rows' tops, split into four moves,
        // so the row overshoots slightly; rows 150 px apart give steps of 45 px and 180 px in all,
        // negative when dragging upward.
        val step = (row(rv, to).top - row(rv, from).top) * 1.2f / 4
        // Every event uses time 0 and no meta state; only the action and the current y change
        // between calls.
        fun send(action: Int) = rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        send(MotionEvent.ACTION_DOWN)
        // Each move is followed by advance(100), spacing the moves out instead of sending them all
        // at once.
        repeat(4) { y += step; send(MotionEvent.ACTION_MOVE); advance(100) }
        send(MotionEvent.ACTION_UP)
        // A final advance(500) after the release, so the drop has settled before the caller checks
        // the order.
        advance(500)
    }
}
