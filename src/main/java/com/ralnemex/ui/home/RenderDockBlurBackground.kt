package com.ralnemex.ui.home

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.ralnemex.util.BlurHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the blur on the caller's dispatcher and switches to Main only to set the image.
 */
suspend fun HomeActivity.renderDockBlurBackground(bmp: Bitmap) {
    // Perform fast blur
    val blurredBitmap = BlurHelper.fastBlur(bmp, 8)
    val finalDrawable = BitmapDrawable(this@renderDockBlurBackground.resources, blurredBitmap)
    finalDrawable.isFilterBitmap = true
    finalDrawable.setDither(true)

    // Apply the blurred drawable on the main thread
    withContext(Dispatchers.Main) {
        // The activity may finish while the blur runs, so the view is updated only if it is still
        // alive.
        if (!isFinishing && !isDestroyed) {
            ivDockBlur.setImageDrawable(finalDrawable)
            ivDockBlur.invalidate()
        }
    }
}
