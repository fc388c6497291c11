/*
 * Keeps the wheel position as one pixel offset that drawing, touch and selection all read. A drag
 * changes the offset directly, while a fling or a tap starts an OverScroller, and computeScroll
 * copies the scroller's position into the offset on each frame. When an animation ends,
 * settlePending makes computeScroll call settle once. settle either starts a short snap to the
 * nearest row or, when already within 1px of it, fixes the offset there and records the row.
 * setSelectedPosition jumps straight to a row without animating.
 */
package com.ralnemex.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Vertical wheel of text rows. The row under the centre line is the selection; a drag or fling
 * ends snapped to a row, and only a selection made by the user is reported to the listener.
 */
class WheelPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private var items: List<String> = emptyList()
    /**
     * Last settled row. settle compares against it, so the listener fires only when the row
     * changes; setSelectedPosition writes it directly, so it never fires the listener.
     */
    private var selectedIndex = 0
    private var listener: ((Int, String) -> Unit)? = null

    /**
     * 40dp in pixels, so at density 1.33 it is 53.2px and row offsets can be fractional.
     */
    private val rowHeight = 40f * resources.displayMetrics.density
    /**
     * Used only by onMeasure for the preferred height.
     */
    private val visibleRows = 5
    /** Scroll offset in px; row i sits on the centre line when offset == i * rowHeight. */
    private var offset = 0f
    /**
     * Set whenever a scroller animation starts, and cleared by touch-down and by
     * setSelectedPosition, so an interrupted animation never selects a row.
     */
    private var settlePending = false

    private var selectedColor = Color.WHITE
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17f, resources.displayMetrics)
    }
    private val linePaint = Paint().apply { color = 0x33FFFFFF }

    private val scroller = OverScroller(context)
    /**
     * Offset of the last row; 0 for an empty or one-item list. With 10 rows of 100px it is 900.
     */
    private val maxOffset get() = (items.size - 1).coerceAtLeast(0) * rowHeight

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            // Stops any animation so the finger takes over at the current offset; returning true
            // lets the detector deliver the later scroll and fling events.
            scroller.forceFinished(true)
            settlePending = false
            // Keeps a scrolling parent (sheet, scroll view) from taking the drag.
            parent?.requestDisallowInterceptTouchEvent(true)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            // dy is the previous y minus the current y, so moving the finger up raises the offset
            // and brings later rows to the centre.
            offset = (offset + dy).coerceIn(0f, maxOffset)
            invalidate()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, vx: Float, vy: Float): Boolean {
            // vy is negated because an upward fling has negative velocity but must raise the
            // offset; the scroller works in whole pixels, bounded to 0..maxOffset.
            scroller.fling(0, offset.roundToInt(), 0, -vy.roundToInt(), 0, 0, 0, maxOffset.roundToInt())
            settlePending = true
            postInvalidateOnAnimation()
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // A tap on a row above or below the centre turns the wheel to it.
            val rows = ((e.y - height / 2f) / rowHeight).roundToInt()
            scrollToOffset(offset + rows * rowHeight)
            return true
        }
    })

    fun setItems(list: List<String>, selectedIndex: Int) {
        items = list
        setSelectedPosition(selectedIndex)
    }

    fun setSelectedPosition(position: Int) {
        if (items.isEmpty()) return
        scroller.forceFinished(true)
        settlePending = false
        // A position of 12 with 5 items becomes 4.
        selectedIndex = position.coerceIn(0, items.lastIndex)
        offset = selectedIndex * rowHeight
        invalidate()
    }

    fun setOnItemSelectedListener(listener: (position: Int, item: String) -> Unit) {
        this.listener = listener
    }

    fun setTextColorSelected(color: Int) {
        selectedColor = color
        invalidate()
    }

    private fun scrollToOffset(target: Float) {
        val t = target.coerceIn(0f, maxOffset)
        // A 200 ms animation; settle runs when it finishes.
        scroller.startScroll(0, offset.roundToInt(), 0, (t - offset).roundToInt(), 200)
        settlePending = true
        postInvalidateOnAnimation()
    }

    /** Snaps to the nearest row, or, once on it, selects that row. */
    private fun settle() {
        if (items.isEmpty()) return
        // An offset of 230 with rows of 100px gives row 2; it is 30px away, so the code animates
        // to 200 and settles again.
        val index = (offset / rowHeight).roundToInt().coerceIn(0, items.lastIndex)
        // A 1px tolerance because the scroller stops on whole pixels. Row 3 at 53.2px is 159.6,
        // and a stop at 160 is accepted.
        if (abs(index * rowHeight - offset) >= 1f) {
            scrollToOffset(index * rowHeight)
            return
        }
        offset = index * rowHeight
        invalidate()
        if (index != selectedIndex) {
            selectedIndex = index
            listener?.invoke(index, items[index])
        }
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.currY.toFloat()
            postInvalidateOnAnimation()
        } else if (settlePending) {
            // Cleared before settle, because settle may start another snap that sets it again.
            settlePending = false
            settle()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestures.onTouchEvent(event)
        val action = event.actionMasked
        // A fling has already started the scroller and is settled later by computeScroll; a plain
        // release has not, so it settles here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished) {
            settle()
        }
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((rowHeight * visibleRows).roundToInt(), heightMeasureSpec),
        )
    }

    override fun onDraw(canvas: Canvas) {
        val centerY = height / 2f
        val half = rowHeight / 2f
        canvas.drawLine(0f, centerY - half, width.toFloat(), centerY - half, linePaint)
        canvas.drawLine(0f, centerY + half, width.toFloat(), centerY + half, linePaint)
        if (items.isEmpty()) return

        val nearest = (offset / rowHeight).roundToInt()
        // Only rows within half the height of the centre are drawn; a first index below 0 is
        // raised to 0, and last is capped by the loop.
        val first = ((offset - centerY) / rowHeight).toInt().coerceAtLeast(0)
        val last = ((offset + centerY) / rowHeight).toInt() + 1
        val textCenter = (paint.descent() + paint.ascent()) / 2f
        for (i in first..minOf(last, items.lastIndex)) {
            val y = centerY + i * rowHeight - offset
            // Rows fade toward the top and bottom edges.
            val fade = (1f - abs(y - centerY) / (centerY + half)).coerceIn(0f, 1f)
            paint.color = if (i == nearest) selectedColor else Color.WHITE
            // Alpha is set after the colour because assigning a colour replaces its alpha.
            paint.alpha = ((if (i == nearest) 255 else 150) * fade).roundToInt()
            canvas.drawText(items[i], width / 2f, y - textCenter, paint)
        }
    }
}
