/*
 * Wraps a list of saved playback records under the items key.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class MovieProgressResponse(
    @SerializedName("items") val items: List<MovieProgressRecord> = emptyList()
)
