/*
 * Edits the stored user profile and pushes the result to the server. onCreate loads the current
 * profile from UserProfileManager, puts each field into the editable views and into a set of
 * initial* snapshots, and wires up the gender sheet, the genre picker and the avatar list, which
 * all write into the selected* state. hasChanges compares the live inputs with those snapshots, so
 * the toolbar back button, the cancel button and system back all go through handleCancelOrBack,
 * which asks for confirmation before dropping edits. saveAndClose checks every field when the
 * EXTRA_REQUIRE_COMPLETE_PROFILE extra is set, then stores the profile and avatar locally and
 * syncs with the server. While that sync is running, the isSaving flag set by setSavingState
 * blocks cancel and repeat saves.
 */
package com.ralnemex.ui.profile

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.R
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.ui.filter.FilterConstants
import com.ralnemex.ui.filter.FilterDropdownPickerBottomSheet
import com.ralnemex.ui.home.CharacterAvatarAdapter
import com.ralnemex.util.AppDialog
import com.ralnemex.util.BottomSheetHelper
import com.ralnemex.util.InsetsHelper

class EditProfileActivity : AppCompatActivity() {

    private lateinit var ivEditAvatarPreview: ImageView
    private lateinit var rvEditAvatars: RecyclerView
    private lateinit var etFullName: EditText
    private lateinit var etAge: EditText
    private lateinit var layoutGender: View
    private lateinit var tvGender: TextView
    private lateinit var layoutGenres: View
    private lateinit var tvGenres: TextView
    private lateinit var etPhone: EditText
    private lateinit var etEmail: EditText
    private lateinit var btnCancelProfile: View
    private lateinit var btnSaveProfile: View
    private lateinit var tvSaveProfileLabel: TextView
    private lateinit var layoutMissionNotice: View
    private lateinit var scrollEditProfile: NestedScrollView

    /**
     * Read once from the launching intent. When true, the mission notice is shown and saveAndClose
     * requires every field to be valid before it saves.
     */
    private var requireCompleteProfile = false
    /**
     * The default is replaced in onCreate by the stored avatar id. After that, each pick in the
     * avatar adapter's callback updates it.
     */
    private var selectedAvatarId: String = "avatar_1"
    private var selectedGender: String = ""
    /**
     * Holds the chosen genres in picker order. hasChanges compares it as a List, so the same
     * genres in a different order count as a change.
     */
    private val selectedGenres = mutableListOf<String>()

    // Original values to track changes
    private var initialFullName = ""
    /**
     * Holds the trimmed age text, or empty when the stored age is null, so it can be compared
     * directly with the trimmed EditText text.
     */
    private var initialAge = ""
    private var initialGender = ""
    private var initialGenres = listOf<String>()
    private var initialPhone = ""
    private var initialEmail = ""
    private var initialAvatarId = "avatar_1"
    /**
     * True from setSavingState(true) until the sync callback. While it is set, handleCancelOrBack
     * and saveAndClose return at once.
     */
    private var isSaving = false

    companion object {
        /**
         * Boolean intent extra key. When the extra is absent, getBooleanExtra falls back to false.
         */
        const val EXTRA_REQUIRE_COMPLETE_PROFILE = "extra_require_complete_profile"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Force RTL layout direction and draw behind the system bars
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later the system would otherwise draw a contrast scrim behind the
            // transparent navigation bar.
            window.isNavigationBarContrastEnforced = false
        }
        setContentView(R.layout.activity_edit_profile)

        // Apply header top padding with an 8dp default margin
        findViewById<View>(R.id.layoutEditProfileTopBar)?.let { topBar ->
            InsetsHelper.applyHeaderTopPadding(topBar, extraDp = 8f)
        }

        // Must be assigned before the bottom bar's layout listener below runs, because that
        // listener pads this view.
        scrollEditProfile = findViewById(R.id.scrollEditProfile)

