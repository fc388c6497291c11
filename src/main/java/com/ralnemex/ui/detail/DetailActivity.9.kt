package com.ralnemex.ui.detail

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.facebook.shimmer.ShimmerFrameLayout
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.MovieItem
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.ui.home.HomeActivity
import com.ralnemex.util.NetworkStateHelper
import kotlinx.coroutines.launch

class DetailActivity : AppCompatActivity() {
    private var isFavorite = false
    private var movieId = 0
    private var movieItem: MovieItem? = null
    private var movieDetails: MovieDetails? = null

    // ویوهای هدر تایتل
    private lateinit var layoutTitleBlock: View
    private lateinit var tvTitle: TextView
    private lateinit var tvOriginalTitle: TextView
    private lateinit var layoutSkeletonHeader: ShimmerFrameLayout
    private lateinit var layoutSkeletonDetail: ShimmerFrameLayout
    private lateinit var layoutDetailLowerContent: View

    // ویوهای کپسول نشان‌کردن
    private lateinit var layoutRatingPill: View
    private lateinit var ivCapsuleHeart: ImageView
    private lateinit var tvCapsuleWatchlist: TextView

    private lateinit var layoutDetailError: View
    private lateinit var ivErrorIcon: ImageView
    private lateinit var tvErrorStatusTag: TextView
    private lateinit var tvErrorTitle: TextView
    private lateinit var tvErrorMessage: TextView

    /**
     * Each view is checked before use, so this can run even before the views are bound, for
     * example when loading fails early.
     */
    private fun showDetailError(throwable: Throwable?, httpCode: Int?, customMessage: String?) {
        if (this::layoutSkeletonHeader.isInitialized) {
            layoutSkeletonHeader.stopShimmer()
            layoutSkeletonHeader.visibility = View.GONE
        }

        if (this::layoutSkeletonDetail.isInitialized) {
            layoutSkeletonDetail.stopShimmer()
            layoutSkeletonDetail.visibility = View.GONE
        }

        if (this::layoutDetailLowerContent.isInitialized) {
            layoutDetailLowerContent.visibility = View.GONE
        }
        if (this::layoutDetailError.isInitialized) {
            layoutDetailError.visibility = View.VISIBLE
        }

        // The placeholder title is written only when no list item is available to supply a real
        // title.
        if (movieItem == null) {
            if (this::layoutTitleBlock.isInitialized) {
                layoutTitleBlock.visibility = View.VISIBLE
                tvTitle.text = "خطا در دریافت اطلاعات اثر"
                tvOriginalTitle.visibility = View.GONE
            }
        }

        val presentation = NetworkStateHelper.analyzeError(this, throwable, httpCode)
        if (this::tvErrorStatusTag.isInitialized) {
            tvErrorStatusTag.text = presentation.statusTag
        }
        if (this::tvErrorTitle.isInitialized) {
            tvErrorTitle.text = presentation.title
        }
        if (this::tvErrorMessage.isInitialized) {
            // A caller-supplied message replaces the analyzed one, while the status tag, title and
            // icon still come from the analysis.
            tvErrorMessage.text = customMessage ?: presentation.message
        }
        if (this::ivErrorIcon.isInitialized) {
            ivErrorIcon.setImageResource(presentation.iconRes)
        }
    }

    private fun updateWatchlistUI(bookmarked: Boolean, animate: Boolean = true) {
        // The flag is updated even when the views are not bound yet, so later toggles start from
        // the right state.
        isFavorite = bookmarked
        if (this::ivCapsuleHeart.isInitialized && this::tvCapsuleWatchlist.isInitialized) {
            if (bookmarked) {
                ivCapsuleHeart.setImageResource(R.drawable.ic_custom_heart_filled)
                tvCapsuleWatchlist.text = "نشان\nشده"
            } else {
                ivCapsuleHeart.setImageResource(R.drawable.ic_custom_heart_outline)
                tvCapsuleWatchlist.text = "نشان\nکردن"
            }

            // The scale goes up to 1.15 over 120 ms and back over another 120 ms, so the pulse
            // lasts 240 ms in total.
            if (animate) {
                layoutRatingPill.animate()
                    .scaleX(1.15f)
                    .scaleY(1.15f)
                    .setDuration(120)
                    .withEndAction {
                        layoutRatingPill.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(120)
                            .start()
                    }
                    .start()
            }
        }
    }

    private fun isCurrentItemSeries(): Boolean {
        // Any one of these signals marks the item as a series, whether it comes from the loaded
        // details or from the list item.
        return movieDetails?.isSeries == true ||
                !movieDetails?.seriesSeasons.isNullOrEmpty() ||
                !movieDetails?.structuredSeries.isNullOrEmpty() ||
                movieItem?.mediaType == "series" ||
                !movieItem?.seriesStatus.isNullOrBlank()
    }

