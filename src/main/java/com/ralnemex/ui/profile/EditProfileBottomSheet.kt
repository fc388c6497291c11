/*
 * Builds and shows a bottom sheet for editing the stored user profile. Fields are prefilled from
 * UserProfileManager when the sheet opens. Save trims every input, stores the profile, hides the
 * keyboard, starts a backend sync in the caller's scope, shows a confirmation toast, passes the
 * new profile to the callback and closes the sheet. Close only dismisses, so edits are discarded.
 */
package com.ralnemex.ui.profile

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.R
import com.ralnemex.data.model.UserProfile
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.util.BottomSheetHelper
import kotlinx.coroutines.CoroutineScope

object EditProfileBottomSheet {

    fun show(
        activity: Activity,
        scope: CoroutineScope,
        onProfileUpdated: (UserProfile) -> Unit
    ) {
        val context = activity
        // The activity serves as the context so the dialog can attach to its window.
        val dialog = BottomSheetDialog(context, R.style.PeydaBottomSheetDialog)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_profile, null)
        dialog.setContentView(dialogView)

        BottomSheetHelper.configureEdgeToEdge(
            dialog = dialog,
            sheetView = dialogView,
            widthRatio = 0.85f,
            heightRatio = 0.85f,
            fillViewport = true
        )

        val btnClose: ImageView = dialogView.findViewById(R.id.btnSheetClose)
        val etFullName: EditText = dialogView.findViewById(R.id.etProfileFullName)
        val etAge: EditText = dialogView.findViewById(R.id.etProfileAge)
        val etCity: EditText = dialogView.findViewById(R.id.etProfileCity)
        val etPhone: EditText = dialogView.findViewById(R.id.etProfilePhone)
        val etEmail: EditText = dialogView.findViewById(R.id.etProfileEmail)
        val btnSave: View = dialogView.findViewById(R.id.btnSaveProfile)

        // Prefill fields from the stored profile
        val profile = UserProfileManager.getProfile(context)
        etFullName.setText(profile.fullName)
        // A missing age shows as an empty field rather than the text null.
        etAge.setText(profile.age?.toString() ?: "")
        etCity.setText(profile.city)
        etPhone.setText(profile.phoneNumber)
        etEmail.setText(profile.email)

        btnClose.setOnClickListener {
            dialog.dismiss()
        }

        btnSave.setOnClickListener {
            val fullName = etFullName.text.toString().trim()
            // Empty or non-numeric age text becomes null, so a bad entry reaches saveProfile as a
            // null age instead of throwing.
            val age = etAge.text.toString().trim().toIntOrNull()
            val city = etCity.text.toString().trim()
            val phone = etPhone.text.toString().trim()
            val email = etEmail.text.toString().trim()

            // The returned profile, not the raw inputs, is what gets synced and handed to the
            // callback.
            val updatedProfile = UserProfileManager.saveProfile(
                context = context,
                fullName = fullName,
                age = age,
                city = city,
                phoneNumber = phone,
                email = email
            )

            // Hide keyboard before syncing and dismissing the sheet
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            // The token comes from a field inside the sheet; if the service cast fails, the
            // keyboard is left as it is.
            imm?.hideSoftInputFromWindow(etFullName.windowToken, 0)

            // Sync to backend
            UserProfileManager.syncToBackend(context, updatedProfile, scope)

            Toast.makeText(context, "اطلاعات حساب کاربری با موفقیت ذخیره شد", Toast.LENGTH_SHORT).show()

            // The callback runs before dismissal, while the sheet is still showing.
            onProfileUpdated(updatedProfile)
            dialog.dismiss()
        }

        dialog.show()
    }
}
