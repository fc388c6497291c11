/*
 * Drives a three-step phone sign-in inside a bottom sheet: phone entry, four-digit code entry, and
 * a device-limit screen where the user picks an existing device to sign out. Only one step layout
 * is visible at a time. The switch methods flip visibility and then call
 * updateSheetDismissibility, which reads that visibility to decide whether the sheet may be
 * dragged or cancelled. Requests run on lifecycleScope through ApiClient.service, and loading
 * helpers swap button labels for spinners while they run. The phone number and device-limit data
 * are kept in companion fields so a rebuilt view can reopen the device step. A successful verify
 * stores the session through UserProfileManager, invokes the callback and dismisses.
 */
package com.ralnemex.ui.login

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.ActiveDeviceItem
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.util.BottomSheetHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Instances are meant to be built through newInstance so the mode flags arrive in the arguments
 * bundle and the success callback is attached; onCreate reads the flags before any view exists.
 */
class AuthBottomSheet : BottomSheetDialogFragment() {

    /**
     * Read from arguments in onCreate. It selects the title, shows the referral toggle, and sends
     * the "register" intent rather than "login" with the code request.
     */
    private var isSignUpMode: Boolean = false

    private var isGuestLoginEnabled: Boolean = false
    /**
     * Receives the normalized phone number after a verified login, or the fixed guest label after
     * a guest skip. It is set only by newInstance and is not part of the arguments bundle.
     */
    private var onLoginSuccess: ((String) -> Unit)? = null

    // UI Views - Scrolling container
    private lateinit var authScrollView: NestedScrollView

    // Step 1: Phone/SignUp UI
    private lateinit var layoutStepPhone: LinearLayout
    private lateinit var tvStepPhoneTitle: TextView
    private lateinit var etPhoneNumber: EditText
    private lateinit var layoutToggleReferral: LinearLayout
    private lateinit var tvToggleReferralText: TextView
    private lateinit var layoutReferralInputContainer: FrameLayout
    private lateinit var etAuthReferralCode: EditText
    private lateinit var btnClearAuthReferral: ImageView
    private lateinit var btnSendCode: FrameLayout
    private lateinit var tvSendCodeBtnText: TextView
    private lateinit var pbSendLoading: ProgressBar
    private lateinit var btnSkipGuest: TextView

    /**
     * These three are nullable and always used with ?., so a lookup that returns null leaves the
     * rest of the screen working.
     */
    private var containerLoginPhone: FrameLayout? = null
    private var layoutNonMemberAlert: LinearLayout? = null
    private var btnGoToSignUp: FrameLayout? = null

    // Step 2: OTP UI
    private lateinit var layoutStepOtp: LinearLayout
    private lateinit var btnBackToPhone: ImageView
    private lateinit var tvOtpSubtitlePhone: TextView
    private lateinit var etDigit1: EditText
    private lateinit var etDigit2: EditText
    private lateinit var etDigit3: EditText
    private lateinit var etDigit4: EditText
    private lateinit var tvResendTimer: TextView
    private lateinit var btnVerifyCode: FrameLayout
    private lateinit var tvVerifyBtnText: TextView
    private lateinit var pbVerifyLoading: ProgressBar

    // Step 3: Device Limit UI
    private lateinit var layoutStepDeviceLimit: LinearLayout
    private lateinit var btnBackFromDeviceLimit: ImageView
    private lateinit var tvDeviceLimitTitle: TextView
    private lateinit var tvDeviceLimitDesc: TextView
    private lateinit var layoutDevicesContainer: LinearLayout
    private lateinit var pbDeviceActionLoading: ProgressBar
    private lateinit var btnCancelDeviceLimit: TextView

    // Timers & Config
    private var resendTimer: CountDownTimer? = null
    /**
     * Set true only by the countdown's onFinish; the resend link ignores taps until then.
     */
    private var canResend = false
    /**
     * True from the start of a send request until its response or failure. Together with
     * lastSendOtpClickTime, it blocks repeat taps on the send button.
     */
    private var isSendingOtp = false
    /**
     * Normalized 11-digit number, for example 09123456789. It is reused by the verify, resend and
     * disconnect requests and passed to the success callback.
     */
    private var enteredPhoneNumber: String = ""
    /**
     * Referral text with Persian and Arabic-Indic digits mapped to ASCII and letters uppercased,
     * captured when the send button is pressed.
     */
    private var enteredReferralCode: String = ""
    private var lastEnteredCode: String = ""
    /**
     * Wall-clock time of the last send tap that passed the debounce; taps within 2000 ms of it are
     * dropped.
     */
    private var lastSendOtpClickTime = 0L

    // In-memory cache that survives view re-creation
    companion object {
        private const val ARG_IS_SIGN_UP = "arg_is_sign_up"
        private const val ARG_GUEST_LOGIN_ENABLED = "arg_guest_login_enabled"

        /**
         * Companion fields are shared by every instance for the life of the process, so they
         * outlast the fragment's views. This one is written on every send request and read back to
         * prefill an empty phone field when the view is created again.
         */
        private var cachedPhoneNumber: String = ""
        private var cachedDeviceLimitCode: String = ""
        /**
         * The device list, code, limit and timestamp are written together by showDeviceLimitStep
         * and read together when onViewCreated decides whether to restore that step.
         */
        private var cachedActiveDevices: List<ActiveDeviceItem>? = null
        /**
         * The default of 2 is also the fallback used when the server omits maxAllowed.
         */
        private var cachedMaxAllowed: Int = 2
        /**
         * Time the device step was last shown. onViewCreated restores that step only while fewer
         * than 4 * 60 * 1000 = 240000 ms have passed.
         */
        private var cachedDeviceLimitTimestamp: Long = 0L

        /**
         * Resets every cached value to its default. It is called after a successful verify or
         * disconnect, so a later sheet starts from an empty phone step.
         */
        fun clearCachedAuthState() {
            cachedPhoneNumber = ""
            cachedDeviceLimitCode = ""
            cachedActiveDevices = null
            cachedMaxAllowed = 2
            cachedDeviceLimitTimestamp = 0L
        }

        /**
         * The flags go into the arguments bundle, while the callback is assigned directly to the
         * new instance's field.
         */
        fun newInstance(
            isSignUp: Boolean, 
            guestLoginEnabled: Boolean = false, 
            onSuccess: (String) -> Unit
        ): AuthBottomSheet {
            val fragment = AuthBottomSheet()
            val args = Bundle().apply {
                putBoolean(ARG_IS_SIGN_UP, isSignUp)
                putBoolean(ARG_GUEST_LOGIN_ENABLED, guestLoginEnabled)
            }
            fragment.arguments = args
            fragment.onLoginSuccess = onSuccess
            return fragment
        }
    }

