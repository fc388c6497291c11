/*
 * Gson-mapped slider settings; every field has a default, so a missing key yields true, true or 5
 * seconds.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SliderConfigItem(
    @SerializedName("enabled") val enabled: Boolean = true,
    @SerializedName("auto_slide") val autoSlide: Boolean = true,
    @SerializedName("interval_seconds") val intervalSeconds: Int = 5
) : Serializable
