package com.ralnemex.ui.home

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import java.io.Serializable

class HomeActivity : AppCompatActivity() {

    private var currentPillWidth = 0

    private var pillAnimator: android.animation.ValueAnimator? = null

    private lateinit var viewDockSlidingPill: DockSlidingPillView
private var currentPillX = -1f



    

    private enum class DockTab {
        HOME,
        DOWNLOADS,
        BOOKMARKS,
        PROFILE
    }


    


    private val pillLeadInterpolator = android.view.animation.PathInterpolator(0.18f, 0.00f, 0.05f, 1.00f)
    private val pillTrailInterpolator = android.view.animation.PathInterpolator(0.35f, 0.00f, 0.15f, 1.00f)

    private fun openArchiveScreen(title: String, sectionType: String, genre: String? = null, sort: String? = null, audio: String? = null, country: String? = null, preloaded: List<com.ralnemex.data.model.MovieItem>? = null, isTop250: Boolean = false) {
                val intent = Intent(this, com.ralnemex.ui.archive.ArchiveActivity::class.java)
        intent.putExtra("EXTRA_ARCHIVE_TITLE", title)
        intent.putExtra("EXTRA_ARCHIVE_TYPE", sectionType)
        if (genre != null) intent.putExtra("EXTRA_ARCHIVE_GENRE", genre)
        if (sort != null) intent.putExtra("EXTRA_ARCHIVE_SORT", sort)
        if (audio != null) intent.putExtra("EXTRA_ARCHIVE_AUDIO", audio)
        if (country != null) intent.putExtra("EXTRA_ARCHIVE_COUNTRY", country)
        // A genre equal to this label sets the top-250 flag even when isTop250 is false.
        if (isTop250 || genre == "250 برتر تاریخ") {
            intent.putExtra("EXTRA_IS_TOP_250", true)
        }
        if (preloaded != null && preloaded.isNotEmpty()) {
            intent.putExtra("EXTRA_PRELOADED_ITEMS", ArrayList(preloaded) as Serializable)
        }
        startActivity(intent)
    }





    fun animateSlidingPillTo(targetLeft: Float, targetWidth: Float, animated: Boolean = true) {
        if (!::viewDockSlidingPill.isInitialized) return
        if (targetWidth <= 0f) return

        // currentPillX starts at -1f, so the first call always snaps into place instead of
        // animating from an unknown position.
        if (!animated || currentPillX < 0f) {
            pillAnimator?.cancel()
            currentPillX = targetLeft
            currentPillWidth = targetWidth.toInt()
            viewDockSlidingPill.setPillBounds(targetLeft, targetWidth)
            return
        }

        // Cancelling first means the new run starts from wherever the interrupted run last left
        // currentPillX and currentPillWidth.
        pillAnimator?.cancel()

        val startLeft = currentPillX
        // The width is stored as an Int, so a mid-animation retarget starts from the truncated
        // width.
        val startWidth = currentPillWidth.toFloat()
        val endLeft = targetLeft
        val endWidth = targetWidth

        // Equal lefts count as forward, so the right edge leads.
        val isForward = endLeft >= startLeft

        // animatedFraction is already eased by FastOutSlowIn; the lead and trail curves reshape it
        // again.
        val animator = android.animation.ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300L
            interpolator = FastOutSlowInInterpolator()

            addUpdateListener { animation ->
                val progress = animation.animatedFraction
                val leadProgress = pillLeadInterpolator.getInterpolation(progress)
                val trailProgress = pillTrailInterpolator.getInterpolation(progress)

                val startRight = startLeft + startWidth
                val endRight = endLeft + endWidth

                val animatedLeft: Float
                val animatedRight: Float

                // The edge facing the direction of travel moves ahead, stretching the pill toward the target.
                if (isForward) {
                    animatedRight = startRight + (endRight - startRight) * leadProgress
                    animatedLeft = startLeft + (endLeft - startLeft) * trailProgress
                } else {
                    animatedLeft = startLeft + (endLeft - startLeft) * leadProgress
                    animatedRight = startRight + (endRight - startRight) * trailProgress
                }

                // Width never drops below 1 px.
                val animatedWidth = (animatedRight - animatedLeft).coerceAtLeast(1f)

                currentPillX = animatedLeft
                currentPillWidth = animatedWidth.toInt()

                viewDockSlidingPill.setPillBounds(animatedLeft, animatedWidth)
            }
        }

        pillAnimator = animator
        animator.start()
    }

}
