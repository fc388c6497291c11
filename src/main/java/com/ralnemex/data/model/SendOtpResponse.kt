/*
 * Holds the server's reply to an OTP send request as read by Gson. Status is required, while
 * message, error code, demo code and expiry timing are optional.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class SendOtpResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String? = null,
    @SerializedName("error_code") val errorCode: String? = null,
    @SerializedName("demo_code") val demoCode: String? = null,
    @SerializedName("expires_in") val expiresIn: Int? = null,
    @SerializedName("remaining_minutes") val remainingMinutes: Int? = null
)
