package com.ralnemex.ui.home

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.facebook.shimmer.ShimmerFrameLayout
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.HomeSectionItem
import com.ralnemex.data.model.MovieItem
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.downloader.AppDownloadManager
import com.ralnemex.downloader.DownloadedItem
import com.ralnemex.downloader.DownloadsAdapter
import com.ralnemex.notification.AppNotificationManager
import com.ralnemex.notification.PushPollingWorker
import com.ralnemex.ui.detail.SegmentedSlidingPillView
import com.ralnemex.ui.login.LoginActivity
import java.io.File
import kotlinx.coroutines.Job

class HomeActivity : AppCompatActivity() {

    // Enums
    enum class DockTab { HOME, DOWNLOADS, BOOKMARKS, PROFILE }
    private enum class HomeLoadState { LOADING, CONTENT, ERROR }

    // Views
    private lateinit var appTopBar: View
    private lateinit var bookmarksAdapterAll: BookmarksGridAdapter
    private lateinit var bookmarksAdapterMovies: BookmarksGridAdapter
    private lateinit var bookmarksAdapterSeries: BookmarksGridAdapter
    private lateinit var bottomDockShadowFade: View
    private lateinit var btnBookmarksBack: View
    private lateinit var btnDownloadSettings: FrameLayout
    private lateinit var btnDownloadsBack: View
    private lateinit var btnDownloadsBatchAction: View
    private lateinit var btnErrorGoToDownloads: View
    private lateinit var btnHeaderNotifications: View
    private lateinit var btnHeroPlayFixed: FrameLayout
    private lateinit var btnProfileBack: View
    private lateinit var btnRetry: View
    lateinit var cachedServerHistoryIds: Set<Int>
    lateinit var contentScrollView: NestedScrollView
    private var currentHeroIndex = 0
    private var currentPillWidth = 0
    private var dockSampleBmp: Bitmap? = null
    private var dockSampleCanvas: Canvas? = null
    private var dotAnimator: ValueAnimator? = null
    private lateinit var downloadsCompletedAdapter: DownloadsAdapter
    private lateinit var downloadsQueueAdapter: DownloadsAdapter
    private lateinit var errorContainer: View
    private lateinit var floatingBottomDock: FrameLayout
    private var hasHandledInitialPushDelay = false
    var hasShownPushModalThisSession = false
    private lateinit var heroSliderAdapter: HeroSliderAdapter
    private var historyCountJob: Job? = null
    private var homeLoadJob: Job? = null
    var isActivePushModalOpen = false
    private lateinit var itemTouchHelper: ItemTouchHelper
    private lateinit var ivBatchActionIcon: ImageView
    lateinit var ivDockBlur: ImageView
    private lateinit var ivErrorIcon: ImageView
    private lateinit var ivNavBookmarks: ImageView
    private lateinit var ivNavBookmarksStroke: ImageView
    private lateinit var ivNavDownloads: ImageView
    private lateinit var ivNavDownloadsStroke: ImageView
    private lateinit var ivNavHome: ImageView
    private lateinit var ivNavHomeStroke: ImageView
    private lateinit var ivNavProfile: ImageView
    private lateinit var ivNavProfileStroke: ImageView
    private lateinit var ivProfileAvatarMain: ImageView
    private lateinit var ivTabDownloadedIcon: ImageView
    private lateinit var ivTabQueueIcon: ImageView
    private var latestExtraBottomPadding = 0
    private lateinit var layoutBookmarksSegmented: LinearLayout
    lateinit var layoutDockTabs: LinearLayout
    private lateinit var layoutDownloadsSegmented: LinearLayout
    private lateinit var layoutEmptyBookmarksAll: View
    private lateinit var layoutEmptyBookmarksMovies: View
    private lateinit var layoutEmptyBookmarksSeries: View
    private lateinit var layoutEmptyDownloadsCompleted: View
    private lateinit var layoutEmptyDownloadsQueue: View
    private lateinit var layoutErrorIconBadge: View
    private lateinit var layoutHeroContainer: FrameLayout
    private lateinit var layoutHeroStaticOverlay: LinearLayout
    private lateinit var layoutHeroTitlePrimary: View
    private lateinit var layoutHeroTitleSecondary: View
    private lateinit var layoutHeroTitlesContainer: FrameLayout
    private lateinit var layoutNavIconBookmarks: View
    private lateinit var layoutNavIconDownloads: View
    private lateinit var layoutNavIconHome: View
    private lateinit var layoutNavIconProfile: View
    private lateinit var layoutPageBookmarks: View
    private lateinit var layoutPageDownloads: View
    private lateinit var layoutPageProfile: View
    private lateinit var layoutRetryContent: View
    lateinit var layoutSkeletonBookmarks: ShimmerFrameLayout
    private lateinit var layoutSkeletonHome: ShimmerFrameLayout
    private lateinit var layoutSliderDots: LinearLayout
    private lateinit var navTabBookmarks: LinearLayout
    private lateinit var navTabDownloads: LinearLayout
    private lateinit var navTabHome: LinearLayout
    private lateinit var navTabProfile: LinearLayout
    private lateinit var pbRetryLoading: ProgressBar
    private var pendingFolderUpdateListener: ((String) -> Unit)? = null
    private var pendingModalJob: Job? = null
    private var pillAnimator: ValueAnimator? = null
    lateinit var progressBar: ProgressBar
    private var pushPollingJob: Job? = null
    private lateinit var rvBookmarksAll: RecyclerView
    private lateinit var rvBookmarksMovies: RecyclerView
    private lateinit var rvBookmarksSeries: RecyclerView
    private lateinit var rvDownloadsCompleted: RecyclerView
    private lateinit var rvDownloadsQueue: RecyclerView
    private lateinit var rvHomeSections: RecyclerView
    lateinit var sectionAdapter: SectionAdapter
    private lateinit var selectedCategoryTab: TextView
    private var supportConfigJob: Job? = null
    private lateinit var tabActors: TextView
    private lateinit var tabBookmarkAll: TextView
    private lateinit var tabBookmarkMovies: TextView
    private lateinit var tabBookmarkSeries: TextView
    private lateinit var tabDownloaded: View
    private lateinit var tabQueue: View
    private lateinit var tabTop250: TextView
    private lateinit var topBarShadowFade: View
    private lateinit var tvBatchActionText: TextView
    private lateinit var tvDownloadedCountBadge: TextView
    private lateinit var tvDownloadsSubBarInfo: TextView
    private lateinit var tvErrorMessage: TextView
    private lateinit var tvErrorStatusTag: TextView
    private lateinit var tvErrorTitle: TextView
    private lateinit var tvHeroSubtitlePrimary: TextView
    private lateinit var tvHeroSubtitleSecondary: TextView
    private lateinit var tvHeroTitlePrimary: TextView
    private lateinit var tvHeroTitleSecondary: TextView
    private lateinit var tvNavBookmarks: TextView
    private lateinit var tvNavDownloads: TextView
    private lateinit var tvNavHome: TextView
    private lateinit var tvNavProfile: TextView
    private lateinit var tvQueueCountBadge: TextView
    private lateinit var tvTabDownloadedText: TextView
    private lateinit var tvTabQueueText: TextView
    private lateinit var viewBookmarksActivePill: SegmentedSlidingPillView
    private lateinit var viewDockSlidingPill: DockSlidingPillView
    private lateinit var viewDownloadsActivePill: SegmentedSlidingPillView
    private lateinit var viewHeroBottomGradient: View
    lateinit var viewNotificationUnreadDot: View
    lateinit var vpBookmarksPages: ViewPager2
    private lateinit var vpDownloadsPages: ViewPager2
    private lateinit var vpHeroSlider: ViewPager2
    private var homeLoadState: HomeLoadState = HomeLoadState.LOADING
    private var sliderMovies: List<MovieItem> = emptyList()
    private val sliderDotViews: MutableList<View> = mutableListOf<View>()
    private var activeDotIndex: Int = -1
    var allSections: List<HomeSectionItem> = emptyList()
    private var currentPillX = -1f
    private var savedHomeScrollY = -1
    /**
     * Both curves end at 1, but the lead curve rises earlier than the trail curve, so an edge
     * driven by it gets ahead of the other during a pill move.
     */
    private val pillLeadInterpolator = PathInterpolator(0.18f, 0f, 0.05f, 1f)
    private val pillTrailInterpolator = PathInterpolator(0.35f, 0f, 0.15f, 1f)
    var currentDockTab: DockTab = DockTab.HOME
    private var isDownloadsQueueTab = true
    var allDownloadsList: List<DownloadedItem> = emptyList()
    var allBookmarkedItems: List<MovieItem> = emptyList()
    private var currentBookmarkFilter = "all"
    private var supportTelegramEnabled = true
    private var supportTelegramHandle = "@example_support"
    private var supportTelegramUsername = "example_support"
    private var supportTelegramUrl = "https://t.me/example_support"

