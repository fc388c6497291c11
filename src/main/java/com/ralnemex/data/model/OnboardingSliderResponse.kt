/*
 * Onboarding slider content: an optional title and subtitle, a nullable guest-login flag, and the
 * movies to show.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class OnboardingSliderResponse(
    @SerializedName("title") val title: String? = null,
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("guest_login_enabled") val guestLoginEnabled: Boolean? = null,
    @SerializedName("movies") val movies: List<MovieItem> = emptyList()
)
