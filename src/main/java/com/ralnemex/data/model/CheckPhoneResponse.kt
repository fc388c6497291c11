/*
 * Maps a phone check reply from JSON: a status string, the flags valid, exists and available, and
 * an optional message.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class CheckPhoneResponse(
    @SerializedName("status") val status: String,
    @SerializedName("valid") val valid: Boolean = false,
    @SerializedName("exists") val exists: Boolean = false,
    @SerializedName("available") val available: Boolean = false,
    @SerializedName("message") val message: String? = null
)
