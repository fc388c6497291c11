/*
 * Holds one purchasable plan parsed by Gson, with each property bound to a snake_case JSON key.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Badge and description may be null, and Serializable allows a plan to be written with Java object
 * serialization.
 */
data class SubscriptionPlanItem(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("duration_days") val durationDays: Int,
    @SerializedName("price") val price: Int,
    @SerializedName("discount_percent") val discountPercent: Int,
    @SerializedName("final_price") val finalPrice: Int,
    @SerializedName("badge_text") val badgeText: String?,
    @SerializedName("badge_style") val badgeStyle: String? = null,
    @SerializedName("description") val description: String?,
    @SerializedName("is_one_time") val isOneTime: Boolean = false
) : Serializable
