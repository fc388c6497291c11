package com.ralnemex.player

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerView
import com.ralnemex.R
import com.ralnemex.data.model.QualityItem
import java.io.File
import java.util.ArrayList

class PlayerActivity : AppCompatActivity() {

    private lateinit var playerView: PlayerView
    private lateinit var layoutPlayerRoot: View
    private var player: ExoPlayer? = null

    private var localFilePath: String? = null
    private var movieTitle: String? = null
    private var currentQualityFileId: String? = null
    private var currentQualityRes: String? = null
    private var episodeNumber: Int? = null
    private var seasonNumber: Int? = null
    private var episodeTitle: String? = null
    private var availableQualities: ArrayList<QualityItem> = ArrayList()

    private var safeInsetLeft: Int = 0
    private var safeInsetTop: Int = 0
    private var safeInsetRight: Int = 0
    private var safeInsetBottom: Int = 0

    private var layoutPlayerTopBar: View? = null
    private var layoutPlayerCenterControls: View? = null
    private var layoutPlayerBottomBar: View? = null
    private var tvPlayerTitle: TextView? = null
    private var tvPlayerSubtitle: TextView? = null
    private var btnClosePlayer: View? = null
    private var btnPlayerResize: ImageView? = null
    private var btnPlayerSubtitle: View? = null
    
    private var btnPlayerQuality: View? = null
    private var tvPlayerQualityLabel: TextView? = null
    
    private var btnPlayerAudio: View? = null
    private var tvPlayerAudioLabel: TextView? = null
    private var ivPlayerAudioIcon: ImageView? = null
    
    private var btnPlayerPip: View? = null
    private var btnPlayerLock: View? = null
    
    private var layoutNextEpisodeContainer: View? = null
    private var btnPlayerNextEp: View? = null
    private var tvPlayerNextEpLabel: TextView? = null


    /**
     * Binds the custom controller views and sets their text and click handling for offline or
     * streaming playback.
     */
    private fun initPlayerViewAndControls() {
        // Whenever the controller hides, the system bars are hidden again.
        playerView.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { visibility ->
            if (visibility != View.VISIBLE) {
                hideSystemUi()
            }
        })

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

        // Explicit episode and season numbers win; only when they are null are the numbers parsed
        // from the episode title.
        val episodeValue = episodeNumber ?: extractEpisodeNumber(episodeTitle)
        val seasonValue = seasonNumber ?: extractSeasonNumber(episodeTitle)

        // The title itself is shown only when neither a season nor an episode number is found; a
        // blank title hides the subtitle view.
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

        // Offline mode needs a non-empty path whose file exists; a stale path to a deleted file
        // falls back to streaming mode.
        val isOfflineMode = !localFilePath.isNullOrEmpty() && File(localFilePath!!).exists()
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
            
            val activeFileId = currentQualityFileId?.takeIf { it.isNotBlank() }
            // Blank or unmatched file ids yield no quality item, so the label falls back to
            // normalizing the stored resolution string.
            val activeQuality = activeFileId?.let { fid ->
                availableQualities.firstOrNull { it.fileId == fid }
            }
            val resolved = activeQuality?.let { extractCleanResolution(it) }
                ?: normalizeResolutionLabel(currentQualityRes)

            if (!resolved.isNullOrBlank()) {
                // The stored resolution is overwritten with the resolved label, so later reads see
                // the clean form.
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
        updateAudioButtonState()
        
        updateNextEpisodeButton()

        val playButton = playerView.findViewById<View>(androidx.media3.ui.R.id.exo_play)
        val pauseButton = playerView.findViewById<View>(androidx.media3.ui.R.id.exo_pause)

        // These listeners replace the default play and pause handling, so the button state is
        // updated here by hand.
        playButton?.setOnClickListener {
            player?.play()
            updatePlayPauseButton(true)
        }

        pauseButton?.setOnClickListener {
            player?.pause()
            updatePlayPauseButton(false)
        }

        applySubtitleStyling()
        // Applies whatever insets are stored now; they stay 0 until the first insets dispatch
        // arrives.
        applySafePlayerInsets()
    }

    private fun getSystemDimenPx(name: String): Int {
        // The lookup returns 0 for an unknown name, and the method then gives 0 px instead of
        // throwing.
        val id = resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) {
            resources.getDimensionPixelSize(id)
        } else {
            0
        }
    }

    /**
     * Stores the display cutout insets whenever the window insets change and reapplies them to the
     * player controls.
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
                // Both sides take the larger of the left and right cutouts, so the padding is
                // symmetric: a left cutout of 80 px and right of 0 gives 80 px on each side.
                safeInsetRight = maxOf(cutout.left, cutout.right)
                safeInsetLeft = safeInsetRight
                safeInsetBottom = cutout.bottom
            }

            applySafePlayerInsets()
            // Returning the insets unconsumed lets child views still receive them.
            insets
        }

        // A request made before the view is attached is not dispatched, so it waits for attachment
        // instead.
        if (layoutPlayerRoot.isAttachedToWindow) {
            ViewCompat.requestApplyInsets(layoutPlayerRoot)
        } else {
            layoutPlayerRoot.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // The listener removes itself first so the request is made only on the first
                    // attach.
                    v.removeOnAttachStateChangeListener(this)
                    ViewCompat.requestApplyInsets(v)
                }

                override fun onViewDetachedFromWindow(v: View) = Unit
            })
        }
    }

}
