package com.ralnemex.ui.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.ralnemex.R

/**
 * Draws a single pill whose horizontal position and width are set from outside.
 */
class DockSlidingPillView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val pillDrawable: GradientDrawable

    /**
     * -1 marks "not yet positioned". onDraw skips drawing until left is non-negative and width is
     * positive.
     */
    var pillLeft: Float = -1f
        private set
    var pillWidth: Float = 0f
        private set

    private val pillRect = Rect()

    init {
        // Load custom gradient drawable for the sliding pill background
        val drawable = ContextCompat.getDrawable(context, R.drawable.dock_active_pill)
        if (drawable is GradientDrawable) {
            // mutate() gives this view its own drawable state, separate from other drawables
            // loaded from the same resource.
            pillDrawable = drawable.mutate() as GradientDrawable
        } else {
            // Fallback gradient when the resource is not a GradientDrawable
            pillDrawable = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(0xFFFF4655.toInt(), 0xFFE02847.toInt())
            ).apply {
                // 24dp converted to pixels.
                cornerRadius = 24f * context.resources.displayMetrics.density
            }
        }
    }

    /**
     * Sets the pill position and width, redrawing only when either changes.
     */
    fun setPillBounds(left: Float, width: Float) {
        // Exact float comparison, so any change, however small, triggers a redraw.
        if (this.pillLeft != left || this.pillWidth != width) {
            this.pillLeft = left
            this.pillWidth = width
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (pillWidth <= 0f || pillLeft < 0f) return

        // The pill is 44dp tall and vertically centered in the view
        val density = resources.displayMetrics.density
        val pillHeight = 44f * density
        // With density 2 the pill is 88px; in a 120px view, top is 16 and bottom is 104. Left and
        // right are truncated to whole pixels.
        val top = ((height - pillHeight) / 2f).toInt()
        val bottom = top + pillHeight

        pillRect.set(pillLeft.toInt(), top, (pillLeft + pillWidth).toInt(), bottom.toInt())

        pillDrawable.bounds = pillRect
        pillDrawable.draw(canvas)
    }
}
