package com.ralnemex.player

import android.app.Dialog
import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.QualityItem
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.data.profile.FreeAccessHelper
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.util.AppDialog
import kotlinx.coroutines.launch

class PlayerActivity : AppCompatActivity() {

    private var player: ExoPlayer? = null
    private lateinit var pbPlayerBuffering: ProgressBar
    private var videoUrl: String? = null
    private var fileName: String? = null
    private var currentQualityName: String? = null
    private var currentQualityFileId: String? = null
    private var currentQualityRes: String? = null
    private var movieId: Int = 0
    private var episodeNumber: Int? = null
    private var seasonNumber: Int? = null
    private var mediaType: String? = null
    
    private var tvPlayerQualityLabel: TextView? = null
    
    /**
     * Bumped once per quality switch; a coroutine acts only while its id still equals this value.
     */
    private var playbackRequestSeq: Long = 0L

    /**
     * The dialog always closes; choosing the quality already playing does nothing more.
     */
    private fun onQualityDialogClick(dialog: Dialog, isCurrent: Boolean, q: QualityItem, view: View) {
        dialog.dismiss()
        if (!isCurrent) {
            switchQualitySeamlessly(q)
        }
    }

    private fun switchQualitySeamlessly(newQuality: QualityItem) {
        val p = player
        // Captured before any network work as the fallback resume position.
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
                    // Without an explicit mediaType, a season or episode number marks the content
                    // as "series", otherwise "movie".
                    val watchType = mediaType ?: if (episodeNumber != null || seasonNumber != null) "series" else "movie"
                    val qualityAllowed = FreeAccessHelper.verifyAccess(
                        this@PlayerActivity,
                        "stream",
                        movieId, watchType,
                        seasonNumber, episodeNumber,
                        newQuality.fileId, true
                    )
                    // Checked after every suspension point: if another switch started meanwhile,
                    // this result is dropped without touching the UI or the player.
                    if (requestId != playbackRequestSeq) return@launch
                    if (!qualityAllowed) {
                        pbPlayerBuffering.visibility = View.GONE
                        if (!isFinishing && !isDestroyed) {
                            // The dialog is shown only while the activity is alive; closing it
                            // ends the player screen.
                            AppDialog.showSubscriptionRequired(this@PlayerActivity) {
                                finish()
                            }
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
                // A missing body or empty URL leaves the current quality, URL and player
                // untouched.
                if (!checkedUrl.isNullOrEmpty()) {
                    videoUrl = checkedUrl
                    currentQualityFileId = newQuality.fileId
                    currentQualityRes = extractCleanResolution(newQuality)
                    currentQualityName = newQuality.name
                    val nextFileName = newQuality.fileName
                    // A blank file name in the new quality keeps the previous one rather than
                    // clearing it.
                    if (!nextFileName.isNullOrBlank()) {
                        fileName = nextFileName
                    }
                    tvPlayerQualityLabel?.text = currentQualityRes

                    // Playback keeps running during the access check and stream resolve, so the
                    // position is read again here; the position captured before launching is only
                    // the fallback when the player is gone or reports a negative value.
                    val seamlessPos = player?.currentPosition?.takeIf { it >= 0L } ?: currentPos
                    if (player != null) {
                        // setMediaItem replaces the current item, so prepare is required again;
                        // the earlier play/pause state is carried over instead of forcing
                        // playback.
                        val wasPlaying = player!!.isPlaying
                        val mediaItem = MediaItem.fromUri(Uri.parse(checkedUrl))
                        player!!.setMediaItem(mediaItem, seamlessPos)
                        player!!.prepare()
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

    private fun getAvailableAudioTracks(): List<PlayerAudioTrack> {
        val p = player ?: return emptyList()
        val groups = mutableListOf<PlayerAudioTrack>()
        val tracks = p.currentTracks
        var streamCounter = 0
        for (i in 0 until tracks.groups.size) {
            val group = tracks.groups[i]
            if (group.type == C.TRACK_TYPE_AUDIO) {
                val trackGroup = group.mediaTrackGroup
                for (j in 0 until trackGroup.length) {
                    if (group.isTrackSupported(j)) {
                        // Counts only supported audio tracks across all groups, starting at 1, and
                        // gives unnamed tracks their fallback number.
                        streamCounter++
                        val format = trackGroup.getFormat(j)
                        val isSelected = group.isTrackSelected(j)
                        val langCode = format.language
                        val rawLabel = format.label
                        val cleanedName = formatPersianAudioName(rawLabel, langCode, streamCounter)
                        
                        val summaryParts = mutableListOf<String>()
                        val chLabel = when(format.channelCount) {
                            1 -> "مونو"
                            2 -> "استریو (۲ کاناله)"
                            6 -> "دالبی ۵.۱ (۶ کاناله)"
                            8 -> "دالبی ۷.۱ (۸ کاناله)"
                            else -> if (format.channelCount > 0) "${format.channelCount} کاناله" else null
                        }
                        if (chLabel != null) summaryParts.add(chLabel)
                        
                        if (format.sampleRate > 0) {
                            // Integer division: 44100 Hz shows as "44 kHz".
                            summaryParts.add("${format.sampleRate / 1000} kHz")
                        }
                        
                        // Without a codecs string, the MIME subtype is used, e.g.
                        // "audio/mp4a-latm" becomes "MP4A-LATM".
                        val codec = format.codecs ?: format.sampleMimeType?.substringAfterLast('/')?.uppercase()
                        if (codec != null) summaryParts.add(codec)
                        
                        // Null when no channel, rate or codec detail is known.
                        val finalSummary = summaryParts.joinToString(" • ").takeIf { it.isNotEmpty() }
                        
                        // Group index i and track index j identify the track for later selection.
                        groups.add(PlayerAudioTrack(i, j, isSelected, cleanedName, langCode, finalSummary))
                    }
                }
            }
        }
        return groups
    }

    private fun formatPersianAudioName(label: String?, lang: String?, fallbackNumber: Int): String {
        // Null language or label become empty strings, so the checks below never see null.
        val langLower = lang?.lowercase()?.trim() ?: ""
        val labelLower = label?.lowercase()?.trim() ?: ""
        
        // Persian is tested before English, so a label matching both counts as Persian.
        val isPersian = langLower in listOf("fa", "fas", "per", "far") || labelLower.contains("fa") || labelLower.contains("farsi") || labelLower.contains("persian") || labelLower.contains("دوبله")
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

        // Without a label: the Persian name, else "صوت" plus the upper-cased language code, else
        // the counter. With a label that differs from the Persian name, both are shown, e.g. label
        // "Dub" with lang "fa" gives "دوبله فارسی (Dub)".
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

}
