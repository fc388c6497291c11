/*
 * Saved playback point for one title: whether one exists, its season and episode, the position and
 * duration in milliseconds, and a whole-number percent.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class PlaybackProgressResponse(
    @SerializedName("has_progress") val hasProgress: Boolean = false,
    @SerializedName("season_number") val seasonNumber: Int? = null,
    @SerializedName("episode_number") val episodeNumber: Int? = null,
    @SerializedName("episode_title") val episodeTitle: String? = null,
    @SerializedName("position_ms") val positionMs: Long = 0L,
    @SerializedName("duration_ms") val durationMs: Long = 0L,
    @SerializedName("progress_percent") val progressPercent: Int = 0
)
