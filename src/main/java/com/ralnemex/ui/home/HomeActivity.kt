/*
 * Runs the app's main screen after login. It shows a hero slider and a list of sections loaded
 * from the home feed, plus downloads, bookmarks and profile pages that a floating bottom dock
 * switches between. selectDockTab is the hub: it records currentDockTab, restyles the dock and
 * moves its sliding pill, then calls syncTabContainers, which shows the page for the tab (on home,
 * the view for homeLoadState) and hides the rest. Scroll listeners on every page call
 * requestDockBlurUpdate, which coalesces requests so renderDockBlur can sample the part of the
 * active page under the dock into a reused bitmap. Network work runs in lifecycleScope coroutines,
 * and the kept Jobs let a new load cancel the previous one; onResume and onPause start and stop
 * the hero auto-slide and foreground push polling.
 */
package com.ralnemex.ui.home

import android.animation.ValueAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.DecelerateInterpolator
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.core.widget.NestedScrollView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.ralnemex.BuildConfig
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.HomeSectionItem
import com.ralnemex.data.model.MovieItem
import com.ralnemex.data.model.PushNotificationItem
import com.ralnemex.data.model.UserProfile
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.data.profile.RecentlyViewedManager
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.downloader.AppDownloadManager
import com.ralnemex.downloader.DownloadStatus
import com.ralnemex.downloader.DownloadedItem
import com.ralnemex.downloader.DownloadsAdapter
import com.ralnemex.notification.AppNotificationManager
import com.ralnemex.notification.NotificationsActivity
import com.ralnemex.notification.PushPollingWorker
import com.ralnemex.ui.actors.ActorsActivity
import com.ralnemex.ui.detail.DetailActivity
import com.ralnemex.ui.detail.SegmentedSlidingPillView
import com.ralnemex.ui.filter.FilterConstants
import com.ralnemex.ui.filter.FilterOption
import com.ralnemex.ui.filter.FilterPickerAdapter
import com.ralnemex.ui.history.WatchHistoryActivity
import com.ralnemex.ui.login.LoginActivity
import com.ralnemex.ui.profile.EditProfileActivity
import com.ralnemex.ui.profile.FreeVipActivity
import com.ralnemex.ui.search.SearchActivity
import com.ralnemex.ui.subscription.SubscriptionActivity
import com.ralnemex.util.AppDialog
import com.ralnemex.util.AppUpdateManager
import com.ralnemex.util.BottomSheetHelper
import com.ralnemex.util.InsetsHelper
import com.ralnemex.util.NetworkStateHelper
import com.ralnemex.util.SegmentedPagerHelper
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class HomeActivity : AppCompatActivity() {

    companion object {
        /**
         * Base height in dp of the top readability scrim; the status bar inset is added on top of
         * it in applyStatusBarInsets, so the scrim always reaches the screen edge.
         */
        private const val TOP_BAR_SHADOW_HEIGHT_DP = 145
        /**
         * Gap in dp between the floating dock and the navigation bar; the navigation bar inset is
         * added to it when the bottom margin is computed.
         */
        private const val BOTTOM_DOCK_BOTTOM_MARGIN_DP = 18
        /**
         * Base height in dp of the bottom scrim behind the dock, extended by the navigation bar
         * inset in its insets listener.
         */
        private const val BOTTOM_DOCK_SHADOW_HEIGHT_DP = 160
        /**
         * Section id that, like sectionType "continue_watching", marks a watch-history section:
         * updateProfileHistoryCount reads its item ids, and the view-all click opens
         * WatchHistoryActivity for it instead of an archive.
         */
        internal const val SYNTHETIC_HISTORY_ID = -100
    }

    // Enums
    enum class DockTab { HOME, DOWNLOADS, BOOKMARKS, PROFILE }
    /**
     * Decides what the home tab shows: syncTabContainers picks the skeleton, the content scroll
     * view or the error view from it, and getActivePageView picks the same view as the blur
     * source.
     */
    private enum class HomeLoadState { LOADING, CONTENT, ERROR }

    /**
     * Groups the five views of one dock tab so selectDockTab and DockTabLayoutChangeListener can
     * restyle all four tabs by index; the stroke icon is shown for unselected tabs and the fill
     * icon for the selected one, and the two are cross-faded.
     */
    data class DockTabItem(
        val container: LinearLayout,
        val iconContainer: android.view.View,
        val ivStroke: ImageView,
        val ivFill: ImageView,
        val tv: TextView
    )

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
    /**
     * Null until loadRecentlyViewedTask gets a successful history response; while null,
     * updateProfileHistoryCount falls back to the ids in the home feed's history section.
     */
    var cachedServerHistoryIds: Set<Int>? = null
    lateinit var contentScrollView: NestedScrollView
    /**
     * Index into sliderMovies (not the looped pager position) of the title currently settled in
     * the hero; transitionHeroTitleTo compares against it to skip redundant transitions.
     */
    private var currentHeroIndex = 0
    /**
     * Drawn width of the dock pill in px; together with currentPillX it lets a new animation start
     * from wherever the pill is, even halfway through an earlier animation.
     */
    private var currentPillWidth = 0
    // Reused sample bitmap and canvas for the dock blur
    private var dockSampleBmp: Bitmap? = null
    /**
     * Canvas wrapping dockSampleBmp; both are replaced together when the dock size changes and are
     * dropped in onDestroy.
     */
    private var dockSampleCanvas: Canvas? = null
    private var dotAnimator: ValueAnimator? = null
    private lateinit var downloadsCompletedAdapter: DownloadsAdapter
    private lateinit var downloadsQueueAdapter: DownloadsAdapter
    private lateinit var errorContainer: View
    private lateinit var floatingBottomDock: FrameLayout
    /**
     * Set once a push intent has been handled or the first foreground poll has started; while
     * false, the first poll waits 450 ms before running.
     */
    private var hasHandledInitialPushDelay = false
    /**
     * While true, schedulePendingModalCheck returns at once, so no further pending push modal is
     * scheduled in this session.
     */
    var hasShownPushModalThisSession = false
    private lateinit var heroSliderAdapter: HeroSliderAdapter
    private var historyCountJob: Job? = null
    private var homeLoadJob: Job? = null
    /**
     * True while an announcement modal opened from this screen is showing; the intent handler and
     * schedulePendingModalCheck check it so a second modal is not stacked on top.
     */
    var isActivePushModalOpen = false
    /**
     * Attached only to the queue list; because long-press drag is disabled in its callback, a drag
     * starts only when the adapter's onDrag callback calls startDrag.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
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
    private var ivProfileAvatarMain: ImageView? = null
    private lateinit var ivTabDownloadedIcon: ImageView
    private lateinit var ivTabQueueIcon: ImageView
    /**
     * Last bottom padding computed from the navigation bar inset; pages built after the insets
     * pass apply it themselves, since the insets listener skips lists that are not yet
     * initialised.
     */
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
    /**
     * Set by the download settings dialog just before it launches the folder picker;
     * folderPickerLauncher calls it with the resolved directory path. It is not cleared when the
     * dialog closes.
     */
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
    private var selectedCategoryTab: TextView? = null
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
    /**
     * Starts as LOADING so the first syncTabContainers call shows the home skeleton before any
     * data arrives.
     */
    private var homeLoadState: HomeLoadState = HomeLoadState.LOADING
    private var sliderMovies: List<MovieItem> = emptyList()
    private val sliderDotViews: MutableList<View> = mutableListOf<View>()
    /**
     * -1 means no dot is active; selectSliderDot treats an out-of-range old index as having no dot
     * to shrink.
     */
    private var activeDotIndex: Int = -1
    var allSections: List<HomeSectionItem> = emptyList()
    /**
     * -1 marks a pill that has never been placed, which makes animateSlidingPillTo jump straight
     * to the target instead of animating from nowhere.
     */
    private var currentPillX = -1f
    /**
     * -1 means nothing saved; onPause stores the home scroll, onResume restores it only when it is
     * above 0, and loadHomeData resets it to 0 so a fresh feed opens at the top.
     */
    private var savedHomeScrollY = -1
    /**
     * Curve for the pill edge that faces the direction of travel; it rises earlier than
     * pillTrailInterpolator, so the pill stretches mid-flight and contracts as it lands.
     */
    private val pillLeadInterpolator = PathInterpolator(0.18f, 0f, 0.05f, 1f)
    private val pillTrailInterpolator = PathInterpolator(0.35f, 0f, 0.15f, 1f)
    var currentDockTab: DockTab = DockTab.HOME
    /**
     * Mirrors the downloads pager page (0 = queue, 1 = completed); page callbacks and
     * switchDownloadsTab update it, and the sub bar, drag permission and blur source all read it.
     */
    private var isDownloadsQueueTab = true // true = صف دانلود, false = دانلودشده‌ها
    /**
     * Latest full downloads list; tab switches rebuild the sub bar from it without waiting for the
     * next emission of the downloads flow.
     */
    var allDownloadsList: List<DownloadedItem> = emptyList()
    /**
     * Kept between loads: a failed watchlist fetch leaves the previous items on screen, and only
     * an empty list makes loadBookmarksPage show the skeleton.
     */
    var allBookmarkedItems: List<MovieItem> = emptyList()
    /**
     * Kept in step with the bookmarks pager index through bookmarkFilterToIndex and the
     * page-selected callback.
     */
    private var currentBookmarkFilter = "all" // "all" یا "movies" یا "series"
    /**
     * These four support values start from built-in defaults, are replaced by the cached
     * preferences in setupProfilePage and then by the server config in loadSupportConfig.
     */
    private var supportTelegramEnabled = true
    private var supportTelegramHandle = "@example_support"
    private var supportTelegramUsername = "example_support"
    private var supportTelegramUrl = "https://t.me/example_support"

    // Launcher for folder picker
    private val folderPickerLauncher: ActivityResultLauncher<Uri?> = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        uri?.let {
            // A persistable grant keeps access to the chosen tree across restarts; if taking it
            // fails, the error is logged and the path is still resolved and delivered.
            try {
                val takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                contentResolver.takePersistableUriPermission(it, takeFlags)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The settings store a filesystem path, not a content URI, so the tree URI is
            // converted before the dialog's listener receives it.
            val extractedPath = resolveTreeUriToPath(it)
            pendingFolderUpdateListener?.invoke(extractedPath)
        }
    }

    /**
     * Converts a document tree URI into a directory path, creating the directory if needed, trying
     * the tree document id first, then the raw URI path, then the default download directory. For
     * example a document id "primary:Movies/Films" becomes the external storage directory plus
     * "/Movies/Films", and "VOLUME:Films" becomes "/storage/VOLUME/Films".
     */
    private fun resolveTreeUriToPath(uri: Uri): String {
        var resultPath = ""
        try {
            val docId = DocumentsContract.getTreeDocumentId(uri)
            // The primary-volume prefix is matched case-insensitively; everything after the first
            // colon is the path relative to external storage.
            if (docId.startsWith("primary:", ignoreCase = true)) {
                val relativePath = docId.substringAfter(":")
                var targetDir = Environment.getExternalStorageDirectory()
                // An empty relative path means the root of primary storage was chosen, so the
                // storage directory itself is used.
                if (relativePath.isNotEmpty()) {
                    targetDir = File(targetDir, relativePath)
                }
                // The directory must exist or be creatable; if neither, control falls through to
                // the URI-path fallback below instead of returning an unusable path.
                if (targetDir.exists() || targetDir.mkdirs()) {
                    return targetDir.absolutePath
                }
            } else if (docId.contains(":")) {
                // Non-primary volumes map to /storage/<volume name>; a document id without a
                // relative part resolves to the volume root.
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

        // Fallback when the document id could not be used: the URI's path is searched for a
        // primary-volume marker anywhere in it.
        val path = uri.path
        if (path != null) {
            resultPath = path
        }
        if (resultPath.contains("primary:")) {
            val relativePath = resultPath.substringAfter("primary:")
            val targetDir = File(Environment.getExternalStorageDirectory(), relativePath)
            if (targetDir.exists() || targetDir.mkdirs()) {
                return targetDir.absolutePath
            }
        }

        // Last resort, so the listener always receives an existing directory path rather than an
        // empty string.
        return AppDownloadManager.getDefaultDownloadDir(this).absolutePath
    }

    // State
    private val autoSlideHandler = Handler(Looper.getMainLooper())
    private var isAutoSlideRunning = false
    private var isAutoSlideEnabled = true
    /**
     * Delay between automatic slides in ms; loadHomeData replaces it with the server's seconds
     * clamped to 2..30, so 7 becomes 7000 and 60 becomes 30000.
     */
    private var autoSlideInterval = 5000L
    /**
     * Reposts itself only while every guard holds; as soon as one fails it stops rescheduling, and
     * only startHeroAutoSlide can start it again.
     */
    private val autoSlideRunnable = object : Runnable {
        override fun run() {
            if (isAutoSlideRunning && isAutoSlideEnabled && currentDockTab == DockTab.HOME &&
                this@HomeActivity::vpHeroSlider.isInitialized && sliderMovies.size > 1
            ) {
                // Recentring first keeps the +1 step below from ever reaching the end of the
                // looped range.
                recenterHeroSliderIfNeeded()
                // Normal case: advance one page with a smooth scroll.
                if (vpHeroSlider.currentItem + 1 < heroSliderAdapter.itemCount) {
                    vpHeroSlider.setCurrentItem(vpHeroSlider.currentItem + 1, true)
                } else {
                    // At the end of the adapter's range, jump without animation to the start
                    // position for the first movie.
                    heroSliderAdapter.getInitialPosition(0).let { vpHeroSlider.setCurrentItem(it, false) }
                }
                autoSlideHandler.postDelayed(this, autoSlideInterval)
            }
        }
    }
    /**
     * Reused buffers for getLocationOnScreen so the per-frame blur render allocates no arrays.
     */
    private val dockLoc = IntArray(2)
    private val scrollLoc = IntArray(2)
    /**
     * Trailing forced render: requestDockBlurUpdate posts it 50 ms after each non-forced request
     * and pushes it back on every new one, so it fires once scrolling pauses.
     */
    private val dockBlurIdleRunnable = Runnable { requestDockBlurUpdate(force = true) }
    /**
     * True while a postOnAnimation render is pending; further non-forced requests in the same
     * frame are dropped.
     */
    private var isDockBlurScheduled = false
    /**
     * Reset to -1 on every tab change and written by renderDockBlur with the active page's
     * vertical scroll offset.
     */
    private var lastDockBlurY = -1

    /**
     * Keeps a looping hero slider away from the ends of its virtual range. A position within 100
     * pages of either end is mapped through getRealPosition and moved, without animation, to
     * getInitialPosition for the same movie. For example, if itemCount were 1000, position 950
     * exceeds 900 and is recentred. Non-looping adapters are left alone.
     */
    private fun recenterHeroSliderIfNeeded() {
        if (!::vpHeroSlider.isInitialized || !::heroSliderAdapter.isInitialized) return
        if (!heroSliderAdapter.isLoopingEnabled()) return
        val pos = vpHeroSlider.currentItem
        val n = heroSliderAdapter.itemCount
        if (pos < 100 || pos > n - 100) {
            val realPos = heroSliderAdapter.getRealPosition(pos)
            vpHeroSlider.setCurrentItem(heroSliderAdapter.getInitialPosition(realPos), false)
        }
    }

    /**
     * Step order matters: the login guard runs before any layout is set, initViews must bind the
     * lateinit views before insets and listeners use them, and setupAdapters must create
     * heroSliderAdapter and sectionAdapter before loadHomeData fills them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forces right-to-left layout for the whole window regardless of the device locale, which
        // also affects dock and pill coordinates.
        window.decorView.layoutDirection = android.util.LayoutDirection.RTL
        // Guard: ensure user is still logged in
        if (!UserProfileManager.isLoggedIn(this)) {
            val loginIntent = Intent(this, LoginActivity::class.java)
            // Passes the launching intent to copyPushExtras together with the login intent, so
            // push data can travel with the user into the login screen.
            AppNotificationManager.copyPushExtras(intent, loginIntent)
            // Clearing the task leaves no HomeActivity behind the login screen for back navigation
            // to return to.
            loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(loginIntent)
            finish()
            return
        }
        // Edge-to-edge drawing with transparent system bars; applyStatusBarInsets then pads and
        // offsets views by the real inset sizes.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Turns off the system contrast scrim behind the navigation bar, available from
            // Android Q, so the transparent bar really is transparent.
            window.isNavigationBarContrastEnforced = false
        }
        setContentView(R.layout.activity_home)
        // The download manager and API client are initialised before the views, because
        // setupDownloadsPage starts collecting AppDownloadManager.downloadsFlow during initViews.
        AppDownloadManager.init(applicationContext)
        ApiClient.init(applicationContext)
        AppNotificationManager.apply {
            ensureChannel(applicationContext)
            registerDeviceAsync(applicationContext)
            PushPollingWorker.schedulePeriodicWork(applicationContext)
            // The realtime stream starts only when notification permission is already granted;
            // onResume repeats the same check so a later grant takes effect.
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
        checkReferralPrompt()
        // Back on a secondary tab returns to home. On home the callback disables itself,
        // re-dispatches so the default back handling runs, then re-enables, which avoids calling
        // itself recursively.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (currentDockTab != DockTab.HOME) {
                    selectDockTab(DockTab.HOME)
                } else {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })
    }

    /**
     * Updates the stored intent first so later reads of intent see the newest one, then handles
     * any push or APK-install extras it carries while the activity is already running.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIncomingPushIntent(intent)
    }

    /**
     * Adjusts bars, scrims and content padding whenever window insets change, and applies fixed
     * header paddings for the three secondary pages. Each listener returns the insets unconsumed
     * so other views still receive them.
     */
    private fun applyStatusBarInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(appTopBar) { view, insets ->
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val density = resources.displayMetrics.density
            val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = InsetsHelper.calculateHomeTopBarOffset(statusBarInsets.top, density)
            view.layoutParams = layoutParams
            insets
        }

        ViewCompat.setOnApplyWindowInsetsListener(topBarShadowFade) { view, insets ->
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            // Example: at density 2.75 with a 66 px status bar, 145 dp becomes 398 px and the
            // scrim is 464 px tall.
            val adjustedHeight = (TOP_BAR_SHADOW_HEIGHT_DP * resources.displayMetrics.density).toInt() + statusBarInsets.top

            val lp = view.layoutParams as ConstraintLayout.LayoutParams
            lp.height = adjustedHeight
            view.layoutParams = lp

            insets
        }


        ViewCompat.setOnApplyWindowInsetsListener(bottomDockShadowFade) { view, insets ->
            val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // Same idea at the bottom: 160 dp plus the navigation bar height, so the scrim under
            // the dock reaches the screen edge.
            val h = (BOTTOM_DOCK_SHADOW_HEIGHT_DP * resources.displayMetrics.density).toInt() + nav.bottom
            (view.layoutParams as ConstraintLayout.LayoutParams).apply {
                height = h
                view.layoutParams = this
            }
            insets
        }

        ViewCompat.setOnApplyWindowInsetsListener(floatingBottomDock) { view, insets ->
            val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val density = resources.displayMetrics.density
            val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
            // Example: at density 3 with a 48 px navigation bar, the dock sits 54 + 48 = 102 px
            // above the bottom edge.
            layoutParams.bottomMargin =
                (BOTTOM_DOCK_BOTTOM_MARGIN_DP * density).toInt() + navigationInsets.bottom
            view.layoutParams = layoutParams

            // Extra bottom padding so scrolling content clears the floating dock
            val bottomPadding =
                (105 * density).toInt() +
                    navigationInsets.bottom
            // Example: at density 3 with a 48 px navigation bar the padding is 315 + 48 = 363 px;
            // it is kept so lists built later can apply the same value.
            latestExtraBottomPadding = bottomPadding

            contentScrollView.setPadding(
                contentScrollView.paddingLeft,
                contentScrollView.paddingTop,
                contentScrollView.paddingRight,
                bottomPadding
            )

            // The profile page scrolls separately, so it gets the same bottom clearance; the
            // lookup is null-safe in case the layout lacks that view.
            findViewById<View>(R.id.scrollPageProfile)?.let { profileScrollView ->
                profileScrollView.setPadding(
                    profileScrollView.paddingLeft,
                    profileScrollView.paddingTop,
                    profileScrollView.paddingRight,
                    bottomPadding
                )
            }

            // Downloads and bookmarks lists get the same clearance; lists not yet created are
            // skipped here and use latestExtraBottomPadding when they are built.
            applyDownloadsAndBookmarksBottomPadding(bottomPadding)

            insets
        }

        // The secondary page headers get their top padding from InsetsHelper with an extra 8 dp;
        // each lookup is null-safe.
        findViewById<View>(R.id.layoutPageDownloadsHeader)?.let { downloadsHeader ->
            InsetsHelper.applyHeaderTopPadding(downloadsHeader, 8f)
        }
        findViewById<View>(R.id.layoutPageBookmarksHeader)?.let { bookmarksHeader ->
            InsetsHelper.applyHeaderTopPadding(bookmarksHeader, 8f)
        }
        findViewById<View>(R.id.layoutProfileTopBar)?.let { profileHeader ->
            InsetsHelper.applyHeaderTopPadding(profileHeader, 8f)
        }
    }

    /**
     * Binds every view, sets up the dock's blur and rounded clipping, builds the downloads,
     * bookmarks and profile pages, and finally schedules the first, non-animated dock selection.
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
        // Starting alpha matches what the scroll listener computes at scrollY 0, so the scrim does
        // not jump on the first scroll event.
        topBarShadowFade.alpha = 0.80f

        tabActors = findViewById(R.id.tabActors)
        tabTop250 = findViewById(R.id.tabTop250)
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
        // RenderEffect blur needs Android S; on older versions the sample is blurred elsewhere by
        // renderDockBlurBackground instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ivDockBlur.setRenderEffect(RenderEffect.createBlurEffect(22f, 22f, Shader.TileMode.CLAMP))
        }

        // Round the dock's corners so its blurred background is clipped to the pill shape
        val dockCornerRadiusPx = 31f * resources.displayMetrics.density
        floatingBottomDock.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, dockCornerRadiusPx)
            }
        }
        // The outline provider only clips once clipToOutline is enabled; without it the blurred
        // sample would draw square corners.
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

        // All three secondary pages use their back button to go to home, like the system back
        // callback.
        btnDownloadsBack.setOnClickListener { selectDockTab(DockTab.HOME) }
        btnBookmarksBack.setOnClickListener { selectDockTab(DockTab.HOME) }
        btnProfileBack.setOnClickListener { selectDockTab(DockTab.HOME) }

        // The pages are built here because they need the views bound above; they must exist before
        // setupListeners and the first selectDockTab touch them.
        setupDownloadsPage()
        setupBookmarksPage()
        setupProfilePage()

        // Posted so the dock children have been measured; triggerAction false places the pill and
        // icons without animation and skips the per-tab loading actions.
        layoutDockTabs.post {
            selectDockTab(DockTab.HOME, triggerAction = false)
        }
    }

    /**
     * Wires scroll-driven hero effects, blur updates and all click handlers. Clipping is turned
     * off down the hero and dock hierarchies so translated, scaled and bouncing children can draw
     * outside their parents' bounds.
     */
    private fun setupListeners() {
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

        // Maps the home scroll position to the top scrim, slider parallax and fading hero content,
        // then requests a blur refresh because the content under the dock has moved.
        contentScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            val density = resources.displayMetrics.density

            if (currentDockTab == DockTab.HOME) {
                appTopBar.alpha = 1f
                appTopBar.visibility = View.VISIBLE
                // Falls back to 460 dp while the hero is unmeasured, so the divisor is never zero.
                val heroHeight = if (::layoutHeroContainer.isInitialized && layoutHeroContainer.height > 0) layoutHeroContainer.height.toFloat() else 460f * density
                // Example: with a hero 1200 px tall and scrollY 600 the ratio is 0.5, giving a
                // scrim alpha of 0.9.
                val heroRatio = (scrollY.toFloat() / heroHeight).coerceIn(0f, 1f)
                // Slightly increase the readability scrim as the hero scrolls away.
                topBarShadowFade.alpha = heroRatio * 0.2f + 0.8f
                topBarShadowFade.visibility = View.VISIBLE
            }

            if (::vpHeroSlider.isInitialized && ::layoutHeroContainer.isInitialized) {
                val maxHeroParallax = layoutHeroContainer.height.toFloat()
                // The slider moves down by 45% of the scroll, capped at the hero height, so it
                // appears to scroll at 55% speed; e.g. scrollY 1000 with a 1200 px hero gives 450
                // px.
                val heroParallax = (scrollY * 0.45f).coerceAtMost(maxHeroParallax)
                vpHeroSlider.translationY = heroParallax
            }

            // Hero content lags behind the scroll, shrinks and fades out over
            // the first 220dp of scrolling.
            val heroContentFactor = (scrollY.toFloat() / (220f * density)).coerceIn(0f, 1f)
            // A positive translation cancels a quarter of the scroll, so titles and the play
            // button move up at three quarters of the content speed.
            val heroContentUpward = (scrollY * 0.25f)
            // Alpha hits 0 once the factor reaches about 0.87; e.g. at density 3, scrollY 330
            // gives factor 0.5 and alpha 0.425.
            val heroContentAlpha = (1f - (1.15f * heroContentFactor)).coerceIn(0f, 1f)
            // Mostly faded hero content stops taking taps, so touches pass to whatever has
            // scrolled under it.
            val heroContentClickable = heroContentAlpha > 0.2f

            // Apply the same motion/alpha language to titles and the Play button
            // so the first screenful feels like one continuous hero.
            if (::layoutHeroTitlesContainer.isInitialized) {
                // Titles shrink to 92% at full scroll, while the play button below shrinks to 85%.
                val heroContentScale = 1f - (0.08f * heroContentFactor)
                layoutHeroTitlesContainer.apply {
                    translationX = 0f
                    translationY = heroContentUpward
                    scaleX = heroContentScale
                    scaleY = heroContentScale
                    alpha = heroContentAlpha
                    isClickable = heroContentClickable
                }
            }

            if (::btnHeroPlayFixed.isInitialized) {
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
                // Dots fade 1.6 times as fast as the factor, so they are fully gone at factor
                // 0.625.
                val dotsAlpha = (1f - (heroContentFactor * 1.6f)).coerceIn(0f, 1f)
                layoutSliderDots.apply {
                    translationY = heroContentUpward
                    alpha = dotsAlpha
                }
            }

            // Update the dock blur immediately on every scroll change.
            requestDockBlurUpdate()
        })

        // One forced render after the first layout pass, so the dock shows content before any
        // scroll happens.
        contentScrollView.post { requestDockBlurUpdate(true) }

        // The dock row and every tab have clipping disabled so the selected icon's 1.08 scale
        // bounce and sliding icons are not cut off.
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

        // The profile page scrolls on its own, so its scroll changes also request blur updates.
        findViewById<NestedScrollView>(R.id.scrollPageProfile)?.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, _, _, _ ->
            // Keep profile blur synced while scrolling
            requestDockBlurUpdate()
        })

        findViewById<View>(R.id.btnHeaderSearch).setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }

        btnHeaderNotifications.setOnClickListener {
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

        // Shows the spinner on the retry button right away; loadHomeData or showError turns it off
        // again.
        btnRetry.setOnClickListener {
            setRetryLoading(true)
            loadHomeData()
        }

        btnErrorGoToDownloads.setOnClickListener {
            selectDockTab(DockTab.DOWNLOADS)
        }

        tabActors.setOnClickListener {
            startActivity(Intent(this, ActorsActivity::class.java))
        }

        // Opens the archive for the top-250 list; isTop250 sets the flag even though the genre
        // string alone would also trigger it.
        tabTop250.setOnClickListener {
            openArchiveScreen(
                title = "۲۵۰ عنوان برتر IMDb",
                type = "movie",
                genre = "250 برتر تاریخ",
                sort = "rating",
                isTop250 = true
            )
        }

        // Reads the movie under the current looped position; getItemAt can return null, in which
        // case the tap does nothing.
        btnHeroPlayFixed.setOnClickListener {
            if (::heroSliderAdapter.isInitialized) {
                val movie = heroSliderAdapter.getItemAt(vpHeroSlider.currentItem)
                if (movie != null) {
                    openMovieDetails(movie)
                }
            }
        }

        // Tapping the title block opens the same movie as the play button.
        layoutHeroTitlesContainer.setOnClickListener {
            if (::heroSliderAdapter.isInitialized) {
                val movie = heroSliderAdapter.getItemAt(vpHeroSlider.currentItem)
                if (movie != null) {
                    openMovieDetails(movie)
                }
            }
        }
    }

    /**
     * Builds the archive screen intent. Optional filters are only added when non-null, the top-250
     * flag is set either explicitly or when the genre matches the top-250 label, and a non-empty
     * preloaded list is copied into an ArrayList before it goes into the intent.
     */
    internal fun openArchiveScreen(title: String, type: String, genre: String? = null, sort: String? = null, audio: String? = null, country: String? = null, preloaded: List<MovieItem>? = null, isTop250: Boolean = false) {
        val intent = Intent(this, com.ralnemex.ui.archive.ArchiveActivity::class.java)
        intent.putExtra("EXTRA_ARCHIVE_TITLE", title)
        intent.putExtra("EXTRA_ARCHIVE_TYPE", type)
        if (genre != null) intent.putExtra("EXTRA_ARCHIVE_GENRE", genre)
        if (sort != null) intent.putExtra("EXTRA_ARCHIVE_SORT", sort)
        if (audio != null) intent.putExtra("EXTRA_ARCHIVE_AUDIO", audio)
        if (country != null) intent.putExtra("EXTRA_ARCHIVE_COUNTRY", country)
        if (isTop250 || genre == "250 برتر تاریخ") {
            intent.putExtra("EXTRA_IS_TOP_250", true)
        }
        if (preloaded != null && preloaded.isNotEmpty()) {
            intent.putExtra("EXTRA_PRELOADED_ITEMS", ArrayList(preloaded))
        }
        startActivity(intent)
    }

    /**
     * Moves the dock pill to targetLeft and targetWidth, which are given in the coordinates
     * selectDockTab computes from the dock row. Without animation, or when the pill has never been
     * placed, it jumps; otherwise both edges are animated over 300 ms with different curves.
     */
    fun animateSlidingPillTo(targetLeft: Float, targetWidth: Float, animated: Boolean = true) {
        if (!::viewDockSlidingPill.isInitialized) return
        // A width of 0 or less means the tab was not measured yet, so nothing is placed.
        if (targetWidth <= 0f) return

        // Cancelling the running animator before jumping stops a late update from overwriting the
        // new position.
        if (!animated || currentPillX < 0f) {
            pillAnimator?.cancel()
            currentPillX = targetLeft
            currentPillWidth = targetWidth.toInt()
            viewDockSlidingPill.setPillBounds(targetLeft, targetWidth)
            return
        }

        pillAnimator?.cancel()

        val startLeft = currentPillX
        val startWidth = currentPillWidth.toFloat()
        val endLeft = targetLeft
        val endWidth = targetWidth

        // Direction decides which edge leads: moving toward larger x, the right edge leads;
        // otherwise the left edge does.
        val isForward = endLeft >= startLeft

        val animator = android.animation.ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300L
            interpolator = FastOutSlowInInterpolator()

            addUpdateListener { animation ->
                val progress = animation.animatedFraction
                // Example with hypothetical curve values: moving from left 0, width 100 to left
                // 200, width 100, if lead is 0.8 and trail is 0.6 at some frame, the right edge is
                // at 260, the left at 120 and the pill is 140 wide.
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

                // Width is kept at least 1 px so the pill never inverts or vanishes when the edges
                // cross.
                val animatedWidth = (animatedRight - animatedLeft).coerceAtLeast(1f)

                // State is written every frame, so an interrupting call starts from the shape
                // currently drawn.
                currentPillX = animatedLeft
                currentPillWidth = animatedWidth.toInt()

                viewDockSlidingPill.setPillBounds(animatedLeft, animatedWidth)
            }
        }

        pillAnimator = animator
        animator.start()
    }

    /**
     * Central tab switch. It records the tab, restyles the four dock items, shows the right page
     * through syncTabContainers, refreshes the blur, moves the pill and icons (now or after
     * layout) and, when triggerAction is true, starts the tab's side effects such as auto-slide or
     * loading.
     */
    private fun selectDockTab(tab: DockTab, triggerAction: Boolean = true) {
        // Captured before currentDockTab changes, so re-tapping home can be told apart and scrolls
        // the feed to the top.
        val wasAlreadyCurrent = currentDockTab == tab
        currentDockTab = tab

        // The list order must match the index chosen below: home, downloads, bookmarks, profile.
        val tabs = listOf(
            DockTabItem(navTabHome, layoutNavIconHome, ivNavHomeStroke, ivNavHome, tvNavHome),
            DockTabItem(navTabDownloads, layoutNavIconDownloads, ivNavDownloadsStroke, ivNavDownloads, tvNavDownloads),
            DockTabItem(
                navTabBookmarks,
                layoutNavIconBookmarks,
                ivNavBookmarksStroke,
                ivNavBookmarks,
                tvNavBookmarks
            ),
            DockTabItem(navTabProfile, layoutNavIconProfile, ivNavProfileStroke, ivNavProfile, tvNavProfile)
        )

        val selectedIndex = when (tab) {
            DockTab.HOME -> 0
            DockTab.DOWNLOADS -> 1
            DockTab.BOOKMARKS -> 2
            DockTab.PROFILE -> 3
        }

        val density = resources.displayMetrics.density
        // Each icon's current x is recorded before the weights change, so after relayout the icons
        // can be slid from their old spots to the new ones.
        val iconStartWorldX = FloatArray(tabs.size) { index ->
            tabs[index].container.left + tabs[index].iconContainer.left + tabs[index].iconContainer.translationX
        }

        tabs.forEachIndexed { index, item ->
            val isSelected = index == selectedIndex
            (item.container.layoutParams as LinearLayout.LayoutParams).let { params ->
                params.weight = if (isSelected) 1.55f else 1.0f
                item.container.layoutParams = params
            }

            // Tab backgrounds are cleared; the sliding pill alone marks the selection.
            item.container.setBackgroundResource(android.R.color.transparent)

            // Running animations are cancelled so a quick second tap starts from the values
            // currently shown.
            item.ivStroke.animate().cancel()
            item.ivFill.animate().cancel()
            item.iconContainer.animate().cancel()
            item.tv.animate().cancel()

            if (isSelected) {
                item.tv.visibility = View.VISIBLE
                // When animated, the selected label starts invisible 14 dp above its place and is
                // animated in after the pill move below.
                if (triggerAction) {
                    item.tv.alpha = 0f
                    item.tv.translationY = -14f * density
                } else {
                    item.ivStroke.alpha = 0f
                    item.ivFill.alpha = 1f
                    item.iconContainer.scaleX = 1f
                    item.iconContainer.scaleY = 1f
                    item.iconContainer.translationX = 0f
                    item.tv.alpha = 1f
                    item.tv.translationY = 0f
                }
            } else {
                // Unselected labels are GONE, not just transparent, so they do not take width from
                // the row.
                item.tv.visibility = View.GONE
                item.tv.alpha = 0f
                if (triggerAction) {
                    item.ivStroke.animate().alpha(1f).setDuration(220).start()
                    item.ivFill.animate().alpha(0f).setDuration(220).start()
                    item.iconContainer.animate().scaleX(1f).scaleY(1f).setDuration(180).start()
                } else {
                    item.ivStroke.alpha = 1f
                    item.ivFill.alpha = 0f
                    item.iconContainer.scaleX = 1f
                    item.iconContainer.scaleY = 1f
                    item.iconContainer.translationX = 0f
                }
            }
        }

        // Pages are switched before the blur refresh below, so the blur samples the page that is
        // now visible.
        syncTabContainers(triggerAction)

        if (tab == DockTab.HOME) {
            appTopBar.visibility = View.VISIBLE
            topBarShadowFade.visibility = View.VISIBLE
            val scrollY = contentScrollView.scrollY
            // Falls back to 460 dp when the hero is not measured, so the divisor is
            // never zero. At density 2 with no hero measured, heroH is 920. A scrollY of 460 then
            // gives progress 0.5 and an alpha of 0.90.
            val heroH = layoutHeroContainer.height.let { if (it > 0) it.toFloat() else 460f * density }
            val progress = (scrollY / heroH).coerceIn(0f, 1f)
            topBarShadowFade.alpha = 0.80f + 0.20f * progress
        } else {
            appTopBar.visibility = View.GONE
            topBarShadowFade.visibility = View.GONE
        }

        // Three render attempts cover every layout timing: right away, after the page's next
        // layout if one is pending, and on the next posted frame.
        ivDockBlur.visibility = View.VISIBLE
        lastDockBlurY = -1
        val pageView = getActivePageView()
        requestDockBlurUpdate(force = true)
        if (pageView != null) {
            // An already laid-out page renders again at once; otherwise a one-shot listener
            // renders after its layout and then removes itself.
            if (ViewCompat.isLaidOut(pageView) && !pageView.isLayoutRequested) {
                requestDockBlurUpdate(force = true)
            } else {
                pageView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        requestDockBlurUpdate(force = true)
                    }
                })
            }
        }
        pageView?.post {
            requestDockBlurUpdate(force = true)
        }

        // Setting the weights above requests a layout; while that layout is pending the positions
        // are stale, so the pill and icon moves go to DockTabLayoutChangeListener with the same
        // data to run after layout.
        if (ViewCompat.isLaidOut(layoutDockTabs) && !layoutDockTabs.isLayoutRequested) {
            val selectedItem = tabs[selectedIndex].container
            // The pill is inset 2 dp on each side; e.g. at density 3 a tab with left 300 and width
            // 400 gives a pill starting 306 px in, 388 px wide.
            val startX = selectedItem.left + 2f * density
            val targetW = (selectedItem.width - density * 4f).coerceAtLeast(1f)
            animateSlidingPillTo(layoutDockTabs.left + startX, targetW, triggerAction)
            if (triggerAction) {
                tabs.forEachIndexed { index, item ->
                    val baseX = item.container.left + item.iconContainer.left.toFloat()
                    // deltaX is the icon's old position minus its new one; the icon is put back
                    // there and animated to 0, so it seems to glide to its new slot.
                    val deltaX = iconStartWorldX[index] - baseX
                    if (kotlin.math.abs(deltaX) > 0.5f) {
                        item.iconContainer.translationX = deltaX
                        item.iconContainer
                            .animate()
                            .translationX(0f)
                            .setDuration(280)
                            .setInterpolator(DecelerateInterpolator())
                            .start()
                    }
                }
                val selectedUi = tabs[selectedIndex]
                selectedUi.ivStroke.animate().alpha(0f).setDuration(260).start()
                selectedUi.ivFill.animate().alpha(1f).setDuration(260).start()
                // Quick scale bounce on the selected icon: 1.08 over 130 ms, then back to 1 over
                // 180 ms.
                selectedUi.iconContainer.animate().scaleX(1.08f).scaleY(1.08f).setDuration(130).withEndAction {
                    selectedUi.iconContainer.animate().scaleX(1f).scaleY(1f).setDuration(180).start()
                }.start()
                selectedUi.tv
                    .animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(280)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
            }
        } else {
            layoutDockTabs.addOnLayoutChangeListener(
                DockTabLayoutChangeListener(tabs, selectedIndex, this, density, triggerAction, iconStartWorldX)
            )
        }

        // The initial placement from initViews stops here, so no loading or auto-slide starts
        // before setup is done.
        if (!triggerAction) return

        when (tab) {
            DockTab.HOME -> {
                startHeroAutoSlide()
                // Re-tapping home while content is shown scrolls back to the top.
                if (wasAlreadyCurrent && homeLoadState == HomeLoadState.CONTENT) {
                    contentScrollView.smoothScrollTo(0, 0)
                }
            }

            DockTab.DOWNLOADS -> {
                stopHeroAutoSlide()
            }

            DockTab.BOOKMARKS -> {
                stopHeroAutoSlide()
                // Loading waits 80 ms so the tab animation starts first; the tab is checked again
                // because the user may already have moved on.
                layoutDockTabs.postDelayed({
                    if (currentDockTab == DockTab.BOOKMARKS) {
                        loadBookmarksPage()
                    }
                }, 80L)
            }

            DockTab.PROFILE -> {
                stopHeroAutoSlide()
                // Same deferred pattern for the profile: its local data, recently viewed count and
                // support config are refreshed only if the tab is still selected.
                layoutDockTabs.postDelayed({
                    if (currentDockTab == DockTab.PROFILE) {
                        refreshProfileData()
                        loadRecentlyViewed()
                        loadSupportConfig()
                    }
                }, 80L)
            }


        }
    }

    /**
     * Shows a view, fading it in from 0 only if it was not already visible; an already visible
     * view just gets alpha 1, which also undoes a fade that was cancelled midway.
     */
    private fun showViewWithOptionalFade(view: View, animated: Boolean) {
        view.animate().cancel()
        if (view.visibility != View.VISIBLE) {
            if (animated) {
                view.alpha = 0f
                view.visibility = View.VISIBLE
                view.animate().alpha(1f).setDuration(160).start()
            } else {
                view.alpha = 1f
                view.visibility = View.VISIBLE
            }
        } else {
            view.alpha = 1f
        }
    }

    /**
     * Alpha is reset to 1 while hiding, so a later non-animated show is fully opaque.
     */
    private fun hideViewImmediately(view: View) {
        view.animate().cancel()
        view.alpha = 1f
        view.visibility = View.GONE
    }

    /**
     * Shows exactly the views for currentDockTab and, on home, for homeLoadState. It returns early
     * if called before initViews has bound the home views; the bookmarks shimmer is stopped
     * whenever bookmarks is not the active tab.
     */
    private fun syncTabContainers(animated: Boolean) {
        if (!::contentScrollView.isInitialized || !::errorContainer.isInitialized || !::layoutSkeletonHome.isInitialized) return

        if (currentDockTab != DockTab.BOOKMARKS) {
            if (::layoutSkeletonBookmarks.isInitialized) {
                layoutSkeletonBookmarks.stopShimmer()
            }
        }

        if (currentDockTab == DockTab.HOME) {
            // Hide the secondary pages when returning to home.
            hideViewImmediately(layoutPageDownloads)
            hideViewImmediately(layoutPageBookmarks)
            hideViewImmediately(layoutPageProfile)

            // Home shows the skeleton while loading, the scroll view on content and the error view
            // on error, with the other two hidden.
            when (homeLoadState) {
                HomeLoadState.LOADING -> {
                    hideViewImmediately(contentScrollView)
                    hideViewImmediately(errorContainer)
                    progressBar.visibility = View.GONE
                    layoutSkeletonHome.visibility = View.VISIBLE
                    layoutSkeletonHome.startShimmer()
                }
                HomeLoadState.CONTENT -> {
                    hideViewImmediately(errorContainer)
                    layoutSkeletonHome.stopShimmer()
                    hideViewImmediately(layoutSkeletonHome)
                    progressBar.visibility = View.GONE
                    showViewWithOptionalFade(contentScrollView, animated)
                }
                HomeLoadState.ERROR -> {
                    hideViewImmediately(contentScrollView)
                    layoutSkeletonHome.stopShimmer()
                    hideViewImmediately(layoutSkeletonHome)
                    progressBar.visibility = View.GONE
                    showViewWithOptionalFade(errorContainer, animated)
                }
            }
            return
        }

        // All home-only views are hidden before the secondary page is shown.
        hideViewImmediately(errorContainer)
        layoutSkeletonHome.stopShimmer()
        hideViewImmediately(layoutSkeletonHome)
        progressBar.visibility = View.GONE
        hideViewImmediately(contentScrollView)

        val activeTabView = when (currentDockTab) {
            DockTab.HOME -> null
            DockTab.DOWNLOADS -> layoutPageDownloads
            DockTab.BOOKMARKS -> layoutPageBookmarks
            DockTab.PROFILE -> layoutPageProfile
        }

        listOf(layoutPageDownloads, layoutPageBookmarks, layoutPageProfile).forEach { tabView ->
            if (tabView == activeTabView) {
                showViewWithOptionalFade(tabView, animated)
            } else {
                hideViewImmediately(tabView)
            }
        }

        // Segment widths may have been 0 while the page was hidden, so the pill is repositioned
        // after layout; the return keeps the bookmarks branch from running too.
        if (currentDockTab == DockTab.DOWNLOADS && ::layoutDownloadsSegmented.isInitialized) {
            layoutDownloadsSegmented.post { positionDownloadsPill(false) }
            return
        }
        if (currentDockTab == DockTab.BOOKMARKS && ::layoutBookmarksSegmented.isInitialized) {
            layoutBookmarksSegmented.post { positionBookmarksPill(false) }
        }
    }

    /**
     * Sets the bottom padding of every downloads and bookmarks list that already exists; a value
     * of 0 or less is ignored so real padding is never cleared.
     */
    private fun applyDownloadsAndBookmarksBottomPadding(extraBottom: Int) {
        if (extraBottom <= 0) return
        listOfNotNull(
            if (::rvDownloadsQueue.isInitialized) rvDownloadsQueue else null,
            if (::rvDownloadsCompleted.isInitialized) rvDownloadsCompleted else null,
            if (::rvBookmarksAll.isInitialized) rvBookmarksAll else null,
            if (::rvBookmarksMovies.isInitialized) rvBookmarksMovies else null,
            if (::rvBookmarksSeries.isInitialized) rvBookmarksSeries else null
        )
            .forEach { rv ->
                rv.setPadding(rv.paddingLeft, rv.paddingTop, rv.paddingRight, extraBottom)
            }
    }

    /**
     * Builds the adapter used for both the queue and completed lists; the two share these
     * callbacks, and only onDrag checks which tab is shown.
     */
    private fun createDownloadsAdapter(): DownloadsAdapter {
        return DownloadsAdapter(
            onItemClick = { item ->
                val i = android.content.Intent(this, com.ralnemex.player.PlayerActivity::class.java).apply {
                    putExtra("EXTRA_LOCAL_FILE_PATH", item.localFilePath)
                    putExtra("EXTRA_MOVIE_TITLE", "${item.movieTitle} (آفلاین)")
                    if (item.episodeNumber != null) putExtra("EXTRA_EPISODE_NUMBER", item.episodeNumber)
                    putExtra("EXTRA_FILE_ID", item.fileId)
                    putExtra("EXTRA_FILE_NAME", item.fileName)
                }
                startActivity(i)
            },
            onPauseResumeClick = { item ->
                val current = AppDownloadManager.downloadsFlow.value.find { it.id == item.id } ?: item
                when (current.status) {
                    // Downloading or queued items pause; paused items resume with false, while
                    // failed ones resume with true after a toast saying a fresh link is being
                    // fetched. Completed items do nothing.
                    DownloadStatus.DOWNLOADING, DownloadStatus.QUEUED ->
                        AppDownloadManager.pauseDownload(this, current.id)
                    DownloadStatus.PAUSED ->
                        AppDownloadManager.resumeDownload(this, current.id, false)
                    DownloadStatus.FAILED -> {
                        Toast.makeText(this, "در حال دریافت لینک جدید و تلاش مجدد...", Toast.LENGTH_SHORT).show()
                        AppDownloadManager.resumeDownload(this, current.id, true)
                    }
                    else -> {}
                }
            },
            onDeleteClick = { item ->
                val cleanMovieTitle = item.movieTitle.replace(Regex("^(?:(?:s\\d+e\\d+|e\\d+s\\d+|\\d+[-_.]\\d+|(?:فصل|قسمت)\\s*\\d+)\\s*[-–—:•]?\\s*)", RegexOption.IGNORE_CASE), "")
                AppDialog.showConfirm(
                    this,
                    title = "حذف دانلود",
                    message = "آیا از حذف «$cleanMovieTitle» اطمینان دارید؟",
                    confirmText = "بله، حذف شود",
                    cancelText = "انصراف",
                    type = AppDialog.Type.DANGER,
                    onConfirm = {
                        AppDownloadManager.deleteDownloadCompletely(this, item.id)
                    }
                )
            },
            onDrag = { vh ->
                // Reordering by drag is only allowed in the queue tab
                if (isDownloadsQueueTab) {
                    itemTouchHelper?.startDrag(vh)
                }
            }
        )
    }

    // Sets up the downloads page: the queue and completed tabs, their lists,
    // drag-to-reorder in the queue, the pager and the tab and settings clicks.
    private fun setupDownloadsPage() {
        // Tab 1: Queue (صف دانلود)
        val queuePage = layoutInflater.inflate(R.layout.page_home_downloads_tab, vpDownloadsPages, false)
        // Both tabs inflate the same layout, so each page has its own list and empty view under
        // the same ids.
        rvDownloadsQueue = queuePage.findViewById(R.id.rvDownloadsTab)
        layoutEmptyDownloadsQueue = queuePage.findViewById(R.id.layoutEmptyDownloadsTab)
        
        // Setup Empty View for Queue
        queuePage.findViewById<ImageView>(R.id.ivEmptyDownloadsTabIcon).setImageResource(R.drawable.ic_huge_clock)
        queuePage.findViewById<TextView>(R.id.tvEmptyDownloadsTabTitle).text = "صف دانلود خالی است"
        queuePage.findViewById<TextView>(R.id.tvEmptyDownloadsTabSubtitle).text = "فایل‌هایی که در حال دانلود یا در انتظار نوبت هستند اینجا نمایش داده می‌شوند"

        // Tab 2: Completed
        val completedPage = layoutInflater.inflate(R.layout.page_home_downloads_tab, vpDownloadsPages, false)
        rvDownloadsCompleted = completedPage.findViewById(R.id.rvDownloadsTab)
        layoutEmptyDownloadsCompleted = completedPage.findViewById(R.id.layoutEmptyDownloadsTab)
        
        // Setup Empty View for Completed
        completedPage.findViewById<ImageView>(R.id.ivEmptyDownloadsTabIcon).setImageResource(R.drawable.ic_nav_download_stroke)
        completedPage.findViewById<TextView>(R.id.tvEmptyDownloadsTabTitle).text = "هنوز فایلی دانلود نکرده‌اید"
        completedPage.findViewById<TextView>(R.id.tvEmptyDownloadsTabSubtitle).text = "فیلم‌ها و سریال‌های مورد علاقه خود را دانلود کرده و بدون اینترنت تماشا کنید"

        // Setup Adapters and RecyclerViews
        downloadsQueueAdapter = createDownloadsAdapter()
        rvDownloadsQueue.layoutManager = LinearLayoutManager(this)
        rvDownloadsQueue.adapter = downloadsQueueAdapter
        // No item animator, so the frequent updates from the downloads flow apply without change
        // animations.
        rvDownloadsQueue.itemAnimator = null

        downloadsCompletedAdapter = createDownloadsAdapter()
        rvDownloadsCompleted.layoutManager = LinearLayoutManager(this)
        rvDownloadsCompleted.adapter = downloadsCompletedAdapter
        rvDownloadsCompleted.itemAnimator = null

        // If the insets pass already ran, the lists created above get the dock clearance now.
        if (latestExtraBottomPadding > 0) {
            applyDownloadsAndBookmarksBottomPadding(latestExtraBottomPadding)
        }

        // Shared by both lists: every vertical scroll requests a coalesced blur update, and
        // reaching idle forces a final accurate render.
        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0) requestDockBlurUpdate()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    requestDockBlurUpdate(force = true)
                }
            }
        }
        rvDownloadsQueue.addOnScrollListener(scrollListener)
        rvDownloadsCompleted.addOnScrollListener(scrollListener)

        // Drag & Drop for Queue RecyclerView
        val callback = object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            // Long-press drag is off, so a drag starts only when the adapter calls onDrag, which
            // itself only acts on the queue tab.
            override fun isLongPressDragEnabled(): Boolean = false

            override fun isItemViewSwipeEnabled(): Boolean = false

            // While an item is dragged, the adapter is told and horizontal pager swipes are
            // disabled so the vertical drag is not taken over.
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                val isDragging = actionState == ItemTouchHelper.ACTION_STATE_DRAG
                downloadsQueueAdapter.isDragging = isDragging
                vpDownloadsPages.isUserInputEnabled = !isDragging
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Adapter positions can be NO_POSITION while the list is changing; such moves are
                // rejected.
                val fromPosition = viewHolder.bindingAdapterPosition
                val toPosition = target.bindingAdapterPosition
                if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) {
                    return false
                }
                downloadsQueueAdapter.moveItem(fromPosition, toPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            // When the drag ends, the adapter's order is saved through reorderQueue, even if the
            // item was dropped where it started.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                downloadsQueueAdapter.isDragging = false
                vpDownloadsPages.isUserInputEnabled = true
                val newOrderedList = downloadsQueueAdapter.getItems()
                AppDownloadManager.reorderQueue(this@HomeActivity, newOrderedList)
            }
        }
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper?.attachToRecyclerView(rvDownloadsQueue)

        // Configure Pager
        val pages = listOf(queuePage, completedPage)
        val initialPageIndex = if (isDownloadsQueueTab) 0 else 1
        SegmentedPagerHelper.configurePager(vpDownloadsPages, pages, 1)
        vpDownloadsPages.setCurrentItem(initialPageIndex, false)

        vpDownloadsPages.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Continuous position between the two pages; e.g. halfway through a swipe it is
                // 0.5.
                val positionFloat = (position + positionOffset).coerceIn(0f, 1f)
                updateDownloadsTabsAtPosition(positionFloat, fromDrag = true)
                
                // The tab state flips as the swipe passes the middle: 0.4 still counts as queue,
                // 0.6 as completed.
                val isQueue = positionFloat < 0.5f
                if (isDownloadsQueueTab != isQueue) {
                    isDownloadsQueueTab = isQueue
                    updateDownloadsSubBar(allDownloadsList)
                }
            }

            // Settles the state when a page is selected, restyles without scrubbing and forces a
            // blur render for the new list.
            override fun onPageSelected(position: Int) {
                val isQueue = position == 0
                if (isDownloadsQueueTab != isQueue) {
                    isDownloadsQueueTab = isQueue
                    updateDownloadsSubBar(allDownloadsList)
                }
                updateDownloadsTabsAtPosition(position.toFloat(), fromDrag = false)
                requestDockBlurUpdate(force = true)
            }
        })

        // Bind Click Listeners for Tabs
        tabQueue.setOnClickListener {
            switchDownloadsTab(true)
        }
        tabDownloaded.setOnClickListener {
            switchDownloadsTab(false)
        }

        // 🌟 Bind Settings Click
        btnDownloadSettings.setOnClickListener {
            showDownloadSettingsDialog()
        }

        // Reposition the pill on layout while the pager is idle
        layoutDownloadsSegmented.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (vpDownloadsPages.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                positionDownloadsPill(animate = false)
            }
        }
        // Applies the initial tab colours and pill position without animation.
        updateDownloadsTabUI(animate = false)

        // Collect AppDownloadManager flows
        lifecycleScope.launch {
            // collectLatest cancels a handler still running for an older list when a new one
            // arrives; collection lasts as long as lifecycleScope.
            AppDownloadManager.downloadsFlow.collectLatest { list ->
                handleDownloadsLoaded(list)
            }
        }
    }

    /**
     * If the pager is not on the target page, it scrolls there and the page callback updates the
     * state; otherwise only the state and UI are synced.
     */
    private fun switchDownloadsTab(showQueue: Boolean) {
        val targetPosition = if (showQueue) 0 else 1
        if (vpDownloadsPages.currentItem != targetPosition) {
            vpDownloadsPages.setCurrentItem(targetPosition, true)
            return
        }
        if (isDownloadsQueueTab != showQueue) {
            isDownloadsQueueTab = showQueue
            updateDownloadsTabUI(animate = true)
            updateDownloadsSubBar(allDownloadsList)
        }
    }

    /**
     * Colours the two tabs for a position between 0 (queue) and 1 (completed): the queue gets
     * weight 1 − position and completed gets position, e.g. 0.25 gives 0.75 and 0.25. The pill is
     * scrubbed only while dragging.
     */
    private fun updateDownloadsTabsAtPosition(positionFloat: Float, fromDrag: Boolean) {
        if (!::layoutDownloadsSegmented.isInitialized || !::viewDownloadsActivePill.isInitialized) return
        val position = positionFloat.coerceIn(0f, 1f)
        val density = resources.displayMetrics.density
        val accentColor = ContextCompat.getColor(this, R.color.secondary_accent)
        val secondaryColor = ContextCompat.getColor(this, R.color.text_secondary)
        val whiteColor = Color.WHITE

        SegmentedPagerHelper.applyInterpolatedIconAndText(ivTabQueueIcon, tvTabQueueText, 1f - position, whiteColor, secondaryColor)
        SegmentedPagerHelper.applyInterpolatedBadge(tvQueueCountBadge, density, 1f - position, accentColor, secondaryColor)
        SegmentedPagerHelper.applyInterpolatedIconAndText(ivTabDownloadedIcon, tvTabDownloadedText, position, whiteColor, secondaryColor)
        SegmentedPagerHelper.applyInterpolatedBadge(tvDownloadedCountBadge, density, position, accentColor, secondaryColor)

        if (fromDrag) {
            SegmentedPagerHelper.scrubPill(
                viewDownloadsActivePill,
                layoutDownloadsSegmented,
                listOf(tabQueue, tabDownloaded),
                0,
                position,
                accentColor
            )
        }
    }

    private fun updateDownloadsTabUI(animate: Boolean) {
        // Positions 0 and 1 are the settled styles for queue and completed.
        updateDownloadsTabsAtPosition(if (isDownloadsQueueTab) 0f else 1f, fromDrag = false)
        positionDownloadsPill(animate)
    }

    /**
     * Places the downloads pill under the active tab. The target x is the segment's left minus the
     * pill's left plus the tab's left, e.g. 24 − 16 + 100 = 108.
     */
    private fun positionDownloadsPill(animate: Boolean) {
        if (!::layoutDownloadsSegmented.isInitialized || !::viewDownloadsActivePill.isInitialized) return
        val activeTab = if (isDownloadsQueueTab) tabQueue else tabDownloaded
        val pillColor = ContextCompat.getColor(this, R.color.secondary_accent)

        val doPosition = Runnable {
            if (activeTab.width > 0) {
                val parentX = layoutDownloadsSegmented.left - viewDownloadsActivePill.left.toFloat()
                val targetX = parentX + activeTab.left
                val targetW = activeTab.width.toFloat()
                if (animate) {
                    viewDownloadsActivePill.animateTo(targetX, targetW, pillColor, animate = true)
                } else {
                    viewDownloadsActivePill.setPillDirect(targetX, targetW, pillColor)
                }
            }
        }

        // Wait for layout when the segment or the active tab has not been measured yet.
        if (layoutDownloadsSegmented.width <= 0 || activeTab.width <= 0) {
            layoutDownloadsSegmented.post(doPosition)
        } else {
            doPosition.run()
        }
    }

    /**
     * Splits the list into completed items and queue items, updates both badges in Persian digits,
     * fills both adapters, toggles each list against its empty view and rebuilds the sub bar.
     */
    internal fun updateDownloadsDisplay(list: List<DownloadedItem>) {
        val completed = list.filter { it.status == DownloadStatus.COMPLETED }
        // The queue shows the order the downloads start in (orderIndex), so a dragged row stays
        // where it was dropped.
        val queueItems = list.filter { it.status != DownloadStatus.COMPLETED }
            .sortedWith(DownloadsDisplayOrder())

        tvDownloadedCountBadge.text = toPersianDigits(completed.size)
        tvQueueCountBadge.text = toPersianDigits(queueItems.size)

        downloadsQueueAdapter.updateData(queueItems, isQueue = true)
        layoutEmptyDownloadsQueue.visibility = if (queueItems.isEmpty()) View.VISIBLE else View.GONE
        rvDownloadsQueue.visibility = if (queueItems.isEmpty()) View.GONE else View.VISIBLE

        downloadsCompletedAdapter.updateData(completed, isQueue = false)
        layoutEmptyDownloadsCompleted.visibility = if (completed.isEmpty()) View.VISIBLE else View.GONE
        rvDownloadsCompleted.visibility = if (completed.isEmpty()) View.GONE else View.VISIBLE

        updateDownloadsSubBar(list)
    }

    /**
     * Rebuilds the info text and the batch button for the visible tab. The queue tab offers pause
     * all while anything is downloading and resume all otherwise; the completed tab shows count
     * and total size and offers clear all.
     */
    private fun updateDownloadsSubBar(listOfItems: List<DownloadedItem>) {
        val completedItems = listOfItems.filter { it.status == DownloadStatus.COMPLETED }
        val queuedItems = listOfItems
            .filter { it.status != DownloadStatus.COMPLETED }
            .sortedBy { it.status }

        if (isDownloadsQueueTab) {
            if (queuedItems.isEmpty()) {
                btnDownloadsBatchAction.visibility = View.GONE
                tvDownloadsSubBarInfo.text = "صف دانلود در حال حاضر خالی است"
            } else {
                btnDownloadsBatchAction.visibility = View.VISIBLE
                val downloadingCount = queuedItems.count { it.status == DownloadStatus.DOWNLOADING }
                if (downloadingCount > 0) {
                    // Find downloading speed text
                    val speedList = queuedItems
                        .filter { it.speedText.isNotEmpty() }
                        .map { it.speedText }
                    val speedText = if (speedList.isNotEmpty()) " • سرعت: ${speedList.first()}" else ""
                    tvDownloadsSubBarInfo.text = "${toPersianDigits(downloadingCount)} فایل در حال دانلود$speedText"

                    // Switch to Pause All
                    tvBatchActionText.text = "توقف همه"
                    tvBatchActionText.setTextColor(ContextCompat.getColor(this@HomeActivity, R.color.coral_accent))
                    ivBatchActionIcon.setImageResource(R.drawable.ic_huge_pause)
                    ivBatchActionIcon.imageTintList = android.content.res.ColorStateList.valueOf(ContextCompat.getColor(this@HomeActivity, R.color.coral_accent))
                    // The click listener is replaced on every rebuild, so it always matches the
                    // current label.
                    btnDownloadsBatchAction.setOnClickListener {
                        AppDownloadManager.pauseAll(this@HomeActivity)
                    }
                } else {
                    tvDownloadsSubBarInfo.text = "${toPersianDigits(queuedItems.size)} فایل در صف انتظار دانلود"

                    // Switch to Resume All
                    tvBatchActionText.text = "ادامه همه"
                    tvBatchActionText.setTextColor(ContextCompat.getColor(this@HomeActivity, R.color.secondary_accent))
                    ivBatchActionIcon.setImageResource(R.drawable.ic_huge_play)
                    ivBatchActionIcon.imageTintList = android.content.res.ColorStateList.valueOf(ContextCompat.getColor(this@HomeActivity, R.color.secondary_accent))
                    btnDownloadsBatchAction.setOnClickListener {
                        AppDownloadManager.resumeAll(this@HomeActivity)
                    }
                }
            }
        } else {
            if (completedItems.isEmpty()) {
                btnDownloadsBatchAction.visibility = View.GONE
                tvDownloadsSubBarInfo.text = "آماده پخش آفلاین بدون نیاز به اینترنت"
            } else {
                btnDownloadsBatchAction.visibility = View.VISIBLE
                // Calculate total saved size
                var totalSizeBytes = 0L
                for (item in completedItems) {
                    // An unknown total size (0 or less) falls back to the bytes downloaded so far.
                    totalSizeBytes += if (item.totalBytes > 0) item.totalBytes else item.downloadedBytes
                }
                val totalSizeMb = totalSizeBytes.toDouble() / (1024.0 * 1024.0)
                // Example: 1,610,612,736 bytes is 1536 MB, shown as 1.50 GB; 524,288,000 bytes is
                // shown as 500.0 MB.
                val sizeStr = if (totalSizeMb >= 1024.0) {
                    String.format("%.2f گیگابایت", totalSizeMb / 1024.0)
                } else {
                    String.format("%.1f مگابایت", totalSizeMb)
                }

                tvDownloadsSubBarInfo.text = "${toPersianDigits(completedItems.size)} فایل آماده پخش • حجم کل: $sizeStr"

                // Switch batch action to Clear All
                tvBatchActionText.text = "پاکسازی همه"
                tvBatchActionText.setTextColor(ContextCompat.getColor(this@HomeActivity, R.color.coral_accent))
                ivBatchActionIcon.setImageResource(R.drawable.ic_huge_delete)
                ivBatchActionIcon.imageTintList = android.content.res.ColorStateList.valueOf(ContextCompat.getColor(this@HomeActivity, R.color.coral_accent))
                btnDownloadsBatchAction.setOnClickListener {
                    showClearAllCompletedConfirmDialog()
                }
            }
        }
    }

    /**
     * Asks for confirmation before removing every completed download; the toast appears right
     * after deleteAllCompleted is called.
     */
    private fun showClearAllCompletedConfirmDialog() {
        AppDialog.showConfirm(
            context = this,
            title = "پاکسازی تمام دانلودها",
            message = "آیا از حذف تمام ویدیوهای دانلود شده اطمینان دارید؟ تمام فایل‌های مربوطه از حافظه گوشی پاک خواهند شد.",
            positiveText = "بله، پاکسازی کن",
            negativeText = "انصراف",
            type = AppDialog.Type.DANGER,
            onConfirm = {
                AppDownloadManager.deleteAllCompleted(this)
                android.widget.Toast.makeText(
                    this,
                    "تمام فایل‌های دانلود شده حذف شدند",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        )
    }
    /**
     * Replaces ASCII digits 0–9 with Persian digits and leaves every other character as it is;
     * e.g. 205 becomes "۲۰۵", "1.5" keeps its dot, and null gives an empty string.
     */
    private fun toPersianDigits(input: Any?): String {
        val str = input?.toString() ?: ""
        val persianNumbers = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
        val sb = StringBuilder()
        for (i in str.indices) {
            val c = str[i]
            if (c in '0'..'9') {
                sb.append(persianNumbers[c - '0'])
            } else {
                sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * Edits stay local to the dialog until Save writes all four settings together; closing it
     * without saving discards them. The folder picker reports back through
     * pendingFolderUpdateListener.
     */
    private fun showDownloadSettingsDialog() {
        val dialog = BottomSheetDialog(this, R.style.PeydaBottomSheetDialog)
        val v = layoutInflater.inflate(R.layout.dialog_download_settings, null)
        dialog.setContentView(v)
        BottomSheetHelper.configureEdgeToEdge(dialog, v, 0.85f, 0.75f)

        val bottomHaloView = v.findViewById<View?>(R.id.viewDownloadSettingsBottomHalo)
        val bottomLayout = v.findViewById<View?>(R.id.layoutDownloadSettingsBottom)
        val scrollView = v.findViewById<NestedScrollView?>(R.id.scrollDownloadSettings)
        // The bottom bar padding, halo height and scroll padding all grow by the navigation bar
        // inset, so the save area clears it.
        ViewCompat.setOnApplyWindowInsetsListener(v) { _, insets ->
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val density = resources.displayMetrics.density
            
            if (bottomLayout != null) {
                bottomLayout.updatePadding(
                    bottom = (16 * density).toInt() + navInsets.bottom,
                    top = (10 * density).toInt()
                )
            }
            
            bottomHaloView?.layoutParams?.let { params ->
                params.height = (105 * density).toInt() + navInsets.bottom
                bottomHaloView?.layoutParams = params
            }
            
            if (scrollView != null) {
                scrollView.updatePadding(bottom = (80 * density).toInt() + navInsets.bottom)
            }
            
            insets
        }

        // ۱. مدیریت استپر دانلود همزمان
        val btnDecrease = v.findViewById<View>(R.id.btnDecreaseConcurrent)
        val tvValue = v.findViewById<TextView>(R.id.tvValueConcurrent)
        val btnIncrease = v.findViewById<View>(R.id.btnIncreaseConcurrent)

        // Local copy of the concurrency limit; the buttons below keep it within 1..5.
        var currentConcurrent = AppDownloadManager.getMaxConcurrentDownloads(this)

        fun updateStepperUI() {
            tvValue.text = toPersianDigits(currentConcurrent)
            // کم رنگ کردن دکمه‌ها در مرزها
            btnDecrease.alpha = if (currentConcurrent <= 1) 0.35f else 1f
            btnIncrease.alpha = if (currentConcurrent >= 5) 0.35f else 1f
        }

        updateStepperUI()

        btnDecrease.setOnClickListener {
            // Taps past either limit are ignored; the dimmed alpha only signals the limit.
            if (currentConcurrent > 1) {
                currentConcurrent--
                updateStepperUI()
            }
        }
        btnIncrease.setOnClickListener {
            if (currentConcurrent < 5) {
                currentConcurrent++
                updateStepperUI()
            }
        }

        // ۲. انتخاب مسیر ذخیره سازی
        val layoutStorageChooser = v.findViewById<View>(R.id.layoutStorageChooser)
        val btnChangeStorageFolder = v.findViewById<View>(R.id.btnChangeStorageFolder)
        val tvCurrentStoragePath = v.findViewById<TextView>(R.id.tvCurrentStoragePath)
        val btnResetDefaultPath = v.findViewById<View>(R.id.btnResetDefaultPath)
        val btnCopyPath = v.findViewById<View>(R.id.btnCopyPath)

        // A filesystem path: the stored one, or the picked folder as folderPickerLauncher resolves
        // it.
        var currentStoragePath = AppDownloadManager.getDownloadDestinationDir(this).absolutePath
        tvCurrentStoragePath.text = currentStoragePath

        fun openFolderPicker() {
            // The picker result replaces the dialog's path; any encoded colon "%3A" is turned back
            // into ":".
            pendingFolderUpdateListener = { uriString ->
                currentStoragePath = uriString.replace("%3A", ":")
                tvCurrentStoragePath.text = currentStoragePath
            }
            // launch can throw when no app can handle the picker; the user then gets a toast
            // instead of a crash.
            try {
                folderPickerLauncher.launch(null)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, "امکان باز کردن انتخابگر فایل وجود ندارد", Toast.LENGTH_SHORT).show()
            }
        }

        layoutStorageChooser.setOnClickListener { openFolderPicker() }
        btnChangeStorageFolder.setOnClickListener { openFolderPicker() }

        // Reset only changes the dialog's value; it is stored when Save is pressed.
        btnResetDefaultPath.setOnClickListener {
            currentStoragePath = AppDownloadManager.getDefaultDownloadDir(this).absolutePath
            tvCurrentStoragePath.text = currentStoragePath
            Toast.makeText(this, "مسیر پیش‌فرض (pofe film) تنظیم شد", Toast.LENGTH_SHORT).show()
        }

        btnCopyPath.setOnClickListener {
            // Copies the path exactly as shown in the dialog.
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Download Path", tvCurrentStoragePath.text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "مسیر کپی شد", Toast.LENGTH_SHORT).show()
        }

        // ۳. تنظیمات شبکه و خودکار
        val switchWifiOnly = v.findViewById<SwitchCompat>(R.id.switchWifiOnly)
        val switchAutoResume = v.findViewById<SwitchCompat>(R.id.switchAutoResume)
        val btnSave = v.findViewById<View>(R.id.btnSaveDownloadSettings)

        switchWifiOnly.isChecked = AppDownloadManager.isWifiOnly(this)
        switchAutoResume.isChecked = AppDownloadManager.isAutoResume(this)

        btnSave.setOnClickListener {
            AppDownloadManager.setMaxConcurrentDownloads(this, currentConcurrent)
            AppDownloadManager.setDownloadDestinationDir(this, currentStoragePath)
            AppDownloadManager.setWifiOnly(this, switchWifiOnly.isChecked)
            AppDownloadManager.setAutoResume(this, switchAutoResume.isChecked)
            
            Toast.makeText(this, "تنظیمات دانلود با موفقیت ذخیره شد", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Shows a bottom sheet listing options with a header count; OptionPickerSelectAction receives
     * both onSelected and the dialog.
     */
    private fun showOptionPicker(
        title: String,
        options: List<FilterOption>,
        currentSelectedId: String,
        enableSearch: Boolean = true,
        onSelected: (FilterOption) -> Unit
    ) {
        val dialog = BottomSheetDialog(this, R.style.PeydaBottomSheetDialog)
        val v = layoutInflater.inflate(R.layout.dialog_filter_picker, null)
        dialog.setContentView(v)
        BottomSheetHelper.configureEdgeToEdge(dialog, v, 0.72f, 0.6f)

        val tvTitle = v.findViewById<TextView>(R.id.tvPickerHeaderTitle)
        val tvCount = v.findViewById<TextView>(R.id.tvPickerHeaderCount)
        val layoutSearch = v.findViewById<FrameLayout>(R.id.layoutPickerSearch)
        val rvOptions = v.findViewById<RecyclerView>(R.id.rvPickerOptions)

        tvTitle.text = title
        tvCount.text = "${options.size.toString()} گزینه"
        layoutSearch.visibility = if (enableSearch) View.VISIBLE else View.GONE

        val adapter = FilterPickerAdapter(options, currentSelectedId, OptionPickerSelectAction(onSelected, dialog))
        rvOptions.layoutManager = LinearLayoutManager(this)
        rvOptions.adapter = adapter

        dialog.show()
    }

    /**
     * Builds three grid pages (all, movies, series) from the same layout with three columns each;
     * every adapter opens the details screen on tap. The pager, tabs and pill then follow
     * currentBookmarkFilter.
     */
    private fun setupBookmarksPage() {
        val inflater = layoutInflater

        val pageAll = inflater.inflate(R.layout.page_home_bookmarks_tab, vpBookmarksPages, false)
        rvBookmarksAll = pageAll.findViewById(R.id.rvBookmarksTab)
        layoutEmptyBookmarksAll = pageAll.findViewById(R.id.layoutEmptyBookmarksTab)
        rvBookmarksAll.layoutManager = GridLayoutManager(this, 3)
        bookmarksAdapterAll = BookmarksGridAdapter(emptyList()) { movie -> openMovieDetails(movie) }
        rvBookmarksAll.adapter = bookmarksAdapterAll

        val pageMovies = inflater.inflate(R.layout.page_home_bookmarks_tab, vpBookmarksPages, false)
        rvBookmarksMovies = pageMovies.findViewById(R.id.rvBookmarksTab)
        layoutEmptyBookmarksMovies = pageMovies.findViewById(R.id.layoutEmptyBookmarksTab)
        rvBookmarksMovies.layoutManager = GridLayoutManager(this, 3)
        bookmarksAdapterMovies = BookmarksGridAdapter(emptyList()) { movie -> openMovieDetails(movie) }
        rvBookmarksMovies.adapter = bookmarksAdapterMovies

        val pageSeries = inflater.inflate(R.layout.page_home_bookmarks_tab, vpBookmarksPages, false)
        rvBookmarksSeries = pageSeries.findViewById(R.id.rvBookmarksTab)
        layoutEmptyBookmarksSeries = pageSeries.findViewById(R.id.layoutEmptyBookmarksTab)
        rvBookmarksSeries.layoutManager = GridLayoutManager(this, 3)
        bookmarksAdapterSeries = BookmarksGridAdapter(emptyList()) { movie -> openMovieDetails(movie) }
        rvBookmarksSeries.adapter = bookmarksAdapterSeries

        if (latestExtraBottomPadding > 0) {
            applyDownloadsAndBookmarksBottomPadding(latestExtraBottomPadding)
        }

        val bookmarksScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0) requestDockBlurUpdate()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) requestDockBlurUpdate(force = true)
            }
        }
        rvBookmarksAll.addOnScrollListener(bookmarksScrollListener)
        rvBookmarksMovies.addOnScrollListener(bookmarksScrollListener)
        rvBookmarksSeries.addOnScrollListener(bookmarksScrollListener)

        SegmentedPagerHelper.configurePager(vpBookmarksPages, listOf(pageAll, pageMovies, pageSeries), 2)
        // The pager starts on the page for the current filter without animation.
        vpBookmarksPages.setCurrentItem(bookmarkFilterToIndex(currentBookmarkFilter), false)

        vpBookmarksPages.registerOnPageChangeCallback(object : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                updateBookmarkTabsInterpolated(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                // Any index other than 1 or 2 maps to "all".
                currentBookmarkFilter = when (position) {
                    1 -> "movies"
                    2 -> "series"
                    else -> "all"
                }
                updateBookmarkTabsInterpolated(position, 0f, scrub = false)
                requestDockBlurUpdate(force = true)

            }
        })

        tabBookmarkAll.setOnClickListener { switchBookmarkFilter("all") }
        tabBookmarkMovies.setOnClickListener { switchBookmarkFilter("movies") }
        tabBookmarkSeries.setOnClickListener { switchBookmarkFilter("series") }

        // Like downloads, the pill is repositioned after layout only while the pager is idle.
        layoutBookmarksSegmented.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (vpBookmarksPages.scrollState == androidx.viewpager2.widget.ViewPager2.SCROLL_STATE_IDLE) {
                positionBookmarksPill(animate = false)
            }
        }
        updateBookmarkTabsUI(animate = false)
    }

    /**
     * Unknown filter strings map to the first page.
     */
    private fun bookmarkFilterToIndex(filter: String): Int =
        when (filter) {
            "movies" -> 1
            "series" -> 2
            else -> 0
        }

    /**
     * If the pager must move, the page callback later updates the filter; otherwise the filter and
     * UI are synced here.
     */
    private fun switchBookmarkFilter(filter: String) {
        val targetIndex = bookmarkFilterToIndex(filter)
        if (vpBookmarksPages.currentItem != targetIndex) {
            vpBookmarksPages.setCurrentItem(targetIndex, true)
            return
        }
        if (currentBookmarkFilter != filter) {
            currentBookmarkFilter = filter
            updateBookmarkTabsUI(animate = true)
        }
    }

    /**
     * Colours each bookmark tab from its weight at the combined position, clamped to 0..2; e.g.
     * page 0 with offset 0.3 gives 0.3. The pill is scrubbed only during drags.
     */
    private fun updateBookmarkTabsInterpolated(position: Int, positionOffset: Float, scrub: Boolean = true) {
        if (!::layoutBookmarksSegmented.isInitialized || !::viewBookmarksActivePill.isInitialized) return
        val tabs = listOf(tabBookmarkAll, tabBookmarkMovies, tabBookmarkSeries)
        val inactive = ContextCompat.getColor(this, R.color.text_secondary)
        val active = Color.WHITE
        val animationPos = (position + positionOffset).coerceIn(0f, (tabs.size - 1).toFloat())
        tabs.forEachIndexed { i, tv ->
            val w = SegmentedPagerHelper.weightForTab(i, animationPos)
            tv.setTextColor(SegmentedPagerHelper.blendColor(inactive, active, w))
        }
        if (scrub) {
            SegmentedPagerHelper.scrubPill(
                viewBookmarksActivePill,
                layoutBookmarksSegmented,
                tabs,
                position,
                positionOffset,
                ContextCompat.getColor(this, R.color.secondary_accent)
            )
        }
    }

    /**
     * All three tabs get the same bold font, so colour alone marks the active tab; the pill is
     * then placed for the current filter.
     */
    private fun updateBookmarkTabsUI(animate: Boolean) {
        val peyda = ResourcesCompat.getFont(this, R.font.peyda)
        listOf(
            tabBookmarkAll to "all",
            tabBookmarkMovies to "movies",
            tabBookmarkSeries to "series"
        ).forEach { (tv, _) ->
            tv.setTypeface(peyda, Typeface.BOLD)
        }

        updateBookmarkTabsInterpolated(
            position = bookmarkFilterToIndex(currentBookmarkFilter),
            positionOffset = 0f,
            scrub = false
        )
        positionBookmarksPill(animate)
    }

    /**
     * Places the bookmarks pill under the tab for currentBookmarkFilter, directly when measured
     * and otherwise after the next layout pass.
     */
    private fun positionBookmarksPill(animate: Boolean) {
        if (!::layoutBookmarksSegmented.isInitialized || !::viewBookmarksActivePill.isInitialized) return

        // تنظیم موقعیت دکمه فعال
        val targetTab = when (currentBookmarkFilter) {
            "movies" -> tabBookmarkMovies
            "series" -> tabBookmarkSeries
            else -> tabBookmarkAll
        }

        // رنگ تأکیدی تم
        val accentColor = ContextCompat.getColor(this, R.color.secondary_accent)

        val performMove = {
            if (targetTab.width > 0) {
                // فاصلهٔ افقی بین چپ گروه تب‌ها و چپ پیل
                val pillParentOffset = (layoutBookmarksSegmented.left - viewBookmarksActivePill.left).toFloat()

                val targetX = targetTab.left + pillParentOffset
                if (animate) {
                    viewBookmarksActivePill.animateTo(targetX, targetTab.width.toFloat(), accentColor, true)
                } else {
                    viewBookmarksActivePill.setPillDirect(targetX, targetTab.width.toFloat(), accentColor)
                }
            }
        }

        if (layoutBookmarksSegmented.width > 0 && targetTab.width > 0) {
            performMove()
        } else {
            layoutBookmarksSegmented.post { performMove() }
        }
    }

    /**
     * Fills all three bookmark pages from allBookmarkedItems and toggles each against its empty
     * view. For example, an item with an empty mediaType and no seriesStatus goes to movies, while
     * one with mediaType "tv" and a seriesStatus goes to series.
     */
    fun filterAndDisplayBookmarks() {
        // دسته‌بندی: اگر mediaType فیلم یا سریال را مشخص نکند،
        // آیتم‌های دارای seriesStatus سریال و بقیه فیلم در نظر گرفته می‌شوند.
        val moviesList = allBookmarkedItems.filter { item ->
            when {
                item.mediaType.contains("movie", ignoreCase = true) -> true
                item.mediaType.contains("series", ignoreCase = true) -> false
                else -> item.seriesStatus.isNullOrEmpty()
            }
        }
        val seriesList = allBookmarkedItems.filter { item ->
            item.mediaType.contains("series", ignoreCase = true) || !item.seriesStatus.isNullOrEmpty()
        }
        
        bookmarksAdapterAll.updateData(allBookmarkedItems)
        layoutEmptyBookmarksAll.visibility = if (allBookmarkedItems.isEmpty()) View.VISIBLE else View.GONE
        rvBookmarksAll.visibility = if (allBookmarkedItems.isEmpty()) View.GONE else View.VISIBLE

        bookmarksAdapterMovies.updateData(moviesList)
        layoutEmptyBookmarksMovies.visibility = if (moviesList.isEmpty()) View.VISIBLE else View.GONE
        rvBookmarksMovies.visibility = if (moviesList.isEmpty()) View.GONE else View.VISIBLE

        bookmarksAdapterSeries.updateData(seriesList)
        layoutEmptyBookmarksSeries.visibility = if (seriesList.isEmpty()) View.VISIBLE else View.GONE
        rvBookmarksSeries.visibility = if (seriesList.isEmpty()) View.GONE else View.VISIBLE
        
        // The pager is made visible here because loadBookmarksPage hides it while the skeleton
        // shows.
        vpBookmarksPages.visibility = View.VISIBLE
    }

    /**
     * The skeleton is shown only when no bookmarks are cached; otherwise the cached items stay on
     * screen while the watchlist is fetched.
     */
    private fun loadBookmarksPage() {
        if (allBookmarkedItems.isEmpty()) {
            layoutSkeletonBookmarks.visibility = View.VISIBLE
            layoutSkeletonBookmarks.startShimmer()
            vpBookmarksPages.visibility = View.GONE
        }

        val currentUser = UserProfileManager.getProfile(this).username
        lifecycleScope.launch {
            loadBookmarksPageTask(currentUser)
        }
    }


    /**
     * Wires the profile page's buttons and fills it from local data, then from the server. Every
     * lookup is null-safe, so a view missing from the layout just skips its binding.
     */
    private fun setupProfilePage() {
        val btnEditProfile = findViewById<View>(R.id.btnEditProfile)
        val cardVipInactive = findViewById<View>(R.id.cardVipInactive)
        val cardVipActive = findViewById<View>(R.id.cardVipActive)
        val cardFreeVip = findViewById<View>(R.id.cardProfileFreeVip)
        val btnProfileWatchHistory = findViewById<View>(R.id.btnProfileWatchHistory)
        val btnProfileSupport = findViewById<View>(R.id.btnProfileSupport)
        val btnProfileLogout = findViewById<View>(R.id.btnProfileLogout)
        ivProfileAvatarMain = findViewById<ImageView>(R.id.ivProfileAvatarMain)
        val tvProfileVersionFooter = findViewById<TextView>(R.id.tvProfileVersionFooter)

        // Version name with its digits turned into Persian digits.
        tvProfileVersionFooter?.text = "نسخه ${toPersianDigits(AppNotificationManager.getAppVersionName(this))}"

        val openEditProfile = {
            startActivity(Intent(this, EditProfileActivity::class.java))
        }

        btnEditProfile?.setOnClickListener { openEditProfile() }
        findViewById<View>(R.id.cardProfileAvatarFrame)?.setOnClickListener { openEditProfile() }

        val openSubscription = {
            startActivity(Intent(this, SubscriptionActivity::class.java))
        }
        cardVipInactive?.setOnClickListener { openSubscription() }
        cardVipActive?.setOnClickListener { openSubscription() }
        findViewById<View>(R.id.btnProfileRenewVip)?.setOnClickListener { openSubscription() }
        findViewById<View>(R.id.btnProfileBuyVip)?.setOnClickListener { openSubscription() }
        cardFreeVip?.setOnClickListener {
            startActivity(Intent(this, FreeVipActivity::class.java))
        }
        btnProfileWatchHistory?.setOnClickListener {
            startActivity(Intent(this, WatchHistoryActivity::class.java))
        }

        // نمایش فوری تنظیمات پشتیبانی از حافظه
        restoreCachedSupportConfig()
        updateProfileSupportUi()

        btnProfileSupport?.setOnClickListener {
            openSupportTelegram()
        }

        // Logged-in users get a logout confirmation; otherwise the same button opens the login
        // screen.
        btnProfileLogout?.setOnClickListener {
            if (UserProfileManager.isLoggedIn(this)) {
                AppDialog.showConfirm(
                    context = this,
                    title = "خروج از حساب کاربری",
                    message = "آیا می‌خواهید از حساب کاربری خود خارج شده و به صفحه ورود بازگردید؟",
                    confirmText = "بله، خروج",
                    cancelText = "انصراف",
                    type = AppDialog.Type.DANGER,
                    // The stream stops and the profile is cleared before the login screen starts.
                    onConfirm = LogoutAction(this)
                )
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }

        // Local data first for an immediate render; syncFromBackend then renders again with the
        // profile returned by the server.
        refreshProfileData()
        loadRecentlyViewed()
        loadSupportConfig()

        // همگام‌سازی پروفایل کاربر با سرور
        UserProfileManager.syncFromBackend(this, lifecycleScope) { updatedProfile ->
            renderUserProfile(updatedProfile)
        }
    }

    /**
     * Shows a count at once from the data already present, then fetches server history ids; a
     * previous fetch is cancelled so only the latest one writes the count.
     */
    private fun loadRecentlyViewed() {
        updateProfileHistoryCount()
        val currentUser = UserProfileManager.getAccountIdentifier(this)
        historyCountJob?.cancel()
        historyCountJob = lifecycleScope.launch {
            loadRecentlyViewedTask(currentUser)
        }
    }

    /**
     * Counts unique titles across the local recently viewed list and the server history ids. For
     * example, local ids 1, 2, 3 and server ids 3, 4 give 4. Without a cached server set, the ids
     * of the home feed's history section are used.
     */
    fun updateProfileHistoryCount() {
        val tvCount = findViewById<TextView>(R.id.tvProfileHistoryCount) ?: return
        val localIds = RecentlyViewedManager.getRecentlyViewed(this).map { it.id }
        val serverIds = cachedServerHistoryIds ?: run {
            val hist = allSections.find { it.sectionType == "continue_watching" || it.id == SYNTHETIC_HISTORY_ID }
            hist?.items?.map { it.id }?.toSet() ?: emptySet()
        }
        val uniqueCount = (localIds + serverIds).distinct().size
        tvCount.text = "${toPersianDigits(uniqueCount)} عنوان"
    }

    // ==========================================
    // 📞 Support system helpers
    // ==========================================

    private fun restoreCachedSupportConfig() {
        val prefs = getSharedPreferences("movie_app_support_prefs", MODE_PRIVATE)
        supportTelegramEnabled = prefs.getBoolean("support_tg_enabled", true)
        supportTelegramHandle = prefs.getString("support_tg_handle", "@example_support") ?: "@example_support"
        supportTelegramUsername = prefs.getString("support_tg_username", "example_support") ?: "example_support"
        supportTelegramUrl = prefs.getString("support_tg_url", "https://t.me/example_support") ?: "https://t.me/example_support"
    }

    /**
     * Written after each successful server fetch so the next launch starts with the last known
     * config.
     */
    private fun saveCachedSupportConfig() {
        getSharedPreferences("movie_app_support_prefs", MODE_PRIVATE)
            .edit()
            .putBoolean("support_tg_enabled", supportTelegramEnabled)
            .putString("support_tg_handle", supportTelegramHandle)
            .putString("support_tg_username", supportTelegramUsername)
            .putString("support_tg_url", supportTelegramUrl)
            .apply()
    }

    private fun loadSupportConfig() {
        supportConfigJob?.cancel()
        supportConfigJob = lifecycleScope.launch {
            try {
                val response = ApiClient.service.getAppSupportConfig()
                if (response.isSuccessful) {
                    response.body()?.let { cfg ->
                        val cleanUrl = cfg.telegramUrl.trim()
                        val cleanUsername = cfg.telegramUsername.trim().removePrefix("@")
                        val cleanHandle = cfg.telegramId.trim()

                        supportTelegramEnabled = cfg.enabled && (cleanUrl.isNotBlank() || cleanUsername.isNotBlank())
                        supportTelegramHandle = cleanHandle.ifBlank { if (cleanUsername.isNotBlank()) "@$cleanUsername" else "" }
                        supportTelegramUsername = cleanUsername
                        supportTelegramUrl = cleanUrl.ifBlank { if (cleanUsername.isNotBlank()) "https://t.me/$cleanUsername" else "" }

                        saveCachedSupportConfig()
                        updateProfileSupportUi()
                    }
                }
            } catch (_: Exception) {}
        }
    }

    private fun updateProfileSupportUi() {
        val btnTelegram = findViewById<View>(R.id.btnProfileSupport)
        val divider = findViewById<View>(R.id.dividerProfileSupport)
        val tvHandle = findViewById<TextView>(R.id.tvProfileSupportHandle)

        val canShow = supportTelegramEnabled && (supportTelegramUrl.isNotBlank() || supportTelegramUsername.isNotBlank())
        val visibility = if (canShow) android.view.View.VISIBLE else android.view.View.GONE

        btnTelegram?.visibility = visibility
        divider?.visibility = visibility

        if (canShow) {
            tvHandle?.text = when {
                supportTelegramHandle.startsWith("@") -> supportTelegramHandle
                supportTelegramUsername.isNotBlank() -> "@$supportTelegramUsername"
                else -> "تلگرام"
            }
        }
    }

    private fun openSupportTelegram() {
        val cleanUsername = supportTelegramUsername.trim().removePrefix("@")
        var cleanUrl = supportTelegramUrl.trim()

        if (!cleanUrl.startsWith("http://") && !cleanUrl.startsWith("https://")) {
            cleanUrl = when {
                cleanUsername.isNotBlank() -> "https://t.me/$cleanUsername"
                cleanUrl.isNotBlank() -> "https://$cleanUrl"
                else -> ""
            }
        }

        if (cleanUrl.isBlank() && cleanUsername.isBlank()) {
            Toast.makeText(this, "آیدی تلگرام پشتیبانی هنوز تنظیم نشده است", Toast.LENGTH_SHORT).show()
            return
        }

        if (cleanUsername.isNotBlank()) {
            // A prefilled ?text= value is carried into the deep link up to the next "&"; e.g.
            // "…?text=hi&x=1" passes "hi".
            val deepUrl = if (cleanUrl.contains("?text=")) {
                val textParam = cleanUrl.substringAfter("?text=").substringBefore("&")
                "tg://resolve?domain=$cleanUsername&text=$textParam"
            } else {
                "tg://resolve?domain=$cleanUsername"
            }

            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deepUrl)))
                return
            } catch (_: Exception) {}
        }

        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(cleanUrl)))
        } catch (_: Exception) {
            // The handle is copied if set, otherwise the URL.
            val copyValue = supportTelegramHandle.ifBlank { cleanUrl }
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as? android.content.ClipboardManager
            clipboard?.setPrimaryClip(android.content.ClipData.newPlainText("Telegram Support", copyValue))
            Toast.makeText(this, "برنامه‌ای برای باز کردن تلگرام یافت نشد؛ آیدی $copyValue کپی شد", Toast.LENGTH_LONG).show()
        }
    }

    private fun refreshProfileData() {
        val profile = UserProfileManager.getProfile(this)
        renderUserProfile(profile)
    }

    /**
     * Renders the profile page from a profile. It returns early when the name view is absent, and
     * every other view is optional. Premium status drives the badge, avatar frame and which
     * subscription card is shown.
     */
    private fun renderUserProfile(profile: UserProfile) {
        val tvProfileName = findViewById<TextView>(R.id.tvProfileDisplayName) ?: return
        val tvProfilePhone = findViewById<TextView>(R.id.tvProfileDisplayPhone)
        val tvStatusBadge = findViewById<TextView>(R.id.tvProfileStatusBadge)
        val cardFrame = findViewById<MaterialCardView>(R.id.cardProfileAvatarFrame)
        val vipBadge = findViewById<android.widget.ImageView>(R.id.ivProfileAvatarVipBadge)

        val cardVipInactive = findViewById<View>(R.id.cardVipInactive)
        val cardVipActive = findViewById<View>(R.id.cardVipActive)
        val tvVipActivePlan = findViewById<TextView>(R.id.tvVipActivePlanTitle)
        val tvVipDaysRem = findViewById<TextView>(R.id.tvVipDaysRemaining)
        val tvLogoutTitle = findViewById<TextView>(R.id.tvProfileLogoutTitle)

        ivProfileAvatarMain?.setImageResource(CharacterAvatarAdapter.getDrawableForId(profile.avatarId))
        tvProfileName.text = profile.fullName.ifBlank { "کاربر سینمانو" }
        // Blank phones and the guest marker both show the guest label instead of a number.
        tvProfilePhone?.text = if (profile.phoneNumber.isNotBlank() && profile.phoneNumber != "مهمان") toPersianDigits(profile.phoneNumber) else "کاربر مهمان"

        if (profile.isPremium) {
            tvStatusBadge?.text = "ویژه"
            tvStatusBadge?.setTextColor(Color.parseColor("#FBBF24"))
            tvStatusBadge?.setBackgroundResource(R.drawable.bg_profile_d3_badge_vip)
        } else {
            tvStatusBadge?.text = "عادی"
            tvStatusBadge?.setTextColor(Color.parseColor("#94A3B8"))
            tvStatusBadge?.setBackgroundResource(R.drawable.bg_profile_d3_badge_free)
        }

        val density = resources.displayMetrics.density
        if (profile.isPremium) {
            cardFrame?.setStrokeColor(Color.parseColor("#F59E0B"))
            // At least 2 px for premium and 1 px for free, so the border stays visible at low
            // densities.
            cardFrame?.setStrokeWidth((2 * density).toInt().coerceAtLeast(2))
            vipBadge?.visibility = View.VISIBLE
        } else {
            cardFrame?.setStrokeColor(Color.parseColor("#24FFFFFF"))
            cardFrame?.setStrokeWidth((1.5f * density).toInt().coerceAtLeast(1))
            vipBadge?.visibility = View.GONE
        }

        if (profile.isPremium) {
            cardVipInactive?.visibility = View.GONE
            cardVipActive?.visibility = View.VISIBLE
            // Free or blank plan names are replaced by the generic premium plan label.
            tvVipActivePlan?.text = profile.activePlan?.takeIf { it.isNotBlank() && it != "عضویت رایگان" && it != "رایگان" } ?: "اشتراک ویژه سینمانو"
            // Shows at least 1 remaining day for a premium profile, even when daysRemaining is 0
            // or less.
            tvVipDaysRem?.text = "${toPersianDigits(if (profile.daysRemaining > 0) profile.daysRemaining else 1)} روز باقی‌مانده از اشتراک"
        } else {
            cardVipInactive?.visibility = View.VISIBLE
            cardVipActive?.visibility = View.GONE
        }

        tvLogoutTitle?.text = if (UserProfileManager.isLoggedIn(this)) "خروج از حساب کاربری" else "ورود / عضویت در سامانه"
        // The history count is refreshed on every render, since renders follow profile syncs and
        // resumes.
        updateProfileHistoryCount()
    }

    /**
     * Tapping the selected category tab again clears it; tapping another tab resets both tabs,
     * highlights the new one and scrolls to the matching section.
     */
    private fun toggleCategoryTab(tab: TextView, sectionType: String) {
        val peydaFont = ResourcesCompat.getFont(this, R.font.peyda)
        val unselectedColor = Color.parseColor("#CBD5E1")

        if (selectedCategoryTab == tab) {
            selectedCategoryTab = null
            tab.setTextColor(unselectedColor)
            tab.setTypeface(peydaFont, Typeface.NORMAL)
        } else {
            listOf(tabActors, tabTop250).forEach {
                it.setTextColor(unselectedColor)
                it.setTypeface(peydaFont, Typeface.NORMAL)
            }

            selectedCategoryTab = tab
            tab.setTextColor(Color.WHITE)
            tab.setTypeface(peydaFont, Typeface.BOLD)
            scrollToSectionType(sectionType)
        }
    }

    /**
     * Scrolls to the first section whose type contains the given string. A laid-out row is
     * targeted at its top plus the hero height; otherwise the offset is estimated at 440 px per
     * section, e.g. index 2 gives 1320.
     */
    private fun scrollToSectionType(type: String) {
        val index = allSections.indexOfFirst { it.sectionType.contains(type, ignoreCase = true) }
        if (index >= 0) {
            val layoutManager = rvHomeSections.layoutManager
            val view = layoutManager?.findViewByPosition(index)
            if (view != null) {
                contentScrollView.smoothScrollTo(0, view.top + findViewById<View>(R.id.layoutHeroContainer).height)
            } else {
                // Section not laid out yet: scroll to an estimated offset
                contentScrollView.smoothScrollTo(0, (index + 1) * 440)
            }
        } else {
            Toast.makeText(this, "در حال نمایش بخش منتخب...", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Creates the hero and section adapters with empty data for loadHomeData to fill, and routes
     * every movie tap through openMovieDetails.
     */
    private fun setupAdapters() {
        val onMovieClick: (MovieItem) -> Unit = { movie ->
            openMovieDetails(movie)
        }

        heroSliderAdapter = HeroSliderAdapter(emptyList(), onMovieClick)
        vpHeroSlider.adapter = heroSliderAdapter
        // One page on each side stays built, so the next slide is ready before it comes into view.
        vpHeroSlider.offscreenPageLimit = 1
        vpHeroSlider.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Looped positions are mapped back to the real index before the dots and title are
                // updated.
                val realPosition = heroSliderAdapter.getRealPosition(position)
                selectSliderDot(realPosition)
                transitionHeroTitleTo(realPosition)
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                when (state) {
                    // A user drag stops auto-slide; reaching idle, including after an automatic
                    // move, recentres and restarts the timer, and startHeroAutoSlide clears any
                    // pending run first so it is never posted twice.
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
            onViewAllClick = { section ->
                if (section.sectionType == "continue_watching" || section.id == SYNTHETIC_HISTORY_ID || section.title.contains("ادامه تماشا")) {
                    startActivity(Intent(this, WatchHistoryActivity::class.java))
                } else {
                    // Media type comes from a known section type, then from the section's own
                    // mediaType, then from keywords in the title, and is "all" when nothing
                    // matches.
                    val mediaType = when (section.sectionType) {
                        "popular_movies", "latest_movies" -> "movie"
                        "popular_series", "latest_series" -> "series"
                        "most_viewed" -> "all"
                        else -> {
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

                    // Popular, most-viewed and top-rated sections, or titles with the top or
                    // popular keywords, sort by rating; everything else sorts by newest.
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

                    // The dubbed filter applies if the section type, the dubbed-only flag or the
                    // title says so.
                    val filterMode = when {
                        section.sectionType == "dubbed" || section.isDubbedOnly || section.title.contains("دوبله") -> "dubbed"
                        else -> null
                    }

                    val country = section.countryName
                    // A missing genre becomes the anime genre for anime sections or titles
                    // mentioning anime or animation.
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
            onCapsuleClick = { capsule ->
                // A chip opens its archive, filtered by that country or genre.
                capsuleFilterListener(capsule.type != "country").invoke(setOf(capsule.title))
            },
            onCapsuleMoreClick = { section ->
                val isGenres = section.sectionType == "genres_chips"
                val names = if (isGenres) FilterConstants.GENRES else FilterConstants.COUNTRIES
                showOptionPicker(section.title, names.map { FilterOption(it, it) }, "all") { option ->
                    capsuleFilterListener(isGenres).invoke(setOf(option.id))
                }
            },
            onHorizontalScroll = { requestDockBlurUpdate(true) }
        )
        rvHomeSections.adapter = sectionAdapter
    }



    /**
     * Returns the filter listener that opens the archive for a genre or a country selection.
     */
    private fun capsuleFilterListener(isGenre: Boolean): (Set<String>) -> Unit =
        if (isGenre) HomeGenreFilterListener(this) else HomeCountryFilterListener(this)

    /**
     * Cross-fades the hero title between two stacked layers. The primary layer shows the old movie
     * and fades up while the secondary shows the new one and rises into place. At the end the
     * primary is rebound to the new movie and the secondary hidden, so the primary always holds
     * the settled title. Invalid indexes and an already settled index are ignored.
     */
    private fun transitionHeroTitleTo(newPosition: Int) {
        if (sliderMovies.isEmpty() || newPosition < 0 || newPosition >= sliderMovies.size) return
        if (newPosition == currentHeroIndex && layoutHeroTitlePrimary.alpha == 1f && layoutHeroTitleSecondary.alpha == 0f) return

        val fromMovie = sliderMovies.getOrNull(currentHeroIndex)
        val toMovie = sliderMovies[newPosition]
        currentHeroIndex = newPosition

        layoutHeroTitlePrimary.animate().cancel()
        layoutHeroTitleSecondary.animate().cancel()

        val dpToPx = resources.displayMetrics.density

        bindHeroTitleViews(layoutHeroTitlePrimary, tvHeroTitlePrimary, tvHeroSubtitlePrimary, fromMovie)
        bindHeroTitleViews(layoutHeroTitleSecondary, tvHeroTitleSecondary, tvHeroSubtitleSecondary, toMovie)

        layoutHeroTitlePrimary.alpha = 1f
        layoutHeroTitlePrimary.translationY = 0f
        layoutHeroTitleSecondary.alpha = 0f
        // The incoming title starts 10 dp lower and rises to 0 while the outgoing one moves 10 dp
        // up.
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
                bindHeroTitleViews(layoutHeroTitlePrimary, tvHeroTitlePrimary, tvHeroSubtitlePrimary, toMovie)
                layoutHeroTitlePrimary.alpha = 1f
                layoutHeroTitlePrimary.translationY = 0f
                layoutHeroTitleSecondary.alpha = 0f
            }
            .start()
    }

    /**
     * Binds one hero title layer. A null movie makes the layer INVISIBLE, so it keeps its space. A
     * differing original title becomes the main title with the local title as subtitle; otherwise
     * a title holding Arabic-script characters (the 0x0600–0x06FF block) and a bracket or dash is
     * split on those marks, e.g. "Latin Name (Arabic-script name)" gives the Latin part as title
     * and the Arabic-script part as subtitle.
     */
    private fun bindHeroTitleViews(heroVisual: View, heroTitle: TextView, heroSubtitle: TextView, movie: MovieItem?) {
        if (movie == null) {
            heroVisual.visibility = View.INVISIBLE
            return
        }
        heroVisual.visibility = View.VISIBLE

        var primaryTitle = movie.title.trim()
        var secondaryTitle = ""
        val originalTitle = movie.originalTitle?.trim()

        if (!originalTitle.isNullOrBlank() && originalTitle != primaryTitle) {
            primaryTitle = originalTitle
            secondaryTitle = movie.title.trim()
        } else if (primaryTitle.any { it.code in 0x0600..0x06FF }) {
            // Mixed Arabic titles: the Latin part becomes the title, the Arabic part the subtitle
            if (primaryTitle.contains("(") || primaryTitle.contains("-")) {
                // The character class splits on '(', '|', '-' and ')', and empty pieces are
                // dropped.
                val parts = primaryTitle.split(Regex("[(|\\-)]"))
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                val englishPart = parts.firstOrNull { part -> part.any { it in 'a'..'z' || it in 'A'..'Z' } }
                val arabicPart = parts.firstOrNull { part ->
                    part.any { it.code in 0x0600..0x06FF }
                }
                // With no Latin piece, the first piece becomes the title.
                primaryTitle = englishPart ?: parts[0]
                if (arabicPart != null) {
                    secondaryTitle = arabicPart.replace(")", "").trim()
                }
            }
        }

        heroTitle.text = primaryTitle
        // The subtitle is shown only if it is non-empty and differs from the title.
        if (secondaryTitle.isNotEmpty() && secondaryTitle != primaryTitle) {
            heroSubtitle.text = secondaryTitle
            heroSubtitle.visibility = View.VISIBLE
        } else {
            heroSubtitle.visibility = View.GONE
        }
    }

    /**
     * Always clears any pending run first, so at most one auto-slide callback is queued; it only
     * starts on the home tab, with auto-slide enabled and more than one slide.
     */
    private fun startHeroAutoSlide() {
        stopHeroAutoSlide()
        if (!isAutoSlideEnabled || currentDockTab != DockTab.HOME || sliderMovies.size <= 1) return
        
        isAutoSlideRunning = true
        autoSlideHandler.postDelayed(autoSlideRunnable, autoSlideInterval)
    }

    private fun stopHeroAutoSlide() {
        isAutoSlideRunning = false
        autoSlideHandler.removeCallbacks(autoSlideRunnable)
    }

    /**
     * Rebuilds the dot row from scratch; one slide or none gives no dots. The first dot starts as
     * the wide active pill.
     */
    private fun setupSliderDots(totalItems: Int) {
        layoutSliderDots.removeAllViews()
        sliderDotViews.clear()
        activeDotIndex = -1
        dotAnimator?.cancel()
        
        if (totalItems <= 1) return

        val scale = resources.displayMetrics.density
        val dotSizePx = (5 * scale).toInt()
        // Dots are 5 dp squares and the active pill is 18 dp wide, with 3 dp on each side.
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

    /**
     * Moves the active pill to targetPosition, wrapped into range, so with 5 dots -1 becomes 4 and
     * 7 becomes 2. A repeat of the current dot does nothing.
     */
    private fun selectSliderDot(targetPosition: Int) {
        if (sliderDotViews.isEmpty()) return
        val normalizedTarget = ((targetPosition % sliderDotViews.size) + sliderDotViews.size) % sliderDotViews.size
        val oldIndex = activeDotIndex
        if (normalizedTarget == oldIndex) return

        activeDotIndex = normalizedTarget
        val scale = resources.displayMetrics.density
        val dotSizePx = (5 * scale).toInt()
        val activePillWidthPx = (18 * scale).toInt()

        // Widths are computed from the fixed sizes, not the current ones, so a cancelled
        // animation's half-way widths are replaced by the new animation's values.
        dotAnimator?.cancel()

        val oldDot = if (oldIndex in sliderDotViews.indices) sliderDotViews[oldIndex] else null
        val newDot = sliderDotViews[normalizedTarget]

        newDot.background = ContextCompat.getDrawable(this, R.drawable.slider_dot_active)

        dotAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 280
            interpolator = PathInterpolator(0.25f, 0.1f, 0.25f, 1f)
            addUpdateListener { animator ->
                val fraction = animator.animatedFraction
                oldDot?.let {
                    val lp = it.layoutParams as LinearLayout.LayoutParams
                    // Example at density 3: pill 54 px, dot 15 px; at fraction 0.5 both the
                    // shrinking and the growing dot are 34 px wide.
                    lp.width = (activePillWidthPx - (activePillWidthPx - dotSizePx) * fraction).toInt()
                    it.layoutParams = lp
                    it.alpha = 1.0f - 0.55f * fraction
                }
                val newLp = newDot.layoutParams as LinearLayout.LayoutParams
                newLp.width = (dotSizePx + (activePillWidthPx - dotSizePx) * fraction).toInt()
                newDot.layoutParams = newLp
                newDot.alpha = 0.45f + 0.55f * fraction
            }
            addListener(SliderDotAnimatorListener(oldDot, this@HomeActivity, newDot))
            start()
        }
    }

    /**
     * Records the movie as recently viewed before opening details, so the profile history count
     * includes it; both the id and the full item are passed.
     */
    private fun openMovieDetails(movie: MovieItem) {
        RecentlyViewedManager.addRecentlyViewed(this, movie)
        val intent = Intent(this, DetailActivity::class.java).apply {
            putExtra("EXTRA_MOVIE_ID", movie.id)
            putExtra("EXTRA_MOVIE_ITEM", movie)
        }
        startActivity(intent)
    }

    /**
     * Loads the home feed. It cancels any earlier load, shows the skeleton, then fills the slider,
     * dots, titles and sections and switches to CONTENT, or switches to ERROR through showError.
     * Filters, slider timing and the slider source come from the response.
     */
    private fun loadHomeData() {
        homeLoadJob?.cancel()
        homeLoadState = HomeLoadState.LOADING
        syncTabContainers(animated = false)
        homeLoadJob = lifecycleScope.launch {
            try {
                val username = UserProfileManager.getProfile(this@HomeActivity).username
                val response = ApiClient.service.getHomeFeed(username)
                // A failed response or an empty body becomes an error screen carrying the HTTP
                // code.
                if (!response.isSuccessful || response.body() == null) {
                    showError(httpCode = response.code())
                    return@launch
                }
                val data = response.body()!!

                FilterConstants.updateFromRemote(data.genres, data.countries)

                data.sliderConfig?.let { config ->
                    isAutoSlideEnabled = config.autoSlide
                    // Example: a 7-second interval gives 7000 ms, while 1 is raised to 2000 ms and
                    // 45 is cut to 30000 ms.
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
                    // Starts the looped pager at the position for the first movie; the dots are
                    // already on 0, so the selectSliderDot call after it changes nothing.
                    vpHeroSlider.setCurrentItem(heroSliderAdapter.getInitialPosition(0), false)
                    selectSliderDot(0)
                    startHeroAutoSlide()
                } else {
                    layoutHeroContainer.visibility = View.GONE
                    stopHeroAutoSlide()
                }

                // Without server sections, three fallback sections are built from the latest
                // movies, latest series and top-rated lists, with ids 1 to 3.
                allSections = data.sections
                    ?.takeIf { it.isNotEmpty() }
                    ?: run {
                        listOf(
                            HomeSectionItem(
                                id = 1,
                                title = "محبوب‌ترین فیلم‌ها (Popular Movie)",
                                sectionType = "popular_movies",
                                items = data.latestMovies
                            ),
                            HomeSectionItem(
                                id = 2,
                                title = "سریال‌های پرطرفدار (TV Shows)",
                                sectionType = "latest_series",
                                items = data.latestSeries
                            ),
                            HomeSectionItem(
                                id = 3,
                                title = "برترین‌های تاریخ سینما (Top Rated)",
                                sectionType = "top_rated",
                                items = data.topRated
                            )
                        )
                    }

                sectionAdapter.updateSections(allSections)

                // Continue watching and the watchlist load only after the sections exist; onResume
                // repeats both when sections are present.
                loadContinueWatching()
                preloadWatchlistData()

                setRetryLoading(false)
                homeLoadState = HomeLoadState.CONTENT
                // A fresh feed starts at the top, so any scroll saved earlier is discarded.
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
                showError(throwable = e)
            }
        }
    }

    /**
     * Offers an update when the server's version code is higher or its version name is newer by
     * parts. A non-forced version at or below the last dismissed code is skipped; e.g. dismissed
     * 42 and server 42 shows nothing unless forceUpdate is set.
     */
    private fun checkAppUpdate() {
        lifecycleScope.launch {
            try {
                val response = ApiClient.service.getAppVersion()
                if (!response.isSuccessful || response.body() == null) return@launch
                val serverVersion = response.body()!!

                val currentVersionCode = BuildConfig.VERSION_CODE
                val currentVersionName = BuildConfig.VERSION_NAME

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

    /**
     * Compares the numeric parts in order, treating missing parts as 0, and the first difference
     * decides; e.g. parts 1,3 against 1,2,9 is newer, while 1,2 against 1,2,0 is not. A blank
     * input or any exception gives false.
     */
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

    /**
     * Shows an enabled announcement once per creation as an info dialog; a null cancel text means
     * it has only the acknowledge button. Failures are ignored.
     */
    private fun checkAnnouncement() {
        lifecycleScope.launch {
            try {
                val resp = ApiClient.service.getAnnouncement()
                if (resp.isSuccessful && resp.body()?.enabled == true) {
                    val ann = resp.body()!!
                    AppDialog.showConfirm(
                        context    = this@HomeActivity,
                        title      = "📢 ${ann.title}",
                        message    = ann.message,
                        confirmText = "متوجه شدم",
                        cancelText  = null,
                        type       = AppDialog.Type.INFO,
                        onConfirm = {}
                    )
                }
            } catch (_: Exception) { }
        }
    }

    // ──────────────────────────────── Continue Watching + Watchlist ────────────────────────────────

    private fun loadContinueWatching() {
        // The identifier is read on the main thread and passed to the suspending overload.
        val identifier = UserProfileManager.getAccountIdentifier(this)
        lifecycleScope.launch { loadContinueWatching(identifier) }
    }

    private fun preloadWatchlistData() {
        val username = UserProfileManager.getProfile(this).username
        lifecycleScope.launch { preloadWatchlist(username) }
    }

    /**
     * Revalidates the session, restarts auto-slide, the realtime stream and foreground polling,
     * restores the home scroll saved in onPause, and refreshes continue watching, the watchlist,
     * bookmarks (only while their tab shows), section rows and the profile data.
     */
    override fun onResume() {
        super.onResume()
        if (!UserProfileManager.isLoggedIn(this)) {
            startActivity(Intent(this, LoginActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK })
            finish(); return
        }
        AppUpdateManager.onResume(this)
        startHeroAutoSlide()
        if (AppNotificationManager.hasNotificationPermission(this)) {
            AppNotificationManager.startRealtimeStream(this)
        }
        startForegroundPushPolling()
        // Restore the home scroll position saved in onPause
        if (savedHomeScrollY > 0 && currentDockTab == DockTab.HOME && homeLoadState == HomeLoadState.CONTENT) {
            contentScrollView.post {
                if (currentDockTab == DockTab.HOME && homeLoadState == HomeLoadState.CONTENT) {
                    contentScrollView.scrollTo(0, savedHomeScrollY)
                }
            }
        }
        if (allSections.isNotEmpty()) {
            loadContinueWatching()
            preloadWatchlistData()
        }
        // Asks the playback progress manager to sync history on every resume.
        PlaybackProgressManager.syncAllUserHistory(this)
        if (currentDockTab == DockTab.BOOKMARKS) {
            loadBookmarksPage()
        }
        if (::sectionAdapter.isInitialized) {
            // Rebinds every section row on each resume.
            sectionAdapter.notifyDataSetChanged()
        }
        refreshProfileData()
        loadRecentlyViewed()
        loadSupportConfig()
    }

    override fun onPause() {
        super.onPause()
        // Scroll is saved only while home content is shown, so a skeleton or error state cannot
        // overwrite a good position.
        if (currentDockTab == DockTab.HOME && homeLoadState == HomeLoadState.CONTENT) {
            savedHomeScrollY = contentScrollView.scrollY
        }
        stopHeroAutoSlide()
        // Polling and any pending modal check stop while the screen is not in the foreground.
        stopForegroundPushPolling()
    }

    /**
     * Two collectors: one shows the header dot whenever the unread count is above 0, the other
     * passes each inbox list to collectInboxBadge.
     */
    private fun observeNotificationInboxBadge() {
        lifecycleScope.launch {
            AppNotificationManager.unreadCountFlow.collectLatest { unread ->
                viewNotificationUnreadDot.visibility = if (unread > 0) View.VISIBLE else View.GONE
            }
        }

        lifecycleScope.launch {
            AppNotificationManager.inboxFlow.collectLatest { items ->
                collectInboxBadge(items)
            }
        }
    }

    private fun openNotificationsInbox() {
        startActivity(Intent(this, NotificationsActivity::class.java))
    }

    /**
     * Push items with no action, or a blank target, are acknowledged and shown as a modal, which
     * is acknowledged again from its primary button; anything else goes to executePushNavigation,
     * with dock tab keys routed back here.
     */
    internal fun handlePushItemAction(item: PushNotificationItem) {
        val actionType = item.actionType
        val actionTarget = item.actionTarget

        if (actionType == "none" || actionTarget.isNullOrBlank()) {
            AppNotificationManager.ackClickedAsync(this, item.id)
            if (!isFinishing && !isDestroyed) {
                // Marked open before showing, and cleared by either callback, so the intent
                // handler and the modal scheduler see it as busy.
                isActivePushModalOpen = true
                AppDialog.showPushAnnouncementModal(
                    context = this@HomeActivity,
                    item = item,
                    onPrimary = {
                        isActivePushModalOpen = false
                        AppNotificationManager.ackClickedAsync(this@HomeActivity, item.id)
                    },
                    onDismiss = {
                        isActivePushModalOpen = false
                    }
                )
            }
            return
        }

        AppNotificationManager.executePushNavigation(
            activity            = this,
            notifId             = item.id,
            actionType          = actionType,
            actionTarget        = actionTarget,
            onSelectDockTab     = { tabKey -> selectDockTabByName(tabKey) }
        )
    }

    internal fun selectDockTabByName(tabKey: String?) {
        // Tab keys are trimmed and lowercased with the root locale; null or unknown keys select
        // home.
        val tab = when (tabKey?.trim()?.lowercase(Locale.ROOT)) {
            "downloads" -> DockTab.DOWNLOADS
            "bookmarks" -> DockTab.BOOKMARKS
            "profile"   -> DockTab.PROFILE
            else        -> DockTab.HOME
        }
        if (::layoutDockTabs.isInitialized) {
            // Posted so selection runs after the current frame and after layout, and skipped if
            // the activity is closing.
            layoutDockTabs.post {
                if (!isFinishing && !isDestroyed) {
                    selectDockTab(tab, true)
                }
            }
        }
    }

    /**
     * Handles install and push extras. An APK path triggers installation if the file exists; push
     * extras are read, then cleared so a re-delivered intent is not handled again. Priority: a
     * target dock tab wins, then a navigation action, then a plain title and message modal.
     */
    private fun handleIncomingPushIntent(intent: Intent?) {
        if (intent == null) return

        val installApkPath = intent.getStringExtra("EXTRA_INSTALL_APK_PATH")
        if (!installApkPath.isNullOrBlank()) {
            // The extra is removed first, so a later pass over the same intent does not start the
            // install again.
            intent.removeExtra("EXTRA_INSTALL_APK_PATH")
            val apkFile = File(installApkPath)
            if (apkFile.exists()) {
                AppUpdateManager.installApk(this, apkFile)
            }
        }

        if (!AppNotificationManager.hasPushExtras(intent)) return

        val fromTray = intent.getBooleanExtra("EXTRA_PUSH_FROM_TRAY", false)
        val targetDockTab = intent.getStringExtra("EXTRA_TARGET_DOCK_TAB")
        val targetDownloadsSub = intent.getStringExtra("EXTRA_DOWNLOADS_SUB_TAB")
        val pushId = intent.getIntExtra("EXTRA_PUSH_ID", -1)
        val actionType = intent.getStringExtra("EXTRA_PUSH_ACTION_TYPE")
        val actionTarget = intent.getStringExtra("EXTRA_PUSH_ACTION_TARGET")
        val title = intent.getStringExtra("EXTRA_PUSH_TITLE")
        val message = intent.getStringExtra("EXTRA_PUSH_MESSAGE")

        AppNotificationManager.clearPushExtras(intent)
        // Marks the push as handled so the first foreground poll skips its 450 ms start delay.
        hasHandledInitialPushDelay = true

        if (!targetDockTab.isNullOrBlank()) {
            selectDockTabByName(targetDockTab)

            if (targetDockTab.equals("downloads", ignoreCase = true)) {
                // A missing sub-tab or "queue" opens the queue 120 ms later, once the tab switch
                // has been posted; any other value leaves the pager as it is.
                if (targetDownloadsSub == "queue" || targetDownloadsSub == null) {
                    window.decorView.postDelayed({
                        if (!isFinishing && !isDestroyed) {
                            if (::vpDownloadsPages.isInitialized) {
                                switchDownloadsTab(showQueue = true)
                            }
                        }
                    }, 120L)
                }
            }
            return
        }

        if (pushId > 0) {
            // Only positive push ids are acknowledged.
            AppNotificationManager.ackClickedAsync(this, pushId, fromTray)
        }

        if (!actionType.isNullOrBlank() && actionType != "none" && !actionTarget.isNullOrBlank()) {
            window.decorView.postDelayed({
                if (!isFinishing && !isDestroyed) {
                    AppNotificationManager.executePushNavigation(
                        this@HomeActivity,
                        notifId = if (pushId > 0) pushId else null,
                        actionType = actionType,
                        actionTarget = actionTarget,
                        cancelTray = fromTray
                    ) { tabName ->
                        selectDockTabByName(tabName)
                    }
                }
            }, 160L)
            return
        }

        if (!title.isNullOrBlank() && !message.isNullOrBlank()) {
            // A plain message becomes a local item with no action and id 0 when the push had no
            // valid id, then shows after 220 ms unless another modal is open.
            val item = PushNotificationItem(
                id = if (pushId > 0) pushId else 0,
                title = title,
                message = message,
                actionType = "none"
            )
            window.decorView.postDelayed({
                if (!isFinishing && !isDestroyed && !isActivePushModalOpen) {
                    isActivePushModalOpen = true
                    AppDialog.showPushAnnouncementModal(
                        this@HomeActivity,
                        item,
                        { isActivePushModalOpen = false },
                        { isActivePushModalOpen = false }
                    )
                }
            }, 220L)
        }
    }

    /**
     * Schedules runPendingModalCheck only when the activity is alive, no modal is open or already
     * shown this session, no check is pending, and at least one inbox item qualifies for an in-app
     * modal.
     */
    internal fun schedulePendingModalCheck(delayMs: Long) {
        if (isFinishing || isDestroyed) return
        if (isActivePushModalOpen || hasShownPushModalThisSession) return
        if (pendingModalJob?.isActive == true) return

        val hasPending = AppNotificationManager.inboxFlow.value.any {
            AppNotificationManager.shouldShowInAppModal(this, it)
        }
        if (!hasPending) return

        pendingModalJob = lifecycleScope.launch {
            runPendingModalCheck(delayMs)
        }
    }

    /**
     * Polls every 30 s while the activity is in the foreground, scheduling a modal check after
     * each poll (3.5 s if the response has pending items, otherwise 3 s). If the session ends, it
     * opens login in a new task and finishes.
     */
    private fun startForegroundPushPolling() {
        pushPollingJob?.cancel()
        pushPollingJob = lifecycleScope.launch {
            if (!hasHandledInitialPushDelay) {
                hasHandledInitialPushDelay = true
                delay(450L)
            }

            while (isActive) {
                if (UserProfileManager.isLoggedIn(applicationContext)) {
                    val response = AppNotificationManager.pollAndDisplay(applicationContext, true)
                    schedulePendingModalCheck(
                        delayMs = if (response?.pending?.isEmpty() == false) 3500L else 3000L
                    )
                    delay(30_000L)
                } else {
                    // Session is gone: restart at login with a fresh task
                    val intent = Intent(
                        this@HomeActivity,
                        LoginActivity::class.java
                    )
                    intent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                    break
                }
            }
        }
    }

    /**
     * Cancels both polling and any pending modal check, and drops the jobs so later starts begin
     * clean.
     */
    private fun stopForegroundPushPolling() {
        pushPollingJob?.cancel()
        pushPollingJob = null
        pendingModalJob?.cancel()
        pendingModalJob = null
    }

    /**
     * While retrying, the button content turns INVISIBLE rather than GONE, so the button keeps its
     * size under the spinner, and the button is disabled to block repeated taps.
     */
    private fun setRetryLoading(loading: Boolean) {
        if (::pbRetryLoading.isInitialized && ::layoutRetryContent.isInitialized) {
            if (loading) {
                pbRetryLoading.visibility = View.VISIBLE
                layoutRetryContent.visibility = View.INVISIBLE
                btnRetry.isEnabled = false
            } else {
                pbRetryLoading.visibility = View.GONE
                layoutRetryContent.visibility = View.VISIBLE
                btnRetry.isEnabled = true
            }
        }
    }

    /**
     * Switches home to the error state with a title, message, tag and icon from
     * NetworkStateHelper; customMessage, when given, replaces the message. The blur refresh waits
     * for the error view's layout.
     */
    private fun showError(
        throwable: Throwable? = null,
        httpCode: Int? = null,
        customMessage: String? = null
    ) {
        setRetryLoading(false)
        homeLoadState = HomeLoadState.ERROR

        val presentation = NetworkStateHelper.analyzeError(this, throwable, httpCode)
        if (::tvErrorTitle.isInitialized) {
            tvErrorTitle.text = presentation.title
        }
        if (::tvErrorMessage.isInitialized) {
            tvErrorMessage.text = customMessage ?: presentation.message
        }
        if (::tvErrorStatusTag.isInitialized) {
            tvErrorStatusTag.text = presentation.statusTag
        }
        if (::ivErrorIcon.isInitialized) {
            ivErrorIcon.setImageResource(presentation.iconRes)
        }

        syncTabContainers(animated = false)
        if (currentDockTab == DockTab.HOME) {
            errorContainer.post {
                requestDockBlurUpdate(force = true)
            }
        }
    }

    /**
     * Opens a quick search input and searches only for a non-empty query.
     */
    private fun showSearchDialog() {
        AppDialog.showInput(
            context = this,
            title = "جستجوی سریع آثار",
            hint = "نام فیلم یا سریال مورد نظر...",
            positiveText = "جستجو",
            negativeText = "انصراف",
            onConfirmed = { query ->
                if (query.isNotEmpty()) {
                    performSearch(query)
                }
            }
        )
    }

    private fun performSearch(query: String) {
        // Shows the global progress bar, then runs the search request in lifecycleScope.
        progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            performSearchRequest(query)
        }
    }

    /**
     * On the home tab the page depends on load state: the error view, the skeleton or the scroll
     * view.
     */
    private fun getActivePageView(): android.view.View? = when (currentDockTab) {
        DockTab.HOME -> when (homeLoadState) {
            HomeLoadState.ERROR -> errorContainer
            HomeLoadState.LOADING -> layoutSkeletonHome
            else -> contentScrollView
        }
        DockTab.DOWNLOADS -> layoutPageDownloads
        DockTab.BOOKMARKS -> layoutPageBookmarks
        DockTab.PROFILE -> layoutPageProfile
    }

    /**
     * Gives renderDockBlur the list whose scroll offset it records; home and profile have none.
     */
    private fun getActiveTabRecyclerView(): androidx.recyclerview.widget.RecyclerView? = when (currentDockTab) {
        DockTab.DOWNLOADS -> if (isDownloadsQueueTab) rvDownloadsQueue else rvDownloadsCompleted
        DockTab.BOOKMARKS -> when (currentBookmarkFilter) {
            "movies" -> rvBookmarksMovies
            "series" -> rvBookmarksSeries
            else -> rvBookmarksAll
        }
        else -> null
    }

    /** Schedules a dock blur redraw on the next animation frame, or renders at once when forced. Coalesces repeated requests. */
    private fun requestDockBlurUpdate(force: Boolean = false) {
        if (!::floatingBottomDock.isInitialized || !::ivDockBlur.isInitialized) return
        // No active page means there is nothing to sample.
        getActivePageView() ?: return
        val dock = floatingBottomDock

        val dw = dock.width
        val dh = dock.height
        // An unmeasured dock has nothing to render into.
        if (dw <= 0 || dh <= 0) return

        if (!force) {
            // Every non-forced request pushes the trailing forced render back to 50 ms after the
            // latest request.
            dock.removeCallbacks(dockBlurIdleRunnable)
            dock.postDelayed(dockBlurIdleRunnable, 50L)
        }

        // Example: ten scroll events within one frame give one frame-synced render, plus one
        // forced render 50 ms after the last event. A forced call renders at once and clears the
        // pending flag.
        if (force || !isDockBlurScheduled) {
            if (force) {
                isDockBlurScheduled = false
                dock.removeCallbacks(dockBlurIdleRunnable)
                renderDockBlur()
            } else {
                isDockBlurScheduled = true
                dock.postOnAnimation {
                    isDockBlurScheduled = false
                    renderDockBlur()
                }
            }
        }
    }

    /** Draws the part of the active page under the dock into a small sample bitmap and shows it in the dock blur view. */
    private fun renderDockBlur() {
        val activePage = getActivePageView() ?: return
        val dock = floatingBottomDock
        val dockBlur = ivDockBlur

        val dw = dock.width
        val dh = dock.height
        if (dw <= 0 || dh <= 0) return
        // Hidden or unmeasured pages are skipped, since drawing them would give a blank sample.
        if (activePage.visibility != android.view.View.VISIBLE) return
        if (activePage.width <= 0 || activePage.height <= 0) return

        try {
            dock.getLocationOnScreen(dockLoc)
            activePage.getLocationOnScreen(scrollLoc)

            // Dock position relative to the page, in screen pixels.
            val dockXInPage = dockLoc[0] - scrollLoc[0]
            val dockYInPage = dockLoc[1] - scrollLoc[1]

            // Records the vertical scroll: the scroll view's own scrollY, or the visible list's
            // computed offset for list pages.
            val currentY = if (activePage is NestedScrollView) {
                activePage.scrollY
            } else {
                getActiveTabRecyclerView()?.computeVerticalScrollOffset() ?: 0
            }
            lastDockBlurY = currentY

            // Calling draw(Canvas) directly does not apply the page's own scroll offset, so the
            // dock position is moved into content coordinates by adding scrollX and scrollY.
            val drawX = dockXInPage + activePage.scrollX
            val drawY = dockYInPage + activePage.scrollY

            val SCALE = 0.35f
            // Sampled at 35% scale, at least 10 px per side; e.g. a 1000 × 180 px dock gives a 350
            // × 63 bitmap.
            val bmpW = (dw * SCALE).toInt().coerceAtLeast(10)
            val bmpH = (dh * SCALE).toInt().coerceAtLeast(10)

            var bmp = dockSampleBmp
            var canvas = dockSampleCanvas
            // The bitmap and canvas are reused until the dock size changes or the bitmap has been
            // recycled.
            if (bmp == null || bmp.width != bmpW || bmp.height != bmpH || bmp.isRecycled) {
                bmp = android.graphics.Bitmap.createBitmap(bmpW, bmpH, android.graphics.Bitmap.Config.ARGB_8888)
                canvas = android.graphics.Canvas(bmp)
                dockSampleBmp = bmp
                dockSampleCanvas = canvas
            }

            canvas?.apply {
                // Clears the previous frame, so transparent regions do not keep stale content.
                drawColor(android.graphics.Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR)
                save()
                // Scaling then translating maps the page point at drawX, drawY to the bitmap's
                // top-left corner.
                scale(SCALE, SCALE)
                translate(-drawX.toFloat(), -drawY.toFloat())
                // Limits drawing to the dock's rectangle in page coordinates, so only the content
                // under the dock is drawn.
                clipRect(drawX.toFloat(), drawY.toFloat(), (drawX + dw).toFloat(), (drawY + dh).toFloat())
                activePage.draw(this)
                restore()
            }

            val drawable = android.graphics.drawable.BitmapDrawable(resources, bmp)
            drawable.isFilterBitmap = true
            drawable.setDither(true)

            // From S up the sample is shown as is (ivDockBlur's RenderEffect blurs it). Below S
            // renderDockBlurBackground blurs a copy off the main thread and sets it on the main
            // thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                dockBlur.setImageDrawable(drawable)
                dockBlur.invalidate()
            } else {
                // An immutable copy goes to the background task, because the shared bitmap is
                // redrawn on the next frame.
                val result = bmp?.copy(Bitmap.Config.ARGB_8888, false)
                lifecycleScope.launch(Dispatchers.Default) {
                    if (result != null && !result.isRecycled) {
                        renderDockBlurBackground(result)
                    }
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("DockBlur", "Error in renderDockBlur", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // onCreate returns before the views are bound when the user is logged out.
        if (::floatingBottomDock.isInitialized) floatingBottomDock.removeCallbacks(dockBlurIdleRunnable)
        // Releases the reused sample bitmap and drops its canvas.
        dockSampleBmp?.recycle()
        dockSampleBmp = null
        dockSampleCanvas = null
    }

    /**
     * Asks once for a friend's referral code. The dialog marks the user as prompted however it is
     * left; until then runPendingModalCheck holds push modals back for a user with a phone number.
     */
    private fun checkReferralPrompt() {
        if (UserProfileManager.hasPromptedReferral(this)) return
        val phone = UserProfileManager.getProfile(this).phoneNumber
        // Blank and guest phone numbers are skipped, so only real accounts see the prompt.
        if (phone.isBlank() || phone == "مهمان") return
        AppDialog.showReferralCode(this, phone)
    }

    /** Loads the watchlist into the bookmarks pages; a failure keeps the cached items. */
    private suspend fun loadBookmarksPageTask(username: String) {
        try {
            val response = ApiClient.service.getWatchlist(username)
            // The body is used only on a successful response; otherwise allBookmarkedItems stays
            // as it was.
            response.body()?.takeIf { response.isSuccessful }?.let { allBookmarkedItems = it.items }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
        }
        // The skeleton is hidden and the pages redrawn whether or not the fetch succeeded.
        layoutSkeletonBookmarks.stopShimmer()
        layoutSkeletonBookmarks.visibility = View.GONE
        filterAndDisplayBookmarks()
    }

    /** Caches the server's history ids for the profile's history count. */
    private suspend fun loadRecentlyViewedTask(userIdentifier: String) {
        try {
            val response = ApiClient.service.getPlaybackHistory(userIdentifier)
            // Replaces the cached set only on success; a failure keeps the previous set or the
            // feed fallback.
            response.body()?.takeIf { response.isSuccessful }?.let { body ->
                cachedServerHistoryIds = body.items.map { it.id }.toSet()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
        }
        // Runs after the fetch whether it succeeded or not, so the count reflects the newest data
        // available.
        updateProfileHistoryCount()
    }
}
