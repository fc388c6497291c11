/*
 * Carries the user's premium state as parsed by Gson; the expiry and plan title may be null, and
 * premiumExpiresAt stays an unparsed string.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class SubscriptionStatusResponse(
    @SerializedName("status") val status: String,
    @SerializedName("is_premium") val isPremium: Boolean,
    @SerializedName("days_remaining") val daysRemaining: Int,
    @SerializedName("premium_expires_at") val premiumExpiresAt: String?,
    @SerializedName("plan_title") val planTitle: String?
)
