/*
 * Callback that does nothing and returns Unit, matching Function0<Unit>.
 */
package com.ralnemex.ui.subscription

internal object HandlePaymentResultNoop : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke(): kotlin.Unit = Unit
}
