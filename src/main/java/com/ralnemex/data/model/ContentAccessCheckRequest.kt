/*
 * Request body that checks one action on a single title, and optionally on a season, episode or
 * file, for a user and device. Phone number and device model are optional. record_usage is sent as
 * true unless the caller passes false.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class ContentAccessCheckRequest(
    @SerializedName("action") val action: String,
    @SerializedName("movie_id") val movieId: Int,
    @SerializedName("media_type") val mediaType: String,
    @SerializedName("season_number") val seasonNumber: Int? = null,
    @SerializedName("episode_number") val episodeNumber: Int? = null,
    @SerializedName("file_id") val fileId: String? = null,
    @SerializedName("username") val username: String,
    @SerializedName("phone_number") val phoneNumber: String? = null,
    @SerializedName("device_id") val deviceIdentifier: String,
    @SerializedName("device_model") val deviceModel: String? = null,
    @SerializedName("record_usage") val recordUsage: Boolean = true
)
