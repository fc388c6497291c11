package com.ralnemex.notification

import android.content.Context
import android.util.Log
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.PushDeviceRegisterRequest
import com.ralnemex.data.profile.UserProfileManager

/* ═══════════════════════════════════════════════════════════════════════
   Registers this device for push delivery with whatever credentials are
   currently on-device (device identifier as user id for guests, no phone
   for guests). Failures are logged and otherwise ignored.
   ═══════════════════════════════════════════════════════════════════════ */

suspend fun registerDeviceWithServer(appCtx: Context) {
    // Any exception, including from the profile lookups, is logged and swallowed; the caller never
    // sees a failure.
    try {
        val deviceId = UserProfileManager.getDeviceIdentifier(appCtx)
        val profile = UserProfileManager.getProfile(appCtx)
        val username = profile.username.takeIf { it.isNotBlank() } ?: deviceId
        val phone = profile.phoneNumber.takeIf { it.isNotBlank() && it != "مهمان" }

        // The response is not inspected, so a failed status passes silently.
        ApiClient.service.registerPushDevice(
            PushDeviceRegisterRequest(
                deviceIdentifier = deviceId,
                userId = username,
                phoneNumber = phone,
                appVersion = AppNotificationManager.getAppVersionName(appCtx),
                platform = "android",
                deviceModel = UserProfileManager.getDeviceModel()
            )
        )
    } catch (e: Exception) {
        Log.d("AppNotificationMgr", "Device registration skipped: ${e.message}")
    }
}
