/*
 * Acts as the click callback for the quality tabs. It records the chosen resolution on the
 * activity and in shared holders, then rebuilds only the episode list through
 * DetailActivity.renderEpisodesList. The season, audio track and episodes are fixed at
 * construction. Unlike the audio listener, it does not rebuild the quality tabs themselves.
 */
package com.ralnemex.ui.detail

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.StructuredAudioTrack
import com.ralnemex.data.model.StructuredEpisode

/**
 * Invoked when a quality tab is selected in the bottom sheet.
 * Stores the chosen resolution and re-renders the episode list.
 */
internal class ResolutionSelectionListener(
    private val availableResolutions: List<String>,
    private val activity: DetailActivity,
    private val selectedQualityIdx: kotlin.jvm.internal.Ref.IntRef,
    private val selectedResolution: kotlin.jvm.internal.Ref.ObjectRef<String?>,
    private val isDownloadMode: Boolean,
    private val episodes: List<StructuredEpisode>,
    private val btnSheetDownloadAll: View,
    private val tvSheetDownloadAllText: TextView,
    private val rvSheetItems: RecyclerView,
    private val currentSeasonNumber: Int,
    private val currentAudio: StructuredAudioTrack,
    private val targetMovieId: Int,
    private val dialog: BottomSheetDialog,
    private val details: MovieDetails
) : (Int) -> Unit {

    override fun invoke(idx: Int) {
        // idx must index availableResolutions, or this lookup throws.
        val nRes = availableResolutions[idx]
        // The resolution label itself is saved, not its tab position.
        activity.savedQualityResolution = nRes
        selectedQualityIdx.element = idx
        // Set before rendering, since renderEpisodesList receives this holder and reads the
        // current resolution from it.
        selectedResolution.element = nRes
        DetailActivity.renderEpisodesList(
            isDownloadMode, episodes, btnSheetDownloadAll, tvSheetDownloadAllText, rvSheetItems,
            currentSeasonNumber, currentAudio, selectedResolution, targetMovieId, activity, dialog, details
        )
    }
}
