package com.ralnemex.util

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.core.widget.NestedScrollView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.R
import kotlin.math.roundToInt

/**
 * Ekran genişliği ve sistem ölçüleriyle uyumlu tam genişlik düzeni için yardımcı yöntemler.
 * Min/maks. sb benzeri sayısal genişlik değerlerini uygulamaz; BottomSheetDialog + MATCH_PARENT kullanılır.
 */
object BottomSheetHelper {

    /**
     * Güçlü backdrop karartması (~%65).
     */
    const val BACKDROP_DIM_RATIO = 0.65f

    /**
     * 0.65 × 255 = 165.75, rounded to alpha 166 over pure black.
     */
    val BACKDROP_SCRIM_COLOR: Int = (BACKDROP_DIM_RATIO * 255f).roundToInt().let { a ->
        Color.argb(a, 0, 0, 0)
    }

    /**
     * Pencerede siyah Material karartma yok; touch_outside zaten %65 scrim ile çizer, ikisi birleşince fazla koyulaşır.
     */
    fun clearWindowDim(win: Window) {
        // The flag is cleared, removed from the attributes and the dim amount zeroed, so no path
        // leaves a window dim under the touch_outside scrim.
        win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        win.attributes = win.attributes.apply {
            flags = flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
            dimAmount = 0f
        }
        win.setDimAmount(0f)
    }

    /**
     * Tam ekran backdrop + açılış; notch / gesture overlay üzerinde doğru davranması için Edge-to-Edge.
     */
    fun prepareEdgeToEdgeScrimWindow(win: Window) {
        WindowCompat.setDecorFitsSystemWindows(win, false)
        win.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        win.setBackgroundDrawableResource(android.R.color.transparent)
        clearWindowDim(win)
        // Sistem çubukları saydam; içerik std barlar altına uzayabilsin
        win.statusBarColor = Color.TRANSPARENT
        win.navigationBarColor = Color.TRANSPARENT
        // Pi: notch / display cutout uzanımını açık kullan
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = win.attributes
            // Attributes are written back only when the mode differs, so repeated calls cause no
            // extra window update.
            if (lp.layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                win.attributes = lp
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            win.isNavigationBarContrastEnforced = false
            win.isStatusBarContrastEnforced = false
        }
        val insetsController = WindowCompat.getInsetsController(win, win.decorView)
        insetsController.isAppearanceLightStatusBars = false
        insetsController.isAppearanceLightNavigationBars = false
    }

    /**
     * container / coordinator gelen insetleri tüketmeden geçirir; touch_outside scrim rengini alır.
     */
    private fun installScrimOnWindow(win: Window, animateSheetEntrance: Boolean) {
        val container = win.findViewById<ViewGroup?>(com.google.android.material.R.id.container)
        container?.fitsSystemWindows = false
        if (container != null) {
            // Returning the insets unchanged stops the container from turning them into padding,
            // so the sheet can reach the bottom edge.
            ViewCompat.setOnApplyWindowInsetsListener(container) { _, insets -> insets }
        }
        win.findViewById<View?>(com.google.android.material.R.id.coordinator)?.apply {
            fitsSystemWindows = false
            ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets -> insets }
        }

        val touchOutside = win.findViewById<View?>(com.google.android.material.R.id.touch_outside)
        touchOutside?.apply {
            setBackgroundColor(BACKDROP_SCRIM_COLOR)
            alpha = 1f
        }

        val designSheet = win.findViewById<FrameLayout?>(com.google.android.material.R.id.design_bottom_sheet)
        if (designSheet != null) {
            val behavior = BottomSheetBehavior.from(designSheet)
            // This method runs several times per dialog; the tag ensures only one scrim callback
            // is added per sheet view.
            if (touchOutside != null && designSheet.getTag(R.id.tag_bs_scrim_callback_attached) != true) {
                designSheet.setTag(R.id.tag_bs_scrim_callback_attached, true)
                val scrim = touchOutside
                behavior.addBottomSheetCallback(
                    object : BottomSheetBehavior.BottomSheetCallback() {
                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            when (newState) {
                                // Hidden clears the scrim; resting states restore it fully.
                                // Dragging and settling are left to onSlide.
                                BottomSheetBehavior.STATE_HIDDEN ->
                                    scrim.alpha = 0f
                                BottomSheetBehavior.STATE_EXPANDED,
                                BottomSheetBehavior.STATE_HALF_EXPANDED,
                                BottomSheetBehavior.STATE_COLLAPSED ->
                                    scrim.alpha = 1f
                                else -> Unit
                            }
                        }

                        override fun onSlide(bottomSheet: View, slideOffset: Float) {
                            // The offset runs from -1 (hidden) to 0 (collapsed), so alpha follows
                            // it. For example, -0.4 gives 0.6. Above collapsed, the scrim stays
                            // fully opaque.
                            scrim.alpha = if (slideOffset < 0f) {
                                (1f + slideOffset).coerceIn(0f, 1f)
                            } else {
                                1f
                            }
                        }
                    }
                )
            }

