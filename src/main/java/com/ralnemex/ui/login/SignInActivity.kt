/*
 * Runs a two-step phone sign-in. In the first step the typed number is normalized and validated,
 * then sendVerificationCode asks the backend for a code. On success, switchToOtpStep swaps the
 * visible layout and starts a 60-second resend countdown. Four single-digit boxes move focus as
 * they fill, and either the last box or the verify button calls verifyOtpCode, which sends the
 * phone, the code and device details to the backend. enteredPhoneNumber carries the number
 * accepted at send time into verification and resends. A verified code records the login, starts a
 * history sync, plays a staggered animation and replaces the task with the home screen.
 */
package com.ralnemex.ui.login

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.ui.home.HomeActivity
import com.ralnemex.util.InsetsHelper

import kotlinx.coroutines.launch

/**
 * Handles returning users: they enter their mobile number, receive an OTP via SMS,
 * verify the code, and log in.
 */
class SignInActivity : AppCompatActivity() {

    /**
     * Phone-step views, bound in initViews. Because they are lateinit, any listener that runs
     * before onCreate calls initViews would throw.
     */
    private lateinit var signInScrollView: NestedScrollView
    private lateinit var btnSignInBack: ImageView
    private lateinit var tvSignInHeaderTitle: TextView
    private lateinit var layoutSignInPhoneStep: LinearLayout
    private lateinit var containerSignInPhone: FrameLayout
    private lateinit var etSignInPhone: EditText
    private lateinit var btnSendSignInCode: FrameLayout
    private lateinit var tvSendSignInCodeText: TextView
    private lateinit var pbSendSignInLoading: ProgressBar
    private lateinit var layoutNoAccountSignUp: LinearLayout

    /**
     * Code-step views, bound in initViews alongside the phone-step views.
     */
    private lateinit var layoutSignInOtpStep: LinearLayout
    private lateinit var tvSignInOtpSubtitle: TextView
    private lateinit var etDigit1: EditText
    private lateinit var etDigit2: EditText
    private lateinit var etDigit3: EditText
    private lateinit var etDigit4: EditText
    private lateinit var tvSignInResendTimer: TextView
    private lateinit var btnSignInVerifyCode: FrameLayout
    private lateinit var tvSignInVerifyBtnText: TextView
    private lateinit var pbSignInVerifyLoading: ProgressBar
    private lateinit var btnChangePhoneNumber: TextView
    private lateinit var layoutSignInTopBar: LinearLayout

    /**
     * Only one countdown runs at a time. startResendTimer cancels the old timer before replacing
     * it, and switchToPhoneStep and onDestroy cancel it so its callbacks stop updating the label.
     */
    private var resendTimer: CountDownTimer? = null
    /**
     * Becomes true only in the timer's onFinish, and it gates the resend tap on the timer label.
     */
    private var canResend = false
    /**
     * Normalized number set by sendVerificationCode before each request. It stays empty until the
     * first send.
     */
    private var enteredPhoneNumber: String = ""
    /**
     * Written only through setVerifyLoading. The verify button reads it to ignore taps while a
     * request is in flight.
     */
    private var isVerifyingOtp = false
    private var isSendingOtp = false
    /**
     * Millisecond timestamps for tap debouncing. Starting at 0 means the first tap always passes
     * the window check.
     */
    private var lastSendClickTime = 0L
    private var lastVerifyClickTime = 0L

    /**
     * Maps Extended Arabic-Indic and Arabic-Indic digits to ASCII. Any other character returns
     * null, and each caller decides whether to keep or drop it.
     */
    private val faToEnDigits = mapOf(
        '۰' to '0', '۱' to '1', '۲' to '2', '۳' to '3', '۴' to '4',
        '۵' to '5', '۶' to '6', '۷' to '7', '۸' to '8', '۹' to '9',
        '٠' to '0', '١' to '1', '٢' to '2', '٣' to '3', '٤' to '4',
        '٥' to '5', '٦' to '6', '٧' to '7', '٨' to '8', '٩' to '9'
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Forces a right-to-left layout whatever the device locale is.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        // Draws edge-to-edge, so system-bar and keyboard space is added back by hand through
        // InsetsHelper and the scroll view's insets listener.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        
        // The contrast property exists only from API 29, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }

        // Must come before initViews, because findViewById can only find views once the layout is
        // inflated.
        setContentView(R.layout.activity_sign_in)

        // The listener setups below read the fields that initViews assigns, so initViews has to
        // run first.
        initViews()
        setupListeners()
        setupPhoneWatcher()
        setupOtpInputListeners()
        setupKeyboardAndScrollHandling()

        // Prefills the number from the same extra key that the sign-up link sends. setText fires
        // the phone watcher, which reformats the text, and the selection then moves the cursor to
        // the end.
        val phoneFromIntent = intent.getStringExtra("phone_number")
        if (!phoneFromIntent.isNullOrBlank()) {
            etSignInPhone.setText(phoneFromIntent)
            etSignInPhone.setSelection(etSignInPhone.text?.length ?: 0)
        }
    }

