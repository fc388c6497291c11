package com.ralnemex.ui.home

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView

// This file is one excerpt of the HomeActivity class. It covers how the bottom dock tabs are selected,
// how their icons, labels and sliding pill are animated, and how the top bar and blur overlay follow the tab.
// Members used here but declared in other parts of the class:
//   internal fun animateSlidingPillTo(targetLeft: Float, targetWidth: Float, animated: Boolean)
//   private fun syncTabContainers(animated: Boolean)
//   private fun loadBookmarksPage()
//   private fun loadRecentlyViewed()
//   private fun loadSupportConfig()
//   private fun refreshProfileData()
//   private fun startHeroAutoSlide()
//   private fun stopHeroAutoSlide()
//   private fun getActivePageView(): View?
//   private fun requestDockBlurUpdate(force: Boolean)
//   class DockTabItem(container: LinearLayout, iconContainer: View, ivStroke: ImageView, ivFill: ImageView, tv: TextView)
class HomeActivity : AppCompatActivity() {




    private enum class HomeLoadState {
        LOADING,
        CONTENT,
        ERROR
    }
    private var homeLoadState = HomeLoadState.LOADING

    // ── Layout refs ───────────────────────────────────────────────
    private lateinit var navTabHome: LinearLayout
    private lateinit var navTabDownloads: LinearLayout
    private lateinit var navTabBookmarks: LinearLayout
    private lateinit var navTabProfile: LinearLayout

    private lateinit var layoutNavIconHome: View
    private lateinit var layoutNavIconDownloads: View
    private lateinit var layoutNavIconBookmarks: View
    private lateinit var layoutNavIconProfile: View

    private lateinit var ivNavHome: ImageView
    private lateinit var ivNavDownloads: ImageView
    private lateinit var ivNavBookmarks: ImageView
    private lateinit var ivNavProfile: ImageView

    private lateinit var tvNavHome: TextView
    private lateinit var tvNavDownloads: TextView
    private lateinit var tvNavBookmarks: TextView
    private lateinit var tvNavProfile: TextView

    private lateinit var ivNavHomeStroke: ImageView
    private lateinit var ivNavDownloadsStroke: ImageView
    private lateinit var ivNavBookmarksStroke: ImageView
    private lateinit var ivNavProfileStroke: ImageView

    internal lateinit var layoutDockTabs: LinearLayout

    private lateinit var appTopBar: View

    private lateinit var topBarShadowFade: View

    enum class DockTab {
        HOME,
        DOWNLOADS,
        BOOKMARKS,
        PROFILE
    }

    internal var currentDockTab = DockTab.HOME

    

    internal lateinit var contentScrollView: NestedScrollView
    private var layoutHeroContainer: FrameLayout? = null

    internal lateinit var ivDockBlur: ImageView

    // ══════════════════════════════════════════════════════════════



