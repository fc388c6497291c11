/*
 * Flips a title's watchlist state through the API, then shows the state the server returns, not a
 * locally inverted one, in both the UI and a toast.
 */
package com.ralnemex.ui.detail

import android.widget.Toast

import com.ralnemex.data.api.ApiClient
import kotlinx.coroutines.CancellationException

suspend fun DetailActivity.runWatchlistToggle(targetId: Int, userIdentifier: String) {
	val msgAdded = "به لیست نشان‌شده‌ها اضافه شد"
	val msgRemoved = "از نشان‌شده‌ها حذف شد"
	try {
		val response = ApiClient.service.toggleWatchlist(
			targetId,
			userIdentifier
		)
		if (response.isSuccessful && response.body() != null) {
			val isNowBookmarked = response.body()!!.isBookmarked
			updateWatchlistUI(isNowBookmarked, true)
			Toast.makeText(
				this,
				if (isNowBookmarked) msgAdded else msgRemoved,
				Toast.LENGTH_SHORT
			).show()
		}
	} catch (e: Exception) {
		// Cancellation is rethrown so the coroutine still stops instead of showing the connection
		// error toast.
		if (e is CancellationException) throw e
		// Without a server answer the bookmark state is unknown, so the UI stays as it was.
		Toast.makeText(
			this,
			"خطا در اتصال به سرور.",
			Toast.LENGTH_SHORT
		).show()
	}
}
