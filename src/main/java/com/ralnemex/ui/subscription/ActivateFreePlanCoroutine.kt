/*
 * Sends a request for a plan through ApiClient.service.requestSeepalPayment and shows one of three
 * dialogs on the SubscriptionActivity depending on the outcome. If the body reports success, the
 * subscription is activated locally and a backend sync is started in lifecycleScope. The success
 * dialog's confirm action finishes the activity with RESULT_OK. A failed response shows an error
 * dialog with a no-op confirm, and any thrown exception shows a connection dialog whose confirm
 * retries through ActivateFreePlanRetry.
 */
package com.ralnemex.ui.subscription

import androidx.lifecycle.lifecycleScope

import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.SeepalRequestPayload
import com.ralnemex.data.model.SubscriptionPlanItem
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.util.AppDialog

import org.json.JSONObject

internal suspend fun SubscriptionActivity.activateFreePlanDirectly(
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
        // Loading is cleared here for both server outcomes and again in the catch block, so it is
        // turned off whether the call returns or throws.
        setPaymentLoading(false)

        // Both conditions must hold: a 2xx response whose body status is anything but "success",
        // or whose body is null, takes the error branch.
        if (response.isSuccessful && response.body()?.status == "success") {
            val serverMsg = response.body()?.message
                ?: "اشتراک ${plan.title} با موفقیت برای شما فعال شد."
            // Local activation runs before the sync and the dialog, so the profile already holds
            // plan.title and plan.durationDays when the user confirms.
            UserProfileManager.activateSubscription(this, plan.title, plan.durationDays)
            UserProfileManager.syncFromBackend(this, lifecycleScope)
            AppDialog.showConfirm(
                context = this,
                title = "فعال‌سازی موفق اشتراک",
                message = serverMsg,
                confirmText = "تایید و بازگشت",
                cancelText = null,
                type = AppDialog.Type.SUCCESS,
                onConfirm = ActivateFreePlanFinish(this)
            )
        } else {
            // A blank message in the body falls back to the "message" field of the error body
            val errMsg = response.body()?.message?.takeIf { it.isNotBlank() } ?: try {
                // A null error body gives an empty string via orEmpty, and a missing key gives an
                // empty optString result. Non-JSON text makes JSONObject throw, and the catch
                // turns that into an empty string.
                response.errorBody()?.string()?.let {
                    JSONObject(it).optString("message")
                }.orEmpty()
            } catch (e: Exception) { "" }
            AppDialog.showConfirm(
                context = this,
                title = "خطا در فعال‌سازی",
                message = errMsg.ifBlank { "خطا در فعال‌سازی رایگان اشتراک" },
                confirmText = "متوجه شدم",
                cancelText = null,
                type = AppDialog.Type.DANGER,
                onConfirm = ActivateFreePlanNoop
            )
        }
    } catch (e: Exception) {
        // Any exception lands here, including one thrown after loading was already cleared on the
        // success path.
        setPaymentLoading(false)
        AppDialog.showConfirm(
            context = this,
            title = "عدم برقراری ارتباط با سرور",
            message = "امکان فعال‌سازی رایگان اشتراک فراهم نشد.\nلطفاً وضعیت اتصال اینترنت خود را بررسی نمایید.",
            confirmText = "تلاش مجدد",
            cancelText = "انصراف",
            type = AppDialog.Type.DANGER,
            onConfirm = ActivateFreePlanRetry(this, plan)
        )
    }
}
