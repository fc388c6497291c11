/*
 * Maps one quality entry read from JSON through Gson, holding its resolution, name, size and file
 * identifiers, and is Serializable so instances can travel through Java serialization.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Resolution is the only var field, so it can be set after parsing; number defaults to 1 when the
 * constructor is called from Kotlin without it.
 */
data class QualityItem(
    @SerializedName("number")
    val number: Int? = 1,

    @SerializedName("resolution")
    var resolution: String? = null,

    @SerializedName("name")
    val name: String,

    @SerializedName("size")
    val size: String,

    @SerializedName("file_id")
    val fileId: String,

    @SerializedName("file_name")
    val fileName: String,

    @SerializedName("extra_note")
    val extraNote: String? = null
) : Serializable
