/*
 * Serializable Gson model for one audio track of a season, giving its type, label and list of
 * episodes.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StructuredAudioTrack(
    @SerializedName("type") val type: String,
    @SerializedName("label") val label: String,
    @SerializedName("episodes") val episodes: List<StructuredEpisode>
) : Serializable
