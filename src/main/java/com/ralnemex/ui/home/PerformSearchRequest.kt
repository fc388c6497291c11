/*
 * Runs a rating-sorted movie search and, if it finds results, puts one search-result section at
 * the top of the home sections, refreshes the adapter, scrolls down and shows a toast with the
 * count. An empty result only shows a toast. The progress bar is hidden before the response is
 * checked, so an unsuccessful response just hides it.
 */
package com.ralnemex.ui.home

import android.view.View
import android.widget.Toast
import kotlin.coroutines.cancellation.CancellationException
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.HomeSectionItem

suspend fun HomeActivity.performSearchRequest(query: String) {
    try {
        val response = ApiClient.service.searchMovies(
            query = query,
            sort = "rating"
        )
        progressBar.visibility = View.GONE
        if (response.isSuccessful && response.body() != null) {
            val searchItems = response.body()!!.items
            if (searchItems.isNotEmpty()) {
                val searchResultSection = HomeSectionItem(
                    id = 9999,
                    title = "نتایج جستجو برای: «$query» (${searchItems.size} عنوان)",
                    sectionType = "search_result",
                    imageRes = null,
                    items = searchItems
                )
                // Insert at front of allSections
                allSections = listOf(searchResultSection) + allSections.filter { it.id != 9999 }
                sectionAdapter.updateSections(allSections)
                
                // Scroll content to section rows
                contentScrollView.smoothScrollTo(0, findViewById<View>(R.id.layoutHeroContainer).height)
                Toast.makeText(this@performSearchRequest, "${searchItems.size} اثر با موفقیت پیدا شد", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@performSearchRequest, "هیچ عنوانی برای «$query» پیدا نشد", Toast.LENGTH_SHORT).show()
            }
        }
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation still propagates and is not shown as a server
        // error toast.
        throw e
    } catch (e: Exception) {
        progressBar.visibility = View.GONE
        Toast.makeText(this@performSearchRequest, "خطا در ارتباط با سرور هنگام جستجو", Toast.LENGTH_SHORT).show()
    }
}
