/*
 * Runs one notification poll, passing through whether results should be posted to the tray.
 */
package com.ralnemex.notification

import android.content.Context

/** Background poll started by triggerPollAsync. */
internal suspend fun triggerPollBody(appCtx: Context, postTrayNotifications: Boolean) {
    AppNotificationManager.pollAndDisplay(appCtx, postTrayNotifications)
}
