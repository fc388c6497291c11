package com.ralnemex.ui.profile

import com.ralnemex.data.model.FreeVipTaskItem

// Orders unclaimed tasks before claimed ones
internal object FreeVipTaskClaimedComparator : Comparator<FreeVipTaskItem> {
    override fun compare(a: FreeVipTaskItem, b: FreeVipTaskItem): Int =
        compareValues(a.isClaimed, b.isClaimed)
}
