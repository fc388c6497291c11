package com.ralnemex.ui.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2
import com.ralnemex.R
import com.ralnemex.ui.actors.ActorsActivity
import com.ralnemex.ui.search.SearchActivity

class HomeActivity : AppCompatActivity() {

    private lateinit var layoutHeroStaticOverlay: LinearLayout
    private lateinit var layoutSliderDots: LinearLayout
    private lateinit var btnHeroPlayFixed: FrameLayout
    private lateinit var layoutHeroTitlesContainer: FrameLayout
    private var btnHeaderNotifications: View? = null

    private lateinit var layoutHeroTitlePrimary: View
    private lateinit var layoutHeroTitleSecondary: View
    private lateinit var layoutHeroContainer: FrameLayout
    private lateinit var topBarShadowFade: View
    private lateinit var vpHeroSlider: ViewPager2
    private lateinit var tabTop250: TextView
    private lateinit var tabActors: TextView
    private lateinit var btnErrorGoToDownloads: View
    private lateinit var btnRetry: View
    private lateinit var contentScrollView: NestedScrollView
    internal lateinit var layoutDockTabs: LinearLayout
    private lateinit var appTopBar: View
    private lateinit var navTabHome: LinearLayout
    private lateinit var navTabDownloads: LinearLayout
    private lateinit var navTabBookmarks: LinearLayout
    private lateinit var navTabProfile: LinearLayout

    private var currentDockTab = DockTab.HOME

