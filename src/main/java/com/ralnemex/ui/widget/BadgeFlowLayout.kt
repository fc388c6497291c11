/*
 * Arranges visible children left to right with density-scaled gaps, wrapping to a new row when the
 * next child would exceed the content width. onMeasure measures each child, groups the children
 * into the shared rows list, and derives this view's size. onLayout places the children from that
 * list, so it depends on a prior measure pass. Children are left-aligned in each row and centred
 * vertically within the row's height.
 */
package com.ralnemex.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max
import kotlin.math.min

class BadgeFlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Seven density units between neighbours in a row; at density 2.0 this is 14 px, and toInt
     * truncates fractions.
     */
    private val horizontalGapPx = (7f * resources.displayMetrics.density).toInt()
    private val verticalGapPx = (6f * resources.displayMetrics.density).toInt()
    /**
     * Rebuilt on each onMeasure and read by onLayout. GONE children never enter it.
     */
    private val rows = mutableListOf<Row>()

    /**
     * Width sums child widths plus the inner gaps, excluding padding; height is the tallest child
     * in the row.
     */
    private data class Row(
        val children: MutableList<View> = mutableListOf(),
        var width: Int = 0,
        var height: Int = 0
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mode = MeasureSpec.getMode(widthMeasureSpec)
        val size = MeasureSpec.getSize(widthMeasureSpec)
        // Under UNSPECIFIED nothing can exceed Int.MAX_VALUE, so all children stay in one row.
        // Otherwise this is the content width, floored at 0.
        val maxWidth = if (mode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else max(0, size - paddingLeft - paddingRight)
        rows.clear()

        var currentRow = Row()
        var usedWidth = 0

        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility == GONE) continue
            val params = child.layoutParams
            // A fixed width is capped at the content width, so a 300 px child in 200 px of content
            // is measured EXACTLY at 200.
            val childWidthSpec = if (params.width >= 0) {
                val width = if (maxWidth == Int.MAX_VALUE) params.width else minOf(params.width, maxWidth)
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
            } else {
                // MATCH_PARENT and WRAP_CONTENT are treated alike here: both may use up to the
                // content width.
                if (maxWidth == Int.MAX_VALUE) {
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                } else {
                    MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
                }
            }
            val childHeightSpec = if (params.height >= 0) {
                MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
            } else {
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            }
            child.measure(childWidthSpec, childHeightSpec)

            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            // For example, a row 100 px wide with a 14 px gap and a 50 px child gives 164.
            val nextWidth = if (currentRow.children.isEmpty()) childWidth else currentRow.width + horizontalGapPx + childWidth

            // A child is always added to an empty row, so a child wider than maxWidth gets a row
            // of its own instead of wrapping forever.
            if (currentRow.children.isNotEmpty() && nextWidth > maxWidth) {
                rows.add(currentRow)
                usedWidth = max(usedWidth, currentRow.width)
                currentRow = Row()
            }

            if (currentRow.children.isNotEmpty()) {
                currentRow.width += horizontalGapPx
            }
            currentRow.children.add(child)
            currentRow.width += childWidth
            currentRow.height = max(currentRow.height, childHeight)
        }

        if (currentRow.children.isNotEmpty()) {
            rows.add(currentRow)
            usedWidth = max(usedWidth, currentRow.width)
        }

        // For example, rows of 40 and 30 px with a 12 px row gap and 8 px top and bottom padding
        // give 98. Gaps go only between rows.
        var totalHeight = paddingTop + paddingBottom
        for (index in rows.indices) {
            totalHeight += rows[index].height
            if (index > 0) totalHeight += verticalGapPx
        }

        val measuredWidth = when (mode) {
            MeasureSpec.EXACTLY -> size
            // Under AT_MOST the view shrinks to the widest row plus padding, but never exceeds the
            // offered size.
            MeasureSpec.AT_MOST -> min(usedWidth + paddingLeft + paddingRight, size)
            else -> usedWidth + paddingLeft + paddingRight
        }
        // resolveSize still reconciles the computed height with the parent's spec, so under
        // EXACTLY or AT_MOST the rows may be clipped.
        setMeasuredDimension(
            resolveSize(measuredWidth, widthMeasureSpec),
            resolveSize(totalHeight, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var currentTop = paddingTop
        for (row in rows) {
            var currentLeft = paddingLeft
            for (child in row.children) {
                val childWidth = child.measuredWidth
                val childHeight = child.measuredHeight
                // Integer division centres each child; a 30 px child in a 40 px row sits 5 px
                // below the row top.
                val childTop = currentTop + ((row.height - childHeight) / 2)
                child.layout(currentLeft, childTop, currentLeft + childWidth, childTop + childHeight)
                currentLeft += childWidth + horizontalGapPx
            }
            // The gap added after the last row has no effect because no row follows it.
            currentTop += row.height + verticalGapPx
        }
    }
}
