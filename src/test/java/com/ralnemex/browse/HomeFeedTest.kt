/*
 * Drives the home screen and its capsule list under Robolectric against the backend stub. The
 * first test covers a signed-in feed with seeded watch history and a genre chip. The second covers
 * an icon race in CapsuleAdapter. The third covers recovery after the server could not be reached.
 * Each test builds HomeActivity through its full lifecycle, then waits for text loaded from the
 * stub before asserting, since the feed arrives asynchronously. The retry test starts a new stub
 * and points the base-URL system property at it before clicking retry, so the second request
 * reaches a live server.
 */
package com.ralnemex.browse

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ralnemex.R
import com.ralnemex.data.model.CapsuleItem
import com.ralnemex.stubs.BackendStub
import com.ralnemex.stubs.StubState
import com.ralnemex.testing.AppTest
import com.ralnemex.ui.archive.ArchiveActivity
import com.ralnemex.ui.home.CapsuleAdapter
import com.ralnemex.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HomeFeedTest : AppTest() {

    @Test
    fun homeFeedShowsSliderSectionsContinueWatchingAndChipOpensArchive() {
        signIn()
        // Seeds one progress entry for the signed-in phone, keyed movie:season:episode. 600,000 of
        // 1,500,000 ms is 40 % watched, and the current timestamp keeps the entry recent, so the
        // feed has a partly watched episode to offer.
        stub.state().history["09121234567"] = linkedMapOf("121:1:2" to StubState.Progress().apply {
            movieId = 121; seasonNumber = 1; episodeNumber = 2; positionMs = 600_000; durationMs = 1_500_000
            updatedAtMs = System.currentTimeMillis()
        })
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val root = home.window.decorView
        // Waits for the continue-watching heading rather than the hero, because that section
        // depends on the seeded history and so confirms the history was read.
        waitFor("the feed with continue watching") { findText(root, "ادامه تماشا") != null }

        assertEquals("Iron Harbor", home.findViewById<TextView>(R.id.tvHeroTitlePrimary).text.toString())
        val texts = screenTexts(home)
        assertTrue(texts.toString(), texts.containsAll(listOf("Crimson Valley", "جدیدترین فیلم‌ها", "ژانرها", "کشورها")))

        // A genre chip must start ArchiveActivity with the chip's label as the genre extra;
        // startedBy reads the intent Robolectric recorded instead of running the activity.
        clickText(root, "اکشن")
        val archive = startedBy(home)!!
        assertEquals(ArchiveActivity::class.java.name, archive.component?.className)
        assertEquals("اکشن", archive.getStringExtra("EXTRA_ARCHIVE_GENRE"))
    }

    @Test
    fun reboundCapsuleKeepsItsIconWhenAnEarlierSvgLoadEnds() {
        fun capsule(icon: String) = CapsuleItem(title = "اکشن", slug = "action", iconUrl = icon)
        val adapter = CapsuleAdapter(listOf(capsule("icons/action.svg")), onCapsuleClick = {}, onMoreClick = {})
        // A FrameLayout parent is enough for the adapter to inflate a capsule row outside any
        // RecyclerView.
        val holder = adapter.onCreateViewHolder(FrameLayout(app), CapsuleAdapter.VIEW_TYPE_CAPSULE)
        adapter.onBindViewHolder(holder, 0)
        // Rebinding the same holder to a PNG while the earlier SVG load may still be pending sets
        // up the race: when the older load ends, it must not hide the newer icon.
        adapter.updateData(listOf(capsule("img/icon/action.png")))
        adapter.onBindViewHolder(holder, 0)
        // The server has no such SVG; the failed load must leave the rebound row's raster icon shown.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.ivCapsuleIcon).visibility)
    }

    @Test
    fun unreachableServerShowsErrorAndRetryLoadsTheFeed() {
        signIn()
        stub.stop()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val error = home.findViewById<View>(R.id.errorContainer)
        waitFor("the error screen") { error.isShown }

        // Port 0 lets the new stub take any free port, so the base URL has to be set again from it
        // before retrying.
        stub = BackendStub.start(0)
        System.setProperty("ralnemex.api.base_url", stub.baseUrl())
        home.findViewById<View>(R.id.btnRetry).performClick()
        waitFor("the feed after retry") { findText(home.window.decorView, "جدیدترین فیلم‌ها") != null }
        assertTrue(!error.isShown)
    }
}
