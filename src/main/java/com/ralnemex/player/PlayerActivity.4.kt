package com.ralnemex.player

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.ui.PlayerView
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.StructuredEpisode
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.data.profile.FreeAccessHelper
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.util.AppDialog
import com.ralnemex.util.NetworkStateHelper
import kotlinx.coroutines.launch

class PlayerActivity : AppCompatActivity() {

    private lateinit var playerView: PlayerView
    private lateinit var pbPlayerBuffering: ProgressBar
    private lateinit var layoutPlayerErrorContainer: View
    private lateinit var tvPlayerErrorMessage: TextView
    private lateinit var ivPlayerErrorIcon: ImageView

    private var videoUrl: String? = null
    private var movieId: Int = 0
    private var mediaType: String? = null
    private var seasonNumber: Int? = null
    private var episodeNumber: Int? = null
    private var fileName: String? = null
    private var currentQualityFileId: String? = null

    private var layoutNextEpisodeContainer: View? = null
    private var btnPlayerNextEp: View? = null
    private var tvPlayerNextEpLabel: TextView? = null
    private var seriesEpisodes: ArrayList<StructuredEpisode> = arrayListOf()

    private var freeAccessVerified: Boolean = false
    private var playbackRequestSeq: Long = 0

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
                val isPremium = UserProfileManager.getProfile(this@PlayerActivity).isPremium()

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
                    // Every suspension point is followed by this check, so a resolve replaced by a
                    // newer request stops here and never touches the UI or the verified flag.
                    if (requestId != playbackRequestSeq) return@launch
                    if (!allowed) {
                        pbPlayerBuffering.visibility = View.GONE
                        if (!isFinishing && !isDestroyed) {
                            // The dialog is skipped once the activity is finishing; closing it
                            // ends the activity.
                            AppDialog.showSubscriptionRequired(this@PlayerActivity) { finish() }
                        }
                        return@launch
                    }
                }

                val response = ApiClient.service.resolveStream(fileId, fileName ?: "")
                if (requestId != playbackRequestSeq) return@launch

                val streamUrl = response.body()?.streamUrl
                // A missing body and an empty URL are both treated as a resolve failure.
                if (streamUrl.isNullOrEmpty()) {
                    onPlaybackResolveError("خطا در دریافت آدرس استریم از سرور")
                    return@launch
                }

                // Confirm the free access once the stream URL is known
                if (!isPremium && !freeAccessVerified) {
                    // The result is not checked; only the first call can stop playback.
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
                    // Set only after both checks and a non-empty stream URL, so a failed resolve
                    // leaves it false and the next attempt checks again; once true, later episodes
                    // or qualities skip both checks for this activity.
                    freeAccessVerified = true
                }

                videoUrl = streamUrl
                setupPlayerWithUri(Uri.parse(streamUrl))
            } catch (e: Exception) {
                // A stale request fails silently, so an old error cannot replace the UI of the
                // current request.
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

    private fun updatePlayPauseButton(isPlaying: Boolean) {
        // Either button may be absent from the controller layout, hence the nullable lookups.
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

    private fun onVideoCompleted() {
        Toast.makeText(this, "پایان ویدیو", Toast.LENGTH_SHORT).show()
        // Progress is only cleared for a positive id; the default of zero is skipped.
        if (movieId > 0) {
            PlaybackProgressManager.clearProgress(this, movieId, seasonNumber, episodeNumber)
        }
        val nextEp = getNextEpisode()
        if (nextEp != null) {
            showAutoplayNextCountdown(nextEp)
        }
    }

    private fun getNextEpisode(): StructuredEpisode? {
        if (seriesEpisodes.isEmpty()) return null
        val fid = currentQualityFileId
        // Matching by file id comes first because any quality of an episode identifies it; the
        // episode number is only a fallback. For example, a file id found in the episode at index
        // 2 gives index 3 as next.
        val currentRealIndex = if (!fid.isNullOrBlank()) {
            seriesEpisodes.indexOfFirst { ep -> ep.qualities.any { it.fileId == fid } }
                .takeIf { it >= 0 }
        } else null

        // If neither lookup matches, there is no next episode, so no button or autoplay.
        val currentIndex = currentRealIndex ?: episodeNumber?.let { epNum ->
            seriesEpisodes.indexOfFirst { it.number == epNum }.takeIf { it >= 0 }
        } ?: return null

        val nextIndex = currentIndex + 1
        // The last episode has no next one.
        return if (nextIndex < seriesEpisodes.size) seriesEpisodes[nextIndex] else null
    }

    private fun updateNextEpisodeButton() {
        val nextEp = getNextEpisode()
        if (nextEp != null) {
            layoutNextEpisodeContainer?.visibility = View.VISIBLE
            val rawTitle = nextEp.title
            val buttonLabel = if (!rawTitle.isNullOrBlank()) {
                val cleanTitle = rawTitle.trim()
                // Titles that already carry any of these markers are shown unchanged; others get
                // the episode number prefixed.
                val alreadyHasLabel = cleanTitle.contains("قسمت") || cleanTitle.contains("ویژه") ||
                        cleanTitle.contains("OVA") || cleanTitle.contains("پشت صحنه") || cleanTitle.contains("تا")
                if (alreadyHasLabel) cleanTitle else "قسمت ${nextEp.number}: $cleanTitle"
            } else {
                "قسمت ${nextEp.number}"
            }
            tvPlayerNextEpLabel?.text = buttonLabel

            // The listener captures this episode, so the button must be refreshed after each
            // switch or it replays the same target.
            btnPlayerNextEp?.setOnClickListener { playEpisode(nextEp) }
        } else {
            layoutNextEpisodeContainer?.visibility = View.GONE
        }
    }

}
