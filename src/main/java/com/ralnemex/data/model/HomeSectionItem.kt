/*
 * Carries one content section parsed from JSON, with each snake_case key bound to a property by
 * Gson's @SerializedName.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only id, title and sectionType lack defaults; Java serialization of an instance also writes the
 * MovieItem, CapsuleItem and CapsuleMoreChipConfig objects it holds.
 */
data class HomeSectionItem(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("badge_text") val badgeText: String? = null,
    @SerializedName("section_type") val sectionType: String,
    @SerializedName("genre_name") val genreName: String? = null,
    @SerializedName("country_name") val countryName: String? = null,
    @SerializedName("is_dubbed_only") val isDubbedOnly: Boolean = false,
    @SerializedName("media_type") val mediaType: String? = "all",
    @SerializedName("items") val items: List<MovieItem> = emptyList(),
    @SerializedName("capsules") val capsules: List<CapsuleItem>? = null,
    @SerializedName("more_chip") val moreChip: CapsuleMoreChipConfig? = null,
    // A local drawable for sections built in the app; never sent by the server.
    val imageRes: Int? = null
) : Serializable
