package com.ralnemex.ui.detail

import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.MovieItem
import com.ralnemex.data.model.QualityItem
import com.ralnemex.data.model.StructuredEpisode
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.downloader.AppDownloadManager
import com.ralnemex.downloader.DownloadStatus
import com.ralnemex.player.PlayerActivity
import com.ralnemex.util.AppDialog
import java.io.File
import java.io.Serializable
import kotlinx.coroutines.launch

class DetailActivity : AppCompatActivity() {

    private var movieDetails: MovieDetails? = null
    private var movieId: Int = 0
    private var movieItem: MovieItem? = null
    private var isAccessCheckInProgress: Boolean = false

    /**
     * The product is truncated, not rounded. For example, 10 at density 2.75 gives 27.
     */
    private fun setupSlidingSegmentedRadioDp(density: Float, value: Float): Int = (value * density).toInt()

    private fun launchPlayer(
        quality: QualityItem,
        title: String,
        seasonNumber: Int?,
        episodeNumber: Int?,
        episodeTitle: String?,
        availableQualitiesList: List<QualityItem>?,
        seriesEpisodesList: List<StructuredEpisode>?,
        freeAccessVerified: Boolean
    ) {
        val details = movieDetails
        // A non-positive movieId falls back to the item's id, then to 0.
        val resolvedMovieId = if (movieId > 0) movieId else movieItem?.id ?: 0
        // Without details, the media type is inferred from whether season or episode numbers were
        // given.
        val mediaType = details?.mediaType ?: if (seasonNumber == null && episodeNumber == null) "movie" else "series"
        val savedProgress = PlaybackProgressManager.getProgress(
            this,
            resolvedMovieId,
            seasonNumber,
            episodeNumber
        )
        // Any season or episode number marks playback as episodic, even when mediaType says
        // otherwise.
        val isEpisodic = seasonNumber != null || episodeNumber != null || mediaType.equals("series", true) || mediaType.equals("anime", true)
        // The history item is only a valid resume point when it refers to the same episode (or both are movies).
        val sameEpisodeFromHistory = movieItem?.let { item ->
            val itemStartPosition = item.positionMs ?: 0L
            val itemProgress = item.progressPercent ?: 0
            itemStartPosition > 5000L &&
                itemProgress < 92 &&
                (if (isEpisodic) {
                    // An episodic history item matches only when both numbers are given and equal
                    // the item's. A null season or episode never resumes.
                    seasonNumber != null && episodeNumber != null &&
                        item.seasonNumber == seasonNumber && item.episodeNumber == episodeNumber
                } else {
                    // A movie resumes from history only if the item carries neither a season nor
                    // an episode number.
                    item.seasonNumber == null && item.episodeNumber == null
                })
        } == true

        val finalStartPosition = when {
            // Saved progress wins over the history item. Both sources need more than 5000 ms
            // watched and under 92% progress. For example, 3000 ms starts at 0, and 95% also
            // starts at 0.
            savedProgress != null && savedProgress.positionMs > 5000L && savedProgress.progressPercent < 92 -> {
                savedProgress.positionMs
            }
            // This branch implies movieItem is non-null with positionMs above 5000, because a null
            // positionMs counted as 0 and failed the check.
            sameEpisodeFromHistory -> movieItem!!.positionMs!!
            else -> 0L
        }

        val structuredAudios = details?.structuredMovie
        val simpleQualities = details?.movieQualities
        // Quality sources are tried in order: the caller's list, then the audio track's qualities,
        // then the plain movie qualities.
        val allAvailableQualities: ArrayList<QualityItem> = when {
            !availableQualitiesList.isNullOrEmpty() -> ArrayList(availableQualitiesList)
            !structuredAudios.isNullOrEmpty() -> {
                // Prefer the audio track that contains the chosen file, so the player offers
                // qualities of the same track. Otherwise fall back to the first track.
                val matchedAudio = structuredAudios.firstOrNull { audio ->
                    audio.qualities.any { it.fileId == quality.fileId }
                } ?: structuredAudios.firstOrNull()
                ArrayList(matchedAudio?.qualities.orEmpty())
            }
            !simpleQualities.isNullOrEmpty() -> ArrayList(simpleQualities)
            else -> arrayListOf()
        }

        val playerIntent = Intent(this, PlayerActivity::class.java).apply {
            putExtra("EXTRA_MOVIE_TITLE", title)
            putExtra("EXTRA_MOVIE_ID", resolvedMovieId)
            putExtra("EXTRA_MEDIA_TYPE", mediaType)
            putExtra("EXTRA_START_POSITION_MS", finalStartPosition)
            seasonNumber?.let { putExtra("EXTRA_SEASON_NUMBER", it) }
            episodeNumber?.let { putExtra("EXTRA_EPISODE_NUMBER", it) }
            episodeTitle?.let { putExtra("EXTRA_EPISODE_TITLE", it) }
            putExtra("EXTRA_FILE_ID", quality.fileId)
            putExtra("EXTRA_FILE_NAME", quality.fileName)
            // The same fileId goes under two keys, the file to open and the currently selected
            // quality.
            putExtra("EXTRA_CURRENT_QUALITY_FILE_ID", quality.fileId)
            putExtra("EXTRA_CURRENT_QUALITY_RES", quality.resolution ?: quality.name)
            putExtra("EXTRA_CURRENT_QUALITY_NAME", quality.name)
            putExtra("EXTRA_FREE_ACCESS_VERIFIED", freeAccessVerified)
            // Empty lists are left out, so the player sees a missing extra rather than an empty
            // one.
            if (allAvailableQualities.isNotEmpty()) {
                putExtra("EXTRA_AVAILABLE_QUALITIES", allAvailableQualities as Serializable)
            }
            if (!seriesEpisodesList.isNullOrEmpty()) {
                putExtra("EXTRA_SERIES_EPISODES", ArrayList(seriesEpisodesList) as Serializable)
            }
        }
        startActivity(playerIntent)
    }

