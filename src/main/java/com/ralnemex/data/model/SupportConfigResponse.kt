/*
 * Holds support contact settings parsed by Gson from snake_case keys.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property except status has a default, so Kotlin code can construct an instance from status
 * alone.
 */
data class SupportConfigResponse(
    @SerializedName("status") val status: String,
    @SerializedName("enabled") val enabled: Boolean = true,
    @SerializedName("telegram_id") val telegramId: String = "",
    @SerializedName("telegram_username") val telegramUsername: String = "",
    @SerializedName("telegram_url") val telegramUrl: String = "",
    @SerializedName("support_email") val supportEmail: String = "",
    @SerializedName("app_name") val appName: String = ""
)
