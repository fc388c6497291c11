/*
 * Stores the signed-in user's profile, referral flags, avatar and premium subscription state in
 * one private SharedPreferences file, and builds UserProfile objects from it. getProfile is the
 * only read path: it drops invalid names and ages, uses a generated device identifier when no
 * phone is stored, and works out premium status and days left from a stored expiry timestamp. The
 * writers that return a UserProfile save with apply() and then call getProfile, so callers get a
 * re-read, checked view. syncFromBackend merges server data into the same keys and can force a
 * logout, while syncToBackendWithResult pushes a profile up; both run on Dispatchers.IO and call
 * back on Main.
 */
package com.ralnemex.data.profile

import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.UserProfile
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.notification.AppNotificationManager
import com.ralnemex.ui.login.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Holds no in-memory state of its own; every call re-reads preferences, and because apply()
 * updates the in-memory preference map at once, a value written by one method is seen by the next
 * call even before it reaches disk.
 */
object UserProfileManager {
    private const val PREFS_NAME = "movie_app_user_profile"

    private const val KEY_IS_LOGGED_IN = "profile_is_logged_in"
    private const val KEY_HAS_PROMPTED_REFERRAL = "profile_has_prompted_referral"
    private const val KEY_HAS_ENTERED_REFERRAL = "profile_has_entered_referral"

    private const val KEY_FULL_NAME = "profile_full_name"
    private const val KEY_AGE = "profile_age"
    private const val KEY_CITY = "profile_city"
    private const val KEY_GENDER = "profile_gender"
    private const val KEY_FAVORITE_GENRES = "profile_favorite_genres"
    private const val KEY_PHONE = "profile_phone"
    private const val KEY_EMAIL = "profile_email"
    private const val KEY_AVATAR_ID = "profile_avatar_id"

    private const val KEY_IS_PREMIUM = "profile_is_premium"
    private const val KEY_PLAN_TITLE = "profile_plan_title"
    private const val KEY_EXPIRES_AT_MS = "profile_expires_at_ms"

    /**
     * Matched against the trimmed name exactly and case-sensitively, so a placeholder with
     * different casing or extra inner spaces still counts as a real name.
     */
    private val PLACEHOLDER_NAMES = setOf(
        "کاربر رستم فیلم",
        "کاربر رستم فیلم",
        "کاربر رستم فیلم",
        "کاربر مهمان",
        "default_user",
        "guest"
    )

    /**
     * Every key, including the device UUID written by getDeviceIdentifier, lives in this one file.
     */
    private fun getPrefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isLoggedIn(context: Context): Boolean = getPrefs(context).getBoolean(KEY_IS_LOGGED_IN, false)

    fun hasPromptedReferral(context: Context): Boolean =
        getPrefs(context).getBoolean(KEY_HAS_PROMPTED_REFERRAL, false)

