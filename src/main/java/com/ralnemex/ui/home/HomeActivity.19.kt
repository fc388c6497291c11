package com.ralnemex.ui.home

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.ralnemex.data.model.PushNotificationItem
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.notification.AppNotificationManager
import com.ralnemex.ui.login.LoginActivity
import com.ralnemex.util.AppDialog
import com.ralnemex.util.AppUpdateManager
import com.ralnemex.util.NetworkStateHelper
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class HomeActivity : AppCompatActivity() {
    internal lateinit var progressBar: ProgressBar
    private lateinit var errorContainer: View
    private lateinit var pbRetryLoading: ProgressBar
    private lateinit var layoutRetryContent: View
    private lateinit var btnRetry: View
    private lateinit var tvErrorTitle: TextView
    private lateinit var tvErrorMessage: TextView
    private lateinit var tvErrorStatusTag: TextView
    private lateinit var ivErrorIcon: ImageView

    internal var hasShownPushModalThisSession = false
    internal var isActivePushModalOpen = false
    private var pendingModalJob: Job? = null
    private var pushPollingJob: Job? = null

    private fun handleIncomingPushIntent(intent: Intent?) {
        if (intent == null) return

        val installApkPath = intent.getStringExtra("EXTRA_INSTALL_APK_PATH")
        if (!installApkPath.isNullOrBlank()) {
            intent.removeExtra("EXTRA_INSTALL_APK_PATH")
            val apkFile = File(installApkPath)
            if (apkFile.exists()) {
                AppUpdateManager.installApk(this, apkFile)
            }
        }

        if (!AppNotificationManager.hasPushExtras(intent)) return

        val fromTray = intent.getBooleanExtra("EXTRA_PUSH_FROM_TRAY", false)
        val targetDockTab = intent.getStringExtra("EXTRA_TARGET_DOCK_TAB")
        val targetDownloadsSub = intent.getStringExtra("EXTRA_DOWNLOADS_SUB_TAB")
        val pushId = intent.getIntExtra("EXTRA_PUSH_ID", -1)
        val actionType = intent.getStringExtra("EXTRA_PUSH_ACTION_TYPE")
        val actionTarget = intent.getStringExtra("EXTRA_PUSH_ACTION_TARGET")
        val title = intent.getStringExtra("EXTRA_PUSH_TITLE")
        val message = intent.getStringExtra("EXTRA_PUSH_MESSAGE")

        AppNotificationManager.clearPushExtras(intent)
        hasHandledInitialPushDelay = true

        if (!targetDockTab.isNullOrBlank()) {
            selectDockTabByName(targetDockTab)

            if (targetDockTab.equals("downloads", ignoreCase = true)) {
                if (targetDownloadsSub == "queue" || targetDownloadsSub == null) {
                    window.decorView.postDelayed({
                        if (!isFinishing && !isDestroyed) {
                            if (::vpDownloadsPages.isInitialized) {
                                switchDownloadsTab(showQueue = true)
                            }
                        }
                    }, 120L)
                }
            }
            return
        }

        if (pushId > 0) {
            AppNotificationManager.ackClickedAsync(this, pushId, fromTray)
        }

        if (!actionType.isNullOrBlank() && actionType != "none" && !actionTarget.isNullOrBlank()) {
            window.decorView.postDelayed({
                if (!isFinishing && !isDestroyed) {
                    AppNotificationManager.executePushNavigation(
                        this@HomeActivity,
                        itemId = if (pushId > 0) pushId else null,
                        actionType = actionType,
                        actionTarget = actionTarget,
                        fromTray = fromTray
                    ) { tabName ->
                        selectDockTabByName(tabName)
                    }
                }
            }, 160L)
            return
        }

        if (!title.isNullOrBlank() && !message.isNullOrBlank()) {
            val item = PushNotificationItem(
                itemId = if (pushId > 0) pushId else 0,
                title = title,
                message = message,
                actionType = "none"
            )
            window.decorView.postDelayed({
                if (!isFinishing && !isDestroyed && !isActivePushModalOpen) {
                    isActivePushModalOpen = true
                    AppDialog.showPushAnnouncementModal(
                        this@HomeActivity,
                        item,
                        { isActivePushModalOpen = false },
                        { isActivePushModalOpen = false }
                    )
                }
            }, 220L)
        }
    }

    private var hasHandledInitialPushDelay = false

    internal fun schedulePendingModalCheck(delayMs: Long) {
        if (isFinishing || isDestroyed) return
        if (isActivePushModalOpen || hasShownPushModalThisSession) return
        if (pendingModalJob?.isActive == true) return

        val hasPending = AppNotificationManager.inboxFlow.value.any {
            AppNotificationManager.shouldShowInAppModal(this, it)
        }
        if (!hasPending) return

        pendingModalJob = lifecycleScope.launch {
            delay(delayMs)
            if (isFinishing || isDestroyed || isActivePushModalOpen || hasShownPushModalThisSession) return@launch

            val item = AppNotificationManager.inboxFlow.value.firstOrNull {
                AppNotificationManager.shouldShowInAppModal(this@HomeActivity, it)
            } ?: return@launch

            isActivePushModalOpen = true
            hasShownPushModalThisSession = true
            AppDialog.showPushAnnouncementModal(
                this@HomeActivity,
                item,
                { isActivePushModalOpen = false },
                { isActivePushModalOpen = false }
            )
        }
    }

    private fun startForegroundPushPolling() {
        pushPollingJob?.cancel()
        pushPollingJob = lifecycleScope.launch {
            if (!hasHandledInitialPushDelay) {
                hasHandledInitialPushDelay = true
                delay(450L)
            }

            while (isActive) {
                if (UserProfileManager.isLoggedIn(applicationContext)) {
                    val response = AppNotificationManager.pollAndDisplay(
                        applicationContext,
                        isForeground = true
                    )
                    schedulePendingModalCheck(
                        delayMs = if (response?.pending?.isEmpty() == false) 3500L else 3000L
                    )
                    delay(30_000L)
                } else {
                    // Session is gone: restart at login with a fresh task
                    val intent = Intent(
                        this@HomeActivity,
                        LoginActivity::class.java
                    )
                    intent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                    break
                }
            }
        }
    }

    private fun stopForegroundPushPolling() {
        pushPollingJob?.cancel()
        pushPollingJob = null
        pendingModalJob?.cancel()
        pendingModalJob = null
    }

    private fun setRetryLoading(loading: Boolean) {
        if (::pbRetryLoading.isInitialized && ::layoutRetryContent.isInitialized) {
            if (loading) {
                pbRetryLoading.visibility = View.VISIBLE
                layoutRetryContent.visibility = View.INVISIBLE
                btnRetry.isEnabled = false
            } else {
                pbRetryLoading.visibility = View.GONE
                layoutRetryContent.visibility = View.VISIBLE
                btnRetry.isEnabled = true
            }
        }
    }

    private fun showError(
        throwable: Throwable? = null,
        httpCode: Int? = null,
        customMessage: String? = null
    ) {
        setRetryLoading(false)
        homeLoadState = HomeLoadState.ERROR

        val presentation = NetworkStateHelper.analyzeError(this, throwable, httpCode)
        if (::tvErrorTitle.isInitialized) {
            tvErrorTitle.text = presentation.title
        }
        if (::tvErrorMessage.isInitialized) {
            tvErrorMessage.text = customMessage ?: presentation.message
        }
        if (::tvErrorStatusTag.isInitialized) {
            tvErrorStatusTag.text = presentation.statusTag
        }
        if (::ivErrorIcon.isInitialized) {
            ivErrorIcon.setImageResource(presentation.iconRes)
        }

        syncTabContainers(animated = false)
        if (currentDockTab == DockTab.HOME) {
            errorContainer.post {
                requestDockBlurUpdate(force = true)
            }
        }
    }

    private fun showSearchDialog() {
        AppDialog.showInput(
            context = this,
            title = "جستجوی سریع آثار",
            hint = "نام فیلم یا سریال مورد نظر...",
            positiveText = "جستجو",
            negativeText = "انصراف",
            onConfirmed = { query ->
                if (query.isNotEmpty()) {
                    performSearch(query)
                }
            }
        )
    }

    private fun performSearch(query: String) {
        progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            runSearch(query)
        }
    }

    private enum class HomeLoadState {
        LOADING,
        CONTENT,
        ERROR
    }

    private var homeLoadState = HomeLoadState.LOADING

    private var currentDockTab = DockTab.HOME

    private lateinit var vpDownloadsPages: ViewPager2

    internal enum class DockTab {
        HOME,
        DOWNLOADS,
        BOOKMARKS,
        PROFILE
    }
}
