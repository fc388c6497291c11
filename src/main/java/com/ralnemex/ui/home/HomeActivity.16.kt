package com.ralnemex.ui.home

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.ralnemex.R
import com.ralnemex.data.model.MovieItem
import com.ralnemex.data.profile.RecentlyViewedManager
import com.ralnemex.ui.detail.DetailActivity
import java.io.Serializable

class HomeActivity : AppCompatActivity() {
    private enum class DockTab { HOME, DOWNLOADS, BOOKMARKS, PROFILE }

    private var currentDockTab: DockTab = DockTab.HOME
    private lateinit var layoutSliderDots: LinearLayout
    private var sliderMovies: List<MovieItem> = emptyList()
    private val sliderDotViews = mutableListOf<View>()
    private var activeDotIndex = -1
    private var dotAnimator: ValueAnimator? = null

    /**
     * Applies the final backgrounds only after the width and alpha transition has finished.
     */
    private class DotAnimationEndListener(
        private val oldDot: View?,
        private val activity: HomeActivity,
        private val newDot: View
    ) : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            oldDot?.background = ContextCompat.getDrawable(activity, R.drawable.slider_dot_inactive)
            newDot.background = ContextCompat.getDrawable(activity, R.drawable.slider_dot_active)
        }
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    private fun bindHeroTitleViews(heroVisual: View, heroTitle: TextView, heroSubtitle: TextView, movie: MovieItem?) {
        if (movie == null) {
            // INVISIBLE rather than GONE keeps the hero's layout space while no movie is bound.
            heroVisual.visibility = View.INVISIBLE
            return
        }
        heroVisual.visibility = View.VISIBLE

        var primaryTitle = movie.title.trim()
        var secondaryTitle = ""
        val originalTitle = movie.originalTitle?.trim()

        // A non-blank original title that differs from the title takes the main line, and the
        // title becomes the subtitle.
        if (!originalTitle.isNullOrBlank() && originalTitle != primaryTitle) {
            primaryTitle = originalTitle
            secondaryTitle = movie.title.trim()
        } else if (primaryTitle.any { it.code in 0x0600..0x06FF }) {
            // Mixed Arabic titles: the Latin part becomes the title, the Arabic part the subtitle
            if (primaryTitle.contains("(") || primaryTitle.contains("-")) {
                // The character class splits on '(', '|', '-' and ')', so "Title (عنوان)" yields
                // ["Title", "عنوان"] after trimming and dropping empties.
                val parts = primaryTitle.split(Regex("[(|\\-)]"))
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                val englishPart = parts.firstOrNull { part -> part.any { it in 'a'..'z' || it in 'A'..'Z' } }
                val arabicPart = parts.firstOrNull { part ->
                    part.any { it.code in 0x0600..0x06FF }
                }
                primaryTitle = englishPart ?: parts[0]
                if (arabicPart != null) {
                    secondaryTitle = arabicPart.replace(")", "").trim()
                }
            }
        }

        heroTitle.text = primaryTitle
        // The subtitle is hidden when it is empty or repeats the title.
        if (secondaryTitle.isNotEmpty() && secondaryTitle != primaryTitle) {
            heroSubtitle.text = secondaryTitle
            heroSubtitle.visibility = View.VISIBLE
        } else {
            heroSubtitle.visibility = View.GONE
        }
    }

    private var isAutoSlideEnabled = false
    private var isAutoSlideRunning = false
    private var autoSlideInterval = 0L

    private val autoSlideHandler: Handler
    private val autoSlideRunnable: Runnable

    private fun startHeroAutoSlide() {
        // Clearing first keeps repeated starts from stacking several pending callbacks.
        stopHeroAutoSlide()
        if (!isAutoSlideEnabled || currentDockTab != DockTab.HOME || sliderMovies.size <= 1) return
        
        isAutoSlideRunning = true
        autoSlideHandler.postDelayed(autoSlideRunnable, autoSlideInterval)
    }

    private fun stopHeroAutoSlide() {
        isAutoSlideRunning = false
        autoSlideHandler.removeCallbacks(autoSlideRunnable)
    }

    private fun setupSliderDots(totalItems: Int) {
        layoutSliderDots.removeAllViews()
        sliderDotViews.clear()
        activeDotIndex = -1
        dotAnimator?.cancel()
        
        // A single item shows no dots, and activeDotIndex stays -1, so selectSliderDot returns
        // early.
        if (totalItems <= 1) return

        val scale = resources.displayMetrics.density
        // At density 2.0 this gives a 10px dot, a 36px active pill and 6px side margins.
        val dotSizePx = (5 * scale).toInt()
        val activePillWidthPx = (18 * scale).toInt()
        val dotMarginPx = (3 * scale).toInt()

        for (i in 0 until totalItems) {
            val dot = View(this)
            val isActive = (i == 0)
            val width = if (isActive) activePillWidthPx else dotSizePx
            val params = LinearLayout.LayoutParams(width, dotSizePx)
            params.setMargins(dotMarginPx, 0, dotMarginPx, 0)
            dot.layoutParams = params
            dot.background = ContextCompat.getDrawable(this, if (isActive) R.drawable.slider_dot_active else R.drawable.slider_dot_inactive)
            dot.alpha = if (isActive) 1.0f else 0.45f

            sliderDotViews.add(dot)
            layoutSliderDots.addView(dot)
        }
        activeDotIndex = 0
    }

    private fun selectSliderDot(targetPosition: Int) {
        if (sliderDotViews.isEmpty()) return
        // Wraps any index, negatives included, into 0 until size: with 5 dots, -1 becomes 4 and 7
        // becomes 2.
        val normalizedTarget = ((targetPosition % sliderDotViews.size) + sliderDotViews.size) % sliderDotViews.size
        val oldIndex = activeDotIndex
        if (normalizedTarget == oldIndex) return

        activeDotIndex = normalizedTarget
        val scale = resources.displayMetrics.density
        val dotSizePx = (5 * scale).toInt()
        val activePillWidthPx = (18 * scale).toInt()

        // ValueAnimator.cancel() also delivers onAnimationEnd, so the previous pair's backgrounds
        // are still set to their final states.
        dotAnimator?.cancel()

        val oldDot = if (oldIndex in sliderDotViews.indices) sliderDotViews[oldIndex] else null
        val newDot = sliderDotViews[normalizedTarget]

        // The new dot turns active at once, while the old dot keeps its active background until
        // the end listener swaps it.
        newDot.background = ContextCompat.getDrawable(this, R.drawable.slider_dot_active)

        dotAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 280
            interpolator = PathInterpolator(0.25f, 0.1f, 0.25f, 1f)
            addUpdateListener { animator ->
                val fraction = animator.animatedFraction
                oldDot?.let {
                    val lp = it.layoutParams as LinearLayout.LayoutParams
                    // Width shrinks linearly from pill to dot: at density 2.0 (36px to 10px),
                    // fraction 0.5 gives 23px, and the new dot grows through the same value.
                    lp.width = (activePillWidthPx - (activePillWidthPx - dotSizePx) * fraction).toInt()
                    it.layoutParams = lp
                    // Alpha goes from 1.0 to 0.45, the mirror of the new dot's fade-in.
                    it.alpha = 1.0f - 0.55f * fraction
                }
                val newLp = newDot.layoutParams as LinearLayout.LayoutParams
                newLp.width = (dotSizePx + (activePillWidthPx - dotSizePx) * fraction).toInt()
                newDot.layoutParams = newLp
                newDot.alpha = 0.45f + 0.55f * fraction
            }
            addListener(DotAnimationEndListener(oldDot, this@HomeActivity, newDot))
            start()
        }
    }

    private fun openMovieDetails(movie: MovieItem) {
        RecentlyViewedManager.addRecentlyViewed(this, movie)
        val intent = Intent(this, DetailActivity::class.java).apply {
            putExtra("EXTRA_MOVIE_ID", movie.id)
            putExtra("EXTRA_MOVIE_ITEM", movie as Serializable)
        }
        startActivity(intent)
    }

}
