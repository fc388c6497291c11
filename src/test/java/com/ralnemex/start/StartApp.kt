/*
 * Launches the activity the manifest lists for MAIN/LAUNCHER and waits for the login poster
 * carousel to be filled from the stub. It then renders the window into a 1080x2340 bitmap and
 * writes it out as a PNG. AppTest supplies the running stub, its base URL and the waitFor loop.
 */
package com.ralnemex.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.ralnemex.R
import com.ralnemex.testing.AppTest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: runs the app as its host would, from the manifest's launcher activity, against the backend
 * stand-in, and saves a screenshot of the first screen (target/screenshots/start.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun startFromLauncher() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails the test if the manifest declares no launcher activity or more than one.
        val launcher = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launcher.name) as Class<Activity>
        // The class name is set on the same intent, so the activity still receives the launcher
        // action and category.
        val activity = Robolectric.buildActivity(cls, launch.setClassName(app, launcher.name)).setup().get()
        val carousel = activity.findViewById<ViewPager2>(R.id.vpLoginPosters)
        // A longer 15-second limit, since the carousel fills only after the slider data arrives
        // from the stub.
        waitFor("the carousel filled from the slider", 15_000) { (carousel?.adapter?.itemCount ?: 0) > 0 }
        // The pause, followed by a condition that is always true, gives poster loading time and
        // then idles the main looper exactly once more.
        Thread.sleep(1500)
        waitFor("the posters") { true }

        val root = activity.window.decorView
        // Measured and laid out at exactly the bitmap's size, so the whole decor view draws into
        // it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2340)
        val bitmap = Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screenshots/start.png").absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("Started ${launcher.name} against ${stub.baseUrl()}")
        println("Screenshot: $png")
        println("Visible texts: ${screenTexts(activity)}")
        // Only checks that some bytes were written; the picture itself is not compared.
        assertTrue(png.length() > 0)
    }
}
