/*
 * Handles a quality pick for a movie. In download mode it starts the download with the selected
 * audio type and a dismiss callback. Otherwise it closes the dialog and plays the quality, passing
 * along the whole qualities list.
 */
package com.ralnemex.ui.detail

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.QualityItem
import com.ralnemex.data.model.StructuredMovieAudio

import kotlin.jvm.internal.Ref

@Suppress("ObjectPropertyName")
internal class BindMovieQualitiesQualitySelected(
    private val isDownloadMode: Boolean,
    private val activity: DetailActivity,
    private val details: MovieDetails,
    private val selectedMovieAudio: Ref.ObjectRef<StructuredMovieAudio>,
    private val dialog: BottomSheetDialog,
    private val qualities: List<QualityItem>,
) : Function1<QualityItem, Unit> {
    override fun invoke(q: QualityItem) {
        if (isDownloadMode) {
            activity.handleDownloadAction(
                quality = q,
                title = details.title,
                audioType = selectedMovieAudio.element.type,
                onCompleteCallback = BindMovieQualitiesDismiss(
                    dialog = dialog,
                ),
            )
        } else {
            dialog.dismiss()
            activity.resolveAndPlay(q, details.title, availableQualitiesList = qualities)
        }
    }
}
