/*
 * Walks the free-VIP screen through its two server tasks, the invite tab and the friend-code form
 * against the stub server. Tasks are found by their title text and checked by the activity they
 * start. The channel task also sends a claim, and its refusal must leave the user non-premium. The
 * invite tab must show, copy and share the signed-in user's referral code. The friend-code form is
 * tried first with an unknown code and then with a registered one, and each time the test waits
 * for the submit button to be enabled again as the sign that the request finished.
 */
package com.ralnemex.account

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ralnemex.R
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.testing.AppTest
import com.ralnemex.ui.profile.EditProfileActivity
import com.ralnemex.ui.profile.FreeVipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class FreeVipJobTest : AppTest() {
    /**
     * Finds a task row whose title text matches exactly and returns its clickable card root; first
     * throws NoSuchElementException if no row has that title, which fails the test.
     */
    private fun mission(a: FreeVipActivity, title: String): View {
        val list = a.findViewById<ViewGroup>(R.id.layoutMissionsList)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvMissionTitle).text == title }
            .findViewById(R.id.cardMissionRoot)
    }

    @Test
    fun tasksClaimInviteAndFriendCode() {
        signIn()
        val u = stub.state().user("09121234567")
        val a = Robolectric.buildActivity(FreeVipActivity::class.java).setup().get()
        // Exactly two rows means the server's task list has arrived, which the title lookups below
        // rely on.
        waitFor("tasks from the server") { a.findViewById<ViewGroup>(R.id.layoutMissionsList).childCount == 2 }

        mission(a, "تکمیل پروفایل").performClick()
        // nextStartedActivity takes the recorded intent off the queue, so each later check sees
        // only the activity started after it.
        val edit = shadowOf(a).nextStartedActivity
        assertEquals(EditProfileActivity::class.java.name, edit.component?.className)
        assertTrue(edit.getBooleanExtra(EditProfileActivity.EXTRA_REQUIRE_COMPLETE_PROFILE, false))

        mission(a, "عضویت در کانال").performClick()
        assertEquals("https://t.me/ralnemex_help", shadowOf(a).nextStartedActivity.dataString)
        // The claim is answered after the link opens; the wait ends when the refusal toast
        // appears, and the local profile must stay non-premium.
        waitFor("the claim answered") { ShadowToast.getTextOfLatestToast() == "انجام این مأموریت تأیید نشد؛ اشتراک هدیه‌ای فعال نشد." }
        assertFalse(UserProfileManager.getProfile(app).isPremium)

        a.findViewById<View>(R.id.btnTabInvite).performClick()
        assertEquals("RX1001", a.findViewById<TextView>(R.id.tvMyReferralCode).text.toString())
        a.findViewById<View>(R.id.btnCopyCode).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("RX1001", clip.getItemAt(0).text.toString())
        a.findViewById<View>(R.id.btnShareCode).performClick()
        // The share button starts a chooser, so the shared text is read from the intent wrapped in
        // its EXTRA_INTENT.
        val shared = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("RX1001"))

        val code = a.findViewById<EditText>(R.id.etFriendCode)
        val submit = a.findViewById<View>(R.id.btnSubmitFriendCode)
        code.setText("ZZZ999")
        submit.performClick()
        // Submit is disabled while the request runs, so its return to enabled marks the answer; an
        // unknown code must leave the referrer unset.
        waitFor("the wrong code answered") { submit.isEnabled }
        assertEquals("کد معرف وارد شده اشتباه یا نامعتبر است.", ShadowToast.getTextOfLatestToast())
        assertNull(u.referredBy)

        stub.state().addUser("09127654321", "Friend")
        // The code is typed in lower case, but the stored referrer is checked as RX1002, so the
        // entered code must be matched without regard to case.
        code.setText("rx1002")
        submit.performClick()
        waitFor("the friend's code answered") { submit.isEnabled }
        assertEquals("کد معرف ثبت شد، اما پاداش دعوت تأیید نشد و اشتراک هدیه‌ای فعال نشد.", ShadowToast.getTextOfLatestToast())
        assertEquals("RX1002", u.referredBy)
        // The referral is recorded but its reward is refused, so neither the server's user nor the
        // local profile may turn premium.
        assertFalse(u.isPremium || UserProfileManager.getProfile(app).isPremium)
    }
}
