/*
 * Shows the same filter controls as the activity inside a bottom sheet dialog and reports the
 * outcome through callbacks instead of an activity result. The controller edits a copy of the
 * state; on Apply the changes are written back into the caller's currentState, the sheet is
 * dismissed and onApply runs. Reset calls onReset without dismissing.
 */
package com.ralnemex.ui.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.R
import com.ralnemex.util.BottomSheetHelper

class AdvancedFilterBottomSheet(
    private val context: Context,
    private val currentState: FilterState,
    private val lockedOptions: FilterLockedOptions = FilterLockedOptions(),
    private val onApply: (FilterState) -> Unit,
    private val onReset: () -> Unit
) {

    private val dialog: BottomSheetDialog
    private val sheetView: View
    private val controller: FilterViewController

    init {
        dialog = BottomSheetDialog(context, R.style.PeydaBottomSheetDialog)
        sheetView = LayoutInflater.from(context).inflate(R.layout.dialog_advanced_filter, null)
        dialog.setContentView(sheetView)

        BottomSheetHelper.configureEdgeToEdge(
            dialog, sheetView,
            0.92f,
            0.88f,
            true
        )

        controller = FilterViewController(
            context,
            sheetView,
            currentState.copyState(),
            lockedOptions,
            { updatedState ->
                currentState.applyFrom(updatedState)
                dialog.dismiss()
                // onApply receives the caller's own currentState object, now updated in place, not
                // updatedState.
                onApply(currentState)
            },
            { dialog.dismiss() },
            { onReset() }
        )
    }

    fun show() {
        dialog.show()
        // Runs after the dialog is shown, and again on every call to show.
        controller.onResumeOrShow()
    }
}