    private fun initViews() {
        layoutSignInTopBar = findViewById(R.id.layoutSignInTopBar)
        InsetsHelper.applyHeaderTopPadding(layoutSignInTopBar, 8f)
        signInScrollView = findViewById(R.id.signInScrollView)
        btnSignInBack = findViewById(R.id.btnSignInBack)
        tvSignInHeaderTitle = findViewById(R.id.tvSignInHeaderTitle)
        layoutSignInPhoneStep = findViewById(R.id.layoutSignInPhoneStep)
        containerSignInPhone = findViewById(R.id.containerSignInPhone)
        etSignInPhone = findViewById(R.id.etSignInPhone)
        btnSendSignInCode = findViewById(R.id.btnSendSignInCode)
        tvSendSignInCodeText = findViewById(R.id.tvSendSignInCodeText)
        pbSendSignInLoading = findViewById(R.id.pbSendSignInLoading)
        layoutNoAccountSignUp = findViewById(R.id.layoutNoAccountSignUp)

        layoutSignInOtpStep = findViewById(R.id.layoutSignInOtpStep)
        tvSignInOtpSubtitle = findViewById(R.id.tvSignInOtpSubtitle)
        etDigit1 = findViewById(R.id.etDigit1)
        etDigit2 = findViewById(R.id.etDigit2)
        etDigit3 = findViewById(R.id.etDigit3)
        etDigit4 = findViewById(R.id.etDigit4)
        tvSignInResendTimer = findViewById(R.id.tvSignInResendTimer)
        btnSignInVerifyCode = findViewById(R.id.btnSignInVerifyCode)
        tvSignInVerifyBtnText = findViewById(R.id.tvSignInVerifyBtnText)
        pbSignInVerifyLoading = findViewById(R.id.pbSignInVerifyLoading)
        btnChangePhoneNumber = findViewById(R.id.btnChangePhoneNumber)
    }

