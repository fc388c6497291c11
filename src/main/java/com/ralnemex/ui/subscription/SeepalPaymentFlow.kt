/*
 * Asks the backend for a Seepal payment on a subscription plan and turns the reply into one of
 * four outcomes on SubscriptionActivity: free activation, opening a payment page, a gateway error
 * dialog, or a connection retry prompt. As a suspend extension, it must run inside a coroutine,
 * and it draws on the activity's paymentSettings, lifecycleScope and dialog actions. Every path
 * except opening the payment page clears the loading state before showing a dialog.
 */
package com.ralnemex.ui.subscription

import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.cancellation.CancellationException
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
            SeepalRequestPayload(plan.id, userIdentifier, phoneNumber)
        )
        // Success needs both an HTTP success code and a body whose status is "success". Anything
        // else goes to the connection error dialog, which uses the body's message when there is
        // one.
        if (response.isSuccessful && response.body()?.status == "success") {
            // The body is non-null here because the status check above already read it.
            val resBody = response.body()!!
            if (resBody.freeActivated) {
                setPaymentLoading(false)
                val msg = resBody.message ?: "اشتراک ${plan.title} با موفقیت برای شما فعال شد."
                // The local profile is activated first, and then a backend sync is started in
                // lifecycleScope; confirming the dialog runs StartSeepalFinish.
                UserProfileManager.activateSubscription(this, plan.title, plan.durationDays)
                UserProfileManager.syncFromBackend(this, lifecycleScope)
                AppDialog.showConfirm(
                    this,
                    title = "فعال‌سازی موفق اشتراک",
                    message = msg,
                    positiveBtnText = "تایید و بازگشت",
                    negativeBtnText = null,
                    type = AppDialog.Type.SUCCESS,
                    positiveAction = StartSeepalFinish(this)
                )
            } else if (!resBody.paymentUrl.isNullOrBlank()) {
                // The mode comes from the response, else from the activity's paymentSettings, else
                // external_browser, and is normalised so that " Inline " becomes "inline".
                val openMode = (resBody.onlineOpenMode ?: paymentSettings?.onlineOpenMode ?: "external_browser")
                    .trim()
                    .lowercase()
                // Loading stays on in this branch. Each safety-net text likewise prefers the
                // response value over paymentSettings.
                openOnlinePaymentUrl(
                    paymentUrl = resBody.paymentUrl,
                    openMode = openMode,
                    safetyNetEnabled = resBody.safetyNetEnabled,
                    safetyTitle = resBody.safetyNetTitle ?: paymentSettings?.safetyNetTitle,
                    safetyDesc = resBody.safetyNetDesc ?: paymentSettings?.safetyNetDesc,
                    safetyBtnText = resBody.safetyNetBtnText ?: paymentSettings?.safetyNetBtnText
                )
            } else {
                // This branch is reached when the server reports success but neither activates the
                // plan nor returns a payment URL.
                setPaymentLoading(false)
                val msg = resBody.message ?: "خطا در دریافت آدرس پرداخت"
                AppDialog.showConfirm(
                    this,
                    title = "خطا در درگاه پرداخت",
                    message = msg,
                    positiveBtnText = "متوجه شدم",
                    negativeBtnText = null,
                    type = AppDialog.Type.DANGER,
                    positiveAction = StartSeepalClose
                )
            }
        } else {
            setPaymentLoading(false)
            val errorMsg = response.body()?.message ?: "خطا در اتصال به درگاه پرداخت"
            AppDialog.showConfirm(
                this,
                title = "خطا در اتصال به درگاه",
                message = errorMsg,
                positiveBtnText = "متوجه شدم",
                negativeBtnText = null,
                type = AppDialog.Type.DANGER,
                positiveAction = StartSeepalCancel
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Any other exception from the request or the handling above, such as a network failure, ends
        // here, and the dialog offers a retry for the same plan.
        setPaymentLoading(false)
        AppDialog.showConfirm(
            this,
            title = "عدم برقراری ارتباط با سرور",
            message = "امکان اتصال به درگاه پرداخت فراهم نشد.\nلطفاً وضعیت اتصال اینترنت خود را بررسی نمایید.",
            positiveBtnText = "تلاش مجدد",
            negativeBtnText = "انصراف",
            type = AppDialog.Type.DANGER,
            positiveAction = StartSeepalRetry(this, plan)
        )
    }
}