    /**
     * Either flag falls back to false when arguments are missing. The style is set here because it
     * must be in place before the dialog is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isSignUpMode = arguments?.getBoolean(ARG_IS_SIGN_UP) ?: false
        isGuestLoginEnabled = arguments?.getBoolean(ARG_GUEST_LOGIN_ENABLED) ?: false
        setStyle(STYLE_NORMAL, R.style.PeydaBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_auth_bottom_sheet, container, false)
    }

    /**
     * Wires views and listeners, sets the mode text, and installs inset handling and back-key
     * stepping. It then either restores the cached device step or focuses the phone field.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Forces right-to-left layout for the Persian text regardless of the device locale.
        view.layoutDirection = View.LAYOUT_DIRECTION_RTL

        // The edge-to-edge helper runs only when the dialog really is a BottomSheetDialog.
        val bottomSheetDialog = dialog as? BottomSheetDialog
        if (bottomSheetDialog != null) {
            BottomSheetHelper.configureEdgeToEdge(
                bottomSheetDialog,
                view,
                0.95f,
                0.95f,
                true,
                keepExpanded = true
            )
        }

        // initViews must run first, because the listener setup and every later line use the
        // lateinit views it assigns.
        initViews(view)
        setupStepPhoneListeners()
        setupOtpInputListeners()

        // Configure views based on mode
        if (isSignUpMode) {
            tvStepPhoneTitle.text = "ثبت\u200cنام در سینمانو"
            layoutToggleReferral.visibility = View.VISIBLE
        } else {
            // In login mode the referral input is hidden along with its toggle, so it cannot be
            // opened and the referral code stays empty.
            tvStepPhoneTitle.text = "ورود به حساب کاربری"
            layoutToggleReferral.visibility = View.GONE
            layoutReferralInputContainer.visibility = View.GONE
        }

        // Save original padding so insets can be added on top of it
        val origPaddingStart = view.paddingStart
        val origPaddingTop = view.paddingTop
        val origPaddingEnd = view.paddingEnd
        val origPaddingBottom = view.paddingBottom

        // Adds either the keyboard height or the navigation-bar height to the saved bottom
        // padding, never both. Example: with a 48 px nav bar and an 800 px keyboard, the padding
        // is the original plus 800 while typing and the original plus 48 after the keyboard
        // closes.
        fun updateBottomInset(imeBottom: Int, systemBottom: Int, keyboardVisible: Boolean) {
            val bottomPadding = if (keyboardVisible && imeBottom > 0) imeBottom else systemBottom
            view.setPaddingRelative(origPaddingStart, origPaddingTop, origPaddingEnd, origPaddingBottom + bottomPadding)
        }

        // Runs on every insets change and returns the same insets it received, so child views
        // still get them.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val keyboardVisible = imeInsets.bottom > 0
            
            // Update bottom padding of this root layout dynamically
            updateBottomInset(imeInsets.bottom, navInsets.bottom, keyboardVisible)

            // Keep the bottom sheet expanded
            dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let {
                // Every inset change puts the sheet back to the expanded state.
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }

            // If the keyboard is visible, bring the active field back into the visible part of the scroll panel
            if (keyboardVisible) {
                // Posted so the scroll runs after the new padding has been laid out.
                view.post { bringActiveFieldIntoView() }
            }

            insets
        }


        // DISPATCH_MODE_STOP keeps this callback from being forwarded to child views. onProgress
        // repeats the padding calculation on every animation frame, so the sheet follows the
        // keyboard as it slides rather than jumping when the final insets arrive.
        ViewCompat.setWindowInsetsAnimationCallback(
            view,
            object : WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {
                override fun onProgress(
                    insets: WindowInsetsCompat,
                    running: MutableList<WindowInsetsAnimationCompat>
                ): WindowInsetsCompat {
                    val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
                    val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                    val keyboardVisible = imeInsets.bottom > 0
                    updateBottomInset(imeInsets.bottom, navInsets.bottom, keyboardVisible)
                    return insets
                }
            }
        )

        // Requests a first insets pass so the padding is correct before any keyboard appears.
        ViewCompat.requestApplyInsets(view)

        // Intercept Android Back Button to navigate backwards between steps
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // Only ACTION_UP is handled, so one press moves back exactly one step. Returning
                // true consumes the press; returning false on the phone step leaves back handling,
                // and closing, to the dialog.
                if (layoutStepDeviceLimit.visibility == View.VISIBLE) {
                    // Navigate back from Device Limit to OTP step
                    layoutStepDeviceLimit.visibility = View.GONE
                    layoutStepOtp.visibility = View.VISIBLE
                    // Called after the visibility change because the method reads layoutStepOtp to
                    // choose the code-step rules.
                    updateSheetDismissibility(isStepDeviceLimit = false)
                    true
                } else if (layoutStepOtp.visibility == View.VISIBLE) {
                    // Navigate back from OTP to Phone step
                    switchToPhoneStep()
                    true
                } else {
                    // Allow default dismissal from Phone step
                    false
                }
            } else {
                false
            }
        }

        // Restore phone number from the in-memory cache
        if (etPhoneNumber.text.isNullOrBlank() && cachedPhoneNumber.isNotBlank()) {
            // Restores only into an empty field and puts the caret after the last character. The
            // phone text watcher reformats the restored text as it is set.
            etPhoneNumber.setText(cachedPhoneNumber)
            etPhoneNumber.setSelection(etPhoneNumber.text?.length ?: 0)
        }

        // Restore device limit step if we were in the middle of it
        val restoredDevices = cachedActiveDevices
        // Needs a cached device list, a cached code and a timestamp less than four minutes old;
        // otherwise the normal phone step is shown.
        if (restoredDevices != null && cachedDeviceLimitCode.isNotBlank() && System.currentTimeMillis() - cachedDeviceLimitTimestamp < 4 * 60 * 1000L) {
            // The number comes from the cache because disconnectAndLogin sends enteredPhoneNumber,
            // which is still empty in a new instance.
            enteredPhoneNumber = cachedPhoneNumber
            showDeviceLimitStep(cachedDeviceLimitCode, restoredDevices, cachedMaxAllowed)
        } else {
            // Focus phone field and show keyboard automatically
            etPhoneNumber.postDelayed({
                // Runs 200 ms later, after onViewCreated has returned and the sheet has had a
                // layout pass.
                showKeyboard(etPhoneNumber)
                bringActiveFieldIntoView()
            }, 200)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast relies on the BottomSheetDialogFragment base creating a BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // Apply resizing to handle keyboards safely
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        BottomSheetHelper.applyBackdropDim(dialog)

        return dialog
    }


    /**
     * Looks up every step's views by id. It also attaches the listeners that need only one view:
     * the guest button's visibility, the sign-up link, and the device step's back and cancel
     * buttons.
     */
    private fun initViews(v: View) {
        authScrollView = v.findViewById(R.id.authScrollView)

        // Step 1 views
        layoutStepPhone = v.findViewById(R.id.layoutStepPhone)
        tvStepPhoneTitle = v.findViewById(R.id.tvStepPhoneTitle)
        etPhoneNumber = v.findViewById(R.id.etPhoneNumber)
        layoutToggleReferral = v.findViewById(R.id.layoutToggleReferral)
        tvToggleReferralText = v.findViewById(R.id.tvToggleReferralText)
        layoutReferralInputContainer = v.findViewById(R.id.layoutReferralInputContainer)
        etAuthReferralCode = v.findViewById(R.id.etAuthReferralCode)
        btnClearAuthReferral = v.findViewById(R.id.btnClearAuthReferral)
        btnSendCode = v.findViewById(R.id.btnSendCode)
        tvSendCodeBtnText = v.findViewById(R.id.tvSendCodeBtnText)
        pbSendLoading = v.findViewById(R.id.pbSendLoading)
        btnSkipGuest = v.findViewById(R.id.btnSkipGuest)
        btnSkipGuest.visibility = if (isGuestLoginEnabled) View.VISIBLE else View.GONE

        containerLoginPhone = v.findViewById(R.id.containerLoginPhone)
        layoutNonMemberAlert = v.findViewById(R.id.layoutNonMemberAlert)
        btnGoToSignUp = v.findViewById(R.id.btnGoToSignUp)
        btnGoToSignUp?.setOnClickListener {
            // The number is passed only when it normalizes to the 11-digit form; an invalid or
            // empty entry opens sign-up with no extra.
            val phone = normalizeIranianPhone(etPhoneNumber.text.toString().trim()) ?: ""
            val intent = Intent(context, SignUpActivity::class.java)
            if (phone.isNotBlank()) {
                intent.putExtra("phone_number", phone)
            }
            startActivity(intent)
            dismiss()
        }

        // Step 2 views
        layoutStepOtp = v.findViewById(R.id.layoutStepOtp)
        btnBackToPhone = v.findViewById(R.id.btnBackToPhone)
        tvOtpSubtitlePhone = v.findViewById(R.id.tvOtpSubtitlePhone)
        etDigit1 = v.findViewById(R.id.etDigit1)
        etDigit2 = v.findViewById(R.id.etDigit2)
        etDigit3 = v.findViewById(R.id.etDigit3)
        etDigit4 = v.findViewById(R.id.etDigit4)
        tvResendTimer = v.findViewById(R.id.tvResendTimer)
        btnVerifyCode = v.findViewById(R.id.btnVerifyCode)
        tvVerifyBtnText = v.findViewById(R.id.tvVerifyBtnText)
        pbVerifyLoading = v.findViewById(R.id.pbVerifyLoading)

        // Step 3 views
        layoutStepDeviceLimit = v.findViewById(R.id.layoutStepDeviceLimit)
        btnBackFromDeviceLimit = v.findViewById(R.id.btnBackFromDeviceLimit)
        tvDeviceLimitTitle = v.findViewById(R.id.tvDeviceLimitTitle)
        tvDeviceLimitDesc = v.findViewById(R.id.tvDeviceLimitDesc)
        layoutDevicesContainer = v.findViewById(R.id.layoutDevicesContainer)
        pbDeviceActionLoading = v.findViewById(R.id.pbDeviceActionLoading)
        btnCancelDeviceLimit = v.findViewById(R.id.btnCancelDeviceLimit)

        // Returns to the code step without clearing the digit boxes or the cached device data.
        btnBackFromDeviceLimit.setOnClickListener {
            // Go back to the OTP step
            layoutStepDeviceLimit.visibility = View.GONE
            layoutStepOtp.visibility = View.VISIBLE
            updateSheetDismissibility(isStepDeviceLimit = false)
        }

        btnCancelDeviceLimit.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Replaces each ASCII digit with the Extended Arabic-Indic digit at the same index and leaves
     * every other character alone. For example, in 12:30 the colon is kept and only the digits
     * change.
     */
    private fun toPersianDigits(input: String): String {
        val enToPersian = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
        val sb = StringBuilder()
        for (char in input) {
            if (char in '0'..'9') {
                sb.append(enToPersian[char - '0'])
            } else {
                sb.append(char)
            }
        }
        return sb.toString()
    }

    /**
     * Applies the cancel and drag rules for the current step. The device step and the code step
     * both lock the sheet against drag, outside touch and cancel, but only the device step also
     * forces it expanded. The else branch reads layoutStepOtp, so callers must set visibilities
     * first. Nothing happens if the dialog is not a BottomSheetDialog.
     */
    private fun updateSheetDismissibility(isStepDeviceLimit: Boolean) {
        val bottomSheetDialog = dialog as? BottomSheetDialog ?: return
        if (isStepDeviceLimit) {
            // Device limit is critical: disable closing/canceling via drag or touch outside
            this.isCancelable = false
            bottomSheetDialog.setCanceledOnTouchOutside(false)
            bottomSheetDialog.behavior.apply {
                isDraggable = false
                isHideable = false
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        } else {
            // Adjust cancelation status based on current step
            if (layoutStepOtp.visibility == View.VISIBLE) {
                // OTP step is critical: prevent canceling via drag or touch outside
                this.isCancelable = false
                bottomSheetDialog.setCanceledOnTouchOutside(false)
                bottomSheetDialog.behavior.apply {
                    isDraggable = false
                    isHideable = false
                }
            } else {
                // Phone/Login step: allow easy dismissal
                this.isCancelable = true
                bottomSheetDialog.setCanceledOnTouchOutside(true)
                bottomSheetDialog.behavior.apply {
                    isDraggable = true
                    isHideable = true
                }
            }
        }
    }

    /**
     * Sets up the phone field's live formatting, the referral toggle and clear button, the send
     * button with its debounce and validation, the keyboard Done action and the guest skip.
     */
    private fun setupStepPhoneListeners() {
        // Maps Extended Arabic-Indic and Arabic-Indic digits to ASCII. The same table appears in
        // normalizeIranianPhone and verifyCode.
        val faToEnDigits = mapOf(
            '۰' to '0', '۱' to '1', '۲' to '2', '۳' to '3', '۴' to '4',
            '۵' to '5', '۶' to '6', '۷' to '7', '۸' to '8', '۹' to '9',
            '٠' to '0', '١' to '1', '٢' to '2', '٣' to '3', '٤' to '4',
            '٥' to '5', '٦' to '6', '٧' to '7', '٨' to '8', '٩' to '9'
        )

        etPhoneNumber.addTextChangedListener(object : TextWatcher {
            // Guards against re-entry. Replacing the text below fires afterTextChanged again, and
            // this flag makes that nested call return at once.
            private var isFormatting = false
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (isFormatting || s == null) return

                val input = s.toString()
                // selectionStart can be -1 when there is no selection, so it is clamped before
                // counting.
                val caretIndex = etPhoneNumber.selectionStart.coerceIn(0, input.length)
                // Counts digits, not characters, to the left of the caret. This lets the caret be
                // placed by digit position after spaces are inserted or removed.
                var digitsBeforeCaret = 0
                for (i in 0 until caretIndex) {
                    if (input[i].isDigit() || faToEnDigits.containsKey(input[i])) {
                        digitsBeforeCaret++
                    }
                }

                // Keeps only digits, converting mapped ones to ASCII; spaces, dashes and letters
                // are dropped.
                val normalized = input.mapNotNull { faToEnDigits[it] ?: it.takeIf { ch -> ch.isDigit() } }.joinToString("")
                var cleanNumber = normalized
                // Drops a leading country code 98 only when more than 10 digits are present. So
                // 989123456789 becomes 9123456789, while a shorter number starting with 98 is
                // kept.
                if (cleanNumber.startsWith("98") && cleanNumber.length > 10) {
                    cleanNumber = cleanNumber.substring(2)
                }

                // A leading 0 allows 11 digits grouped 4-3-4, such as 0912 345 6789; otherwise 10
                // digits grouped 3-3-4, such as 912 345 6789. Extra digits are cut off, and no
                // space follows the last digit, so the text never ends in a space.
                val masked = if (cleanNumber.startsWith("0")) {
                    val limit = cleanNumber.take(11)
                    buildString {
                        for (i in limit.indices) {
                            append(limit[i])
                            if ((i == 3 || i == 6) && i != limit.lastIndex) append(' ')
                        }
                    }
                } else {
                    val limit = cleanNumber.take(10)
                    buildString {
                        for (i in limit.indices) {
                            append(limit[i])
                            if ((i == 2 || i == 5) && i != limit.lastIndex) append(' ')
                        }
                    }
                }

                // Text is rewritten only when the mask differs, which also ends the cycle once the
                // text is already formatted.
                if (masked != input) {
                    isFormatting = true
                    s.replace(0, s.length, masked)
                    // Places the caret just after the digit whose count matches. Example: raw
                    // 09123 with the caret at the end has 5 digits before it; in 0912 3 the fifth
                    // digit is at index 5, so the caret goes to 6. If the count is never reached
                    // the caret goes to the end, and zero digits puts it at the start.
                    var newCaretIndex = masked.length
                    var seenDigits = 0
                    for (i in masked.indices) {
                        if (masked[i].isDigit()) seenDigits++
                        if (seenDigits == digitsBeforeCaret) {
                            newCaretIndex = i + 1
                            break
                        }
                    }
                    if (digitsBeforeCaret == 0) newCaretIndex = 0
                    etPhoneNumber.setSelection(newCaretIndex.coerceIn(0, masked.length))
                    isFormatting = false
                }

                // The border switches to the valid style only when the text normalizes to an
                // 11-digit number. Any edit also hides the non-member alert.
                val validPhone = normalizeIranianPhone(masked)
                if (validPhone != null) {
                    containerLoginPhone?.setBackgroundResource(R.drawable.bg_input_field_valid)
                } else {
                    containerLoginPhone?.setBackgroundResource(R.drawable.bg_login_input_field)
                }
                layoutNonMemberAlert?.visibility = View.GONE
            }
        })

        // Focusing the phone field scrolls the send button into view.
        etPhoneNumber.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                bringActiveFieldIntoView()
            }
        }

