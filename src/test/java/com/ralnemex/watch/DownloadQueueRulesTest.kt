package com.ralnemex.watch

import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.downloader.AppDownloadManager
import com.ralnemex.downloader.DownloadStatus.COMPLETED
import com.ralnemex.downloader.DownloadStatus.DOWNLOADING
import com.ralnemex.downloader.DownloadStatus.FAILED
import com.ralnemex.downloader.DownloadStatus.PAUSED
import com.ralnemex.downloader.DownloadStatus.QUEUED
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class DownloadQueueRulesTest : WatchTest() {

    private fun downloads() = AppDownloadManager.downloadsFlow.value
    private fun status(id: String) = downloads().first { it.id == id }.status
    private fun start(fileId: String) =
        AppDownloadManager.startDownload(app, fileId, "480p", null, fileId, "$fileId.mp4")

    @Test
    fun slotsOrderPauseAndRetries() {
        signIn()
        makePremium("09121234567", 30, "VIP")
        UserProfileManager.syncFromBackend(app, MainScope())
        waitFor("premium synced") { UserProfileManager.getProfile(app).isPremium }
        downloads().forEach { AppDownloadManager.deleteDownloadCompletely(app, it.id) }
        AppDownloadManager.setMaxConcurrentDownloads(app, 1)

        stub.state().holdMedia = true
        listOf("f101-dubbed-480p", "f102-original-480p", "f104-subtitled-480p").forEach { start(it) }
        val (a, b, c) = downloads().map { it.id }
        waitFor("one slot") { downloads().map { it.status } == listOf(DOWNLOADING, QUEUED, QUEUED) }

        // A reorder gives the slot to the new first item; the one it displaces waits again.
        AppDownloadManager.reorderQueue(app, downloads().filter { it.id != a } + downloads().filter { it.id == a })
        waitFor("reordered") { listOf(status(b), status(c), status(a)) == listOf(DOWNLOADING, QUEUED, QUEUED) }
        AppDownloadManager.pauseDownload(app, b)
        waitFor("paused") { status(b) == PAUSED && status(c) == DOWNLOADING }
        // Resume all takes the slot back for b; c, now past the limit, waits in line instead of pausing.
        AppDownloadManager.resumeAll(app)
        waitFor("resumed all") { listOf(status(b), status(c), status(a)) == listOf(DOWNLOADING, QUEUED, QUEUED) }
        AppDownloadManager.pauseDownload(app, b)
        waitFor("paused again") { status(b) == PAUSED && status(c) == DOWNLOADING }
        AppDownloadManager.init(app)
        assertEquals(DOWNLOADING, status(c))

        // The links expire before the files are sent: each download asks for a fresh link and completes.
        synchronized(stub.state()) { stub.state().streamTokens.clear() }
        stub.state().holdMedia = false
        waitFor("completed") { status(c) == COMPLETED && status(a) == COMPLETED }
        assertEquals(PAUSED, status(b))
        AppDownloadManager.resumeDownload(app, b)
        waitFor("resumed and completed") { status(b) == COMPLETED }
        assertEquals(listOf(98304L, 98304L, 98304L), downloads().map { File(it.localFilePath).length() })

        // A file the server does not know fails, also when retried.
        start("f999-dubbed-480p")
        val bad = downloads().last().id
        waitFor("failed") { status(bad) == FAILED }
        AppDownloadManager.resumeDownload(app, bad)
        waitFor("failed again") { status(bad) == FAILED }
    }
}
