package com.ralnemex.ui.detail

import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.facebook.shimmer.ShimmerFrameLayout
import com.ralnemex.data.model.ActorItem
import com.ralnemex.data.model.MovieItem
import com.ralnemex.data.profile.RecentlyViewedManager
import com.ralnemex.ui.archive.ArchiveActivity
import kotlinx.coroutines.launch

class DetailActivity : AppCompatActivity() {

    internal var movieId: Int = 0
    internal var movieItem: MovieItem? = null

    internal lateinit var layoutTitleBlock: View
    internal lateinit var layoutSkeletonHeader: ShimmerFrameLayout
    internal lateinit var layoutSkeletonDetail: ShimmerFrameLayout
    internal lateinit var layoutDetailLowerContent: View
    internal lateinit var layoutDetailError: View

    internal lateinit var tvBadgeScore: TextView
    internal lateinit var tvBadgeSeriesStatus: TextView
    internal lateinit var tvDetailDate: TextView
    internal lateinit var tvDetailDuration: TextView
    internal lateinit var tvDetailDirector: TextView
    internal lateinit var tvDetailCountry: TextView
    internal lateinit var tvDetailOtherTitles: TextView
    internal lateinit var tvDetailDescription: TextView
    internal lateinit var layoutCastSection: View

    private lateinit var btnDetailRetry: View
    private lateinit var pbDetailRetryLoading: ProgressBar
    private lateinit var layoutDetailRetryContent: View

    /**
     * Binds whatever the item carries before the full details arrive; with no item, both skeletons
     * show and the title block is hidden.
     */
    private fun populateInitialData() {
        val item = movieItem
        if (item != null) {
            // Every call with an item records it as recently viewed.
            RecentlyViewedManager.addRecentlyViewed(this, item)
            bindHeaderTitles(item.title, item.originalTitle, item.year)

            // Only a positive year is shown; null or zero hides the row.
            if (item.year != null && item.year!! > 0) {
                tvDetailDate.text = "سال ساخت: ${item.year}"
                tvDetailDate.visibility = View.VISIBLE
            } else {
                tvDetailDate.visibility = View.GONE
            }

            // Shown again below only when a director is available
            layoutCastSection.visibility = View.GONE

            // With no positive rating, the badge shows the fixed "7.9" instead of staying empty,
            // so a zero or negative rating never appears.
            val score = if (item.imdbRating != null && item.imdbRating!! > 0.0) {
                item.imdbRating.toString()
            } else {
                "7.9"
            }
            tvBadgeScore.text = score

            updateBadges(item.ageRating, item.qualityBadge, title = item.title)
            updateAudioBadges(item = item)

            // A null or empty genre list falls back to a generic label.
            val genresText = item.genres?.takeIf { it.isNotEmpty() }?.joinToString("، ") ?: "سینمایی"
            tvDetailDescription.text = "ژانر: $genresText"

            if (!item.duration.isNullOrBlank()) {
                tvDetailDuration.text = "مدت زمان: ${item.duration}"
                tvDetailDuration.visibility = View.VISIBLE
            } else {
                tvDetailDuration.visibility = View.GONE
            }

            if (!item.country.isNullOrBlank()) {
                tvDetailCountry.text = "محصول کشور: ${item.country}"
                tvDetailCountry.visibility = View.VISIBLE
            } else {
                tvDetailCountry.visibility = View.GONE
            }

            if (!item.seriesStatus.isNullOrBlank()) {
                tvBadgeSeriesStatus.text = "● ${item.seriesStatus}"
                tvBadgeSeriesStatus.visibility = View.VISIBLE
            } else {
                tvBadgeSeriesStatus.visibility = View.GONE
            }

            if (!item.otherTitles.isNullOrBlank()) {
                tvDetailOtherTitles.text = "سایر عناوین: ${item.otherTitles}"
                tvDetailOtherTitles.visibility = View.VISIBLE
            } else {
                tvDetailOtherTitles.visibility = View.GONE
            }

            if (!item.director.isNullOrBlank()) {
                tvDetailDirector.text = "کارگردان: ${item.director}"
                tvDetailDirector.visibility = View.VISIBLE
                layoutCastSection.visibility = View.VISIBLE
            }

            // Falls back to the poster when there is no backdrop; with neither, null is passed.
            val backdropToUse = item.backdropUrl ?: item.posterUrl
            loadBackdropAndBlur(backdropToUse)
            // Views are lateinit and may not be bound yet; reading an unbound one throws
            // UninitializedPropertyAccessException, so each access is guarded.
            if (::layoutTitleBlock.isInitialized) {
                layoutTitleBlock.visibility = View.VISIBLE
            }
            // The item already supplies the titles, so the header skeleton stops, while the detail
            // skeleton keeps running until the full request finishes.
            if (::layoutSkeletonHeader.isInitialized) {
                layoutSkeletonHeader.stopShimmer()
                layoutSkeletonHeader.visibility = View.GONE
            }

            if (::layoutSkeletonDetail.isInitialized) {
                layoutSkeletonDetail.visibility = View.VISIBLE
                layoutSkeletonDetail.startShimmer()
            }
            if (::layoutDetailLowerContent.isInitialized) {
                layoutDetailLowerContent.visibility = View.GONE
            }
            if (::layoutDetailError.isInitialized) {
                layoutDetailError.visibility = View.GONE
            }
        } else {
            if (::layoutTitleBlock.isInitialized) {
                layoutTitleBlock.visibility = View.GONE
            }
            if (::layoutSkeletonHeader.isInitialized) {
                layoutSkeletonHeader.visibility = View.VISIBLE
                layoutSkeletonHeader.startShimmer()
            }
            if (::layoutSkeletonDetail.isInitialized) {
                layoutSkeletonDetail.visibility = View.VISIBLE
                layoutSkeletonDetail.startShimmer()
            }
            if (::layoutDetailLowerContent.isInitialized) {
                layoutDetailLowerContent.visibility = View.GONE
            }
            if (::layoutDetailError.isInitialized) {
                layoutDetailError.visibility = View.GONE
            }
        }
    }

