package com.ralnemex.player

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.util.NetworkStateHelper
import java.io.File

class PlayerActivity : AppCompatActivity() {

    private lateinit var playerView: PlayerView
    private var player: ExoPlayer? = null

    private lateinit var pbPlayerBuffering: ProgressBar
    private lateinit var layoutPlayerErrorContainer: View
    private lateinit var ivPlayerErrorIcon: ImageView
    private lateinit var tvPlayerErrorMessage: TextView
    private val bufferingShowHandler = Handler(Looper.getMainLooper())
    private var hasInitialPlaybackStarted = false

    private var layoutPlayerTopBar: View? = null
    private var layoutPlayerBottomBar: View? = null
    private var layoutPlayerCenterControls: View? = null
    private lateinit var btnFloatingUnlock: View
    private lateinit var layoutAutoplayNextPrompt: View
    private lateinit var hudRewindRipple: View
    private lateinit var hudForwardRipple: View

    private var movieId: Int = 0
    private var seasonNumber: Int? = null
    private var episodeNumber: Int? = null
    private var startPositionMs: Long = 0
    private var videoUrl: String? = null
    private var localFilePath: String? = null
    private var episodeTitle: String? = null

    // Metadata of the currently selected quality file
    private var currentQualityFileId: String? = null
    private var fileName: String? = null
    private var currentQualityRes: String? = null
    private var currentQualityName: String? = null

    // Safe-area insets applied to the player overlays
    private var safeInsetTop: Int = 0
    private var safeInsetBottom: Int = 0
    private var safeInsetLeft: Int = 0
    private var safeInsetRight: Int = 0

    // Subtitle states and delays
    private var subtitleEnabled: Boolean = true
    private var subtitleDelayMs: Long = 0L
    private val subtitleDelayHandler = Handler(Looper.getMainLooper())

    private val progressHandler = Handler(Looper.getMainLooper())
    private val progressRunnable = object : Runnable {
        override fun run() {
            saveProgress()
            // This reschedules itself, so saving continues until progressHandler's callbacks are
            // removed.
            progressHandler.postDelayed(this, 5000)
        }
    }

    /**
     * Applies the stored safe-area insets to the player overlay views.
     */
    private fun applySafePlayerInsets() {
        // dp values are converted to pixels here: 16 dp at density 2.75 gives (16 × 2.75).toInt()
        // = 44 px.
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
            val unlockParams = btnFloatingUnlock.layoutParams as? FrameLayout.LayoutParams
            if (unlockParams != null) {
                // LEFT is an absolute edge, matching safeInsetLeft, which is also a physical edge.
                unlockParams.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                // The button sits 24 dp plus the left inset from the edge, vertically centred,
                // with all other margins cleared.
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
                // The prompt is lifted 20 dp plus the bottom inset.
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

    private fun initPlayer() {
        // A set local path takes precedence over videoUrl. If that file no longer exists, uri is
        // null and videoUrl is not tried.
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

    private fun setupPlayerWithUri(mediaUri: Uri) {
        // The spinner shows immediately on setup, and any earlier error overlay is hidden.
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
                            // Only the latest cue group survives a delay. A newer group cancels
                            // the pending one, so with delay D each group is shown D ms after it
                            // arrives unless another arrives first.
                            subtitleDelayHandler.removeCallbacksAndMessages(null)
                            subtitleDelayHandler.postDelayed({
                                // Subtitles may be switched off while a delayed group is pending,
                                // so the flag is checked again when it fires.
                                if (subtitleEnabled) {
                                    playerView.subtitleView?.setCues(cueGroup.cues)
                                }
                            }, subtitleDelayMs)
                        }
                    }

                    override fun onPlayerError(error: PlaybackException) {
                        pbPlayerBuffering.visibility = View.GONE

                        // Offline and playback errors get different messages and icons
                        val isOnline = NetworkStateHelper.isDeviceOnline(this@PlayerActivity)
                        // Connectivity decides both the message and the icon. When online, the
                        // exception's localized message is used when present.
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
                            Player.STATE_BUFFERING -> {
                                // The spinner appears only if buffering lasts 150 ms, so short
                                // rebuffers never flash it. Each new buffering state cancels the
                                // pending show. The runnable re-reads the player state because
                                // READY or ENDED may have arrived in the meantime.
                                bufferingShowHandler.removeCallbacksAndMessages(null)
                                bufferingShowHandler.postDelayed({
                                    if (player?.playbackState == Player.STATE_BUFFERING) {
                                        pbPlayerBuffering.visibility = View.VISIBLE
                                    }
                                }, 150)
                                layoutPlayerErrorContainer.visibility = View.GONE
                            }
                            Player.STATE_READY -> {
                                // This records that playback has reached READY at least once.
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

            playerView.player = player
            updatePlayPauseButton(player?.isPlaying == true)
            // The save loop starts only when the player is first created. After that it reposts
            // itself every 5000 ms.
            progressHandler.postDelayed(progressRunnable, 5000)
        } else {
            val mediaItem = MediaItem.fromUri(mediaUri)
            // This reuses the existing player, so the listener attached at creation keeps serving
            // the new item. The progress loop is not posted again. Saved positions of 5000 ms or
            // less start from 0.
            player?.setMediaItem(mediaItem, if (startPositionMs > 5000) startPositionMs else 0L)
            player?.prepare()
            player?.playWhenReady = true
        }
    }

}
