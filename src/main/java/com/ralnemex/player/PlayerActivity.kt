package com.ralnemex.player

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.ralnemex.data.model.QualityItem
import com.ralnemex.data.model.StructuredEpisode
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.data.profile.UserProfileManager

class PlayerActivity : AppCompatActivity() {

    private var player: ExoPlayer? = null
    private lateinit var playerView: PlayerView
    private lateinit var layoutPlayerRoot: View
    private lateinit var pbPlayerBuffering: ProgressBar
    private lateinit var layoutPlayerErrorContainer: View
    private lateinit var ivPlayerErrorIcon: ImageView
    private lateinit var tvPlayerErrorMessage: TextView
    private lateinit var btnPlayerErrorBack: View
    private lateinit var btnPlayerErrorRetry: View
    private val bufferingShowHandler = Handler(Looper.getMainLooper())

    private var playbackRequestSeq = 0L

    private var videoUrl: String? = null
    private var localFilePath: String? = null
    private var movieTitle: String? = null
    private var movieId: Int = 0
    private var mediaType: String? = null
    private var freeAccessVerified: Boolean = false
    private var startPositionMs: Long = 0L

    private var seasonNumber: Int? = null
    private var episodeNumber: Int? = null
    private var episodeTitle: String? = null
    private var fileName: String? = null

    private var currentQualityRes: String? = null
    private var currentQualityFileId: String? = null
    private var currentQualityName: String? = null

    private var availableQualities: ArrayList<QualityItem> = arrayListOf()
    private var seriesEpisodes: ArrayList<StructuredEpisode> = arrayListOf()

    private var hasInitialPlaybackStarted: Boolean = false

    private lateinit var layoutPlayerTopBar: View
    private lateinit var layoutPlayerBottomBar: View
    private lateinit var layoutPlayerCenterControls: View

    private lateinit var tvPlayerTitle: TextView
    private lateinit var tvPlayerSubtitle: TextView
    private lateinit var btnClosePlayer: View
    private lateinit var btnPlayerAudio: View
    private lateinit var ivPlayerAudioIcon: ImageView
    private lateinit var tvPlayerAudioLabel: TextView
    private lateinit var btnPlayerSubtitle: View
    private lateinit var btnPlayerQuality: View
    private lateinit var tvPlayerQualityLabel: TextView
    private lateinit var btnPlayerPip: View
    private lateinit var btnPlayerResize: ImageView
    private lateinit var btnPlayerLock: View
    private lateinit var layoutNextEpisodeContainer: View
    private lateinit var tvPlayerNextEpLabel: TextView
    private lateinit var btnPlayerNextEp: View

    private var currentResizeModeIndex: Int = 0

    private val resizeModes = listOf(
        ResizeModeItem(AspectRatioFrameLayout.RESIZE_MODE_FIT, "تطبیق با صفحه (Fit)", com.ralnemex.R.drawable.ic_solar_resize_fit),
        ResizeModeItem(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, "پر کردن تمام صفحه (Zoom)", com.ralnemex.R.drawable.ic_solar_resize_zoom),
        ResizeModeItem(AspectRatioFrameLayout.RESIZE_MODE_FILL, "تمام\u200cصفحه کشیده (Stretch)", com.ralnemex.R.drawable.ic_solar_resize_stretch)
    )

    private var subtitleEnabled: Boolean = true
    private var subtitleSizeSp: Float = 16f
    private var subtitleBackgroundEnabled: Boolean = false
    private var subtitleDelayMs: Long = 0L
    private var isLockTransitionRunning: Boolean = false
    private var isScreenLocked: Boolean = false
    private var isTouchDownOnUnlock: Boolean = false

    private var safeInsetLeft: Int = 0
    private var safeInsetTop: Int = 0
    private var safeInsetRight: Int = 0
    private var safeInsetBottom: Int = 0

    private val subtitleDelayHandler = Handler(Looper.getMainLooper())

    private lateinit var hudVolume: View
    private lateinit var pbHudVolume: ProgressBar
    private lateinit var tvHudVolumePercent: TextView

    private lateinit var btnFloatingUnlock: View

    private lateinit var layoutAutoplayNextPrompt: View
    private lateinit var tvAutoplayPromptTitle: TextView
    private lateinit var tvAutoplayCountdown: TextView
    private lateinit var btnAutoplayCancel: TextView
    private lateinit var btnAutoplayPlayNow: TextView
    private var autoplayTimer: CountDownTimer? = null

