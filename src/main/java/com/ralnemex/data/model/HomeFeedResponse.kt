/*
 * Describes the home feed reply that Gson reads from JSON. The featured, latest, top-rated and
 * genres lists are declared non-null. The slider, slider config, sections and countries fields are
 * nullable and default to null.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class HomeFeedResponse(
    @SerializedName("status") val status: String,
    @SerializedName("slider") val slider: List<MovieItem>? = null,
    @SerializedName("featured") val featured: List<MovieItem>,
    @SerializedName("slider_config") val sliderConfig: SliderConfigItem? = null,
    @SerializedName("sections") val sections: List<HomeSectionItem>? = null,
    @SerializedName("latest_movies") val latestMovies: List<MovieItem>,
    @SerializedName("latest_series") val latestSeries: List<MovieItem>,
    @SerializedName("top_rated") val topRated: List<MovieItem>,
    @SerializedName("genres") val genres: List<String>,
    @SerializedName("countries") val countries: List<String>? = null
)