    private fun handleBackNavigation() {
        // When this screen is the task root, plain finish would leave the app, so the home screen
        // is opened first.
        if (isTaskRoot) {
            val intent = Intent(this, HomeActivity::class.java)
            // بازگشت به HomeActivity وقتی این صفحه ریشه تسک است
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        } else {
            finish()
        }
    }

    /**
     * The back press is handled here only at the task root. Otherwise the default back behaviour
     * applies.
     */
    override fun onBackPressed() {
        if (isTaskRoot) {
            handleBackNavigation()
        } else {
            super.onBackPressed()
        }
    }

    private fun shareMediaContent() {
        val title = movieDetails?.title ?: movieItem?.title ?: "فیلم"
        val isSeries = isCurrentItemSeries()
        val typeText = if (isSeries) "سریال" else "فیلم"
        // A positive movieId wins, then the list item id, then 0.
        val finalId = if (movieId > 0) movieId else movieItem?.id ?: 0

        val derivedUrl = movieDetails?.shareUrl ?: movieItem?.shareUrl
        val finalUrl = if (!derivedUrl.isNullOrBlank()) {
            derivedUrl
        } else {
            "${ApiClient.currentBaseUrl.trimEnd('/')}/movie/$finalId"
        }

        val shareMessage = "🎬 تماشای $typeText «$title» در اپلیکیشن سینمانگار:\n$finalUrl"

        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, shareMessage)
            type = "text/plain"
        }
        startActivity(Intent.createChooser(shareIntent, "اشتراک‌گذاری $typeText «$title»"))
    }

    private fun toggleWatchlist() {
        val finalId = if (movieId > 0) movieId else movieItem?.id ?: 0
        // Without a positive id there is nothing to toggle, so no request is sent.
        if (finalId <= 0) return
        val username = UserProfileManager.getProfile(this@DetailActivity).username
        lifecycleScope.launch {
            com.ralnemex.data.watchlist.WatchlistRepository.toggleWatchlistRequest(finalId, username, this@DetailActivity)
        }
    }

    private fun checkInitialWatchlistStatus() {
        val finalId = if (movieId > 0) movieId else movieItem?.id ?: 0
        // The status check is skipped for a missing id, which leaves the default not-bookmarked
        // state.
        if (finalId <= 0) return
        val username = UserProfileManager.getProfile(this@DetailActivity).username
        lifecycleScope.launch {
            com.ralnemex.data.watchlist.WatchlistRepository.checkInitialWatchlistStatusRequest(username, this@DetailActivity, finalId)
        }
    }

    private fun setupSlidingSegmentedRadio(
        sectionLayout: View,
        activePill: SegmentedSlidingPillView,
        tabsContainer: LinearLayout,
        items: List<SegmentedRadioItem>,
        selectedIndex: Int,
        onSelected: (Int) -> Unit
    ) {
        // An empty list hides the section and clears the tag, so the next non-empty call rebuilds
        // the tabs and places the pill without animating.
        if (items.isEmpty()) {
            sectionLayout.visibility = View.GONE
            activePill.reset()
            tabsContainer.removeAllViews()
            tabsContainer.tag = null
            return
        }

        sectionLayout.visibility = View.VISIBLE
        // The items list is non-empty at this point, so the upper bound is at least 0. For
        // example, a selectedIndex of 5 with 3 items becomes 2, and -1 becomes 0.
        val safeSelectedIndex = selectedIndex.coerceIn(0, items.size - 1)
        val density = tabsContainer.resources.displayMetrics.density
        val loadedFont = ResourcesCompat.getFont(tabsContainer.context, R.font.peyda)

        // اگر ساختار آیتم‌ها همان ساختار ساخته‌شده قبلی باشد، تب‌ها دوباره ساخته نمی‌شوند
        // و فقط شنونده‌ها، استایل‌ها و جای پیل به‌روزرسانی می‌شوند.
        var isSameStructure = tabsContainer.childCount == items.size
        // The existing tabs are reused only when the child count, every label text, and whether
        // each tab has an icon all match the new items. Any mismatch falls through to a full
        // rebuild.
        if (isSameStructure) {
            for (i in items.indices) {
                val tabContainer = tabsContainer.getChildAt(i)
                val tabText = tabContainer.findViewWithTag<TextView>("tab_text")
                val tabIcon = tabContainer.findViewWithTag<ImageView>("tab_icon")
                if (tabText?.text?.toString() != items[i].title ||
                    (items[i].iconRes != null) != (tabIcon != null)
                ) {
                    isSameStructure = false
                    break
                }
            }
        }

        if (isSameStructure) {
            for (i in items.indices) {
                val tabContainer = tabsContainer.getChildAt(i)
                // Listeners are rebound even when the tabs are reused, so clicks reach the current
                // items and onSelected instead of those captured by an earlier call.
                tabContainer.setOnClickListener {
                    setupSlidingSegmentedRadioLambda61(tabsContainer, i, onSelected, items, activePill, loadedFont, it)
                }
            }

            // The container tag holds the last selected index, and -1 means none was recorded. The
            // pill slides only when the selection changed and a previous one existed. Otherwise it
            // jumps into place without animation.
            val previousIndex = (tabsContainer.tag as? Int) ?: -1
            tabsContainer.tag = safeSelectedIndex
            setupSlidingSegmentedRadioUpdateTabStyles(tabsContainer, loadedFont, safeSelectedIndex)

            if (previousIndex != safeSelectedIndex) {
                setupSlidingSegmentedRadioMovePillTo(tabsContainer, items, activePill, loadedFont, safeSelectedIndex, previousIndex != -1)
            } else {
                setupSlidingSegmentedRadioMovePillTo(tabsContainer, items, activePill, loadedFont, safeSelectedIndex, false)
            }
            return
        }

        // مخفی کردن موقت پیل تا قبل از چیده‌شدن تب‌ها
        activePill.visibility = View.INVISIBLE
        tabsContainer.removeAllViews()

        items.forEachIndexed { index, item ->
            val tabContainer = LinearLayout(tabsContainer.context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                setPadding(setupSlidingSegmentedRadioDp(density, 14f), 0, setupSlidingSegmentedRadioDp(density, 14f), 0)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                isClickable = true
                isFocusable = true
            }

            if (item.iconRes != null) {
                val icon = ImageView(tabContainer.context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        setupSlidingSegmentedRadioDp(density, 15f),
                        setupSlidingSegmentedRadioDp(density, 15f)
                    ).apply {
                        marginEnd = setupSlidingSegmentedRadioDp(density, 8f)
                    }
                    setImageResource(item.iconRes)
                    tag = "tab_icon"
                }
                tabContainer.addView(icon)
            }

            val label = TextView(tabContainer.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                text = item.title
                textSize = 12f
                if (loadedFont != null) setTypeface(loadedFont)
                includeFontPadding = false
                tag = "tab_text"
            }
            tabContainer.addView(label)

            tabContainer.setOnClickListener {
                setupSlidingSegmentedRadioLambda61(tabsContainer, index, onSelected, items, activePill, loadedFont, it)
            }
            tabsContainer.addView(tabContainer)
        }
        tabsContainer.tag = safeSelectedIndex
        setupSlidingSegmentedRadioUpdateTabStyles(tabsContainer, loadedFont, safeSelectedIndex)

        // Tab widths are only known after layout, so the pill is placed on a later frame.
        tabsContainer.post {
            setupSlidingSegmentedRadioLambda62(tabsContainer, safeSelectedIndex, items, activePill, loadedFont)
        }
    }

    private fun setupSlidingSegmentedRadioUpdateTabStyles(
        tabsContainer: LinearLayout,
        loadedFont: Typeface?,
        selectedIndex: Int
    ) {
        for (index in 0 until tabsContainer.childCount) {
            val tabContainer = tabsContainer.getChildAt(index)
            val isSelected = index == selectedIndex
            val textColor = if (isSelected) Color.WHITE else 0xFF94A3B8.toInt()

            val label = tabContainer.findViewWithTag<TextView>("tab_text")
            label?.setTextColor(textColor)
            // Without the bundled font, the selected tab still shows as bold through the default
            // typeface.
            label?.typeface = if (loadedFont != null) {
                Typeface.create(loadedFont, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
            } else if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

            val icon = tabContainer.findViewWithTag<ImageView>("tab_icon")
            icon?.imageTintList = ColorStateList.valueOf(textColor)
        }
    }

    private fun setupSlidingSegmentedRadioMovePillTo(
        tabsContainer: LinearLayout,
        items: List<SegmentedRadioItem>,
        activePill: SegmentedSlidingPillView,
        loadedFont: Typeface?,
        index: Int,
        animate: Boolean
    ) {
        val target = tabsContainer.getChildAt(index) ?: return
        val item = items.getOrNull(index) ?: return
        // Views report zero width before their first layout pass, so the move is retried on the
        // next frame. The retry never animates, because there is no valid previous position to
        // slide from.
        if (target.width <= 0 || tabsContainer.width <= 0) {
            tabsContainer.post { setupSlidingSegmentedRadioMovePillTo(tabsContainer, items, activePill, loadedFont, index, false) }
            return
        }
        // Styles are reapplied here because this step may run on a later frame, after a deferred
        // retry.
        setupSlidingSegmentedRadioUpdateTabStyles(tabsContainer, loadedFont, index)
        activePill.animateTo(target.left, target.width, item.activeColor, animate)
    }
}
