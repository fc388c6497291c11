package com.ralnemex.ui.detail

import android.content.Intent
import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralnemex.R

class DetailActivity : AppCompatActivity() {

    lateinit var ivBackdrop: ImageView
    private lateinit var bottomSheetContainer: FrameLayout
    private lateinit var layoutGlassSheetHeader: View
    lateinit var layoutCastSection: View
    lateinit var layoutSkeletonHeader: ShimmerFrameLayout
    lateinit var layoutSkeletonDetail: ShimmerFrameLayout

    // Badges UI
    private lateinit var tvBadgeAge: TextView
    private lateinit var tvBadgeQuality: TextView
    lateinit var tvBadgeScore: TextView
    private lateinit var tvBadgeDubbed: TextView
    private lateinit var layoutBadgeDubbed: View
    private lateinit var tvBadgeSubtitled: TextView
    private lateinit var layoutBadgeSubtitled: View
    lateinit var tvBadgeSeriesStatus: TextView

    lateinit var layoutDetailLowerContent: View
    lateinit var layoutTitleBlock: View
    lateinit var layoutDetailError: View
    private lateinit var layoutDetailRetryContent: View
    private lateinit var btnDetailRetry: View
    private lateinit var ivErrorIcon: ImageView

    private lateinit var layoutBlurSurface: View
    lateinit var ivSheetBlurBackdrop: ImageView
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>
    private lateinit var btnCenterPlay: FrameLayout
    lateinit var ivPlayBlurBackdrop: ImageView
    private lateinit var btnDetailBack: FrameLayout
    lateinit var nestedScrollView: NestedScrollView

    lateinit var tvActorsHeader: TextView
    lateinit var rvCastActors: RecyclerView
    lateinit var actorCapsuleAdapter: ActorCapsuleAdapter

    // 🔥 Title Block Elements
    private lateinit var tvTitle: TextView
    private lateinit var tvOriginalTitle: TextView

    // 🔥 Rating Pill Elements
    private lateinit var layoutRatingPill: View
    private lateinit var ivCapsuleHeart: ImageView
    private lateinit var tvCapsuleWatchlist: TextView

    // 🔥 Quick Action Buttons
    private lateinit var btnQuickShare: View
    private lateinit var btnQuickDownload: View
    private lateinit var btnQuickPlayOnline: View

    // 🔥 Bottom Sheet Data Elements
    lateinit var tvDetailDescription: TextView
    lateinit var tvDetailDuration: TextView
    lateinit var tvDetailCountry: TextView
    lateinit var tvDetailProducers: TextView
    lateinit var tvDetailOtherTitles: TextView
    lateinit var tvDetailDate: TextView
    lateinit var tvDetailPlot: TextView
    lateinit var tvDetailDirector: TextView
    lateinit var tvCast: TextView

    // 🔥 Error UI
    private lateinit var tvErrorStatusTag: TextView
    private lateinit var tvErrorTitle: TextView
    private lateinit var tvErrorMessage: TextView

    private lateinit var pbDetailRetryLoading: ProgressBar

    private fun initViews() {
        ivBackdrop = findViewById(R.id.ivDetailBackdrop)
        btnCenterPlay = findViewById(R.id.btnCenterPlay)
        btnDetailBack = findViewById(R.id.btnDetailBack)
        layoutRatingPill = findViewById(R.id.layoutRatingPill)

        // BottomSheet setup
        bottomSheetContainer = findViewById(R.id.bottomSheetContainer)
        nestedScrollView = findViewById(R.id.nestedScrollView)
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainer)

        val displayMetrics = resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels
        val density = displayMetrics.density

        // Peek is 55% of the screen, and the sheet can grow by a further 25% of peek, capped at
        // the screen height. For example, a 2000px screen gives peek 1100, trigger 275, max 1375
        // and offset 625.
        val peekHeightPx = (screenHeight * 0.55f).toInt()
        val triggerHeightPx = (peekHeightPx * 0.25f).toInt()
        val maxSheetHeight = (peekHeightPx + triggerHeightPx).coerceAtMost(screenHeight)
        val globalOffsetPx = (screenHeight - maxSheetHeight).coerceAtLeast(0)

        bottomSheetBehavior.maxHeight = maxSheetHeight
        bottomSheetBehavior.peekHeight = peekHeightPx
        bottomSheetBehavior.expandedOffset = globalOffsetPx
        bottomSheetBehavior.isFitToContents = true
        // The sheet cannot be swiped away, only collapsed or expanded.
        bottomSheetBehavior.isHideable = false
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        val containerParams = bottomSheetContainer.layoutParams
        // The container is sized to the max height so that expanding never grows the sheet past
        // peek plus trigger.
        containerParams.height = maxSheetHeight
        bottomSheetContainer.layoutParams = containerParams

        nestedScrollView.setNestedScrollingEnabled(true)

        var isExpandedAtTouchStart = false
        var hasScrollOffsetAtTouchStart = false

        // The sheet and the inner scroll view compete for the same drag. This listener decides
        // which one gets it. Returning false leaves the event unconsumed, so NestedScrollView
        // still scrolls normally.
        nestedScrollView.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    isExpandedAtTouchStart = bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED
                    hasScrollOffsetAtTouchStart = nestedScrollView.scrollY > 0

