/*
 * Holds the full detail record for one movie or series as read from JSON, with each property bound
 * to its snake_case key through Gson's SerializedName annotation. Besides catalog fields, it
 * carries playback progress, episode position and sharing links, most of them nullable or given
 * defaults. Two computed properties pass the raw poster and backdrop URLs through resolveMediaUrl,
 * so callers can read those instead of the raw fields.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Java serialization of an instance also writes every non-null nested list and map element. The
 * element types used here must therefore be Serializable as well, or writing fails at runtime.
 * Constructor defaults take effect only when Kotlin code builds the object and omits those
 * arguments.
 */
data class MovieDetails(
    @SerializedName("id") val id: Int,
    @SerializedName("source_id") val sourceId: Int,
    @SerializedName("title") val title: String,
    @SerializedName("original_title") val originalTitle: String?,
    @SerializedName("poster_url") val posterUrl: String?,
    @SerializedName("backdrop_url") val backdropUrl: String?,
    @SerializedName("year") val year: Int?,
    @SerializedName("imdb_rating") val imdbRating: Double?,
    @SerializedName("media_type") val mediaType: String,
    @SerializedName("plot") val plot: String?,
    @SerializedName("director") val director: String?,
    @SerializedName("cast") val cast: List<String>?,
    @SerializedName("actors_data") val actorsData: List<com.ralnemex.data.model.ActorItem>? = null,
    @SerializedName("genres") val genres: List<String>? = null,
    @SerializedName("movie_qualities") val movieQualities: List<QualityItem>?,
    @SerializedName("series_seasons") val seriesSeasons: Map<String, SeasonItem>?,
    @SerializedName("structured_series") val structuredSeries: List<com.ralnemex.data.model.StructuredSeason>? = null,
    @SerializedName("structured_movie") val structuredMovie: List<com.ralnemex.data.model.StructuredMovieAudio>? = null,
    @SerializedName("is_series") val isSeries: Boolean,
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
    @SerializedName("position_ms") val positionMs: Long? = null,
    @SerializedName("duration_ms") val durationMs: Long? = null,
    @SerializedName("progress_percent") val progressPercent: Int? = null,
    @SerializedName("season_number") val seasonNumber: Int? = null,
    @SerializedName("episode_number") val episodeNumber: Int? = null,
    @SerializedName("episode_title") val episodeTitle: String? = null,
    @SerializedName("views_count") val viewsCount: Int? = 0,
    @SerializedName("play_count") val playCount: Int? = 0,
    @SerializedName("share_url") val shareUrl: String? = null,
    @SerializedName("deep_link") val deepLink: String? = null
) : Serializable {
    // Recomputed on every read rather than stored, and typed nullable because the raw poster URL
    // may be absent.
    val safePosterUrl: String?
        get() = com.ralnemex.data.model.resolveMediaUrl(posterUrl)

    // Applies the same resolution as safePosterUrl to the backdrop URL, also on every read.
    val safeBackdropUrl: String?
        get() = com.ralnemex.data.model.resolveMediaUrl(backdropUrl)
}
