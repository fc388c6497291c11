/*
 * Confirm action that sets RESULT_OK on SubscriptionActivity before finishing it.
 */
package com.ralnemex.ui.subscription

import android.app.Activity.RESULT_OK

internal class ActivateFreePlanFinish(
    private val activity: SubscriptionActivity
) : () -> Unit {
    override fun invoke(): kotlin.Unit {
        activity.setResult(RESULT_OK)
        activity.finish()
    }
}
