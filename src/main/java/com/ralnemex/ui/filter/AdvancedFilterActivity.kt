/*
 * Shows the advanced filter as a full-screen, edge-to-edge screen and returns the chosen filter to
 * the caller as an activity result. onCreate reads a FilterState and FilterLockedOptions from
 * Serializable extras, falls back to defaults, and passes a copy of the state to a
 * FilterViewController with three callbacks: apply returns the state and closes, cancel just
 * closes, and reset reports a result but keeps the screen open. onResume then lets the controller
 * refresh.
 */
package com.ralnemex.ui.filter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.ralnemex.R
import com.ralnemex.util.InsetsHelper

class AdvancedFilterActivity : AppCompatActivity() {

    // Set once in onCreate; read in onResume.
    private lateinit var filterController: FilterViewController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ── Edge-to-edge ──────────────────────────────────────────────────────
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        // With decor fitting off, content draws behind the status and navigation bars, which is
        // why the header gets extra top padding below.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // This property exists only from API 29; turning it off stops the system drawing a
            // contrast scrim behind the transparent navigation bar.
            window.isNavigationBarContrastEnforced = false
        }

        setContentView(R.layout.activity_advanced_filter)

        // ── Apply top padding to the header bar ──────────────────────────────
        findViewById<View>(R.id.layoutFilterTopBar)?.let { header ->
            InsetsHelper.applyHeaderTopPadding(header, 8f)
        }

        // ── Back button ──────────────────────────────────────────────────────
        findViewById<ImageView>(R.id.btnFilterBack)?.setOnClickListener { finish() }

        // ── Deserialise incoming state ────────────────────────────────────────
        val incomingState: FilterState? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                // API 33 adds a typed overload; older releases use the untyped call with a safe
                // cast, so a missing or wrongly typed extra yields null instead of throwing.
                intent.getSerializableExtra(EXTRA_FILTER_STATE, FilterState::class.java)
            else
                @Suppress("DEPRECATION") intent.getSerializableExtra(EXTRA_FILTER_STATE) as? FilterState
        val resolvedState: FilterState = incomingState ?: FilterState()

        val rawOptions: FilterLockedOptions? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getSerializableExtra(EXTRA_LOCKED_OPTIONS, FilterLockedOptions::class.java)
        else
            @Suppress("DEPRECATION") intent.getSerializableExtra(EXTRA_LOCKED_OPTIONS) as? FilterLockedOptions
        val resolvedLockedOptions = rawOptions ?: FilterLockedOptions()

        // ── Create shared FilterViewController ───────────────────────────────
        filterController = FilterViewController(
            this,
            findViewById<View>(android.R.id.content),
            resolvedState.copyState(),
            resolvedLockedOptions,
            { updatedState ->
                val resultIntent = Intent().apply {
                    putExtra(EXTRA_FILTER_STATE, updatedState)
                }
                setResult(Activity.RESULT_OK, resultIntent)
                // setResult comes before finish so the result is in place when the activity
                // closes.
                finish()
            },
            { finish() },
            {
                val resetIntent = Intent().apply {
                    // Read when Reset fires, so it carries whatever stagingState holds at that
                    // moment; the lateinit field is already set, because the controller can only
                    // call back after it is constructed.
                    putExtra(EXTRA_FILTER_STATE, filterController.stagingState)
                    putExtra(EXTRA_WAS_RESET, true)
                }
                // This result stays in force if the user then leaves with the back button, unless
                // a later Apply replaces it.
                setResult(Activity.RESULT_OK, resetIntent)
                // The activity stays open after a reset.
            }
        )
    }

    override fun onResume() {
        super.onResume()
        // onResume always follows onCreate, so filterController is initialised here; the
        // controller refreshes on every return to the foreground.
        filterController.onResumeOrShow()
    }

    companion object {
        const val EXTRA_FILTER_STATE   = "extra_filter_state"
        const val EXTRA_LOCKED_OPTIONS = "extra_locked_options"
        /** Set to true on RESULT_OK when the user pressed Reset (not Apply). */
        const val EXTRA_WAS_RESET      = "extra_was_reset"

        fun createIntent(
            context: Context,
            currentState: FilterState,
            lockedOptions: FilterLockedOptions = FilterLockedOptions()
        ): Intent = Intent(context, AdvancedFilterActivity::class.java).apply {
            putExtra(EXTRA_FILTER_STATE,   currentState.copyState())
            putExtra(EXTRA_LOCKED_OPTIONS, lockedOptions)
        }
    }
}
