/*
 * Loads the user's watchlist into allBookmarkedItems and redraws the list only if the bookmarks
 * tab is open; any failure keeps the previous list.
 */
package com.ralnemex.ui.home

import com.ralnemex.data.api.ApiClient

suspend fun HomeActivity.preloadWatchlist(userId: String) {
    try {
        val response = ApiClient.service.getWatchlist(userId)
        if (response.isSuccessful && response.body()?.items != null) {
            allBookmarkedItems = response.body()!!.items
            if (currentDockTab == HomeActivity.DockTab.BOOKMARKS) {
                filterAndDisplayBookmarks()
            }
        }
    } catch (e: Exception) {
        // Silent fail
    }
}
