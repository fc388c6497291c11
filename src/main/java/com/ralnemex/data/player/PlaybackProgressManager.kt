/*
 * Keeps playback resume data in one private SharedPreferences file, storing each position as a
 * pipe-delimited string keyed by title id, season and episode, and sends every local save to the
 * server on a background coroutine. Reads split those strings back into PlaybackProgressItem. A
 * movie-level read falls back to the title's latest series record. Server sync rewrites the same
 * keys, through applyServerProgressRecord or an inline writer in syncFromApi, and sets boolean
 * watched flags. Watched checks combine those flags with the resume thresholds of at least 80
 * percent or more than 2000 ms of position.
 */
package com.ralnemex.data.player

import android.content.Context
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.MovieProgressRecord
import com.ralnemex.data.model.PlaybackProgressItem
import com.ralnemex.data.model.QualityItem
import com.ralnemex.data.profile.RecentlyViewedManager
import com.ralnemex.data.profile.UserProfileManager
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Saves and resumes playback position per movie, series, season, and episode.
 */
object PlaybackProgressManager {

    /**
     * Resume strings, per-file records and watched flags all share this one file, so clearing it
     * removes all of them together.
     */
    private const val PREFS_NAME = "movie_app_playback_progress"

    /**
     * Null season or episode becomes 0. Movie 42 with null/null gives "progress_42_0_0", and
     * season 2 episode 5 gives "progress_42_2_5". A null season and season 0 therefore share a
     * key.
     */
    private fun getProgressKey(movieId: Int, season: Int?, episode: Int?): String =
        "progress_${movieId}_${season ?: 0}_${episode ?: 0}"

    /** One stored record. A "|" inside the title or file name becomes a space, so no field shifts. */
    private fun progressRecord(positionMs: Long, durationMs: Long, percent: Int, season: Int?, episode: Int?, title: String?, fileName: String?, timestamp: Long) =
        "$positionMs|$durationMs|$percent|${season ?: -1}|${episode ?: -1}|${title?.replace("|", " ") ?: ""}|${fileName?.replace("|", " ") ?: ""}|$timestamp"

    /**
     * Save progress locally and sync to server.
     */
    fun saveProgress(
        context: Context,
        movieId: Int,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
        positionMs: Long,
        durationMs: Long,
        episodeTitle: String? = null,
        fileName: String? = null,
        qualityFileId: String? = null,
        qualityRes: String? = null,
        qualityName: String? = null
    ) {
        // Nothing is saved or synced for a non-positive id, position or duration, and the
        // zero-duration guard keeps the percent division below meaningful.
        if (movieId <= 0 || positionMs <= 0L || durationMs <= 0L) return

        // 45,000 ms of 60,000 gives 0.75 * 100 = 75. A position past the duration clamps to 100.
        val percent = ((positionMs.toDouble() / durationMs.toDouble()) * 100).toInt().coerceIn(0, 100)
        
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val key = getProgressKey(movieId, seasonNumber, episodeNumber)
        // Stored as the last field, where getProgress reads it back as updatedAt.
        val timestamp = System.currentTimeMillis()
        
        // The fields run position|duration|percent|season|episode|title|fileName|timestamp. A null
        // season or episode is written as -1, and getProgress turns it back into null with takeIf
        // >= 0.
        val data = progressRecord(positionMs, durationMs, percent, seasonNumber, episodeNumber, episodeTitle, fileName, timestamp)
        prefs.edit().putString(key, data).apply()

        // Track LATEST series watch for the "Continue" button
        if (seasonNumber != null || episodeNumber != null) {
            // The same record is copied to a per-title key so that a movie-level getProgress can
            // fall back to the most recent episode.
            prefs.edit().putString("latest_series_watch_$movieId", data).apply()
        }

        // Automatically mark qualities/episodes as watched if progress is substantial (80% or > 2s)
        if (seasonNumber == null && episodeNumber == null) {
            // It's a movie
            if (percent >= 80 || positionMs > 2000L) {
                // Any position above 2000 ms passes this test, so the 80 percent branch adds only
                // saves where 80 percent of the duration is under two seconds.
                markMovieQualityWatched(context, movieId, qualityFileId, fileName, qualityRes, qualityName)

                // Also support precise quality-file-level progress for movies
                if (!qualityFileId.isNullOrBlank()) {
                    // This per-file record is what isMovieQualityWatched reads in its resume
                    // check, and it is written only once the threshold passes.
                    prefs.edit().putString("progress_${movieId}_file_$qualityFileId", data).apply()
                }
            }
        } else {
            // It's a series (possibly with undefined episode number index 0)
            val epIndex = episodeNumber ?: 0
            // A null episode becomes index 0, so a season-only save marks episode 0 as watched on
            // every series save, whatever the percent.
            if (epIndex >= 0) {
                markSeriesEpisodeWatched(context, movieId, seasonNumber, epIndex)
            }
        }

        // Read on the caller's thread before launching, so the coroutine captures a fixed account
        // value.
        val accountId = UserProfileManager.getAccountIdentifier(context)

        // Sync to server
        CoroutineScope(Dispatchers.IO).launch {
            // Network errors are swallowed. The local record is already written, so resume still
            // works offline. The scope is a fresh one that no caller cancels.
            try {
                ApiClient.service.savePlaybackHistory(
                    mediaId = movieId,
                    positionMs = positionMs,
                    durationMs = durationMs,
                    accountId = accountId,
                    seasonNumber = seasonNumber,
                    episodeNumber = episodeNumber,
                    episodeTitle = episodeTitle,
                    fileId = qualityFileId,
                    fileName = fileName
                )
            } catch (_: Exception) {}
        }
    }

