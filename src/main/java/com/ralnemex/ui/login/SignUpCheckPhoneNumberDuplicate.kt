/*
 * Looks up a profile by phone number, then sets isPhoneCheckedAndAvailable and the matching error
 * or valid background on containerPhoneNumber.
 */
package com.ralnemex.ui.login

import android.widget.Toast
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient

internal suspend fun SignUpActivity.verifyPhoneNumberAvailability(phone: String) {
    try {
        val response = ApiClient.service.getUserProfile("",
            phone)
        val profileId = response.body()?.profile?.id
        // Taken only if the call succeeded, the profile id is positive and the username isn't
        // default_user; id 0 or null counts as available.
        if (response.isSuccessful && profileId != null && profileId > 0 && response.body()?.profile?.username != "default_user") {
            isPhoneCheckedAndAvailable = false
            containerPhoneNumber.setBackgroundResource(R.drawable.bg_input_field_error)
            Toast.makeText(this, "این شماره همراه قبلاً ثبت\u200cنام شده است.",
                Toast.LENGTH_SHORT).show()
        } else {
            isPhoneCheckedAndAvailable = true
            containerPhoneNumber.setBackgroundResource(R.drawable.bg_input_field_valid)
        }
    } catch (_: Exception) {
        // A failed request also leaves the number marked available.
        isPhoneCheckedAndAvailable = true
        containerPhoneNumber.setBackgroundResource(R.drawable.bg_input_field_valid)
    }
}
