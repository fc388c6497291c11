/*
 * Shows a list of subscription plans, lets the user pick one, and sends the choice down one of
 * several payment routes, then handles the result when it comes back. onCreate builds the views
 * and inset handling, then fetches plans and gateway settings through ApiClient at the same time;
 * if the plan request fails or returns no plans, a fixed local list is shown instead. renderPlans
 * inflates one card per plan and auto-selects one, and selectPlan keeps the selected plan, the
 * card styles and the call-to-action text in step. Tapping the call-to-action leads to free
 * activation, a gateway chooser, the online gateway or card payment, while setPaymentLoading swaps
 * the shimmer for bouncing dots until onResume clears it. Payment outcomes return either as
 * activity results or as a deep link checked in onCreate and onNewIntent.
 */
package com.ralnemex.ui.subscription

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.PaymentGatewaySettingsResponse
import com.ralnemex.data.model.SubscriptionPlanItem
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.util.AppDialog
import com.ralnemex.util.InsetsHelper
import java.io.Serializable
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Screen state lives in the fields below: views bound once in initViews, the selected plan, the
 * holders for the rendered cards, and the two animator handles that onDestroy cancels.
 */
class SubscriptionActivity : AppCompatActivity() {

    /**
     * Holds the last list passed to renderPlans and is replaced whole on each render.
     */
    private var currentPlans: List<SubscriptionPlanItem> = emptyList()
    private lateinit var layoutPlansContainer: LinearLayout
    private lateinit var pbPlansLoading: ProgressBar
    
    private lateinit var tvCtaButtonText: TextView
    private lateinit var tvCtaSubnote: TextView
    private lateinit var btnProceedPayment: View
    private lateinit var btnSubBack: View
    /**
     * Stays null until renderPlans auto-selects a plan or the user taps a card. While it is null,
     * the call-to-action click does nothing and setPaymentLoading(false) keeps the button
     * disabled.
     */
    private var selectedPlan: SubscriptionPlanItem? = null

    private var ctaShimmerAnimator: ValueAnimator? = null

    /**
     * Pairs each rendered plan with its card and radio dot so selectPlan can restyle every card.
     * Matching is by plan.id, so plans that share an id would all be styled as selected.
     */
    private data class PlanViewHolder(
        val plan: SubscriptionPlanItem,
        val cardView: View,
        val radioDot: ImageView
    )

    /**
     * Cleared and refilled in step with the children of layoutPlansContainer on each renderPlans
     * call.
     */
    private val planViewHolders = mutableListOf<PlanViewHolder>()

