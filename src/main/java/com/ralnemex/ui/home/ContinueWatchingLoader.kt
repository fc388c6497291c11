/*
 * Fetches the user's playback history and merges it into the home screen's section list as one
 * continue-watching section. Duplicate ids are dropped, and the id set is cached for the profile
 * history counter. Then the existing section is replaced in place, or a new one is put first. Any
 * exception, including a network failure, is swallowed, so the home screen keeps its current
 * sections.
 */
package com.ralnemex.ui.home

import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.HomeSectionItem

internal suspend fun HomeActivity.loadContinueWatching(userIdentifier: String) {
    try {
        val response = ApiClient.service.getPlaybackHistory(userIdentifier)
        if (response.isSuccessful && response.body()?.items != null) {
            // distinctBy keeps the first item for each id, so [A(1), B(2), A'(1)] becomes [A, B].
            val validItems = response.body()!!.items.distinctBy { it.id }
            
            // Cache the server history IDs for the profile counter
            cachedServerHistoryIds = validItems.map { it.id }.toSet()
            updateProfileHistoryCount()

            // 1. Check if a Continue Watching section already exists in the sections list
            val sectionIndex = allSections.indexOfFirst { it.sectionType == "continue_watching" || it.id == HomeActivity.SYNTHETIC_HISTORY_ID }
            
            if (sectionIndex != -1) {
                val existingSection = allSections[sectionIndex]
                // 2. Only refresh when the items changed
                if (existingSection.items != validItems) {
                    // If the history has become empty, the section stays with no items rather than
                    // being removed.
                    val updatedSection = existingSection.copy(items = validItems)
                    val newList = allSections.toMutableList()
                    newList[sectionIndex] = updatedSection
                    allSections = newList
                    sectionAdapter.updateSections(allSections)
                }
            } else {
                // 3. Create new "Continue Watching" section at index 0
                if (validItems.isNotEmpty()) {
                    val newSection = HomeSectionItem(
                        id = HomeActivity.SYNTHETIC_HISTORY_ID,
                        title = "ادامه تماشا",
                        sectionType = "continue_watching",
                        items = validItems
                    )
                    // A fresh list is built and reassigned, with the new section at index 0 ahead
                    // of all the others.
                    val newList = mutableListOf<HomeSectionItem>()
                    newList.add(newSection)
                    newList.addAll(allSections.filter { it.id != HomeActivity.SYNTHETIC_HISTORY_ID })
                    allSections = newList
                    sectionAdapter.updateSections(allSections)
                }
            }
        }
    } catch (ignore: Exception) {
        // Silent fail
    }
}
