/*
 * Shows a bottom sheet where the user enters a four-digit SMS code to finish sign-up for the phone
 * number, full name and referral code passed in at creation. Four single-character fields move
 * focus forward as digits are typed and step back on delete. Filling the last field, or tapping
 * the verify button, sends the normalized code to the verify endpoint. On success it marks the
 * user as logged in, syncs playback history, plays a short per-digit animation, then calls the
 * success callback and dismisses. A 60-second countdown gates the resend link, and isVerifying,
 * changed only through setLoading, keeps overlapping verify requests from starting.
 */
package com.ralnemex.ui.login

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.util.BottomSheetHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject

class SignUpOtpBottomSheet : BottomSheetDialogFragment() {

    private lateinit var btnBackFromOtp: ImageView
    private lateinit var tvSignUpOtpSubtitle: TextView
    private lateinit var etDigit1: EditText
    private lateinit var etDigit2: EditText
    private lateinit var etDigit3: EditText
    private lateinit var etDigit4: EditText
    private lateinit var tvSignUpResendTimer: TextView
    private lateinit var btnSignUpVerifyCode: FrameLayout
    private lateinit var tvSignUpVerifyBtnText: TextView
    private lateinit var pbSignUpVerifyLoading: ProgressBar

    /**
     * Held so that a restart or onDestroyView can cancel the running countdown before it ticks
     * again.
     */
    private var resendTimer: CountDownTimer? = null
    /**
     * True only after a countdown finishes; the resend link ignores taps while this is false.
     */
    private var canResend: Boolean = false
    private var isVerifying: Boolean = false
    /**
     * Wall-clock time of the last accepted verify tap; later taps within 1500 ms of it are
     * dropped.
     */
    private var lastVerifyClickTime: Long = 0

    /**
     * Filled from the arguments in onCreate; empty string when an argument is missing.
     */
    private var phoneNumber: String = ""
    private var fullName: String = ""
    private var referralCode: String = ""

    /**
     * Invoked after the success animation, so it must be assigned before a verification can
     * succeed; newInstance assigns it.
     */
    lateinit var onRegistrationSuccess: () -> Unit

    companion object {
        private const val ARG_PHONE = "arg_phone"
        private const val ARG_FULL_NAME = "arg_full_name"
        private const val ARG_REFERRAL = "arg_referral"

        /**
         * The three strings go into the arguments bundle for onCreate to read back, while the
         * callback is assigned straight to the property.
         */
        fun newInstance(phoneNumber: String, fullName: String, referralCode: String, onSuccess: () -> Unit): SignUpOtpBottomSheet {
            val fragment = SignUpOtpBottomSheet()
            val args = Bundle()
            args.putString(ARG_PHONE, phoneNumber)
            args.putString(ARG_FULL_NAME, fullName)
            args.putString(ARG_REFERRAL, referralCode)
            fragment.arguments = args
            fragment.onRegistrationSuccess = onSuccess
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        phoneNumber = arguments?.getString(ARG_PHONE) ?: ""
        fullName = arguments?.getString(ARG_FULL_NAME) ?: ""
        referralCode = arguments?.getString(ARG_REFERRAL) ?: ""
        // setStyle runs here because it has to take effect before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.PeydaBottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_sign_up_otp, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // ADJUST_RESIZE lets the window shrink when the keyboard opens, so the digit fields and
        // button stay above it.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        BottomSheetHelper.applyBackdropDim(dialog)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Forces right-to-left layout whatever the device locale, matching the Persian text.
        view.layoutDirection = View.LAYOUT_DIRECTION_RTL

        (dialog as? BottomSheetDialog)?.let { bsd ->
            BottomSheetHelper.configureEdgeToEdge(bsd, view, 0.85f, 0.85f, true, handleImeInsets = true)
        }

        // Views must be bound before setupDigitInputs and startResendTimer touch them.
        initViews(view)
        setupDigitInputs()
        startResendTimer()

        val formattedPhone = formatPhoneDisplay(phoneNumber)
        // Left-to-right marks keep the phone number readable inside the RTL sentence
        tvSignUpOtpSubtitle.text = "کد تأیید به شماره \u200e$formattedPhone\u200e ارسال شد"

        // Posted with a 200 ms delay so the keyboard request runs after the sheet is shown, rather
        // than during onViewCreated.
        etDigit1.postDelayed({ showKeyboard(etDigit1) }, 200)
    }

    private fun initViews(root: View) {
        btnBackFromOtp = root.findViewById(R.id.btnBackFromOtp)
        tvSignUpOtpSubtitle = root.findViewById(R.id.tvSignUpOtpSubtitle)
        etDigit1 = root.findViewById(R.id.etDigit1)
        etDigit2 = root.findViewById(R.id.etDigit2)
        etDigit3 = root.findViewById(R.id.etDigit3)
        etDigit4 = root.findViewById(R.id.etDigit4)
        tvSignUpResendTimer = root.findViewById(R.id.tvSignUpResendTimer)
        btnSignUpVerifyCode = root.findViewById(R.id.btnSignUpVerifyCode)
        tvSignUpVerifyBtnText = root.findViewById(R.id.tvSignUpVerifyBtnText)
        pbSignUpVerifyLoading = root.findViewById(R.id.pbSignUpVerifyLoading)

        btnBackFromOtp.setOnClickListener { dismiss() }
        
        // Example: after a tap accepted at 10 000 ms, a tap at 11 000 ms is dropped because the
        // gap of 1000 is under 1500. A tap at 11 600 ms goes through unless a request is still
        // running.
        btnSignUpVerifyCode.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - lastVerifyClickTime < 1500 || isVerifying) return@setOnClickListener
            lastVerifyClickTime = now
            verifyOtpCode()
        }

