/*
 * Gson-parsed result of a watchlist toggle, giving the action taken and the new bookmark state.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class ToggleWatchlistResponse(
    @SerializedName("status") val status: String,
    @SerializedName("action") val action: String,
    @SerializedName("is_bookmarked") val isBookmarked: Boolean
)
