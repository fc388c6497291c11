package com.ralnemex.ui.subscription

import android.app.Activity

/**
 * Success action after payment that returns RESULT_OK to the caller, then closes.
 */
internal class StartSeepalFinish(private val activity: SubscriptionActivity) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke(): kotlin.Unit {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
