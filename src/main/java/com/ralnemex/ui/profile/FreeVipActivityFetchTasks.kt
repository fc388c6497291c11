/*
 * Fetches the free VIP task list and binds it. Offline fallback missions are rendered only while
 * no server data has been bound, so a failed refresh keeps earlier results on screen.
 */
package com.ralnemex.ui.profile

import android.view.View

internal suspend fun FreeVipActivity.fetchFreeVipTasks(localProfile: com.ralnemex.data.model.UserProfile) {
    try {
        val response = com.ralnemex.data.api.ApiClient.service.getFreeVipTasks(
            phoneNumber = localProfile.phoneNumber.takeIf { it.isNotBlank() },
            username    = localProfile.username
        )
        pbLoading.visibility = View.GONE
        hasLoadedOnce = true
        layoutTasksContainer.visibility = View.VISIBLE
        if (response.isSuccessful && response.body() != null) {
            // Once this is set, later failed fetches leave the bound data in place instead of
            // showing the fallback.
            hasBoundServerData = true
            bindData(response.body()!!)
        } else {
            if (!hasBoundServerData) {
                renderOfflineFallbackMissions()
            }
        }
    } catch (_: Exception) {
        pbLoading.visibility = View.GONE
        layoutTasksContainer.visibility = View.VISIBLE
        if (!hasBoundServerData) {
            renderOfflineFallbackMissions()
        }
    }
}
