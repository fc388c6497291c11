package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One season of the series_seasons map: its label and its episodes, each a downloadable file.
 */
data class SeasonItem(
    @SerializedName("label") val label: String? = null,
    @SerializedName("episodes") val episodes: List<QualityItem> = emptyList()
) : Serializable
