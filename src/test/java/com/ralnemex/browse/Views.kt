package com.ralnemex.browse

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ralnemex.R
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The shown TextView under [root] whose text is [text], or null. */
fun findText(root: View, text: String): TextView? = when {
    !root.isShown -> null
    root is TextView && root.text?.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { findText(root.getChildAt(it), text) }
    else -> null
}

/** Clicks the nearest view with a click listener that holds the text [text], as a finger would. */
fun clickText(root: View, text: String) {
    var v: View? = findText(root, text)
    assertNotNull("no \"$text\" on screen", v)
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    assertNotNull("\"$text\" is not clickable", v)
    v!!.performClick()
}

/** The activity intent that [from] started last (null when none). */
fun startedBy(from: Activity): Intent? = shadowOf(from).nextStartedActivity

/** Turns a wheel picker by [rows] rows (positive: later items) with a slow drag, as a finger would. */
fun turnWheel(wheel: View, rows: Int) {
    val row = 40f * wheel.resources.displayMetrics.density
    val x = wheel.width / 2f
    val y = wheel.height / 2f
    val t = SystemClock.uptimeMillis()
    fun touch(action: Int, dt: Long, atY: Float) {
        val e = MotionEvent.obtain(t, t + dt, action, x, atY, 0)
        wheel.dispatchTouchEvent(e)
        e.recycle()
    }
    touch(MotionEvent.ACTION_DOWN, 0, y)
    touch(MotionEvent.ACTION_MOVE, 500, y - rows * row)
    touch(MotionEvent.ACTION_MOVE, 900, y - rows * row)
    touch(MotionEvent.ACTION_UP, 1000, y - rows * row)
}

/** In the picker sheet last shown: finds each option in [names] through its search box and taps it, then applies. */
fun pickInSheet(vararg names: String) {
    val sheet = ShadowDialog.getLatestDialog()
    names.forEach {
        sheet.findViewById<EditText>(R.id.etPickerSearch).setText(it)
        shadowOf(Looper.getMainLooper()).idle()
        clickText(sheet.findViewById(R.id.rvPickerOptions), it)
    }
    sheet.findViewById<View>(R.id.btnPickerApply).performClick()
}
