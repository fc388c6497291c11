/*
 * Runs a full-screen, immersive video player on Media3 ExoPlayer for a movie or a series episode.
 * It can play a local file, a direct URL or a stream that ApiClient resolves from a quality file
 * id. onCreate reads the intent extras, turns away non-premium streaming that has no file id,
 * restores subtitle preferences and saved progress, then binds views, insets, the player and
 * gestures in that order. Resolving, episode switching and quality switching run in lifecycleScope
 * coroutines that share playbackRequestSeq, so only the newest request may change state.
 * dispatchTouchEvent swallows touches while the screen lock is on, and the lifecycle callbacks
 * pause, save progress and finally release the player.
 */
package com.ralnemex.player

import android.app.Dialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Rational
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerView
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.QualityItem
import com.ralnemex.data.model.StructuredEpisode
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.data.profile.FreeAccessHelper
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.ui.detail.DetailActivity
import com.ralnemex.ui.home.HomeActivity
import com.ralnemex.util.AppDialog
import com.ralnemex.util.BottomSheetHelper
import com.ralnemex.util.NetworkStateHelper
import java.io.File
import java.util.Locale
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Opts the whole activity into the Media3 APIs marked UnstableApi, so the calls below that carry
 * that marker compile without an annotation on each call.
 */
@OptIn(UnstableApi::class)
class PlayerActivity : AppCompatActivity() {

    /**
     * setupPlayerWithUri builds this once, for the first playable URI, and onDestroy releases it
     * and sets it to null. Every other use goes through a null check, so calls made before
     * creation or after release do nothing.
     */
    private var player: ExoPlayer? = null
    private lateinit var playerView: PlayerView
    private lateinit var layoutPlayerRoot: View
    private lateinit var pbPlayerBuffering: ProgressBar
    private lateinit var layoutPlayerErrorContainer: View
    private lateinit var ivPlayerErrorIcon: ImageView
    private lateinit var tvPlayerErrorMessage: TextView
    private lateinit var btnPlayerErrorBack: View
    private lateinit var btnPlayerErrorRetry: View
    /**
     * Holds the single pending post that shows the spinner on STATE_BUFFERING. It is cleared on
     * READY, on ENDED and in onDestroy, so the spinner only appears when buffering lasts longer
     * than 150 ms.
     */
    private val bufferingShowHandler = Handler(Looper.getMainLooper())

    /** Increments on each resolve, [playEpisode] and quality switch; stale coroutines must not override a newer request. */
    private var playbackRequestSeq = 0L

    /**
     * Holds the direct stream URL from the intent or the last URL returned by resolveStream.
     * initPlayer uses it only when no local file path is set.
     */
    private var videoUrl: String? = null
    /**
     * When non-empty, initPlayer plays this file instead of videoUrl, and
     * initPlayerViewAndControls switches to the offline quality label if the file exists.
     * playEpisode clears it.
     */
    private var localFilePath: String? = null
    private var movieTitle: String? = null
    /**
     * 0 means no known title id. Resuming, saving progress and the watched marks all require
     * movieId > 0.
     */
    private var movieId: Int = 0
    private var mediaType: String? = null
    /**
     * When true, resolveAndStartPlayback skips both FreeAccessHelper checks. It starts from the
     * intent value and becomes true once a stream is resolved with its usage recorded.
     */
    private var freeAccessVerified: Boolean = false
    /**
     * Position to resume from. setupPlayerWithUri seeks only when it is above 5,000 ms, and
     * playEpisode resets it to 0.
     */
    private var startPositionMs: Long = 0L

    /**
     * These stay null when neither the intent nor the title gives a number. saveProgress, the
     * watched marks and the FreeAccessHelper calls receive them as they are; only playEpisode
     * substitutes season 1.
     */
    private var seasonNumber: Int? = null
    private var episodeNumber: Int? = null
    private var episodeTitle: String? = null
    private var fileName: String? = null

    /**
     * Describe the quality now playing. The file id is the key: resolve and retry use it,
     * getNextEpisode finds the current episode by it, and the quality dialog marks the row with
     * the same id as playing.
     */
    private var currentQualityRes: String? = null
    private var currentQualityFileId: String? = null
    private var currentQualityName: String? = null

    /**
     * Deduplicated on load. playEpisode replaces it with the new episode's qualities, so the
     * quality dialog lists only the files of the episode playing.
     */
    private var availableQualities: ArrayList<QualityItem> = arrayListOf()
    /**
     * Episodes in play order. getNextEpisode returns the entry after the current one, so this
     * list's order decides what autoplay picks.
     */
    private var seriesEpisodes: ArrayList<StructuredEpisode> = arrayListOf()

    private var hasInitialPlaybackStarted: Boolean = false

    /**
     * Views of the controller layout inside playerView, looked up in initPlayerViewAndControls.
     * They are nullable because the layout may lack any of them, and every use is null-safe.
     */
    private var layoutPlayerTopBar: View? = null
    private var layoutPlayerBottomBar: View? = null
    private var layoutPlayerCenterControls: View? = null

    private var tvPlayerTitle: TextView? = null
    private var tvPlayerSubtitle: TextView? = null
    private var btnClosePlayer: View? = null
    private var btnPlayerAudio: View? = null
    private var ivPlayerAudioIcon: ImageView? = null
    private var tvPlayerAudioLabel: TextView? = null
    private var btnPlayerSubtitle: View? = null
    private var btnPlayerQuality: View? = null
    private var tvPlayerQualityLabel: TextView? = null
    private var btnPlayerPip: View? = null
    private var btnPlayerResize: ImageView? = null
    private var btnPlayerLock: View? = null
    private var layoutNextEpisodeContainer: View? = null
    private var tvPlayerNextEpLabel: TextView? = null
    private var btnPlayerNextEp: View? = null

    /**
     * Index into resizeModes; cycleResizeMode advances it modulo the list size.
     */
    private var currentResizeModeIndex: Int = 0

    /**
     * Each entry pairs an AspectRatioFrameLayout resize mode with the label shown in the toast and
     * the icon shown on the resize button.
     */
    private val resizeModes = listOf(
        ResizeModeItem(AspectRatioFrameLayout.RESIZE_MODE_FIT, "تطبیق با صفحه (Fit)", com.ralnemex.R.drawable.ic_solar_resize_fit),
        ResizeModeItem(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, "پر کردن تمام صفحه (Zoom)", com.ralnemex.R.drawable.ic_solar_resize_zoom),
        ResizeModeItem(AspectRatioFrameLayout.RESIZE_MODE_FILL, "تمام\u200cصفحه کشیده (Stretch)", com.ralnemex.R.drawable.ic_solar_resize_stretch)
    )

    /**
     * Subtitle settings loaded from the movie_app_subtitles preferences in onCreate.
     * saveSubtitlePreferences writes them back after every change made in the settings dialog.
     */
    private var subtitleEnabled: Boolean = true
    private var subtitleSizeSp: Float = 16f
    private var subtitleBackgroundEnabled: Boolean = false
    /**
     * Changes in steps of 500 ms and may go below zero. onCues holds cues back only while it is
     * positive.
     */
    private var subtitleDelayMs: Long = 0L
    /**
     * While true, dispatchTouchEvent swallows every touch. unlockScreenControls keeps it true
     * until the floating button's fade-out ends.
     */
    private var isLockTransitionRunning: Boolean = false
    private var isScreenLocked: Boolean = false

    /**
     * Margins taken from the display cutout in the inset listener and set to zero in
     * picture-in-picture. Left and right always hold the same value, the larger of the two cutout
     * sides.
     */
    private var safeInsetLeft: Int = 0
    private var safeInsetTop: Int = 0
    private var safeInsetRight: Int = 0
    private var safeInsetBottom: Int = 0

    /**
     * Carries the delayed cue posts from onCues. onDestroy clears it, so no post reaches the
     * subtitle view afterwards.
     */
    private val subtitleDelayHandler = Handler(Looper.getMainLooper())

    private lateinit var hudVolume: View
    private lateinit var pbHudVolume: ProgressBar
    private lateinit var tvHudVolumePercent: TextView

    private lateinit var layoutAutoplayNextPrompt: View
    private lateinit var tvAutoplayPromptTitle: TextView
    private lateinit var tvAutoplayCountdown: TextView
    private lateinit var btnAutoplayCancel: TextView
    private lateinit var btnAutoplayPlayNow: TextView
    /**
     * The 6-second countdown before the next episode. It is cancelled before a new countdown
     * starts, by either prompt button, in playEpisode and in onDestroy.
     */
    private var autoplayTimer: CountDownTimer? = null

    private lateinit var hudBrightness: View
    private lateinit var pbHudBrightness: ProgressBar
    private lateinit var tvHudBrightnessPercent: TextView

    private lateinit var hudRewindRipple: View
    private lateinit var hudForwardRipple: View

    private lateinit var audioManager: AudioManager
    /**
     * onCreate replaces this with the music stream maximum, raised to at least 1 so showVolumeHud
     * never divides by zero.
     */
    private var maxVolume = 15
    private var currentVolume = 7
    /**
     * Brightness to use when the window has no brightness of its own. In that case the window
     * reports a value outside 0..1; the platform default is -1, which means it follows the system
     * setting.
     */
    private var currentBrightness = 0.5f

    /**
     * hideHudHandler holds the delayed HUD fade, and each show*Hud call clears it so a HUD that is
     * still being adjusted does not fade out.
     */
    private val hideHudHandler = Handler(Looper.getMainLooper())
    private val progressHandler = Handler(Looper.getMainLooper())

    /**
     * Saves progress every 5 s by reposting itself. It is first posted when the player is built
     * and only removed in onDestroy, so it keeps running while playback is paused or in
     * picture-in-picture.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            saveProgress()
            progressHandler.postDelayed(this, 5_000L)
        }
    }

    /**
     * Window setup comes before setContentView. hideSystemUi runs both before and after that call,
     * so the immersive bar state is applied again once the content view is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On API 28 and above, SHORT_EDGES lets the video draw into cutout areas on the short
        // edges; the inset listener then pads the controls away from the cutout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        // Keeps the display awake for as long as this window is visible, whether or not the video
        // is playing.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        com.ralnemex.util.BottomSheetHelper.clearWindowDim(window)
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT

        hideSystemUi()
        setContentView(com.ralnemex.R.layout.activity_player)
        hideSystemUi()

        videoUrl = intent.getStringExtra("EXTRA_STREAM_URL")
        localFilePath = intent.getStringExtra("EXTRA_LOCAL_FILE_PATH")
        val rawTitle = intent.getStringExtra("EXTRA_MOVIE_TITLE")
        // Only the cleaned title is kept for display. The raw title is still used below, because
        // cleanSeriesTitle strips the season and episode part that the parsers need.
        movieTitle = cleanSeriesTitle(rawTitle)
        movieId = intent.getIntExtra("EXTRA_MOVIE_ID", 0)
        mediaType = intent.getStringExtra("EXTRA_MEDIA_TYPE")
        freeAccessVerified = intent.getBooleanExtra("EXTRA_FREE_ACCESS_VERIFIED", false)
        startPositionMs = intent.getLongExtra("EXTRA_START_POSITION_MS", 0L)

        // A season from the intent counts only when it is above 0; otherwise it is parsed from the
        // raw title. For example, an extra of -1 with the title "Show S02E05" gives season 2.
        seasonNumber = intent.getIntExtra("EXTRA_SEASON_NUMBER", -1).takeIf { it > 0 }
            ?: extractSeasonNumber(rawTitle)

        // Unlike the season, an episode number of 0 from the intent is accepted. When the extra is
        // missing, the raw title is tried and then the episode title, so "Show S02E05" gives
        // episode 5.
        episodeNumber = intent.getIntExtra("EXTRA_EPISODE_NUMBER", -1).takeIf { it >= 0 }
            ?: extractEpisodeNumber(rawTitle)

        episodeTitle = intent.getStringExtra("EXTRA_EPISODE_TITLE")
        if (episodeNumber == null) {
            episodeNumber = extractEpisodeNumber(episodeTitle)
        }

        fileName = intent.getStringExtra("EXTRA_FILE_NAME")

        currentQualityRes = intent.getStringExtra("EXTRA_CURRENT_QUALITY_RES")
        currentQualityFileId = intent.getStringExtra("EXTRA_CURRENT_QUALITY_FILE_ID")
        currentQualityName = intent.getStringExtra("EXTRA_CURRENT_QUALITY_NAME")

        // Only an ArrayList extra is used. Its elements are cast without a type check, and
        // deduplicateQualities then removes duplicates.
        intent.getSerializableExtra("EXTRA_AVAILABLE_QUALITIES")?.let { res ->
            if (res is ArrayList<*>) {
                @Suppress("UNCHECKED_CAST")
                availableQualities = deduplicateQualities(res as List<QualityItem>)
            }
        }
        // Taken as given, without deduplication; getNextEpisode relies on its order.
        intent.getSerializableExtra("EXTRA_SERIES_EPISODES")?.let { res ->
            if (res is ArrayList<*>) {
                @Suppress("UNCHECKED_CAST")
                seriesEpisodes = res as ArrayList<StructuredEpisode>
            }
        }

        // Streaming without a local file, prior free-access verification or premium is allowed
        // only when a quality file id exists, so that resolveAndStartPlayback can run the
        // free-access check. Otherwise the activity shows a toast and finishes before any view is
        // bound; onResume and onConfigurationChanged check layoutPlayerRoot.isInitialized for that
        // case.
        if (localFilePath.isNullOrBlank() && !freeAccessVerified && !UserProfileManager.getProfile(this).isPremium) {
            if (currentQualityFileId.isNullOrBlank()) {
                Toast.makeText(this, "برای تماشای آنلاین نیاز به اشتراک ویژه دارید", Toast.LENGTH_LONG).show()
                finish()
                return
            }
        }

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Read once here. The gesture code reads the current volume again at each touch down.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // screenBrightness lies outside 0..1 when the window follows the system brightness. In
        // that case 0.5 becomes the starting point for brightness swipes.
        currentBrightness = window.attributes.screenBrightness.takeIf { it in 0f..1f } ?: 0.5f

        val prefs = getSharedPreferences("movie_app_subtitles", MODE_PRIVATE)
        subtitleEnabled = prefs.getBoolean("subtitle_enabled", true)
        subtitleSizeSp = prefs.getFloat("subtitle_size_sp", 16f)
        subtitleBackgroundEnabled = prefs.getBoolean("subtitle_bg_enabled", false)
        subtitleDelayMs = prefs.getLong("subtitle_delay_ms", 0L)

        layoutPlayerRoot = findViewById(com.ralnemex.R.id.layoutPlayerRoot)
        playerView = findViewById(com.ralnemex.R.id.playerView)
        pbPlayerBuffering = findViewById(com.ralnemex.R.id.pbPlayerBuffering)
        layoutPlayerErrorContainer = findViewById(com.ralnemex.R.id.layoutPlayerErrorContainer)
        ivPlayerErrorIcon = findViewById(com.ralnemex.R.id.ivPlayerErrorIcon)
        tvPlayerErrorMessage = findViewById(com.ralnemex.R.id.tvPlayerErrorMessage)
        btnPlayerErrorBack = findViewById(com.ralnemex.R.id.btnPlayerErrorBack)
        btnPlayerErrorRetry = findViewById(com.ralnemex.R.id.btnPlayerErrorRetry)
        btnPlayerErrorBack.setOnClickListener { finish() }
        // Retry repeats the path that started playback: initPlayer for a direct URI when there is
        // no file id, otherwise a fresh resolve through the API.
        btnPlayerErrorRetry.setOnClickListener {
            if (currentQualityFileId.isNullOrBlank()) initPlayer() else resolveAndStartPlayback()
        }
        hudVolume = findViewById(com.ralnemex.R.id.hudVolume)
        pbHudVolume = findViewById(com.ralnemex.R.id.pbHudVolume)
        tvHudVolumePercent = findViewById(com.ralnemex.R.id.tvHudVolumePercent)
        hudBrightness = findViewById(com.ralnemex.R.id.hudBrightness)
        pbHudBrightness = findViewById(com.ralnemex.R.id.pbHudBrightness)
        tvHudBrightnessPercent = findViewById(com.ralnemex.R.id.tvHudBrightnessPercent)
        hudRewindRipple = findViewById(com.ralnemex.R.id.hudRewindRipple)
        hudForwardRipple = findViewById(com.ralnemex.R.id.hudForwardRipple)
        // btnFloatingUnlock is declared with the screen-lock members further down. It and the
        // other HUD views must be bound here, before initPlayerViewAndControls, because its call
        // to applySafePlayerInsets touches them.
        btnFloatingUnlock = findViewById(com.ralnemex.R.id.btnFloatingUnlock)
        layoutAutoplayNextPrompt = findViewById(com.ralnemex.R.id.layoutAutoplayNextPrompt)
        tvAutoplayPromptTitle = findViewById(com.ralnemex.R.id.tvAutoplayPromptTitle)
        tvAutoplayCountdown = findViewById(com.ralnemex.R.id.tvAutoplayCountdown)
        btnAutoplayCancel = findViewById(com.ralnemex.R.id.btnAutoplayCancel)
        btnAutoplayPlayNow = findViewById(com.ralnemex.R.id.btnAutoplayPlayNow)

        btnFloatingUnlock.setOnClickListener { unlockScreenControls() }

        // Resume from saved progress unless it is too early or nearly finished
        if (startPositionMs <= 0L && movieId > 0) {
            // Resumes only when the intent gave no start position and the title is known. A saved
            // position of 5 s or less, or progress of 92% or more, starts from the beginning. For
            // example, 600,000 ms at 40% resumes at 600,000 ms, while the same position at 95%
            // starts over.
            val saved = PlaybackProgressManager.getProgress(this, movieId, seasonNumber, episodeNumber)
            if (saved != null && saved.positionMs > 5_000L && saved.progressPercent < 92) {
                startPositionMs = saved.positionMs
            }
        }

        // Order matters: controls and labels first, then the inset listener, then the player, then
        // the gestures, which read both the player and the insets.
        initPlayerViewAndControls()
        setupSafePlayerInsets()
        initPlayer()
        setupGestureDetection()
    }

    /**
     * Called from onCreate and again by playEpisode after an episode switch. Each call re-reads
     * the current fields and replaces the labels and click listeners, so running it twice does not
     * stack handlers.
     */
    private fun initPlayerViewAndControls() {
        // Whenever the controller hides, the system bars are hidden again, so bars revealed while
        // the controls were up do not stay on screen.
        playerView.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { visibility ->
            if (visibility != View.VISIBLE) {
                hideSystemUi()
            }
        })

