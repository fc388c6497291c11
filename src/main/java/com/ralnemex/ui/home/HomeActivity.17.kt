package com.ralnemex.ui.home

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.HomeSectionItem
import com.ralnemex.data.model.MovieItem
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.ui.filter.FilterConstants
import com.ralnemex.util.AppUpdateManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HomeActivity : AppCompatActivity() {

    private enum class HomeLoadState {
        LOADING,
        CONTENT,
        ERROR
    }
    enum class DockTab {
        HOME,
        DOWNLOADS,
        BOOKMARKS,
        PROFILE
    }


    internal lateinit var contentScrollView: NestedScrollView
    private lateinit var vpHeroSlider: ViewPager2
    private lateinit var tvHeroTitlePrimary: TextView
    private lateinit var tvHeroSubtitlePrimary: TextView
    private lateinit var layoutHeroTitlePrimary: View
    private lateinit var layoutHeroTitleSecondary: View
    private lateinit var layoutHeroContainer: FrameLayout
    private var sliderMovies: List<MovieItem> = emptyList()
    private lateinit var heroSliderAdapter: HeroSliderAdapter


    private var isAutoSlideEnabled: Boolean = false
    private var autoSlideInterval: Long = 0L




    private var currentHeroIndex: Int = 0

    internal var allSections: List<HomeSectionItem> = emptyList()


    internal lateinit var sectionAdapter: SectionAdapter
    private var savedHomeScrollY = -1

    private var homeLoadState: HomeLoadState = HomeLoadState.LOADING
    private var homeLoadJob: Job? = null

    internal var currentDockTab: DockTab = DockTab.HOME


    private fun loadHomeData() {
        homeLoadJob?.cancel()
        homeLoadState = HomeLoadState.LOADING
        syncTabContainers(animated = false)
        homeLoadJob = lifecycleScope.launch {
            try {
                val username = UserProfileManager.getProfile(this@HomeActivity).username
                val response = ApiClient.service.getHomeFeed(username)
                if (!response.isSuccessful || response.body() == null) {
                    showError(httpCode = response.code())
                    return@launch
                }
                val data = response.body()!!

                FilterConstants.updateFromRemote(data.genres, data.countries)

                data.sliderConfig?.let { config ->
                    isAutoSlideEnabled = config.autoSlide
                    autoSlideInterval = config.intervalSeconds.coerceIn(2, 30) * 1000L
                }

                sliderMovies = when {
                    // Slider disabled by server config
                    data.sliderConfig?.enabled == false -> emptyList()
                    // Dedicated slider list
                    !data.slider.isNullOrEmpty() -> data.slider
                    // Featured movies
                    data.featured.isNotEmpty() -> data.featured
                    // Last resort: take first 5 of latest movies
                    else -> data.latestMovies.take(5)
                }

                if (sliderMovies.isNotEmpty()) {
                    layoutHeroContainer.visibility = View.VISIBLE
                    heroSliderAdapter.updateData(sliderMovies)
                    setupSliderDots(sliderMovies.size)
                    currentHeroIndex = 0
                    bindHeroTitleViews(layoutHeroTitlePrimary, tvHeroTitlePrimary, tvHeroSubtitlePrimary, sliderMovies[0])
                    layoutHeroTitlePrimary.alpha = 1f
                    layoutHeroTitlePrimary.translationY = 0f
                    layoutHeroTitleSecondary.alpha = 0f
                    vpHeroSlider.setCurrentItem(heroSliderAdapter.getInitialPosition(0), false)
                    selectSliderDot(0)
                    startHeroAutoSlide()
                } else {
                    layoutHeroContainer.visibility = View.GONE
                    stopHeroAutoSlide()
                }

                allSections = data.sections
                    ?.takeIf { it.isNotEmpty() }
                    ?: run {
                        listOf(
                            HomeSectionItem(
                                id = 1,
                                title = "محبوب‌ترین فیلم‌ها (Popular Movie)",
                                type = "popular_movies",
                                movies = data.latestMovies
                            ),
                            HomeSectionItem(
                                id = 2,
                                title = "سریال‌های پرطرفدار (TV Shows)",
                                type = "latest_series",
                                movies = data.latestSeries
                            ),
                            HomeSectionItem(
                                id = 3,
                                title = "برترین‌های تاریخ سینما (Top Rated)",
                                type = "top_rated",
                                movies = data.topRated
                            )
                        )
                    }

                sectionAdapter.updateSections(allSections)

                loadContinueWatching()
                preloadWatchlistData()

                setRetryLoading(false)
                homeLoadState = HomeLoadState.CONTENT
                savedHomeScrollY = 0
                syncTabContainers(animated = false)
                if (currentDockTab == DockTab.HOME) {
                    contentScrollView.post {
                        if (currentDockTab == DockTab.HOME && homeLoadState == HomeLoadState.CONTENT) {
                            contentScrollView.scrollTo(0, 0)
                            requestDockBlurUpdate(force = true)
                        }
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showError(e = e)
            }
        }
    }

    private fun checkAppUpdate() {
        lifecycleScope.launch {
            try {
                val response = ApiClient.service.getAppVersion()
                if (!response.isSuccessful || response.body() == null) return@launch
                val serverVersion = response.body()!!

                val currentVersionCode = 19
                val currentVersionName = "1.2.6"

                // Only prompt when the server version is newer than the installed one.
                val isNewer = serverVersion.versionCode > currentVersionCode ||
                    isSemanticVersionNewer(serverVersion.versionName, currentVersionName)

                if (!isNewer) return@launch

                val lastDismissedVersionCode = getSharedPreferences("app_update_prefs", MODE_PRIVATE)
                    .getInt("dismissed_version_code", -1)

                if (!serverVersion.forceUpdate && lastDismissedVersionCode >= serverVersion.versionCode) {
                    return@launch
                }

                AppUpdateManager.showUpdateDialog(this@HomeActivity, serverVersion, currentVersionCode)

            } catch (e: Exception) {
                // Silently ignore version check failures
            }
        }
    }

    private fun isSemanticVersionNewer(server: String?, current: String?): Boolean {
        if (server.isNullOrBlank() || current.isNullOrBlank()) return false
        return try {
            val sParts = server.trim().removePrefix("").split(*charArrayOf()).mapNotNull { it.toIntOrNull() }
            val cParts = current.trim().removePrefix("").split(*charArrayOf()).mapNotNull { it.toIntOrNull() }
            val maxLen = maxOf(sParts.size, cParts.size)
            for (i in 0 until maxLen) {
                val sVal = sParts.getOrNull(i) ?: 0
                val cVal = cParts.getOrNull(i) ?: 0
                if (sVal > cVal) return true
                if (sVal < cVal) return false
            }
            false
        } catch (e: Exception) {
            false
        }
    }

}
