/*
 * Runs an in-app update flow. It shows a prompt for a newer version, downloads the APK over HTTP
 * into the app cache with progress in both a dialog and a notification, and hands the finished
 * file to the system package installer. showUpdateDialog is the entry point. Its in-app button
 * leads through startInAppDownload and showDownloadProgressDialog to executeDownload, which runs
 * downloadApkStream on an IO coroutine and then returns to the main thread to install, or to show
 * a permission or error state. State lives in the singleton across activities, so the host
 * activity must call onResume when it returns from the install-permission settings screen for
 * installation to continue.
 */
package com.ralnemex.util

import android.app.Activity
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView

import com.ralnemex.R
import com.ralnemex.data.model.AppVersionResponse
import com.ralnemex.ui.home.HomeActivity

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A singleton, so the running job, the open dialog and the pending update survive activity changes
 * for as long as the process lives. The volatile fields are touched from both the IO coroutine and
 * the main thread, while the remaining fields are read and written from main-thread callbacks in
 * this code.
 */
object AppUpdateManager {

    /**
     * The channel is created lazily by ensureUpdateNotificationChannel before every notification
     * is posted.
     */
    private const val CHANNEL_ID_UPDATE = "rostamfilm_app_update_channel"
    /**
     * Progress, completion and error notifications all use this one ID, so each post replaces the
     * previous one and cancelUpdateNotification removes whichever is showing. It is also the
     * PendingIntent request code, so FLAG_UPDATE_CURRENT reuses a single PendingIntent and
     * replaces its extras.
     */
    private const val NOTIFICATION_ID_UPDATE = 8888

    /**
     * OkHttp's read timeout applies to each read rather than to the whole body. A long but steady
     * download therefore never times out; only a 60-second stall between bytes fails it.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Set by downloadApkStream while a request is in flight and cleared in its finally block.
     * Cancelling it from another thread makes the blocking execute or read throw, which is what
     * actually stops the transfer, because cancelling the coroutine alone does not interrupt
     * blocking IO.
     */
    @Volatile
    private var activeCall: Call? = null

    /**
     * The coroutine for the current download. executeDownload cancels and joins it before starting
     * a new one, and cancelDownload cancels it.
     */
    @Volatile
    private var activeDownloadJob: Job? = null

    /**
     * SupervisorJob keeps one failed download from cancelling the whole scope. Nothing here
     * cancels the scope itself, so later downloads can still launch in it.
     */
    private val downloadScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private var currentDialog: Dialog? = null
    private var downloadedApkFile: File? = null
    /**
     * Set just before the user is sent to the unknown-sources settings screen. onResume reads it
     * to decide whether to install, download or re-prompt.
     */
    private var isWaitingForInstallPermission = false
    /**
     * The latest update info passed to showUpdateDialog. onResume does nothing while this is null.
     */
    private var pendingUpdateInfo: AppVersionResponse? = null
    /**
     * Only stored here and passed back to showUpdateDialog when onResume rebuilds the prompt.
     */
    private var cachedVersionCode: Int = 1
    /**
     * Set by startInAppDownload and by each download coroutine. It is cleared on the main thread
     * when the coroutine finishes or by cancelDownload. onResume checks it so that a forced prompt
     * does not cover a running download.
     */
    @Volatile
    private var isDownloading: Boolean = false

    /**
     * Records the info before the already-showing check, so onResume always works with the most
     * recent info even when no new dialog is built.
     */
    fun showUpdateDialog(activity: Activity, info: AppVersionResponse, currentVersionCode: Int) {
        pendingUpdateInfo = info
        cachedVersionCode = currentVersionCode

        // Check if we have an already downloaded APK for this version
        val targetFolder = activity.externalCacheDir ?: activity.cacheDir
        val apkFile = File(targetFolder, "update_v${info.versionCode}.apk")
        // A cached file counts as already downloaded only if it is longer than 1,048,576 bytes. A
        // 500 KB leftover is ignored and the button offers a fresh download. downloadApkStream
        // writes to a .part file and renames it only after a complete read, so a file under this
        // name is normally a finished download.
        if (apkFile.exists() && apkFile.length() > 1024 * 1024) {
            downloadedApkFile = apkFile
        }

        // Do not show if a dialog is already showing
        if (currentDialog?.isShowing == true) return

        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_app_update, null)

