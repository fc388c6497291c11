/*
 * Holds the server's JSON reply to a content-access check, with Gson mapping each field by its
 * SerializedName key.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

/**
 * When the constructor is called without them, allowed and isPremium fall back to false and the
 * text fields to null.
 */
data class ContentAccessCheckResponse(
    @SerializedName("status") val status: String,
    @SerializedName("allowed") val allowed: Boolean = false,
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("is_premium") val isPremium: Boolean = false,
    @SerializedName("mode") val mode: String? = null,
    @SerializedName("content_key") val contentKey: String? = null,
    @SerializedName("error_code") val errorCode: String? = null,
    @SerializedName("message") val message: String? = null,
)
