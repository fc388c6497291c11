/*
 * Closes the bottom sheet dialog when invoked; it is passed as the completion callback for a movie
 * download.
 */
package com.ralnemex.ui.detail

import com.google.android.material.bottomsheet.BottomSheetDialog

@Suppress("ObjectPropertyName")
internal class BindMovieQualitiesDismiss(
    private val dialog: BottomSheetDialog,
) : Function0<Unit> {
    override fun invoke() {
        dialog.dismiss()
    }
}
