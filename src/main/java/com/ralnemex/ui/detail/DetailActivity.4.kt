package com.ralnemex.ui.detail

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralnemex.R
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.QualityItem
import com.ralnemex.data.model.SeasonItem
import com.ralnemex.data.model.StructuredMovieAudio
import com.ralnemex.data.model.StructuredSeason
import com.ralnemex.data.model.resolveMediaUrl

class DetailActivity : AppCompatActivity() {

    private lateinit var layoutDetailError: View
    private lateinit var tvTitle: TextView
    private lateinit var tvOriginalTitle: TextView
    private lateinit var tvBadgeAge: TextView
    private lateinit var tvBadgeQuality: TextView

    // UI components
    private lateinit var btnCenterPlay: FrameLayout

    // backdrop views
    private lateinit var ivBackdrop: ImageView
    private lateinit var ivSheetBlurBackdrop: ImageView

    // glassmorphic views
    private lateinit var bottomSheetContainer: FrameLayout
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>

    private var movieDetails: MovieDetails? = null

    private fun handlePlayOrDownloadAction(isDownload: Boolean) {
        if (movieDetails == null) {
            // The isInitialized check covers a tap that arrives before the views are bound. In
            // that case the "still loading" message is shown.
            if (::layoutDetailError.isInitialized && layoutDetailError.visibility == View.VISIBLE) {
                Toast.makeText(this, "اطلاعات فیلم بارگذاری نشده است. لطفاً روی دکمه «تلاش مجدد» بزنید.", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "در حال دریافت اطلاعات و لینک‌های فیلم... لطفاً شکیبا باشید.", Toast.LENGTH_SHORT).show()
            }
            return
        }

        showMediaSelectionBottomSheet(isDownload)
    }

