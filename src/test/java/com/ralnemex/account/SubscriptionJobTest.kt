/*
 * Covers the subscription plans screen and each way a purchase can end without making the user
 * premium: the free plan refused, online payment returning failed in an in-app page or an outside
 * browser, and card-to-card payment left for review. Plans come from the stub server, so every
 * test builds the screen through a helper that waits for four plan cards. A second helper picks a
 * plan and a gateway by clicking the card, the proceed button and a row of the latest dialog. Each
 * payment path ends by checking that neither the stub's user nor the local profile is premium.
 */
package com.ralnemex.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonPrimitive
import com.ralnemex.R
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.testing.AppTest
import com.ralnemex.ui.profile.FreeVipActivity
import com.ralnemex.ui.subscription.CardPaymentActivity
import com.ralnemex.ui.subscription.PaymentWebViewActivity
import com.ralnemex.ui.subscription.SubscriptionActivity
import com.ralnemex.util.AppDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class SubscriptionJobTest : AppTest() {
    /**
     * The phone number that each test signs in with and uses to read the stub's user.
     */
    private val phone = "09121234567"

    /**
     * Returns the latest dialog, so it must be called right after the click that shows the one
     * wanted.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /** Null until a dialog shows, so a wait for an answer's dialog can start before it arrives. */
    private fun dialogTitle() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvDialogTitle)?.text?.toString()

    /** Plans screen with its cards loaded from the server. */
    private fun plans() = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().also { c ->
        waitFor("plans") { c.get().findViewById<ViewGroup>(R.id.layoutPlansContainer).childCount == 4 }
    }

    /**
     * Card i is the i-th child of the plans container, in server order; the free plan is the
     * fourth card, at index 3.
     */
    private fun card(a: Activity, i: Int): View = a.findViewById<ViewGroup>(R.id.layoutPlansContainer).getChildAt(i)

    /** Picks plan [i] and a gateway in the chooser. */
    private fun checkout(a: Activity, i: Int, gateway: Int) {
        // Order matters: a plan must be selected before proceeding, and the gateway row is looked
        // up in the dialog that the proceed click opens.
        card(a, i).findViewById<View>(R.id.layoutPlanCard).performClick()
        a.findViewById<View>(R.id.btnProceedPayment).performClick()
        dialog().findViewById<View>(gateway).performClick()
    }

    @Test
    fun plansFromServerAndTheFreePlan() {
        signIn(phone)
        val a = plans().get()
        fun text(i: Int, id: Int) = card(a, i).findViewById<TextView>(id).text.toString()
        assertEquals("سه ماهه", text(1, R.id.tvPlanTitle))
        // The three-month card: a final price of 360,000, a subtitle giving the monthly share
        // 360,000 / 3 = 120,000, and an old price of 450,000, all in Persian digits with thousands
        // commas.
        assertEquals("۳۶۰,۰۰۰", text(1, R.id.tvPlanFinalPrice))
        assertEquals("ماهانه ۱۲۰,۰۰۰ تومان", text(1, R.id.tvPlanSubtitle))
        assertEquals("۴۵۰,۰۰۰ تومان", text(1, R.id.tvPlanOldPrice))
        assertEquals("رایگان", text(3, R.id.tvPlanFinalPrice))
        // The call-to-action repeats the price of the plan selected by default, here the
        // three-month card at index 1.
        assertEquals("ادامه و پرداخت · ۳۶۰,۰۰۰ تومان", a.findViewById<TextView>(R.id.tvCtaButtonText).text.toString())
        // The subnote changes only after payment settings load from the server, so it is awaited
        // rather than read at once.
        waitFor("payment settings") { a.findViewById<TextView>(R.id.tvCtaSubnote).text == "پرداخت امن از طریق درگاه پرداخت آنلاین" }

        // The free plan is picked without a gateway choice; its answer comes back as an error
        // dialog whose title is awaited.
        card(a, 3).findViewById<View>(R.id.layoutPlanCard).performClick()
        a.findViewById<View>(R.id.btnProceedPayment).performClick()
        waitFor("the free plan answered") { dialogTitle() == "خطا در فعال‌سازی" }
        assertEquals("طرح هدیه خوش‌آمد تأیید نشد و اشتراکی فعال نشد.", dialog().findViewById<TextView>(R.id.tvDialogMessage).text.toString())
        assertFalse(stub.state().user(phone).isPremium)
        assertFalse(UserProfileManager.getProfile(app).isPremium)
    }

    @Test
    fun onlinePaymentComesBackUnpaid() {
        signIn(phone)
        val a = plans().get()
        checkout(a, 0, R.id.layoutOptionSeepal)
        // The gateway address is fetched before the page opens, so the test waits until a
        // started-for-result intent has been recorded.
        waitFor("the gateway page") { shadowOf(a).peekNextStartedActivityForResult() != null }
        val open = shadowOf(a).nextStartedActivityForResult.intent
        val url = open.getStringExtra(PaymentWebViewActivity.EXTRA_PAYMENT_URL)!!
        // The page URL must start with the stub's base URL followed by pay/.
        assertTrue(url, url.startsWith(stub.baseUrl() + "pay/"))

        val web = Robolectric.buildActivity(PaymentWebViewActivity::class.java, open).setup().get()
        val view = web.findViewById<WebView>(R.id.paymentWebView)
        // The web page must load exactly the URL passed in the intent.
        assertEquals(url, shadowOf(view).lastLoadedUrl)
        @Suppress("DEPRECATION")
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "movieapp://payment/result?status=failed&tracking=1")
        assertTrue(web.isFinishing)
        // Robolectric does not pass results between activities built separately, so the page's
        // result is handed back to the plans screen, which must show the failure dialog.
        shadowOf(a).receiveResult(open, shadowOf(web).resultCode, shadowOf(web).resultIntent)
        assertEquals("پرداخت ناموفق", dialogTitle())

        // The browser, as the settings say, comes back through the deep link.
        stub.state().app.getAsJsonObject("payment").add("online_open_mode", JsonPrimitive("external_browser"))
        // The controller is kept so that a deep-link intent can later be delivered to this same
        // activity.
        val bc = plans()
        val b = bc.get()
        checkout(b, 0, R.id.layoutOptionSeepal)
        waitFor("the browser") { shadowOf(b).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertTrue(shadowOf(b).nextStartedActivity.dataString!!.startsWith(stub.baseUrl() + "pay/"))
        // newIntent delivers the deep link through onNewIntent, as a return from the browser
        // would, and the failed status must give the same dialog as the in-app path.
        bc.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("movieapp://payment/result?status=failed")))
        assertEquals("پرداخت ناموفق", dialogTitle())
        assertFalse(stub.state().user(phone).isPremium)
        assertFalse(UserProfileManager.getProfile(app).isPremium)
    }

    @Test
    fun cardToCardIsAnsweredUnpaid() {
        signIn(phone)
        val a = plans().get()
        checkout(a, 0, R.id.layoutOptionCardToCard)
        val open = shadowOf(a).nextStartedActivityForResult.intent
        val c = Robolectric.buildActivity(CardPaymentActivity::class.java, open).setup().get()
        fun text(id: Int) = c.findViewById<TextView>(id).text.toString()
        // The card number shows once the payment session exists on the stub, which must then hold
        // exactly one session; single fails otherwise.
        waitFor("the session") { text(R.id.tvCardNumber) == "1111 - 2222 - 3333 - 4444" }
        val session = stub.state().paymentSessions.values.single()
        // The exact amount is the session's unique amount formatted by %,d, which adds grouping
        // commas under the default locale, followed by the rial unit.
        assertEquals("%,d ریال".format(session.uniqueAmount), text(R.id.tvExactAmount))
        val shown = text(R.id.tvCountdownTimer)
        // Two seconds of main-looper time must change the countdown text, showing that it ticks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNotEquals(shown, text(R.id.tvCountdownTimer))

        val last4 = c.findViewById<EditText>(R.id.etCardLast4)
        // Two digits are too few for the last-four field, so the submit must set an error and
        // leave the session awaiting payment.
        last4.setText("12")
        c.findViewById<View>(R.id.btnSubmitPayment).performClick()
        assertTrue(last4.error != null && session.status == "awaiting_payment")
        last4.setText("1234")
        c.findViewById<View>(R.id.btnSubmitPayment).performClick()
        // Four digits move the session to pending_review and show the confirmation dialog, yet the
        // user must still not be premium.
        waitFor("the submit answered") { session.status == "pending_review" && dialogTitle() == "اطلاعات پرداخت ثبت گردید" }
        assertFalse(stub.state().user(phone).isPremium)
        assertFalse(UserProfileManager.getProfile(app).isPremium)
    }

    @Test
    fun subscriptionRequiredLeadsToPlansAndFreeVip() {
        signIn(phone)
        val a = Robolectric.buildActivity(FreeVipActivity::class.java).setup().get()
        // The dialog is shown again before each button click, so every button is clicked on a
        // freshly shown dialog hosted by the free-VIP screen.
        AppDialog.showSubscriptionRequired(a)
        dialog().findViewById<View>(R.id.btnDialogBuySubscription).performClick()
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        AppDialog.showSubscriptionRequired(a)
        dialog().findViewById<View>(R.id.btnDialogFreeVip).performClick()
        assertEquals(FreeVipActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }
}
