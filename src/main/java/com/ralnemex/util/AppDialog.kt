/*
 * Builds and shows the app's styled modal dialogs: a confirm box, a text-input box, a subscription
 * prompt, a referral-code entry and a push-announcement card. Each public builder inflates its own
 * layout and passes the root view to createModalDialog. That method wraps the view in a
 * full-screen scrim overlay with a centred, width-capped scroll container and a fade-and-scale
 * entry animation. The builder then wires its buttons and calls show() before returning the
 * dialog. ScrimModalDialog mirrors the cancel flags so the overlay's tap handler can honour them,
 * and the referral dialog also runs a network call on a main-thread coroutine scope.
 */
package com.ralnemex.util

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

import com.bumptech.glide.Glide
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.PushNotificationItem
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.notification.AppNotificationManager
import com.ralnemex.ui.profile.FreeVipActivity
import com.ralnemex.ui.subscription.SubscriptionActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Holds no state of its own; every call creates a fresh dialog, view tree, listeners and, for the
 * referral dialog, its own coroutine scope, so shown dialogs share nothing.
 */
object AppDialog {

    /**
     * Chosen by showConfirm to pick badge background, icon, tint and positive-button background;
     * WARNING and INFO share the alert icon and primary button and differ only in badge and tint.
     */
    enum class Type {
        DANGER, WARNING, INFO, SUCCESS
    }

    /**
     * Records the last values given to setCancelable and setCanceledOnTouchOutside in public
     * fields, which createModalDialog's overlay click handler reads. Because the overlay fills the
     * whole window, taps around the card land on the overlay, so the overlay handler makes the
     * outside-tap cancel decision.
     */
    internal class ScrimModalDialog(context: Context) : Dialog(context, R.style.PeydaModalOverlayDialogTheme) {

        var cancelableState = true
        var canceledOnTouchOutsideState = true

        /**
         * Turning cancelable off also clears the touch-outside flag, so an overlay tap cannot
         * cancel a non-cancelable dialog; turning it back on does not restore that flag.
         */
        override fun setCancelable(flag: Boolean) {
            super.setCancelable(flag)
            cancelableState = flag
            if (!flag) {
                canceledOnTouchOutsideState = false
            }
        }

        override fun setCanceledOnTouchOutside(cancel: Boolean) {
            super.setCanceledOnTouchOutside(cancel)
            canceledOnTouchOutsideState = cancel
        }
    }

    /**
     * Width example: a 1080px-wide screen at density 3 with fraction 0.88 gives 950px against a
     * cap of 360dp = 1080px, so the card is 950px wide. A 1440px screen at density 2 gives 1267px
     * against 720px, so the cap wins at 720px. Height wraps the content and scrolls once it
     * exceeds the padded overlay.
     */
    fun createModalDialog(
        context: Context,
        contentView: View,
        widthFraction: Float = 0.88f,
        maxWidthDp: Int = 360,
        isCancelable: Boolean = true,
        cancelable: Boolean = isCancelable
    ): Dialog {
        val dialog = ScrimModalDialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(cancelable)
        // Must follow setCancelable, because setCancelable(false) clears the touch-outside mirror;
        // both get the same value here.
        dialog.setCanceledOnTouchOutside(cancelable)

        val metrics = context.resources.displayMetrics
        val density = metrics.density
        val screenWidth = (metrics.widthPixels * widthFraction).toInt()
        val maxWidthPx = (maxWidthDp * density).toInt()
        val adaptiveWidth = screenWidth.coerceAtMost(maxWidthPx)
        // A 16dp gap kept above and below the card, added on top of the system-bar and keyboard
        // insets in the inset listener.
        val verticalInsetPx = (16 * density).toInt()

        val overlay = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Forced right-to-left; child views that keep the default inherited direction lay out
            // the same way.
            layoutDirection = View.LAYOUT_DIRECTION_RTL
            setBackgroundColor(BottomSheetHelper.BACKDROP_SCRIM_COLOR)
            // Clickable so taps on the scrim reach the overlay's click listener; click sound is
            // turned off for both overlay and card.
            isClickable = true
            isSoundEffectsEnabled = false
            clipToPadding = false
            clipChildren = false
        }

