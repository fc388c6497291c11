/*
 * JSON row for one device: its id, model and last-seen text, read from snake_case keys.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class ActiveDeviceItem(
    @SerializedName("device_id") val deviceId: String = "",
    @SerializedName("device_model") val deviceModel: String? = null,
    @SerializedName("last_seen") val lastSeen: String? = null
)
