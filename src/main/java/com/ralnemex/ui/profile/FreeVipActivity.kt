/*
 * Drives the free-VIP screen from one server response. loadTasks fetches it for the saved profile,
 * and bindData turns it into the earned-days total, the ordered mission cards and the invite tab.
 * A mission tap either opens the profile editor, or opens the task's link and starts a claim. A
 * friend code is normalized and submitted. Both actions show the spinner and run in
 * lifecycleScope. hasLoadedOnce chooses between a first, content-hiding load and a plain refresh.
 * isAutoClaiming blocks new claims and resume reloads while it is set.
 */
package com.ralnemex.ui.profile

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.ralnemex.R
import com.ralnemex.data.model.FreeVipTaskItem
import com.ralnemex.data.model.FreeVipTasksResponse
import com.ralnemex.data.model.FreeVipUserInfo
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.databinding.ActivityFreeVipBinding
import com.ralnemex.databinding.ItemFreeVipMissionBinding
import com.ralnemex.databinding.PageFreeVipInviteBinding
import com.ralnemex.databinding.PageFreeVipMissionsBinding
import com.ralnemex.util.InsetsHelper
import com.ralnemex.util.SegmentedPagerHelper
import kotlinx.coroutines.launch

/**
 * Free-VIP screen: a tasks tab whose missions are claimed for reward days, and an invite tab with
 * the user's referral code and the field for a friend's code. The task of action type "referral"
 * fills the invite tab rather than the mission list.
 */
class FreeVipActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFreeVipBinding
    /**
     * Both pages are inflated in onCreate before setupTabs hands their roots to the pager. Page 0
     * is the tasks page and page 1 the invite page.
     */
    private lateinit var missionsPage: PageFreeVipMissionsBinding
    private lateinit var invitePage: PageFreeVipInviteBinding

    /**
     * Module-visible accessors over the bindings. They work only after onCreate has inflated them,
     * because reading an unset lateinit property throws.
     */
    internal val pbLoading: ProgressBar get() = binding.pbLoading
    internal val layoutTasksContainer: FrameLayout get() = binding.layoutTasksContainer
    internal val btnSubmitFriendCode: TextView get() = invitePage.btnSubmitFriendCode
    internal val etFriendCode: EditText get() = invitePage.etFriendCode

    /**
     * While this is false, loadTasks hides the content behind the spinner and onResume does not
     * reload.
     */
    internal var hasLoadedOnce = false
    internal var hasBoundServerData = false
    /**
     * Set when a claim starts. While it is true, mission taps are ignored and onResume skips its
     * reload.
     */
    internal var isAutoClaiming = false
    /**
     * The last non-blank referral code from the server. Copy and share do nothing while it is
     * null.
     */
    private var referralCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }

        binding = ActivityFreeVipBinding.inflate(layoutInflater)
        setContentView(binding.root)
        InsetsHelper.applyHeaderTopPadding(binding.freeVipFloatingHeader, 8f)
        binding.btnFreeVipBack.setOnClickListener { finish() }

        missionsPage = PageFreeVipMissionsBinding.inflate(layoutInflater)
        invitePage = PageFreeVipInviteBinding.inflate(layoutInflater)
        InsetsHelper.applyScrollBottomPadding(missionsPage.scrollFreeVipMissions, 24f)
        InsetsHelper.applyScrollBottomPadding(invitePage.scrollFreeVipInvite, 24f)
        setupTabs()

        invitePage.btnCopyCode.setOnClickListener { copyReferralCode() }
        invitePage.btnShareCode.setOnClickListener { shareReferralCode() }
        btnSubmitFriendCode.setOnClickListener { submitFriendCode() }
        // The empty or offline message doubles as a retry button.
        missionsPage.tvMissionsEmpty.setOnClickListener { loadTasks() }

        loadTasks()
    }

    override fun onResume() {
        super.onResume()
        // Back from the profile editor or a task link, the task states may have changed.
        if (hasLoadedOnce && !isAutoClaiming) loadTasks()
    }

    /**
     * Links two tab buttons to the two-page pager: a tap scrolls to that page, and scroll offsets
     * restyle the tabs.
     */
    private fun setupTabs() {
        val tabs = listOf(binding.btnTabTasks, binding.btnTabInvite)
        val vp = binding.vpFreeVipPages
        SegmentedPagerHelper.configurePager(vp, listOf(missionsPage.root, invitePage.root))
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { vp.setCurrentItem(index, true) } }
        vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                updateTabs(position, positionOffset)
            }
        })
        // After a relayout of the tab row, the styling is redone for the settled page, but only
        // when the pager is idle.
        binding.layoutTabsRow.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (vp.scrollState == ViewPager2.SCROLL_STATE_IDLE) updateTabs(vp.currentItem, 0f)
        }
    }

    /**
     * Each tab's text color is blended from inactive toward white by its weight at the fractional
     * page position + offset. The indicator pill is then moved in the accent color.
     */
    private fun updateTabs(position: Int, offset: Float) {
        val tabs = listOf(binding.btnTabTasks, binding.btnTabInvite)
        val active = Color.WHITE
        val inactive = ContextCompat.getColor(this, R.color.text_secondary)
        tabs.forEachIndexed { index, tab ->
            val weight = SegmentedPagerHelper.weightForTab(index, position + offset)
            tab.setTextColor(SegmentedPagerHelper.blendColor(inactive, active, weight))
        }
        SegmentedPagerHelper.scrubPill(
            binding.viewTabIndicator, binding.layoutTabsRow, tabs, position, offset,
            ContextCompat.getColor(this, R.color.secondary_accent)
        )
    }

    /**
     * Fetches the tasks for the profile as currently stored. Before the first load, the spinner is
     * shown and the container is made INVISIBLE, so it keeps its layout space. Later calls refresh
     * without hiding anything.
     */
    internal fun loadTasks() {
        if (!hasLoadedOnce) {
            pbLoading.visibility = View.VISIBLE
            layoutTasksContainer.visibility = View.INVISIBLE
        }
        // The profile is read before the launch and passed to the fetch as an argument.
        val profile = UserProfileManager.getProfile(this)
        lifecycleScope.launch { fetchFreeVipTasks(profile) }
    }

    /**
     * Renders one server response. It can run on every refresh because the mission list is cleared
     * before the cards are added.
     */
    internal fun bindData(data: FreeVipTasksResponse) {
        val info = data.userInfo
        // A missing userInfo shows 0 earned days.
        binding.tvTotalEarnedDays.text = (info?.totalRewardDaysEarned ?: 0).toString()

        // Only the first referral-type task feeds the invite tab, and every referral-type task is
        // left out of the missions.
        val referralTask = data.tasks.firstOrNull { it.actionType == "referral" }
        // The missions are ordered by FreeVipTaskClaimedComparator.
        val missions = data.tasks.filter { it.actionType != "referral" }.sortedWith(FreeVipTaskClaimedComparator)
        // Clearing first stops a reload from stacking duplicate cards.
        missionsPage.layoutMissionsList.removeAllViews()
        missions.forEach { task -> missionsPage.layoutMissionsList.addView(createMissionCard(task)) }
        missionsPage.tvMissionsEmpty.text = if (data.enabled) "در حال حاضر ماموریتی وجود ندارد" else "طرح اشتراک رایگان فعلا غیرفعال است"
        // The message is visible when no missions remain or the plan is disabled. In the disabled
        // case, the cards built above are still added.
        missionsPage.tvMissionsEmpty.visibility = if (missions.isEmpty() || !data.enabled) View.VISIBLE else View.GONE

        bindInvite(info, referralTask, data.enabled)
    }

    /**
     * Inflates a card without attaching it. The caller adds it to the list.
     */
    private fun createMissionCard(task: FreeVipTaskItem): View {
        val card = ItemFreeVipMissionBinding.inflate(layoutInflater, missionsPage.layoutMissionsList, false)
        card.tvMissionTitle.text = task.title
        card.tvMissionSub.text = task.description
        // An unclaimed task's badge shows its rewardDays with a plus sign, for example 3 days as a
        // plus followed by 3.
        card.tvMissionBadge.text = if (task.isClaimed) "دریافت شد" else "+${task.rewardDays} روز"
        // A non-blank rewardText wins. Otherwise, for a task whose profile is not ready, the
        // missing field names are joined into one tag. Otherwise no tag is shown.
        val extra = task.rewardText?.takeIf { it.isNotBlank() }
            ?: task.missingFields?.takeIf { !task.isProfileReady && it.isNotEmpty() }?.let { "تکمیل: ${it.joinToString("، ")}" }
        card.tvMissionExtraTag.text = extra.orEmpty()
        card.layoutMissionExtraTag.visibility = if (extra != null) View.VISIBLE else View.GONE
        // Claimed or disabled tasks are dimmed to 55% opacity, and onMissionClick ignores them.
        card.root.alpha = if (task.isClaimed || !task.enabled) 0.55f else 1f
        card.cardMissionRoot.setOnClickListener { onMissionClick(task) }
        return card.root
    }

    /**
     * Ignored for claimed or disabled tasks and while a claim is running. A complete_profile task
     * whose profile is not ready opens the editor in required mode and claims nothing. Any other
     * task opens its link, if it has one, and then starts the claim.
     */
    private fun onMissionClick(task: FreeVipTaskItem) {
        if (task.isClaimed || !task.enabled || isAutoClaiming) return
        if (task.actionType == "complete_profile" && !task.isProfileReady) {
            startActivity(
                Intent(this, EditProfileActivity::class.java)
                    .putExtra(EditProfileActivity.EXTRA_REQUIRE_COMPLETE_PROFILE, true)
            )
            return
        }
        // The link opens before the claim starts. If no app can handle it, only a toast appears,
        // and the claim still goes ahead.
        task.url?.takeIf { it.isNotBlank() }?.let { url ->
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (_: ActivityNotFoundException) {
                Toast.makeText(this, "برنامه یا مرورگر مناسب برای باز کردن لینک یافت نشد", Toast.LENGTH_SHORT).show()
            }
        }
        // Set before the launch, so a second tap during the claim is rejected.
        isAutoClaiming = true
        pbLoading.visibility = View.VISIBLE
        val profile = UserProfileManager.getProfile(this)
        lifecycleScope.launch { autoClaimTask(task.key, profile) }
    }

    /**
     * Fills the invite page from the user info and the referral task, either of which may be null.
     */
    private fun bindInvite(info: FreeVipUserInfo?, task: FreeVipTaskItem?, enabled: Boolean) {
        val page = invitePage
        // A missing referral task does not turn referral off. Only a disabled plan or a task
        // explicitly marked disabled does.
        val referralOn = enabled && task?.enabled != false
        page.tvReferralDisabled.visibility = if (referralOn) View.GONE else View.VISIBLE
        page.cardTaskReferral.visibility = if (referralOn) View.VISIBLE else View.GONE
        referralCode = info?.referralCode?.takeIf { it.isNotBlank() }
        page.tvMyReferralCode.text = referralCode ?: "—"

        val count = info?.referralsCount ?: 0
        // When the server gives no quota, 10 is assumed.
        val max = info?.referralsMax ?: 10
        val unlimited = info?.referralsUnlimited == true
        // With unlimited referrals only the count is shown. Otherwise the text reads count of max.
        page.tvReferralStats.text = if (unlimited) "$count دعوت موفق" else "$count از $max دعوت"
        page.pbReferralQuota.visibility = if (unlimited) View.GONE else View.VISIBLE
        // The bar's max is at least 1 and its progress never exceeds max. For example, a count of
        // 12 with max 10 shows a full bar.
        page.pbReferralQuota.max = max.coerceAtLeast(1)
        page.pbReferralQuota.progress = count.coerceAtMost(max)

        val inviterDays = task?.rewardDays ?: 0
        val friendDays = task?.rewardDaysFriend ?: 0
        page.tvTagRewardInviter.text = "$inviterDays روز برای شما"
        // Each reward tag is hidden when its day count is zero or missing.
        page.tagRewardInviter.visibility = if (inviterDays > 0) View.VISIBLE else View.GONE
        page.tvTagRewardFriend.text = "$friendDays روز برای دوست شما"
        page.tagRewardFriend.visibility = if (friendDays > 0) View.VISIBLE else View.GONE
        // The purchase tag requires purchaseRewardEnabled. Non-blank custom text wins. Otherwise
        // percent mode shows the percent and any other mode shows the days.
        val purchaseText = task?.takeIf { it.purchaseRewardEnabled }?.let {
            it.purchaseRewardText?.takeIf { t -> t.isNotBlank() }
                ?: if (it.purchaseRewardMode == "percent") "${it.purchaseRewardPercent}٪ از خرید دوست"
                else "${it.purchaseRewardDays} روز با خرید دوست"
        }
        page.tvTagRewardPurchase.text = purchaseText.orEmpty()
        page.tagRewardPurchase.visibility = if (purchaseText != null) View.VISIBLE else View.GONE

        // Once a code has been entered, the already-entered note replaces the entry form.
        val entered = info?.hasEnteredReferral == true
        page.tvReferralAlreadyEntered.visibility = if (entered) View.VISIBLE else View.GONE
        // The entry form also needs referral to be on and canEnterCode not explicitly false.
        page.layoutEnterReferral.visibility =
            if (!entered && referralOn && task?.canEnterCode != false) View.VISIBLE else View.GONE
    }

    /** Without server data the missions list shows an offline message that retries on tap. */
    internal fun renderOfflineFallbackMissions() {
        // Existing cards are removed so that stale missions do not appear beside the error
        // message.
        missionsPage.layoutMissionsList.removeAllViews()
        missionsPage.tvMissionsEmpty.text = "خطا در برقراری ارتباط با سرور، برای تلاش دوباره لمس کنید"
        missionsPage.tvMissionsEmpty.visibility = View.VISIBLE
    }

    private fun copyReferralCode() {
        val code = referralCode ?: return
        // The clip is plain text, labeled referral_code.
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("referral_code", code))
        Toast.makeText(this, "کد معرف کپی شد", Toast.LENGTH_SHORT).show()
    }

    /**
     * Offers the code as plain text through the system chooser.
     */
    private fun shareReferralCode() {
        val code = referralCode ?: return
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, "با کد معرف من ثبت‌نام کن و اشتراک رایگان بگیر: $code")
        }
        startActivity(Intent.createChooser(send, "اشتراک‌گذاری کد معرف"))
    }

    private fun submitFriendCode() {
        // The code is trimmed, passed through normalizeDigits and uppercased before the length
        // check. For example, ab1 becomes AB1. Anything shorter than 3 characters is refused
        // without a request.
        val code = UserProfileManager.normalizeDigits(etFriendCode.text.toString().trim()).uppercase()
        if (code.length < 3) {
            Toast.makeText(this, "کد معرف نامعتبر است", Toast.LENGTH_SHORT).show()
            return
        }
        // Disabling the button blocks repeat submits while the request is running.
        btnSubmitFriendCode.isEnabled = false
        pbLoading.visibility = View.VISIBLE
        val profile = UserProfileManager.getProfile(this)
        lifecycleScope.launch { applyFreeVipReferral(code, profile) }
    }
}
