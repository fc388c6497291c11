/*
 * A user's saved playback records, together with the movie items in their watch history.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class AllUserHistoryResponse(
    @SerializedName("records") val records: List<MovieProgressRecord> = emptyList(),
    @SerializedName("history_movies") val historyMovies: List<MovieItem> = emptyList()
)
