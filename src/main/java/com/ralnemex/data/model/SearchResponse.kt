/*
 * One page of search results: a status, an optional code, the matching movies, an optional total
 * and a has_more flag.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class SearchResponse(
    @SerializedName("status") val status: String = "",
    @SerializedName("code") val code: String? = null,
    @SerializedName("items") val items: List<MovieItem> = emptyList(),
    @SerializedName("total") val total: Int? = null,
    @SerializedName("has_more") val hasMore: Boolean? = null
)
