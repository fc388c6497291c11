/*
 * Callback that records RESULT_OK on the activity before finishing it.
 */
package com.ralnemex.ui.subscription

import android.app.Activity

internal class StartSeepalFinish(private val activity: SubscriptionActivity) : () -> Unit {
    override fun invoke(): kotlin.Unit {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
