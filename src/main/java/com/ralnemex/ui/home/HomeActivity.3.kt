package com.ralnemex.ui.home

import android.graphics.Outline
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.facebook.shimmer.ShimmerFrameLayout
import com.ralnemex.R
import com.ralnemex.ui.detail.SegmentedSlidingPillView

/**
 * Single screen that hosts the home feed, the downloads, bookmarks and profile pages, and the
 * floating dock that switches between them.
 */
class HomeActivity : AppCompatActivity() {

    private lateinit var layoutSkeletonHome: ShimmerFrameLayout
    lateinit var layoutSkeletonBookmarks: ShimmerFrameLayout
    lateinit var progressBar: ProgressBar
    lateinit var contentScrollView: NestedScrollView
    private lateinit var errorContainer: View
    private lateinit var tvErrorTitle: TextView
    private lateinit var tvErrorMessage: TextView
    private lateinit var tvErrorStatusTag: TextView
    private lateinit var ivErrorIcon: ImageView
    private lateinit var btnRetry: View
    private lateinit var layoutRetryContent: View
    private lateinit var pbRetryLoading: ProgressBar
    private lateinit var btnErrorGoToDownloads: View
    private lateinit var layoutErrorIconBadge: View

    private lateinit var vpHeroSlider: ViewPager2
    private lateinit var layoutSliderDots: LinearLayout
    private lateinit var rvHomeSections: RecyclerView
    private lateinit var appTopBar: View
    private lateinit var topBarShadowFade: View

    private lateinit var tabActors: TextView
    private lateinit var tabTop250: TextView
    /**
     * Nullable rather than lateinit, so code reaching this field or the unread dot below has to
     * null-check it.
     */
    private var btnHeaderNotifications: View? = null
    var viewNotificationUnreadDot: View? = null

    private lateinit var navTabHome: LinearLayout
    private lateinit var layoutNavIconHome: View
    private lateinit var ivNavHomeStroke: ImageView
    private lateinit var ivNavHome: ImageView
    private lateinit var tvNavHome: TextView

    private lateinit var navTabDownloads: LinearLayout
    private lateinit var layoutNavIconDownloads: View
    private lateinit var ivNavDownloadsStroke: ImageView
    private lateinit var ivNavDownloads: ImageView
    private lateinit var tvNavDownloads: TextView

    private lateinit var navTabBookmarks: LinearLayout
    private lateinit var layoutNavIconBookmarks: View
    private lateinit var ivNavBookmarksStroke: ImageView
    private lateinit var ivNavBookmarks: ImageView
    private lateinit var tvNavBookmarks: TextView

    private lateinit var navTabProfile: LinearLayout
    private lateinit var layoutNavIconProfile: View
    private lateinit var ivNavProfileStroke: ImageView
    private lateinit var ivNavProfile: ImageView
    private lateinit var tvNavProfile: TextView

    private lateinit var bottomDockShadowFade: View
    private lateinit var floatingBottomDock: FrameLayout
    lateinit var ivDockBlur: ImageView
    private lateinit var layoutHeroContainer: FrameLayout
    private lateinit var viewHeroBottomGradient: View
    private lateinit var layoutHeroStaticOverlay: LinearLayout
    private lateinit var layoutHeroTitlesContainer: FrameLayout

    private lateinit var layoutHeroTitlePrimary: View
    private lateinit var tvHeroTitlePrimary: TextView
    private lateinit var tvHeroSubtitlePrimary: TextView

    private lateinit var layoutHeroTitleSecondary: View
    private lateinit var tvHeroTitleSecondary: TextView
    private lateinit var tvHeroSubtitleSecondary: TextView

    private lateinit var btnHeroPlayFixed: FrameLayout

    lateinit var layoutDockTabs: LinearLayout
    private lateinit var viewDockSlidingPill: DockSlidingPillView

    private lateinit var layoutPageDownloads: View
    private lateinit var btnDownloadsBack: View
    private lateinit var vpDownloadsPages: ViewPager2

    private lateinit var layoutDownloadsSegmented: LinearLayout
    private lateinit var viewDownloadsActivePill: SegmentedSlidingPillView
    private lateinit var tabDownloaded: View
    private lateinit var tabQueue: View
    private lateinit var ivTabDownloadedIcon: ImageView
    private lateinit var tvTabDownloadedText: TextView
    private lateinit var tvDownloadedCountBadge: TextView
    private lateinit var ivTabQueueIcon: ImageView
    private lateinit var tvTabQueueText: TextView
    private lateinit var tvQueueCountBadge: TextView

    private lateinit var tvDownloadsSubBarInfo: TextView
    private lateinit var btnDownloadsBatchAction: View
    private lateinit var ivBatchActionIcon: ImageView
    private lateinit var tvBatchActionText: TextView
    private lateinit var btnDownloadSettings: FrameLayout

