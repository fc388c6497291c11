package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

/**
 * One saved playback row from the server; season and episode are null for a movie.
 */
data class MovieProgressRecord(
    @SerializedName("movie_id") val movieId: Int? = null,
    @SerializedName("season_number") val seasonNumber: Int? = null,
    @SerializedName("episode_number") val episodeNumber: Int? = null,
    @SerializedName("episode_title") val episodeTitle: String? = null,
    @SerializedName("position_ms") val positionMs: Long = 0L,
    @SerializedName("duration_ms") val durationMs: Long = 0L,
    @SerializedName("progress_percent") val progressPercent: Int = 0,
    @SerializedName("file_id") val fileId: String? = null,
    @SerializedName("file_name") val fileName: String? = null,
    @SerializedName("is_watched") val isWatched: Boolean = false,
    @SerializedName("is_completed") val isCompleted: Boolean = false
)
