/*
 * Shrinks and fades ViewPager2 pages as they leave the centre, and raises the centred page above
 * its neighbours.
 */
package com.ralnemex.ui.login

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

class CarouselCardTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val p = abs(position)
        
        // Offsets past one page clamp, so scale runs from 1.0 at centre to 0.82; half a page gives
        // 0.91.
        val scale = 0.82f + (1f - p.coerceIn(0f, 1f)) * 0.18f
        page.scaleX = scale
        page.scaleY = scale
        
        page.alpha = 0.5f + (1f - p.coerceIn(0f, 1f)) * 0.5f
        
        page.translationZ = if (p < 0.5f) 10f else 2f
    }
}