    private fun handleDownloadAction(
        quality: QualityItem,
        title: String,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
        audioTrackType: String? = null,
        onDismissDialog: () -> Unit
    ) {
        val currentList = AppDownloadManager.downloadsFlow.value
        val item = currentList.find { it.fileId == quality.fileId }

        // A COMPLETED entry whose file is gone does not count as downloaded and falls through to a
        // fresh download.
        val isAlreadyDownloaded = item?.status == DownloadStatus.COMPLETED && File(item.localFilePath).exists()
        val isCurrentlyDownloading = item?.status == DownloadStatus.DOWNLOADING
        val isInQueue = item?.status == DownloadStatus.QUEUED

        when {
            isAlreadyDownloaded -> {
                onDismissDialog()
                AppDialog.showConfirm(
                    this,
                    "فایل قبلاً دانلود شده است",
                    "این ویدیو قبلاً به صورت کامل دانلود شده و در حافظه دستگاه شما ذخیره است.\nمایل به تماشای آفلاین آن هستید یا دانلود مجدد؟",
                    "پخش آفلاین",
                    "دانلود مجدد",
                    AppDialog.Type.SUCCESS,
                    onPositive = {
                        playDownloaded(this, item)
                    },
                    onNegative = {
                        startDownload(quality, title, seasonNumber, episodeNumber, audioTrackType)
                    }
                )
            }
            // While downloading or queued, only a toast is shown and the dialog stays open.
            isCurrentlyDownloading -> {
                Toast.makeText(this, "این فایل هم‌اکنون در حال دانلود است.\nمی‌توانید پیشرفت آن را در تب دانلودها دنبال کنید.", Toast.LENGTH_LONG).show()
            }
            isInQueue -> {
                Toast.makeText(this, "این فایل در صف انتظار دانلود قرار دارد و به زودی نوبت آن می‌رسد.\nمی‌توانید صف را در تب دانلودها مدیریت کنید.", Toast.LENGTH_LONG).show()
            }
            else -> {
                // Here the dialog closes only once the download actually starts, after the access
                // check for non-premium users.
                startDownload(quality, title, seasonNumber, episodeNumber, audioTrackType, onStarted = onDismissDialog)
            }
        }
    }

    private fun startDownload(
        quality: QualityItem,
        title: String,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
        audioTrackType: String? = null,
        onStarted: (() -> Unit)? = null
    ) {
        // This ignores taps while an access check is running, so one check runs at a time. The
        // flag is set before launch.
        if (isAccessCheckInProgress) return
        val details = movieDetails
        val resolvedMovieId = if (movieId > 0) movieId else movieItem?.id ?: 0
        val mediaType = details?.mediaType ?: if (seasonNumber == null && episodeNumber == null) "movie" else "series"
        val profile = UserProfileManager.getProfile(this)
        // Premium users skip the access check, and the dialog closes before the download is
        // queued.
        if (profile.isPremium) {
            onStarted?.invoke()
            AppDownloadManager.startDownload(
                context = applicationContext,
                movieTitle = title,
                qualityRes = quality.resolution ?: quality.name,
                posterUrl = details?.posterUrl,
                fileId = quality.fileId,
                fileName = quality.fileName,
                episodeNumber = episodeNumber,
                seasonNumber = seasonNumber,
                audioTrackName = audioTrackType,
                isDirectDownload = true,
                movieId = resolvedMovieId
            )
            Toast.makeText(this, "دانلود آغاز شد. پیشرفت را در صفحه دانلودها ببینید.", Toast.LENGTH_LONG).show()
            return
        }
        isAccessCheckInProgress = true
        lifecycleScope.launch {
            startDownloadAfterAccessCheck(
                resolvedMovieId = resolvedMovieId,
                mediaType = mediaType,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                quality = quality,
                onStarted = onStarted,
                details = details,
                title = title,
                audioTrackType = audioTrackType
            )
        }
    }
}
