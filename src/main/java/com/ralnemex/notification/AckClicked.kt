package com.ralnemex.notification

import android.content.Context
import com.ralnemex.data.profile.UserProfileManager

suspend fun ackClicked(appCtx: Context, notifId: Int) {
    // Read first: it is sent as the device id and doubles as the name fallback.
    val deviceId = UserProfileManager.getDeviceIdentifier(appCtx)
    // Fall back to the device identifier when the profile has no usable name
    val name = UserProfileManager.getProfile(appCtx).username.ifBlank { null } ?: deviceId
    AppNotificationManager.sendAck(appCtx, deviceId, name, notifId, "clicked")
}