        tvSignUpResendTimer.setOnClickListener {
            if (canResend) {
                resendVerificationCode()
            }
        }
    }

    private fun setupDigitInputs() {
        val ets = listOf(etDigit1, etDigit2, etDigit3, etDigit4)
        // getOrNull gives a null prev for the first box and a null next for the last, so edge
        // boxes never step past the ends.
        for (i in ets.indices) {
            val current = ets[i]
            val next = ets.getOrNull(i + 1)
            val prev = ets.getOrNull(i - 1)

            current.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Only a length of exactly one counts. Clearing a box (length 0) does nothing. In
                // the last box a digit starts verification instead of moving focus, but not while
                // a request is running.
                override fun afterTextChanged(s: Editable?) {
                    if (s?.length == 1) {
                        if (next != null) {
                            next.requestFocus()
                        } else if (!isVerifying) {
                            verifyOtpCode()
                        }
                    }
                }
            })

            // Delete on an empty box moves to the previous box, clears it and consumes the key by
            // returning true. Delete on a filled box returns false, so the field erases its own
            // character.
            current.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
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

    fun verifyOtpCode() {
        // Persian and Arabic-Indic digits are normalized to ASCII digits
        val persianDigits = mapOf(
            '۰' to '0', '۱' to '1', '۲' to '2', '۳' to '3', '۴' to '4',
            '۵' to '5', '۶' to '6', '۷' to '7', '۸' to '8', '۹' to '9',
            '٠' to '0', '١' to '1', '٢' to '2', '٣' to '3', '٤' to '4',
            '٥' to '5', '٦' to '6', '٧' to '7', '٨' to '8', '٩' to '9'
        )

        // Boxes are joined in order; trim only removes surrounding whitespace, so a box holding a
        // space can shorten the code below four characters.
        val rawOtp = "${etDigit1.text}${etDigit2.text}${etDigit3.text}${etDigit4.text}".trim()
        // Characters missing from the map pass through unchanged, so "۱2٣4" becomes "1234".
        val normalizedOtp = rawOtp.map { persianDigits[it] ?: it }.joinToString("")

        // Only the length is checked; non-digit characters are still sent as typed.
        if (normalizedOtp.length < 4) {
            Toast.makeText(context, "لطفاً هر ۴ رقم کد تأیید را وارد کنید.", Toast.LENGTH_SHORT).show()
            return
        }

        setLoading(true)
        lifecycleScope.launch {
            var verified = false
            // The try expression yields the error message to show. It is null on success, the
            // server's message (possibly null) on a non-success reply, or a fixed connection
            // message on any exception.
            val message: String? = try {
                // Falls back to an empty device identifier when the fragment has no context.
                val deviceId = context?.let { UserProfileManager.getDeviceIdentifier(it) } ?: ""
                val deviceModel = UserProfileManager.getDeviceModel()

                val response = ApiClient.service.verifyOtp(
                    phone = phoneNumber,
                    code = normalizedOtp,
                    deviceId = deviceId,
                    deviceModel = deviceModel,
                    fullName = fullName,
                    referredByCode = referralCode
                )
                val data = response.body()
                // Needs both an HTTP success code and a body status of "success"; a successful
                // response with any other status counts as a failure.
                if (response.isSuccessful && data?.status == "success") {
                    verified = true
                    null
                } else {
                    data?.message
                }
            } catch (e: Exception) {
                "خطا در برقراری ارتباط با سرور."
            }

            // Cleared before branching, so the button is re-enabled on failure and isVerifying is
            // false in both cases.
            setLoading(false)
            if (verified) {
                // Without a context the login is not recorded and the callback does not run.
                val ctx = context ?: return@launch
                UserProfileManager.setLoggedIn(ctx, true, phoneNumber)
                PlaybackProgressManager.syncAllUserHistory(ctx)

                playSuccessOtpAnimation {
                    if (::onRegistrationSuccess.isInitialized) onRegistrationSuccess()
                    dismiss()
                }
            } else {
                // A null or blank server message falls back to the generic wrong-or-expired text.
                val errMsg = message?.takeIf { it.isNotBlank() } ?: "کد تأیید وارد شده نادرست یا منقضی است."
                Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show()
                // Clearing fires the watchers with empty text, which neither moves focus nor
                // verifies; focus then returns to the first box.
                clearOtpBoxes()
                // Turns the cursors back on, since the success animation path hides them.
                listOf(etDigit1, etDigit2, etDigit3, etDigit4).forEach { it.isCursorVisible = true }
                etDigit1.requestFocus()
            }
        }
    }

    private fun playSuccessOtpAnimation(onComplete: () -> Unit) {
        val ets = listOf(etDigit1, etDigit2, etDigit3, etDigit4)
        
        // Hides the keyboard with whichever window token is available: the focused view in the
        // dialog first, otherwise the fragment's root view.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        val token = dialog?.currentFocus?.windowToken ?: view?.windowToken
        imm?.hideSoftInputFromWindow(token, 0)
        
        ets.forEach { 
            it.isCursorVisible = false
            it.clearFocus() 
        }
        
        // Boxes start at 0, 120, 240 and 360 ms. Each one scales up for 120 ms and back down for
        // 100 ms.
        val delayPerDigit = 120L
        ets.forEachIndexed { index, editText ->
            editText.postDelayed({
                editText.setBackgroundResource(R.drawable.bg_input_field_valid)
                editText.animate()
                    .scaleX(1.15f).scaleY(1.15f)
                    .setDuration(120)
                    .withEndAction {
                        editText.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                    }.start()
            }, index * delayPerDigit)
        }
        
        // With four boxes this is 4 × 120 + 180 = 660 ms. That is after the last box finishes at
        // 360 + 120 + 100 = 580 ms, so the callback runs once every animation is done.
        val totalDuration = (ets.size * delayPerDigit) + 180L
        etDigit1.postDelayed({
            onComplete()
        }, totalDuration)
    }

    private fun resendVerificationCode() {
        // Cleared before the request so repeated taps while it runs do nothing; only a finished
        // countdown sets it back.
        canResend = false
        tvSignUpResendTimer.text = "در حال ارسال پیامک..."
        tvSignUpResendTimer.setTextColor(resources.getColor(R.color.text_muted, null))

        lifecycleScope.launch {
            val ctx = context
            try {
                val deviceId = ctx?.let { UserProfileManager.getDeviceIdentifier(it) } ?: ""
                val response = ApiClient.service.sendOtp(
                    mobile = phoneNumber, 
                    context = "register", 
                    deviceIdentifier = deviceId
                )
                val data = response.body()
                // Takes the message from the parsed body first. If that is missing or blank, the
                // raw error body is read as JSON for a "message" field, and any failure there
                // leaves errMsg unchanged.
                var errMsg: String? = data?.message

                if (errMsg.isNullOrBlank()) {
                    try {
                        val errBodyRaw = response.errorBody()?.string()
                        if (!errBodyRaw.isNullOrBlank()) {
                            val parsed = JSONObject(errBodyRaw).optString("message")
                            errMsg = if (parsed.isNotBlank()) parsed else null
                        }
                    } catch (_: Exception) {}
                }

                if (response.isSuccessful && data?.status == "success") {
                    Toast.makeText(ctx, "کد تأیید جدید مجدداً ارسال گردید.", Toast.LENGTH_SHORT).show()
                    startResendTimer()
                } else if (response.code() == 429) {
                    Toast.makeText(ctx, errMsg ?: "تعداد درخواست\u200cهای پیامک بیش از حد مجاز است.", Toast.LENGTH_LONG).show()
                    tvSignUpResendTimer.text = "ارسال مجدد مسدود است"
                } else {
                    Toast.makeText(ctx, errMsg ?: "خطا در ارسال مجدد کد.", Toast.LENGTH_SHORT).show()
                    // Other failures restart the 60-second countdown so the user can retry after
                    // it.
                    startResendTimer()
                }
            } catch (e: Exception) {
                // Closing the sheet cancels the request; no countdown starts for a sheet that is gone.
                if (e is CancellationException) throw e
                Toast.makeText(ctx, "خطا در اتصال به سرور.", Toast.LENGTH_SHORT).show()
                startResendTimer()
            }
        }
    }

    private fun startResendTimer() {
        canResend = false
        resendTimer?.cancel()
        // Runs for 60 000 ms and ticks about once per second.
        resendTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down, so 5 800 ms shows as 5, padded to "05".
                val seconds = millisUntilFinished / 1000
                tvSignUpResendTimer.text = "ارسال مجدد کد تا ۰۰:${if (seconds < 10) "0$seconds" else "$seconds"}"
                tvSignUpResendTimer.setTextColor(resources.getColor(R.color.text_muted, null))
            }

            override fun onFinish() {
                // The only place that sets canResend back to true.
                canResend = true
                tvSignUpResendTimer.text = "ارسال مجدد کد تأیید (پیامک)"
                tvSignUpResendTimer.setTextColor(resources.getColor(R.color.coral_accent, null))
            }
        }.start()
    }

    private fun clearOtpBoxes() {
        etDigit1.setText("")
        etDigit2.setText("")
        etDigit3.setText("")
        etDigit4.setText("")
    }

    /**
     * Keeps isVerifying and the button's enabled state, spinner and label in step. The label uses
     * INVISIBLE rather than GONE so the button keeps its size while the spinner shows.
     */
    private fun setLoading(loading: Boolean) {
        isVerifying = loading
        btnSignUpVerifyCode.isEnabled = !loading
        pbSignUpVerifyLoading.visibility = if (loading) View.VISIBLE else View.GONE
        tvSignUpVerifyBtnText.visibility = if (loading) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Example: "09123456789" (11 digits starting with 0) becomes "0912 345 6789", and the 10-digit
     * "9123456789" becomes "912 345 6789".
     */
    private fun formatPhoneDisplay(phone: String): String {
        val digits = phone.filter { it.isDigit() }
        return if (digits.startsWith("0") && digits.length == 11) {
            "${digits.substring(0, 4)} ${digits.substring(4, 7)} ${digits.substring(7)}"
        } else if (digits.length == 10) {
            "${digits.substring(0, 3)} ${digits.substring(3, 6)} ${digits.substring(6)}"
        } else {
            // Any other length returns the original input, including any non-digit characters, not
            // the filtered digits.
            phone
        }
    }

    private fun showKeyboard(view: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Cancelling first stops any later tick from writing to the views after they are destroyed.
     */
    override fun onDestroyView() {
        resendTimer?.cancel()
        super.onDestroyView()
    }
}
