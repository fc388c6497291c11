package com.ralnemex.ui.home

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.ralnemex.downloader.AppDownloadManager
import com.ralnemex.downloader.DownloadStatus
import com.ralnemex.downloader.DownloadsAdapter
import com.ralnemex.util.AppDialog

class HomeActivity : AppCompatActivity() {

    private lateinit var layoutSkeletonHome: ShimmerFrameLayout
    private lateinit var errorContainer: View
    internal lateinit var progressBar: ProgressBar
    private lateinit var layoutPageDownloads: View
    private lateinit var layoutPageBookmarks: View
    private lateinit var layoutPageProfile: View

    private lateinit var rvDownloadsQueue: RecyclerView
    private lateinit var rvDownloadsCompleted: RecyclerView
    private var itemTouchHelper: ItemTouchHelper? = null
    private lateinit var rvBookmarksAll: RecyclerView
    private lateinit var rvBookmarksMovies: RecyclerView
    private lateinit var rvBookmarksSeries: RecyclerView
    
    // Downloads segmented control
    private lateinit var layoutDownloadsSegmented: LinearLayout
    /**
     * This also decides whether drag reordering is allowed in the downloads adapter.
     */
    private var isDownloadsQueueTab = true // true = صف دانلود, false = دانلودشده‌ها

    private lateinit var layoutBookmarksSegmented: LinearLayout

    internal lateinit var contentScrollView: NestedScrollView
    internal lateinit var layoutSkeletonBookmarks: ShimmerFrameLayout
    internal var currentDockTab: DockTab = DockTab.HOME
    private var homeLoadState: HomeLoadState = HomeLoadState.LOADING

    /**
     * Tracks the home feed separately from the selected dock tab, so returning to HOME restores
     * loading, content or error.
     */
    private enum class HomeLoadState { LOADING, CONTENT, ERROR }
    internal enum class DockTab { HOME, DOWNLOADS, BOOKMARKS, PROFILE }

    private fun syncTabContainers(animated: Boolean) {
        // Returns without touching any view until the scroll view, error container and home
        // skeleton are bound, so this is safe to call before the layout is set up.
        if (!::contentScrollView.isInitialized || !::errorContainer.isInitialized || !::layoutSkeletonHome.isInitialized) return

        // The bookmarks shimmer is stopped whenever another tab is active, so it never keeps
        // animating while hidden.
        if (currentDockTab != DockTab.BOOKMARKS) {
            if (::layoutSkeletonBookmarks.isInitialized) {
                layoutSkeletonBookmarks.stopShimmer()
            }
        }

        if (currentDockTab == DockTab.HOME) {
            // Hide the secondary pages when returning to home.
            hideViewImmediately(layoutPageDownloads)
            hideViewImmediately(layoutPageBookmarks)
            hideViewImmediately(layoutPageProfile)

            // `homeLoadState` only affects the view while the HOME tab is active. In every branch
            // the progress bar stays GONE, and the skeleton is the loading indicator.
            when (homeLoadState) {
                HomeLoadState.LOADING -> {
                    hideViewImmediately(contentScrollView)
                    hideViewImmediately(errorContainer)
                    progressBar.visibility = View.GONE
                    layoutSkeletonHome.visibility = View.VISIBLE
                    layoutSkeletonHome.startShimmer()
                }
                HomeLoadState.CONTENT -> {
                    hideViewImmediately(errorContainer)
                    layoutSkeletonHome.stopShimmer()
                    hideViewImmediately(layoutSkeletonHome)
                    progressBar.visibility = View.GONE
                    showViewWithOptionalFade(contentScrollView, animated)
                }
                HomeLoadState.ERROR -> {
                    hideViewImmediately(contentScrollView)
                    layoutSkeletonHome.stopShimmer()
                    hideViewImmediately(layoutSkeletonHome)
                    progressBar.visibility = View.GONE
                    showViewWithOptionalFade(errorContainer, animated)
                }
            }
            return
        }

        hideViewImmediately(errorContainer)
        layoutSkeletonHome.stopShimmer()
        hideViewImmediately(layoutSkeletonHome)
        progressBar.visibility = View.GONE
        hideViewImmediately(contentScrollView)

        val activeTabView = when (currentDockTab) {
            // Never reached, because HOME returns above. The branch is there only so the `when`
            // stays exhaustive.
            DockTab.HOME -> null
            DockTab.DOWNLOADS -> layoutPageDownloads
            DockTab.BOOKMARKS -> layoutPageBookmarks
            DockTab.PROFILE -> layoutPageProfile
        }

        // Exactly one secondary page ends up visible. Only the active one may fade in; the others
        // hide immediately.
        listOf(layoutPageDownloads, layoutPageBookmarks, layoutPageProfile).forEach { tabView ->
            if (tabView == activeTabView) {
                showViewWithOptionalFade(tabView, animated)
            } else {
                hideViewImmediately(tabView)
            }
        }

        if (currentDockTab == DockTab.DOWNLOADS && ::layoutDownloadsSegmented.isInitialized) {
            // Posted so the pill is placed after the page that was just shown has been laid out.
            // The return keeps the bookmarks branch from running as well.
            layoutDownloadsSegmented.post { positionDownloadsPill(false) }
            return
        }
        if (currentDockTab == DockTab.BOOKMARKS && ::layoutBookmarksSegmented.isInitialized) {
            layoutBookmarksSegmented.post { positionBookmarksPill(false) }
        }
    }

