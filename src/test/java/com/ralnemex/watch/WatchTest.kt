package com.ralnemex.watch

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralnemex.R
import com.ralnemex.testing.AppTest
import com.ralnemex.ui.detail.DetailActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Helpers of the details, playback and download tests. */
abstract class WatchTest : AppTest() {

    fun openDetail(id: Int): DetailActivity {
        val a = Robolectric.buildActivity(DetailActivity::class.java,
            Intent(app, DetailActivity::class.java).putExtra("EXTRA_MOVIE_ID", id)).setup().get()
        waitFor("details of $id") { a.findViewById<TextView>(R.id.tvDetailPlot).text.isNotEmpty() }
        return a
    }

    /** Opens the media selection sheet of a details screen (play or download). */
    fun openSheet(a: DetailActivity, download: Boolean): Dialog {
        a.findViewById<View>(if (download) R.id.btnQuickDownload else R.id.btnQuickPlayOnline).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        row(sheet.findViewById(R.id.rvSheetItems), 0)
        return sheet
    }

    /** The laid-out row at [pos] of a list. */
    fun row(rv: RecyclerView, pos: Int): View {
        waitFor("row $pos") { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** The next activity [from] started, checked to be of type [cls]. */
    fun started(from: Activity, cls: Class<*>): Intent {
        waitFor("${cls.simpleName} started") { shadowOf(from).peekNextStartedActivity() != null }
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next.component?.className)
        return next
    }

    /** Lets [ms] of app time pass (the player's clock, handlers), with the background threads running. */
    fun advance(ms: Long) {
        repeat((ms / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }
}
