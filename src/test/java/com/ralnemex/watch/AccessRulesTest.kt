/*
 * Tests FreeAccessHelper's free-access and premium rules against the stub, and the subscription
 * dialog the UI shows once the free quota is spent. The first test calls verifyAccess and
 * verifyBatchDownloadAccess directly. It checks the quota count, the reuse of titles already
 * counted, the result when the server cannot be reached, and the change once the user turns
 * premium. The second test seeds spent quota into the stub, then drives the detail sheet, the
 * player and the season download button until each one shows the dialog.
 */
package com.ralnemex.watch

import android.app.Dialog
import android.view.View
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.BatchAccessEpisodeItem
import com.ralnemex.data.profile.FreeAccessHelper
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.downloader.AppDownloadManager
import com.ralnemex.player.PlayerActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class AccessRulesTest : WatchTest() {
    /**
     * The same number signIn uses by default, so the stub's freeUsage entries for this user are
     * keyed by it.
     */
    private val phone = "09121234567"

    /**
     * With record set to false, the title is checked without being counted as used.
     */
    private fun stream(id: Int, record: Boolean = true) =
        runBlocking { FreeAccessHelper.verifyAccess(app, "stream", id, "movie", recordUsage = record) }

    private fun batch() = runBlocking {
        FreeAccessHelper.verifyBatchDownloadAccess(app, 121, (1..3).map { BatchAccessEpisodeItem(1, it) })
    }

    @Test
    fun freeQuotaServerErrorsAndPremium() {
        signIn()
        assertTrue(stream(101, record = false))
        // The unrecorded check left nothing in the stub's usage set for streams.
        assertTrue(stub.state().freeUsage[phone]?.get("stream").isNullOrEmpty())
        assertTrue(stream(101))
        assertTrue(stream(102))
        // Two titles are used, so a third new one is refused, while 101, already counted, is still
        // allowed.
        assertFalse(stream(103))
        assertTrue(stream(101))
        // The batch of three items is cut down to its first item for this free user.
        assertEquals(listOf(BatchAccessEpisodeItem(1, 1)), batch()!!.allowedItems)

        // Nothing is expected to listen on port 1, so both checks fail on the network: the single
        // check denies and the batch check yields null.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://localhost:1/")
        assertFalse(stream(101))
        assertEquals(null, batch())
        System.setProperty(ApiClient.BASE_URL_PROPERTY, stub.baseUrl())

        makePremium(phone, 30, "VIP")
        // Premium reaches the app through this profile sync, so the test waits for it before
        // checking access again.
        UserProfileManager.syncFromBackend(app, MainScope())
        waitFor("premium synced") { UserProfileManager.getProfile(app).isPremium }
        assertTrue(stream(104))
        assertEquals(3, batch()!!.allowedItems.size)
        // The premium checks added nothing to the recorded stream usage; only the two free titles
        // remain.
        assertEquals(setOf("101", "102"), stub.state().freeUsage[phone]!!["stream"])
    }

    @Test
    fun usedQuotaShowsSubscriptionRequired() {
        signIn()
        // Both stream titles and one download title are already spent, so title 103 is over the
        // limit for streaming.
        stub.state().freeUsage[phone] = mutableMapOf("stream" to mutableSetOf("101", "102"), "download" to mutableSetOf("101"))
        val detail = openDetail(103)
        row(openSheet(detail, download = false).findViewById(R.id.rvSheetItems), 0)
            .findViewById<View>(R.id.btnQualityAction).performClick()
        val player = Robolectric.buildActivity(PlayerActivity::class.java, started(detail, PlayerActivity::class.java)).setup().get()
        waitFor("dialog in the player") { subscriptionDialog() != null }
        // No stream token was issued, so access was refused before any stream was requested.
        assertTrue(stub.state().streamTokens.isEmpty())
        subscriptionDialog()!!.findViewById<View>(R.id.btnDialogDismiss).performClick()
        // Dismissing the dialog finishes the player rather than leaving it open.
        waitFor("player closed") { player.isFinishing }

        // Clears downloads left over from earlier tests, so the later empty-list check depends
        // only on this test.
        AppDownloadManager.downloadsFlow.value.forEach { AppDownloadManager.deleteDownloadCompletely(app, it.id) }
        row(openSheet(detail, download = true).findViewById(R.id.rvSheetItems), 0)
            .findViewById<View>(R.id.btnQualityAction).performClick()
        waitFor("dialog for a download") { subscriptionDialog() != null }
        subscriptionDialog()!!.dismiss()
        openSheet(openDetail(121), download = true).findViewById<View>(R.id.btnSheetDownloadAll).performClick()
        waitFor("dialog for a season") { subscriptionDialog() != null }
        // A direct start call is refused as well: the download list stays empty.
        AppDownloadManager.startDownload(app, "Iron Harbor", "480p", null, "f101-dubbed-480p", "a.mp4")
        assertTrue(AppDownloadManager.downloadsFlow.value.isEmpty())
    }

    /**
     * Only the newest dialog counts, and only while it is showing and contains the
     * buy-subscription button.
     */
    private fun subscriptionDialog(): Dialog? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.btnDialogBuySubscription) != null }
}
