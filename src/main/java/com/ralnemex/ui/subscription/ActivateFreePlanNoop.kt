/*
 * Do-nothing callback used as the error dialog's confirm action, returning Unit.
 */
package com.ralnemex.ui.subscription

internal object ActivateFreePlanNoop : () -> Unit {
    override fun invoke(): kotlin.Unit = Unit
}
