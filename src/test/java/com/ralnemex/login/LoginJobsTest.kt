/*
 * Drives the sign-in and sign-up flows end to end under Robolectric against the stub backend.
 * LoginScreens holds the shared steps. It opens the launcher and its auth sheet, types into fields
 * and the four code boxes, and reads the one-time code the stub recorded for a phone, so tests
 * never guess codes. LoginJobsTest runs whole jobs: sheet sign-in, the device limit, phone
 * rejection, guest entry, sign-up with a referral, a resend while closing the code sheet, and
 * sign-in from SignInActivity. Success is judged by the next started activity being HomeActivity
 * and by the stored profile or the stub's records.
 */
package com.ralnemex.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.ralnemex.R
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.stubs.StubState
import com.ralnemex.testing.AppTest
import com.ralnemex.ui.home.HomeActivity
import com.ralnemex.ui.login.LoginActivity
import com.ralnemex.ui.login.SignInActivity
import com.ralnemex.ui.login.SignUpActivity
import com.ralnemex.ui.login.SignUpOtpBottomSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Screens of the sign-in jobs, driven as a user would. */
abstract class LoginScreens : AppTest() {
    /**
     * The phone in its normalised form; the stub keys users and codes by it, so every typed
     * variant must reduce to this string.
     */
    val phone = "09121234567"

    /** Moves the main looper's clock on (debounces, delays and animations). */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The launcher with its slider loaded, and the sheet its button opens. */
    fun openSheet(button: Int = R.id.btnActionLogIn): Pair<LoginActivity, View> {
        // Waits for the poster slider to fill, so the launcher has finished its first load before
        // the button is pressed.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val posters = login.findViewById<ViewPager2>(R.id.vpLoginPosters)
        waitFor("the slider") { (posters.adapter?.itemCount ?: 0) > 0 }
        login.findViewById<View>(button).performClick()
        // The sheet is a fragment found by tag, and its view exists only after the fragment
        // manager has shown it, hence the wait.
        waitFor("the sheet") { sheetView(login) != null }
        return login to sheetView(login)!!
    }

    /**
     * Null while no fragment with that tag is attached or while its view is not yet created.
     */
    fun sheetView(a: FragmentActivity, tag: String = "AuthBottomSheet") = a.supportFragmentManager.findFragmentByTag(tag)?.view

    fun type(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    /**
     * Puts one character in each digit box; the code must have at least four characters or
     * indexing throws.
     */
    fun typeCode(root: View, code: String) = listOf(R.id.etDigit1, R.id.etDigit2, R.id.etDigit3, R.id.etDigit4)
        .forEachIndexed { i, id -> type(root, id, code[i].toString()) }

    /**
     * Types into the sheet's phone field and presses send, leaving validation and normalisation to
     * the screen.
     */
    fun sendCode(sheet: View, number: String) {
        type(sheet, R.id.etPhoneNumber, number)
        sheet.findViewById<View>(R.id.btnSendCode).performClick()
    }

    /**
     * Read under the state's lock because the stub's server thread writes lastOtp; the !! fails
     * the test when no code was sent to that phone.
     */
    fun code(p: String = phone): String = synchronized(stub.state()) { stub.state().lastOtp[p]!! }

    fun shown(root: View, id: Int) = root.findViewById<View>(id).isShown

    fun started(a: Activity): Intent = shadowOf(a).nextStartedActivity

    fun assertHome(intent: Intent) = assertEquals(HomeActivity::class.java.name, intent.component?.className)
}

class LoginJobsTest : LoginScreens() {

