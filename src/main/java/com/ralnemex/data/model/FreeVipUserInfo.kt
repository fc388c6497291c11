/*
 * Carries a user's referral code, referral counts against a cap that defaults to 10, and earned
 * reward days; Gson maps each snake_case JSON key onto its field, and Serializable lets the whole
 * object be passed along.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FreeVipUserInfo(
    @SerializedName("referral_code")
    val referralCode: String? = null,
    @SerializedName("has_entered_referral")
    val hasEnteredReferral: Boolean = false,
    @SerializedName("referrals_count")
    val referralsCount: Int = 0,
    @SerializedName("referrals_max")
    val referralsMax: Int = 10,
    @SerializedName("referrals_unlimited")
    val referralsUnlimited: Boolean = false,
    @SerializedName("referral_days_earned")
    val referralDaysEarned: Int = 0,
    @SerializedName("total_reward_days_earned")
    val totalRewardDaysEarned: Int = 0
) : Serializable