    private fun setupListeners() {
        // On the code step, back returns to the phone step; only on the phone step does it close
        // the activity.
        btnSignInBack.setOnClickListener {
            if (layoutSignInOtpStep.visibility == View.VISIBLE) {
                switchToPhoneStep()
            } else {
                finish()
            }
        }

        btnChangePhoneNumber.setOnClickListener {
            switchToPhoneStep()
        }

        layoutNoAccountSignUp.setOnClickListener {
            // normalizeIranianPhone returns null for an invalid entry, which becomes an empty
            // string here, so only a valid number is forwarded. finish() keeps back navigation
            // from returning to this screen.
            val currentPhone = normalizeIranianPhone(etSignInPhone.text.toString().trim()) ?: ""
            val intent = Intent(this, SignUpActivity::class.java)
            if (currentPhone.isNotBlank()) {
                intent.putExtra("phone_number", currentPhone)
            }
            startActivity(intent)
            finish()
        }

        btnSendSignInCode.setOnClickListener {
            val now = System.currentTimeMillis()
            // Ignores a tap within 2000 ms of the last accepted tap, or while a send is running.
            // For example, taps at t=10000, 11500 and 12000 give accept, ignore (a 1500 ms gap),
            // accept. The timestamp is stored before validation, so an invalid attempt also starts
            // the window.
            if (now - lastSendClickTime < 2000L || isSendingOtp) return@setOnClickListener
            lastSendClickTime = now

            val rawPhone = etSignInPhone.text.toString().trim()
            val normalizedPhone = normalizeIranianPhone(rawPhone)
            if (normalizedPhone == null) {
                // For an invalid number, the field turns to the error background and a toast
                // appears; no request is made.
                containerSignInPhone.setBackgroundResource(R.drawable.bg_input_field_error)
                Toast.makeText(this, "لطفاً شماره موبایل معتبر (مانند ۰۹۱۲۳۴۵۶۷۸۹) وارد فرمایید.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            sendVerificationCode(normalizedPhone)
        }

        btnSignInVerifyCode.setOnClickListener {
            val now = System.currentTimeMillis()
            // Same debounce as sending, but with a 1500 ms window plus the in-flight flag.
            if (now - lastVerifyClickTime < 1500L || isVerifyingOtp) return@setOnClickListener
            lastVerifyClickTime = now

            verifyOtpCode()
        }

        tvSignInResendTimer.setOnClickListener {
            // Resends to the stored number, not to the field's current text, and only after the
            // countdown has finished.
            if (canResend && !isSendingOtp) {
                sendVerificationCode(enteredPhoneNumber)
            }
        }
    }

    // --- Formats the phone number into digit groups while it is typed. ---
    private fun setupPhoneWatcher() {
        etSignInPhone.addTextChangedListener(object : TextWatcher {
            // replace() below fires afterTextChanged again. This flag makes that nested call
            // return at once instead of recursing.
            private var isFormatting = false

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (isFormatting) return
                val input = s?.toString() ?: return

                // Validity is judged on the raw input before it is reformatted, and it switches
                // the border between the valid and the default background.
                val isValid = normalizeIranianPhone(input) != null
                if (isValid) {
                    containerSignInPhone.setBackgroundResource(R.drawable.bg_input_field_valid)
                } else {
                    containerSignInPhone.setBackgroundResource(R.drawable.bg_login_input_field)
                }

                // Keeps only digits, converting the mapped ones. Spaces, '+' and any other
                // characters are dropped.
                val digitsOnly = input.mapNotNull { char ->
                    faToEnDigits[char] ?: if (char.isDigit()) char else null
                }.joinToString("")

                // A leading 98 is dropped only when more than 10 digits remain. For example,
                // 989121234567 (12 digits) becomes 9121234567. A leading 0098 is dropped once a
                // digit follows it.
                val cleanDigits = if (digitsOnly.startsWith("0098") && digitsOnly.length > 4) {
                    digitsOnly.substring(4)
                } else if (digitsOnly.startsWith("98") && digitsOnly.length > 10) {
                    digitsOnly.substring(2)
                } else {
                    digitsOnly
                }

                // With a leading 0, the text is capped at 11 digits and grouped 4-3-4, so
                // 09121234567 becomes "0912 123 4567". No space is added after the final
                // character, so "0912" stays without a trailing space and backspace still works.
                val formatted = if (cleanDigits.startsWith("0")) {
                    val capped = cleanDigits.take(11)
                    buildString {
                        capped.forEachIndexed { index, char ->
                            append(char)
                            if ((index == 3 || index == 6) && index != capped.lastIndex) {
                                append(' ')
                            }
                        }
                    }
                } else {
                    // Without a leading 0, the text is capped at 10 digits and grouped 3-3-4, so
                    // 9121234567 becomes "912 123 4567".
                    val capped = cleanDigits.take(10)
                    buildString {
                        capped.forEachIndexed { index, char ->
                            append(char)
                            if ((index == 2 || index == 5) && index != capped.lastIndex) {
                                append(' ')
                            }
                        }
                    }
                }

                // Rewriting only when the text differs stops the loop. The cursor is always moved
                // to the end, so an edit in the middle jumps it there.
                if (formatted != input) {
                    isFormatting = true
                    s?.replace(0, s.length, formatted)
                    etSignInPhone.setSelection(formatted.length)
                    isFormatting = false
                }
            }
        })
    }

    private fun setupOtpInputListeners() {
        val digits = listOf(etDigit1, etDigit2, etDigit3, etDigit4)
        for (index in digits.indices) {
            val current = digits[index]
            // getOrNull gives a null next for the last box and a null prev for the first box.
            val next = digits.getOrNull(index + 1)
            val prev = digits.getOrNull(index - 1)

            // Moves to the next box once a digit is typed; the last box submits the code.
            current.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Acts only when a box gains text, so clearing boxes with setText("") never
                    // moves focus or submits. Filling the last box calls verifyOtpCode directly.
                    if (!s.isNullOrEmpty()) {
                        if (next != null) {
                            next.requestFocus()
                        } else {
                            verifyOtpCode()
                        }
                    }
                }
            })

