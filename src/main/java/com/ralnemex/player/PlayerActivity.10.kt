package com.ralnemex.player

import android.app.PictureInPictureParams
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import kotlin.math.abs

@UnstableApi
class PlayerActivity : AppCompatActivity() {

    private lateinit var playerView: PlayerView
    private var player: ExoPlayer? = null

    // --- Safe Area (Notch & Status Bar) ---
    private var layoutPlayerRoot: View? = null
    /**
     * Safe insets are in pixels and stay 0 until set, which leaves only the 16 dp edge margin.
     */
    private var safeInsetTop = 0
    private var safeInsetBottom = 0
    private var safeInsetLeft = 0
    private var safeInsetRight = 0

    // --- Screen Lock State ---
    private var isScreenLocked = false

    // --- Gesture HUD Views ---
    private lateinit var hudVolume: View
    private lateinit var hudBrightness: View
    private lateinit var hudRewindRipple: View
    private lateinit var hudForwardRipple: View
    private lateinit var pbHudVolume: ProgressBar
    private lateinit var pbHudBrightness: ProgressBar
    private lateinit var tvHudVolumePercent: TextView
    private lateinit var tvHudBrightnessPercent: TextView

    // --- Volume & Brightness ---
    private lateinit var audioManager: AudioManager
    private var maxVolume = 15
    private var currentBrightness = 0.5f

    // --- HUD auto-hide ---
    private val hideHudHandler = Handler(Looper.getMainLooper())

