/*
 * Shows AppNotificationManager's inbox as two ViewPager2 pages, each with its own RecyclerView
 * adapter. The screen follows the manager's inboxFlow, not local edits. onCreate starts one poll
 * and one collector. Every emission goes through render, which sorts the items, splits them on
 * isClicked, and refreshes both adapters, the tab badges and the mark-all button. Taps and
 * mark-all only ask the manager to ack, so an item changes tabs when the flow emits again. The tab
 * strip is restyled from the pager's scroll offsets. The permission warning is recomputed in
 * onResume and after each permission answer.
 */
package com.ralnemex.notification

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.ralnemex.R
import com.ralnemex.data.model.PushNotificationItem
import com.ralnemex.databinding.ActivityNotificationsBinding
import com.ralnemex.databinding.ItemPushNotificationBinding
import com.ralnemex.databinding.PageNotificationsTabBinding
import com.ralnemex.util.InsetsHelper
import com.ralnemex.util.SegmentedPagerHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Inbox of server notifications in two tabs, unread and read (clicked). Opening an item acks it
 * and runs its action; the permission warning asks for POST_NOTIFICATIONS.
 */
class NotificationsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityNotificationsBinding
    /**
     * One inflated page per adapter, in the same order: index 0 holds unread items and index 1
     * holds read ones.
     */
    private lateinit var pages: List<PageNotificationsTabBinding>
    /**
     * render assigns list i to adapters[i], so the order of this list fixes which tab shows which
     * items.
     */
    private val adapters = listOf(NotificationsAdapter(), NotificationsAdapter())
    /**
     * The unread half from the latest render. markAllRead acks from this list, so it matches the
     * inbox only as of the last emission.
     */
    private var unreadItems: List<PushNotificationItem> = emptyList()

    /**
     * Registered as a field initializer because an activity result launcher must be registered
     * before the activity is started.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        updatePermissionWarning()
        // Items that arrived while tray posting was impossible are posted now.
        if (granted) AppNotificationManager.triggerPollAsync(this)
    }

    /**
     * Builds the pages and tabs, then starts the poll and the inbox collector. Both are tied to
     * the activity's lifecycle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forces a right-to-left layout whatever the device locale.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        // Lets content draw behind the status and navigation bars, which are made transparent
        // next.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // The contrast-enforcement setter exists only from API 29, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }

        binding = ActivityNotificationsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        InsetsHelper.applyHeaderTopPadding(binding.layoutNotificationsHeader, 8f)
        binding.btnNotificationsBack.setOnClickListener { finish() }
        binding.btnMarkAllRead.setOnClickListener { markAllRead() }
        binding.layoutPermissionWarning.setOnClickListener { askNotificationPermission() }

        // Makes one page per adapter, each with its own vertical list, so pages[i] always pairs
        // with adapters[i].
        pages = adapters.map { adapter ->
            PageNotificationsTabBinding.inflate(layoutInflater).also { page ->
                page.rvNotificationsTab.layoutManager = LinearLayoutManager(this)
                page.rvNotificationsTab.adapter = adapter
                InsetsHelper.applyScrollBottomPadding(page.rvNotificationsTab, 24f)
            }
        }
        // Each page gets its own empty-state texts: index 0 for the unread tab, index 1 for the
        // read tab.
        pages[0].tvEmptyNotifTabTitle.text = "اعلان خوانده‌نشده‌ای ندارید"
        pages[0].tvEmptyNotifTabSubtitle.text = "اعلان‌های تازه اینجا نمایش داده می‌شوند"
        pages[1].tvEmptyNotifTabTitle.text = "اعلان خوانده‌شده‌ای ندارید"
        pages[1].tvEmptyNotifTabSubtitle.text = "اعلان‌هایی که باز کنید به اینجا منتقل می‌شوند"
        // Must run after pages is filled, because the pager is configured with the pages' root
        // views.
        setupTabs()

        // Until the first poll of this visit answers, an empty inbox shows the spinner.
        binding.pbNotificationsLoading.visibility =
            if (AppNotificationManager.inboxFlow.value.isEmpty()) View.VISIBLE else View.GONE
        // The poll runs in the activity's scope, so leaving the screen cancels it. The spinner is
        // hidden once the poll returns, whether or not anything arrived.
        lifecycleScope.launch {
            AppNotificationManager.pollAndDisplay(this@NotificationsActivity)
            binding.pbNotificationsLoading.visibility = View.GONE
        }
        // Every inbox list is rendered. collectLatest abandons an unfinished collection when a
        // newer list arrives.
        lifecycleScope.launch {
            AppNotificationManager.inboxFlow.collectLatest { render(it) }
        }
    }

    /**
     * Refreshes the permission warning on every return to the screen.
     */
    override fun onResume() {
        super.onResume()
        // The permission may have been granted in the system settings meanwhile.
        updatePermissionWarning()
    }

    /**
     * Links the two tab buttons to the pager and keeps their styling in step with the pager's
     * position.
     */
    private fun setupTabs() {
        val tabs = listOf(binding.tabNotifUnread, binding.tabNotifRead)
        val vp = binding.vpNotificationsPages
        SegmentedPagerHelper.configurePager(vp, pages.map { it.root })
        // The tab's index matches the page index, so a tap smoothly scrolls to its own page.
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { vp.setCurrentItem(index, true) } }
        // Each scroll frame reports a page and a fraction. For example, halfway from page 0 to
        // page 1 arrives as position 0 with offset 0.5.
        vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                updateTabs(position, positionOffset)
            }
        })
        // After a relayout of the segmented row, the styling is redone for the settled page. This
        // happens only when the pager is idle, so a swipe in progress keeps control.
        binding.layoutNotificationsSegmented.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (vp.scrollState == ViewPager2.SCROLL_STATE_IDLE) updateTabs(vp.currentItem, 0f)
        }
    }

    /**
     * position + offset is the fractional page, for example 0.5 midway between the tabs. Each
     * tab's text and badge are blended between active and inactive colors by its weight for that
     * point, and then the pill is moved.
     */
    private fun updateTabs(position: Int, offset: Float) {
        val accent = ContextCompat.getColor(this, R.color.secondary_accent)
        val inactive = ContextCompat.getColor(this, R.color.text_secondary)
        val density = resources.displayMetrics.density
        val texts = listOf(binding.tvTabNotifUnread, binding.tvTabNotifRead)
        val badges = listOf(binding.tvNotifUnreadBadge, binding.tvNotifReadBadge)
        for (i in texts.indices) {
            val weight = SegmentedPagerHelper.weightForTab(i, position + offset)
            // The tabs have no icon, so null is passed in its place.
            SegmentedPagerHelper.applyInterpolatedIconAndText(null, texts[i], weight, Color.WHITE, inactive)
            SegmentedPagerHelper.applyInterpolatedBadge(badges[i], density, weight, accent, inactive)
        }
        SegmentedPagerHelper.scrubPill(
            binding.viewNotificationsActivePill, binding.layoutNotificationsSegmented,
            listOf(binding.tabNotifUnread, binding.tabNotifRead), position, offset, accent
        )
    }

    /**
     * Rebuilds both tabs from the full inbox list on every call.
     */
    private fun render(items: List<PushNotificationItem>) {
        // Orders the items by IdDescendingComparator, applied to each id's string form.
        val sorted = items.sortedWith(compareBy(IdDescendingComparator) { it.id.toString() })
        // partition keeps the sorted order inside each half. Unclicked items go to the first list
        // and clicked ones to the second.
        val (unread, read) = sorted.partition { !it.isClicked }
        unreadItems = unread
        // i = 0 is the unread tab and i = 1 the read tab. An empty list hides that page's
        // RecyclerView and shows its empty state.
        listOf(unread, read).forEachIndexed { i, list ->
            adapters[i].items = list
            pages[i].layoutNotificationsTabEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            pages[i].rvNotificationsTab.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        }
        binding.tvNotifUnreadBadge.text = unread.size.toString()
        binding.tvNotifReadBadge.text = read.size.toString()
        // Mark-all is offered only while something is unread.
        binding.btnMarkAllRead.visibility = if (unread.isEmpty()) View.GONE else View.VISIBLE
        // A non-empty inbox ends the loading state even before the poll returns. An empty one
        // leaves that to the poll.
        if (items.isNotEmpty()) binding.pbNotificationsLoading.visibility = View.GONE
    }

    /**
     * Starts an ack for each item in the last rendered unread list. The tabs change only when the
     * manager publishes the updated inbox.
     */
    private fun markAllRead() {
        // With nothing unread, no acks are sent and no toast is shown.
        if (unreadItems.isEmpty()) return
        unreadItems.forEach { AppNotificationManager.ackClickedAsync(this, it.id) }
        Toast.makeText(this, "همه اعلان‌ها خوانده شدند", Toast.LENGTH_SHORT).show()
    }

    /**
     * The warning stays visible for as long as the manager reports that the notification
     * permission is missing.
     */
    private fun updatePermissionWarning() {
        binding.layoutPermissionWarning.visibility =
            if (AppNotificationManager.hasNotificationPermission(this)) View.GONE else View.VISIBLE
    }

    private fun askNotificationPermission() {
        // Below API 33 there is no runtime notification permission to request, so the tap does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val permission = Manifest.permission.POST_NOTIFICATIONS
        // The system dialog is used on the first request, or while Android still offers a
        // rationale after a denial.
        if (!AppNotificationManager.hasAskedPermission(this) || shouldShowRequestPermissionRationale(permission)) {
            // The asked flag is stored before launching, so later taps can tell a first request
            // from a repeated one.
            AppNotificationManager.setAskedPermission(this, true)
            permissionLauncher.launch(permission)
        } else {
            // Refused for good: only the system settings can grant it now.
            startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            )
        }
    }

    /**
     * Fills one card. Both adapters share this method, so read and unread rows differ only in what
     * the item's fields produce, such as the unread dot.
     */
    private fun bindItem(b: ItemPushNotificationBinding, item: PushNotificationItem) {
        b.tvItemTitle.text = item.title
        b.tvItemMessage.text = item.message
        b.tvItemTypePill.text = AppNotificationManager.typeLabel(item.notificationType)
        b.tvItemPromoBadge.text = item.badgeText.orEmpty()
        b.tvItemPromoBadge.visibility = if (item.badgeText.isNullOrBlank()) View.GONE else View.VISIBLE
        // If parseDateToEpochMs returns null, the time text is empty. Otherwise the time is shown
        // relative to now at minute resolution.
        b.tvItemTime.text = AppNotificationManager.parseDateToEpochMs(item.sentAt)?.let {
            DateUtils.getRelativeTimeSpanString(it, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
        } ?: ""
        b.viewItemUnreadDot.visibility = if (item.isClicked) View.GONE else View.VISIBLE

        // Only the exact value "none" hides the call-to-action row.
        val hasAction = item.actionType != "none"
        b.layoutItemCta.visibility = if (hasAction) View.VISIBLE else View.GONE
        // A missing or blank label falls back to the manager's default label for the action type
        // and target.
        b.tvItemCtaText.text = item.actionLabel?.takeIf { it.isNotBlank() }
            ?: AppNotificationManager.defaultActionLabel(item.actionType, item.actionTarget)

        // A null result switches the card from a thumbnail to the icon badge.
        val imageUrl = AppNotificationManager.resolveImageUrl(item.imageUrl)
        b.cardItemThumb.visibility = if (imageUrl != null) View.VISIBLE else View.GONE
        b.layoutItemIconBadge.visibility = if (imageUrl != null) View.GONE else View.VISIBLE
        if (imageUrl != null) {
            Glide.with(b.ivItemThumb).load(imageUrl)
                .placeholder(R.color.card_dark).error(R.color.card_dark).into(b.ivItemThumb)
        } else {
            // Holders are recycled, so clearing stops a pending load for an earlier item from
            // filling this view.
            Glide.with(b.ivItemThumb).clear(b.ivItemThumb)
        }

        b.layoutNotificationCard.setOnClickListener {
            // Acks the click (the item moves to the read tab) and runs the item's action.
            AppNotificationManager.executePushNavigation(this, item.id, item.actionType, item.actionTarget)
        }
    }

    /**
     * Holds the inflated row binding so onBindViewHolder can reach its views.
     */
    private class ItemHolder(val binding: ItemPushNotificationBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Declared inner so that onBindViewHolder can call the activity's bindItem.
     */
    private inner class NotificationsAdapter : RecyclerView.Adapter<ItemHolder>() {
        var items: List<PushNotificationItem> = emptyList()
            set(value) {
                field = value
                // Every assignment rebinds all rows. No diff is computed between the old and new
                // lists.
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ItemHolder(ItemPushNotificationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: ItemHolder, position: Int) = bindItem(holder.binding, items[position])

        override fun getItemCount(): Int = items.size
    }
}