    @Test
    fun signInOnTheSheetLandsHomeWithTheProfile() {
        // The user must exist beforehand, otherwise sending a code leads to the non-member alert
        // instead of the code step.
        stub.state().addUser(phone, "Sara Test")
        val (login, sheet) = openSheet()
        // A spaced form of the same number, which must reach the stub as phone.
        sendCode(sheet, "0912 123 4567")
        waitFor("the code step") { shown(sheet, R.id.layoutStepOtp) }
        typeCode(sheet, code())
        // The launcher finishing marks the hand-off to home.
        waitFor("home") { login.isFinishing }
        val home = started(login)
        assertHome(home)
        assertTrue(UserProfileManager.isLoggedIn(app))

        // The full name is only checked after home has been started from the recorded intent.
        Robolectric.buildActivity(HomeActivity::class.java, home).setup()
        waitFor("the profile stored") { UserProfileManager.getProfile(app).fullName == "Sara Test" }
        assertEquals(phone, UserProfileManager.getProfile(app).phoneNumber)
    }

    @Test
    fun deviceLimitDisconnectsOneDevice() {
        val user = stub.state().addUser(phone, "Sara Test")
        // With two devices already recorded under the stub's lock, verification leads to the
        // device-limit step instead of home.
        synchronized(stub.state()) {
            for (id in listOf("old-a", "old-b")) user.devices[id] = StubState.Device().apply {
                deviceId = id; deviceModel = "Phone $id"; lastSeenMs = System.currentTimeMillis()
            }
        }
        val (login, sheet) = openSheet()
        sendCode(sheet, phone)
        waitFor("the code step") { shown(sheet, R.id.layoutStepOtp) }
        typeCode(sheet, code())
        waitFor("the device step") { shown(sheet, R.id.layoutStepDeviceLimit) }
        val devices = sheet.findViewById<ViewGroup>(R.id.layoutDevicesContainer)
        assertEquals(2, devices.childCount)
        assertEquals("Phone old-a", devices.getChildAt(0).findViewById<TextView>(R.id.tvDeviceItemModel).text.toString())

        // Disconnecting the first listed device lets the sign-in go through. Afterwards the stub
        // holds old-b, then this install's id in insertion order, and lists old-a as revoked.
        devices.getChildAt(0).findViewById<View>(R.id.btnDeviceItemDisconnect).performClick()
        waitFor("home") { login.isFinishing }
        assertHome(started(login))
        synchronized(stub.state()) {
            assertEquals(listOf("old-b", UserProfileManager.getDeviceIdentifier(app)), user.devices.keys.toList())
            assertTrue(user.revokedDevices.contains("old-a"))
        }
    }

    @Test
    fun emptyOrMalformedPhoneIsRejected() {
        // Covers an empty entry, a number not starting with 09, and one that is too short. Each
        // must be refused locally with a toast and keep the phone step; the empty otps map after
        // the loop shows nothing reached the stub.
        for (bad in listOf("", "0812 345 6789", "912 345")) {
            ShadowToast.reset()
            val (login, sheet) = openSheet()
            sendCode(sheet, bad)
            assertTrue(ShadowToast.getTextOfLatestToast().contains("شماره موبایل معتبر"))
            assertTrue(shown(sheet, R.id.layoutStepPhone))
            assertFalse(login.isFinishing)
        }
        assertTrue(stub.state().otps.isEmpty())
    }

    @Test
    fun guestLoginOnlyWhereTheSliderEnablesIt() {
        // The guest button follows the login_slider flag in the stub's app config, so each case
        // sets the flag and then opens a fresh launcher and sheet.
        stub.state().app.getAsJsonObject("login_slider").addProperty("guest_login_enabled", false)
        assertFalse(shown(openSheet().second, R.id.btnSkipGuest))

        stub.state().app.getAsJsonObject("login_slider").addProperty("guest_login_enabled", true)
        val (login, sheet) = openSheet()
        sheet.findViewById<View>(R.id.btnSkipGuest).performClick()
        assertHome(started(login))
        assertTrue(UserProfileManager.isLoggedIn(app))
        // A guest counts as logged in but stores an empty phone number.
        assertEquals("", UserProfileManager.getProfile(app).phoneNumber)
    }

