/*
 * Claims one free VIP task on the server for the given profile. On a successful reply with a body,
 * it credits the reward days locally, resyncs the profile, shows the server message and reloads
 * the tasks. Failures show only a server-supplied message. The finally block clears the auto-claim
 * flag on every path.
 */
package com.ralnemex.ui.profile

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.ralnemex.data.profile.UserProfileManager

internal suspend fun FreeVipActivity.autoClaimFreeVipTask(taskKey: String, localProfile: com.ralnemex.data.model.UserProfile) {
        try {
            val response = com.ralnemex.data.api.ApiClient.service.claimFreeVipTask(
                taskKey     = taskKey,
                phoneNumber = localProfile.phoneNumber.takeIf { it.isNotBlank() },
                username    = localProfile.username
            )
            if (response.isSuccessful && response.body() != null) {
                val claim = response.body()!!
                // A missing rewardDays falls back to one day.
                val days  = claim.rewardDays ?: 1

                // Credit VIP days immediately on success
                UserProfileManager.addVipDays(this, days)
                UserProfileManager.syncFromBackend(this, lifecycleScope)

                // Show server success message
                Toast.makeText(this, claim.message, Toast.LENGTH_LONG).show()
                loadTasks()
            } else {
                // Try to extract server error message
                val errBody = response.errorBody()?.string() ?: ""
                // An error body that is not JSON, or has no message, gives an empty string, so no
                // toast is shown.
                val serverMsg = try { org.json.JSONObject(errBody).optString("message", "") } catch (_: Exception) { "" }
                if (serverMsg.isNotBlank()) {
                    Toast.makeText(this, serverMsg, Toast.LENGTH_LONG).show()
                }
            }
        } catch (_: Exception) {
            // Silently handled
        } finally {
            isAutoClaiming = false
        }
}
