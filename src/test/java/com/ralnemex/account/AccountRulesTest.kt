/*
 * Checks premium-time rules, payment-session reuse and expiry, and which payment screen the
 * subscription screen opens, using app, stub, signIn and waitFor from AppTest. The first test
 * writes profile preferences directly and reads them back through UserProfileManager. The second
 * saves sessions through PaymentSessionStore with chosen lifetimes and amounts. The last two drive
 * activities with Robolectric against the stub's state, advancing the main looper to run
 * countdowns.
 */
package com.ralnemex.account

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonPrimitive
import com.ralnemex.R
import com.ralnemex.data.model.PaymentSessionResponse
import com.ralnemex.data.model.SubscriptionPlanItem
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.testing.AppTest
import com.ralnemex.ui.subscription.CardPaymentActivity
import com.ralnemex.ui.subscription.PaymentSessionStore
import com.ralnemex.ui.subscription.SubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class AccountRulesTest : AppTest() {
    /**
     * Milliseconds in 24 hours.
     */
    private val day = 86_400_000L
    /**
     * Expiry in epoch milliseconds; the !! fails the test when no expiry is set.
     */
    private fun expiry() = UserProfileManager.getProfile(app).premiumExpiresAt!!.toLong()

    @Test
    fun vipDaysStackCountAndExpire() {
        // The file name and keys must match the ones UserProfileManager reads, or this setup
        // changes nothing.
        val prefs = app.getSharedPreferences("movie_app_user_profile", Context.MODE_PRIVATE)
        // Premium that ran out: not premium any more, and new days count from now.
        prefs.edit().putBoolean("profile_is_premium", true).putLong("profile_expires_at_ms", System.currentTimeMillis() - 1000).commit()
        assertFalse(UserProfileManager.getProfile(app).isPremium)
        assertEquals("عضویت رایگان", UserProfileManager.getProfile(app).activePlan)
        val now = System.currentTimeMillis()
        val gift = UserProfileManager.addVipDays(app, 2)
        // The extra 1000 ms allows for time passing between now and the call.
        assertTrue(gift.isPremium && expiry() - now in 2 * day..2 * day + 1000)
        assertEquals(2, gift.daysRemaining)
        assertEquals("اشتراک هدیه", gift.activePlan)

        // A plan and more gift days stack on the time left, and keep the plan's title.
        val before = expiry()
        UserProfileManager.activateSubscription(app, "اشتراک یک ماهه", 30)
        val p = UserProfileManager.addVipDays(app, 3)
        // The 30 plan days plus 3 gift days are added to the old expiry, not counted from now.
        assertEquals(before + 33 * day, expiry())
        // The 2 days left plus 33 new days.
        assertEquals(35, p.daysRemaining)
        assertEquals("اشتراک یک ماهه", p.activePlan)

        // Premium without an expiry gets a 30-day window that is kept.
        prefs.edit().putLong("profile_expires_at_ms", 0L).commit()
        assertEquals(30, UserProfileManager.getProfile(app).daysRemaining)
        // Checks that the new window was stored, with one day of slack.
        assertTrue(prefs.getLong("profile_expires_at_ms", 0L) > System.currentTimeMillis() + 29 * day)
    }

    @Test
    fun paymentSessionExpires() {
        // expiresAtEpoch is in seconds, not milliseconds.
        val nowS = System.currentTimeMillis() / 1000
        fun save(plan: Int, left: Long, amount: Long = 1_500_321L) = PaymentSessionStore.saveSession(app, PaymentSessionResponse(
            status = "success", sessionId = 7, planId = plan, uniqueAmount = amount, cardNumber = "1111222233334444",
            expiresAtEpoch = nowS + left))
        save(1, 300)
        // A session is returned only for the plan it was saved for.
        assertNull(PaymentSessionStore.getActiveSession(app, 2))
        val s = PaymentSessionStore.getActiveSession(app, 1)!!
        // Allows up to 2 seconds to pass since the save.
        assertTrue(s.remainingSeconds in 298..300 && s.sessionId == 7)
        save(1, 10)
        // A session with 10 seconds left is not returned.
        assertNull(PaymentSessionStore.getActiveSession(app, 1))
        save(1, 300, amount = 499_999L)
        // With plenty of time left but this amount, the session is also not returned.
        assertNull(PaymentSessionStore.getActiveSession(app, 1))
    }

    @Test
    fun cardSessionIsReusedUntilItsCountdownEnds() {
        signIn()
        val plan = 1
        val open = Intent(app, CardPaymentActivity::class.java)
            .putExtra(CardPaymentActivity.EXTRA_PLAN, SubscriptionPlanItem(
                plan, "اشتراک یک ماهه", 30, 150000, 0, 150000, null, null, null))
        val first = Robolectric.buildActivity(CardPaymentActivity::class.java, open).setup()
        // Waits until the stub has created one session and the screen shows the amount.
        waitFor("the session") { stub.state().paymentSessions.size == 1 && first.get().findViewById<TextView>(R.id.tvExactAmount).text.isNotEmpty() }
        first.pause().stop().destroy()
        val c = Robolectric.buildActivity(CardPaymentActivity::class.java, open).setup().get()
        // The second screen reuses the stored session instead of asking the stub for another one.
        assertEquals(1, stub.state().paymentSessions.size)
        val submit = c.findViewById<View>(R.id.btnSubmitPayment)
        // Runs the countdown past its end.
        ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES)
        assertFalse(submit.isEnabled)
        assertTrue(c.findViewById<TextView>(R.id.tvCountdownTimer).text.startsWith("منقضی شد"))
        assertNull(PaymentSessionStore.getActiveSession(app, plan))
    }

    @Test
    fun cardOnlySettingsSkipTheChooser() {
        signIn()
        // Turns off the other gateway in the stub's settings, leaving card payment as the only
        // route.
        stub.state().app.getAsJsonObject("payment").add("seepal_enabled", JsonPrimitive(false))
        val a = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        val note = a.findViewById<TextView>(R.id.tvCtaSubnote)
        waitFor("plans and settings") {
            a.findViewById<ViewGroup>(R.id.layoutPlansContainer).childCount == 4 && note.text == "پرداخت از طریق کارت به کارت"
        }
        a.findViewById<View>(R.id.btnProceedPayment).performClick()
        // Proceeding opens the card screen directly, for a result.
        assertEquals(CardPaymentActivity::class.java.name, shadowOf(a).nextStartedActivityForResult.intent.component?.className)
    }
}
