/*
 * Serializable Gson model for one episode, giving its number, title and the quality options it can
 * be played in.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StructuredEpisode(
    @SerializedName("number") val number: Int,
    @SerializedName("title") val title: String,
    @SerializedName("qualities") val qualities: List<QualityItem>,
    @SerializedName("episode_span") val episodeSpan: Int? = 1,
    @SerializedName("is_special") val isSpecial: Boolean? = false
) : Serializable
