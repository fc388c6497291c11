package com.ralnemex.ui.detail

import android.widget.Toast

import com.ralnemex.data.api.ApiClient

suspend fun DetailActivity.runWatchlistToggle(targetId: Int, userIdentifier: String) {
	val msgAdded = "به لیست نشان‌شده‌ها اضافه شد"
	val msgRemoved = "از نشان‌شده‌ها حذف شد"
	try {
		val response = ApiClient.service.toggleWatchlist(
			targetId,
			userIdentifier
		)
		// An unsuccessful response or empty body leaves the UI unchanged and shows no message.
		if (response.isSuccessful && response.body() != null) {
			val isNowBookmarked = response.body()!!.isBookmarked
			updateWatchlistUI(isNowBookmarked, true)
			Toast.makeText(
				this,
				if (isNowBookmarked) msgAdded else msgRemoved,
				Toast.LENGTH_SHORT
			).show()
		}
	} catch (ignored: Exception) {
		// On any exception the local state is flipped without a server answer.
		val next = !isFavorite
		updateWatchlistUI(next, true)
		Toast.makeText(
			this,
			if (next) msgAdded else msgRemoved,
			Toast.LENGTH_SHORT
		).show()
	}
}
