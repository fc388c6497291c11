/*
 * The server's description of an app release: numeric code and name, whether the update is forced,
 * an optional change log, and the download mode and URL.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class AppVersionResponse(
    @SerializedName("version_code") val versionCode: Int = 0,
    @SerializedName("version_name") val versionName: String = "",
    @SerializedName("force_update") val forceUpdate: Boolean = false,
    @SerializedName("change_log") val changeLog: String? = null,
    @SerializedName("download_mode") val downloadMode: String? = null,
    @SerializedName("download_url") val downloadUrl: String = ""
)
