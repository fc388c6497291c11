/*
 * Submits a friend's referral code. On success it adds the reward days locally, clears the input
 * and reloads the tasks; otherwise it shows the server's error message or a fixed fallback text.
 * The loading indicator is hidden and the submit button re-enabled on both the reply and exception
 * paths.
 */
package com.ralnemex.ui.profile

import android.view.View
import android.widget.Toast
import com.ralnemex.data.profile.UserProfileManager

internal suspend fun FreeVipActivity.applyFreeVipReferral(code: String, localProfile: com.ralnemex.data.model.UserProfile) {
    try {
        val response = com.ralnemex.data.api.ApiClient.service.applyReferralCode(
            referralCode = code,
            phoneNumber = localProfile.phoneNumber.takeIf { it.isNotBlank() },
            username    = localProfile.username
        )
        pbLoading.visibility = View.GONE
        btnSubmitFriendCode.isEnabled = true
        if (response.isSuccessful && response.body() != null) {
            val claim = response.body()!!
            // A missing rewardDays defaults to three days here, while task claims default to one.
            val days  = claim.rewardDays ?: 3
            // Local VIP Expiry Incrementer
            UserProfileManager.addVipDays(this, days)
            Toast.makeText(this, claim.message, Toast.LENGTH_LONG).show()
            etFriendCode.setText("")
            loadTasks()
        } else {
            val errStr = response.errorBody()?.string() ?: ""
            val parsedMsg = try {
                // optString returns the fallback text when the JSON has no message key, and a
                // non-JSON body reaches the catch, which gives the same text.
                org.json.JSONObject(errStr).optString("message", "کد معرف نامعتبر است")
            } catch (_: Exception) {
                "کد معرف نامعتبر است"
            }
            Toast.makeText(this, parsedMsg, Toast.LENGTH_SHORT).show()
        }
    } catch (_: Exception) {
        pbLoading.visibility = View.GONE
        btnSubmitFriendCode.isEnabled = true
        Toast.makeText(this, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show()
    }
}
