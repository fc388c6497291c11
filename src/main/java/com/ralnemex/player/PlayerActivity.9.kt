package com.ralnemex.player

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView

@OptIn(UnstableApi::class)
class PlayerActivity : AppCompatActivity() {

    private var subtitleDelayMs: Long = 0L

    private var isScreenLocked = false
    private var isLockTransitionRunning = false

    private var currentResizeModeIndex = 0
    private var btnPlayerResize: ImageView? = null
    private lateinit var playerView: PlayerView
    private var layoutPlayerTopBar: View? = null
    private var layoutPlayerCenterControls: View? = null
    private var layoutPlayerBottomBar: View? = null
    private var btnPlayerLock: View? = null

    private fun updateResizeButtonIcon() {
        // An out-of-range index leaves the icon unchanged instead of throwing.
        val mode = resizeModes.getOrNull(currentResizeModeIndex) ?: return
        btnPlayerResize?.setImageResource(mode.iconRes)
    }

    private fun cycleResizeMode() {
        // The index wraps around, so with three modes it goes 0, 1, 2, 0. The first tap from the
        // initial index 0 selects mode 1.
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
    private var isTouchDownOnUnlock = false

    private val unlockAutoHideHandler = android.os.Handler(android.os.Looper.getMainLooper())

    /**
     * This is skipped once unlocked or during a transition, so a hide posted earlier cannot fade
     * out the button mid-unlock.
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

    private fun showFloatingUnlockButton(immediate: Boolean = false) {
        // Dropping the pending hide and any running fade stops its end action from setting GONE
        // after the button is shown again.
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

    private fun toggleUnlockButtonVisibility() {
        showFloatingUnlockButton(false)
    }

    private fun lockScreenControls() {
        if (isLockTransitionRunning || isScreenLocked) return

        isLockTransitionRunning = true
        isScreenLocked = true

        playerView.hideController()

        showFloatingUnlockButton(immediate = false)

        isLockTransitionRunning = false

        android.widget.Toast.makeText(this, "صفحه قفل شد.", android.widget.Toast.LENGTH_SHORT).show()
    }

    private fun unlockScreenControls() {
        if (isLockTransitionRunning || !isScreenLocked) return

        isLockTransitionRunning = true
        // The pending auto-hide is cleared before the unlock fade starts.
        unlockAutoHideHandler.removeCallbacks(hideUnlockButtonRunnable)
        isScreenLocked = false

        // Cancelling animations and forcing full alpha and scale stops a half-finished fade from
        // leaving the controls partly transparent.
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
     * While a lock or unlock transition runs, every touch is swallowed. While locked, every event
     * is consumed and never reaches the player. Only the floating unlock button reacts, and any
     * other touch just brings it back.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (isLockTransitionRunning) {
            return true
        }

        if (isScreenLocked) {
            val unlockButton = btnFloatingUnlock

            // A button that has faded to 0.15 alpha or less is not hit-tested, so a touch during
            // the hide fade only re-shows it.
            if (unlockButton.visibility == View.VISIBLE && unlockButton.alpha > 0.15f) {
                // Hit test with an enlarged area around the unlock button, in both local and screen coordinates
                val extraTouchPadding = (36 * resources.displayMetrics.density).toInt()

                val localTouchRect = Rect()
                unlockButton.getHitRect(localTouchRect)
                localTouchRect.inset(-extraTouchPadding, -extraTouchPadding)

                // The hit rect is in the parent's coordinates while ev.x/ev.y are window-relative.
                // The screen-coordinate check below covers the case where the two origins differ,
                // and either match counts as a hit.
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
                    // Move and other actions inside the padded area are consumed so the locked
                    // player never sees them.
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

                // A press that began on the button still unlocks when the finger is lifted outside
                // the padded area.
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

            // A fresh touch anywhere else re-shows the button and restarts its 1.5 s auto-hide
            // timer.
            if (ev.action == MotionEvent.ACTION_DOWN) {
                isTouchDownOnUnlock = false
                showFloatingUnlockButton()
            }

            return true
        }

        return super.dispatchTouchEvent(ev)
    }

// Subtitle preferences
    private var subtitleEnabled = true
    private var subtitleSizeSp = 16f
    private var subtitleBackgroundEnabled = false

    /**
     * apply() writes asynchronously, and the delay is saved together with the display settings.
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

}
