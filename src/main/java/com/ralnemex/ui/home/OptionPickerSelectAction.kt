/*
 * Passes the chosen filter option to onSelected and then dismisses the picker sheet, so the
 * callback runs before the dialog closes.
 */
package com.ralnemex.ui.home

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.ui.filter.FilterOption

class OptionPickerSelectAction(
    private val onSelected: (FilterOption) -> Unit,
    private val pickerDialog: BottomSheetDialog
) : (FilterOption) -> Unit {
    override fun invoke(opt: FilterOption) {
        onSelected(opt)
        pickerDialog.dismiss()
    }
}