    private fun setupListeners() {
        // Hero titles, Play button and dots are translated and scaled on scroll, so clipping is
        // turned off up the chain so they can draw outside their parents' bounds.
        contentScrollView.clipChildren = false
        contentScrollView.clipToPadding = false
        (contentScrollView.getChildAt(0) as? ViewGroup)?.apply {
            clipChildren = false
            clipToPadding = false
        }
        layoutHeroContainer.clipChildren = false
        layoutHeroContainer.clipToPadding = false
        layoutHeroStaticOverlay.clipChildren = false
        layoutHeroStaticOverlay.clipToPadding = false
        layoutHeroTitlesContainer.clipChildren = false
        layoutHeroTitlesContainer.clipToPadding = false
        (layoutHeroTitlePrimary as? ViewGroup)?.apply {
            clipChildren = false
            clipToPadding = false
        }
        (layoutHeroTitleSecondary as? ViewGroup)?.apply {
            clipChildren = false
            clipToPadding = false
        }

        contentScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            val density = resources.displayMetrics.density

            if (currentDockTab == DockTab.HOME) {
                appTopBar.alpha = 1f
                appTopBar.visibility = View.VISIBLE
                // Before the first layout the hero height is 0, so 460dp is used instead to avoid
                // dividing by zero.
                val heroHeight = if (::layoutHeroContainer.isInitialized && layoutHeroContainer.height > 0) layoutHeroContainer.height.toFloat() else 460f * density
                val heroRatio = (scrollY.toFloat() / heroHeight).coerceIn(0f, 1f)
                // Slightly increase the readability scrim as the hero scrolls away.
                topBarShadowFade.alpha = heroRatio * 0.2f + 0.8f
                topBarShadowFade.visibility = View.VISIBLE
            }

            if (::vpHeroSlider.isInitialized && ::layoutHeroContainer.isInitialized) {
                val maxHeroParallax = layoutHeroContainer.height.toFloat()
                // Parallax is 0.45 of the scroll, capped at the hero height. For example, scrollY
                // 400 moves the slider down by 180px.
                val heroParallax = (scrollY * 0.45f).coerceAtMost(maxHeroParallax)
                vpHeroSlider.translationY = heroParallax
            }

            // Hero content lags behind the scroll, shrinks and fades out over
            // the first 220dp of scrolling.
            val heroContentFactor = (scrollY.toFloat() / (220f * density)).coerceIn(0f, 1f)
            val heroContentUpward = (scrollY * 0.25f)
            // The 1.15 factor makes content fully transparent before the 220dp mark, at about
            // 191dp.
            val heroContentAlpha = (1f - (1.15f * heroContentFactor)).coerceIn(0f, 1f)
            // Hero content stops taking clicks once alpha is at or below 0.2, at about 153dp of
            // scroll, so nearly invisible titles don't catch taps meant for content scrolling over
            // them.
            val heroContentClickable = heroContentAlpha > 0.2f

            // Apply the same motion/alpha language to titles and the Play button
            // so the first screenful feels like one continuous hero.
            if (::layoutHeroTitlesContainer.isInitialized) {
                // Titles shrink from 1.0 to 0.92 over the 220dp range.
                val heroContentScale = 1f - (0.08f * heroContentFactor)
                layoutHeroTitlesContainer.apply {
                    // translationX is reset on every scroll so only the vertical offset applies.
                    translationX = 0f
                    translationY = heroContentUpward
                    scaleX = heroContentScale
                    scaleY = heroContentScale
                    alpha = heroContentAlpha
                    isClickable = heroContentClickable
                }
            }

            if (::btnHeroPlayFixed.isInitialized) {
                // The Play button shrinks further than the titles, down to 0.85.
                val playButtonScale = 1f - (0.15f * heroContentFactor)
                btnHeroPlayFixed.apply {
                    translationX = 0f
                    translationY = heroContentUpward
                    scaleX = playButtonScale
                    scaleY = playButtonScale
                    alpha = heroContentAlpha
                    isClickable = heroContentClickable
                }
            }

            // The indicators are supporting controls, not part of the hero
            // content, so they fade out faster.
            if (::layoutSliderDots.isInitialized) {
                // With the 1.6 factor the dots reach zero alpha at 137.5dp.
                val dotsAlpha = (1f - (heroContentFactor * 1.6f)).coerceIn(0f, 1f)
                layoutSliderDots.apply {
                    translationY = heroContentUpward
                    alpha = dotsAlpha
                }
            }

            // Update the dock blur immediately on every scroll change.
            requestDockBlurUpdate()
        })

        // This is queued so the first blur update runs after views have been laid out, not before
        // they have a size.
        contentScrollView.post { requestDockBlurUpdate(true) }

        layoutDockTabs.clipChildren = false
        layoutDockTabs.clipToPadding = false

        navTabHome.clipChildren = false
        navTabHome.clipToPadding = false
        navTabDownloads.clipChildren = false
        navTabDownloads.clipToPadding = false
        navTabBookmarks.clipChildren = false
        navTabBookmarks.clipToPadding = false
        navTabProfile.clipChildren = false
        navTabProfile.clipToPadding = false

        // The profile page may be absent from the layout, so the lookup is null-checked.
        findViewById<NestedScrollView>(R.id.scrollPageProfile)?.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, _, _, _ ->
            // Keep profile blur synced while scrolling
            requestDockBlurUpdate()
        })

        findViewById<View>(R.id.btnHeaderSearch).setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }

        btnHeaderNotifications?.setOnClickListener {
            openNotificationsInbox()
        }

        navTabHome.setOnClickListener {
            selectDockTab(DockTab.HOME)
        }

        navTabDownloads.setOnClickListener {
            selectDockTab(DockTab.DOWNLOADS)
        }

        navTabBookmarks.setOnClickListener {
            selectDockTab(DockTab.BOOKMARKS)
        }

        navTabProfile.setOnClickListener {
            selectDockTab(DockTab.PROFILE)
        }

        btnRetry.setOnClickListener {
            // The loading state is set before the reload starts, so the button shows progress
            // right away.
            setRetryLoading(true)
            loadHomeData()
        }

        btnErrorGoToDownloads.setOnClickListener {
            selectDockTab(DockTab.DOWNLOADS)
        }

        tabActors.setOnClickListener {
            startActivity(Intent(this, ActorsActivity::class.java))
        }

        tabTop250.setOnClickListener {
            openArchiveScreen(
                title = "۲۵۰ عنوان برتر IMDb",
                mediaType = "movie",
                subtitle = "250 برتر تاریخ",
                sortOrder = "rating",
                showAll = true
            )
        }

        btnHeroPlayFixed.setOnClickListener {
            // The adapter is assigned only after hero data arrives, so a tap before then does
            // nothing. A tap also does nothing if there is no item at the current page.
            if (::heroSliderAdapter.isInitialized) {
                val movie = heroSliderAdapter.getItemAt(vpHeroSlider.currentItem)
                if (movie != null) {
                    openMovieDetails(movie)
                }
            }
        }

        layoutHeroTitlesContainer.setOnClickListener {
            if (::heroSliderAdapter.isInitialized) {
                val movie = heroSliderAdapter.getItemAt(vpHeroSlider.currentItem)
                if (movie != null) {
                    openMovieDetails(movie)
                }
            }
        }
    }

    private lateinit var heroSliderAdapter: HeroSliderAdapter

    private enum class DockTab {
        HOME,
        DOWNLOADS,
        BOOKMARKS,
        PROFILE
    }
}