    private fun applyDownloadsAndBookmarksBottomPadding(extraBottom: Int) {
        // Zero or negative values leave the existing padding alone. Otherwise only the bottom is
        // replaced on lists that are already bound, and the other sides are kept.
        if (extraBottom <= 0) return
        listOfNotNull(
            if (::rvDownloadsQueue.isInitialized) rvDownloadsQueue else null,
            if (::rvDownloadsCompleted.isInitialized) rvDownloadsCompleted else null,
            if (::rvBookmarksAll.isInitialized) rvBookmarksAll else null,
            if (::rvBookmarksMovies.isInitialized) rvBookmarksMovies else null,
            if (::rvBookmarksSeries.isInitialized) rvBookmarksSeries else null
        )
            .forEach { rv ->
                rv.setPadding(rv.paddingLeft, rv.paddingTop, rv.paddingRight, extraBottom)
            }
    }

    private fun createDownloadsAdapter(): DownloadsAdapter {
        return DownloadsAdapter(
            onItemClick = { item ->
                val i = android.content.Intent(this, com.ralnemex.player.PlayerActivity::class.java).apply {
                    putExtra("EXTRA_LOCAL_FILE_PATH", item.localFilePath)
                    putExtra("EXTRA_MOVIE_TITLE", "${item.movieTitle} (آفلاین)")
                    // The episode extra is added only when present, so a movie download sends no
                    // episode key.
                    if (item.episodeNumber != null) putExtra("EXTRA_EPISODE_NUMBER", item.episodeNumber)
                    putExtra("EXTRA_FILE_ID", item.fileId)
                    putExtra("EXTRA_FILE_NAME", item.fileName)
                }
                startActivity(i)
            },
            onPauseResumeClick = { item ->
                val current = AppDownloadManager.downloadsFlow.value.find { it.id == item.id } ?: item
                when (current.status) {
                    // `current` is the latest entry from `downloadsFlow`, because the bound `item`
                    // can be stale. If the entry is gone, it falls back to `item`. Any other
                    // status is ignored.
                    DownloadStatus.DOWNLOADING, DownloadStatus.QUEUED ->
                        AppDownloadManager.pauseDownload(this, current.id)
                    DownloadStatus.PAUSED ->
                        AppDownloadManager.resumeDownload(this, current.id, false)
                    DownloadStatus.FAILED -> {
                        Toast.makeText(this, "در حال دریافت لینک جدید و تلاش مجدد...", Toast.LENGTH_SHORT).show()
                        // FAILED resumes with `true`, while PAUSED uses `false`, and only FAILED
                        // shows the toast first.
                        AppDownloadManager.resumeDownload(this, current.id, true)
                    }
                    else -> {}
                }
            },
            onDeleteClick = { item ->
                val cleanMovieTitle = item.movieTitle.replace(Regex("^(?:(?:s\\d+e\\d+|e\\d+s\\d+|\\d+[-_.]\\d+|(?:فصل|قسمت)\\s*\\d+)\\s*[-–—:•]?\\s*)", RegexOption.IGNORE_CASE), "")
                AppDialog.showConfirm(
                    this,
                    title = "حذف دانلود",
                    message = "آیا از حذف «$cleanMovieTitle» اطمینان دارید؟",
                    confirmText = "بله، حذف شود",
                    cancelText = "انصراف",
                    type = AppDialog.Type.DANGER,
                    onConfirm = {
                        AppDownloadManager.deleteDownloadCompletely(this, item.id)
                    }
                )
            },
            onDrag = { vh ->
                // Reordering by drag is only allowed in the queue tab
                if (isDownloadsQueueTab) {
                    // Nothing happens if no touch helper is attached.
                    itemTouchHelper?.startDrag(vh)
                }
            }
        )
    }

}
