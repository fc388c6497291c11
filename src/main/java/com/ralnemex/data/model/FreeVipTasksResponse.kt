/*
 * Wraps a task-list reply: a status string, a global enabled flag, optional user info and the
 * tasks, which default to an empty list.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FreeVipTasksResponse(
    @SerializedName("status") val status: String,
    @SerializedName("enabled") val enabled: Boolean = true,
    @SerializedName("user_info") val userInfo: FreeVipUserInfo? = null,
    @SerializedName("tasks") val tasks: List<FreeVipTaskItem> = emptyList()
) : Serializable
