/*
 * Registers a device for push: the device id, the user identifier (userId in Kotlin), an optional
 * phone number, the app version, the platform and the device model.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class PushDeviceRegisterRequest(
    @SerializedName("device_id") val deviceIdentifier: String,
    @SerializedName("user_identifier") val userId: String,
    @SerializedName("phone_number") val phoneNumber: String? = null,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("device_model") val deviceModel: String
)
