/*
 * Keeps the app's download list as one persisted, observable list and runs each download as a
 * coroutine that streams an HTTP body into a local file. Public calls such as start, pause,
 * resume, delete and reorder change an item's status, then call scheduleQueue. scheduleQueue keeps
 * the first N active-or-queued items, ordered by orderIndex, in the running state and sends the
 * rest back to QUEUED. Each running download registers its Job and its OkHttp Call by download id,
 * so other calls can cancel both; the job's finally block calls scheduleQueue again to fill the
 * freed slot. Every change to the list replaces the StateFlow value and writes the whole list as
 * JSON to SharedPreferences.
 */
package com.ralnemex.downloader

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.profile.UserProfileManager
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A process-wide singleton, so the job maps, the flow and the coroutine scope are shared by every
 * caller and last for the life of the process.
 */
object AppDownloadManager {

    /**
     * All settings and the serialized download list live in this one SharedPreferences file, under
     * the keys below.
     */
    private const val PREFS_NAME = "movie_app_downloads"
    private const val KEY_DOWNLOADS = "downloads_list"
    private const val KEY_MAX_CONCURRENT = "key_max_concurrent"
    private const val KEY_DEST_DIR = "key_dest_dir"
    private const val KEY_WIFI_ONLY = "key_wifi_only"
    private const val KEY_AUTO_RESUME = "key_auto_resume"
    private const val CHANNEL_ID = "movie_download_channel"

    /**
     * One client is reused for every download, so connections can be pooled; it is internal, so
     * other code in this module can issue requests with the same timeouts.
     */
    internal val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * The single source of truth for item state; writers build a new list from the current value
     * and assign it, and collectors of downloadsFlow see each assignment.
     */
    private val _downloadsFlow = MutableStateFlow<List<DownloadedItem>>(emptyList())
    val downloadsFlow: StateFlow<List<DownloadedItem>> = _downloadsFlow

    /**
     * Running coroutine per download id; an entry exists only while that download's job is
     * registered, and cancelling it is how pause, yield and delete stop a transfer.
     */
    private val activeJobs = ConcurrentHashMap<String, Job>()
    /**
     * The in-flight HTTP call per download id. Cancelling it is what unblocks a socket read that
     * job cancellation alone cannot interrupt.
     */
    private val activeCalls = ConcurrentHashMap<String, Call>()
    /**
     * Ids whose next stream-link resolution must ask the server for a fresh link. Failure paths
     * add the id, resumeDownload can add it, and executeDownload consumes it once.
     */
    private val forceFreshSet = Collections.synchronizedSet(mutableSetOf<String>())
    /**
     * IO dispatcher for blocking network and file work; SupervisorJob keeps one failed download
     * from cancelling the other downloads in the scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Must run before the list is used, because it loads the persisted list. After a process
     * restart, no jobs exist, so items saved as DOWNLOADING are shown as PAUSED rather than being
     * resumed on their own.
     */
    fun init(context: Context) {
        createNotificationChannel(context)
        loadSavedDownloads(context)
        val list = _downloadsFlow.value.toMutableList()
        var updated = false
        for (i in list.indices) {
            val item = list[i]
            // The activeJobs check leaves alone an item whose job really is running, which matters
            // if init is called again in the same process.
            if (item.status == DownloadStatus.DOWNLOADING && !activeJobs.containsKey(item.id)) {
                list[i] = item.copy(status = DownloadStatus.PAUSED)
                updated = true
            }
        }
        if (updated) {
            _downloadsFlow.value = list
            saveDownloads(context, list)
        }
    }

