package com.ralnemex.ui.home

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ralnemex.R
import com.ralnemex.downloader.DownloadStatus
import com.ralnemex.downloader.DownloadedItem
import com.ralnemex.downloader.DownloadsAdapter
import com.ralnemex.ui.detail.SegmentedSlidingPillView
import com.ralnemex.util.SegmentedPagerHelper

// Downloads section: tab switching, the animated segmented pill, and binding the completed
// and queued download lists to their views.
class HomeActivity : AppCompatActivity() {

    private lateinit var layoutDownloadsSegmented: LinearLayout
    private lateinit var viewDownloadsActivePill: SegmentedSlidingPillView
    private lateinit var tabQueue: View
    private lateinit var tabDownloaded: View
    private lateinit var ivTabQueueIcon: ImageView
    private lateinit var ivTabDownloadedIcon: ImageView
    private lateinit var tvTabQueueText: TextView
    private lateinit var tvTabDownloadedText: TextView
    private lateinit var tvQueueCountBadge: TextView
    private lateinit var tvDownloadedCountBadge: TextView

    private lateinit var rvDownloadsQueue: RecyclerView
    private lateinit var rvDownloadsCompleted: RecyclerView
    private lateinit var vpDownloadsPages: ViewPager2
    private lateinit var layoutEmptyDownloadsCompleted: View
    private lateinit var layoutEmptyDownloadsQueue: View
    private lateinit var downloadsCompletedAdapter: DownloadsAdapter
    private lateinit var downloadsQueueAdapter: DownloadsAdapter
    private var isDownloadsQueueTab = true
    internal var allDownloadsList: List<DownloadedItem> = emptyList()

    /**
     * Page 0 is the queue and page 1 is the downloaded list. If the pager must move, this only
     * starts the scroll and returns without touching isDownloadsQueueTab. The flag and UI change
     * here only when the pager already sits on the target page.
     */
    private fun switchDownloadsTab(showQueue: Boolean) {
        val targetPosition = if (showQueue) 0 else 1
        if (vpDownloadsPages.currentItem != targetPosition) {
            vpDownloadsPages.setCurrentItem(targetPosition, true)
            return
        }
        if (isDownloadsQueueTab != showQueue) {
            isDownloadsQueueTab = showQueue
            updateDownloadsTabUI(animate = true)
            updateDownloadsSubBar(allDownloadsList)
        }
    }

    private fun updateDownloadsTabsAtPosition(positionFloat: Float, fromDrag: Boolean) {
        if (!::layoutDownloadsSegmented.isInitialized || !::viewDownloadsActivePill.isInitialized) return
        // Queue styling gets 1 - position and downloaded gets position, so a drag at 0.25 shows
        // the queue at 0.75 and downloaded at 0.25.
        val position = positionFloat.coerceIn(0f, 1f)
        val density = resources.displayMetrics.density
        val accentColor = ContextCompat.getColor(this, R.color.secondary_accent)
        val secondaryColor = ContextCompat.getColor(this, R.color.text_secondary)
        val whiteColor = Color.WHITE

        SegmentedPagerHelper.applyInterpolatedIconAndText(ivTabQueueIcon, tvTabQueueText, 1f - position, whiteColor, secondaryColor)
        SegmentedPagerHelper.applyInterpolatedBadge(tvQueueCountBadge, density, 1f - position, accentColor, secondaryColor)
        SegmentedPagerHelper.applyInterpolatedIconAndText(ivTabDownloadedIcon, tvTabDownloadedText, position, whiteColor, secondaryColor)
        SegmentedPagerHelper.applyInterpolatedBadge(tvDownloadedCountBadge, density, position, accentColor, secondaryColor)

        // The pill follows the finger only while dragging. Otherwise positionDownloadsPill places
        // it against the measured tab bounds.
        if (fromDrag) {
            SegmentedPagerHelper.scrubPill(
                viewDownloadsActivePill,
                layoutDownloadsSegmented,
                listOf(tabQueue, tabDownloaded),
                positionStart = 0,
                fraction = position,
                pillColor = accentColor
            )
        }
    }

    private fun updateDownloadsTabUI(animate: Boolean) {
        // The colors snap to the endpoint of the selected tab, and the pill is placed separately.
        updateDownloadsTabsAtPosition(if (isDownloadsQueueTab) 0f else 1f, fromDrag = false)
        positionDownloadsPill(animate)
    }

    private fun positionDownloadsPill(animate: Boolean) {
        if (!::layoutDownloadsSegmented.isInitialized || !::viewDownloadsActivePill.isInitialized) return
        val activeTab = if (isDownloadsQueueTab) tabQueue else tabDownloaded
        val pillColor = ContextCompat.getColor(this, R.color.secondary_accent)

        val doPosition = Runnable {
            // This is checked again inside the runnable because the tab may still be unmeasured
            // after the post. In that case the pill is left where it was.
            if (activeTab.width > 0) {
                // This maps tab.left into the pill's coordinates. For example, a segment left of
                // 16, pill left of 0 and tab left of 120 gives a targetX of 136.
                val parentX = layoutDownloadsSegmented.left - viewDownloadsActivePill.left.toFloat()
                val targetX = parentX + activeTab.left
                val targetW = activeTab.width
                if (animate) {
                    viewDownloadsActivePill.animateTo(targetX, targetW, pillColor, animate = true)
                } else {
                    viewDownloadsActivePill.setPillDirect(targetX, targetW, pillColor)
                }
            }
        }

        // Wait for layout when the segment or the active tab has not been measured yet.
        if (layoutDownloadsSegmented.width <= 0 || activeTab.width <= 0) {
            layoutDownloadsSegmented.post(doPosition)
        } else {
            doPosition.run()
        }
    }

    internal fun updateDownloadsDisplay(list: List<DownloadedItem>) {
        val completed = list.filter { it.status == DownloadStatus.COMPLETED }
        // sortedBy is stable, so the queue follows DownloadStatus declaration order, and items
        // with equal status keep their incoming order.
        val queueItems = list.filter { it.status != DownloadStatus.COMPLETED }
            .sortedBy { it.status.ordinal }

        tvDownloadedCountBadge.text = toPersianDigits(completed.size)
        tvQueueCountBadge.text = toPersianDigits(queueItems.size)

        // Only queued items get a delete button. An empty list shows both empty layouts and zero
        // badges.
        downloadsQueueAdapter.updateData(queueItems, showDeleteButton = true)
        layoutEmptyDownloadsQueue.visibility = if (queueItems.isEmpty()) View.VISIBLE else View.GONE
        rvDownloadsQueue.visibility = if (queueItems.isEmpty()) View.GONE else View.VISIBLE

        downloadsCompletedAdapter.updateData(completed, showDeleteButton = false)
        layoutEmptyDownloadsCompleted.visibility = if (completed.isEmpty()) View.VISIBLE else View.GONE
        rvDownloadsCompleted.visibility = if (completed.isEmpty()) View.GONE else View.VISIBLE

        updateDownloadsSubBar(list)
    }
}
