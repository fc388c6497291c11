/*
 * Keeps one pending card payment session in private SharedPreferences and rebuilds it on request.
 * saveSession writes the session's fields under fixed keys, so a new save replaces the previous
 * session. getActiveSession returns the saved session only when its plan id matches, more than ten
 * seconds remain and the key fields are filled in. Otherwise it returns null, and it also wipes
 * the store when the session is close to expiry or its amount is too low.
 */
package com.ralnemex.ui.subscription

import android.content.Context

import com.ralnemex.data.model.PaymentSessionResponse

object PaymentSessionStore {
    private const val PREFS_NAME = "active_payment_session_prefs"

    fun getActiveSession(context: Context, planId: Int): PaymentSessionResponse? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        val savedPlanId = prefs.getInt("plan_id", -1)
        // If nothing is saved, the default of -1 fails to match a real plan id. A session saved
        // for another plan is kept but not returned.
        if (savedPlanId != planId) return null

        val expiresAt = prefs.getLong("expires_at_epoch", 0L)
        val nowSeconds = System.currentTimeMillis() / 1000L
        // The expiry is stored in epoch seconds. For example, expiresAt 1000 at now 995 gives 5
        // seconds left, so the session is cleared.
        val remainingSeconds = (expiresAt - nowSeconds).toInt()

        // Sessions with ten seconds or less remaining are treated as expired.
        if (remainingSeconds <= 10) {
            clear(context)
            return null
        }

        val sessionId = prefs.getInt("session_id", 0)
        val uniqueAmount = prefs.getLong("unique_amount", 0L)
        val baseAmount = prefs.getLong("base_amount", 0L)
        val paymentIdentifier = prefs.getInt("payment_identifier", 0)
        val cardNumber = prefs.getString("card_number", "") ?: ""
        val cardHolder = prefs.getString("card_holder", "") ?: ""
        val bankName = prefs.getString("bank_name", "") ?: ""
        val planTitle = prefs.getString("plan_title", "") ?: ""

        // Incomplete data returns null but, unlike the expiry case, leaves the stored values in
        // place.
        if (sessionId == 0 || uniqueAmount == 0L || cardNumber.isBlank()) {
            return null
        }

        if (uniqueAmount < 500000L) {
            clear(context)
            return null
        }

        // The status is always "success". The remaining seconds are computed at read time rather
        // than stored.
        return PaymentSessionResponse(
            status = "success",
            sessionId = sessionId,
            planId = savedPlanId,
            planTitle = planTitle,
            baseAmount = baseAmount,
            uniqueAmount = uniqueAmount,
            paymentIdentifier = paymentIdentifier,
            cardNumber = cardNumber,
            cardHolder = cardHolder,
            bankName = bankName,
            remainingSeconds = remainingSeconds,
            expiresAtEpoch = expiresAt
        )
    }

    fun saveSession(context: Context, session: PaymentSessionResponse) {
        // The remaining seconds and the status are not written. apply() saves asynchronously.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().apply {
            putInt("session_id", session.sessionId)
            putInt("plan_id", session.planId)
            putString("plan_title", session.planTitle)
            putLong("base_amount", session.baseAmount)
            putLong("unique_amount", session.uniqueAmount)
            putInt("payment_identifier", session.paymentIdentifier)
            putString("card_number", session.cardNumber)
            putString("card_holder", session.cardHolder)
            putString("bank_name", session.bankName)
            putLong("expires_at_epoch", session.expiresAtEpoch)
            apply()
        }
    }

    fun clear(context: Context) {
        // Removes every key in this preferences file.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