        // These views live in the PlayerView controller layout, so they are found through
        // playerView rather than through the activity.
        layoutPlayerTopBar = playerView.findViewById(R.id.layoutPlayerTopBar)
        layoutPlayerCenterControls = playerView.findViewById(R.id.layoutPlayerCenterControls)
        layoutPlayerBottomBar = playerView.findViewById(R.id.layoutPlayerBottomBar)

        tvPlayerTitle = playerView.findViewById(R.id.tvPlayerTitle)
        tvPlayerSubtitle = playerView.findViewById(R.id.tvPlayerSubtitle)
        btnClosePlayer = playerView.findViewById(R.id.btnClosePlayer)
        btnPlayerResize = playerView.findViewById(R.id.btnPlayerResize)
        btnPlayerSubtitle = playerView.findViewById(R.id.btnPlayerSubtitle)
        
        btnPlayerQuality = playerView.findViewById(R.id.btnPlayerQuality)
        tvPlayerQualityLabel = playerView.findViewById(R.id.tvPlayerQualityLabel)
        btnPlayerAudio = playerView.findViewById(R.id.btnPlayerAudio)
        tvPlayerAudioLabel = playerView.findViewById(R.id.tvPlayerAudioLabel)
        ivPlayerAudioIcon = playerView.findViewById(R.id.ivPlayerAudioIcon)
        
        btnPlayerPip = playerView.findViewById(R.id.btnPlayerPip)
        btnPlayerLock = playerView.findViewById(R.id.btnPlayerLock)
        
        layoutNextEpisodeContainer = playerView.findViewById(R.id.layoutNextEpisodeContainer)
        btnPlayerNextEp = playerView.findViewById(R.id.btnPlayerNextEp)
        tvPlayerNextEpLabel = playerView.findViewById(R.id.tvPlayerNextEpLabel)


        tvPlayerTitle?.text = movieTitle?.takeIf { it.isNotBlank() } ?: "پخش ویدیو"

        // With season 2 and episode 5, the line shows both numbers; with only one number, it shows
        // that part alone; with neither, it shows the episode title as is. A blank result hides
        // the line.
        val episodeValue = episodeNumber ?: extractEpisodeNumber(episodeTitle)
        val seasonValue = seasonNumber ?: extractSeasonNumber(episodeTitle)

        val subtitleText = when {
            seasonValue != null && episodeValue != null -> "فصل $seasonValue قسمت $episodeValue"
            seasonValue != null -> "فصل $seasonValue"
            episodeValue != null -> "قسمت $episodeValue"
            else -> episodeTitle?.takeIf { it.isNotBlank() }
        }

        if (!subtitleText.isNullOrBlank()) {
            tvPlayerSubtitle?.text = subtitleText
            tvPlayerSubtitle?.visibility = View.VISIBLE
        } else {
            tvPlayerSubtitle?.visibility = View.GONE
        }

        // Offline mode needs both a non-empty path and an existing file. A path to a missing file
        // falls back to the streaming label and the quality picker.
        val isOfflineMode = !localFilePath.isNullOrEmpty() && File(localFilePath!!).exists()
        // The Media3 time bar may be absent from a custom controller layout, hence the null-safe
        // calls.
        val exoProgress = playerView.findViewById<DefaultTimeBar>(androidx.media3.ui.R.id.exo_progress)
        
        if (isOfflineMode) {
            // LOCAL FILE MODE
            exoProgress?.setBufferedColor(Color.parseColor("#26FFFFFF"))
            
            tvPlayerQualityLabel?.text = "آفلاین"
            btnPlayerQuality?.alpha = 0.65f
            btnPlayerQuality?.setOnClickListener {
                Toast.makeText(this, "این ویدیو به صورت آفلاین از حافظه دستگاه در حال پخش است.", Toast.LENGTH_SHORT).show()
            }
        } else {
            // STREAMING MODE
            exoProgress?.setBufferedColor(Color.parseColor("#33FFFFFF"))
            
            // The label prefers the available quality whose file id matches, cleaned by
            // extractCleanResolution; otherwise it normalizes the stored resolution, so "1080P
            // WEB-DL" becomes "1080p". The result is written back to currentQualityRes, so
            // playEpisode and the quality dialog compare against the same normalized form.
            val activeFileId = currentQualityFileId?.takeIf { it.isNotBlank() }
            val activeQuality = activeFileId?.let { fid ->
                availableQualities.firstOrNull { it.fileId == fid }
            }
            val resolved = activeQuality?.let { extractCleanResolution(it) }
                ?: normalizeResolutionLabel(currentQualityRes)

            if (!resolved.isNullOrBlank()) {
                currentQualityRes = resolved
                tvPlayerQualityLabel?.text = resolved
            } else {
                tvPlayerQualityLabel?.text = "کیفیت"
            }
            btnPlayerQuality?.alpha = 1.0f
            btnPlayerQuality?.setOnClickListener {
                showQualitySelectionDialog()
            }
        }


        btnClosePlayer?.setOnClickListener { finish() }
        btnPlayerPip?.setOnClickListener { enterPipMode() }
        btnPlayerLock?.setOnClickListener { lockScreenControls() }
        btnPlayerResize?.setOnClickListener { cycleResizeMode() }
        updateResizeButtonIcon()
        
        btnPlayerSubtitle?.setOnClickListener { showSubtitleSettingsDialog() }
        
        btnPlayerAudio?.setOnClickListener { showAudioSelectionDialog() }
        // Before the player exists, getAvailableAudioTracks returns an empty list, so the default
        // audio label shows until onTracksChanged updates it.
        updateAudioButtonState()
        
        // Shows or hides the next-episode button for the episode now set, which matters when
        // playEpisode runs this method again.
        updateNextEpisodeButton()

        // These listeners replace the default play and pause handling so the button pair flips at
        // once, instead of waiting for onIsPlayingChanged.
        val playButton = playerView.findViewById<View>(androidx.media3.ui.R.id.exo_play)
        val pauseButton = playerView.findViewById<View>(androidx.media3.ui.R.id.exo_pause)

        playButton?.setOnClickListener {
            player?.play()
            updatePlayPauseButton(true)
        }

        pauseButton?.setOnClickListener {
            player?.pause()
            updatePlayPauseButton(false)
        }

