/*
 * Finishes a slider dot switch when its animation ends. The previous dot, if there is one, gets
 * the inactive background and 45% alpha. The new dot becomes fully opaque.
 */
package com.ralnemex.ui.home

import android.animation.Animator
import android.view.View
import androidx.core.content.ContextCompat
import com.ralnemex.R

class SliderDotAnimatorListener(
    private val oldDot: View?,
    private val activity: HomeActivity,
    private val newDot: View
) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) {
        if (oldDot != null) {
            oldDot.background = ContextCompat.getDrawable(activity, R.drawable.slider_dot_inactive)
        }
        oldDot?.alpha = 0.45f
        newDot.alpha = 1f
    }
    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationRepeat(animator: Animator) {}
}
