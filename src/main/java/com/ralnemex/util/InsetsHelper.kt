package com.ralnemex.util

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.ralnemex.R

/**
 * Applies system window insets to views for proper edge-to-edge support.
 */
object InsetsHelper {

    /**
     * Top padding is the status bar inset, never less than 24dp, plus extraDp. For example, at
     * density 2.75 with a reported inset of 0, the result is 66 + 22 = 88px.
     */
    fun calculateHeaderTopPadding(statusBarHeight: Int, density: Float, extraDp: Float = 8f): Int {
        val fallbackStatusBar = (24 * density).toInt()
        val safeStatusBarHeight = statusBarHeight.coerceAtLeast(fallbackStatusBar)
        return safeStatusBarHeight + (extraDp * density).toInt()
    }

    fun calculateHomeTopBarOffset(statusBarHeight: Int, density: Float): Int {
        return calculateHeaderTopPadding(statusBarHeight, density, extraDp = 8f)
    }

    /**
     * Adds top padding = status bar height (at least 24dp) + extraDp so content starts below
     * the status bar and display cutout.
     */
    fun applyHeaderTopPadding(headerView: View, extraDp: Float = 8f) {
        // The other paddings are captured once, before any dispatch, so each inset pass replaces
        // only the top padding and never stacks on a value it set earlier.
        val paddingBottom = headerView.paddingBottom
        val paddingLeft = headerView.paddingLeft
        val paddingRight = headerView.paddingRight

        ViewCompat.setOnApplyWindowInsetsListener(headerView) { v, insets ->
            val statusBar = insets.getInsets(
                WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout(),
            )
            val density = v.resources.displayMetrics.density
            // Cutout insets are merged into the status bar inset, so a notch taller than the
            // status bar still pushes the content down.
            val topPadding = calculateHeaderTopPadding(statusBar.top, density, extraDp)
            v.setPadding(paddingLeft, topPadding, paddingRight, paddingBottom)
            // The insets are returned unconsumed, so sibling and child views still receive them.
            insets
        }

        // Ensure dispatch even if the view attached before listener registration.
        if (headerView.isAttachedToWindow) {
            ViewCompat.requestApplyInsets(headerView)
        } else {
            headerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    ViewCompat.requestApplyInsets(v)
                }
                override fun onViewDetachedFromWindow(v: View) {}
            })
        }
    }

    /**
     * Attaches a reusable gradient halo at the bottom edge of the app content.
     *
     * The halo grows by the navigation bar inset and is hidden while the soft keyboard is open.
     */
    fun attachBottomEdgeHalo(activity: Activity, heightDp: Float = 105f) {
        val content = activity.findViewById<FrameLayout?>(android.R.id.content) ?: return
        // A second call on the same activity does nothing, because only one halo with this id is
        // ever added.
        if (content.findViewById<View>(R.id.bottom_edge_halo_overlay) != null) return

        val density = activity.resources.displayMetrics.density
        val heightPx = (heightDp * density).toInt()
        val halo = View(activity).apply {
            id = R.id.bottom_edge_halo_overlay
            setBackgroundResource(R.drawable.bottom_dock_fade_bg)
            isClickable = false
            isFocusable = false
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            // Explicit z/elevation keeps the overlay in front of the activity content.
            outlineProvider = null
            elevation = 18f * density
            translationZ = elevation
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                heightPx,
                Gravity.BOTTOM,
            )
        }

        ViewCompat.setOnApplyWindowInsetsListener(halo) { v, insets ->
            val navigationBarsInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())

            // Keep the ambient edge protection out of the way while the soft keyboard is open.
            v.visibility = if (imeVisible) View.GONE else View.VISIBLE
            val params = v.layoutParams as? FrameLayout.LayoutParams
            val bottomPadding = navigationBarsInsets.bottom
            // The height is always the fixed base plus the current nav inset, never the previous
            // height plus the inset. For example, 105dp at density 3 with a 48px nav bar gives 315
            // + 48 = 363px.
            val requestedHeight = heightPx + bottomPadding
            // Layout params are reassigned only when the height changes, so repeated inset passes
            // don't trigger extra layout requests.
            if (params != null && params.height != requestedHeight) {
                params.height = requestedHeight
                v.layoutParams = params
            }
            insets
        }

        content.addView(halo)
        // The halo was just added, so it is attached only if the content view is already in a
        // window.
        if (halo.isAttachedToWindow) ViewCompat.requestApplyInsets(halo)
        else halo.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) { ViewCompat.requestApplyInsets(v) }
            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

    /**
     * Adds bottom padding to a scroll/list view equal to the bottom navigation bar inset plus
     * extraDp so the last item remains accessible and not hidden behind system nav/gesture area.
     */
    fun applyScrollBottomPadding(scrollView: View, extraDp: Float = 96f) {
        if (scrollView is ViewGroup) {
            // With clipping off, items draw through the bottom padding behind the nav bar while
            // the last item can still scroll clear of it.
            scrollView.clipToPadding = false
        }
        val paddingLeft = scrollView.paddingLeft
        val paddingTop = scrollView.paddingTop
        val paddingRight = scrollView.paddingRight

        ViewCompat.setOnApplyWindowInsetsListener(scrollView) { v, insets ->
            val bsb = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val extraPx = (extraDp * v.resources.displayMetrics.density).toInt()
            val desiredBottomPadding = bsb.bottom + extraPx

            // The padding is set only on change, so repeated dispatches with equal insets cause no
            // relayout.
            if (v.paddingBottom != desiredBottomPadding) {
                v.setPadding(paddingLeft, paddingTop, paddingRight, desiredBottomPadding)
            }
            insets
        }

        // Ensure we dispatch insets for already-attached views.
        if (scrollView.isAttachedToWindow) {
            ViewCompat.requestApplyInsets(scrollView)
        } else {
            scrollView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    ViewCompat.requestApplyInsets(v)
                }
                override fun onViewDetachedFromWindow(v: View) {}
            })
        }
    }
}