    private lateinit var layoutPageBookmarks: View
    private lateinit var btnBookmarksBack: View
    lateinit var vpBookmarksPages: ViewPager2
    private lateinit var layoutBookmarksSegmented: LinearLayout
    private lateinit var viewBookmarksActivePill: SegmentedSlidingPillView

    private lateinit var tabBookmarkAll: TextView
    private lateinit var tabBookmarkMovies: TextView
    private lateinit var tabBookmarkSeries: TextView

    private lateinit var layoutPageProfile: View
    private lateinit var btnProfileBack: View

    /**
     * HOME is both the tab selected at start and the target of every back button on the other
     * pages.
     */
    enum class DockTab { HOME, DOWNLOADS, BOOKMARKS, PROFILE }

    /**
     * Looks up every view this activity holds and wires up the dock and its pages. It must run
     * after the content view is set, because findViewById searches that hierarchy. Reading any
     * lateinit field before this runs throws UninitializedPropertyAccessException.
     */
    private fun initViews() {
        layoutSkeletonHome = findViewById(R.id.layoutSkeletonHome)
        layoutSkeletonBookmarks = findViewById(R.id.layoutSkeletonBookmarks)
        progressBar = findViewById(R.id.progressBar)
        contentScrollView = findViewById(R.id.contentScrollView)


        errorContainer = findViewById(R.id.errorContainer)
        tvErrorTitle = findViewById(R.id.tvErrorTitle)
        tvErrorMessage = findViewById(R.id.tvErrorMessage)
        tvErrorStatusTag = findViewById(R.id.tvErrorStatusTag)
        ivErrorIcon = findViewById(R.id.ivErrorIcon)
        btnRetry = findViewById(R.id.btnRetry)

        layoutRetryContent = findViewById(R.id.layoutRetryContent)
        pbRetryLoading = findViewById(R.id.pbRetryLoading)
        btnErrorGoToDownloads = findViewById(R.id.btnErrorGoToDownloads)
        layoutErrorIconBadge = findViewById(R.id.layoutErrorIconBadge)

        vpHeroSlider = findViewById(R.id.vpHeroSlider)
        layoutSliderDots = findViewById(R.id.layoutSliderDots)
        rvHomeSections = findViewById(R.id.rvHomeSections)
        appTopBar = findViewById(R.id.appTopBar)
        topBarShadowFade = findViewById(R.id.topBarShadowFade)
        topBarShadowFade.alpha = 0.80f

        tabActors = findViewById(R.id.tabActors)
        tabTop250 = findViewById(R.id.tabTop250)
        // These two are nullable, unlike the lateinit views, so every use of them must handle a
        // null value.
        btnHeaderNotifications = findViewById(R.id.btnHeaderNotifications)
        viewNotificationUnreadDot = findViewById(R.id.viewNotificationUnreadDot)

        navTabHome = findViewById(R.id.navTabHome)
        layoutNavIconHome = findViewById(R.id.layoutNavIconHome)
        ivNavHomeStroke = findViewById(R.id.ivNavHomeStroke)
        ivNavHome = findViewById(R.id.ivNavHome)
        tvNavHome = findViewById(R.id.tvNavHome)

        navTabDownloads = findViewById(R.id.navTabDownloads)
        layoutNavIconDownloads = findViewById(R.id.layoutNavIconDownloads)
        ivNavDownloadsStroke = findViewById(R.id.ivNavDownloadsStroke)
        ivNavDownloads = findViewById(R.id.ivNavDownloads)
        tvNavDownloads = findViewById(R.id.tvNavDownloads)

        navTabBookmarks = findViewById(R.id.navTabBookmarks)
        layoutNavIconBookmarks = findViewById(R.id.layoutNavIconBookmarks)
        ivNavBookmarksStroke = findViewById(R.id.ivNavBookmarksStroke)
        ivNavBookmarks = findViewById(R.id.ivNavBookmarks)
        tvNavBookmarks = findViewById(R.id.tvNavBookmarks)

        navTabProfile = findViewById(R.id.navTabProfile)
        layoutNavIconProfile = findViewById(R.id.layoutNavIconProfile)
        ivNavProfileStroke = findViewById(R.id.ivNavProfileStroke)
        ivNavProfile = findViewById(R.id.ivNavProfile)
        tvNavProfile = findViewById(R.id.tvNavProfile)

        bottomDockShadowFade = findViewById(R.id.bottomDockShadowFade)
        floatingBottomDock = findViewById(R.id.floatingBottomDock)
        ivDockBlur = findViewById(R.id.ivDockBlur)
        // RenderEffect exists only from API 31 (S). On older devices ivDockBlur keeps its image
        // unblurred, so the dock still draws, just without the frosted look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The blur radius is 22 pixels on both axes. CLAMP repeats the edge pixels past the
            // bounds, so the blurred edges do not fade toward transparent.
            ivDockBlur.setRenderEffect(RenderEffect.createBlurEffect(22f, 22f, Shader.TileMode.CLAMP))
        }

