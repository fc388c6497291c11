package com.ralnemex.ui.home

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.facebook.shimmer.ShimmerFrameLayout
import com.ralnemex.R
import com.ralnemex.data.model.MovieItem
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.notification.AppNotificationManager
import com.ralnemex.ui.detail.SegmentedSlidingPillView
import com.ralnemex.ui.history.WatchHistoryActivity
import com.ralnemex.ui.login.LoginActivity
import com.ralnemex.ui.profile.EditProfileActivity
import com.ralnemex.ui.profile.FreeVipActivity
import com.ralnemex.ui.subscription.SubscriptionActivity
import com.ralnemex.util.AppDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HomeActivity : AppCompatActivity() {
    private lateinit var ivProfileAvatarMain: ImageView
    // UI Variables
    lateinit var vpBookmarksPages: ViewPager2

    private lateinit var tabBookmarkAll: TextView
    private lateinit var tabBookmarkMovies: TextView
    private lateinit var tabBookmarkSeries: TextView
    private lateinit var layoutBookmarksSegmented: LinearLayout
    private lateinit var viewBookmarksActivePill: SegmentedSlidingPillView
    private var historyCountJob: Job? = null

    lateinit var layoutSkeletonBookmarks: ShimmerFrameLayout

    // Adapters and lists
    private lateinit var bookmarksAdapterAll: BookmarksGridAdapter
    private lateinit var bookmarksAdapterMovies: BookmarksGridAdapter
    private lateinit var bookmarksAdapterSeries: BookmarksGridAdapter

    var allBookmarkedItems: List<MovieItem> = emptyList()

    private fun positionBookmarksPill(animate: Boolean) {
        // This can be called before the views are bound. In that case it does nothing.
        if (!::layoutBookmarksSegmented.isInitialized || !::viewBookmarksActivePill.isInitialized) return

        // تنظیم موقعیت دکمه فعال
        val targetTab = when (currentBookmarkFilter) {
            "movies" -> tabBookmarkMovies
            "series" -> tabBookmarkSeries
            else -> tabBookmarkAll
        }

        // رنگ تأکیدی تم
        val accentColor = ContextCompat.getColor(this, R.color.secondary_accent)

        // The width check runs again here because the posted call may still find the tab
        // unmeasured. In that case the pill is simply left where it is.
        val performMove = {
            if (targetTab.width > 0) {
                // فاصلهٔ افقی بین چپ گروه تب‌ها و چپ پیل
                val pillParentOffset = (layoutBookmarksSegmented.left - viewBookmarksActivePill.left).toFloat()

                val targetX = targetTab.left + pillParentOffset
                if (animate) {
                    viewBookmarksActivePill.animateTo(targetX, targetTab.width, accentColor, true)
                } else {
                    viewBookmarksActivePill.setPillDirect(targetX, targetTab.width, accentColor)
                }
            }
        }

        // Before the first layout pass, widths are 0. Posting defers the move until the views have
        // been measured.
        if (layoutBookmarksSegmented.width > 0 && targetTab.width > 0) {
            performMove()
        } else {
            layoutBookmarksSegmented.post { performMove() }
        }
    }

    /**
     * Any value other than "movies" or "series" is treated as "all" by the pill logic.
     */
    private var currentBookmarkFilter = "all" // "all" یا "movies" یا "series"
    
    private lateinit var rvBookmarksAll: RecyclerView
    private lateinit var rvBookmarksMovies: RecyclerView
    private lateinit var rvBookmarksSeries: RecyclerView
    private lateinit var layoutEmptyBookmarksAll: View
    private lateinit var layoutEmptyBookmarksMovies: View
    private lateinit var layoutEmptyBookmarksSeries: View

    fun filterAndDisplayBookmarks() {
        // دسته‌بندی: اگر mediaType فیلم یا سریال را مشخص نکند،
        // آیتم‌های دارای seriesStatus سریال و بقیه فیلم در نظر گرفته می‌شوند.
        val moviesList = allBookmarkedItems.filter { item ->
            when {
                // The order of these checks matters: a mediaType containing "movie" counts as a
                // movie even if it also contains "series". Only items whose mediaType names
                // neither fall back to seriesStatus.
                item.mediaType.contains("movie", ignoreCase = true) -> true
                item.mediaType.contains("series", ignoreCase = true) -> false
                else -> item.seriesStatus.isNullOrEmpty()
            }
        }
        // This is a separate predicate from the movies one, so it is not simply the complement of
        // moviesList.
        val seriesList = allBookmarkedItems.filter { item ->
            item.mediaType.contains("series", ignoreCase = true) || !item.seriesStatus.isNullOrEmpty()
        }
        
        bookmarksAdapterAll.updateData(allBookmarkedItems)
        layoutEmptyBookmarksAll.visibility = if (allBookmarkedItems.isEmpty()) View.VISIBLE else View.GONE
        rvBookmarksAll.visibility = if (allBookmarkedItems.isEmpty()) View.GONE else View.VISIBLE

        bookmarksAdapterMovies.updateData(moviesList)
        layoutEmptyBookmarksMovies.visibility = if (moviesList.isEmpty()) View.VISIBLE else View.GONE
        rvBookmarksMovies.visibility = if (moviesList.isEmpty()) View.GONE else View.VISIBLE

        bookmarksAdapterSeries.updateData(seriesList)
        layoutEmptyBookmarksSeries.visibility = if (seriesList.isEmpty()) View.VISIBLE else View.GONE
        rvBookmarksSeries.visibility = if (seriesList.isEmpty()) View.GONE else View.VISIBLE
        
        // The pages are shown even when every list is empty, so the per-page empty layouts can be
        // seen.
        vpBookmarksPages.visibility = View.VISIBLE
    }

    private fun loadBookmarksPage() {
        // The skeleton is shown only when nothing is cached. A refresh with existing items keeps
        // the current pages visible instead of flashing the shimmer.
        if (allBookmarkedItems.isEmpty()) {
            layoutSkeletonBookmarks.visibility = View.VISIBLE
            layoutSkeletonBookmarks.startShimmer()
            vpBookmarksPages.visibility = View.GONE
        }

        // The username is read once, before launching, so the task uses the account that was
        // active at call time.
        val currentUser = UserProfileManager.getProfile(this).username
        lifecycleScope.launch {
            loadBookmarksPageTask(currentUser, this@HomeActivity)
        }
    }


    private fun setupProfilePage() {
        val btnEditProfile = findViewById<View>(R.id.btnEditProfile)
        val cardVipInactive = findViewById<View>(R.id.cardVipInactive)
        val cardVipActive = findViewById<View>(R.id.cardVipActive)
        val cardFreeVip = findViewById<View>(R.id.cardProfileFreeVip)
        val btnProfileWatchHistory = findViewById<View>(R.id.btnProfileWatchHistory)
        val btnProfileSupport = findViewById<View>(R.id.btnProfileSupport)
        val btnProfileLogout = findViewById<View>(R.id.btnProfileLogout)
        ivProfileAvatarMain = findViewById<ImageView>(R.id.ivProfileAvatarMain)
        val tvProfileVersionFooter = findViewById<TextView>(R.id.tvProfileVersionFooter)

        // The version name is shown with Persian digits.
        tvProfileVersionFooter?.text = "نسخه ${toPersianDigits(AppNotificationManager.getAppVersionName(this))}"

        val openEditProfile = {
            startActivity(Intent(this, EditProfileActivity::class.java))
        }

        btnEditProfile?.setOnClickListener { openEditProfile() }
        findViewById<View>(R.id.cardProfileAvatarFrame)?.setOnClickListener { openEditProfile() }

        val openSubscription = {
            startActivity(Intent(this, SubscriptionActivity::class.java))
        }
        cardVipInactive?.setOnClickListener { openSubscription() }
        cardVipActive?.setOnClickListener { openSubscription() }
        findViewById<View>(R.id.btnProfileRenewVip)?.setOnClickListener { openSubscription() }
        findViewById<View>(R.id.btnProfileBuyVip)?.setOnClickListener { openSubscription() }
        cardFreeVip?.setOnClickListener {
            startActivity(Intent(this, FreeVipActivity::class.java))
        }
        btnProfileWatchHistory?.setOnClickListener {
            startActivity(Intent(this, WatchHistoryActivity::class.java))
        }

        // نمایش فوری تنظیمات پشتیبانی از حافظه
        restoreCachedSupportConfig()
        updateProfileSupportUi()

        btnProfileSupport?.setOnClickListener {
            openSupportTelegram()
        }

        btnProfileLogout?.setOnClickListener {
            // Logged-out users go straight to the login screen, with no confirmation.
            if (UserProfileManager.isLoggedIn(this)) {
                AppDialog.showConfirm(
                    context = this,
                    title = "خروج از حساب کاربری",
                    message = "آیا می‌خواهید از حساب کاربری خود خارج شده و به صفحه ورود بازگردید؟",
                    confirmText = "بله، خروج",
                    cancelText = "انصراف",
                    type = AppDialog.Type.DANGER
                ) {
                    // The profile is cleared before the login screen starts.
                    UserProfileManager.logout(this)
                    startActivity(Intent(this, LoginActivity::class.java))
                }
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }

        refreshProfileData()
        loadRecentlyViewed()
        // The cached config was applied above, so this later load can replace it after the UI is
        // already filled.
        loadSupportConfig()

        // همگام‌سازی پروفایل کاربر با سرور
        UserProfileManager.syncFromBackend(this, lifecycleScope) { updatedProfile ->
            renderUserProfile(updatedProfile)
        }
    }

    private fun loadRecentlyViewed() {
        // The count is refreshed at once, before the asynchronous load below completes.
        updateProfileHistoryCount()
        val currentUser = UserProfileManager.getAccountIdentifier(this)
        // Cancelling the earlier job keeps repeated calls from stacking loads. Cancellation only
        // takes effect at the task's suspension points.
        historyCountJob?.cancel()
        historyCountJob = lifecycleScope.launch {
            loadRecentlyViewedTask(currentUser, this@HomeActivity)
        }
    }

}
