/*
 * Callback that sets RESULT_OK on SubscriptionActivity and then finishes it, so the result exists
 * first.
 */
package com.ralnemex.ui.subscription

import android.app.Activity.RESULT_OK

internal class HandlePaymentResultFinish(
    private val activity: SubscriptionActivity
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke(): kotlin.Unit {
    activity.setResult(RESULT_OK)
    activity.finish()
}
}