        val tvTitle = dialogView.findViewById<TextView>(R.id.tvUpdateTitle)
        val tvSubtitle = dialogView.findViewById<TextView>(R.id.tvUpdateSubtitle)
        val layoutChangelogContainer = dialogView.findViewById<View>(R.id.layoutUpdateChangelogContainer)
        val scrollChangelog = dialogView.findViewById<NestedScrollView>(R.id.scrollChangelog)
        val tvChangelog = dialogView.findViewById<TextView>(R.id.tvUpdateChangelog)

        val btnInAppContainer = dialogView.findViewById<View>(R.id.btnDirectDownload)
        val tvInAppText = dialogView.findViewById<TextView>(R.id.tvDirectDownloadText)

        val btnBrowserContainer = dialogView.findViewById<View>(R.id.btnBrowserDownload)
        val tvBrowserText = dialogView.findViewById<TextView>(R.id.tvBrowserDownloadText)

        val btnDismiss = dialogView.findViewById<TextView>(R.id.btnUpdateDismiss)
        val ivBrowserIcon = dialogView.findViewById<ImageView>(R.id.ivBrowserIcon)

        tvTitle.text = "به‌روزرسانی جدید (نسخه ${info.versionName})"

        val isForce = info.forceUpdate
        tvSubtitle.text = if (isForce) {
            "به‌روزرسانی به این نسخه برای ادامه استفاده از برنامه الزامی است"
        } else {
            "نگارش جدید رستم‌فیلم با امکانات و بهبودهای تازه آماده است"
        }
        if (isForce) {
            tvSubtitle.setTextColor(ContextCompat.getColor(activity, R.color.coral_accent))
        }

