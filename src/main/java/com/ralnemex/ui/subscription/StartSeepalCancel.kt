/*
 * Callback that ignores its invocation and returns Unit without side effects.
 */
package com.ralnemex.ui.subscription

internal object StartSeepalCancel : () -> Unit {
    override fun invoke(): kotlin.Unit = Unit
}
