/*
 * Holds one free-VIP task as read from JSON through Gson, with each property bound to its
 * @SerializedName key, and is Serializable so the whole object can travel through Java
 * serialization.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only key, title and description have no defaults. The other properties form three groups: reward
 * amounts, per-user state such as profile readiness, missing fields and claim status, and
 * purchase-reward settings. Changing a SerializedName string stops that field from matching its
 * JSON key.
 */
data class FreeVipTaskItem(
    @SerializedName("key") val key: String,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
    @SerializedName("reward_days") val rewardDays: Int = 0,
    @SerializedName("reward_days_friend") val rewardDaysFriend: Int? = null,
    @SerializedName("reward_text") val rewardText: String? = null,
    @SerializedName("enabled") val enabled: Boolean = true,
    @SerializedName("url") val url: String? = null,
    @SerializedName("action_type") val actionType: String? = null,
    @SerializedName("is_profile_ready") val isProfileReady: Boolean = false,
    @SerializedName("missing_fields") val missingFields: List<String>? = null,
    @SerializedName("is_claimed") val isClaimed: Boolean = false,
    @SerializedName("can_enter_code") val canEnterCode: Boolean = true,
    @SerializedName("purchase_reward_enabled") val purchaseRewardEnabled: Boolean = false,
    @SerializedName("purchase_reward_mode") val purchaseRewardMode: String? = null,
    @SerializedName("purchase_reward_days") val purchaseRewardDays: Int = 0,
    @SerializedName("purchase_reward_percent") val purchaseRewardPercent: Int = 0,
    @SerializedName("purchase_reward_first_only") val purchaseRewardFirstOnly: Boolean = false,
    @SerializedName("purchase_reward_text") val purchaseRewardText: String? = null
) : Serializable
