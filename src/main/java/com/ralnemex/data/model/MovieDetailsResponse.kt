/*
 * Wraps a movie details reply: a status string and its MovieDetails payload.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class MovieDetailsResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: MovieDetails
)
