/*
 * Serializable record of how far playback of a movie has gone, with optional season and episode
 * numbers, position, duration and percent.
 */
package com.ralnemex.data.model

import java.io.Serializable

/**
 * When no value is passed, updatedAt is the wall-clock time at construction, in milliseconds since
 * the epoch.
 */
data class PlaybackProgressItem(
    val movieId: Int,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val progressPercent: Int = 0,
    val episodeTitle: String? = null,
    val fileName: String? = null,
    val fileId: String? = null,
    val isWatched: Boolean = false,
    val updatedAt: Long = System.currentTimeMillis()
) : Serializable
