/*
 * Maps a referral check reply from JSON: a status, a valid flag, an optional message, and a
 * referrer name and reward day count when present.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class CheckReferralResponse(
    @SerializedName("status") val status: String,
    @SerializedName("valid") val valid: Boolean = false,
    @SerializedName("message") val message: String? = null,
    @SerializedName("referrer_name") val referrerName: String? = null,
    @SerializedName("reward_days") val rewardDays: Int? = null
)
