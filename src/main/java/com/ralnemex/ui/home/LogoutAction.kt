/*
 * Logs out: stops the notification stream and calls the profile logout. Then it opens login in a
 * new task and finishes this activity.
 */
package com.ralnemex.ui.home

import android.content.Intent
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.notification.AppNotificationManager
import com.ralnemex.ui.login.LoginActivity

class LogoutAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        AppNotificationManager.stopRealtimeStream()
        UserProfileManager.logout(activity)
        val intent = Intent(activity, LoginActivity::class.java)
        // Clearing the task stops Back from reaching screens opened before logout.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
        activity.finish()
    }
}
