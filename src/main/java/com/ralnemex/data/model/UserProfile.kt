/*
 * Holds one user's profile as a JSON-mapped value object. Each property is read from and written
 * to the snake_case key in its SerializedName annotation, and Serializable lets the whole object
 * go through Java serialization.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Gson can use it,
 * and keys absent from the JSON then keep these defaults, such as username "default_user" and
 * avatarId "director".
 */
data class UserProfile(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("username") val username: String = "default_user",
    @SerializedName("full_name") val fullName: String = "",
    @SerializedName("age") val age: Int? = null,
    @SerializedName("city") val city: String = "",
    @SerializedName("gender") val gender: String = "",
    @SerializedName("favorite_genres") val favoriteGenres: List<String> = emptyList(),
    @SerializedName("phone_number") val phoneNumber: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("is_premium") val isPremium: Boolean = false,
    @SerializedName("days_remaining") val daysRemaining: Int = 0,
    @SerializedName("premium_expires_at") val premiumExpiresAt: String? = null,
    @SerializedName("active_plan") val activePlan: String? = null,
    @SerializedName("avatar_id") val avatarId: String = "director"
) : Serializable
