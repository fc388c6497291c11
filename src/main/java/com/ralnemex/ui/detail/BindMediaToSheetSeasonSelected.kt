/*
 * Handles choosing a season of a series. It stores the season's position both in the shared index
 * box and on the activity, and puts the season itself in the shared season box. It then calls
 * bindMediaToSheetUpdateSheetUI with the sheet's audio and quality sections, filter divider,
 * download-all button and item list. The views and the updateFilterDivider callback are only
 * carried through to that call. The Ref boxes are shared with the code that created this handler,
 * so that code sees the new choice.
 */
package com.ralnemex.ui.detail

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.StructuredSeason
import com.ralnemex.ui.detail.DetailActivity.Companion.bindMediaToSheetUpdateSheetUI

import kotlin.jvm.internal.Ref

@Suppress("ObjectPropertyName")
internal class BindMediaToSheetSeasonSelected(
    private val selectedSeasonIdx: Ref.IntRef,
    private val seriesList: List<StructuredSeason>,
    private val activity: DetailActivity,
    private val selectedSeason: Ref.ObjectRef<StructuredSeason?>,
    private val layoutSheetAudioSection: View,
    private val viewAudioActivePill: SegmentedSlidingPillView,
    private val layoutAudioTabsContainer: LinearLayout,
    private val layoutSheetQualitySection: View,
    private val viewQualityActivePill: SegmentedSlidingPillView,
    private val layoutQualityTabsContainer: LinearLayout,
    private val viewFilterDivider: View,
    private val btnSheetDownloadAll: View,
    private val rvSheetItems: RecyclerView,
    private val updateFilterDivider: () -> Unit,
    private val isDownloadMode: Boolean,
    private val tvSheetDownloadAllText: TextView,
    private val targetMovieId: Int,
    private val dialog: BottomSheetDialog,
    private val details: MovieDetails,
) : Function1<StructuredSeason, Unit> {
    override fun invoke(chosenSeason: StructuredSeason) {
        // indexOf gives -1 for a season missing from seriesList. coerceAtLeast(0) turns that into
        // 0, so the first season's index is saved instead.
        selectedSeasonIdx.element = seriesList.indexOf(chosenSeason).coerceAtLeast(0)
        activity.savedSeasonIndex = selectedSeasonIdx.element
        // This is written before the UI update because bindMediaToSheetUpdateSheetUI receives this
        // same Ref, so it must already hold the new season.
        selectedSeason.element = chosenSeason

        bindMediaToSheetUpdateSheetUI(
            selectedSeason = selectedSeason,
            layoutSheetAudioSection = layoutSheetAudioSection,
            viewAudioActivePill = viewAudioActivePill,
            layoutAudioTabsContainer = layoutAudioTabsContainer,
            layoutSheetQualitySection = layoutSheetQualitySection,
            viewQualityActivePill = viewQualityActivePill,
            layoutQualityTabsContainer = layoutQualityTabsContainer,
            viewFilterDivider = viewFilterDivider,
            btnSheetDownloadAll = btnSheetDownloadAll,
            rvSheetItems = rvSheetItems,
            activity = activity,
            updateFilterDivider = updateFilterDivider,
            isDownloadMode = isDownloadMode,
            tvSheetDownloadAllText = tvSheetDownloadAllText,
            targetMovieId = targetMovieId,
            dialog = dialog,
            details = details,
        )
    }
}
