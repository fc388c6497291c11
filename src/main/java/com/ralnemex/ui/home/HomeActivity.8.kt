package com.ralnemex.ui.home

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ralnemex.R
import com.ralnemex.downloader.AppDownloadManager
import com.ralnemex.downloader.DownloadedItem
import com.ralnemex.downloader.DownloadsAdapter
import com.ralnemex.util.SegmentedPagerHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class HomeActivity : AppCompatActivity() {

    private lateinit var btnDownloadSettings: FrameLayout
    private lateinit var vpDownloadsPages: ViewPager2
    private lateinit var rvDownloadsQueue: RecyclerView
    private lateinit var rvDownloadsCompleted: RecyclerView
    private lateinit var downloadsQueueAdapter: DownloadsAdapter
    private lateinit var downloadsCompletedAdapter: DownloadsAdapter
    
    private var isDownloadsQueueTab: Boolean = true
    private var latestExtraBottomPadding: Int = 0
    private lateinit var layoutEmptyDownloadsQueue: View
    private lateinit var layoutEmptyDownloadsCompleted: View
    private var allDownloadsList: List<DownloadedItem> = emptyList()
    private lateinit var layoutDownloadsSegmented: LinearLayout
    private lateinit var tabQueue: View
    private lateinit var tabDownloaded: View
    private var itemTouchHelper: ItemTouchHelper? = null

    // Sets up the downloads page: the queue and completed tabs, their lists,
    // drag-to-reorder in the queue, the pager and the tab and settings clicks.
    private fun setupDownloadsPage() {
        // Tab 1: Queue (صف دانلود)
        val queuePage = layoutInflater.inflate(R.layout.page_home_downloads_tab, vpDownloadsPages, false)
        rvDownloadsQueue = queuePage.findViewById(R.id.rvDownloadsTab)
        layoutEmptyDownloadsQueue = queuePage.findViewById(R.id.layoutEmptyDownloadsTab)
        
        // Setup Empty View for Queue
        queuePage.findViewById<ImageView>(R.id.ivEmptyDownloadsTabIcon).setImageResource(R.drawable.ic_huge_clock)
        queuePage.findViewById<TextView>(R.id.tvEmptyDownloadsTabTitle).text = "صف دانلود خالی است"
        queuePage.findViewById<TextView>(R.id.tvEmptyDownloadsTabSubtitle).text = "فایل‌هایی که در حال دانلود یا در انتظار نوبت هستند اینجا نمایش داده می‌شوند"

        // Tab 2: Completed
        val completedPage = layoutInflater.inflate(R.layout.page_home_downloads_tab, vpDownloadsPages, false)
        rvDownloadsCompleted = completedPage.findViewById(R.id.rvDownloadsTab)
        layoutEmptyDownloadsCompleted = completedPage.findViewById(R.id.layoutEmptyDownloadsTab)
        
        // Setup Empty View for Completed
        completedPage.findViewById<ImageView>(R.id.ivEmptyDownloadsTabIcon).setImageResource(R.drawable.ic_nav_download_stroke)
        completedPage.findViewById<TextView>(R.id.tvEmptyDownloadsTabTitle).text = "هنوز فایلی دانلود نکرده‌اید"
        completedPage.findViewById<TextView>(R.id.tvEmptyDownloadsTabSubtitle).text = "فیلم‌ها و سریال‌های مورد علاقه خود را دانلود کرده و بدون اینترنت تماشا کنید"

        // Setup Adapters and RecyclerViews
        downloadsQueueAdapter = createDownloadsAdapter()
        rvDownloadsQueue.layoutManager = LinearLayoutManager(this)
        rvDownloadsQueue.adapter = downloadsQueueAdapter
        rvDownloadsQueue.itemAnimator = null

        downloadsCompletedAdapter = createDownloadsAdapter()
        rvDownloadsCompleted.layoutManager = LinearLayoutManager(this)
        rvDownloadsCompleted.adapter = downloadsCompletedAdapter
        rvDownloadsCompleted.itemAnimator = null

        // Padding recorded before these lists existed is applied now; zero means none was
        // recorded.
        if (latestExtraBottomPadding > 0) {
            applyDownloadsAndBookmarksBottomPadding(latestExtraBottomPadding)
        }

        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only vertical movement requests a blur update, and reaching idle forces one
                // final update.
                if (dy != 0) requestDockBlurUpdate()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    requestDockBlurUpdate(force = true)
                }
            }
        }
        // Both lists share one listener.
        rvDownloadsQueue.addOnScrollListener(scrollListener)
        rvDownloadsCompleted.addOnScrollListener(scrollListener)

        // Drag & Drop for Queue RecyclerView
        val callback = object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            // Long-press never starts a drag here, so a queue drag begins only when code calls
            // startDrag on itemTouchHelper.
            override fun isLongPressDragEnabled(): Boolean = false

            override fun isItemViewSwipeEnabled(): Boolean = false

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                val isDragging = actionState == ItemTouchHelper.ACTION_STATE_DRAG
                downloadsQueueAdapter.setDragging(isDragging)
                // While a row is being dragged the pager ignores swipes, so a vertical drag is not
                // taken over by a horizontal page change.
                vpDownloadsPages.isUserInputEnabled = !isDragging
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val fromPosition = viewHolder.bindingAdapterPosition
                val toPosition = target.bindingAdapterPosition
                // A holder can report NO_POSITION while the list is being laid out or updated;
                // returning false refuses that move step.
                if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) {
                    return false
                }
                downloadsQueueAdapter.moveItem(fromPosition, toPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // clearView runs at the end of every drag, so dragging state and pager input are
                // always restored here.
                downloadsQueueAdapter.setDragging(false)
                vpDownloadsPages.isUserInputEnabled = true
                // The new order is saved once, when the drag ends, rather than on every onMove
                // step.
                val newOrderedList = downloadsQueueAdapter.getItems()
                AppDownloadManager.reorderQueue(this@HomeActivity, newOrderedList)
            }
        }
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper?.attachToRecyclerView(rvDownloadsQueue)

        // Configure Pager
        val pages = listOf(queuePage, completedPage)
        // The tab chosen before this setup is restored without a page animation.
        val initialPageIndex = if (isDownloadsQueueTab) 0 else 1
        SegmentedPagerHelper.configurePager(vpDownloadsPages, pages, 1)
        vpDownloadsPages.setCurrentItem(initialPageIndex, false)

        vpDownloadsPages.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // With two pages the value is clamped to 0..1. For example, position 0 with offset
                // 0.6 gives 0.6, which already counts as the completed tab.
                val positionFloat = (position + positionOffset).coerceIn(0f, 1f)
                updateDownloadsTabsAtPosition(positionFloat, fromDrag = true)
                
                // The sub bar switches as soon as a swipe passes halfway, before onPageSelected
                // fires; the flag check keeps it from rebuilding on every scroll frame.
                val isQueue = positionFloat < 0.5f
                if (isDownloadsQueueTab != isQueue) {
                    isDownloadsQueueTab = isQueue
                    updateDownloadsSubBar(allDownloadsList)
                }
            }

            override fun onPageSelected(position: Int) {
                val isQueue = position == 0
                if (isDownloadsQueueTab != isQueue) {
                    isDownloadsQueueTab = isQueue
                    updateDownloadsSubBar(allDownloadsList)
                }
                // Page selection snaps the tabs to a whole position rather than tracking a finger.
                updateDownloadsTabsAtPosition(position.toFloat(), fromDrag = false)
                requestDockBlurUpdate(force = true)
            }
        })

        // Bind Click Listeners for Tabs
        tabQueue.setOnClickListener {
            switchDownloadsTab(true)
        }
        tabDownloaded.setOnClickListener {
            switchDownloadsTab(false)
        }

        // 🌟 Bind Settings Click
        btnDownloadSettings.setOnClickListener {
            showDownloadSettingsDialog()
        }

        // Reposition the pill on layout while the pager is idle
        layoutDownloadsSegmented.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (vpDownloadsPages.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                positionDownloadsPill(animate = false)
            }
        }
        updateDownloadsTabUI(animate = false)

        // Collect AppDownloadManager flows
        lifecycleScope.launch {
            // collectLatest cancels work on an older list when a newer one arrives.
            AppDownloadManager.downloadsFlow.collectLatest { list ->
                allDownloadsList = list
                updateDownloadsSubBar(list)
            }
        }
    }

}
