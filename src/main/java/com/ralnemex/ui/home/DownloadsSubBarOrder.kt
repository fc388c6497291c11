/*
 * Sorts downloaded items for the sub bar ascending by orderIndex, the same rule as the display
 * order.
 */
package com.ralnemex.ui.home

import com.ralnemex.downloader.DownloadedItem

class DownloadsSubBarOrder : java.util.Comparator<DownloadedItem> {
    override fun compare(a: DownloadedItem, b: DownloadedItem): Int = compareValues(a.orderIndex, b.orderIndex)
}