            // The tag on the decor view limits the entrance to once per attach. It is cleared on
            // detach so a later reattach animates again.
            if (animateSheetEntrance && win.decorView.getTag(R.id.tag_bs_entrance_animated) != true) {
                win.decorView.setTag(R.id.tag_bs_entrance_animated, true)
                designSheet.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        if (designSheet.viewTreeObserver.isAlive) {
                            // The listener is removed on its first call, so the offset and
                            // animation start only once.
                            designSheet.viewTreeObserver.removeOnPreDrawListener(this)
                        }
                        // An unmeasured sheet (height 0) falls back to 35% of the screen. Either
                        // value is capped at 38%. With a 2000 px screen and a 1200 px sheet, the
                        // start is 760 px. With height 0, it is 700 px.
                        val h = designSheet.height.takeIf { it > 0 }?.toFloat()
                            ?: (designSheet.resources.displayMetrics.heightPixels * 0.35f)
                        val cap = designSheet.resources.displayMetrics.heightPixels * 0.38f
                        val start = h.coerceAtMost(cap)
                        designSheet.translationY = start
                        designSheet.animate()
                            .translationY(0f)
                            .setDuration(230)
                            .setInterpolator(DecelerateInterpolator())
                            .start()
                        // Returning true lets this frame draw with the start offset already
                        // applied.
                        return true
                    }
                })
            }
        }
    }

    /**
     * İçerik alanlarına güvenli boşluk eklemeden backdrop scrim ve açılış animasyonu.
     * Decor pencereye yeniden bağlandığında aynı işlemleri tekrarlar.
     */
    fun applyBackdropDim(dialog: BottomSheetDialog, animateSheetEntrance: Boolean = true) {
        // Without a window there is nothing to style, and no attach hook is registered.
        val window = dialog.window ?: return

        prepareEdgeToEdgeScrimWindow(window)
        installScrimOnWindow(window, animateSheetEntrance)

        val attachHook = window.decorView
        // configureEdgeToEdge calls this both before and after show. The tag keeps the attach
        // listener to a single registration.
        if (attachHook.getTag(R.id.tag_bs_decor_hooked) == true) return
        attachHook.setTag(R.id.tag_bs_decor_hooked, true)

        attachHook.addOnAttachStateChangeListener(
            object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    val w = dialog.window ?: return
                    prepareEdgeToEdgeScrimWindow(w)
                    installScrimOnWindow(w, animateSheetEntrance)
                    // The setup is applied again on the next message-loop turn, with the entrance
                    // off, so no second animation is queued.
                    v.post {
                        dialog.window?.let { w2 ->
                            prepareEdgeToEdgeScrimWindow(w2)
                            installScrimOnWindow(w2, animateSheetEntrance = false)
                        }
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {
                    v.setTag(R.id.tag_bs_entrance_animated, null)
                }
            },
        )
    }

    /**
     * Tam genişlik ve ekran boyutuna bağlı maksimum yükseklik. Palet kenarları: ön plan dome çizimi + ana arka plan korunur.
     *
     * @param applyArchedDome true (varsayılan): üst köşelere dome drawable — palet için. false: kökte varsayılan arka plan.
     * @param peekHeightRatio Kapalı halde ekranda görünen yükseklik oranı; varsayılan 0.75.
     * @param customHeight Belirtilirse ekran oranı kullanılmaz.
     * @param customPeekHeight Belirtilirse [peekHeightRatio] kullanılmaz.
     * @param initialState Varsayılan: [BottomSheetBehavior.STATE_EXPANDED].
     * @param skipCollapsed Varsayılan true. false: COLLAPSED devre dışı kalmaz, çekmece davranışı korunur.
     * @param heightRatio Callers' name for [maxHeightRatio]; widthRatio caps the sheet width to that share of the screen.
     * @param keepExpanded The sheet cannot be dragged out of its expanded state.
     * @param handleImeInsets The sheet is padded above the keyboard.
     * @param expandFully The sheet wraps its content and opens fully expanded, as with [wrapContent].
     * @param manualInsets The caller pads for system bars itself; the sheet frame passes insets through untouched either way.
     */
    fun configureEdgeToEdge(
        dialog: BottomSheetDialog,
        sheetView: View,
        maxHeightRatio: Float = 0.90f,
        peekHeightRatio: Float = 0.75f,
        applyArchedDome: Boolean = true,
        customHeight: Int? = null,
        customPeekHeight: Int? = null,
        initialState: Int = BottomSheetBehavior.STATE_EXPANDED,
        skipCollapsed: Boolean = true,
        backgroundColor: Int = Color.parseColor("#121824"),
        wrapContent: Boolean = false,
        onShown: (() -> Unit)? = null,
        heightRatio: Float = maxHeightRatio,
        widthRatio: Float? = null,
        keyboardAlwaysHidden: Boolean = false,
        keepExpanded: Boolean = false,
        handleImeInsets: Boolean = false,
        expandFully: Boolean = false,
        manualInsets: Boolean = false,
        fillViewport: Boolean = false,
    ) {
        val wrapContent = wrapContent || expandFully
        if (keyboardAlwaysHidden) {
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        if (fillViewport) {
            (sheetView as? NestedScrollView)?.isFillViewport = true
            (sheetView as? ScrollView)?.isFillViewport = true
        }
        if (applyArchedDome) {
            sheetView.background = SquircleHelper.createArchedDomeDrawable(
                backgroundColor,
                36f,
                12f,
                Color.TRANSPARENT,
                0f,
            )
            SquircleHelper.applyArchedDomeTopCorners(
                sheetView,
                36f,
                12f,
            )
        }

        // Erken attach; gövde show sonrası ikinci kez uygulanır (tek kaynak [applyBackdropDim]).
        applyBackdropDim(dialog, animateSheetEntrance = true)

        // Applied before show; the same values are set again on the shown sheet below.
        dialog.behavior.apply {
            state = initialState
            this.skipCollapsed = skipCollapsed
        }

        dialog.setOnShowListener { _ ->
            applyBackdropDim(dialog, animateSheetEntrance = false)

            val bottomSheet = dialog.window
                ?.findViewById<FrameLayout?>(com.google.android.material.R.id.design_bottom_sheet)

            if (bottomSheet != null) {
                // Alt kenar boşluğu bırakmadan tam genişlik
                bottomSheet.apply {
                    fitsSystemWindows = false
                    // The background and tint are cleared so only the dome drawable, or nothing,
                    // paints the sheet frame. Without the dome, the sheet view's own background
                    // shows.
                    setBackgroundResource(android.R.color.transparent)
                    backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                        lp.bottomMargin = 0
                        // Reassigning the params makes the zero bottom margin take effect in
                        // layout.
                        layoutParams = lp
                    }
                    // Insets pass through untouched, so the sheet adds no bottom padding for the
                    // navigation bar; with handleImeInsets only the keyboard height is padded.
                    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
                        if (handleImeInsets) v.updatePadding(bottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom)
                        insets
                    }
                    if (applyArchedDome) {
                        this.background = SquircleHelper.createArchedDomeDrawable(
                            backgroundColor,
                            36f,
                            12f,
                            Color.TRANSPARENT,
                            0f,
                        )
                        SquircleHelper.applyArchedDomeTopCorners(
                            this,
                            36f,
                            12f,
                        )
                    }
                }

                BottomSheetBehavior.from(bottomSheet).apply {
                    state = initialState
                    this.skipCollapsed = skipCollapsed
                    isFitToContents = true
                    if (keepExpanded) isDraggable = false
                    widthRatio?.let { maxWidth = (sheetView.resources.displayMetrics.widthPixels * it).toInt() }
                    val screenHeight = sheetView.resources.displayMetrics.heightPixels
                    // With a 2000 px screen and the default ratios, maxH is 1800 px and the peek
                    // is 1500 px. customHeight and customPeekHeight override these values.
                    val maxH = customHeight ?: (screenHeight * heightRatio).toInt()
                    this.maxHeight = maxH
                    // In wrap mode, the peek equals the height cap, so a collapsed sheet is not
                    // cut below its content.
                    this.peekHeight = customPeekHeight ?: if (wrapContent) maxH else (screenHeight * peekHeightRatio).toInt()
                }

                if (wrapContent) {
                    // İçerik yüksekliği kadar çekmece; scrollable içeride maxHeight ile sınırlanır.
                    bottomSheet.layoutParams  = bottomSheet.layoutParams.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
                    sheetView.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                } else {
                    val maxH = BottomSheetBehavior.from(bottomSheet).maxHeight
                    // In fixed mode, the sheet and its content both take exactly the height cap,
                    // whatever the content's size.
                    bottomSheet.layoutParams.height = maxH
                    sheetView.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        maxH,
                    )
                }
            }

            // Runs after the sheet height and behavior are set, so the callback sees the final
            // layout parameters.
            onShown?.invoke()
        }
    }
}
