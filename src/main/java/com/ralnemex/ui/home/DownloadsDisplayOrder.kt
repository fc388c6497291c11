/*
 * Sorts downloaded items ascending by orderIndex; compareValues puts any null values first.
 */
package com.ralnemex.ui.home

import com.ralnemex.downloader.DownloadedItem

class DownloadsDisplayOrder : java.util.Comparator<DownloadedItem> {
    override fun compare(a: DownloadedItem, b: DownloadedItem): Int = compareValues(a.orderIndex, b.orderIndex)
}
