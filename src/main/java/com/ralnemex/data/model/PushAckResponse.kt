/*
 * Reply to a push acknowledgement, carrying only a status string.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class PushAckResponse(
    @SerializedName("status") val status: String = ""
)
