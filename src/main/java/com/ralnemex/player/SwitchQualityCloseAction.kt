/*
 * Finishes the given PlayerActivity when this no-argument callback is invoked.
 */
package com.ralnemex.player

internal class SwitchQualityCloseAction(private val activity: PlayerActivity) : Function0<Unit> {
    override fun invoke() {
        activity.finish()
    }
}
