/*
 * Fetches a movie's details from the API and fills the media selection sheet with them. On a
 * successful response with a body, the details are stored on the activity, and all sheet views,
 * sizes and callbacks are passed to bindMediaToSheet. A failed response or any thrown exception
 * hides the loading view and shows the empty-notice text as a tappable message. Tapping it
 * dismisses the dialog and opens a fresh selection sheet in the same mode.
 */
package com.ralnemex.ui.detail

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.data.api.ApiClient
import com.ralnemex.ui.detail.DetailActivity.Companion.bindMediaToSheet

/**
 * This is a suspend function because getMovieDetails is awaited, and the caller's coroutine
 * context must allow view changes. targetId is the id fetched here, while targetMovieId is only
 * forwarded.
 */
internal suspend fun loadMovieDetailsForSheet(
    targetId: Int,
    activity: DetailActivity,
    layoutSheetLoading: View,
    tvSheetEmptyNotice: TextView,
    rvSheetSeasons: RecyclerView,
    rvSheetItems: RecyclerView,
    layoutSheetSeriesSection: View,
    layoutSheetQualitySection: View,
    btnSheetDownloadAll: View,
    layoutSheetAudioSection: View,
    viewAudioActivePill: SegmentedSlidingPillView,
    layoutAudioTabsContainer: LinearLayout,
    isDownloadMode: Boolean,
    targetMovieId: Int,
    ivSheetModeIcon: ImageView,
    tvSheetModeTitle: TextView,
    dialog: BottomSheetDialog,
    maxExpandedHeight: Int,
    initialPeekHeight: Int,
    sheetView: View,
    layoutSheetListContainer: View,
    viewQualityActivePill: SegmentedSlidingPillView,
    layoutQualityTabsContainer: LinearLayout,
    viewFilterDivider: View,
    updateFilterDivider: () -> Unit,
    tvSheetDownloadAllText: TextView,
) {
    try {
        val response = ApiClient.service.getMovieDetails(targetId)
        val body = response.body()
        // Both checks are required, so a successful status with a null body also goes to the error
        // branch.
        if (response.isSuccessful && body != null) {
            val details = body.data
            activity.movieDetails = details

            // An exception thrown inside this call is also caught below, which shows the
            // connection notice instead of the sheet.
            bindMediaToSheet(
                layoutSheetLoading = layoutSheetLoading,
                tvSheetEmptyNotice = tvSheetEmptyNotice,
                rvSheetSeasons = rvSheetSeasons,
                activity = activity,
                rvSheetItems = rvSheetItems,
                layoutSheetSeriesSection = layoutSheetSeriesSection,
                layoutSheetQualitySection = layoutSheetQualitySection,
                btnSheetDownloadAll = btnSheetDownloadAll,
                layoutSheetAudioSection = layoutSheetAudioSection,
                viewAudioActivePill = viewAudioActivePill,
                layoutAudioTabsContainer = layoutAudioTabsContainer,
                isDownloadMode = isDownloadMode,
                targetMovieId = targetMovieId,
                ivSheetModeIcon = ivSheetModeIcon,
                tvSheetModeTitle = tvSheetModeTitle,
                dialog = dialog,
                maxExpandedHeight = maxExpandedHeight,
                initialPeekHeight = initialPeekHeight,
                sheetView = sheetView,
                layoutSheetListContainer = layoutSheetListContainer,
                viewQualityActivePill = viewQualityActivePill,
                layoutQualityTabsContainer = layoutQualityTabsContainer,
                viewFilterDivider = viewFilterDivider,
                updateFilterDivider = updateFilterDivider,
                tvSheetDownloadAllText = tvSheetDownloadAllText,
                details = details,
            )
        } else {
            layoutSheetLoading.visibility = View.GONE
            // The message includes the HTTP status from response.code(), for example 500.
            tvSheetEmptyNotice.text = "خطا در دریافت اطلاعات (کد ${response.code()})\nلمس برای تلاش دوباره"
            tvSheetEmptyNotice.visibility = View.VISIBLE
            // This closes the current dialog before calling showMediaSelectionBottomSheet with the
            // same isDownloadMode, so the retry opens a new sheet instead of reloading this one.
            tvSheetEmptyNotice.setOnClickListener {
                dialog.dismiss()
                activity.showMediaSelectionBottomSheet(isDownloadMode)
            }
        }
    } catch (e: Exception) {
        layoutSheetLoading.visibility = View.GONE
        tvSheetEmptyNotice.text = "مشکل در اتصال به سرور\nبرای تلاش مجدد لمس کنید"
        tvSheetEmptyNotice.visibility = View.VISIBLE
        tvSheetEmptyNotice.setOnClickListener {
            dialog.dismiss()
            activity.showMediaSelectionBottomSheet(isDownloadMode)
        }
    }
}
