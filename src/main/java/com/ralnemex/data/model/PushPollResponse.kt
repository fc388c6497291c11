package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

/**
 * Response for polling push notifications from server.
 */
data class PushPollResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("device_id")
    val deviceId: String? = null,
    @SerializedName("unread_count")
    val unreadCount: Int = 0,
    @SerializedName("pending")
    val pending: List<PushNotificationItem> = emptyList(),
    @SerializedName("notifications")
    val notifications: List<PushNotificationItem> = emptyList(),
    @SerializedName("session_revoked")
    val sessionRevoked: Boolean = false,
    @SerializedName("revoked_message")
    val revokedMessage: String? = null
)
