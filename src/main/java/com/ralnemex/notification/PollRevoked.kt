/*
 * Handles a revoked session on this device: it logs the user out, stops the realtime stream, shows
 * a long toast and restarts the app at the login screen.
 */
package com.ralnemex.notification

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.ralnemex.data.model.PushPollResponse
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.ui.login.LoginActivity

internal fun showRevokedAndLogout(appCtx: Context, body: PushPollResponse) {
    UserProfileManager.logout(appCtx)
    AppNotificationManager.stopRealtimeStream()
    // Uses the server's revocation text when present, otherwise a built-in message.
    val msg = body.revokedMessage
        ?: "\u0646\u0634\u0633\u062a \u0634\u0645\u0627 \u062f\u0631 \u0627\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 \u0628\u0647 \u062f\u0644\u06cc\u0644 \u0648\u0631\u0648\u062f \u0628\u0627 \u062f\u0633\u062a\u06af\u0627\u0647 \u062c\u062f\u06cc\u062f \u062e\u0627\u062a\u0645\u0647 \u06cc\u0627\u0641\u062a."
    Toast.makeText(appCtx, msg, Toast.LENGTH_LONG).show()
    val intent = Intent(appCtx, LoginActivity::class.java).apply {
        // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK drops the
        // existing back stack so the user cannot navigate back into the app.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    }
    appCtx.startActivity(intent)
}
