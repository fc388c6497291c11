/*
 * Gson model for the filter-options reply, whose genre and country lists may be null.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class FiltersMetaResponse(
    @SerializedName("status") val status: String,
    @SerializedName("genres") val genres: List<String>? = null,
    @SerializedName("countries") val countries: List<String>? = null
)
