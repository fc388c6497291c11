package com.ralnemex.ui.subscription

/**
 * Confirm action for the activation error dialog, which only dismisses it.
 */
internal object ActivateFreePlanNoop : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke(): kotlin.Unit = Unit
}
