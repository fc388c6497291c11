/*
 * Runs a card-to-card payment for one subscription plan passed in the launching intent. It reuses
 * a session saved in PaymentSessionStore for that plan or asks the server for a new one, then
 * shows the bank card, the exact amount in rials and a countdown. Both the start path and
 * bindSession derive the displayed amount the same way from the plan price and the session's
 * identifier. The user then submits the last four card digits. Submitting is blocked once the
 * countdown expires. A successful submit clears the stored session and may activate the
 * subscription locally before returning RESULT_OK.
 */
package com.ralnemex.ui.subscription

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope

import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.PaymentSessionResponse
import com.ralnemex.data.model.PaymentSessionStartRequest
import com.ralnemex.data.model.PaymentSessionSubmitRequest
import com.ralnemex.data.model.SubscriptionPlanItem
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.util.AppDialog
import com.ralnemex.util.InsetsHelper

import java.text.NumberFormat
import java.util.Locale

import kotlinx.coroutines.launch

class CardPaymentActivity : AppCompatActivity() {

    /**
     * Holds the single countdown. bindSession cancels the old one before creating a new one, and
     * onDestroy cancels it so ticks stop touching views after the activity is gone.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set only by the countdown's onFinish and never reset. Once true, handleSubmitPayment refuses
     * every submit.
     */
    private var isExpired: Boolean = false
    /**
     * Null until bindSession runs. handleSubmitPayment returns silently while it is null, so taps
     * during session creation do nothing.
     */
    private var activeSession: PaymentSessionResponse? = null
    /**
     * Assigned in onCreate before initViews. Every later read relies on onCreate having returned
     * normally rather than through the missing-plan branch.
     */
    private lateinit var plan: SubscriptionPlanItem

    private lateinit var layoutHeader: View
    private lateinit var btnBack: View
    private lateinit var tvHeaderTitle: TextView
    private lateinit var tvCountdownTimer: TextView
    
    private lateinit var tvPlanTitle: TextView
    private lateinit var tvPlanDuration: TextView
    private lateinit var tvPlanPriceToman: TextView

    private lateinit var tvBankName: TextView
    private lateinit var tvCardNumber: TextView
    private lateinit var tvCardHolder: TextView
    private lateinit var btnCopyCard: View
    
    private lateinit var tvExactAmount: TextView
    private lateinit var btnCopyAmount: View
    private lateinit var tvUniqueSuffixNote: TextView

    private lateinit var etCardLast4: EditText
    private lateinit var pbSubmitting: ProgressBar
    private lateinit var btnSubmit: TextView
    private lateinit var btnCancel: TextView

    /**
     * US grouping gives comma separators, for example 1990457 becomes "1,990,457", whatever the
     * device locale.
     */
    private val numFormat by lazy { NumberFormat.getNumberInstance(Locale.US) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Enforce RTL Layout
        window.decorView.layoutDirection = android.util.LayoutDirection.RTL
        
        // Edge-to-edge configurations
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }

        setContentView(R.layout.activity_card_payment)

