package com.ralnemex.util

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider

/**
 * The arched dome top edge shared by sheets and ArchedDomeFrameLayout: each side rises from
 * y = dome through a shoulder `radius` in from the edge, and a low arch joins the shoulders at the
 * top centre (y = 0). Radius and dome are pixels here, dp in the public helpers.
 */
object SquircleHelper {

    /** Continues [path] from (0, dome) along the arched top edge to (w, dome). */
    fun addArchedDomeTop(path: Path, w: Float, radius: Float, dome: Float) {
        val cx = w * 0.5f
        // Proportions of a 42-unit shoulder and a 64-unit dome.
        val rise = dome * 7f / 64f
        val outerY = dome * 9.88f / 64f
        val innerY = dome / 64f
        val handleV = dome * 24f / 64f
        val hOut = radius * 24f / 42f
        val hIn = radius * 50f / 42f
        val hArch = radius * 60f / 42f
        path.cubicTo(0f, handleV, radius - hOut, outerY, radius, rise)
        path.cubicTo(radius + hIn, innerY, cx - hArch, 0f, cx, 0f)
        path.cubicTo(cx + hArch, 0f, w - radius - hIn, innerY, w - radius, rise)
        path.cubicTo(w - radius + hOut, outerY, w, handleV, w, dome)
    }

    private fun archedDomePath(w: Float, h: Float, radiusDp: Float, domeDp: Float): Path {
        val density = Resources.getSystem().displayMetrics.density
        return Path().apply {
            moveTo(0f, h)
            lineTo(0f, domeDp * density)
            addArchedDomeTop(this, w, radiusDp * density, domeDp * density)
            lineTo(w, h)
            close()
        }
    }

    fun createArchedDomeDrawable(
        color: Int,
        radius: Float,
        dome: Float,
        strokeColor: Int,
        strokeWidth: Float,
    ): Drawable = object : Drawable() {
        private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            this.color = strokeColor
            this.strokeWidth = strokeWidth * Resources.getSystem().displayMetrics.density
        }
        private var path = Path()

        override fun onBoundsChange(bounds: Rect) {
            path = archedDomePath(bounds.width().toFloat(), bounds.height().toFloat(), radius, dome)
            path.offset(bounds.left.toFloat(), bounds.top.toFloat())
        }

        override fun draw(canvas: Canvas) {
            canvas.drawPath(path, fillPaint)
            if (strokeWidth > 0f) canvas.drawPath(path, strokePaint)
        }

        override fun setAlpha(alpha: Int) {
            fillPaint.alpha = alpha
            strokePaint.alpha = alpha
            invalidateSelf()
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            fillPaint.colorFilter = colorFilter
            strokePaint.colorFilter = colorFilter
            invalidateSelf()
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }

    /** Clips [view] (and shapes its shadow) to the arched dome; path clipping needs API 33. */
    fun applyArchedDomeTopCorners(view: View, radius: Float, dome: Float) {
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                if (v.width <= 0 || v.height <= 0) return
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    outline.setPath(archedDomePath(v.width.toFloat(), v.height.toFloat(), radius, dome))
                } else {
                    val r = radius * v.resources.displayMetrics.density
                    outline.setRoundRect(0, 0, v.width, v.height + r.toInt(), r)
                }
            }
        }
        view.clipToOutline = true
    }
}
