/*
 * Orders episodes by number; both arguments must be StructuredEpisode, because the unchecked casts
 * make compare throw for null or any other type.
 */
package com.ralnemex.ui.detail

import com.ralnemex.data.model.StructuredEpisode

// ─────────────────────────────────────────────────────────────────────────────
// Number-Based Sort Comparator for Episodes
// ─────────────────────────────────────────────────────────────────────────────

class EpisodeNumberComparator : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        val ep1 = o1 as StructuredEpisode
        val ep2 = o2 as StructuredEpisode
        return compareValues(ep1.number, ep2.number)
    }
}
