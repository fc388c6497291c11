/*
 * Keeps the app's push-notification state and delivery in one process-wide object. A realtime
 * stream coroutine runs on a shared IO scope, and its loop can be woken through a conflated
 * channel. Unread count and inbox are published as state flows, and ids of shown, clicked and
 * delivered notifications are kept in shared preferences. Tray notifications carry push extras in
 * a PendingIntent that opens HomeActivity. Those extras are later checked, copied or cleared, and
 * then routed through executePushNavigation, which acks the click before opening a screen. A
 * logged-in profile is required before streaming, and ensureChannel runs before anything is
 * posted.
 */
package com.ralnemex.notification

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.PushAckRequest
import com.ralnemex.data.model.PushNotificationItem
import com.ralnemex.data.model.PushPollResponse
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.ui.actors.ActorsActivity
import com.ralnemex.ui.archive.ArchiveActivity
import com.ralnemex.ui.detail.DetailActivity
import com.ralnemex.ui.history.WatchHistoryActivity
import com.ralnemex.ui.home.HomeActivity
import com.ralnemex.ui.profile.EditProfileActivity
import com.ralnemex.ui.profile.FreeVipActivity
import com.ralnemex.ui.search.SearchActivity
import com.ralnemex.ui.subscription.SubscriptionActivity
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Call

/**
 * A singleton, so the scope, flows, stream job and observer flag are shared by every caller,
 * whether an activity or background code.
 */
object AppNotificationManager {

    private const val TAG = "AppNotificationMgr"
    /**
     * Every preference helper here uses this file name, so renaming it leaves stored ids and the
     * first-launch time behind.
     */
    private const val PREFS_NAME = "rostamfilm_push_prefs"

    /**
     * Keys for three string sets of notification ids, each capped at 200 entries by addIdToSet.
     */
    private const val KEY_SHOWN_MODAL_IDS = "shown_modal_ids"
    private const val KEY_CLICKED_IDS = "clicked_ids"
    private const val KEY_DELIVERED_IDS = "delivered_ids"
    /**
     * Written once on first read, then used as the cutoff in shouldShowInAppModal.
     */
    private const val KEY_FIRST_LAUNCH_TIME_MS = "first_launch_time_ms"
    private const val KEY_ASKED_PERMISSION = "asked_notif_permission"

    /**
     * The same id is used both to create the channel and in every tray builder, so the two must
     * stay equal or posted notifications have no channel to land in.
     */
    const val CHANNEL_ID = "rostamfilm_push_channel"
    
    /**
     * Keys written by showTrayNotification and read, copied or cleared by hasPushExtras,
     * copyPushExtras and clearPushExtras; a new key must be added to all of them.
     */
    const val EXTRA_PUSH_ID = "EXTRA_PUSH_ID"
    const val EXTRA_PUSH_ACTION_TYPE = "EXTRA_PUSH_ACTION_TYPE"
    const val EXTRA_PUSH_ACTION_TARGET = "EXTRA_PUSH_ACTION_TARGET"
    const val EXTRA_PUSH_TITLE = "EXTRA_PUSH_TITLE"
    const val EXTRA_PUSH_MESSAGE = "EXTRA_PUSH_MESSAGE"
    const val EXTRA_PUSH_FROM_TRAY = "EXTRA_PUSH_FROM_TRAY"
    const val EXTRA_TARGET_DOCK_TAB = "EXTRA_TARGET_DOCK_TAB"

    /**
     * An older channel and notification that ensureChannel cancels and deletes on every call.
     */
    private const val LEGACY_SERVICE_CHANNEL_ID = "rostamfilm_realtime_sync_channel"
    private const val LEGACY_SERVICE_NOTIFICATION_ID = 9001

    /**
     * SupervisorJob keeps one failing launch, such as a poll, registration or ack, from cancelling
     * the scope and its other children; nothing here cancels the scope itself.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    internal val pollMutex = Mutex()
    /**
     * CONFLATED holds at most one pending Unit, so repeated wake requests before the loop reads
     * collapse into one, and trySend never suspends.
     */
    internal val streamWakeChannel = Channel<Unit>(Channel.CONFLATED)

