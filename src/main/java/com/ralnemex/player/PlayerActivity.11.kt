package com.ralnemex.player

import android.content.res.Configuration
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.ralnemex.data.player.PlaybackProgressManager

class PlayerActivity : AppCompatActivity() {

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Controls are hidden in the small PiP window and restored on leaving it.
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
        // Reading the lateinit root view before it is assigned would throw.
        if (::layoutPlayerRoot.isInitialized) {
            ViewCompat.requestApplyInsets(layoutPlayerRoot)
        }
    }

    override fun onPause() {
        super.onPause()
        // در حالت PiP پخش ادامه پیدا می‌کند
        if (!isInPictureInPictureMode) {
            player?.pause()
            saveProgress()
        }
    }

    override fun onStop() {
        super.onStop()
        // Unlike onPause, this also runs in picture-in-picture mode, so playback stops once the
        // activity stops.
        player?.pause()
        saveProgress()
    }

    /** ذخیره موقعیت پخش (از جمله هنگام PiP) */
    private fun saveProgress() {
        val exo = player ?: return
        val pos = exo.currentPosition
        val dur = exo.duration
        // An explicit episode number takes priority; otherwise it is parsed from the title.
        val ep = episodeNumber ?: extractEpisodeNumber(episodeTitle)
        // Nothing is stored without a positive movie id, or when neither duration nor position is
        // known yet. ExoPlayer reports an unknown duration as a negative value.
        if (movieId <= 0 || (dur <= 0 && pos <= 0)) return
        // The episode is marked watched on every save that gets this far, whether or not the
        // one-second check below passes.
        ep?.takeIf { it >= 0 }?.let { e ->
            PlaybackProgressManager.markSeriesEpisodeWatched(this, movieId, seasonNumber, e)
        }
        // Only positions past one second with a known duration are saved.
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
        if (raw.isNullOrBlank()) return "پخش ویدیو"
        var t = raw.trim()
        val patterns = listOf(
            Regex("\\s*[-–—:]\\s*(فصل\\s*\\d+.*|قسمت\\s*\\d+.*|ep(isode)?\\s*\\d+.*|s\\d+\\s*e\\d+.*)$", RegexOption.IGNORE_CASE),
            Regex("\\s*[-–—:]\\s*(\\d{3,4}p|4k|fhd|hd|web-?dl|bluray).*$", RegexOption.IGNORE_CASE),
            Regex("\\s*\\([فصلقسمت].*?\\)$", RegexOption.IGNORE_CASE),
        )
        // Each pattern runs on the previous result, so "Show - S01E05 1080p" becomes "Show".
        for (rx in patterns) t = rx.replace(t, "").trim()
        // If stripping leaves nothing, the untrimmed raw title is returned.
        return t.ifEmpty { raw }
    }

    /** شماره فصل از متن عنوان (فارسی «فصل 2» یا انگلیسی S2E3) */
    private fun extractSeasonNumber(text: String?): Int? {
        if (text.isNullOrBlank()) return null
        Regex("فصل\\s*(\\d+)").find(text)?.groupValues?.get(1)?.toIntOrNull()?.let { return it }
        // Takes the first s or S followed by digits, so "S02E03" gives 2.
        Regex("[sS](\\d+)").find(text)?.groupValues?.get(1)?.toIntOrNull()?.let { return it }
        return null
    }

    /** شماره قسمت از متن عنوان (فارسی «قسمت 15» یا انگلیسی S01E15، E15) */
    private fun extractEpisodeNumber(text: String?): Int? {
        if (text.isNullOrBlank()) return null
        Regex("قسمت\\s*(\\d+)").find(text)?.groupValues?.get(1)?.toIntOrNull()?.let { return it }
        // Takes the first e or E followed by digits, so "S01E15" gives 15.
        Regex("[eE](\\d+)").find(text)?.groupValues?.get(1)?.toIntOrNull()?.let { return it }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending timers and callbacks are cancelled so none fires after the activity is
        // destroyed.
        autoplayTimer?.cancel()
        progressHandler.removeCallbacks(progressRunnable)
        bufferingShowHandler.removeCallbacksAndMessages(null)
        hideHudHandler.removeCallbacksAndMessages(null)
        unlockAutoHideHandler.removeCallbacksAndMessages(null)
        subtitleDelayHandler.removeCallbacksAndMessages(null)
        // Must run before release, since saveProgress reads from the player and returns early once
        // it is null.
        saveProgress()
        player?.release()
        player = null
    }

    private fun applySubtitleDelay() {}

    private var player: ExoPlayer? = null
    private lateinit var playerView: PlayerView

    private val bufferingShowHandler = Handler(Looper.getMainLooper())
    private val subtitleDelayHandler = Handler(Looper.getMainLooper())
    private val hideHudHandler = Handler(Looper.getMainLooper())
    private val progressHandler = Handler(Looper.getMainLooper())
    private val progressRunnable = object : Runnable {
        override fun run() {
            saveProgress()
            // Reschedules itself every 5 seconds until onDestroy removes it.
            progressHandler.postDelayed(this, 5000)
        }
    }
    private val unlockAutoHideHandler = Handler(Looper.getMainLooper())

    private var autoplayTimer: CountDownTimer? = null
    private var movieId = 0
    private var seasonNumber: Int? = null
    private var episodeNumber: Int? = null
    private var episodeTitle: String? = null
    private var fileName: String? = null
    private var currentQualityName: String? = null
    private var currentQualityFileId: String? = null
    private var currentQualityRes: String? = null
    private lateinit var layoutPlayerRoot: View
    private lateinit var layoutAutoplayNextPrompt: View
    private lateinit var hudVolume: View
    private lateinit var hudBrightness: View

    data class PlayerAudioTrack(
        val groupIndex: Int,
        val trackIndex: Int,
        val isSelected: Boolean,
        val displayName: String,
        val languageCode: String?,
        val technicalDetails: String?,
    )

    data class ResizeModeItem(
        val mode: Int,
        val label: String,
        val iconRes: Int,
    )
}
