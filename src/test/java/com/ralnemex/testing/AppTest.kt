package com.ralnemex.testing

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.notification.AppNotificationManager
import com.ralnemex.stubs.BackendStub
import com.ralnemex.stubs.StubState
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Base of the job tests: the backend stand-in on a free port, the app pointed at it, and waits for its answers. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var stub: BackendStub
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        stub = BackendStub.start(0)
        System.setProperty("ralnemex.api.base_url", stub.baseUrl())
    }

    @After
    fun stopBackend() {
        // The app's notification stream and open dialogs outlive an activity; the next test starts clean.
        AppNotificationManager.stopRealtimeStream()
        ShadowDialog.getShownDialogs().forEach { runCatching { it.dismiss() } }
        // Activities left running would go on collecting the app's process-wide flows in later tests.
        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
        Stage.values().flatMap { monitor.getActivitiesInStage(it) }
            .forEach { ((it as? ComponentActivity)?.lifecycle as? LifecycleRegistry)?.currentState = Lifecycle.State.DESTROYED }
        stub.stop()
    }

    /** A registered user whose session the app holds, as after a sign-in. */
    fun signIn(phone: String = "09121234567", name: String = "Sara Test") {
        stub.state().addUser(phone, name)
        UserProfileManager.setLoggedIn(app, true, phone)
        UserProfileManager.saveProfile(app, fullName = name, age = null, phoneNumber = phone, email = "")
    }

    /** A user made premium by the test itself: no route of the stand-in makes anyone premium. */
    fun makePremium(phone: String, days: Int, planTitle: String) = synchronized(stub.state()) {
        stub.state().addUser(phone, null).apply {
            premiumUntilMs = System.currentTimeMillis() + days * StubState.DAY_MS
            activePlan = planTitle
        }
    }

    /** Runs the main looper (and the app's background calls) until [done] holds. */
    fun waitFor(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** The texts of the visible TextViews under [root]. */
    fun visibleTexts(root: View): List<String> = when {
        !root.isShown -> emptyList()
        root is TextView -> listOfNotNull(root.text?.toString()?.takeIf { it.isNotBlank() })
        root is ViewGroup -> (0 until root.childCount).flatMap { visibleTexts(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun screenTexts(activity: Activity) = visibleTexts(activity.window.decorView)
}
