/*
 * Serializable Gson model for one audio variant of a movie, pairing its type and label with its
 * available qualities.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StructuredMovieAudio(
    @SerializedName("type") val type: String,
    @SerializedName("label") val label: String,
    @SerializedName("qualities") val qualities: List<QualityItem>
) : Serializable
