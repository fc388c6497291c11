/*
 * Runs the sign-up screen. It collects a full name, a mobile number and an optional referral code,
 * validates them live, and asks the server to send a registration OTP before handing off to
 * SignUpOtpBottomSheet. onCreate binds the views and installs the click, validation and inset
 * listeners, and only then prefills the phone, so the watchers see that text. Typing in the phone
 * and referral fields starts debounced coroutines on lifecycleScope. Their Jobs are kept in
 * phoneCheckJob and referralCheckJob and cancelled when a newer check starts, and their outcomes
 * go into isPhoneCheckedAndAvailable and isReferralValid. Submission is guarded by a 2-second
 * click window plus the isSubmitting flag that setLoading maintains.
 */
package com.ralnemex.ui.login

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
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
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.ui.home.HomeActivity
import com.ralnemex.util.InsetsHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * All form state lives in these fields. The listeners and lifecycleScope coroutines run on the
 * main thread, and network calls hop to IO only inside withContext, so the fields are only touched
 * from the main thread.
 */
class SignUpActivity : AppCompatActivity() {

    // Double click prevention and submission state lock
    private var lastSubmitClickTime: Long = 0
    /**
     * Only setLoading writes isSubmitting. While it is true, the submit listener ignores clicks
     * even after the 2-second window has passed. lastSubmitClickTime starts at 0, so the first
     * click always passes the time test.
     */
    private var isSubmitting: Boolean = false
    
    // Jobs of the pending referral and phone checks, cancelled when a newer check starts
    private var referralCheckJob: Job? = null
    /**
     * The typing watcher and checkPhoneNumberDuplicate share this slot. Whichever starts a check
     * cancels the other's job, so only the most recent check writes isPhoneCheckedAndAvailable and
     * the field background.
     */
    private var phoneCheckJob: Job? = null
    
    // Referral code validation state
    private var isReferralValid: Boolean = false

    // Phone availability state guard
    internal var isPhoneCheckedAndAvailable: Boolean = false

