/*
 * Animates a dock tab's icon back to scale 1 over 130 ms after the selection pop.
 */
package com.ralnemex.ui.home

class DockTabIconResetRunnable(private val activeItem: HomeActivity.DockTabItem) : Runnable {
    override fun run() {
        activeItem.iconContainer.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(130L)
            .start()
    }
}