    /**
     * The mutable backing flows are internal so code in this module can update them, while outside
     * callers only get the read-only views below.
     */
    internal val _unreadCountFlow = MutableStateFlow(0)
    val unreadCountFlow: StateFlow<Int> = _unreadCountFlow

    internal val _inboxFlow = MutableStateFlow<List<PushNotificationItem>>(emptyList())
    val inboxFlow: StateFlow<List<PushNotificationItem>> = _inboxFlow

    @Volatile
    private var streamJob: Job? = null
    @Volatile
    internal var activeSseCall: Call? = null
    @Volatile
    private var isNetworkObserverRegistered: Boolean = false

    /**
     * Below Android O there are no channels, so nothing is done. Each call on O+ first removes the
     * legacy service notification and channel and ignores any error, then creates the push channel
     * only if it is missing.
     */
    fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        try {
            manager.cancel(LEGACY_SERVICE_NOTIFICATION_ID)
            manager.deleteNotificationChannel(LEGACY_SERVICE_CHANNEL_ID)
        } catch (_: Exception) {
            // ignore
        }
        // Because of this early return, the settings below apply only when the channel is first
        // created; changing importance or lights here does not affect devices that already have
        // it.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            "اطلاعیه‌ها، تخفیف‌ها و آثار جدید",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "اعلانات ویژه، کدهای تخفیف اشتراک و پیشنهاد فیلم و سریال"
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            setShowBadge(true)
            enableLights(true)
            lightColor = ContextCompat.getColor(context, R.color.coral_accent)
            enableVibration(true)
        }
        manager.createNotificationChannel(channel)
    }

    /**
     * Double-checked: the unlocked check is a fast path, and the recheck inside the lock stops two
     * threads from registering two callbacks. The flag is set only after registration succeeds, so
     * a thrown exception leaves it false and a later call retries.
     */
    private fun registerNetworkObserverOnce(context: Context) {
        if (isNetworkObserverRegistered) return
        val appCtx = context.applicationContext
        synchronized(this) {
            if (isNetworkObserverRegistered) return
            try {
                val connectivityManager = appCtx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    ?: return
                val request = NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build()
                // The callback is registered with the application context, so it does not hold an
                // activity, and nothing here unregisters it.
                connectivityManager.registerNetworkCallback(request, NetworkWakeCallback())
                isNetworkObserverRegistered = true
            } catch (e: Exception) {
                Log.d(TAG, "NetworkCallback skipped: ${e.message}")
            }
        }
    }

    /**
     * The user identifier falls back to the device id when the username is null or blank, and the
     * phone number is left out when it is blank or equals one fixed literal. Example: device id
     * "abc", no username, no phone, missing versionName gives
     * "api/notifications/stream?device_id=abc&user_identifier=abc&app_version=1.0.0".
     */
    internal fun buildStreamRelativeUrl(appCtx: Context): String {
        val deviceId = UserProfileManager.getDeviceIdentifier(appCtx)
        val profile = UserProfileManager.getProfile(appCtx)
        val userIdentifier = profile.username?.takeIf { !it.isNullOrBlank() } ?: deviceId
        val phoneNumber = profile.phoneNumber?.takeIf { !it.isNullOrBlank() && it != "مهمان" } ?: ""
        val appVersion = getAppVersionName(appCtx)

        return buildString {
            append("api/notifications/stream?device_id=")
            append(encodeQueryValue(deviceId))
            append("&user_identifier=")
            append(encodeQueryValue(userIdentifier))
            if (phoneNumber.isNotBlank()) {
                append("&phone_number=")
                append(encodeQueryValue(phoneNumber))
            }
            append("&app_version=")
            append(encodeQueryValue(appVersion))
        }
    }

    /**
     * Form-style encoding: a space becomes '+' and '&' becomes "%26", so "a b&c" is sent as
     * "a+b%26c".
     */
    private fun encodeQueryValue(raw: String): String {
        return URLEncoder.encode(raw, "UTF-8")
    }

    /**
     * Logging out makes this call a stop. Otherwise it registers the network observer once and
     * then, under the lock, either wakes the running loop or launches a new one, so two concurrent
     * callers cannot start two loops.
     */
    fun startRealtimeStream(context: Context) {
        val appCtx = context.applicationContext
        ensureChannel(appCtx)
        if (!UserProfileManager.isLoggedIn(appCtx)) {
            stopRealtimeStream()
            return
        }
        registerNetworkObserverOnce(appCtx)
        synchronized(this) {
            // A job that has finished or been cancelled fails this check and is replaced by a
            // fresh launch.
            if (streamJob != null && streamJob?.isActive == true) {
                streamWakeChannel.trySend(Unit)
                return
            }
            streamJob = ioScope.launch {
                realtimeStreamLoop(this, appCtx)
            }
        }
    }

    /**
     * The HTTP call is cancelled before the job because cancelling the coroutine alone would not
     * interrupt a thread blocked reading the stream body.
     */
    fun stopRealtimeStream() {
        try {
            activeSseCall?.cancel()
        } catch (_: Exception) {
            // ignore
        }
        activeSseCall = null
        streamJob?.cancel()
        streamJob = null
    }

    /**
     * The POST_NOTIFICATIONS runtime permission exists only from API 33, so older versions are
     * treated as granted.
     */
    fun hasNotificationPermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    // ====== Preferences Helpers ======

    internal fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Only records whether the permission prompt was shown; it says nothing about whether
     * permission was granted, and it defaults to false.
     */
    fun hasAskedPermission(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_ASKED_PERMISSION, false)
    }

    fun setAskedPermission(context: Context, asked: Boolean = true) {
        getPrefs(context).edit().putBoolean(KEY_ASKED_PERMISSION, asked).apply()
    }

    /**
     * Falls back to "1.0.0" when versionName is null or the lookup throws; the value ends up in
     * the stream URL.
     */
    fun getAppVersionName(context: Context): String {
        return try {
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            pi.versionName ?: "1.0.0"
        } catch (_: Exception) {
            "1.0.0"
        }
    }

    /**
     * Resolve a possibly-relative or localhost-pointing URL to a fully qualified URL
     * based on the current API base URL.
     */
    fun resolveImageUrl(rawUrl: String?): String? {
        // Blank or null input gives null. A leading '/' is appended to the base with its trailing
        // slashes trimmed, so base "X/" and "/img/a.jpg" give "X/img/a.jpg". The two loopback
        // prefixes on port 5000 are swapped for the base, and any other URL is returned unchanged.
        val url = rawUrl?.trim()
        if (url.isNullOrBlank()) return null
        val base = ApiClient.getCurrentBaseUrl().trimEnd('/')
        return when {
            url.startsWith("/") -> "$base$url"
            url.startsWith("http://127.0.0.1:5000") -> url.replaceFirst("http://127.0.0.1:5000", base)
            url.startsWith("http://localhost:5000") -> url.replaceFirst("http://localhost:5000", base)
            else -> url
        }
    }

    // ====== Modal & Clicked IDs History Helpers ======

    internal fun getIdSet(context: Context, key: String): MutableSet<String> {
        // A mutable copy is returned because the set from getStringSet must not be modified in
        // place, and callers here add to it.
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val savedSet = prefs.getStringSet(key, emptySet()) ?: emptySet()
        return savedSet.toMutableSet()
    }

    /**
     * The set is read, the id added and the result written back. Beyond 200 entries, only the 200
     * numerically highest are kept: stored ids 1..200 plus 201 keep 2..201 and drop 1. An id lower
     * than all 200 stored ones is dropped straight away.
     */
    internal fun addIdToSet(context: Context, key: String, id: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val idsSet = getIdSet(context, key)
        idsSet.add(id.toString())
        
        // Keep only the 200 highest IDs
        val finalSet = if (idsSet.size > 200) {
            idsSet.sortedWith(compareByDescending { it.toIntOrNull() ?: 0 }).take(200).toSet()
        } else {
            idsSet
        }
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so
        // the next getIdSet sees the new set.
        prefs.edit().putStringSet(key, finalSet).apply()
    }

    fun isModalShown(context: Context, notifId: Int): Boolean {
        return getIdSet(context, KEY_SHOWN_MODAL_IDS).contains(notifId.toString())
    }

    fun markModalShown(context: Context, notifId: Int) {
        addIdToSet(context, KEY_SHOWN_MODAL_IDS, notifId)
    }

    fun isClicked(context: Context, notifId: Int): Boolean {
        return getIdSet(context, KEY_CLICKED_IDS).contains(notifId.toString())
    }

    /**
     * A stored 0 counts as unset, so the first call stores the current time and later calls return
     * that value.
     */
    fun getFirstLaunchTimeMs(context: Context): Long {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        var timeMs = prefs.getLong(KEY_FIRST_LAUNCH_TIME_MS, 0L)
        if (timeMs == 0L) {
            timeMs = System.currentTimeMillis()
            prefs.edit().putLong(KEY_FIRST_LAUNCH_TIME_MS, timeMs).apply()
        }
        return timeMs
    }

    internal fun parseDateToEpochMs(dateStr: String?): Long? {
        if (dateStr.isNullOrBlank()) return null
        return try {
            // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
            // The text is read as UTC, and parse(String) stops after the pattern, so trailing
            // fractional seconds or a zone suffix are ignored.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            sdf.parse(dateStr)?.time
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Returns TRUE if the notification was not sent more than 5 minutes before the app's first launch
     * and has NOT been shown/clicked before.
     */
    fun shouldShowInAppModal(context: Context, item: PushNotificationItem): Boolean {
        // Server flags are checked first, then local history; an id in either the shown set or the
        // clicked set blocks the modal.
        if (!item.showInAppModal || !item.isActive || item.isClicked) return false
        if (isModalShown(context, item.id) || isClicked(context, item.id)) return false

        val itemTimeMs = parseDateToEpochMs(item.sentAt)
        val installMs = getFirstLaunchTimeMs(context)

        // If sent before the first launch minus a 5-minute grace period, ignore it completely
        if (itemTimeMs != null && itemTimeMs < (installMs - 5 * 60 * 1000L)) {
            return false
        }

        return true
    }

    // ====== API Client Actions ======

    fun triggerPollAsync(context: Context, postTrayNotifications: Boolean = true) {
        // Fire-and-forget on the shared scope: the caller gets no result or error. The application
        // context keeps the coroutine from holding an activity.
        val appCtx = context.applicationContext
        ioScope.launch {
            triggerPollBody(appCtx, postTrayNotifications)
        }
    }

    fun registerDeviceAsync(context: Context) {
        // Registration runs in the background with the application context, and its outcome is not
        // returned to the caller.
        val appCtx = context.applicationContext
        ioScope.launch {
            registerDeviceWithServer(appCtx)
        }
    }

    /**
     * Returns null when logged out, on a failed poll or after a session revocation.
     */
    suspend fun pollAndDisplay(
        context: Context,
        postTrayNotifications: Boolean = true
    ): PushPollResponse? = withContext(Dispatchers.IO) {
        // A logged-out user gets empty flows and no network call.
        if (!UserProfileManager.isLoggedIn(context.applicationContext)) {
            _unreadCountFlow.value = 0
            _inboxFlow.value = emptyList()
            return@withContext null
        }
        // Already on Dispatchers.IO through withContext, so main-thread callers can suspend on it;
        // pollAndDisplayBody's result is returned unchanged.
        pollAndDisplayBody(context, postTrayNotifications)
    }

    internal fun showTrayNotification(context: Context, item: PushNotificationItem): Boolean {
        // Without the runtime permission nothing is built and false is returned, so the caller can
        // tell the notification was not posted.
        if (!hasNotificationPermission(context)) return false

        ensureChannel(context)
        val openIntent = Intent(context, HomeActivity::class.java).apply {
            // NEW_TASK is needed because the context may not be an activity, and CLEAR_TOP with
            // SINGLE_TOP reuses an existing HomeActivity so it receives the intent through
            // onNewIntent.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(EXTRA_PUSH_FROM_TRAY, true)
            putExtra(EXTRA_PUSH_ID, item.id)
            putExtra(EXTRA_PUSH_ACTION_TYPE, item.actionType)
            putExtra(EXTRA_PUSH_ACTION_TARGET, item.actionTarget)
            putExtra(EXTRA_PUSH_TITLE, item.title)
            putExtra(EXTRA_PUSH_MESSAGE, item.message)
        }

        // Request code and notification id are both item.id + 10_000 (id 7 gives 10007), so each
        // push has its own PendingIntent. UPDATE_CURRENT refreshes the extras when the same id is
        // re-posted, and ackClickedAsync cancels with the same offset.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val pending = PendingIntent.getActivity(
            context,
            item.id + 10_000,
            openIntent,
            flags
        )

        // Unknown or null types get the same colour as "discount".
        val importanceColor = when (item.notificationType) {
            "discount" -> ContextCompat.getColor(context, R.color.coral_accent)
            "new_release" -> ContextCompat.getColor(context, R.color.star_gold)
            "update" -> ContextCompat.getColor(context, R.color.emerald_accent)
            else -> ContextCompat.getColor(context, R.color.coral_accent)
        }

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setColor(importanceColor)
            .setContentTitle(item.title)
            .setContentText(item.message)
            .setTicker(item.title)
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            .setAutoCancel(true)
            .setOnlyAlertOnce(false)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(if (item.notificationType == "discount") NotificationCompat.CATEGORY_PROMO else NotificationCompat.CATEGORY_MESSAGE)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setContentIntent(pending)

        if (!item.badgeText.isNullOrBlank()) {
            builder.setSubText(item.badgeText)
        }

        // Blocks the calling thread for up to 8 seconds while the image loads, so this method must
        // run off the main thread.
        val bitmap = loadBitmapSafely(context, item.imageUrl)
        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
            // bigLargeIcon(null) hides the large icon when the notification is expanded, so the
            // image is not shown twice; the cast picks the Bitmap overload.
            val style = NotificationCompat.BigPictureStyle()
                .bigPicture(bitmap)
                .bigLargeIcon(null as Bitmap?)
                .setSummaryText(item.message)
            builder.setStyle(style)
        } else {
            val style = NotificationCompat.BigTextStyle()
                .bigText(item.message)
            builder.setStyle(style)
        }

        // Add Call to Action button in tray if applicable
        if (item.actionType != "none" && !item.actionTarget.isNullOrBlank()) {
            val ctaLabel = item.actionLabel?.takeIf { it.isNotBlank() } ?: defaultActionLabel(item.actionType, item.actionTarget)
            builder.addAction(
                0,
                ctaLabel,
                pending
            )
        }

        return try {
            NotificationManagerCompat.from(context).notify(item.id + 10_000, builder.build())
            true
        } catch (e: SecurityException) {
            Log.w(TAG, "Missing notification permission: ${e.message}")
            false
        } catch (e: Exception) {
            Log.w(TAG, "Failed posting notification: ${e.message}")
            false
        }
    }

    /**
     * Loads image bitmap with an 8-second timeout; returns null on any failure.
     */
    private fun loadBitmapSafely(context: Context, rawUrl: String?): Bitmap? {
        val resolvedUrl = resolveImageUrl(rawUrl) ?: return null
        // runCatching turns a timeout, load failure or interruption into null, so the caller falls
        // back to BigTextStyle.
        return runCatching {
            Glide.with(context.applicationContext)
                .asBitmap()
                .load(resolvedUrl)
                .submit()
                .get(8, TimeUnit.SECONDS)
        }.getOrNull()
    }

    /**
     * Reports a notification event to the backend.
     */
    internal suspend fun sendAck(
        context: Context,
        deviceId: String?,
        userIdentifier: String?,
        id: Int,
        event: String
    ) {
        // Failures are only logged, so callers carry on as if the ack was sent and nothing retries
        // here.
        try {
            ApiClient.service.ackPushNotification(
                id,
                PushAckRequest(
                    deviceId = deviceId,
                    userIdentifier = userIdentifier,
                    event = event
                )
            )
        } catch (e: Exception) {
            Log.d(TAG, "Ack ($event) failed for #$id: ${e.message}")
        }
    }

    /**
     * Call instantly when user taps or interacts with the notification or opens the screen.
     */
    fun ackClickedAsync(context: Context, notifId: Int, cancelTray: Boolean = false) {
        // Non-positive ids are ignored, matching the -1 default and the > 0 test in hasPushExtras.
        if (notifId <= 0) return
        val appCtx = context.applicationContext
        
        // Save click state in prefs
        addIdToSet(appCtx, KEY_CLICKED_IDS, notifId)
        addIdToSet(appCtx, KEY_DELIVERED_IDS, notifId)
        addIdToSet(appCtx, KEY_SHOWN_MODAL_IDS, notifId)

        // Mark the item as clicked in the inbox
        val currentList = _inboxFlow.value.map {
            if (it.id == notifId) it.copy(isClicked = true, isRead = true) else it
        }
        _inboxFlow.value = currentList
        // Unread means not clicked, recomputed over the whole list, so an id missing from the
        // inbox leaves the count unchanged.
        _unreadCountFlow.value = currentList.count { !it.isClicked }

        if (cancelTray) {
            try {
                // Uses the same +10_000 offset that showTrayNotification posted with.
                NotificationManagerCompat.from(appCtx).cancel(notifId + 10_000)
            } catch (_: Exception) {
                // ignore
            }
        }

        // The server ack runs after the local updates, so the UI does not wait on the network.
        ioScope.launch {
            ackClicked(appCtx, notifId)
        }
    }

    fun hasPushExtras(intent: Intent?): Boolean {
        if (intent == null) return false
        // Any one of the three markers is enough: the tray flag, a positive id, or a non-blank
        // dock tab.
        return intent.getBooleanExtra(EXTRA_PUSH_FROM_TRAY, false) ||
            intent.getIntExtra(EXTRA_PUSH_ID, -1) > 0 ||
            !intent.getStringExtra(EXTRA_TARGET_DOCK_TAB).isNullOrBlank()
    }

    fun copyPushExtras(from: Intent?, to: Intent) {
        if (from == null) return
        // The boolean and int extras are copied only when present, because getBooleanExtra and
        // getIntExtra return defaults otherwise; copying an absent id would write -1 into the
        // target intent.
        if (from.hasExtra(EXTRA_PUSH_FROM_TRAY)) {
            to.putExtra(EXTRA_PUSH_FROM_TRAY, from.getBooleanExtra(EXTRA_PUSH_FROM_TRAY, false))
        }
        if (from.hasExtra(EXTRA_PUSH_ID)) {
            to.putExtra(EXTRA_PUSH_ID, from.getIntExtra(EXTRA_PUSH_ID, -1))
        }
        from.getStringExtra(EXTRA_PUSH_ACTION_TYPE)?.let {
            to.putExtra(EXTRA_PUSH_ACTION_TYPE, it)
        }
        from.getStringExtra(EXTRA_PUSH_ACTION_TARGET)?.let {
            to.putExtra(EXTRA_PUSH_ACTION_TARGET, it)
        }
        from.getStringExtra(EXTRA_PUSH_TITLE)?.let {
            to.putExtra(EXTRA_PUSH_TITLE, it)
        }
        from.getStringExtra(EXTRA_PUSH_MESSAGE)?.let {
            to.putExtra(EXTRA_PUSH_MESSAGE, it)
        }
        from.getStringExtra(EXTRA_TARGET_DOCK_TAB)?.let {
            to.putExtra(EXTRA_TARGET_DOCK_TAB, it)
        }
    }

    fun clearPushExtras(intent: Intent?) {
        if (intent == null) return
        // After these removals hasPushExtras returns false for this intent, so a later read of the
        // same intent does not act on the push again.
        intent.removeExtra(EXTRA_PUSH_FROM_TRAY)
        intent.removeExtra(EXTRA_PUSH_ID)
        intent.removeExtra(EXTRA_PUSH_ACTION_TYPE)
        intent.removeExtra(EXTRA_PUSH_ACTION_TARGET)
        intent.removeExtra(EXTRA_PUSH_TITLE)
        intent.removeExtra(EXTRA_PUSH_MESSAGE)
        intent.removeExtra(EXTRA_TARGET_DOCK_TAB)
    }

    fun defaultActionLabel(actionType: String?, actionTarget: String?): String {
        // "profile" and "edit_profile" share a label, an unknown screen target gets a generic
        // label, and any other or null action type gets the fallback.
        return when (actionType) {
            "app_screen" -> when (actionTarget) {
                "search" -> "باز کردن جستجو"
                "profile" -> "مشاهده پروفایل"
                "edit_profile" -> "مشاهده پروفایل"
                "subscription" -> "مشاهده و خرید اشتراک"
                "history" -> "تاریخچه تماشا"
                "downloads" -> "مشاهده دانلودها"
                "bookmarks" -> "لیست نشان‌شده‌ها"
                "top250" -> "مشاهده ۲۵۰ عنوان برتر"
                "actors" -> "بخش بازیگران"
                "free_vip" -> "دریافت اشتراک رایگان"
                else -> "ورود به بخش مربوطه"
            }
            "external_url" -> "باز کردن لینک"
            "movie_detail" -> "تماشا و جزئیات اثر"
            else -> "متوجه شدم"
        }
    }

    fun typeLabel(notificationType: String?): String {
        // Types other than the three listed, including null, get the default label.
        return when (notificationType) {
            "discount" -> "تخفیف و پیشنهاد ویژه"
            "new_release" -> "پیشنهاد فیلم و سریال"
            "update" -> "بروزرسانی اپلیکیشن"
            else -> "اطلاعیه رسمی"
        }
    }

    fun executePushNavigation(
        activity: Activity,
        notifId: Int?,
        actionType: String?,
        actionTarget: String?,
        cancelTray: Boolean = false,
        onSelectDockTab: ((String) -> Unit)? = null
    ) {
        // The click is acked before routing, and only for a positive id; tray cancellation is left
        // to ackClickedAsync.
        notifId?.takeIf { it > 0 }?.let { id ->
            ackClickedAsync(activity, id, cancelTray)
        }

        // With a callback, the caller switches the tab in place; without one, HomeActivity is
        // brought to the front with EXTRA_TARGET_DOCK_TAB for it to read.
        fun openDockTab(tab: String) {
            if (onSelectDockTab != null) {
                onSelectDockTab.invoke(tab)
            } else {
                val intent = Intent(activity, HomeActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    putExtra(EXTRA_TARGET_DOCK_TAB, tab)
                }
                activity.startActivity(intent)
            }
        }

        // Action types other than these three, including "none" and null, open nothing beyond the
        // ack above.
        when (actionType) {
            "app_screen" -> {
                // The target is trimmed and null becomes "", which falls through to the else
                // branch.
                when (actionTarget?.trim().orEmpty()) {
                    "search" -> activity.startActivity(Intent(activity, SearchActivity::class.java))
                    "actors" -> activity.startActivity(Intent(activity, ActorsActivity::class.java))
                    "free_vip" -> activity.startActivity(Intent(activity, FreeVipActivity::class.java))
                    "history" -> activity.startActivity(Intent(activity, WatchHistoryActivity::class.java))
                    "edit_profile" -> activity.startActivity(Intent(activity, EditProfileActivity::class.java))
                    "downloads" -> openDockTab("downloads")
                    "bookmarks" -> openDockTab("bookmarks")
                    "profile" -> openDockTab("profile")
                    "home" -> openDockTab("home")
                    "subscription" -> activity.startActivity(Intent(activity, SubscriptionActivity::class.java))
                    "top250" -> {
                        val intent = Intent(activity, ArchiveActivity::class.java).apply {
                            putExtra("EXTRA_ARCHIVE_TITLE", "۲۵۰ عنوان برتر IMDb")
                            putExtra("EXTRA_ARCHIVE_TYPE", "movie")
                            putExtra("EXTRA_ARCHIVE_GENRE", "250 برتر تاریخ")
                            putExtra("EXTRA_ARCHIVE_SORT", "rating")
                            putExtra("EXTRA_IS_TOP_250", true)
                        }
                        activity.startActivity(intent)
                    }
                    "archive_series" -> {
                        val intent = Intent(activity, ArchiveActivity::class.java).apply {
                            putExtra("EXTRA_ARCHIVE_TITLE", "سریال‌ها")
                            putExtra("EXTRA_ARCHIVE_TYPE", "series")
                            putExtra("EXTRA_ARCHIVE_SORT", "newest")
                        }
                        activity.startActivity(intent)
                    }
                    "archive_movie" -> {
                        val intent = Intent(activity, ArchiveActivity::class.java).apply {
                            putExtra("EXTRA_ARCHIVE_TITLE", "فیلم‌های سینمایی")
                            putExtra("EXTRA_ARCHIVE_TYPE", "movie")
                            putExtra("EXTRA_ARCHIVE_SORT", "newest")
                        }
                        activity.startActivity(intent)
                    }
                    "archive_anime" -> {
                        val intent = Intent(activity, ArchiveActivity::class.java).apply {
                            putExtra("EXTRA_ARCHIVE_TITLE", "انیمه و انیمیشن")
                            putExtra("EXTRA_ARCHIVE_TYPE", "anime")
                            putExtra("EXTRA_ARCHIVE_GENRE", "انیمه")
                            putExtra("EXTRA_ARCHIVE_SORT", "newest")
                        }
                        activity.startActivity(intent)
                    }
                    "archive_dubbed" -> {
                        val intent = Intent(activity, ArchiveActivity::class.java).apply {
                            putExtra("EXTRA_ARCHIVE_TITLE", "عناوین دوبله فارسی")
                            putExtra("EXTRA_ARCHIVE_TYPE", "all")
                            putExtra("EXTRA_ARCHIVE_AUDIO", "dubbed")
                            putExtra("EXTRA_ARCHIVE_SORT", "newest")
                        }
                        activity.startActivity(intent)
                    }
                    else -> {
                        // A blank or unknown target only selects the home tab when a callback is
                        // given; without one, nothing opens.
                        onSelectDockTab?.invoke("home")
                    }
                }
            }
            "movie_detail" -> {
                // A non-numeric or non-positive target opens nothing, and the id is passed under
                // two extra names.
                val movieId = actionTarget?.trim()?.toIntOrNull()
                if (movieId != null && movieId > 0) {
                    val intent = Intent(activity, DetailActivity::class.java).apply {
                        putExtra("EXTRA_MOVIE_ID", movieId)
                        putExtra("MOVIE_ID", movieId)
                    }
                    activity.startActivity(intent)
                }
            }
            "external_url" -> {
                val rawUrl = actionTarget?.trim().orEmpty()
                if (rawUrl.isNotBlank()) {
                    val safeUrl = if (!rawUrl.startsWith("http://") && !rawUrl.startsWith("https://") && !rawUrl.startsWith("tg://")) {
                        "https://$rawUrl"
                    } else {
                        rawUrl
                    }
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(safeUrl))
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        Toast.makeText(
                            activity,
                            "برنامه یا مرورگر مناسب برای باز کردن لینک یافت نشد",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }
}
