package com.ralnemex.player

import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.QualityItem
import com.ralnemex.data.model.StructuredEpisode
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.data.profile.FreeAccessHelper
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.util.AppDialog
import com.ralnemex.util.NetworkStateHelper
import kotlinx.coroutines.launch

class PlayerActivity : AppCompatActivity() {

    private lateinit var layoutAutoplayNextPrompt: View
    private lateinit var tvAutoplayPromptTitle: TextView
    private lateinit var tvAutoplayCountdown: TextView
    private lateinit var btnAutoplayCancel: TextView
    private lateinit var btnAutoplayPlayNow: TextView
    private lateinit var pbPlayerBuffering: ProgressBar
    private lateinit var layoutPlayerErrorContainer: View
    private var autoplayTimer: CountDownTimer? = null

    private var movieId: Int = 0
    private var seasonNumber: Int? = null
    private var videoUrl: String? = null
    private var localFilePath: String? = null
    private var episodeNumber: Int? = null
    private var episodeTitle: String? = null
    private var fileName: String? = null
    private var currentQualityRes: String? = null
    private var currentQualityFileId: String? = null
    private var availableQualities: ArrayList<QualityItem> = arrayListOf()
    private var startPositionMs: Long = 0L
    private var freeAccessVerified: Boolean = false

    /** Increments on each [playEpisode]; stale coroutines must not override a newer tap. */
    private var playbackRequestSeq: Long = 0L

    private var player: ExoPlayer? = null

    private fun showAutoplayNextCountdown(nextEp: StructuredEpisode) {
        // Cancel any earlier timer so two countdowns can never both start playback.
        autoplayTimer?.cancel()
        layoutAutoplayNextPrompt.visibility = View.VISIBLE

        val betterEpTitle = nextEp.title?.takeIf { it.isNotBlank() }?.let {
            val trimmed = it.trim()
            // Titles that already carry one of these labels are shown as they are; others get the
            // episode number in front.
            if (trimmed.contains("قسمت") || trimmed.contains("ویژه") || trimmed.contains("OVA") || trimmed.contains("پشت صحنه") || trimmed.contains("تا")) {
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

        // Six seconds with one tick per second. Integer division rounds down, so a tick at 5,998
        // ms shows 5.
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

    private fun playEpisode(ep: StructuredEpisode) {
        // Keep the current resolution across episodes when the next one has it; otherwise fall
        // back to its first quality.
        val matchingQuality = currentQualityRes?.let { curRes ->
            ep.qualities.find {
                extractCleanResolution(it).equals(curRes, ignoreCase = true) ||
                        it.resolution.equals(curRes, ignoreCase = true)
            }
        } ?: ep.qualities.firstOrNull()

        // An episode with no qualities returns here before the timer or prompt is touched, so a
        // running countdown keeps going.
        val q = matchingQuality ?: run {
            Toast.makeText(this, "کیفیت پخش برای این قسمت یافت نشد.", Toast.LENGTH_SHORT).show()
            return
        }

        autoplayTimer?.cancel()
        layoutAutoplayNextPrompt.visibility = View.GONE

        // Save progress while the fields still describe the outgoing episode; they are overwritten
        // below.
        saveProgress()

        pbPlayerBuffering.visibility = View.VISIBLE
        layoutPlayerErrorContainer.visibility = View.GONE

        // Each call takes a new id; after every suspension point the coroutine compares it with
        // the counter and stops if a newer playEpisode has started, so a slow response cannot
        // replace the episode tapped later.
        val requestId = ++playbackRequestSeq
        lifecycleScope.launch {
            try {
                val isPremium = UserProfileManager.getProfile(this@PlayerActivity).isPremium
                if (!isPremium) {
                    // The first check passes consume = false, so free access is only checked and
                    // nothing is used up if the stream lookup then fails.
                    val preFetchAllowed = FreeAccessHelper.verifyAccess(
                        context = this@PlayerActivity,
                        contentType = "stream",
                        contentId = movieId,
                        contentSlug = "series",
                        season = seasonNumber ?: 1,
                        episode = ep.number,
                        keyId = q.fileId,
                        consume = false
                    )
                    if (requestId != playbackRequestSeq) return@launch
                    if (!preFetchAllowed) {
                        pbPlayerBuffering.visibility = View.GONE
                        if (!isFinishing && !isDestroyed) {
                            AppDialog.showSubscriptionRequired(
                                this@PlayerActivity,
                                onOpenPlans = {
                                    startActivity(Intent(this@PlayerActivity, MainActivity::class.java).apply {
                                        putExtra("OPEN_TAB", "profile")
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    })
                                }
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
                    // Access is consumed only once a stream URL exists, so a failed lookup never
                    // costs a free play.
                    val consumeAllowed = FreeAccessHelper.verifyAccess(
                        context = this@PlayerActivity,
                        contentType = "stream",
                        contentId = movieId,
                        contentSlug = "series",
                        season = seasonNumber ?: 1,
                        episode = ep.number,
                        keyId = q.fileId,
                        consume = true
                    )
                    if (requestId != playbackRequestSeq) return@launch
                    if (!consumeAllowed) {
                        pbPlayerBuffering.visibility = View.GONE
                        if (!isFinishing && !isDestroyed) {
                            AppDialog.showSubscriptionRequired(
                                this@PlayerActivity,
                                onOpenPlans = {
                                    startActivity(Intent(this@PlayerActivity, MainActivity::class.java).apply {
                                        putExtra("OPEN_TAB", "profile")
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    })
                                }
                            )
                        }
                        return@launch
                    }
                }

                availableQualities = deduplicateQualities(ep.qualities)


                videoUrl = streamUrl
                localFilePath = null
                episodeNumber = ep.number
                episodeTitle = ep.title
                fileName = q.fileName
                currentQualityRes = extractCleanResolution(q)
                currentQualityFileId = q.fileId
                freeAccessVerified = true
                // A newly chosen episode always starts from the beginning, never from the previous
                // episode's position.
                startPositionMs = 0L

                initPlayerViewAndControls()


                // Copied to a local because player is a mutable property and cannot be smart-cast;
                // nothing plays if it is still null.
                val configuredPlayer = player
                if (configuredPlayer != null) {
                    configuredPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(streamUrl)), 0L)
                    configuredPlayer.prepare()
                    configuredPlayer.play()
                }



                // Watched state is recorded only for a positive movie id and a non-negative
                // episode number.
                if (movieId > 0 && ep.number >= 0) {
                    PlaybackProgressManager.markSeriesEpisodeWatched(
                        this@PlayerActivity, movieId, seasonNumber, ep.number
                    )
                }

                Toast.makeText(this@PlayerActivity, "در حال پخش قسمت ${ep.number}...", Toast.LENGTH_SHORT).show()

            } catch (e: Exception) {
                // A failure from a superseded request is dropped silently so it does not cover the
                // newer episode with an error.
                if (requestId != playbackRequestSeq) return@launch
                // The message depends on whether the device is offline or the server failed.
                val errorMsg = if (!NetworkStateHelper.isDeviceOnline(this@PlayerActivity)) {
                    "اتصال اینترنت برقرار نیست. لطفاً وضعیت شبکه خود را بررسی کنید."
                } else {
                    "مشکل در برقراری ارتباط با سرور پخش ویدیو"
                }
                onPlaybackResolveError(errorMsg)
            }
        }
    }

}
