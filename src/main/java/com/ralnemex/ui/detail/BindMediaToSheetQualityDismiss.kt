/*
 * Closes the bottom sheet dialog when invoked; it is used as a download completion callback.
 */
package com.ralnemex.ui.detail

import com.google.android.material.bottomsheet.BottomSheetDialog

@Suppress("ObjectPropertyName")
internal class BindMediaToSheetQualityDismiss(
    private val dialog: BottomSheetDialog,
) : Function0<Unit> {
    override fun invoke() {
        dialog.dismiss()
    }
}
