package com.ralnemex.ui.home

import android.content.Intent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ralnemex.R
import com.ralnemex.data.model.HomeSectionItem
import com.ralnemex.data.model.MovieItem
import com.ralnemex.ui.history.WatchHistoryActivity

class HomeActivity : AppCompatActivity() {

    // ----- Views -----
    private lateinit var contentScrollView: NestedScrollView
    private lateinit var vpHeroSlider: ViewPager2
    private lateinit var tvHeroTitlePrimary: TextView
    private lateinit var tvHeroSubtitlePrimary: TextView
    private lateinit var layoutHeroTitlePrimary: View
    private lateinit var tvHeroTitleSecondary: TextView
    private lateinit var tvHeroSubtitleSecondary: TextView
    private lateinit var layoutHeroTitleSecondary: View

    private lateinit var rvHomeSections: RecyclerView

    // ----- Adapters -----
    private lateinit var heroSliderAdapter: HeroSliderAdapter
    private lateinit var sectionAdapter: SectionAdapter

    // ----- State -----
    private var sliderMovies: List<MovieItem> = emptyList()
    private var allSections: List<HomeSectionItem> = emptyList()
    private var currentHeroIndex: Int = 0

    private fun scrollToSectionType(type: String) {
        // Case-insensitive substring match where the first section wins; no match shows a toast
        // instead.
        val index = allSections.indexOfFirst { it.sectionType.contains(type, ignoreCase = true) }
        if (index >= 0) {
            val layoutManager = rvHomeSections.layoutManager
            val view = layoutManager?.findViewByPosition(index)
            if (view != null) {
                // view.top is measured within the RecyclerView, so the hero container's height is
                // added to give a scroll-view offset.
                contentScrollView.smoothScrollTo(0, view.top + findViewById<View>(R.id.layoutHeroContainer).height)
            } else {
                // Section not laid out yet: scroll to an estimated offset
                contentScrollView.smoothScrollTo(0, (index + 1) * 440)
            }
        } else {
            Toast.makeText(this, "در حال نمایش بخش منتخب...", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupAdapters() {
        val onMovieClick: (MovieItem) -> Unit = { movie ->
            openMovieDetails(movie)
        }

        heroSliderAdapter = HeroSliderAdapter(emptyList(), onMovieClick)
        vpHeroSlider.adapter = heroSliderAdapter
        vpHeroSlider.offscreenPageLimit = 1
        vpHeroSlider.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Pager positions go through getRealPosition before they index dots or
                // sliderMovies.
                val realPosition = heroSliderAdapter.getRealPosition(position)
                selectSliderDot(realPosition)
                transitionHeroTitleTo(realPosition)
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                when (state) {
                    // Auto-slide pauses while the user drags and restarts once the pager is idle,
                    // after recentering.
                    ViewPager2.SCROLL_STATE_DRAGGING -> stopHeroAutoSlide()
                    ViewPager2.SCROLL_STATE_IDLE -> {
                        recenterHeroSliderIfNeeded()
                        startHeroAutoSlide()
                    }
                }
            }
        })

        sectionAdapter = SectionAdapter(
            sections = emptyList(),
            onMovieClick = onMovieClick,
            onOpenSectionClick = { section ->
                if (section.sectionType == "continue_watching" || section.id == -100 || section.title.contains("ادامه تماشا")) {
                    startActivity(Intent(this, WatchHistoryActivity::class.java))
                } else {
                    val mediaType = when (section.sectionType) {
                        "popular_movies", "latest_movies" -> "movie"
                        "popular_series", "latest_series" -> "series"
                        "most_viewed" -> "all"
                        else -> {
                            // The section's own mediaType is used only if it is one of the three
                            // known values; otherwise type and title keywords decide.
                            if (listOf("movie", "series", "anime").contains(section.mediaType)) {
                                section.mediaType
                            } else if (section.sectionType == "anime") {
                                "anime"
                            } else if (section.title.contains("سریال")) {
                                "series"
                            } else if (section.title.contains("فیلم")) {
                                "movie"
                            } else {
                                "all"
                            }
                        }
                    }

                    val sortMode = when (section.sectionType) {
                        "popular_movies", "popular_series", "most_viewed" -> "rating"
                        "top_rated" -> "rating"
                        else -> {
                            if (section.title.contains("برترین") || section.title.contains("محبوب")) {
                                "rating"
                            } else {
                                "newest"
                            }
                        }
                    }

                    val filterMode = when {
                        // Any one of the type, the flag or a title keyword makes the archive
                        // dubbed-only.
                        section.sectionType == "dubbed" || section.isDubbedOnly || section.title.contains("دوبله") -> "dubbed"
                        else -> null
                    }

                    val country = section.countryName
                    // An explicit genreName wins; otherwise anime sections and anime title
                    // keywords get the anime genre.
                    val genre = section.genreName ?: if (section.sectionType == "anime" || section.title.contains("انیمه") || section.title.contains("انیمیشن")) "انیمه" else null

                    openArchiveScreen(
                        section.title,
                        mediaType ?: "all",
                        genre,
                        sortMode,
                        filterMode,
                        country,
                        section.items
                    )
                }
            },
            onScrollInteraction = { requestDockBlurUpdate(true) }
        )
        rvHomeSections.adapter = sectionAdapter
    }



    private fun transitionHeroTitleTo(newPosition: Int) {
        if (sliderMovies.isEmpty() || newPosition < 0 || newPosition >= sliderMovies.size) return
        // Skip only when this index is already fully shown; a repeat call that lands mid-fade runs
        // the transition again so the titles settle.
        if (newPosition == currentHeroIndex && layoutHeroTitlePrimary.alpha == 1f && layoutHeroTitleSecondary.alpha == 0f) return

        val fromMovie = sliderMovies.getOrNull(currentHeroIndex)
        val toMovie = sliderMovies[newPosition]
        // Updated before animating so a transition that interrupts this one fades out from this
        // movie.
        currentHeroIndex = newPosition

        // A cancelled ViewPropertyAnimator does not run its withEndAction, so an interrupted fade
        // never rebinds the primary title to an older movie.
        layoutHeroTitlePrimary.animate().cancel()
        layoutHeroTitleSecondary.animate().cancel()

        val dpToPx = resources.displayMetrics.density

        bindHeroTitleViews(layoutHeroTitlePrimary, tvHeroTitlePrimary, tvHeroSubtitlePrimary, fromMovie)
        bindHeroTitleViews(layoutHeroTitleSecondary, tvHeroTitleSecondary, tvHeroSubtitleSecondary, toMovie)

        layoutHeroTitlePrimary.alpha = 1f
        layoutHeroTitlePrimary.translationY = 0f
        layoutHeroTitleSecondary.alpha = 0f
        // Starts 10dp below its resting place, e.g. 27.5px at density 2.75; reset on every call
        // because the end action leaves translationY alone.
        layoutHeroTitleSecondary.translationY = 10f * dpToPx

        layoutHeroTitlePrimary.animate()
            .alpha(0f)
            .translationY(-10f * dpToPx)
            .setDuration(220)
            .start()

        layoutHeroTitleSecondary.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(280)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction {
                // Swap back: the primary layout now shows the new movie at full opacity and the
                // secondary is hidden, so every transition starts from the primary.
                bindHeroTitleViews(layoutHeroTitlePrimary, tvHeroTitlePrimary, tvHeroSubtitlePrimary, toMovie)
                layoutHeroTitlePrimary.alpha = 1f
                layoutHeroTitlePrimary.translationY = 0f
                layoutHeroTitleSecondary.alpha = 0f
            }
            .start()
    }
}
