/*
 * Every test starts from the same setup. It installs a synchronous WorkManager, grants the
 * notification permission, and polls once while logged out before signing in. Helpers publish stub
 * notifications, read the shadow tray, check the stub's per-device acknowledgements and bind inbox
 * rows by hand. The tests then cover the worker posting to the tray, a once-per-session modal, the
 * inbox tabs and read marking, and tray taps routed by action type. They also cover the event
 * stream waking a poll, logout on a revoked device, the server announcement, and the update
 * download with its install-permission step.
 */
package com.ralnemex.notify

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.gson.JsonObject
import com.ralnemex.BuildConfig
import com.ralnemex.R
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.notification.AppNotificationManager
import com.ralnemex.notification.NotificationsActivity
import com.ralnemex.notification.PushPollingWorker
import com.ralnemex.testing.AppTest
import com.ralnemex.ui.detail.DetailActivity
import com.ralnemex.ui.home.HomeActivity
import com.ralnemex.ui.login.LoginActivity
import com.ralnemex.ui.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Notifications, the server announcement and the app update, each driven from HomeActivity against the stub. */
class NotificationJobsTest : AppTest() {

    @Before
    fun grantAndInitWork() {
        // SynchronousExecutor runs enqueued work on the calling thread, and the test driver can
        // later release the periodic poll on demand.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Done before signIn, so the earlier tests' items are gone before this test's user polls.
        runBlocking { AppNotificationManager.pollAndDisplay(app) } // logged out: empties the process-wide inbox
        signIn()
    }

