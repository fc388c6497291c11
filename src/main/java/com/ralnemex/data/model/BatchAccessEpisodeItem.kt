/*
 * A season and episode number pair, both nullable, used in batch check requests and replies.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

data class BatchAccessEpisodeItem(
    @SerializedName("season_number") val seasonNumber: Int? = null,
    @SerializedName("episode_number") val episodeNumber: Int? = null
)
