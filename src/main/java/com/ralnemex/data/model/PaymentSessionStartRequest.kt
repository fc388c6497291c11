/*
 * Request body that starts a payment session, serialized by Gson under the snake_case JSON keys
 * given.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class PaymentSessionStartRequest(
    @SerializedName("plan_id") val planId: Int,
    @SerializedName("user_identifier") val userIdentifier: String,
    @SerializedName("phone_number") val mobileNumber: String? = null
)
