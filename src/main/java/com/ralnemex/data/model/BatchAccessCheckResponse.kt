/*
 * Answer to a batch access check: the episodes that were allowed, how many were denied, and an
 * optional mode string.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class BatchAccessCheckResponse(
    @SerializedName("status") val status: String = "",
    @SerializedName("allowed_items") val allowedItems: List<BatchAccessEpisodeItem> = emptyList(),
    @SerializedName("denied_count") val deniedCount: Int = 0,
    @SerializedName("mode") val mode: String? = null
)
