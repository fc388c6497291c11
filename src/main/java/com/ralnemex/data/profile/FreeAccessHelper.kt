/*
 * Asks the backend whether a non-premium user may perform a content action, and skips the network
 * entirely for premium profiles. Both methods read the stored profile and device identifier first,
 * then switch to the IO dispatcher for the request. Any unsuccessful response or exception becomes
 * a denial. verifyAccess answers one item with a Boolean, while verifyBatchDownloadAccess sends a
 * list of episodes as a series download check and returns the server's response object.
 */
package com.ralnemex.data.profile

import android.content.Context
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.BatchAccessCheckRequest
import com.ralnemex.data.model.BatchAccessCheckResponse
import com.ralnemex.data.model.BatchAccessEpisodeItem
import com.ralnemex.data.model.ContentAccessCheckRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FreeAccessHelper {

    suspend fun verifyAccess(
        context: Context,
        action: String,
        movieId: Int,
        mediaType: String,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
        fileId: String? = null,
        recordUsage: Boolean = true
    ): Boolean {
        val profile = UserProfileManager.getProfile(context)
        // Premium users return at once, so no request is sent and no usage is recorded for them.
        if (profile.isPremium) return true
        val deviceId = UserProfileManager.getDeviceIdentifier(context)

        return withContext(Dispatchers.IO) {
            try {
                val response = ApiClient.service.checkContentAccess(
                    ContentAccessCheckRequest(
                        action = action,
                        movieId = movieId,
                        mediaType = mediaType,
                        seasonNumber = seasonNumber,
                        episodeNumber = episodeNumber,
                        fileId = fileId,
                        username = profile.username,
                        phoneNumber = profile.phoneNumber.ifBlank { null },
                        deviceIdentifier = deviceId,
                        deviceModel = UserProfileManager.getDeviceModel(),
                        recordUsage = recordUsage
                    )
                )
                // Access needs both a success status and an explicit allowed == true, so a missing
                // body or a null field denies.
                response.isSuccessful && response.body()?.allowed == true
            } catch (e: Exception) {
                // A network or parsing failure denies access instead of propagating to the caller.
                false
            }
        }
    }

    suspend fun verifyBatchDownloadAccess(
        context: Context,
        movieId: Int,
        items: List<BatchAccessEpisodeItem>
    ): BatchAccessCheckResponse? {
        val profile = UserProfileManager.getProfile(context)
        if (profile.isPremium) {
            // For premium users the response is built locally and echoes every requested item back
            // with the fixed values shown, without contacting the server.
            return BatchAccessCheckResponse(
                "success",
                items,
                0,
                "premium"
            )
        }
        val deviceId = UserProfileManager.getDeviceIdentifier(context)

        return withContext(Dispatchers.IO) {
            try {
                val response = ApiClient.service.checkBatchAccess(
                    BatchAccessCheckRequest(
                        action = "download",
                        movieId = movieId,
                        mediaType = "series",
                        items = items,
                        username = profile.username,
                        phoneNumber = profile.phoneNumber.ifBlank { null },
                        deviceIdentifier = deviceId
                    )
                )
                // Null covers both an error status and a thrown exception, so callers cannot tell
                // the two apart.
                if (response.isSuccessful) response.body() else null
            } catch (e: Exception) {
                null
            }
        }
    }
}
