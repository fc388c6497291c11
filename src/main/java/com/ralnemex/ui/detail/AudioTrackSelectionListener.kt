/*
 * Acts as the click callback for the audio-track tabs, as a plain (Int) -> Unit function object
 * that the bottom sheet can hold. The selection is kept in Ref holders that other sheet callbacks
 * share, so they all see the same current track. After storing the pick, it hands everything to
 * DetailActivity.updateQualitiesAndEpisodes so the quality tabs and episode list follow the new
 * track.
 */
package com.ralnemex.ui.detail

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.StructuredAudioTrack
import com.ralnemex.data.model.StructuredSeason

/**
 * Invoked when an audio track tab is selected in the bottom sheet.
 * Stores the chosen track and refreshes the quality tabs and episode list.
 */
internal class AudioTrackSelectionListener(
    private val audioTracks: List<StructuredAudioTrack>,
    private val activity: DetailActivity,
    private val selectedAudioIdx: kotlin.jvm.internal.Ref.IntRef,
    private val selectedAudio: kotlin.jvm.internal.Ref.ObjectRef<StructuredAudioTrack>,
    private val selectedSeason: kotlin.jvm.internal.Ref.ObjectRef<StructuredSeason?>,
    private val layoutSheetQualitySection: View,
    private val viewQualityActivePill: SegmentedSlidingPillView,
    private val layoutQualityTabsContainer: android.widget.LinearLayout,
    private val updateFilterDivider: () -> Unit,
    private val isDownloadMode: Boolean,
    private val btnSheetDownloadAll: View,
    private val tvSheetDownloadAllText: TextView,
    private val rvSheetItems: RecyclerView,
    private val targetMovieId: Int,
    private val dialog: BottomSheetDialog,
    private val details: MovieDetails
) : (Int) -> Unit {

    /**
     * idx must be a valid position in audioTracks, or the lookup below throws; with two tracks
     * only 0 and 1 are accepted.
     */
    override fun invoke(idx: Int) {
        val nAudio = audioTracks[idx]
        // Only the track's type is written to the activity, not its index.
        activity.savedAudioTrackType = nAudio.type
        // Both holders are updated before the refresh below, because updateQualitiesAndEpisodes
        // reads the choice through the same selectedAudio holder.
        selectedAudioIdx.element = idx
        selectedAudio.element = nAudio
        // The season holder is passed through unchanged, so the tabs and episodes are rebuilt for
        // the current season with the new track.
        DetailActivity.updateQualitiesAndEpisodes(
            selectedSeason, selectedAudio, activity, layoutSheetQualitySection, viewQualityActivePill,
            layoutQualityTabsContainer, updateFilterDivider, isDownloadMode, btnSheetDownloadAll,
            tvSheetDownloadAllText, rvSheetItems, targetMovieId, dialog, details
        )
    }
}