    internal fun setDetailRetryLoading(loading: Boolean) {
        // Does nothing unless all three retry views are bound.
        if (!::pbDetailRetryLoading.isInitialized || !::layoutDetailRetryContent.isInitialized || !::btnDetailRetry.isInitialized) return
        if (loading) {
            pbDetailRetryLoading.visibility = View.VISIBLE
            // INVISIBLE keeps the content's space, so the button keeps its size while the progress
            // bar shows; the button is disabled until loading ends.
            layoutDetailRetryContent.visibility = View.INVISIBLE
            btnDetailRetry.isEnabled = false
        } else {
            pbDetailRetryLoading.visibility = View.GONE
            layoutDetailRetryContent.visibility = View.VISIBLE
            btnDetailRetry.isEnabled = true
        }
    }

    private fun loadFullDetails(isRetry: Boolean = false) {
        // An id of 0 counts as missing: the error is shown and no request starts.
        if (movieId == 0) {
            showDetailError(customMessage = "شناسه اثر نامعتبر است")
            return
        }
        if (isRetry) {
            setDetailRetryLoading(true)
        }
        // The header skeleton is only shown when no item is present, so titles already bound from
        // the item stay visible during the load.
        if (movieItem == null) {
            if (::layoutSkeletonHeader.isInitialized) {
                layoutSkeletonHeader.visibility = View.VISIBLE
                layoutSkeletonHeader.startShimmer()
                if (::layoutTitleBlock.isInitialized) {
                    layoutTitleBlock.visibility = View.GONE
                }
            }
        }
        if (::layoutSkeletonDetail.isInitialized) {
            layoutSkeletonDetail.visibility = View.VISIBLE
            layoutSkeletonDetail.startShimmer()
        }
        if (::layoutDetailLowerContent.isInitialized) {
            layoutDetailLowerContent.visibility = View.GONE
        }
        if (::layoutDetailError.isInitialized) {
            layoutDetailError.visibility = View.GONE
        }

        // The request runs in lifecycleScope, so it is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            loadFullDetailsRequest()
        }
    }

    internal fun openActorArchive(actor: ActorItem) {
        val intent = Intent(this, ArchiveActivity::class.java)
        intent.putExtra("EXTRA_ARCHIVE_TITLE", "آثار ${actor.name}")
        intent.putExtra("EXTRA_ARCHIVE_ACTOR", actor.name)
        // The id extra is only added when positive; otherwise the archive gets just the actor's
        // name.
        if (actor.id != null && actor.id > 0) {
            intent.putExtra("EXTRA_ARCHIVE_ACTOR_ID", actor.id)
        }
        startActivity(intent)
    }

}
