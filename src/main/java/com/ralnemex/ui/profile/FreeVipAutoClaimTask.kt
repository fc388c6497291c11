/*
 * Claims a free-VIP task for the local profile; success adds the reward days, starts a profile
 * sync, shows the server message and reloads tasks, while failure shows the error body's message
 * if any. Every exit hides the loading bar and clears isAutoClaiming.
 */
package com.ralnemex.ui.profile

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.UserProfile
import com.ralnemex.data.profile.UserProfileManager
import org.json.JSONObject

internal suspend fun FreeVipActivity.autoClaimTask(taskKey: String, localProfile: UserProfile) {
    try {
        // A blank phone number is sent as null.
        val phoneOrNull = localProfile.phoneNumber.ifBlank { null }
        val response = ApiClient.service.claimFreeVipTask(taskKey, phoneOrNull, localProfile.username)
        pbLoading.visibility = View.GONE
        if (response.isSuccessful && response.body() != null) {
            val body = response.body()!!
            // A missing rewardDays grants one day.
            val rewardDays = body.rewardDays ?: 1
            UserProfileManager.addVipDays(this, rewardDays)
            UserProfileManager.syncFromBackend(this, lifecycleScope)
            Toast.makeText(this, body.message, Toast.LENGTH_LONG).show()
            loadTasks()
        } else {
            val errorJson = response.errorBody()?.string().orEmpty()
            // An unparseable or message-less error body yields an empty string, so no toast
            // appears.
            val msg = try { JSONObject(errorJson).optString("message", "") } catch (e: Exception) { "" }
            if (msg.isNotBlank()) {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            }
        }
    } catch (e: Exception) {
        pbLoading.visibility = View.GONE
        Toast.makeText(this, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show()
    } finally {
        pbLoading.visibility = View.GONE
        isAutoClaiming = false
    }
}
