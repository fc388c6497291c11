/*
 * Draws one filled rounded rectangle, a pill, across the view's full height. Its left edge, width
 * and color come from callers and either jump straight to the target or animate there over 240 ms
 * on a fast-out-slow-in curve. animateTo and setPillDirect store the requested destination in the
 * currentTarget fields, so repeating the same request does not restart a running animation.
 * pillLeft, pillWidth and pillColor hold what onDraw actually paints. A negative left or a zero
 * width means no pill yet, and reset returns to that state and hides the view, so the next
 * animateTo snaps into place instead of sliding in.
 */
package com.ralnemex.ui.detail

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import kotlin.math.abs

class SegmentedSlidingPillView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val pillRect = RectF()

    private val argbEvaluator = ArgbEvaluator()

    /**
     * A value of -1 means no position yet, and onDraw skips drawing while pillLeft is negative or
     * pillWidth is not positive.
     */
    private var pillLeft: Float = -1f
    private var pillWidth: Float = 0f
    private var pillColor: Int = 0xFF3B82F6.toInt()

    /**
     * This is the last requested destination, compared against new requests while an animation
     * runs.
     */
    private var currentTargetLeft: Float = -1f
    private var currentTargetWidth: Float = 0f
    private var currentTargetColor: Int = 0

    private var activeAnimator: ValueAnimator? = null

    fun reset() {
        activeAnimator?.cancel()
        activeAnimator = null
        pillLeft = -1f
        pillWidth = 0f
        currentTargetLeft = -1f
        currentTargetWidth = 0f
        visibility = INVISIBLE
        postInvalidateOnAnimation()
    }

    init {
        paint.color = pillColor
    }

    /**
     * When ≥ 0, corner radius in px instead of full height / 2 (full pill).
     */
    var customCornerRadiusPx: Float = -1f
        set(value) {
            if (field != value) {
                field = value
                postInvalidateOnAnimation()
            }
        }

    /**
     * Animate sliding pill to target geometry and color.
     */
    fun animateTo(targetLeft: Float, targetWidth: Float, targetColor: Int, animate: Boolean) {
        if (targetWidth <= 0f) return

        // A running animation already heading within 1 px of this target with the same color is
        // left alone, for example a request for left 100 while the running target is 100.4.
        val isAnimating =
            activeAnimator != null && activeAnimator!!.isRunning &&
            abs(currentTargetLeft - targetLeft) < 1f &&
            abs(currentTargetWidth - targetWidth) < 1f &&
            currentTargetColor == targetColor
        if (isAnimating) return

        // With no existing pill there is nothing to slide from, so the pill is placed directly
        // even when animate is true.
        val fromWidthTrivial = pillWidth <= 0f || pillLeft < 0f
        if (!animate || fromWidthTrivial) {
            // The looser 2 px tolerance lets a running animation finish rather than jumping when a
            // snap request lands near its target, and here the color is not compared.
            if (activeAnimator != null && activeAnimator!!.isRunning &&
                abs(currentTargetLeft - targetLeft) < 2f &&
                abs(currentTargetWidth - targetWidth) < 2f
            ) return

            activeAnimator?.cancel()
            activeAnimator = null
            currentTargetLeft = targetLeft
            currentTargetWidth = targetWidth
            currentTargetColor = targetColor
            visibility = VISIBLE
            pillLeft = targetLeft
            pillWidth = targetWidth
            pillColor = targetColor
            paint.color = pillColor
            postInvalidateOnAnimation()
            return
        }

        // Currently at destination: make sure visible, avoid redundant animations
        if (abs(pillLeft - targetLeft) < 1f && abs(pillWidth - targetWidth) < 1f && pillColor == targetColor) {
            visibility = VISIBLE
            return
        }

        activeAnimator?.cancel()

        currentTargetLeft = targetLeft
        currentTargetWidth = targetWidth
        currentTargetColor = targetColor

        // The start values are the current on-screen values, possibly mid-animation, so
        // retargeting continues smoothly from where the pill is.
        val startLeft = pillLeft
        val startWidth = pillWidth
        val startColor = pillColor

        visibility = VISIBLE

        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 240L
            interpolator = FastOutSlowInInterpolator()
            addUpdateListener { va ->
                val fraction = va.animatedFraction
                pillLeft = startLeft + (targetLeft - startLeft) * fraction
                pillWidth = startWidth + (targetWidth - startWidth) * fraction
                // ArgbEvaluator blends each color channel separately by the same fraction as the
                // geometry.
                pillColor = (argbEvaluator.evaluate(fraction, startColor, targetColor)) as Int
                paint.color = pillColor
                postInvalidateOnAnimation()
            }
        }
        animator.start()
        activeAnimator = animator
    }

    /**
     * Sets the pill to the given geometry and color immediately, cancelling any running animation.
     */
    fun setPillDirect(targetLeft: Float, targetWidth: Float, targetColor: Int) {
        if (targetWidth <= 0f) return
        activeAnimator?.cancel()
        activeAnimator = null
        currentTargetLeft = targetLeft
        currentTargetWidth = targetWidth
        currentTargetColor = targetColor
        visibility = VISIBLE
        if (pillLeft != targetLeft || pillWidth != targetWidth || pillColor != targetColor) {
            pillLeft = targetLeft
            pillWidth = targetWidth
            pillColor = targetColor
            paint.color = pillColor
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (pillWidth <= 0f || pillLeft < 0f) return

        val w = width.toFloat()
        val h = height.toFloat()
        if (w <= 0f || h <= 0f) return

        // The default of half the height gives fully rounded ends.
        val cr = if (customCornerRadiusPx >= 0f) customCornerRadiusPx else h / 2f
        // Clamping keeps the pill inside the view. For example, with w=300, pillLeft=280 and
        // pillWidth=50, the result is left 280, width 20 and right 300.
        val left = pillLeft.coerceIn(0f, (w - 1f).coerceAtLeast(0f))
        val maxRight = w - left
        val width = pillWidth.coerceIn(0f, maxRight.coerceAtLeast(0f))
        val right = left + width
        pillRect.set(left, 0f, right, h)
        canvas.drawRoundRect(pillRect, cr, cr, paint)
    }
}
