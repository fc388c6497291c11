/*
 * An announcement's title and message, with an enabled flag that defaults to off.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class AnnouncementResponse(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("title") val title: String = "",
    @SerializedName("message") val message: String = ""
)
