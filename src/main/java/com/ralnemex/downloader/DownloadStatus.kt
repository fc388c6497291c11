/*
 * Lists the lifecycle states a download can be in.
 */
package com.ralnemex.downloader

enum class DownloadStatus {
    QUEUED, DOWNLOADING, PAUSED, COMPLETED, FAILED
}
