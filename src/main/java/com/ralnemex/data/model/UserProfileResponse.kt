/*
 * Holds a profile lookup reply that Gson fills from the JSON keys named in each SerializedName
 * annotation.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class UserProfileResponse(
    @SerializedName("status") val status: String,
    @SerializedName("profile") val profile: UserProfile? = null,
    @SerializedName("session_revoked") val sessionRevoked: Boolean = false,
    @SerializedName("message") val message: String? = null
)