        // Retrieve plan from intent
        plan = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 and above use the typed overload. Older releases fall back to a safe cast,
            // which yields null for a wrong type, so both paths end in the same null handling.
            intent.getSerializableExtra(EXTRA_PLAN, SubscriptionPlanItem::class.java)
        } else {
            intent.getSerializableExtra(EXTRA_PLAN) as? SubscriptionPlanItem
        } ?: run {
            // The return leaves onCreate itself, so initViews and initSession never run with an
            // uninitialised plan.
            Toast.makeText(this, "اطلاعات پلن اشتراک نامعتبر است.", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Order matters: initViews reads plan for the header texts, and initSession needs the
        // bound views to disable the submit button and show the session.
        initViews()
        initSession()
    }

    private fun initViews() {
        val mainLayout = findViewById<View>(R.id.layoutCardPaymentRoot)
        val scrollView = findViewById<NestedScrollView>(R.id.scrollCardPayment)
        layoutHeader = findViewById(R.id.layoutCardPaymentHeader)
        // The header is edge-to-edge because decor fitting was turned off above, so it needs its
        // own top inset padding.
        InsetsHelper.applyHeaderTopPadding(layoutHeader, 8f)

        btnBack = findViewById(R.id.btnCardPaymentBack)
        tvHeaderTitle = findViewById(R.id.tvPaymentHeaderTitle)
        tvCountdownTimer = findViewById(R.id.tvCountdownTimer)

        tvPlanTitle = findViewById(R.id.tvPlanTitle)
        tvPlanDuration = findViewById(R.id.tvPlanDuration)
        tvPlanPriceToman = findViewById(R.id.tvPlanPriceToman)

        tvBankName = findViewById(R.id.tvBankName)
        tvCardNumber = findViewById(R.id.tvCardNumber)
        tvCardHolder = findViewById(R.id.tvCardHolder)
        btnCopyCard = findViewById(R.id.btnCopyCard)

        tvExactAmount = findViewById(R.id.tvExactAmount)
        btnCopyAmount = findViewById(R.id.btnCopyAmount)
        tvUniqueSuffixNote = findViewById(R.id.tvUniqueSuffixNote)

        etCardLast4 = findViewById(R.id.etCardLast4)
        pbSubmitting = findViewById(R.id.pbPaymentSubmitting)
        btnSubmit = findViewById(R.id.btnSubmitPayment)
        btnCancel = findViewById(R.id.btnCancelPayment)

        // Keyboard scroll dodging
        mainLayout?.let { view ->
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val sysBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                // Bottom padding follows whichever is taller, the keyboard or the navigation bar,
                // so content is never hidden behind either.
                val bottomInset = maxOf(imeBottom, sysBottom)
                v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottomInset)
                if (imeBottom > 0) {
                    if (etCardLast4.hasFocus() && scrollView != null) {
                        // The scroll is posted so it runs after the padding change has been laid
                        // out and scrollView.height reflects the shrunken area.
                        scrollView.post {
                            val density = resources.displayMetrics.density
                            val parentTop = (etCardLast4.parent as? View)?.top ?: 0
                            // Target is the submit button's bottom minus the viewport plus 12dp.
                            // With density 2, bottom 1800 and height 1200 that gives 624, clamped
                            // to [0, parent top], so a parent top of 500 scrolls to 500. The
                            // coerceAtLeast keeps the range valid.
                            scrollView.smoothScrollTo(0, (btnSubmit.bottom - scrollView.height + (12 * density).toInt()).coerceIn(0, parentTop.coerceAtLeast(0)))
                        }
                    }
                }
                insets
            }
        }

        // Submit button shadow styling
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Elevation is in pixels, so 8dp is converted with the display density before the
            // coloured shadows apply.
            btnSubmit.elevation = 8 * resources.displayMetrics.density
            btnSubmit.outlineSpotShadowColor = Color.parseColor("#73FF3B5C")
            btnSubmit.outlineAmbientShadowColor = Color.parseColor("#40FF3B5C")
        }
        
        tvHeaderTitle.text = "واریز کارت به کارت"
        
        // Populate the plan information
        tvPlanTitle.text = plan.title
        tvPlanDuration.text = "${plan.durationDays} روز دسترسی نامحدود VIP"
        // For example, finalPrice 199000 shows as "199,000" followed by the toman label.
        tvPlanPriceToman.text = "${numFormat.format(plan.finalPrice)} تومان"

        btnBack.setOnClickListener {
            finish()
        }

        btnCancel.setOnClickListener {
            finish()
        }

        btnSubmit.setOnClickListener {
            handleSubmitPayment()
        }
    }

    fun initSession() {
        // A stored session for this plan id is rebound as-is, without a network call, and the
        // submit button keeps its default enabled state.
        val savedSession = PaymentSessionStore.getActiveSession(this, plan.id)
        if (savedSession != null) {
            bindSession(savedSession)
            return
        }

        // Start new session
        val profile = UserProfileManager.getProfile(this)
        // A blank username or the literal "default_user" falls back to the device identifier, so
        // the start request always carries some identifier.
        val userIdentifier = if (profile.username.isNotBlank() && profile.username != "default_user") {
            profile.username
        } else {
            UserProfileManager.getDeviceIdentifier(this)
        }
        val mobile = if (profile.phoneNumber.isNotBlank()) profile.phoneNumber else null

        val request = PaymentSessionStartRequest(
            planId = plan.id,
            userIdentifier = userIdentifier,
            mobileNumber = mobile
        )

        Toast.makeText(this, "در حال ایجاد درگاه کارت به کارت...", Toast.LENGTH_SHORT).show()
        // Submit stays disabled and dimmed until a session is bound. On the non-success branch it
        // is never re-enabled because the dialog finishes the activity.
        btnSubmit.isEnabled = false
        btnSubmit.alpha = 0.5f

        lifecycleScope.launch {
            try {
                val response = ApiClient.service.startPaymentSession(request)
                // Both an HTTP success and a body status of "success" are required. A missing body
                // counts as failure.
                if (response.isSuccessful && response.body()?.status == "success") {
                    var newSession = response.body()!!
                    
                    // Derive the amount details from the plan price
                    val overrideTomans = (plan.finalPrice) * 10L
                    val suffix = if (newSession.paymentIdentifier in 100..999) {
                        newSession.paymentIdentifier
                    } else {
                        (newSession.uniqueAmount % 1000).toInt().coerceIn(101, 999)
                    }
                    // The server amount is kept only if it is at least 500000 and at least half of
                    // the multiplied price. A server amount of 199457 against 1990000 fails this,
                    // so it is rebuilt as 1990000 rounded down to thousands plus 457, giving
                    // 1990457.
                    val overrideAmountRials = if (newSession.uniqueAmount >= 500000L && newSession.uniqueAmount >= (overrideTomans / 2L)) {
                        newSession.uniqueAmount
                    } else {
                        (overrideTomans / 1000L) * 1000L + suffix
                    }
                    
                    // The stored copy carries the derived values. Because the suffix is then in
                    // 100..999, rerunning the derivation in bindSession reproduces the same amount
                    // for the same plan price.
                    newSession = newSession.copy(
                        finalPrice = overrideTomans,
                        uniqueAmount = overrideAmountRials,
                        paymentIdentifier = suffix
                    )
                    
                    // Saving before binding lets a relaunch of this screen restore the same amount
                    // and card through initSession.
                    PaymentSessionStore.saveSession(this@CardPaymentActivity, newSession)
                    
                    btnSubmit.isEnabled = true
                    btnSubmit.alpha = 1f
                    bindSession(newSession)
                } else {
                    // Without a cancel button the only exit closes the screen, since no session
                    // exists to show.
                    AppDialog.showConfirm(
                        this@CardPaymentActivity,
                        title = "عدم برقراری ارتباط با درگاه",
                        message = "در حال حاضر درگاه کارت به کارت پاسخگو نیست.\nلطفاً دقایقی دیگر مجدداً تلاش فرمایید.",
                        confirmText = "متوجه شدم",
                        cancelText = null,
                        type = AppDialog.Type.WARNING,
                        onConfirm = { finish() }
                    )
                }
            } catch (e: Exception) {
                // A thrown exception, such as a network failure, offers a retry that reruns the
                // whole of initSession, including the stored-session check.
                AppDialog.showConfirm(
                    this@CardPaymentActivity,
                    title = "خطای اتصال",
                    message = "برقراری ارتباط با سرور پرداخت امکان‌پذیر نشد. لطفاً اتصال اینترنت خود را بررسی فرمایید.",
                    confirmText = "تلاش مجدد",
                    cancelText = "انصراف",
                    type = AppDialog.Type.DANGER,
                    onCancel = { finish() },
                    onConfirm = { initSession() }
                )
            }
        }
    }

    private fun bindSession(session: PaymentSessionResponse) {
        // Stored first so handleSubmitPayment can read the session id regardless of which path
        // bound it.
        this.activeSession = session

        // 1. Bind Bank Name & Cards
        tvBankName.text = if (session.bankName.isNotBlank()) "${session.bankName}" else "بانک ملی ایران"
        // Card number handling strips dashes and spaces first. Exactly 16 remaining characters are
        // shown in four groups joined by " - ". Any other length shows the server string
        // unchanged.
        tvCardHolder.text = "به نام: ${session.cardHolder}"
        
        // Ensure standard card layout format "xxxx - xxxx - xxxx - xxxx"
        val cleanCardRaw = session.cardNumber.replace("-", "").replace(" ", "").trim()
        val formattedCardNumber = if (cleanCardRaw.length == 16) {
            "${cleanCardRaw.substring(0, 4)} - ${cleanCardRaw.substring(4, 8)} - ${cleanCardRaw.substring(8, 12)} - ${cleanCardRaw.substring(12, 16)}"
        } else {
            session.cardNumber
        }
        tvCardNumber.text = formattedCardNumber

        // 2. Bind Unique Calculated Amount in Rials (format thousands separator)
        // Dynamically enforce the plan price override to build the unique payment amount dynamically
        val overrideTomans = (plan.finalPrice) * 10L
        val suffix = if (session.paymentIdentifier in 100..999) {
            session.paymentIdentifier
        } else {
            (session.uniqueAmount % 1000).toInt().coerceIn(101, 999)
        }
        
        val overrideAmountRials = if (session.uniqueAmount >= 500000L && session.uniqueAmount >= (overrideTomans / 2L)) {
            session.uniqueAmount
        } else {
            (overrideTomans / 1000L) * 1000L + suffix
        }
        
        val formattedAmountRials = numFormat.format(overrideAmountRials)
        tvExactAmount.text = "$formattedAmountRials ریال"
        // The note repeats the suffix so the user can check the last three digits of the transfer.
        tvUniqueSuffixNote.text = "واریز دقیق مبلغ به ریال (شامل ۳ رقم آخر: $suffix) الزامی است."

        // 3. Setup button listeners for copying to clipboard
        btnCopyCard.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // The clipboard receives the stripped digits, not the grouped display form.
            val clip = ClipData.newPlainText("شماره کارت", cleanCardRaw)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "شماره کارت کپی شد", Toast.LENGTH_SHORT).show()
        }

        // Captured into the closure so the copy button holds this binding's amount. A later
        // bindSession call replaces the listener.
        val finalRialAmountForCopy = overrideAmountRials
        btnCopyAmount.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("مبلغ پرداختی", finalRialAmountForCopy.toString())
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "مبلغ دقیق ($formattedAmountRials ریال) کپی شد", Toast.LENGTH_SHORT).show()
        }

        // 4. Start Countdown Timer
        countDownTimer?.cancel()
        // A non-positive remaining time falls back to 900 seconds, shown as 15:00.
        val duration = if (session.remainingSeconds > 0) session.remainingSeconds else 900
        countDownTimer = object : CountDownTimer(duration * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: 125000 ms left gives 125 seconds, displayed as "02:05".
                val totalSeconds = (millisUntilFinished / 1000).toInt()
                val mins = totalSeconds / 60
                val secs = totalSeconds % 60
                tvCountdownTimer.text = String.format(Locale.US, "%02d:%02d", mins, secs)
            }

            override fun onFinish() {
                // Expiry clears the stored session, so the next launch of this screen starts a new
                // one instead of restoring the expired one.
                isExpired = true
                PaymentSessionStore.clear(this@CardPaymentActivity)
                tvCountdownTimer.text = "منقضی شد (۰:۰۰)"
                tvCountdownTimer.setTextColor(Color.parseColor("#FF3B5C"))
                btnSubmit.isEnabled = false
                btnSubmit.alpha = 0.5f
                Toast.makeText(this@CardPaymentActivity, "مهلت پرداخت به پایان رسید.", Toast.LENGTH_LONG).show()
            }
        }.start()
    }

    private fun handleSubmitPayment() {
        // Expiry is checked before the session and input, so an expired screen never sends
        // anything.
        if (isExpired) {
            Toast.makeText(this, "زمان واریز به پایان رسیده است. لطفاً مجدداً شروع کنید.", Toast.LENGTH_SHORT).show()
            return
        }

        val session = activeSession ?: return
        val last4 = etCardLast4.text.toString().trim()

        // Exactly four characters, all digits, are required. Surrounding whitespace was already
        // trimmed.
        if (last4.length != 4 || !last4.all { it.isDigit() }) {
            etCardLast4.error = "لطفاً ۴ رقم آخر کارت را وارد نمایید"
            etCardLast4.requestFocus()
            return
        }

        // Lock UI & show spinner
        btnSubmit.visibility = View.GONE
        // Hiding both buttons while the request runs prevents a second submit or a cancel
        // mid-request.
        btnCancel.visibility = View.GONE
        pbSubmitting.visibility = View.VISIBLE
        etCardLast4.isEnabled = false

        lifecycleScope.launch {
            try {
                val profile = UserProfileManager.getProfile(this@CardPaymentActivity)
                // Sends the profile username and phone number as stored, with no device-identifier
                // fallback.
                val submitRequest = PaymentSessionSubmitRequest(
                    cardLast4 = last4,
                    userIdentifier = profile.username,
                    mobileNumber = profile.phoneNumber
                )

                val response = ApiClient.service.submitPaymentSession(
                    sessionId = session.sessionId,
                    request = submitRequest
                )

                // Buttons return before the result is examined, so the dialogs appear over a
                // restored layout.
                pbSubmitting.visibility = View.GONE
                btnSubmit.visibility = View.VISIBLE
                btnCancel.visibility = View.VISIBLE

                if (response.isSuccessful && response.body()?.status == "success") {
                    val submitResult = response.body()!!
                    // Stopping the timer and clearing the store together stop this session from
                    // expiring later or being restored again.
                    countDownTimer?.cancel()
                    PaymentSessionStore.clear(this@CardPaymentActivity)

                    // Only a provisional approval activates the subscription on the device.
                    // Otherwise the user is just told the payment was recorded. Both outcomes
                    // finish with RESULT_OK.
                    if (submitResult.isProvisionallyApproved) {
                        // Activate the subscription locally
                        val durationDays = plan.durationDays
                        UserProfileManager.activateSubscription(this@CardPaymentActivity, plan.title, durationDays)
                        
                        AppDialog.showConfirm(
                            this@CardPaymentActivity,
                            title = "اشتراک شما فعال شد! 💎",
                            message = submitResult.message,
                            confirmText = "ورود به حساب VIP",
                            cancelText = null,
                            type = AppDialog.Type.SUCCESS,
                            cancelable = false,
                            onConfirm = {
                                setResult(RESULT_OK)
                                finish()
                            }
                        )
                    } else {
                        AppDialog.showConfirm(
                            this@CardPaymentActivity,
                            title = "اطلاعات پرداخت ثبت گردید",
                            message = submitResult.message,
                            confirmText = "متوجه شدم",
                            cancelText = null,
                            type = AppDialog.Type.INFO,
                            cancelable = false,
                            onConfirm = {
                                setResult(RESULT_OK)
                                finish()
                            }
                        )
                    }
                } else {
                    // Re-enable fields on failure
                    btnSubmit.isEnabled = true
                    btnCancel.isEnabled = true
                    etCardLast4.isEnabled = true
                    // The raw error body text is shown when present, otherwise a generic message.
                    val msg = response.errorBody()?.string() ?: "خطا در ثبت پرداخت"
                    Toast.makeText(this@CardPaymentActivity, msg, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                // On exception nothing was restored yet, so visibility and enabled states are both
                // reset here.
                pbSubmitting.visibility = View.GONE
                btnSubmit.visibility = View.VISIBLE
                btnCancel.visibility = View.VISIBLE
                btnSubmit.isEnabled = true
                btnCancel.isEnabled = true
                etCardLast4.isEnabled = true
                Toast.makeText(this@CardPaymentActivity, "خطای شبکه در ثبت پرداخت: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling after super is enough because the timer only posts callbacks on the main
        // thread.
        countDownTimer?.cancel()
    }

    companion object {
        /**
         * Intent key under which the caller must put a Serializable SubscriptionPlanItem.
         */
        const val EXTRA_PLAN = "extra_plan"
    }
}