    private fun home(intent: Intent? = null): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Takes the last dialog still showing that contains the view, since earlier dialogs may have
     * been dismissed or belong to other screens.
     */
    private fun dialog(id: Int): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    private fun tray(): List<Notification> =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun trayTitles() = tray().map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }

    /**
     * True when any device's acknowledgement record for the notification id contains the event,
     * read under the stub's lock.
     */
    private fun acked(id: Int, event: String) =
        synchronized(stub.state()) { stub.state().acks.values.any { it[id]?.contains(event) == true } }

    /**
     * Adds the item to the stub and returns its numeric id. The action type and target decide
     * where a tap leads, and modal marks the item for the in-app popup.
     */
    private fun publish(title: String, actionType: String = "none", target: String? = null, modal: Boolean = false): Int =
        stub.state().addNotification(title, "پیام $title", modal).also { n: JsonObject ->
            n.addProperty("action_type", actionType)
            target?.let { n.addProperty("action_target", it) }
        }.get("id").asInt

    /** Runs the app's answers for a moment, for checks that something did not happen. */
    private fun settle() = System.currentTimeMillis().let { start -> waitFor("a moment") { System.currentTimeMillis() - start > 800 } }

    /** The rows of an inbox tab, each bound as the list binds it. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(inbox: Activity, tab: Int): List<View> {
        // A short looper advance lets ViewPager2 lay out its pages before their holders are read.
        advance(20)
        // ViewPager2's first child is its internal RecyclerView, whose holder at each position is
        // one tab page.
        val pages = inbox.findViewById<ViewPager2>(R.id.vpNotificationsPages).getChildAt(0) as RecyclerView
        val rv = pages.findViewHolderForAdapterPosition(tab)!!.itemView.findViewById<RecyclerView>(R.id.rvNotificationsTab)
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creates and binds a fresh holder for every position instead of reading laid-out rows, so
        // rows off screen are included too; view type 0 is used for all of them.
        return (0 until adapter.itemCount).map { i -> adapter.createViewHolder(rv, 0).also { adapter.bindViewHolder(it, i) }.itemView }
    }

    private fun titles(inbox: Activity, tab: Int) = rows(inbox, tab).map { it.findViewById<TextView>(R.id.tvItemTitle).text.toString() }

    /**
     * The referral dialog is dismissed first so that the next dialog found is the push modal.
     */
    private fun skipReferral() = dialog(R.id.btnSkipReferral)!!.findViewById<View>(R.id.btnSkipReferral).performClick()

    @Test
    fun homeRegistersDeviceAndWorkerPostsNewItemsToTray() {
        val id = publish("تازه")
        home()
        val device = UserProfileManager.getDeviceIdentifier(app)
        // The device record appears once home registers with the stub, and it must carry the
        // signed-in phone.
        waitFor("the device registered") { synchronized(stub.state()) { stub.state().pushDevices[device] } != null }
        assertEquals("09121234567", stub.state().pushDevices[device]!!.get("phone_number").asString)

        // The tray stays empty until the periodic worker is released below.
        assertTrue(tray().isEmpty())
        // Picks the periodic request among work tagged with the worker's class name, then marks
        // its constraints and period as met so that it runs once.
        val work = WorkManager.getInstance(app).getWorkInfosByTag(PushPollingWorker::class.java.name).get()
            .single { it.periodicityInfo != null }
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        driver.setAllConstraintsMet(work.id)
        driver.setPeriodDelayMet(work.id)
        waitFor("the tray notification") { "تازه" in trayTitles() && acked(id, "delivered") }
    }

    @Test
    fun inAppModalShowsOncePerSession() {
        publish("پیشنهاد ویژه", "app_screen", "search", modal = true)
        home()
        skipReferral()
        advance(500)
        // The looper is advanced inside the wait so that any timed delay before the modal can
        // elapse.
        waitFor("the push modal") { advance(500); dialog(R.id.tvPushModalTitle) != null }
        val modal = dialog(R.id.tvPushModalTitle)!!
        assertEquals("پیشنهاد ویژه", modal.findViewById<TextView>(R.id.tvPushModalTitle).text.toString())
        modal.findViewById<View>(R.id.btnPushModalDismiss).performClick()

        publish("دومی", modal = true)
        // Four inbox items are the two published ones plus the stub's two seeded items, so the
        // poll has seen the second modal; it must still not pop up in this session.
        waitFor("the next poll") { advance(1000); AppNotificationManager.inboxFlow.value.size == 4 }
        advance(10_000)
        assertEquals(null, dialog(R.id.tvPushModalTitle))

        // A new HomeActivity starts a new session, so the pending modal is shown there.
        home()
        waitFor("the next session's modal") { advance(500); dialog(R.id.tvPushModalTitle) != null }
        assertEquals("دومی", dialog(R.id.tvPushModalTitle)!!.findViewById<TextView>(R.id.tvPushModalTitle).text.toString())
    }

    @Test
    fun inboxListsNewestFirstInUnreadAndReadTabsAndMarksAllRead() {
        val first = publish("اول")
        val second = publish("دوم")
        val h = home()
        h.findViewById<View>(R.id.btnHeaderNotifications).performClick()
        val inbox = Robolectric.buildActivity(NotificationsActivity::class.java, shadowOf(h).nextStartedActivity).setup().get()
        // Tab 0 is unread and tab 1 is read; all four items start unread.
        waitFor("the inbox") { titles(inbox, 0).size == 4 }
        // Numeric order: 1002, 1001, then the data file's 2 and 1.
        assertEquals(listOf("دوم", "اول", "سریال جدید", "خوش آمدید"), titles(inbox, 0))

        // Row 1 is the older published item; clicking it acks "clicked" and moves it to the read
        // tab.
        rows(inbox, 0)[1].findViewById<View>(R.id.layoutNotificationCard).performClick()
        waitFor("the click acked") { acked(first, "clicked") && titles(inbox, 1) == listOf("اول") }
        assertEquals(listOf("دوم", "سریال جدید", "خوش آمدید"), titles(inbox, 0))

        inbox.findViewById<View>(R.id.btnMarkAllRead).performClick()
        // Mark-all must ack the three still unread, ids second, 2 and 1, and empty the unread tab.
        waitFor("all acked") { listOf(second, 2, 1).all { acked(it, "clicked") } && titles(inbox, 0).isEmpty() }
        assertEquals(4, titles(inbox, 1).size)
        assertEquals("0", inbox.findViewById<TextView>(R.id.tvNotifUnreadBadge).text.toString())
    }

    @Test
    fun trayTapIsAckedAndRoutedToATitleAScreenAndALink() {
        // One notification per action type: a movie id, an app screen name, and a link given
        // without a scheme.
        val ids = listOf(publish("فیلم", "movie_detail", "121"), publish("جستجو", "app_screen", "search"),
            publish("لینک", "external_url", "example.com/offer"))
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Advancing inside the wait lets the poll post all three items to the tray.
        waitFor("the tray") { advance(100); trayTitles().size == 3 }
        val routes = ids.zip(listOf("فیلم", "جستجو", "لینک")).map { (id, title) ->
            val tap = shadowOf(tray().single { it.extras.getCharSequence(Notification.EXTRA_TITLE) == title }.contentIntent).savedIntent
            controller.newIntent(tap)
            advance(200)
            waitFor("the click ack of $title") { acked(id, "clicked") }
            shadowOf(controller.get()).nextStartedActivity
        }
        assertEquals(DetailActivity::class.java.name, routes[0].component!!.className)
        assertEquals(121, routes[0].getIntExtra("EXTRA_MOVIE_ID", 0))
        assertEquals(SearchActivity::class.java.name, routes[1].component!!.className)
        assertEquals(Intent.ACTION_VIEW, routes[2].action)
        // The link without a scheme is opened with https added.
        assertEquals("https://example.com/offer", routes[2].dataString)
        assertTrue("tapped items leave the tray", tray().isEmpty())
    }

    @Test
    fun streamEventWakesAPoll() {
        home()
        // The stream is open before anything is published, so the new item appears while home is
        // listening.
        waitFor("the stream open") { stub.state().sseListeners.isNotEmpty() }
        val id = publish("زنده")
        waitFor("the tray notification") { "زنده" in trayTitles() && acked(id, "delivered") }
    }

    @Test
    fun revokedSessionLogsOut() {
        home()
        advance(500)
        // Waits for one successful poll so that the revocation is met on a later one.
        waitFor("the first poll") { AppNotificationManager.inboxFlow.value.isNotEmpty() }
        stub.state().user("09121234567").revokedDevices.add(UserProfileManager.getDeviceIdentifier(app))
        // Each round advances the clock so the next poll can run and report the revoked device.
        waitFor("the logout") { advance(1000); !UserProfileManager.isLoggedIn(app) }
        assertEquals("نشست شما به دلیل ورود با دستگاه جدید خاتمه یافت.", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun announcementShownOnlyWhenTheServerEnablesIt() {
        val announcement = stub.state().app.getAsJsonObject("announcement")
        // Disabled first; settle gives that home time to fetch the config and show nothing.
        announcement.addProperty("enabled", false)
        home()
        settle()
        announcement.addProperty("enabled", true)
        home()
        waitFor("the announcement") { dialog(R.id.tvDialogTitle) != null }
        val shown = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(R.id.tvDialogTitle)?.text?.toString() }
        // A single title overall shows that the disabled run put up no announcement dialog.
        assertEquals(listOf("📢 به‌روزرسانی سرور"), shown)
    }

    @Test
    fun updateDownloadsWithProgressNotificationAndPromptsInstall() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val h = controller.get()
        waitFor("the update dialog") { dialog(R.id.btnDirectDownload) != null }
        assertEquals("به‌روزرسانی جدید (نسخه 1.4.0)", dialog(R.id.btnDirectDownload)!!.findViewById<TextView>(R.id.tvUpdateTitle).text.toString())
        dialog(R.id.btnDirectDownload)!!.findViewById<View>(R.id.btnDirectDownload).performClick()

        // The download thread posts its progress; the main looper (and so the install step) waits meanwhile.
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        val end = System.currentTimeMillis() + 10_000
        // Sleeps for real instead of using waitFor, so the main looper does not run while the
        // download thread posts progress under 8888. It gives up after 10 seconds.
        while (nm.getNotification(8888)?.extras?.getInt(Notification.EXTRA_PROGRESS) != 100 && System.currentTimeMillis() < end) Thread.sleep(20)
        val progress = nm.getNotification(8888)
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS))
        // The progress notification stays ongoing while it shows the finished download.
        assertTrue(progress.flags and Notification.FLAG_ONGOING_EVENT != 0)

        // A new user has not yet allowed installs: the dialog leads to the setting, and the return installs.
        waitFor("the permission step") { dialog(R.id.layoutUpdatePermissionActions)?.findViewById<View>(R.id.layoutUpdatePermissionActions)?.isShown == true }
        dialog(R.id.btnGrantPermissionAndInstall)!!.findViewById<View>(R.id.btnGrantPermissionAndInstall).performClick()
        // Without install permission the button opens the unknown-sources setting; pause and
        // resume then play the return from it.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(h).nextStartedActivity.action)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        controller.pause().resume()
        waitFor("the install prompt") { shadowOf(h).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(h).nextStartedActivity
        // The APK must be shared through the app's FileProvider authority with the package-archive
        // type, and the cached file must hold the full 196,608 bytes served by the stub.
        assertEquals("com.ralnemex.fileprovider", install.data!!.authority)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(196_608L, File(app.externalCacheDir ?: app.cacheDir, install.data!!.lastPathSegment!!).length())
        assertEquals("دانلود نسخه 1.4.0 تکمیل شد", nm.getNotification(8888).extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun updateOfferedOnlyWhenNewerThanInstalledAndDismissed() {
        val version = stub.state().app.getAsJsonObject("version")
        // Equal to the installed version, so no update may be offered.
        version.addProperty("version_code", BuildConfig.VERSION_CODE) // the installed version
        home()
        settle()
        assertEquals(null, dialog(R.id.btnDirectDownload))

        // A version code above the installed one brings the dialog back; dismissing it must keep
        // it away for the next home screen.
        version.addProperty("version_code", 28)
        home()
        waitFor("the update dialog") { dialog(R.id.btnUpdateDismiss) != null }
        dialog(R.id.btnUpdateDismiss)!!.findViewById<View>(R.id.btnUpdateDismiss).performClick()
        home()
        settle()
        assertEquals(null, dialog(R.id.btnDirectDownload))

        // A forced update would stay pending for the whole process (and so for later tests); a newer one is offered again.
        version.addProperty("version_code", 29)
        home()
        waitFor("the newer update") { dialog(R.id.btnDirectDownload) != null }
    }
}
