package com.ralnemex.ui.detail

/** Orders resolution labels from the highest rank to the lowest. */
internal class ResolutionRankComparator<T>
    : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // The arguments are swapped so that higher ranks sort first. Non-String elements throw
        // ClassCastException.
        val a: Int = DetailActivity.resolutionRank(o2 as String)
        val b: Int = DetailActivity.resolutionRank(o1 as String)
        return kotlin.comparisons.compareValues(a, b)
    }
}
