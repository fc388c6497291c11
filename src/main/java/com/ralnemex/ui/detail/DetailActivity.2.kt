package com.ralnemex.ui.detail

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralnemex.R
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.MovieItem
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.util.InsetsHelper

class DetailActivity : AppCompatActivity() {

    internal lateinit var nestedScrollView: NestedScrollView
    internal lateinit var ivBackdrop: ImageView
    private lateinit var btnDetailBack: FrameLayout
    private lateinit var btnCenterPlay: FrameLayout
    private lateinit var bottomSheetContainer: FrameLayout
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>
    internal var activeSheetRecyclerView: RecyclerView? = null
    internal lateinit var ivPlayBlurBackdrop: ImageView
    internal lateinit var ivSheetBlurBackdrop: ImageView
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
    internal var isAccessCheckInProgress = false
    internal var isFavorite = false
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
    private var statusBarHeight: Int = 0
    
    internal var movieDetails: MovieDetails? = null
    internal var movieItem: MovieItem? = null

    internal var savedSeasonIndex: Int = 0
    internal var savedAudioTrackType: String? = null
    internal var savedQualityResolution: String? = null

    internal lateinit var actorCapsuleAdapter: ActorCapsuleAdapter

    override fun onResume() {
        super.onResume()
        activeSheetRecyclerView?.adapter?.notifyDataSetChanged()
        // A positive movieId wins; otherwise the item's id is used. With neither, progress sync is
        // skipped.
        val targetId = movieId.takeIf { it > 0 } ?: movieItem?.id ?: 0
        if (targetId > 0) {
            // The list is refreshed once right away and again when the progress sync calls back.
            PlaybackProgressManager.syncMovieProgress(this, targetId) {
                activeSheetRecyclerView?.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The sheet list reference is dropped so it cannot outlive the activity.
        activeSheetRecyclerView = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout direction is fixed to right-to-left for this screen, whatever the device
        // locale.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        // Content draws behind the transparent status and navigation bars, so applyStatusBarInsets
        // has to place views clear of them by hand.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // isNavigationBarContrastEnforced exists only from API 29. Without turning it off there,
        // the system may draw a scrim behind the transparent navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        setContentView(R.layout.activity_detail)

        // Resolve target movie ID from deep links and original extras
        movieId = intent.getIntExtra("EXTRA_MOVIE_ID", 0)
        // The ID is resolved in this order: EXTRA_MOVIE_ID, MOVIE_ID, the serialized item's id,
        // then the wider lookup. A value of 0 means no ID was found yet.
        if (movieId == 0) {
            movieId = intent.getIntExtra("MOVIE_ID", 0)
        }
        
        movieItem = intent.getSerializableExtra("EXTRA_MOVIE_ITEM") as? MovieItem
        if (movieId == 0 && movieItem != null) {
            movieId = movieItem!!.id
        }

        // Fallback to the other extras and the data URI if still 0
        if (movieId == 0) {
            movieId = extractMovieIdFromIntent(intent)
        }

        // initViews must come first, because the insets listener and loaders read lateinit views
        // it assigns.
        initViews()
        applyStatusBarInsets()
        populateInitialData()
        loadFullDetails()
        checkInitialWatchlistStatus()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without setIntent, later getIntent calls would still return the intent that started the
        // activity.
        setIntent(intent)
        

        val newId = extractMovieIdFromIntent(intent)
            .takeIf { it > 0 }
            ?: intent?.getIntExtra("EXTRA_MOVIE_ID", 0)?.takeIf { it > 0 }
            ?: intent?.getIntExtra("MOVIE_ID", 0)?.takeIf { it > 0 }

        // A missing ID, or the ID already shown, keeps the current screen and its selections.
        if (newId != null && newId > 0 && newId != movieId) {
            movieId = newId
            // The item is replaced even when the new intent carries none, so it may become null.
            movieItem = intent?.getSerializableExtra("EXTRA_MOVIE_ITEM") as? MovieItem
            
            // Clear internal references for fresh fetch
            movieDetails = null
            // Season, audio track and quality choices belong to the previous title and start over.
            savedSeasonIndex = 0
            savedAudioTrackType = null
            savedQualityResolution = null
            
            populateInitialData()
            loadFullDetails()
            checkInitialWatchlistStatus()
        }
    }

    private fun extractMovieIdFromIntent(intent: Intent?): Int {
        if (intent == null) return 0
        
        // 1. Check raw integer extras
        intent.getIntExtra("EXTRA_MOVIE_ID", 0).takeIf { it > 0 }?.let { return it }
        intent.getIntExtra("MOVIE_ID", 0).takeIf { it > 0 }?.let { return it }
        intent.getIntExtra("id", 0).takeIf { it > 0 }?.let { return it }
        intent.getIntExtra("movie_id", 0).takeIf { it > 0 }?.let { return it }
        
        // 2. Check raw string extras
        val strExtra = intent.getStringExtra("EXTRA_MOVIE_ID") ?: intent.getStringExtra("MOVIE_ID") ?: intent.getStringExtra("id") ?: intent.getStringExtra("movie_id")
        strExtra?.toIntOrNull()?.takeIf { it > 0 }?.let { return it }

        // 3. Check Data Uri for queries or segments
        val uri = intent.data ?: return 0
        
        // Query params: the first one that parses is used
        try {
            val queryId = uri.getQueryParameter("id")?.toIntOrNull()
                ?: uri.getQueryParameter("movie_id")?.toIntOrNull()
                ?: uri.getQueryParameter("m")?.toIntOrNull()
            queryId?.takeIf { it > 0 }?.let { return it }
        } catch (e: Exception) {}

        // Path segments (e.g. /movie/123)
        val segments = uri.pathSegments
        if (segments.isNotEmpty()) {
            // Only the last segment is read, e.g. /movie/123 gives 123, and /movie/123/play gives
            // nothing here.
            val lastSegment = segments.last()
            lastSegment.toIntOrNull()?.takeIf { it > 0 }?.let { return it }
        }

        // Host holding the id itself
        uri.host?.toIntOrNull()?.takeIf { it > 0 }?.let { return it }

        return 0
    }


    private fun applyStatusBarInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(btnDetailBack) { view, insets ->
            statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val density = resources.displayMetrics.density

            // Place the back button below the status bar with a 1dp gap
            val topMargin = InsetsHelper.calculateHomeTopBarOffset(statusBarHeight, density) + (1 * density).toInt()
            // The back button must sit directly inside a CoordinatorLayout, or this cast throws.
            val params = view.layoutParams as CoordinatorLayout.LayoutParams
            params.topMargin = topMargin
            view.layoutParams = params

            // Sheet height: screen height minus the status bar and a 56dp top offset
            val realScreenHeight = resources.displayMetrics.heightPixels
            // e.g. heightPixels 2000, status bar 60, density 2.75: 2000 - 60 - 154 = 1786px.
            val fixedSheetHeight = realScreenHeight - statusBarHeight - (56 * density).toInt()
            // The listener can run on every inset dispatch, so a relayout is requested only when
            // the height actually changes.
            if (bottomSheetContainer.layoutParams.height != fixedSheetHeight) {
                bottomSheetContainer.layoutParams.height = fixedSheetHeight
                bottomSheetContainer.requestLayout()
            }

            // Runs after the sheet height is set, so floating views are positioned against the
            // final height.
            updateFloatingPositions()

            insets
        }
    }

}
