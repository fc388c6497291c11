/*
 * Gson model for the reply to a free VIP reward claim.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implements java.io.Serializable, so a non-null UserProfile must be serializable too or writing
 * this object fails.
 */
data class FreeVipClaimResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String,
    @SerializedName("reward_days") val rewardDays: Int? = null,
    @SerializedName("task_key") val taskKey: String? = null,
    @SerializedName("profile") val profile: UserProfile? = null,
) : Serializable
