package com.ralnemex.notification

// Orders numeric id strings from highest to lowest; non-numeric ids count as 0
internal object IdDescendingComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        val ai = a.toIntOrNull() ?: 0
        val bi = b.toIntOrNull() ?: 0
        // Swapped operands give descending order; two non-numeric ids compare equal.
        return bi.compareTo(ai)
    }
}
