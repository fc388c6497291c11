/*
 * Retry callback holding the activity and plan that calls startSeepalPayment again for that plan.
 */
package com.ralnemex.ui.subscription

import com.ralnemex.data.model.SubscriptionPlanItem

internal class StartSeepalRetry(
    private val activity: SubscriptionActivity,
    private val plan: SubscriptionPlanItem
) : () -> Unit {
    override fun invoke(): kotlin.Unit = activity.startSeepalPayment(plan)
}
