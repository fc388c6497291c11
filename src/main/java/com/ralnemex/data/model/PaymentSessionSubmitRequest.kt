/*
 * Request body that submits a payment, requiring the card's last four digits; tracking code, note,
 * user identifier and phone number are optional.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class PaymentSessionSubmitRequest(
    @SerializedName("card_last4") val cardLast4: String,
    @SerializedName("tracking_code") val trackingCode: String? = null,
    @SerializedName("note") val note: String? = null,
    @SerializedName("user_identifier") val userIdentifier: String? = null,
    @SerializedName("phone_number") val mobileNumber: String? = null
)
