/*
 * Checks the rules around the login sheet and the sign-up form. Several phone formats must resolve
 * to one number. A local four-digit check runs before the server's code check. The stub limits
 * code requests and refuses a phone that already has an account. The sign-up form checks whether a
 * phone is taken when the phone field loses focus. Each case reads the stub's otps and users, or
 * the latest toast, to see what reached the server and what the user was told.
 */
package com.ralnemex.login

import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.ralnemex.R
import com.ralnemex.stubs.StubState
import com.ralnemex.ui.login.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class LoginRulesTest : LoginScreens() {

    @Test
    fun sheetNormalisesPhoneForms() {
        stub.state().addUser(phone, "Sara Test")
        // International with dashes, Persian digits, and a 98 prefix without plus; each must reach
        // the stub as phone.
        for (raw in listOf("+98 912-123-4567", "۰۹۱۲۱۲۳۴۵۶۷", "989121234567")) {
            val (_, sheet) = openSheet()
            sendCode(sheet, raw)
            waitFor("the code step for $raw") { shown(sheet, R.id.layoutStepOtp) }
        }
        // Three sends under a single key show that all three forms were normalised to the same
        // number.
        assertEquals(3, stub.state().otps[phone]!!.sentAtMs.size)
        assertEquals(setOf(phone), stub.state().otps.keys)
    }

    @Test
    fun codeIsCheckedBeforeAndByTheServer() {
        stub.state().addUser(phone, "Sara Test")
        val (login, sheet) = openSheet()
        sendCode(sheet, phone)
        waitFor("the code step") { shown(sheet, R.id.layoutStepOtp) }
        val otp = stub.state().otps[phone]!!

        // Only three boxes filled: the sheet refuses locally, so the stub's wrong-attempt counter
        // stays at 0.
        listOf(R.id.etDigit1, R.id.etDigit2, R.id.etDigit3).forEach { type(sheet, it, "1") }
        sheet.findViewById<View>(R.id.btnVerifyCode).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().contains("هر ۴ رقم"))
        assertEquals(0, otp.wrongAttempts)

        // Clears the partial entry so that 0000 fills all four boxes from empty.
        for (id in listOf(R.id.etDigit1, R.id.etDigit2, R.id.etDigit3)) type(sheet, id, "")
        typeCode(sheet, "0000")
        waitFor("the rejected code") { otp.wrongAttempts == 1 && sheet.findViewById<EditText>(R.id.etDigit4).text.isEmpty() }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("نادرست"))

        // Maps each ASCII digit to the Persian digit at the same offset from the Persian zero. For
        // example, '3' becomes '۰' + 3, so the right code typed in Persian digits must be
        // accepted.
        typeCode(sheet, code().map { '۰' + (it - '0') }.joinToString(""))
        waitFor("home") { login.isFinishing }
    }

    @Test
    fun tooManyCodesAndExistingAccountAreTold() {
        stub.state().addUser(phone, "Sara Test")
        synchronized(stub.state()) {
            // Five recent sends for this phone make the stub refuse the next request with 429.
            stub.state().otps[phone] = StubState.Otp().apply { repeat(5) { sentAtMs.add(System.currentTimeMillis()) } }
        }
        val (_, sheet) = openSheet()
        sendCode(sheet, phone)
        waitFor("the 429 answer") { ShadowToast.getLatestToast() != null }
        assertEquals("تعداد درخواست‌های پیامک بیش از حد مجاز است. لطفاً بعداً تلاش کنید.", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        assertTrue(shown(sheet, R.id.layoutStepPhone))

        stub.state().otps.clear()
        ShadowToast.reset()
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        val form = signUp.window.decorView
        type(form, R.id.etFullName, "Sara Again")
        type(form, R.id.etPhoneNumber, phone)
        form.findViewById<View>(R.id.btnSubmitSignUp).performClick()
        // For a phone that already has an account the stub answers 400, and the form closes.
        waitFor("the 400 answer") { signUp.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("قبلاً ایجاد شده"))
    }

    @Test
    fun signUpChecksWhetherThePhoneIsTaken() {
        stub.state().addUser(phone, "Sara Test")
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        val phoneField = signUp.findViewById<EditText>(R.id.etPhoneNumber)
        val nameField = signUp.findViewById<EditText>(R.id.etFullName)

        // Moving focus from phone to name makes the form run its availability check as the phone
        // field is left.
        phoneField.requestFocus()
        phoneField.setText(phone)
        nameField.requestFocus()
        waitFor("the taken phone") { ShadowToast.getLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("قبلاً ثبت"))
        assertFalse(signUp.isPhoneCheckedAndAvailable)

        ShadowToast.reset()
        phoneField.requestFocus()
        phoneField.setText("0912 888 0000")
        nameField.requestFocus()
        waitFor("the free phone") { signUp.isPhoneCheckedAndAvailable }
        // A free phone passes the check silently.
        assertEquals(null, ShadowToast.getLatestToast())
    }
}
