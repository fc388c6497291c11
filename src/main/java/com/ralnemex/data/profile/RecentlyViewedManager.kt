/*
 * Keeps a most-recent-first list of at most 25 MovieItem entries as one Gson JSON string in
 * private SharedPreferences. Every write replaces the whole stored list and saves it
 * asynchronously with apply(), and reads turn a missing or unparsable value into an empty list.
 */
package com.ralnemex.data.profile

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralnemex.data.model.MovieItem

object RecentlyViewedManager {

    private const val PREFS_NAME = "movie_app_recently_viewed"
    private const val KEY_RECENT_LIST = "recent_movies_list"
    private const val MAX_ITEMS = 25

    private val gson = Gson()

    fun getRecentlyViewed(context: Context): List<MovieItem> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key returns empty without parsing.
        val json = prefs.getString(KEY_RECENT_LIST, null) ?: return emptyList()
        return try {
            // The TypeToken keeps the generic element type, so Gson builds MovieItem objects
            // rather than plain maps.
            val type = object : TypeToken<List<MovieItem>>() {}.type
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun addRecentlyViewed(context: Context, movie: MovieItem) {
        // An entry counts as a duplicate if its id matches, or if its sourceId matches a positive
        // sourceId, so a sourceId of 0 or less is never matched.
        val current = getRecentlyViewed(context).toMutableList()
        
        // Remove existing entry to move it to the front (most recent)
        current.removeAll { it.id == movie.id || (movie.sourceId > 0 && it.sourceId == movie.sourceId) }

        // Add to the top of the list
        current.add(0, movie)

        // Keep only the most recent 25 items
        val updated = if (current.size > MAX_ITEMS) {
            // With 25 stored items plus a new one there are 26 entries, and take keeps the first
            // 25, which drops the oldest.
            current.take(MAX_ITEMS)
        } else {
            current
        }

        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_RECENT_LIST, gson.toJson(updated)).apply()
    }

    fun setAll(context: Context, movies: List<MovieItem>) {
        // Input order is kept as given and duplicates are not removed, so the caller must supply
        // the list newest first.
        val updated = if (movies.size > MAX_ITEMS) {
            movies.take(MAX_ITEMS)
        } else {
            movies
        }
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_RECENT_LIST, gson.toJson(updated)).apply()
    }

    fun clearAll(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Once the key is removed, getRecentlyViewed returns an empty list.
        prefs.edit().remove(KEY_RECENT_LIST).apply()
    }
}
