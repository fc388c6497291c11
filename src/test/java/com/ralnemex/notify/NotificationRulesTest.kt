/*
 * Checks AppNotificationManager's notification rules against the stub backend: which fetched items
 * are posted to the system tray, how the unread count still counts them, and when an in-app modal
 * is allowed. The first test polls once after sign-in. It then adds and acks a clicked item,
 * clears the stub's acks and polls again with the tray emptied, so only the app's own records can
 * keep items out. The second test builds items directly, with sentAt strings in UTC, and drives
 * shouldShowInAppModal, markModalShown and isModalShown without any network.
 */
package com.ralnemex.notify

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import com.ralnemex.data.model.PushNotificationItem
import com.ralnemex.notification.AppNotificationManager
import com.ralnemex.testing.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The seen, delivered and clicked id sets that decide what reaches the tray and the modal. */
class NotificationRulesTest : AppTest() {

    /**
     * A getter rather than a stored value, so each access asks the current test's application.
     */
    private val nm get() = app.getSystemService(NotificationManager::class.java)

    /**
     * Lists the titles of the notifications the shadow manager holds, in its order; a missing
     * title becomes the string "null" through toString.
     */
    private fun trayTitles() = shadowOf(nm).allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }

    @Test
    fun oldItemsAreHistoryAndDeliveredOrClickedItemsReachTheTrayOnce() {
        // Granted before the first poll, so posting to the tray is permitted from the start.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        signIn()
        stub.state().addNotification("تازه", "پیام", false)
        runBlocking { AppNotificationManager.pollAndDisplay(app) }
        // The data file's two items were sent long before this first launch.
        assertEquals(listOf("تازه"), trayTitles())

        // A second unread item, whose server-assigned id is read back from the JSON object the
        // stub returns.
        val clicked = stub.state().addNotification("خوانده", "پیام", false).get("id").asInt
        AppNotificationManager.ackClickedAsync(app, clicked)
        // The ack is sent asynchronously, so the main looper is run until the stub has recorded
        // this id under some key of its acks map.
        waitFor("the click ack") { synchronized(stub.state()) { stub.state().acks.values.any { it[clicked] != null } } }
        // Even when the server offers them again, the app's own sets keep both items out of the tray.
        synchronized(stub.state()) { stub.state().acks.clear() }
        nm.cancelAll()
        runBlocking { AppNotificationManager.pollAndDisplay(app) }
        assertEquals(emptyList<String>(), trayTitles())
        // The unread count is checked apart from the tray: the items stay counted even though none
        // were posted on this poll.
        assertEquals(3, AppNotificationManager.unreadCountFlow.value)
    }

    @Test
    fun modalOnlyForFreshUnseenItemsAndTheSeenSetKeepsTheNewest200() {
        // sentAt carries no zone suffix, so the formatter is pinned to UTC and US digits;
        // otherwise the default zone would shift the instants being compared.
        val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val firstLaunch = AppNotificationManager.getFirstLaunchTimeMs(app)
        // By default an item is sent exactly at first launch, the boundary that still counts as
        // fresh.
        fun item(id: Int, sentMs: Long = firstLaunch) = PushNotificationItem(id, "عنوان", "پیام", sentAt = utc.format(Date(sentMs)))

        assertTrue(AppNotificationManager.shouldShowInAppModal(app, item(300)))
        // One hour (3,600,000 ms) before first launch counts as too old for a modal.
        assertFalse(AppNotificationManager.shouldShowInAppModal(app, item(301, firstLaunch - 3_600_000)))
        assertFalse(AppNotificationManager.shouldShowInAppModal(app, item(302).copy(showInAppModal = false)))
        assertFalse(AppNotificationManager.shouldShowInAppModal(app, item(303).copy(isActive = false)))
        AppNotificationManager.markModalShown(app, 300)
        // Once marked shown, the same id is refused even though the item is otherwise fresh.
        assertFalse(AppNotificationManager.shouldShowInAppModal(app, item(300)))

        // 201 ids: the numerically lowest one (5, not "10") is dropped.
        (5..204).forEach { AppNotificationManager.markModalShown(app, it) }
        // 300 survives although it was marked first, so entries are kept by id value, not by order
        // of insertion.
        assertEquals(listOf(false, true, true, true), listOf(5, 10, 204, 300).map { AppNotificationManager.isModalShown(app, it) })
    }
}