                    // If the content is already scrolled when the finger goes down, sheet dragging
                    // is turned off so the gesture scrolls the content instead of moving the
                    // sheet.
                    if (hasScrollOffsetAtTouchStart) {
                        bottomSheetBehavior.isDraggable = false
                    } else {
                        bottomSheetBehavior.isDraggable = true
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Dragging is always turned back on at gesture end, so a content scroll never
                    // leaves the sheet stuck. If the sheet did not reach expanded, the content
                    // snaps back to the top.
                    bottomSheetBehavior.isDraggable = true
                    if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                        nestedScrollView.scrollTo(0, 0)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // While the sheet was not expanded at touch start and still is not, the scroll
                    // stays pinned at 0 so the finger drags the sheet rather than the text.
                    if (!isExpandedAtTouchStart && bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                        if (nestedScrollView.scrollY != 0) {
                            nestedScrollView.scrollTo(0, 0)
                        }
                    }
                }
            }
            false
        }

        nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED && scrollY != 0) {
                nestedScrollView.scrollTo(0, 0)
            }
            syncGlassmorphicPosition()
            updateFloatingPositions()
        })

        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Collapsing always returns the content to its top.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    nestedScrollView.scrollTo(0, 0)
                }
                syncGlassmorphicPosition()
                updateFloatingPositions()
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // The offset is stored before the position updates below, so they see this frame's
                // slide value.
                realTimeSheetOffset = slideOffset
                syncGlassmorphicPosition()
                updateFloatingPositions()
            }
        })

        // Glassmorphic header bar sync
        bottomSheetContainer.setBackgroundColor(Color.parseColor("#0B0F19"))

        layoutGlassSheetHeader = findViewById(R.id.layoutGlassSheetHeader)
        layoutBlurSurface = findViewById(R.id.layoutBlurSurface)
        // This uses the sheet's base colour at alpha E6 (about 90%), tinting the blurred image
        // behind the header.
        layoutBlurSurface.setBackgroundColor(Color.parseColor("#E60B0F19"))
        layoutBlurSurface.outlineProvider = ViewOutlineProvider.BOUNDS
        // Clipping to bounds keeps the oversized blur image from drawing outside the header
        // surface.
        layoutBlurSurface.clipToOutline = true

        ivSheetBlurBackdrop = findViewById(R.id.ivSheetBlurBackdrop)
        // RenderEffect needs API 31. Older devices show the backdrop unblurred under the tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ivSheetBlurBackdrop.setRenderEffect(
                RenderEffect.createBlurEffect(36f, 36f, Shader.TileMode.CLAMP)
            )
        }

        // Posting waits for layout so the backdrop height is known. A height of 0 means it is not
        // measured yet, so the resize is skipped, but positions are still synced.
        ivBackdrop.post {
            val backdropHeight = ivBackdrop.height
            if (backdropHeight > 0) {
                // Sheet blur layer spans the screen width and the backdrop height plus 200dp
                val extraHeightPx = (200 * resources.displayMetrics.density).toInt()
                val blurParams = ivSheetBlurBackdrop.layoutParams
                blurParams.width = resources.displayMetrics.widthPixels
                blurParams.height = backdropHeight + extraHeightPx
                ivSheetBlurBackdrop.layoutParams = blurParams
            }
            syncGlassmorphicPosition()
            updateFloatingPositions()
        }

        // This runs again once the sheet itself is laid out. The direct call below runs before any
        // layout and may see zero sizes.
        bottomSheetContainer.post {
            updateFloatingPositions()
            syncGlassmorphicPosition()
        }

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
        layoutRatingPill.setOnClickListener { toggleWatchlist() }

        // Quick Actions
        btnQuickShare = findViewById(R.id.btnQuickShare)
        btnQuickDownload = findViewById(R.id.btnQuickDownload)
        btnQuickPlayOnline = findViewById(R.id.btnQuickPlayOnline)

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
        rvCastActors.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        actorCapsuleAdapter = ActorCapsuleAdapter { imdbId ->
            if (imdbId != null) {
                val intent = Intent(this, PersonDetailActivity::class.java)
                intent.putExtra(PersonDetailActivity.EXTRA_PERSON_ID, imdbId)
                startActivity(intent)
            }
        }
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

        btnDetailRetry.setOnClickListener {
            // This marks the load as a retry rather than the first attempt.
            loadFullDetails(isRetry = true)
        }

        ivPlayBlurBackdrop = findViewById(R.id.ivPlayBlurBackdrop)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ivPlayBlurBackdrop.setRenderEffect(
                RenderEffect.createBlurEffect(36f, 36f, Shader.TileMode.CLAMP)
            )
        }

        btnCenterPlay.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: android.graphics.Outline) {
                // The 20dp corner radius works out to 55px at density 2.75.
                val radius = 20f * view.resources.displayMetrics.density
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        btnCenterPlay.clipToOutline = true

        // Elevation and translationZ are both zero, so no shadow is cast from the rounded outline.
        btnCenterPlay.elevation = 0f
        btnCenterPlay.translationZ = 0f

        btnDetailBack.setOnClickListener { handleBackNavigation() }

        // 🔥 Spring press feedback for the play and quick action buttons
        btnQuickShare.applySpringTouchEffect {
            showShareExportSheet()
        }

        // The play button passes 0.94f explicitly, while the quick actions use the call's default.
        btnCenterPlay.applySpringTouchEffect(0.94f) {
            loadStreamsForCurrentMovie()
        }

        btnQuickDownload.applySpringTouchEffect {
            showDownloadQualitiesSheet()
        }

        // Both the centre play button and this quick action start the same stream load.
        btnQuickPlayOnline.applySpringTouchEffect {
            loadStreamsForCurrentMovie()
        }
    }
}