        (contentView.parent as? ViewGroup)?.removeView(contentView)
        // The card consumes its own taps, so touches on empty parts of it do not fall through to
        // the overlay and cancel the dialog.
        contentView.isClickable = true
        contentView.isSoundEffectsEnabled = false

        val scrollView = ScrollView(context).apply {
            // Not filling the viewport lets the scroll view wrap its child, so Gravity.CENTER
            // centres the card vertically instead of stretching it.
            isFillViewport = false
            overScrollMode = View.OVER_SCROLL_NEVER
            isVerticalScrollBarEnabled = false
            clipToPadding = false
            clipChildren = false
            addView(
                contentView,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }

        overlay.addView(
            scrollView,
            FrameLayout.LayoutParams(
                adaptiveWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        )
        // Uses cancel() rather than dismiss() so each builder's OnCancelListener runs for scrim
        // taps, just as for the back key.
        overlay.setOnClickListener {
            if (dialog.cancelableState && dialog.canceledOnTouchOutsideState) {
                dialog.cancel()
            }
        }

        ViewCompat.setOnApplyWindowInsetsListener(overlay) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            // The bottom padding clears whichever is taller, the navigation bar or the keyboard.
            // For example, a 48px bar with a 900px keyboard pads 900px plus the gap, lifting the
            // card above the keyboard; with the keyboard closed only the 48px bar is cleared.
            val imeBottom = maxOf(systemBars.bottom, imeInsets.bottom)
            v.updatePadding(
                left = systemBars.left,
                top = systemBars.top + verticalInsetPx,
                right = systemBars.right,
                bottom = imeBottom + verticalInsetPx
            )
            // Returned unconsumed so the overlay's children still receive the same insets.
            insets
        }

        dialog.setContentView(overlay)

        dialog.window?.apply {
            BottomSheetHelper.prepareEdgeToEdgeScrimWindow(this)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Resize mode lets keyboard insets reach the overlay's inset listener, which then
            // lifts the card.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        // Re-apply the edge-to-edge window setup once the decor view is attached
        dialog.window?.decorView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Repeats the window setup on the live window and asks for fresh insets so the padding
            // is computed from the attached window's real system bars.
            override fun onViewAttachedToWindow(v: View) {
                dialog.window?.apply {
                    BottomSheetHelper.prepareEdgeToEdgeScrimWindow(this)
                    setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
                ViewCompat.requestApplyInsets(overlay)
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })

        // The card starts invisible at 94% scale and is animated to full size in the first
        // pre-draw pass.
        contentView.alpha = 0f
        contentView.scaleX = 0.94f
        contentView.scaleY = 0.94f
        contentView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removing the listener on its first call makes the animation start only once; the
                // isAlive check avoids the exception thrown when removing from a dead observer.
                if (contentView.viewTreeObserver.isAlive) {
                    contentView.viewTreeObserver.removeOnPreDrawListener(this)
                }
                contentView.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(200)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
                // Returning true lets the first frame draw as is (still transparent) instead of
                // skipping it.
                return true
            }
        })

        return dialog
    }

    /**
     * Shows a two-button message dialog styled by type and returns it already shown. A null
     * negativeText hides the second button. When the dialog is cancelable, a back press or scrim
     * tap closes it without calling either callback, since no cancel listener is set.
     */
    fun showConfirm(
        context: Context,
        title: String,
        message: String,
        positiveText: String = "تایید",
        negativeText: String? = "انصراف",
        type: Type = Type.INFO,
        isCancelable: Boolean = true,
        onNegative: (() -> Unit)? = null,
        positiveBtnText: String = positiveText,
        negativeBtnText: String? = negativeText,
        confirmText: String = positiveBtnText,
        cancelText: String? = negativeBtnText,
        cancelable: Boolean = isCancelable,
        onCancel: (() -> Unit)? = onNegative,
        onConfirm: () -> Unit = {},
        positiveAction: () -> Unit = onConfirm,
        onPositive: () -> Unit = positiveAction
    ): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_app_confirm, null)
        val dialog = createModalDialog(context, view, widthFraction = 0.88f, maxWidthDp = 360, isCancelable = cancelable)

        val layoutIconBadge = view.findViewById<FrameLayout>(R.id.layoutDialogIconBadge)
        val ivDialogIcon = view.findViewById<ImageView>(R.id.ivDialogIcon)
        val tvTitle = view.findViewById<TextView>(R.id.tvDialogTitle)
        val tvMessage = view.findViewById<TextView>(R.id.tvDialogMessage)
        val btnPositive = view.findViewById<TextView>(R.id.btnDialogPositive)
        val btnNegative = view.findViewById<TextView>(R.id.btnDialogNegative)

        tvTitle.text = title
        tvMessage.text = message
        btnPositive.text = confirmText

        // SUCCESS reuses the info badge background and differs only in its check icon and green
        // tint.
        when (type) {
            Type.DANGER -> {
                layoutIconBadge.setBackgroundResource(R.drawable.bg_dialog_icon_badge_danger)
                ivDialogIcon.setImageResource(R.drawable.ic_huge_delete)
                ivDialogIcon.imageTintList = ContextCompat.getColorStateList(context, R.color.coral_accent)
                btnPositive.setBackgroundResource(R.drawable.bg_dialog_btn_danger)
            }
            Type.WARNING -> {
                layoutIconBadge.setBackgroundResource(R.drawable.bg_dialog_icon_badge_warning)
                ivDialogIcon.setImageResource(R.drawable.ic_huge_alert)
                ivDialogIcon.imageTintList = ContextCompat.getColorStateList(context, R.color.star_gold)
                btnPositive.setBackgroundResource(R.drawable.bg_dialog_btn_primary)
            }
            Type.INFO -> {
                layoutIconBadge.setBackgroundResource(R.drawable.bg_dialog_icon_badge_info)
                ivDialogIcon.setImageResource(R.drawable.ic_huge_alert)
                ivDialogIcon.imageTintList = ContextCompat.getColorStateList(context, R.color.secondary_accent)
                btnPositive.setBackgroundResource(R.drawable.bg_dialog_btn_primary)
            }
            Type.SUCCESS -> {
                layoutIconBadge.setBackgroundResource(R.drawable.bg_dialog_icon_badge_info)
                ivDialogIcon.setImageResource(R.drawable.ic_huge_check)
                ivDialogIcon.imageTintList = ContextCompat.getColorStateList(context, R.color.emerald_accent)
                btnPositive.setBackgroundResource(R.drawable.bg_dialog_btn_primary)
            }
        }

        // Each button closes the dialog before running its callback; dismiss() does not fire
        // cancel handling, so only the tapped button's callback runs.
        btnPositive.setOnClickListener {
            dialog.dismiss()
            onPositive()
        }

        if (cancelText != null) {
            btnNegative.text = cancelText
            btnNegative.visibility = View.VISIBLE
            btnNegative.setOnClickListener {
                dialog.dismiss()
                onCancel?.invoke()
            }
        } else {
            btnNegative.visibility = View.GONE
        }

        dialog.show()
        return dialog
    }

    /**
     * Styled dialog with a text input field.
     */
    fun showInput(
        context: Context,
        title: String,
        message: String? = null,
        hint: String = "جستجو...",
        initialText: String = "",
        positiveText: String = "جستجو",
        negativeText: String = "انصراف",
        onConfirmed: (String) -> Unit
    ): Dialog {
        // Reuses the confirm layout and reveals its hidden input row; the dialog is always
        // cancelable here, and closing it that way never calls onConfirmed.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_app_confirm, null)
        val dialog = createModalDialog(context, view, widthFraction = 0.88f, maxWidthDp = 360)

        val layoutIconBadge = view.findViewById<FrameLayout>(R.id.layoutDialogIconBadge)
        val ivIcon = view.findViewById<ImageView>(R.id.ivDialogIcon)
        val tvTitle = view.findViewById<TextView>(R.id.tvDialogTitle)
        val tvMessage = view.findViewById<TextView>(R.id.tvDialogMessage)
        val layoutInput = view.findViewById<View>(R.id.layoutDialogInput)
        val etInput = view.findViewById<EditText>(R.id.etDialogInput)
        val btnPositive = view.findViewById<TextView>(R.id.btnDialogPositive)
        val btnNegative = view.findViewById<TextView>(R.id.btnDialogNegative)

        layoutIconBadge.setBackgroundResource(R.drawable.bg_dialog_icon_badge_info)
        ivIcon.setImageResource(R.drawable.ic_huge_search)
        ivIcon.imageTintList = ContextCompat.getColorStateList(context, R.color.secondary_accent)
        btnPositive.setBackgroundResource(R.drawable.bg_dialog_btn_primary)

        tvTitle.text = title
        // A null or blank message hides the message line entirely rather than leaving an empty
        // gap.
        if (!message.isNullOrBlank()) {
            tvMessage.text = message
            tvMessage.visibility = View.VISIBLE
        } else {
            tvMessage.visibility = View.GONE
        }

        layoutInput.visibility = View.VISIBLE
        etInput.hint = hint
        etInput.setText(initialText)
        // Puts the caret after any prefilled text; skipped for empty text, where the caret is
        // already at 0.
        if (initialText.isNotEmpty()) {
            etInput.setSelection(initialText.length)
        }

        btnPositive.text = positiveText
        btnNegative.text = negativeText

        btnPositive.setOnClickListener {
            // Only trimmed, not validated: clearing the field and confirming passes an empty
            // string to onConfirmed.
            val query = etInput.text.toString().trim()
            dialog.dismiss()
            onConfirmed(query)
        }
        btnNegative.setOnClickListener { dialog.dismiss() }

        dialog.show()
        // Focus and the soft keyboard are requested 120ms after show(), once the dialog window has
        // had a chance to attach; the manager lookup is a safe cast, so a missing service just
        // skips the keyboard.
        etInput.postDelayed({
            etInput.requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT)
        }, 120)
        return dialog
    }

    fun showSubscriptionRequired(
        context: Context,
        message: String? = null,
        onOpenPlans: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    ): Dialog {
        // Prompts the user to buy or claim VIP. A custom message replaces the layout's text only
        // when it is non-blank, and the nullable lookup tolerates a layout without that view.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_subscription_required, null)
        if (!message.isNullOrBlank()) {
            view.findViewById<TextView?>(R.id.tvVipDialogMessage)?.text = message
        }
        val dialog = createModalDialog(context, view, widthFraction = 0.90f, maxWidthDp = 380, isCancelable = true)

        val btnBuy = view.findViewById<View>(R.id.btnDialogBuySubscription)
        val btnFreeVip = view.findViewById<View>(R.id.btnDialogFreeVip)
        val btnDismiss = view.findViewById<View>(R.id.btnDialogDismiss)

        // Both purchase paths close the dialog without calling onDismiss; the buy button runs
        // onOpenPlans when given, else starts the plans screen from the caller's context.
        btnBuy.setOnClickListener {
            dialog.dismiss()
            onOpenPlans?.invoke() ?: context.startActivity(Intent(context, SubscriptionActivity::class.java))
        }
        btnFreeVip.setOnClickListener {
            dialog.dismiss()
            context.startActivity(Intent(context, FreeVipActivity::class.java))
        }
        btnDismiss.setOnClickListener {
            dialog.dismiss()
            onDismiss?.invoke()
        }
        // A back press or scrim tap reports the same as the dismiss button by calling onDismiss.
        dialog.setOnCancelListener { onDismiss?.invoke() }
        dialog.show()
        return dialog
    }

    /**
     * Collects a referral code, submits it to the server and applies the VIP reward. Every way of
     * leaving it except a successful submit marks the user as prompted, and all exits run
     * onDismiss.
     */
    fun showReferralCode(
        context: Context,
        phoneNumber: String? = null,
        onDismiss: (() -> Unit)? = null
    ): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_referral_code, null)
        // Passes the width fraction and cap positionally: 88% of the screen, at most 340dp.
        val dialog = createModalDialog(context, view, 0.88f, 340, isCancelable = true)

        val etReferralCode = view.findViewById<EditText>(R.id.etReferralCode)
        val btnClear = view.findViewById<ImageView>(R.id.btnClearReferral)
        val tvError = view.findViewById<TextView>(R.id.tvReferralError)
        val btnSubmit = view.findViewById<View>(R.id.btnSubmitReferral)
        val tvSubmitText = view.findViewById<TextView>(R.id.tvSubmitReferralText)
        val pbLoading = view.findViewById<ProgressBar>(R.id.pbReferralLoading)
        val btnSkip = view.findViewById<TextView>(R.id.btnSkipReferral)

        // Any edit toggles the clear button by emptiness and hides a stale error, so old messages
        // never sit beside new input.
        etReferralCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                btnClear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                if (tvError.visibility == View.VISIBLE) {
                    tvError.visibility = View.GONE
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        btnClear.setOnClickListener { etReferralCode.setText("") }

        // Runs on the main dispatcher, so the request's result updates views directly; one scope
        // is created per dialog.
        val scope = CoroutineScope(Dispatchers.Main)
        // Maps both sets of non-ASCII decimal digits to ASCII '0'–'9'; characters not in the map
        // pass through unchanged.
        val persianOrArabicNumeralMap = mapOf(
            '۰' to '0', '۱' to '1', '۲' to '2', '۳' to '3', '۴' to '4', '۵' to '5', '۶' to '6', '۷' to '7', '۸' to '8', '۹' to '9',
            '٠' to '0', '١' to '1', '٢' to '2', '٣' to '3', '٤' to '4', '٥' to '5', '٦' to '6', '٧' to '7', '٨' to '8', '٩' to '9'
        )

        btnSubmit.setOnClickListener {
            val rawText = etReferralCode.text.toString().trim()
            // Example: input " ab۱۲ " is trimmed to "ab۱۲", its digits mapped to "ab12", then
            // uppercased to "AB12".
            val code = rawText.map { persianOrArabicNumeralMap[it] ?: it }.joinToString("").uppercase()

            // At least three characters after normalising; "AB" shows the validation error without
            // any request.
            if (code.isNotBlank() && code.length >= 3) {
                // Disabling submit and skip while the request runs prevents duplicate submissions
                // and leaving mid-request by the skip button.
                setLoading(btnSubmit, btnSkip, tvSubmitText, pbLoading, true)
                scope.launch {
                    try {
                        val profile = UserProfileManager.getProfile(context)
                        // An explicit phoneNumber argument wins over the stored profile number,
                        // and a blank result is sent as null.
                        val phoneToUse = if (!phoneNumber.isNullOrBlank()) phoneNumber else profile.phoneNumber
                        
                        val response = ApiClient.service.applyReferralCode(
                            code,
                            if (phoneToUse.isNullOrBlank()) null else phoneToUse,
                            profile.username
                        )
                        setLoading(btnSubmit, btnSkip, tvSubmitText, pbLoading, false)

                        // The reward applies only when the call succeeds and has a body; a
                        // rewardDays value missing from that body grants 3 days.
                        if (response.isSuccessful && response.body() != null) {
                            val body = response.body()!!
                            val giftDays = body.rewardDays ?: 3
                            UserProfileManager.addVipDays(context, giftDays)
                            // Success marks both entered and prompted, then closes the dialog and
                            // reports dismissal like the other exits.
                            UserProfileManager.setEnteredReferral(context, true)
                            UserProfileManager.setPromptedReferral(context, true)
                            Toast.makeText(context, body.message ?: "کد معرف با موفقیت ثبت شد و هدیه VIP فعال گردید!", Toast.LENGTH_LONG).show()
                            dialog.dismiss()
                            onDismiss?.invoke()
                        } else {
                            // Shows the server's JSON "message" when present. An empty or non-JSON
                            // error body makes JSONObject throw, which is swallowed, so the
                            // default text stays.
                            val rawError = response.errorBody()?.string() ?: ""
                            var finalMsg = "کد معرف وارد شده اشتباه یا نامعتبر است."
                            try {
                                val json = JSONObject(rawError)
                                finalMsg = json.optString("message", finalMsg)
                            } catch (e: Exception) {}
                            tvError.text = finalMsg
                            tvError.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        // Any thrown exception, such as a network failure, restores the buttons
                        // and shows a connection error while the dialog stays open for retry.
                        setLoading(btnSubmit, btnSkip, tvSubmitText, pbLoading, false)
                        tvError.text = "مشکل در برقراری ارتباط با سرور. لطفاً دوباره تلاش کنید."
                        tvError.visibility = View.VISIBLE
                    }
                }
            } else {
                tvError.text = "لطفاً کد معرف معتبر را وارد نمایید."
                tvError.visibility = View.VISIBLE
            }
        }

        // The keyboard's Done action or an Enter key-down goes through the same validation path as
        // tapping submit, and the event is consumed.
        etReferralCode.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                btnSubmit.performClick()
                true
            } else {
                false
            }
        }

        // Skipping records only that the user was prompted, not that a code was entered.
        btnSkip.setOnClickListener {
            UserProfileManager.setPromptedReferral(context, true)
            dialog.dismiss()
            onDismiss?.invoke()
        }

        // Cancelling by back press or scrim tap has the same effect as skip.
        dialog.setOnCancelListener {
            scope.cancel()
            UserProfileManager.setPromptedReferral(context, true)
            onDismiss?.invoke()
        }

        dialog.show()
        // Same deferred focus and keyboard request as showInput, with a 150ms delay.
        etReferralCode.postDelayed({
            etReferralCode.requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(etReferralCode, InputMethodManager.SHOW_IMPLICIT)
        }, 150)
        return dialog
    }

    /**
     * Swaps the submit label for the spinner while loading and disables both buttons; calling it
     * with false restores them.
     */
    private fun setLoading(
        btnSubmit: View,
        btnSkip: TextView,
        tvSubmitText: TextView,
        pbLoading: ProgressBar,
        isLoading: Boolean
    ) {
        btnSubmit.isEnabled = !isLoading
        btnSkip.isEnabled = !isLoading
        tvSubmitText.visibility = if (isLoading) View.GONE else View.VISIBLE
        pbLoading.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Shows a server push announcement with an image or typed icon, an optional badge, and an
     * action button. It separates action from dismissal so the caller learns which one happened.
     */
    fun showPushAnnouncementModal(
        context: Context,
        pushItem: PushNotificationItem? = null,
        onActionClick: (() -> Unit)? = null,
        onDismissClick: (() -> Unit)? = null,
        item: PushNotificationItem = pushItem!!,
        onPrimary: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = onDismissClick
    ): Dialog {
        val onAction = onActionClick ?: onPrimary ?: {}
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_push_announcement, null)
        val dialog = createModalDialog(context, view, widthFraction = 0.90f, maxWidthDp = 380, isCancelable = true)

        val cardModalImage = view.findViewById<CardView>(R.id.cardPushModalImage)
        val ivModalImage = view.findViewById<ImageView>(R.id.ivPushModalImage)
        val layoutIconBadge = view.findViewById<FrameLayout>(R.id.layoutPushModalIconBadge)
        val ivIcon = view.findViewById<ImageView>(R.id.ivPushModalIcon)
        val tvBadge = view.findViewById<TextView>(R.id.tvPushModalBadge)
        val tvTitle = view.findViewById<TextView>(R.id.tvPushModalTitle)
        val tvMessage = view.findViewById<TextView>(R.id.tvPushModalMessage)
        val btnAction = view.findViewById<TextView>(R.id.btnPushModalAction)
        val btnDismiss = view.findViewById<TextView>(R.id.btnPushModalDismiss)

        tvTitle.text = item.title
        tvMessage.text = item.message

        // Image or Icon Badge
        val resolvedImageUrl = AppNotificationManager.resolveImageUrl(item.imageUrl)
        // A resolvable non-blank image URL replaces the icon badge with a centre-cropped image
        // loaded by Glide.
        if (!resolvedImageUrl.isNullOrBlank()) {
            cardModalImage.visibility = View.VISIBLE
            layoutIconBadge.visibility = View.GONE
            Glide.with(context)
                .load(resolvedImageUrl)
                .centerCrop()
                .into(ivModalImage)
        } else {
            cardModalImage.visibility = View.GONE
            layoutIconBadge.visibility = View.VISIBLE
            // Picks icon, badge and tint from the notification type; any other value, including
            // null, falls back to the bell icon.
            when (item.notificationType) {
                "new_release" -> {
                    layoutIconBadge.setBackgroundResource(R.drawable.bg_dialog_icon_badge_warning)
                    ivIcon.setImageResource(R.drawable.ic_solar_clapperboard_outline)
                    ivIcon.imageTintList = ContextCompat.getColorStateList(context, R.color.star_gold)
                }
                "discount" -> {
                    layoutIconBadge.setBackgroundResource(R.drawable.bg_dialog_icon_badge_danger)
                    ivIcon.setImageResource(R.drawable.ic_solar_ticket_star_bold)
                    ivIcon.imageTintList = ContextCompat.getColorStateList(context, R.color.coral_accent)
                }
                "update" -> {
                    layoutIconBadge.setBackgroundResource(R.drawable.bg_dialog_icon_badge_info)
                    ivIcon.setImageResource(R.drawable.ic_solar_gift_bold)
                    ivIcon.imageTintList = ContextCompat.getColorStateList(context, R.color.emerald_accent)
                }
                else -> {
                    layoutIconBadge.setBackgroundResource(R.drawable.bg_dialog_icon_badge_info)
                    ivIcon.setImageResource(R.drawable.ic_solar_bell_outline)
                    ivIcon.imageTintList = ContextCompat.getColorStateList(context, R.color.secondary_accent)
                }
            }
        }

        // Badge Text
        if (!item.badgeText.isNullOrBlank()) {
            tvBadge.text = item.badgeText
            tvBadge.visibility = View.VISIBLE
        } else {
            tvBadge.visibility = View.GONE
        }

        // Action Button
        val hasAction = item.actionType != "none" && !item.actionTarget.isNullOrBlank()
        // Without an explicit label the label comes from AppNotificationManager.defaultActionLabel
        // for the type and target.
        val displayActionLabel = if (!item.actionLabel.isNullOrBlank()) {
            item.actionLabel
        } else {
            AppNotificationManager.defaultActionLabel(item.actionType, item.actionTarget)
        }
        btnAction.text = displayActionLabel
        // The dismiss button appears only beside a real action; otherwise the action button is the
        // only button and still calls onAction when tapped.
        if (hasAction) {
            btnDismiss.visibility = View.VISIBLE
        } else {
            btnDismiss.visibility = View.GONE
        }

        // Set by the action button so the cancel listener does not report a dismissal after an
        // action.
        var actioned = false
        btnAction.setOnClickListener {
            actioned = true
            dialog.dismiss()
            onAction()
        }
        btnDismiss.setOnClickListener {
            dialog.dismiss()
            onDismiss?.invoke()
        }
        // A back press or scrim tap counts as dismissal unless the action was already taken.
        dialog.setOnCancelListener {
            if (!actioned) {
                onDismiss?.invoke()
            }
        }
        dialog.show()
        return dialog
    }
}