        // Round the dock's corners so its blurred background is clipped to the pill shape
        val dockCornerRadiusPx = 31f * resources.displayMetrics.density
        // The outline reads view.width and view.height each time it is requested, so the rounded
        // shape follows any later resize of the dock. The radius is 31dp converted to pixels, e.g.
        // 31 × 2.75 = 85.25px at a density of 2.75.
        floatingBottomDock.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, dockCornerRadiusPx)
            }
        }
        // Without clipToOutline the outline only shapes the shadow. Children such as the blurred
        // ivDockBlur would then still draw with square corners past the rounded edge.
        floatingBottomDock.clipToOutline = true

        layoutHeroContainer = findViewById(R.id.layoutHeroContainer)
        viewHeroBottomGradient = findViewById(R.id.viewHeroBottomGradient)
        layoutHeroStaticOverlay = findViewById(R.id.layoutHeroStaticOverlay)
        layoutHeroTitlesContainer = findViewById(R.id.layoutHeroTitlesContainer)

        layoutHeroTitlePrimary = findViewById(R.id.layoutHeroTitlePrimary)
        tvHeroTitlePrimary = findViewById(R.id.tvHeroTitlePrimary)
        tvHeroSubtitlePrimary = findViewById(R.id.tvHeroSubtitlePrimary)

        layoutHeroTitleSecondary = findViewById(R.id.layoutHeroTitleSecondary)
        tvHeroTitleSecondary = findViewById(R.id.tvHeroTitleSecondary)
        tvHeroSubtitleSecondary = findViewById(R.id.tvHeroSubtitleSecondary)

        btnHeroPlayFixed = findViewById(R.id.btnHeroPlayFixed)

        layoutDockTabs = findViewById(R.id.layoutDockTabs)
        viewDockSlidingPill = findViewById(R.id.viewDockSlidingPill)

        layoutPageDownloads = findViewById(R.id.layoutPageDownloads)
        btnDownloadsBack = findViewById(R.id.btnDownloadsBack)
        vpDownloadsPages = findViewById(R.id.vpDownloadsPages)
        layoutDownloadsSegmented = findViewById(R.id.layoutDownloadsSegmented)
        viewDownloadsActivePill = findViewById(R.id.viewDownloadsActivePill)
        tabDownloaded = findViewById(R.id.tabDownloaded)
        tabQueue = findViewById(R.id.tabQueue)
        ivTabDownloadedIcon = findViewById(R.id.ivTabDownloadedIcon)
        tvTabDownloadedText = findViewById(R.id.tvTabDownloadedText)
        tvDownloadedCountBadge = findViewById(R.id.tvDownloadedCountBadge)
        ivTabQueueIcon = findViewById(R.id.ivTabQueueIcon)
        tvTabQueueText = findViewById(R.id.tvTabQueueText)
        tvQueueCountBadge = findViewById(R.id.tvQueueCountBadge)
        tvDownloadsSubBarInfo = findViewById(R.id.tvDownloadsSubBarInfo)
        btnDownloadsBatchAction = findViewById(R.id.btnDownloadsBatchAction)
        ivBatchActionIcon = findViewById(R.id.ivBatchActionIcon)
        tvBatchActionText = findViewById(R.id.tvBatchActionText)
        btnDownloadSettings = findViewById(R.id.btnDownloadSettings)

        layoutPageBookmarks = findViewById(R.id.layoutPageBookmarks)
        btnBookmarksBack = findViewById(R.id.btnBookmarksBack)
        vpBookmarksPages = findViewById(R.id.vpBookmarksPages)
        layoutBookmarksSegmented = findViewById(R.id.layoutBookmarksSegmented)
        viewBookmarksActivePill = findViewById(R.id.viewBookmarksActivePill)

        tabBookmarkAll = findViewById(R.id.tabBookmarkAll)
        tabBookmarkMovies = findViewById(R.id.tabBookmarkMovies)
        tabBookmarkSeries = findViewById(R.id.tabBookmarkSeries)

        layoutPageProfile = findViewById(R.id.layoutPageProfile)
        btnProfileBack = findViewById(R.id.btnProfileBack)

        // Every secondary page's back button leads to HOME, never to the previously selected tab.
        btnDownloadsBack.setOnClickListener { selectDockTab(DockTab.HOME) }
        btnBookmarksBack.setOnClickListener { selectDockTab(DockTab.HOME) }
        btnProfileBack.setOnClickListener { selectDockTab(DockTab.HOME) }

        // These run only after every view field above has been assigned. Moving them earlier would
        // make any field they read throw UninitializedPropertyAccessException.
        setupDownloadsPage()
        setupBookmarksPage()
        setupProfilePage()

        // Posted instead of called directly so the first selection runs after layoutDockTabs has
        // been attached and laid out. Views measured before that report zero width and height, and
        // anything positioned from their bounds would start at the origin. HOME is selected with
        // triggerAction set to false.
        layoutDockTabs.post {
            selectDockTab(DockTab.HOME, triggerAction = false)
        }
    }

}
