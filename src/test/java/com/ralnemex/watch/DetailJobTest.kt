package com.ralnemex.watch

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralnemex.R
import com.ralnemex.ui.archive.ArchiveActivity
import com.ralnemex.ui.detail.DetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DetailJobTest : WatchTest() {

    @Test
    fun deepLinkOpensDetailsWithCastSeasonsAndShare() {
        signIn()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("movieapp://movie/121"))
        // Resolved through the manifest's intent filters, which proves the link maps to
        // DetailActivity before it is launched.
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(DetailActivity::class.java.name, target)
        val a = Robolectric.buildActivity(DetailActivity::class.java, link.setClassName(app, target)).setup().get()
        // A non-empty plot text is the sign that the details arrived from the stub.
        waitFor("details") { a.findViewById<TextView>(R.id.tvDetailPlot).text.isNotEmpty() }
        val texts = screenTexts(a)
        // The failure message lists every visible text that was found.
        assertTrue(texts.toString(), texts.containsAll(listOf("Crimson Valley (2024)", "16+", "FHD", "8.3", "دوبله", "زیرنویس",
            "A sheriff's family fights over water rights in a drying valley.", "کارگردان: Ruth Calder")))

        val cast = a.findViewById<RecyclerView>(R.id.rvCastActors)
        assertEquals(3, cast.adapter!!.itemCount)
        row(cast, 0).performClick()
        val archive = started(a, ArchiveActivity::class.java)
        // Only the actor's name is pinned; the id just has to be positive, since 0 is the default
        // when the extra is absent.
        assertTrue(archive.getIntExtra("EXTRA_ARCHIVE_ACTOR_ID", 0) > 0)
        assertEquals("Mara Quill", archive.getStringExtra("EXTRA_ARCHIVE_ACTOR"))

        a.findViewById<View>(R.id.btnQuickShare).performClick()
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser intent does.
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The link is the stub base URL plus movie/121, so it follows whichever port the stub got.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(stub.baseUrl() + "movie/121"))

        val sheet = openSheet(a, download = false)
        val seasons = sheet.findViewById<RecyclerView>(R.id.rvSheetSeasons)
        val episodes = sheet.findViewById<RecyclerView>(R.id.rvSheetItems)
        assertEquals(2, seasons.adapter!!.itemCount)
        // Season 1 lists four episodes; picking the second season row reloads the same list with
        // three.
        assertEquals(4, episodes.adapter!!.itemCount)
        row(seasons, 1).findViewById<View>(R.id.tvSeasonLabel).performClick()
        waitFor("season 2") { episodes.adapter!!.itemCount == 3 }
        assertTrue(visibleTexts(row(episodes, 0)).any { it.startsWith("قسمت 1") })
    }
}