        // Toggle referral input layout
        layoutToggleReferral.setOnClickListener {
            // Each tap flips the referral box. Opening it also focuses the field, shows the
            // keyboard, and scrolls 100 ms later so the enlarged layout is measured first.
            if (layoutReferralInputContainer.visibility == View.VISIBLE) {
                layoutReferralInputContainer.visibility = View.GONE
                tvToggleReferralText.text = "کد معرف دارید؟"
            } else {
                layoutReferralInputContainer.visibility = View.VISIBLE
                tvToggleReferralText.text = "بستن کادر کد معرف"
                etAuthReferralCode.requestFocus()
                showKeyboard(etAuthReferralCode)
                authScrollView.postDelayed({
                    bringActiveFieldIntoView()
                }, 100)
            }
        }

        // Monitor referral code text to toggle clear icon visibility
        etAuthReferralCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The clear icon shows only while the code has non-space text.
                val txt = s?.toString()?.trim() ?: ""
                if (txt.isNotEmpty()) {
                    btnClearAuthReferral.visibility = View.VISIBLE
                } else {
                    btnClearAuthReferral.visibility = View.GONE
                }
            }
        })

        btnClearAuthReferral.setOnClickListener {
            etAuthReferralCode.text?.clear()
        }

        // Validate the phone number and request a verification code
        btnSendCode.setOnClickListener {
            // A tap is ignored within 2000 ms of the last accepted tap or while a send is already
            // running. The time is recorded before validation, so a rejected number also starts
            // the two-second wait.
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastSendOtpClickTime < 2000 || isSendingOtp) {
                return@setOnClickListener
            }
            lastSendOtpClickTime = currentTime

            val phone = etPhoneNumber.text.toString().trim()
            val cleanPhone = normalizeIranianPhone(phone)

            // An invalid number marks the field with the error background and stops before any
            // request is made.
            if (cleanPhone == null) {
                containerLoginPhone?.setBackgroundResource(R.drawable.bg_input_field_error)
                Toast.makeText(
                    context,
                    "لطفاً شماره موبایل معتبر (مانند ۰۹۱۲۳۴۵۶۷۸۹ یا ۹۱۲۳۴۵۶۷۸۹) وارد کنید.",
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            val text = etAuthReferralCode.text?.toString()?.trim() ?: ""
            // Example: ab followed by the Persian digits one and two is stored as AB12.
            enteredReferralCode = text.map { faToEnDigits[it] ?: it }.joinToString("").uppercase()

            // Send to server
            sendVerificationCode(cleanPhone)
        }

        // The keyboard Done action and a hardware Enter key-down both go through the send button's
        // handler and its checks.
        etPhoneNumber.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                btnSendCode.performClick()
                true
            } else {
                false
            }
        }

        // Guest skip marks the user as logged in under the fixed guest label and passes that label
        // to the callback. Without a context, only the dismiss happens.
        btnSkipGuest.setOnClickListener {
            context?.let {
                UserProfileManager.setLoggedIn(it, true, "مهمان")
                onLoginSuccess?.invoke("مهمان")
            }
            dismiss()
        }
    }

    /**
     * Returns the 11-digit 09 form or null. It maps Persian and Arabic-Indic digits, removes +98,
     * spaces, dashes and parentheses, then prefixes 0 to a 10-digit number starting with 9.
     * Example: +98 912-345-6789 becomes 9123456789 and then 09123456789.
     */
    private fun normalizeIranianPhone(rawPhone: String): String? {
        val faToEnDigits = mapOf(
            '۰' to '0', '۱' to '1', '۲' to '2', '۳' to '3', '۴' to '4',
            '۵' to '5', '۶' to '6', '۷' to '7', '۸' to '8', '۹' to '9',
            '٠' to '0', '١' to '1', '٢' to '2', '٣' to '3', '٤' to '4',
            '٥' to '5', '٦' to '6', '٧' to '7', '٨' to '8', '٩' to '9'
        )
        val enNumber = rawPhone.map { faToEnDigits[it] ?: it }.joinToString("")
        var digitsOnly = enNumber
            .replace("+98", "")
            .replace(" ", "")
            .replace("-", "")
            .replace("(", "")
            .replace(")", "")
            .trim()

        if (digitsOnly.length == 10 && digitsOnly.startsWith("9")) {
            digitsOnly = "0" + digitsOnly
        }

        // Standard national format is 11 digits: 09xxxxxxxxx
        return if (digitsOnly.length == 11 && digitsOnly.startsWith("09")) {
            digitsOnly
        } else {
            null
        }
    }

    /**
     * Stores the number for later steps and for the cache, shows the spinner, and launches the
     * send request. The resend link calls this too, with the stored number.
     */
    private fun sendVerificationCode(phone: String) {
        enteredPhoneNumber = phone
        cachedPhoneNumber = phone
        isSendingOtp = true
        setSendLoading(true)
        layoutNonMemberAlert?.visibility = View.GONE

        // Call Retrofit API
        lifecycleScope.launch {
            try {
                // An unavailable context sends an empty device id.
                val deviceId = context?.let { UserProfileManager.getDeviceIdentifier(it) } ?: ""
                val intent = if (isSignUpMode) "register" else "login"
                val response = ApiClient.service.sendOtp(phone, intent, deviceId)
                // Loading is cleared before the response is examined, so every path that does not
                // throw re-enables the button.
                isSendingOtp = false
                setSendLoading(false)

                val body = response.body()
                val httpCode = response.code()
                
                // Extract error message from either body or errorBody
                var errorMessage = body?.message
                if (errorMessage.isNullOrBlank()) {
                    try {
                        val errBodyString = response.errorBody()?.string()
                        if (!errBodyString.isNullOrBlank()) {
                            val obj = JSONObject(errBodyString)
                            val extracted = obj.optString("message")
                            errorMessage = if (extracted.isNotBlank()) extracted else null
                        }
                    } catch (e: Exception) {
                        // Ignore parsing exceptions
                    }
                }

                // Success needs both an HTTP success code and a body status of success; anything
                // else is treated as an error.
                if (response.isSuccessful && body?.status == "success") {
                    // Transition to 4-digit OTP entry step
                    switchToOtpStep()
                } else {
                    // A 404, or an errorCode of user_not_found, shows the inline alert with the
                    // sign-up link instead of a toast. A 429 gets a long toast, and every other
                    // failure gets a short one.
                    if (httpCode == 404 || body?.errorCode == "user_not_found") {
                        // Non-member warning
                        containerLoginPhone?.setBackgroundResource(R.drawable.bg_input_field_error)
                        layoutNonMemberAlert?.visibility = View.VISIBLE
                        
                        authScrollView.postDelayed({ bringActiveFieldIntoView() }, 100)
                    } else if (httpCode == 429) {
                        Toast.makeText(
                            context,
                            errorMessage ?: "تعداد درخواست\u200cهای پیامک بیش از حد مجاز است. لطفاً بعداً تلاش فرمایید.",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Toast.makeText(
                            context,
                            errorMessage ?: "خطا در ارسال کد تأیید. لطفاً مجدداً تلاش کنید.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                // A request that throws, such as on a network failure, resets the same flags that
                // a response does.
                isSendingOtp = false
                setSendLoading(false)
                Toast.makeText(context, "خطا در برقراری ارتباط با سرور.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Groups digits for the subtitle. Eleven digits starting with 0 become 4-3-4 (0912 345 6789),
     * any 10 digits become 3-3-4, and anything else is shown unchanged. Non-digit characters are
     * removed before the length checks.
     */
    private fun formatPhoneDisplay(phone: String): String {
        val englishOnly = phone.filter { it.isDigit() }
        return when {
            englishOnly.startsWith("0") && englishOnly.length == 11 -> {
                englishOnly.substring(0, 4) + " " + englishOnly.substring(4, 7) + " " + englishOnly.substring(7)
            }
            englishOnly.length == 10 -> {
                englishOnly.substring(0, 3) + " " + englishOnly.substring(3, 6) + " " + englishOnly.substring(6)
            }
            else -> {
                phone
            }
        }
    }

    /**
     * Shows the code step, locks the sheet, fills in the phone subtitle, empties the boxes and
     * restarts the 60-second timer, then focuses the first box after 150 ms. A successful resend
     * calls this again, which clears any partly typed code.
     */
    private fun switchToOtpStep() {
        layoutStepPhone.visibility = View.GONE
        layoutStepOtp.visibility = View.VISIBLE
        updateSheetDismissibility(isStepDeviceLimit = false)

        // Phone digits wrapped in left-to-right marks inside the RTL sentence
        val formattedPhone = formatPhoneDisplay(enteredPhoneNumber)
        tvOtpSubtitlePhone.text = "کد تأیید به شماره \u200e$formattedPhone\u200e ارسال شد"

        clearOtpBoxes()
        startResendTimer()

        etDigit1.postDelayed({
            showKeyboard(etDigit1)
            bringActiveFieldIntoView()
        }, 150)
    }

    /**
     * Stops the resend countdown, shows the phone step again and unlocks the sheet. The typed
     * number stays in the field.
     */
    private fun switchToPhoneStep() {
        resendTimer?.cancel()
        layoutStepOtp.visibility = View.GONE
        layoutStepPhone.visibility = View.VISIBLE
        updateSheetDismissibility(isStepDeviceLimit = false)

        etPhoneNumber.postDelayed({
            showKeyboard(etPhoneNumber)
            bringActiveFieldIntoView()
        }, 150)
    }

    /**
     * Clearing fires each box's watcher with empty text, which does nothing, so no focus moves and
     * no verification starts.
     */
    private fun clearOtpBoxes() {
        etDigit1.setText("")
        etDigit2.setText("")
        etDigit3.setText("")
        etDigit4.setText("")
    }

    /**
     * Links the four single-digit boxes. Filling one moves focus forward, filling the last while
     * all four are set starts verification, and delete on an empty box steps back.
     */
    private fun setupOtpInputListeners() {
        btnBackToPhone.setOnClickListener {
            switchToPhoneStep()
        }

        val digitInputs = listOf(etDigit1, etDigit2, etDigit3, etDigit4)

        digitInputs.forEach { digitInput ->
            digitInput.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    bringActiveFieldIntoView()
                }
            }
        }

        for (i in digitInputs.indices) {
            val currentEditText = digitInputs[i]
            val nextEditText = digitInputs.getOrNull(i + 1)
            val prevEditText = digitInputs.getOrNull(i - 1)

            currentEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val text = s.toString()
                    if (text.isNotEmpty()) {
                        if (nextEditText != null) {
                            val nextText = nextEditText.text.toString()
                            // Focus moves only when the next box is empty or its caret is at the
                            // start, placing the caret after any digit already there.
                            if (nextText.isEmpty() || nextEditText.selectionStart == 0) {
                                nextEditText.requestFocus()
                                nextEditText.setSelection(nextText.length)
                                bringActiveFieldIntoView()
                            }
                        } else {
                            // Check if all are filled -> auto verify
                            val allFilled = digitInputs.all { it.text.isNotEmpty() }
                            if (allFilled) {
                                verifyCode()
                            }
                        }
                    }
                }
            })

            currentEditText.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                    // Delete on an empty box moves focus to the previous box and clears it.
                    // Returning false otherwise lets the key delete the box's own digit.
                    if (currentEditText.text.isEmpty() && prevEditText != null) {
                        prevEditText.requestFocus()
                        prevEditText.setText("")
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
        }

        btnVerifyCode.setOnClickListener {
            verifyCode()
        }

        // Taps do nothing until the countdown has finished; a resend then goes through the same
        // send path.
        tvResendTimer.setOnClickListener {
            if (canResend && !isSendingOtp) {
                // Resend OTP
                sendVerificationCode(enteredPhoneNumber)
            }
        }
    }

    /**
     * Starts a 60-second countdown that ticks every second. Example: 42500 ms left shows 42;
     * values under 10 get a leading zero, so 7 seconds shows 07. When it finishes, the link text
     * and color change and resends are allowed.
     */
    private fun startResendTimer() {
        canResend = false
        resendTimer?.cancel()

        resendTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val secs = millisUntilFinished / 1000
                val secsFormatted = if (secs < 10) "0$secs" else "$secs"
                tvResendTimer.text = "ارسال مجدد کد تا ۰۰:$secsFormatted"
                tvResendTimer.setTextColor(resources.getColor(R.color.text_muted, null))
            }

            override fun onFinish() {
                canResend = true
                tvResendTimer.text = "ارسال مجدد کد تأیید (پیامک)"
                tvResendTimer.setTextColor(resources.getColor(R.color.coral_accent, null))
            }
        }.start()
    }

    /**
     * Joins the four boxes, maps non-ASCII digits, and rejects fewer than 4 characters with a
     * toast. Otherwise it sends the code with the device id, model and referral code. A status of
     * success logs in, device_limit_exceeded opens the device step, and anything else shows the
     * server message or fixed text and empties the boxes.
     */
    internal fun verifyCode() {
        val faToEnDigits = mapOf(
            '۰' to '0', '۱' to '1', '۲' to '2', '۳' to '3', '۴' to '4',
            '۵' to '5', '۶' to '6', '۷' to '7', '۸' to '8', '۹' to '9',
            '٠' to '0', '١' to '1', '٢' to '2', '٣' to '3', '٤' to '4',
            '٥' to '5', '٦' to '6', '٧' to '7', '٨' to '8', '٩' to '9'
        )
        val code = "${etDigit1.text}${etDigit2.text}${etDigit3.text}${etDigit4.text}".trim()
        val cleanCode = code.map { faToEnDigits[it] ?: it }.joinToString("")
        if (cleanCode.length < 4) {
            Toast.makeText(context, "لطفاً هر ۴ رقم کد تأیید را وارد کنید.", Toast.LENGTH_SHORT).show()
            return
        }
        lastEnteredCode = cleanCode

        setVerifyLoading(true)

        // Loading is cleared once the request returns or throws, before the result is checked.
        lifecycleScope.launch {
            // A failed request is treated like a rejected code
            val response = try {
                val deviceId = context?.let { UserProfileManager.getDeviceIdentifier(it) } ?: ""
                val deviceModel = UserProfileManager.getDeviceModel()
                
                ApiClient.service.verifyOtp(
                    phone = enteredPhoneNumber,
                    code = cleanCode,
                    deviceId = deviceId,
                    deviceModel = deviceModel,
                    referredByCode = enteredReferralCode
                )
            } catch (e: Exception) {
                null
            }
            val body = response?.body()

            setVerifyLoading(false)

            if (response != null && response.isSuccessful && body?.status == "success") {
                // The cache is cleared first so a later sheet does not reopen this login's state.
                // The remaining success work, including dismiss, runs only while a context is
                // available.
                clearCachedAuthState()
                // Persist session locally and record phone number
                context?.let { c ->
                    UserProfileManager.setLoggedIn(c, true, enteredPhoneNumber)
                    PlaybackProgressManager.syncAllUserHistory(c)
                    Toast.makeText(c, "خوش آمدید! ورود با موفقیت انجام شد.", Toast.LENGTH_LONG).show()

                    // Redeem referral code if one was entered
                    if (enteredReferralCode.isNotBlank() && enteredPhoneNumber != "مهمان") {
                        // Redemption runs in a separate coroutine on the IO dispatcher and is not
                        // awaited, so the callback and dismiss happen without waiting for it. The
                        // code and phone are copied into locals before launching.
                        val referralCode = enteredReferralCode
                        val phone = enteredPhoneNumber
                        lifecycleScope.launch(Dispatchers.IO) {
                            try {
                                ApiClient.service.applyReferralCode(referralCode, phone)
                            } catch (e: Exception) {
                                // Redemption failures do not block login
                            }
                        }
                    }

                    // Prevent double prompt for logged-in users
                    UserProfileManager.setPromptedReferral(c, true)

                    onLoginSuccess?.invoke(enteredPhoneNumber)
                    dismiss()
                }
            } else if (response != null && response.isSuccessful && body?.status == "device_limit_exceeded") {
                // Show Device Limit Step with dynamic device list
                showDeviceLimitStep(cleanCode, body?.activeDevices ?: emptyList(), body?.maxAllowed ?: 2)
            } else {
                // Incorrect or expired code
                val message = body?.message
                // A failed request, a missing body and a rejected code all end here; the fixed
                // text is shown unless the body carries a message.
                Toast.makeText(
                    context,
                    if (message.isNullOrBlank()) "کد تأیید وارد شده نادرست است. لطفاً مجدداً بررسی فرمایید." else message,
                    Toast.LENGTH_SHORT
                ).show()

                // Clear digits for re-entry
                clearOtpBoxes()
                etDigit1.requestFocus()
            }
        }
    }

    /**
     * Switches to the device step, locks the sheet, and records the code, devices, limit and time
     * in the companion cache for a later restore. It then sets the texts and rebuilds one card per
     * device, each with a button that retries the code while signing out that device.
     */
    private fun showDeviceLimitStep(code: String, devices: List<ActiveDeviceItem>, maxAllowed: Int) {
        layoutStepPhone.visibility = View.GONE
        layoutStepOtp.visibility = View.GONE
        layoutStepDeviceLimit.visibility = View.VISIBLE
        updateSheetDismissibility(isStepDeviceLimit = true)

        // Store state in the in-memory cache
        cachedDeviceLimitCode = code
        cachedActiveDevices = devices
        cachedMaxAllowed = maxAllowed
        cachedDeviceLimitTimestamp = System.currentTimeMillis()

        // If the font cannot be loaded, the default typeface is kept.
        val fontPeyda = try {
            ResourcesCompat.getFont(requireContext(), R.font.peyda)
        } catch (e: Exception) { null }

        if (fontPeyda != null) {
            tvDeviceLimitTitle.typeface = fontPeyda
            tvDeviceLimitDesc.typeface = fontPeyda
            btnCancelDeviceLimit.typeface = fontPeyda
        }

        // Set combined descriptive text
        tvDeviceLimitTitle.text = "تکمیل ظرفیت دستگاه\u200cهای متصل"
        // The limit is shown through toPersianDigits, so its digits match the surrounding text.
        tvDeviceLimitDesc.text = "حساب شما امکان اتصال هم\u200cزمان به حداکثر ${toPersianDigits(maxAllowed.toString())} دستگاه را دارد. برای ورود با این گوشی جدید، لطفاً یکی از دستگاه\u200cهای قبلی را جهت خروج و جایگزینی انتخاب فرمایید:"

        // Dynamically populate device cards
        layoutDevicesContainer.removeAllViews()
        // The container is emptied before this return, so a missing context leaves the list blank
        // rather than stale.
        val context = context ?: return
        val inflater = LayoutInflater.from(context)

        for (device in devices) {
            val itemView = inflater.inflate(R.layout.item_auth_active_device, layoutDevicesContainer, false)

            val tvModel = itemView.findViewById<TextView>(R.id.tvDeviceItemModel)
            val tvLastSeen = itemView.findViewById<TextView>(R.id.tvDeviceItemLastSeen)
            val btnDisconnect = itemView.findViewById<TextView>(R.id.btnDeviceItemDisconnect)

            if (fontPeyda != null) {
                tvModel.typeface = fontPeyda
                tvLastSeen.typeface = fontPeyda
                btnDisconnect.typeface = fontPeyda
            }

            // Format model name
            val deviceModelText = device.deviceModel?.takeIf { it.isNotBlank() } ?: device.deviceId.take(20)
            // Uses the model name when it is not blank; otherwise it shows up to the first 20
            // characters of the device id.
            tvModel.text = deviceModelText
            tvModel.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            tvModel.gravity = Gravity.START or Gravity.CENTER_VERTICAL

            // Format activity time with Persian digits
            val rawSeen = device.lastSeen
            // A null lastSeen shows fixed text; otherwise its digits are converted and the other
            // characters kept.
            val lastSeenStr = if (rawSeen != null) toPersianDigits(rawSeen) else "به تازگی"
            tvLastSeen.text = "آخرین فعالیت: $lastSeenStr"
            tvLastSeen.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            tvLastSeen.gravity = Gravity.START or Gravity.CENTER_VERTICAL

            btnDisconnect.text = "خروج و ورود"
            // Each card's button captures that card's device id together with the code that was
            // verified.
            btnDisconnect.setOnClickListener {
                disconnectAndLogin(code, device.deviceId)
            }

            layoutDevicesContainer.addView(itemView)
        }
    }

    /**
     * Repeats verifyOtp with the same code and the chosen device id in disconnectDeviceId, showing
     * a spinner meanwhile. Only a status of success finishes login, using the same steps as
     * verifyCode minus referral redemption. Any other result, including a thrown request, shows a
     * toast and leaves the device list in place.
     */
    private fun disconnectAndLogin(code: String, targetDeviceId: String) {
        pbDeviceActionLoading.visibility = View.VISIBLE

        lifecycleScope.launch {
            val response = try {
                val deviceId = context?.let { UserProfileManager.getDeviceIdentifier(it) } ?: ""
                val deviceModel = UserProfileManager.getDeviceModel()
                
                ApiClient.service.verifyOtp(
                    phone = enteredPhoneNumber,
                    code = code,
                    deviceId = deviceId,
                    deviceModel = deviceModel,
                    disconnectDeviceId = targetDeviceId,
                    referredByCode = enteredReferralCode
                )
            } catch (e: Exception) {
                null
            }
            val body = response?.body()

            pbDeviceActionLoading.visibility = View.GONE

            if (response != null && response.isSuccessful && body?.status == "success") {
                clearCachedAuthState()
                context?.let { c ->
                    UserProfileManager.setLoggedIn(c, true, enteredPhoneNumber)
                    PlaybackProgressManager.syncAllUserHistory(c)
                    Toast.makeText(c, "دستگاه قبلی با موفقیت خارج شد و به حساب خود وارد شدید.", Toast.LENGTH_LONG).show()

                    UserProfileManager.setPromptedReferral(c, true)

                    onLoginSuccess?.invoke(enteredPhoneNumber)
                    dismiss()
                }
            } else {
                val message = body?.message
                Toast.makeText(
                    context,
                    if (message.isNullOrBlank()) "خطا در خروج دستگاه قبلی و ورود" else message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Swaps the send label for a spinner and disables the button while loading, and reverses both
     * when done.
     */
    private fun setSendLoading(loading: Boolean) {
        if (loading) {
            tvSendCodeBtnText.visibility = View.GONE
            pbSendLoading.visibility = View.VISIBLE
            btnSendCode.isEnabled = false
        } else {
            tvSendCodeBtnText.visibility = View.VISIBLE
            pbSendLoading.visibility = View.GONE
            btnSendCode.isEnabled = true
        }
    }

    /**
     * Same swap for the verify button, so a second tap cannot start another verification while one
     * is running.
     */
    private fun setVerifyLoading(loading: Boolean) {
        if (loading) {
            tvVerifyBtnText.visibility = View.GONE
            pbVerifyLoading.visibility = View.VISIBLE
            btnVerifyCode.isEnabled = false
        } else {
            tvVerifyBtnText.visibility = View.VISIBLE
            pbVerifyLoading.visibility = View.GONE
            btnVerifyCode.isEnabled = true
        }
    }

    /**
     * Scrolls so the current step's action button is on screen: the verify button on the code
     * step, and the send button otherwise. It returns early if called before initViews set the
     * scroll view, and posts the work so it runs after pending layout.
     */
    private fun bringActiveFieldIntoView() {
        if (!::authScrollView.isInitialized) return
        authScrollView.post {
            val target = if (layoutStepOtp.visibility == View.VISIBLE) btnVerifyCode else btnSendCode
            val r = Rect(0, 0, target.width, target.height)
            target.requestRectangleOnScreen(r, false)
        }
    }

    /**
     * Focuses the view and asks for the keyboard twice, through InputMethodManager and through the
     * dialog window's insets controller. Either is skipped when unavailable.
     */
    private fun showKeyboard(target: View) {
        target.requestFocus()
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT)

        // Also show the IME through the dialog window's insets controller
        dialog?.window?.let { window ->
            val windowInsetsController = WindowCompat.getInsetsController(window, target)
            windowInsetsController.show(WindowInsetsCompat.Type.ime())
        }
    }

    /**
     * Hides the keyboard through the window's insets controller and through InputMethodManager. It
     * uses the focused view's window token, or the root view's when nothing is focused.
     */
    private fun hideKeyboard() {
        // Hide the system IME window
        dialog?.window?.let { window ->
            WindowCompat.getInsetsController(window, window.decorView).hide(WindowInsetsCompat.Type.ime())
        }

        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        val focusedView = dialog?.currentFocus ?: view
        if (focusedView != null) {
            imm?.hideSoftInputFromWindow(focusedView.windowToken, 0)
        }
    }

    /**
     * Hides the keyboard before the dialog closes, so every dismiss path removes it, including
     * success, guest skip and cancel.
     */
    override fun dismiss() {
        hideKeyboard()
        super.dismiss()
    }

    /**
     * Cancels the countdown so no further ticks update the text view after the view is destroyed.
     */
    override fun onDestroyView() {
        hideKeyboard()
        super.onDestroyView()
        resendTimer?.cancel()
    }
}
