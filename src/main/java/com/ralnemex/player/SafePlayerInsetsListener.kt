/*
 * Requests a fresh window-insets pass each time the view attaches to a window, and does nothing on
 * detach.
 */
package com.ralnemex.player

import android.view.View
import androidx.core.view.ViewCompat

class SafePlayerInsetsListener : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
        ViewCompat.requestApplyInsets(view)
    }

    override fun onViewDetachedFromWindow(view: View) = Unit
}
