/*
 * Opens the card payment screen for a chosen plan by starting CardPaymentActivity with the plan
 * attached as an intent extra.
 */
package com.ralnemex.ui.subscription

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.ralnemex.data.model.SubscriptionPlanItem

object CardPaymentDialog {
    fun show(
        activity: AppCompatActivity,
        plan: SubscriptionPlanItem,
        onSuccess: (Boolean, String) -> Unit = { _, _ -> }
    ) {
        val intent = Intent(activity, CardPaymentActivity::class.java).apply {
            // The plan is attached under the key "extra_plan", so the started activity has to read
            // it back with that same key.
            putExtra("extra_plan", plan)
        }
        activity.startActivity(intent)
    }
}