        // Show/hide changelog and cap its height at 120dp
        val rawChangelog = info.changeLog?.trim() ?: ""
        if (rawChangelog.isNotEmpty()) {
            layoutChangelogContainer?.visibility = View.VISIBLE
            tvChangelog?.text = rawChangelog

            // Converts 120dp to pixels; at a density of 2.75 this gives 330 px.
            val maxHeightPx = (120 * activity.resources.displayMetrics.density).toInt()
            // post runs after layout, so the height has been measured by then. Only a taller
            // changelog is shrunk to the cap, and shorter ones keep their natural height.
            scrollChangelog?.post {
                if (scrollChangelog.height > maxHeightPx) {
                    val params = scrollChangelog.layoutParams
                    params.height = maxHeightPx
                    scrollChangelog.layoutParams = params
                }
            }

            // Prevent parent scroll interception when touching the changelog text
            scrollChangelog?.setOnTouchListener { v, event ->
                v.parent?.requestDisallowInterceptTouchEvent(true)
                // While a finger is down, the parent is told not to intercept touches, so the
                // changelog scrolls instead of the dialog's outer container. Interception is
                // allowed again on up or cancel.
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    v.parent?.requestDisallowInterceptTouchEvent(false)
                }
                // Returning false still lets the NestedScrollView handle the event and scroll.
                false
            }
        } else {
            layoutChangelogContainer?.visibility = View.GONE
        }

        // Configure download modes
        val downloadMode = info.downloadMode?.trim()?.lowercase() ?: "choice"
        // Trimmed and lowercased, so " Internal " selects "internal", and null falls back to
        // "choice". Any other value, including an empty string or an unknown word, takes the else
        // branch, which offers only the browser button.
        when (downloadMode) {
            "internal" -> {
                btnInAppContainer.visibility = View.VISIBLE
                btnBrowserContainer.visibility = View.GONE
                // The same button either installs the cached APK found above or starts a fresh
                // download, depending on whether downloadedApkFile was set.
                tvInAppText.text = if (downloadedApkFile != null) "نصب فایل دانلود شده" else "دانلود مستقیم بروزرسانی"
            }
            "both", "choice", "user_choice" -> {
                btnInAppContainer.visibility = View.VISIBLE
                btnBrowserContainer.visibility = View.VISIBLE
                // In choice mode the browser button gets secondary styling next to the in-app
                // button. In browser-only mode below it becomes the primary white-on-accent
                // button.
                btnBrowserContainer.setBackgroundResource(R.drawable.bg_dialog_btn_secondary)
                tvInAppText.text = if (downloadedApkFile != null) {
                    "نصب فایل دانلود شده"
                } else {
                    "دانلود مستقیم و نصب خودکار"
                }
                tvBrowserText.text = "دانلود از طریق مرورگر"
                tvBrowserText.setTextColor(ContextCompat.getColor(activity, R.color.text_primary))
                ivBrowserIcon?.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.text_secondary))
            }
            else -> {
                btnInAppContainer.visibility = View.GONE
                btnBrowserContainer.visibility = View.VISIBLE
                btnBrowserContainer.setBackgroundResource(R.drawable.bg_dialog_btn_primary)
                tvBrowserText.text = "دانلود بروزرسانی"
                tvBrowserText.setTextColor(Color.WHITE)
                ivBrowserIcon?.imageTintList = ColorStateList.valueOf(Color.WHITE)
            }
        }

        // Cancel button behavior
        val isCancelable = !isForce
        // A forced update hides the dismiss button, and the same flag makes the dialog itself
        // non-cancelable.
        if (isCancelable) {
            btnDismiss.visibility = View.VISIBLE
            btnDismiss.text = "انصراف"
        } else {
            btnDismiss.visibility = View.GONE
        }

        // Stored so showDownloadProgressDialog can dismiss it, and so onResume and the next
        // showUpdateDialog call can check whether it is still showing.
        val dialog = AppDialog.createModalDialog(activity, dialogView, 0.9f, 380, isCancelable)
        currentDialog = dialog

        btnInAppContainer.setOnClickListener {
            // When a cached APK exists and install permission is granted, installation starts at
            // once. Without permission the dialog stays open and the flag lets onResume install
            // once the user returns from settings.
            if (downloadedApkFile != null && downloadedApkFile!!.exists()) {
                // Check install permission before calling install directly
                if (hasInstallPermission(activity)) {
                    dialog.dismiss()
                    installApk(activity, downloadedApkFile!!)
                } else {
                    isWaitingForInstallPermission = true
                    requestInstallPermission(activity)
                }
            } else {
                dialog.dismiss()
                // Dismissing here is harmless even though showDownloadProgressDialog dismisses
                // currentDialog again, because both refer to this same dialog.
                startInAppDownload(activity, info)
            }
        }

        btnBrowserContainer.setOnClickListener {
            // For a forced update the prompt stays open after opening the browser, so the user
            // cannot get past it.
            if (isCancelable) {
                dialog.dismiss()
            }
            try {
                // If no app can handle the URL, startActivity throws ActivityNotFoundException,
                // which ends up as the toast below.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl))
                activity.startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(activity, "خطا در باز کردن مرورگر: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }

        btnDismiss.setOnClickListener {
            // Stores the dismissed version code under this preference key. Nothing in this object
            // reads the key back.
            if (isCancelable) {
                // Remember the dismissed version code
                activity.getSharedPreferences("app_update_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("dismissed_version_code", info.versionCode)
                    .apply()
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    /**
     * When a download is already marked running, only the progress dialog is rebuilt. Its
     * executeDownload call then cancels the running job and starts the download again from zero,
     * bound to the new dialog's views.
     */
    private fun startInAppDownload(activity: Activity, info: AppVersionResponse) {
        if (isDownloading) {
            showDownloadProgressDialog(activity, info)
            return
        }

        val targetFolder = activity.externalCacheDir ?: activity.cacheDir
        // Uses the same cache path and name as showUpdateDialog, so a completed file is found the
        // next time the prompt appears.
        downloadedApkFile = File(targetFolder, "update_v${info.versionCode}.apk")
        isDownloading = true

        showDownloadProgressDialog(activity, info)
    }

    /**
     * Replaces whatever dialog is showing with a progress dialog, wires its retry, browser,
     * permission and cancel buttons to its own views, and starts the transfer.
     */
    private fun showDownloadProgressDialog(activity: Activity, info: AppVersionResponse) {
        // Dismiss existing choice dialog
        currentDialog?.dismiss()

        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_app_update_download, null)

        val layoutIconBadge = dialogView.findViewById<FrameLayout>(R.id.layoutUpdateDownloadIconBadge)
        val ivIcon = dialogView.findViewById<ImageView>(R.id.ivUpdateDownloadIcon)
        val tvTitle = dialogView.findViewById<TextView>(R.id.tvUpdateDownloadTitle)
        val tvSub = dialogView.findViewById<TextView>(R.id.tvUpdateDownloadSub)
        val layoutProgressContainer = dialogView.findViewById<LinearLayout>(R.id.layoutUpdateProgressContainer)
        val pbDownload = dialogView.findViewById<ProgressBar>(R.id.pbUpdateDownload)
        val tvPercent = dialogView.findViewById<TextView>(R.id.tvUpdatePercent)
        val tvSize = dialogView.findViewById<TextView>(R.id.tvUpdateSize)

        val layoutErrorActions = dialogView.findViewById<LinearLayout>(R.id.layoutUpdateErrorActions)
        val btnRetry = dialogView.findViewById<View>(R.id.btnRetryUpdateDownload)
        val btnBrowserFallback = dialogView.findViewById<View>(R.id.btnBrowserFallbackDownload)

        val layoutPermissionActions = dialogView.findViewById<LinearLayout>(R.id.layoutUpdatePermissionActions)
        val btnGrantPerm = dialogView.findViewById<View>(R.id.btnGrantPermissionAndInstall)

        val btnCancel = dialogView.findViewById<TextView>(R.id.btnCancelUpdateDownload)

        tvTitle.text = "در حال دانلود نسخه ${info.versionName}"
        tvSub.text = "لطفاً تا پایان دانلود و اجرای نصاب شکیبا باشید..."

        val isForce = info.forceUpdate
        btnCancel.visibility = if (isForce) View.GONE else View.VISIBLE

        // Download dialog is not cancelable
        val dialog = AppDialog.createModalDialog(activity, dialogView, cancelable = false)
        // Replaces the choice dialog reference, so later dismissals in executeDownload and
        // onResume target this progress dialog.
        currentDialog = dialog

        // Cancel button click
        btnCancel.setOnClickListener {
            // Cancels the job and call, clears the notification and deletes the file before the
            // dialog closes.
            cancelDownload(activity)
            dialog.dismiss()
        }

        // Retry button click
        btnRetry.setOnClickListener {
            // Resets the views to the progress state, then reruns executeDownload, which cancels
            // any earlier job before starting again.
            layoutErrorActions.visibility = View.GONE
            layoutProgressContainer.visibility = View.VISIBLE
            layoutIconBadge.setBackgroundResource(R.drawable.bg_dialog_icon_badge_info)
            ivIcon.setImageResource(R.drawable.ic_huge_download)
            ivIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.secondary_accent))
            tvTitle.text = "در حال دانلود نسخه ${info.versionName}"
            tvSub.text = "لطفاً تا پایان دانلود شکیبا باشید..."
            btnCancel.visibility = if (isForce) View.GONE else View.VISIBLE
            executeDownload(activity, info, pbDownload, tvPercent, tvSize, layoutIconBadge, ivIcon, tvTitle, tvSub, layoutProgressContainer, layoutErrorActions, layoutPermissionActions, btnCancel)
        }

        // Browser fallback button click
        btnBrowserFallback.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl))
                activity.startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(activity, "خطا در باز کردن مرورگر: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }

        // Grant permission and install button click
        btnGrantPerm.setOnClickListener {
            // Only requests the permission here; onResume finishes the install when the user comes
            // back.
            isWaitingForInstallPermission = true
            requestInstallPermission(activity)
        }

        dialog.show()
        // The dialog's views are passed in so the download callbacks update this particular
        // dialog.
        executeDownload(activity, info, pbDownload, tvPercent, tvSize, layoutIconBadge, ivIcon, tvTitle, tvSub, layoutProgressContainer, layoutErrorActions, layoutPermissionActions, btnCancel)
    }

    /**
     * Starts the download coroutine. It reports progress on the UI thread at most once per 250 ms
     * (plus at 100%) and ends in one of three states: cancelled, installed or awaiting permission,
     * or failed.
     */
    private fun executeDownload(
        activity: Activity,
        info: AppVersionResponse,
        pb: ProgressBar,
        tvPercent: TextView,
        tvSize: TextView,
        layoutIconBadge: FrameLayout,
        ivIcon: ImageView,
        tvTitle: TextView,
        tvSub: TextView,
        layoutProgressContainer: LinearLayout,
        layoutErrorActions: LinearLayout,
        layoutPermissionActions: LinearLayout,
        btnCancel: TextView
    ) {
        // Normally reuses the file chosen by startInAppDownload; otherwise it falls back to the
        // same cache path.
        val destFile = downloadedApkFile ?: File(activity.externalCacheDir ?: activity.cacheDir, "update_v${info.versionCode}.apk")
        downloadedApkFile = destFile

        // Cancel existing download if active
        val previousJob = activeDownloadJob
        // Cancelling the old call makes its blocking read throw. The new coroutine then joins the
        // old job, so two jobs never write the same file, and the old job's finally block clears
        // activeCall before the new call is stored.
        previousJob?.cancel()
        activeCall?.cancel()

        activeDownloadJob = downloadScope.launch {
            previousJob?.join()
            isDownloading = true

            // Local to this job, so each retry starts throttling afresh.
            var lastNotificationUpdateMs = 0L

            val success = downloadApkStream(info.downloadUrl, destFile) { downloaded, total, percent ->
                val now = System.currentTimeMillis()
                // The callback fires only when the percentage changes. If 37% arrives at t=1000 ms
                // and 38% at t=1100 ms, the second is skipped because only 100 ms have passed,
                // while 100% is always shown. With an unknown length the callback never fires, so
                // the bar stays at 0.
                val shouldUpdateUi = (now - lastNotificationUpdateMs > 250) || percent == 100
                if (shouldUpdateUi) {
                    lastNotificationUpdateMs = now
                    // Update dialog UI on Main thread
                    activity.runOnUiThread {
                        // The progress callback runs on the IO thread, so view updates are posted
                        // to the main thread.
                        pb.progress = percent
                        tvPercent.text = "${toPersianDigits(percent)}٪"
                        // 15,728,640 bytes divided by 1,048,576 gives 15.0 MB, formatted to one
                        // decimal place with its digits mapped by toPersianDigits.
                        val dlMb = downloaded / (1024f * 1024f)
                        val totMb = total / (1024f * 1024f)
                        tvSize.text = "${toPersianDigits(String.format("%.1f", dlMb))} / ${toPersianDigits(String.format("%.1f", totMb))} مگابایت"
                    }

                    // Update Persistent Notification UI
                    showDownloadNotification(activity.applicationContext, info.versionName, percent, downloaded, total)
                }
            }

            // False after cancelDownload or after a newer executeDownload cancelled this job. In
            // that case downloadApkStream has already returned false because its call was
            // cancelled.
            if (!isActive) {
                // Canceled: remove the notification
                cancelUpdateNotification(activity.applicationContext)
                return@launch
            }

            // Switches to the main thread because the views, currentDialog and installApk are all
            // touched from here.
            withContext(Dispatchers.Main) {
                isDownloading = false
                // Success requires both the true return, which means the rename succeeded, and the
                // final file being present.
                if (success && destFile.exists()) {
                    // Download succeeded
                    showDownloadCompleteNotification(activity.applicationContext, info.versionName, destFile)

                    // With permission, the dialog closes and the installer opens. Without it, the
                    // dialog switches to the permission state and onResume installs later.
                    if (hasInstallPermission(activity)) {
                        currentDialog?.dismiss()
                        currentDialog = null
                        installApk(activity, destFile)
                    } else {
                        isWaitingForInstallPermission = true
                        layoutIconBadge.setBackgroundResource(R.drawable.bg_dialog_icon_badge_warning)
                        ivIcon.setImageResource(R.drawable.ic_huge_download)
                        ivIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.star_gold))
                        tvTitle.text = "دانلود نسخه جدید کامل شد"
                        tvSub.text = "فایل به‌روزرسانی با موفقیت دریافت گردید. برای تکمیل فرایند نصب، لطفاً مجوز نصب برنامه‌ها را در تنظیمات فعال کنید."
                        layoutProgressContainer.visibility = View.GONE
                        layoutErrorActions.visibility = View.GONE
                        layoutPermissionActions.visibility = View.VISIBLE
                        btnCancel.visibility = if (info.forceUpdate) View.GONE else View.VISIBLE
                    }
                } else if (!isActive) {
                    // Canceled: remove the notification
                    cancelUpdateNotification(activity.applicationContext)
                } else {
                    // Download failed
                    showDownloadErrorNotification(activity.applicationContext)

                    // The error state hides the progress views and shows retry and browser
                    // fallback buttons.
                    layoutIconBadge.setBackgroundResource(R.drawable.bg_dialog_icon_badge_danger)
                    ivIcon.setImageResource(R.drawable.ic_huge_alert)
                    ivIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.coral_accent))
                    tvTitle.text = "خطا در دانلود به‌روزرسانی"
                    tvSub.text = "در برقراری ارتباط یا دریافت فایل خطایی رخ داد. لطفاً اتصال اینترنت خود را بررسی کرده و مجدداً تلاش کنید."
                    layoutProgressContainer.visibility = View.GONE
                    layoutErrorActions.visibility = View.VISIBLE
                    layoutPermissionActions.visibility = View.GONE
                    btnCancel.visibility = if (info.forceUpdate) View.GONE else View.VISIBLE
                }
            }
        }
    }

    /**
     * Cancels the job, then the HTTP call, because only cancelling the call interrupts a blocking
     * read. It then removes the notification and deletes the file at downloadedApkFile, so the
     * next prompt will not offer to install it.
     */
    private fun cancelDownload(context: Context) {
        isDownloading = false

        // Cancel the specific Job and Call that we own
        activeDownloadJob?.cancel()
        activeDownloadJob = null

        try {
            activeCall?.cancel()
        } catch (e: Exception) {
            // Ignore cleanup exception
        }
        activeCall = null

        // Cancel visual notification
        cancelUpdateNotification(context.applicationContext)

        // Delete incomplete file
        try {
            downloadedApkFile?.delete()
        } catch (e: Exception) {
            // Ignore cleanup exception
        }
    }

    /**
     * Call from the host activity's onResume. Returning from settings with permission granted
     * dismisses the dialog and installs the file, or downloads again if the file is gone. Without
     * permission on a forced update, the prompt is shown again. Otherwise it makes sure a forced
     * prompt is visible unless a download is running.
     */
    fun onResume(activity: Activity) {
        val info = pendingUpdateInfo ?: return
        if (isWaitingForInstallPermission) {
            if (hasInstallPermission(activity)) {
                isWaitingForInstallPermission = false
                currentDialog?.dismiss()
                currentDialog = null
                if (downloadedApkFile != null && downloadedApkFile!!.exists()) {
                    installApk(activity, downloadedApkFile!!)
                } else {
                    startInAppDownload(activity, info)
                }
                return
            } else {
                // If the update is mandatory and permission is NOT granted:
                if (info.forceUpdate) {
                    // Re-shows the forced prompt only if no dialog is showing; showUpdateDialog
                    // would also return early on a showing dialog.
                    if (currentDialog != null) {
                        if (!currentDialog!!.isShowing) {
                            showUpdateDialog(activity, info, cachedVersionCode)
                        }
                    } else {
                        showUpdateDialog(activity, info, cachedVersionCode)
                    }
                    Toast.makeText(activity, "برای استفاده از برنامه، فعال‌سازی مجوز نصب و به‌روزرسانی الزامی است.", Toast.LENGTH_LONG).show()
                }
            }
        }

        // Show the mandatory update dialog again if it is not showing and no download is running
        if (info.forceUpdate) {
            // After the re-prompt above, the dialog is showing, so execution stops here instead of
            // building a second one.
            if (currentDialog?.isShowing == true) {
                return
            }
            // A running download keeps its progress dialog instead of being covered by the forced
            // prompt.
            if (isDownloading) {
                return
            }
            showUpdateDialog(activity, info, cachedVersionCode)
        }
    }

    /**
     * Before API 26, installing from unknown sources is a global setting and is not checked per
     * app here, so the method returns true.
     */
    private fun hasInstallPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.packageManager.canRequestPackageInstalls()
        } else {
            true
        }
    }

    /**
     * Opens this app's unknown-sources screen, falling back to the general security settings if
     * that screen cannot be started. Below API 26 it does nothing.
     */
    private fun requestInstallPermission(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${activity.packageName}")
                }
                activity.startActivity(intent)
                Toast.makeText(activity, "لطفاً گزینه مجاز بودن نصب برای رستم‌فیلم را فعال کرده و سپس دکمه بازگشت را بزنید.", Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                try {
                    activity.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
                } catch (ex: Exception) {
                    // Ignore
                }
            }
        }
    }

    /**
     * A blocking call that must run off the main thread. It writes to a .part file and renames it
     * to destFile only after the whole body has been read, returning true only when that rename
     * succeeds.
     */
    private fun downloadApkStream(url: String, destFile: File, onProgress: (Long, Long, Int) -> Unit): Boolean {
        // Removes any earlier file, so a failed download never leaves an old APK under the final
        // name.
        if (destFile.exists()) destFile.delete()
        val partFile = File(destFile.path + ".part")
        val request = Request.Builder().url(url).build()
        val call = httpClient.newCall(request)
        // Published so that cancelDownload or a newer executeDownload can abort this request from
        // another thread.
        activeCall = call

        try {
            val response = call.execute()
            val body = response.body
            // Non-2xx responses are reported as failures without creating the .part file.
            if (!response.isSuccessful || body == null) {
                response.close()
                return false
            }

            // OkHttp returns -1 when the server sends no length, in which case no progress is
            // reported.
            val total = body.contentLength()
            val inputStream: InputStream = body.byteStream()
            val outputStream = FileOutputStream(partFile)

            val buffer = ByteArray(8192)
            var bytesRead = 0L
            var n: Int
            var lastPercent = -1

            try {
                while (inputStream.read(buffer).also { n = it } != -1) {
                    outputStream.write(buffer, 0, n)
                    bytesRead += n
                    if (total > 0) {
                        // Computed in Long before narrowing, so large files do not overflow:
                        // 3,500,000 × 100 / 20,000,000 = 17. coerceIn keeps the value at 100 if
                        // the body runs past the declared length.
                        val percent = ((bytesRead * 100) / total).toInt().coerceIn(0, 100)
                        if (percent != lastPercent) {
                            lastPercent = percent
                            onProgress(bytesRead, total, percent)
                        }
                    }
                }
                outputStream.flush()
            } catch (e: Exception) {
                // A read or write error, including the one thrown when the call is cancelled,
                // removes the partial file and reports failure.
                partFile.delete()
                try { inputStream.close() } catch (ignored: Exception) {}
                try { outputStream.close() } catch (ignored: Exception) {}
                return false
            } finally {
                try { inputStream.close() } catch (ignored: Exception) {}
                try { outputStream.close() } catch (ignored: Exception) {}
            }
            // The rename happens inside the cache directory, so the final name appears only once
            // the file is complete.
            return partFile.renameTo(destFile)
        } catch (e: Exception) {
            destFile.delete()
            return false
        } finally {
            // Cleared on every path so that a later cancel does not touch a finished call.
            activeCall = null
        }
    }

    /**
     * Checks the permission again on API 26+ because callers may reach here without checking.
     * Without permission it records the file and opens settings, but only when given an Activity.
     */
    fun installApk(context: Context, apkFile: File) {
        if (!apkFile.exists()) return

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
                isWaitingForInstallPermission = true
                downloadedApkFile = apkFile // Keep the file for installing once permission is granted
                if (context is Activity) {
                    requestInstallPermission(context)
                }
                return
            }

            // The authority must match a FileProvider declared for this package whose paths
            // include the cache directory. Otherwise getUriForFile throws, and the catch below
            // shows a toast.
            val authority = "${context.packageName}.fileprovider"
            val apkUri = FileProvider.getUriForFile(context, authority, apkFile)

            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                // The read grant lets the installer open the content URI, and NEW_TASK allows
                // starting from a non-Activity context.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(installIntent)
        } catch (e: Exception) {
            Toast.makeText(context, "خطا در اجرای نصاب بروزرسانی: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Creating a channel that already exists changes nothing, so this is safe to call before every
     * notify.
     */
    private fun ensureUpdateNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
            val channel = NotificationChannel(
                CHANNEL_ID_UPDATE,
                "به‌روزرسانی اپلیکیشن",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "نمایش روند دریافت و اطلاع‌رسانی نسخه‌های جدید برنامه"
                setShowBadge(false)
            }
            nm.createNotificationChannel(channel)
        }
    }

    /**
     * Builds the ongoing, non-dismissable progress notification. Tapping it brings HomeActivity to
     * the front, reusing the existing instance through CLEAR_TOP and SINGLE_TOP.
     */
    private fun showDownloadNotification(context: Context, versionName: String, percent: Int, downloadedBytes: Long, totalBytes: Long) {
        ensureUpdateNotificationChannel(context)
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return

        val intent = Intent(context, HomeActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and above.
        val pendingIntent = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID_UPDATE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val downloadedMb = downloadedBytes / (1024f * 1024f)
        val totalMb = totalBytes / (1024f * 1024f)
        val progressText = "${toPersianDigits(percent)}٪ - ${toPersianDigits(String.format("%.1f", downloadedMb))} از ${toPersianDigits(String.format("%.1f", totalMb))} مگابایت"

        // With an unknown total, the progress bar is shown as indeterminate.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID_UPDATE)
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setColor(ContextCompat.getColor(context, R.color.coral_accent))
            .setContentTitle("دانلود به‌روزرسانی رستم‌فیلم (نسخه $versionName)")
            .setContentText(progressText)
            .setProgress(100, percent, totalBytes <= 0)
            .setOngoing(true)
            .setAutoCancel(false)
            .setOnlyAlertOnce(true)
            .setContentIntent(pendingIntent)

        nm.notify(NOTIFICATION_ID_UPDATE, builder.build())
    }

    /**
     * Replaces the progress notification. With permission, a tap opens the installer directly;
     * otherwise it opens HomeActivity carrying the APK path as an extra.
     */
    private fun showDownloadCompleteNotification(context: Context, versionName: String, apkFile: File) {
        ensureUpdateNotificationChannel(context)
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return

        val canInstall = hasInstallPermission(context)

        val intent = if (canInstall) {
            val authority = "${context.packageName}.fileprovider"
            val apkUri = FileProvider.getUriForFile(context, authority, apkFile)
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        } else {
            Intent(context, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("EXTRA_INSTALL_APK_PATH", apkFile.absolutePath)
            }
        }

        // Shares its request code with the progress notification, so FLAG_UPDATE_CURRENT replaces
        // that PendingIntent's intent extras.
        val pendingIntent = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID_UPDATE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Unlike the progress notification it alerts and auto-cancels. On API 26+ the LOW
        // importance of the channel, not this priority, decides how prominent it is.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID_UPDATE)
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setColor(ContextCompat.getColor(context, R.color.emerald_accent))
            .setContentTitle("دانلود نسخه $versionName تکمیل شد")
            .setContentText("برای نصب نسخه جدید رستم‌فیلم لمس کنید")
            .setOngoing(false)
            .setAutoCancel(true)
            .setOnlyAlertOnce(false)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)

        nm.notify(NOTIFICATION_ID_UPDATE, builder.build())
    }

    /**
     * Replaces the progress notification; a tap simply brings HomeActivity forward.
     */
    private fun showDownloadErrorNotification(context: Context) {
        ensureUpdateNotificationChannel(context)
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return

        val intent = Intent(context, HomeActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID_UPDATE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, CHANNEL_ID_UPDATE)
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setColor(ContextCompat.getColor(context, R.color.coral_accent))
            .setContentTitle("خطا در دانلود به‌روزرسانی")
            .setContentText("برای بررسی و تلاش مجدد لمس کنید")
            .setOngoing(false)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        nm.notify(NOTIFICATION_ID_UPDATE, builder.build())
    }

    /**
     * Public, so other code can also clear whichever update notification is showing.
     */
    fun cancelUpdateNotification(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        nm?.cancel(NOTIFICATION_ID_UPDATE)
    }

    /**
     * Maps each ASCII digit to the matching Persian digit and leaves other characters as they are:
     * 42 becomes "۴۲" and "12.5" becomes "۱۲.۵".
     */
    private fun toPersianDigits(text: Any): String {
        val s = text.toString()
        val persian = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
        val sb = StringBuilder(s.length)
        for (c in s) {
            if (c in '0'..'9') {
                sb.append(persian[c - '0'])
            } else {
                sb.append(c)
            }
        }
        return sb.toString()
    }
}
