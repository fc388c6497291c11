/*
 * Fetches the first page of archive results for one tab using the activity's current filter
 * selections, then merges them into that tab's item list and grid. Multi-select lists in
 * filterState take priority over the single selected values, and "all" or default bounds become
 * null arguments. With retainPreloaded, items already on the page stay in place and only unseen
 * ids are appended; otherwise the list is replaced. It then sets isLastPage and chooses between
 * the empty view and the grid, while a thrown exception only hides the loading indicators.
 */
package com.ralnemex.ui.archive

import android.view.View
import com.ralnemex.data.api.ApiClient

suspend fun ArchiveActivity.fetchFilteredArchive(queryType: String, page: ArchiveActivity.ArchiveTabPage, retainPreloaded: Boolean) {
        try {
            val apiType: String? = if (queryType == "all") null else queryType

            // A non-empty genre list is joined with commas, e.g. ["Drama","Action"] becomes
            // "Drama,Action"; selectedGenre is used only when that list is empty, and "all" yields
            // null.
            val gParam: String? = when {
                filterState.genres.isNotEmpty() -> filterState.genres.joinToString(",")
                selectedGenre != "all" -> selectedGenre
                else -> null
            }
            val cParam: String? = when {
                filterState.countries.isNotEmpty() -> filterState.countries.joinToString(",")
                selectedCountry != "all" -> selectedCountry
                else -> null
            }
            val audioDubbed: String? = if (selectedAudio == "dubbed") "true" else null
            val audioSub: String? = if (selectedAudio == "subtitled") "true" else null
            val yearF: Int? = if (filterState.isYearFilterActive()) filterState.yearFrom else null
            val yearT: Int? = if (filterState.isYearFilterActive()) filterState.yearTo else null
            // Rating bounds are sent only when narrowed: a minimum above 0 or a maximum below 10,
            // so a maximum of exactly 10 becomes null.
            val minR: Float? = if (selectedMinRating > 0f) selectedMinRating else null
            val maxR: Float? = if (filterState.maxRating < 10f) filterState.maxRating else null

            // Always requests page 1; later pages come from loadMoreItems with the same filter
            // mapping.
            val response = ApiClient.service.searchMovies(
                actor = selectedActor,
                actorId = selectedActorId,
                director = selectedDirector,
                type = apiType,
                genre = gParam,
                country = cParam,
                dubbed = audioDubbed,
                subtitled = audioSub,
                yearFrom = yearF,
                yearTo = yearT,
                sort = selectedSort,
                minRating = minR,
                maxRating = maxR,
                page = 1,
                pageSize = PAGE_SIZE
            )

            // Skeleton-урыг унтраана
            page.layoutSkeleton.stopShimmer()
            page.layoutSkeleton.visibility = View.GONE
            page.pbLoading.visibility = View.GONE

            val searchRes = response.body()
            // A null body is treated the same as an empty result.
            val freshItems = searchRes?.items ?: emptyList()

            // Drop duplicate ids within the response
            val uniqueFreshItems = freshItems.distinctBy { it.id }
            if (uniqueFreshItems.isNotEmpty()) {
                // Existing ids are collected into a set so each fresh item is checked once, and
                // notifyItemRangeInserted at the old size leaves the rows already shown where they
                // are.
                if (retainPreloaded && page.items.isNotEmpty()) {
                    // Keep preloaded items and append only the ones not shown yet
                    val existingIds = page.items.map { it.id }.toSet()
                    val newItems = uniqueFreshItems.filter { it.id !in existingIds }
                    if (newItems.isNotEmpty()) {
                        val startPos = page.items.size
                        page.items.addAll(newItems)
                        page.adapter.notifyItemRangeInserted(startPos, newItems.size)
                    }
                } else {
                    page.items.clear()
                    page.items.addAll(uniqueFreshItems)
                    page.adapter.updateData(page.items)
                }
            } else if (!retainPreloaded) {
                page.items.clear()
                page.adapter.updateData(page.items)
            }

            // An explicit hasMore of false always ends paging; otherwise a short raw page (counted
            // before de-duplication) does, e.g. 12 items when PAGE_SIZE is 20, even if hasMore is
            // true.
            page.isLastPage = if (searchRes != null && searchRes.hasMore == false) true else freshItems.isEmpty() || freshItems.size < PAGE_SIZE

            if (page.items.isEmpty()) {
                page.layoutEmpty.visibility = View.VISIBLE
                page.rvGrid.visibility = View.GONE
            } else {
                page.layoutEmpty.visibility = View.GONE
                page.rvGrid.visibility = View.VISIBLE
            }

        } catch (e: Exception) {
            // On failure any items already shown stay visible, and the empty view appears only
            // when there are none.
            page.layoutSkeleton.stopShimmer()
            page.layoutSkeleton.visibility = View.GONE
            page.pbLoading.visibility = View.GONE
            
            if (page.items.isEmpty()) {
                page.layoutEmpty.visibility = View.VISIBLE
                page.rvGrid.visibility = View.GONE
            }
        }
}
