/*
 * One page of actors. ActorsActivity stops paging only when has_more is false or the page is
 * short.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class ActorListResponse(
    @SerializedName("status") val status: String = "",
    @SerializedName("items") val items: List<ActorItem> = emptyList(),
    @SerializedName("has_more") val hasMore: Boolean? = null
)
