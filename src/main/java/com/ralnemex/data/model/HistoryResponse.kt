/*
 * Wraps a history reply: a status string, a count and the list of MovieItem entries.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class HistoryResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("count")
    val count: Int,
    @SerializedName("items")
    val items: List<MovieItem>
)
