package com.ralnemex.ui.detail

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.R
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.MovieItem
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.util.BottomSheetHelper
import kotlinx.coroutines.launch

class DetailActivity : AppCompatActivity() {

    private lateinit var tvTitle: TextView

    private fun onSegmentTabPressed(
        tabsContainer: LinearLayout,
        index: Int,
        onSelected: (Int) -> Unit,
        items: List<SegmentedRadioItem>,
        activePill: SegmentedSlidingPillView,
        typeface: Typeface,
        clickedView: View
    ) {
        // The tag holds the selected index, and -1 means nothing has been selected yet. Tapping
        // the current tab again neither moves the pill nor calls onSelected.
        val currentIndex = tabsContainer.tag as? Int ?: -1
        if (currentIndex != index) {
            tabsContainer.tag = index
            // انتقال مسیری سایه توپر
            movePillTo(tabsContainer, items, activePill, typeface, index, true)
            onSelected(index)
        }
    }

    private fun onSegmentTabTapped(
        tabsContainer: LinearLayout,
        index: Int,
        onSelected: (Int) -> Unit,
        items: List<SegmentedRadioItem>,
        activePill: SegmentedSlidingPillView,
        typeface: Typeface,
        clickedView: View
    ) {
        // This follows the same rule as onSegmentTabPressed, with the tag as the source of the
        // current index.
        val currentIndex = tabsContainer.tag as? Int ?: -1
        if (currentIndex != index) {
            tabsContainer.tag = index
            // جابه‌جایی قطعی سایه با مسیر کاملاً روان
            movePillTo(tabsContainer, items, activePill, typeface, index, true)
            onSelected(index)
        }
    }

    private fun onSegmentTabLaidOut(
        tabsContainer: LinearLayout,
        index: Int,
        items: List<SegmentedRadioItem>,
        activePill: SegmentedSlidingPillView,
        typeface: Typeface
    ) {
        val clickedView = tabsContainer.getChildAt(index) ?: return
        val item = items.getOrNull(index) ?: return
        // A zero width means the tab has not been measured yet. In that case the pill stays hidden
        // instead of being placed at a wrong position.
        if (clickedView.width <= 0) return

        updateTabStyles(tabsContainer, typeface, index)
        // The pill jumps to the tab without animating, then fades in over 120 ms.
        activePill.animateTo(clickedView.left, clickedView.width, item.activeColor, false)
        activePill.alpha = 0f
        activePill.visibility = View.VISIBLE
        activePill.animate().alpha(1f).setDuration(120).start()
    }

    private var movieItem: MovieItem? = null
    public var movieDetails: MovieDetails? = null

    private var movieId: Int = 0

    private var activeSheetRecyclerView: RecyclerView? = null

