/*
 * Runs a rating-sorted movie search and prepends the results to the home sections as one section
 * with id 9999. The progress bar is hidden on every path once the request returns or throws.
 * Non-empty results refresh the adapter, scroll to them and toast the count. Empty results only
 * toast, and an unsuccessful response shows nothing more.
 */
package com.ralnemex.ui.home

import android.view.View
import android.widget.Toast
import kotlin.coroutines.cancellation.CancellationException
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.HomeSectionItem

internal suspend fun HomeActivity.performSearch(query: String) {
    try {
        val response = ApiClient.service.searchMovies(query = query, sort = "rating")
        // This runs before the response is checked, so the indicator clears even on an HTTP error.
        progressBar.visibility = View.GONE
        
        if (response.isSuccessful && response.body() != null) {
            val items = response.body()!!.items
            if (items.isNotEmpty()) {
                val searchSection = HomeSectionItem(
                    id = 9999,
                    title = "نتایج جستجو برای: «$query» (${items.size} عنوان)",
                    sectionType = "search_result",
                    items = items
                )
                
                val newList = mutableListOf<HomeSectionItem>()
                newList.add(searchSection)
                // Earlier sections are kept below; an earlier search result is replaced.
                newList.addAll(allSections.filter { it.id != 9999 })
                
                allSections = newList
                sectionAdapter.updateSections(allSections)
                // The hero container's height is used as the y offset, so the scroll passes
                // exactly that far.
                contentScrollView.smoothScrollTo(0, findViewById<View>(R.id.layoutHeroContainer).height) // Scroll past hero directly to search results!
                Toast.makeText(this, "${items.size} اثر با موفقیت پیدا شد", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "هیچ عنوانی برای «$query» پیدا نشد", Toast.LENGTH_SHORT).show()
            }
        }
    } catch (ex: CancellationException) {
        throw ex
    } catch (ex: Exception) {
        // On an exception the indicator is still cleared, and a generic error toast replaces any
        // result.
        progressBar.visibility = View.GONE
        Toast.makeText(this, "خطا در ارتباط با سرور هنگام جستجو", Toast.LENGTH_SHORT).show()
    }
}