    private fun selectDockTab(tab: DockTab, triggerAction: Boolean) {
        // Captured before currentDockTab is overwritten; a repeat tap on HOME uses it to scroll
        // back to the top.
        val wasAlreadyCurrent = currentDockTab == tab
        currentDockTab = tab

        val tabs = listOf(
            DockTabItem(navTabHome, layoutNavIconHome, ivNavHomeStroke, ivNavHome, tvNavHome),
            DockTabItem(navTabDownloads, layoutNavIconDownloads, ivNavDownloadsStroke, ivNavDownloads, tvNavDownloads),
            DockTabItem(
                navTabBookmarks,
                layoutNavIconBookmarks,
                ivNavBookmarksStroke,
                ivNavBookmarks,
                tvNavBookmarks
            ),
            DockTabItem(navTabProfile, layoutNavIconProfile, ivNavProfileStroke, ivNavProfile, tvNavProfile)
        )

        val selectedIndex = when (tab) {
            DockTab.HOME -> 0
            DockTab.DOWNLOADS -> 1
            DockTab.BOOKMARKS -> 2
            DockTab.PROFILE -> 3
        }

        val density = resources.displayMetrics.density
        // Icon positions are recorded before the weights change, so each icon can slide from where
        // it was drawn to its new slot once layout runs. Adding translationX makes a slide that is
        // still running continue from its current drawn position.
        val iconStartWorldX = FloatArray(tabs.size) { index ->
            tabs[index].container.left + tabs[index].iconContainer.left + tabs[index].iconContainer.translationX
        }

        tabs.forEachIndexed { index, item ->
            val isSelected = index == selectedIndex
            (item.container.layoutParams as LinearLayout.LayoutParams).let { params ->
                params.weight = if (isSelected) 1.55f else 1.0f
                item.container.layoutParams = params
            }

            item.container.setBackgroundResource(android.R.color.transparent)

            // Running animations are stopped first, so a quick second tap cannot let older
            // animations overwrite the state set below.
            item.ivStroke.animate().cancel()
            item.ivFill.animate().cancel()
            item.iconContainer.animate().cancel()
            item.tv.animate().cancel()

            if (isSelected) {
                item.tv.visibility = View.VISIBLE
                if (triggerAction) {
                    // The label starts hidden 14 dp above its resting spot. It fades and drops
                    // into place once the pill position is known.
                    item.tv.alpha = 0f
                    item.tv.translationY = -14f * density
                } else {
                    item.ivStroke.alpha = 0f
                    item.ivFill.alpha = 1f
                    item.iconContainer.scaleX = 1f
                    item.iconContainer.scaleY = 1f
                    item.iconContainer.translationX = 0f
                    item.tv.alpha = 1f
                    item.tv.translationY = 0f
                }
            } else {
                // GONE rather than INVISIBLE, so an unselected tab keeps no space for its label.
                item.tv.visibility = View.GONE
                item.tv.alpha = 0f
                if (triggerAction) {
                    item.ivStroke.animate().alpha(1f).setDuration(220).start()
                    item.ivFill.animate().alpha(0f).setDuration(220).start()
                    item.iconContainer.animate().scaleX(1f).scaleY(1f).setDuration(180).start()
                } else {
                    item.ivStroke.alpha = 1f
                    item.ivFill.alpha = 0f
                    item.iconContainer.scaleX = 1f
                    item.iconContainer.scaleY = 1f
                    item.iconContainer.translationX = 0f
                }
            }
        }

        syncTabContainers(triggerAction)

        if (tab == DockTab.HOME) {
            appTopBar.visibility = View.VISIBLE
            topBarShadowFade.visibility = View.VISIBLE
            val scrollY = contentScrollView.scrollY
            // Falls back to 460 dp when the hero is absent or not measured, so the divisor is
            // never zero. At density 2 with no hero measured, heroH is 920. A scrollY of 460 then
            // gives progress 0.5 and an alpha of 0.90.
            val heroH = (layoutHeroContainer?.height ?: 0).let { if (it > 0) it.toFloat() else 460f * density }
            val progress = (scrollY / heroH).coerceIn(0f, 1f)
            topBarShadowFade.alpha = 0.80f + 0.20f * progress
        } else {
            appTopBar.visibility = View.GONE
            topBarShadowFade.visibility = View.GONE
        }

        ivDockBlur.visibility = View.VISIBLE
        lastDockBlurY = -1
        val pageView = getActivePageView()
        // The blur is refreshed now, after the next layout if the page is not laid out yet, and
        // again on the next message-loop pass. This way it catches the page whether or not its
        // layout has finished.
        requestDockBlurUpdate(force = true)
        if (pageView != null) {
            if (ViewCompat.isLaidOut(pageView) && !pageView.isLayoutRequested) {
                requestDockBlurUpdate(force = true)
            } else {
                pageView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        requestDockBlurUpdate(force = true)
                    }
                })
            }
        }
        pageView?.post {
            requestDockBlurUpdate(force = true)
        }

        // left and width are read right away only when the dock is laid out and no layout is
        // pending. Otherwise they would still reflect the old weights, so the work waits for the
        // next layout pass.
        if (ViewCompat.isLaidOut(layoutDockTabs) && !layoutDockTabs.isLayoutRequested) {
            val selectedItem = tabs[selectedIndex].container
            // The pill is inset 2 dp on each side of the selected tab. At density 2 with a 100 px
            // tab, it starts 4 px in and is 92 px wide. coerceAtLeast keeps the width at 1 or more
            // when the tab has no width yet.
            val startX = selectedItem.left + 2f * density
            val targetW = (selectedItem.width - density * 4f).coerceAtLeast(1f)
            animateSlidingPillTo(layoutDockTabs.left + startX, targetW, triggerAction)
            if (triggerAction) {
                tabs.forEachIndexed { index, item ->
                    val baseX = item.container.left + item.iconContainer.left.toFloat()
                    // Puts the icon back at its old drawn spot and then animates it to 0. For
                    // example, an icon at 120 px whose new slot is at 150 px gets translationX -30
                    // and slides right. Shifts of 0.5 px or less are skipped.
                    val deltaX = iconStartWorldX[index] - baseX
                    if (kotlin.math.abs(deltaX) > 0.5f) {
                        item.iconContainer.translationX = deltaX
                        item.iconContainer
                            .animate()
                            .translationX(0f)
                            .setDuration(280)
                            .setInterpolator(DecelerateInterpolator())
                            .start()
                    }
                }
                val selectedUi = tabs[selectedIndex]
                selectedUi.ivStroke.animate().alpha(0f).setDuration(260).start()
                selectedUi.ivFill.animate().alpha(1f).setDuration(260).start()
                // A short bump to 108 % over 130 ms, then back to 100 % over 180 ms.
                selectedUi.iconContainer.animate().scaleX(1.08f).scaleY(1.08f).setDuration(130).withEndAction {
                    selectedUi.iconContainer.animate().scaleX(1f).scaleY(1f).setDuration(180).start()
                }.start()
                selectedUi.tv
                    .animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(280)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
            }
        } else {
            // Removes itself so it runs only once. It uses the tabs, selectedIndex and start
            // positions captured by this call.
            layoutDockTabs.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    val selectedItem = tabs[selectedIndex].container
                    val startX = selectedItem.left + 2f * density
                    val targetW = (selectedItem.width - density * 4f).coerceAtLeast(1f)
                    animateSlidingPillTo(layoutDockTabs.left + startX, targetW, triggerAction)
                    if (triggerAction) {
                        tabs.forEachIndexed { index, item ->
                            val baseX = item.container.left + item.iconContainer.left.toFloat()
                            val deltaX = iconStartWorldX[index] - baseX
                            if (kotlin.math.abs(deltaX) > 0.5f) {
                                item.iconContainer.translationX = deltaX
                                item.iconContainer
                                    .animate()
                                    .translationX(0f)
                                    .setDuration(280)
                                    .setInterpolator(DecelerateInterpolator())
                                    .start()
                            }
                        }
                        val selectedUi = tabs[selectedIndex]
                        selectedUi.ivStroke.animate().alpha(0f).setDuration(260).start()
                        selectedUi.ivFill.animate().alpha(1f).setDuration(260).start()
                        selectedUi.iconContainer.animate().scaleX(1.08f).scaleY(1.08f).setDuration(130).withEndAction {
                            selectedUi.iconContainer.animate().scaleX(1f).scaleY(1f).setDuration(180).start()
                        }.start()
                        selectedUi.tv
                            .animate()
                            .alpha(1f)
                            .translationY(0f)
                            .setDuration(280)
                            .setInterpolator(DecelerateInterpolator())
                            .start()
                    }
                }
            })
        }

        // Without triggerAction only the visuals are set, and the hero slide and page loaders are
        // left as they are.
        if (!triggerAction) return

        when (tab) {
            DockTab.HOME -> {
                startHeroAutoSlide()
                if (wasAlreadyCurrent && homeLoadState == HomeLoadState.CONTENT) {
                    contentScrollView.smoothScrollTo(0, 0)
                }
            }

            DockTab.DOWNLOADS -> {
                stopHeroAutoSlide()
            }

            DockTab.BOOKMARKS -> {
                stopHeroAutoSlide()
                // The check skips the load if another tab was chosen during the 80 ms delay.
                layoutDockTabs.postDelayed({
                    if (currentDockTab == DockTab.BOOKMARKS) {
                        loadBookmarksPage()
                    }
                }, 80L)
            }

            DockTab.PROFILE -> {
                stopHeroAutoSlide()
                layoutDockTabs.postDelayed({
                    if (currentDockTab == DockTab.PROFILE) {
                        refreshProfileData()
                        loadRecentlyViewed()
                        loadSupportConfig()
                    }
                }, 80L)
            }


        }
    }

    /**
     * Fades in only when the view was hidden. A view that is already visible just gets its alpha
     * reset to 1, in case a fade was cancelled part way.
     */
    private fun showViewWithOptionalFade(view: View, animated: Boolean) {
        view.animate().cancel()
        if (view.visibility != View.VISIBLE) {
            if (animated) {
                view.alpha = 0f
                view.visibility = View.VISIBLE
                view.animate().alpha(1f).setDuration(160).start()
            } else {
                view.alpha = 1f
                view.visibility = View.VISIBLE
            }
        } else {
            view.alpha = 1f
        }
    }

    private fun hideViewImmediately(view: View) {
        view.animate().cancel()
        // Alpha is reset so a cancelled fade does not leave the view partly transparent the next
        // time it is shown without animation.
        view.alpha = 1f
        view.visibility = View.GONE
    }


    private var lastDockBlurY = 0

}