    // Views
    private lateinit var layoutSignUpTopBar: LinearLayout
    private lateinit var signUpScrollView: NestedScrollView
    private lateinit var btnSignUpBack: ImageView
    private lateinit var tvSignUpHeaderTitle: TextView
    private lateinit var containerFullName: FrameLayout
    private lateinit var etFullName: EditText
    internal lateinit var containerPhoneNumber: FrameLayout
    private lateinit var etPhoneNumber: EditText
    private lateinit var layoutToggleReferral: LinearLayout
    private lateinit var ivToggleReferralChevron: ImageView
    private lateinit var containerReferralCode: FrameLayout
    private lateinit var etReferralCode: EditText
    private lateinit var pbReferralChecking: ProgressBar
    private lateinit var ivReferralStatusIcon: ImageView
    private lateinit var btnClearReferral: ImageView
    private lateinit var tvReferralStatus: TextView
    private lateinit var btnSubmitSignUp: FrameLayout
    private lateinit var tvSubmitSignUpText: TextView
    private lateinit var pbSignUpLoading: ProgressBar
    private lateinit var layoutBackToLogin: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // RTL, edge-to-edge drawing with transparent system bars
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        // With the decor no longer fitting system windows, the layout draws under the transparent
        // bars. The header padding from InsetsHelper and the insets listener in
        // setupKeyboardAndScrollHandling keep content clear of them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android Q and later the system would otherwise add a contrast scrim behind the
            // transparent navigation bar.
            window.isNavigationBarContrastEnforced = false
        }

        setContentView(R.layout.activity_sign_up)

        // Every setup method below dereferences the lateinit views, so initViews must run right
        // after setContentView and before them. Reading an unbound lateinit view throws
        // UninitializedPropertyAccessException.
        initViews()
        setupListeners()
        setupValidationWatchers()
        setupKeyboardAndScrollHandling()

        // Prefill the phone number passed in the intent
        val passedPhone = intent.getStringExtra("phone_number")
        // This runs after setupValidationWatchers, so setText passes through the phone watcher.
        // The watcher groups the digits (for example "09121234567" becomes "0912 123 4567") and
        // schedules the debounced availability check.
        if (!passedPhone.isNullOrBlank()) {
            etPhoneNumber.setText(passedPhone)
            // Position text cursor at end of sequence, and validation sequence is active via text changed watcher
            etPhoneNumber.setSelection(etPhoneNumber.text?.length ?: 0)
        }
    }

    private fun initViews() {
        layoutSignUpTopBar = findViewById(R.id.layoutSignUpTopBar)
        InsetsHelper.applyHeaderTopPadding(layoutSignUpTopBar, 8f)
        signUpScrollView = findViewById(R.id.signUpScrollView)
        btnSignUpBack = findViewById(R.id.btnSignUpBack)
        tvSignUpHeaderTitle = findViewById(R.id.tvSignUpHeaderTitle)
        containerFullName = findViewById(R.id.containerFullName)
        etFullName = findViewById(R.id.etFullName)
        containerPhoneNumber = findViewById(R.id.containerPhoneNumber)
        etPhoneNumber = findViewById(R.id.etPhoneNumber)
        layoutToggleReferral = findViewById(R.id.layoutToggleReferral)
        ivToggleReferralChevron = findViewById(R.id.ivToggleReferralChevron)
        containerReferralCode = findViewById(R.id.containerReferralCode)
        etReferralCode = findViewById(R.id.etReferralCode)
        pbReferralChecking = findViewById(R.id.pbReferralChecking)
        ivReferralStatusIcon = findViewById(R.id.ivReferralStatusIcon)
        btnClearReferral = findViewById(R.id.btnClearReferral)
        tvReferralStatus = findViewById(R.id.tvReferralStatus)
        btnSubmitSignUp = findViewById(R.id.btnSubmitSignUp)
        tvSubmitSignUpText = findViewById(R.id.tvSubmitSignUpText)
        pbSignUpLoading = findViewById(R.id.pbSignUpLoading)
        layoutBackToLogin = findViewById(R.id.layoutBackToLogin)
    }

    private fun setupListeners() {
        // Header back button
        btnSignUpBack.setOnClickListener {
            // Header back only finishes, returning to whatever screen started this one. The footer
            // link below instead opens SignInActivity explicitly.
            finish()
        }

        // Footer back to login option
        layoutBackToLogin.setOnClickListener {
            startActivity(Intent(this, SignInActivity::class.java))
            finish()
        }

        // Toggle referral code field
        layoutToggleReferral.setOnClickListener {
            val isCurrentlyVisible = containerReferralCode.visibility == View.VISIBLE

            // The transition must begin before the visibility change so AutoTransition can animate
            // the field's appearance or removal. Its 220 ms matches the chevron rotation.
            TransitionManager.beginDelayedTransition(signUpScrollView, AutoTransition().apply { duration = 220L })
            if (!isCurrentlyVisible) {
                containerReferralCode.visibility = View.VISIBLE

                // Rotate chevron
                ivToggleReferralChevron.animate().rotation(-90f).setDuration(220L).start()

                // Focus and show the soft keyboard
                etReferralCode.requestFocus()
                val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                // The safe cast and call leave the keyboard unshown rather than crash if the
                // service is unavailable. SHOW_IMPLICIT marks the request as not explicitly made
                // by the user.
                imm?.showSoftInput(etReferralCode, InputMethodManager.SHOW_IMPLICIT)
            } else {
                // Collapsing hides the field and its status line only. The typed code and
                // isReferralValid stay as they are, so handleSubmitSignUp still reads a hidden
                // code.
                containerReferralCode.visibility = View.GONE
                
                tvReferralStatus.visibility = View.GONE
                
                // Rotate chevron pointer back to initial position
                ivToggleReferralChevron.animate().rotation(0f).setDuration(220L).start()
            }
        }

        // Clear code button
        btnClearReferral.setOnClickListener {
            // Clearing fires the referral watcher with empty text, which hides this button and
            // cancels any pending referralCheckJob.
            etReferralCode.text?.clear()
            resetReferralState()
        }

        // Submit SignUp with a 2.0s double-click lock and loading state
        btnSubmitSignUp.setOnClickListener {
            val now = System.currentTimeMillis()
            // Both conditions must hold. For example, a click at t=10,000 ms followed by one at
            // t=11,500 ms is dropped because only 1,500 ms passed, and any click during a request
            // is dropped by isSubmitting.
            if (now - lastSubmitClickTime >= 2000L && !isSubmitting) {
                lastSubmitClickTime = now
                handleSubmitSignUp()
            }
        }
    }

    private fun setupValidationWatchers() {
        // Live Validation check for Full Name
        etFullName.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // On leaving the field, a trimmed name of 3 or more characters shows as valid and
                // 1 to 2 characters show as an error. An empty field returns to the neutral
                // background.
                val currentName = etFullName.text.toString().trim()
                if (currentName.length >= 3) {
                    containerFullName.setBackgroundResource(R.drawable.bg_input_field_valid)
                } else if (currentName.isNotEmpty()) {
                    containerFullName.setBackgroundResource(R.drawable.bg_input_field_error)
                } else {
                    containerFullName.setBackgroundResource(R.drawable.bg_login_input_field)
                }
            } else {
                // Regaining focus clears any valid or error border so the user edits against the
                // normal style.
                containerFullName.setBackgroundResource(R.drawable.bg_login_input_field) // Normal focused border
                // Ensure the field itself is fully visible instead of being hidden under the keyboard
                scrollToView(containerFullName)
            }
        }

        // IME 'Next' action moves on to the phone field
        etFullName.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                val currentName = etFullName.text.toString().trim()
                // The IME Next action can only mark the name valid, never as an error. Focus still
                // moves to the phone field, whose own focus listener then scrolls it into view.
                if (currentName.length >= 3) {
                    containerFullName.setBackgroundResource(R.drawable.bg_input_field_valid)
                }
                etPhoneNumber.requestFocus()
                true
            } else {
                false
            }
        }

        etFullName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Any edit drops the valid or error border. The name is judged again only on focus
                // loss, on IME Next or on submit.
                containerFullName.setBackgroundResource(R.drawable.bg_login_input_field)
            }
        })

        // Live Validation check for Phone Number
        etPhoneNumber.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Ensure the field itself is fully visible instead of being hidden under the keyboard
                scrollToView(containerPhoneNumber)
            } else {
                val currentPhone = etPhoneNumber.text.toString().trim()
                // On leaving the field, a number accepted by normalizeIranianPhone triggers the
                // immediate check. That check cancels a still-waiting typing debounce. An
                // unacceptable non-empty number is marked as an error at once.
                val validatedPhone = normalizeIranianPhone(currentPhone)
                if (validatedPhone != null) {
                    // Check in the background whether the number is already registered
                    checkPhoneNumberDuplicate(validatedPhone)
                } else {
                    if (currentPhone.isNotEmpty()) {
                        containerPhoneNumber.setBackgroundResource(R.drawable.bg_input_field_error)
                    } else {
                        containerPhoneNumber.setBackgroundResource(R.drawable.bg_login_input_field)
                    }
                }
            }
        }

        etPhoneNumber.addTextChangedListener(object : TextWatcher {
            // isFormatting is scoped to this watcher instance. It is true only while the watcher
            // rewrites its own text.
            private var isFormatting = false

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // editable.replace below re-enters afterTextChanged synchronously. This early
                // return stops that nested call from rescheduling the check and formatting again.
                if (isFormatting) return
                s?.let { editable ->
                    val currentPhone = editable.toString()
                    
                    // 1. Validate format as the user types
                    val phoneValid = normalizeIranianPhone(currentPhone) != null
                    
                    // cancel any ongoing debounce
                    phoneCheckJob?.cancel()
                    
                    // Validity is tested on the raw text, spaces included, because
                    // normalizeIranianPhone drops every character that is not a digit or "+". The
                    // check launched here therefore gives the same result after the text is
                    // regrouped.
                    if (phoneValid) {
                        val normalized = normalizeIranianPhone(currentPhone)!!
                        // The job waits 400 ms first, so each keystroke cancels the previous job
                        // during the delay, and only the last pause in typing reaches the network.
                        phoneCheckJob = lifecycleScope.launch {
                            // Debounce before checking while the user is still typing
                            kotlinx.coroutines.delay(400L)
                            
                            verifyPhoneNumberAvailability(normalized)
                        }
                    } else {
                        // If the format is invalid, remove valid/error states until verified
                        isPhoneCheckedAndAvailable = false
                        if (!isFormatting) {
                            containerPhoneNumber.setBackgroundResource(R.drawable.bg_login_input_field)
                        }
                    }

                    // Group the digits with spaces
                    val cleanDigits = currentPhone.mapNotNull { 
                        // faToEnDigits converts Persian and Arabic-Indic digits to ASCII. Other
                        // digits are kept and everything else, including spaces and "+", is
                        // dropped. For example, "+98 ۹۱۲" becomes "98912".
                        faToEnDigits[it] ?: (if (it.isDigit()) it else null) 
                    }.joinToString("")
                    
                    var numericOnly = cleanDigits
                    // A leading 98 is treated as a country code only past 10 digits. For example,
                    // "989123456789" (12 digits) becomes "9123456789", so the "+98" prefix
                    // disappears from the field after regrouping.
                    if (numericOnly.startsWith("98") && numericOnly.length > 10) {
                        numericOnly = numericOnly.substring(2)
                    }
                    
                    // Numbers with a leading 0 are cut to 11 digits and get spaces after indices 3
                    // and 6. "09123456789" becomes "0912 345 6789", and "9123456789" becomes "912
                    // 345 6789" through the 10-digit branch.
                    val formatted = if (numericOnly.startsWith("0")) {
                        // Format 0919 xxx xxxx
                        numericOnly.take(11).mapIndexed { index, ch ->
                            if ((index == 3 || index == 6) && index != numericOnly.take(11).lastIndex) "$ch " else ch
                        }.joinToString("")
                    } else {
                        // Format 919 xxx xxxx
                        numericOnly.take(10).mapIndexed { index, ch ->
                            if ((index == 2 || index == 5) && index != numericOnly.take(10).lastIndex) "$ch " else ch
                        }.joinToString("")
                    }
                    
                    if (formatted != currentPhone) {
                        isFormatting = true
                        // Extra digits beyond 11 (or 10) are removed by take, so this replacement
                        // also caps the input length.
                        editable.replace(0, editable.length, formatted)
                        // The cursor always goes to the end, because spaces added or removed shift
                        // the positions of earlier characters.
                        etPhoneNumber.setSelection(formatted.length)
                        isFormatting = false
                    }
                }
            }
        })

        // Live Validation check for Referral Code
        etReferralCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable is treated as empty text, which takes the reset path below.
                val code = s?.toString()?.trim() ?: ""
                // Show clear cross X if text is present
                btnClearReferral.visibility = if (code.isNotEmpty()) View.VISIBLE else View.GONE

                // Cancel any pending referral check upon keypress
                referralCheckJob?.cancel()

                if (code.isEmpty()) {
                    resetReferralState()
                    return
                }

                // Codes shorter than 3 characters are never sent. The field goes back to neutral
                // and isReferralValid to false without a network call.
                if (code.length < 3) {
                    containerReferralCode.setBackgroundResource(R.drawable.bg_login_input_field)
                    ivReferralStatusIcon.visibility = View.GONE
                    tvReferralStatus.visibility = View.GONE
                    isReferralValid = false
                    return
                }

                // Each keystroke cancelled the previous job above, so checkReferralCode runs only
                // after 500 ms with no further change. It receives the code captured for this
                // keystroke.
                referralCheckJob = lifecycleScope.launch {
                    // Debounce before checking while the user is still typing
                    kotlinx.coroutines.delay(500L)
                    checkReferralCode(code)
                }
            }
        })
    }

    /**
     * This returns the referral UI to the state it has before any check, and it is the fallback
     * after a failed request. Afterward isReferralValid is always false.
     */
    private fun resetReferralState() {
        containerReferralCode.setBackgroundResource(R.drawable.bg_login_input_field)
        ivReferralStatusIcon.visibility = View.GONE
        pbReferralChecking.visibility = View.GONE
        tvReferralStatus.visibility = View.GONE
        isReferralValid = false
    }

    internal suspend fun checkReferralCode(code: String) {
        // Digits are converted to ASCII and letters uppercased before sending. For example, "ab۱۲"
        // becomes "AB12", matching the conversion in handleSubmitSignUp.
        val enCode = code.map { faToEnDigits[it] ?: it }.joinToString("").uppercase()
        pbReferralChecking.visibility = View.VISIBLE
        ivReferralStatusIcon.visibility = View.GONE

        try {
            // The current phone field is sent along with the code. When the field does not
            // normalize, an empty string is sent instead.
            val rawPhoneForCheck = normalizeIranianPhone(etPhoneNumber.text.toString().trim()) ?: ""
            val response = ApiClient.service.checkReferral(enCode, rawPhoneForCheck)
            pbReferralChecking.visibility = View.GONE

            val body = response.body()
            // Only a successful response whose non-null body has valid set to true counts.
            // Anything else shows the error style, using the server's message when present.
            if (response.isSuccessful && body != null && body.valid) {
                isReferralValid = true
                containerReferralCode.setBackgroundResource(R.drawable.bg_input_field_valid)
                ivReferralStatusIcon.setImageResource(R.drawable.ic_solar_check_circle_bold)
                ivReferralStatusIcon.setColorFilter(Color.parseColor("#10B981")) // emerald color success tint
                ivReferralStatusIcon.visibility = View.VISIBLE
                
                // The server's message is preferred, and the built-in text is used only when
                // message is null.
                tvReferralStatus.text = body.message ?: "کد معرف معتبر است (۳ روز اشتراک هدیه رایگان)"
                tvReferralStatus.setTextColor(Color.parseColor("#10B981"))
                tvReferralStatus.visibility = View.VISIBLE
            } else {
                isReferralValid = false
                containerReferralCode.setBackgroundResource(R.drawable.bg_input_field_error)
                ivReferralStatusIcon.visibility = View.GONE
                tvReferralStatus.text = body?.message ?: "کد معرف وارد شده اشتباه یا نامعتبر است."
                tvReferralStatus.setTextColor(Color.parseColor("#EF4444"))
                tvReferralStatus.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            // Fail quietly
            pbReferralChecking.visibility = View.GONE
            // Any exception from the request hides the spinner and clears the referral UI without
            // telling the user.
            resetReferralState()
        }
    }

    // Background duplicate phone number check
    internal fun checkPhoneNumberDuplicate(phone: String) {
        // This also cancels a typing debounce still waiting, so a focus-loss check is never
        // overwritten by an older one.
        phoneCheckJob?.cancel()
        phoneCheckJob = lifecycleScope.launch { verifyPhoneNumberAvailability(phone) }
    }

    private fun setupKeyboardAndScrollHandling() {
        ViewCompat.setOnApplyWindowInsetsListener(signUpScrollView) { view, insets ->
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            
            // Bottom padding so the keyboard and navigation bar don't cover the form
            val targetBottomPadding = maxOf(imeInsets.bottom, navInsets.bottom)
            val density = resources.displayMetrics.density
            val cleanSpacingPadding = (24 * density).toInt()
            
            view.setPadding(
                view.paddingLeft, 
                view.paddingTop, 
                view.paddingRight, 
                targetBottomPadding + cleanSpacingPadding
            )
            
            // When the keyboard is shown, keep the focused input in view
            if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                // The focused view is scrolled 150 ms after the insets arrive. scrollToView waits
                // a further 120 ms, giving the padding change time to lay out.
                currentFocus?.let { focusedView ->
                    view.postDelayed({
                        scrollToView(focusedView)
                    }, 150)
                }
            }
            // Returning the insets unconsumed lets child views still receive them.
            insets
        }

        // Scroll the tapped field into view
        etFullName.setOnClickListener { scrollToView(containerFullName) }
        etPhoneNumber.setOnClickListener { scrollToView(containerPhoneNumber) }
        etReferralCode.setOnClickListener { scrollToView(containerReferralCode) }
        // This focus listener gives the referral field the same scroll-on-focus behaviour that the
        // name and phone focus listeners already have.
        etReferralCode.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                scrollToView(containerReferralCode)
            }
        }
    }

    // Scrolls so that the target view sits near the top of the scroll view
    private fun scrollToView(targetView: View) {
        // 120ms delay so layout and IME sizes settle before scrolling
        signUpScrollView.postDelayed({
            // Both positions are screen coordinates, so their difference is the target's offset
            // inside the visible scroll area, whatever the current scroll amount.
            val targetLoc = IntArray(2)
            targetView.getLocationOnScreen(targetLoc)
            
            val scrollLoc = IntArray(2)
            signUpScrollView.getLocationOnScreen(scrollLoc)
            
            // Top offset to leave above the target view
            val density = resources.displayMetrics.density
            val paddingTopDp = (70 * density).toInt() 
            
            // relative offset difference between target and the ScrollView on screen
            val diff = (targetLoc[1] - scrollLoc[1]) - paddingTopDp
            // For example, at density 2.5 the margin is 175 px. With the target top at 900 and the
            // scroll view top at 100, diff is 625, so the view scrolls down 625 px. A negative
            // diff scrolls up instead.
            if (diff != 0) {
                signUpScrollView.smoothScrollBy(0, diff)
            }
        }, 120L)
    }

    private fun handleSubmitSignUp() {
        // Validation of Full Name
        val name = etFullName.text.toString().trim()
        // These are the same 3-character rule and trimming as the focus check. Failure marks the
        // field, shows a toast and returns focus there, without locking the button.
        if (name.length < 3) {
            containerFullName.setBackgroundResource(R.drawable.bg_input_field_error)
            Toast.makeText(this, "لطفاً نام و نام خانوادگی خود را کامل وارد نمایید (حداقل ۳ حرف).", Toast.LENGTH_SHORT).show()
            etFullName.requestFocus()
            return
        }

        // Validation of Phone Number
        val phoneRaw = etPhoneNumber.text.toString().trim()
        // Submission does not consult isPhoneCheckedAndAvailable. Only the format accepted by
        // normalizeIranianPhone gates it, and the normalized 11-digit form is what gets sent.
        val phone = normalizeIranianPhone(phoneRaw)
        if (phone == null) {
            containerPhoneNumber.setBackgroundResource(R.drawable.bg_input_field_error)
            Toast.makeText(this, "لطفاً یک شماره موبایل معتبر (مانند ۰۹۱۲۳۴۵۶۷۸۹) وارد کنید.", Toast.LENGTH_SHORT).show()
            etPhoneNumber.requestFocus()
            return
        }

        // Normalize the referral code
        val referralRaw = etReferralCode.text.toString().trim()
        // The code is converted like in checkReferralCode and passed on whatever the last referral
        // check found.
        val enReferral = referralRaw.map { faToEnDigits[it] ?: it }.joinToString("").uppercase()

        // Lock the submit button and show the loading state
        setLoading(true)

        lifecycleScope.launch {
            try {
                // The request type "register" and the device identifier are sent together with the
                // phone.
                val deviceId = UserProfileManager.getDeviceIdentifier(this@SignUpActivity)
                val response = ApiClient.service.sendOtp(phone, "register", deviceId)
                // Loading ends before the response is inspected, so every branch below, including
                // the one that opens the OTP sheet, runs with the button unlocked.
                setLoading(false)

                val body = response.body()
                val code = response.code()
                var message = body?.message
                var errorCode = body?.errorCode

                // When the parsed body carries no message, the error body is read as JSON. Parsing
                // errors are swallowed, so the fixed texts below are used instead.
                if (message.isNullOrBlank()) {
                    try {
                        val errBodyStr = response.errorBody()?.string()
                        if (!errBodyStr.isNullOrBlank()) {
                            val json = JSONObject(errBodyStr)
                            // JSONObject.optString returns an empty string for a missing key, and
                            // takeIf turns it into null so the fallback messages apply.
                            message = json.optString("message").takeIf { it.isNotBlank() }
                            errorCode = json.optString("error_code").takeIf { it.isNotBlank() }
                        }
                    } catch (ignored: Exception) {}
                }

                // Handle backend outcomes
                if (response.isSuccessful && body?.status == "success") {
                    // Open the OTP bottom sheet once the screen is resumed
                    lifecycleScope.launchWhenResumed { openOtpBottomSheet(phone, name, enReferral) }
                } else {
                    // An existing account is recognised only on HTTP 400 with error code
                    // "user_already_exists". The screen then closes after the toast, returning to
                    // whatever started it.
                    if (code == 400 && (errorCode == "user_already_exists" || body?.errorCode == "user_already_exists")) {
                        val msg = message ?: "حساب کاربری با این شماره قبلاً ایجاد شده است. لطفاً وارد شوید."
                        Toast.makeText(this@SignUpActivity, msg, Toast.LENGTH_LONG).show()
                        finish()
                    } else if (code == 429) {
                        // HTTP 429 keeps the user on the screen with a longer toast so they can
                        // retry later.
                        val msg = message ?: "تعداد درخواست‌های پیامک بیش از حد مجاز است. لطفاً بعداً تلاش فرمایید."
                        Toast.makeText(this@SignUpActivity, msg, Toast.LENGTH_LONG).show()
                    } else {
                        val msg = message ?: "خطا در ارسال کد تأیید. لطفاً مجدداً تلاش کنید."
                        Toast.makeText(this@SignUpActivity, msg, Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Loading must be cleared here too, or isSubmitting would stay true and block
                // every later submit.
                setLoading(false)
                Toast.makeText(this@SignUpActivity, "خطا در برقراری ارتباط با سرور. لطفاً اتصال اینترنت را بررسی کنید.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun openOtpBottomSheet(phone: String, fullName: String, referralCode: String) {
        // The lambda is the only path to navigateToHome. The sheet calls it once the OTP step
        // finishes.
        val otpSheet = SignUpOtpBottomSheet.newInstance(phone, fullName, referralCode) {
            // Invoked by the sheet to navigate home
            navigateToHome()
        }
        // The fixed tag names this sheet in supportFragmentManager.
        otpSheet.show(supportFragmentManager, "SignUpOtpBottomSheet")
    }

    private fun navigateToHome() {
        val intent = Intent(this, HomeActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes every activity in the task, so Back from home cannot
        // return to sign-up or sign-in.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    private fun setLoading(loading: Boolean) {
        isSubmitting = loading
        // Disabling the button blocks clicks at the view level as well as through isSubmitting.
        btnSubmitSignUp.isEnabled = !loading
        if (loading) {
            pbSignUpLoading.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the label's space, so the button does not resize
            // while the spinner shows.
            tvSubmitSignUpText.visibility = View.INVISIBLE
        } else {
            pbSignUpLoading.visibility = View.GONE
            tvSubmitSignUpText.visibility = View.VISIBLE
        }
    }

    /**
     * This table is built at construction, before onCreate, so it is ready for every listener. It
     * maps both the Persian and the Arabic-Indic digit forms to ASCII.
     */
    private val faToEnDigits = mapOf(
        '۰' to '0', '۱' to '1', '۲' to '2', '۳' to '3', '۴' to '4',
        '۵' to '5', '۶' to '6', '۷' to '7', '۸' to '8', '۹' to '9',
        '٠' to '0', '١' to '1', '٢' to '2', '٣' to '3', '٤' to '4',
        '٥' to '5', '٦' to '6', '٧' to '7', '٨' to '8', '٩' to '9'
    )

    private fun normalizeIranianPhone(rawPhone: String): String? {
        // Only digits and "+" survive, so spaces from the watcher's grouping, dashes and letters
        // are all dropped. For example, "۰۹۱۲ ۳۴۵ ۶۷۸۹" becomes "09123456789".
        val enPhone = rawPhone.map { faToEnDigits[it] ?: (if (it.isDigit() || it == '+') it else null) }
            .filterNotNull().joinToString("").trim()
            
        // Prefixes are tried as "+98", then "0098", then a bare "98" only when longer than 10
        // digits. That keeps "9812345678" whole, and it becomes "09812345678" below.
        val stripped = when {
            enPhone.startsWith("+98") -> enPhone.substring(3)
            enPhone.startsWith("0098") -> enPhone.substring(4)
            enPhone.startsWith("98") && enPhone.length > 10 -> enPhone.substring(2)
            else -> enPhone
        }
        // Only a 10-digit number starting with 9 (a 0 is added in front) or an 11-digit number
        // starting with 09 is accepted. The result is always the 11-digit 09 form, and anything
        // else returns null.
        return if (stripped.length == 10 && stripped.startsWith("9")) "0$stripped"
        else if (stripped.length == 11 && stripped.startsWith("09")) stripped
        else null
    }


}
