/*
 * Keeps a server-sent event stream open while the scope is active and the user is logged in, and
 * calls pollAndDisplay whenever a "push" event arrives. The live call is kept in
 * AppNotificationManager.activeSseCall until that attempt ends. Between attempts it waits on
 * streamWakeChannel, so a wake signal shortens any pause. Each pause ends with one poll.
 */
package com.ralnemex.notification

import android.content.Context
import android.util.Log
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.profile.UserProfileManager
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull

/**
 * SSE loop: reconnects with a doubling backoff; when the stream route answers 404/405 it
 * falls back to six wake-or-timeout polls before trying the stream again.
 */
internal suspend fun realtimeStreamLoop(scope: CoroutineScope, appCtx: Context) {
    var backoffMs = 2_000L
    while (scope.isActive && UserProfileManager.isLoggedIn(appCtx)) {
        // This is reset on each attempt, so a 404 or 405 only changes the pause that follows that
        // attempt.
        var poll404Mode = false
        try {
            val call = ApiClient.openSseCall(AppNotificationManager.buildStreamRelativeUrl(appCtx))
            // Held in shared state only for the duration of this attempt; the finally block clears
            // it even when execute throws.
            AppNotificationManager.activeSseCall = call
            call.execute().use { resp ->
                if (resp.code == 404 || resp.code == 405) {
                    poll404Mode = true
                    backoffMs = 2_000L
                } else if (!resp.isSuccessful) {
                    Log.d("AppNotificationMgr", "SSE returned HTTP ${resp.code}, retrying")
                } else {
                    backoffMs = 2_000L
                    val body = resp.body ?: return@use
                    val reader = BufferedReader(InputStreamReader(body.byteStream(), Charsets.UTF_8))
                    var eventName = ""
                    while (scope.isActive) {
                        val line = reader.readLine() ?: break
                        when {
                            line.startsWith("event:") ->
                                eventName = line.substringAfter("event:").trim()
                            // A blank line ends an event, and eventName is cleared so the next
                            // event starts without a name.
                            line.isEmpty() -> {
                                val fire = eventName == "push"
                                eventName = ""
                                if (fire) {
                                    AppNotificationManager.pollAndDisplay(appCtx, true)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Failures caused by cancellation are not logged.
            if (scope.isActive) {
                Log.d("AppNotificationMgr", "SSE stream closed: ${e.message}")
            }
        } finally {
            AppNotificationManager.activeSseCall = null
        }
        // Checked again so a logout or cancellation during the stream skips the pause entirely.
        if (!scope.isActive || !UserProfileManager.isLoggedIn(appCtx)) break

        if (poll404Mode) {
            repeat(6) {
                if (!scope.isActive || !UserProfileManager.isLoggedIn(appCtx)) return
                // A wake signal cuts the 10 s wait short. Either way a poll follows, so the
                // fallback lasts at most about 60 s.
                withTimeoutOrNull(10_000) { AppNotificationManager.streamWakeChannel.receive() }
                AppNotificationManager.pollAndDisplay(appCtx, true)
            }
        } else {
            withTimeoutOrNull(backoffMs) { AppNotificationManager.streamWakeChannel.receive() }
            // After repeated failures the wait runs 2, 4, 8, 16, 30, 30 seconds. A successful
            // response resets it to 2 s.
            backoffMs = (backoffMs * 2).coerceAtMost(30_000)
            AppNotificationManager.pollAndDisplay(appCtx, true)
        }
    }
}
