/*
 * Wraps the Gson-parsed list of plans together with the server's status string.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class SubscriptionPlansResponse(
    @SerializedName("status") val status: String,
    @SerializedName("plans") val plans: List<SubscriptionPlanItem>
)
