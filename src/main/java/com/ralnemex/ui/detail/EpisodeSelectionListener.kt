/*
 * Holds one season number, audio track and episode list fixed at construction, so every pick from
 * that list uses them. Download mode builds a label from the show title, a season marker with the
 * number and the episode title, and also passes the audio type.
 */
package com.ralnemex.ui.detail

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.QualityItem
import com.ralnemex.data.model.StructuredAudioTrack
import com.ralnemex.data.model.StructuredEpisode

/**
 * Invoked when an episode quality is picked in the bottom sheet.
 * Starts a download in download mode, otherwise closes the sheet and plays the episode.
 */
internal class EpisodeSelectionListener(
    private val isDownloadMode: Boolean,
    private val activity: DetailActivity,
    private val details: MovieDetails,
    private val currentSeasonNumber: Int,
    private val currentAudio: StructuredAudioTrack,
    private val dialog: BottomSheetDialog,
    private val episodes: List<StructuredEpisode>?
) : (QualityItem, StructuredEpisode) -> Unit {

    override fun invoke(q: QualityItem, epItem: StructuredEpisode) {
        if (isDownloadMode) {
            // The sheet is closed by the trailing lambda given to handleDownloadAction rather than
            // directly here.
            activity.handleDownloadAction(
                q,
                details.title + " - فصل " + currentSeasonNumber + " - " + epItem.title,
                currentSeasonNumber,
                epItem.number,
                currentAudio.type
            ) { dialog.dismiss() }
        } else {
            // In play mode the sheet closes before playback starts, and the episode's own
            // qualities plus the whole episode list go to resolveAndPlay.
            dialog.dismiss()
            activity.resolveAndPlay(
                q,
                details.title,
                currentSeasonNumber,
                epItem.number,
                epItem.title,
                epItem.qualities,
                episodes
            )
        }
    }
}
