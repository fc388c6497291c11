package com.ralnemex.ui.detail

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.QualityItem

/**
 * Invoked when user picks an episode in the bottom-sheet episode list.
 * Starts a download in download mode, otherwise closes the sheet and plays the episode.
 */
internal class SheetEpisodeSelectionListener(
    private val isDownloadMode: Boolean,
    private val activity: DetailActivity,
    private val details: MovieDetails,
    private val seasonNum: Int?,
    private val dialog: BottomSheetDialog
) : (QualityItem, Int) -> Unit {

    /**
     * In download mode the sheet stays open until the download action invokes its callback, which
     * then dismisses it.
     */
    override fun invoke(ep: QualityItem, i: Int) {
        if (isDownloadMode) {
            activity.handleDownloadAction(
                ep,
                details.title,
                seasonNum,
                i
            ) { dialog.dismiss() }
        } else {
            // The sheet is dismissed before playback is resolved.
            dialog.dismiss()
            activity.resolveAndPlay(ep, details.title, seasonNum, i)
        }
    }
}
