package com.ralnemex.ui.home

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import com.ralnemex.R
import com.ralnemex.util.InsetsHelper

class HomeActivity : AppCompatActivity() {
    private lateinit var appTopBar: View

    private lateinit var topBarShadowFade: View

    private lateinit var bottomDockShadowFade: View

    private lateinit var floatingBottomDock: FrameLayout

    private var latestExtraBottomPadding = 0

    private lateinit var contentScrollView: NestedScrollView
    companion object {
        private const val TOP_BAR_SHADOW_HEIGHT_DP = 145
        private const val BOTTOM_DOCK_BOTTOM_MARGIN_DP = 18
        private const val BOTTOM_DOCK_SHADOW_HEIGHT_DP = 160
    }

    /**
     * Call only after every lateinit view field is assigned. The dock listener also reads
     * contentScrollView, so that field must be set before insets are first dispatched.
     */
    private fun applyStatusBarInsets() {
        // Insets can be dispatched many times. Each listener sets absolute sizes from the dp
        // constants plus the current inset, so repeated passes never add up.
        ViewCompat.setOnApplyWindowInsetsListener(appTopBar) { view, insets ->
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val density = resources.displayMetrics.density
            val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = InsetsHelper.calculateHomeTopBarOffset(statusBarInsets.top, density)
            // Reassigning layoutParams makes the view lay out again. Only changing the fields
            // would not.
            view.layoutParams = layoutParams
            // Insets are returned unconsumed so the other views' listeners still receive them.
            insets
        }

        ViewCompat.setOnApplyWindowInsetsListener(topBarShadowFade) { view, insets ->
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            // At density 3.0 with a 72 px status bar, this is 435 + 72 = 507 px. toInt()
            // truncates.
            val adjustedHeight = (TOP_BAR_SHADOW_HEIGHT_DP * resources.displayMetrics.density).toInt() + statusBarInsets.top

            val lp = view.layoutParams as ConstraintLayout.LayoutParams
            lp.height = adjustedHeight
            view.layoutParams = lp

            insets
        }


        ViewCompat.setOnApplyWindowInsetsListener(bottomDockShadowFade) { view, insets ->
            val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val h = (BOTTOM_DOCK_SHADOW_HEIGHT_DP * resources.displayMetrics.density).toInt() + nav.bottom
            (view.layoutParams as ConstraintLayout.LayoutParams).apply {
                height = h
                view.layoutParams = this
            }
            insets
        }

        ViewCompat.setOnApplyWindowInsetsListener(floatingBottomDock) { view, insets ->
            val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val density = resources.displayMetrics.density
            val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
            // At density 3.0 with a 48 px navigation bar, this is 54 + 48 = 102 px.
            layoutParams.bottomMargin =
                (BOTTOM_DOCK_BOTTOM_MARGIN_DP * density).toInt() + navigationInsets.bottom
            view.layoutParams = layoutParams

            // Extra bottom padding so scrolling content clears the floating dock
            val bottomPadding =
                (105 * density).toInt() +
                    navigationInsets.bottom
            latestExtraBottomPadding = bottomPadding

            contentScrollView.setPadding(
                contentScrollView.paddingLeft,
                contentScrollView.paddingTop,
                contentScrollView.paddingRight,
                bottomPadding
            )

            // This page may be absent; if findViewById returns null, it is skipped.
            findViewById<View>(R.id.scrollPageProfile)?.let { profileScrollView ->
                profileScrollView.setPadding(
                    profileScrollView.paddingLeft,
                    profileScrollView.paddingTop,
                    profileScrollView.paddingRight,
                    bottomPadding
                )
            }

            applyDownloadsAndBookmarksBottomPadding(bottomPadding)

            insets
        }

        // Headers are padded once here, outside any insets listener.
        findViewById<View>(R.id.layoutPageDownloadsHeader)?.let { downloadsHeader ->
            InsetsHelper.applyHeaderTopPadding(downloadsHeader, 8f)
        }
        findViewById<View>(R.id.layoutPageBookmarksHeader)?.let { bookmarksHeader ->
            InsetsHelper.applyHeaderTopPadding(bookmarksHeader, 8f)
        }
        findViewById<View>(R.id.layoutProfileTopBar)?.let { profileHeader ->
            InsetsHelper.applyHeaderTopPadding(profileHeader, 8f)
        }
    }

}
