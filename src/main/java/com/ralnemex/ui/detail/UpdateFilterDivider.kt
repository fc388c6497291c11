/*
 * Shows the filter divider only when both the audio and quality sections are visible; as a () ->
 * Unit, an instance can be called directly after either section changes.
 */
package com.ralnemex.ui.detail

import android.view.View
import androidx.core.view.isVisible

// ─────────────────────────────────────────────────────────────────────────────
// Filter divider visibility
// ─────────────────────────────────────────────────────────────────────────────

class UpdateFilterDivider(
	private val viewFilterDivider: View?,
	private val layoutSheetAudioSection: View,
	private val layoutSheetQualitySection: View
) : () -> Unit {
	override fun invoke() = updateVisibility()

	private fun updateVisibility() {
		viewFilterDivider?.isVisible =
			layoutSheetAudioSection.isVisible && layoutSheetQualitySection.isVisible
	}
}
