package com.ralnemex.ui.subscription

/**
 * Close action that only dismisses the dialog and keeps the screen open.
 */
internal object StartSeepalClose : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke(): kotlin.Unit = Unit
}
