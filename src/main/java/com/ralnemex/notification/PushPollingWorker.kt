/*
 * Polls for app notifications in the background through WorkManager, using one worker class that
 * three scheduling entry points enqueue under separate unique names. Every request needs a
 * connected network. When the worker runs, it does nothing for a logged-out user. Otherwise it
 * calls AppNotificationManager.ensureChannel and then pollAndDisplay. The scheduling methods log
 * and swallow their own exceptions, so callers never see a failure.
 */
package com.ralnemex.notification

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.ralnemex.data.profile.UserProfileManager
import java.util.concurrent.TimeUnit

class PushPollingWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * A user who is not logged in still counts as success, so no retry loop starts. Any exception
     * from the two notification calls returns retry, and WorkManager then runs the work again
     * later under its backoff rules.
     */
    override suspend fun doWork(): Result {
        return try {
            if (!UserProfileManager.isLoggedIn(applicationContext)) {
                Result.success()
            } else {
                // This runs before pollAndDisplay, so the channel setup is finished before
                // anything is polled or shown.
                AppNotificationManager.ensureChannel(applicationContext)
                AppNotificationManager.pollAndDisplay(applicationContext, true)
                Result.success()
            }
        } catch (e: Exception) {
            Log.d(TAG, "PushPollingWorker error: ${e.message}")
            Result.retry()
        }
    }

    companion object {
        private const val TAG = "PushPollingWorker"
        /**
         * Each path has its own unique name, so enqueueing one kind never replaces or blocks a
         * pending request of another kind.
         */
        private const val PERIODIC_WORK_NAME = "rostamfilm_push_polling_periodic"
        private const val IMMEDIATE_WORK_NAME = "rostamfilm_push_polling_now"
        private const val CATCHUP_WORK_NAME = "rostamfilm_push_polling_catchup"

        /**
         * Fifteen minutes is the shortest period WorkManager allows. KEEP leaves an existing
         * schedule in place, so calling this repeatedly does not restart the interval.
         */
        fun schedulePeriodicWork(context: Context) {
            try {
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

                val request = PeriodicWorkRequest.Builder(PushPollingWorker::class.java, 15L, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .build()

                WorkManager.getInstance(context.applicationContext).enqueueUniquePeriodicWork(
                    PERIODIC_WORK_NAME,
                    ExistingPeriodicWorkPolicy.KEEP,
                    request
                )
            } catch (e: Exception) {
                Log.w(TAG, "Failed scheduling periodic push polling: ${e.message}")
            }
        }

        /**
         * This returns early when the user is logged out. REPLACE cancels any pending catch-up, so
         * a burst of calls yields one run after the last call: with calls at t=0s and t=10s and
         * the default 20 seconds, a single run becomes eligible at about t=30s.
         */
        fun scheduleBackgroundCatchupWork(context: Context, delaySeconds: Long = 20L) {
            try {
                val appContext = context.applicationContext
                if (!UserProfileManager.isLoggedIn(appContext)) return

                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

                val request = OneTimeWorkRequest.Builder(PushPollingWorker::class.java)
                    .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .build()

                WorkManager.getInstance(appContext).enqueueUniqueWork(
                    CATCHUP_WORK_NAME,
                    ExistingWorkPolicy.REPLACE,
                    request
                )
            } catch (e: Exception) {
                Log.w(TAG, "Failed scheduling background catchup poll: ${e.message}")
            }
        }

        /**
         * There is no initial delay and no login check here, because doWork performs that check.
         * REPLACE drops an immediate request that has not yet finished in favour of this one.
         */
        fun triggerImmediateWork(context: Context) {
            try {
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

                val request = OneTimeWorkRequest.Builder(PushPollingWorker::class.java)
                    .setConstraints(constraints)
                    .build()

                WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
                    IMMEDIATE_WORK_NAME,
                    ExistingWorkPolicy.REPLACE,
                    request
                )
            } catch (e: Exception) {
                Log.w(TAG, "Failed enqueueing immediate push poll: ${e.message}")
            }
        }
    }
}
