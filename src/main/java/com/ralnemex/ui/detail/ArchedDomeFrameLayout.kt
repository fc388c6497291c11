package com.ralnemex.ui.detail

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.FrameLayout
import com.ralnemex.util.SquircleHelper

/**
 * Container that erases its top region above a dome-shaped curve: the content rises to the top
 * edge at the center and falls away toward the sides through curved shoulders. No perimeter stroke.
 */
class ArchedDomeFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val erasePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.FILL
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    /** Region above the dome curve that is erased when drawing. */
    private val cutoutPath = Path()

    private var cachedWidth = -1
    private var cachedHeight = -1

    init {
        // A FrameLayout skips its own draw pass by default, which would bypass the draw() override
        // and leave the top uncut.
        setWillNotDraw(false)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rebuildCutoutPath(w, h)
    }

    private fun rebuildCutoutPath(w: Int, h: Int) {
        // A zero size leaves the cached size unchanged, so draw() rebuilds once a real size
        // arrives.
        if (w <= 0 || h <= 0) return
        cachedWidth = w
        cachedHeight = h

        val wf = w.toFloat()
        // Scale relative to a 392-unit reference width.
        val s = wf / 392f
        // Cut depth at the side edges, capped relative to the height.
        val dome = (64f * s).coerceAtMost(h * 0.45f)

        // Starting 2px outside the bounds keeps anti-aliased edges from leaving a thin unerased
        // line along the top and sides.
        cutoutPath.reset()
        cutoutPath.moveTo(-2f, -2f)
        cutoutPath.lineTo(-2f, dome)
        cutoutPath.lineTo(0f, dome)
        // Shoulders 42 units in from each side edge.
        SquircleHelper.addArchedDomeTop(cutoutPath, wf, 42f * s, dome)
        cutoutPath.lineTo(wf + 2f, dome)
        cutoutPath.lineTo(wf + 2f, -2f)
        cutoutPath.close()
    }

    override fun draw(canvas: Canvas) {
        val w = width
        val h = height
        if (w <= 0 || h <= 0) {
            super.draw(canvas)
            return
        }
        // Covers a size change that reached draw() without a usable onSizeChanged, such as the
        // first pass after a zero size.
        if (cachedWidth != w || cachedHeight != h) {
            rebuildCutoutPath(w, h)
        }

        // The offscreen layer confines DST_OUT to this view's own pixels; drawing straight to the
        // canvas would also erase whatever was drawn behind the view.
        val save = canvas.saveLayer(0f, 0f, w.toFloat(), h.toFloat(), null)
        super.draw(canvas)
        canvas.drawPath(cutoutPath, erasePaint)
        canvas.restoreToCount(save)
    }
}
