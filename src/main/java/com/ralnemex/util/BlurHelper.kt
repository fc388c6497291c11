package com.ralnemex.util

import android.graphics.Bitmap

/**
 * Blurs a small bitmap on the CPU, for devices without RenderEffect (below API 31). The dock
 * background uses it through renderDockBlurBackground.
 */
object BlurHelper {

    /** Returns a blurred copy of [source]: a box blur of [radius] pixels, across then down. */
    fun fastBlur(source: Bitmap, radius: Int): Bitmap {
        val out = source.copy(Bitmap.Config.ARGB_8888, true)
        val w = out.width
        val h = out.height
        if (radius < 1 || w == 0 || h == 0) return out
        val pixels = IntArray(w * h)
        val pass = IntArray(w * h)
        out.getPixels(pixels, 0, w, 0, 0, w, h)
        boxPass(pixels, pass, w, h, radius, horizontal = true)
        boxPass(pass, pixels, w, h, radius, horizontal = false)
        out.setPixels(pixels, 0, w, 0, 0, w, h)
        return out
    }

    /** Averages each channel over the 2 * radius + 1 pixels around each pixel, edges repeated. */
    private fun boxPass(src: IntArray, dst: IntArray, w: Int, h: Int, radius: Int, horizontal: Boolean) {
        val n = 2 * radius + 1
        for (y in 0 until h) {
            for (x in 0 until w) {
                var a = 0
                var r = 0
                var g = 0
                var b = 0
                for (k in -radius..radius) {
                    val c = if (horizontal) src[y * w + (x + k).coerceIn(0, w - 1)]
                    else src[(y + k).coerceIn(0, h - 1) * w + x]
                    a += c ushr 24
                    r += (c shr 16) and 0xFF
                    g += (c shr 8) and 0xFF
                    b += c and 0xFF
                }
                dst[y * w + x] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
    }
}
