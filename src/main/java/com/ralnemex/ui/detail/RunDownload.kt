/*
 * Starts a download for one chosen quality once an access check passes. A denial shows the
 * subscription dialog and returns. Otherwise onStarted runs, the file details go to
 * AppDownloadManager and a toast confirms the start. The finally block clears
 * isAccessCheckInProgress on every exit, including denial and exceptions, so the caller's guard is
 * always released.
 */
package com.ralnemex.ui.detail

import android.widget.Toast

import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.QualityItem
import com.ralnemex.data.profile.FreeAccessHelper
import com.ralnemex.downloader.AppDownloadManager
import com.ralnemex.util.AppDialog

// ─────────────────────────────────────────────────────────────────────────────
// Download start
// ─────────────────────────────────────────────────────────────────────────────

suspend fun DetailActivity.runDownload(
	targetMovieId: Int,
	effectiveMediaType: String,
	seasonNumber: Int?,
	episodeNumber: Int?,
	quality: QualityItem,
	onStarted: (() -> Unit)?,
	details: MovieDetails?,
	title: String,
	audioTrackType: String?
) {
	try {
		val accessGranted = FreeAccessHelper.verifyAccess(
			this,
			"download",
			targetMovieId,
			effectiveMediaType,
			seasonNumber,
			episodeNumber,
			quality.fileId,
			true
		)
		if (!accessGranted) {
			AppDialog.showSubscriptionRequired(this)
			return
		}
		onStarted?.invoke()
		// The download label falls back to the quality name when resolution is null.
		AppDownloadManager.startDownload(
			applicationContext,
			title,
			quality.resolution ?: quality.name,
			details?.posterUrl,
			quality.fileId,
			quality.fileName,
			episodeNumber,
			seasonNumber,
			audioTrackType,
			true,
			targetMovieId
		)
		Toast.makeText(
			this,
			"دانلود آغاز شد. پیشرفت را در صفحه دانلودها ببینید.",
			Toast.LENGTH_LONG
		).show()
	} finally {
		isAccessCheckInProgress = false
	}
}