    fun showMediaSelectionBottomSheet(isDownloadMode: Boolean) {
        val dialog = BottomSheetDialog(this, R.style.PeydaBottomSheetDialog)
        val sheetView = layoutInflater.inflate(R.layout.dialog_media_selection, null)
        dialog.setContentView(sheetView)

        // Any one of these makes the sheet a series sheet. A series sheet starts collapsed, while
        // a movie sheet starts expanded.
        val isSeriesSheet = movieItem?.mediaType == "series" || !movieItem?.seriesStatus.isNullOrBlank() || (movieDetails?.structuredSeries?.isNotEmpty() == true) || (movieDetails?.seriesSeasons?.isNotEmpty() == true)
        
        val screenHeight = resources.displayMetrics.heightPixels
        
        // Status bar height from the window insets, then the system dimen, then a 28dp fallback
        val sheetWindow: android.view.Window? = dialog.window
        val decorView: View? = sheetWindow?.decorView
        val rootInsets: androidx.core.view.WindowInsetsCompat? = decorView?.let { ViewCompat.getRootWindowInsets(it) }
        
        // The root insets are null until the decor view is attached, which has not happened yet
        // because the dialog is not shown. A top inset of 0 also falls through to the fallback.
        val displayCutoutHeight: Int = rootInsets?.getInsets(androidx.core.view.WindowInsetsCompat.Type.statusBars())?.top?.takeIf { it > 0 }
            ?: run {
                val statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android")
                resources.getDimensionPixelSize(statusBarId).takeIf { it > 0 } ?: (resources.displayMetrics.density * 28).toInt()
            }

        // The peek height leaves out the status bar plus 10% of the area below it. For example, a
        // 2400 px screen with a 100 px status bar gives 2400 - (100 + 230) = 2070.
        val peekHeight = screenHeight - (displayCutoutHeight + ((screenHeight - displayCutoutHeight) * 0.10f).toInt()) // %90 Visible
        // This is measured from the full screen height, so 2400 px gives 1560, which is below the
        // peek height in the example above.
        val maxHeight = (screenHeight * 0.65f).toInt() // %65

        BottomSheetHelper.configureEdgeToEdge(
            dialog,
            sheetView,
            0.9f,
            0.65f,
            true,
            peekHeight,
            maxHeight,
            if (isSeriesSheet) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED,
            !isSeriesSheet
        )

        val viewSheetBottomFadeHalo = sheetView.findViewById<View>(R.id.viewSheetBottomFadeHalo)
        val layoutSheetListContainer = sheetView.findViewById<android.view.View>(R.id.layoutSheetListContainer)
        val rvSheetItems = sheetView.findViewById<RecyclerView>(R.id.rvSheetItems)

        // This runs on every insets dispatch, so the bottom spacing always tracks the current
        // navigation bar. The list gets 20dp side padding and 56dp plus the bar at the bottom, and
        // the fade halo gets 75dp plus the bar.
        ViewCompat.setOnApplyWindowInsetsListener(sheetView) { _, insets ->
            val navBarsInsets = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.navigationBars())
            val density = resources.displayMetrics.density
            rvSheetItems.setPadding((20 * density).toInt(), 0, (20 * density).toInt(), (56 * density).toInt() + navBarsInsets.bottom)

            viewSheetBottomFadeHalo?.layoutParams?.let { params ->
                params.height = (75 * density).toInt() + navBarsInsets.bottom
                viewSheetBottomFadeHalo.layoutParams = params
            }
            insets
        }

