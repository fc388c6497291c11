/*
 * Schedules a pending-modal check 2.8 seconds later when a non-empty inbox list arrives while the
 * activity is resumed.
 */
package com.ralnemex.ui.home

import androidx.lifecycle.Lifecycle
import com.ralnemex.data.model.PushNotificationItem

suspend fun HomeActivity.collectInboxBadge(list: List<PushNotificationItem>) {
    if (list.isNotEmpty() && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
        schedulePendingModalCheck(delayMs = 2800L)
    }
}