        findViewById<View>(R.id.layoutFloatingBottomBar)?.let { bottomBar ->
            val initPaddingBottom = bottomBar.paddingBottom

            // Adds the navigation bar height to the bottom padding captured before the listener
            // was set. Building on the captured value, not the current padding, stops repeated
            // inset dispatches from stacking. For example, a 12px base with a 48px bar gives 60px
            // every time.
            ViewCompat.setOnApplyWindowInsetsListener(bottomBar) { view, insets ->
                val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                view.setPadding(
                    view.paddingLeft,
                    view.paddingTop,
                    view.paddingRight,
                    initPaddingBottom + navInsets.bottom
                )
                insets
            }

            // Keeps the scroll content clear of the floating bar by setting its bottom padding to
            // the bar height plus 24dp. At density 2.75, a 160px bar gives 160 + 66 = 226px. The
            // inequality check skips setPadding, and the layout request that comes with it, when
            // the value is already right.
            bottomBar.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                if (view.height > 0) {
                    val spacerHeightPx = (24 * resources.displayMetrics.density).toInt()
                    val requiredPadding = view.height + spacerHeightPx
                    if (scrollEditProfile.paddingBottom != requiredPadding) {
                        scrollEditProfile.setPadding(
                            scrollEditProfile.paddingLeft,
                            scrollEditProfile.paddingTop,
                            scrollEditProfile.paddingRight,
                            requiredPadding
                        )
                    }
                }
            }
        }

        requireCompleteProfile = intent.getBooleanExtra(EXTRA_REQUIRE_COMPLETE_PROFILE, false)

        val btnBack = findViewById<ImageView>(R.id.btnEditProfileBack)
        btnCancelProfile = findViewById(R.id.btnCancelProfile)
        btnSaveProfile = findViewById(R.id.btnSaveProfile)
        tvSaveProfileLabel = findViewById(R.id.tvSaveProfileLabel)
        val btnChangeAvatar = findViewById<View>(R.id.btnChangeAvatar)
        layoutMissionNotice = findViewById(R.id.layoutCompleteProfileMissionNotice)

        ivEditAvatarPreview = findViewById(R.id.ivEditAvatarPreview)
        rvEditAvatars = findViewById(R.id.rvEditAvatars)

        etFullName = findViewById(R.id.etEditProfileFullName)
        etAge = findViewById(R.id.etEditProfileAge)
        layoutGender = findViewById(R.id.layoutEditProfileGender)
        tvGender = findViewById(R.id.tvEditProfileGender)
        layoutGenres = findViewById(R.id.layoutEditProfileGenres)
        tvGenres = findViewById(R.id.tvEditProfileGenres)
        etPhone = findViewById(R.id.etEditProfilePhone)
        etEmail = findViewById(R.id.etEditProfileEmail)

        layoutMissionNotice.visibility = if (requireCompleteProfile) View.VISIBLE else View.GONE

        // This one profile read feeds both the visible fields and the snapshots used by
        // hasChanges.
        val currentProfile = UserProfileManager.getProfile(this)

        selectedAvatarId = currentProfile.avatarId
        initialAvatarId = currentProfile.avatarId
        ivEditAvatarPreview.setImageResource(CharacterAvatarAdapter.getDrawableForId(selectedAvatarId))
        
        // Snapshots are trimmed, and hasChanges trims the current text too, so whitespace-only
        // edits around a value do not count as changes.
        initialFullName = currentProfile.fullName.trim()
        initialAge = currentProfile.age?.toString()?.trim() ?: ""
        initialGender = currentProfile.gender.trim()
        // toList makes a separate list, so later edits to selectedGenres leave this baseline
        // untouched.
        initialGenres = currentProfile.favoriteGenres.toList()
        initialPhone = currentProfile.phoneNumber.trim()
        initialEmail = currentProfile.email.trim()

        selectedGender = initialGender
        selectedGenres.clear()
        selectedGenres.addAll(initialGenres)

        etFullName.setText(initialFullName)
        etAge.setText(initialAge)
        etPhone.setText(initialPhone)
        etEmail.setText(initialEmail)

        updateGenderUi()
        updateGenresUi()

        layoutGender.setOnClickListener { showGenderBottomSheet() }
        layoutGenres.setOnClickListener { showGenresBottomSheet() }

        // The adapter starts with the stored avatar highlighted. Each pick updates both
        // selectedAvatarId and the preview image.
        val avatarAdapter = CharacterAvatarAdapter(
            selectedId = selectedAvatarId
        ) { avatar ->
            selectedAvatarId = avatar.id
            ivEditAvatarPreview.setImageResource(avatar.iconRes)
        }
        rvEditAvatars.adapter = avatarAdapter

        btnChangeAvatar.setOnClickListener {
            // Only scrolls the avatar list back to its first item. Selection still happens through
            // the adapter callback.
            rvEditAvatars.smoothScrollToPosition(0)
        }

        btnBack?.setOnClickListener {
            handleCancelOrBack()
        }

        btnCancelProfile.setOnClickListener {
            handleCancelOrBack()
        }

        btnSaveProfile.setOnClickListener {
            saveAndClose()
        }

        // Registered with this activity as lifecycle owner, so system and gesture back use the
        // same confirmation flow as the two buttons.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleCancelOrBack()
            }
        })
    }

    private fun updateGenderUi() {
        // A blank gender shows the muted prompt text. Any stored value is shown in white as it
        // stands.
        if (selectedGender.isBlank()) {
            tvGender.text = "انتخاب جنسیت"
            tvGender.setTextColor(ContextCompat.getColor(this, R.color.text_muted))
        } else {
            tvGender.text = selectedGender
            tvGender.setTextColor(Color.WHITE)
        }
    }

    private fun updateGenresUi() {
        if (selectedGenres.isEmpty()) {
            tvGenres.text = "انتخاب ۴ ژانر مورد علاقه"
            tvGenres.setTextColor(ContextCompat.getColor(this, R.color.text_muted))
        } else {
            // Joins the names with the Arabic comma, so two genres A and B show as "A، B".
            tvGenres.text = selectedGenres.joinToString("، ")
            tvGenres.setTextColor(Color.WHITE)
        }
    }

    private fun showGenderBottomSheet() {
        val dialog = BottomSheetDialog(this, R.style.PeydaBottomSheetDialog)
        val view = layoutInflater.inflate(R.layout.dialog_select_gender, null)
        dialog.setContentView(view)
        
        // manualInsets is passed as true here. The insets listener below then pads the options and
        // sizes the halo itself.
        BottomSheetHelper.configureEdgeToEdge(dialog, view, expandFully = true, manualInsets = true)

        val viewBottomHalo = view.findViewById<View>(R.id.viewGenderBottomHalo)
        val layoutGenderOptions = view.findViewById<View>(R.id.layoutGenderOptions)

        // Sizes two views from the navigation bar inset: the options get 16dp of bottom padding
        // plus the inset, and the halo gets a height of 55dp plus the inset. At density 3 with a
        // 63px bar, that is 48 + 63 = 111px of padding and a 165 + 63 = 228px halo.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val density = resources.displayMetrics.density
            val paddingBase = (16 * density).toInt()
            
            layoutGenderOptions?.setPadding(
                layoutGenderOptions.paddingLeft,
                layoutGenderOptions.paddingTop,
                layoutGenderOptions.paddingRight,
                paddingBase + navInsets.bottom
            )

            viewBottomHalo?.let { halo ->
                val lp = halo.layoutParams
                if (lp != null) {
                    val haloBase = (55 * density).toInt()
                    lp.height = haloBase + navInsets.bottom
                    halo.layoutParams = lp
                }
            }
            insets
        }

        val checkMale = view.findViewById<View>(R.id.ivCheckMale)
        val checkFemale = view.findViewById<View>(R.id.ivCheckFemale)
        val checkOther = view.findViewById<View>(R.id.ivCheckOther)

        // Shows a check mark only when the current gender equals one of the three option literals.
        // A blank or other value leaves all marks as inflated.
        when (selectedGender) {
            "آقا" -> checkMale.visibility = View.VISIBLE
            "خانم" -> checkFemale.visibility = View.VISIBLE
            "دیگر" -> checkOther.visibility = View.VISIBLE
        }

        // Each option sets the gender, refreshes the summary and closes the sheet. Nothing is
        // stored until saveAndClose.
        view.findViewById<View>(R.id.btnGenderMale).setOnClickListener {
            selectedGender = "آقا"
            updateGenderUi()
            dialog.dismiss()
        }

        view.findViewById<View>(R.id.btnGenderFemale).setOnClickListener {
            selectedGender = "خانم"
            updateGenderUi()
            dialog.dismiss()
        }

        view.findViewById<View>(R.id.btnGenderOther).setOnClickListener {
            selectedGender = "دیگر"
            updateGenderUi()
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun showGenresBottomSheet() {
        // The picker is capped at 4 selections, which matches the exact-count check in
        // saveAndClose. Its callback replaces the whole list and refreshes the summary.
        val sheet = FilterDropdownPickerBottomSheet(
            context = this,
            title = "انتخاب ۴ ژانر مورد علاقه",
            items = FilterConstants.GENRES,
            initialSelected = selectedGenres.toSet(),
            maxLimit = 4,
            showAllOption = false
        ) { selectedSet ->
            selectedGenres.clear()
            selectedGenres.addAll(selectedSet)
            updateGenresUi()
        }
        sheet.show()
    }

    /**
     * Returns true if any field differs from its onCreate snapshot. Text fields are only trimmed
     * here, with no digit normalization, so the comparison is purely textual.
     */
    private fun hasChanges(): Boolean {
        val currentFullName = etFullName.text.toString().trim()
        val currentAge = etAge.text.toString().trim()
        val currentPhone = etPhone.text.toString().trim()
        val currentEmail = etEmail.text.toString().trim()

        return currentFullName != initialFullName ||
                currentAge != initialAge ||
                selectedGender != initialGender ||
                selectedGenres != initialGenres ||
                currentPhone != initialPhone ||
                currentEmail != initialEmail ||
                selectedAvatarId != initialAvatarId
    }

    private fun handleCancelOrBack() {
        if (isSaving) return
        if (hasChanges()) {
            // Confirming finishes the activity without saving. Choosing to keep editing leaves the
            // screen unchanged.
            AppDialog.showConfirm(
                context = this,
                title = "انصراف از ویرایش",
                message = "تغییراتی در مشخصات اعمال کرده\u200cاید. آیا از انصراف و عدم ذخیره تغییرات اطمینان دارید؟",
                positiveText = "بله، خروج",
                negativeText = "ادامه ویرایش",
                type = AppDialog.Type.WARNING,
                onConfirm = { finish() }
            )
        } else {
            finish()
        }
    }

    private fun saveAndClose() {
        if (isSaving) return
        // Clears errors from a previous attempt, so only the current failures are shown.
        etFullName.error = null
        etAge.error = null
        etPhone.error = null
        etEmail.error = null

        val fullName = etFullName.text.toString().trim()
        // Digits are normalized before parsing. Any non-numeric value, or one outside 1..120,
        // becomes null: "0" and "abc" give null, "30" gives 30. Outside required mode, a null age
        // is simply saved.
        val rawAge = UserProfileManager.normalizeDigits(etAge.text.toString()).trim()
        val ageInt = rawAge.toIntOrNull()?.takeIf { it in 1..120 }
        val phone = UserProfileManager.normalizeDigits(etPhone.text.toString()).trim()
        // When the phone text equals this one literal, an empty phone number is saved instead.
        val phoneToSave = if (phone == "مهمان") "" else phone
        val email = etEmail.text.toString().trim()

        // Validation only runs in required mode. Otherwise the values are saved as they are,
        // including blank fields.
        if (requireCompleteProfile) {
            // Records the first failing field in screen order so focus can go there, while each
            // failing field still gets its own error.
            var firstInvalidField: EditText? = null
            
            if (!UserProfileManager.isRealFullName(fullName, phoneToSave)) {
                etFullName.error = "نام و نام خانوادگی واقعی خود را وارد کنید"
                if (firstInvalidField == null) firstInvalidField = etFullName
            }
            if (ageInt == null) {
                etAge.error = "سن معتبر (بین ۱ تا ۱۲۰) وارد کنید"
                if (firstInvalidField == null) firstInvalidField = etAge
            }
            if (!UserProfileManager.isValidPhoneNumber(phoneToSave)) {
                etPhone.error = "شماره تلفن همراه معتبر وارد کنید"
                if (firstInvalidField == null) firstInvalidField = etPhone
            }
            if (!UserProfileManager.isValidEmail(email)) {
                etEmail.error = "آدرس ایمیل معتبر (مثلاً user@example.com) وارد کنید"
                if (firstInvalidField == null) firstInvalidField = etEmail
            }
            // The gender and genre checks return right away with their own toast, before the
            // focus-and-scroll step below.
            if (selectedGender.isBlank()) {
                Toast.makeText(this, "لطفاً جنسیت خود را انتخاب کنید", Toast.LENGTH_SHORT).show()
                return
            }
            // Requires exactly four genres, not at least four.
            if (selectedGenres.size != 4) {
                Toast.makeText(this, "لطفاً ۴ ژانر مورد علاقه خود را انتخاب کنید", Toast.LENGTH_SHORT).show()
                return
            }

            if (firstInvalidField != null) {
                firstInvalidField.requestFocus()
                // Posted so the scroll request runs after focus has moved. The rect uses the
                // field's own coordinates, so the whole field is brought on screen.
                scrollEditProfile.post {
                    val rect = Rect(0, 0, firstInvalidField.width, firstInvalidField.height)
                    firstInvalidField.requestRectangleOnScreen(rect, false)
                }
                Toast.makeText(this, "برای تکمیل ماموریت و دریافت هدیه، لطفاً همه فیلدهای مشخصات کاربری را تکمیل کنید", Toast.LENGTH_LONG).show()
                return
            }
        }

        // Read before overwriting, so the earlier values can be written back if the server rejects
        // the update.
        val previousProfile = UserProfileManager.getProfile(this)
        val savedProfile = UserProfileManager.saveProfile(
            context = this,
            fullName = fullName,
            age = ageInt,
            city = previousProfile.city,
            phoneNumber = phoneToSave,
            email = email,
            gender = selectedGender,
            favoriteGenres = selectedGenres
        )
        // The avatar is stored apart from saveProfile, and the rollback below does not revert it.
        UserProfileManager.saveAvatarId(this, selectedAvatarId)

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(etFullName.windowToken, 0)

        // Disables both buttons and sets isSaving, so back, cancel and another save tap do nothing
        // until the sync callback.
        setSavingState(isSaving = true)
        UserProfileManager.syncToBackendWithResult(this, savedProfile, lifecycleScope) { success, errorMessage ->
            if (isFinishing || isDestroyed) return@syncToBackendWithResult

            setSavingState(isSaving = false)
            if (success) {
                Toast.makeText(
                    this,
                    "مشخصات حساب کاربری با موفقیت به\u200cروزرسانی شد",
                    Toast.LENGTH_SHORT
                ).show()
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                // A non-blank message counts as a server rejection. The stored profile is reverted
                // to previousProfile, and the message is shown on the phone field and in a toast.
                // The screen stays open with the user's edits still in the fields.
                if (errorMessage != null && errorMessage.isNotBlank()) {
                    // Server rejected the data: restore the previously stored profile
                    UserProfileManager.saveProfile(
                        context = this,
                        fullName = previousProfile.fullName,
                        age = previousProfile.age,
                        city = previousProfile.city,
                        phoneNumber = previousProfile.phoneNumber,
                        email = previousProfile.email,
                        gender = previousProfile.gender,
                        favoriteGenres = previousProfile.favoriteGenres
                    )
                    etPhone.error = errorMessage
                    etPhone.requestFocus()
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
                } else if (requireCompleteProfile) {
                    Toast.makeText(
                        this,
                        "مشخصات در دستگاه ذخیره شد اما ارتباط با سرور برقرار نشد. لطفاً دوباره ذخیره را بزنید",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(this, "مشخصات حساب کاربری با موفقیت به\u200cروزرسانی شد", Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * The single place that toggles isSaving, both buttons and the save label, so the flag and the
     * UI always change together.
     */
    private fun setSavingState(isSaving: Boolean) {
        this.isSaving = isSaving
        btnSaveProfile.isEnabled = !isSaving
        btnCancelProfile.isEnabled = !isSaving
        tvSaveProfileLabel.text = if (isSaving) "در حال ذخیره..." else "ذخیره مشخصات"
    }
}