    // Launchers
    private val cardPaymentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            // A successful card payment is passed up as RESULT_OK and this screen closes. Any
            // other result code leaves the user here to choose again.
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Only a RESULT_OK that carries a data Uri is forwarded. handlePaymentResultIntent then judges
     * success from that Uri's scheme, host, path and status query.
     */
    private val webViewPaymentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK && result.data?.data != null) {
            handlePaymentResultIntent(result.data)
        }
    }

    /**
     * The US locale gives ASCII digits with comma grouping, which toPersianDigits then maps digit
     * by digit. For example, 454350 becomes 454,350 before mapping, and the comma is kept.
     */
    private val numFormat by lazy { NumberFormat.getNumberInstance(Locale.US) }

    /**
     * Order matters here. initViews binds the lateinit views that loadPlans, loadPaymentSettings
     * and the result dialogs use, so it must run first. The deep-link check runs last, so a cold
     * start from the payment return link shows its dialog over a fully built screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forces a right-to-left layout for the whole window, whatever the device locale.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        // Transparent system bars, content drawn edge-to-edge.
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        // From API 29 the system may draw a contrast scrim behind a transparent navigation bar;
        // turning enforcement off keeps the bar fully transparent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        setContentView(R.layout.activity_subscription)

        initViews()
        loadPlans()
        loadPaymentSettings()
        handlePaymentResultIntent(intent)
    }

    /**
     * setIntent makes getIntent return the newest link rather than the launching intent, and the
     * link is then handled the same way as in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handlePaymentResultIntent(intent)
    }

    /**
     * Acts only on a Uri with scheme movieapp, host payment and path /result; anything else,
     * including a null intent or null data, returns with no effect. A status of success refreshes
     * the profile and then shows a success dialog whose confirm returns RESULT_OK and finishes.
     * Any other status, or no status, shows the failure dialog and keeps the screen open.
     */
    private fun handlePaymentResultIntent(intent: Intent?) {
        val data = intent?.data ?: return
        if (data.scheme == "movieapp" && data.host == "payment" && data.path == "/result") {
            val status = data.getQueryParameter("status")
            // If the tracking parameter is missing, the success message shows an empty string in
            // its place.
            val tracking = data.getQueryParameter("tracking") ?: ""
            
            // Clearing the Uri on the intent means a later call with this same Intent object stops
            // at the first line, so one link cannot show its dialog twice.
            intent.data = null
            
            if (status == "success") {
                // The success dialog is shown from syncFromBackend's callback, not straight away.
                com.ralnemex.data.profile.UserProfileManager.syncFromBackend(this, lifecycleScope) {
                    com.ralnemex.util.AppDialog.showConfirm(
                        this,
                        "پرداخت موفقیت‌آمیز بود",
                        "اشتراک ویژه شما با موفقیت فعال شد.\nشماره پیگیری درگاه سیپال: $tracking\nاز تماشای بدون محدودیت لذت ببرید!",
                        "متوجه شدم",
                        null,
                        AppDialog.Type.SUCCESS
                    ) {
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            } else {
                com.ralnemex.util.AppDialog.showConfirm(
                    this,
                    "پرداخت ناموفق",
                    "پرداخت اینترنتی انجام نشد یا توسط کاربر لغو گردید.\nدر صورت کسر وجه از حساب شما، وجه مربوطه طبق قوانین بانکی به حساب شما بازگردانده خواهد شد.",
                    "تلاش مجدد",
                    "انصراف",
                    AppDialog.Type.WARNING
                ) { }
            }
        }
    }

    /**
     * Binds the views, wires insets so the edge-to-edge layout clears the system bars, puts the
     * call-to-action into a disabled loading state and starts its shimmer. Only renderPlans
     * enables the button later.
     */
    private fun initViews() {
        // Notched header occupies the very top edge.
        findViewById<View?>(R.id.subFloatingHeader)?.let { InsetsHelper.applyHeaderTopPadding(it, 8f) }

        // Edge-to-edge: the bottom bar and its shadow fade absorb the
        // navigation-bar inset. The content list's bottom padding is re-synced
        // to the bar's actual measured height whenever its layout changes.
        val bottomBar = findViewById<View>(R.id.layoutBottomBar)
        // These two views are looked up as nullable, and each step that uses them is skipped when
        // the layout lacks them.
        val bottomShadow = findViewById<View?>(R.id.bottomSubShadowFade)
        val layoutSubscriptionContent = findViewById<View?>(R.id.layoutSubscriptionContent)
        if (bottomShadow != null) {
            // Example: at density 2.75 with a 48px navigation inset, the fade becomes 440 + 48 =
            // 488px. The layoutParams write is skipped when the height already matches, which
            // avoids a needless relayout on repeated inset passes.
            ViewCompat.setOnApplyWindowInsetsListener(bottomShadow) { v, insets ->
                val navInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                // Fixed 160dp fade plus the navigation bar inset.
                val targetH = (160 * resources.displayMetrics.density).toInt() + navInset
                val lp = v.layoutParams
                if (lp != null && lp.height != targetH) {
                    lp.height = targetH
                    v.layoutParams = lp
                }
                insets
            }
        }
        // Example at density 2 with a 48px inset: 36px left and right, 44px top, and 28 + 48 =
        // 76px bottom. The insets are returned unconsumed, so other listeners still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(bottomBar) { v, insets ->
            val navInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            val density = resources.displayMetrics.density
            // Clears the system nav bar by 14dp.
            val padBottom = (14 * density).toInt() + navInset
            val padH = (18 * density).toInt()
            val padTop = (22 * density).toInt()
            v.setPadding(padH, padTop, padH, padBottom)
            insets
        }
        // Pad the content by the bar's height plus a small clearance so the
        // last plan card settles fully clear of the bottom bar.
        bottomBar.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            if (layoutSubscriptionContent != null && v.height > 0) {
                // Runs once the bar has a real height; at density 2, a 200px bar gives 200 + 24 =
                // 224px of bottom padding. The inequality check matters because setPadding
                // triggers another layout pass, which would otherwise call this listener again and
                // again.
                val clearance = (12 * resources.displayMetrics.density).toInt()
                val desiredBottomPad = v.height + clearance
                if (layoutSubscriptionContent.paddingBottom != desiredBottomPad) {
                    layoutSubscriptionContent.setPadding(
                        layoutSubscriptionContent.paddingLeft,
                        layoutSubscriptionContent.paddingTop,
                        layoutSubscriptionContent.paddingRight,
                        desiredBottomPad
                    )
                }
            }
        }

        btnSubBack = findViewById(R.id.btnSubBack)
        layoutPlansContainer = findViewById(R.id.layoutPlansContainer)
        pbPlansLoading = findViewById(R.id.pbPlansLoading)
        
        tvCtaButtonText = findViewById(R.id.tvCtaButtonText)
        tvCtaSubnote = findViewById(R.id.tvCtaSubnote)
        btnProceedPayment = findViewById(R.id.btnProceedPayment)

        // Clip the CTA to its rounded outline + a red-accent elevation shadow.
        btnProceedPayment.clipToOutline = true
        // Coloured shadows need API 28. Below that, the button keeps its default elevation and
        // shadow.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            btnProceedPayment.elevation = 8f * resources.displayMetrics.density
            btnProceedPayment.outlineSpotShadowColor = android.graphics.Color.parseColor("#73FF3B5C")
            btnProceedPayment.outlineAmbientShadowColor = android.graphics.Color.parseColor("#40FF3B5C")
        }

        btnSubBack.setOnClickListener { finish() }

        // Initialize CTA state - no default plan selection
        btnProceedPayment.isEnabled = false
        // The button stays disabled and dimmed until renderPlans auto-selects a plan.
        btnProceedPayment.alpha = 0.7f
        tvCtaButtonText.text = "در حال دریافت پلن‌ها..."

        // Action: proceed to checkout with the selected plan
        btnProceedPayment.setOnClickListener {
            // With no plan selected, the tap is ignored.
            selectedPlan?.let { plan ->
                onPlanSelectedForCheckout(plan)
            }
        }

        // Started here, and started again by setPaymentLoading(false) whenever loading has hidden
        // the shimmer.
        startCtaShimmerAnimation()
    }

    /**
     * Returns at once when the layout has no shimmer view. The work is posted so the button has
     * been measured first; a posted run does nothing if the activity is finishing or destroyed, or
     * if the width is still zero. The cancel inside the post matters because two calls can both
     * queue posts before either runs; the second then cancels the first's animator, so only one
     * drives the shimmer.
     */
    private fun startCtaShimmerAnimation() {
        val shimmer = findViewById<View?>(R.id.viewCtaShimmer) ?: return
        ctaShimmerAnimator?.cancel()
        btnProceedPayment.post {
            if (isFinishing || isDestroyed) return@post
            val ctaW = btnProceedPayment.width.toFloat()
            if (ctaW <= 0f) return@post
            ctaShimmerAnimator?.cancel()

            // Margin example: a 300px button at density 2 gives 150 + 170 = 320px, so each pass
            // moves translationX from -320 to +320px.
            shimmer.visibility = View.VISIBLE
            // Shimmer sweeps continuously left to right, starting and ending
            // half the button's width plus 85dp away from the center.
            val margin = ctaW / 2f + 85f * resources.displayMetrics.density

            // Timeline:
            //   Active: 0.00 – 0.44 --> shimmer travels left to right (with a
            //           quick fade-in at the start and fade-out at the end)
            //   Idle:   0.44 – 1.00 --> fully hidden, waiting for the next pass
            val durationMs = 4200L
            // With 4200 ms in total, the active sweep lasts 0.44 × 4200 = 1848 ms and the idle gap
            // 2352 ms. fadeSeg is a share of the active part: about 370 ms of fade-in and the same
            // of fade-out.
            val activeFraction = 0.44f
            val fadeSeg = 0.20f
            val interpolator = AccelerateDecelerateInterpolator()

            val shimmerAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = durationMs
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                addUpdateListener { anim ->
                    val t = anim.animatedFraction
                    // local rescales the active window to 0..1, so the easing and fades apply per
                    // sweep. For example, t = 0.22 gives local 0.5: the sweep midpoint,
                    // translation 0, at full alpha 0.85.
                    if (t <= activeFraction) {
                        val local = t / activeFraction
                        val trans = interpolator.getInterpolation(local)
                        shimmer.translationX = -margin + (2f * margin) * trans
                        shimmer.alpha = when {
                            // At local 0.1, alpha is 0.5 × 0.85 = 0.425. The 0.85 factor keeps the
                            // shimmer partly see-through even at its peak.
                            local < fadeSeg -> local / fadeSeg
                            local > 1f - fadeSeg -> ((1f - local) / fadeSeg).coerceIn(0f, 1f)
                            else -> 1f
                        } * 0.85f
                    } else {
                        // The idle part only hides the shimmer. translationX stays at the end of
                        // the last sweep until the next cycle restarts from -margin.
                        shimmer.alpha = 0f
                    }
                }
            }
            shimmerAnimator.start()
            ctaShimmerAnimator = shimmerAnimator
        }
    }


    /**
     * Stays null until loadPaymentSettings succeeds. While it is null, onPlanSelectedForCheckout
     * treats both gateways as enabled and updateGatewaySubnote leaves the subnote unchanged.
     */
    internal var paymentSettings: com.ralnemex.data.model.PaymentGatewaySettingsResponse? = null

    /**
     * Runs at the same time as loadPlans. Because selectPlan also refreshes the subnote, the text
     * ends up right whichever request finishes first. An unsuccessful response or any exception
     * silently leaves paymentSettings null.
     */
    private fun loadPaymentSettings() {
        lifecycleScope.launch {
            try {
                val res = ApiClient.service.getPaymentSettings()
                if (res.isSuccessful && res.body() != null) {
                    paymentSettings = res.body()
                    updateGatewaySubnote(paymentSettings)
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * The card-to-card text appears only when card-to-card is enabled and seepalEnabled is false.
     * Every other combination, including both disabled, shows the online gateway text.
     */
    private fun updateGatewaySubnote(settings: com.ralnemex.data.model.PaymentGatewaySettingsResponse?) {
        if (settings == null) return
        val isSeepalEnabled = settings.seepalEnabled
        val isCardToCardEnabled = settings.cardToCardEnabled
        
        if (isCardToCardEnabled && !isSeepalEnabled) {
            tvCtaSubnote.text = "پرداخت از طریق کارت به کارت"
        } else {
            tvCtaSubnote.text = "پرداخت امن از طریق درگاه پرداخت آنلاین"
        }
    }

    /**
     * userId is the profile username unless it is blank or default_user, in which case the device
     * identifier is sent; a blank phone number is sent as null. An unsuccessful response, a null
     * body, null or empty plans, or any exception all lead to renderFallbackPlans.
     */
    private fun loadPlans() {
        pbPlansLoading.visibility = View.VISIBLE

        lifecycleScope.launch {
            try {
                val profile = UserProfileManager.getProfile(this@SubscriptionActivity)
                val userId = if (profile.username.isNotBlank() && profile.username != "default_user") {
                    profile.username
                } else {
                    UserProfileManager.getDeviceIdentifier(this@SubscriptionActivity)
                }
                val phone = if (profile.phoneNumber.isNotBlank()) profile.phoneNumber else null

                val response = ApiClient.service.getSubscriptionPlans(userId, phone)
                // The spinner is hidden before rendering on this path and in the catch below.
                pbPlansLoading.visibility = View.GONE

                val body = response.body()
                if (response.isSuccessful && body?.plans?.isNotEmpty() == true) {
                    // The !! holds because the condition just above already checked that plans is
                    // non-empty.
                    renderPlans(body.plans!!)
                } else {
                    renderFallbackPlans()
                }
            } catch (_: Exception) {
                pbPlansLoading.visibility = View.GONE
                renderFallbackPlans()
            }
        }
    }

    /**
     * Rebuilds the list from scratch: views and holders are cleared first so repeated calls do not
     * stack cards. Each card is filled and given a click listener, then one plan is auto-selected,
     * which is also where the call-to-action becomes enabled. Both callers pass non-empty lists,
     * so a selection is always made.
     */
    private fun renderPlans(plans: List<SubscriptionPlanItem>) {
        currentPlans = plans
        layoutPlansContainer.removeAllViews()
        planViewHolders.clear()
        val inflater = LayoutInflater.from(this)

        for (plan in plans) {
            val cardView = inflater.inflate(R.layout.item_subscription_plan, layoutPlansContainer, false)
            val rootCard = cardView.findViewById<View>(R.id.layoutPlanCard)
            val radioDot = cardView.findViewById<ImageView>(R.id.ivPlanRadio)
            val tvTitle = cardView.findViewById<TextView>(R.id.tvPlanTitle)
            val tvTag = cardView.findViewById<TextView>(R.id.tvPlanTag)
            val tvSubtitle = cardView.findViewById<TextView>(R.id.tvPlanSubtitle)
            val tvFinalPrice = cardView.findViewById<TextView>(R.id.tvPlanFinalPrice)
            val tvCurrency = cardView.findViewById<TextView>(R.id.tvPlanCurrency)
            val tvStrike = cardView.findViewById<TextView>(R.id.tvPlanOldPrice)

            // Clean title
            val rawTitle = plan.title
            // Strips a fixed leading word and the whitespace after it. A title made only of
            // whitespace trims to empty, and ifEmpty then shows the raw title.
            val cleanTitle = rawTitle.replace(Regex("^اشتراک\\s+"), "").trim()
            tvTitle.text = cleanTitle.ifEmpty { plan.title }

            // Elegant Tag Rendering
            val tagData = resolveSingleTag(plan)
            // The tag's colour and background follow the resolved style rather than the text, so a
            // custom label still gets one of the three looks.
            if (tagData != null) {
                val (tagText, style) = tagData
                tvTag.text = tagText
                tvTag.visibility = View.VISIBLE

                when (style) {
                    TagStyle.POPULAR -> {
                        tvTag.setTextColor(android.graphics.Color.parseColor("#FF6B84"))
                        tvTag.setBackgroundResource(R.drawable.bg_sub_d1_tag_popular)
                    }
                    TagStyle.BEST -> {
                        tvTag.setTextColor(android.graphics.Color.parseColor("#34D399"))
                        tvTag.setBackgroundResource(R.drawable.bg_sub_d1_tag_best)
                    }
                    TagStyle.SPECIAL -> {
                        tvTag.setTextColor(android.graphics.Color.parseColor("#FFB800"))
                        tvTag.setBackgroundResource(R.drawable.bg_sub_d1_tag_special)
                    }
                }
            } else {
                tvTag.visibility = View.GONE
            }

            // Monthly price line
            if (plan.durationDays >= 60 && plan.finalPrice > 0) {
                // The per-month figure is finalPrice spread over 30 days and then truncated. A
                // 90-day plan at 215100 gives 71700; a 365-day plan at 454350 gives 37343.8, shown
                // as 37343. Plans shorter than 60 days, and free plans, get the fixed access text
                // instead.
                val averagePerMonth = ((plan.finalPrice.toDouble() / plan.durationDays.toDouble()) * 30.0).toInt()
                tvSubtitle.text = "ماهانه ${formatPersianNumber(averagePerMonth)} تومان"
            } else {
                tvSubtitle.text = "دسترسی کامل نامحدود"
            }

            // Final Price and Unit
            if (plan.finalPrice <= 0) {
                // A zero or negative price shows the free label and hides the currency view; the
                // safe calls allow that view to be missing from the item layout.
                tvFinalPrice.text = "رایگان"
                tvCurrency?.visibility = View.GONE
            } else {
                tvFinalPrice.text = formatPersianNumber(plan.finalPrice)
                tvCurrency?.visibility = View.VISIBLE
            }

            // Strike price (only display if discount exists)
            if (plan.discountPercent > 0 && plan.price > plan.finalPrice) {
                // Shown only when there is a discount and the list price really is higher, for
                // example 239000 struck through beside a final price of 215100.
                tvStrike.text = "${formatPersianNumber(plan.price)} تومان"
                tvStrike.paintFlags = tvStrike.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                tvStrike.visibility = View.VISIBLE
            } else {
                tvStrike.visibility = View.GONE
            }

            val holder = PlanViewHolder(plan, rootCard, radioDot)
            planViewHolders.add(holder)

            // Selection Click Listener
            rootCard.setOnClickListener {
                // Tapping the card that is already selected does nothing, so its pop animation
                // does not replay.
                if (selectedPlan?.id != plan.id) {
                    selectPlan(holder, animate = true)
                }
            }

            layoutPlansContainer.addView(cardView)
        }

        // Auto-select preferred plan
        val preferredPlan = plans.firstOrNull { it.badgeText?.contains("محبوب") == true }
            ?: plans.firstOrNull { it.badgeText?.contains("ویژه") == true }
            ?: plans.firstOrNull()

        // The preference is read from badgeText, not the title: first a plan whose badge contains
        // the first substring, then one containing the second, and otherwise the first plan.
        if (preferredPlan != null) {
            // If no holder matches that id, the first card is selected instead.
            val holder = planViewHolders.find { it.plan.id == preferredPlan.id }
                ?: planViewHolders.firstOrNull()
            if (holder != null) {
                btnProceedPayment.isEnabled = true
                btnProceedPayment.alpha = 1.0f
                selectPlan(holder, animate = false)
            }
        }
    }

    // Resolves at most one tag per plan; discount tags use the "Digit-Percentage" format
    private fun resolveSingleTag(plan: SubscriptionPlanItem): Pair<String, TagStyle>? {
        // badgeStyle is compared trimmed and lowercased, so values such as Popular or " BEST "
        // still match. badgeText is trimmed, and null becomes empty.
        val badgeStyle = plan.badgeStyle?.trim()?.lowercase()
        val badgeText = plan.badgeText?.trim() ?: ""

        // 1. Skip if explicitly none
        if (badgeStyle == "none" || (badgeStyle == null && badgeText == "استاندارد")) {
            // No tag is shown for an explicit none style, or for a missing style paired with the
            // exact badge text compared here.
            return null
        }

        // 2. Resolve based on the configured Badge Style
        val style = when (badgeStyle) {
            "popular" -> TagStyle.POPULAR
            "best" -> TagStyle.BEST
            "special" -> TagStyle.SPECIAL
            else -> null
        }

        // A recognised style always produces a tag: the server text if there is any, otherwise the
        // default label for that style.
        if (style != null) {
            val finalLabel = if (badgeText.isNotEmpty()) {
                badgeText
            } else {
                when (style) {
                    TagStyle.POPULAR -> "محبوب‌ترین"
                    TagStyle.BEST -> "به‌صرفه‌ترین"
                    TagStyle.SPECIAL -> "پیشنهاد ویژه"
                }
            }
            return Pair(finalLabel, style)
        }

        // 3. Fallback to appropriate dynamic text if style is missing in server response
        return when {
            // This check comes first, so a badge containing this substring gets the popular look
            // even when the plan also has a discount.
            badgeText.contains("محبوب") -> {
                Pair(badgeText, TagStyle.POPULAR)
            }
            plan.discountPercent > 0 && (badgeText.isEmpty() || badgeText == "استاندارد" || badgeText == "پیشنهاد ویژه" || badgeText.contains("صرفه") || badgeText.contains("اقتصادی")) -> {
                // A discount of 25% or more gives BEST. Below that, the tag is BEST only when the
                // badge contains either checked substring, and SPECIAL otherwise. So 10% with
                // neither substring gives SPECIAL, and 35% gives BEST; the label is the percent in
                // Persian digits.
                val isHighDiscount = plan.discountPercent >= 25
                val tagStyle = if (!isHighDiscount && !badgeText.contains("صرفه") && !badgeText.contains("اقتصادی")) TagStyle.SPECIAL else TagStyle.BEST
                val displayLabel = "${toPersianDigits(plan.discountPercent)}٪ تخفیف"
                Pair(displayLabel, tagStyle)
            }
            // Any other non-empty custom text keeps its wording: BEST if it contains either
            // checked substring, SPECIAL otherwise.
            badgeText.isNotEmpty() && badgeText != "استاندارد" -> {
                val tagStyle = if (badgeText.contains("صرفه") || badgeText.contains("اقتصادی")) TagStyle.BEST else TagStyle.SPECIAL
                Pair(badgeText, tagStyle)
            }
            else -> null
        }
    }

    /**
     * Sets selectedPlan, then walks every holder. The card with the matching id gets the selected
     * background and radio image, plus a tinted 4dp elevation on API 28+; every other card is
     * reset to the normal style, unit scale and zero elevation. Each view's running animation is
     * cancelled first so a half-finished pop from an earlier tap cannot fight the new state.
     * Finally it rewrites the call-to-action text and subnote.
     */
    private fun selectPlan(targetHolder: PlanViewHolder, animate: Boolean) {
        selectedPlan = targetHolder.plan
        val density = resources.displayMetrics.density

        planViewHolders.forEach { holder ->
            if (holder.plan.id == targetHolder.plan.id) {
                // Cancel any prior animations
                holder.cardView.animate().cancel()
                holder.radioDot.animate().cancel()

                // Selected state visuals
                holder.cardView.setBackgroundResource(R.drawable.bg_sub_d1_card_selected)
                holder.radioDot.setImageResource(R.drawable.bg_sub_d1_radio_selected)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    holder.cardView.elevation = 4f * density
                    holder.cardView.outlineSpotShadowColor = android.graphics.Color.parseColor("#33FF3B5C")
                    holder.cardView.outlineAmbientShadowColor = android.graphics.Color.parseColor("#1AFF3B5C")
                }

                if (animate) {
                    // Pop effect: the dot starts at 72% and overshoots back to full size over 200
                    // ms, and the card grows from 98.5% over 160 ms. With animate false, as on
                    // auto-select, the new state appears at once.
                    holder.radioDot.scaleX = 0.72f
                    holder.radioDot.scaleY = 0.72f
                    holder.radioDot.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(200L)
                        .setInterpolator(OvershootInterpolator(2.2f))
                        .start()

                    holder.cardView.scaleX = 0.985f
                    holder.cardView.scaleY = 0.985f
                    holder.cardView.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(160L)
                        .start()
                }
            } else {
                holder.cardView.animate().cancel()
                holder.radioDot.animate().cancel()

                // Unselected state visuals
                holder.cardView.setBackgroundResource(R.drawable.bg_sub_d1_card_normal)
                holder.radioDot.setImageResource(R.drawable.bg_sub_d1_radio_unselected)
                // Scale is reset here because a cancelled animation leaves the view at whatever
                // scale it had reached.
                holder.cardView.scaleX = 1f
                holder.cardView.scaleY = 1f
                holder.radioDot.scaleX = 1f
                holder.radioDot.scaleY = 1f
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    holder.cardView.elevation = 0f
                }
            }
        }

        // Update Button Text
        if (targetHolder.plan.finalPrice <= 0) {
            tvCtaButtonText.text = "فعال‌سازی رایگان اشتراک"
        } else {
            tvCtaButtonText.text = "ادامه و پرداخت · ${formatPersianNumber(targetHolder.plan.finalPrice)} تومان"
        }
        
        // Re-applied here so the subnote matches the settings even if they arrived before any plan
        // was rendered.
        updateGatewaySubnote(paymentSettings)
    }

    /**
     * Local plans shown when the server gives nothing usable. They pass through the same title,
     * tag, price and discount rules as server plans.
     */
    private fun renderFallbackPlans() {
        val defaultPlans = listOf(
            SubscriptionPlanItem(1, "اشتراک ۱ ماهه ویژه", 30, 89000, 0, 89000, "استاندارد", null, "دسترسی کامل ۳۰ روزه به تمام آرشیو فیلم و سریال"),
            SubscriptionPlanItem(2, "اشتراک ۳ ماهه ویژه", 90, 239000, 10, 215100, "پیشنهاد ویژه", null, "دسترسی ۹۰ روزه همراه با ۱۰٪ تخفیف و ترافیک نیم‌بها"),
            SubscriptionPlanItem(3, "اشتراک ۶ ماهه الماس", 180, 429000, 20, 343200, "محبوب‌ترین", null, "دسترسی ۱۸۰ روزه همراه با ۲۰٪ تخفیف و کیفیت بلوری 4K"),
            SubscriptionPlanItem(4, "اشتراک ۱ ساله VIP نامحدود", 365, 699000, 35, 454350, "بیشترین صرفه اقتصادی", null, "اشتراک یک ساله کامل با ۳۵٪ تخفیف ویژه و امکان اتصال ۴ کاربر")
        )
        renderPlans(defaultPlans)
    }

    // Grouped number with Persian digits
    private fun formatPersianNumber(number: Int): String {
        // Example: 89000 formats to 89,000 and is then mapped to Persian digits, keeping the
        // comma.
        return toPersianDigits(numFormat.format(number))
    }

    // Replaces ASCII digits with Persian digits
    private fun toPersianDigits(input: Any?): String {
        // Codes 48 to 57 are ASCII 0 to 9, so ch.code - 48 indexes the digit table. Every other
        // character, including separators and any Persian digits already present, passes through
        // unchanged. A null input gives an empty string.
        val str = input?.toString() ?: return ""
        val persianDigits = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
        val sb = StringBuilder(str.length)
        for (ch in str) {
            if (ch.code in 48..57) {
                sb.append(persianDigits[ch.code - 48])
            } else {
                sb.append(ch)
            }
        }
        return sb.toString()
    }

    private enum class TagStyle {
        POPULAR, BEST, SPECIAL
    }

    /**
     * Handles for the bouncing dots. They are replaced each time loading starts and emptied when
     * it stops, so cancel calls always reach the set that is running.
     */
    private var dotAnimators: List<ValueAnimator> = emptyList()

    /**
     * Free plans skip payment entirely. Otherwise the gateway flags choose the route, with missing
     * settings counting as both enabled: both on shows the chooser, only seepalEnabled goes
     * straight to that gateway, and card-only or neither both go to card payment.
     */
    private fun onPlanSelectedForCheckout(plan: SubscriptionPlanItem) {
        if (plan.finalPrice <= 0) {
            activateFreePlanDirectly(plan)
            return
        }

        val isSeepal = paymentSettings?.seepalEnabled ?: true
        val isCard2Card = paymentSettings?.cardToCardEnabled ?: true

        if (isSeepal && isCard2Card) {
            showGatewayChoiceDialog(plan)
        } else if (isSeepal) {
            startSeepalPayment(plan)
        } else {
            startCardPayment(plan)
        }
    }

    /**
     * Uses the same user-id rule as loadPlans, shows the loading dots, then runs the
     * three-argument activateFreePlanDirectly in lifecycleScope, so that work is cancelled if the
     * activity is destroyed.
     */
    internal fun activateFreePlanDirectly(plan: SubscriptionPlanItem) {
        val profile = UserProfileManager.getProfile(this)
        val uname = if (profile.username.isNotBlank() && profile.username != "default_user") {
            profile.username
        } else {
            UserProfileManager.getDeviceIdentifier(this)
        }

        Toast.makeText(this, "در حال فعال‌سازی رایگان اشتراک...", Toast.LENGTH_SHORT).show()
        setPaymentLoading(true)

        lifecycleScope.launch { activateFreePlanDirectly(plan, uname, profile.phoneNumber) }
    }

    /**
     * Each option dismisses the dialog before starting its route, and cancel only dismisses. The
     * subtitle shows the raw plan title, not the cleaned one, with the formatted price.
     */
    private fun showGatewayChoiceDialog(plan: SubscriptionPlanItem) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_select_payment_gateway, null)
        val dialog = com.ralnemex.util.AppDialog.createModalDialog(
            this,
            dialogView,
            0.92f,
            420,
            true
        )

        val tvSubtitle = dialogView.findViewById<TextView>(R.id.tvGatewayPickerSubtitle)
        val layoutSeepal = dialogView.findViewById<View>(R.id.layoutOptionSeepal)
        val layoutCard2Card = dialogView.findViewById<View>(R.id.layoutOptionCardToCard)
        val btnCancel = dialogView.findViewById<View>(R.id.btnCancelGatewayPicker)

        tvSubtitle.text = "پلن انتخابی: ${plan.title} • ${formatPersianNumber(plan.finalPrice)} تومان"

        layoutSeepal.setOnClickListener {
            dialog.dismiss()
            startSeepalPayment(plan)
        }

        layoutCard2Card.setOnClickListener {
            dialog.dismiss()
            startCardPayment(plan)
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Does nothing when the layout has no dots container. Loading disables the button, hides the
     * label without collapsing it, stops the shimmer and bounces up to three dots. Stopping
     * restores all of these and re-enables the button only when a plan is selected.
     */
    internal fun setPaymentLoading(isLoading: Boolean) {
        val dotsContainer = findViewById<android.widget.LinearLayout?>(R.id.layoutCtaLoadingDots) ?: return
        val dot1 = findViewById<View?>(R.id.dot1)
        val dot2 = findViewById<View?>(R.id.dot2)
        val dot3 = findViewById<View?>(R.id.dot3)
        val shimmer = findViewById<View?>(R.id.viewCtaShimmer)

        if (isLoading) {
            btnProceedPayment.isEnabled = false
            tvCtaButtonText.visibility = View.INVISIBLE // Keep layout size to prevent shrinking
            shimmer?.visibility = View.GONE
            ctaShimmerAnimator?.cancel()
            dotsContainer.visibility = View.VISIBLE

            // Stop previous animations
            dotAnimators.forEach { it.cancel() }

            val density = resources.displayMetrics.density
            val bounceDistance = 5f * density
            val dots = listOfNotNull(dot1, dot2, dot3)

            // Each dot rises by bounceDistance and falls back within 550 ms, with start delays of
            // 0, 150 and 300 ms. ValueAnimator applies startDelay only before the first cycle, so
            // the offsets carry on as fixed phase shifts.
            dotAnimators = dots.mapIndexed { index, dot ->
                ValueAnimator.ofFloat(0f, -bounceDistance, 0f).apply {
                    duration = 550L
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.RESTART
                    startDelay = index * 150L
                    interpolator = AccelerateDecelerateInterpolator()
                    addUpdateListener { anim ->
                        val trans = anim.animatedValue as Float
                        dot.translationY = trans
                        // Alpha follows height: at density 3 the bounce is 15px, so alpha is 1.0
                        // at rest and 0.45 at the top.
                        dot.alpha = 0.45f + (0.55f * (1f - Math.abs(trans) / bounceDistance))
                    }
                    start()
                }
            }
        } else {
            btnProceedPayment.isEnabled = selectedPlan != null
            dotsContainer.visibility = View.GONE
            
            // Stop dot animations
            dotAnimators.forEach { it.cancel() }
            dotAnimators = emptyList()
            
            listOfNotNull(dot1, dot2, dot3).forEach { dot ->
                dot.translationY = 0f
                dot.alpha = 1.0f
            }

            tvCtaButtonText.visibility = View.VISIBLE
            // The shimmer is restarted only if loading had set it to GONE; otherwise the sweep
            // already running is left alone.
            if (shimmer?.visibility == View.GONE) startCtaShimmerAnimation()
        }
    }

    /**
     * Resolves the user id the same way as loadPlans, shows a toast and the loading dots, then
     * runs runSeepalPayment in lifecycleScope. Unlike loadPlans, it passes the raw phone number,
     * which may be blank.
     */
    internal fun startSeepalPayment(plan: SubscriptionPlanItem) {
        val profile = UserProfileManager.getProfile(this)
        val uname = if (profile.username.isNotBlank() && profile.username != "default_user") {
            profile.username
        } else {
            UserProfileManager.getDeviceIdentifier(this)
        }

        Toast.makeText(this, "در حال اتصال به درگاه پرداخت...", Toast.LENGTH_SHORT).show()
        setPaymentLoading(true)

        lifecycleScope.launch { runSeepalPayment(plan, uname, profile.phoneNumber) }
    }

    /**
     * Any openMode other than the two named values goes to the external browser.
     */
    internal fun openOnlinePaymentUrl(
        paymentUrl: String,
        openMode: String,
        safetyNetEnabled: Boolean = true,
        safetyTitle: String? = null,
        safetyDesc: String? = null,
        safetyBtnText: String? = null
    ) {
        // Only "webview" returns through webViewPaymentLauncher, and only it shows the safety net.
        // The browser paths come back through the deep link in onCreate or onNewIntent.
        when (openMode) {
            "webview" -> openWithWebView(paymentUrl, safetyNetEnabled, safetyTitle, safetyDesc, safetyBtnText)
            "custom_tabs" -> openWithCustomTabs(paymentUrl)
            else -> openInExternalBrowser(paymentUrl)
        }
    }

    /**
     * The extras are added even when null, and the result comes back through
     * webViewPaymentLauncher.
     */
    private fun openWithWebView(url: String, safetyNetEnabled: Boolean, title: String?, desc: String?, btnText: String?) {
        val intent = Intent(this, PaymentWebViewActivity::class.java)
        intent.putExtra(PaymentWebViewActivity.EXTRA_PAYMENT_URL, url)
        intent.putExtra(PaymentWebViewActivity.EXTRA_SAFETY_NET_ENABLED, safetyNetEnabled)
        intent.putExtra(PaymentWebViewActivity.EXTRA_SAFETY_NET_TITLE, title)
        intent.putExtra(PaymentWebViewActivity.EXTRA_SAFETY_NET_DESC, desc)
        intent.putExtra(PaymentWebViewActivity.EXTRA_SAFETY_NET_BTN_TEXT, btnText)
        webViewPaymentLauncher.launch(intent)
    }

    /**
     * Sets dark toolbar and navigation-bar colours for the tab. When a base URL is known, Referer
     * and Origin go into the browser headers extra; Origin has trailing slashes trimmed, so a base
     * URL ending in a slash differs only there. Any launch failure, such as no app able to handle
     * the intent, falls back to the external browser.
     */
    private fun openWithCustomTabs(url: String) {
        try {
            val colorSchemeParams = CustomTabColorSchemeParams.Builder()
                .setToolbarColor(android.graphics.Color.parseColor("#0B0F19"))
                .setSecondaryToolbarColor(android.graphics.Color.parseColor("#121824"))
                .setNavigationBarColor(android.graphics.Color.parseColor("#0B0F19"))
                .build()

            val customTabsIntent = CustomTabsIntent.Builder()
                .setColorScheme(androidx.browser.customtabs.CustomTabsIntent.COLOR_SCHEME_DARK)
                .setDefaultColorSchemeParams(colorSchemeParams)
                .setShowTitle(true)
                .setUrlBarHidingEnabled(false)
                .build()

            val backendUrl = ApiClient.getCurrentBaseUrl()
            if (backendUrl.isNotBlank()) {
                val headers = android.os.Bundle()
                headers.putString("Referer", backendUrl)
                headers.putString("Origin", backendUrl.trimEnd('/'))
                customTabsIntent.intent.putExtra("com.android.browser.headers", headers)
            }

            customTabsIntent.launchUrl(this, Uri.parse(url))
        } catch (e: android.content.ActivityNotFoundException) {
            openInExternalBrowser(url)
        } catch (e: Exception) {
            openInExternalBrowser(url)
        }
    }

    /**
     * Builds a plain ACTION_VIEW intent, which the system resolves to whatever app handles the
     * URL.
     */
    private fun openInExternalBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    /**
     * The cast requires SubscriptionPlanItem to be Serializable, and the outcome comes back
     * through cardPaymentLauncher.
     */
    private fun startCardPayment(plan: SubscriptionPlanItem) {
        val intent = Intent(this, CardPaymentActivity::class.java)
        intent.putExtra("extra_plan", plan as Serializable)
        cardPaymentLauncher.launch(intent)
    }

    /**
     * Runs on every resume, including the first start, so the dots never outlive a trip away from
     * this screen. This also clears the loading state if the user returns while a request started
     * here is still running.
     */
    override fun onResume() {
        super.onResume()
        // Reset the loading state in case the user came back from WebView/Browser screen
        setPaymentLoading(false)
    }

    /**
     * Cancels both kinds of animator so their update listeners stop writing to views after the
     * activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        ctaShimmerAnimator?.cancel()
        dotAnimators.forEach { it.cancel() }
    }
}
