/*
 * Supplier that returns a number-style NumberFormat for Locale.US each time it is invoked.
 */
package com.ralnemex.ui.subscription

import java.util.Locale

internal object UsNumberFormat : kotlin.jvm.functions.Function0<java.text.NumberFormat> {
    override fun invoke(): java.text.NumberFormat = java.text.NumberFormat.getNumberInstance(Locale.US)
}
