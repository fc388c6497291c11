/*
 * Holds one capsule chip read from JSON by Gson: a required title and slug, plus an optional id,
 * kind, icon and accent color.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * When built in Kotlin without these arguments, type is "genre" and hasIcon is true.
 */
data class CapsuleItem(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String,
    @SerializedName("slug") val slug: String,
    @SerializedName("type") val type: String? = "genre",
    @SerializedName("has_icon") val hasIcon: Boolean = true,
    @SerializedName("icon_name") val iconName: String? = null,
    @SerializedName("icon_url") val iconUrl: String? = null,
    @SerializedName("accent_color") val accentColor: String? = null
) : Serializable