    private lateinit var hudBrightness: View
    private lateinit var pbHudBrightness: ProgressBar
    private lateinit var tvHudBrightnessPercent: TextView

    private lateinit var hudRewindRipple: View
    private lateinit var hudForwardRipple: View

    private lateinit var audioManager: AudioManager
    private var maxVolume = 15
    private var currentVolume = 7
    private var currentBrightness = 0.5f

    private val hideHudHandler = Handler(Looper.getMainLooper())
    private val progressHandler = Handler(Looper.getMainLooper())

    private val progressRunnable = object : Runnable {
        override fun run() {
            saveProgress()
            progressHandler.postDelayed(this, 5_000L)
        }
    }

    private val unlockAutoHideHandler = android.os.Handler(android.os.Looper.getMainLooper())

    private val hideUnlockButtonRunnable = Runnable {
        hideFloatingUnlockButton()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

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
        movieTitle = cleanSeriesTitle(rawTitle)
        movieId = intent.getIntExtra("EXTRA_MOVIE_ID", 0)
        mediaType = intent.getStringExtra("EXTRA_MEDIA_TYPE")
        freeAccessVerified = intent.getBooleanExtra("EXTRA_FREE_ACCESS_VERIFIED", false)
        startPositionMs = intent.getLongExtra("EXTRA_START_POSITION_MS", 0L)

        seasonNumber = intent.getIntExtra("EXTRA_SEASON_NUMBER", -1).takeIf { it > 0 }
            ?: extractSeasonNumber(rawTitle)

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

        intent.getSerializableExtra("EXTRA_AVAILABLE_QUALITIES")?.let { res ->
            if (res is ArrayList<*>) {
                @Suppress("UNCHECKED_CAST")
                availableQualities = deduplicateQualities(res as List<QualityItem>)
            }
        }
        intent.getSerializableExtra("EXTRA_SERIES_EPISODES")?.let { res ->
            if (res is ArrayList<*>) {
                @Suppress("UNCHECKED_CAST")
                seriesEpisodes = res as ArrayList<StructuredEpisode>
            }
        }

        if (localFilePath.isNullOrBlank() && !freeAccessVerified && !UserProfileManager.getProfile(this).isPremium()) {
            if (currentQualityFileId.isNullOrBlank()) {
                Toast.makeText(this, "برای تماشای آنلاین نیاز به اشتراک ویژه دارید", Toast.LENGTH_LONG).show()
                finish()
                return
            }
        }

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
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
        btnPlayerErrorRetry.setOnClickListener {
            resolveAndStartPlayback()
        }
        hudVolume = findViewById(com.ralnemex.R.id.hudVolume)
        pbHudVolume = findViewById(com.ralnemex.R.id.pbHudVolume)
        tvHudVolumePercent = findViewById(com.ralnemex.R.id.tvHudVolumePercent)
        hudBrightness = findViewById(com.ralnemex.R.id.hudBrightness)
        pbHudBrightness = findViewById(com.ralnemex.R.id.pbHudBrightness)
        tvHudBrightnessPercent = findViewById(com.ralnemex.R.id.tvHudBrightnessPercent)
        hudRewindRipple = findViewById(com.ralnemex.R.id.hudRewindRipple)
        hudForwardRipple = findViewById(com.ralnemex.R.id.hudForwardRipple)
        btnFloatingUnlock = findViewById(com.ralnemex.R.id.btnFloatingUnlock)
        layoutAutoplayNextPrompt = findViewById(com.ralnemex.R.id.layoutAutoplayNextPrompt)
        tvAutoplayPromptTitle = findViewById(com.ralnemex.R.id.tvAutoplayPromptTitle)
        tvAutoplayCountdown = findViewById(com.ralnemex.R.id.tvAutoplayCountdown)
        btnAutoplayCancel = findViewById(com.ralnemex.R.id.btnAutoplayCancel)
        btnAutoplayPlayNow = findViewById(com.ralnemex.R.id.btnAutoplayPlayNow)

        btnFloatingUnlock.setOnClickListener { unlockScreenControls() }

        // Resume from saved progress unless it is too early or nearly finished
        if (startPositionMs <= 0L && movieId > 0) {
            val saved = PlaybackProgressManager.getProgress(this, movieId, seasonNumber, episodeNumber)
            if (saved != null && saved.positionMs > 5_000L && saved.progressPercent < 92) {
                startPositionMs = saved.positionMs
            }
        }

        initPlayerViewAndControls()
        setupSafePlayerInsets()
        initPlayer()
        setupGestureDetection()
    }

}
