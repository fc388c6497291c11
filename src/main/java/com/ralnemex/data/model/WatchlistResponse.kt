/*
 * Gson fills this watchlist reply with a status, a count and the movie items.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class WatchlistResponse(
    @SerializedName("status") val status: String,
    @SerializedName("count") val count: Int,
    @SerializedName("items") val items: List<MovieItem>
)