        val layoutSheetLoading = sheetView.findViewById<android.view.View>(R.id.layoutSheetLoading)
        val ivSheetModeIcon = sheetView.findViewById<android.widget.ImageView>(R.id.ivSheetModeIcon)
        val tvSheetModeTitle = sheetView.findViewById<android.widget.TextView>(R.id.tvSheetModeTitle)
        tvSheetModeTitle?.apply {
            isSingleLine = true
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        
        // Falls back to the item's id when movieId is not set
        val mediaId = movieId.takeIf { it > 0 } ?: movieItem?.id ?: 0
        
        fun updateHeaderTitle(titleFromApi: String?) {
            // The API title comes first, then the item title, then the on-screen title, and
            // finally an empty string.
            val rawTitle = titleFromApi ?: movieItem?.title ?: tvTitle.text?.toString() ?: ""
            val cleanedTitle = rawTitle.trim()
            
            if (isDownloadMode) {
                ivSheetModeIcon?.setImageResource(R.drawable.ic_download_vector)
                tvSheetModeTitle?.text = if (isSeriesSheet) "دانلود سریال $cleanedTitle" else "دانلود فیلم $cleanedTitle"
            } else {
                ivSheetModeIcon?.setImageResource(R.drawable.ic_play_outline)
                tvSheetModeTitle?.text = if (isSeriesSheet) "پخش سریال $cleanedTitle" else "پخش فیلم $cleanedTitle"
            }
        }

        updateHeaderTitle(movieDetails?.title)

        val layoutSheetSeriesSection = sheetView.findViewById<android.view.View>(R.id.layoutSheetSeriesSection)
        val rvSheetSeasons = sheetView.findViewById<RecyclerView>(R.id.rvSheetSeasons)
        
        val layoutSheetAudioSection = sheetView.findViewById<android.view.View>(R.id.layoutSheetAudioSection)
        val viewAudioActivePill = sheetView.findViewById<SegmentedSlidingPillView>(R.id.viewAudioActivePill)
        val layoutAudioTabsContainer = sheetView.findViewById<LinearLayout>(R.id.layoutAudioTabsContainer)

        val viewFilterDivider = sheetView.findViewById<android.view.View>(R.id.viewFilterDivider)

        val layoutSheetQualitySection = sheetView.findViewById<android.view.View>(R.id.layoutSheetQualitySection)
        val viewQualityActivePill = sheetView.findViewById<SegmentedSlidingPillView>(R.id.viewQualityActivePill)
        val layoutQualityTabsContainer = sheetView.findViewById<LinearLayout>(R.id.layoutQualityTabsContainer)

        // The divider shows only when both the audio and quality sections are visible. This
        // function is passed on so it can be re-run after either section changes visibility.
        fun updateDividerStatus() {
            viewFilterDivider?.visibility =
                if (layoutSheetAudioSection.visibility == android.view.View.VISIBLE && layoutSheetQualitySection.visibility == android.view.View.VISIBLE) android.view.View.VISIBLE else android.view.View.GONE
        }

        val btnSheetDownloadAll = sheetView.findViewById<android.view.View>(R.id.btnSheetDownloadAll)
        val tvSheetDownloadAllText = sheetView.findViewById<TextView>(R.id.tvSheetDownloadAllText)
        val tvSheetEmptyNotice = sheetView.findViewById<TextView>(R.id.tvSheetEmptyNotice)

        // This marks the list of the latest sheet. The dismiss listeners clear it only if it still
        // points to this list, so closing an older sheet does not clear a newer one.
        activeSheetRecyclerView = rvSheetItems

        if (mediaId > 0) {
            // Progress sync redraws the whole list once it finishes.
            PlaybackProgressManager.syncMovieProgress(this, mediaId) {
                rvSheetItems.adapter?.notifyDataSetChanged()
            }
        }

        // Only the item list takes part in nested scrolling with the sheet. The seasons row and
        // the filter strip never drive the sheet's drag.
        rvSheetSeasons.isNestedScrollingEnabled = false
        sheetView.findViewById<View>(R.id.hsvSheetFilters)?.isNestedScrollingEnabled = false
        rvSheetItems.isNestedScrollingEnabled = true
        // This listener always returns false, so the list still receives every event. It only
        // toggles whether the sheet may be dragged.
        rvSheetItems.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: android.view.MotionEvent): Boolean {
                when (e.action) {
                    android.view.MotionEvent.ACTION_DOWN -> {
                        // جلوگیری جدی والد از رهگیری لمس اولیه
                        dialog.behavior.isDraggable = false
                    }
                    // If the sheet were draggable while the list is scrolled down, an upward swipe
                    // would move the sheet instead of scrolling the list.
                    android.view.MotionEvent.ACTION_MOVE -> {
                        // The sheet may only be dragged while the list is at its top
                        val scrollY = rv.computeVerticalScrollOffset()
                        if (scrollY > 0) {
                            dialog.behavior.isDraggable = false
                        } else {
                            dialog.behavior.isDraggable = !rv.canScrollVertically(-1)
                        }
                    }
                    // Dragging is restored when the gesture ends, so the sheet can be dragged
                    // again on the next touch.
                    android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_CANCEL -> {
                        dialog.behavior.isDraggable = true
                    }
                }
                return false
            }
            override fun onTouchEvent(rv: RecyclerView, e: android.view.MotionEvent) {
                when (e.action) {
                    android.view.MotionEvent.ACTION_DOWN -> {
                        // جلوگیری جدی والد از رهگیری لمس اولیه
                        dialog.behavior.isDraggable = false
                    }
                    android.view.MotionEvent.ACTION_MOVE -> {
                        val scrollY = rv.computeVerticalScrollOffset()
                        if (scrollY > 0) {
                            dialog.behavior.isDraggable = false
                        } else {
                            dialog.behavior.isDraggable = !rv.canScrollVertically(-1)
                        }
                    }
                    android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_CANCEL -> {
                        dialog.behavior.isDraggable = true
                    }
                }
            }
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        // If media data is already loaded, the sheet is bound right away without a loading state.
        if (movieDetails != null && (!movieDetails?.structuredSeries.isNullOrEmpty() || !movieDetails?.structuredMovie.isNullOrEmpty() || !movieDetails?.movieQualities.isNullOrEmpty() || !movieDetails?.seriesSeasons.isNullOrEmpty())) {
            bindMediaToSheet(layoutSheetLoading, tvSheetEmptyNotice, rvSheetSeasons, this, rvSheetItems, layoutSheetSeriesSection, layoutSheetQualitySection, btnSheetDownloadAll, layoutSheetAudioSection, viewAudioActivePill, layoutAudioTabsContainer, isDownloadMode, mediaId, ivSheetModeIcon, tvSheetModeTitle, dialog, peekHeight, maxHeight, sheetView, layoutSheetListContainer, viewQualityActivePill, layoutQualityTabsContainer, viewFilterDivider, ::updateDividerStatus, tvSheetDownloadAllText, movieDetails!!)
        } else {
            // These lines show a loading state with every section hidden until the data arrives.
            layoutSheetLoading?.visibility = android.view.View.VISIBLE
            tvSheetEmptyNotice?.visibility = android.view.View.GONE
            layoutSheetSeriesSection?.visibility = android.view.View.GONE
            layoutSheetAudioSection?.visibility = android.view.View.GONE
            layoutSheetQualitySection?.visibility = android.view.View.GONE
            btnSheetDownloadAll?.visibility = android.view.View.GONE
            if (mediaId > 0) {
                lifecycleScope.launch {
                    loadSheetMedia(mediaId, this@DetailActivity, layoutSheetLoading, tvSheetEmptyNotice, rvSheetSeasons, rvSheetItems, layoutSheetSeriesSection, layoutSheetQualitySection, btnSheetDownloadAll, layoutSheetAudioSection, viewAudioActivePill, layoutAudioTabsContainer, isDownloadMode, mediaId, ivSheetModeIcon, tvSheetModeTitle, dialog, peekHeight, maxHeight, sheetView, layoutSheetListContainer, viewQualityActivePill, layoutQualityTabsContainer, viewFilterDivider, ::updateDividerStatus, tvSheetDownloadAllText)
                }
            } else {
                layoutSheetLoading?.visibility = android.view.View.GONE
                tvSheetEmptyNotice?.visibility = android.view.View.VISIBLE
            }
        }

