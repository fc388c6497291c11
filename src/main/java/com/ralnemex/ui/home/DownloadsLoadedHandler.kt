/*
 * Saves the loaded list to allDownloadsList, then refreshes the downloads display with it.
 */
package com.ralnemex.ui.home

import com.ralnemex.downloader.DownloadedItem

fun HomeActivity.handleDownloadsLoaded(list: List<DownloadedItem>) {
    allDownloadsList = list
    updateDownloadsDisplay(list)
}
