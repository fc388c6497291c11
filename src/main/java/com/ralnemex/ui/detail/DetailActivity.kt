/*
 * Runs the detail screen for one title. It resolves a positive id from the launching intent and
 * fills the header from any MovieItem passed along. It then fetches MovieDetails in a lifecycle
 * coroutine and rebinds the header, badges, plot, cast and backdrop from the response. A
 * non-hideable BottomSheetBehavior holds the lower content. Its slide callbacks, the scroll
 * listener and the inset listener keep the blurred backdrop copies, the floating play button and
 * the rating pill lined up with the sheet. The play, download and quick-action buttons open a
 * BottomSheetDialog, which the companion functions fill with seasons, audio tabs, resolution tabs
 * and episode or quality rows; a chosen QualityItem goes to PlayerActivity or AppDownloadManager.
 * movieId, movieItem, movieDetails and the saved season, audio and resolution fields are shared by
 * all these paths, and onNewIntent resets them.
 */
package com.ralnemex.ui.detail

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.ActorItem
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.MovieItem
import com.ralnemex.data.model.QualityItem
import com.ralnemex.data.model.SeasonItem
import com.ralnemex.data.model.StructuredAudioTrack
import com.ralnemex.data.model.StructuredEpisode
import com.ralnemex.data.model.StructuredMovieAudio
import com.ralnemex.data.model.StructuredSeason
import com.ralnemex.data.model.resolveMediaUrl
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.data.profile.RecentlyViewedManager
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.downloader.AppDownloadManager
import com.ralnemex.downloader.DownloadStatus
import com.ralnemex.downloader.DownloadedItem
import com.ralnemex.player.PlayerActivity
import com.ralnemex.ui.archive.ArchiveActivity
import com.ralnemex.ui.home.HomeActivity
import com.ralnemex.util.AppDialog
import com.ralnemex.util.BottomSheetHelper
import com.ralnemex.util.InsetsHelper
import com.ralnemex.util.NetworkStateHelper
import java.io.File
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DetailActivity : AppCompatActivity() {

    /**
     * Scroll container inside the bottom sheet. The touch and scroll listeners in initViews pin it
     * to the top unless the sheet is expanded.
     */
    internal lateinit var nestedScrollView: NestedScrollView
    /**
     * Full-width backdrop image. Its on-screen position is the reference point that
     * syncGlassmorphicPosition uses to shift both blur copies.
     */
    internal lateinit var ivBackdrop: ImageView
    private lateinit var btnDetailBack: FrameLayout
    private lateinit var btnCenterPlay: FrameLayout
    private lateinit var bottomSheetContainer: FrameLayout
    /**
     * Behavior of the in-page details sheet. Its state decides whether the inner scroll view may
     * scroll and whether the sheet may be dragged.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>
    /**
     * The item list of the media dialog that is currently open, or null. onResume and the
     * progress-sync callbacks refresh it so watched marks update. A dismiss clears it only when it
     * still points at that dialog's own list, so a newer dialog's reference survives.
     */
    internal var activeSheetRecyclerView: RecyclerView? = null
    /**
     * Blurred copy of the backdrop inside the centre play button. It gets the same bitmap as the
     * sheet copy and is shifted by the offset from the play button to the backdrop.
     */
    internal lateinit var ivPlayBlurBackdrop: ImageView
    /**
     * Blurred copy of the backdrop behind the sheet header. It is shifted each time the sheet
     * moves, so the blur shows the part of the backdrop that sits behind the surface.
     */
    internal lateinit var ivSheetBlurBackdrop: ImageView
    /**
     * Tinted surface that clips ivSheetBlurBackdrop to its bounds.
     */
    private lateinit var layoutBlurSurface: View
    private lateinit var layoutGlassSheetHeader: View

    private lateinit var tvTitle: TextView
    private lateinit var tvOriginalTitle: TextView
    private lateinit var layoutRatingPill: View
    internal lateinit var tvBadgeScore: TextView
    internal lateinit var tvBadgeSeriesStatus: TextView
    private lateinit var tvBadgeAge: TextView
    private lateinit var tvBadgeQuality: TextView
    private lateinit var layoutBadgeDubbed: View
    private lateinit var tvBadgeDubbed: TextView
    private lateinit var layoutBadgeSubtitled: View
    private lateinit var tvBadgeSubtitled: TextView
    private lateinit var ivCapsuleHeart: ImageView
    private lateinit var tvCapsuleWatchlist: TextView
    private lateinit var btnQuickPlayOnline: View
    private lateinit var btnQuickDownload: View
    private lateinit var btnQuickShare: View
    private lateinit var btnWatchNow: TextView
    internal lateinit var layoutTitleBlock: View
    internal lateinit var layoutDetailLowerContent: View
    internal lateinit var tvDetailPlot: TextView
    internal lateinit var tvDetailDate: TextView
    internal lateinit var tvDetailCountry: TextView
    internal lateinit var tvDetailDuration: TextView

    internal lateinit var tvDetailDescription: TextView
    internal lateinit var tvDetailDirector: TextView
    internal lateinit var tvDetailProducers: TextView
    internal lateinit var tvCast: TextView
    internal lateinit var tvDetailOtherTitles: TextView
    internal lateinit var tvActorsHeader: TextView
    internal lateinit var layoutCastSection: View
    internal lateinit var rvCastActors: RecyclerView
    /**
     * Re-entry guard shared by resolveAndPlay, startDownload and the batch download. While it is
     * true, those calls return at once, so a second tap cannot start a parallel access check.
     */
    internal var isAccessCheckInProgress = false
    /**
     * Mirrors the last state passed to updateWatchlistUI.
     */
    internal var isFavorite = false
    /**
     * Id of the title on screen. A value of 0 means no id was found, and loadFullDetails then
     * shows the error panel instead of sending a request.
     */
    internal var movieId: Int = 0
    internal lateinit var layoutDetailError: View
    private lateinit var layoutDetailRetryContent: View
    private lateinit var ivErrorIcon: ImageView
    private lateinit var tvErrorMessage: TextView
    private lateinit var tvErrorTitle: TextView
    private lateinit var tvErrorStatusTag: TextView
    private lateinit var btnDetailRetry: View
    private lateinit var pbDetailRetryLoading: ProgressBar

    internal lateinit var layoutSkeletonHeader: ShimmerFrameLayout
    internal lateinit var layoutSkeletonDetail: ShimmerFrameLayout
    /**
     * Top status-bar inset from the last inset dispatch. updateFloatingPositions uses it as the
     * lowest y the play button may take.
     */
    private var statusBarHeight: Int = 0
    private var realTimeSheetOffset: Float = 0f
    
    /**
     * Full details from the last successful fetch, or null before it. While it is null, the play
     * and download buttons only show a toast.
     */
    internal var movieDetails: MovieDetails? = null
    /**
     * Optional summary passed in the launch intent. When present, it fills the header before the
     * network result arrives and serves as a fallback for id, title, genres and resume position.
     */
    internal var movieItem: MovieItem? = null
    /**
     * The running details request. It is cancelled before each new launch, so only the newest
     * response binds views.
     */
    private var detailsJob: Job? = null

    /**
     * Season index the series dialog starts on. bindMediaToSheet clamps it to the season count,
     * and onNewIntent resets it.
     */
    internal var savedSeasonIndex: Int = 0
    /**
     * Audio track type the dialog prefers, matched without regard to case. The first bind fills it
     * from the chosen track when it is null, so later seasons and dialog openings pick the same
     * type.
     */
    internal var savedAudioTrackType: String? = null
    /**
     * Preferred resolution label, filled and matched in the same way as savedAudioTrackType.
     */
    internal var savedQualityResolution: String? = null

    /**
     * Cast chip adapter. Its click callback opens the actor archive, and it receives actor lists
     * in loadFullDetailsRequest.
     */
    internal lateinit var actorCapsuleAdapter: ActorCapsuleAdapter

    // Tracks audio selection for movies segmented tabs
    private var selectedAudioIndex = 0
    private var currentMovieAudioTracks: List<StructuredMovieAudio> = emptyList()

    /**
     * First refreshes any open media list from local progress. It then asks
     * PlaybackProgressManager to sync this title and refreshes the list again once the sync
     * callback runs.
     */
    override fun onResume() {
        super.onResume()
        activeSheetRecyclerView?.adapter?.notifyDataSetChanged()
        // Uses movieId when it is positive, else the item's id. For example, movieId 0 with an
        // item id of 42 gives 42. A result of 0 skips the sync.
        val targetId = movieId.takeIf { it > 0 } ?: movieItem?.id ?: 0
        if (targetId > 0) {
            PlaybackProgressManager.syncMovieProgress(this, targetId) {
                activeSheetRecyclerView?.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the reference to the dialog's list so no callback touches it after the screen is
        // gone.
        activeSheetRecyclerView = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forces right-to-left layout for the whole window, whatever the device locale is.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        // Lays content out behind the system bars. applyStatusBarInsets then moves the back button
        // and resizes the sheet to suit.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // The contrast setting exists only from API 29. Without turning it off, the system may
        // draw a scrim behind the transparent navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        setContentView(R.layout.activity_detail)

        // Resolve target movie ID from deep links and original extras
        movieId = intent.getIntExtra("EXTRA_MOVIE_ID", 0)
        // The second extra name is read only when the first gave 0.
        if (movieId == 0) {
            movieId = intent.getIntExtra("MOVIE_ID", 0)
        }
        
        // getSerializableExtra returns the item only when the sender put a MovieItem. A cast
        // failure gives null, and the screen then starts with the header skeleton.
        movieItem = intent.getSerializableExtra("EXTRA_MOVIE_ITEM") as? MovieItem
        if (movieId == 0 && movieItem != null) {
            movieId = movieItem!!.id
        }

        // Fallback to the other extras and the data URI if still 0
        if (movieId == 0) {
            // Last resort that also reads string extras and the data URI. It can still return 0,
            // which loadFullDetails turns into the error panel.
            movieId = extractMovieIdFromIntent(intent)
        }

        // The order matters. initViews assigns the lateinit views that every later step uses, the
        // inset listener needs btnDetailBack and bottomSheetContainer, and populateInitialData
        // sets up the skeletons before loadFullDetails starts the request.
        initViews()
        applyStatusBarInsets()
        populateInitialData()
        loadFullDetails()
        checkInitialWatchlistStatus()
    }

    /**
     * Handles a new launch of the already running screen. The screen reloads only when the new
     * intent yields a different positive id.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so any later read of getIntent sees it rather than the original
        // launch intent.
        setIntent(intent)
        

        // Yields null when no source gives a positive id. In that case the current title stays on
        // screen unchanged.
        val newId = extractMovieIdFromIntent(intent)
            .takeIf { it > 0 }
            ?: intent?.getIntExtra("EXTRA_MOVIE_ID", 0)?.takeIf { it > 0 }
            ?: intent?.getIntExtra("MOVIE_ID", 0)?.takeIf { it > 0 }

        // The same id as the current one reloads nothing, so reopening the same title does not
        // refetch.
        if (newId != null && newId > 0 && newId != movieId) {
            movieId = newId
            // The item is replaced even when the new intent carries none. In that case it becomes
            // null and the header falls back to the skeleton.
            movieItem = intent?.getSerializableExtra("EXTRA_MOVIE_ITEM") as? MovieItem
            
            // Clear internal references for fresh fetch
            movieDetails = null
            // Selections made for the previous title must not carry over to the new one.
            savedSeasonIndex = 0
            savedAudioTrackType = null
            savedQualityResolution = null
            
            // Runs the same three steps as onCreate, but without rebuilding views or insets.
            populateInitialData()
            loadFullDetails()
            checkInitialWatchlistStatus()
        }
    }

    /**
     * Returns the first positive id in a fixed order: four int extras, then the same four names as
     * string extras, then the URI query, the last path segment and finally the host. Returns 0
     * when nothing matches.
     */
    private fun extractMovieIdFromIntent(intent: Intent?): Int {
        if (intent == null) return 0
        
        // 1. Check raw integer extras
        intent.getIntExtra("EXTRA_MOVIE_ID", 0).takeIf { it > 0 }?.let { return it }
        intent.getIntExtra("MOVIE_ID", 0).takeIf { it > 0 }?.let { return it }
        // Generic extra names that other launchers might use, checked after the screen's own
        // names.
        intent.getIntExtra("id", 0).takeIf { it > 0 }?.let { return it }
        intent.getIntExtra("movie_id", 0).takeIf { it > 0 }?.let { return it }
        
        // 2. Check raw string extras
        val strExtra = intent.getStringExtra("EXTRA_MOVIE_ID") ?: intent.getStringExtra("MOVIE_ID") ?: intent.getStringExtra("id") ?: intent.getStringExtra("movie_id")
        // A string that does not parse, or parses to 0 or less, falls through to the URI checks.
        strExtra?.toIntOrNull()?.takeIf { it > 0 }?.let { return it }

        // 3. Check Data Uri for queries or segments
        val uri = intent.data ?: return 0
        
        // Query params: the first one that parses is used
        try {
            // For example, a query of id=abc&m=55 gives null for id, skips movie_id, and returns
            // 55 from m.
            val queryId = uri.getQueryParameter("id")?.toIntOrNull()
                ?: uri.getQueryParameter("movie_id")?.toIntOrNull()
                ?: uri.getQueryParameter("m")?.toIntOrNull()
            // getQueryParameter throws on a non-hierarchical URI. The empty catch lets the path
            // and host checks still run.
            queryId?.takeIf { it > 0 }?.let { return it }
        } catch (e: Exception) {}

        // Path segments (e.g. /movie/123)
        val segments = uri.pathSegments
        // For example, a path of /movie/123 ends in "123" and returns 123. A path ending in a slug
        // such as /movie/abc returns nothing here.
        if (segments.isNotEmpty()) {
            val lastSegment = segments.last()
            // Only the last segment is tried. A path such as /123/details yields no id.
            lastSegment.toIntOrNull()?.takeIf { it > 0 }?.let { return it }
        }

        // Host holding the id itself
        uri.host?.toIntOrNull()?.takeIf { it > 0 }?.let { return it }

        // 0 is the "not found" value that the callers test for.
        return 0
    }

    /**
     * Registers a listener that runs on each inset dispatch. The listener updates statusBarHeight,
     * moves the back button below the status bar, resizes the sheet container and then re-places
     * the floating views.
     */
    private fun applyStatusBarInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(btnDetailBack) { view, insets ->
            statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            // The dp offsets below are converted to pixels with this density.
            val density = resources.displayMetrics.density

            // Place the back button below the status bar with a 1dp gap
            val topMargin = InsetsHelper.calculateHomeTopBarOffset(statusBarHeight, density) + (1 * density).toInt()
            // The cast assumes the back button is a direct child of a CoordinatorLayout and throws
            // otherwise.
            val params = view.layoutParams as CoordinatorLayout.LayoutParams
            params.topMargin = topMargin
            view.layoutParams = params

            // Sheet height: screen height minus the status bar and a 56dp top offset
            val realScreenHeight = resources.displayMetrics.heightPixels
            // For example, a 2400px screen with a 96px status bar at density 3 gives 2400 − 96 −
            // 168 = 2136px. This overrides the height that initViews set.
            val fixedSheetHeight = realScreenHeight - statusBarHeight - (56 * density).toInt()
            // Relayout is requested only on a real change. Repeated inset dispatches with the same
            // values then cost nothing.
            if (bottomSheetContainer.layoutParams.height != fixedSheetHeight) {
                bottomSheetContainer.layoutParams.height = fixedSheetHeight
                bottomSheetContainer.requestLayout()
            }

            // Runs after the status-bar height is known, because the play button's lowest y
            // depends on it.
            updateFloatingPositions()

            // Returns the insets unconsumed so child views still receive them.
            insets
        }
    }

    /**
     * Binds every view, configures the in-page sheet and its gesture rules, sets up the blur
     * layers, and wires the buttons. All later methods rely on the lateinit fields assigned here.
     */
    private fun initViews() {
        ivBackdrop = findViewById(R.id.ivDetailBackdrop)
        btnCenterPlay = findViewById(R.id.btnCenterPlay)
        btnDetailBack = findViewById(R.id.btnDetailBack)
        layoutRatingPill = findViewById(R.id.layoutRatingPill)

        // BottomSheet setup
        bottomSheetContainer = findViewById(R.id.bottomSheetContainer)
        nestedScrollView = findViewById(R.id.nestedScrollView)
        // from() needs the container to use BottomSheetBehavior in its CoordinatorLayout params
        // and throws otherwise.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainer)

        val displayMetrics = resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels
        val density = displayMetrics.density

        // For example, on a 2400px screen: peek 1320, trigger 330, maximum 1650 and offset 750.
        // The sheet starts 1320px tall and can grow to 1650px.
        val peekHeightPx = (screenHeight * 0.55f).toInt()
        val triggerHeightPx = (peekHeightPx * 0.25f).toInt()
        // The extra quarter of peek height is the most the sheet can grow when expanded. It never
        // exceeds the screen.
        val maxSheetHeight = (peekHeightPx + triggerHeightPx).coerceAtMost(screenHeight)
        // The space above a fully expanded sheet, never negative.
        val globalOffsetPx = (screenHeight - maxSheetHeight).coerceAtLeast(0)

        bottomSheetBehavior.maxHeight = maxSheetHeight
        bottomSheetBehavior.peekHeight = peekHeightPx
        bottomSheetBehavior.expandedOffset = globalOffsetPx
        bottomSheetBehavior.isFitToContents = true
        // The sheet cannot be swiped away; it only moves between its collapsed and expanded
        // heights.
        bottomSheetBehavior.isHideable = false
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        // Starts at the maximum height. The inset listener later replaces it with the screen
        // height less the status bar and a 56dp offset.
        val containerParams = bottomSheetContainer.layoutParams
        containerParams.height = maxSheetHeight
        bottomSheetContainer.layoutParams = containerParams

        nestedScrollView.setNestedScrollingEnabled(true)

        // Per-gesture state shared by the touch listener's branches. It is recorded on
        // ACTION_DOWN.
        var isExpandedAtTouchStart = false
        var hasScrollOffsetAtTouchStart = false

        // Splits each gesture between the sheet and the inner scroll view. Returning false lets
        // NestedScrollView still handle every event.
        nestedScrollView.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                // A touch that starts on scrolled content may not drag the sheet, so a downward
                // swipe scrolls the text back up first.
                MotionEvent.ACTION_DOWN -> {
                    isExpandedAtTouchStart = bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED
                    hasScrollOffsetAtTouchStart = nestedScrollView.scrollY > 0

                    if (hasScrollOffsetAtTouchStart) {
                        bottomSheetBehavior.isDraggable = false
                    } else {
                        bottomSheetBehavior.isDraggable = true
                    }
                }
                // Dragging is always re-enabled at the end of a gesture. Unless the sheet ended
                // expanded, the content snaps back to the top.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    bottomSheetBehavior.isDraggable = true
                    // Content scrolled while the sheet was settling must not stay offset in the
                    // collapsed state.
                    if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                        nestedScrollView.scrollTo(0, 0)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // A gesture that began with the sheet not expanded keeps the content at 0
                    // until the sheet reaches expanded. The first drag then moves the sheet
                    // instead of scrolling the text.
                    if (!isExpandedAtTouchStart && bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                        if (nestedScrollView.scrollY != 0) {
                            nestedScrollView.scrollTo(0, 0)
                        }
                    }
                }
            }
            // Observes only and never consumes, so scrolling and dragging work as usual.
            false
        }

        // The same pin rule, applied to scrolls that come from fling or nested scrolling and not
        // from touch.
        nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED && scrollY != 0) {
                nestedScrollView.scrollTo(0, 0)
            }
            // Both alignments rerun on every scroll step.
            syncGlassmorphicPosition()
            updateFloatingPositions()
        })

        // The sheet's top edge moves during a drag, so every slide step re-places the blur offset
        // and the floating buttons.
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // A freshly collapsed sheet always shows its content from the top.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    nestedScrollView.scrollTo(0, 0)
                }
                syncGlassmorphicPosition()
                updateFloatingPositions()
            }
            // slideOffset is kept in realTimeSheetOffset. The alignment functions themselves read
            // the sheet's current y.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                realTimeSheetOffset = slideOffset
                syncGlassmorphicPosition()
                updateFloatingPositions()
            }
        })

        // Glassmorphic header bar sync
        bottomSheetContainer.setBackgroundColor(Color.parseColor("#0B0F19"))

        // The header bar and blur surface sit inside the sheet and move with it.
        layoutGlassSheetHeader = findViewById(R.id.layoutGlassSheetHeader)
        layoutBlurSurface = findViewById(R.id.layoutBlurSurface)
        // Tints the surface so the blurred image below shows through only faintly.
        layoutBlurSurface.setBackgroundColor(Color.parseColor("#E60B0F19"))
        layoutBlurSurface.outlineProvider = ViewOutlineProvider.BOUNDS
        // Together with the bounds outline, this keeps the shifted blur image from drawing outside
        // the surface.
        layoutBlurSurface.clipToOutline = true

        // Starts without an image. loadBackdropAndBlur gives it the backdrop bitmap when Glide
        // delivers it.
        ivSheetBlurBackdrop = findViewById(R.id.ivSheetBlurBackdrop)
        // RenderEffect exists only from API 31. Older devices show the same bitmap unblurred under
        // the tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ivSheetBlurBackdrop.setRenderEffect(
                RenderEffect.createBlurEffect(36f, 36f, Shader.TileMode.CLAMP)
            )
        }

        // The backdrop height is known only after layout, so sizing is posted. A height of 0 means
        // the backdrop is not measured yet, and sizing is skipped.
        ivBackdrop.post {
            val backdropHeight = ivBackdrop.height
            // The blur copy is made 200dp taller than the backdrop, so the surface stays covered
            // as the sheet rises.
            if (backdropHeight > 0) {
                // Sheet blur layer spans the screen width and the backdrop height plus 200dp
                val extraHeightPx = (200 * resources.displayMetrics.density).toInt()
                val blurParams = ivSheetBlurBackdrop.layoutParams
                // The width is the screen width, so horizontal shifts never reveal an edge.
                blurParams.width = resources.displayMetrics.widthPixels
                blurParams.height = backdropHeight + extraHeightPx
                ivSheetBlurBackdrop.layoutParams = blurParams
            }
            syncGlassmorphicPosition()
            updateFloatingPositions()
        }

        // A second pass after the sheet has its first layout and a real y.
        bottomSheetContainer.post {
            updateFloatingPositions()
            syncGlassmorphicPosition()
        }

        // An immediate pass. Before layout the sheet's y is 0, so updateFloatingPositions uses the
        // screen height minus the peek height instead.
        updateFloatingPositions()

        // 🔥 Titles Block
        tvTitle = findViewById(R.id.tvDetailTitle)
        tvOriginalTitle = findViewById(R.id.tvDetailOriginalTitle)

        // Badges
        tvBadgeAge = findViewById(R.id.tvBadgeAge)
        tvBadgeQuality = findViewById(R.id.tvBadgeQuality)
        tvBadgeScore = findViewById(R.id.tvBadgeScore)
        tvBadgeDubbed = findViewById(R.id.tvBadgeDubbed)
        layoutBadgeDubbed = findViewById(R.id.layoutBadgeDubbed)
        tvBadgeSubtitled = findViewById(R.id.tvBadgeSubtitled)
        layoutBadgeSubtitled = findViewById(R.id.layoutBadgeSubtitled)
        tvBadgeSeriesStatus = findViewById(R.id.tvBadgeSeriesStatus)

        ivCapsuleHeart = findViewById(R.id.ivCapsuleHeart)
        tvCapsuleWatchlist = findViewById(R.id.tvCapsuleWatchlist)
        // The rating pill doubles as the watchlist toggle.
        layoutRatingPill.setOnClickListener { toggleWatchlist() }

        // Quick Actions
        btnQuickShare = findViewById(R.id.btnQuickShare)
        btnQuickDownload = findViewById(R.id.btnQuickDownload)
        btnQuickPlayOnline = findViewById(R.id.btnQuickPlayOnline)
        btnWatchNow = findViewById(R.id.btnWatchNow)

        // Bottom Sheet Fields
        tvDetailDescription = findViewById(R.id.tvDetailDescription)
        tvDetailDuration = findViewById(R.id.tvDetailDuration)
        tvDetailCountry = findViewById(R.id.tvDetailCountry)
        tvDetailProducers = findViewById(R.id.tvDetailProducers)
        tvDetailOtherTitles = findViewById(R.id.tvDetailOtherTitles)
        tvDetailDate = findViewById(R.id.tvDetailDate)
        tvDetailPlot = findViewById(R.id.tvDetailPlot)
        tvDetailDirector = findViewById(R.id.tvDetailDirector)
        tvCast = findViewById(R.id.tvCast)
        tvActorsHeader = findViewById(R.id.tvActorsHeader)
        rvCastActors = findViewById(R.id.rvCastActors)
        // Horizontal cast list. Each actor chip opens that actor's archive.
        rvCastActors.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The adapter receives data only in loadFullDetailsRequest. Until then the list is empty.
        actorCapsuleAdapter = ActorCapsuleAdapter { actor -> openActorArchive(actor) }
        rvCastActors.adapter = actorCapsuleAdapter
        layoutCastSection = findViewById(R.id.layoutCastSection)

        layoutSkeletonHeader = findViewById(R.id.layoutSkeletonHeader)
        layoutSkeletonDetail = findViewById(R.id.layoutSkeletonDetail)
        layoutTitleBlock = findViewById(R.id.layoutTitleBlock)
        layoutDetailLowerContent = findViewById(R.id.layoutDetailLowerContent)
        layoutDetailError = findViewById(R.id.layoutDetailError)
        tvErrorStatusTag = findViewById(R.id.tvErrorStatusTag)
        tvErrorTitle = findViewById(R.id.tvErrorTitle)
        tvErrorMessage = findViewById(R.id.tvErrorMessage)
        ivErrorIcon = findViewById(R.id.ivErrorIcon)
        btnDetailRetry = findViewById(R.id.btnDetailRetry)
        layoutDetailRetryContent = findViewById(R.id.layoutDetailRetryContent)
        pbDetailRetryLoading = findViewById(R.id.pbDetailRetryLoading)

        // Retry swaps the button content for a spinner until the next response or failure arrives.
        btnDetailRetry.setOnClickListener {
            loadFullDetails(isRetry = true)
        }

        // Same blur setup as the sheet copy, but for the image shown inside the play button.
        ivPlayBlurBackdrop = findViewById(R.id.ivPlayBlurBackdrop)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ivPlayBlurBackdrop.setRenderEffect(
                RenderEffect.createBlurEffect(36f, 36f, Shader.TileMode.CLAMP)
            )
        }

        // Clips the button and its blurred image to a 20dp rounded rectangle. The radius is
        // computed from each view's own density when the outline is requested.
        btnCenterPlay.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: android.graphics.Outline) {
                val radius = 20f * view.resources.displayMetrics.density
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        // Without clipping, the oversized blur image would draw past the rounded corners.
        btnCenterPlay.clipToOutline = true

        // No shadow, so the clipped blur reads as a flat glass shape.
        btnCenterPlay.elevation = 0f
        btnCenterPlay.translationZ = 0f

        // Shares its logic with onBackPressed, so a screen opened as the root of its task goes
        // back to home rather than closing the app.
        btnDetailBack.setOnClickListener { handleBackNavigation() }

        // 🔥 Spring press feedback for the play and quick action buttons
        btnQuickShare.applySpringTouchEffect {
            shareMediaContent()
        }

        // The centre button uses a milder press scale than the default 0.92. Both play buttons
        // open the dialog in play mode.
        btnCenterPlay.applySpringTouchEffect(0.94f) {
            handlePlayOrDownloadAction(false)
        }

        // The only entry into download mode. It passes true, which makes the dialog collect
        // downloads while it is open.
        btnQuickDownload.applySpringTouchEffect {
            handlePlayOrDownloadAction(true)
        }

        btnQuickPlayOnline.applySpringTouchEffect {
            handlePlayOrDownloadAction(false)
        }
    }

    /**
     * Opens the media dialog only after details have loaded. Otherwise it shows one of two toasts,
     * chosen by whether the error panel is visible.
     */
    private fun handlePlayOrDownloadAction(isDownload: Boolean) {
        // With null details the dialog would have no qualities to list, so the user is told to
        // retry or wait instead.
        if (movieDetails == null) {
            // The isInitialized check keeps this safe if it were called before initViews.
            if (::layoutDetailError.isInitialized && layoutDetailError.visibility == View.VISIBLE) {
                Toast.makeText(this, "اطلاعات فیلم بارگذاری نشده است. لطفاً روی دکمه «تلاش مجدد» بزنید.", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "در حال دریافت اطلاعات و لینک‌های فیلم... لطفاً شکیبا باشید.", Toast.LENGTH_SHORT).show()
            }
            return
        }

        // Only reached with non-null movieDetails, so the dialog can bind its lists at once.
        showMediaSelectionBottomSheet(isDownload)
    }

    /**
     * Adds press feedback on top of a normal click. The touch listener only animates and returns
     * false, so the view still receives the click that runs onClick.
     */
    private fun View.applySpringTouchEffect(scaleDown: Float = 0.92f, onClick: () -> Unit) {
        // The click goes through setOnClickListener, not the touch listener, so accessibility and
        // keyboard activation still work.
        setOnClickListener {
            onClick()
        }
        // This replaces any touch listener the view already had.
        setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Haptic feedback fires on every press, even one that later turns into a
                    // scroll and never clicks.
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    v.animate()
                        .scaleX(scaleDown)
                        .scaleY(scaleDown)
                        .alpha(0.82f)
                        .setDuration(120)
                        .setInterpolator(DecelerateInterpolator())
                        .start()
                }
                // A 2.2 overshoot makes the release spring slightly past full size before it
                // settles.
                MotionEvent.ACTION_UP -> {
                    v.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .alpha(1f)
                        .setDuration(220)
                        .setInterpolator(OvershootInterpolator(2.2f))
                        .start()
                }
                // A cancelled press, for example when a parent takes over for a scroll, returns
                // without the overshoot.
                MotionEvent.ACTION_CANCEL -> {
                    v.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .alpha(1f)
                        .setDuration(180)
                        .setInterpolator(DecelerateInterpolator())
                        .start()
                }
                // Leaving the view restores its size, but the press continues. Sliding back in
                // does not shrink it again.
                MotionEvent.ACTION_MOVE -> {
                    // Coordinates are local to the view, so the bounds run from 0 to its width and
                    // height.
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
            // Not consuming is what lets the click listener above fire.
            false
        }
    }

    /**
     * Fills the two title lines. When originalTitle is present it becomes the main line and title
     * becomes the secondary line; otherwise title alone is the main line and the secondary line is
     * hidden.
     */
    private fun bindHeaderTitles(itemTitle: String, itemOriginalTitle: String?, year: Int?) {
        // For example, title "A" with originalTitle "B" gives a main line of "B" and a secondary
        // line of "A". With a blank originalTitle, the main line is "A" and the secondary line is
        // empty.
        val persianTitle = if (!itemOriginalTitle.isNullOrBlank()) {
            itemOriginalTitle.trim()
        } else {
            itemTitle.trim()
        }
        // The secondary line exists only when both titles are known.
        val originalEnglishTitle = if (!itemOriginalTitle.isNullOrBlank()) {
            itemTitle.trim()
        } else {
            ""
        }

        // Bind persian title
        if (year != null && year > 0 && !persianTitle.contains(year.toString())) {
            // The year is appended only when it is positive and not already in the text. For
            // example, "B" with 2021 becomes "B (2021)", while "B 2021" is left unchanged.
            val spannable = SpannableStringBuilder(persianTitle)
            val yearStr = " ($year)"
            // The spans start here, so only the appended " (year)" is styled.
            val startIndex = spannable.length
            spannable.append(yearStr)

            val mutedColor = ContextCompat.getColor(this, R.color.text_muted)
            spannable.setSpan(
                ForegroundColorSpan(mutedColor),
                startIndex,
                spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Converts 15.5sp to pixels with the font scale, because AbsoluteSizeSpan takes pixels
            // by default.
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
            // Hidden when empty or identical to the main line, so the same text never shows twice.
            tvOriginalTitle.text = originalEnglishTitle
            tvOriginalTitle.visibility = View.VISIBLE
        } else {
            tvOriginalTitle.visibility = View.GONE
        }
    }

    /**
     * Loads the backdrop into the header. It loads the same URL again as a bitmap and places it
     * into both blur copies. A null or empty resolved URL leaves every image as it was.
     */
    private fun loadBackdropAndBlur(url: String?) {
        // resolveMediaUrl may return null. That case is treated as "no image".
        val resolved = resolveMediaUrl(url)
        if (!resolved.isNullOrEmpty()) {
            // The first request fills the visible backdrop and shows a dark placeholder while
            // loading.
            Glide.with(this)
                .load(resolved)
                .placeholder(R.color.surface_dark)
                .into(ivBackdrop)

            // Custom target to get bitmap for blur
            Glide.with(this)
                .asBitmap()
                .load(resolved)
                .into(object : CustomTarget<Bitmap>() {
                    // Runs on the main thread when the bitmap arrives. The isInitialized checks
                    // allow for a callback that arrives before the views are bound.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (::ivSheetBlurBackdrop.isInitialized) {
                            ivSheetBlurBackdrop.setImageBitmap(resource)
                        }
                        if (::ivPlayBlurBackdrop.isInitialized) {
                            ivPlayBlurBackdrop.setImageBitmap(resource)
                        }
                        // The blur views now have content, so their offsets are realigned right
                        // away.
                        syncGlassmorphicPosition()
                    }

                    // Intentionally empty. The blur views keep the last bitmap that was set.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
    }

    /**
     * Shifts each blur copy by the on-screen distance between the backdrop and that copy's
     * container. The image inside the sheet surface and inside the play button then lines up with
     * the backdrop behind them. Returns early while the views are not bound yet.
     */
    private fun syncGlassmorphicPosition() {
        // The sheet-surface part needs only these three views. The play-button part has its own
        // check below.
        if (!::ivBackdrop.isInitialized || !::layoutBlurSurface.isInitialized || !::ivSheetBlurBackdrop.isInitialized) return
        val backdrop = ivBackdrop
        val container = layoutBlurSurface
        val blurTarget = ivSheetBlurBackdrop

        // Pixel-based coordinate calculation
        val backdropLoc = IntArray(2)
        // Screen coordinates are used because the backdrop and the surface sit in different
        // parents.
        backdrop.getLocationOnScreen(backdropLoc)

        val surfaceLoc = IntArray(2)
        container.getLocationOnScreen(surfaceLoc)

        // For example, a backdrop at y=0 and a surface at y=1080 give −1080. The blur image moves
        // up by that much, so its visible part is the slice of backdrop behind the surface.
        val relativeTopToBackdrop = backdropLoc[1] - surfaceLoc[1]
        val relativeLeftToBackdrop = backdropLoc[0] - surfaceLoc[0]

        // Shift the backdrop behind container to match perfectly
        blurTarget.translationY = relativeTopToBackdrop.toFloat()
        blurTarget.translationX = relativeLeftToBackdrop.toFloat()

        // Returns before the play button part if its views are not ready. The sheet shift above is
        // already applied.
        if (!::ivPlayBlurBackdrop.isInitialized || !::btnCenterPlay.isInitialized) return
        val playBlur = ivPlayBlurBackdrop
        val playBtn = btnCenterPlay
        val playLoc = IntArray(2)
        playBtn.getLocationOnScreen(playLoc)
        // The same subtraction relative to the play button. For example, a button at y=441 gives a
        // translationY of −441.
        val relTopPlay = backdropLoc[1] - playLoc[1]
        val relLeftPlay = backdropLoc[0] - playLoc[0]
        playBlur.translationY = relTopPlay.toFloat()
        playBlur.translationX = relLeftPlay.toFloat()
    }

    /**
     * Places the rating pill 23dp above the sheet's top edge and centres the play button
     * vertically between the top of the screen and that edge, never above the status bar plus 8dp.
     * Then makes the button visible.
     */
    private fun updateFloatingPositions() {
        // This is also reached from callbacks and posts that can run before every view is bound.
        if (!::bottomSheetContainer.isInitialized || !::layoutRatingPill.isInitialized || !::btnCenterPlay.isInitialized) return
        val sheet = bottomSheetContainer
        val ratingPill = layoutRatingPill
        val centerPlay = btnCenterPlay

        val density = resources.displayMetrics.density
        val screenHeight = resources.displayMetrics.heightPixels
        // Before the behavior exists, this uses the same 55% peek formula that initViews applies.
        val peekHeight = if (::bottomSheetBehavior.isInitialized) bottomSheetBehavior.peekHeight else (screenHeight * 0.55f).toInt()

        // Get where sheet top currently sits on screen (or use peek height)
        val sheetTopY = if (sheet.y > 0f) sheet.y else (screenHeight - peekHeight).toFloat()

        // 1. Position star rating 23dp ABOVE bottom sheet
        val ratingOffset = 23f * density
        // For example, a sheet top at 1080px at density 3 gives a pill y of 1080 − 69 = 1011.
        ratingPill.y = sheetTopY - ratingOffset

        // 2. Position center play between status bar (y=0) and dynamic sheet top edge
        val playHeight = if (centerPlay.height > 0) centerPlay.height.toFloat() else 66f * density
        // The minimum gap kept below the status bar.
        val offset = 8f * density
        // Centres the button in the space above the sheet. With a sheet top of 1080 and a 198px
        // button, y is (1080 − 198) / 2 = 441.
        val maxAvailableHeight = (sheetTopY - playHeight) / 2f
        // On short screens the centred value could push the button under the status bar. For
        // example, with a 96px bar and the 24px gap, y never goes below 120.
        val topY = maxAvailableHeight.coerceAtLeast(statusBarHeight + offset)
        btnCenterPlay.y = topY

        // Fade in items once position is synchronized
        btnCenterPlay.alpha = 1.0f
        // The button is revealed once it has a computed position.
        btnCenterPlay.visibility = View.VISIBLE
    }

    /**
     * Sets the age badge and the quality badge. Each one is hidden when there is no usable value.
     */
    private fun updateBadges(
        age: String?,
        quality: String?,
        movieQualities: List<QualityItem>? = null,
        seriesSeasons: Map<String, SeasonItem>? = null,
        structuredSeries: List<StructuredSeason>? = null,
        structuredMovie: List<StructuredMovieAudio>? = null,
        title: String? = null
    ) {
        // Blank text, the literal "null" and two placeholder phrases that mean "unknown" all hide
        // the badge.
        val cleanAge = age?.trim()?.takeIf { it.isNotBlank() && it != "ثبت نشده" && it != "نامشخص" && it != "null" }
        if (cleanAge != null) {
            // A purely numeric age gets a plus sign, so "13" shows as "13+". Text such as "PG-13"
            // is shown as it is.
            val displayAge = if (cleanAge.all { it.isDigit() }) "$cleanAge+" else cleanAge
            tvBadgeAge.text = displayAge
            tvBadgeAge.visibility = View.VISIBLE
        } else {
            tvBadgeAge.visibility = View.GONE
        }

        // The file lists take priority over the server badge, as described in
        // detectHighestQuality.
        val resolvedQuality = detectHighestQuality(quality, movieQualities, seriesSeasons, structuredSeries, structuredMovie, title)
        if (resolvedQuality != null) {
            tvBadgeQuality.text = resolvedQuality
            // The cam-release label is the only value drawn in the accent colour.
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

    /**
     * تشخیص نسخه فیلم:
     * 1. اگر در فایل‌ها رزولوشنی پیدا شود، بالاترین آن ملاک است (4K, FHD, HD, SD).
     * 2. در غیر این صورت، اگر فایل‌ها یا عنوان با الگوهای hdcam, camrip و "پرده ای" مطابقت داشته باشند، "پرده" برگردانده می‌شود.
     * 3. در غیر این صورت، برچسب کیفیت سرور بررسی می‌شود و اگر شامل 4k، 1080p و... باشد، استفاده می‌شود.
     */
    private fun detectHighestQuality(
        qualityBadge: String?,
        movieQualities: List<com.ralnemex.data.model.QualityItem>?,
        seriesSeasons: Map<String, com.ralnemex.data.model.SeasonItem>?,
        structuredSeries: List<StructuredSeason>?,
        structuredMovie: List<StructuredMovieAudio>?,
        title: String?
    ): String? {
        // Scans every known file list for resolution and cam markers. The highest resolution found
        // wins over the cam flag. The title is checked only for cam markers. The server badge is
        // the last fallback, and it is returned as it is when nothing matches. For cam detection,
        // each Latin token must stand alone between separators, so "cam" in "camera" does not
        // match. The Persian word for cam release matches anywhere.
        val camPattern = Regex("""(?i)(?:^|[\s._\-\[\(])(hdcam|camrip|telesync|hd-?ts|hdtc|cam)(?:$|[\s._\-\]\)])|پرده(?:\s*ای|\s*‌ای)?""")
        // Stricter than the file pattern: a bare "cam" is not a cam marker here, and the Persian
        // word counts only with a quality or version word before it, or inside brackets.
        val titleCamPattern = Regex("""(?i)\b(hdcam|camrip|telesync|hd-?ts|hdtc)\b|(?:کیفیت|نسخه)\s*پرده(?:\s*ای|\s*‌ای)?|\[پرده(?:\s*ای|\s*‌ای)?\]|\(پرده(?:\s*ای|\s*‌ای)?\)""")
        // Turns true if any single file is marked cam. It takes effect only when no file reports a
        // resolution.
        var isCam = false
        // The largest height seen so far. 0 means no file has given one.
        var maxRes = 0

        // Joins all of one file's descriptive fields into one string. A cam match marks the file
        // and skips its resolution entirely; otherwise the height raises maxRes.
        fun inspectFile(resolution: String?, name: String?, fileName: String? = null, label: String? = null) {
            val combined = listOfNotNull(resolution, name, fileName, label).joinToString(" ")
            // A file with no text at all counts neither as cam nor as a resolution.
            if (combined.isBlank()) return
            // A cam file returns before resolution parsing. For example, "HDCam 720p" sets isCam
            // and adds no 720.
            if (camPattern.containsMatchIn(combined)) {
                isCam = true
                return
            }
            // Heights come from the shared parser, so "4K" gives 2160 and "2K" gives 1440.
            val resNum = extractResolutionNumber(combined)
            if (resNum != null) {
                if (resNum > maxRes) maxRes = resNum
            } else {
                // The keyword fallbacks only run when no number was found.
                if (Regex("""(?i)\b(fhd)\b""").containsMatchIn(combined)) {
                    if (1080 > maxRes) maxRes = 1080
                } else if (Regex("""(?i)\b(hd)\b""").containsMatchIn(combined)) {
                    if (720 > maxRes) maxRes = 720
                } else if (Regex("""(?i)\b(sd)\b""").containsMatchIn(combined)) {
                    if (480 > maxRes) maxRes = 480
                } else {
                    // نام‌گذاری قابل خواندن نیست اما فایل وجود دارد؛ حداقل HD در نظر گرفته می‌شود.
                    if (720 > maxRes) maxRes = 720
                }
            }
        }

        // All four data shapes are scanned. Whichever ones are present all feed the same maximum.
        movieQualities?.forEach { q ->
            inspectFile(q.resolution, q.name, fileName = q.fileName)
        }
        // A season label is joined into each episode's text, so a season labelled with a
        // resolution counts for every episode in it.
        seriesSeasons?.values?.forEach { s ->
            s.episodes.forEach { e ->
                inspectFile(e.resolution, e.name, fileName = e.fileName, label = s.label)
            }
        }
        // Every quality of every episode in every track is inspected.
        structuredSeries?.forEach { s ->
            s.audioTracks.forEach { t ->
                t.episodes.forEach { ep ->
                    ep.qualities.forEach { q -> inspectFile(q.resolution, q.name, fileName = q.fileName) }
                }
            }
        }
        // Each audio variant's qualities count the same as plain movie qualities.
        structuredMovie?.forEach { sm ->
            sm.qualities.forEach { q -> inspectFile(q.resolution, q.name, fileName = q.fileName) }
        }

        // Only read when no file gave a resolution.
        val hasCamTitle = title != null && titleCamPattern.containsMatchIn(title)

        // For example, files at 720, 1080 and 1440 give 1440, which is above 1080 and so returns
        // "4K".
        if (maxRes > 0) {
            return when {
                // Anything above 1080 is shown as 4K, so 1440 is shown as 4K too.
                maxRes > 1080 -> "4K"
                maxRes >= 1080 -> "FHD"
                maxRes >= 720 -> "HD"
                else -> "SD"
            }
        }
        // Only reached when no file gave a height. A single cam file then decides the badge.
        if (isCam || hasCamTitle) return "پرده"
        
        // With no files and no cam marker, a blank server badge hides the quality badge.
        if (qualityBadge.isNullOrBlank()) return null
        return when {
            // Patterns are tried from highest to lowest. For example, "WEB-DL 1080p" matches the
            // second one and gives "FHD".
            qualityBadge.contains(Regex("""(?i)\b(4k|2160p?|1440p?|uhd)\b""")) -> "4K"
            qualityBadge.contains(Regex("""(?i)\b(1080p?|fhd)\b""")) -> "FHD"
            qualityBadge.contains(Regex("""(?i)\b(720p?|hd)\b""")) -> "HD"
            qualityBadge.contains(Regex("""(?i)\b(576p?|540p?|480p?|360p?|240p?|sd)\b""")) -> "SD"
            // An unrecognised badge is returned unchanged and shown as it is.
            qualityBadge == "پرده" -> "پرده"
            else -> qualityBadge
        }
    }

    /**
     * به‌روزرسانی بنرهای دوبله و زیرنویس بر اساس داده‌های موجود
     */
    private fun updateAudioBadges(details: MovieDetails? = null, item: MovieItem? = null) {
        // Decides the dubbed and subtitled badges from the detailed lists in details. Any entry in
        // a structured track list, a movie quality list or a season's episode list counts as
        // explicit audio data, even when none of its names carry a keyword. The general isDubbed
        // and isSubtitled flags are used only when there is no such data at all.
        var hasDubbed = false
        var hasSubtitled = false
        var foundExplicitAudio = false

        // ۱. از لایه ساختاریافته سریال (بر اساس نوع ترک صوتی)
        if (details != null && details.structuredSeries != null) {
            // Track type is compared without regard to case, so "Dubbed" and "dubbed" both count.
            for (season in details.structuredSeries) {
                for (track in season.audioTracks) {
                    if (track.type.equals("dubbed", ignoreCase = true)) {
                        hasDubbed = true
                    }
                    if (track.type.equals("subtitled", ignoreCase = true)) {
                        hasSubtitled = true
                    }
                    // Set for every track. A series with only an "original" track therefore still
                    // stops the fallback to the general flags.
                    foundExplicitAudio = true
                }
            }
        }

        // ۲. از لایه ساختاریافته فیلم
        if (details != null && details.structuredMovie != null) {
            // Same rule as the series tracks, applied to the movie's audio variants.
            for (audio in details.structuredMovie) {
                if (audio.type.equals("dubbed", ignoreCase = true)) hasDubbed = true
                if (audio.type.equals("subtitled", ignoreCase = true)) hasSubtitled = true
                foundExplicitAudio = true
            }
        }

        // ۳. تحلیل نام گزینه‌های کیفیت فیلم
        if (details != null && details.movieQualities != null) {
            // Quality names are searched for the Persian words for dubbed and subtitled, plus
            // "sub".
            for (q in details.movieQualities) {
                val name = q.name.lowercase()
                
                if (name.contains("دوبله")) {
                    hasDubbed = true
                }
                // A plain substring check, so any name containing "sub" counts as subtitled.
                if (name.contains("زیرنویس") || name.contains("sub")) {
                    hasSubtitled = true
                }
                // Any movie quality counts as explicit data. For example, two qualities named
                // "720p" and "1080p" hide both badges, even when details.isDubbed is true.
                foundExplicitAudio = true
            }
        }

        // ۴. تحلیل برچسب فصل‌های سریال
        if (details != null && details.seriesSeasons != null) {
            // Season labels count as explicit data only when they contain a keyword.
            for (season in details.seriesSeasons.values) {
                val label = (season.label ?: "").lowercase()
                // Lowercasing affects only Latin text. The Persian keywords match as they are.
                if (label.contains("دوبله")) {
                    hasDubbed = true
                    foundExplicitAudio = true
                }
                if (label.contains("زیرنویس")) {
                    hasSubtitled = true
                    foundExplicitAudio = true
                }

                // ۵. تحلیل برچسب قسمت‌های سریال
                for (ep in season.episodes) {
                    // Episode names are lowercased so that "sub" matches "SUB" and "Sub".
                    val epName = ep.name.lowercase()
                    if (epName.contains("دوبله")) hasDubbed = true
                    if (epName.contains("زیرنویس") || epName.contains("sub")) hasSubtitled = true
                    // Any episode counts as explicit data, just as any movie quality does.
                    foundExplicitAudio = true
                }
            }
        }

        // استفاده از پرچم‌های صوتی کلی اگر در لایه‌های تفصیلی داده‌ای نبود
        if (!foundExplicitAudio) {
            // details takes precedence over item. For example, details with isDubbed null and an
            // item with isDubbed true gives true.
            hasDubbed = details?.isDubbed ?: item?.isDubbed ?: false
            hasSubtitled = details?.isSubtitled ?: item?.isSubtitled ?: false
        }

        // اعمال مستقیم بر ویوهای بنر دوبله
        if (hasDubbed) {
            // Runs on every bind, so the badge text is always set, even when it is already
            // present.
            tvBadgeDubbed.text = "دوبله"
            layoutBadgeDubbed.visibility = View.VISIBLE
            
            // ثبت وضعیت دوبله در DubbedStatusManager
            val mId = details?.id ?: item?.id ?: movieId
            // The id falls back from details to item to movieId. Non-positive ids are not
            // recorded.
            if (mId > 0) {
                com.ralnemex.data.model.DubbedStatusManager.markDubbed(mId)
            }
        } else {
            layoutBadgeDubbed.visibility = View.GONE
        }

        // اعمال مستقیم بر ویوهای بنر زیرنویس
        if (hasSubtitled) {
            tvBadgeSubtitled.text = "زیرنویس"
            layoutBadgeSubtitled.visibility = View.VISIBLE
        } else {
            layoutBadgeSubtitled.visibility = View.GONE
        }
    }

    /**
     * Builds the "N seasons (M episodes)" summary text. It prefers structured series data, falls
     * back to the raw season map, and returns null when neither yields a positive count.
     */
    private fun formatSeriesEpisodesInfo(details: MovieDetails): String? {
        // Persian digits become ASCII digits so that \d-based regexes and toIntOrNull can read
        // labels such as season ۲.
        val numMap = mapOf(
            '۰' to '0', '۱' to '1', '۲' to '2', '۳' to '3', '۴' to '4',
            '۵' to '5', '۶' to '6', '۷' to '7', '۸' to '8', '۹' to '9'
        )
        // Ordinal words up to twenty, for labels that write the number as a word.
        val persianOrdinalsLocal = mapOf(
            "اول" to 1, "نخست" to 1, "یکم" to 1,
            "دوم" to 2,
            "سوم" to 3,
            "چهارم" to 4,
            "پنجم" to 5,
            "ششم" to 6,
            "هفتم" to 7,
            "هشتم" to 8,
            "نهم" to 9,
            "دهم" to 10,
            "یازدهم" to 11,
            "دوازدهم" to 12,
            "سیزدهم" to 13,
            "چهاردهم" to 14,
            "پانزدهم" to 15,
            "شانزدهم" to 16,
            "هفدهم" to 17,
            "هجدهم" to 18,
            "نوزدهم" to 19,
            "بیستم" to 20
        )

        // Converts Persian digits to ASCII digits
        fun normalizeDigits(s: String): String = s.map { ch -> numMap[ch] ?: ch }.joinToString("")

        // Prefer structured series data
        details.structuredSeries?.let { structured ->
            if (structured.isEmpty()) return@let
            // Each structured season counts as one season, even when two entries carry the same
            // number.
            val totalSeasons = structured.size
            var totalEpisodes = 0

            for (season in structured) {
                // Episodes from all audio tracks are grouped by number, so the same episode in a
                // dubbed and a subtitled track counts once. Each group adds its first episode's
                // span, or 1. For example, tracks with episodes 1,2 and 1,2,3 give 3. An episode
                // with a span of 2 adds 2.
                val episodesInSeason = season.audioTracks
                    .flatMap { it.episodes }
                    .groupBy { it.number }
                    .values.map { it.first() }
                    .sumOf { it.episodeSpan ?: 1 }
                totalEpisodes += episodesInSeason
            }

            // Structured data with no episodes at all falls through to the season map.
            if (totalEpisodes > 0) {
                return "$totalSeasons فصل ($totalEpisodes قسمت)"
            }
        }

        // Fall back to the season map
        val rawSeasons = details.seriesSeasons
        // Neither source has seasons, so no summary is shown.
        if (rawSeasons.isNullOrEmpty()) return null

        // Episode numbers per parsed season. Map entries that parse to the same season number
        // share one set.
        val seasonMap = mutableMapOf<Int, MutableSet<Int>>()
        // The longest raw episode list seen for each season number, used when names cannot be
        // parsed.
        val seasonMaxEpisodes = mutableMapOf<Int, Int>()

        // The label is preferred and the map key is the fallback source of the season number.
        rawSeasons.forEach { (seasonKey, seasonItem) ->
            val seasonLabel = seasonItem.label ?: seasonKey

            // Tries, in order: digits after the Persian word for season, an ordinal word after it,
            // then "season" or "s" followed by digits in the key plus label. Defaults to 1, so
            // unparseable seasons all merge into season 1.
            val parsedSeason = run {
                val s = normalizeDigits(seasonLabel)
                // Runs on the normalised label, so Persian digits match \d.
                val m = Regex("فصل\\s*(\\d+)").find(s)
                if (m != null) return@run m.groupValues[1].toIntOrNull() ?: 1

                // Matches the first non-space, non-digit word after the season word. A word that
                // is not in the ordinal map falls through.
                val m2 = Regex("فصل\\s*([^\\s\\d،,]+)").find(s)
                if (m2 != null) {
                    val word = m2.groupValues[1]
                    if (persianOrdinalsLocal.containsKey(word)) return@run persianOrdinalsLocal[word] ?: 1
                }

                // The key is searched before the label. For example, a key of "S02" gives 2 even
                // when the label has no number.
                val m3 = Regex("(?i)(?:season|s)\\s*(\\d+)").find(seasonKey + " " + s)
                if (m3 != null) return@run m3.groupValues[1].toIntOrNull() ?: 1
                // Unrecognised labels land in season 1.
                1
            }

            // getOrPut creates the set on first sight, so a season with no parseable episodes
            // still exists with an empty set.
            val episodeSet = seasonMap.getOrPut(parsedSeason) { mutableSetOf() }
            // The maximum, not the sum, across map entries that share a season number.
            seasonMaxEpisodes[parsedSeason] = maxOf(seasonMaxEpisodes[parsedSeason] ?: 0, seasonItem.episodes.size)

            // Each link's number comes from the name first, then from its numeric field.
            seasonItem.episodes.forEach { epLink ->
                val nameRaw = epLink.name.orEmpty()
                val s = normalizeDigits(nameRaw)

                // Stays null when nothing parses. That link then adds nothing to the set.
                var epNum: Int? = null
                // Digits after the Persian word for episode, matched on the digit-normalised name.
                val mEp = Regex("قسمت\\s*(\\d+)").find(s)
                if (mEp != null) {
                    epNum = mEp.groupValues[1].toIntOrNull()
                } else {
                    val mWord = Regex("قسمت\\s*([^\\s\\d،,]+)").find(s)
                    if (mWord != null && persianOrdinalsLocal.containsKey(mWord.groupValues[1])) {
                        epNum = persianOrdinalsLocal[mWord.groupValues[1]]
                    } else {
                        // Latin forms such as "S01E05", "Ep.5" or "episode 5" all yield 5.
                        val eMatch = Regex("(?i)(?:s\\d+)?(?:e|ep|episode)\\.?\\s*(\\d+)").find(s)
                        if (eMatch != null) epNum = eMatch.groupValues[1].toIntOrNull()
                    }
                }

                // The numeric field is used only when the name gave nothing, and only when it is
                // positive.
                if (epNum == null) {
                    val number = epLink.number
                    if (number != null && number > 0) epNum = number
                }
                // Being a set, repeated numbers such as two links for episode 3 count once.
                if (epNum != null) episodeSet.add(epNum)
            }
        }

        // Distinct parsed season numbers, not map entries.
        val distinctSeasons = seasonMap.keys.size
        var totalEpisodes = 0
        // Per season: a set with more than one number is trusted. Otherwise the larger of the set
        // size and the raw list size is used. For example, 10 unparseable links give 10. One
        // parsed link out of 10 also gives 10. Eight distinct numbers from 12 links give 8.
        seasonMap.keys.forEach { s ->
            val countFromEpisodes = seasonMap[s]?.size ?: 0
            val countFromTotal = seasonMaxEpisodes[s] ?: 0
            // The raw list size can overcount when a season lists the same episode more than once.
            totalEpisodes += if (countFromEpisodes > 1) countFromEpisodes else maxOf(countFromEpisodes, countFromTotal)
        }

        // null tells the caller to fall back to the duration text.
        return if (distinctSeasons <= 0 || totalEpisodes <= 0) null else "$distinctSeasons فصل ($totalEpisodes قسمت)"
    }

    /**
     * Reads a season number from a label. It tries digits after the Persian word for season, then
     * "season" or "s" with digits, then ordinal words up to tenth, then the first number anywhere.
     * Returns null for blank labels or labels with no match.
     */
    internal fun parseSeasonNumber(rawLabel: String?): Int? {
        if (rawLabel.isNullOrBlank()) return null
        val localNumMap = mapOf(
            '۰' to '0', '۱' to '1', '۲' to '2', '۳' to '3', '۴' to '4',
            '۵' to '5', '۶' to '6', '۷' to '7', '۸' to '8', '۹' to '9'
        )
        // Persian digits become ASCII, so a label with ۳ after the season word gives 3.
        val localNormalized = rawLabel.map { ch -> localNumMap[ch] ?: ch }.joinToString("")

        // The first rule that matches wins.
        val m = Regex("فصل\\s*(\\d+)").find(localNormalized)
        if (m != null) return m.groupValues[1].toIntOrNull()

        // For example, "S03" and "Season 3" both give 3. Because "s" may be followed by spaces,
        // any word ending in s before a number also matches.
        val m2 = Regex("(?i)(?:season|s)\\s*(\\d+)").find(localNormalized)
        if (m2 != null) return m2.groupValues[1].toIntOrNull()

        // Only the first ten ordinals are known here, unlike the twenty in
        // formatSeriesEpisodesInfo.
        val ordinals = mapOf(
            "اول" to 1, "نخست" to 1, "یکم" to 1, "دوم" to 2, "سوم" to 3,
            "چهارم" to 4, "پنجم" to 5, "ششم" to 6, "هفتم" to 7, "هشتم" to 8, "نهم" to 9, "دهم" to 10
        )
        // Applied only after both digit forms have failed.
        val mWord = Regex("فصل\\s*([^\\s\\d،,]+)").find(localNormalized)
        if (mWord != null && ordinals.containsKey(mWord.groupValues[1])) return ordinals[mWord.groupValues[1]]

        // Last resort. For example, "Part 2" gives 2, and a label with no digits at all gives
        // null.
        val mAny = Regex("\\d+").find(localNormalized)
        return mAny?.value?.toIntOrNull()
    }

    // Cleans raw plot text by stripping leading labels, trailing sections and boilerplate.
    internal fun cleanPlotText(raw: String?): String {
        // Blank or null input yields an empty string, which the caller replaces with the raw plot
        // or a placeholder.
        if (raw.isNullOrBlank()) return ""
        // Cleaning works on the trimmed text and reassigns it after each step.
        var text = raw.trim()

        // خلاصه داستان : ... / خلاصه دستان: ...
        val storyMarkerRegex = Regex(
            "(?:خلاصه\\s*(?:داستان)?(?:\\s*(?:فیلم|سریال|مجموعه|انیمیشن))?(?:\\s+[^:\\n\\r]+)?|داستان)\\s*[:：]\\s*(.+)",
            RegexOption.DOT_MATCHES_ALL,
        )
        // Keeps only what follows the first story-summary label and its colon. With
        // DOT_MATCHES_ALL, the capture runs to the very end of the text, across lines.
        storyMarkerRegex.find(text)?.let { text = it.groupValues[1].trim() }

        // پیشوندهای پرتکرار/نقطه‌چین قبل از متن اصلی
        val prefixNoiseRegexes = listOf(
            // وضعیت سریال: پایان یافته است نام سریال ... داستان ...
            Regex(
                "^\\s*وضعیت\\s*(?:سریال)?\\s*[:：]\\s*" +
                    "(?:پایان یافته(?: است)?|در حال پخش(?: است)?|[^\\n\\r.،,-]+(?:[\\.\\n\\r]|(?=\\s*نام|\\s*ستارگان|\\s*بازیگران|\\s*خلاصه))?)",
                RegexOption.IGNORE_CASE,
            ),
            // روز پخش: یکشنبه، دوشنبه، ...
            Regex(
                "^\\s*(?:روز(?:\\s*های)?\\s*پخش\\s*[:：]\\s*)?" +
                    "(?:(?:شنبه|یکشنبه|دوشنبه|سه\\s*شنبه|چهارشنبه|پنج\\s*شنبه|جمعه)\\s*[,،|\\s]+\\s*)+",
                RegexOption.IGNORE_CASE,
            ),
            Regex(
                "^\\s*نام\\s*(?:سریال|فیلم|مجموعه|اثر)\\s*[:：]\\s*[^:\\n\\r.]+(?:[\\.\\n\\r]|(?=\\s*خلاصه|\\s*ستارگان|\\s*بازیگران))?",
                RegexOption.IGNORE_CASE,
            ),
            Regex(
                "^\\s*(?:ستارگان|بازیگران|هنرمندان|عوامل)\\s*[:：]\\s*[^:\\n\\r.]+(?:[\\.\\n\\r]|(?=\\s*خلاصه|\\s*نام))?",
                RegexOption.IGNORE_CASE,
            ),
            Regex(
                "^\\s*(?:کارگردان(?:ان)?|تهیه\\s*کنندگان|نویسندگان?)\\s*[:：]\\s*[^:\\n\\r.]+(?:[\\.\\n\\r]|(?=\\s*خلاصه))?",
                RegexOption.IGNORE_CASE,
            ),
            Regex(
                "^\\s*(?:ژانر|محصول|کشور|رده\\s*سنی|مدت\\s*(?:زمان)?)\\s*[:：]\\s*[^:\\n\\r.]+(?:[\\.\\n\\r]|(?=\\s*خلاصه))?",
                RegexOption.IGNORE_CASE,
            ),
        )
        // Repeats full passes until one pass strips nothing. Labels can then come in any order,
        // such as a status line followed by a name line followed by a cast line.
        var changedPrefix = true
        // Each pass tries every prefix pattern once.
        while (changedPrefix) {
            changedPrefix = false
            for (regex in prefixNoiseRegexes) {
                val match = regex.find(text) ?: continue
                // Only a match at index 0 is removed. Text in the middle of the plot is never cut
                // by these patterns.
                if (match.range.first == 0) {
                    // Strips the matched prefix, then trims separator characters and line breaks,
                    // so the next pattern again sees the label at index 0.
                    text = text.substring(match.range.last + 1).trim(' ', '-', '–', '—', ':', '•', '\n', '\r', '\t')
                    changedPrefix = true
                }
            }
        }

        // Cut at common trailing/noise marker lines, but only when they start a new line/section.
        val lineSectionMarkerRegex = Regex(
            "(?:\\n|\\r|\\s{2,})(?:وضعیت\\s*(?:سریال)?|روز(?:\\s*های)?\\s*پخش|نام\\s*(?:اصلی|سریال|فیلم)|ستارگان|بازیگران|هنرمندان|عوامل|کارگردان(?:ان)?|تهیه\\s*کنندگان|نویسندگان?|ژانر|محصول|کشور|رده\\s*سنی|مدت\\s*(?:زمان)?)\\s*[:：].*$",
            setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE),
        )
        // Drops everything from the first metadata label that starts a new line or follows two or
        // more spaces. A label inside a sentence is kept.
        text = lineSectionMarkerRegex.replace(text, "").trim()

        // خطوط عملکردی بعد از خلاصه
        val splitMarkerRegex = Regex(
            "برای تماشای قسمت|دانلود فیلم|دانلود سریال|توجه\\s*[:：]|نکته\\s*[:：]|لینک دانلود",
        )
        // Keeps the text before the first download or notice marker. When no marker occurs, split
        // returns the whole text as the first element.
        text = text.split(splitMarkerRegex).first().trim()

        // بخش نام‌های دیگر
        val nameMarkerRegex = Regex(
            "(?i)(?:سایر\\s*عناو?ین|نام\u200cهای\\s*دیگر|نام\\s*های\\s*دیگر|نام\\s*دیگر|عناوین\\s*دیگر|Also\\s*Known\\s*As|\\baka\\b)\\s*[:：]",
        )
        // Cuts the alternate-titles section, which loadFullDetailsRequest shows in its own field.
        text = text.split(nameMarkerRegex).first().trim()

        // The result may be empty when the whole plot was labels.
        return text
    }

    /**
     * Binds what the passed MovieItem already knows and shows the lower-content skeleton while the
     * full details load. Without an item, it shows the header skeleton as well. Both branches hide
     * the lower content and the error panel.
     */
    private fun populateInitialData() {
        // Read once into a local, so the smart casts below hold.
        val item = movieItem
        if (item != null) {
            // The item is recorded as recently viewed before any network call.
            RecentlyViewedManager.addRecentlyViewed(this, item)
            // The item's own titles and year feed the same header logic as the later network
            // result.
            bindHeaderTitles(item.title, item.originalTitle, item.year)

            if (item.year != null && item.year!! > 0) {
                tvDetailDate.text = "سال ساخت: ${item.year}"
                tvDetailDate.visibility = View.VISIBLE
            } else {
                tvDetailDate.visibility = View.GONE
            }

            // Shown again below only when a director is available
            layoutCastSection.visibility = View.GONE

            // A null or non-positive rating shows the fixed "7.9". For example, 0.0 shows "7.9"
            // and 8.2 shows "8.2".
            val score = if (item.imdbRating != null && item.imdbRating!! > 0.0) {
                item.imdbRating.toString()
            } else {
                "7.9"
            }
            tvBadgeScore.text = score

            // Only the item's fields are available here, so quality detection falls back to the
            // badge and title.
            updateBadges(item.ageRating, item.qualityBadge, title = item.title)
            updateAudioBadges(item = item)

            // Joined with a Persian comma. An empty or null list shows the generic cinema label
            // instead.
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

            // The director shows only when present. A blank director leaves the label's visibility
            // as it was.
            if (!item.director.isNullOrBlank()) {
                tvDetailDirector.text = "کارگردان: ${item.director}"
                tvDetailDirector.visibility = View.VISIBLE
                layoutCastSection.visibility = View.VISIBLE
            }

            // The poster is used when no backdrop URL exists.
            val backdropToUse = item.backdropUrl ?: item.posterUrl
            loadBackdropAndBlur(backdropToUse)
            // The header is visible because the item already filled it.
            if (::layoutTitleBlock.isInitialized) {
                layoutTitleBlock.visibility = View.VISIBLE
            }
            // The header skeleton is not needed when item data fills the header.
            if (::layoutSkeletonHeader.isInitialized) {
                layoutSkeletonHeader.stopShimmer()
                layoutSkeletonHeader.visibility = View.GONE
            }

            // The lower content still waits for the network, so its skeleton keeps running.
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
            // With no item, the real header stays hidden until the response arrives.
            if (::layoutTitleBlock.isInitialized) {
                layoutTitleBlock.visibility = View.GONE
            }
            // Both skeletons shimmer until loadFullDetailsRequest or showDetailError stops them.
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

    /**
     * Toggles the retry button between a spinner and its content. The button is disabled while
     * loading, so a second retry cannot start.
     */
    internal fun setDetailRetryLoading(loading: Boolean) {
        // This is also reached from loadFullDetailsRequest, and returns quietly when the views are
        // not bound.
        if (!::pbDetailRetryLoading.isInitialized || !::layoutDetailRetryContent.isInitialized || !::btnDetailRetry.isInitialized) return
        if (loading) {
            pbDetailRetryLoading.visibility = View.VISIBLE
            // INVISIBLE keeps the content's space, so the button does not change size when the
            // spinner replaces it.
            layoutDetailRetryContent.visibility = View.INVISIBLE
            btnDetailRetry.isEnabled = false
        } else {
            pbDetailRetryLoading.visibility = View.GONE
            layoutDetailRetryContent.visibility = View.VISIBLE
            btnDetailRetry.isEnabled = true
        }
    }

    /**
     * Shows the loading state and launches the details request. Any earlier request is cancelled
     * first.
     */
    private fun loadFullDetails(isRetry: Boolean = false) {
        // An id of 0 never reaches the network. The error panel shows a fixed invalid-id message
        // instead.
        if (movieId == 0) {
            showDetailError(customMessage = "شناسه اثر نامعتبر است")
            return
        }
        // Only a retry shows the spinner on the button. The first load relies on the skeletons.
        if (isRetry) {
            setDetailRetryLoading(true)
        }
        // The header skeleton is needed only when no item filled the header.
        if (movieItem == null) {
            if (::layoutSkeletonHeader.isInitialized) {
                layoutSkeletonHeader.visibility = View.VISIBLE
                layoutSkeletonHeader.startShimmer()
                if (::layoutTitleBlock.isInitialized) {
                    layoutTitleBlock.visibility = View.GONE
                }
            }
        }
        // The lower-content skeleton is shown for every load, including retries after an error.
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

        // Cancelling makes the older request throw CancellationException, so its late response
        // cannot bind views for a different id.
        detailsJob?.cancel()
        // lifecycleScope cancels the job when the activity is destroyed.
        detailsJob = lifecycleScope.launch {
            loadFullDetailsRequest()
        }
    }

    /**
     * Opens the archive screen filtered by actor. The name is always sent; the id is added only
     * when it is positive.
     */
    internal fun openActorArchive(actor: ActorItem) {
        val intent = Intent(this, ArchiveActivity::class.java)
        intent.putExtra("EXTRA_ARCHIVE_TITLE", "آثار ${actor.name}")
        intent.putExtra("EXTRA_ARCHIVE_ACTOR", actor.name)
        // Actors built from plain cast names have no id, so only the name extras are sent for
        // them.
        if (actor.id != null && actor.id > 0) {
            intent.putExtra("EXTRA_ARCHIVE_ACTOR_ID", actor.id)
        }
        startActivity(intent)
    }

    /**
     * جزئیات کامل فیلم را از API دریافت کرده و نمایش می‌دهد.
     */
    internal suspend fun loadFullDetailsRequest() {
        // Fetches details for movieId and binds every section on success. An HTTP failure or an
        // exception goes to showDetailError. Cancellation is passed through untouched.
        try {
            // ═══ دریافت داده‌ها از بک‌اند ═══
            val response = ApiClient.service.getMovieDetails(movieId)
        
            // پایان لودینگ مرکزی
            setDetailRetryLoading(false)
        
            // A successful code with an empty body is treated as a failure and shows the error
            // panel with that code.
            if (response.isSuccessful && response.body() != null) {
                // The response wraps the details in a data field.
                val details = response.body()!!.data
                // Stored before binding, so the play and download buttons work as soon as this
                // runs.
                movieDetails = details

                // ═══════════════════════════════════════════════════════════
                // پنهان کردن اسکلت‌های لودینگ و نمایش محتوا
                // ═══════════════════════════════════════════════════════════
                if (this::layoutSkeletonHeader.isInitialized) {
                    // Stops the shimmer animation as well as hiding it, so a hidden skeleton does
                    // not keep animating.
                    layoutSkeletonHeader.apply {
                        stopShimmer()
                        visibility = View.GONE
                    }
                }

                if (this::layoutTitleBlock.isInitialized) {
                    layoutTitleBlock.visibility = View.VISIBLE
                }

                if (this::layoutSkeletonDetail.isInitialized) {
                    layoutSkeletonDetail.apply {
                        stopShimmer()
                        visibility = View.GONE
                    }
                }
            
                // پنهان کردن خطای قبلی پس از لودینگ موفق
                if (this::layoutDetailError.isInitialized) {
                    layoutDetailError.visibility = View.GONE
                }
                if (this::layoutDetailLowerContent.isInitialized) {
                    // The real lower content replaces the skeleton.
                    layoutDetailLowerContent.visibility = View.VISIBLE
                }

                // When the screen was opened by id alone, this builds a summary from details, so
                // recently viewed still gets an entry. mediaType is inferred from isSeries.
                val item = movieItem ?: MovieItem(
                    id = details.id,
                    sourceId = details.sourceId,
                    title = details.title,
                    originalTitle = details.originalTitle,
                    posterUrl = details.posterUrl,
                    backdropUrl = details.backdropUrl,
                    year = details.year,
                    imdbRating = details.imdbRating,
                    mediaType = if (details.isSeries) "series" else "movie",
                    isFeatured = false,
                    genres = details.genres
                )
                // Runs again even when populateInitialData already recorded the passed item.
                RecentlyViewedManager.addRecentlyViewed(this, item)
            
                // Sync progress, then refresh the play/resume button
                PlaybackProgressManager.syncMovieProgress(this, details.id) {
                    // The callback reads progress by movieId, not details.id. Any watched
                    // percentage above 0 switches the button text to the resume wording.
                    val watchedPct = PlaybackProgressManager.getWatchedPercent(this, movieId.toString(), "movie")
                    if (watchedPct > 0) {
                        btnWatchNow.text = "ادامه تماشا"
                    } else {
                        btnWatchNow.text = "تماشای الان"
                    }
                }
            
                // The network titles replace whatever the item provided.
                bindHeaderTitles(details.title, details.originalTitle, details.year)
            
                // The same 7.9 fallback as populateInitialData, for null or non-positive ratings.
                tvBadgeScore.text = if ((details.imdbRating ?: 0.0) > 0.0) {
                    details.imdbRating.toString()
                } else {
                    "7.9"
                }

                // بروزرسانی نشان‌ها
                updateBadges(
                    details.ageRating,
                    details.qualityBadge,
                    details.movieQualities,
                    details.seriesSeasons,
                    details.structuredSeries,
                    details.structuredMovie,
                    details.title
                )
                // Now with details, so the structured lists take priority over the general flags.
                updateAudioBadges(details)
            
                // The year line is rebuilt from details and hidden when details has no positive
                // year.
                if (details.year != null && details.year!! > 0) {
                    tvDetailDate.text = "سال ساخت: ${details.year}"
                    tvDetailDate.visibility = View.VISIBLE
                } else {
                    tvDetailDate.visibility = View.GONE
                }

                // Treated as a series if flagged so or if it has seasons
                val hasSeriesStructure = details.isSeries || !details.seriesSeasons.isNullOrEmpty()

                // ژانرهای جزئیات، در غیر این صورت ژانرهای movieItem
                val genresList = if (!details.genres.isNullOrEmpty()) {
                    // details.genres is known to be non-empty on this branch.
                    details.genres!!
                } else if (movieItem != null) {
                    movieItem?.genres ?: emptyList()
                } else {
                    emptyList()
                }
            
                // A title counts as a series when it is flagged so or has a season map.
                val typeText = if (hasSeriesStructure) "سریال" else "سینمایی"
                // For example, series with ["Drama", "Crime"] gives the series label followed by
                // "Drama" and "Crime", joined with Persian commas.
                val genreText = if (genresList.isNotEmpty()) {
                    typeText + "، " + genresList.joinToString("، ")
                } else {
                    typeText
                }
                // Replaces the genre line that populateInitialData built from the item.
                tvDetailDescription.text = "ژانر: $genreText"
            
                // نمایش تعداد قسمت‌های سریال
                val episodesCount = if (hasSeriesStructure) formatSeriesEpisodesInfo(details) else null
                // The episode summary wins over the plain duration whenever it exists.
                if (hasSeriesStructure && episodesCount != null) {
                    // مدت سایت فقط وقتی مدت هر قسمت است نمایش داده می‌شود
                    val rawDuration = details.duration?.trim()
                    // A duration that mentions seasons or episodes is treated as a total rather
                    // than a per-episode length, and is left out of the per-episode note.
                    val isRaw = rawDuration.isNullOrBlank() || 
                                rawDuration.contains("فصل") || 
                                rawDuration.contains("قسمت")
                    // For example, "45 min" is kept as the per-episode length, while text
                    // containing the season word is dropped.
                    val cleanDuration = if (isRaw) null else rawDuration
                
                    // Shows the summary with a per-episode length in brackets when one is known,
                    // else the summary alone.
                    tvDetailDuration.text = if (!cleanDuration.isNullOrBlank()) {
                        "تعداد قسمت‌ها: $episodesCount (هر قسمت $cleanDuration)"
                    } else {
                        "تعداد قسمت‌ها: $episodesCount"
                    }
                    tvDetailDuration.visibility = View.VISIBLE
                } else if (!details.duration.isNullOrBlank()) {
                    // Movies, and series with no countable episodes, show the raw duration.
                    tvDetailDuration.text = "مدت زمان: ${details.duration}"
                    tvDetailDuration.visibility = View.VISIBLE
                } else {
                    tvDetailDuration.visibility = View.GONE
                }

                if (!details.country.isNullOrBlank()) {
                    tvDetailCountry.text = "محصول کشور: ${details.country}"
                    tvDetailCountry.visibility = View.VISIBLE
                } else {
                    tvDetailCountry.visibility = View.GONE
                }

                // Display production companies (تهیه‌کنندگان)
                if (!details.producers.isNullOrBlank()) {
                    // Hidden when blank, the same as country.
                    tvDetailProducers.text = "تهیه‌کنندگان: ${details.producers}"
                    tvDetailProducers.visibility = View.VISIBLE
                } else {
                    tvDetailProducers.visibility = View.GONE
                }

                // An empty string stands for a missing plot in the regex search. The display below
                // still checks details.plot.
                val rawPlot = details.plot ?: ""
                // Filled from the first source that has a non-blank value.
                var extractedOtherTitles: String? = null
            
                // ── Regex: جستجوی عناوین Known As در متن رأیه
                val aliasRegex = Regex("(?i)(?:سایر\\s*عناو?ین|نام‌های\\s*دیگر|نام\\s*های\\s*دیگر|نام\\s*دیگر|عناوین\\s*دیگر|Also\\s*Known\\s*As|\\baka\\b)\\s*[:：]\\s*([^\\r\\n<]+)")
            
                // منبع ۱: الیاس مستقیم از بک‌اند
                var rawAka = details.otherTitles
                // The backend field takes priority over everything else.
                if (!rawAka.isNullOrBlank()) {
                    extractedOtherTitles = rawAka
                }
                // منبع ۲: movieItem
                if (extractedOtherTitles == null) {
                    // The passed item is the second source.
                    val movieItemAka = movieItem?.otherTitles
                    if (!movieItemAka.isNullOrBlank()) extractedOtherTitles = movieItemAka
                }
                // منبع ۳: جدا کردن خودکار از متن رأیه
                if (extractedOtherTitles == null) {
                    // Last source: the text after an alternate-titles label in the plot, up to a
                    // line break or "<".
                    extractedOtherTitles = aliasRegex.find(rawPlot)?.groupValues?.get(1)?.trim()
                }
                val otherTitlesText = extractedOtherTitles

                // The label stays hidden when none of the three sources gave a value.
                if (!otherTitlesText.isNullOrBlank()) {
                    tvDetailOtherTitles.text = "سایر عناوین: $otherTitlesText"
                    tvDetailOtherTitles.visibility = View.VISIBLE
                } else {
                    tvDetailOtherTitles.visibility = View.GONE
                }

                // Series Status Badge
                val seriesStatusValText = details.seriesStatus
                // The status badge shows only for series, even when details has a status for a
                // movie.
                if (hasSeriesStructure && !seriesStatusValText.isNullOrBlank()) {
                    tvBadgeSeriesStatus.text = "● $seriesStatusValText"
                    tvBadgeSeriesStatus.visibility = View.VISIBLE
                } else {
                    tvBadgeSeriesStatus.visibility = View.GONE
                }

                // ── نمایش رأیه (حذف عناوین جایگزین و بردن آن به فیلد خود) ──
                val cleanedPlot = cleanPlotText(rawPlot)
                // Set non-clickable and recoloured on every bind, so any earlier state is cleared.
                tvDetailPlot.isClickable = false
                tvDetailPlot.setTextColor(ContextCompat.getColor(this, com.ralnemex.R.color.text_secondary))
                // When cleaning strips everything, the raw plot is shown instead. A null plot
                // shows the "no summary" placeholder.
                tvDetailPlot.text =
                    if (cleanedPlot.isBlank()) details.plot ?: "خلاصه داستانی ثبت نشده است."
                    else cleanedPlot

                // ── نمایش کارگردان و بخش بازیگران
                val directorName = details.director?.trim().orEmpty()

                // Plain cast names, also used to build actor items when no structured actor data
                // exists.
                val castListRaw = details.cast
                // Joined with a Persian comma and used only by the plain-text fallback.
                val castString = if (!castListRaw.isNullOrEmpty()) castListRaw.joinToString("، ").trim() else ""
            
                // Chips are preferred. Only when neither source gives an actor does the plain text
                // show.
                val actorsList = mutableListOf<ActorItem>()
                // Structured actors with ids are preferred over plain names.
                if (!details.actorsData.isNullOrEmpty()) {
                    actorsList.addAll(details.actorsData!!)
                } else if (!details.cast.isNullOrEmpty()) {
                    // نبود داده ساختاریافته بازیگران: ساخت آیتم از نام‌های cast
                    for (actorName in details.cast!!) {
                        // Blank names are skipped, so a cast list of only blanks gives no chips.
                        if (actorName.isNotBlank()) {
                            actorsList.add(ActorItem(name = actorName.trim()))
                        }
                    }
                }
            
                // The section shows when any one of these three is present.
                val hasDirector = directorName.isNotEmpty()
                val hasActorsData = actorsList.isNotEmpty()
                val hasCastText = castString.isNotEmpty()
            
                // Hides the whole section only when director, chips and text are all missing.
                if (hasDirector || hasActorsData || hasCastText) {
                    layoutCastSection.visibility = View.VISIBLE
                
                    // کلیک روی کارگردان آرشیو آثار او را باز می‌کند
                    if (hasDirector) {
                        // Overwrites the item-based director line with the trimmed network value.
                        tvDetailDirector.text = "کارگردان: $directorName"
                        tvDetailDirector.visibility = View.VISIBLE
                    
                        val nameOfDirector = directorName
                        // The name is captured at bind time, so a tap opens the archive for the
                        // director shown.
                        tvDetailDirector.setOnClickListener {
                            val intent = Intent(this@DetailActivity, ArchiveActivity::class.java).apply {
                                putExtra("EXTRA_ARCHIVE_TITLE", "آثار $nameOfDirector")
                                putExtra("EXTRA_ARCHIVE_DIRECTOR", nameOfDirector)
                            }
                            startActivity(intent)
                        }
                    } else {
                        tvDetailDirector.visibility = View.GONE
                    }
                
                    if (hasActorsData) {
                        // نمایش کارت‌های بازیگران
                        tvActorsHeader.visibility = View.VISIBLE
                        // The chips replace the plain text line when both exist.
                        rvCastActors.visibility = View.VISIBLE
                        tvCast.visibility = View.GONE
                    
                        // The adapter receives the full list at once.
                        actorCapsuleAdapter.updateData(actorsList)
                    } else if (hasCastText) {
                        // فقط متن ساده بازیگران
                        tvActorsHeader.visibility = View.GONE
                        rvCastActors.visibility = View.GONE
                        // The plain list shows only when no actor chip could be built.
                        tvCast.text = "ستارگان: $castString"
                        tvCast.visibility = View.VISIBLE
                    } else {
                        tvActorsHeader.visibility = View.GONE
                        rvCastActors.visibility = View.GONE
                        tvCast.visibility = View.GONE
                    }
                } else {
                    layoutCastSection.visibility = View.GONE
                }

                // Reloads the images with the network URLs, poster when there is no backdrop. Both
                // blur copies update with it.
                loadBackdropAndBlur(
                    details.backdropUrl
                        ?: details.posterUrl
                )

            } else {
                // No throwable, only the HTTP code, so the error text can reflect the status.
                showDetailError(
                    null, 
                    response.code()
                )
            }

        } catch (e: Exception) {
            // Catching Exception inside a suspend function also catches CancellationException, so a
            // cancelled load is rethrown here without touching the views.
            if (e is CancellationException) throw e
            // Any other failure, such as a network or parsing error, ends here.
            e.printStackTrace()
        
            // پایان لودینگ مرکزی با خطا
            setDetailRetryLoading(false)
            // The exception is passed on so NetworkStateHelper can choose the matching message.
            showDetailError(e)
        }
    }

    /**
     * Replaces the skeletons and content with the error panel and fills its texts from
     * NetworkStateHelper.analyzeError. Each view is checked first, because this can run before
     * initViews when the id is 0.
     */
    private fun showDetailError(throwable: Throwable? = null, httpCode: Int? = null, customMessage: String? = null) {
        // Both shimmers stop, so the error panel is the only loading-related view left.
        if (this::layoutSkeletonHeader.isInitialized) {
            layoutSkeletonHeader.stopShimmer()
            layoutSkeletonHeader.visibility = View.GONE
        }

        if (this::layoutSkeletonDetail.isInitialized) {
            layoutSkeletonDetail.stopShimmer()
            layoutSkeletonDetail.visibility = View.GONE
        }

        // Content from an earlier success is hidden as well, so stale data is never shown beside
        // the error.
        if (this::layoutDetailLowerContent.isInitialized) {
            layoutDetailLowerContent.visibility = View.GONE
        }
        if (this::layoutDetailError.isInitialized) {
            layoutDetailError.visibility = View.VISIBLE
        }

        // With an item, its header stays. Without one, the title block shows a fixed error title
        // instead of the skeleton.
        if (movieItem == null) {
            if (this::layoutTitleBlock.isInitialized) {
                layoutTitleBlock.visibility = View.VISIBLE
                tvTitle.text = "خطا در دریافت اطلاعات اثر"
                tvOriginalTitle.visibility = View.GONE
            }
        }

        // A null throwable with a null code is also passed to analyzeError, for the invalid-id
        // case.
        val presentation = NetworkStateHelper.analyzeError(this, throwable, httpCode)
        if (this::tvErrorStatusTag.isInitialized) {
            tvErrorStatusTag.text = presentation.statusTag
        }
        if (this::tvErrorTitle.isInitialized) {
            tvErrorTitle.text = presentation.title
        }
        if (this::tvErrorMessage.isInitialized) {
            // A caller's custom message replaces only the message line. The tag, title and icon
            // still come from analyzeError.
            tvErrorMessage.text = customMessage ?: presentation.message
        }
        if (this::ivErrorIcon.isInitialized) {
            ivErrorIcon.setImageResource(presentation.iconRes)
        }
    }

    /**
     * Shows the filled or outline heart with matching text and optionally bounces the pill. The
     * field is updated even when the views are not bound yet.
     */
    internal fun updateWatchlistUI(bookmarked: Boolean, animate: Boolean = true) {
        // Set before the view check, so the state is never lost.
        isFavorite = bookmarked
        // A missing view skips all visuals, including the animation.
        if (this::ivCapsuleHeart.isInitialized && this::tvCapsuleWatchlist.isInitialized) {
            if (bookmarked) {
                ivCapsuleHeart.setImageResource(R.drawable.ic_custom_heart_filled)
                tvCapsuleWatchlist.text = "نشان\nشده"
            } else {
                ivCapsuleHeart.setImageResource(R.drawable.ic_custom_heart_outline)
                tvCapsuleWatchlist.text = "نشان\nکردن"
            }

            // Grows to 1.15 and back over 120ms each, 240ms in total. The initial status check
            // passes false so the pill does not bounce when the page opens.
            if (animate) {
                layoutRatingPill.animate()
                    .scaleX(1.15f)
                    .scaleY(1.15f)
                    .setDuration(120)
                    .withEndAction {
                        layoutRatingPill.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(120)
                            .start()
                    }
                    .start()
            }
        }
    }

    /**
     * True when any one of five signals marks the title as a series: the isSeries flag, a season
     * map, structured seasons, the item's media type, or a non-blank item series status.
     */
    private fun isCurrentItemSeries(): Boolean {
        // The safe-call chains make every part false or empty when movieDetails or movieItem is
        // null.
        return movieDetails?.isSeries == true ||
                !movieDetails?.seriesSeasons.isNullOrEmpty() ||
                !movieDetails?.structuredSeries.isNullOrEmpty() ||
                movieItem?.mediaType == "series" ||
                !movieItem?.seriesStatus.isNullOrBlank()
    }

    /**
     * When this screen is the root of its task, for example when it was opened from a link, it
     * starts HomeActivity before finishing, so back does not leave the app. Otherwise it simply
     * finishes.
     */
    private fun handleBackNavigation() {
        // isTaskRoot is true when no other activity of the app sits below this one in the task.
        if (isTaskRoot) {
            val intent = Intent(this, HomeActivity::class.java)
            // بازگشت به HomeActivity وقتی این صفحه ریشه تسک است
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // CLEAR_TOP reuses an existing home instance in that task and removes anything above
            // it.
            startActivity(intent)
            // Finishes after starting home, so the detail screen is not left behind it.
            finish()
        } else {
            finish()
        }
    }

    /**
     * Routes system back through the same home-first rule.
     */
    override fun onBackPressed() {
        // Only the root case changes. Otherwise the default back handling runs.
        if (isTaskRoot) {
            handleBackNavigation()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Builds a share text with the type word, the title and a URL, and opens the system chooser.
     */
    private fun shareMediaContent() {
        // The title falls back from details to item to a generic word.
        val title = movieDetails?.title ?: movieItem?.title ?: "فیلم"
        val isSeries = isCurrentItemSeries()
        val typeText = if (isSeries) "سریال" else "فیلم"
        // Uses movieId when it is positive, else the item's id, else 0.
        val finalId = if (movieId > 0) movieId else movieItem?.id ?: 0

        // A server-provided share URL wins over the built one.
        val derivedUrl = movieDetails?.shareUrl ?: movieItem?.shareUrl
        // For example, a base URL with a trailing slash and id 42 becomes the base without the
        // slash plus "/movie/42".
        val finalUrl = if (!derivedUrl.isNullOrBlank()) {
            derivedUrl
        } else {
            "${ApiClient.currentBaseUrl.trimEnd('/')}/movie/$finalId"
        }

        // The message puts the title in guillemets and the URL on its own line.
        val shareMessage = "🎬 تماشای $typeText «$title» در اپلیکیشن سینمانگار:\n$finalUrl"

        // A plain-text ACTION_SEND, so any app that accepts text can receive it.
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, shareMessage)
            type = "text/plain"
        }
        // A chooser is always shown, even when a default app exists.
        startActivity(Intent.createChooser(shareIntent, "اشتراک‌گذاری $typeText «$title»"))
    }

    /**
     * Launches the watchlist toggle for the current id and the profile's username. Returns early
     * when no positive id is known.
     */
    private fun toggleWatchlist() {
        val finalId = if (movieId > 0) movieId else movieItem?.id ?: 0
        // Without an id there is nothing to toggle, so a tap does nothing.
        if (finalId <= 0) return
        // The username is read on the main thread, before the coroutine starts.
        val username = UserProfileManager.getProfile(this@DetailActivity).username
        // runWatchlistToggle runs in lifecycleScope, so it is cancelled with the activity.
        lifecycleScope.launch { runWatchlistToggle(finalId, username) }
    }

    /**
     * Asks the server for the user's whole watchlist and marks the heart when any entry has this
     * id. Failures are ignored, and the heart keeps its current state.
     */
    private fun checkInitialWatchlistStatus() {
        val finalId = if (movieId > 0) movieId else movieItem?.id ?: 0
        if (finalId <= 0) return
        val username = UserProfileManager.getProfile(this@DetailActivity).username
        // Runs once at start and again from onNewIntent.
        lifecycleScope.launch {
            try {
                // A non-successful response has a null body, so items is null and nothing changes.
                val items = ApiClient.service.getWatchlist(username).body()?.items
                // Updated without animation, so the pill does not bounce on page open.
                if (items != null) updateWatchlistUI(items.any { it.id == finalId }, false)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Builds or updates a row of segmented tabs with a sliding pill under the selected tab. The
     * container's tag holds the selected index; onSegmentTabPressed reads it, and so does the next
     * rebind. When the titles and icon presence match the existing tabs, the tabs are reused and
     * only listeners, styles and pill position change.
     */
    private fun setupSlidingSegmentedRadio(
        sectionLayout: View,
        activePill: SegmentedSlidingPillView,
        tabsContainer: LinearLayout,
        items: List<SegmentedRadioItem>,
        selectedIndex: Int,
        onSelected: (Int) -> Unit
    ) {
        // An empty list hides the section and clears every trace, including the tag, so the next
        // non-empty bind is treated as a first bind.
        if (items.isEmpty()) {
            sectionLayout.visibility = View.GONE
            activePill.reset()
            tabsContainer.removeAllViews()
            tabsContainer.tag = null
            return
        }

        // Shown again in case an earlier empty bind hid it.
        sectionLayout.visibility = View.VISIBLE
        // Out-of-range indexes are clamped. For example, 5 with 3 items selects index 2, and −1
        // selects 0.
        val safeSelectedIndex = selectedIndex.coerceIn(0, items.size - 1)
        val density = tabsContainer.resources.displayMetrics.density
        // getFont may return null. The style helper then falls back to the default typeface.
        val loadedFont = ResourcesCompat.getFont(tabsContainer.context, R.font.peyda)

        // اگر ساختار آیتم‌ها همان ساختار ساخته‌شده قبلی باشد، تب‌ها دوباره ساخته نمی‌شوند
        // و فقط شنونده‌ها، استایل‌ها و جای پیل به‌روزرسانی می‌شوند.
        var isSameStructure = tabsContainer.childCount == items.size
        // Reuse is checked tab by tab through the "tab_text" and "tab_icon" tags set when the tabs
        // were built.
        if (isSameStructure) {
            for (i in items.indices) {
                val tabContainer = tabsContainer.getChildAt(i)
                val tabText = tabContainer.findViewWithTag<TextView>("tab_text")
                val tabIcon = tabContainer.findViewWithTag<ImageView>("tab_icon")
                // A tab counts as different when its title differs or its icon presence differs
                // from the new item.
                if (tabText?.text?.toString() != items[i].title ||
                    (items[i].iconRes != null) != (tabIcon != null)
                ) {
                    isSameStructure = false
                    break
                }
            }
        }

        // Reuse path: the listeners are replaced, because onSelected may hold new state for the
        // new bind.
        if (isSameStructure) {
            for (i in items.indices) {
                val tabContainer = tabsContainer.getChildAt(i)
                // The index is captured per tab, so each listener reports its own position.
                tabContainer.setOnClickListener {
                    onSegmentTabPressed(tabsContainer, i, onSelected, items, activePill, loadedFont, it)
                }
            }

            // −1 means the tabs were never selected, so the pill must not animate in from nowhere.
            val previousIndex = (tabsContainer.tag as? Int) ?: -1
            // Stored before the pill moves, so a quick tap during the move compares against the
            // new index.
            tabsContainer.tag = safeSelectedIndex
            setupSlidingSegmentedRadioUpdateTabStyles(tabsContainer, loadedFont, safeSelectedIndex)

            // Animates only a real change from a known previous index. Otherwise the pill jumps
            // into place.
            if (previousIndex != safeSelectedIndex) {
                setupSlidingSegmentedRadioMovePillTo(tabsContainer, items, activePill, loadedFont, safeSelectedIndex, previousIndex != -1)
            } else {
                setupSlidingSegmentedRadioMovePillTo(tabsContainer, items, activePill, loadedFont, safeSelectedIndex, false)
            }
            return
        }

        // مخفی کردن موقت پیل تا قبل از چیده‌شدن تب‌ها
        activePill.visibility = View.INVISIBLE
        // Rebuild path: the pill stays hidden until the new tabs have widths.
        tabsContainer.removeAllViews()

        // Tab views are built in item order, so a child's index equals its item index.
        items.forEachIndexed { index, item ->
            val tabContainer = LinearLayout(tabsContainer.context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                setPadding(setupSlidingSegmentedRadioDp(density, 14f), 0, setupSlidingSegmentedRadioDp(density, 14f), 0)
                // Each tab wraps its content and fills the container height, with 14dp padding on
                // both sides.
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                isClickable = true
                isFocusable = true
            }

            // Icons are 15dp with an 8dp gap. The "tab_icon" tag lets the style and reuse code
            // find them.
            if (item.iconRes != null) {
                val icon = ImageView(tabContainer.context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        setupSlidingSegmentedRadioDp(density, 15f),
                        setupSlidingSegmentedRadioDp(density, 15f)
                    ).apply {
                        marginEnd = setupSlidingSegmentedRadioDp(density, 8f)
                    }
                    setImageResource(item.iconRes)
                    // Found later by tag rather than by id.
                    tag = "tab_icon"
                }
                tabContainer.addView(icon)
            }

            val label = TextView(tabContainer.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                text = item.title
                textSize = 12f
                if (loadedFont != null) setTypeface(loadedFont)
                includeFontPadding = false
                // The reuse check compares this view's text with the item title.
                tag = "tab_text"
            }
            tabContainer.addView(label)

            // Same handler as the reuse path.
            tabContainer.setOnClickListener {
                onSegmentTabPressed(tabsContainer, index, onSelected, items, activePill, loadedFont, it)
            }
            tabsContainer.addView(tabContainer)
        }
        // Marks the selection before layout, so the first tap can be compared against it.
        tabsContainer.tag = safeSelectedIndex
        setupSlidingSegmentedRadioUpdateTabStyles(tabsContainer, loadedFont, safeSelectedIndex)

        // Widths exist only after layout, so placing and revealing the pill is posted.
        tabsContainer.post {
            onSegmentTabLaidOut(tabsContainer, safeSelectedIndex, items, activePill, loadedFont)
        }
    }

    /**
     * Colours the selected tab white and bold and the others slate grey with normal weight. The
     * same colour tints each tab's icon.
     */
    private fun setupSlidingSegmentedRadioUpdateTabStyles(
        tabsContainer: LinearLayout,
        loadedFont: Typeface?,
        selectedIndex: Int
    ) {
        // Walks every child, so exactly one tab ends up styled as selected.
        for (index in 0 until tabsContainer.childCount) {
            val tabContainer = tabsContainer.getChildAt(index)
            val isSelected = index == selectedIndex
            // An opaque ARGB constant is used for tabs that are not selected.
            val textColor = if (isSelected) Color.WHITE else 0xFF94A3B8.toInt()

            val label = tabContainer.findViewWithTag<TextView>("tab_text")
            label?.setTextColor(textColor)
            // Keeps the loaded font family and changes only its weight. Without a font, the system
            // default or its bold form is used.
            label?.typeface = if (loadedFont != null) {
                Typeface.create(loadedFont, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
            } else if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

            val icon = tabContainer.findViewWithTag<ImageView>("tab_icon")
            // Tabs without an icon have no "tab_icon" view, so the tint is skipped for them.
            icon?.imageTintList = ColorStateList.valueOf(textColor)
        }
    }

    /**
     * Restyles the tabs and moves the pill to the tab at index, using that item's colour. When the
     * tab or container is not measured yet, it retries after layout without animation.
     */
    private fun setupSlidingSegmentedRadioMovePillTo(
        tabsContainer: LinearLayout,
        items: List<SegmentedRadioItem>,
        activePill: SegmentedSlidingPillView,
        loadedFont: Typeface?,
        index: Int,
        animate: Boolean
    ) {
        // Returns quietly when the index has no tab or no item.
        val target = tabsContainer.getChildAt(index) ?: return
        val item = items.getOrNull(index) ?: return
        // A width of 0 means layout has not run. The retry is posted with animate false, so a late
        // first placement does not slide.
        if (target.width <= 0 || tabsContainer.width <= 0) {
            tabsContainer.post { setupSlidingSegmentedRadioMovePillTo(tabsContainer, items, activePill, loadedFont, index, false) }
            return
        }
        // Styles are applied right before the move, so text colour and pill stay in step.
        setupSlidingSegmentedRadioUpdateTabStyles(tabsContainer, loadedFont, index)
        // The pill uses the tab's left edge and width inside the container.
        activePill.animateTo(target.left.toFloat(), target.width.toFloat(), item.activeColor, animate)
    }

    /**
     * Handles a tab tap. A tap on the selected tab does nothing; any other tap stores the new
     * index in the tag, slides the pill and then reports the index.
     */
    private fun onSegmentTabPressed(
        tabsContainer: LinearLayout,
        index: Int,
        onSelected: (Int) -> Unit,
        items: List<SegmentedRadioItem>,
        activePill: SegmentedSlidingPillView,
        typeface: Typeface?,
        clickedView: View
    ) {
        // A missing tag counts as −1, so any tap is treated as a change.
        val currentIndex = tabsContainer.tag as? Int ?: -1
        // Repeated taps on the selected tab never call onSelected.
        if (currentIndex != index) {
            tabsContainer.tag = index
            // انتقال مسیری سایه توپر
            setupSlidingSegmentedRadioMovePillTo(tabsContainer, items, activePill, typeface, index, true)
            // Called after the pill starts moving, so the callback's list update does not delay
            // the animation.
            onSelected(index)
        }
    }

    /**
     * First placement after a rebuild: restyles, places the pill under the selected tab without
     * animation, then fades it in over 120ms.
     */
    private fun onSegmentTabLaidOut(
        tabsContainer: LinearLayout,
        index: Int,
        items: List<SegmentedRadioItem>,
        activePill: SegmentedSlidingPillView,
        typeface: Typeface?
    ) {
        // Returns quietly when the index has no tab or no item.
        val selectedTab = tabsContainer.getChildAt(index) ?: return
        val item = items.getOrNull(index) ?: return
        // An unmeasured tab leaves this placement undone.
        if (selectedTab.width <= 0) return

        setupSlidingSegmentedRadioUpdateTabStyles(tabsContainer, typeface, index)
        // Placed first while still invisible, so the fade starts at the final position.
        activePill.animateTo(selectedTab.left.toFloat(), selectedTab.width.toFloat(), item.activeColor, false)
        // Alpha goes to 0 before visibility, so the pill never flashes at full opacity.
        activePill.alpha = 0f
        activePill.visibility = View.VISIBLE
        activePill.animate().alpha(1f).setDuration(120).start()
    }

    /**
     * Builds and shows the play or download dialog. It sizes the dialog and wires its list
     * gestures. It binds media at once when details carry any media list; otherwise it shows
     * loading and fetches details for the sheet, or shows the empty notice when there is no id.
     * Dismissing cleans up the list reference and any download collector.
     */
    fun showMediaSelectionBottomSheet(isDownloadMode: Boolean) {
        // The dialog uses its own theme style.
        val dialog = BottomSheetDialog(this, R.style.PeydaBottomSheetDialog)
        val sheetView = layoutInflater.inflate(R.layout.dialog_media_selection, null)
        dialog.setContentView(sheetView)

        // Any series signal from the item or details switches the dialog to the collapsed-first
        // series layout.
        val isSeriesSheet = movieItem?.mediaType == "series" || !movieItem?.seriesStatus.isNullOrBlank() || (movieDetails?.structuredSeries?.isNotEmpty() == true) || (movieDetails?.seriesSeasons?.isNotEmpty() == true)
        
        // The full screen height in pixels, the base for both sheet heights.
        val screenHeight = resources.displayMetrics.heightPixels
        
        // Status bar height from the window insets, then the system dimen, then a 28dp fallback
        val sheetWindow: android.view.Window? = dialog.window
        val decorView: View? = sheetWindow?.decorView
        val rootInsets: androidx.core.view.WindowInsetsCompat? = decorView?.let { ViewCompat.getRootWindowInsets(it) }
        
        val statusBarInset: Int = rootInsets?.getInsets(androidx.core.view.WindowInsetsCompat.Type.statusBars())?.top?.takeIf { it > 0 }
            ?: run {
                val statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android")
                resources.getDimensionPixelSize(statusBarId).takeIf { it > 0 } ?: (resources.displayMetrics.density * 28).toInt()
            }

        // 90% of the height below the status bar. For example, 2400px with a 96px bar gives 2400 −
        // (96 + 230) = 2074.
        val peekHeight = screenHeight - (statusBarInset + ((screenHeight - statusBarInset) * 0.10f).toInt()) // %90 Visible
        // For example, 65% of 2400 gives 1560.
        val maxHeight = (screenHeight * 0.65f).toInt() // %65

        // Series start collapsed, since their season and filter rows sit above a long list. Other
        // dialogs open fully expanded.
        BottomSheetHelper.configureEdgeToEdge(
            dialog,
            sheetView,
            0.9f,
            0.65f,
            true,
            peekHeight,
            maxHeight,
            if (isSeriesSheet) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED,
            !isSeriesSheet
        )

        // The list container and halo may be absent from the layout, so the code checks for null
        // when using them.
        val viewSheetBottomFadeHalo = sheetView.findViewById<View>(R.id.viewSheetBottomFadeHalo)
        val layoutSheetListContainer = sheetView.findViewById<android.view.View>(R.id.layoutSheetListContainer)
        val rvSheetItems = sheetView.findViewById<RecyclerView>(R.id.rvSheetItems)

        // Pads the list bottom by 56dp plus the navigation bar inset, so the last row can scroll
        // clear of the bar and the fade halo.
        ViewCompat.setOnApplyWindowInsetsListener(sheetView) { _, insets ->
            val navBarsInsets = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.navigationBars())
            val density = resources.displayMetrics.density
            // Side padding is a fixed 20dp. Only the bottom depends on the inset.
            rvSheetItems.setPadding((20 * density).toInt(), 0, (20 * density).toInt(), (56 * density).toInt() + navBarsInsets.bottom)

            // The halo grows by the same inset, so it still covers the area above the bar.
            viewSheetBottomFadeHalo?.layoutParams?.let { params ->
                params.height = (75 * density).toInt() + navBarsInsets.bottom
                viewSheetBottomFadeHalo.layoutParams = params
            }
            insets
        }

        // The loading row stays visible until a bind or fetch hides it.
        val layoutSheetLoading = sheetView.findViewById<android.view.View>(R.id.layoutSheetLoading)
        val ivSheetModeIcon = sheetView.findViewById<android.widget.ImageView>(R.id.ivSheetModeIcon)
        val tvSheetModeTitle = sheetView.findViewById<android.widget.TextView>(R.id.tvSheetModeTitle)
        // Long titles are cut to one line with an ellipsis at the end.
        tvSheetModeTitle?.apply {
            isSingleLine = true
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        
        // Falls back to the item's id when movieId is not set
        val mediaId = movieId.takeIf { it > 0 } ?: movieItem?.id ?: 0
        
        // Set here with the known title, then set again by bindMediaToSheet once it knows the
        // layout.
        updateHeaderTitle(this, isDownloadMode, ivSheetModeIcon, tvSheetModeTitle, movieDetails?.title, isSeriesSheet)

        val layoutSheetSeriesSection = sheetView.findViewById<android.view.View>(R.id.layoutSheetSeriesSection)
        val rvSheetSeasons = sheetView.findViewById<RecyclerView>(R.id.rvSheetSeasons)
        
        val layoutSheetAudioSection = sheetView.findViewById<android.view.View>(R.id.layoutSheetAudioSection)
        val viewAudioActivePill = sheetView.findViewById<SegmentedSlidingPillView>(R.id.viewAudioActivePill)
        val layoutAudioTabsContainer = sheetView.findViewById<LinearLayout>(R.id.layoutAudioTabsContainer)

        val viewFilterDivider = sheetView.findViewById<android.view.View>(R.id.viewFilterDivider)

        val layoutSheetQualitySection = sheetView.findViewById<android.view.View>(R.id.layoutSheetQualitySection)
        val viewQualityActivePill = sheetView.findViewById<SegmentedSlidingPillView>(R.id.viewQualityActivePill)
        val layoutQualityTabsContainer = sheetView.findViewById<LinearLayout>(R.id.layoutQualityTabsContainer)

        // Shows or hides the divider between the audio and quality rows, based on their
        // visibility.
        val updateDividerStatus = UpdateFilterDivider(viewFilterDivider, layoutSheetAudioSection, layoutSheetQualitySection)

        val btnSheetDownloadAll = sheetView.findViewById<android.view.View>(R.id.btnSheetDownloadAll)
        val tvSheetDownloadAllText = sheetView.findViewById<TextView>(R.id.tvSheetDownloadAllText)
        val tvSheetEmptyNotice = sheetView.findViewById<TextView>(R.id.tvSheetEmptyNotice)

        // Registered before binding, so onResume can refresh this list while the dialog is open.
        activeSheetRecyclerView = rvSheetItems

        // Refreshes the rows once remote progress has synced, so watched marks appear.
        if (mediaId > 0) {
            PlaybackProgressManager.syncMovieProgress(this, mediaId) {
                rvSheetItems.adapter?.notifyDataSetChanged()
            }
        }

        // Only the item list takes part in nested scrolling with the sheet. The season row and
        // filter row do not.
        rvSheetSeasons.isNestedScrollingEnabled = false
        sheetView.findViewById<View>(R.id.hsvSheetFilters)?.isNestedScrollingEnabled = false
        rvSheetItems.isNestedScrollingEnabled = true
        // Lets the item list scroll without dragging the dialog, and allows dragging only when the
        // list is at its top.
        rvSheetItems.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            // Returns false, so the list itself still handles every event.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: android.view.MotionEvent): Boolean {
                when (e.action) {
                    // Dragging is off at the start of every touch on the list.
                    android.view.MotionEvent.ACTION_DOWN -> {
                        // جلوگیری جدی والد از رهگیری لمس اولیه
                        dialog.behavior.isDraggable = false
                    }
                    // While the list is scrolled down, the dialog must not move.
                    android.view.MotionEvent.ACTION_MOVE -> {
                        // The sheet may only be dragged while the list is at its top
                        val scrollY = rv.computeVerticalScrollOffset()
                        // A positive offset means the list is scrolled away from its top.
                        if (scrollY > 0) {
                            dialog.behavior.isDraggable = false
                        } else {
                            // At offset 0, dragging is allowed only when the list cannot scroll
                            // further up.
                            dialog.behavior.isDraggable = !rv.canScrollVertically(-1)
                        }
                    }
                    // Dragging is restored after every gesture, so touches outside the list still
                    // drag the dialog.
                    android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_CANCEL -> {
                        dialog.behavior.isDraggable = true
                    }
                }
                return false
            }
            override fun onTouchEvent(rv: RecyclerView, e: android.view.MotionEvent) {
                when (e.action) {
                    android.view.MotionEvent.ACTION_DOWN -> {
                        // جلوگیری جدی والد از رهگیری لمس اولیه
                        dialog.behavior.isDraggable = false
                    }
                    android.view.MotionEvent.ACTION_MOVE -> {
                        val scrollY = rv.computeVerticalScrollOffset()
                        if (scrollY > 0) {
                            dialog.behavior.isDraggable = false
                        } else {
                            dialog.behavior.isDraggable = !rv.canScrollVertically(-1)
                        }
                    }
                    android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_CANCEL -> {
                        dialog.behavior.isDraggable = true
                    }
                }
            }
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        // Binds at once when details already hold at least one of the four media lists.
        if (movieDetails != null && (!movieDetails?.structuredSeries.isNullOrEmpty() || !movieDetails?.structuredMovie.isNullOrEmpty() || !movieDetails?.movieQualities.isNullOrEmpty() || !movieDetails?.seriesSeasons.isNullOrEmpty())) {
            bindMediaToSheet(layoutSheetLoading, tvSheetEmptyNotice, rvSheetSeasons, this, rvSheetItems, layoutSheetSeriesSection, layoutSheetQualitySection, btnSheetDownloadAll, layoutSheetAudioSection, viewAudioActivePill, layoutAudioTabsContainer, isDownloadMode, mediaId, ivSheetModeIcon, tvSheetModeTitle, dialog, peekHeight, maxHeight, sheetView, layoutSheetListContainer, viewQualityActivePill, layoutQualityTabsContainer, viewFilterDivider, updateDividerStatus, tvSheetDownloadAllText, movieDetails!!)
        } else {
            // No usable data yet: only the loading row shows, and every selector and the
            // download-all button are hidden.
            layoutSheetLoading?.visibility = android.view.View.VISIBLE
            tvSheetEmptyNotice?.visibility = android.view.View.GONE
            layoutSheetSeriesSection?.visibility = android.view.View.GONE
            layoutSheetAudioSection?.visibility = android.view.View.GONE
            layoutSheetQualitySection?.visibility = android.view.View.GONE
            btnSheetDownloadAll?.visibility = android.view.View.GONE
            // The fetch runs in lifecycleScope and receives every sheet view, so it can bind them
            // once data arrives.
            if (mediaId > 0) {
                lifecycleScope.launch {
                    loadMovieDetailsForSheet(mediaId, this@DetailActivity, layoutSheetLoading, tvSheetEmptyNotice, rvSheetSeasons, rvSheetItems, layoutSheetSeriesSection, layoutSheetQualitySection, btnSheetDownloadAll, layoutSheetAudioSection, viewAudioActivePill, layoutAudioTabsContainer, isDownloadMode, mediaId, ivSheetModeIcon, tvSheetModeTitle, dialog, peekHeight, maxHeight, sheetView, layoutSheetListContainer, viewQualityActivePill, layoutQualityTabsContainer, viewFilterDivider, updateDividerStatus, tvSheetDownloadAllText)
                }
            } else {
                // Without an id there is nothing to load, so the empty notice replaces the
                // spinner.
                layoutSheetLoading?.visibility = android.view.View.GONE
                tvSheetEmptyNotice?.visibility = android.view.View.VISIBLE
            }
        }

        // Download mode keeps a collector running that updates rows from download state until the
        // dialog closes.
        if (isDownloadMode) {
            val downloadCollectJob = lifecycleScope.launch {
                collectDownloads(rvSheetItems)
            }
            // Cancelling on dismiss stops the collector from writing to a closed list.
            dialog.setOnDismissListener {
                downloadCollectJob.cancel()
                // Another dialog may have replaced the reference since this one opened. Only this
                // dialog's own list is cleared.
                if (activeSheetRecyclerView === rvSheetItems) {
                    activeSheetRecyclerView = null
                }
            }
        } else {
            // Play mode has no collector, so only the list reference is cleaned up.
            dialog.setOnDismissListener {
                if (activeSheetRecyclerView === rvSheetItems) {
                    activeSheetRecyclerView = null
                }
            }
        }

        // Shown last, after listeners and binding are set up.
        dialog.show()
    }

    /**
     * Sizes the dialog's sheet for one of two layouts. The tall layout has a fixed height, the
     * list fills the rest with weight 1 and scrolls inside it, and the sheet starts collapsed. The
     * short layout wraps its content, skips collapsed and opens expanded.
     */
    private fun setupSheetScrolling(dialog: BottomSheetDialog, maxHeight: Int, peekHeight: Int, sheetRoot: android.view.View, listContainer: View?, rvSheetItems: RecyclerView, isSeriesSheet: Boolean) {
        // Looks up the Material bottom-sheet frame inside the dialog window. When it is not found,
        // nothing changes.
        val bottomSheet = dialog.window?.findViewById<android.widget.FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        bottomSheet?.let { bs ->
            val behavior = BottomSheetBehavior.from(bs)
            // Callers pass true for series and for movie lists with more than three rows.
            if (isSeriesSheet) {
                behavior.maxHeight = maxHeight
                behavior.peekHeight = peekHeight
                behavior.skipCollapsed = false
                behavior.isFitToContents = true
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                
                // Apply the fixed height to the whole bottom sheet container
                val params = bs.layoutParams
                // A fixed height means the sheet does not resize when the list changes between
                // seasons or tracks.
                params.height = maxHeight
                bs.layoutParams = params
                bs.requestLayout()
                
                // Pin the sheet root to the same height
                sheetRoot.layoutParams = android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight)
                
                // The container is used when present, otherwise the list itself.
                val targetVisibleView = listContainer ?: rvSheetItems
                // The cast requires that view's parent to be a LinearLayout, and throws otherwise.
                val listParams = targetVisibleView.layoutParams as LinearLayout.LayoutParams
                listParams.height = 0
                listParams.weight = 1f // Fill the remaining space
                targetVisibleView.layoutParams = listParams
            } else {
                // The collapsed state is skipped, so a short sheet is either fully open or
                // dismissed.
                behavior.skipCollapsed = true
                behavior.isFitToContents = true
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                
                // Let the height wrap content
                val params = bs.layoutParams
                // The sheet's height follows its content.
                params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                bs.layoutParams = params
                bs.requestLayout()
                sheetRoot.layoutParams = android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)

                // Undoes any weight set by an earlier tall-layout bind.
                val targetVisibleView = listContainer ?: rvSheetItems
                val listParams = targetVisibleView.layoutParams as LinearLayout.LayoutParams
                listParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                listParams.weight = 0f
                targetVisibleView.layoutParams = listParams
            }
        }
    }

    /**
     * Starts playback for a quality. Premium profiles launch at once with free access marked
     * verified. Other profiles launch from a coroutine with the flag false, guarded so that only
     * one launch runs at a time.
     */
    fun resolveAndPlay(
        quality: QualityItem,
        title: String,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
        episodeTitle: String? = null,
        availableQualitiesList: List<QualityItem>? = null,
        seriesEpisodesList: List<com.ralnemex.data.model.StructuredEpisode>? = null
    ) {
        // The profile is read on every call, so a premium change takes effect without reopening
        // the screen.
        if (UserProfileManager.getProfile(this).isPremium) {
            launchPlayer(quality, title, seasonNumber, episodeNumber, episodeTitle, availableQualitiesList, seriesEpisodesList, true)
            return
        }

        // A second tap while a launch is pending is ignored.
        if (isAccessCheckInProgress) return
        // Set before launching, so a tap during the coroutine's start is also blocked.
        isAccessCheckInProgress = true

        val mId = if (movieId > 0) movieId else (movieItem?.id ?: 0)
        val mTypeStr = movieDetails?.mediaType ?: if (seasonNumber == null && episodeNumber == null) "movie" else "series"

        // The coroutine runs in lifecycleScope, so it is cancelled with the activity.
        lifecycleScope.launch {
            try {
                launchPlayer(quality, title, seasonNumber, episodeNumber, episodeTitle, availableQualitiesList, seriesEpisodesList, false)
            } finally {
                // Reset in finally, so a failure or cancellation never leaves the guard stuck.
                isAccessCheckInProgress = false
            }
        }
    }

    /**
     * Converts dp to whole pixels by truncation. For example, 14dp at density 2.75 gives 38px.
     */
    private fun setupSlidingSegmentedRadioDp(density: Float, value: Float): Int = (value * density).toInt()

    /**
     * Builds the PlayerActivity intent. It picks a start position from saved progress or the
     * history item, and gathers the list of qualities to switch between. When free access is not
     * yet verified, the player learns this from the EXTRA_FREE_ACCESS_VERIFIED flag.
     */
    private fun launchPlayer(
        quality: QualityItem,
        title: String,
        seasonNumber: Int?,
        episodeNumber: Int?,
        episodeTitle: String?,
        availableQualitiesList: List<QualityItem>?,
        seriesEpisodesList: List<StructuredEpisode>?,
        freeAccessVerified: Boolean
    ) {
        // Read once, so every use below sees the same details.
        val details = movieDetails
        val resolvedMovieId = if (movieId > 0) movieId else movieItem?.id ?: 0
        // Without details, a call with no season or episode counts as a movie and any other call
        // as a series.
        val mediaType = details?.mediaType ?: if (seasonNumber == null && episodeNumber == null) "movie" else "series"
        // Saved progress is looked up for this exact season and episode, or for the movie when
        // both are null.
        val savedProgress = PlaybackProgressManager.getProgress(
            this,
            resolvedMovieId,
            seasonNumber,
            episodeNumber
        )
        // Anime also counts as episodic, so its history must match the exact season and episode.
        val isEpisodic = seasonNumber != null || episodeNumber != null || mediaType.equals("series", true) || mediaType.equals("anime", true)
        // The history item is only a valid resume point when it refers to the same episode (or both are movies).
        val sameEpisodeFromHistory = movieItem?.let { item ->
            val itemStartPosition = item.positionMs ?: 0L
            // A missing percentage counts as 0, so it passes the below-92 check.
            val itemProgress = item.progressPercent ?: 0
            // History resumes only past 5 seconds and below 92%. Episodic titles also need
            // matching season and episode; movies need neither set.
            itemStartPosition > 5000L &&
                itemProgress < 92 &&
                (if (isEpisodic) {
                    seasonNumber != null && episodeNumber != null &&
                        item.seasonNumber == seasonNumber && item.episodeNumber == episodeNumber
                } else {
                    item.seasonNumber == null && item.episodeNumber == null
                })
        } == true

        // Saved progress wins over history, and either one needs more than 5 seconds and less than
        // 92%.
        val finalStartPosition = when {
            // For example, 4000ms saved is too early and falls through. 120000ms at 40% resumes at
            // 120000.
            savedProgress != null && savedProgress.positionMs > 5000L && savedProgress.progressPercent < 92 -> {
                savedProgress.positionMs
            }
            // Not null here, because the history check required a position above 5000.
            sameEpisodeFromHistory -> movieItem!!.positionMs!!
            else -> 0L
        }

        val structuredAudios = details?.structuredMovie
        val simpleQualities = details?.movieQualities
        // The list the player can switch between, chosen in priority order.
        val allAvailableQualities: ArrayList<QualityItem> = when {
            // An explicit list from the caller wins over anything in details.
            !availableQualitiesList.isNullOrEmpty() -> ArrayList(availableQualitiesList)
            !structuredAudios.isNullOrEmpty() -> {
                // Finds the audio variant that contains the chosen file, so switching quality
                // keeps the same audio. It falls back to the first variant.
                val matchedAudio = structuredAudios.firstOrNull { audio ->
                    audio.qualities.any { it.fileId == quality.fileId }
                } ?: structuredAudios.firstOrNull()
                ArrayList(matchedAudio?.qualities.orEmpty())
            }
            // Plain movie qualities are the last source. When none exist, the player gets no list.
            !simpleQualities.isNullOrEmpty() -> ArrayList(simpleQualities)
            else -> arrayListOf()
        }

        // The same file id is sent both as the file to play and as the current quality.
        val playerIntent = Intent(this, PlayerActivity::class.java).apply {
            putExtra("EXTRA_MOVIE_TITLE", title)
            putExtra("EXTRA_MOVIE_ID", resolvedMovieId)
            putExtra("EXTRA_MEDIA_TYPE", mediaType)
            // 0 means start from the beginning.
            putExtra("EXTRA_START_POSITION_MS", finalStartPosition)
            seasonNumber?.let { putExtra("EXTRA_SEASON_NUMBER", it) }
            episodeNumber?.let { putExtra("EXTRA_EPISODE_NUMBER", it) }
            episodeTitle?.let { putExtra("EXTRA_EPISODE_TITLE", it) }
            // The player receives the chosen file's id and name, and its resolution or, failing
            // that, its name as the current quality label.
            putExtra("EXTRA_FILE_ID", quality.fileId)
            putExtra("EXTRA_FILE_NAME", quality.fileName)
            putExtra("EXTRA_CURRENT_QUALITY_FILE_ID", quality.fileId)
            // Resolution when present, else the quality's name.
            putExtra("EXTRA_CURRENT_QUALITY_RES", quality.resolution ?: quality.name)
            putExtra("EXTRA_CURRENT_QUALITY_NAME", quality.name)
            putExtra("EXTRA_FREE_ACCESS_VERIFIED", freeAccessVerified)
            // Empty lists are left out, so the player can tell "no list" from an empty one.
            if (allAvailableQualities.isNotEmpty()) {
                putExtra("EXTRA_AVAILABLE_QUALITIES", allAvailableQualities)
            }
            if (!seriesEpisodesList.isNullOrEmpty()) {
                putExtra("EXTRA_SERIES_EPISODES", ArrayList(seriesEpisodesList))
            }
        }
        // Launched from this activity, so back returns here.
        startActivity(playerIntent)
    }

    /**
     * Handles a download tap for one quality. A completed download whose file exists opens a
     * dialog offering offline play or a new download. Active or queued items only show a toast.
     * Anything else starts a download, with the callback run when it starts.
     */
    internal fun handleDownloadAction(
        quality: QualityItem,
        title: String,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
        audioType: String? = null,
        onCompleteCallback: () -> Unit
    ) {
        // A snapshot of the current downloads. Changes after this read are not seen.
        val currentList = AppDownloadManager.downloadsFlow.value
        // Matching is by file id only, so the same file from another title also counts.
        val item = currentList.find { it.fileId == quality.fileId }

        // A completed record whose file was deleted counts as not downloaded and falls to a new
        // download.
        val isAlreadyDownloaded = item?.status == DownloadStatus.COMPLETED && File(item.localFilePath).exists()
        val isCurrentlyDownloading = item?.status == DownloadStatus.DOWNLOADING
        val isInQueue = item?.status == DownloadStatus.QUEUED

        // The first true branch wins, and the completed case is checked before the active ones.
        when {
            isAlreadyDownloaded -> {
                // The callback runs before the dialog, so the caller's own UI step happens whether
                // or not the user chooses to download again.
                onCompleteCallback()
                // The positive choice plays the local file. The negative choice downloads again,
                // without the callback.
                AppDialog.showConfirm(
                    this,
                    "فایل قبلاً دانلود شده است",
                    "این ویدیو قبلاً به صورت کامل دانلود شده و در حافظه دستگاه شما ذخیره است.\nمایل به تماشای آفلاین آن هستید یا دانلود مجدد؟",
                    "پخش آفلاین",
                    "دانلود مجدد",
                    AppDialog.Type.SUCCESS,
                    onPositive = {
                        startActivity(Intent(this, PlayerActivity::class.java).apply {
                            // item is not null here, because the completed branch needed its
                            // status.
                            putExtra("EXTRA_LOCAL_FILE_PATH", item!!.localFilePath)
                            putExtra("EXTRA_MOVIE_TITLE", "${item.movieTitle} (آفلاین)")
                            if (item.movieId > 0) putExtra("EXTRA_MOVIE_ID", item.movieId)
                            item.seasonNumber?.let { putExtra("EXTRA_SEASON_NUMBER", it) }
                            item.episodeNumber?.let { putExtra("EXTRA_EPISODE_NUMBER", it) }
                            putExtra("EXTRA_FILE_ID", item.fileId)
                            putExtra("EXTRA_FILE_NAME", item.fileName)
                        })
                    },
                    onNegative = {
                        startDownload(quality, title, seasonNumber, episodeNumber, audioType)
                    }
                )
            }
            // Active or queued items never reach startDownload and never run the callback.
            isCurrentlyDownloading -> {
                Toast.makeText(this, "این فایل هم‌اکنون در حال دانلود است.\nمی‌توانید پیشرفت آن را در تب دانلودها دنبال کنید.", Toast.LENGTH_LONG).show()
            }
            isInQueue -> {
                Toast.makeText(this, "این فایل در صف انتظار دانلود قرار دارد و به زودی نوبت آن می‌رسد.\nمی‌توانید صف را در تب دانلودها مدیریت کنید.", Toast.LENGTH_LONG).show()
            }
            else -> {
                // The callback is passed as onStarted and runs only when the download actually
                // begins.
                startDownload(quality, title, seasonNumber, episodeNumber, audioType, onStarted = onCompleteCallback)
            }
        }
    }

    /**
     * Starts one download. Premium profiles enqueue directly with free access marked verified.
     * Other profiles set the access guard and hand every parameter to runDownload in a coroutine.
     */
    private fun startDownload(
        quality: QualityItem,
        title: String,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
        audioTrackType: String? = null,
        onStarted: (() -> Unit)? = null
    ) {
        // A running access check blocks a new download without any message.
        if (isAccessCheckInProgress) return
        val details = movieDetails
        val resolvedMovieId = if (movieId > 0) movieId else movieItem?.id ?: 0
        // Without details, the media type is inferred the same way as in launchPlayer.
        val mediaType = details?.mediaType ?: if (seasonNumber == null && episodeNumber == null) "movie" else "series"
        val profile = UserProfileManager.getProfile(this)
        // The profile decides between the direct path and the checked path.
        if (profile.isPremium) {
            // onStarted runs before enqueueing, so the caller can close its dialog first.
            onStarted?.invoke()
            // The application context is used, so the download does not hold this activity.
            AppDownloadManager.startDownload(
                context = applicationContext,
                movieTitle = title,
                qualityName = quality.resolution ?: quality.name,
                posterUrl = details?.posterUrl,
                fileId = quality.fileId,
                fileName = quality.fileName,
                episodeNumber = episodeNumber,
                seasonNumber = seasonNumber,
                audioTrackType = audioTrackType,
                freeAccessVerified = true,
                movieId = resolvedMovieId
            )
            Toast.makeText(this, "دانلود آغاز شد. پیشرفت را در صفحه دانلودها ببینید.", Toast.LENGTH_LONG).show()
            return
        }
        // Set before the coroutine starts, so taps made meanwhile are ignored.
        isAccessCheckInProgress = true
        // The checked path gets the same fields the direct path would use.
        lifecycleScope.launch {
            runDownload(
                targetMovieId = resolvedMovieId,
                effectiveMediaType = mediaType,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                quality = quality,
                onStarted = onStarted,
                details = details,
                title = title,
                audioTrackType = audioTrackType
            )
        }
    }

    companion object {
        /** "تا" as a word of its own in an episode title, which marks the title as labelled already. */
        internal val STANDALONE_TA_WORD = Regex("(^|\\s)تا(\\s|$)")

        /**
         * Fills an open media dialog from details. The first non-empty source decides the layout,
         * in this order: structured series, structured movie audio, plain movie qualities, the
         * season map. When none exists, only the empty notice shows. Selections are held in Ref
         * objects shared with the listeners, so a later tab or season change updates the same
         * holders.
         */
        internal fun bindMediaToSheet(
            layoutSheetLoading: View,
            tvSheetEmptyNotice: TextView,
            rvSheetSeasons: RecyclerView,
            activity: DetailActivity,
            rvSheetItems: RecyclerView,
            layoutSheetSeriesSection: View,
            layoutSheetQualitySection: View,
            btnSheetDownloadAll: View,
            layoutSheetAudioSection: View,
            viewAudioActivePill: SegmentedSlidingPillView,
            layoutAudioTabsContainer: LinearLayout,
            isDownloadMode: Boolean,
            targetMovieId: Int,
            ivSheetModeIcon: ImageView,
            tvSheetModeTitle: TextView,
            dialog: BottomSheetDialog,
            maxExpandedHeight: Int,
            initialPeekHeight: Int,
            sheetView: View,
            layoutSheetListContainer: View,
            viewQualityActivePill: SegmentedSlidingPillView,
            layoutQualityTabsContainer: LinearLayout,
            viewFilterDivider: View,
            updateFilterDivider: () -> Unit,
            tvSheetDownloadAllText: TextView,
            details: MovieDetails
        ) {
            // The branch order sets the priority when details carry several shapes at once.
            when {
                // Structured series: season chips, audio tabs, resolution tabs and the episode
                // list, built in that order.
                !details.structuredSeries.isNullOrEmpty() -> {
                    updateHeaderTitle(activity, isDownloadMode, ivSheetModeIcon, tvSheetModeTitle, details.title, true)
                    layoutSheetLoading.visibility = View.GONE
                    tvSheetEmptyNotice.visibility = View.GONE
                    // Always the fixed-height layout, because the series list can be long.
                    activity.setupSheetScrolling(dialog, maxExpandedHeight, initialPeekHeight, sheetView, layoutSheetListContainer, rvSheetItems, true)

                    rvSheetSeasons.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                    rvSheetItems.layoutManager = LinearLayoutManager(activity)

                    // Known to be non-empty in this branch.
                    val seasons = details.structuredSeries
                    // A mutable holder, so the season listener can change the index that other
                    // callbacks read.
                    val selectedSeasonIdx = Ref.IntRef()
                    // For example, a saved index of 4 with 3 seasons clamps to 2.
                    selectedSeasonIdx.element = activity.savedSeasonIndex.coerceIn(0, seasons.size - 1)
                    // A shared ref, because the season click handler replaces it. The initial
                    // bindMediaToSheetUpdateSheetUI call below uses the value clamped here.
                    val selectedSeason = Ref.ObjectRef<StructuredSeason?>()
                    // The season that the first UI build below uses.
                    selectedSeason.element = seasons[selectedSeasonIdx.element]
                    if (seasons.isNotEmpty()) {
                        layoutSheetSeriesSection.visibility = View.VISIBLE
                        // Starts on the clamped index. Taps go to the season listener, which
                        // receives the shared holders.
                        rvSheetSeasons.adapter = StructuredSeasonAdapter(
                            seasons,
                            selectedSeasonIdx.element,
                            BindMediaToSheetSeasonSelected(
                                selectedSeasonIdx, seasons, activity, selectedSeason, layoutSheetAudioSection,
                                viewAudioActivePill, layoutAudioTabsContainer, layoutSheetQualitySection,
                                viewQualityActivePill, layoutQualityTabsContainer, viewFilterDivider, btnSheetDownloadAll,
                                rvSheetItems, updateFilterDivider, isDownloadMode, tvSheetDownloadAllText, targetMovieId,
                                dialog, details
                            )
                        )
                    } else {
                        layoutSheetSeriesSection.visibility = View.GONE
                    }

                    // The first build of audio tabs, resolution tabs and episodes for the starting
                    // season.
                    bindMediaToSheetUpdateSheetUI(
                        selectedSeason,
                        layoutSheetAudioSection,
                        viewAudioActivePill,
                        layoutAudioTabsContainer,
                        layoutSheetQualitySection,
                        viewQualityActivePill,
                        layoutQualityTabsContainer,
                        viewFilterDivider,
                        btnSheetDownloadAll,
                        rvSheetItems,
                        activity,
                        updateFilterDivider,
                        isDownloadMode,
                        tvSheetDownloadAllText,
                        targetMovieId,
                        dialog,
                        details
                    )
                }

                // Movie with audio variants: audio tabs above a quality list. There are no season
                // chips, resolution tabs or download-all button.
                !details.structuredMovie.isNullOrEmpty() -> {
                    updateHeaderTitle(activity, isDownloadMode, ivSheetModeIcon, tvSheetModeTitle, details.title, false)
                    layoutSheetSeriesSection.visibility = View.GONE
                    layoutSheetQualitySection.visibility = View.GONE
                    btnSheetDownloadAll.visibility = View.GONE
                    tvSheetEmptyNotice.visibility = View.GONE
                    layoutSheetLoading.visibility = View.GONE
                    rvSheetItems.layoutManager = LinearLayoutManager(activity)

                    val tracks = details.structuredMovie
                    // Fall back to the first track when the saved type isn't available
                    val selectedMovieAudioIdx = Ref.IntRef()
                    // Picks the variant matching the saved type, without regard to case. Index 0
                    // when none matches or nothing was saved.
                    selectedMovieAudioIdx.element = tracks.indexOfFirst { it.type.equals(activity.savedAudioTrackType, ignoreCase = true) }
                        .takeIf { it >= 0 } ?: 0
                    // Shared with the audio listener, which replaces it on a tab change.
                    val selectedMovieAudio = Ref.ObjectRef<StructuredMovieAudio>()
                    selectedMovieAudio.element = tracks[selectedMovieAudioIdx.element]
                    // The first pick becomes the saved preference, so later openings pick the same
                    // type.
                    if (activity.savedAudioTrackType == null) {
                        activity.savedAudioTrackType = selectedMovieAudio.element.type
                    }

                    if (tracks.isNotEmpty()) {
                        // Each variant is classed as dubbed, subtitled or original from its type
                        // or label. Dubbed is checked first.
                        val audioItems = tracks.map {
                            val typeLower = it.type.lowercase()
                            // A type containing "dub", or a label containing the Persian word for
                            // dubbed, counts as dubbed.
                            val isDub = typeLower.contains("dub") || (it.label?.contains("دوبله") == true)
                            val isSub = typeLower.contains("sub") || (it.label?.contains("زیرنویس") == true)
                            // The pill colour per class, as opaque ARGB values.
                            val colorInt = when {
                                isDub -> 0xFFFF3B5C.toInt()
                                isSub -> 0xFF10B981.toInt()
                                else -> 0xFF3B82F6.toInt()
                            }
                            val bgRes = when {
                                isDub -> R.drawable.bg_segmented_tab_dub
                                isSub -> R.drawable.bg_segmented_tab_sub
                                else -> R.drawable.bg_segmented_tab_original
                            }
                            val iconRes = when {
                                isDub -> R.drawable.ic_solar_microphone
                                isSub -> R.drawable.ic_solar_subtitles
                                else -> R.drawable.ic_solar_audio
                            }
                            // A variant without a label gets a default text for its class. The
                            // variant itself rides along as the tab's tag.
                            SegmentedRadioItem(it.label ?: (if (isDub) "دوبله فارسی" else if (isSub) "زیرنویس" else "زبان اصلی"), iconRes, bgRes, colorInt, it)
                        }
                        // The audio listener receives every holder and view it needs to rebind the
                        // quality list when the tab changes.
                        activity.setupSlidingSegmentedRadio(
                            layoutSheetAudioSection, viewAudioActivePill, layoutAudioTabsContainer, audioItems, selectedMovieAudioIdx.element,
                            BindMediaToSheetAudioSelected(
                                selectedMovieAudioIdx, tracks, activity, selectedMovieAudio, rvSheetItems, isDownloadMode,
                                targetMovieId, dialog, maxExpandedHeight, initialPeekHeight, sheetView,
                                layoutSheetListContainer, details
                            )
                        )
                    } else {
                        layoutSheetAudioSection.visibility = View.GONE
                        viewAudioActivePill.reset()
                        layoutAudioTabsContainer.removeAllViews()
                    }

                    // The qualities of the starting variant fill the list.
                    bindMovieQualities(
                        rvSheetItems,
                        isDownloadMode,
                        selectedMovieAudio,
                        targetMovieId,
                        dialog,
                        maxExpandedHeight,
                        initialPeekHeight,
                        sheetView,
                        layoutSheetListContainer,
                        activity,
                        details,
                        selectedMovieAudio.element.qualities
                    )
                }

                // Plain movie qualities: one list with no selectors.
                !details.movieQualities.isNullOrEmpty() -> {
                    updateHeaderTitle(activity, isDownloadMode, ivSheetModeIcon, tvSheetModeTitle, details.title, false)
                    layoutSheetSeriesSection.visibility = View.GONE
                    layoutSheetAudioSection.visibility = View.GONE
                    layoutSheetQualitySection.visibility = View.GONE
                    btnSheetDownloadAll.visibility = View.GONE
                    tvSheetEmptyNotice.visibility = View.GONE
                    layoutSheetLoading.visibility = View.GONE
                    // More than three rows use the fixed-height scrolling layout. Shorter lists
                    // wrap their content.
                    activity.setupSheetScrolling(dialog, maxExpandedHeight, initialPeekHeight, sheetView, layoutSheetListContainer, rvSheetItems, details.movieQualities.size > 3)
                    rvSheetItems.layoutManager = LinearLayoutManager(activity)
                    // Plain movie qualities carry no audio type, so audio badges come only from
                    // quality names.
                    rvSheetItems.adapter = MovieQualityAdapter(
                        details.movieQualities,
                        isDownloadMode,
                        targetMovieId = targetMovieId,
                        onAction = BindMediaToSheetQualitySelected(isDownloadMode, activity, details, dialog)
                    )
                }

                // Season map: season chips over plain episode rows, with no audio or resolution
                // tabs.
                !details.seriesSeasons.isNullOrEmpty() -> {
                    updateHeaderTitle(activity, isDownloadMode, ivSheetModeIcon, tvSheetModeTitle, details.title, true)
                    layoutSheetSeriesSection.visibility = View.VISIBLE
                    layoutSheetAudioSection.visibility = View.GONE
                    layoutSheetQualitySection.visibility = View.GONE
                    btnSheetDownloadAll.visibility = View.GONE
                    tvSheetEmptyNotice.visibility = View.GONE
                    layoutSheetLoading.visibility = View.GONE
                    // Always the fixed-height layout, like structured series.
                    activity.setupSheetScrolling(dialog, maxExpandedHeight, initialPeekHeight, sheetView, layoutSheetListContainer, rvSheetItems, true)

                    // Seasons appear in the map's iteration order. The click maps back into this
                    // same list.
                    val seasons = details.seriesSeasons.values.toList()
                    // Horizontal season chips above a vertical episode list.
                    rvSheetSeasons.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                    rvSheetItems.layoutManager = LinearLayoutManager(activity)
                    // SeasonAdapter always starts with its first chip selected, which matches the
                    // first season bound below.
                    rvSheetSeasons.adapter = SeasonAdapter(
                        seasons,
                        BindMediaToSheetSeasonItemSelected(seasons, activity, rvSheetItems, isDownloadMode, targetMovieId, details, dialog)
                    )

                    // Binds the first season's episodes. Its number comes from the label, or 1
                    // when the label has none.
                    seasons.firstOrNull()?.let {
                        bindSheetEpisodes(
                            rvSheetItems,
                            isDownloadMode,
                            targetMovieId,
                            activity,
                            details,
                            dialog,
                            activity.parseSeasonNumber(it.label) ?: 1,
                            it.episodes
                        )
                    }
                }

                else -> {
                    // No usable data: only the empty notice shows.
                    layoutSheetLoading.visibility = View.GONE
                    layoutSheetSeriesSection.visibility = View.GONE
                    layoutSheetAudioSection.visibility = View.GONE
                    layoutSheetQualitySection.visibility = View.GONE
                    btnSheetDownloadAll.visibility = View.GONE
                    tvSheetEmptyNotice.visibility = View.VISIBLE
                }
            }
        }

        /**
         * Sets the dialog's icon and the title line from mode and type, for example the Persian
         * "download series" phrase followed by the title.
         */
        internal fun updateHeaderTitle(
            activity: DetailActivity,
            isDownloadMode: Boolean,
            ivSheetModeIcon: ImageView?,
            tvSheetModeTitle: TextView?,
            titleFromApi: String?,
            isSeriesSheet: Boolean
        ) {
            // The title falls back from the API title to the item title to the header text. An
            // empty string is the last resort.
            val rawTitle = titleFromApi ?: activity.movieItem?.title ?: activity.tvTitle.text?.toString() ?: ""
            val cleanedTitle = rawTitle.trim()
            
            // The download icon and wording in download mode, the play icon and wording otherwise.
            if (isDownloadMode) {
                ivSheetModeIcon?.setImageResource(R.drawable.ic_download_vector)
                tvSheetModeTitle?.text = if (isSeriesSheet) "دانلود سریال $cleanedTitle" else "دانلود فیلم $cleanedTitle"
            } else {
                ivSheetModeIcon?.setImageResource(R.drawable.ic_play_outline)
                tvSheetModeTitle?.text = if (isSeriesSheet) "پخش سریال $cleanedTitle" else "پخش فیلم $cleanedTitle"
            }
        }

        /**
         * Rebuilds the audio tabs for the selected season, then hands off to
         * updateQualitiesAndEpisodes for the resolution tabs and the episode list.
         */
        internal fun bindMediaToSheetUpdateSheetUI(
            selectedSeason: Ref.ObjectRef<StructuredSeason?>,
            layoutSheetAudioSection: View,
            viewAudioActivePill: SegmentedSlidingPillView,
            layoutAudioTabsContainer: LinearLayout,
            layoutSheetQualitySection: View,
            viewQualityActivePill: SegmentedSlidingPillView,
            layoutQualityTabsContainer: LinearLayout,
            viewFilterDivider: View?,
            btnSheetDownloadAll: View,
            rvSheetItems: RecyclerView,
            activity: DetailActivity,
            updateFilterDivider: () -> Unit,
            isDownloadMode: Boolean,
            tvSheetDownloadAllText: TextView,
            targetMovieId: Int,
            dialog: BottomSheetDialog,
            details: MovieDetails
        ) {
            // Read from the shared holder, so it reflects the latest season choice.
            val tracks = selectedSeason.element?.audioTracks
            // A season with no audio tracks clears both selectors and the list, then returns.
            // updateFilterDivider is not called on this path.
            if (tracks.isNullOrEmpty()) {
                // No audio tracks: hide the selectors and clear the list
                layoutSheetAudioSection.visibility = View.GONE
                viewAudioActivePill.reset()
                layoutAudioTabsContainer.removeAllViews()

                layoutSheetQualitySection.visibility = View.GONE
                viewQualityActivePill.reset()
                layoutQualityTabsContainer.removeAllViews()

                viewFilterDivider?.visibility = View.GONE
                btnSheetDownloadAll.visibility = View.GONE
                rvSheetItems.adapter = null
                return
            }

            // A new holder per season build. The audio listener receives it along with the
            // selected track holder.
            val selectedAudioIdx = Ref.IntRef()
            // Matches the saved type without regard to case. Index 0 when none matches.
            selectedAudioIdx.element = tracks.indexOfFirst { it.type.equals(activity.savedAudioTrackType, ignoreCase = true) }
                .takeIf { it >= 0 } ?: 0
            val selectedAudio = Ref.ObjectRef<StructuredAudioTrack>()
            selectedAudio.element = tracks[selectedAudioIdx.element]
            // The first pick becomes the saved preference, so every season starts on the same
            // audio type.
            if (activity.savedAudioTrackType == null) {
                activity.savedAudioTrackType = selectedAudio.element.type
            }

            if (tracks.isNotEmpty()) {
                // The same class, colour, background and icon rules as the movie audio tabs.
                val audioItems = tracks.map {
                    val typeLower = it.type.lowercase()
                    val isDub = typeLower.contains("dub") || (it.label?.contains("دوبله") == true)
                    val isSub = typeLower.contains("sub") || (it.label?.contains("زیرنویس") == true)
                    
                    val colorInt = when {
                        isDub -> 0xFFFF3B5C.toInt() // Rose
                        isSub -> 0xFF10B981.toInt() // Green
                        else -> 0xFF3B82F6.toInt() // Blue
                    }

                    val bgRes = when {
                        isDub -> R.drawable.bg_segmented_tab_dub
                        isSub -> R.drawable.bg_segmented_tab_sub
                        else -> R.drawable.bg_segmented_tab_original
                    }

                    val iconRes = when {
                        isDub -> R.drawable.ic_solar_microphone
                        isSub -> R.drawable.ic_solar_subtitles
                        else -> R.drawable.ic_solar_audio
                    }

                    SegmentedRadioItem(it.label ?: (if (isDub) "دوبله فارسی" else if (isSub) "زیرنویس" else "زبان اصلی"), iconRes, bgRes, colorInt, it)
                }
                // Reuses the existing tab views when the new season's tracks have the same titles
                // and icons.
                activity.setupSlidingSegmentedRadio(
                    layoutSheetAudioSection, viewAudioActivePill, layoutAudioTabsContainer, audioItems, selectedAudioIdx.element,
                    AudioTrackSelectionListener(
                        tracks, activity, selectedAudioIdx, selectedAudio, selectedSeason, layoutSheetQualitySection,
                        viewQualityActivePill, layoutQualityTabsContainer, updateFilterDivider, isDownloadMode,
                        btnSheetDownloadAll, tvSheetDownloadAllText, rvSheetItems, targetMovieId, dialog, details
                    )
                )
            } else {
                layoutSheetAudioSection.visibility = View.GONE
                viewAudioActivePill.reset()
                layoutAudioTabsContainer.removeAllViews()
            }
            // Runs after the audio row's visibility is final.
            updateFilterDivider()

            // Builds the resolution tabs and episodes for the chosen track.
            updateQualitiesAndEpisodes(
                selectedSeason,
                selectedAudio,
                activity,
                layoutSheetQualitySection,
                viewQualityActivePill,
                layoutQualityTabsContainer,
                updateFilterDivider,
                isDownloadMode,
                btnSheetDownloadAll,
                tvSheetDownloadAllText,
                rvSheetItems,
                targetMovieId,
                dialog,
                details
            )
        }

        /**
         * Collects the distinct resolutions in the selected track, builds resolution tabs for
         * them, and renders the episodes for the chosen one. Does nothing when no season is
         * selected.
         */
        internal fun updateQualitiesAndEpisodes(
            selectedSeason: Ref.ObjectRef<StructuredSeason?>,
            selectedAudio: Ref.ObjectRef<StructuredAudioTrack>,
            activity: DetailActivity,
            layoutSheetQualitySection: View,
            viewQualityActivePill: SegmentedSlidingPillView,
            layoutQualityTabsContainer: LinearLayout,
            updateFilterDivider: () -> Unit,
            isDownloadMode: Boolean,
            btnSheetDownloadAll: View,
            tvSheetDownloadAllText: TextView,
            rvSheetItems: RecyclerView,
            targetMovieId: Int,
            dialog: BottomSheetDialog,
            details: MovieDetails
        ) {
            // Structured seasons carry their own number, which is passed to the episode list and
            // watched checks.
            val seasonNumber = selectedSeason.element?.seasonNumber ?: return
            // The current track is read from the shared holder.
            val audioTrack = selectedAudio.element
            val episodes = audioTrack.episodes
            // Normalise each quality's resolution in place and collect the distinct ones, highest first
            val resolutions = episodes
                .flatMap { episode ->
                    episode.qualities.map { quality ->
                        val resolution = sanitizeResolution(quality)
                        quality.resolution = resolution
                        resolution
                    }
                }
                .distinct()
                .sortedWith(ResolutionRankComparator())
            
            // A holder for the index, so the resolution listener can update it.
            val selectedQualityIdx = Ref.IntRef()
            // Matches the saved resolution without regard to case. Falls back to the first
            // resolution in the sorted list.
            selectedQualityIdx.element = resolutions.indexOfFirst { it.equals(activity.savedQualityResolution, ignoreCase = true) }
                .takeIf { it >= 0 } ?: 0
            // The list is empty when the track's episodes carry no qualities. The selected resolution
            // is then null and is passed to renderEpisodesList as is.
            val selectedResolution = Ref.ObjectRef<String?>()
            selectedResolution.element = resolutions.getOrNull(selectedQualityIdx.element)
            // Only a real resolution is saved. An empty list leaves the preference unset.
            if (activity.savedQualityResolution == null && selectedResolution.element != null) {
                activity.savedQualityResolution = selectedResolution.element
            }

            // No resolutions means no resolution row. Episodes then fall back to each one's first
            // quality.
            if (resolutions.isNotEmpty()) {
                // Each tab gets a colour and background by height tier. The resolution string
                // itself is the tab's tag.
                val resItems = resolutions.map { res ->
                    val (colorInt, bgRes) = resolveResolutionAccentAndTabBg(res)
                    SegmentedRadioItem(res, null, bgRes, colorInt, res)
                }
                // The listener receives the episode list and track, so it can re-render the list
                // for a new resolution.
                activity.setupSlidingSegmentedRadio(
                    layoutSheetQualitySection, viewQualityActivePill, layoutQualityTabsContainer, resItems, selectedQualityIdx.element,
                    ResolutionSelectionListener(
                        resolutions, activity, selectedQualityIdx, selectedResolution, isDownloadMode, episodes,
                        btnSheetDownloadAll, tvSheetDownloadAllText, rvSheetItems, seasonNumber, audioTrack,
                        targetMovieId, dialog, details
                    )
                )
            } else {
                layoutSheetQualitySection.visibility = View.GONE
                viewQualityActivePill.reset()
                layoutQualityTabsContainer.removeAllViews()
            }

            // Runs after both rows have their final visibility.
            updateFilterDivider()

            // Reuses the current adapter when it already shows this exact season and track.
            renderEpisodesList(
                isDownloadMode,
                episodes,
                btnSheetDownloadAll,
                tvSheetDownloadAllText,
                rvSheetItems,
                seasonNumber,
                audioTrack,
                selectedResolution,
                targetMovieId,
                activity,
                dialog,
                details
            )
        }

        /**
         * The numeric height of a label, or 0 when none is found. For example, "4K" gives 2160,
         * "FHD" gives 1080 and "HD" gives 0.
         */
        internal fun resolutionRank(resolution: String): Int = extractResolutionNumber(resolution) ?: 0

        // Prefers an explicit resolution, then numbers found in the name or file name, then HD/SD keywords.
        private fun sanitizeResolution(item: QualityItem): String {
            // null stays null here, but an empty string stays empty.
            val resRaw = item.resolution?.trim()
            // A specific label such as "1080p" or "Full HD" is trusted as it is. Bare HD or SD is
            // refined from the names below.
            if (!resRaw.isNullOrEmpty() && !resRaw.equals("HD", ignoreCase = true) && !resRaw.equals("SD", ignoreCase = true)) {
                return resRaw
            }
            // For example, a resolution of "HD" with a name containing "1080p" gives "1080p".
            val nameRes = extractResolutionNumber(item.name)
            // Heights of 2160 or more are shown as "4K". Everything else gets a "p" suffix.
            if (nameRes != null) return if (nameRes >= 2160) "4K" else "${nameRes}p"
            val fileRes = extractResolutionNumber(item.fileName)
            if (fileRes != null) return if (fileRes >= 2160) "4K" else "${fileRes}p"
            // Only the file name is searched for the HD and SD keywords.
            val rawStr = (item.fileName ?: "").lowercase()
            // When nothing matches, the original value is kept, such as "HD". A null resolution
            // becomes "720p".
            return when {
                rawStr.contains(Regex("(?i)\\b(fhd)\\b")) -> "1080p"
                rawStr.contains(Regex("(?i)\\b(hd)\\b")) -> "720p"
                rawStr.contains(Regex("(?i)\\b(sd)\\b")) -> "480p"
                else -> resRaw ?: "720p"
            }
        }

        /**
         * Sets up the download-all button and the episode list for one season and track. The
         * current adapter is reused when the dataset matches, so changing resolution only re-binds
         * rows.
         */
        internal fun renderEpisodesList(
            isDownloadMode: Boolean,
            episodes: List<StructuredEpisode>,
            btnSheetDownloadAll: View,
            tvSheetDownloadAllText: TextView,
            rvSheetItems: RecyclerView,
            currentSeasonNumber: Int,
            currentAudio: StructuredAudioTrack,
            selectedResolution: Ref.ObjectRef<String?>,
            targetMovieId: Int,
            activity: DetailActivity,
            dialog: BottomSheetDialog,
            details: MovieDetails
        ) {
            // Only non-empty lists get the download-all button.
            val hasEpisodes = episodes.isNotEmpty()
            // The download-all button shows only in download mode and with at least one episode.
            if (isDownloadMode && hasEpisodes) {
                // The button text includes the episode count.
                btnSheetDownloadAll.visibility = View.VISIBLE
                tvSheetDownloadAllText.text = "دانلود یکجای تمام قسمت‌ها (${episodes.size} قسمت)"
                // The listener reads the resolution holder when tapped, so a later resolution
                // change applies to the batch.
                btnSheetDownloadAll.setOnClickListener {
                    onEpisodesDownloadClick(
                        activity, episodes, dialog, btnSheetDownloadAll, details, currentSeasonNumber,
                        currentAudio, targetMovieId, selectedResolution, it
                    )
                }
            } else {
                btnSheetDownloadAll.visibility = View.GONE
            }

            // A list that is showing something else, or nothing, returns null here.
            val existingAdapter = rvSheetItems.adapter as? StructuredEpisodeAdapter
            // The dataset comparison is a heuristic in StructuredEpisodeAdapter.isSameDataset.
            val isSameContext = existingAdapter != null && existingAdapter.isSameDataset(currentSeasonNumber, episodes, currentAudio)
            // Same season and track: only the preferred resolution changes, and the scroll
            // position is kept.
            if (isSameContext) {
                existingAdapter?.updateResolution(selectedResolution.element)
            } else {
                // A new adapter for a new season or track. The listener receives the season and
                // track for its play or download calls.
                rvSheetItems.adapter = StructuredEpisodeAdapter(
                    episodes,
                    selectedResolution.element,
                    isDownloadMode,
                    currentAudio,
                    targetMovieId,
                    currentSeasonNumber,
                    EpisodeSelectionListener(isDownloadMode, activity, details, currentSeasonNumber, currentAudio, dialog, episodes)
                )
            }
        }

        /**
         * Queues one download per episode in episode order. Each uses the quality matching the
         * selected resolution, or the episode's first quality. Files already completed on disk,
         * downloading or queued are skipped and counted. Premium profiles enqueue directly; other
         * profiles go through enqueueVerifiedBatch.
         */
        private fun onEpisodesDownloadClick(
            activity: DetailActivity,
            episodes: List<StructuredEpisode>,
            dialog: BottomSheetDialog,
            btnSheetDownloadAll: View,
            details: MovieDetails,
            seasonNumber: Int,
            currentAudio: StructuredAudioTrack,
            targetMovieId: Int,
            selectedResolution: Ref.ObjectRef<String?>,
            it: View
        ) {
            // A running access check blocks another batch.
            if (activity.isAccessCheckInProgress) return

            // Sorted by EpisodeNumberComparator, so the queue follows episode order rather than
            // list order.
            val selectedEpisodes = episodes.sortedWith(EpisodeNumberComparator())
            // Built first, then enqueued in one batch.
            val downloadsToQueue = mutableListOf<com.ralnemex.downloader.DownloadedItem>()

            // All files of the batch go to the same directory.
            val targetDir = AppDownloadManager.getDownloadDestinationDir(activity.applicationContext)
            // A counter the verified path can also read. It counts skipped episodes.
            val warningCount = Ref.IntRef()

            // Episodes without any quality are skipped and not counted.
            for (ep in selectedEpisodes) {
                // Falls back to the first quality when no resolution is selected or the episode
                // lacks it.
                val preferredQuality = ep.qualities.find { q ->
                    selectedResolution.element != null && q.resolution.equals(selectedResolution.element, ignoreCase = true)
                } ?: ep.qualities.firstOrNull()

                // Only episodes with a chosen quality can be queued.
                if (preferredQuality != null) {
                    // Matched by file id against the current download list.
                    val existingItem = AppDownloadManager.downloadsFlow.value.find { existing -> existing.fileId == preferredQuality.fileId }
                    // A completed download whose file still exists is not downloaded again.
                    if (existingItem != null && existingItem.status == DownloadStatus.COMPLETED && File(existingItem.localFilePath).exists()) {
                        warningCount.element++
                        continue
                    }
                    // Already active or waiting files are not queued twice.
                    if (existingItem != null && (existingItem.status == DownloadStatus.DOWNLOADING || existingItem.status == DownloadStatus.QUEUED)) {
                        warningCount.element++
                        continue
                    }

                    // File id, the current time and episode number make an id that is unique per
                    // batch. For example, file "f9" for episode 3 gives "f9_<time>_3".
                    val downloadId = "${preferredQuality.fileId}_${System.currentTimeMillis()}_${ep.number}"
                    // Characters other than Latin letters, digits, dots and hyphens become
                    // underscores. For example, "ep 01(1).mkv" becomes "ep_01_1_.mkv". The id
                    // prefix keeps names unique.
                    val uniqueName = "${downloadId}_${preferredQuality.fileName.replace(Regex("[^a-zA-Z0-9.-]"), "_")}"
                    val file = java.io.File(targetDir, uniqueName)
                    // Each record holds the title, season, episode, track type and movie id that
                    // the downloads screen and offline playback use.
                    downloadsToQueue.add(
                        com.ralnemex.downloader.DownloadedItem(
                            id = downloadId,
                            movieTitle = "${details.title} - فصل ${seasonNumber} - ${ep.title}",
                            qualityName = preferredQuality.resolution ?: preferredQuality.name,
                            posterUrl = details.posterUrl,
                            localFilePath = file.absolutePath,
                            fileId = preferredQuality.fileId,
                            fileName = preferredQuality.fileName,
                            episodeNumber = ep.number,
                            seasonNumber = seasonNumber,
                            audioTrackType = currentAudio.type,
                            movieId = targetMovieId
                        )
                    )
                }
            }

            // Every episode was skipped, so nothing new is queued and the dialog stays open.
            if (downloadsToQueue.isEmpty()) {
                Toast.makeText(activity, "تمام قسمت‌های این فصل قبلاً دانلود شده‌اند یا در صف دانلود هستند.", Toast.LENGTH_LONG).show()
                return
            }

            // The profile decides between the direct batch and the verified batch.
            if (UserProfileManager.getProfile(activity).isPremium) {
                // The true argument goes with the premium path.
                AppDownloadManager.enqueueBatch(activity.applicationContext, downloadsToQueue, true)
                // The message mentions the skipped count only when some episodes were skipped.
                val message = if (warningCount.element > 0) {
                    "${downloadsToQueue.size} قسمت جدید به صف دانلود اضافه شدند (${warningCount.element} قسمت از قبل دانلود یا در صف نادیده گرفته شد)"
                } else {
                    "${downloadsToQueue.size} قسمت به ترتیب در صف دانلود قرار گرفتند"
                }
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                // The dialog closes only after the premium batch. The verified path handles its
                // own ending.
                dialog.dismiss()
            } else {
                // Non-premium episodes are checked with the server and only the allowed ones are
                // enqueued, in a coroutine. The button stays disabled until it finishes.
                activity.isAccessCheckInProgress = true
                btnSheetDownloadAll.isEnabled = false
                activity.lifecycleScope.launch {
                    activity.enqueueVerifiedBatch(downloadsToQueue, targetMovieId, warningCount, dialog, btnSheetDownloadAll)
                }
            }
        }

        /**
         * Sizes the sheet for the given quality list and binds a MovieQualityAdapter. The selected
         * audio variant's type and label feed the audio badges.
         */
        internal fun bindMovieQualities(
            rvSheetItems: RecyclerView,
            isDownloadMode: Boolean,
            selectedMovieAudio: Ref.ObjectRef<StructuredMovieAudio>,
            targetMovieId: Int,
            dialog: BottomSheetDialog,
            maxExpandedHeight: Int,
            initialPeekHeight: Int,
            sheetView: View,
            layoutSheetListContainer: View,
            activity: DetailActivity,
            details: MovieDetails,
            qualities: List<QualityItem>
        ) {
            // More than three rows use the fixed-height scrolling layout.
            activity.setupSheetScrolling(
                dialog,
                maxExpandedHeight,
                initialPeekHeight,
                sheetView,
                layoutSheetListContainer,
                rvSheetItems,
                qualities.size > 3
            )
            // The type and label are read now. A later tab change rebinds through this function
            // again.
            rvSheetItems.adapter = MovieQualityAdapter(
                qualities,
                isDownloadMode,
                selectedMovieAudio.element.type,
                selectedMovieAudio.element.label,
                targetMovieId,
                BindMovieQualitiesQualitySelected(isDownloadMode, activity, details, selectedMovieAudio, dialog, qualities)
            )
        }

        /**
         * Binds plain season-map episodes to an EpisodeAdapter. seasonNum may be null, and then
         * watched checks receive null.
         */
        internal fun bindSheetEpisodes(
            rvSheetItems: RecyclerView,
            isDownloadMode: Boolean,
            targetMovieId: Int,
            activity: DetailActivity,
            details: MovieDetails,
            dialog: BottomSheetDialog,
            seasonNum: Int?,
            episodes: List<QualityItem>
        ) {
            // The listener receives the season number so it can play or download the tapped
            // episode.
            rvSheetItems.adapter = EpisodeAdapter(
                episodes,
                isDownloadMode,
                targetMovieId,
                seasonNum,
                SheetEpisodeSelectionListener(isDownloadMode, activity, details, seasonNum, dialog)
            )
        }

        /**
         * Returns a video height found in free text, or null. Named forms are checked from highest
         * to lowest, with lookarounds so that digits or letters next to a token block it. After
         * that, any other standalone number of three or four digits between 144 and 4320 counts.
         */
        fun extractResolutionNumber(text: String?): Int? {
            // Blank and null text give null.
            if (text.isNullOrBlank()) return null
            // Lowercased, so "4K", "UHD" and "FHD" match the lowercase patterns.
            val clean = text.lowercase()
            
            // "4k" and "uhd" must stand apart from letters and digits. For example, "4kids" does
            // not match.
            if (clean.contains(Regex("(?<![a-z0-9])(4k|uhd)(?![a-z0-9])")) || clean.contains(
                    Regex("(?<!\\d)2160p?(?!\\d)")
                )
            ) return 2160
            // 1440 and "2k" both count as 1440.
            if (clean.contains(Regex("(?<!\\d)1440p?(?!\\d)")) || clean.contains(
                    Regex("(?<![a-z0-9])2k(?![a-z0-9])")
                )
            ) return 1440
            if (clean.contains(Regex("(?<!\\d)1080p?(?!\\d)")) || clean.contains(
                    Regex("(?<![a-z0-9])fhd(?![a-z0-9])")
                )
            ) return 1080
            // A trailing "p" is optional. For example, "720" and "720p" both match, but "7200"
            // does not.
            if (clean.contains(Regex("(?<!\\d)720p?(?!\\d)"))) return 720
            if (clean.contains(Regex("(?<!\\d)576p?(?!\\d)"))) return 576
            if (clean.contains(Regex("(?<!\\d)540p?(?!\\d)"))) return 540
            if (clean.contains(Regex("(?<!\\d)480p?(?!\\d)"))) return 480
            if (clean.contains(Regex("(?<!\\d)360p?(?!\\d)"))) return 360
            if (clean.contains(Regex("(?<!\\d)240p?(?!\\d)"))) return 240
            
            // Only the first three- or four-digit run is tried, with no digits on either side.
            val numMatch = Regex("(?<!\\d)(\\d{3,4})p?(?!\\d)").find(clean)
            val num = numMatch?.groupValues?.getOrNull(1)?.toIntOrNull()
            // A number outside the range, such as 100 or 5000, is not treated as a height.
            if (num in 144..4320) return num
            
            // null lets callers apply their own default.
            return null
        }

        /**
         * Maps a resolution label to a pill colour and a tab background by height tier. Labels
         * with no height count as 720.
         */
        fun resolveResolutionAccentAndTabBg(resStr: String?): Pair<Int, Int> {
            // For example, "HD" has no number and falls into the 720 tier.
            val height = extractResolutionNumber(resStr) ?: 720
            // Tiers are above 1080, exactly 1080, 720 to 1079, 480 to 719, and lower.
            return when {
                height > 1080 -> Pair(0xFFEF4444.toInt(), R.drawable.bg_segmented_tab_q4k)
                height == 1080 -> Pair(0xFFF59E0B.toInt(), R.drawable.bg_segmented_tab_q1080)
                height >= 720 -> Pair(0xFF8B5CF6.toInt(), R.drawable.bg_segmented_tab_q720)
                height >= 480 -> Pair(0xFF06B6D4.toInt(), R.drawable.bg_segmented_tab_q480)
                else -> Pair(0xFF64748B.toInt(), R.drawable.bg_segmented_tab_qlow)
            }
        }

        /**
         * Gives a quality card a rounded gradient background tinted by its resolution tier, with a
         * thin border in the same tint.
         */
        fun applyQualityCardBackground(cardView: android.view.View, resolutionStr: String?, name: String?) {
            // The label is first turned into display text, such as "1080p" or "4K", and then into
            // the tier's accent colour.
            val accentColor = resolveResolutionAccentAndTabBg(resolveResolutionStyling(name, resolutionStr).first).first
            
            val bgStart = androidx.core.graphics.ColorUtils.setAlphaComponent(accentColor, 32) // 12.5% alpha
            val bgEnd = androidx.core.graphics.ColorUtils.setAlphaComponent(accentColor, 12)   // 4.7% alpha
            val bgSolid = android.graphics.Color.parseColor("#151E2B")                       // Dark slate background
            val strokeColor = androidx.core.graphics.ColorUtils.setAlphaComponent(accentColor, 55) // Subtle glowing border
            
            val density = cardView.context.resources.displayMetrics.density
            
            // Four colour stops from left to right, so the tint covers the first half and the card
            // is solid after that.
            val gradient = android.graphics.drawable.GradientDrawable(
                android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(bgStart, bgEnd, bgSolid, bgSolid) // Solid past fade gradient
            ).apply {
                cornerRadius = 14f * density
                setStroke((1f * density).toInt(), strokeColor)
            }
            // Replaces the card's whole background on every bind.
            cardView.background = gradient
        }

        /**
         * Returns the display text, pill background and text colour for a resolution. The height
         * comes from the resolution first, then from the name, then the 720 default.
         */
        fun resolveResolutionStyling(name: String?, resStr: String?): Triple<String, Int, Int> {
            // For example, a resolution of "HD" with a name containing "1080p" gives 1080.
            val height = extractResolutionNumber(resStr) ?: extractResolutionNumber(name) ?: 720
            // Heights of 2160 and above show as "4K", others as the number plus "p".
            val displayText = if (height >= 2160) "4K" else "${height}p"
            // 1440 is in the top tier but still shows as "1440p".
            return when {
                height > 1080 -> Triple(displayText, R.drawable.tag_pill_res_4k, android.graphics.Color.parseColor("#FCA5A5"))
                // The 1080 tier always shows the fixed text "1080p".
                height == 1080 -> Triple("1080p", R.drawable.tag_pill_res_1080, android.graphics.Color.parseColor("#FCD34D"))
                height >= 720 -> Triple(displayText, R.drawable.tag_pill_res_720, android.graphics.Color.parseColor("#C4B5FD"))
                height >= 480 -> Triple(displayText, R.drawable.tag_pill_res_480, android.graphics.Color.parseColor("#22D3EE"))
                else -> Triple(displayText, R.drawable.tag_pill_res_low, android.graphics.Color.parseColor("#CBD5E1"))
            }
        }

        /**
         * Picks an audio badge from the track type, label and name together. Dubbed wins over
         * everything else. Subtitled applies unless a "no subtitles" phrase is present. The
         * original-language badge applies to that phrase or to an original keyword. Returns null
         * otherwise.
         */
        fun resolveAudioBadgeInfo(audioTrackType: String?, label: String?, name: String?): Pair<String, Int>? {
            // Missing parts become empty strings, so any mix of null inputs still works.
            val combined = ((audioTrackType ?: "") + " " + (label ?: "") + " " + (name ?: "")).lowercase()

            // Several spellings of "no subtitles" are listed, including Arabic letter forms.
            val isNoSub = combined.contains("بدون زیرنویس") || combined.contains("بدو زیرنویس") || combined.contains("بدون زيرنويس")

            // The first true branch wins, so a text that is both dubbed and subtitled shows as
            // dubbed.
            when {
                // "dub" also matches inside words such as "dubbed".
                combined.contains("dub") || combined.contains("دوبله") -> {
                    return Pair("دوبله", R.drawable.tag_pill_audio_dub)
                }
                // The no-subtitle check keeps phrases that merely contain the subtitle word from
                // counting as subtitled.
                !isNoSub && (
                    combined.contains("sub") || 
                    combined.contains("زیرنویس") || 
                    combined.contains("زيرنويس") || 
                    combined.contains("softsub") ||
                    combined.contains("سافت ساب")
                ) -> {
                    return Pair("زیرنویس", R.drawable.tag_pill_audio_sub)
                }
                // The original-language badge reuses the subtitled pill background.
                isNoSub ||
                combined.contains("original") || 
                combined.contains("اصلی") -> {
                    return Pair("زبان اصلی", R.drawable.tag_pill_audio_sub)
                }
            }
            // No keyword means no audio badge.
            return null
        }

        // Helpers that pull quality and extra notes (such as dubbing, censorship, resolution and codec
        // tags) out of a release title and join the collected tags into one display string.
        private fun dubbedCountReplacer(seenTagKeys: MutableSet<String>, extraNotes: MutableList<String>): (MatchResult) -> CharSequence {
            // Builds the replacement function for digit dubbing counts. It records the count as a
            // tag and removes the match.
            return { m: MatchResult ->
                val count = m.groupValues[1]
                // The label shows the count in Persian digits, while the key uses the ASCII
                // digits. For example, a count of 2 shows ۲ in the label.
                val label = "${toFaDigits(count)} دوبله"
                // The key matches the one the word-count replacer builds from the same words, so
                // the same count in digits and in words should give one tag.
                addTag(seenTagKeys, extraNotes, label, "مولتی دوبله $count")
                " "
            }
        }

        private fun dubbedWordReplacer(seenTagKeys: MutableSet<String>, extraNotes: MutableList<String>): (MatchResult) -> CharSequence {
            return { m: MatchResult ->
                val word = m.groupValues[1]
                // The number word stays as written in the label. The key is built the same way as
                // for the digit count.
                addTag(seenTagKeys, extraNotes, "$word دوبله", "مولتی دوبله $word")
                " "
            }
        }

        private fun dubbedSeriesReplacer(seenTagKeys: MutableSet<String>, extraNotes: MutableList<String>): (MatchResult) -> CharSequence {
            return { m: MatchResult ->
                val label = m.groupValues[0].replace(Regex("\\s+"), " ").trim()
                // The whole matched phrase, with spaces collapsed, is both label and key.
                addTag(seenTagKeys, extraNotes, label)
                " "
            }
        }

        private fun serverReplacer(seenTagKeys: MutableSet<String>, extraNotes: MutableList<String>): (MatchResult) -> CharSequence {
            return { m: MatchResult ->
                val server = m.groupValues[1].trim()
                // The server number is shown in Persian digits, with the ASCII form as the key.
                val serverFa = toFaDigits(server)
                // The label and the key differ only in their digits, so the same server number
                // gives one tag.
                addTag(
                    seenTagKeys,
                    extraNotes,
                    "سرور $serverFa",
                    "سرور $server",
                )
                " "
            }
        }

        private fun partReplacer(seenTagKeys: MutableSet<String>, extraNotes: MutableList<String>): (MatchResult) -> CharSequence {
            return { m: MatchResult ->
                val partNumber = m.groupValues[2].trim()
                // Uses the second group, which is the number after a part word such as "part 2".
                val partNumberFa = toFaDigits(partNumber)
                addTag(
                    seenTagKeys,
                    extraNotes,
                    "قسمت $partNumberFa",
                    "قسمت $partNumber",
                )
                " "
            }
        }

        /**
         * Adds a tag once. Labels are cleaned of separators and dropped when shorter than two
         * characters. Duplicates are detected by a lowercased key without spaces or zero-width
         * joiners, and the first label for a key is kept.
         */
        private fun addTag(
            seenTagKeys: MutableSet<String>,
            extraNotes: MutableList<String>,
            label: String,
            key: String = label,
        ) {
            // Collapses whitespace, then trims dashes, bullets, slashes, colons, commas, dots and
            // brackets from both ends.
            val cleanLabel = label.replace(Regex("\\s+"), " ")
                .trim(' ', '-', '–', '—', '•', '|', '/', '\\', ':', '،', ',', '.', '(', ')', '[', ']')
            // Fragments such as a lone letter left after trimming are ignored.
            if (cleanLabel.length < 2) return
            // For example, "Full HD" and "fullhd" give the same key.
            val normalizedKey = key.lowercase().replace("\u200C", "").replace(" ", "")
            // Set.add returns false for a key already seen, so later duplicates are dropped.
            if (seenTagKeys.add(normalizedKey)) {
                extraNotes += cleanLabel
            }
        }

        /**
         * Pulls release notes out of a quality or episode name, such as multi-dub counts, dub
         * sources, censorship, cam, Full HD, Blu-ray, server, revised, two-hour, 3D, parts, x265
         * and 10bit. Each recognised piece becomes a tag and is replaced by a space. Resolutions,
         * sizes, language words and filler are removed. Any readable leftover becomes one more
         * tag. At most four tags are returned, joined with bullets, or null when there are none.
         */
        fun extractQualityExtraNote(rawText: String?, isMovie: Boolean): String? {
            // Blank and null names have no notes.
            if (rawText.isNullOrBlank()) return null

            // Tag keys and labels shared by all the replacers for this one call.
            val seenTagKeys = mutableSetOf<String>()
            val extraNotes = mutableListOf<String>()
            var working = rawText.trim()
                .replace('ي', 'ی')
                .replace('ك', 'ک')
                // Persian digits to ASCII digits
                .map { c -> if (c in '\u06F0'..'\u06F9') c - 1728 else c }
                .joinToString("")

            // Digit counts from 2 to 9 before the dubbing word. The lookbehind stops sizes such as
            // "1x2" from matching.
            working = working.replace(
                Regex("(?:[\\(\\[]\\s*)?(?<![\\dxX])([2-9])\\s*دوبله(?:\\s*[\\)\\]])?"),
                dubbedCountReplacer(seenTagKeys, extraNotes),
            )
            // The same for counts written as words.
            working = working.replace(
                Regex("(?:[\\(\\[]\\s*)?(دو|سه|چهار)\\s*دوبله(?:\\s*[\\)\\]])?"),
                dubbedWordReplacer(seenTagKeys, extraNotes),
            )
            // Named dubbing sources become tags before the generic dubbing word is removed below.
            working = working.replace(
                Regex(
                    "دوبله(?:\\s*فارسی)?\\s+(سورن|کوالیما|نماوا|فیلیمو|گپ\\s*فیلم|صدا\\s*و\\s*سیما|صداوسیما|موسسه|آواژه|کلاسیک|قدیمی|جدید|اختصاصی)",
                ),
                dubbedSeriesReplacer(seenTagKeys, extraNotes),
            )
            // The "without censorship" form is checked first, so an uncensored file is never
            // tagged as censored. Both forms share one key.
            if (working.contains(Regex("بدون\\s*سانسور|غیر\\s*سانسور"))) {
                addTag(seenTagKeys, extraNotes, "بدون سانسور", "censorship")
                working = working.replace(Regex("بدون\\s*سانسور|غیر\\s*سانسور"), " ")
            } else if (working.contains(Regex("سانسور(?:\\s*شده)?"))) {
                // Only reached when no uncensored form is present.
                addTag(seenTagKeys, extraNotes, "سانسور", "censorship")
                working = working.replace(Regex("سانسور(?:\\s*شده)?"), " ")
            }
            // Any cam token, or the Persian cam word, adds the cam-version tag.
            if (
                working.contains(Regex("""(?i)(?:^|[\s._\-\[\(])(cam|hdcam|camrip|telesync|hd-?ts|hdtc)(?:$|[\s._\-\]\)])|پرده"""))
            ) {
                // Latin and Persian cam words share the key "cam".
                addTag(seenTagKeys, extraNotes, "نسخه پرده‌ای", "cam")
                working = working.replace(Regex("""(?i)(?:نسخه\s*)?پرده(?:\s*ای|\s*‌ای)?|\b(cam|hdcam|camrip|telesync|hd-?ts|hdtc)\b"""), " ")
            }
            // Computed once, because HD alone counts as Full HD only next to a 1080 number.
            val has1080 = working.contains(Regex("(?<!\\d)1080p?(?!\\d)"))
            // An explicit "full hd" or "fullhd" always counts. A bare "hd" counts only when 1080
            // also appears.
            if (
                working.contains(Regex("(?i)\\bfull[\\s\\-]*hd\\b|\\bfullhd\\b")) ||
                (has1080 && working.contains(Regex("(?i)(?<![a-z0-9])hd(?![a-z0-9])")))
            ) {
                // The matched HD words are removed. The 1080 itself is removed later with the
                // other resolutions.
                addTag(seenTagKeys, extraNotes, "Full HD", "fullhd")
                working = working.replace(Regex("(?i)\\bfull[\\s\\-]*hd\\b|\\bfullhd\\b|(?<![a-z0-9])hd(?![a-z0-9])"), " ")
            }
            // Blu-ray spellings and rip names share one tag.
            if (working.contains(Regex("(?i)بلوری|\\bblu[\\s\\-]?ray\\b|\\bbdrip\\b|\\bbrrip\\b"))) {
                addTag(seenTagKeys, extraNotes, "بلوری", "bluray")
                working = working.replace(Regex("(?i)بلوری|\\bblu[\\s\\-]?ray\\b|\\bbdrip\\b|\\bbrrip\\b"), " ")
            }
            // Each server mention becomes a tag, with Persian digits in the label.
            working = working.replace(
                Regex("(?:[\\(\\[]\\s*)?سرور\\s*(\\d+)(?:\\s*[\\)\\]])?"),
                serverReplacer(seenTagKeys, extraNotes),
            )
            // The revised-version tag.
            if (working.contains(Regex("(?:نسخه\\s*)?اصلاحی"))) {
                addTag(seenTagKeys, extraNotes, "نسخه اصلاحی", "revised")
                working = working.replace(Regex("(?:نسخه\\s*)?اصلاحی"), " ")
            }
            // The two-hour tag, written with a digit or a word.
            if (working.contains(Regex("دوساعته|(?:دو|2)\\s*ساعته"))) {
                addTag(seenTagKeys, extraNotes, "دوساعته", "twohour")
                working = working.replace(Regex("دوساعته|(?:دو|2)\\s*ساعته"), " ")
            }
            // The Persian "three-dimensional" phrase and a standalone "3d" share one tag.
            if (working.contains(Regex("(?i)سه\\s*بعدی|(?<![a-z0-9])3d(?![a-z0-9])"))) {
                addTag(seenTagKeys, extraNotes, "3D", "3d")
                working = working.replace(Regex("(?i)سه\\s*بعدی|(?<![a-z0-9])3d(?![a-z0-9])"), " ")
            }
            // Movies keep part numbers as tags. Series names have their episode ranges and season
            // and episode markers stripped, because those already show in other columns.
            working = if (isMovie) {
                working.replace(
                    Regex("(?i)(قسمت|پارت|بخش|جلد|part)\\s*(\\d+)"),
                    partReplacer(seenTagKeys, extraNotes),
                )
            } else {
                // Removes ranges such as "1 to 8" or "3-5", then season and episode tokens such as
                // "S01E05", then leftover range words standing alone.
                working.replace(Regex("(?i)(?:قسمت\\s*)?\\d+\\s*(?:تا|الی|[-–—]|[,،و&+])\\s*\\d+"), " ")
                    .replace(Regex("(?i)(?:قسمت|فصل|episode|ep|season|s\\d+e\\d+|e\\d+|s\\d+)\\s*\\d*"), " ")
                    .replace(Regex("(?i)(?:^|\\s)(?:قسمت|فصل|تا|الی)(?=\\s|$)"), " ")
            }
            // x265, h.265, HEVC or a bare 265 all give one "x265" tag.
            if (working.contains(Regex("""(?i)x265|h\.?265|\bhevc\b|(?<!\d)265(?!\d)"""))) {
                addTag(seenTagKeys, extraNotes, "x265", "x265")
                working = working.replace(Regex("""(?i)x265|h\.?265|\bhevc\b|(?<!\d)265(?!\d)"""), " ")
            }
            // "10bit", "10 bit" and "10-bit" all give one "10bit" tag.
            if (working.contains(Regex("""(?i)\b10[\s\-]?bit\b"""))) {
                addTag(seenTagKeys, extraNotes, "10bit", "10bit")
                working = working.replace(Regex("""(?i)\b10[\s\-]?bit\b"""), " ")
            }
            // Resolution words are removed, because the resolution tag already shows them.
            working = working.replace(Regex("(?i)(?<![a-z0-9])(4k|2k|uhd|fhd|hd|sd)(?![a-z0-9])"), " ")
            // Resolution numbers are removed as well.
            working = working.replace(Regex("(?i)(?<!\\d)(2160|1440|1080|720|576|540|480|360|240)p?(?!\\d)"), " ")
            // File sizes in Latin or Persian units are removed, because the size tag shows them.
            working = working.replace(Regex("(?i)\\d+(?:\\.\\d+)?\\s*(gb|mb|گیگابایت|مگابایت|گیگ|مگ)\\b"), " ")
            // "No subtitles" and "original language" phrases belong to the audio badge, not to
            // this note.
            working = working.replace(
                Regex("بدون\\s*زیرنویس|بدو\\s*زیرنویس|زبان\\s*اصلی"),
                " ",
            )
            // Subtitle, dubbing and language words are removed for the same reason.
            working = working.replace(
                Regex(
                    "(?i)زیرنویس(?:\\s*چسبیده|\\s*فارسی)?|دوبله(?:\\s*فارسی)?|دوزبانه|دو\\s*زبانه|چسبیده|فارسی|\\b(?:subtitled?|dubbed?|farsi)\\b",
                ),
                " ",
            )
            // Generic words such as quality, direct link, download, file and online playback carry
            // no information here.
            working = working.replace(
                Regex("(?i)کیفیت|لینک\\s*مستقیم|دانلود|فایل|پخش\\s*آنلاین"),
                " ",
            )
            // Brackets and punctuation become spaces, so the leftover splits into clean tokens.
            working = working.replace(Regex("[\\[\\]\\(\\)\\{\\}\\-_•|/\\\\:،,.]+"), " ")
            // Whatever text remains after all removals.
            val normalizedExtra = working.replace(Regex("\\s+"), " ").trim()
            if (normalizedExtra.isNotBlank()) {
                // Filler words dropped from the ends of the leftover.
                val tokenJunk = setOf("با", "و", "به", "از", "در", "the", "p", "اصلی")
                // Single tokens that are not worth a tag on their own.
                val compareJunk = setOf("نسخه", "اصلی", "با", "و", "به", "از", "در", "the", "p", "عادی")
                // Blank pieces from repeated spaces are removed.
                val cleanedTokens = normalizedExtra.split(" ").filter { it.isNotBlank() }.toMutableList()
                // The first loop drops leading filler only. The second loop also drops leading
                // bare numbers.
                while (cleanedTokens.isNotEmpty() && cleanedTokens.first().lowercase() in tokenJunk) {
                    cleanedTokens.removeAt(0)
                }
                // Leading bare numbers are dropped, so a stray episode or index number does not
                // become a tag.
                while (cleanedTokens.isNotEmpty() && (
                        cleanedTokens.first().lowercase() in tokenJunk || cleanedTokens.first().matches(Regex("^\\d+$"))
                        )
                ) {
                    cleanedTokens.removeAt(0)
                }
                // Trailing filler, bare numbers and a dangling "version" word are dropped from the
                // end.
                while (cleanedTokens.isNotEmpty() && (
                        cleanedTokens.last().lowercase() in tokenJunk || cleanedTokens.last().matches(Regex("^\\d+$")) || cleanedTokens.last() == "نسخه"
                        )
                ) {
                    cleanedTokens.removeAt(cleanedTokens.lastIndex)
                }
                // The tokens that remain, joined back with single spaces.
                val blob = cleanedTokens.joinToString(" ")
                // The leftover is dropped when it is one junk word, only digits and spaces, or
                // shorter than two characters.
                if (
                    blob.isNotBlank() &&
                    !(cleanedTokens.size == 1 && compareJunk.contains(blob.lowercase())) &&
                    !blob.matches(Regex("^[\\d\\s]+$")) &&
                    blob.length >= 2
                ) {
                    // The leftover uses its own text as its key, so it cannot merge with a named
                    // tag.
                    addTag(seenTagKeys, extraNotes, blob)
                }
            }
            // Tags keep the order in which they were found. For example, "1080p x265 10bit" gives
            // "x265 • 10bit".
            return extraNotes.takeIf { it.isNotEmpty() }?.take(4)?.joinToString(" • ")
        }
        // ASCII digits to Persian digits
        private fun toFaDigits(s: String): String {
            // Shifts '0'..'9' by 1728 to U+06F0..U+06F9. All other characters are unchanged.
            return s.map { c -> if (c in '0'..'9') c + 1728 else c }
                .joinToString("")
        }

        /**
         * Smart file-size formatter.
         * Extracts size info from the raw string.
         * - GB: whole values stay whole, otherwise one decimal e.g. 1.8GB
         * - MB ≥ 1000 is converted to GB format e.g. 2.1GB
         * - MB < 1000: shows as integer e.g. 245MB
         * - A value above 50 without a GB unit is treated as MB
         * - Already in GB "2.1 GB" style: normalised to "2.1GB" (no space)
         */
        // هوشمندسازی فرمت حجم فایل
        fun formatFileSize(raw: String?): String {
            // Blank input gives an empty string, which the adapters treat as "hide the size tag".
            if (raw.isNullOrBlank()) return ""
            val clean = raw.trim()
            // Only the first number is read. For example, "1.5 GB" gives 1.5. A string without
            // digits is returned trimmed.
            val numMatch = Regex("([0-9]+(?:\\.[0-9]+)?)").find(clean) ?: return clean
            // A number that fails to parse also returns the trimmed text.
            val value = numMatch.value.toDoubleOrNull() ?: return clean

            // Unit checks run on lowercase text, so "GB" and "gb" are the same.
            val lower = clean.lowercase()
            // Detect unit from text
            val isGb = lower.contains("gb") || lower.contains("\u06af\u06cc\u06af\u0627\u0628\u0627\u06cc\u062a") || lower.contains("\u06af\u06cc\u06af")
            // The MB check uses the Latin unit and the escaped Persian unit words.
            val isMb = lower.contains("mb") || lower.contains("\u0645\u06af\u0627\u0628\u0627\u06cc\u062a") || lower.contains("\u0645\u06af")

            // No GB unit but value > 50 → treat as MB
            val treatAsMb = !isGb && value > 50

            // The GB check comes first, so a string that names both units counts as GB.
            return when {
                // For example, "2 GB" becomes "2GB" and "2.25 GB" becomes "2.3GB".
                isGb -> {
                    // Already GB, format cleanly
                    val formatted = if (value % 1.0 == 0.0) value.toInt().toString() else "%.1f".format(Locale.US, value)
                    "${formatted}GB"
                }
                // For example, "1536 MB" becomes 1536 / 1024 = 1.5, giving "1.5GB". "700" with no
                // unit becomes "700MB".
                isMb || treatAsMb -> {
                    // The switch to GB happens at 1000, while the division uses 1024. For example,
                    // "1000 MB" gives "1.0GB".
                    if (value >= 1000) {
                        val gb = value / 1024.0
                        val formatted = "%.1f".format(Locale.US, gb)
                        "${formatted}GB"
                    } else {
                        "${value.toInt()}MB"
                    }
                }
                else -> clean
            }
        }

    }

    /**
     * Chip list for series audio tracks that tracks the selection itself. A tap moves the
     * highlight, plays a bounce and reports the track.
     */
    class AudioTrackAdapter(
        private val audioTracks: List<StructuredAudioTrack>,
        private var selectedPosition: Int = 0,
        private val onSelect: (StructuredAudioTrack) -> Unit
    ) : RecyclerView.Adapter<AudioTrackAdapter.ViewHolder>() {

        /**
         * The chip layout holds an icon and a label.
         */
        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val ivAudioIcon: android.widget.ImageView = v.findViewById(R.id.ivAudioIcon)
            val tvAudioLabel: TextView = v.findViewById(R.id.tvAudioLabel)
        }

        /**
         * Each chip uses the audio chip layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_audio_chip, parent, false)
            return ViewHolder(view)
        }

        /**
         * Classifies the track as dubbed, subtitled or other from its type and label. That class
         * decides the text, the icon, and the selected background.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = audioTracks[position]
            val isSelected = position == selectedPosition

            // The type is compared without regard to case, the Persian label as it is.
            val isDub = item.type.contains("dub", ignoreCase = true) || item.label.contains("دوبله", ignoreCase = false)
            val isSub = item.type.contains("sub", ignoreCase = true) || item.label.contains("زیرنویس", ignoreCase = false)

            // Dubbed and subtitled get fixed texts. Original tracks get the original-language
            // text. Any other label has a few emoji and the Persian word for Persian removed.
            val displayLabel = when {
                isDub -> "دوبله"
                isSub -> "زیرنویس"
                item.label.contains("اصلی", ignoreCase = false) -> "زبان اصلی"
                else -> item.label.replace(Regex("[🎙️📝🎬]|فارسی"), "").trim()
            }

            // The text is set on every bind, since views are recycled.
            holder.tvAudioLabel.text = displayLabel

            // Set icon based on category
            when {
                isDub -> {
                    holder.ivAudioIcon.setImageResource(R.drawable.ic_solar_microphone)
                    holder.ivAudioIcon.visibility = android.view.View.VISIBLE
                }
                isSub -> {
                    holder.ivAudioIcon.setImageResource(R.drawable.ic_solar_subtitles)
                    holder.ivAudioIcon.visibility = android.view.View.VISIBLE
                }
                else -> {
                    holder.ivAudioIcon.visibility = android.view.View.GONE
                }
            }

            // The selected chip gets its class background and white text and icon. Other chips get
            // the neutral background and the secondary colour.
            if (isSelected) {
                val tabDrawableRes = when {
                    isDub -> R.drawable.bg_segmented_tab_dub
                    isSub -> R.drawable.bg_segmented_tab_sub
                    else -> R.drawable.bg_segmented_tab_original
                }
                holder.itemView.setBackgroundResource(tabDrawableRes)
                holder.tvAudioLabel.setTextColor(android.graphics.Color.WHITE)
                holder.ivAudioIcon.imageTintList = android.content.res.ColorStateList.valueOf(android.graphics.Color.WHITE)
            } else {
                holder.itemView.setBackgroundResource(R.drawable.bg_segmented_tab_normal)
                val textColor = androidx.core.content.ContextCompat.getColor(holder.itemView.context, R.color.text_secondary)
                holder.tvAudioLabel.setTextColor(textColor)
                holder.ivAudioIcon.imageTintList = android.content.res.ColorStateList.valueOf(textColor)
            }

            // The bound position is read when tapped, since the item may have moved.
            holder.itemView.setOnClickListener {
                val pos = holder.bindingAdapterPosition
                // Removed items and taps on the selected chip are ignored.
                if (pos != RecyclerView.NO_POSITION && selectedPosition != pos) {
                    val previousIndex = selectedPosition
                    selectedPosition = pos
                    notifyItemChanged(previousIndex)
                    notifyItemChanged(selectedPosition)
                    // Shrinks, then overshoots past full size, then settles, over 280ms in total.
                    holder.itemView.animate()
                        .scaleX(0.92f).scaleY(0.92f).setDuration(70)
                        .withEndAction {
                            holder.itemView.animate()
                                .scaleX(1.06f).scaleY(1.06f).setDuration(130)
                                .setInterpolator(android.view.animation.OvershootInterpolator(2.5f))
                                .withEndAction {
                                    holder.itemView.animate()
                                        .scaleX(1f).scaleY(1f).setDuration(80)
                                        .start()
                                }.start()
                        }.start()
                    // The track is reported after the highlight moves.
                    onSelect(item)
                }
            }
        }

        /**
         * One chip per track.
         */
        override fun getItemCount(): Int = audioTracks.size
    }

    /** Adapter for episodes RecyclerView */
    class EpisodeAdapter(
        private val episodes: List<QualityItem>,
        private val isDownloadMode: Boolean,
        private val targetMovieId: Int = 0,
        private val seasonNumber: Int? = null,
        private val onAction: (QualityItem, Int) -> Unit
    ) : RecyclerView.Adapter<EpisodeAdapter.ViewHolder>() {

        /**
         * The episode card views, shared with StructuredEpisodeAdapter's layout.
         */
        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val tvEpisodeNumber: TextView = v.findViewById(R.id.tvEpisodeNumber)
            val tvEpisodeName: TextView = v.findViewById(R.id.tvEpisodeName)
            val tvEpisodeResTag: TextView = v.findViewById(R.id.tvEpisodeResTag)
            val tvEpisodeSizeTag: TextView = v.findViewById(R.id.tvEpisodeSizeTag)
            val tvEpisodeAudioTag: TextView = v.findViewById(R.id.tvEpisodeAudioTag)
            val tvEpisodeExtraTag: TextView = v.findViewById(R.id.tvEpisodeExtraTag)
            val ivEpisodeWatchedTag: ImageView = v.findViewById(R.id.ivEpisodeWatchedTag)
            val btnEpisodeAction: View = v.findViewById(R.id.btnEpisodeAction)
            val ivEpisodeActionIcon: ImageView = v.findViewById(R.id.ivEpisodeActionIcon)
            val tvEpisodeActionText: TextView = v.findViewById(R.id.tvEpisodeActionText)
        }

        /**
         * Both episode adapters inflate the same card layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_episode_card, parent, false)
            return ViewHolder(view)
        }

        /**
         * Binds one plain season-map episode: number, fixed name, resolution, size, audio and note
         * tags, watched mark and action button.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val ep = episodes[position]
            // Uses the episode's own positive number, else its position plus one. For example, a
            // null number at position 4 shows 5.
            val index = ep.number?.takeIf { it > 0 } ?: (position + 1)
            holder.tvEpisodeNumber.text = index.toString()

            // Ensure episodes display as "قسمت X" even if name is absent
            holder.tvEpisodeName.text = "قسمت $index"
            // The name always shows the episode word with the number. The link's own name feeds
            // only the tags.
            holder.tvEpisodeName.visibility = View.VISIBLE

            // Resolution styling comes from the resolution, then the name, then the 720 default.
            val (resText, bgRes, textColor) = resolveResolutionStyling(ep.name, ep.resolution)
            // An unparseable size comes back as the raw text, and an empty size hides the tag.
            val sizeText = formatFileSize(ep.size)

            // Style the card background by resolution and name
            applyQualityCardBackground(holder.itemView, ep.resolution, ep.name)

            // Render tags only if they have data to prevent empty boxes from showing up
            if (resText.isNotEmpty()) {
                // resolveResolutionStyling always returns display text, so this tag always shows
                // here.
                holder.tvEpisodeResTag.text = resText
                holder.tvEpisodeResTag.setBackgroundResource(bgRes)
                holder.tvEpisodeResTag.setTextColor(textColor)
                holder.tvEpisodeResTag.visibility = View.VISIBLE
            } else {
                holder.tvEpisodeResTag.visibility = View.GONE
            }

            // The size tag is hidden when there is no size.
            if (sizeText.isNotEmpty()) {
                holder.tvEpisodeSizeTag.text = sizeText
                holder.tvEpisodeSizeTag.visibility = View.VISIBLE
            } else {
                holder.tvEpisodeSizeTag.visibility = View.GONE
            }

            // Audio tag derived from the episode name
            resolveAudioBadgeInfo(null, null, ep.name)?.let { (label, bgRes) ->
                holder.tvEpisodeAudioTag.text = label
                holder.tvEpisodeAudioTag.setBackgroundResource(bgRes)
                // The text colour follows the pill. The third colour applies to neither audio
                // pill.
                val textCol = when {
                    bgRes == R.drawable.tag_pill_audio_dub -> Color.parseColor("#FF4D6D")
                    bgRes == R.drawable.tag_pill_audio_sub -> Color.parseColor("#34D399")
                    else -> Color.parseColor("#38BDF8")
                }
                holder.tvEpisodeAudioTag.setTextColor(textCol)
                holder.tvEpisodeAudioTag.visibility = View.VISIBLE
            } ?: run { holder.tvEpisodeAudioTag.visibility = View.GONE }

            // A stored note wins. Otherwise one is parsed from the name in series mode, which
            // strips episode markers.
            val extraNote = (ep.extraNote?.takeIf { it.isNotBlank() }
                ?: extractQualityExtraNote(ep.name, isMovie = false))
            if (!extraNote.isNullOrBlank()) {
                holder.tvEpisodeExtraTag.text = extraNote
                holder.tvEpisodeExtraTag.visibility = View.VISIBLE
            } else {
                holder.tvEpisodeExtraTag.visibility = View.GONE
            }

            // Progress is looked up by title id, season and the displayed number. A non-positive
            // title id never counts as watched.
            val isWatched =
                targetMovieId > 0 && index > 0 && PlaybackProgressManager.isEpisodeWatched(
                    holder.itemView.context,
                    targetMovieId,
                    seasonNumber,
                    index
                )
            holder.ivEpisodeWatchedTag.visibility = if (isWatched) View.VISIBLE else View.GONE

            // Style the action button for download or play mode
            if (isDownloadMode) {
                // Download mode shows the download background, icon and word. Play mode uses the
                // play set.
                holder.btnEpisodeAction.setBackgroundResource(R.drawable.btn_download_bg)
                holder.ivEpisodeActionIcon.setImageResource(R.drawable.ic_download_vector)
                holder.ivEpisodeActionIcon.imageTintList =
                    android.content.res.ColorStateList.valueOf(
                        holder.itemView.context.getColor(R.color.coral_accent)
                    )
                holder.tvEpisodeActionText.text = "دانلود"
                holder.tvEpisodeActionText.setTextColor(Color.WHITE)

            } else {
                holder.btnEpisodeAction.setBackgroundResource(R.drawable.btn_play_bg)
                holder.ivEpisodeActionIcon.setImageResource(R.drawable.ic_custom_play)
                holder.ivEpisodeActionIcon.imageTintList =
                    android.content.res.ColorStateList.valueOf(
                        holder.itemView.context.getColor(R.color.coral_accent)
                    )
                holder.tvEpisodeActionText.text = "پخش"
                holder.tvEpisodeActionText.setTextColor(
                    holder.itemView.context.getColor(android.R.color.white)
                )
            }

            // The callback gets the displayed number, which may be the position-based fallback.
            holder.btnEpisodeAction.setOnClickListener { onAction(ep, index) }
        }

        /**
         * One card per link.
         */
        override fun getItemCount() = episodes.size
    }

    /** Adapter for movie audio track chips and their selection state */
    class MovieAudioTrackAdapter(
        private val audioTracks: List<com.ralnemex.data.model.StructuredMovieAudio>,
        private var selectedPosition: Int = 0,
        private val onSelect: (com.ralnemex.data.model.StructuredMovieAudio) -> Unit
    ) : RecyclerView.Adapter<MovieAudioTrackAdapter.ViewHolder>() {

        /**
         * Same chip layout as the series audio chips.
         */
        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val ivAudioIcon: ImageView = v.findViewById(R.id.ivAudioIcon)
            val tvAudioLabel: TextView = v.findViewById(R.id.tvAudioLabel)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_audio_chip, parent, false)
            return ViewHolder(view)
        }

        /**
         * Binds one movie audio chip. The class, text and icon rules match AudioTrackAdapter, with
         * the Persian words written as escapes.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val track = audioTracks[position]
            val isSelected = position == selectedPosition
            
            // The type is compared without regard to case. The label is checked for the escaped
            // dubbing word.
            val isDub = track.type.contains("dub", true) || track.label.contains("\u062f\u0648\u0628\u0644\u0647")
            // Checked after dubbing, so a track that is both shows as dubbed.
            val isSub = track.type.contains("sub", true) || track.label.contains("\u0632\u06cc\u0631\u0646\u0648\u06cc\u0633")
            
            // Extract clean text label (remove text icons if needed)
            val displayText = when {
                // Fixed texts for the dubbed, subtitled and original classes.
                isDub -> "\u062f\u0648\u0628\u0644\u0647"
                isSub -> "\u0632\u06cc\u0631\u0646\u0648\u06cc\u0633"
                track.label.contains("\u0627\u0635\u0644\u06cc") -> "\u0632\u0628\u0627\u0646 \u0627\u0635\u0644\u06cc"
                else -> {
                    // For other labels, a few emoji and one escaped word are removed before
                    // display.
                    val regex = Regex("[\uD83C\uDF99\uFE0F\uD83D\uDCDD\uD83C\uDFAC]|\u0641\u0627\u0631\u0633\u06cc")
                    track.label.replace(regex, "").trim()
                }
            }
            // The text is set on every bind, since views are recycled.
            holder.tvAudioLabel.text = displayText
            
            // Load the matching icon (Solar icons)
            if (isDub) {
                holder.ivAudioIcon.setImageResource(R.drawable.ic_solar_microphone)
                holder.ivAudioIcon.visibility = View.VISIBLE
            } else if (isSub) {
                holder.ivAudioIcon.setImageResource(R.drawable.ic_solar_subtitles)
                holder.ivAudioIcon.visibility = View.VISIBLE
            } else {
                holder.ivAudioIcon.visibility = View.GONE
            }
            
            // Apply selection styling (segmented pill)
            if (isSelected) {
                // The class decides the selected background. Text and icon turn white.
                val bgRes = when {
                    isDub -> R.drawable.bg_segmented_tab_dub
                    isSub -> R.drawable.bg_segmented_tab_sub
                    else -> R.drawable.bg_segmented_tab_original
                }
                holder.itemView.setBackgroundResource(bgRes)
                holder.tvAudioLabel.setTextColor(Color.WHITE)
                holder.ivAudioIcon.imageTintList = ColorStateList.valueOf(Color.WHITE)
            } else {
                holder.itemView.setBackgroundResource(R.drawable.bg_segmented_tab_normal)
                val normalColor = ContextCompat.getColor(holder.itemView.context, R.color.text_secondary)
                holder.tvAudioLabel.setTextColor(normalColor)
                holder.ivAudioIcon.imageTintList = ColorStateList.valueOf(normalColor)
            }
            
            // Reads the current position when tapped.
            holder.itemView.setOnClickListener {
                val currentPos = holder.bindingAdapterPosition
                // A chip that has just been removed from the list is ignored.
                if (currentPos == RecyclerView.NO_POSITION) return@setOnClickListener
                
                // Only a change of selection refreshes the two chips and fires the callback.
                if (selectedPosition != currentPos) {
                    val prevPos = selectedPosition
                    selectedPosition = currentPos
                    notifyItemChanged(prevPos)
                    notifyItemChanged(selectedPosition)
                    
                    // Squeeze and spring-back animation
                    holder.itemView.animate()
                        .scaleX(0.92f)
                        .scaleY(0.92f)
                        .setDuration(70)
                        .withEndAction {
                            holder.itemView.animate()
                                .scaleX(1.06f)
                                .scaleY(1.06f)
                                .setDuration(130)
                                .setInterpolator(OvershootInterpolator(2.5f))
                                .withEndAction {
                                    holder.itemView.animate()
                                        .scaleX(1.0f)
                                        .scaleY(1.0f)
                                        .setDuration(80)
                                        .start()
                                }.start()
                        }.start()
                    
                    // The new track is reported after the animation starts.
                    onSelect(track)
                }
            }
        }

        /**
         * One chip per audio variant.
         */
        override fun getItemCount() = audioTracks.size
    }

    // ============================================================
    // ADAPTERS
    // ============================================================
    // The adapters are nested, not inner, classes, so they hold no reference to the activity.

    /**
     * Movie quality rows; the action button plays or downloads depending on isDownloadMode.
     */
    class MovieQualityAdapter(
        private val qualities: List<QualityItem>,
        private val isDownloadMode: Boolean,
        private val audioTrackType: String? = null,
        private val audioTrackLabel: String? = null,
        private val targetMovieId: Int = 0,
        private val onAction: (QualityItem) -> Unit
    ) : RecyclerView.Adapter<MovieQualityAdapter.ViewHolder>() {

        /**
         * The quality card views, including the action button parts.
         */
        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val tvQualityResolutionTag: TextView = v.findViewById(R.id.tvQualityResolutionTag)
            val tvQualitySizeTag: TextView = v.findViewById(R.id.tvQualitySizeTag)
            val tvQualityAudioTag: TextView = v.findViewById(R.id.tvQualityAudioTag)
            val tvQualityCodecTag: TextView = v.findViewById(R.id.tvQualityCodecTag)
            val ivQualityWatchedTag: ImageView = v.findViewById(R.id.ivQualityWatchedTag)
            val tvQualitySubtitle: TextView = v.findViewById(R.id.tvQualitySubtitle)
            val btnQualityAction: View = v.findViewById(R.id.btnQualityAction)
            val ivQualityActionIcon: ImageView = v.findViewById(R.id.ivQualityActionIcon)
            val tvQualityActionText: TextView = v.findViewById(R.id.tvQualityActionText)
        }

        /**
         * Each row uses the quality card layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_movie_quality_card, parent, false)
            return ViewHolder(v)
        }

        /**
         * Binds one movie quality: card tint, resolution pill, size, audio and note tags, watched
         * mark and the play or download button.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Read by position, so the list must not change behind the adapter.
            val item = qualities[position]

            // 1. Dynamic Quality Card Background
            applyQualityCardBackground(holder.itemView, item.resolution, item.name)

            // 2. Resolution Tag Styling
            val (resText, resBg, resTextColor) = resolveResolutionStyling(item.name, item.resolution)
            // Always shown, since the styling always returns text.
            holder.tvQualityResolutionTag.text = resText
            holder.tvQualityResolutionTag.setBackgroundResource(resBg)
            holder.tvQualityResolutionTag.setTextColor(resTextColor)

            // 3. File Size (Hide when empty)
            val formattedSize = formatFileSize(item.size)
            // An empty size hides its tag.
            if (formattedSize.isNotEmpty()) {
                holder.tvQualitySizeTag.text = formattedSize
                holder.tvQualitySizeTag.visibility = View.VISIBLE
            } else {
                holder.tvQualitySizeTag.visibility = View.GONE
            }

            // 4. Audio Track Tag
            val (audioText, audioBg) = resolveAudioBadgeInfo(audioTrackType, audioTrackLabel, item.name)
                ?.let { info ->
                    info.first to info.second
                } ?: run {
                    // With no audio badge the tag is hidden here, and the null text below keeps it
                    // hidden.
                    holder.tvQualityAudioTag.visibility = View.GONE
                    null to 0
                }
            // The adapter's audio type and label count along with the quality name, so a dubbed
            // variant marks every row as dubbed.
            if (audioText != null) {
                holder.tvQualityAudioTag.text = audioText
                holder.tvQualityAudioTag.setBackgroundResource(audioBg)
                // The text colour follows the pill background.
                val color = when (audioBg) {
                    R.drawable.tag_pill_audio_dub -> Color.parseColor("#FF4D6D")
                    R.drawable.tag_pill_audio_sub -> Color.parseColor("#34D399")
                    else -> Color.parseColor("#38BDF8")
                }
                holder.tvQualityAudioTag.setTextColor(color)
                holder.tvQualityAudioTag.visibility = View.VISIBLE
            } else {
                holder.tvQualityAudioTag.visibility = View.GONE
            }

            // 5. Codec / Extra Note Tag
                val extraNoteRaw = item.extraNote?.takeIf { it.isNotBlank() } ?: extractQualityExtraNote(item.name, isMovie = true)
                // A stored note wins. Otherwise one is parsed in movie mode, which keeps part
                // numbers as tags.
                if (!extraNoteRaw.isNullOrBlank()) {
                    holder.tvQualityCodecTag.text = extraNoteRaw
                    holder.tvQualityCodecTag.visibility = View.VISIBLE
                } else {
                    holder.tvQualityCodecTag.visibility = View.GONE
                }

                // 6. Watched Checkmark Check
                val isWatched = if (targetMovieId > 0) {
                    // The watched check asks about this specific quality of the title.
                    com.ralnemex.data.player.PlaybackProgressManager.isMovieQualityWatched(holder.itemView.context, targetMovieId, item)
                } else {
                    false
                }
                // Non-positive title ids never show the watched mark.
                holder.ivQualityWatchedTag.visibility = if (isWatched) View.VISIBLE else View.GONE

            // 7. Subtitle Text (hidden for the quality list)
            holder.tvQualitySubtitle.visibility = View.GONE

            // 8. Action Button Style
            if (isDownloadMode) {
                // Download mode shows the download set. Play mode shows the play set.
                holder.btnQualityAction.setBackgroundResource(R.drawable.btn_download_bg)
                holder.ivQualityActionIcon.setImageResource(R.drawable.ic_download_vector)
                holder.ivQualityActionIcon.imageTintList = android.content.res.ColorStateList.valueOf(
                    holder.itemView.context.getColor(R.color.coral_accent)
                )
                holder.tvQualityActionText.text = "دانلود"
                holder.tvQualityActionText.setTextColor(Color.WHITE)
            } else {
                holder.btnQualityAction.setBackgroundResource(R.drawable.btn_play_bg)
                holder.ivQualityActionIcon.setImageResource(R.drawable.ic_custom_play)
                holder.ivQualityActionIcon.imageTintList = android.content.res.ColorStateList.valueOf(
                    holder.itemView.context.getColor(R.color.coral_accent)
                )
                holder.tvQualityActionText.text = "پخش"
                holder.tvQualityActionText.setTextColor(holder.itemView.context.getColor(android.R.color.white))
            }

            // The tapped quality goes to the sheet's play or download handler.
            holder.btnQualityAction.setOnClickListener { onAction(item) }
        }

        /**
         * One card per quality.
         */
        override fun getItemCount() = qualities.size
    }

    /** Quality filter chips adapter */
    class QualityChipAdapter(
        private val qualities: List<String>,
        private var selectedPosition: Int = 0,
        private val onSelect: (String) -> Unit
    ) : RecyclerView.Adapter<QualityChipAdapter.ViewHolder>() {

        /**
         * The resolution chip holds only a text label.
         */
        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val tvQualityLabel: TextView = v.findViewById(R.id.tvQualityLabel)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_quality_chip, parent, false)
            return ViewHolder(v)
        }

        /**
         * Binds one resolution chip. A selected chip gets its tier background and white text;
         * others get the neutral background.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val quality = qualities[position]
            val isSelected = position == selectedPosition

            holder.tvQualityLabel.text = quality
            
            // Tab background resource for this resolution
            val (_, tabBgRes) = DetailActivity.resolveResolutionAccentAndTabBg(quality)

            // Uses the tier background from resolveResolutionAccentAndTabBg.
            if (isSelected) {
                holder.itemView.setBackgroundResource(tabBgRes)
                holder.tvQualityLabel.setTextColor(Color.WHITE)
            } else {
                holder.itemView.setBackgroundResource(R.drawable.bg_segmented_tab_normal)
                holder.tvQualityLabel.setTextColor(androidx.core.content.ContextCompat.getColor(holder.itemView.context, R.color.text_secondary))
            }

            // Reads the position when tapped and ignores removed chips and repeat taps.
            holder.itemView.setOnClickListener {
                val clickedPos = holder.bindingAdapterPosition
                // A removed chip or the already selected chip does nothing.
                if (clickedPos == RecyclerView.NO_POSITION || clickedPos == selectedPosition) return@setOnClickListener
                
                val oldPos = selectedPosition
                selectedPosition = clickedPos
                notifyItemChanged(oldPos)
                notifyItemChanged(selectedPosition)
                
                // Bounce animation feedback
                holder.itemView.animate()
                    .scaleX(0.92f)
                    .scaleY(0.92f)
                    .setDuration(70)
                    .withEndAction {
                        holder.itemView.animate()
                            .scaleX(1.06f)
                            .scaleY(1.06f)
                            .setDuration(130)
                            .setInterpolator(android.view.animation.OvershootInterpolator(2.5f))
                            .withEndAction {
                                holder.itemView.animate()
                                    .scaleX(1.0f)
                                    .scaleY(1.0f)
                                    .setDuration(80)
                                    .start()
                            }
                            .start()
                    }
                    .start()

                // The resolution string is reported after the highlight moves.
                onSelect(quality)
            }
        }

        override fun getItemCount() = qualities.size
    }

    /** Season tabs adapter for series */
    class SeasonAdapter(
        private val seasons: List<SeasonItem>,
        private val onSelect: (SeasonItem) -> Unit
    ) : RecyclerView.Adapter<SeasonAdapter.ViewHolder>() {

        /**
         * The season chip is a single label.
         */
        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val tvSeasonLabel: TextView = v.findViewById(R.id.tvSeasonLabel)
        }

        /**
         * Always starts at the first season, which matches bindMediaToSheet binding the first
         * season's episodes.
         */
        private var selectedPosition = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_season_chip, parent, false)
            return ViewHolder(v)
        }

        /**
         * Binds one season chip with the active or inactive background and text colour.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val season = seasons[position]
            val isSelected = position == selectedPosition

            // The label is shown as it is.
            holder.tvSeasonLabel.text = season.label
            holder.tvSeasonLabel.setBackgroundResource(
                if (isSelected) R.drawable.season_chip_active else R.drawable.season_chip_inactive
            )
            holder.tvSeasonLabel.setTextColor(
                if (isSelected) holder.itemView.context.getColor(android.R.color.white)
                else holder.itemView.context.getColor(R.color.text_secondary)
            )

            // Only the label view is clickable.
            holder.tvSeasonLabel.setOnClickListener {
                val clickedPos = holder.bindingAdapterPosition
                // Removed chips and the active chip are ignored.
                if (clickedPos == RecyclerView.NO_POSITION || clickedPos == selectedPosition) return@setOnClickListener
                val oldPos = selectedPosition
                selectedPosition = clickedPos
                notifyItemChanged(oldPos)
                notifyItemChanged(selectedPosition)
                // Reports the SeasonItem itself rather than its position.
                onSelect(seasons[clickedPos])
            }
        }

        override fun getItemCount() = seasons.size
    }

    /**
     * Segmented radio tab item model
     */
    data class SegmentedRadioItem(
        val title: String,
        val iconRes: Int? = null,
        val activeBgRes: Int,
        val activeColor: Int = 0xFF3B82F6.toInt(),
        val tag: Any? = null
    )

    /**
     * Episode list for one structured season and audio track. Each row shows the quality matching
     * the selected resolution, or the episode's first quality when that resolution is missing.
     * Changing the resolution re-binds rows without replacing the adapter.
     */
    class StructuredEpisodeAdapter(
        private val episodes: List<StructuredEpisode>,
        private var selectedResolution: String?,
        private val isDownloadMode: Boolean,
        private val selectedAudioTrack: StructuredAudioTrack? = null,
        private val targetMovieId: Int = 0,
        private val seasonNumber: Int? = null,
        private val onAction: (QualityItem, StructuredEpisode) -> Unit
    ) : RecyclerView.Adapter<StructuredEpisodeAdapter.ViewHolder>() {

        /**
         * Same card layout as EpisodeAdapter.
         */
        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val tvEpisodeNumber: TextView = v.findViewById(R.id.tvEpisodeNumber)
            val tvEpisodeName: TextView = v.findViewById(R.id.tvEpisodeName)
            val tvEpisodeResTag: TextView = v.findViewById(R.id.tvEpisodeResTag)
            val tvEpisodeSizeTag: TextView = v.findViewById(R.id.tvEpisodeSizeTag)
            val tvEpisodeAudioTag: TextView = v.findViewById(R.id.tvEpisodeAudioTag)
            val tvEpisodeExtraTag: TextView = v.findViewById(R.id.tvEpisodeExtraTag)
            val ivEpisodeWatchedTag: ImageView = v.findViewById(R.id.ivEpisodeWatchedTag)
            val btnEpisodeAction: View = v.findViewById(R.id.btnEpisodeAction)
            val ivEpisodeActionIcon: ImageView = v.findViewById(R.id.ivEpisodeActionIcon)
            val tvEpisodeActionText: TextView = v.findViewById(R.id.tvEpisodeActionText)
        }

        /**
         * Cheap check that decides whether renderEpisodesList can keep this adapter. It compares
         * season number, audio type and size, then the first and last episode numbers with their
         * first quality ids. Lists that differ only in the middle count as the same.
         */
        fun isSameDataset(newSeasonNumber: Int?, newEpisodes: List<StructuredEpisode>, newAudio: com.ralnemex.data.model.StructuredAudioTrack?): Boolean {
            // A different season never counts as the same dataset.
            if (this.seasonNumber != newSeasonNumber) return false
            // Tracks are compared by type only. Two tracks of the same type from one season count
            // as the same.
            if (this.selectedAudioTrack?.type != newAudio?.type) return false
            
            // Fast identity check first
            if (this.episodes === newEpisodes) return true
            
            // Different sizes mean different data
            if (this.episodes.size != newEpisodes.size) return false
            
            // Compare number and first quality file id of the first and last items
            val firstQualityId = this.episodes.firstOrNull()?.qualities?.firstOrNull()?.fileId
            val newFirstQualityId = newEpisodes.firstOrNull()?.qualities?.firstOrNull()?.fileId
            
            val lastQualityId = this.episodes.lastOrNull()?.qualities?.firstOrNull()?.fileId
            val newLastQualityId = newEpisodes.lastOrNull()?.qualities?.firstOrNull()?.fileId
            
            // All four edge values must match.
            return this.episodes.firstOrNull()?.number == newEpisodes.firstOrNull()?.number &&
                   this.episodes.lastOrNull()?.number == newEpisodes.lastOrNull()?.number &&
                   firstQualityId == newFirstQualityId &&
                   lastQualityId == newLastQualityId
        }

        /**
         * Re-binds every row when the resolution changes, and nothing otherwise.
         */
        fun updateResolution(newRes: String?) {
            // A repeated selection of the same resolution costs nothing.
            if (this.selectedResolution != newRes) {
                this.selectedResolution = newRes
                // A range change keeps the view holders and the scroll position.
                notifyItemRangeChanged(0, episodes.size)
            }
        }

        /**
         * Inflates the shared episode card.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_episode_card, parent, false)
            return ViewHolder(v)
        }

        /**
         * Binds one structured episode: number or star, title, the quality for the selected
         * resolution with its tags, the watched mark and the action button.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val ep = episodes[position]

            // Specials, and numbers of 1000 or more, show a star instead of a number.
            if (ep.isSpecial == true || ep.number >= 1000) {
                holder.tvEpisodeNumber.text = "★"
            } else {
                holder.tvEpisodeNumber.text = ep.number.toString()
            }

            // Prefix plain titles with the episode number
            val rawTitle = ep.title
            // A blank title becomes the episode word with the number. A plain title gets the
            // number as a prefix, for example "3: Title" after the episode word.
            var formattedTitle = if (rawTitle.isNullOrBlank()) {
                "قسمت ${ep.number}"
            } else {
                // The trimmed title is used in both cases.
                val trimmed = rawTitle.trim()
                // Any of these markers in the title, "تا" only as a word of its own, keeps the
                // trimmed title without the episode-number prefix.
                if (!trimmed.contains("قسمت") && !trimmed.contains("ویژه") && !trimmed.contains("OVA") && !trimmed.contains("پشت صحنه") && !STANDALONE_TA_WORD.containsMatchIn(trimmed)) {
                    "قسمت ${ep.number}: $trimmed"
                } else {
                    trimmed
                }
            }
            // The title is set on every bind.
            holder.tvEpisodeName.text = formattedTitle
            holder.tvEpisodeName.visibility = View.VISIBLE

            // Select quality matching selectedResolution or default to the first
            val matchingQuality = ep.qualities.find { selectedResolution != null && it.resolution.equals(selectedResolution, ignoreCase = true) } 
                ?: ep.qualities.firstOrNull()

            // The label falls back to the selected resolution, then to an empty string, when the
            // episode has no quality.
            val resolutionStr = matchingQuality?.resolution ?: selectedResolution ?: ""
            
            // Resolution label, background and text color
            val (resLabel, bgRes, textCol) = resolveResolutionStyling(matchingQuality?.name, resolutionStr)

            // An episode with no qualities gives an empty size, and the tag hides.
            val sizeFormatted = formatFileSize(matchingQuality?.size)

            // Card background by quality
            com.ralnemex.ui.detail.DetailActivity.applyQualityCardBackground(holder.itemView, resolutionStr, matchingQuality?.name)

            // Resolution Tag
            if (resLabel.isNotEmpty()) {
                holder.tvEpisodeResTag.text = resLabel
                holder.tvEpisodeResTag.setBackgroundResource(bgRes)
                holder.tvEpisodeResTag.setTextColor(textCol)
                holder.tvEpisodeResTag.visibility = View.VISIBLE
            } else {
                holder.tvEpisodeResTag.visibility = View.GONE
            }

            // Size Tag
            if (sizeFormatted.isNotEmpty()) {
                holder.tvEpisodeSizeTag.text = sizeFormatted
                holder.tvEpisodeSizeTag.visibility = View.VISIBLE
            } else {
                holder.tvEpisodeSizeTag.visibility = View.GONE
            }

            // Per-Episode Audio Tag
            val epAudioType = selectedAudioTrack?.type
            val epAudioInfo = com.ralnemex.ui.detail.DetailActivity.resolveAudioBadgeInfo(epAudioType, selectedAudioTrack?.label, matchingQuality?.name)
            // The track's type and label decide the badge along with the quality name.
            if (epAudioInfo != null) {
                holder.tvEpisodeAudioTag.text = epAudioInfo.first
                holder.tvEpisodeAudioTag.setBackgroundResource(epAudioInfo.second)
                val highlightCol = when (epAudioInfo.second) {
                    R.drawable.tag_pill_audio_dub -> Color.parseColor("#FF4D6D")
                    R.drawable.tag_pill_audio_sub -> Color.parseColor("#34D399")
                    else -> Color.parseColor("#38BDF8")
                }
                holder.tvEpisodeAudioTag.setTextColor(highlightCol)
                holder.tvEpisodeAudioTag.visibility = View.VISIBLE
            } else {
                holder.tvEpisodeAudioTag.visibility = View.GONE
            }

            // Quality note, or one extracted from the quality name
            var noteText = matchingQuality?.extraNote
            // A stored note wins. Otherwise one is parsed from the quality name in series mode.
            if (noteText.isNullOrBlank()) {
                noteText = com.ralnemex.ui.detail.DetailActivity.extractQualityExtraNote(matchingQuality?.name, false)
            }
            if (!noteText.isNullOrBlank()) {
                holder.tvEpisodeExtraTag.text = noteText
                holder.tvEpisodeExtraTag.visibility = View.VISIBLE
            } else {
                holder.tvEpisodeExtraTag.visibility = View.GONE
            }

            // Watched badge
            val isWatched = if (targetMovieId > 0 && ep.number >= 0) {
                // Numbers of 0 and above are checked, so specials with large numbers are looked up
                // as well.
                PlaybackProgressManager.isEpisodeWatched(holder.itemView.context, targetMovieId, seasonNumber, ep.number)
            } else false
            // The watched mark is hidden when the title id is not positive.
            holder.ivEpisodeWatchedTag.visibility = if (isWatched) View.VISIBLE else View.GONE

            // Play vs download action
            if (isDownloadMode) {
                holder.btnEpisodeAction.setBackgroundResource(R.drawable.btn_download_bg)
                holder.ivEpisodeActionIcon.setImageResource(R.drawable.ic_download_vector)
                holder.ivEpisodeActionIcon.imageTintList = android.content.res.ColorStateList.valueOf(holder.itemView.context.getColor(R.color.coral_accent))
                holder.tvEpisodeActionText.text = "دانلود"
                holder.tvEpisodeActionText.setTextColor(Color.WHITE)
            } else {
                holder.btnEpisodeAction.setBackgroundResource(R.drawable.btn_play_bg)
                holder.ivEpisodeActionIcon.setImageResource(R.drawable.ic_custom_play)
                holder.ivEpisodeActionIcon.imageTintList = android.content.res.ColorStateList.valueOf(holder.itemView.context.getColor(R.color.coral_accent))
                holder.tvEpisodeActionText.text = "پخش"
                holder.tvEpisodeActionText.setTextColor(holder.itemView.context.getColor(android.R.color.white))
            }

            // Pass the chosen quality and episode to the action callback
            holder.btnEpisodeAction.setOnClickListener {
                // A tap does nothing when the episode has no quality to play or download.
                matchingQuality?.let { onAction(it, ep) }
            }
        }

        /**
         * One row per episode.
         */
        override fun getItemCount(): Int = episodes.size
    }

    /**
     * Season chips for structured series. The starting selection is passed in, so the saved season
     * is highlighted when the dialog opens.
     */
    class StructuredSeasonAdapter(
        private val seasons: List<StructuredSeason>,
        private var selectedPosition: Int = 0,
        private val onSelect: (StructuredSeason) -> Unit
    ) : RecyclerView.Adapter<StructuredSeasonAdapter.ViewHolder>() {

        /**
         * Same season chip layout as SeasonAdapter.
         */
        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val tvSeasonLabel: TextView = v.findViewById(R.id.tvSeasonLabel)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_season_chip, parent, false)
            return ViewHolder(v)
        }

        /**
         * Binds one season chip with the active or inactive style.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val season = seasons[position]
            val isSel = (position == selectedPosition)

            // Shows the season's title field.
            holder.tvSeasonLabel.text = season.title
            holder.tvSeasonLabel.setBackgroundResource(
                if (isSel) R.drawable.season_chip_active else R.drawable.season_chip_inactive
            )
            holder.tvSeasonLabel.setTextColor(
                if (isSel) holder.itemView.context.getColor(android.R.color.white)
                else holder.itemView.context.getColor(R.color.text_secondary)
            )

            // Reads the position when tapped.
            holder.tvSeasonLabel.setOnClickListener {
                val pos = holder.bindingAdapterPosition
                // Removed chips and the active chip are ignored.
                if (pos == RecyclerView.NO_POSITION || selectedPosition == pos) return@setOnClickListener
                val lastPos = selectedPosition
                selectedPosition = pos
                notifyItemChanged(lastPos)
                notifyItemChanged(selectedPosition)
                // Reports the StructuredSeason. The listener then rebuilds the audio, resolution
                // and episode rows.
                onSelect(seasons[pos])
            }
        }

        /**
         * One chip per season.
         */
        override fun getItemCount(): Int = seasons.size
    }
}
