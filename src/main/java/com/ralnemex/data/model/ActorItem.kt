package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A cast member; DetailActivity also builds name-only items from the plain cast list.
 */
data class ActorItem(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("name") val name: String = "",
    @SerializedName("movies_count") val moviesCount: Int? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null
) : Serializable {
    // Computed on every read from avatarUrl, resolved against the current base URL.
    val displayAvatar: String? get() = resolveMediaUrl(avatarUrl)
}