    fun setPromptedReferral(context: Context, prompted: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_HAS_PROMPTED_REFERRAL, prompted).apply()
    }

    fun hasEnteredReferral(context: Context): Boolean =
        getPrefs(context).getBoolean(KEY_HAS_ENTERED_REFERRAL, false)

    fun setEnteredReferral(context: Context, entered: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_HAS_ENTERED_REFERRAL, entered).apply()
    }

    /** Convert any Persian (U+06F0–06F9) and Arabic-Indic (U+0660–0669) digits to ASCII 0–9. */
    fun normalizeDigits(input: String): String {
        // The map is rebuilt on each call; characters not in it pass through unchanged, so mixed
        // input keeps its letters and spaces and only the digits become ASCII.
        val digitMap = mapOf(
            '۰' to '0', '۱' to '1', '۲' to '2', '۳' to '3', '۴' to '4',
            '۵' to '5', '۶' to '6', '۷' to '7', '۸' to '8', '۹' to '9',
            '٠' to '0', '١' to '1', '٢' to '2', '٣' to '3', '٤' to '4',
            '٥' to '5', '٦' to '6', '٧' to '7', '٨' to '8', '٩' to '9'
        )
        return input.map { digitMap[it] ?: it }.joinToString("")
    }

    /** Real full name: non-blank, not placeholder, not phone digits, not account username. */
    fun isRealFullName(
        name: String?,
        phoneNumber: String? = null,
        username: String? = null
    ): Boolean {
        val trimmed = name?.trim().orEmpty()
        if (trimmed.isBlank() || trimmed in PLACEHOLDER_NAMES) return false
        // Only the phone is digit-normalized, not the name, so a name equal to the phone in
        // Persian digits matches only when the name itself is already in ASCII digits.
        if (!phoneNumber.isNullOrBlank() && trimmed == normalizeDigits(phoneNumber.trim())) return false
        if (!username.isNullOrBlank() && trimmed == username.trim()) return false
        return true
    }

    fun isValidPhoneNumber(phone: String?): Boolean {
        val normalized = normalizeDigits(phone.orEmpty()).trim()
        if (normalized.isBlank() || normalized == "مهمان") return false
        // Counts digits anywhere in the string, so spaces, dashes and a leading plus are allowed:
        // "+98 912 123" has 8 digits and passes, while "123-456" has 6 and fails.
        val digitCount = normalized.count { it.isDigit() }
        return digitCount >= 7
    }

    fun isValidEmail(email: String?): Boolean {
        val trimmed = email?.trim().orEmpty()
        if (trimmed.isBlank()) return false
        if (trimmed.any { it.isWhitespace() }) return false
        val atIndex = trimmed.indexOf('@')
        // Only the first '@' is used; it must not be the first or the last character, so "@x.io"
        // and "a@" fail.
        if (atIndex <= 0 || atIndex == trimmed.lastIndex) return false
        val domain = trimmed.substring(atIndex + 1)
        val dotIndex = domain.indexOf('.')
        return dotIndex > 0 && dotIndex < domain.lastIndex && !domain.endsWith(".")
    }

    fun isProfileComplete(profile: UserProfile): Boolean {
        val age = profile.age
        // All six checks must pass, and the genre list must hold exactly four entries; three or
        // five both count as incomplete.
        return isRealFullName(profile.fullName, profile.phoneNumber, profile.username) &&
            age != null &&
            age in 1..120 &&
            profile.gender.isNotBlank() &&
            profile.favoriteGenres.size == 4 &&
            isValidPhoneNumber(profile.phoneNumber) &&
            isValidEmail(profile.email)
    }

    /**
     * A null phone leaves the stored phone untouched, as does a blank one; only the guest marker
     * string clears it.
     */
    fun setLoggedIn(context: Context, loggedIn: Boolean, phoneNumber: String? = null) {
        getPrefs(context).edit().apply {
            putBoolean(KEY_IS_LOGGED_IN, loggedIn)
            if (phoneNumber != null) {
                val normalized = normalizeDigits(phoneNumber.trim())
                if (normalized.isNotBlank() && normalized != "مهمان") {
                    putString(KEY_PHONE, normalized)
                } else if (normalized == "مهمان") {
                    putString(KEY_PHONE, "")
                }
            }
            apply()
        }
    }

    /**
     * The avatar and the device UUID are not reset, so after logout getAccountIdentifier and
     * getProfile fall back to the same device identifier as before.
     */
    fun logout(context: Context) {
        getPrefs(context).edit().apply {
            putBoolean(KEY_IS_LOGGED_IN, false)
            putString(KEY_FULL_NAME, "")
            putInt(KEY_AGE, -1)
            putString(KEY_CITY, "")
            putString(KEY_GENDER, "")
            putString(KEY_FAVORITE_GENRES, "")
            putString(KEY_PHONE, "")
            putString(KEY_EMAIL, "")
            putBoolean(KEY_IS_PREMIUM, false)
            putString(KEY_PLAN_TITLE, "عضویت رایگان")
            putLong(KEY_EXPIRES_AT_MS, 0L)
            putBoolean(KEY_HAS_PROMPTED_REFERRAL, false)
            putBoolean(KEY_HAS_ENTERED_REFERRAL, false)
            apply()
        }
        // Local playback progress and recently viewed lists are wiped too, so the next account on
        // this device does not inherit them.
        PlaybackProgressManager.clearAllLocalProgress(context)
        RecentlyViewedManager.clearAll(context)
    }

    fun getDeviceIdentifier(context: Context): String {
        val prefs = getPrefs(context)
        val key = "KEY_DEVICE_UUID"
        var deviceId = prefs.getString(key, null)
        if (deviceId.isNullOrBlank()) {
            // Created on first use as "device_" plus the first 12 hex characters of a random UUID
            // and kept for good, since logout never removes this key.
            deviceId = "device_" + UUID.randomUUID().toString().replace("-", "").take(12)
            prefs.edit().putString(key, deviceId).apply()
        }
        return deviceId
    }

    fun getDeviceModel(): String {
        val manufacturer = Build.MANUFACTURER ?: ""
        val model = Build.MODEL ?: ""
        // Only the first character is title-cased: manufacturer "acme" with model "X1" gives "Acme
        // X1".
        val cappedManufacturer = manufacturer.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
        // Avoids repeating the maker when the model already starts with it, ignoring case: model
        // "ACME X1" is returned as is.
        val fullDeviceModel = if (model.startsWith(cappedManufacturer, ignoreCase = true)) {
            model
        } else {
            "$cappedManufacturer $model"
        }
        return fullDeviceModel.trim()
    }

    fun getAccountIdentifier(context: Context): String {
        val prefs = getPrefs(context)
        val realPhone = prefs.getString(KEY_PHONE, "") ?: ""
        val actualPhone = if (realPhone.trim() == "مهمان") "" else normalizeDigits(realPhone.trim())
        // Returns the normalized stored phone, or the device identifier when the phone is blank or
        // the guest marker; it may create and store that identifier.
        return actualPhone.ifBlank { getDeviceIdentifier(context) }
    }

    /**
     * Not a pure read: it can create the device identifier and, for premium without an expiry,
     * persist a default expiry.
     */
    fun getProfile(context: Context): UserProfile {
        val prefs = getPrefs(context)
        val realPhone = prefs.getString(KEY_PHONE, "") ?: ""
        val actualPhone = if (realPhone.trim() == "مهمان") "" else normalizeDigits(realPhone.trim())
        val deviceId = getDeviceIdentifier(context)

        val rawName = prefs.getString(KEY_FULL_NAME, "") ?: ""
        // The device identifier is passed as the username, so a stored name equal to it is shown
        // as blank.
        val validName = if (isRealFullName(rawName, actualPhone, deviceId)) rawName.trim() else ""

        val rawAge = prefs.getInt(KEY_AGE, -1)
        // The -1 written by logout and saveProfile for a missing age falls outside 1..120 and
        // reads back as null.
        val validAge = if (rawAge in 1..120) rawAge else null

        val city = prefs.getString(KEY_CITY, "") ?: ""
        val gender = prefs.getString(KEY_GENDER, "") ?: ""
        val genresStr = prefs.getString(KEY_FAVORITE_GENRES, "") ?: ""
        // Entries are trimmed and blanks dropped: "a, ,b" gives ["a", "b"].
        val genres = if (genresStr.isBlank()) emptyList() else genresStr.split(",").map { it.trim() }.filter { it.isNotBlank() }
        val email = prefs.getString(KEY_EMAIL, "") ?: ""
        val avatarId = prefs.getString(KEY_AVATAR_ID, "avatar_1") ?: "avatar_1"
        // A stored "director" avatar is always reported as "avatar_1"; getAvatarId applies the
        // same mapping.
        val normalizedAvatarId = if (avatarId == "director") {
            "avatar_1"
        } else {
            avatarId
        }

        val isPremium = prefs.getBoolean(KEY_IS_PREMIUM, false)
        val planTitle = prefs.getString(KEY_PLAN_TITLE, "عضویت رایگان") ?: "عضویت رایگان"
        val expiresAtMs = prefs.getLong(KEY_EXPIRES_AT_MS, 0L)
        val currentMs = System.currentTimeMillis()

        var isActivePremium = false
        var daysLeft = 0

        // daysLeft counts a started day as a whole one, so a fresh 30-day plan shows 30, 36 h
        // left shows 2 and 10 h left shows 1, not 0.
        if (isPremium && expiresAtMs > currentMs) {
            isActivePremium = true
            val diffMs = expiresAtMs - currentMs
            val dayMs = TimeUnit.DAYS.toMillis(1)
            daysLeft = ((diffMs + dayMs - 1) / dayMs).toInt()
        } else if (isPremium && expiresAtMs <= currentMs && expiresAtMs > 0L) {
            isActivePremium = false
            daysLeft = 0
        } else if (isPremium && expiresAtMs == 0L) {
            // Premium without a stored expiry gets a 30-day window.
            val defaultExpire = currentMs + TimeUnit.DAYS.toMillis(30)
            // Persisted here, so the window starts at the first read and later reads count down
            // from it instead of restarting at 30.
            prefs.edit().putLong(KEY_EXPIRES_AT_MS, defaultExpire).apply()
            isActivePremium = true
            daysLeft = 30
        } else {
            // Reached mainly when the premium flag is off, giving an inactive result with 0 days.
            isActivePremium = isPremium
            daysLeft = 0
        }

        // Used as the username, so an account without a phone is identified by the device
        // identifier.
        val safePhone = if (actualPhone.isNotBlank()) actualPhone else deviceId

        // premiumExpiresAt is the epoch-milliseconds string even after expiry, while activePlan
        // falls back to the free-plan title whenever the plan is not active.
        return UserProfile(
            username = safePhone,
            fullName = validName,
            age = validAge,
            city = city,
            gender = gender,
            favoriteGenres = genres,
            phoneNumber = actualPhone,
            email = email,
            isPremium = isActivePremium,
            daysRemaining = daysLeft,
            premiumExpiresAt = if (expiresAtMs > 0L) expiresAtMs.toString() else null,
            activePlan = if (isActivePremium) planTitle else "عضویت رایگان",
            avatarId = normalizedAvatarId
        )
    }

    /**
     * Reads only the avatar key, so unlike getProfile it never creates the device identifier.
     */
    fun getAvatarId(context: Context): String {
        val avatarId = getPrefs(context).getString(KEY_AVATAR_ID, "avatar_1") ?: "avatar_1"
        return if (avatarId == "director") "avatar_1" else avatarId
    }

    /**
     * Stores the id as given; the "director" mapping is applied only when reading.
     */
    fun saveAvatarId(context: Context, avatarId: String): UserProfile {
        getPrefs(context).edit()
            .putString(KEY_AVATAR_ID, avatarId)
            .apply()
        return getProfile(context)
    }

    fun saveProfile(
        context: Context,
        fullName: String,
        age: Int?,
        city: String = "",
        phoneNumber: String,
        email: String,
        gender: String = "",
        favoriteGenres: List<String> = emptyList()
    ): UserProfile {
        val prefs = getPrefs(context)
        val normalizedPhone = normalizeDigits(phoneNumber.trim())
        val actualPhone = if (normalizedPhone == "مهمان") "" else normalizedPhone
        val cleanName = fullName.trim()
        // No username is passed, so the name is checked against the phone only; getProfile later
        // also blanks a name equal to the device identifier.
        val verifiedName = if (isRealFullName(cleanName, actualPhone, null)) cleanName else ""

        // Every field is overwritten, blanks included, so an empty phone here clears the stored
        // one and the username falls back to the device identifier.
        prefs.edit().apply {
            putString(KEY_FULL_NAME, verifiedName)
            putInt(KEY_AGE, if (age != null && age in 1..120) age else -1)
            putString(KEY_CITY, city.trim())
            putString(KEY_GENDER, gender.trim())
            putString(KEY_FAVORITE_GENRES, favoriteGenres.joinToString(","))
            putString(KEY_PHONE, actualPhone)
            putString(KEY_EMAIL, email.trim())
            apply()
        }
        return getProfile(context)
    }

    fun activateSubscription(context: Context, planTitle: String, durationDays: Int): UserProfile {
        val prefs = getPrefs(context)
        val existingExpire = prefs.getLong(KEY_EXPIRES_AT_MS, 0L)
        val currentMs = System.currentTimeMillis()

        // Time is stacked: with 5 days left, a 30-day plan expires 35 days from now; with no
        // future expiry it counts from now.
        val startTimeMs = if (existingExpire > currentMs) existingExpire else currentMs
        val newExpireMs = startTimeMs + TimeUnit.DAYS.toMillis(durationDays.toLong())

        prefs.edit().apply {
            putBoolean(KEY_IS_PREMIUM, true)
            putString(KEY_PLAN_TITLE, planTitle)
            putLong(KEY_EXPIRES_AT_MS, newExpireMs)
            apply()
        }
        return getProfile(context)
    }

    /** Stack VIP days on top of an existing expiry. */
    fun addVipDays(context: Context, days: Int): UserProfile {
        val prefs = getPrefs(context)
        val existingExpire = prefs.getLong(KEY_EXPIRES_AT_MS, 0L)
        val currentMs = System.currentTimeMillis()
        val startTimeMs = if (existingExpire > currentMs) existingExpire else currentMs
        val newExpireMs = startTimeMs + TimeUnit.DAYS.toMillis(days.toLong())
        val fallbackTitle = "اشتراک هدیه"
        val storedTitle = prefs.getString(KEY_PLAN_TITLE, fallbackTitle) ?: fallbackTitle
        // Keeps the current plan title unless it is the free-plan title, in which case the gift
        // title is used.
        val planTitle = if (storedTitle == "عضویت رایگان") fallbackTitle else storedTitle
        prefs.edit().apply {
            putBoolean(KEY_IS_PREMIUM, true)
            putString(KEY_PLAN_TITLE, planTitle)
            putLong(KEY_EXPIRES_AT_MS, newExpireMs)
            apply()
        }
        return getProfile(context)
    }

    fun deactivateSubscription(context: Context): UserProfile {
        getPrefs(context).edit().apply {
            putBoolean(KEY_IS_PREMIUM, false)
            // Expiry is reset to 0 with the flag off, so getProfile will not take its 30-day
            // default branch.
            putString(KEY_PLAN_TITLE, "عضویت رایگان")
            putLong(KEY_EXPIRES_AT_MS, 0L)
            apply()
        }
        return getProfile(context)
    }

    fun calculateCompletionPercentage(profile: UserProfile): Int {
        // Weights add up to 100; a profile with only a valid name, age and phone scores 60.
        var score = 0
        if (isRealFullName(profile.fullName, profile.phoneNumber, profile.username)) score += 20
        if (profile.age != null && profile.age in 1..120) score += 20
        if (profile.gender.isNotBlank()) score += 10
        if (profile.favoriteGenres.size == 4) score += 10
        if (isValidPhoneNumber(profile.phoneNumber)) score += 20
        if (isValidEmail(profile.email)) score += 20
        return score
    }

    fun syncFromBackend(
        context: Context,
        scope: CoroutineScope,
        onComplete: ((UserProfile) -> Unit)? = null
    ) {
        scope.launch(Dispatchers.IO) {
            try {
                val currentProfile = getProfile(context)
                val deviceId = getDeviceIdentifier(context)
                // The username sent may be the device identifier when no phone is stored; a blank
                // phone is sent as null.
                val response = ApiClient.service.getUserProfile(
                    username = currentProfile.username,
                    phoneNumber = currentProfile.phoneNumber?.takeIf { it.isNotBlank() },
                    deviceId = deviceId
                )
                val body = response.body()

                // Checked before any merge: a revoked session logs out, stops the realtime stream
                // and opens the login screen on the main thread.
                if (response.isSuccessful && body?.sessionRevoked == true) {
                    withContext(Dispatchers.Main) {
                        logout(context)
                        AppNotificationManager.stopRealtimeStream()
                        val msg = body.message ?: "نشست شما در این دستگاه به دلیل ورود با دستگاه جدید خاتمه یافت."
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()

                        val intent = Intent(context, LoginActivity::class.java).apply {
                            // NEW_TASK is needed because the context may not be an Activity, and
                            // CLEAR_TASK removes the existing back stack.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }
                        context.startActivity(intent)
                    }
                    // Returns without calling onComplete, so callers get no callback on this path.
                    return@launch
                }

                // Only non-blank server values are written, so the server never clears a local
                // field, and a non-premium response leaves the local premium keys unchanged.
                if (response.isSuccessful && body?.status == "success" && body.profile != null) {
                    val p = body.profile
                    val prefs = getPrefs(context)
                    prefs.edit().apply {
                        // The non-null assertion holds because isRealFullName returns false for a
                        // null or blank name.
                        if (isRealFullName(p.fullName, p.phoneNumber, p.username)) putString(KEY_FULL_NAME, p.fullName!!.trim())
                        if (p.age != null && p.age in 1..120) putInt(KEY_AGE, p.age)
                        if (!p.city.isNullOrBlank()) putString(KEY_CITY, p.city.trim())
                        if (!p.gender.isNullOrBlank()) putString(KEY_GENDER, p.gender.trim())
                        if (!p.favoriteGenres.isNullOrEmpty()) putString(KEY_FAVORITE_GENRES, p.favoriteGenres.joinToString(","))
                        if (!p.phoneNumber.isNullOrBlank() && p.phoneNumber.trim() != "مهمان") {
                            putString(KEY_PHONE, normalizeDigits(p.phoneNumber.trim()))
                        }
                        if (!p.email.isNullOrBlank()) putString(KEY_EMAIL, p.email.trim())
                        
                        if (p.isPremium) {
                            putBoolean(KEY_IS_PREMIUM, true)
                            if (!p.activePlan.isNullOrBlank()) {
                                putString(KEY_PLAN_TITLE, p.activePlan)
                            }

                            var apiExpMs = 0L
                            if (!p.premiumExpiresAt.isNullOrBlank()) {
                                // Tried in order in the device's default time zone; a format
                                // counts only if it parses to a future time, otherwise the next
                                // one is tried and apiExpMs stays 0.
                                val sdfFormats = arrayOf(
                                    "yyyy-MM-dd'T'HH:mm:ss.SSSSSS",
                                    "yyyy-MM-dd'T'HH:mm:ss",
                                    "yyyy-MM-dd HH:mm:ss",
                                    "yyyy-MM-dd"
                                )
                                for (format in sdfFormats) {
                                    try {
                                        val sdf = SimpleDateFormat(format, Locale.US)
                                        val parsed = sdf.parse(p.premiumExpiresAt)
                                        if (parsed != null && parsed.time > System.currentTimeMillis()) {
                                            apiExpMs = parsed.time
                                            break
                                        }
                                    } catch (e: Exception) {
                                        // Try next format
                                    }
                                }
                            }
                            
                            // When no future date was parsed, daysRemaining is used instead: 10
                            // gives an expiry 10 days from now.
                            if (apiExpMs <= System.currentTimeMillis() && p.daysRemaining > 0) {
                                apiExpMs = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(p.daysRemaining.toLong())
                            }

                            if (apiExpMs > System.currentTimeMillis()) {
                                putLong(KEY_EXPIRES_AT_MS, apiExpMs)
                            } else {
                                // With no usable server expiry, a future local expiry is kept;
                                // otherwise a fresh 30-day window from now is stored.
                                val localExp = prefs.getLong(KEY_EXPIRES_AT_MS, 0L)
                                if (localExp <= System.currentTimeMillis()) {
                                    putLong(KEY_EXPIRES_AT_MS, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30))
                                }
                            }
                        }
                        // All merged keys are applied in one batch; an exception before this point
                        // leaves the editor uncommitted and local values as they were.
                        apply()
                    }
                }
            } catch (e: Exception) {
                // Failsafe: keep local values unchanged
            }
            // Runs after success, failure or any caught exception, always passing the profile
            // re-read from local storage.
            withContext(Dispatchers.Main) {
                onComplete?.invoke(getProfile(context))
            }
        }
    }

    fun syncToBackend(
        context: Context,
        profile: UserProfile,
        scope: CoroutineScope,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        // Drops the server message and passes on only the success flag.
        syncToBackendWithResult(context, profile, scope) { success, _ ->
            onComplete?.invoke(success)
        }
    }

    fun syncToBackendWithResult(
        context: Context,
        profile: UserProfile,
        scope: CoroutineScope,
        onComplete: ((Boolean, String?) -> Unit)? = null
    ) {
        scope.launch(Dispatchers.IO) {
            var success = false
            var errorMessage: String? = null
            try {
                val deviceId = getDeviceIdentifier(context)
                // A null age is sent as an empty string and genres as one comma-joined string,
                // matching the local storage format.
                val response = ApiClient.service.updateUserProfile(
                    username = profile.username,
                    fullName = profile.fullName,
                    age = profile.age?.toString() ?: "",
                    city = profile.city,
                    gender = profile.gender,
                    favoriteGenres = profile.favoriteGenres.joinToString(","),
                    phoneNumber = profile.phoneNumber,
                    email = profile.email,
                    deviceId = deviceId
                )
                // Success means only an HTTP success status; the response body is not inspected.
                success = response.isSuccessful
                if (!success) {
                    val raw = response.errorBody()?.string()
                    if (!raw.isNullOrBlank()) {
                        errorMessage = try {
                            // Takes the "message" field from a JSON error body; a blank field or a
                            // body that is not JSON leaves the message null.
                            JSONObject(raw).optString("message").takeIf { it.isNotBlank() }
                        } catch (e: Exception) {
                            null
                        }
                    }
                }
            } catch (e: Exception) {
                // Network or parsing exceptions report failure with a null message.
                success = false
            }
            // The callback always runs on the main thread, on every outcome.
            withContext(Dispatchers.Main) {
                onComplete?.invoke(success, errorMessage)
            }
        }
    }
}
