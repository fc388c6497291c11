/*
 * Gson fills this OTP check reply by key; it may carry a profile, a device limit and a list of
 * active devices.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class VerifyOtpResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String? = null,
    @SerializedName("profile") val profile: UserProfile? = null,
    @SerializedName("max_allowed") val maxAllowed: Int? = null,
    @SerializedName("active_devices") val activeDevices: List<ActiveDeviceItem>? = null
)