    @Test
    fun signUpFromTheSheetWithReferralLandsHome() {
        val friend = stub.state().addUser("09350000001", "Friend")
        val (login, sheet) = openSheet()
        sendCode(sheet, "0912 777 0000")
        waitFor("the non-member alert") { shown(sheet, R.id.layoutNonMemberAlert) }
        sheet.findViewById<View>(R.id.btnGoToSignUp).performClick()
        // The sign-up form is prefilled with the phone exactly as typed on the sheet, spaces
        // included.
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java, started(login)).setup().get()
        val form = signUp.window.decorView
        assertEquals("0912 777 0000", form.findViewById<EditText>(R.id.etPhoneNumber).text.toString())

        type(form, R.id.etFullName, "Nima Rad")
        form.findViewById<View>(R.id.layoutToggleReferral).performClick()
        // Lowercased to show that the referral field accepts the code whatever its case; the stub
        // keeps the friend's code as issued.
        type(form, R.id.etReferralCode, friend.referralCode.lowercase())
        // Moves past the referral field's input pause so the check is sent.
        advance(600)
        waitFor("the referral check") { shown(form, R.id.ivReferralStatusIcon) }
        assertTrue(form.findViewById<TextView>(R.id.tvReferralStatus).text.contains("معتبر"))

        form.findViewById<View>(R.id.btnSubmitSignUp).performClick()
        waitFor("the code sheet") { sheetView(signUp, "SignUpOtpBottomSheet") != null }
        typeCode(sheetView(signUp, "SignUpOtpBottomSheet")!!, code("09127770000"))
        waitFor("verified") { UserProfileManager.isLoggedIn(app) }
        // Lets the delay after verification run before looking for the started home screen.
        advance(1000)
        assertHome(started(signUp))
        synchronized(stub.state()) {
            val user = stub.state().user("09127770000")
            assertEquals("Nima Rad", user.fullName)
            assertEquals(friend.referralCode, user.referredBy)
            // A referral alone makes neither account premium.
            assertFalse(user.isPremium || friend.isPremium)
        }
    }

    @Test
    fun closingTheCodeSheetDuringAResendStartsNoCountdown() {
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        // Shown directly over a bare SignUpActivity, so the resend can be reached without
        // submitting the form.
        SignUpOtpBottomSheet.newInstance("09127770000", "Nima Rad", "") {}.show(signUp.supportFragmentManager, "SignUpOtpBottomSheet")
        waitFor("the code sheet") { sheetView(signUp, "SignUpOtpBottomSheet") != null }
        val sheet = sheetView(signUp, "SignUpOtpBottomSheet")!!
        // Runs out the sheet's countdown so the resend text can be clicked.
        advance(61_000)
        sheet.findViewById<View>(R.id.tvSignUpResendTimer).performClick()
        sheet.findViewById<View>(R.id.btnBackFromOtp).performClick()
        // The closed sheet's resend starts no countdown that would tick on the detached sheet.
        advance(61_000)
        assertEquals(null, sheetView(signUp, "SignUpOtpBottomSheet"))
    }

    @Test
    fun signInOnSignInActivity() {
        stub.state().addUser(phone, "Sara Test")
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        signUp.findViewById<View>(R.id.layoutBackToLogin).performClick()
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, started(signUp)).setup().get()
        val root = signIn.window.decorView
        // Ten digits without the leading zero, which must still resolve to phone.
        type(root, R.id.etSignInPhone, "9121234567")
        root.findViewById<View>(R.id.btnSendSignInCode).performClick()
        waitFor("the code step") { shown(root, R.id.layoutSignInOtpStep) }
        typeCode(root, code())
        waitFor("verified") { UserProfileManager.isLoggedIn(app) }
        advance(1000)
        assertHome(started(signIn))
        synchronized(stub.state()) {
            // Sign-in must register this install's device identifier with the stub user.
            assertTrue(stub.state().user(phone).devices.containsKey(UserProfileManager.getDeviceIdentifier(app)))
        }
    }
}
