package com.ralnemex.ui.home

import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeActivity : AppCompatActivity() {
    private var ivDockBlur: ImageView? = null

    private var layoutSkeletonHome: ShimmerFrameLayout? = null
    private var contentScrollView: NestedScrollView? = null
    private var layoutPageDownloads: View? = null
    private var layoutPageBookmarks: View? = null
    private var layoutPageProfile: View? = null
    private var rvDownloadsCompleted: RecyclerView? = null
    private var rvDownloadsQueue: RecyclerView? = null
    private var rvBookmarksAll: RecyclerView? = null
    private var rvBookmarksMovies: RecyclerView? = null
    private var rvBookmarksSeries: RecyclerView? = null
    private var floatingBottomDock: android.widget.FrameLayout? = null
    private var errorContainer: View? = null

    private enum class HomeLoadState { LOADING, CONTENT, ERROR }
    private var homeLoadState: HomeLoadState = HomeLoadState.LOADING

    private enum class DockTab { HOME, DOWNLOADS, BOOKMARKS, PROFILE }

    private data class DockTabItem(
        val container: LinearLayout,
        val iconContainer: android.view.View,
        val ivStroke: ImageView,
        val ivFill: ImageView,
        val tv: TextView
    )
    private var currentDockTab = DockTab.HOME
    private var isDownloadsQueueTab = true

    private var currentBookmarkFilter: String = "all"

    /**
     * On the home tab the page depends on load state, falling back to the scroll view when the
     * error or skeleton view is absent.
     */
    private fun getActivePageView(): android.view.View? = when (currentDockTab) {
        DockTab.HOME -> when {
            homeLoadState == HomeLoadState.ERROR && errorContainer != null -> errorContainer
            homeLoadState == HomeLoadState.LOADING && layoutSkeletonHome != null -> layoutSkeletonHome
            else -> contentScrollView
        }
        DockTab.DOWNLOADS -> layoutPageDownloads
        DockTab.BOOKMARKS -> layoutPageBookmarks
        DockTab.PROFILE -> layoutPageProfile
    }

    private fun getActiveTabRecyclerView(): androidx.recyclerview.widget.RecyclerView? = when (currentDockTab) {
        DockTab.DOWNLOADS -> if (isDownloadsQueueTab) rvDownloadsQueue else rvDownloadsCompleted
        // Any filter other than "movies" or "series" shows the full bookmarks list.
        DockTab.BOOKMARKS -> when (currentBookmarkFilter) {
            "movies" -> rvBookmarksMovies
            "series" -> rvBookmarksSeries
            else -> rvBookmarksAll
        }
        else -> null
    }

    // Reused sample bitmap and canvas for the dock blur
    private var dockSampleBmp: android.graphics.Bitmap? = null
    private var dockSampleCanvas: android.graphics.Canvas? = null
    private var isDockBlurScheduled = false
    private val dockLoc = IntArray(2)
    private val scrollLoc = IntArray(2)

    private val dockBlurIdleRunnable = Runnable { renderDockBlur() }
    private var lastDockBlurY: Int = 0

    /** Schedules a dock blur redraw on the next animation frame, or renders at once when forced. Coalesces repeated requests. */
    private fun requestDockBlurUpdate(force: Boolean = false) {
        // Nothing is posted until the page, dock and blur view exist and the dock has a size.
        getActivePageView() ?: return
        val dock = floatingBottomDock ?: return
        ivDockBlur ?: return

        val dw = dock.width
        val dh = dock.height
        if (dw <= 0 || dh <= 0) return

        // Each non-forced request restarts a 50 ms timer, so one more render follows the last
        // request after scrolling stops.
        if (!force) {
            dock.removeCallbacks(dockBlurIdleRunnable)
            dock.postDelayed(dockBlurIdleRunnable, 50L)
        }

        // At most one animation-frame render is pending. A forced call drops the pending idle
        // render and draws at once.
        if (force || !isDockBlurScheduled) {
            if (force) {
                isDockBlurScheduled = false
                dock.removeCallbacks(dockBlurIdleRunnable)
                renderDockBlur()
            } else {
                isDockBlurScheduled = true
                dock.postOnAnimation {
                    isDockBlurScheduled = false
                    renderDockBlur()
                }
            }
        }
    }

    /** Draws the part of the active page under the dock into a small sample bitmap and shows it in the dock blur view. */
    private fun renderDockBlur() {
        val activePage = getActivePageView() ?: return
        val dock = floatingBottomDock ?: return
        val dockBlur = ivDockBlur ?: return

        val dw = dock.width
        val dh = dock.height
        if (dw <= 0 || dh <= 0) return
        if (activePage.visibility != android.view.View.VISIBLE) return
        if (activePage.width <= 0 || activePage.height <= 0) return

        try {
            dock.getLocationOnScreen(dockLoc)
            activePage.getLocationOnScreen(scrollLoc)

            val dockXInPage = dockLoc[0] - scrollLoc[0]
            val dockYInPage = dockLoc[1] - scrollLoc[1]

            val currentY = if (activePage is NestedScrollView) {
                activePage.scrollY
            } else {
                getActiveTabRecyclerView()?.computeVerticalScrollOffset() ?: 0
            }
            // The content offset comes from scrollY for the scroll view, else from the active
            // list, and is 0 when there is no list.
            lastDockBlurY = currentY

            val drawX = dockXInPage + activePage.scrollX
            // draw() paints content without the view's own scroll offset, so scrollX/scrollY are
            // added to reach what is on screen under the dock.
            val drawY = dockYInPage + activePage.scrollY

            // A 300x60 px dock gives a 105x21 sample. Each side is at least 10 px, so a 20 px tall
            // dock gives 10, not 7.
            val SCALE = 0.35f
            val bmpW = (dw * SCALE).toInt().coerceAtLeast(10)
            val bmpH = (dh * SCALE).toInt().coerceAtLeast(10)

            var bmp = dockSampleBmp
            var canvas = dockSampleCanvas
            // The sample is reused across frames and rebuilt only when the dock size changes or
            // the bitmap was recycled.
            if (bmp == null || bmp.width != bmpW || bmp.height != bmpH || bmp.isRecycled) {
                bmp = android.graphics.Bitmap.createBitmap(bmpW, bmpH, android.graphics.Bitmap.Config.ARGB_8888)
                canvas = android.graphics.Canvas(bmp)
                dockSampleBmp = bmp
                dockSampleCanvas = canvas
            }

            canvas?.apply {
                // Clears the last frame so transparent areas of the page do not keep old pixels.
                drawColor(android.graphics.Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR)
                save()
                scale(SCALE, SCALE)
                translate(-drawX.toFloat(), -drawY.toFloat())
                // The clip is in page coordinates after the translate, so only the dock-sized
                // rectangle under the dock is drawn into the sample.
                clipRect(drawX.toFloat(), drawY.toFloat(), (drawX + dw).toFloat(), (drawY + dh).toFloat())
                activePage.draw(this)
                restore()
            }

            val drawable = android.graphics.drawable.BitmapDrawable(resources, bmp)
            drawable.isFilterBitmap = true
            drawable.setDither(true)

            // From S up the sample is shown as is. Below S a radius-3 blurred copy is built off
            // the main thread and set back on the main thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                dockBlur.setImageDrawable(drawable)
                dockBlur.invalidate()
            } else {
                lifecycleScope.launch(Dispatchers.Default) {
                    val result = bmp
                    if (result != null && !result.isRecycled) {
                        val blurred = com.ralnemex.util.BlurEngine.applyGaussianBlur(result, radius = 3)
                        withContext(Dispatchers.Main) {
                            ivDockBlur?.setImageDrawable(android.graphics.drawable.BitmapDrawable(resources, blurred))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // On failure the dock keeps its previous image.
            android.util.Log.e("DockBlur", "Error in renderDockBlur", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        floatingBottomDock?.removeCallbacks(dockBlurIdleRunnable)
        // A later render sees null and creates a new bitmap.
        dockSampleBmp?.recycle()
        dockSampleBmp = null
        dockSampleCanvas = null
    }

    private fun checkReferralPrompt() {
    }
}
