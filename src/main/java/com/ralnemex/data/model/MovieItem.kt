/*
 * Models one movie or series entry parsed from JSON by Gson, holding catalog details, optional
 * playback progress and share links, and offering poster and backdrop addresses passed through
 * resolveMediaUrl.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Each property is bound to the snake_case key in its SerializedName, so renaming a Kotlin
 * property leaves the JSON format unchanged, but editing a key string stops that field from being
 * read. Only the first eleven parameters lack defaults, so Kotlin code can build an item from id
 * through genres alone.
 */
data class MovieItem(
    @SerializedName("id") val id: Int,
    @SerializedName("source_id") val sourceId: Int,
    @SerializedName("title") val title: String,
    @SerializedName("original_title") val originalTitle: String?,
    @SerializedName("poster_url") val posterUrl: String?,
    @SerializedName("backdrop_url") val backdropUrl: String?,
    @SerializedName("year") val year: Int?,
    @SerializedName("imdb_rating") val imdbRating: Double?,
    @SerializedName("media_type") val mediaType: String,
    @SerializedName("is_featured") val isFeatured: Boolean,
    @SerializedName("genres") val genres: List<String>?,

    @SerializedName("tagline") val tagline: String? = null,
    @SerializedName("lead_actor") val leadActor: String? = null,
    @SerializedName("duration") val duration: String? = null,
    @SerializedName("age_rating") val ageRating: String? = null,
    @SerializedName("quality_badge") val qualityBadge: String? = null,
    @SerializedName("reviews_count") val reviewsCount: String? = null,
    @SerializedName("trailer_url") val trailerUrl: String? = null,
    @SerializedName("country") val country: String? = null,

    @SerializedName("series_status") val seriesStatus: String? = null,
    @SerializedName("is_dubbed") val isDubbed: Boolean = false,
    @SerializedName("is_subtitled") val isSubtitled: Boolean = false,

    @SerializedName("producers") val producers: String? = null,
    @SerializedName("other_titles") val otherTitles: String? = null,
    @SerializedName("plot") val plot: String? = null,
    @SerializedName("director") val director: String? = null,

    @SerializedName("position_ms") val positionMs: Long? = null,
    @SerializedName("duration_ms") val durationMs: Long? = null,
    @SerializedName("progress_percent") val progressPercent: Int? = null,
    @SerializedName("season_number") val seasonNumber: Int? = null,
    @SerializedName("episode_number") val episodeNumber: Int? = null,
    @SerializedName("episode_title") val episodeTitle: String? = null,

    // Social
    @SerializedName("views_count") val viewsCount: Int? = 0,
    @SerializedName("play_count") val playCount: Int? = 0,

    // Deep link / share
    @SerializedName("share_url") val shareUrl: String? = null,
    @SerializedName("deep_link") val deepLink: String? = null,
    @SerializedName("is_series") val isSeries: Boolean = false
) : Serializable {

    // Both getters have no backing field and run on every read, so they are never written by Java
    // serialization or read from JSON. Callers also read them as getSafePosterUrl() and
    // getSafeBackdropUrl().
    val safePosterUrl: String? @JvmName("safePosterUrlValue") get() = resolveMediaUrl(posterUrl)
    // The @JvmName renames keep these getters off the JVM names getSafePosterUrl and
    // getSafeBackdropUrl, which would otherwise clash with the explicit functions below and fail
    // to compile.
    val safeBackdropUrl: String? @JvmName("safeBackdropUrlValue") get() = resolveMediaUrl(backdropUrl)

    // Returns the same value as safePosterUrl through the conventional getter name.
    fun getSafePosterUrl(): String? = safePosterUrl
    // Mirrors getSafePosterUrl for the backdrop, with the same naming constraint.
    fun getSafeBackdropUrl(): String? = safeBackdropUrl
}
