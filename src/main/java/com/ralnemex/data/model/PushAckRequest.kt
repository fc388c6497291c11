/*
 * Reports one push event for a device and a user, either of which may be null.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class PushAckRequest(
    @SerializedName("device_id") val deviceId: String?,
    @SerializedName("user_identifier") val userIdentifier: String?,
    @SerializedName("event") val event: String
)
