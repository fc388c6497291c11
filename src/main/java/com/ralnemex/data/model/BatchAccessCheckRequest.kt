/*
 * Request body that checks one action across many episodes of one title in a single call. It
 * carries the username, an optional phone number and the device id, sent under the key device_id.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class BatchAccessCheckRequest(
    @SerializedName("action") val action: String,
    @SerializedName("movie_id") val movieId: Int,
    @SerializedName("media_type") val mediaType: String,
    @SerializedName("items") val items: List<BatchAccessEpisodeItem>,
    @SerializedName("username") val username: String,
    @SerializedName("phone_number") val phoneNumber: String? = null,
    @SerializedName("device_id") val deviceIdentifier: String
)
