/*
 * Exercises the home screen's profile tab for a premium user with two history titles, covering
 * account details, navigation, the support link and logout. Before the home screen is built, the
 * stub is given a 30-day plan and a history of one unfinished and one finished title. The badge
 * and the history count are awaited because both depend on server answers. The test then clicks
 * each entry button and checks the activity it starts. It ends by confirming logout, which must
 * start login with a cleared task and sign the user out.
 */
package com.ralnemex.account

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.ralnemex.R
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.stubs.StubState
import com.ralnemex.testing.AppTest
import com.ralnemex.ui.history.WatchHistoryActivity
import com.ralnemex.ui.home.HomeActivity
import com.ralnemex.ui.login.LoginActivity
import com.ralnemex.ui.profile.EditProfileActivity
import com.ralnemex.ui.profile.FreeVipActivity
import com.ralnemex.ui.subscription.SubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ProfileJobTest : AppTest() {
    @Test
    fun profileTabShowsAccountOpensSupportAndLogsOut() {
        signIn()
        // The plan lasts 30 days, so the remaining-days label below must read 30, shown in Persian
        // digits.
        makePremium("09121234567", 30, "اشتراک یک ماهه")
        // One title still in progress (continue watching) and one finished: two titles in the history.
        stub.state().history["09121234567"] = linkedMapOf(
            "101:null:null" to StubState.Progress().apply { movieId = 101; positionMs = 60_000; durationMs = 600_000 },
            "102:null:null" to StubState.Progress().apply { movieId = 102; positionMs = 600_000; durationMs = 600_000 })

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.navTabProfile).performClick()
        fun text(id: Int) = home.findViewById<TextView>(id).text.toString()
        // The badge and history count fill in after server calls, so they are awaited before the
        // name, phone and plan texts are read.
        waitFor("VIP state from the server") { text(R.id.tvProfileStatusBadge) == "ویژه" }
        // Both entries count, finished or not, so the tab must show two titles.
        waitFor("history count") { text(R.id.tvProfileHistoryCount) == "۲ عنوان" }
        assertEquals("Sara Test", text(R.id.tvProfileDisplayName))
        // The phone is shown in Persian digits, not in the ASCII form used to sign in.
        assertEquals("۰۹۱۲۱۲۳۴۵۶۷", text(R.id.tvProfileDisplayPhone))
        assertEquals("اشتراک یک ماهه", text(R.id.tvVipActivePlanTitle))
        assertEquals("۳۰ روز باقی‌مانده از اشتراک", text(R.id.tvVipDaysRemaining))

        // Each pair is a clickable view and the activity it must start; since nextStartedActivity
        // takes the intent off the queue, each loop pass checks only its own click.
        for ((button, screen) in listOf(R.id.btnProfileWatchHistory to WatchHistoryActivity::class.java,
                R.id.btnEditProfile to EditProfileActivity::class.java, R.id.cardProfileFreeVip to FreeVipActivity::class.java,
                R.id.cardVipActive to SubscriptionActivity::class.java)) {
            home.findViewById<View>(button).performClick()
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component?.className)
        }
        home.findViewById<View>(R.id.btnProfileSupport).performClick()
        assertEquals("tg://resolve?domain=ralnemex_help", shadowOf(home).nextStartedActivity.dataString)

        home.findViewById<View>(R.id.btnProfileLogout).performClick()
        // Logout goes ahead only after the confirm dialog's positive button is clicked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogPositive).performClick()
        val login = shadowOf(home).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // Masking with the flag checks that CLEAR_TASK is set without requiring other flags to be
        // absent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        assertFalse(UserProfileManager.isLoggedIn(app))
        assertEquals("", UserProfileManager.getProfile(app).phoneNumber)
    }
}