            // Backspace on an empty box clears the previous box and moves focus to it
            current.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                    // Consumed only when this box is already empty. Otherwise it returns false so
                    // the delete key removes this box's own digit as usual.
                    if (current.text.isEmpty() && prev != null) {
                        prev.requestFocus()
                        prev.setText("")
                        return@setOnKeyListener true
                    }
                }
                false
            }
        }
    }

    // --- Sends OTP via the backend. On success, switches to the OTP verification step. ---
    private fun sendVerificationCode(normalizedPhone: String) {
        // Stored before the request so that verification and resends use exactly the number that
        // was sent.
        enteredPhoneNumber = normalizedPhone
        isSendingOtp = true
        setSendLoading(true)

        // Runs on lifecycleScope, so the request is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            var success = false
            var errorMessage: String? = null

            try {
                val response = ApiClient.service.sendOtp(normalizedPhone)
                val body = response.body()
                // Success needs both an HTTP success and a body status of "success". Otherwise the
                // server's message is used, and it may be null.
                if (response.isSuccessful && body?.status == "success") {
                    success = true
                } else {
                    errorMessage = body?.message
                }
            } catch (e: Exception) {
                // Any exception is reduced to a fixed connection-error message.
                errorMessage = "خطا در برقراری ارتباط با سرور."
            }

            // The busy state is reset before branching, so the button re-enables on both success
            // and failure.
            isSendingOtp = false
            setSendLoading(false)

            if (success) {
                switchToOtpStep()
            } else if (!errorMessage.isNullOrBlank()) {
                Toast.makeText(this@SignInActivity, errorMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun verifyOtpCode() {
        // Joins the four boxes, trims the result and converts mapped digits. Other characters pass
        // through unchanged, and only the length is checked.
        val digitsOnly = "${etDigit1.text}${etDigit2.text}${etDigit3.text}${etDigit4.text}".trim().map { char ->
            faToEnDigits[char] ?: char
        }.joinToString("")
        if (digitsOnly.length < 4) {
            Toast.makeText(this, "لطفاً هر ۴ رقم کد تأیید را وارد فرمایید.", Toast.LENGTH_SHORT).show()
            return
        }

        // This also sets isVerifyingOtp, which blocks the verify button until the request ends.
        setVerifyLoading(true)

        lifecycleScope.launch {
            var success = false
            var errorMessage: String? = null

            try {
                // The device identifier and model are sent together with the stored phone number
                // and the code.
                val deviceId = UserProfileManager.getDeviceIdentifier(this@SignInActivity)
                val deviceModel = UserProfileManager.getDeviceModel()
                val response = ApiClient.service.verifyOtp(
                    enteredPhoneNumber,
                    digitsOnly,
                    deviceId,
                    deviceModel
                )
                val body = response.body()
                if (response.isSuccessful && body?.status == "success") {
                    success = true
                } else {
                    errorMessage = body?.message
                }
            } catch (e: Exception) {
                errorMessage = "خطا در برقراری ارتباط با سرور."
            }

            setVerifyLoading(false)

            if (success) {
                // Save session only after the OTP is verified on the backend.
                UserProfileManager.setLoggedIn(this@SignInActivity, true, enteredPhoneNumber)
                // Runs only after the login flag is saved, so the sync starts with the session
                // already recorded.
                PlaybackProgressManager.syncAllUserHistory(this@SignInActivity)

                playSuccessOtpAnimation {
                    navigateToHome()
                }
            } else {
                // A blank or missing server message falls back to a fixed wrong-code text.
                val msg = if (errorMessage.isNullOrBlank()) "کد تأیید وارد شده نادرست است." else errorMessage
                Toast.makeText(this@SignInActivity, msg, Toast.LENGTH_SHORT).show()
                // Clearing does not resubmit, because empty text is ignored by the box watcher.
                // Cursors are shown again in case a success animation hid them, and focus returns
                // to the first box.
                clearOtpBoxes()
                listOf(etDigit1, etDigit2, etDigit3, etDigit4).forEach { it.isCursorVisible = true }
                etDigit1.requestFocus()
            }
        }
    }

    private fun playSuccessOtpAnimation(onComplete: () -> Unit) {
        val digits = listOf(etDigit1, etDigit2, etDigit3, etDigit4)
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Uses the focused view's window token if there is one, otherwise the decor view's, to
        // hide the keyboard.
        imm?.hideSoftInputFromWindow(currentFocus?.windowToken ?: window.decorView.windowToken, 0)

        digits.forEach {
            it.isCursorVisible = false
            it.clearFocus()
        }

        val staggerDelay = 120L
        val animDuration = 180L

        // Box i starts at i × 120 ms, so the starts are 0, 120, 240 and 360 ms. Each pop lasts 120
        // ms up plus 100 ms back down.
        digits.forEachIndexed { index, editText ->
            editText.postDelayed({
                editText.setBackgroundResource(R.drawable.bg_input_field_valid)
                editText.animate()
                    .scaleX(1.15f)
                    .scaleY(1.15f)
                    .setDuration(120L)
                    .withEndAction {
                        editText.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(100L)
                            .start()
                    }
                    .start()
            }, index * staggerDelay)
        }

        // finalDelay is 4 × 120 + 180 = 660 ms. The last pop ends at 360 + 220 = 580 ms, so
        // navigation waits 80 ms after the last box settles.
        val finalDelay = digits.size * staggerDelay + animDuration
        digits[0].postDelayed({ onComplete() }, finalDelay)
    }

    private fun setupKeyboardAndScrollHandling() {
        ViewCompat.setOnApplyWindowInsetsListener(signInScrollView) { v, insets ->
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // Bottom padding is the larger of the keyboard and navigation-bar insets, plus 24 dp.
            // For example, IME 800 px, nav 48 px and density 2.75 give 800 + 66 = 866 px.
            val bottomInset = maxOf(imeInsets.bottom, navInsets.bottom)

            val density = resources.displayMetrics.density
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottomInset + (24 * density).toInt())

            // When the keyboard shows, the focused view is scrolled into place after 150 ms,
            // giving the layout time to resize.
            if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                val focused = currentFocus
                if (focused != null) {
                    v.postDelayed({ scrollToView(focused) }, 150)
                }
            }

            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        // Both a click and gaining focus bring the phone field into view.
        etSignInPhone.setOnClickListener { scrollToView(containerSignInPhone) }
        etSignInPhone.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) scrollToView(containerSignInPhone) }

        listOf(etDigit1, etDigit2, etDigit3, etDigit4).forEach { input ->
            input.setOnClickListener { scrollToView(findViewById(R.id.layoutDigitBoxes)) }
            input.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) scrollToView(findViewById(R.id.layoutDigitBoxes)) }
        }
    }

    private fun scrollToView(targetView: View) {
        // Waits 120 ms, then compares screen positions and scrolls so the target sits 70 dp below
        // the scroll view's top. For example, target y 1400, scroll view y 200 and density 3 give
        // 1400 − 200 − 210 = 990 px down. A negative value scrolls up, and 0 is skipped.
        signInScrollView.postDelayed({
            val vLoc = IntArray(2)
            targetView.getLocationOnScreen(vLoc)
            val sLoc = IntArray(2)
            signInScrollView.getLocationOnScreen(sLoc)

            val headerHeightPx = (70 * resources.displayMetrics.density).toInt()
            val scrollTarget = vLoc[1] - sLoc[1] - headerHeightPx
            if (scrollTarget != 0) {
                signInScrollView.smoothScrollBy(0, scrollTarget)
            }
        }, 120)
    }

    private fun switchToOtpStep() {
        layoutSignInPhoneStep.visibility = View.GONE
        layoutSignInOtpStep.visibility = View.VISIBLE

        val displayPhone = formatPhoneDisplay(enteredPhoneNumber)
        // The number is wrapped in left-to-right marks so its digit groups keep their order inside
        // the right-to-left text.
        tvSignInOtpSubtitle.text = "کد تأیید به شماره \u200E$displayPhone\u200E پیامک شد"

        clearOtpBoxes()
        // Every successful send, including a resend, clears the boxes and restarts the countdown
        // at 60 seconds.
        startResendTimer()

        etDigit1.postDelayed({ showKeyboard(etDigit1) }, 150)
    }

    private fun switchToPhoneStep() {
        // Only cancels the timer; canResend keeps its value until the next send resets it.
        resendTimer?.cancel()
        layoutSignInOtpStep.visibility = View.GONE
        layoutSignInPhoneStep.visibility = View.VISIBLE
        etSignInPhone.postDelayed({ showKeyboard(etSignInPhone) }, 150)
    }

    private fun startResendTimer() {
        canResend = false
        resendTimer?.cancel()
        // Ticks every 1000 ms for 60000 ms. The seconds value is truncated and zero-padded below
        // 10, so 9500 ms shows as 09. The minutes part is fixed text.
        resendTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                tvSignInResendTimer.text = "ارسال مجدد کد تا ۰۰:${if (seconds < 10) "0$seconds" else "$seconds"}"
                tvSignInResendTimer.setTextColor(resources.getColor(R.color.text_muted, null))
            }

            override fun onFinish() {
                // Enables resending and changes the label to an accent-colored prompt.
                canResend = true
                tvSignInResendTimer.text = "ارسال مجدد کد تأیید (پیامک)"
                tvSignInResendTimer.setTextColor(resources.getColor(R.color.coral_accent, null))
            }
        }.start()
    }

    private fun clearOtpBoxes() {
        listOf(etDigit1, etDigit2, etDigit3, etDigit4).forEach {
            it.setText("")
            // Resetting the background also removes the valid-state background that the success
            // animation sets.
            it.setBackgroundResource(R.drawable.bg_otp_digit_box)
        }
    }

    private fun setSendLoading(loading: Boolean) {
        // Disabling the button, together with isSendingOtp, keeps a second send from starting; the
        // text is hidden with INVISIBLE so the button keeps its size.
        btnSendSignInCode.isEnabled = !loading
        pbSendSignInLoading.visibility = if (loading) View.VISIBLE else View.GONE
        tvSendSignInCodeText.visibility = if (loading) View.INVISIBLE else View.VISIBLE
    }

    private fun setVerifyLoading(loading: Boolean) {
        // This is the only place isVerifyingOtp is written.
        isVerifyingOtp = loading
        btnSignInVerifyCode.isEnabled = !loading
        pbSignInVerifyLoading.visibility = if (loading) View.VISIBLE else View.GONE
        tvSignInVerifyBtnText.visibility = if (loading) View.INVISIBLE else View.VISIBLE
    }

    private fun navigateToHome() {
        val intent = Intent(this, HomeActivity::class.java)
        // Clearing the task means back from the home screen does not return to sign-in.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    private fun formatPhoneDisplay(phone: String): String {
        val digitsOnly = phone.filter { it.isDigit() }
        // An 11-digit number starting with 0 is grouped 4-3-4, and 10 digits are grouped 3-3-4.
        // Anything else is returned as it was passed in, non-digits included.
        return if (digitsOnly.startsWith("0") && digitsOnly.length == 11) {
            "${digitsOnly.substring(0, 4)} ${digitsOnly.substring(4, 7)} ${digitsOnly.substring(7)}"
        } else if (digitsOnly.length == 10) {
            "${digitsOnly.substring(0, 3)} ${digitsOnly.substring(3, 6)} ${digitsOnly.substring(6)}"
        } else {
            phone
        }
    }

    private fun normalizeIranianPhone(rawPhone: String): String? {
        // Keeps digits and '+', converting mapped digits. For example, "+98 912 123 4567" becomes
        // "+989121234567", then "9121234567", and finally "09121234567".
        val convertedDigits = rawPhone
            .mapNotNull { char ->
                faToEnDigits[char] ?: if (char.isDigit()) {
                    char
                } else if (char == '+') {
                    char
                } else {
                    null
                }
            }
            .joinToString("")
            .trim()

        val cleanPhone = when {
            convertedDigits.startsWith("+98") -> convertedDigits.substring(3)
            convertedDigits.startsWith("0098") -> convertedDigits.substring(4)
            // The length check leaves a 10-digit string that begins with 98 untouched.
            convertedDigits.startsWith("98") && convertedDigits.length > 10 -> convertedDigits.substring(2)
            else -> convertedDigits
        }

        return when {
            // Only a 10-digit result starting with 9 (returned with a 0 prefix) or an 11-digit
            // result starting with 09 is accepted. Anything else, such as "12345", returns null.
            cleanPhone.length == 10 && cleanPhone.startsWith("9") -> "0$cleanPhone"
            cleanPhone.length == 11 && cleanPhone.startsWith("09") -> cleanPhone
            else -> null
        }
    }

    private fun showKeyboard(view: View) {
        // Focus is requested first, because the soft-input request works on the view that has
        // focus.
        view.requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun onDestroy() {
        // Cancels the countdown so its callbacks stop touching the views after the activity is
        // destroyed.
        resendTimer?.cancel()
        super.onDestroy()
    }
}
