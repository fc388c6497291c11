package com.ralnemex.ui.home

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.card.MaterialCardView
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.HomeSectionItem
import com.ralnemex.data.model.UserProfile
import com.ralnemex.data.profile.RecentlyViewedManager
import com.ralnemex.data.profile.UserProfileManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HomeActivity : AppCompatActivity() {

    companion object {
        private const val SYNTHETIC_HISTORY_ID = -100
    }

    private var allSections: List<HomeSectionItem> = emptyList()
    private var cachedServerHistoryIds: Set<Int>? = null

    private var ivProfileAvatarMain: android.widget.ImageView? = null
    
    // 📞 Support system state fields
    private var supportTelegramEnabled: Boolean = true
    private var supportTelegramHandle: String = "@example_support"
    private var supportTelegramUsername: String = "example_support"
    private var supportTelegramUrl: String = "https://t.me/example_support"
    private var supportConfigJob: Job? = null

    // Horizontal Tabs for Browsing
    private lateinit var tabActors: TextView
    private lateinit var tabTop250: TextView
    private var selectedCategoryTab: TextView? = null

    fun updateProfileHistoryCount() {
        // This returns silently when the current layout has no count view.
        val tvCount = findViewById<TextView>(R.id.tvProfileHistoryCount) ?: return
        val localIds = RecentlyViewedManager.getRecentlyViewed(this).map { it.id }
        // Server ids come from the cache when set; otherwise from the history section, matched by
        // type or by the synthetic id. A null cache and no such section count as no server ids.
        val serverIds = cachedServerHistoryIds ?: run {
            val hist = allSections.find { it.sectionType == "continue_watching" || it.id == SYNTHETIC_HISTORY_ID }
            hist?.items?.map { it.id }?.toSet() ?: emptySet()
        }
        // An id in both sources counts once. For example, local [3, 5] and server {5, 9} give 3
        // titles.
        val uniqueCount = (localIds + serverIds).distinct().size
        tvCount.text = "${toPersianDigits(uniqueCount)} عنوان"
    }

    // ==========================================
    // 📞 Support system helpers
    // ==========================================

    private fun restoreCachedSupportConfig() {
        // These keys and defaults must match saveCachedSupportConfig and the field initializers.
        val prefs = getSharedPreferences("movie_app_support_prefs", MODE_PRIVATE)
        supportTelegramEnabled = prefs.getBoolean("support_tg_enabled", true)
        supportTelegramHandle = prefs.getString("support_tg_handle", "@example_support") ?: "@example_support"
        supportTelegramUsername = prefs.getString("support_tg_username", "example_support") ?: "example_support"
        supportTelegramUrl = prefs.getString("support_tg_url", "https://t.me/example_support") ?: "https://t.me/example_support"
    }

    private fun saveCachedSupportConfig() {
        getSharedPreferences("movie_app_support_prefs", MODE_PRIVATE)
            .edit()
            .putBoolean("support_tg_enabled", supportTelegramEnabled)
            .putString("support_tg_handle", supportTelegramHandle)
            .putString("support_tg_username", supportTelegramUsername)
            .putString("support_tg_url", supportTelegramUrl)
            .apply()
    }

    private fun loadSupportConfig() {
        // Cancelling the previous request keeps an older response from overwriting a newer one.
        supportConfigJob?.cancel()
        supportConfigJob = lifecycleScope.launch {
            try {
                val response = ApiClient.service.getAppSupportConfig()
                if (response.isSuccessful) {
                    response.body()?.let { cfg ->
                        val cleanUrl = cfg.telegramUrl.trim()
                        val cleanUsername = cfg.telegramUsername.trim().removePrefix("@")
                        val cleanHandle = cfg.telegramId.trim()

                        // Support stays enabled only if a trimmed URL or username exists. A flag
                        // the server sends as enabled is dropped when both are blank.
                        supportTelegramEnabled = cfg.enabled && (cleanUrl.isNotBlank() || cleanUsername.isNotBlank())
                        // With no explicit handle, "@username" is used. With neither, the handle
                        // stays blank.
                        supportTelegramHandle = cleanHandle.ifBlank { if (cleanUsername.isNotBlank()) "@$cleanUsername" else "" }
                        supportTelegramUsername = cleanUsername
                        supportTelegramUrl = cleanUrl.ifBlank { if (cleanUsername.isNotBlank()) "https://t.me/$cleanUsername" else "" }

                        saveCachedSupportConfig()
                        updateProfileSupportUi()
                    }
                }
            } catch (_: Exception) {}
        }
    }

    private fun updateProfileSupportUi() {
        val btnTelegram = findViewById<View>(R.id.btnProfileSupport)
        val divider = findViewById<View>(R.id.dividerProfileSupport)
        val tvHandle = findViewById<TextView>(R.id.tvProfileSupportHandle)

        // This re-checks the values because restored preferences may hold blank strings.
        val canShow = supportTelegramEnabled && (supportTelegramUrl.isNotBlank() || supportTelegramUsername.isNotBlank())
        val visibility = if (canShow) android.view.View.VISIBLE else android.view.View.GONE

        btnTelegram?.visibility = visibility
        divider?.visibility = visibility

        if (canShow) {
            tvHandle?.text = when {
                // A handle is shown only if it starts with "@"; otherwise "@username" is shown,
                // then a generic label.
                supportTelegramHandle.startsWith("@") -> supportTelegramHandle
                supportTelegramUsername.isNotBlank() -> "@$supportTelegramUsername"
                else -> "تلگرام"
            }
        }
    }

    private fun openSupportTelegram() {
        val cleanUsername = supportTelegramUsername.trim().removePrefix("@")
        var cleanUrl = supportTelegramUrl.trim()

        if (!cleanUrl.startsWith("http://") && !cleanUrl.startsWith("https://")) {
            cleanUrl = when {
                cleanUsername.isNotBlank() -> "https://t.me/$cleanUsername"
                cleanUrl.isNotBlank() -> "https://$cleanUrl"
                else -> ""
            }
        }

        if (cleanUrl.isBlank() && cleanUsername.isBlank()) {
            Toast.makeText(this, "آیدی تلگرام پشتیبانی هنوز تنظیم نشده است", Toast.LENGTH_SHORT).show()
            return
        }

        if (cleanUsername.isNotBlank()) {
            val deepUrl = if (cleanUrl.contains("?text=")) {
                val textParam = cleanUrl.substringAfter("?text=").substringBefore("&")
                "tg://resolve?domain=$cleanUsername&text=$textParam"
            } else {
                "tg://resolve?domain=$cleanUsername"
            }

            // If no app handles the tg: link, this falls through to the web URL below.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deepUrl)))
                return
            } catch (_: Exception) {}
        }

        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(cleanUrl)))
        } catch (_: Exception) {
            // If nothing can open the link, the handle is copied to the clipboard, or the URL when
            // the handle is blank.
            val copyValue = supportTelegramHandle.ifBlank { cleanUrl }
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as? android.content.ClipboardManager
            clipboard?.setPrimaryClip(android.content.ClipData.newPlainText("Telegram Support", copyValue))
            Toast.makeText(this, "برنامه‌ای برای باز کردن تلگرام یافت نشد؛ آیدی $copyValue کپی شد", Toast.LENGTH_LONG).show()
        }
    }

    private fun refreshProfileData() {
        val profile = UserProfileManager.getProfile(this)
        renderUserProfile(profile)
    }

    private fun renderUserProfile(profile: UserProfile) {
        val tvProfileName = findViewById<TextView>(R.id.tvProfileDisplayName) ?: return
        val tvProfilePhone = findViewById<TextView>(R.id.tvProfileDisplayPhone)
        val tvStatusBadge = findViewById<TextView>(R.id.tvProfileStatusBadge)
        val cardFrame = findViewById<MaterialCardView>(R.id.cardProfileAvatarFrame)
        val vipBadge = findViewById<android.widget.ImageView>(R.id.ivProfileAvatarVipBadge)

        val cardVipInactive = findViewById<View>(R.id.cardVipInactive)
        val cardVipActive = findViewById<View>(R.id.cardVipActive)
        val tvVipActivePlan = findViewById<TextView>(R.id.tvVipActivePlanTitle)
        val tvVipDaysRem = findViewById<TextView>(R.id.tvVipDaysRemaining)
        val tvLogoutTitle = findViewById<TextView>(R.id.tvProfileLogoutTitle)

        ivProfileAvatarMain?.setImageResource(CharacterAvatarAdapter.getDrawableForId(profile.avatarId))
        tvProfileName.text = profile.fullName.ifBlank { "کاربر سینمانو" }
        // The placeholder phone value is shown as a guest label, like a blank number.
        tvProfilePhone?.text = if (profile.phoneNumber.isNotBlank() && profile.phoneNumber != "مهمان") toPersianDigits(profile.phoneNumber) else "کاربر مهمان"

        if (profile.isPremium) {
            tvStatusBadge?.text = "ویژه"
            tvStatusBadge?.setTextColor(Color.parseColor("#FBBF24"))
            tvStatusBadge?.setBackgroundResource(R.drawable.bg_profile_d3_badge_vip)
        } else {
            tvStatusBadge?.text = "عادی"
            tvStatusBadge?.setTextColor(Color.parseColor("#94A3B8"))
            tvStatusBadge?.setBackgroundResource(R.drawable.bg_profile_d3_badge_free)
        }

        val density = resources.displayMetrics.density
        if (profile.isPremium) {
            cardFrame?.setStrokeColor(Color.parseColor("#F59E0B"))
            // Strokes never fall below 2px for premium and 1px otherwise. At density 0.75, 2 *
            // 0.75 = 1.5 truncates to 1 and is raised to 2.
            cardFrame?.setStrokeWidth((2 * density).toInt().coerceAtLeast(2))
            vipBadge?.visibility = View.VISIBLE
        } else {
            cardFrame?.setStrokeColor(Color.parseColor("#24FFFFFF"))
            cardFrame?.setStrokeWidth((1.5f * density).toInt().coerceAtLeast(1))
            vipBadge?.visibility = View.GONE
        }

        if (profile.isPremium) {
            cardVipInactive?.visibility = View.GONE
            cardVipActive?.visibility = View.VISIBLE
            // Free-plan titles and blank titles fall back to the default premium title.
            tvVipActivePlan?.text = profile.activePlan?.takeIf { it.isNotBlank() && it != "عضویت رایگان" && it != "رایگان" } ?: "اشتراک ویژه سینمانو"
            // A premium profile always shows at least 1 day, so 0 or negative shows 1.
            tvVipDaysRem?.text = "${toPersianDigits(if (profile.daysRemaining > 0) profile.daysRemaining else 1)} روز باقی‌مانده از اشتراک"
        } else {
            cardVipInactive?.visibility = View.VISIBLE
            cardVipActive?.visibility = View.GONE
        }

        tvLogoutTitle?.text = if (UserProfileManager.isLoggedIn(this)) "خروج از حساب کاربری" else "ورود / عضویت در سامانه"
        updateProfileHistoryCount()
    }

    private fun toggleCategoryTab(tab: TextView, sectionType: String) {
        val peydaFont = ResourcesCompat.getFont(this, R.font.peyda)
        val unselectedColor = Color.parseColor("#CBD5E1")

        // Tapping the selected tab only deselects it, with no scroll.
        if (selectedCategoryTab == tab) {
            selectedCategoryTab = null
            tab.setTextColor(unselectedColor)
            tab.setTypeface(peydaFont, Typeface.NORMAL)
        } else {
            // Both tabs are reset first, so only the tapped one is highlighted.
            listOf(tabActors, tabTop250).forEach {
                it.setTextColor(unselectedColor)
                it.setTypeface(peydaFont, Typeface.NORMAL)
            }

            selectedCategoryTab = tab
            tab.setTextColor(Color.WHITE)
            tab.setTypeface(peydaFont, Typeface.BOLD)
            scrollToSectionType(sectionType)
        }
    }

}