    /**
     * The touch listener returns false, so the click listener still receives the gesture. The
     * touch listener only animates, and onClick runs through the normal click path.
     */
    private fun View.applySpringTouchEffect(scaleDown: Float = 0.92f, onClick: () -> Unit) {
        setOnClickListener {
            onClick()
        }
        setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    v.animate()
                        .scaleX(scaleDown)
                        .scaleY(scaleDown)
                        .alpha(0.82f)
                        .setDuration(120)
                        .setInterpolator(DecelerateInterpolator())
                        .start()
                }
                MotionEvent.ACTION_UP -> {
                    v.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .alpha(1f)
                        .setDuration(220)
                        .setInterpolator(OvershootInterpolator(2.2f))
                        .start()
                }
                MotionEvent.ACTION_CANCEL -> {
                    v.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .alpha(1f)
                        .setDuration(180)
                        .setInterpolator(DecelerateInterpolator())
                        .start()
                }
                // event.x and event.y are relative to the view. Once the finger leaves the view's
                // bounds, the button springs back even though the gesture continues.
                MotionEvent.ACTION_MOVE -> {
                    val isInside = event.x >= 0 && event.x <= v.width.toFloat() && event.y >= 0 && event.y <= v.height.toFloat()
                    if (!isInside) {
                        v.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .alpha(1f)
                            .setDuration(150)
                            .setInterpolator(DecelerateInterpolator())
                            .start()
                    }
                }
            }
            false
        }
    }

    /**
     * When itemOriginalTitle is non-blank, it becomes the main line and itemTitle moves to the
     * secondary line. Otherwise itemTitle is the main line and there is no secondary line.
     */
    private fun bindHeaderTitles(itemTitle: String, itemOriginalTitle: String?, year: Int?) {
        val persianTitle = if (!itemOriginalTitle.isNullOrBlank()) {
            itemOriginalTitle.trim()
        } else {
            itemTitle.trim()
        }
        val originalEnglishTitle = if (!itemOriginalTitle.isNullOrBlank()) {
            itemTitle.trim()
        } else {
            ""
        }

        // Bind persian title
        if (year != null && year > 0 && !persianTitle.contains(year.toString())) {
            // The year is appended only if it is positive and not already in the title. For
            // example, "X" with 2010 becomes "X (2010)", with only " (2010)" muted and resized.
            val spannable = SpannableStringBuilder(persianTitle)
            val yearStr = " ($year)"
            val startIndex = spannable.length
            spannable.append(yearStr)

            val mutedColor = ContextCompat.getColor(this, R.color.text_muted)
            spannable.setSpan(
                ForegroundColorSpan(mutedColor),
                startIndex,
                spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // AbsoluteSizeSpan takes pixels here, so 15.5sp is converted by hand and truncated. At
            // a scaledDensity of 2.0 this gives 31px.
            val yearTextSize = (15.5f * resources.displayMetrics.scaledDensity).toInt()
            spannable.setSpan(
                AbsoluteSizeSpan(yearTextSize),
                startIndex,
                spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            tvTitle.text = spannable
        } else {
            tvTitle.text = persianTitle
        }

        // Bind original english title
        if (originalEnglishTitle.isNotEmpty() && originalEnglishTitle != persianTitle) {
            tvOriginalTitle.text = originalEnglishTitle
            tvOriginalTitle.visibility = View.VISIBLE
        } else {
            tvOriginalTitle.visibility = View.GONE
        }
    }

    private fun loadBackdropAndBlur(url: String?) {
        val resolved = url.resolveMediaUrl()
        if (!resolved.isNullOrEmpty()) {
            Glide.with(this)
                .load(resolved)
                .placeholder(R.color.surface_dark)
                .into(ivBackdrop)

            // Custom target to get bitmap for blur
            Glide.with(this)
                .asBitmap()
                .load(resolved)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // The callback can arrive before these views are assigned, so each view is
                        // checked before it is used.
                        if (::ivSheetBlurBackdrop.isInitialized) {
                            ivSheetBlurBackdrop.setImageBitmap(resource)
                        }
                        if (::ivPlayBlurBackdrop.isInitialized) {
                            ivPlayBlurBackdrop.setImageBitmap(resource)
                        }
                        // Alignment is recomputed once the image exists, so the blur copy lines up
                        // with the backdrop.
                        syncGlassmorphicPosition()
                    }

                    // Nothing is cleared here, so the blur views keep the last bitmap.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
    }

    private lateinit var layoutBlurSurface: View
    private lateinit var layoutRatingPill: View
    private lateinit var ivPlayBlurBackdrop: ImageView
    private var statusBarHeight: Int = 0

    private fun syncGlassmorphicPosition() {
        if (!::ivBackdrop.isInitialized || !::layoutBlurSurface.isInitialized || !::ivSheetBlurBackdrop.isInitialized) return
        val backdrop = ivBackdrop
        val container = layoutBlurSurface
        val blurTarget = ivSheetBlurBackdrop

        // Pixel-based coordinate calculation
        val backdropLoc = IntArray(2)
        backdrop.getLocationOnScreen(backdropLoc)

        val surfaceLoc = IntArray(2)
        container.getLocationOnScreen(surfaceLoc)

        // The blur copy is shifted by the backdrop's position minus the container's position. For
        // example, a backdrop top at 0 and a surface top at 900 give translationY -900, so the
        // copy sits where the backdrop does on screen.
        val relativeTopToBackdrop = backdropLoc[1] - surfaceLoc[1]
        val relativeLeftToBackdrop = backdropLoc[0] - surfaceLoc[0]

        // Shift the backdrop behind container to match perfectly
        blurTarget.translationY = relativeTopToBackdrop.toFloat()
        blurTarget.translationX = relativeLeftToBackdrop.toFloat()

        // The sheet blur is already aligned at this point. The play button blur is skipped until
        // its views exist.
        if (!::ivPlayBlurBackdrop.isInitialized || !::btnCenterPlay.isInitialized) return
        val playBlur = ivPlayBlurBackdrop
        val playBtn = btnCenterPlay
        val playLoc = IntArray(2)
        playBtn.getLocationOnScreen(playLoc)
        val relTopPlay = backdropLoc[1] - playLoc[1]
        val relLeftPlay = backdropLoc[0] - playLoc[0]
        playBlur.translationY = relTopPlay.toFloat()
        playBlur.translationX = relLeftPlay.toFloat()
    }

    private fun updateFloatingPositions() {
        if (!::bottomSheetContainer.isInitialized || !::layoutRatingPill.isInitialized || !::btnCenterPlay.isInitialized) return
        val sheet = bottomSheetContainer
        val ratingPill = layoutRatingPill
        val centerPlay = btnCenterPlay

        val density = resources.displayMetrics.density
        val screenHeight = resources.displayMetrics.heightPixels
        // Before the behavior exists, the sheet is assumed to peek at 55% of the screen height.
        val peekHeight = if (::bottomSheetBehavior.isInitialized) bottomSheetBehavior.peekHeight else (screenHeight * 0.55f).toInt()

        // Get where sheet top currently sits on screen (or use peek height)
        val sheetTopY = if (sheet.y > 0f) sheet.y else (screenHeight - peekHeight).toFloat()

        // 1. Position star rating 23dp ABOVE bottom sheet
        val ratingOffset = 23f * density
        ratingPill.y = sheetTopY - ratingOffset

        // 2. Position center play between status bar (y=0) and dynamic sheet top edge
        val playHeight = if (centerPlay.height > 0) centerPlay.height.toFloat() else 66f * density
        val offset = 8f * density
        // This centers the button in the space above the sheet top. With density 3, a 198px button
        // and sheetTopY 900, the result is (900 - 198) / 2 = 351. The button is never placed above
        // statusBarHeight + 24px.
        val maxAvailableHeight = (sheetTopY - playHeight) / 2f
        val topY = maxAvailableHeight.coerceAtLeast(statusBarHeight + offset)
        btnCenterPlay.y = topY

        // Fade in items once position is synchronized
        btnCenterPlay.alpha = 1.0f
        btnCenterPlay.visibility = View.VISIBLE
    }

    private fun updateBadges(
        age: String?,
        quality: String?,
        movieQualities: List<QualityItem>? = null,
        seriesSeasons: Map<String, SeasonItem>? = null,
        structuredSeries: List<StructuredSeason>? = null,
        structuredMovie: List<StructuredMovieAudio>? = null,
        title: String? = null
    ) {
        // Placeholder values and a literal "null" hide the age badge instead of being shown.
        val cleanAge = age?.trim()?.takeIf { it.isNotBlank() && it != "ثبت نشده" && it != "نامشخص" && it != "null" }
        if (cleanAge != null) {
            // Ages made only of digits get a plus sign, so "13" is shown as "13+".
            val displayAge = if (cleanAge.all { it.isDigit() }) "$cleanAge+" else cleanAge
            tvBadgeAge.text = displayAge
            tvBadgeAge.visibility = View.VISIBLE
        } else {
            tvBadgeAge.visibility = View.GONE
        }

        val resolvedQuality = detectHighestQuality(quality, movieQualities, seriesSeasons, structuredSeries, structuredMovie, title)
        if (resolvedQuality != null) {
            tvBadgeQuality.text = resolvedQuality
            // Only this quality value gets the accent color. Every other quality uses a fixed
            // light grey.
            if (resolvedQuality == "پرده") {
                tvBadgeQuality.setTextColor(ContextCompat.getColor(this, R.color.coral_accent))
            } else {
                tvBadgeQuality.setTextColor(Color.parseColor("#E2E8F0"))
            }
            tvBadgeQuality.visibility = View.VISIBLE
        } else {
            tvBadgeQuality.visibility = View.GONE
        }
    }

}
