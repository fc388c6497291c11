/*
 * Response to a payment submission, read by Gson from the snake_case JSON keys given.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only status lacks a default, so code that builds this directly must pass the status and may omit
 * every other field.
 */
data class PaymentSubmitResponse(
    @SerializedName("status") val status: String,
    @SerializedName("session_id") val sessionId: Int? = null,
    @SerializedName("payment_status") val paymentStatus: String? = null,
    @SerializedName("status_label") val statusLabel: String? = null,
    @SerializedName("is_provisionally_approved") val isProvisionallyApproved: Boolean = false,
    @SerializedName("plan_title") val planTitle: String? = null,
    @SerializedName("message") val message: String = ""
)
