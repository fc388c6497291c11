/*
 * Suspending DetailActivity extension that turns a batch of download items into (season, episode)
 * requests and asks FreeAccessHelper which are allowed. The allowed items are matched back to the
 * batch by a "season:episode" key, and only matches are enqueued. The finally block restores the
 * button and clears isAccessCheckInProgress, even if verification throws.
 */
package com.ralnemex.ui.detail

import android.view.View
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.data.model.BatchAccessEpisodeItem
import com.ralnemex.data.profile.FreeAccessHelper
import com.ralnemex.downloader.AppDownloadManager
import com.ralnemex.downloader.DownloadedItem
import com.ralnemex.util.AppDialog
import kotlin.jvm.internal.Ref

/**
 * Checks download access for the batch, enqueues only the allowed episodes and reports the result.
 * The download-all button and the access-check flag are always reset afterwards.
 */
internal suspend fun DetailActivity.enqueueVerifiedBatch(
    batchList: List<DownloadedItem>,
    targetMovieId: Int,
    skippedCount: Ref.IntRef,
    dialog: BottomSheetDialog,
    btnSheetDownloadAll: View
) {
    try {
        // One request per batch item, in batch order; duplicates are kept.
        val batchRequest = batchList.map {
            BatchAccessEpisodeItem(it.seasonNumber, it.episodeNumber)
        }
        val accessResponse = FreeAccessHelper.verifyBatchDownloadAccess(
            this,
            targetMovieId,
            batchRequest
        )
        // A null response or null allowedItems gives an empty set, which is handled as if every
        // item were denied. Season 2, episode 5 becomes "2:5".
        val allowedSet = accessResponse?.allowedItems
            ?.map { "${it.seasonNumber}:${it.episodeNumber}" }
            ?.toSet() ?: emptySet()

        // Keeps batch order and drops every item whose key is not allowed.
        val verifiedList = batchList.filter { 
            allowedSet.contains("${it.seasonNumber}:${it.episodeNumber}") 
        }

        if (verifiedList.isEmpty()) {
            AppDialog.showSubscriptionRequired(this)
        } else {
            AppDownloadManager.enqueueBatch(applicationContext, verifiedList, true)

            // A partial denial message takes priority; skippedCount is reported only when every
            // item was allowed.
            val msg = if (verifiedList.size < batchList.size) {
                "${verifiedList.size} قسمت به صف دانلود اضافه شد (برای بقیه قسمت‌ها نیاز به اشتراک ویژه است)"
            } else if (skippedCount.element > 0) {
                "${verifiedList.size} قسمت جدید به صف دانلود اضافه شدند (${skippedCount.element} قسمت از قبل دانلود یا در صف نادیده گرفته شد)"
            } else {
                "${verifiedList.size} قسمت به ترتیب در صف دانلود قرار گرفتند"
            }

            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            // The sheet is dismissed only after something was enqueued; on full denial it stays
            // open.
            dialog.dismiss()
        }
    } finally {
        btnSheetDownloadAll.isEnabled = true
        isAccessCheckInProgress = false
    }
}
