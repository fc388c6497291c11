/*
 * Loads a later page for one archive tab with the same filter arguments as the first-page fetch
 * and appends only items whose ids are not already shown. On a successful response it advances
 * currentPage and recomputes isLastPage, and an unsuccessful response or missing body ends paging.
 * Exceptions are swallowed, and the finally block always hides the lazy-load spinner and resets
 * isLoadingMore.
 */
package com.ralnemex.ui.archive

import android.view.View
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.MovieItem

suspend fun ArchiveActivity.loadMoreItems(queryType: String, targetPage: Int, page: ArchiveActivity.ArchiveTabPage) {
        try {
            val apiType: String? = if (queryType == "all") null else queryType

            val response = ApiClient.service.searchMovies(
                actor = selectedActor,
                actorId = selectedActorId,
                director = selectedDirector,
                type = apiType,
                genre = if (filterState.genres.isNotEmpty()) filterState.genres.joinToString(",") else if (selectedGenre == "all") null else selectedGenre,
                country = if (filterState.countries.isNotEmpty()) filterState.countries.joinToString(",") else if (selectedCountry == "all") null else selectedCountry,
                dubbed = if (selectedAudio == "dubbed") "true" else null,
                subtitled = if (selectedAudio == "subtitled") "true" else null,
                yearFrom = if (filterState.isYearFilterActive()) filterState.yearFrom else null,
                yearTo = if (filterState.isYearFilterActive()) filterState.yearTo else null,
                sort = selectedSort,
                minRating = if (selectedMinRating > 0) selectedMinRating else null,
                maxRating = if (filterState.maxRating < 10f) filterState.maxRating else null,
                page = targetPage,
                pageSize = PAGE_SIZE
            )
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                val moviesItems = body.items 
                // Each incoming item is checked against every current item by id, but duplicates
                // inside the response itself are not removed here.
                val freshItems = moviesItems.filter { newItem: MovieItem ->
                    !page.items.any { it.id == newItem.id }
                }
                if (freshItems.isNotEmpty()) {
                    // Append only, keeping the positions of the items already shown
                    val startPos = page.items.size
                    page.items.addAll(freshItems)
                    page.adapter.notifyItemRangeInserted(startPos, freshItems.size)
                }
                // currentPage advances even when every item was a duplicate, so the next call
                // requests the following page.
                page.currentPage = targetPage
                // A missing hasMore counts as true, leaving the page-size test to decide, e.g. a
                // full page with null hasMore is not last.
                val hasMoreFromApi = body.hasMore ?: true
                page.isLastPage = !hasMoreFromApi || moviesItems.isEmpty() || moviesItems.size < PAGE_SIZE
            } else {
                page.isLastPage = true
            }
        } catch (e: Exception) {
            // Ignore lazy load errors, leaving current items intact
        } finally {
            // After a swallowed exception currentPage is unchanged, so the next attempt asks for
            // the same page again.
            page.pbLazyLoading.visibility = View.GONE
            page.isLoadingMore = false
        }
}
