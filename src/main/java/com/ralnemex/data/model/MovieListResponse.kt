/*
 * A status string and a list of movie items, which is empty by default.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class MovieListResponse(
    @SerializedName("status") val status: String = "",
    @SerializedName("items") val items: List<MovieItem> = emptyList()
)