    // =========================================================================
    //  Gesture setup
    //  Left half = Brightness, Right half = Volume
    //  Double-tap Left = Rewind 10s, Double-tap Right = Forward 10s
    // =========================================================================
    private fun setupGestureDetection() {
        // These locals are captured by the listener, so they keep their values across the events
        // of one gesture.
        var startX = 0f
        var startY = 0f
        var isVerticalScroll = false
        var isLeftScreen = false
        var ignoreVerticalGesture = false
        var initialVolume = 0
        var initialBrightness = 0.5f

        // This is in raw pixels, not dp.
        val scrollThreshold = 30f

        val gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                if (isScreenLocked) return false // Prevent seeking if locked
                val screenWidth = resources.displayMetrics.widthPixels
                val p = player ?: return false
                if (e.x < screenWidth / 2) {
                    p.seekTo((p.currentPosition - 10_000L).coerceAtLeast(0L))
                    showRewindRipple()
                } else {
                    // Forward seeks are capped at the duration and rewinds at zero.
                    p.seekTo((p.currentPosition + 10_000L).coerceAtMost(p.duration))
                    showForwardRipple()
                }
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (isScreenLocked) return false // Prevent showing controllers if locked
                val view = playerView
                if (view.isControllerFullyVisible) view.hideController()
                else view.showController()
                return true
            }
        })

        // Returning true consumes every event, so PlayerView's own touch handling never runs. Tap
        // toggling is done in onSingleTapConfirmed instead.
        playerView.setOnTouchListener { _, event ->
            // If Screen is locked, consume all touches except checking for the unlock icon
            if (isScreenLocked) {
                // Only the first finger down toggles the unlock button, and later moves are
                // swallowed.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    toggleUnlockButtonVisibility()
                }
                return@setOnTouchListener true // Consume touch so nothing behind is clicked
            }

            // The detector sees every event before the swipe handling below, so taps and swipes
            // are tracked side by side.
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
                    // Touches that start within 16 dp of a system inset edge never adjust volume
                    // or brightness, so system-bar swipes are not taken as gestures. For example,
                    // at density 2.75 the margin is 44 px.
                    ignoreVerticalGesture = (startY < safeInsetTop + edgeMargin ||
                            startY > screenHeight - safeInsetBottom - edgeMargin ||
                            startX < safeInsetLeft + edgeMargin ||
                            startX > screenWidth - safeInsetRight - edgeMargin)

                    initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    val currentWindowBrightness = window.attributes.screenBrightness
                    // The window brightness is negative while it follows the system setting, so
                    // the last brightness set here is used instead, starting at 0.5.
                    initialBrightness = if (currentWindowBrightness in 0f..1f)
                        currentWindowBrightness else currentBrightness
                }

                MotionEvent.ACTION_MOVE -> {
                    if (ignoreVerticalGesture) return@setOnTouchListener true

                    val dx = event.x - startX
                    // The sign is flipped so an upward swipe raises the level.
                    val dy = startY - event.y

                    // The direction is decided once per gesture. After 30 px of mostly vertical
                    // travel it stays vertical until the finger lifts. Until then, moves are
                    // consumed and do nothing.
                    if (!isVerticalScroll && abs(dy) > scrollThreshold && abs(dy) > abs(dx)) {
                        isVerticalScroll = true
                    }
                    if (!isVerticalScroll) return@setOnTouchListener true

                    // A swipe over three quarters of the screen height changes the level by the
                    // full range. For example, with a height of 2000 px, a 300 px swipe gives 300
                    // / 1500 = 0.2, which is +0.2 brightness or +3 of 15 volume steps.
                    val normalizedDelta = dy / (screenHeight * 0.75f)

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
                        // Flag 0 shows no system volume panel, because this screen draws its own
                        // HUD.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0)
                        showVolumeHud(newVol)
                    }
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Only a vertical gesture ever showed a HUD, so taps and horizontal drags
                    // schedule no hide.
                    if (isVerticalScroll) hideHudAfterDelay()
                }
            }
            true
        }
    }

    // --- HUD Visibility Methods ---

    private fun showVolumeHud(vol: Int) {
        // A pending auto-hide is cancelled on every move, so the HUD stays visible for the whole
        // drag.
        hideHudHandler.removeCallbacksAndMessages(null)
        hudBrightness.apply { animate().cancel(); visibility = View.GONE }
        hudVolume.apply {
            animate().cancel()
            alpha = 1.0f
            visibility = View.VISIBLE
        }
        // For example, volume 7 of 15 gives 46%, since the fraction is truncated.
        val pct = ((vol.toFloat() / maxVolume) * 100).toInt()
        pbHudVolume.progress = pct
        tvHudVolumePercent.text = "$pct%"
    }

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

    private fun hideHudAfterDelay() {
        hideHudHandler.postDelayed({
            hudVolume.animate().alpha(0f).setDuration(220).withEndAction {
                hudVolume.visibility = View.GONE
                // Alpha is restored after hiding so the next show starts opaque.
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
        // PictureInPictureParams needs API 26 (O) or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 1. Check Device Feature Support
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                Toast.makeText(this, "دستگاه شما از قابلیت تصویر در تصویر پشتیبانی نمی‌کند.", Toast.LENGTH_SHORT).show()
                return
            }

            // Entering picture-in-picture can throw, and any failure is reported in a toast
            // instead of crashing.
            try {
                // 2. Hide media controllers before entry to prevent UI glitches
                playerView.hideController()

                // 3. Read the active video resolution to match the PIP window to the video
                val currentPlayer = player
                val videoFormat = currentPlayer?.videoFormat
                val aspectRatio = if (videoFormat != null && videoFormat.width > 0 && videoFormat.height > 0) {
                    val ratioDouble = videoFormat.width.toFloat() / videoFormat.height.toFloat()

                    // Android only accepts PIP aspect ratios within a limited range.
                    // If the video aspect is outside the accepted range, fall back to 16:9.
                    if (ratioDouble in 0.42f..2.38f) {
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

        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.apply {
            // A swipe shows the bars only briefly. They then hide again by themselves.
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
        super.onConfigurationChanged(newConfig)
        // Re-hide system bars to keep immersive mode after the change
        hideSystemUi()
        // Request fresh safe insets (notches, cutout areas)
        layoutPlayerRoot?.let {
            ViewCompat.requestApplyInsets(it)
        }
    }

    // -----------------------------------------------------------------------
    //  Override: Resuming State
    // -----------------------------------------------------------------------
    override fun onResume() {
        super.onResume()
        hideSystemUi()
        layoutPlayerRoot?.let {
            ViewCompat.requestApplyInsets(it)
        }
    }

    // -----------------------------------------------------------------------
    //  Override: Focus Re-entry
    // -----------------------------------------------------------------------
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Bars can reappear while another window has focus, so they are hidden again when focus
        // returns.
        if (hasFocus) {
            hideSystemUi()
        }
    }
}
