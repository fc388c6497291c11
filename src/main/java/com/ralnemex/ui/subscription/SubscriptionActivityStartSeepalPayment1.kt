/*
 * Sends a payment request for the chosen plan, user and phone number, then acts on the server's
 * reply. A free activation updates the local profile, starts a backend sync, and shows a success
 * dialog whose button ends the activity with RESULT_OK. A non-blank payment URL is opened in a
 * resolved open mode. Any other reply shows an error dialog, and a thrown exception offers a retry
 * through startSeepalPayment(plan). The loading state is switched off on every path except the one
 * that opens the payment URL.
 */
package com.ralnemex.ui.subscription

import androidx.lifecycle.lifecycleScope
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.SeepalRequestPayload
import com.ralnemex.data.model.SubscriptionPlanItem
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.util.AppDialog

internal suspend fun SubscriptionActivity.runSeepalPayment(
    plan: SubscriptionPlanItem,
    userIdentifier: String,
    phoneNumber: String
) {
    try {
        val response = ApiClient.service.requestSeepalPayment(
            SeepalRequestPayload(
                planId = plan.id,
                userIdentifier = userIdentifier,
                phoneNumber = phoneNumber
            )
        )
        // Both checks must pass. An HTTP 2xx whose body status is anything other than exactly
        // "success" falls through to the generic connection-error dialog below.
        if (response.isSuccessful && response.body()?.status == "success") {
            if (response.body()?.freeActivated == true) {
                setPaymentLoading(false)
                val message = response.body()?.message
                    ?: "اشتراک ${plan.title} با موفقیت برای شما فعال شد."
                
                // The subscription is activated locally first, so the profile reflects the plan
                // before the backend sync launched in lifecycleScope completes.
                UserProfileManager.activateSubscription(
                    this,
                    planTitle = plan.title,
                    durationDays = plan.durationDays
                )
                UserProfileManager.syncFromBackend(this, lifecycleScope)
                
                AppDialog.showConfirm(
                    context = this,
                    title = "فعال‌سازی موفق اشتراک",
                    message = message,
                    positiveText = "تایید و بازگشت",
                    negativeText = null,
                    type = AppDialog.Type.SUCCESS,
                    onPositive = {
                        setResult(RESULT_OK)
                        finish()
                    }
                )
                // Returning here keeps a free activation from also reaching the payment-URL
                // handling below.
                return
            }

            val paymentUrl = response.body()?.paymentUrl
            if (!paymentUrl.isNullOrBlank()) {
                // Open mode is taken from the reply first, then from paymentSettings, then
                // defaults to "external_browser". It is trimmed and lowercased, so "
                // External_Browser " becomes "external_browser".
                val openMode = (response.body()?.onlineOpenMode ?: paymentSettings?.onlineOpenMode ?: "external_browser").trim().lowercase()
                // Loading is not turned off on this path; the indicator stays as it is while the
                // URL is handled.
                openOnlinePaymentUrl(paymentUrl, openMode)
            } else {
                setPaymentLoading(false)
                val message = response.body()?.message ?: "خطا در دریافت آدرس پرداخت"
                AppDialog.showConfirm(
                    context = this,
                    title = "خطا در درگاه پرداخت",
                    message = message,
                    positiveText = "متوجه شدم",
                    negativeText = null,
                    type = AppDialog.Type.DANGER,
                    onPositive = {}
                )
            }
            return
        }

        setPaymentLoading(false)
        val message = response.body()?.message
            ?: "خطا در اتصال به درگاه پرداخت"
        AppDialog.showConfirm(
            context = this,
            title = "خطا در اتصال به درگاه",
            message = message,
            positiveText = "متوجه شدم",
            negativeText = null,
            type = AppDialog.Type.DANGER,
            onPositive = {}
        )
    } catch (e: Exception) {
        // Any exception thrown by the request lands here, including network failures. The positive
        // button restarts the whole flow for the same plan.
        setPaymentLoading(false)
        AppDialog.showConfirm(
            context = this,
            title = "عدم برقراری ارتباط با سرور",
            message = "امکان اتصال به درگاه پرداخت فراهم نشد.\nلطفاً وضعیت اتصال اینترنت خود را بررسی نمایید.",
            positiveText = "تلاش مجدد",
            negativeText = "انصراف",
            type = AppDialog.Type.DANGER,
            onPositive = {
                startSeepalPayment(plan)
            }
        )
    }
}
