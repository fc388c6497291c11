/*
 * Maps a chip's optional title, stroke style and accent color from JSON; built in Kotlin, it
 * defaults to a dashed stroke.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CapsuleMoreChipConfig(
    @SerializedName("title") val title: String? = null,
    @SerializedName("stroke_style") val strokeStyle: String? = "dashed",
    @SerializedName("accent_color") val accentColor: String? = "#4A5B78"
) : Serializable
