/*
 * Serializable Gson model for one season, holding its number, title and the audio tracks that
 * carry its episodes.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StructuredSeason(
    @SerializedName("season_number") val seasonNumber: Int,
    @SerializedName("title") val title: String,
    @SerializedName("audio_tracks") val audioTracks: List<StructuredAudioTrack>
) : Serializable