    // Launcher for folder picker
    private val folderPickerLauncher: ActivityResultLauncher<Uri> = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        uri?.let {
            // If the persistable grant fails, the error is printed and the path is still resolved
            // and passed to the listener.
            try {
                val takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                contentResolver.takePersistableUriPermission(it, takeFlags)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val extractedPath = resolveTreeUriToPath(it)
            pendingFolderUpdateListener?.invoke(extractedPath)
        }
    }

    /**
     * Always returns a non-empty absolute path, falling back to the default download directory
     * when nothing else resolves.
     */
    private fun resolveTreeUriToPath(uri: Uri): String {
        var resultPath = ""
        try {
            val docId = DocumentsContract.getTreeDocumentId(uri)
            // For example, tree id "primary:Movies/App" maps to <external storage>/Movies/App, and
            // "primary:" alone maps to the storage root.
            if (docId.startsWith("primary:", ignoreCase = true)) {
                val relativePath = docId.substringAfter(":")
                var targetDir = Environment.getExternalStorageDirectory()
                if (relativePath.isNotEmpty()) {
                    targetDir = File(targetDir, relativePath)
                }
                // A directory that neither exists nor can be created is not returned; resolution
                // continues with the raw uri path.
                if (targetDir.exists() || targetDir.mkdirs()) {
                    return targetDir.absolutePath
                }
            } else if (docId.contains(":")) {
                // For any other volume, "VOL:Movies" maps to /storage/VOL/Movies.
                val parts = docId.split(":")
                val volumeName = parts[0]
                val relativePath = if (parts.size > 1) parts[1] else ""
                val targetDir = File("/storage/$volumeName", relativePath)
                if (targetDir.exists() || targetDir.mkdirs()) {
                    return targetDir.absolutePath
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val path = uri.path
        if (path != null) {
            resultPath = path
        }
        // Second attempt, used when the tree id could not be parsed or its directory could not be
        // made: the raw uri path is searched for "primary:".
        if (resultPath.contains("primary:")) {
            val relativePath = resultPath.substringAfter("primary:")
            val targetDir = File(Environment.getExternalStorageDirectory(), relativePath)
            if (targetDir.exists() || targetDir.mkdirs()) {
                return targetDir.absolutePath
            }
        }

        return AppDownloadManager.getDefaultDownloadDir(this).absolutePath
    }

    // State
    private val autoSlideHandler = Handler(Looper.getMainLooper())
    private var isAutoSlideRunning = false
    private var isAutoSlideEnabled = true
    private var autoSlideInterval = 5000L
    /**
     * The runnable reschedules itself only while every condition holds. Once one fails, the chain
     * stops, and nothing in this runnable restarts it.
     */
    private val autoSlideRunnable = object : Runnable {
        override fun run() {
            if (isAutoSlideRunning && isAutoSlideEnabled && currentDockTab == DockTab.HOME &&
                this@HomeActivity::vpHeroSlider.isInitialized && sliderMovies.size > 1
            ) {
                // Moves back toward the middle first, so the step below almost never reaches the
                // adapter's last position.
                recenterHeroSliderIfNeeded()
                if (vpHeroSlider.currentItem + 1 < heroSliderAdapter.itemCount) {
                    vpHeroSlider.setCurrentItem(vpHeroSlider.currentItem + 1, true)
                } else {
                    // At the last position the slider jumps without animation to the start
                    // position for slide 0.
                    heroSliderAdapter.getInitialPosition(0).let { vpHeroSlider.setCurrentItem(it, false) }
                }
                autoSlideHandler.postDelayed(this, autoSlideInterval)
            }
        }
    }
    private val dockLoc = IntArray(2)
    private val scrollLoc = IntArray(2)
    /**
     * force = true asks for a blur refresh even if the dock position has not changed since the
     * last one.
     */
    private val dockBlurIdleRunnable = Runnable { requestDockBlurUpdate(force = true) }
    private var isDockBlurScheduled = false
    private var lastDockBlurY = -1

    private fun recenterHeroSliderIfNeeded() {
        if (!::vpHeroSlider.isInitialized || !::heroSliderAdapter.isInitialized) return
        if (!heroSliderAdapter.isLoopingEnabled) return
        val pos = vpHeroSlider.currentItem
        val n = heroSliderAdapter.itemCount
        // Within 100 positions of either end of the looping adapter, the slider jumps without
        // animation to the start position for the same real slide. The user sees the same image,
        // and there is room to swipe both ways again.
        if (pos < 100 || pos > n - 100) {
            val realPos = heroSliderAdapter.getRealPosition(pos)
            vpHeroSlider.setCurrentItem(heroSliderAdapter.getInitialPosition(realPos), false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the layout is inflated so every view inflated from it, and the dock and
        // sliders built later, start out right-to-left.
        window.decorView.layoutDirection = android.util.LayoutDirection.RTL
        // Guard: ensure user is still logged in
        if (!UserProfileManager.isLoggedIn(this)) {
            val loginIntent = Intent(this, LoginActivity::class.java)
            // Push extras are copied so that a notification that opened this screen is not lost
            // while the user signs in again.
            AppNotificationManager.copyPushExtras(intent, loginIntent)
            // CLEAR_TASK removes this activity and anything under it, so back from the login
            // screen cannot return here.
            loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(loginIntent)
            finish()
            return
        }
        // Content is drawn behind the system bars; applyStatusBarInsets adds the matching padding
        // after initViews has bound the views.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // isNavigationBarContrastEnforced exists only from API 29 (Q).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        setContentView(R.layout.activity_home)
        // The managers are initialised before any loading or push handling below uses them.
        AppDownloadManager.init(applicationContext)
        ApiClient.init(applicationContext)
        AppNotificationManager.apply {
            ensureChannel(applicationContext)
            registerDeviceAsync(applicationContext)
            PushPollingWorker.schedulePeriodicWork(applicationContext)
            if (hasNotificationPermission(this@HomeActivity)) {
                startRealtimeStream(this@HomeActivity)
            }
        }
        initViews()
        applyStatusBarInsets()
        setupListeners()
        setupAdapters()
        observeNotificationInboxBadge()
        handleIncomingPushIntent(intent)
        loadHomeData()
        checkAppUpdate()
        checkAnnouncement()
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (currentDockTab != DockTab.HOME) {
                    selectDockTab(DockTab.HOME)
                } else {
                    // The callback disables itself and re-dispatches so the default back action
                    // runs; while enabled, the dispatcher would just call it again.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this push, not the intent that first
        // created the activity.
        setIntent(intent)
        handleIncomingPushIntent(intent)
    }

}