    /**
     * Get resume position (local only, instant).
     */
    fun getProgress(
        context: Context,
        movieId: Int,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null
    ): PlaybackProgressItem? {
        if (movieId <= 0) return null
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        
        // The exact key is tried first.
        var data = prefs.getString(getProgressKey(movieId, seasonNumber, episodeNumber), null)
        
        // Fallback - if asking for movie-level progress (null/null),
        // also look at the LATEST series watch so "Continue" button works.
        if (data == null && seasonNumber == null && episodeNumber == null) {
            // The fallback applies only to null/null requests, so asking for a specific episode
            // never returns another episode's record.
            data = prefs.getString("latest_series_watch_$movieId", null)
        }

        if (data.isNullOrBlank()) return null

        return try {
            // Titles and file names had "|" replaced at write time, so each index stays fixed.
            // Missing or unparsable fields fall back to defaults instead of failing the whole
            // read.
            val parts = data.split("|")
            PlaybackProgressItem(
                movieId = movieId,
                seasonNumber = parts.getOrNull(3)?.toIntOrNull()?.takeIf { it >= 0 },
                episodeNumber = parts.getOrNull(4)?.toIntOrNull()?.takeIf { it >= 0 },
                positionMs = parts.getOrNull(0)?.toLongOrNull() ?: 0L,
                durationMs = parts.getOrNull(1)?.toLongOrNull() ?: 0L,
                progressPercent = parts.getOrNull(2)?.toIntOrNull() ?: 0,
                episodeTitle = parts.getOrNull(5)?.takeIf { it.isNotBlank() },
                fileName = parts.getOrNull(6)?.takeIf { it.isNotBlank() },
                updatedAt = parts.getOrNull(7)?.toLongOrNull() ?: System.currentTimeMillis()
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Local watched percent of a title, 0 when nothing is stored. The movie-level record is read,
     * which for a series falls back to its latest episode watch, so mediaType needs no branch.
     */
    fun getWatchedPercent(context: Context, movieId: String, mediaType: String): Int =
        getProgress(context, movieId.toIntOrNull() ?: 0)?.progressPercent ?: 0

    /**
     * Clear local progress cache.
     */
    fun clearProgress(context: Context, movieId: Int, seasonNumber: Int? = null, episodeNumber: Int? = null) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Only the exact resume key is removed. Watched flags, the per-file record and
        // latest_series_watch stay, so a movie-level read can still return data afterwards.
        prefs.edit().remove(getProgressKey(movieId, seasonNumber, episodeNumber)).apply()
    }

    /**
     * Format millis to mm:ss or h:mm:ss
     */
    fun formatTime(ms: Long): String {
        if (ms <= 0) return "00:00"
        // 3,725,000 ms gives 1 hour. Minutes are 62 % 60 = 2 and seconds are 3725 % 60 = 5,
        // producing "1:02:05".
        val hours = TimeUnit.MILLISECONDS.toHours(ms)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(ms) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(ms) % 60
        return if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            // Without hours, 125,000 ms gives "02:05". Minutes are not capped here, because hours
            // is zero.
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }

    /** Clear all local playback resume data. */
    fun clearAllLocalProgress(context: Context) {
        // This removes watched flags and latest series records as well, not only resume positions.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }

    // ========== API Sync Methods ==========

    /** Merge one server progress row into local resume cache. */
    fun applyServerProgressRecord(context: Context, movieId: Int, rec: MovieProgressRecord) {
        if (movieId <= 0) return
        val pos = rec.positionMs
        val dur = rec.durationMs
        val pct = rec.progressPercent
        val season = rec.seasonNumber
        val ep = rec.episodeNumber
        val title = rec.episodeTitle
        val fn = rec.fileName
        // Matches the local save threshold, and the server's isWatched or isCompleted flags also
        // count.
        val done = rec.isWatched || rec.isCompleted || pct >= 80 || pos > 2000L
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The timestamp is the merge time rather than a server time. The server row overwrites any
        // local record under the same key unconditionally.
        val data = progressRecord(pos, dur, pct, season, ep, title, fn, System.currentTimeMillis())
        prefs.edit().putString(getProgressKey(movieId, season, ep), data).apply()
        if (season == null && ep == null) {
            if (done) {
                // Resolution and qualityName are not passed, so only the fileId and fileName flags
                // are set from server rows.
                markMovieQualityWatched(context, movieId, rec.fileId, rec.fileName)
                if (!rec.fileId.isNullOrBlank()) {
                    prefs.edit().putString("progress_${movieId}_file_${rec.fileId}", data).apply()
                }
            }
        } else {
            // Each series row overwrites this key, so after a loop over several rows the last one
            // processed wins, whatever its watch time.
            prefs.edit().putString("latest_series_watch_$movieId", data).apply()
            val epIdx = ep ?: 0
            if (done && epIdx >= 0) {
                // Unlike saveProgress, an episode is marked here only when the row meets the done
                // test.
                markSeriesEpisodeWatched(context, movieId, season, epIdx)
            }
        }
    }

    /**
     * Load the server progress rows for one movie and merge them into the local resume cache.
     */
    fun syncMovieProgress(context: Context, movieId: Int, onLoaded: (() -> Unit)? = null) {
        if (movieId <= 0) {
            // For an invalid id the callback runs at once on the caller's thread, not on Main.
            onLoaded?.invoke()
            return
        }
        val accountId = UserProfileManager.getAccountIdentifier(context)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Rows are merged on the IO thread, one preferences write per row.
                val response = ApiClient.service.getMovieProgress(movieId, accountId)
                if (response.isSuccessful) {
                    val items = response.body()?.items
                    if (items != null) {
                        for (rec in items) {
                            applyServerProgressRecord(context, movieId, rec)
                        }
                    }
                }
            } catch (_: Exception) {}

            // The callback runs on Main after success or failure alike, so callers always get a
            // signal to refresh.
            withContext(Dispatchers.Main) {
                onLoaded?.invoke()
            }
        }
    }

    /**
     * Load every saved playback row for this account from the API and merge into local resume + "Continue Watching" data.
     */
    fun syncAllUserHistory(context: Context, onComplete: (() -> Unit)? = null) {
        val accountId = UserProfileManager.getAccountIdentifier(context)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The history request asks for at most 150 rows.
                val resp = ApiClient.service.getAllUserHistory(accountId, limit = 150)
                if (resp.isSuccessful && resp.body() != null) {
                    val body = resp.body()!!
                    for (rec in body.records) {
                        val mid = rec.movieId ?: 0
                        // Rows without a positive movie id are skipped, since every key depends on
                        // it.
                        if (mid <= 0) continue
                        applyServerProgressRecord(context, mid, rec)
                    }
                    if (body.historyMovies.isNotEmpty()) {
                        // The recently viewed list is replaced only when the server sends a
                        // non-empty list, so an empty response leaves the local list as is.
                        RecentlyViewedManager.setAll(context, body.historyMovies)
                    }
                }
            } catch (_: Exception) {
            }

            withContext(Dispatchers.Main) {
                onComplete?.invoke()
            }
        }
    }

    /**
     * Sync progress from API and save locally.
     */
    fun syncFromApi(
        context: Context,
        movieId: Int,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
        onLoaded: ((PlaybackProgressItem?) -> Unit)? = null
    ) {
        val accountId = UserProfileManager.getAccountIdentifier(context)
        CoroutineScope(Dispatchers.IO).launch {
            var result: PlaybackProgressItem? = null
            try {
                val response = ApiClient.service.getPlaybackProgress(
                    movieId, seasonNumber, episodeNumber, accountId
                )
                // A successful response without hasProgress leaves result null, so the local value
                // is used below.
                if (response.isSuccessful && response.body()?.hasProgress == true) {
                    val body = response.body()!!
                    result = PlaybackProgressItem(
                        movieId = movieId,
                        seasonNumber = body.seasonNumber,
                        episodeNumber = body.episodeNumber,
                        positionMs = body.positionMs,
                        durationMs = body.durationMs,
                        progressPercent = body.progressPercent,
                        episodeTitle = body.episodeTitle
                    )
                    // Save to local cache
                    if (body.positionMs > 0L && body.durationMs > 0L) {
                        // The existing local record is read only to keep its fileName, which this
                        // rewrite would otherwise blank out.
                        val local = getProgress(context, movieId, body.seasonNumber, body.episodeNumber)
                        val data = progressRecord(body.positionMs, body.durationMs, body.progressPercent, body.seasonNumber, body.episodeNumber, body.episodeTitle, local?.fileName, System.currentTimeMillis())
                        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                        prefs.edit().putString(getProgressKey(movieId, body.seasonNumber, body.episodeNumber), data).apply()
                        if (body.seasonNumber != null || body.episodeNumber != null) {
                            prefs.edit().putString("latest_series_watch_$movieId", data).apply()
                            // Any synced series progress with a position marks the episode watched
                            // regardless of percent, and a null episode becomes 0.
                            markSeriesEpisodeWatched(context, movieId, body.seasonNumber, body.episodeNumber ?: 0)
                        }
                    }
                }
            } catch (_: Exception) {}

            withContext(Dispatchers.Main) {
                // If the server gave nothing or failed, the local record for the requested key is
                // returned, including the movie-level fallback.
                onLoaded?.invoke(result ?: getProgress(context, movieId, seasonNumber, episodeNumber))
            }
        }
    }

    // ========== Quality-Level Watched Tracking ==========

    /**
     * Normalize a raw resolution string to a standard bucket label.
     * Handles inputs like "4K-2160p", "1080p", "720", "1440p", etc.
     */
    fun normalizeResolution(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        val lower = raw.lowercase()
        // The first match wins. "4K-2160p" gives "4k", "720" gives "720p", and a string with none
        // of these numbers gives null.
        return when {
            lower.contains("4k") || lower.contains("2160") -> "4k"
            // This is checked before 1080 and lower, so a string containing both "2k" and "1080"
            // maps to "1440p".
            lower.contains("1440") || lower.contains("2k") -> "1440p"
            lower.contains("1080") -> "1080p"
            lower.contains("720")  -> "720p"
            lower.contains("576")  -> "576p"
            lower.contains("540")  -> "540p"
            lower.contains("480")  -> "480p"
            lower.contains("360")  -> "360p"
            lower.contains("240")  -> "240p"
            else -> null
        }
    }

    /**
     * Mark a specific movie quality as completely watched manually or implicitly.
     */
    fun markMovieQualityWatched(
        context: Context,
        movieId: Int,
        fileId: String?,
        fileName: String?,
        resolution: String? = null,
        qualityName: String? = null
    ) {
        if (movieId <= 0) return
        // All flags go through one editor and land in a single apply.
        val edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
        if (!fileId.isNullOrBlank()) {
            // Keys use the raw id and name with no normalization, so later lookups must pass
            // identical, case-sensitive strings.
            edit.putBoolean("watched_movie_${movieId}_file_$fileId", true)
        }
        if (!fileName.isNullOrBlank()) {
            edit.putBoolean("watched_movie_${movieId}_fn_$fileName", true)
        }
        if (!qualityName.isNullOrBlank()) {
            edit.putBoolean("watched_movie_${movieId}_qname_$qualityName", true)
        }
        edit.apply()
    }

    /**
     * Check if a specific movie quality version is marked as watched or has resume data.
     */
    fun isMovieQualityWatched(context: Context, movieId: Int, quality: QualityItem): Boolean {
        // Checks run from the cheapest exact flag to the loosest movie-level match, and the first
        // hit returns true.
        if (movieId <= 0) return false
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // 1. Check fileId based key
        if (!quality.fileId.isNullOrBlank() && prefs.getBoolean("watched_movie_${movieId}_file_${quality.fileId}", false)) {
            return true
        }
        // 1.5 If quality has resume data (played > 2s or > 80%), consider it watched/on resume list
        if (!quality.fileId.isNullOrBlank()) {
            // This per-file resume string is the one saveProgress writes only after the threshold
            // passed, so the percent test here rechecks the stored values.
            val resumeData = prefs.getString("progress_${movieId}_file_${quality.fileId}", null)
            if (resumeData != null) {
                val parts = resumeData.split("|")
                val percent = parts.getOrNull(2)?.toIntOrNull() ?: 0
                val posMs = parts.getOrNull(0)?.toLongOrNull() ?: 0L
                if (percent >= 80 || posMs > 2000L) {
                    return true
                }
            }
        }
        // 2. Check fileName based key
        if (!quality.fileName.isNullOrBlank() && prefs.getBoolean("watched_movie_${movieId}_fn_${quality.fileName}", false)) {
            return true
        }
        // 3. Check qualityName based key
        if (!quality.name.isNullOrBlank() && prefs.getBoolean("watched_movie_${movieId}_qname_${quality.name}", false)) {
            return true
        }
        // 4. Check generic movie-level resume progress (>= 80% or > 2s) where fileName matches
        val progress = getProgress(context, movieId, null, null)
        if (progress != null && (progress.progressPercent >= 80 || progress.positionMs > 2000L)) {
            // Unlike the flag keys, this comparison ignores case. Both names must be present, so a
            // record without a file name never matches.
            if (!progress.fileName.isNullOrBlank() && !quality.fileName.isNullOrBlank() && progress.fileName.equals(quality.fileName, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * Mark a series episode as watched when finished playing.
     */
    fun markSeriesEpisodeWatched(context: Context, movieId: Int, seasonNumber: Int?, episodeNumber: Int) {
        // A negative episode is ignored, while 0 is accepted as the index for a series save
        // without an episode.
        if (movieId <= 0 || episodeNumber < 0) return
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val edit = prefs.edit()
        // Season 0, a negative season or null all use the season-less key, so those episodes share
        // flags.
        if (seasonNumber != null && seasonNumber > 0) {
            edit.putBoolean("watched_series_${movieId}_s${seasonNumber}_e${episodeNumber}", true)
        } else {
            edit.putBoolean("watched_series_${movieId}_e${episodeNumber}", true)
        }
        edit.apply()
    }

    /**
     * Check if a series episode is watched or contains any progress resume.
     */
    fun isEpisodeWatched(context: Context, movieId: Int, seasonNumber: Int?, episodeNumber: Int): Boolean {
        if (movieId <= 0 || episodeNumber < 0) return false
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Uses the same season rule as markSeriesEpisodeWatched, so lookups hit the key that was
        // written.
        val sNum = if (seasonNumber != null && seasonNumber > 0) seasonNumber else null
        if (sNum != null) {
            if (prefs.getBoolean("watched_series_${movieId}_s${sNum}_e${episodeNumber}", false)) {
                return true
            }
            // With no flag set, the episode still counts as watched when its resume record meets
            // the 80 percent or 2000 ms threshold.
            val progress = getProgress(context, movieId, sNum, episodeNumber)
            return progress != null && (progress.progressPercent >= 80 || progress.positionMs > 2000L)
        } else {
            if (prefs.getBoolean("watched_series_${movieId}_e${episodeNumber}", false)) {
                return true
            }
            // A null season with this episode reads key "progress_id_0_episode". Because the
            // episode is non-null, the latest-series fallback never applies.
            val progress = getProgress(context, movieId, null, episodeNumber)
            return progress != null && (progress.progressPercent >= 80 || progress.positionMs > 2000L)
        }
    }
}
