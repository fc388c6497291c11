package com.ralnemex.ui.home

import android.content.Intent
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.HomeSectionItem
import com.ralnemex.data.model.PushNotificationItem
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.notification.AppNotificationManager
import com.ralnemex.notification.NotificationsActivity
import com.ralnemex.ui.login.LoginActivity
import com.ralnemex.util.AppDialog
import com.ralnemex.util.AppUpdateManager
import java.util.Locale
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class HomeActivity : AppCompatActivity() {

    private lateinit var contentScrollView: NestedScrollView
    private var isActivePushModalOpen = false
    private lateinit var layoutDockTabs: LinearLayout
    private lateinit var sectionAdapter: SectionAdapter
    private var homeLoadState = HomeLoadState.LOADING
    private var allSections: List<HomeSectionItem> = emptyList()
    /**
     * -1 means nothing saved. Restore only runs for values above 0.
     */
    private var savedHomeScrollY = -1
    private var currentDockTab = DockTab.HOME

    enum class DockTab {
        HOME,
        DOWNLOADS,
        BOOKMARKS,
        PROFILE
    }

    private enum class HomeLoadState {
        LOADING,
        CONTENT,
        ERROR
    }

    private fun checkAnnouncement() {
        lifecycleScope.launch {
            try {
                val resp = ApiClient.service.getAnnouncement()
                if (resp.isSuccessful && resp.body()?.enabled == true) {
                    // enabled == true implies the body was non-null.
                    val ann = resp.body()!!
                    AppDialog.showConfirm(
                        context    = this@HomeActivity,
                        title      = "📢 ${ann.title}",
                        message    = ann.message,
                        confirmText = "متوجه شدم",
                        cancelText  = null,
                        type       = AppDialog.Type.INFO,
                        onConfirm = {}
                    )
                }
            } catch (_: Exception) { }
        }
    }

    // ──────────────────────────────── Continue Watching + Watchlist ────────────────────────────────

    private fun loadContinueWatching() {
        val identifier = UserProfileManager.getAccountIdentifier(this)
        lifecycleScope.launch { fetchContinueWatching(identifier) }
    }

    private fun preloadWatchlistData() {
        val username = UserProfileManager.getProfile(this).username
        lifecycleScope.launch { preloadWatchlist(username) }
    }

    override fun onResume() {
        super.onResume()
        if (!UserProfileManager.isLoggedIn(this)) {
            // Clearing the task stops Back from returning to this screen. finish() and return skip
            // the rest of onResume for a logged-out user.
            startActivity(Intent(this, LoginActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK })
            finish(); return
        }
        AppUpdateManager.onResume(this)
        startHeroAutoSlide()
        if (AppNotificationManager.hasNotificationPermission(this)) {
            AppNotificationManager.startRealtimeStream(this)
        }
        startForegroundPushPolling()
        // Restore the home scroll position saved in onPause
        if (savedHomeScrollY > 0 && currentDockTab == DockTab.HOME && homeLoadState == HomeLoadState.CONTENT) {
            // The check is repeated inside post because the tab or load state can change before
            // the posted runnable runs.
            contentScrollView.post {
                if (currentDockTab == DockTab.HOME && homeLoadState == HomeLoadState.CONTENT) {
                    contentScrollView.scrollTo(0, savedHomeScrollY)
                }
            }
        }
        // Continue watching and the watchlist are only refreshed once home sections have loaded.
        if (allSections.isNotEmpty()) {
            loadContinueWatching()
            preloadWatchlistData()
        }
        PlaybackProgressManager.syncAllUserHistory(this)
        if (currentDockTab == DockTab.BOOKMARKS) {
            loadBookmarksPage()
        }
        // A lateinit field throws if read before it is set, so the refresh is skipped until the
        // adapter exists.
        if (::sectionAdapter.isInitialized) {
            sectionAdapter.notifyDataSetChanged()
        }
        refreshProfileData()
        loadRecentlyViewed()
        loadSupportConfig()
    }

    override fun onPause() {
        super.onPause()
        // Only the home tab's scroll is saved. Other tabs and the loading or error layouts scroll
        // different content, so their offset would be wrong to restore.
        if (currentDockTab == DockTab.HOME && homeLoadState == HomeLoadState.CONTENT) {
            savedHomeScrollY = contentScrollView.scrollY
        }
        stopHeroAutoSlide()
        stopForegroundPushPolling()
    }

    private fun observeNotificationInboxBadge() {
        lifecycleScope.launch {
            // collectLatest cancels an unfinished handler when a newer value arrives.
            AppNotificationManager.unreadCountFlow.collectLatest { unread ->
                handleUnreadCount(unread)
            }
        }

        lifecycleScope.launch {
            AppNotificationManager.inboxFlow.collectLatest { items ->
                handleInboxUpdate(items)
            }
        }
    }

    private fun openNotificationsInbox() {
        startActivity(Intent(this, NotificationsActivity::class.java))
    }

    private fun handlePushItemAction(item: PushNotificationItem) {
        val actionType = item.actionType
        val actionTarget = item.actionTarget

        // Any action type of "none", or a missing target, has nowhere to go, so the item is shown
        // in a modal instead. The click is acked when the modal opens and again on its primary
        // button.
        if (actionType == "none" || actionTarget.isNullOrBlank()) {
            AppNotificationManager.ackClickedAsync(this, item.id)
            // No dialog is shown once the activity is finishing or destroyed.
            if (!isFinishing && !isDestroyed) {
                isActivePushModalOpen = true
                AppDialog.showPushAnnouncementModal(
                    context = this@HomeActivity,
                    item = item,
                    onPrimary = {
                        isActivePushModalOpen = false
                        AppNotificationManager.ackClickedAsync(this@HomeActivity, item.id)
                    },
                    onDismiss = {
                        isActivePushModalOpen = false
                    }
                )
            }
            return
        }

        AppNotificationManager.executePushNavigation(
            context             = this,
            messageId           = item.id,
            actionType          = actionType,
            actionTarget        = actionTarget,
            onDockTabSelect     = { tabKey -> selectDockTabByName(tabKey) }
        )
    }

    internal fun selectDockTabByName(tabKey: String?) {
        // Locale.ROOT keeps lowercasing independent of the device language. Null or unknown keys
        // fall back to HOME.
        val tab = when (tabKey?.trim()?.lowercase(Locale.ROOT)) {
            "downloads" -> DockTab.DOWNLOADS
            "bookmarks" -> DockTab.BOOKMARKS
            "profile"   -> DockTab.PROFILE
            else        -> DockTab.HOME
        }
        // If the dock views are not set up yet, the request is dropped.
        if (::layoutDockTabs.isInitialized) {
            layoutDockTabs.post {
                if (!isFinishing && !isDestroyed) {
                    selectDockTab(tab, true)
                }
            }
        }
    }

}
