package com.ralnemex.downloader

import java.io.Serializable

// ============================================================================
// مدل داده‌ای فایل دانلود شده
// ============================================================================
data class DownloadedItem(
    val id: String,
    val movieTitle: String,
    val qualityName: String,
    val posterUrl: String?,
    var localFilePath: String,
    val fileId: String = "",
    val fileName: String = "",
    var totalBytes: Long = 0L,
    var downloadedBytes: Long = 0L,
    var progress: Int = 0,
    var status: DownloadStatus = DownloadStatus.QUEUED,
    var orderIndex: Long = System.currentTimeMillis(),
    var speedText: String = "",
    var episodeNumber: Int? = null,
    var seasonNumber: Int? = null,
    var audioTrackType: String? = null,
    var movieId: Int = 0
) : Serializable
