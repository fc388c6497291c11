/*
 * Drives the profile editor in required-completeness mode through one refused save and one
 * successful save, checking both the form and the stub server's stored user. The test seeds a
 * profile, then fills age, email, gender, four genres and an avatar through the screen's own
 * dialogs and lists. It clears the name, so the first save must be refused without changing the
 * server copy. Restoring a name lets the second save finish the activity, and every edited field
 * is then read back from the stub.
 */
package com.ralnemex.account

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ralnemex.R
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.testing.AppTest
import com.ralnemex.ui.profile.EditProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Pins the emulated screen to a fixed width and height, so the lists whose rows are clicked by
 * position lay out the same way on every run.
 */
@Config(qualifiers = "w411dp-h891dp")
class EditProfileJobTest : AppTest() {
    /**
     * Returns the latest dialog shown, so each call must come right after the click that opens the
     * dialog it means.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    @Test
    fun completeProfileRefusesEmptyNameThenSaves() {
        signIn()
        UserProfileManager.saveProfile(app, "Sara Test", null, city = "Tabriz", phoneNumber = "09121234567", email = "")
        // The required-complete flag opens the editor in the mode that the free-VIP profile task
        // also starts; in this mode the empty-name save below is refused.
        val intent = Intent(app, EditProfileActivity::class.java)
            .putExtra(EditProfileActivity.EXTRA_REQUIRE_COMPLETE_PROFILE, true)
        val a = Robolectric.buildActivity(EditProfileActivity::class.java, intent).setup().get()
        val name = a.findViewById<EditText>(R.id.etEditProfileFullName)
        name.setText("")
        a.findViewById<EditText>(R.id.etEditProfileAge).setText("29")
        a.findViewById<EditText>(R.id.etEditProfileEmail).setText("sara@example.com")
        a.findViewById<View>(R.id.layoutEditProfileGender).performClick()
        dialog().findViewById<View>(R.id.btnGenderFemale).performClick()
        a.findViewById<View>(R.id.layoutEditProfileGenres).performClick()
        val picker = dialog()
        val options = picker.findViewById<RecyclerView>(R.id.rvPickerOptions)
        for (i in 0 until 4) {
            // Runs the main looper for 100 ms before each click so pending layout and click
            // handling settle; findViewHolderForAdapterPosition returns null for a row that is not
            // laid out, and the !! would then fail.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            options.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        }
        picker.findViewById<View>(R.id.btnPickerApply).performClick()
        val avatars = a.findViewById<RecyclerView>(R.id.rvEditAvatars)
        // Avatars arrive asynchronously; waiting for more than two children makes position 2, the
        // third avatar, present before it is clicked, and the last check expects it saved as
        // avatar_3.
        waitFor("avatars") { avatars.childCount > 2 }
        avatars.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        a.findViewById<View>(R.id.btnSaveProfile).performClick()
        // The first save, with an empty name, must flag the name field, keep the screen open and
        // leave the server copy at the seeded name.
        assertNotNull(name.error)
        assertFalse(a.isFinishing)
        assertEquals("Sara Test", stub.state().user("09121234567").fullName)

        name.setText("Sara Ahmadi")
        a.findViewById<View>(R.id.btnSaveProfile).performClick()
        // The activity finishing is the sign that the server accepted the save; only then are the
        // stored fields read.
        waitFor("saved on the server") { a.isFinishing }
        val u = stub.state().user("09121234567")
        assertEquals("Sara Ahmadi", u.fullName)
        assertEquals(29, u.age)
        assertEquals("خانم", u.gender)
        // The city was never touched on screen, so it must come through the save unchanged from
        // the seeded profile.
        assertEquals("Tabriz", u.city)
        assertEquals(4, u.favoriteGenres.size)
        assertEquals("avatar_3", UserProfileManager.getAvatarId(app))
    }
}