        // Styling and insets are applied after the views above are bound, because
        // applySafePlayerInsets needs the bars and center controls looked up here.
        applySubtitleStyling()
        applySafePlayerInsets()
    }

    private fun getSystemDimenPx(name: String): Int {
        val id = resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) {
            resources.getDimensionPixelSize(id)
        } else {
            0
        }
    }

    /**
     * Only the display cutout is used, not the system bars, which hideSystemUi keeps hidden. Left
     * and right both take the larger cutout side, so a cutout of 80 px on the left and 0 on the
     * right gives 80 px on each side. The insets are returned unconsumed, so child views still
     * receive them.
     */
    private fun setupSafePlayerInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(layoutPlayerRoot) { _, insets ->
            if (isInPictureInPictureMode) {
                safeInsetLeft = 0
                safeInsetTop = 0
                safeInsetRight = 0
                safeInsetBottom = 0
            } else {
                val cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
                safeInsetTop = cutout.top
                safeInsetRight = maxOf(cutout.left, cutout.right)
                safeInsetLeft = safeInsetRight
                safeInsetBottom = cutout.bottom
            }

            applySafePlayerInsets()
            insets
        }

        if (layoutPlayerRoot.isAttachedToWindow) {
            ViewCompat.requestApplyInsets(layoutPlayerRoot)
        } else {
            layoutPlayerRoot.addOnAttachStateChangeListener(SafePlayerInsetsListener())
        }
    }

    /**
     * Applies the stored safe-area insets to the player overlay views.
     */
    private fun applySafePlayerInsets() {
        // The base paddings are dp values converted to pixels. At density 3 they are 48, 36 and 42
        // px, so a 90 px left cutout gives the top and bottom bars a start padding of 138 px.
        val density = resources.displayMetrics.density

        val baseSidePadding = (16 * density).toInt()
        val baseTopPadding = (12 * density).toInt()
        val baseBottomPadding = (14 * density).toInt()

        val finalSidePaddingStart = baseSidePadding + safeInsetLeft
        val finalSidePaddingEnd = baseSidePadding + safeInsetRight
        val finalTopPadding = baseTopPadding + safeInsetTop
        val finalBottomPadding = baseBottomPadding + safeInsetBottom

        // 1. Top bar
        layoutPlayerTopBar?.setPadding(finalSidePaddingStart, finalTopPadding, finalSidePaddingEnd, baseTopPadding)

        // 2. Bottom bar
        layoutPlayerBottomBar?.setPadding(finalSidePaddingStart, baseSidePadding, finalSidePaddingEnd, finalBottomPadding)

        // 3. Center controls container
        layoutPlayerCenterControls?.let { centerControls ->
            val centerParams = centerControls.layoutParams as? RelativeLayout.LayoutParams
            // Layout params are reassigned only when a margin has changed. Setting them requests a
            // new layout, and this method runs on every inset dispatch.
            if (centerParams != null) {
                // Inset by physical edges
                if (centerParams.leftMargin != safeInsetLeft || centerParams.topMargin != safeInsetTop ||
                    centerParams.rightMargin != safeInsetRight || centerParams.bottomMargin != safeInsetBottom) {
                    centerParams.leftMargin = safeInsetLeft
                    centerParams.topMargin = safeInsetTop
                    centerParams.rightMargin = safeInsetRight
                    centerParams.bottomMargin = safeInsetBottom
                    centerControls.layoutParams = centerParams
                }
            }
        }

        // 4. Subtitles margins
        playerView.subtitleView?.setPadding(safeInsetLeft, safeInsetTop, safeInsetRight, safeInsetBottom)

        // 5. Floating unlock button (anchored to the left edge, vertically centered)
        run {
            // The unlock button is re-anchored to the left edge each time, at 24 dp plus the left
            // inset, with its other margins cleared.
            val unlockParams = btnFloatingUnlock.layoutParams as? FrameLayout.LayoutParams
            if (unlockParams != null) {
                unlockParams.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                unlockParams.leftMargin = (24 * density).toInt() + safeInsetLeft
                unlockParams.topMargin = 0
                unlockParams.rightMargin = 0
                unlockParams.bottomMargin = 0
                btnFloatingUnlock.layoutParams = unlockParams
            }
        }

        // 6. Autoplay next prompt
        run {
            val promptParams = layoutAutoplayNextPrompt.layoutParams as? FrameLayout.LayoutParams
            if (promptParams != null) {
                promptParams.leftMargin = baseSidePadding + safeInsetLeft
                promptParams.rightMargin = baseSidePadding + safeInsetRight
                promptParams.bottomMargin = (20 * density).toInt() + safeInsetBottom
                layoutAutoplayNextPrompt.layoutParams = promptParams
            }
        }

        // 7. Rewind/forward ripple overlays (pushed inward from the edges)
        val rippleOffset = (48 * density).toInt()
        (hudRewindRipple.layoutParams as? FrameLayout.LayoutParams)?.let { rippleParams ->
            rippleParams.leftMargin = safeInsetLeft + rippleOffset
            hudRewindRipple.layoutParams = rippleParams
        }
        (hudForwardRipple.layoutParams as? FrameLayout.LayoutParams)?.let { rippleParams ->
            rippleParams.rightMargin = rippleOffset + safeInsetRight
            hudForwardRipple.layoutParams = rippleParams
        }
    }

    /**
     * Picks a URI in this order: an existing local file, then videoUrl. A non-empty local path
     * whose file is gone yields no URI even when videoUrl is set. Playback then goes through
     * resolveAndStartPlayback if a file id exists; otherwise the activity shows a toast and
     * finishes.
     */
    private fun initPlayer() {
        val uri = if (!localFilePath.isNullOrEmpty()) {
            val file = File(localFilePath!!)
            if (file.exists()) Uri.fromFile(file) else null
        } else if (!videoUrl.isNullOrEmpty()) {
            Uri.parse(videoUrl)
        } else {
            null
        }

        if (uri == null) {
            // No direct URI: resolve the stream from the quality file id
            if (!currentQualityFileId.isNullOrBlank()) {
                resolveAndStartPlayback()
                return
            }
            Toast.makeText(this, "خطا در دریافت آدرس ویدیو", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        setupPlayerWithUri(uri)
    }

    /**
     * Shows the spinner, hides the error overlay, then either builds the player or reuses it. Only
     * the first call builds the player, registers the listener and starts the progress loop; later
     * calls just replace the media item, so the listener and the loop are never duplicated.
     */
    private fun setupPlayerWithUri(mediaUri: Uri) {
        pbPlayerBuffering.visibility = View.VISIBLE
        layoutPlayerErrorContainer.visibility = View.GONE

        if (player == null) {
            player = ExoPlayer.Builder(this).build().apply {
                val mediaItem = MediaItem.fromUri(mediaUri)
                setMediaItem(mediaItem)
                prepare()
                playWhenReady = true

                // Restore resume playback progress
                if (startPositionMs > 5000) {
                    // Uses the same 5,000 ms floor as the resume rule in onCreate; a start of
                    // 125,000 ms, for example, seeks there and shows the formatted time in a
                    // toast.
                    seekTo(startPositionMs)
                    Toast.makeText(this@PlayerActivity, "ادامه پخش از ${PlaybackProgressManager.formatTime(startPositionMs)}", Toast.LENGTH_SHORT).show()
                }

                addListener(object : Player.Listener {
                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        updatePlayPauseButton(isPlaying)
                    }

                    override fun onTracksChanged(tracks: Tracks) {
                        updateAudioButtonState()
                    }

                    // With subtitles off, the view is cleared rather than left showing the last
                    // cues.
                    override fun onCues(cueGroup: CueGroup) {
                        // Check if subtitles are manually disabled
                        if (!subtitleEnabled) {
                            playerView.subtitleView?.setCues(emptyList())
                            return
                        }
                        // Apply the subtitle delay, if any
                        if (subtitleDelayMs <= 0L) {
                            playerView.subtitleView?.setCues(cueGroup.cues)
                        } else {
                            // Every cue group is kept. With delay D each group is shown D ms
                            // after it arrives, in the order the groups arrived.
                            subtitleDelayHandler.postDelayed({
                                // The switch is checked again when the post runs, so cues delayed
                                // before subtitles were turned off are not shown.
                                if (subtitleEnabled) {
                                    playerView.subtitleView?.setCues(cueGroup.cues)
                                }
                            }, subtitleDelayMs)
                        }
                    }

                    // The message and icon depend on connectivity at the moment of the error.
                    // Offline gets a fixed network message and the wifi icon; online gets the
                    // exception's message, or a fixed fallback, and the server icon. The overlay's
                    // retry button runs initPlayer or resolveAndStartPlayback again.
                    override fun onPlayerError(error: PlaybackException) {
                        pbPlayerBuffering.visibility = View.GONE

                        // Offline and playback errors get different messages and icons
                        val isOnline = NetworkStateHelper.isDeviceOnline(this@PlayerActivity)
                        val errorMsg = if (!isOnline) {
                            "اتصال اینترنت برقرار نیست. لطفاً وضعیت شبکه خود را بررسی کنید."
                        } else {
                            error.localizedMessage ?: "خطا در بارگذاری یا کدک ویدیو"
                        }
                        Log.e("PlayerActivity", "ExoPlayer playback error: $errorMsg", error)
                        Toast.makeText(this@PlayerActivity, errorMsg, Toast.LENGTH_LONG).show()

                        // Show the error overlay
                        tvPlayerErrorMessage.text = errorMsg
                        ivPlayerErrorIcon.setImageResource(
                            if (!isOnline) com.ralnemex.R.drawable.ic_solar_wifi_outline else com.ralnemex.R.drawable.ic_solar_server_off
                        )
                        layoutPlayerErrorContainer.visibility = View.VISIBLE
                    }

                    override fun onPlaybackStateChanged(state: Int) {
                        when (state) {
                            // Each buffering state cancels any earlier pending post and schedules
                            // a fresh one, so the spinner appears only if the player is still
                            // buffering 150 ms later.
                            Player.STATE_BUFFERING -> {
                                bufferingShowHandler.removeCallbacksAndMessages(null)
                                bufferingShowHandler.postDelayed({
                                    if (player?.playbackState == Player.STATE_BUFFERING) {
                                        pbPlayerBuffering.visibility = View.VISIBLE
                                    }
                                }, 150)
                                layoutPlayerErrorContainer.visibility = View.GONE
                            }
                            // Every entry into READY, including after a rebuffer or a seek, marks
                            // the title again. An episode number of 0 or more marks a series
                            // episode. The movie's quality is marked only when neither season nor
                            // episode is known, so a known season without an episode marks
                            // nothing.
                            Player.STATE_READY -> {
                                hasInitialPlaybackStarted = true
                                bufferingShowHandler.removeCallbacksAndMessages(null)
                                pbPlayerBuffering.visibility = View.GONE
                                layoutPlayerErrorContainer.visibility = View.GONE
                                updatePlayPauseButton(player?.isPlaying == true)
                                updateAudioButtonState()

                                // Mark the episode or movie as watched
                                val epNumber = episodeNumber ?: extractEpisodeNumber(episodeTitle)
                                if (movieId > 0 && epNumber != null && epNumber >= 0) {
                                    PlaybackProgressManager.markSeriesEpisodeWatched(this@PlayerActivity, movieId, seasonNumber, epNumber)
                                } else if (movieId > 0 && seasonNumber == null && epNumber == null) {
                                    PlaybackProgressManager.markMovieQualityWatched(this@PlayerActivity, movieId, currentQualityFileId, fileName, currentQualityRes, currentQualityName)
                                }
                            }
                            // ENDED clears pending spinner posts and hands over to
                            // onVideoCompleted, which may start the autoplay countdown.
                            Player.STATE_ENDED -> {
                                bufferingShowHandler.removeCallbacksAndMessages(null)
                                pbPlayerBuffering.visibility = View.GONE
                                updatePlayPauseButton(false)
                                onVideoCompleted()
                            }
                        }
                    }
                })
            }

            // The first progress save comes 5 s after the player is attached, and this post is
            // made only in the build branch.
            playerView.player = player
            updatePlayPauseButton(player?.isPlaying == true)
            progressHandler.postDelayed(progressRunnable, 5000)
        } else {
            // setMediaItem with a start position replaces the current item and starts at that
            // position. Positions of 5 s or less start at 0.
            val mediaItem = MediaItem.fromUri(mediaUri)
            player?.setMediaItem(mediaItem, if (startPositionMs > 5000) startPositionMs else 0L)
            player?.prepare()
            player?.playWhenReady = true
        }
    }

    /**
     * Turns currentQualityFileId into a stream URL. For non-premium users without prior
     * verification, it first checks free access without recording use, then resolves the URL, then
     * calls verifyAccess again with usage recorded and sets freeAccessVerified. After each
     * suspension it compares its request id with playbackRequestSeq and stops if a newer request
     * has started.
     */
    private fun resolveAndStartPlayback() {
        val fileId = currentQualityFileId
        if (fileId.isNullOrBlank()) {
            onPlaybackResolveError("شناسه فایل نامعتبر است")
            return
        }

        pbPlayerBuffering.visibility = View.VISIBLE
        layoutPlayerErrorContainer.visibility = View.GONE

        // Generation token invalidates superseded resolves when a new episode/quality starts
        // before an older request completes (avoids stray toasts and races on rapid switches).
        val requestId = ++playbackRequestSeq

        lifecycleScope.launch {
            try {
                val isPremium = UserProfileManager.getProfile(this@PlayerActivity).isPremium

                // Non-premium users must pass a free-access check before the stream is resolved
                if (!isPremium && !freeAccessVerified) {
                    val allowed = FreeAccessHelper.verifyAccess(
                        this@PlayerActivity,
                        "stream",
                        movieId,
                        mediaType ?: "movie",
                        seasonNumber,
                        episodeNumber,
                        fileId,
                        false
                    )
                    // Stale results are dropped before any view is touched, so a slow check cannot
                    // show a dialog over a newer episode or quality.
                    if (requestId != playbackRequestSeq) return@launch
                    if (!allowed) {
                        pbPlayerBuffering.visibility = View.GONE
                        // The dialog is shown only while the activity is alive; its dismissal is
                        // handed to ResolvePlaybackCloseAction.
                        if (!isFinishing && !isDestroyed) {
                            AppDialog.showSubscriptionRequired(this@PlayerActivity, onDismiss = ResolvePlaybackCloseAction(this@PlayerActivity))
                        }
                        return@launch
                    }
                }

                // A missing file name is sent as an empty string. The stream URL comes from the
                // response body, and a missing body or URL counts as a failure.
                val response = ApiClient.service.resolveStream(fileId, fileName ?: "")
                if (requestId != playbackRequestSeq) return@launch

                val streamUrl = response.body()?.streamUrl
                if (streamUrl.isNullOrEmpty()) {
                    onPlaybackResolveError("خطا در دریافت آدرس استریم از سرور")
                    return@launch
                }

                // Confirm the free access once the stream URL is known
                if (!isPremium && !freeAccessVerified) {
                    // The result of this second call is not read. After it, freeAccessVerified is
                    // set, so retries and later resolves skip both checks.
                    FreeAccessHelper.verifyAccess(
                        this@PlayerActivity,
                        "stream",
                        movieId,
                        mediaType ?: "movie",
                        seasonNumber,
                        episodeNumber,
                        fileId,
                        true
                    )
                    if (requestId != playbackRequestSeq) return@launch
                    freeAccessVerified = true
                }

                videoUrl = streamUrl
                setupPlayerWithUri(Uri.parse(streamUrl))
            } catch (e: Exception) {
                // Any exception from the checks or the request ends here. Stale requests are
                // ignored, and the others get a network or server message depending on
                // connectivity.
                if (requestId != playbackRequestSeq) return@launch
                e.printStackTrace()
                val msg = if (!NetworkStateHelper.isDeviceOnline(this@PlayerActivity)) {
                    "اتصال اینترنت برقرار نیست. لطفاً وضعیت شبکه خود را بررسی کنید."
                } else {
                    "مشکل در برقراری ارتباط با سرور پخش ویدیو"
                }
                onPlaybackResolveError(msg)
            }
        }
    }

    /**
     * Shared by the resolve and episode-switch paths. It shows a long toast and the same overlay
     * as onPlayerError, with the icon chosen by connectivity.
     */
    private fun onPlaybackResolveError(msg: String) {
        // Guard after activity teardown
        if (isFinishing || isDestroyed) return
        pbPlayerBuffering.visibility = View.GONE
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        tvPlayerErrorMessage.text = msg
        val isOffline = !NetworkStateHelper.isDeviceOnline(this)
        ivPlayerErrorIcon.setImageResource(
            if (isOffline) R.drawable.ic_solar_wifi_outline
            else R.drawable.ic_solar_server_off
        )
        layoutPlayerErrorContainer.visibility = View.VISIBLE
    }

    /**
     * Looks up the Media3 play and pause buttons on each call and shows one of them; a missing
     * button is skipped.
     */
    private fun updatePlayPauseButton(isPlaying: Boolean) {
        val playBtn: View? = playerView.findViewById(androidx.media3.ui.R.id.exo_play)
        val pauseBtn: View? = playerView.findViewById(androidx.media3.ui.R.id.exo_pause)
        if (isPlaying) {
            playBtn?.visibility = View.GONE
            pauseBtn?.visibility = View.VISIBLE
        } else {
            playBtn?.visibility = View.VISIBLE
            pauseBtn?.visibility = View.GONE
        }
    }

    /**
     * Clears the saved position for this title and episode, then offers the next episode, if there
     * is one, through the autoplay countdown.
     */
    private fun onVideoCompleted() {
        Toast.makeText(this, "پایان ویدیو", Toast.LENGTH_SHORT).show()
        if (movieId > 0) {
            PlaybackProgressManager.clearProgress(this, movieId, seasonNumber, episodeNumber)
        }
        val nextEp = getNextEpisode()
        if (nextEp != null) {
            showAutoplayNextCountdown(nextEp)
        }
    }

    /**
     * Finds the current episode first by the file id among each episode's qualities, then by
     * episode number, and returns the next list entry. With episodes 1, 2 and 3 and the current
     * file in episode 2, the index is 1 and episode 3 is returned. The last entry, an empty list
     * or no match returns null.
     */
    private fun getNextEpisode(): StructuredEpisode? {
        if (seriesEpisodes.isEmpty()) return null
        val fid = currentQualityFileId
        val currentRealIndex = if (!fid.isNullOrBlank()) {
            seriesEpisodes.indexOfFirst { ep -> ep.qualities.any { it.fileId == fid } }
                .takeIf { it >= 0 }
        } else null

        val currentIndex = currentRealIndex ?: episodeNumber?.let { epNum ->
            seriesEpisodes.indexOfFirst { it.number == epNum }.takeIf { it >= 0 }
        } ?: return null

        val nextIndex = currentIndex + 1
        return if (nextIndex < seriesEpisodes.size) seriesEpisodes[nextIndex] else null
    }

    /**
     * A title that already contains an episode or special marker, or matches
     * DetailActivity.STANDALONE_TA_WORD, is shown as it is. Any other title gets an episode-number
     * prefix, and a blank title shows the number alone. The click listener captures this episode,
     * so it is refreshed each time initPlayerViewAndControls runs.
     */
    private fun updateNextEpisodeButton() {
        val nextEp = getNextEpisode()
        if (nextEp != null) {
            layoutNextEpisodeContainer?.visibility = View.VISIBLE
            val rawTitle = nextEp.title
            val buttonLabel = if (!rawTitle.isNullOrBlank()) {
                val cleanTitle = rawTitle.trim()
                val alreadyHasLabel = cleanTitle.contains("قسمت") || cleanTitle.contains("ویژه") ||
                        cleanTitle.contains("OVA") || cleanTitle.contains("پشت صحنه") || DetailActivity.STANDALONE_TA_WORD.containsMatchIn(cleanTitle)
                if (alreadyHasLabel) cleanTitle else "قسمت ${nextEp.number}: $cleanTitle"
            } else {
                "قسمت ${nextEp.number}"
            }
            tvPlayerNextEpLabel?.text = buttonLabel

            btnPlayerNextEp?.setOnClickListener { playEpisode(nextEp) }
        } else {
            layoutNextEpisodeContainer?.visibility = View.GONE
        }
    }

    /**
     * Builds the prompt title with the same marker rule as the next-episode button, adding a
     * season prefix when the season is known. Any earlier countdown is cancelled first, so
     * repeated ENDED states keep a single timer.
     */
    private fun showAutoplayNextCountdown(nextEp: StructuredEpisode) {
        autoplayTimer?.cancel()
        layoutAutoplayNextPrompt.visibility = View.VISIBLE

        val betterEpTitle = nextEp.title?.takeIf { it.isNotBlank() }?.let {
            val trimmed = it.trim()
            if (trimmed.contains("قسمت") || trimmed.contains("ویژه") || trimmed.contains("OVA") || trimmed.contains("پشت صحنه") || DetailActivity.STANDALONE_TA_WORD.containsMatchIn(trimmed)) {
                trimmed
            } else {
                "قسمت ${nextEp.number}: $trimmed"
            }
        } ?: "قسمت ${nextEp.number}"
        val seasonPrefix = seasonNumber?.let { "فصل $it " } ?: ""
        tvAutoplayPromptTitle.text = "پخش خودکار: $seasonPrefix$betterEpTitle"

        btnAutoplayCancel.setOnClickListener {
            autoplayTimer?.cancel()
            layoutAutoplayNextPrompt.visibility = View.GONE
        }

        btnAutoplayPlayNow.setOnClickListener {
            autoplayTimer?.cancel()
            layoutAutoplayNextPrompt.visibility = View.GONE
            playEpisode(nextEp)
        }

        // Ticks every second for 6 s. Integer division truncates, so a tick with 5,990 ms left
        // shows 5. When the timer finishes, the prompt hides and playEpisode starts the next
        // episode.
        autoplayTimer = object : CountDownTimer(6000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val secondsLeft = (millisUntilFinished / 1000).toInt()
                tvAutoplayCountdown.text = "شروع پخش تا $secondsLeft ثانیه دیگر..."
            }

            override fun onFinish() {
                layoutAutoplayNextPrompt.visibility = View.GONE
                playEpisode(nextEp)
            }
        }.start()
    }

    /**
     * Picks the new episode's quality whose cleaned or raw resolution equals currentQualityRes,
     * otherwise its first quality. With no quality at all, it shows a toast and returns before
     * touching the countdown. Non-premium users then go through a check that records nothing, the
     * stream lookup, and a second check that records use; these checks depend only on premium
     * status, not on freeAccessVerified. Each step drops out if a newer request has started.
     */
    private fun playEpisode(ep: StructuredEpisode) {
        val matchingQuality = currentQualityRes?.let { curRes ->
            ep.qualities.find {
                extractCleanResolution(it).equals(curRes, ignoreCase = true) ||
                        it.resolution.equals(curRes, ignoreCase = true)
            }
        } ?: ep.qualities.firstOrNull()

        val q = matchingQuality ?: run {
            Toast.makeText(this, "کیفیت پخش برای این قسمت یافت نشد.", Toast.LENGTH_SHORT).show()
            return
        }

        autoplayTimer?.cancel()
        layoutAutoplayNextPrompt.visibility = View.GONE

        // Progress of the current episode is saved before the fields below switch to the new
        // episode.
        saveProgress()

        pbPlayerBuffering.visibility = View.VISIBLE
        layoutPlayerErrorContainer.visibility = View.GONE

        val requestId = ++playbackRequestSeq
        lifecycleScope.launch {
            try {
                val isPremium = UserProfileManager.getProfile(this@PlayerActivity).isPremium
                if (!isPremium) {
                    // The first check passes recordUsage = false, so free access is only checked and
                    // nothing is used up if the stream lookup then fails.
                    val preFetchAllowed = FreeAccessHelper.verifyAccess(
                        context = this@PlayerActivity,
                        action = "stream",
                        movieId = movieId,
                        mediaType = "series",
                        seasonNumber = seasonNumber ?: 1,
                        episodeNumber = ep.number,
                        fileId = q.fileId,
                        recordUsage = false
                    )
                    if (requestId != playbackRequestSeq) return@launch
                    if (!preFetchAllowed) {
                        pbPlayerBuffering.visibility = View.GONE
                        if (!isFinishing && !isDestroyed) {
                            AppDialog.showSubscriptionRequired(
                                this@PlayerActivity,
                                onOpenPlans = {
                                    startActivity(Intent(this@PlayerActivity, HomeActivity::class.java).apply {
                                        // Opens the home screen on the profile tab. CLEAR_TOP
                                        // reuses an existing HomeActivity in the task when there
                                        // is one.
                                        putExtra("EXTRA_TARGET_DOCK_TAB", "profile")
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    })
                                },
                                onDismiss = PlayEpisodeCloseOne(this@PlayerActivity)
                            )
                        }
                        return@launch
                    }
                }

                val resolveRes = ApiClient.service.resolveStream(q.fileId, q.fileName)
                if (requestId != playbackRequestSeq) return@launch
                val streamUrl = resolveRes.body()?.streamUrl
                if (streamUrl.isNullOrEmpty()) {
                    onPlaybackResolveError("خطا در دریافت استریم قسمت ${ep.number} از سرور")
                    return@launch
                }

                if (!isPremium) {
                    val consumeAllowed = FreeAccessHelper.verifyAccess(
                        context = this@PlayerActivity,
                        action = "stream",
                        movieId = movieId,
                        mediaType = "series",
                        seasonNumber = seasonNumber ?: 1,
                        episodeNumber = ep.number,
                        fileId = q.fileId,
                        recordUsage = true
                    )
                    if (requestId != playbackRequestSeq) return@launch
                    if (!consumeAllowed) {
                        pbPlayerBuffering.visibility = View.GONE
                        if (!isFinishing && !isDestroyed) {
                            AppDialog.showSubscriptionRequired(
                                this@PlayerActivity,
                                onOpenPlans = {
                                    startActivity(Intent(this@PlayerActivity, HomeActivity::class.java).apply {
                                        putExtra("EXTRA_TARGET_DOCK_TAB", "profile")
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    })
                                },
                                onDismiss = PlayEpisodeCloseTwo(this@PlayerActivity)
                            )
                        }
                        return@launch
                    }
                }

                // From here on, only the new episode's deduplicated qualities are offered.
                availableQualities = deduplicateQualities(ep.qualities)


                videoUrl = streamUrl
                // Clearing the local path makes retries and the quality button use the streaming
                // path for the new episode.
                localFilePath = null
                episodeNumber = ep.number
                episodeTitle = ep.title
                fileName = q.fileName
                currentQualityRes = extractCleanResolution(q)
                currentQualityFileId = q.fileId
                freeAccessVerified = true
                startPositionMs = 0L

                // Rebuilds the labels, the quality badge and the next-episode button from the
                // fields just set.
                initPlayerViewAndControls()


                // The existing player takes the new stream from position 0, so the episode starts
                // at its beginning.
                val configuredPlayer = player
                if (configuredPlayer != null) {
                    configuredPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(streamUrl)), 0L)
                    configuredPlayer.prepare()
                    configuredPlayer.play()
                }



                // Marks the new episode watched right away; the READY listener marks it again once
                // playback starts.
                if (movieId > 0 && ep.number >= 0) {
                    PlaybackProgressManager.markSeriesEpisodeWatched(
                        this@PlayerActivity, movieId, seasonNumber, ep.number
                    )
                }

                Toast.makeText(this@PlayerActivity, "در حال پخش قسمت ${ep.number}...", Toast.LENGTH_SHORT).show()

            } catch (e: Exception) {
                if (requestId != playbackRequestSeq) return@launch
                val errorMsg = if (!NetworkStateHelper.isDeviceOnline(this@PlayerActivity)) {
                    "اتصال اینترنت برقرار نیست. لطفاً وضعیت شبکه خود را بررسی کنید."
                } else {
                    "مشکل در برقراری ارتباط با سرور پخش ویدیو"
                }
                onPlaybackResolveError(errorMsg)
            }
        }
    }

    // The quality picker: builds a modal popup, finds scroll views, cleans up resolution labels,
    // removes duplicate qualities and fills the quality selection dialog.
    private fun showPlayerModalPopup(contentView: View): Dialog {
        // The dialog window is made transparent, undimmed, right-to-left and cutout-aware, with
        // the system bars hidden, so opening a popup keeps the immersive look.
        val dialog = Dialog(this, R.style.PeydaPlayerDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(contentView)
        
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            BottomSheetHelper.clearWindowDim(this)
            decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            WindowCompat.setDecorFitsSystemWindows(this, false)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT
            WindowCompat.getInsetsController(this, decorView).apply {
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsetsCompat.Type.systemBars())
            }
            // Width is the smallest of 72% of the screen, 420 dp, and the space left after the
            // cutout insets and 32 dp of margins, that last value floored at 240 dp. At 2400 px
            // wide, density 3 and 90 px insets per side, the candidates are 1728, 1260 and 2124,
            // so the width is 1260 px.
            val displayMetrics = resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val horizontalMargins = (32 * displayMetrics.density).toInt()
            val availableWidth = (screenWidth - safeInsetLeft - safeInsetRight - horizontalMargins).coerceAtLeast((240 * displayMetrics.density).toInt())
            val maxPopupWidth = (420 * displayMetrics.density).toInt()
            val popupWidth = minOf((screenWidth * 0.72f).toInt(), maxPopupWidth, availableWidth)

            val screenHeight = displayMetrics.heightPixels
            val verticalMargins = (24 * displayMetrics.density).toInt()
            val availableHeight = (screenHeight - safeInsetTop - safeInsetBottom - verticalMargins).coerceAtLeast((200 * displayMetrics.density).toInt())

            // Content is measured at the final width with unbounded height. If it is taller than
            // the available height (screen minus insets and 24 dp, floored at 200 dp), the window
            // is capped there and the first NestedScrollView gets weight 1 and height 0 to absorb
            // the rest; otherwise the window wraps its content.
            contentView.measure(
                View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.UNSPECIFIED)
            )
            val popupHeight = if (contentView.measuredHeight > availableHeight) {
                // Content is too tall: let the scroll view take the remaining space
                val scrollView = findFirstNestedScrollView(contentView)
                if (scrollView != null) {
                    val params = scrollView.layoutParams as? LinearLayout.LayoutParams
                    if (params != null) {
                        params.height = 0
                        params.weight = 1f
                        scrollView.layoutParams = params
                    }
                }
                availableHeight
            } else WindowManager.LayoutParams.WRAP_CONTENT
            
            setLayout(popupWidth, popupHeight)
            setGravity(Gravity.CENTER)
        }

        dialog.setOnShowListener { dialog.window?.let { window -> BottomSheetHelper.clearWindowDim(window) } }
        // Closing any popup hides the system bars again.
        dialog.setOnDismissListener { hideSystemUi() }
        dialog.show()
        return dialog
    }

    /**
     * Depth-first, pre-order search that returns the first NestedScrollView in child order, or
     * null.
     */
    private fun findFirstNestedScrollView(view: View): NestedScrollView? {
        if (view is NestedScrollView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findFirstNestedScrollView(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    /**
     * Converts Persian digits to ASCII, finds the first resolution token and maps it to a fixed
     * label; blank input or no token gives null. The lookarounds keep a token from matching inside
     * a longer number. For example, "۷۲۰p" gives "720p", "Movie 4K HDR" gives "4K", "1080p HQ"
     * gives "1080p HQ", "2k" gives "1440p", and "10800" gives null.
     */
    private fun normalizeResolutionLabel(raw: String?): String? {
        val trimmed = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val asciiDigits = trimmed.replace('۰', '0').replace('۱', '1').replace('۲', '2').replace('۳', '3')
            .replace('۴', '4').replace('۵', '5').replace('۶', '6').replace('۷', '7').replace('۸', '8').replace('۹', '9')
        val regex = Regex("(?i)(?<![a-z0-9])(4k|2k|uhd|fhd)(?![a-z0-9])|(?<!\\d)(2160p?|1440p?|1080p?\\s*hq|1080p?|720p?|576p?|540p?|480p?|360p?|240p?)(?!\\d)")
        val match = regex.find(asciiDigits) ?: return null
        val token = match.value.lowercase()
        return when {
            token.contains("4k") || token.contains("2160") || token.contains("uhd") -> "4K"
            token.contains("1440") || token.contains("2k") -> "1440p"
            token.contains("1080") && token.contains("hq") -> "1080p HQ"
            token.contains("1080") || token.contains("fhd") -> "1080p"
            token.contains("720") -> "720p"
            token.contains("576") -> "576p"
            token.contains("540") -> "540p"
            token.contains("480") -> "480p"
            token.contains("360") -> "360p"
            token.contains("240") -> "240p"
            else -> match.value
        }
    }

    /**
     * Uses the resolution field unless it is blank or the generic HD or SD. Next it tries a token
     * from the name, then from the file name, then falls back to the raw resolution, the name and
     * finally "720p". Resolution "HD" with name "Movie 1080p" gives "1080p", while "HD" with no
     * token in the name or file name gives "HD".
     */
    private fun extractCleanResolution(q: QualityItem): String {
        val res = q.resolution?.trim()
        if (!res.isNullOrBlank() && !res.equals("HD", ignoreCase = true) && !res.equals("SD", ignoreCase = true)) {
            return normalizeResolutionLabel(res) ?: res
        }
        normalizeResolutionLabel(q.name)?.let { return it }
        normalizeResolutionLabel(q.fileName)?.let { return it }
        return res?.takeIf { it.isNotBlank() } ?: q.name.takeIf { it.isNotBlank() } ?: "720p"
    }

    /**
     * Keeps the first item for each trimmed file id and preserves order. Items without a file id
     * are compared by a signature of cleaned resolution, dubbed flag, size and file name, so two
     * id-less 720p entries with the same size and file name collapse into one.
     */
    private fun deduplicateQualities(raw: List<QualityItem>): ArrayList<QualityItem> {
        val deduped = ArrayList<QualityItem>()
        val seenFileIds = HashSet<String>()
        val seenSignatures = HashSet<String>()
        for (q in raw) {
            val fileId = q.fileId.trim()
            if (fileId.isNotEmpty()) {
                if (!seenFileIds.add(fileId)) continue
            } else {
                val resolution = extractCleanResolution(q).lowercase()
                val dubbed = isQualityDubbed(q)
                val size = q.size.trim().lowercase()
                val fileName = q.fileName.trim().lowercase()
                val signature = "$resolution|$dubbed|$size|$fileName"
                if (!seenSignatures.add(signature)) continue
            }
            deduped.add(q)
        }
        return deduped
    }

    /**
     * Matches dubbing keywords in the lowercased name, file name and resolution. A null resolution
     * joins as the text "null", which contains none of the keywords.
     */
    private fun isQualityDubbed(q: QualityItem): Boolean {
        val combined = "${q.name} ${q.fileName} ${q.resolution}".lowercase()
        return combined.contains("دوبله") || combined.contains("dub") || combined.contains("farsidub")
    }

    /**
     * Builds one row per deduplicated quality. When a file id is known, the row with an equal id
     * is marked as playing. Without one, only the first row whose cleaned resolution equals
     * currentQualityRes is marked.
     */
    private fun showQualitySelectionDialog() {
        val sortedQualities = deduplicateQualities(availableQualities)
        if (sortedQualities.isEmpty()) {
            Toast.makeText(this, "کیفیت دیگری برای این فایل در دسترس نیست.", Toast.LENGTH_SHORT).show()
            return
        }

        val view = layoutInflater.inflate(R.layout.dialog_player_qualities, null)
        val layoutPlayerQualitiesList = view.findViewById<LinearLayout>(R.id.layoutPlayerQualitiesList)
        // Assigned after the rows are built; the row and close handlers read it only on click,
        // when the dialog already exists.
        lateinit var dialog: Dialog

        view.findViewById<View>(R.id.btnCloseQualityDialog)?.setOnClickListener { dialog.dismiss() }

        var fallbackMatchAssigned = false
        sortedQualities.forEach { q ->
            val cleanRes = extractCleanResolution(q)
            val isMatch = if (!currentQualityFileId.isNullOrBlank()) q.fileId == currentQualityFileId
                          else if (!fallbackMatchAssigned && cleanRes.equals(currentQualityRes, ignoreCase = true)) {
                              fallbackMatchAssigned = true
                              true
                          } else false

            val isDubbed = isQualityDubbed(q)
            val subtitleText = "${q.name} ${q.fileName}".lowercase()
            // A subtitle marker must sit between delimiters or string ends, so "movie.hardsub.mkv"
            // and "[subs]" match while "subway" does not.
            val isHardsub = Regex("(?:^|[\\s._\\-\\[\\(])(hardsub|softsub|farsisub|persiansub|subbed|subs?)(?:$|[\\s._\\-\\]\\)])").containsMatchIn(subtitleText)
            val isPersianSub = subtitleText.contains("زیرنویس") || subtitleText.contains("زيرنويس") || subtitleText.contains("سافت ساب")
            val isNoSubExplicit = subtitleText.contains("بدون زیرنویس") || subtitleText.contains("بدو زیرنویس") || subtitleText.contains("بدون زيرنويس")
            // The subtitle tag is suppressed when the text explicitly says there are no subtitles.
            val needsPersianSubbedTag = (isPersianSub || isHardsub) && !isNoSubExplicit

            val card = layoutInflater.inflate(R.layout.item_player_quality_row, layoutPlayerQualitiesList, false)
            val tvBadge = card.findViewById<TextView>(R.id.tvQualityBadge)
            val tvTitle = card.findViewById<TextView>(R.id.tvQualityTitle)
            val tvDub = card.findViewById<TextView>(R.id.tvQualityDubTag)
            val tvSub = card.findViewById<TextView>(R.id.tvQualitySubtitle)
            val ivCheck = card.findViewById<ImageView>(R.id.ivQualityCheckmark)

            // DetailActivity.resolveResolutionStyling returns a triple whose first value is not
            // used here.
            val (_, badgeBg, textColor) = DetailActivity.resolveResolutionStyling(q.name, cleanRes)
            tvBadge.text = cleanRes
            tvBadge.setBackgroundResource(badgeBg)
            tvBadge.setTextColor(textColor)

            // The title tier comes from the numeric resolution, with 720 assumed when none can be
            // read. The tiers are: above 1080, exactly 1080, 720 and up, 480 and up, and anything
            // lower.
            val numericRes = DetailActivity.extractResolutionNumber(cleanRes) ?: 720
            tvTitle.text = when {
                numericRes > 1080 -> "کیفیت فوق‌العاده ($cleanRes)"
                numericRes == 1080 -> "کیفیت عالی Full HD ($cleanRes)"
                numericRes >= 720 -> "کیفیت استاندارد HD ($cleanRes)"
                numericRes >= 480 -> "کیفیت کم‌حجم SD ($cleanRes)"
                else -> "کیفیت اقتصادی ($cleanRes)"
            }
            tvDub.visibility = if (isDubbed) View.VISIBLE else View.GONE

            // The detail line gathers the size, the note, at most one codec tag, at most one
            // subtitle tag and a playing marker, joined by bullets. With no details, it falls back
            // to the name (unless the name equals the resolution), then to a fixed label.
            val details = mutableListOf<String>()
            if (q.size.isNotBlank()) details.add(q.size.trim())
            val tags = q.extraNote?.takeIf { it.isNotBlank() } ?: DetailActivity.extractQualityExtraNote(q.name, seriesEpisodes.isEmpty())
            if (!tags.isNullOrBlank()) details.add(tags)

            val tagsLow = tags.orEmpty().lowercase()
            val fileNameLow = q.fileName.lowercase(Locale.ROOT)
            // Only the first matching branch adds a codec tag, so a file name containing both x265
            // and x264 is tagged x265. A tag already present in the note is not repeated.
            when {
                (fileNameLow.contains("x265") || fileNameLow.contains("hevc")) && !tagsLow.contains("x265") -> details.add("x265")
                fileNameLow.contains("x264") && !tagsLow.contains("x264") -> details.add("x264")
            }
            when {
                // An explicit hardsub or softsub in the file name wins over the generic subtitle
                // tag, and the generic tag is also skipped for dubbed files.
                fileNameLow.contains("hardsub") && !tagsLow.contains("هاردساب") -> details.add("زیرنویس چسبیده")
                fileNameLow.contains("softsub") && !tagsLow.contains("سافت") -> details.add("سافت‌ساب")
                needsPersianSubbedTag && !isDubbed && !tagsLow.contains("زیرنویس") -> details.add("زیرنویس")
            }
            if (isMatch) details.add("در حال پخش")
            tvSub.text = if (details.isNotEmpty()) details.joinToString(" • ") else q.name.takeIf { it.isNotBlank() && it != q.resolution } ?: "پخش با ترافیک نیم‌بها"

            if (isMatch) {
                card.setBackgroundResource(R.drawable.bg_player_card_active)
                ivCheck.visibility = View.VISIBLE
                tvTitle.setTextColor(ContextCompat.getColor(this, R.color.coral_accent))
            } else {
                card.setBackgroundResource(R.drawable.bg_player_card_normal)
                ivCheck.visibility = View.GONE
                tvTitle.setTextColor(Color.WHITE)
            }

            // Passing isMatch means a tap on the row already playing just closes the dialog.
            card.setOnClickListener { onQualityDialogClick(dialog, isMatch, q, it) }
            layoutPlayerQualitiesList.addView(card)
        }
        dialog = showPlayerModalPopup(view)
    }

    private fun onQualityDialogClick(dialog: Dialog, isCurrent: Boolean, q: QualityItem, view: View) {
        dialog.dismiss()
        if (!isCurrent) {
            switchQualitySeamlessly(q)
        }
    }

    /**
     * Reloads the same position in another quality. Non-premium users get one access check that
     * records use immediately. The stream is then resolved; on success, the quality fields, the
     * label and the media item change while the play or pause state is kept. A failure only hides
     * the spinner and shows a toast, leaving the current stream playing.
     */
    private fun switchQualitySeamlessly(newQuality: QualityItem) {
        val p = player
        // The position at tap time is the fallback if no player exists when the URL arrives.
        val currentPos = p?.currentPosition ?: 0L
        pbPlayerBuffering.visibility = View.VISIBLE

        val resLabel = extractCleanResolution(newQuality)
        Toast.makeText(this, "در حال تغییر کیفیت به $resLabel...", Toast.LENGTH_SHORT).show()

        // Newer requests supersede this one; stale results are dropped
        val requestId = ++playbackRequestSeq

        lifecycleScope.launch {
            try {
                // ── Gate quality switch for non-premium users ─────────────────────────
                val profile = UserProfileManager.getProfile(this@PlayerActivity)
                if (!profile.isPremium) {
                    // Without a media type, a known season or episode makes the request count as a
                    // series; otherwise it counts as a movie.
                    val watchType = mediaType ?: if (episodeNumber != null || seasonNumber != null) "series" else "movie"
                    val qualityAllowed = FreeAccessHelper.verifyAccess(
                        this@PlayerActivity,
                        "stream",
                        movieId, watchType,
                        seasonNumber, episodeNumber,
                        newQuality.fileId, true
                    )
                    if (requestId != playbackRequestSeq) return@launch
                    if (!qualityAllowed) {
                        pbPlayerBuffering.visibility = View.GONE
                        if (!isFinishing && !isDestroyed) {
                            AppDialog.showSubscriptionRequired(this@PlayerActivity, onDismiss = SwitchQualityCloseAction(this@PlayerActivity))
                        }
                        return@launch
                    }
                }

                val resolveResp = ApiClient.service.resolveStream(
                    newQuality.fileId,
                    newQuality.fileName
                )
                if (requestId != playbackRequestSeq) return@launch

                val checkedUrl = resolveResp.body()?.streamUrl
                if (!checkedUrl.isNullOrEmpty()) {
                    videoUrl = checkedUrl
                    currentQualityFileId = newQuality.fileId
                    currentQualityRes = extractCleanResolution(newQuality)
                    currentQualityName = newQuality.name
                    val nextFileName = newQuality.fileName
                    // A blank file name keeps the previous one, which saveProgress and later
                    // resolves use.
                    if (!nextFileName.isNullOrBlank()) {
                        fileName = nextFileName
                    }
                    tvPlayerQualityLabel?.text = currentQualityRes

                    // The live position is preferred, so time played during the lookup is kept. A
                    // tap at 120,000 ms followed by a 2 s lookup reloads at about 122,000 ms.
                    val seamlessPos = player?.currentPosition?.takeIf { it >= 0L } ?: currentPos
                    if (player != null) {
                        val wasPlaying = player!!.isPlaying
                        val mediaItem = MediaItem.fromUri(Uri.parse(checkedUrl))
                        player!!.setMediaItem(mediaItem, seamlessPos)
                        player!!.prepare()
                        // The new item plays only if the old one was playing when the URL arrived.
                        player!!.playWhenReady = wasPlaying
                    }
                    val timeFormat = PlaybackProgressManager.formatTime(seamlessPos)
                    Toast.makeText(this@PlayerActivity, "کیفیت به $currentQualityRes تغییر یافت (دقیقه $timeFormat)", Toast.LENGTH_SHORT).show()
                } else {
                    pbPlayerBuffering.visibility = View.GONE
                    Toast.makeText(this@PlayerActivity, "خطا در بارگذاری کیفیت جدید", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                if (requestId != playbackRequestSeq) return@launch
                pbPlayerBuffering.visibility = View.GONE
                Toast.makeText(this@PlayerActivity, "خطا در برقراری ارتباط با سرور پخش", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Lists every supported track in each audio group of currentTracks, keeping the group and
     * track indexes for switchAudioTrack. The counter numbers supported tracks from 1 across all
     * groups, and that number names tracks that have neither a label nor a language.
     */
    private fun getAvailableAudioTracks(): List<PlayerAudioTrack> {
        val p = player ?: return emptyList()
        val audioTracks = mutableListOf<PlayerAudioTrack>()
        val tracks = p.currentTracks
        var streamCounter = 0
        for (i in 0 until tracks.groups.size) {
            val group = tracks.groups[i]
            if (group.type == C.TRACK_TYPE_AUDIO) {
                val trackGroup = group.mediaTrackGroup
                for (j in 0 until trackGroup.length) {
                    if (group.isTrackSupported(j)) {
                        streamCounter++
                        val format = trackGroup.getFormat(j)
                        val isSelected = group.isTrackSelected(j)
                        val langCode = format.language
                        val rawLabel = format.label
                        val cleanedName = formatPersianAudioName(rawLabel, langCode, streamCounter)
                        
                        val summaryParts = mutableListOf<String>()
                        // Channel counts of 1, 2, 6 and 8 map to fixed labels. Other positive
                        // counts show the number, and an unknown count adds nothing.
                        val chLabel = when(format.channelCount) {
                            1 -> "مونو"
                            2 -> "استریو (۲ کاناله)"
                            6 -> "دالبی ۵.۱ (۶ کاناله)"
                            8 -> "دالبی ۷.۱ (۸ کاناله)"
                            else -> if (format.channelCount > 0) "${format.channelCount} کاناله" else null
                        }
                        if (chLabel != null) summaryParts.add(chLabel)
                        
                        if (format.sampleRate > 0) {
                            // Integer division drops the fraction, so 44,100 Hz shows as 44 kHz
                            // and 48,000 Hz as 48 kHz.
                            summaryParts.add("${format.sampleRate / 1000} kHz")
                        }
                        
                        // Without a codecs string, the MIME subtype is shown in upper case, so
                        // "audio/mp4a-latm" gives "MP4A-LATM".
                        val codec = format.codecs ?: format.sampleMimeType?.substringAfterLast('/')?.uppercase()
                        if (codec != null) summaryParts.add(codec)
                        
                        val finalSummary = summaryParts.joinToString(" • ").takeIf { it.isNotEmpty() }
                        
                        audioTracks.add(PlayerAudioTrack(i, j, isSelected, cleanedName, langCode, finalSummary))
                    }
                }
            }
        }
        return audioTracks
    }

    /**
     * Persian is detected first, then English, then a fixed list of language codes. With no label,
     * the result is the mapped name, else the upper-cased language code after a prefix, else the
     * track number. With a label, it is the mapped name followed by the label in parentheses
     * unless the two are equal, or the label alone when nothing mapped; language "fre" with label
     * "VF" gives the French name followed by "(VF)".
     */
    private fun formatPersianAudioName(label: String?, lang: String?, fallbackNumber: Int): String {
        val langLower = lang?.lowercase()?.trim() ?: ""
        val labelLower = label?.lowercase()?.trim() ?: ""
        
        val isPersian = langLower in listOf("fa", "fas", "per", "far") || Regex("\\bfa\\b").containsMatchIn(labelLower) || labelLower.contains("farsi") || labelLower.contains("persian") || labelLower.contains("دوبله")
        val isEnglish = langLower in listOf("en", "eng") || labelLower.contains("eng") || labelLower.contains("english") || labelLower.contains("original")
        
        var persianName: String? = null
        if (isPersian) {
            persianName = "دوبله فارسی"
        } else if (isEnglish) {
            persianName = "انگلیسی (زبان اصلی)"
        } else if (langLower in listOf("fr", "fra", "fre")) {
            persianName = "فرانسوی"
        } else if (langLower in listOf("de", "deu", "ger")) {
            persianName = "آلمانی"
        } else if (langLower in listOf("es", "spa")) {
            persianName = "اسپانیایی"
        } else if (langLower in listOf("it", "ita")) {
            persianName = "ایتالیایی"
        } else if (langLower in listOf("ru", "rus")) {
            persianName = "روسی"
        } else if (langLower in listOf("ja", "jpn")) {
            persianName = "ژاپنی"
        } else if (langLower in listOf("ko", "kor")) {
            persianName = "کره\u200cای"
        } else if (langLower in listOf("tr", "tur")) {
            persianName = "ترکی"
        } else if (langLower in listOf("ar", "ara")) {
            persianName = "عربی"
        } else if (langLower in listOf("hi", "hin")) {
            persianName = "هندی"
        } else if (langLower in listOf("zh", "chi", "zho")) {
            persianName = "چینی"
        }

        return if (label.isNullOrBlank()) {
            if (persianName != null) persianName else if (langLower.isNotBlank()) "صوت ${langLower.uppercase()}" else "صوت $fallbackNumber"
        } else {
            if (persianName != null && !label.equals(persianName, ignoreCase = true)) {
                "$persianName ($label)"
            } else {
                persianName ?: label
            }
        }
    }

    /**
     * The label comes from the selected track, or else the first track. Dubbed, English and
     * Persian names shorten to a keyword, names of up to 8 characters show in full, and longer
     * ones fall back to a generic label. Both branches use the same white pill styling.
     */
    private fun updateAudioButtonState() {
        btnPlayerAudio?.visibility = View.VISIBLE
        val tracks = getAvailableAudioTracks()
        if (tracks.isNotEmpty()) {
            val activeTrack = tracks.find { it.isSelected } ?: tracks.firstOrNull()
            val shortLabel = when {
                activeTrack == null -> "صوت"
                activeTrack.displayName.contains("دوبله") -> "دوبله"
                activeTrack.displayName.contains("انگلیسی") -> "انگلیسی"
                activeTrack.displayName.contains("فارسی") -> "فارسی"
                activeTrack.displayName.length <= 8 -> activeTrack.displayName
                else -> "صوت"
            }
            tvPlayerAudioLabel?.text = shortLabel
            btnPlayerAudio?.setBackgroundResource(R.drawable.bg_player_pill_btn)
            ivPlayerAudioIcon?.setColorFilter(Color.WHITE)
            tvPlayerAudioLabel?.setTextColor(Color.WHITE)
        } else {
            tvPlayerAudioLabel?.text = "صوت"
            btnPlayerAudio?.setBackgroundResource(R.drawable.bg_player_pill_btn)
            ivPlayerAudioIcon?.setColorFilter(Color.WHITE)
            tvPlayerAudioLabel?.setTextColor(Color.WHITE)
        }
    }

    /**
     * Shows one row per supported track, with the selected one highlighted. With no tracks, it
     * shows a single highlighted placeholder row that has no click action.
     */
    private fun showAudioSelectionDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_player_audio, null)
        val tracksContainer = dialogView.findViewById<LinearLayout>(R.id.layoutPlayerAudioList)

        lateinit var dialog: Dialog

        dialogView.findViewById<View>(R.id.btnCloseAudioDialog)?.setOnClickListener {
            dialog.dismiss()
        }

        val audioTracks = getAvailableAudioTracks()

        if (audioTracks.isNotEmpty()) {
            audioTracks.forEach { track ->
                val isSelected = track.isSelected

                val itemView = layoutInflater.inflate(R.layout.item_player_audio_track, tracksContainer, false)
                val tvTitle = itemView.findViewById<TextView>(R.id.tvAudioTrackTitle)
                val tvDesc = itemView.findViewById<TextView>(R.id.tvAudioTrackSubtitle)
                val ivCheck = itemView.findViewById<ImageView>(R.id.ivAudioCheckmark)
                val ivIcon = itemView.findViewById<ImageView>(R.id.ivAudioTrackIcon)

                tvTitle.text = track.displayName
                // The technical summary is shown when present; otherwise one of two fixed
                // descriptions is chosen by whether the name mentions dubbing.
                tvDesc.text = track.technicalDetails ?: if (track.displayName.contains("دوبله")) "دوبله اختصاصی با کیفیت عالی" else "صوت زبان اصلی فیلم"

                if (isSelected) {
                    itemView.setBackgroundResource(R.drawable.bg_player_card_active)
                    ivCheck.visibility = View.VISIBLE
                    tvTitle.setTextColor(ContextCompat.getColor(this, R.color.coral_accent))
                    ivIcon.setColorFilter(ContextCompat.getColor(this, R.color.coral_accent))
                } else {
                    itemView.setBackgroundResource(R.drawable.bg_player_card_normal)
                    ivCheck.visibility = View.GONE
                    tvTitle.setTextColor(Color.WHITE)
                    ivIcon.setColorFilter(Color.WHITE)
                }

                itemView.setOnClickListener {
                    dialog.dismiss()
                    if (!isSelected) {
                        switchAudioTrack(track)
                    }
                }
                tracksContainer.addView(itemView)
            }
        } else {
            val itemView = layoutInflater.inflate(R.layout.item_player_audio_track, tracksContainer, false)
            val tvTitle = itemView.findViewById<TextView>(R.id.tvAudioTrackTitle)
            val tvDesc = itemView.findViewById<TextView>(R.id.tvAudioTrackSubtitle)
            val ivCheck = itemView.findViewById<ImageView>(R.id.ivAudioCheckmark)
            val ivIcon = itemView.findViewById<ImageView>(R.id.ivAudioTrackIcon)

            tvTitle.text = "صوت پیش‌فرض فیلم"
            tvDesc.text = "تنها یک صوت برای این کیفیت در دسترس است"

            itemView.setBackgroundResource(R.drawable.bg_player_card_active)
            ivCheck.visibility = View.VISIBLE
            tvTitle.setTextColor(ContextCompat.getColor(this, R.color.coral_accent))
            ivIcon.setColorFilter(ContextCompat.getColor(this, R.color.coral_accent))

            tracksContainer.addView(itemView)
        }
        dialog = showPlayerModalPopup(dialogView)
    }

    /**
     * تغییر ترک صوتی فعال ExoPlayer
     */
    private fun switchAudioTrack(track: PlayerAudioTrack) {
        // The group index is checked against the current tracks, which may have changed since the
        // dialog was built. Audio is enabled, earlier audio overrides are removed and the chosen
        // track is forced. The label is refreshed at once and again when onTracksChanged fires.
        val p = player ?: return
        val tracks = p.currentTracks
        val groupsSize = tracks.groups.size

        if (track.groupIndex < 0 || track.groupIndex >= groupsSize) return

        val group = tracks.groups[track.groupIndex].mediaTrackGroup

        val newParameters = p.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
            .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
            .addOverride(TrackSelectionOverride(group, track.trackIndex))
            .build()

        p.trackSelectionParameters = newParameters
        updateAudioButtonState()

        Toast.makeText(this, "صوت به «${track.displayName}» تغییر یافت.", Toast.LENGTH_SHORT).show()
    }

    // =========================================================================
    // زیرنویس هوشمند، تایم‌بند و تنظیمات رابط گرافیکی (Subtitles Settings)
    // =========================================================================

    private fun showSubtitleSettingsDialog() {
        // The popup is shown first and its controls are wired afterwards. Every change updates the
        // field, restyles or refreshes the display at once, and is saved to preferences.
        val dialogView = layoutInflater.inflate(R.layout.dialog_player_subtitles, null)
        val dialog = showPlayerModalPopup(dialogView)

        dialogView.findViewById<View>(R.id.btnCloseSubtitlesDialog)?.setOnClickListener {
            dialog.dismiss()
        }

        // جستجوی کنترل‌های داخل دیالوگ
        val switchSubtitles = dialogView.findViewById<SwitchCompat>(R.id.switchSubtitlesEnabled)
        val btnSubSizeSmall = dialogView.findViewById<TextView>(R.id.btnSubSizeSmall)
        val btnSubSizeNormal = dialogView.findViewById<TextView>(R.id.btnSubSizeNormal)
        val btnSubSizeLarge = dialogView.findViewById<TextView>(R.id.btnSubSizeLarge)
        val btnSubSizeExtraLarge = dialogView.findViewById<TextView>(R.id.btnSubSizeExtraLarge)
        val switchSubtitleBackground = dialogView.findViewById<SwitchCompat>(R.id.switchSubtitleBackground)

        val btnSubDelayMinus = dialogView.findViewById<View>(R.id.btnSubDelayMinus)
        val btnSubDelayPlus = dialogView.findViewById<View>(R.id.btnSubDelayPlus)
        val btnSubDelayReset = dialogView.findViewById<View>(R.id.btnSubDelayReset)
        val tvSubDelayValue = dialogView.findViewById<TextView>(R.id.tvSubDelayValue)
        val layoutSubtitlesControls = dialogView.findViewById<View>(R.id.layoutSubtitlesControls)

        // بارگذاری تنظیمات جاری در رابط گرافیکی
        switchSubtitles.isChecked = subtitleEnabled
        // Disabled subtitles only dim the size and timing controls to 0.4 alpha; the controls stay
        // clickable.
        layoutSubtitlesControls?.alpha = if (subtitleEnabled) 1.0f else 0.4f
        updateSizeButtonsHighlight(btnSubSizeSmall, btnSubSizeNormal, btnSubSizeLarge, btnSubSizeExtraLarge)

        switchSubtitleBackground?.isChecked = subtitleBackgroundEnabled
        updateDelayDisplay(tvSubDelayValue)

        // 1. کلید روشن/خاموش بودن زیرنویس
        switchSubtitles.setOnCheckedChangeListener { _, isChecked ->
            subtitleEnabled = isChecked
            layoutSubtitlesControls?.alpha = if (isChecked) 1.0f else 0.4f
            applySubtitleStyling()
            saveSubtitlePreferences()
        }

        // 2. رنگ پس‌زمینه/بارز کردن متن زیرنویس
        switchSubtitleBackground?.setOnCheckedChangeListener { _, isChecked ->
            subtitleBackgroundEnabled = isChecked
            applySubtitleStyling()
            saveSubtitlePreferences()
        }

        // 3. تغییر سایز زیرنویس با حافظه
        btnSubSizeSmall.setOnClickListener {
            // Sizes are fixed at 13, 16, 20 and 24 sp, the same values that
            // updateSizeButtonsHighlight compares against.
            subtitleSizeSp = 13f
            updateSizeButtonsHighlight(btnSubSizeSmall, btnSubSizeNormal, btnSubSizeLarge, btnSubSizeExtraLarge)
            applySubtitleStyling()
            saveSubtitlePreferences()
        }
        btnSubSizeNormal.setOnClickListener {
            subtitleSizeSp = 16f
            updateSizeButtonsHighlight(btnSubSizeSmall, btnSubSizeNormal, btnSubSizeLarge, btnSubSizeExtraLarge)
            applySubtitleStyling()
            saveSubtitlePreferences()
        }
        btnSubSizeLarge.setOnClickListener {
            subtitleSizeSp = 20f
            updateSizeButtonsHighlight(btnSubSizeSmall, btnSubSizeNormal, btnSubSizeLarge, btnSubSizeExtraLarge)
            applySubtitleStyling()
            saveSubtitlePreferences()
        }
        btnSubSizeExtraLarge.setOnClickListener {
            subtitleSizeSp = 24f
            updateSizeButtonsHighlight(btnSubSizeSmall, btnSubSizeNormal, btnSubSizeLarge, btnSubSizeExtraLarge)
            applySubtitleStyling()
            saveSubtitlePreferences()
        }

        // 4. تایم‌بندی زیرنویس (تاخیر و تعجیل زمانی) با پشتیبانی حافظه
        btnSubDelayMinus?.setOnClickListener {
            // Each press moves the delay by 500 ms. Only cues that arrive later are affected,
            // through onCues, and while the value is zero or below, cues show without delay.
            subtitleDelayMs -= 500L
            updateDelayDisplay(tvSubDelayValue)
            applySubtitleDelay()
            saveSubtitlePreferences()
        }
        btnSubDelayPlus?.setOnClickListener {
            subtitleDelayMs += 500L
            updateDelayDisplay(tvSubDelayValue)
            applySubtitleDelay()
            saveSubtitlePreferences()
        }
        btnSubDelayReset?.setOnClickListener {
            subtitleDelayMs = 0L
            updateDelayDisplay(tvSubDelayValue)
            applySubtitleDelay()
            saveSubtitlePreferences()
            Toast.makeText(this, "زمان‌بندی زیرنویس به حالت همگام بازنشانی شد.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Exact float comparison works because sizes are only ever set to these literals. A stored
     * size that matches none of them highlights no button.
     */
    private fun updateSizeButtonsHighlight(
        btnSmall: TextView, btnNormal: TextView, btnLarge: TextView, btnExtraLarge: TextView
    ) {
        val bgNormal = R.drawable.bg_player_pill_btn
        val bgActive = R.drawable.bg_player_pill_btn_active
        val activeColor = ContextCompat.getColor(this, R.color.coral_accent)
        val whiteColor = Color.WHITE

        btnSmall.setBackgroundResource(if (subtitleSizeSp == 13f) bgActive else bgNormal)
        btnSmall.setTextColor(if (subtitleSizeSp == 13f) activeColor else whiteColor)

        btnNormal.setBackgroundResource(if (subtitleSizeSp == 16f) bgActive else bgNormal)
        btnNormal.setTextColor(if (subtitleSizeSp == 16f) activeColor else whiteColor)

        btnLarge.setBackgroundResource(if (subtitleSizeSp == 20f) bgActive else bgNormal)
        btnLarge.setTextColor(if (subtitleSizeSp == 20f) activeColor else whiteColor)

        btnExtraLarge.setBackgroundResource(if (subtitleSizeSp == 24f) bgActive else bgNormal)
        btnExtraLarge.setTextColor(if (subtitleSizeSp == 24f) activeColor else whiteColor)
    }

    /**
     * Shows seconds with one decimal in Persian digits, after a sign and a left-to-right mark so
     * the sign stays before the number in right-to-left text. For example, -1,500 ms gives minus
     * 1.5 seconds, and 0 gives a fixed "in sync" label.
     */
    private fun formatDelayText(ms: Long): String {
        if (ms == 0L) return "همگام (۰.۰ ثانیه)"
        val sec = ms / 1000.0
        val sign = if (sec > 0) "+" else "-"
        val absSec = Math.abs(sec)
        val formatted = String.format(Locale.US, "%.1f", absSec)
            .replace("0", "۰").replace("1", "۱").replace("2", "۲").replace("3", "۳").replace("4", "۴")
            .replace("5", "۵").replace("6", "۶").replace("7", "۷").replace("8", "۸").replace("9", "۹")
        return "${"\u200E"}$sign$formatted ثانیه"
    }

    private fun updateDelayDisplay(tvSubDelayValue: TextView?) {
        tvSubDelayValue?.text = formatDelayText(subtitleDelayMs)
    }

    /**
     * Hides the subtitle view when subtitles are disabled. It always sets a fixed size in sp and a
     * style of white text with a black outline in the app font, falling back to the default bold
     * font when the app font cannot load. A translucent black background is added only when that
     * option is on.
     */
    private fun applySubtitleStyling() {
        val subView = playerView.subtitleView ?: return
        subView.visibility = if (subtitleEnabled) View.VISIBLE else View.GONE
        subView.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleSizeSp)

        val boldFont = ResourcesCompat.getFont(this, R.font.peyda) ?: Typeface.DEFAULT_BOLD
        val edgeType = CaptionStyleCompat.EDGE_TYPE_OUTLINE
        val bgColor = if (subtitleBackgroundEnabled) Color.parseColor("#B3000000") else Color.TRANSPARENT

        subView.setStyle(CaptionStyleCompat(Color.WHITE, bgColor, Color.TRANSPARENT, edgeType, Color.BLACK, boldFont))
    }

    private fun updateResizeButtonIcon() {
        val mode = resizeModes.getOrNull(currentResizeModeIndex) ?: return
        btnPlayerResize?.setImageResource(mode.iconRes)
    }

    /**
     * Advances through 0, 1, 2 and back to 0, applies the mode to the PlayerView and shows its
     * label in a toast.
     */
    private fun cycleResizeMode() {
        currentResizeModeIndex = (currentResizeModeIndex + 1) % resizeModes.size
        val selected = resizeModes[currentResizeModeIndex]

        playerView.resizeMode = selected.mode
        playerView.requestLayout()
        updateResizeButtonIcon()

        android.widget.Toast.makeText(
            this,
            "حالت تصویر: ${selected.label}",
            android.widget.Toast.LENGTH_SHORT
        ).show()
    }

    // Screen lock
    private lateinit var btnFloatingUnlock: View
    /**
     * Set by a touch down inside the unlock hit area, so a finger that slides off the button
     * before lifting still unlocks.
     */
    private var isTouchDownOnUnlock = false

    private val unlockAutoHideHandler = android.os.Handler(android.os.Looper.getMainLooper())

    /**
     * Re-checks the lock state when it runs, since unlocking may have happened during the 1.5 s
     * wait. The button goes GONE only after the 180 ms fade ends.
     */
    private val hideUnlockButtonRunnable = Runnable {
        if (!isScreenLocked || isLockTransitionRunning) return@Runnable

        btnFloatingUnlock.animate()
            .alpha(0f)
            .scaleX(0.85f)
            .scaleY(0.85f)
            .setDuration(180L)
            .withEndAction {
                btnFloatingUnlock.visibility = View.GONE
            }
            .start()
    }

    /**
     * Cancels any pending hide and running animation, then shows the button at once or with a 160
     * ms fade and grow. It schedules the hide 1.5 s later, so every touch on the locked screen
     * restarts that window.
     */
    private fun showFloatingUnlockButton(immediate: Boolean = false) {
        unlockAutoHideHandler.removeCallbacks(hideUnlockButtonRunnable)
        btnFloatingUnlock.animate().cancel()

        if (immediate) {
            btnFloatingUnlock.apply {
                visibility = View.VISIBLE
                alpha = 1f
                scaleX = 1f
                scaleY = 1f
            }
        } else {
            btnFloatingUnlock.apply {
                visibility = View.VISIBLE
                alpha = 0f
                scaleX = 0.85f
                scaleY = 0.85f
            }

            btnFloatingUnlock.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(160L)
                .start()
        }

        unlockAutoHideHandler.postDelayed(hideUnlockButtonRunnable, 1500L)
    }

    private fun hideFloatingUnlockButton() {
        unlockAutoHideHandler.removeCallbacks(hideUnlockButtonRunnable)
        btnFloatingUnlock.animate().cancel()

        btnFloatingUnlock.animate()
            .alpha(0f)
            .scaleX(0.85f)
            .scaleY(0.85f)
            .setDuration(180L)
            .withEndAction {
                btnFloatingUnlock.visibility = View.GONE
            }
            .start()
    }

    /**
     * Always shows the button with the fade-in and restarts its auto-hide timer.
     */
    private fun toggleUnlockButtonVisibility() {
        showFloatingUnlockButton(false)
    }

    /**
     * Hides the controller and shows the floating button. From then on, dispatchTouchEvent
     * swallows touches, so taps no longer reach the controls or the gestures. The transition flag
     * is released before the method returns.
     */
    private fun lockScreenControls() {
        if (isLockTransitionRunning || isScreenLocked) return

        isLockTransitionRunning = true
        isScreenLocked = true

        playerView.hideController()

        showFloatingUnlockButton(immediate = false)

        isLockTransitionRunning = false

        android.widget.Toast.makeText(this, "صفحه قفل شد.", android.widget.Toast.LENGTH_SHORT).show()
    }

    /**
     * Clears the lock, restores full alpha and scale on the controls, re-enables and shows the
     * controller, and fades the floating button out. Touches stay blocked until the 180 ms fade
     * ends; at that point the button's alpha and scale are reset for the next lock.
     */
    private fun unlockScreenControls() {
        if (isLockTransitionRunning || !isScreenLocked) return

        isLockTransitionRunning = true
        unlockAutoHideHandler.removeCallbacks(hideUnlockButtonRunnable)
        isScreenLocked = false

        layoutPlayerTopBar?.animate()?.cancel()
        layoutPlayerCenterControls?.animate()?.cancel()
        layoutPlayerBottomBar?.animate()?.cancel()
        btnPlayerLock?.animate()?.cancel()

        layoutPlayerTopBar?.alpha = 1f
        layoutPlayerCenterControls?.alpha = 1f
        layoutPlayerBottomBar?.alpha = 1f
        btnPlayerLock?.alpha = 1f
        btnPlayerLock?.scaleX = 1f
        btnPlayerLock?.scaleY = 1f

        playerView.useController = true
        playerView.showController()

        btnFloatingUnlock.animate().cancel()
        btnFloatingUnlock.animate()
            .alpha(0f)
            .scaleX(0.85f)
            .scaleY(0.85f)
            .setDuration(180L)
            .withEndAction {
                btnFloatingUnlock.visibility = View.GONE
                btnFloatingUnlock.alpha = 1f
                btnFloatingUnlock.scaleX = 1f
                btnFloatingUnlock.scaleY = 1f
                isLockTransitionRunning = false
            }
            .start()

        android.widget.Toast.makeText(this, "قفل صفحه باز شد.", android.widget.Toast.LENGTH_SHORT).show()
    }

    /**
     * Runs before any view sees the event. During an unlock fade, every event is swallowed. While
     * the screen is locked, only the unlock button reacts and all other events are consumed.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (isLockTransitionRunning) {
            return true
        }

        if (isScreenLocked) {
            val unlockButton = btnFloatingUnlock

            // Hits are tested only while the button is visible and more than 15% opaque, so a
            // button that has mostly faded out cannot be pressed.
            if (unlockButton.visibility == View.VISIBLE && unlockButton.alpha > 0.15f) {
                // Hit test with an enlarged area around the unlock button, in both local and screen coordinates
                val extraTouchPadding = (36 * resources.displayMetrics.density).toInt()

                // getHitRect works in the parent's coordinates, which equal the event's window
                // coordinates only when the parent sits at the window origin; the
                // screen-coordinate test below covers the other case. Both tests use a 36 dp
                // margin, which is 108 px at density 3.
                val localTouchRect = Rect()
                unlockButton.getHitRect(localTouchRect)
                localTouchRect.inset(-extraTouchPadding, -extraTouchPadding)

                val hitByLocalRect = localTouchRect.contains(ev.x.toInt(), ev.y.toInt())

                val location = IntArray(2)
                unlockButton.getLocationOnScreen(location)

                val hitByRawCoordinates =
                    ev.rawX >= location[0] - extraTouchPadding &&
                            ev.rawX <= location[0] + unlockButton.width + extraTouchPadding &&
                            ev.rawY >= location[1] - extraTouchPadding &&
                            ev.rawY <= location[1] + unlockButton.height + extraTouchPadding

                val hitUnlockButton = hitByLocalRect || hitByRawCoordinates

                if (hitUnlockButton) {
                    when (ev.action) {
                        MotionEvent.ACTION_DOWN -> {
                            isTouchDownOnUnlock = true
                            unlockButton.animate()
                                .scaleX(0.85f)
                                .scaleY(0.85f)
                                .setDuration(80)
                                .start()
                            return true
                        }

                        MotionEvent.ACTION_UP -> {
                            isTouchDownOnUnlock = false
                            unlockButton.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(80)
                                .start()

                            unlockScreenControls()
                            return true
                        }

                        MotionEvent.ACTION_CANCEL -> {
                            isTouchDownOnUnlock = false
                            unlockButton.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(80)
                                .start()
                            return true
                        }

                        else -> return true
                    }
                }

                // A touch down that began on the button still unlocks when it is released
                // elsewhere, matching the flag set above.
                if (
                    (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) &&
                    isTouchDownOnUnlock
                ) {
                    isTouchDownOnUnlock = false
                    unlockButton.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(80)
                        .start()

                    unlockScreenControls()
                    return true
                }
            }

            // Any other touch down while the screen is locked brings the unlock button back.
            if (ev.action == MotionEvent.ACTION_DOWN) {
                isTouchDownOnUnlock = false
                showFloatingUnlockButton()
            }

            return true
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * Uses the same preference file and keys that onCreate reads; apply() writes in the
     * background.
     */
    private fun saveSubtitlePreferences() {
        getSharedPreferences("movie_app_subtitles", MODE_PRIVATE)
            .edit()
            .putBoolean("subtitle_enabled", subtitleEnabled)
            .putFloat("subtitle_size_sp", subtitleSizeSp)
            .putBoolean("subtitle_bg_enabled", subtitleBackgroundEnabled)
            .putLong("subtitle_delay_ms", subtitleDelayMs)
            .apply()
    }

    // =========================================================================
    //  Gesture setup
    //  Left half = Brightness, Right half = Volume
    //  Double-tap Left = Rewind 10s, Double-tap Right = Forward 10s
    // =========================================================================
    private fun setupGestureDetection() {
        // Per-gesture state shared by the detector and the touch listener, reset at each touch
        // down.
        var startX = 0f
        var startY = 0f
        var isVerticalScroll = false
        var isLeftScreen = false
        var ignoreVerticalGesture = false
        var initialVolume = 0
        var initialBrightness = 0.5f

        // The threshold is in raw pixels, not dp.
        val scrollThreshold = 30f

        val gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            // The half of the screen decides the direction. The left half seeks back 10 s, not
            // below 0; the right half seeks forward 10 s, not past the duration.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                if (isScreenLocked) return false // Prevent seeking if locked
                val screenWidth = resources.displayMetrics.widthPixels
                val p = player ?: return false
                if (e.x < screenWidth / 2) {
                    p.seekTo((p.currentPosition - 10_000L).coerceAtLeast(0L))
                    showRewindRipple()
                } else {
                    p.seekTo((p.currentPosition + 10_000L).coerceAtMost(p.duration))
                    showForwardRipple()
                }
                return true
            }

            // The touch listener below returns true, so PlayerView's own tap handling does not
            // run; the controller is toggled here instead.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (isScreenLocked) return false // Prevent showing controllers if locked
                val view = playerView
                if (view.isControllerFullyVisible) view.hideController()
                else view.showController()
                return true
            }
        })

        playerView.setOnTouchListener { _, event ->
            // If Screen is locked, consume all touches except checking for the unlock icon
            if (isScreenLocked) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    toggleUnlockButtonVisibility()
                }
                return@setOnTouchListener true // Consume touch so nothing behind is clicked
            }

            // The detector sees every event before the swipe logic, so taps and double taps keep
            // working alongside swipes.
            gestureDetector.onTouchEvent(event)

            val screenWidth = resources.displayMetrics.widthPixels
            val screenHeight = resources.displayMetrics.heightPixels

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    startX = event.x
                    startY = event.y
                    isVerticalScroll = false
                    isLeftScreen = startX < screenWidth / 2

                    // Protect navigation bar and notch edges
                    val edgeMargin = (16 * resources.displayMetrics.density).toInt()
                    // Touches that start within 16 dp plus the inset of any edge are ignored for
                    // swipes. At density 3 with a 90 px left inset, a touch down at x below 138 px
                    // is ignored.
                    ignoreVerticalGesture = (startY < safeInsetTop + edgeMargin ||
                            startY > screenHeight - safeInsetBottom - edgeMargin ||
                            startX < safeInsetLeft + edgeMargin ||
                            startX > screenWidth - safeInsetRight - edgeMargin)

                    // Start values are taken at touch down, and each move is applied to them
                    // rather than to the result of the previous move.
                    initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    val currentWindowBrightness = window.attributes.screenBrightness
                    initialBrightness = if (currentWindowBrightness in 0f..1f)
                        currentWindowBrightness else currentBrightness
                }

                MotionEvent.ACTION_MOVE -> {
                    if (ignoreVerticalGesture) return@setOnTouchListener true

                    val dx = event.x - startX
                    val dy = startY - event.y

                    // A swipe becomes vertical once it moves more than 30 px vertically and more
                    // vertically than sideways, and it stays vertical for the rest of the gesture.
                    if (!isVerticalScroll && abs(dy) > scrollThreshold && abs(dy) > abs(dx)) {
                        isVerticalScroll = true
                    }
                    if (!isVerticalScroll) return@setOnTouchListener true

                    // A swipe over 75% of the screen height covers the whole range. At 1080 px
                    // height, a 405 px swipe up gives 0.5: brightness goes from 0.3 to 0.8, or,
                    // with a maximum of 15, volume rises by 7 steps after truncation.
                    val normalizedDelta = dy / (screenHeight * 0.75f)

                    // The left half sets brightness, clamped to 0.01..1.0 so the screen never goes
                    // fully dark; the right half sets volume.
                    if (isLeftScreen) {
                        // Left Screen = Brightness
                        val newBrightness = (initialBrightness + normalizedDelta).coerceIn(0.01f, 1.0f)
                        currentBrightness = newBrightness
                        val lp = window.attributes
                        lp.screenBrightness = newBrightness
                        window.attributes = lp
                        showBrightnessHud(newBrightness)
                    } else {
                        // Right Screen = Volume
                        val deltaVol = (normalizedDelta * maxVolume).toInt()
                        val newVol = (initialVolume + deltaVol).coerceIn(0, maxVolume)
                        // Flag 0 changes the volume without showing the system volume panel.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0)
                        showVolumeHud(newVol)
                    }
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (isVerticalScroll) hideHudAfterDelay()
                }
            }
            true
        }
    }

    // --- HUD Visibility Methods ---

    private fun showVolumeHud(vol: Int) {
        // Cancels a pending fade and hides the brightness HUD so only one HUD shows. The percent
        // is volume over maximum, so 7 of 15 gives 46%.
        hideHudHandler.removeCallbacksAndMessages(null)
        hudBrightness.apply { animate().cancel(); visibility = View.GONE }
        hudVolume.apply {
            animate().cancel()
            alpha = 1.0f
            visibility = View.VISIBLE
        }
        val pct = ((vol.toFloat() / maxVolume) * 100).toInt()
        pbHudVolume.progress = pct
        tvHudVolumePercent.text = "$pct%"
    }

    /**
     * The clamp makes the lowest brightness, 0.01, show as 1%.
     */
    private fun showBrightnessHud(brightness: Float) {
        hideHudHandler.removeCallbacksAndMessages(null)
        hudVolume.apply { animate().cancel(); visibility = View.GONE }
        hudBrightness.apply {
            animate().cancel()
            alpha = 1.0f
            visibility = View.VISIBLE
        }
        val pct = (brightness * 100).toInt().coerceIn(1, 100)
        pbHudBrightness.progress = pct
        tvHudBrightnessPercent.text = "$pct%"
    }

    /**
     * Restarts at full alpha and fades over 600 ms, so repeated double taps replay the flash.
     */
    private fun showRewindRipple() {
        hudRewindRipple.apply {
            visibility = View.VISIBLE
            alpha = 1.0f
        }.animate().alpha(0f).setDuration(600).withEndAction {
            hudRewindRipple.visibility = View.GONE
        }.start()
    }

    private fun showForwardRipple() {
        hudForwardRipple.apply {
            visibility = View.VISIBLE
            alpha = 1.0f
        }.animate().alpha(0f).setDuration(600).withEndAction {
            hudForwardRipple.visibility = View.GONE
        }.start()
    }

    /**
     * After 800 ms, both HUDs fade over 220 ms, then go GONE with alpha reset to 1 so the next
     * show starts opaque. A new swipe cancels the pending post through the show*Hud methods.
     */
    private fun hideHudAfterDelay() {
        hideHudHandler.postDelayed({
            hudVolume.animate().alpha(0f).setDuration(220).withEndAction {
                hudVolume.visibility = View.GONE
                hudVolume.alpha = 1.0f
            }.start()
            hudBrightness.animate().alpha(0f).setDuration(220).withEndAction {
                hudBrightness.visibility = View.GONE
                hudBrightness.alpha = 1.0f
            }.start()
        }, 800)
    }

    // =========================================================================
    //  PIP (Picture-in-Picture)
    // =========================================================================
    private fun enterPipMode() {
        // Requires API 26 and the picture-in-picture system feature. The controller is hidden
        // first, and the window uses the video's own aspect ratio when it lies between 0.42 and
        // 2.38, otherwise 16:9. A 1920×1080 video keeps its ratio, while 1920×800, a ratio of 2.4,
        // falls back to 16:9.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 1. Check Device Feature Support
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                Toast.makeText(this, "دستگاه شما از قابلیت تصویر در تصویر پشتیبانی نمی‌کند.", Toast.LENGTH_SHORT).show()
                return
            }

            try {
                // 2. Hide media controllers before entry to prevent UI glitches
                playerView.hideController()

                // 3. Read the active video resolution to match the PIP window to the video
                val currentPlayer = player
                val videoFormat = currentPlayer?.videoFormat
                val aspectRatio = if (videoFormat != null && videoFormat.width > 0 && videoFormat.height > 0) {
                    val ratio = videoFormat.width.toFloat() / videoFormat.height.toFloat()

                    // Android only accepts PIP aspect ratios within a limited range.
                    // If the video aspect is outside the accepted range, fall back to 16:9.
                    if (ratio in 0.42f..2.38f) {
                        Rational(videoFormat.width, videoFormat.height)
                    } else {
                        Rational(16, 9)
                    }
                } else {
                    Rational(16, 9) // Fallback default ratio
                }

                // 4. Provide the system with the aspect ratio
                val paramsBuilder = PictureInPictureParams.Builder().setAspectRatio(aspectRatio)
                enterPictureInPictureMode(paramsBuilder.build())
            } catch (e: Exception) {
                Toast.makeText(this, "امکان فعال‌سازی تصویر در تصویر وجود ندارد: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "نسخه اندروید دستگاه از قابلیت تصویر در تصویر پشتیبانی نمی‌کند.", Toast.LENGTH_SHORT).show()
        }
    }

    // =========================================================================
    //  System UI (Immersive Full Screen)
    // =========================================================================
    private fun hideSystemUi() {
        // Enable edge-to-edge and allow app content to draw underneath system bars
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Set system bars background to transparent so the video remains fully immersive
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT

        // The bars are hidden and come back only briefly after a swipe from the screen edge.
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }

        // Set full immersive sticky flags on Android versions before R
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    )
        }
    }

    // -----------------------------------------------------------------------
    //  Override: Configuration Changes
    // -----------------------------------------------------------------------
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Runs only for configuration changes this activity handles itself. The bars are hidden
        // again and the insets re-requested, so the cutout padding follows the new orientation.
        super.onConfigurationChanged(newConfig)
        // Re-hide system bars to keep immersive mode after the change
        hideSystemUi()
        // Request fresh safe insets (notches, cutout areas)
        if (::layoutPlayerRoot.isInitialized) layoutPlayerRoot.let {
            ViewCompat.requestApplyInsets(it)
        }
    }

    // -----------------------------------------------------------------------
    //  Override: Resuming State
    // -----------------------------------------------------------------------
    override fun onResume() {
        // Returning from another screen hides the bars again and re-reads the insets; the
        // isInitialized check covers the early finish in onCreate.
        super.onResume()
        hideSystemUi()
        if (::layoutPlayerRoot.isInitialized) layoutPlayerRoot.let {
            ViewCompat.requestApplyInsets(it)
        }
    }

    // -----------------------------------------------------------------------
    //  Override: Focus Re-entry
    // -----------------------------------------------------------------------
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Regaining focus, for example after a dialog closes, hides the bars again.
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUi()
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // In picture-in-picture, the controls are disabled and the prompt and HUDs hidden. Leaving
        // picture-in-picture while the activity is not resumed pauses playback and saves progress;
        // returning to full screen hides the bars again. Insets are re-requested in every case,
        // and the inset listener sets them to zero in picture-in-picture.
        playerView.useController = !isInPictureInPictureMode
        if (isInPictureInPictureMode) {
            layoutAutoplayNextPrompt.visibility = View.GONE
            hudVolume.visibility = View.GONE
            hudBrightness.visibility = View.GONE
        } else if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            // پنجره PiP بسته شد بدون بازگشت به اکتیویتی: توقف پخش
            player?.pause()
            saveProgress()
        } else {
            hideSystemUi()
        }
        if (::layoutPlayerRoot.isInitialized) {
            ViewCompat.requestApplyInsets(layoutPlayerRoot)
        }
    }

    override fun onPause() {
        // Outside picture-in-picture, pausing the activity stops playback and saves progress; in
        // picture-in-picture the video keeps playing.
        super.onPause()
        // در حالت PiP پخش ادامه پیدا می‌کند
        if (!isInPictureInPictureMode) {
            player?.pause()
            saveProgress()
        }
    }

    override fun onStop() {
        // Pauses and saves in every case, including when a picture-in-picture window is closed.
        super.onStop()
        player?.pause()
        saveProgress()
    }

    /** ذخیره موقعیت پخش (از جمله هنگام PiP) */
    private fun saveProgress() {
        // Needs a player, a known title and a position or duration above zero. A known episode is
        // marked watched on every call, including each 5-second tick. The position is saved only
        // past 1 s and with a known duration, since Media3 reports C.TIME_UNSET, a negative value,
        // while the duration is unknown.
        val exo = player ?: return
        val pos = exo.currentPosition
        val dur = exo.duration
        val ep = episodeNumber ?: extractEpisodeNumber(episodeTitle)
        if (movieId <= 0 || (dur <= 0 && pos <= 0)) return
        ep?.takeIf { it >= 0 }?.let { e ->
            PlaybackProgressManager.markSeriesEpisodeWatched(this, movieId, seasonNumber, e)
        }
        if (pos > 1000 && dur > 0) {
            PlaybackProgressManager.saveProgress(
                this,
                movieId,
                seasonNumber,
                ep,
                pos,
                dur,
                episodeTitle,
                fileName,
                currentQualityFileId,
                currentQualityRes,
                currentQualityName,
            )
        }
    }

    /** حذف بخش فصل/قسمت و کیفیت از انتهای عنوان برای نمایش بالای پلیر */
    private fun cleanSeriesTitle(raw: String?): String {
        // Applies three patterns in turn, trimming each result: a separator followed by a season
        // or episode part, a separator followed by a quality part, and a trailing bracket. "Show
        // Name - S01E02 1080p" becomes "Show Name", and if stripping empties the title, the raw
        // title is returned.
        if (raw.isNullOrBlank()) return "پخش ویدیو"
        var t = raw.trim()
        val patterns = listOf(
            Regex("\\s*[-–—:]\\s*(فصل\\s*\\d+.*|قسمت\\s*\\d+.*|ep(isode)?\\s*\\d+.*|s\\d+\\s*e\\d+.*)$", RegexOption.IGNORE_CASE),
            Regex("\\s*[-–—:]\\s*(\\d{3,4}p|4k|fhd|hd|web-?dl|bluray).*$", RegexOption.IGNORE_CASE),
            Regex("\\s*\\([فصلقسمت].*?\\)$", RegexOption.IGNORE_CASE),
        )
        for (rx in patterns) t = rx.replace(t, "").trim()
        return t.ifEmpty { raw }
    }

    /** شماره فصل از متن عنوان (فارسی «فصل 2» یا انگلیسی S2E3) */
    private fun extractSeasonNumber(text: String?): Int? {
        // The Persian season word followed by digits wins. Otherwise the first s followed by
        // digits anywhere in the text is used, so "Show S02E05" gives 2.
        if (text.isNullOrBlank()) return null
        Regex("فصل\\s*(\\d+)").find(text)?.groupValues?.get(1)?.toIntOrNull()?.let { return it }
        Regex("[sS](\\d+)").find(text)?.groupValues?.get(1)?.toIntOrNull()?.let { return it }
        return null
    }

    /** شماره قسمت از متن عنوان (فارسی «قسمت 15» یا انگلیسی S01E15، E15) */
    private fun extractEpisodeNumber(text: String?): Int? {
        // The Persian episode word followed by digits wins. Otherwise the first e followed by
        // digits is used, so "S02E05" gives 5.
        if (text.isNullOrBlank()) return null
        Regex("قسمت\\s*(\\d+)").find(text)?.groupValues?.get(1)?.toIntOrNull()?.let { return it }
        Regex("[eE](\\d+)").find(text)?.groupValues?.get(1)?.toIntOrNull()?.let { return it }
        return null
    }

    /**
     * Timers and handler posts are stopped first, so none of them runs against a released player.
     * Progress is saved before the release, because saveProgress reads the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        autoplayTimer?.cancel()
        progressHandler.removeCallbacks(progressRunnable)
        bufferingShowHandler.removeCallbacksAndMessages(null)
        hideHudHandler.removeCallbacksAndMessages(null)
        unlockAutoHideHandler.removeCallbacksAndMessages(null)
        subtitleDelayHandler.removeCallbacksAndMessages(null)
        saveProgress()
        player?.release()
        player = null
    }

    private fun applySubtitleDelay() {}

    /**
     * groupIndex indexes Tracks.groups and trackIndex the track inside that group;
     * switchAudioTrack builds its override from both. technicalDetails is null when no channel
     * count, sample rate or codec is known.
     */
    data class PlayerAudioTrack(
        val groupIndex: Int,
        val trackIndex: Int,
        val isSelected: Boolean,
        val displayName: String,
        val languageCode: String?,
        val technicalDetails: String?,
    )

    /**
     * mode holds an AspectRatioFrameLayout resize-mode constant that cycleResizeMode assigns to
     * the PlayerView.
     */
    data class ResizeModeItem(
        val mode: Int,
        val label: String,
        val iconRes: Int,
    )
}
