/*
 * Runs once after the dock lays out its tabs again. It moves the sliding pill onto the active tab.
 * When triggerAction is set, it also slides each icon from its old position to its new one and
 * plays the active tab's highlight animations.
 */
package com.ralnemex.ui.home

import android.view.View
import android.view.animation.DecelerateInterpolator
import kotlin.math.abs

class DockTabLayoutChangeListener(
    private val tabs: List<HomeActivity.DockTabItem>,
    private val activeIndex: Int,
    private val activity: HomeActivity,
    private val density: Float,
    private val triggerAction: Boolean,
    private val oldIconGlobalPositions: FloatArray
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removes itself first, so later layout passes don't move the pill again or restart the
        // icon animations.
        v.removeOnLayoutChangeListener(this)
        val targetActiveContainer = tabs[activeIndex].container
        // The pill is inset 2dp on each side of the active container; e.g. density 2, dock left
        // 16, container left 100 and width 80 give x 120 and width 72.
        val targetX = activity.layoutDockTabs.left + targetActiveContainer.left + (2f * density)
        // Clamped to at least 1, so a very narrow container can't give a zero or negative pill
        // width.
        val targetWidth = (targetActiveContainer.width - (4f * density)).coerceAtLeast(1f)
        
        activity.animateSlidingPillTo(targetX, targetWidth, triggerAction)

        if (triggerAction) {
            for (ti in tabs.indices) {
                // Position is relative to the dock; oldIconGlobalPositions needs an entry for each
                // tab index, measured the same way, for the delta to hold.
                val newPos = tabs[ti].container.left.toFloat() + tabs[ti].iconContainer.left.toFloat()
                val delta = oldIconGlobalPositions[ti] - newPos
                // Shifts under half a pixel are skipped; other icons start at their old spot and
                // ease back to zero translation.
                if (abs(delta) > 0.5f) {
                    tabs[ti].iconContainer.translationX = delta
                    tabs[ti].iconContainer.animate()
                        .translationX(0f)
                        .setDuration(280L)
                        .setInterpolator(DecelerateInterpolator())
                        .start()
                }
            }
            val activeItem = tabs[activeIndex]
            // Crossfades the outline icon into the filled one.
            activeItem.ivStroke.animate().alpha(0f).setDuration(260L).start()
            activeItem.ivFill.animate().alpha(1f).setDuration(260L).start()
            // Pops the icon to 1.08x; the end action scales it back down.
            activeItem.iconContainer.animate()
                .scaleX(1.08f)
                .scaleY(1.08f)
                .setDuration(130L)
                .withEndAction(DockTabIconResetRunnable(activeItem))
                .start()
            activeItem.tv.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(280L)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
    }
}
