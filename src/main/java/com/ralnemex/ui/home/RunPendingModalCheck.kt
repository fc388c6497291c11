package com.ralnemex.ui.home

import androidx.lifecycle.Lifecycle
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.notification.AppNotificationManager
import com.ralnemex.util.AppDialog
import kotlinx.coroutines.delay

/**
 * Shows at most one push modal per session, after the optional delay.
 */
suspend fun HomeActivity.runPendingModalCheck(delayMs: Long = 0) {
    if (delayMs > 0) {
        delay(delayMs)
    }
    // Rechecked after the delay, since the activity may have paused or closed meanwhile.
    if (isFinishing || isDestroyed || isActivePushModalOpen || hasShownPushModalThisSession) {
        return
    }
    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
        return
    }

    // Skip while the referral prompt is still pending for a user with a real phone number
    val userProfile = UserProfileManager.getProfile(this@runPendingModalCheck)
    if (!UserProfileManager.hasPromptedReferral(this@runPendingModalCheck)) {
        if (!userProfile.phoneNumber.isBlank() &&
            userProfile.phoneNumber != "مهمان"
        ) {
            return
        }
    }

    // Retrieve inbox items from Inbox Flow
    val inbox = AppNotificationManager.inboxFlow.value
    // The first inbox item eligible for an in-app modal wins; none means no modal.
    val pushItem = inbox.firstOrNull { item ->
        AppNotificationManager.shouldShowInAppModal(this@runPendingModalCheck, item)
    } ?: return

    // Skip items that were already clicked
    if (AppNotificationManager.isClicked(this@runPendingModalCheck, pushItem.id)) {
        return
    }

    // Lock the modal active state in the session to prevent double-displaying
    hasShownPushModalThisSession = true
    isActivePushModalOpen = true
    // Flags are set before the dialog shows, so a later check returns early at the guard above.
    AppNotificationManager.markModalShown(this@runPendingModalCheck, pushItem.id)

    AppDialog.showPushAnnouncementModal(
        context = this@runPendingModalCheck,
        pushItem = pushItem,
        onActionClick = {
            isActivePushModalOpen = false
            handlePushItemAction(pushItem)
        },
        onDismissClick = {
            isActivePushModalOpen = false
        }
    )
}
