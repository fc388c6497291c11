package com.ralnemex.notification

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.PushNotificationItem
import com.ralnemex.data.model.PushPollResponse
import com.ralnemex.data.profile.UserProfileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

suspend fun pollAndDisplayBody(
    context: Context,
    postTrayNotifications: Boolean
): PushPollResponse? {
    // Only one poll cycle runs at a time; other callers wait for the lock.
    return AppNotificationManager.pollMutex.withLock {
        // Concurrent calls are serialised here, so the delivered/clicked id sets read and updated
        // below are never changed by two cycles at once.
        pollAndDisplayLocked(context, postTrayNotifications)
    }
}

private suspend fun pollAndDisplayLocked(
    context: Context,
    postTrayNotifications: Boolean
): PushPollResponse? {
    val appCtx = context.applicationContext
    AppNotificationManager.ensureChannel(appCtx)

    val deviceId = UserProfileManager.getDeviceIdentifier(appCtx)
    val profile = UserProfileManager.getProfile(appCtx)
    // A blank username falls back to the device identifier, the same rule registerDeviceWithServer
    // uses, so polls and registration send the same user id.
    val userId = profile.username.takeIf { it.isNotBlank() } ?: deviceId
    // A blank phone number or that exact literal is sent as null.
    val phone = profile.phoneNumber.takeIf { it.isNotBlank() && it != "مهمان" }
    val appVersion = AppNotificationManager.getAppVersionName(appCtx)

    // From the request on, any failure is logged and the cycle yields no result.
    return try {
        val response = ApiClient.service.pollPushNotifications(
            deviceId,
            userId,
            phone,
            appVersion
        )

        val body = response.body()
        // A failed status or an empty body returns before the inbox flows or the tray are touched.
        if (!response.isSuccessful || body == null) return null

        /* ── Server-declared session revocation ──────────────────────────
           Only handled while a local session still exists; the handling
           runs on the main thread. */
        if (body.sessionRevoked && UserProfileManager.isLoggedIn(appCtx)) {
            withContext(Dispatchers.Main) {
                showRevokedAndLogout(appCtx, body)
            }
            // Skip everything below entirely (no tray pop-ups, no inbox
            // update, no cleanup of active notifications).
            return null
        }

        val clickedIds = AppNotificationManager.getIdSet(appCtx, "clicked_ids")
        val deliveredIds = AppNotificationManager.getIdSet(appCtx, "delivered_ids")

        // Identify if this is the first launch of the app
        val isFirstLaunch = !AppNotificationManager.getPrefs(appCtx).contains("first_launch_time_ms")
        val firstLaunchTime = AppNotificationManager.getFirstLaunchTimeMs(appCtx)

        if (isFirstLaunch) {
            // Mark older pending notifications as delivered so they are not shown
            body.pending.forEach { notif ->
                val sentAtMs = AppNotificationManager.parseDateToEpochMs(notif.sentAt)
                // Sent more than two minutes before the first launch: old history
                if (sentAtMs != null && sentAtMs < firstLaunchTime - 120_000L) {
                    // The in-memory set is updated too, so the tray loop later in this same cycle
                    // skips these items.
                    deliveredIds.add(notif.id.toString())
                    AppNotificationManager.addIdToSet(appCtx, "delivered_ids", notif.id)
                }
            }
        }

        val mappedInbox = body.notifications.map { notif ->
            val clicked = notif.isClicked || clickedIds.contains(notif.id.toString())
            val delivered = notif.isDelivered || deliveredIds.contains(notif.id.toString())
            // Copy only when a flag changes; unchanged items keep the same instance.
            if (clicked != notif.isClicked || delivered != notif.isDelivered) {
                notif.copy(isClicked = clicked, isDelivered = delivered)
            } else {
                notif
            }
        }

        AppNotificationManager._inboxFlow.value = mappedInbox
        AppNotificationManager._unreadCountFlow.value = mappedInbox.count { !it.isClicked }

        /* ── Cleanup of tray notifications ───────────────────────────────
           Cancels posted notifications (ids 10001..99999, backend id + 10000)
           whose backend item is no longer active. */
        try {
            val manager = appCtx.getSystemService(NotificationManager::class.java)
            if (manager != null) {
                // Inactive items and ids absent from the list lose their tray entry. Example:
                // posted id 10042 maps to backend id 42.
                val backendIds = body.notifications.filter { it.isActive }.map { it.id }.toSet()
                val currentActive = manager.activeNotifications ?: emptyArray()
                for (sbn in currentActive) {
                    val sbnId = sbn.id
                    // Ids outside 10001..99999 are left untouched.
                    if (sbnId in 10001 until 100000) {
                        val backendId = sbnId - 10000
                        if (backendId !in backendIds) {
                            manager.cancel(sbnId)
                        }
                    }
                }
            }
        } catch (_: Exception) {}

        val shownItems = mutableListOf<PushNotificationItem>()

        // When posting is off or permission is missing, nothing is marked delivered or acked, so
        // those items stay pending for a later cycle.
        if (postTrayNotifications && AppNotificationManager.hasNotificationPermission(appCtx)) {
            body.pending.forEach { notif ->
                val notifIdStr = notif.id.toString()

                // Skip if already delivered or already manually clicked by the user
                if (notifIdStr !in deliveredIds && notifIdStr !in clickedIds) {
                    // A failed post is not recorded, so it is tried again on the next poll.
                    val ok = AppNotificationManager.showTrayNotification(appCtx, notif)
                    if (ok) {
                        shownItems.add(notif)
                        AppNotificationManager.addIdToSet(appCtx, "delivered_ids", notif.id)
                        // Also guards against posting a repeated id twice within the same pending
                        // list.
                        deliveredIds.add(notifIdStr)
                        AppNotificationManager.sendAck(appCtx, deviceId, userId, notif.id, "delivered")
                    }
                }
            }
        }

        // The returned pending list holds only items actually posted in this cycle.
        body.copy(
            pending = shownItems,
            notifications = mappedInbox
        )
    } catch (e: Exception) {
        Log.d("AppNotificationMgr", "Push poll failed: ${e.message}")
        null
    }
}
