/*
 * Retry callback that keeps the activity and plan and passes that plan back to
 * activity.activateFreePlanDirectly.
 */
package com.ralnemex.ui.subscription

import com.ralnemex.data.model.SubscriptionPlanItem

internal class ActivateFreePlanRetry(
    private val activity: SubscriptionActivity,
    private val plan: SubscriptionPlanItem
) : () -> Unit {
    override fun invoke(): kotlin.Unit = activity.activateFreePlanDirectly(plan)
}
