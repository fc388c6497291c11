package com.ralnemex.data.model

import java.util.concurrent.ConcurrentHashMap

/**
 * Lưu các id phim đã được đánh dấu là lồng tiếng (Dubbed)
 */
object DubbedStatusManager {
    private val dubbedIds = ConcurrentHashMap.newKeySet<Int>()

    /**
     * Ids of zero or below are never stored, so isDubbed reports false for them.
     */
    fun markDubbed(id: Int) {
        if (id > 0) dubbedIds.add(id)
    }

    fun isDubbed(id: Int): Boolean {
        return id > 0 && dubbedIds.contains(id)
    }
}