    /**
     * Channels exist only on API 26 and later; low importance keeps the frequent progress updates
     * from making sound.
     */
    private fun createNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "دانلود فیلم و سریال",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "نمایش درصد پیشرفت و مدیریت صف دانلودها"
            }
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    /**
     * Defaults to 2 parallel downloads when the user has never set a limit.
     */
    fun getMaxConcurrentDownloads(context: Context): Int {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getInt(KEY_MAX_CONCURRENT, 2)
    }

    fun setMaxConcurrentDownloads(context: Context, count: Int) {
        // The limit is clamped, so 0 is stored as 1 and 8 is stored as 5.
        val limited = count.coerceIn(1, 5)
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putInt(KEY_MAX_CONCURRENT, limited).apply()
        // Rescheduling applies the new limit at once: a lower limit yields the extra running
        // downloads, and a higher one starts more queued ones.
        scheduleQueue(context.applicationContext)
    }

    /**
     * Prefers a subfolder of the public Downloads directory. If that folder cannot be created, or
     * creating it throws, it falls back to the same subfolder under the app-specific external
     * Downloads directory, or under internal filesDir when external storage is unavailable.
     */
    fun getDefaultDownloadDir(context: Context): File {
        val publicDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val customDir = File(publicDownloads, "pofe film")
        try {
            if (!customDir.exists()) {
                if (customDir.mkdirs()) {
                    return customDir
                }
            } else {
                return customDir
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val appSpecificDownloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        val fallbackDir = File(appSpecificDownloads, "pofe film")
        if (!fallbackDir.exists()) fallbackDir.mkdirs()
        return fallbackDir
    }

    /**
     * A stored path is used only when it is non-empty and already exists or can be created; an
     * empty string is treated the same as no setting.
     */
    fun getDownloadDestinationDir(context: Context): File {
        val customPath = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_DEST_DIR, null)
        if (!customPath.isNullOrEmpty()) {
            val dir = File(customPath)
            if (dir.exists() || dir.mkdirs()) {
                return dir
            }
        }
        return getDefaultDownloadDir(context)
    }

    /**
     * The path is stored unchecked and is validated when read. It only affects downloads started
     * later, because startDownload fixes each item's localFilePath when it is enqueued.
     */
    fun setDownloadDestinationDir(context: Context, path: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_DEST_DIR, path).apply()
    }

    /**
     * Defaults to false when unset.
     */
    fun isWifiOnly(context: Context): Boolean {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_WIFI_ONLY, false)
    }

    fun setWifiOnly(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_WIFI_ONLY, enabled).apply()
    }

    /**
     * Defaults to true when unset.
     */
    fun isAutoResume(context: Context): Boolean {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_AUTO_RESUME, true)
    }

    fun setAutoResume(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_AUTO_RESUME, enabled).apply()
    }

    /**
     * Each job is cancelled before its call, so the read that the call's cancel unblocks does not
     * mark the item failed. No new work starts, because nothing is left QUEUED.
     */
    fun pauseAll(context: Context) {
        val list = _downloadsFlow.value.toMutableList()
        for (i in list.indices) {
            val item = list[i]
            if (item.status == DownloadStatus.DOWNLOADING || item.status == DownloadStatus.QUEUED) {
                activeJobs.remove(item.id)?.cancel()
                activeCalls.remove(item.id)?.cancel()
                // speedText is cleared so a paused item does not keep showing its last measured
                // speed.
                list[i] = item.copy(status = DownloadStatus.PAUSED, speedText = "")
            }
        }
        _downloadsFlow.value = list
        saveDownloads(context, list)
    }

    /**
     * FAILED items are requeued too. The failure paths have already put their ids in
     * forceFreshSet, so they resolve a fresh link on their next run.
     */
    fun resumeAll(context: Context) {
        val list = _downloadsFlow.value.toMutableList()
        for (i in list.indices) {
            val item = list[i]
            if (item.status == DownloadStatus.PAUSED || item.status == DownloadStatus.FAILED) {
                list[i] = item.copy(status = DownloadStatus.QUEUED, speedText = "")
            }
        }
        _downloadsFlow.value = list
        saveDownloads(context, list)
        
        // Return active downloads beyond the concurrent limit to the queue to trigger queue reshuffle
        val limit = getMaxConcurrentDownloads(context)
        // After the loop above, every non-completed item is either DOWNLOADING or QUEUED. Example:
        // with a limit of 2 and order B(100, queued), C(200, queued), A(300, downloading), A falls
        // past the limit and is yielded, so B and C can start.
        val downloads = list.filter { it.status != DownloadStatus.COMPLETED }.sortedBy { it.orderIndex }
        if (downloads.size > limit) {
            val activeToYield = downloads.drop(limit).filter { it.status == DownloadStatus.DOWNLOADING }
            for (item in activeToYield) {
                yieldDownloadToQueue(context, item.id)
            }
        }
        scheduleQueue(context)
    }

    /**
     * Each completed file is deleted first, and its entry is removed from the list whether or not
     * the file deletion succeeded.
     */
    fun deleteAllCompleted(context: Context) {
        val list = _downloadsFlow.value.toMutableList()
        val completedItems = list.filter { it.status == DownloadStatus.COMPLETED }
        for (item in completedItems) {
            try {
                File(item.localFilePath).delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        list.removeAll(completedItems)
        _downloadsFlow.value = list
        saveDownloads(context, list)
    }

    /**
     * Adds one QUEUED item and lets scheduleQueue decide whether it starts now. Without premium,
     * it shows a toast and returns unless the caller passes freeAccessVerified.
     */
    fun startDownload(
        context: Context,
        movieTitle: String,
        qualityName: String,
        posterUrl: String?,
        fileId: String,
        fileName: String,
        episodeNumber: Int? = null,
        seasonNumber: Int? = null,
        audioTrackType: String? = null,
        freeAccessVerified: Boolean = false,
        movieId: Int = 0
    ) {
        if (!freeAccessVerified && !UserProfileManager.getProfile(context).isPremium) {
            // The toast is posted to the main looper, so this method can be called from a
            // background thread.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, "برای دانلود نیاز به اشتراک ویژه دارید", Toast.LENGTH_SHORT).show()
            }
            return
        }
        val timestamp = System.currentTimeMillis()
        // The timestamp suffix makes each request a separate entry with its own file, even when
        // the same fileId is downloaded twice.
        val uniqueId = "${fileId}_${timestamp}"
        // Every character other than an ASCII letter, digit, dot or hyphen becomes an underscore,
        // so "My Film (1).mkv" becomes "My_Film__1_.mkv".
        val safeTitle = fileName.replace(Regex("[^a-zA-Z0-9.-]"), "_")
        val destDir = getDownloadDestinationDir(context)
        val targetFile = File(destDir, "${uniqueId}_$safeTitle")

        // New items go after the current last one: a maximum orderIndex of 1000 gives 1100. With
        // an empty list, the current time is used as the base.
        val maxOrder = _downloadsFlow.value.maxOfOrNull { it.orderIndex } ?: System.currentTimeMillis()
        val nextOrder = maxOrder + 100

        addItem(context, DownloadedItem(
            id = uniqueId,
            movieTitle = movieTitle,
            qualityName = qualityName,
            posterUrl = posterUrl,
            localFilePath = targetFile.absolutePath,
            fileId = fileId,
            fileName = fileName,
            totalBytes = 0L,
            downloadedBytes = 0L,
            progress = 0,
            status = DownloadStatus.QUEUED,
            orderIndex = nextOrder,
            episodeNumber = episodeNumber,
            seasonNumber = seasonNumber,
            audioTrackType = audioTrackType,
            movieId = movieId
        ))

        // The application context is passed because the download coroutine captures it and can
        // outlive any Activity.
        scheduleQueue(context.applicationContext)
    }

    /**
     * Enqueues several items at the end of the queue in their given order. The passed objects
     * themselves are modified, since orderIndex and status are set in place before being added.
     */
    fun enqueueBatch(context: Context, batchItems: List<DownloadedItem>, freeAccessVerified: Boolean = false) {
        if (batchItems.isEmpty()) return
        if (!freeAccessVerified && !UserProfileManager.getProfile(context).isPremium) {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, "برای دانلود نیاز به اشتراک ویژه دارید", Toast.LENGTH_SHORT).show()
            }
            return
        }
        val list = _downloadsFlow.value.toMutableList()
        // With a current maximum of 500, three batch items get 600, 700 and 800.
        var nextOrder = (list.maxOfOrNull { it.orderIndex } ?: System.currentTimeMillis())

        for (item in batchItems) {
            nextOrder += 100
            item.orderIndex = nextOrder
            item.status = DownloadStatus.QUEUED
            list.add(item)
        }
        _downloadsFlow.value = list
        saveDownloads(context, list)
        scheduleQueue(context.applicationContext)
    }

    /**
     * Synchronized on this object, the same monitor that updateItem and addItem use, so two
     * scheduling passes, for example from two jobs finishing together, never interleave.
     */
    @Synchronized
    fun scheduleQueue(context: Context) {
        val limit = getMaxConcurrentDownloads(context)
        val currentList = _downloadsFlow.value

        val activeOrQueued = currentList.filter {
            it.status == DownloadStatus.DOWNLOADING || it.status == DownloadStatus.QUEUED
        }.sortedBy { it.orderIndex }

        // The slots are the first limit items by orderIndex. With a limit of 2 and items at orders
        // 100, 200 and 300, only the first two may be DOWNLOADING.
        val slotIds = activeOrQueued.take(limit).map { it.id }.toSet()

        // 1. Yield downloads that are not allowed to download right now by moving them back to QUEUED
        val yieldItems = activeOrQueued.filter { it.status == DownloadStatus.DOWNLOADING && !slotIds.contains(it.id) }
        // Yielding comes first, so slots are freed before new downloads start in this pass.
        for (item in yieldItems) {
            yieldDownloadToQueue(context, item.id)
        }

        // 2. Start allowed queued downloads
        val queuedItems = activeOrQueued.filter { it.status == DownloadStatus.QUEUED && slotIds.contains(it.id) }
        // This list comes from the snapshot taken above; executeDownload reads the item again and
        // skips it if its current status no longer allows a start.
        for (item in queuedItems) {
            executeDownload(context, item.id)
        }
    }

    /**
     * The job and its HTTP call are cancelled here, and the status goes back to QUEUED so the item
     * keeps its place in line.
     */
    private fun yieldDownloadToQueue(context: Context, downloadId: String) {
        val item = _downloadsFlow.value.find { it.id == downloadId } ?: return
        activeJobs.remove(downloadId)?.cancel()
        // The call is cancelled so that a read blocked on the socket returns, and the job, already
        // cancelled, then exits without marking the item failed.
        activeCalls[downloadId]?.cancel()
        activeCalls.remove(downloadId)

        // Update status to QUEUED so it remains pending
        updateItem(context, item.copy(status = DownloadStatus.QUEUED, speedText = ""))

        // Download notifications use the id's hashCode as their notification id, so this removes
        // the progress notification posted by executeDownload.
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(downloadId.hashCode())
    }

    /**
     * Starts one download job for a QUEUED or FAILED item, resolving a stream link, resuming from
     * the bytes already on disk when the server allows it, and reporting progress to the list and
     * a notification. Only scheduleQueue calls it.
     */
    private fun executeDownload(context: Context, downloadId: String) {
        val item = _downloadsFlow.value.find { it.id == downloadId } ?: return
        if (item.status == DownloadStatus.DOWNLOADING || item.status == DownloadStatus.COMPLETED || item.status == DownloadStatus.PAUSED) {
            return
        }

        // remove returns true only if the id was present, so a force-fresh request is used by
        // exactly one run.
        val forceFresh = forceFreshSet.remove(downloadId)

        val nextItem = item.copy(status = DownloadStatus.DOWNLOADING, speedText = "")
        // The status is written as DOWNLOADING before the job starts, so a second scheduling pass
        // hits the guard above and does not launch a duplicate.
        updateItem(context, nextItem)

        val job = scope.launch {
            try {
                var streamUrl: String?
                val resolveResp = ApiClient.service.resolveStream(
                    fileId = nextItem.fileId,
                    fileName = nextItem.fileName,
                    forceFresh = if (forceFresh) 1 else 0
                )
                streamUrl = resolveResp.body()?.streamUrl
                // A null link, including one from an unsuccessful response whose body() is null,
                // is retried once with forceFresh=1, unless the first request already forced it.
                if (streamUrl == null && !forceFresh) {
                    val fallbackResp = ApiClient.service.resolveStream(
                        fileId = nextItem.fileId,
                        fileName = nextItem.fileName,
                        forceFresh = 1
                    )
                    streamUrl = fallbackResp.body()?.streamUrl
                }

                if (streamUrl == null) {
                    // The id is marked so that the next attempt resolves a fresh link from the
                    // start; the finally block still reschedules the queue.
                    forceFreshSet.add(downloadId)
                    markFailed(context, downloadId)
                    return@launch
                }

                val file = File(nextItem.localFilePath)
                file.parentFile?.mkdirs()

                // Existing bytes are resumed with a Range request. For example, a 5000000-byte
                // partial file sends "bytes=5000000-".
                var downloadedBytes = if (file.exists()) file.length() else 0L
                var requestBuilder = Request.Builder().url(streamUrl)
                if (downloadedBytes > 0) {
                    requestBuilder.addHeader("Range", "bytes=$downloadedBytes-")
                }

                var call = okHttpClient.newCall(requestBuilder.build())
                // The call is registered before execute, so a pause during connection setup can
                // cancel it.
                activeCalls[downloadId] = call

                var response = call.execute()
                var responseCode = response.code

                // 416 means the Range starts at or beyond the end of the resource.
                if (responseCode == 416) {
                    // Requested range not satisfiable -> maybe the file is fully downloaded
                    if (nextItem.totalBytes > 0 && downloadedBytes >= nextItem.totalBytes) {
                        response.close()
                        activeCalls.remove(downloadId)
                        val finalized = nextItem.copy(
                            totalBytes = downloadedBytes,
                            downloadedBytes = downloadedBytes,
                            progress = 100,
                            status = DownloadStatus.COMPLETED,
                            speedText = ""
                        )
                        updateItem(context, finalized)
                        return@launch
                    } else {
                        response.close()
                        // Reset downloaded bytes for full re-download
                        downloadedBytes = 0L
                        requestBuilder = Request.Builder().url(streamUrl)
                        call = okHttpClient.newCall(requestBuilder.build())
                        activeCalls[downloadId] = call
                        response = call.execute()
                        responseCode = response.code
                    }
                }

                // Any non-2xx answer gets one more attempt with a newly resolved link, again
                // resuming from the file's current length. If that link cannot be resolved, the
                // failed response stays in place and the check below marks the item failed.
                if (!response.isSuccessful) {
                    response.close()
                    // Retry with a freshly resolved stream link
                    val forcedResp = ApiClient.service.resolveStream(
                        fileId = nextItem.fileId,
                        fileName = nextItem.fileName,
                        forceFresh = 1
                    )
                    val forcedStreamUrl = forcedResp.body()?.streamUrl
                    if (forcedStreamUrl != null) {
                        downloadedBytes = if (file.exists()) file.length() else 0L
                        requestBuilder = Request.Builder().url(forcedStreamUrl)
                        if (downloadedBytes > 0) {
                            requestBuilder.addHeader("Range", "bytes=$downloadedBytes-")
                        }
                        call = okHttpClient.newCall(requestBuilder.build())
                        activeCalls[downloadId] = call
                        response = call.execute()
                        responseCode = response.code
                        
                        if (responseCode == 416) {
                            response.close()
                            // Reset downloaded bytes for full re-download
                            downloadedBytes = 0L
                            requestBuilder = Request.Builder().url(forcedStreamUrl)
                            call = okHttpClient.newCall(requestBuilder.build())
                            activeCalls[downloadId] = call
                            response = call.execute()
                            responseCode = response.code
                        }
                    }
                }

                // Only 206 means the server honoured the Range. A 200 carries the whole file, so
                // the counter restarts and the file is opened without append, which truncates it.
                val isPartial = responseCode == 206
                if (!isPartial) {
                    downloadedBytes = 0L
                }

                if (!response.isSuccessful) {
                    response.close()
                    activeCalls.remove(downloadId)
                    forceFreshSet.add(downloadId)
                    markFailed(context, downloadId)
                    return@launch
                }

                val body = response.body
                if (body == null) {
                    response.close()
                    activeCalls.remove(downloadId)
                    forceFreshSet.add(downloadId)
                    markFailed(context, downloadId)
                    return@launch
                }

                // For a 206, contentLength is only the remaining part. Example: 5000000 bytes on
                // disk plus 15000000 remaining gives a total of 20000000. An unknown length (-1)
                // falls back to the stored total, which is 0 for a new item, so progress then
                // stays at 0 until completion.
                val remainingLength = body.contentLength()
                val totalLength = if (remainingLength > 0) {
                    remainingLength + downloadedBytes
                } else {
                    nextItem.totalBytes
                }

                val inputStream = body.byteStream()
                val outputStream = FileOutputStream(file, isPartial)

                // Bytes are copied in 32 KiB chunks.
                val buffer = ByteArray(32768)
                var bytesRead: Int
                var lastUpdateMs = System.currentTimeMillis()
                var bytesInWindow = 0L
                var lastSpeedCalcTimeMs = System.currentTimeMillis()
                var speedText = ""

                val displayTitle = buildContentDisplayName(nextItem)
                // The first notification shows the progress and speed saved on the item from an
                // earlier run.
                val speedStr = if (nextItem.speedText.isBlank()) "0 KB/s" else nextItem.speedText
                val notifText = "${nextItem.progress}%  •  $speedStr"

                // Tapping the progress notification opens the home screen on the downloads queue.
                // Using the id's hashCode as the request code gives each download its own
                // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
                val dockIntent = Intent(context, com.ralnemex.ui.home.HomeActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("EXTRA_TARGET_DOCK_TAB", "downloads")
                    putExtra("EXTRA_DOWNLOADS_SUB_TAB", "queue")
                }
                val dockPendingIntent = PendingIntent.getActivity(
                    context, downloadId.hashCode(), dockIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle("\u200F$displayTitle")
                    .setContentText("\u200E$notifText")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setOngoing(true)
                    .setContentIntent(dockPendingIntent)
                    .setProgress(100, nextItem.progress, false)
                
                notificationManager.notify(downloadId.hashCode(), notification.build())

                try {
                while (true) {
                    bytesRead = inputStream.read(buffer)
                    if (bytesRead == -1) break
                    // Cancellation is seen only between reads. A read blocked on the socket is
                    // unblocked by cancelling the Call, which is why pause and delete cancel the
                    // call too, right after the job.
                    if (!this.isActive) break

                    outputStream.write(buffer, 0, bytesRead)
                    downloadedBytes += bytesRead.toLong()
                    bytesInWindow += bytesRead.toLong()

                    val nowMs = System.currentTimeMillis()
                    val elapsedWindowMs = nowMs - lastSpeedCalcTimeMs
                    // Speed is measured over windows of at least one second. Example: 3145728
                    // bytes in 1500 ms is 2097152 bytes per second, shown as "2.0 MB/s".
                    if (elapsedWindowMs >= 1000) {
                        val speedBytesPerSec = bytesInWindow / (elapsedWindowMs / 1000.0)
                        val speedMbps = speedBytesPerSec / (1024.0 * 1024.0)
                        speedText = "%.1f MB/s".format(speedMbps)

                        bytesInWindow = 0L
                        lastSpeedCalcTimeMs = nowMs
                    }

                    // The list, its persistence and the notification are updated at most about
                    // every 600 ms, because each updateItem serializes and saves the whole list.
                    // Example: 10000000 of 40000000 bytes gives progress 25.
                    if (nowMs - lastUpdateMs > 600) {
                        val currentProgress = if (totalLength > 0) ((downloadedBytes * 100) / totalLength).toInt() else 0
                        // The update is copied from nextItem, so fields other than those set here
                        // keep the values they had when the run started.
                        val progressItem = nextItem.copy(
                            totalBytes = totalLength,
                            downloadedBytes = downloadedBytes,
                            progress = currentProgress,
                            status = DownloadStatus.DOWNLOADING,
                            speedText = speedText
                        )
                        updateItem(context, progressItem)

                        val notifTextUpdated = "${currentProgress}%  •  ${if (speedText.isBlank()) "0 KB/s" else speedText}"
                        notification.setProgress(100, currentProgress, false)
                            .setContentTitle("\u200F$displayTitle")
                            .setContentText("\u200E$notifTextUpdated")
                            .setContentIntent(dockPendingIntent)
                        notificationManager.notify(downloadId.hashCode(), notification.build())

                        lastUpdateMs = nowMs
                    }
                }

                outputStream.flush()
                } finally {
                    // Both streams are closed on every exit from the loop, including the exception
                    // thrown when a cancelled call aborts a read.
                    outputStream.close()
                    inputStream.close()
                }
                
                // The two-argument remove drops the entry only if it still holds this run's call,
                // so a call registered by a newer run for the same id survives.
                activeCalls.remove(downloadId, call)

                // A run stopped by pause, yield or delete ends here without being marked
                // COMPLETED, leaving the status that those calls wrote.
                if (!this.isActive) return@launch

                // Progress is set to 100 even when the total length was unknown during the
                // transfer.
                val finalItem = nextItem.copy(
                    totalBytes = totalLength,
                    downloadedBytes = downloadedBytes,
                    progress = 100,
                    status = DownloadStatus.COMPLETED,
                    speedText = ""
                )
                updateItem(context, finalItem)

                // The completion notification opens the player on the local file. The nullable
                // episode and season numbers are passed as Serializable, and movieId is passed
                // only when it is positive.
                val openPlayerIntent = Intent(context, com.ralnemex.player.PlayerActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("EXTRA_LOCAL_FILE_PATH", finalItem.localFilePath)
                    putExtra("EXTRA_MOVIE_TITLE", "$displayTitle (آفلاین)")
                    if (finalItem.movieId > 0) {
                        putExtra("EXTRA_MOVIE_ID", finalItem.movieId)
                    }
                    finalItem.episodeNumber?.let { putExtra("EXTRA_EPISODE_NUMBER", it as Serializable) }
                    finalItem.seasonNumber?.let { putExtra("EXTRA_SEASON_NUMBER", it as Serializable) }
                    putExtra("EXTRA_FILE_ID", finalItem.fileId)
                    putExtra("EXTRA_FILE_NAME", finalItem.fileName)
                    putExtra("EXTRA_CURRENT_QUALITY_FILE_ID", finalItem.fileId)
                    putExtra("EXTRA_CURRENT_QUALITY_NAME", finalItem.qualityName)
                }
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    downloadId.hashCode(),
                    openPlayerIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

                // The same builder is switched to a finished state: setProgress(0, 0, false)
                // removes the bar, and auto-cancel dismisses the notification when it is tapped.
                notification.setContentTitle("دانلود تکمیل شد")
                    .setContentText("\u200F$displayTitle")
                    .setStyle(NotificationCompat.BigTextStyle().bigText("\u200F$displayTitle"))
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setProgress(0, 0, false)
                notificationManager.notify(downloadId.hashCode(), notification.build())

            } catch (e: Exception) {
                // The call entry is cleared only if this coroutine is still the job registered for
                // the id; otherwise a newer run owns that entry.
                if (activeJobs[downloadId] === coroutineContext[Job]) activeCalls.remove(downloadId)
                // A call cancelled by pause, delete or a yield fails with an IOException after its
                // job was cancelled; the status that they wrote then stays.
                if (e !is CancellationException && isActive) {
                    e.printStackTrace()
                    forceFreshSet.add(downloadId)
                    markFailed(context, downloadId)
                }
            } finally {
                // The two-argument remove keeps a newer job for the same id. Rescheduling runs on
                // every exit, whether success, failure or cancellation, so the freed slot is
                // filled.
                coroutineContext[Job]?.let { activeJobs.remove(downloadId, it) }
                scheduleQueue(context)
            }
        }
        // The job is registered only after launch returns, which is why the finally block removes
        // it by value rather than by key alone.
        activeJobs[downloadId] = job
    }

    internal fun markFailed(context: Context, downloadId: String) {
        // Does nothing if the item has been deleted in the meantime.
        val item = _downloadsFlow.value.find { it.id == downloadId } ?: return
        val failedItem = item.copy(status = DownloadStatus.FAILED, speedText = "")
        updateItem(context, failedItem)
    }

    /**
     * The job is cancelled first, then the call, so the blocked read returns without marking the
     * item failed.
     */
    fun pauseDownload(context: Context, downloadId: String) {
        activeJobs.remove(downloadId)?.cancel()
        activeCalls.remove(downloadId)?.cancel()

        // For an unknown id, the job and call are still cancelled, but nothing is rescheduled.
        val item = _downloadsFlow.value.find { it.id == downloadId } ?: return
        val pausedItem = item.copy(status = DownloadStatus.PAUSED, speedText = "")
        updateItem(context, pausedItem)

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(downloadId.hashCode())
        // Rescheduling passes the freed slot to the next queued item.
        scheduleQueue(context)
    }

    /**
     * The item returns to QUEUED with its old orderIndex, so it runs only if it falls within the
     * limit. With a limit of 1, resuming an item at order 100 while order 200 is downloading
     * yields order 200 and starts order 100.
     */
    fun resumeDownload(context: Context, downloadId: String, forceFresh: Boolean = false) {
        val item = _downloadsFlow.value.find { it.id == downloadId } ?: return
        if (forceFresh || item.status == DownloadStatus.FAILED) {
            forceFreshSet.add(downloadId)
        }

        val queuedItem = item.copy(status = DownloadStatus.QUEUED, speedText = "")
        updateItem(context, queuedItem)
        scheduleQueue(context)
    }

    fun deleteDownloadCompletely(context: Context, downloadId: String) {
        // Cancelling the transfer first stops the loop from writing to the file that is about to
        // be deleted.
        activeJobs.remove(downloadId)?.cancel()
        activeCalls.remove(downloadId)?.cancel()

        val list = _downloadsFlow.value.toMutableList()
        val item = list.find { it.id == downloadId }
        if (item != null) {
            try {
                File(item.localFilePath).delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            list.remove(item)
            _downloadsFlow.value = list
            saveDownloads(context, list)

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(downloadId.hashCode())
        }
        scheduleQueue(context)
    }

    /**
     * Gives the listed items increasing orderIndex values in the given order. Example: with base
     * time T, the list [C, A] gives C=T and A=T+100. Ids missing from the current list are
     * ignored, and unlisted items keep their old order.
     */
    fun reorderQueue(context: Context, newQueueItems: List<DownloadedItem>) {
        val list = _downloadsFlow.value.toMutableList()
        val baseTime = System.currentTimeMillis()

        for (i in newQueueItems.indices) {
            val item = newQueueItems[i]
            val targetItem = list.find { it.id == item.id }
            // The orderIndex is changed in place on the item objects held by the current list.
            targetItem?.orderIndex = baseTime + (i * 100)
        }

        _downloadsFlow.value = list
        saveDownloads(context, list)
        scheduleQueue(context)
    }

    /**
     * Inserts or replaces by id: an existing entry is replaced in place, and an unknown id is
     * appended at the end.
     */
    @Synchronized
    internal fun updateItem(context: Context, item: DownloadedItem) {
        val list = _downloadsFlow.value.toMutableList()
        val index = list.indexOfFirst { it.id == item.id }
        if (index != -1) {
            list[index] = item
        } else {
            list.add(item)
        }
        _downloadsFlow.value = list
        saveDownloads(context, list)
    }

    @Synchronized
    private fun addItem(context: Context, item: DownloadedItem) {
        val list = _downloadsFlow.value.toMutableList()
        list.add(item)
        _downloadsFlow.value = list
        saveDownloads(context, list)
    }

    /**
     * The whole list is written as JSON on every change; apply() commits the write to disk
     * asynchronously.
     */
    private fun saveDownloads(context: Context, list: List<DownloadedItem>) {
        val gson = Gson()
        val json = gson.toJson(list)
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_DOWNLOADS, json).apply()
    }

    /**
     * A missing key leaves the empty initial list. Malformed JSON is logged and leaves the current
     * list unchanged.
     */
    private fun loadSavedDownloads(context: Context) {
        val json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_DOWNLOADS, null) ?: return
        try {
            val gson = Gson()
            val type = object : TypeToken<List<DownloadedItem>>() {}.type
            val list: List<DownloadedItem> = gson.fromJson(json, type)
            _downloadsFlow.value = list
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the title used in notifications and the player. It appends the season and episode
     * labels only when the title does not already contain them. Example: season 2 and episode 5 on
     * a title with neither label gets both appended, and the digits 2 and 5 are then converted.
     */
    fun buildContentDisplayName(item: DownloadedItem): String {
        val title = item.movieTitle.trim()
        val season = item.seasonNumber
        val episode = item.episodeNumber

        // The same label words that are appended below are searched for in the title, so a title
        // that already names its season or episode is not labelled twice.
        val hasSeason = title.contains("فصل", ignoreCase = true)
        val hasEpisode = title.contains("قسمت", ignoreCase = true)

        val display = when {
            season != null && episode != null -> {
                when {
                    hasSeason && hasEpisode -> title
                    hasSeason -> "$title - قسمت $episode"
                    hasEpisode -> "$title - فصل $season"
                    else -> "$title - فصل $season - قسمت $episode"
                }
            }
            season != null -> {
                if (hasSeason) title else "$title - فصل $season"
            }
            episode != null -> {
                if (hasEpisode) title else "$title - قسمت $episode"
            }
            else -> title
        }
        // Every ASCII digit is converted, including digits inside the original title.
        return toPersianDigits(display)
    }

    /**
     * Maps each ASCII digit to its Persian form and passes every other character through
     * unchanged.
     */
    private fun toPersianDigits(text: String): String {
        val englishToPersian = mapOf(
            '0' to '۰', '1' to '۱', '2' to '۲', '3' to '۳', '4' to '۴',
            '5' to '۵', '6' to '۶', '7' to '۷', '8' to '۸', '9' to '۹'
        )
        return text.map { englishToPersian[it] ?: it }.joinToString("")
    }
}
