package com.ralnemex.ui.detail

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.MovieItem
import com.ralnemex.data.model.QualityItem
import com.ralnemex.data.model.StructuredAudioTrack
import com.ralnemex.data.model.StructuredEpisode
import com.ralnemex.data.model.StructuredMovieAudio
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.downloader.AppDownloadManager
import com.ralnemex.downloader.DownloadStatus
import com.ralnemex.downloader.DownloadedItem
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class DetailActivity : AppCompatActivity() {

    private var movieDetails: MovieDetails? = null
    private var movieId: Int = 0
    private var movieItem: MovieItem? = null

    private var isAccessCheckInProgress = false

    // Prefers an explicit resolution, then numbers found in the name or file name, then HD/SD keywords.
    private fun sanitizeResolution(item: QualityItem): String {
        // An explicit resolution is kept unless it is only "HD" or "SD". Those generic labels fall
        // through to the more specific sources below.
        val resRaw = item.resolution?.trim()
        if (!resRaw.isNullOrEmpty() && !resRaw.equals("HD", ignoreCase = true) && !resRaw.equals("SD", ignoreCase = true)) {
            return resRaw
        }
        val nameRes = extractResolutionNumber(item.name)
        // 2160 or more is reported as "4K", so 2160 gives "4K" and 720 gives "720p".
        if (nameRes != null) return if (nameRes >= 2160) "4K" else "${nameRes}p"
        val fileRes = extractResolutionNumber(item.fileName)
        if (fileRes != null) return if (fileRes >= 2160) "4K" else "${fileRes}p"
        // Keywords are searched only in the file name. Whole-word matching means "fhd" never
        // matches the "hd" rule.
        val rawStr = (item.fileName ?: "").lowercase()
        // If no keyword matches, a bare "HD"/"SD" label is returned as it was, and a null
        // resolution defaults to "720p".
        return when {
            rawStr.contains(Regex("(?i)\\b(fhd)\\b")) -> "1080p"
            rawStr.contains(Regex("(?i)\\b(hd)\\b")) -> "720p"
            rawStr.contains(Regex("(?i)\\b(sd)\\b")) -> "480p"
            else -> resRaw ?: "720p"
        }
    }

    /**
     * selectedResolution is a shared reference, so the click handler reads the resolution current
     * at click time, not at render time.
     */
    private fun renderEpisodesList(
        hasDownloadPermission: Boolean,
        episodes: List<StructuredEpisode>,
        btnSheetDownloadAll: View,
        txtSheetDownloadAll: TextView,
        recyclerStructuredEpisodes: RecyclerView,
        seasonNumber: Int,
        currentAudio: StructuredAudioTrack,
        selectedResolution: Ref.ObjectRef<String?>,
        positionInSelection: Int,
        activity: DetailActivity,
        dialog: BottomSheetDialog,
        details: MovieDetails
    ) {
        val hasEpisodes = episodes.isNotEmpty()
        // The download-all button shows only with download permission and at least one episode.
        if (hasDownloadPermission && hasEpisodes) {
            btnSheetDownloadAll.visibility = View.VISIBLE
            txtSheetDownloadAll.text = "دانلود یکجای تمام قسمت‌ها (${episodes.size} قسمت)"
            // The listener is replaced on every render so it captures this render's season, audio
            // and episode list.
            btnSheetDownloadAll.setOnClickListener {
                onEpisodesDownloadClick(
                    activity, episodes, dialog, btnSheetDownloadAll, details, seasonNumber,
                    currentAudio, positionInSelection, selectedResolution, it
                )
            }
        } else {
            btnSheetDownloadAll.visibility = View.GONE
        }

        val existingAdapter = recyclerStructuredEpisodes.adapter as? StructuredEpisodeAdapter
        // When the season, episodes and audio are unchanged, the existing adapter is kept and only
        // the resolution is refreshed, avoiding a rebuild.
        val isSameContext = existingAdapter != null && existingAdapter.isSameDataset(seasonNumber, episodes, currentAudio)
        if (isSameContext) {
            existingAdapter?.updateResolution(selectedResolution.element)
        } else {
            recyclerStructuredEpisodes.adapter = StructuredEpisodeAdapter(
                episodes,
                selectedResolution.element,
                hasDownloadPermission,
                currentAudio,
                positionInSelection,
                seasonNumber,
                { episode: StructuredEpisode, quality: QualityItem ->
                    dialog.dismiss()
                    // The dialog is always dismissed. Playback starts only when the user lacks
                    // download permission.
                    if (!hasDownloadPermission) {
                        activity.resolveAndPlay(
                            quality, details.title, seasonNumber, episode.number,
                            episode.title, episode.qualities, episodes
                        )
                    }
                }
            )
        }
    }

    private fun onEpisodesDownloadClick(
        activity: DetailActivity,
        episodes: List<StructuredEpisode>,
        dialog: BottomSheetDialog,
        btnSheetDownloadAll: View,
        details: MovieDetails,
        seasonNumber: Int,
        currentAudio: StructuredAudioTrack,
        positionInSelection: Int,
        selectedResolution: Ref.ObjectRef<String?>,
        it: View
    ) {
        // Shares the flag with resolveAndPlay, so a batch enqueue and a non-premium playback can't
        // overlap and repeated taps are ignored while one is pending.
        if (activity.isAccessCheckInProgress) return

        // Sorting by episode number makes the batch queue in episode order whatever order the list
        // arrived in.
        val selectedEpisodes = episodes.sortedBy { episode -> episode.number }
        val downloadsToQueue = mutableListOf<com.ralnemex.downloader.DownloadedItem>()

        val targetDir = AppDownloadManager.getDownloadDestinationDir(activity.applicationContext)
        var warningCount = 0

        for (ep in selectedEpisodes) {
            // Picks the quality whose resolution matches the selected one, ignoring case, and
            // otherwise the first quality. An episode with no qualities is dropped without being
            // counted in warningCount.
            val preferredQuality = ep.qualities.find { q ->
                selectedResolution.element != null && q.resolution.equals(selectedResolution.element, ignoreCase = true)
            } ?: ep.qualities.firstOrNull()

            if (preferredQuality != null) {
                val existingItem = AppDownloadManager.downloadsFlow.value.find { existing -> existing.fileId == preferredQuality.fileId }
                // A completed entry whose file no longer exists on disk is queued again rather
                // than skipped.
                if (existingItem != null && existingItem.status == DownloadStatus.COMPLETED && File(existingItem.localFilePath).exists()) {
                    warningCount++
                    continue
                }
                if (existingItem != null && (existingItem.status == DownloadStatus.DOWNLOADING || existingItem.status == DownloadStatus.QUEUED)) {
                    warningCount++
                    continue
                }

                // The episode number keeps ids apart when several are built in the same
                // millisecond within one batch.
                val downloadId = "${preferredQuality.fileId}_${System.currentTimeMillis()}_${ep.number}"
                // Every character outside ASCII letters, digits, dot and hyphen becomes an
                // underscore, so "Ep 01 (HD).mkv" becomes "Ep_01__HD_.mkv". The id prefix keeps
                // the name unique in the target directory.
                val uniqueName = "${downloadId}_${preferredQuality.fileName.replace(Regex("[^a-zA-Z0-9.-]"), "_")}"
                val file = java.io.File(targetDir, uniqueName)
                downloadsToQueue.add(
                    com.ralnemex.downloader.DownloadedItem(
                        id = downloadId,
                        movieTitle = "${details.title} - فصل ${seasonNumber} - ${ep.title}",
                        qualityName = preferredQuality.resolution ?: preferredQuality.name,
                        coverUrl = details.posterUrl,
                        localFilePath = file.absolutePath,
                        fileId = preferredQuality.fileId,
                        fileName = preferredQuality.fileName,
                        episodeNumber = ep.number,
                        seasonNumber = seasonNumber,
                        audioTrackType = currentAudio.type,
                        selectionIndex = positionInSelection
                    )
                )
            }
        }

        // Reached when every episode was already present, already pending, or had no quality.
        if (downloadsToQueue.isEmpty()) {
            Toast.makeText(activity, "تمام قسمت‌های این فصل قبلاً دانلود شده‌اند یا در صف دانلود هستند.", Toast.LENGTH_LONG).show()
            return
        }

        // Premium enqueues at once and dismisses the sheet straight away, without touching the
        // access flag.
        if (UserProfileManager.getProfile(activity).isPremium) {
            AppDownloadManager.enqueueBatch(activity.applicationContext, downloadsToQueue, true)
            val message = if (warningCount > 0) {
                "${downloadsToQueue.size} قسمت جدید به صف دانلود اضافه شدند ($warningCount قسمت از قبل دانلود یا در صف نادیده گرفته شد)"
            } else {
                "${downloadsToQueue.size} قسمت به ترتیب در صف دانلود قرار گرفتند"
            }
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            dialog.dismiss()
        } else {
            // Non-premium enqueue runs in a coroutine. The button stays disabled until it
            // finishes.
            activity.isAccessCheckInProgress = true
            btnSheetDownloadAll.isEnabled = false
            activity.lifecycleScope.launch {
                try {
                    AppDownloadManager.enqueueBatch(activity.applicationContext, downloadsToQueue, false)
                    Toast.makeText(
                        activity,
                        "${downloadsToQueue.size} قسمت به ترتیب در صف دانلود قرار گرفتند",
                        Toast.LENGTH_LONG
                    ).show()
                    dialog.dismiss()
                } finally {
                    activity.isAccessCheckInProgress = false
                    btnSheetDownloadAll.isEnabled = true
                }
            }
        }
    }

    private fun bindMovieQualities(
        recyclerMovieQualities: RecyclerView,
        hasDownloadPermission: Boolean,
        currentAudio: Ref.ObjectRef<StructuredMovieAudio>,
        positionInSelection: Int,
        dialog: BottomSheetDialog,
        screenHeight: Int,
        screenWidth: Int,
        sheetWrapperMovies: View,
        btnDownloadAllEpisodes: View,
        activity: DetailActivity,
        details: MovieDetails,
        moviesList: List<QualityItem>
    ) {
        // Scrolling is enabled only when there are more than three qualities.
        setupSheetScrolling(
            dialog,
            screenHeight,
            screenWidth,
            sheetWrapperMovies,
            btnDownloadAllEpisodes,
            recyclerMovieQualities,
            moviesList.size > 3
        )
        recyclerMovieQualities.adapter = MovieQualityAdapter(
            moviesList,
            hasDownloadPermission,
            currentAudio.element.type,
            currentAudio.element.label,
            positionInSelection,
            { quality: QualityItem ->
                dialog.dismiss()
                if (!hasDownloadPermission) {
                    activity.resolveAndPlay(quality, details.title, availableQualitiesList = moviesList)
                }
            }
        )
    }

    private fun bindSheetEpisodes(
        recyclerSheetEpisodes: RecyclerView,
        hasDownloadPermission: Boolean,
        positionInSelection: Int,
        activity: DetailActivity,
        details: MovieDetails,
        dialog: BottomSheetDialog,
        sheetSeasonNumber: Int?,
        episodes: List<QualityItem>
    ) {
        recyclerSheetEpisodes.adapter = EpisodeAdapter(
            episodes,
            hasDownloadPermission,
            positionInSelection,
            sheetSeasonNumber,
            { quality: QualityItem, episodeNumber: Int ->
                dialog.dismiss()
                if (!hasDownloadPermission) {
                    activity.resolveAndPlay(quality, details.title, sheetSeasonNumber, episodeNumber)
                }
            }
        )
    }

    fun resolveAndPlay(
        quality: QualityItem,
        title: String,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
        episodeTitle: String? = null,
        availableQualitiesList: List<QualityItem>? = null,
        seriesEpisodesList: List<com.ralnemex.data.model.StructuredEpisode>? = null
    ) {
        // Premium users bypass the access guard and launch immediately.
        if (UserProfileManager.getProfile(this).isPremium) {
            launchPlayer(quality, title, seasonNumber, episodeNumber, episodeTitle, availableQualitiesList, seriesEpisodesList, true)
            return
        }

        // A second request while one is pending is dropped silently.
        if (isAccessCheckInProgress) return
        isAccessCheckInProgress = true

        val mId = if (movieId > 0) movieId else (movieItem?.id ?: 0)
        val mTypeStr = movieDetails?.mediaType ?: if (seasonNumber == null && episodeNumber == null) "movie" else "series"

        lifecycleScope.launch {
            try {
                launchPlayer(quality, title, seasonNumber, episodeNumber, episodeTitle, availableQualitiesList, seriesEpisodesList, false)
            } finally {
                isAccessCheckInProgress = false
            }
        }
    }

}
