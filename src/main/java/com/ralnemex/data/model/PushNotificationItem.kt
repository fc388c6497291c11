package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Model for push notification items.
 */
data class PushNotificationItem(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("notification_type")
    val notificationType: String = "announcement",
    @SerializedName("badge_text")
    val badgeText: String? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("target_audience")
    val targetAudience: String = "all",
    @SerializedName("action_type")
    val actionType: String = "none",
    @SerializedName("action_target")
    val actionTarget: String? = null,
    @SerializedName("action_label")
    val actionLabel: String? = null,
    @SerializedName("show_in_app_modal")
    val showInAppModal: Boolean = true,
    @SerializedName("is_active")
    val isActive: Boolean = true,
    @SerializedName("sent_at")
    val sentAt: String? = null,
    @SerializedName("expires_at")
    val expiresAt: String? = null,
    @SerializedName("is_delivered")
    val isDelivered: Boolean = false,
    @SerializedName("is_clicked")
    val isClicked: Boolean = false,
    @SerializedName("is_read")
    val isRead: Boolean = false
) : Serializable
