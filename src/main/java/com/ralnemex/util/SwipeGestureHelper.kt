/*
 * Turns horizontal swipes on a view into at most one left or right callback per gesture. It
 * accepts either a fling reported by GestureDetector or, as a fallback at touch-up, a slower drag
 * that covered enough distance. Each attach call creates its own start point and flags, shared by
 * the detector callback and the touch listener through closure, and ACTION_DOWN resets them. The
 * detector is fed each event before the listener's own handling, so a fling recognised on touch-up
 * marks the gesture handled before the distance check runs.
 */
package com.ralnemex.util

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Shared horizontal swipe gesture helper.
 *
 * Combines GestureDetector fling detection with a manual distance check,
 * requiring horizontal dominance to avoid conflicts with vertical scrolling.
 */
object SwipeGestureHelper {

    /**
     * Attaches a swipe listener to the target view.
     *
     * @param targetView The view to attach the gesture listener to; RecyclerViews get an item touch listener.
     * @param onSwipeLeft Called when the finger moves from right to left.
     * @param onSwipeRight Called when the finger moves from left to right.
     */
    fun attachSwipeListener(targetView: View, onSwipeLeft: () -> Unit, onSwipeRight: () -> Unit) {
        val context = targetView.context
        val density = context.resources.displayMetrics.density

        // The thresholds scale with density, so on a 2.0-density screen a swipe needs more than
        // 70px of travel and a fling more than 130px/s.
        val swipeThresholdPx = 35 * density
        val velocityThresholdPx = 65 * density

        // These four values are captured by both the detector and the listener below, so they
        // belong to this one attachment and are not shared between views.
        var isSwipingHorizontally = false
        var hasTriggered = false
        var startX = 0f
        var startY = 0f

        val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                // Return true to indicate we know how to handle further events for this gesture
                // This ensures onFling is triggered properly.
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // e1 can be null when the detector did not see the gesture's down event, and then
                // no distance can be measured.
                if (e1 == null) return false

                val diffX = e2.x - e1.x
                val diffY = e2.y - e1.y

                // Require horizontal dominance so vertical scrolling is left alone
                if (abs(diffX) > abs(diffY) * 1.1f) {
                    // hasTriggered makes the fling path and the touch-up fallback mutually
                    // exclusive, so one gesture fires at most one callback.
                    if (abs(diffX) > swipeThresholdPx && abs(velocityX) > velocityThresholdPx && !hasTriggered) {
                        hasTriggered = true
                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                        return true
                    }
                }
                return false
            }
        })

        // If the targetView is a RecyclerView, use OnItemTouchListener to prevent scroll hijacking
        if (targetView is RecyclerView) {
            targetView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    // Give the event to our detector first to monitor a potential fling
                    gestureDetector.onTouchEvent(e)

                    when (e.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            startX = e.x
                            startY = e.y
                            isSwipingHorizontally = false
                            hasTriggered = false
                        }
                        // The gesture is intercepted only past 14dp and when horizontal travel
                        // beats vertical by 25%. For example, dx 30dp with dy 20dp qualifies (30 >
                        // 25), but dx 30dp with dy 25dp does not; the fling test uses a looser 10%
                        // margin.
                        MotionEvent.ACTION_MOVE -> {
                            val dx = abs(e.x - startX)
                            val dy = abs(e.y - startY)

                            // If the finger has moved significantly AND horizontally dominantly, intercept it!
                            if (dx > dy * 1.25f && dx > 14 * density) {
                                isSwipingHorizontally = true
                                // Keep the parent from intercepting the horizontal gesture
                                rv.parent?.requestDisallowInterceptTouchEvent(true)
                                // Returning true makes RecyclerView cancel the touched child and
                                // route the rest of the gesture to onTouchEvent below, so the
                                // touch-up of an intercepted swipe is handled there.
                                return true
                            }
                        }
                        MotionEvent.ACTION_UP,
                        MotionEvent.ACTION_CANCEL -> {
                            // This releases the parent lock that the move branch took.
                            rv.parent?.requestDisallowInterceptTouchEvent(false)
                            
                            // If we haven't triggered it via onFling, check distance manually
                            if (isSwipingHorizontally && !hasTriggered) {
                                val dx = e.x - startX
                                val dy = e.y - startY
                                if (abs(dx) > abs(dy) && abs(dx) > swipeThresholdPx) {
                                    hasTriggered = true
                                    if (dx > 0) {
                                        onSwipeRight()
                                    } else {
                                        onSwipeLeft()
                                    }
                                }
                            }
                        }
                    }
                    return isSwipingHorizontally
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                    // The detector still sees intercepted events, so a fast touch-up here reaches
                    // onFling and sets hasTriggered before the distance check below.
                    gestureDetector.onTouchEvent(e)
                    if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) {
                        rv.parent?.requestDisallowInterceptTouchEvent(false)
                        
                        if (isSwipingHorizontally && !hasTriggered) {
                            val dx = e.x - startX
                            val dy = e.y - startY
                            if (abs(dx) > abs(dy) && abs(dx) > swipeThresholdPx) {
                                hasTriggered = true
                                if (dx > 0) onSwipeRight()
                                else onSwipeLeft()
                            }
                        }
                        // This path ends intercepted gestures, so the flag is cleared here;
                        // hasTriggered stays set until the next ACTION_DOWN.
                        isSwipingHorizontally = false
                    }
                }
            })
        } else {
            // Plain touch listener for other views
            targetView.setOnTouchListener { v, event ->
                gestureDetector.onTouchEvent(event)
                
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        startX = event.x
                        startY = event.y
                        isSwipingHorizontally = false
                        hasTriggered = false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val dx = abs(event.x - startX)
                        val dy = abs(event.y - startY)
                        // The test matches the RecyclerView path, but nothing is intercepted here:
                        // only the parent is asked to keep out, and the view goes on receiving the
                        // events.
                        if (dx > dy * 1.25f && dx > 14 * density) {
                            isSwipingHorizontally = true
                            v.parent?.requestDisallowInterceptTouchEvent(true)
                        }
                    }
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        v.parent?.requestDisallowInterceptTouchEvent(false)
                        
                        if (isSwipingHorizontally && !hasTriggered) {
                            val dx = event.x - startX
                            val dy = event.y - startY
                            if (abs(dx) > abs(dy) && abs(dx) > swipeThresholdPx) {
                                hasTriggered = true
                                if (dx > 0) onSwipeRight()
                                else onSwipeLeft()
                            }
                        }
                    }
                }
                // The listener never consumes ACTION_DOWN, so later events of a gesture reach it
                // only if the view's own touch handling consumes the down.
                false // Return false so the view still handles the event itself
            }
        }
    }
}
