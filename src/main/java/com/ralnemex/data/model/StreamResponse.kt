/*
 * Gson-mapped stream reply: a required status string, plus a URL, expiry hours, cache flag and
 * message that may each be null.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class StreamResponse(
    @SerializedName("status") val status: String,
    @SerializedName("stream_url") val streamUrl: String?,
    @SerializedName("expires_in_hours") val expiresInHours: Double?,
    @SerializedName("cached") val cached: Boolean?,
    @SerializedName("message") val message: String?
)