        if (isDownloadMode) {
            // Download progress is collected only while this sheet is open, and the job is
            // cancelled when the sheet is dismissed.
            val downloadCollectJob = lifecycleScope.launch {
                collectDownloadProgress(rvSheetItems)
            }
            dialog.setOnDismissListener {
                downloadCollectJob.cancel()
                if (activeSheetRecyclerView === rvSheetItems) {
                    activeSheetRecyclerView = null
                }
            }
        } else {
            dialog.setOnDismissListener {
                if (activeSheetRecyclerView === rvSheetItems) {
                    activeSheetRecyclerView = null
                }
            }
        }

        dialog.show()
    }

    private fun setupSheetScrolling(dialog: BottomSheetDialog, maxHeight: Int, peekHeight: Int, sheetRoot: android.view.View, rvSeasons: View?, rvSheetItems: RecyclerView, isSeriesSheet: Boolean) {
        // If the material sheet container is not found, the layout is left unchanged.
        val bottomSheet = dialog.window?.findViewById<android.widget.FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        bottomSheet?.let { bs ->
            val behavior = BottomSheetBehavior.from(bs)
            if (isSeriesSheet) {
                behavior.maxHeight = maxHeight
                behavior.peekHeight = peekHeight
                behavior.skipCollapsed = false
                behavior.isFitToContents = true
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                
                // Apply the fixed height to the whole bottom sheet container
                val params = bs.layoutParams
                // Series sheets get a fixed height of maxHeight, so the list scrolls inside the
                // sheet rather than growing it.
                params.height = maxHeight
                bs.layoutParams = params
                bs.requestLayout()
                
                // Pin the sheet root to the same height
                sheetRoot.layoutParams = android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight)
                
                val targetVisibleView = rvSeasons ?: rvSheetItems
                // This cast requires the list's parent to be a LinearLayout. With a height of 0
                // and a weight of 1, the list takes whatever height is left.
                val listParams = targetVisibleView.layoutParams as LinearLayout.LayoutParams
                listParams.height = 0
                listParams.weight = 1f // Fill the remaining space
                targetVisibleView.layoutParams = listParams
            } else {
                behavior.skipCollapsed = true
                behavior.isFitToContents = true
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                
                // Let the height wrap content
                val params = bs.layoutParams
                // Movie sheets wrap their content and skip the collapsed state, so the list sizes
                // to its items.
                params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                bs.layoutParams = params
                bs.requestLayout()
                sheetRoot.layoutParams = android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)

                val targetVisibleView = rvSeasons ?: rvSheetItems
                val listParams = targetVisibleView.layoutParams as LinearLayout.LayoutParams
                listParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                listParams.weight = 0f
                targetVisibleView.layoutParams = listParams
            }
        }
    }

}
