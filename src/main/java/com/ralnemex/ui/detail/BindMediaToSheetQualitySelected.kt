/*
 * Handles a quality pick in the media sheet, either downloading the quality or closing the dialog
 * and then resolving and playing it under the details title.
 */
package com.ralnemex.ui.detail

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.QualityItem

@Suppress("ObjectPropertyName")
internal class BindMediaToSheetQualitySelected(
    private val isDownloadMode: Boolean,
    private val activity: DetailActivity,
    private val details: MovieDetails,
    private val dialog: BottomSheetDialog,
) : Function1<QualityItem, Unit> {
    override fun invoke(q: QualityItem) {
        if (isDownloadMode) {
            // The dialog stays open here. It closes only when handleDownloadAction invokes the
            // dismiss callback passed to it.
            activity.handleDownloadAction(
                quality = q,
                title = details.title,
                onCompleteCallback = BindMediaToSheetQualityDismiss(
                    dialog = dialog,
                ),
            )
        } else {
            dialog.dismiss()
            activity.resolveAndPlay(q, details.title)
        }
    }
}
