/*
 * Sets up a right-to-left ViewPager2 over prebuilt page views and supplies per-frame math for its
 * segmented tab bar. scrubPill slides a pill between the tabs on either side of the scroll
 * position, and the colour helpers tint text, icons and badges by each tab's nearness to that
 * position. All colour blends share one ArgbEvaluator, and the badge helper keeps its background
 * drawable in the badge's tag between calls.
 */
package com.ralnemex.util

import android.animation.ArgbEvaluator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ralnemex.ui.detail.SegmentedSlidingPillView
import kotlin.math.abs
import kotlin.math.max

object SegmentedPagerHelper {
    private val argbEvaluator = ArgbEvaluator()

    /**
     * Serves already-inflated views as pages. Because each position has its own view type,
     * RecyclerView builds one holder per page and never rebinds a page view to another position.
     */
    class StaticViewPagesAdapter(
        private var pages: List<View>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var typeOffset = 0

        fun updatePages(newPages: List<View>) {
            typeOffset += pages.size
            pages = newPages
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = pages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // viewType minus typeOffset equals position (see getItemViewType), so this picks the
            // page for that slot. A view can have only one parent, so it is detached from any
            // earlier parent first.
            val page = pages[viewType - typeOffset]
            (page.parent as? ViewGroup)?.removeView(page)
            page.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            return object : RecyclerView.ViewHolder(page) {}
        }

        override fun getItemViewType(position: Int): Int = typeOffset + position

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // No-op: each page is a fixed view with its own view type.
        }
    }

    /**
     * The default keeps every other page alive; for example, 4 pages give a limit of 3. max covers
     * the one-page case, where 0 would be passed and ViewPager2 rejects 0.
     */
    fun configurePager(viewPager: ViewPager2, pages: List<View>, offscreenPageLimit: Int = max(1, pages.size - 1)) {
        viewPager.layoutDirection = View.LAYOUT_DIRECTION_RTL
        viewPager.adapter = StaticViewPagesAdapter(pages)
        viewPager.offscreenPageLimit = offscreenPageLimit
        (viewPager.getChildAt(0) as? RecyclerView)?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
    }

    fun scrubPill(
        pillView: SegmentedSlidingPillView,
        tabsContainer: View,
        tabs: List<View>,
        position: Int,
        positionOffset: Float,
        fromColor: Int,
        toColor: Int = fromColor
    ) {
        // Zero widths mean layout has not run yet, so the pill is left where it is rather than
        // placed from empty geometry.
        if (tabs.isEmpty() || tabsContainer.width <= 0) return
        val leftIndex = position.coerceIn(0, tabs.lastIndex)
        // On the last page both indices clamp to the same tab, so the pill rests on it whatever
        // the offset.
        val rightIndex = (position + 1).coerceIn(0, tabs.lastIndex)
        val leftTab = tabs[leftIndex]
        val rightTab = tabs[rightIndex]
        if (leftTab.width <= 0 || rightTab.width <= 0) return

        val t = positionOffset.coerceIn(0f, 1f)
        // Tab lefts are relative to tabsContainer, and adding this offset maps them into the
        // pill's coordinates. Example: container.left 20, pill.left 10, tabs at 0 and 100 with
        // widths 80 and 120, offset 0.5 give x 60 and w 100.
        val originInPill = (tabsContainer.left - pillView.left).toFloat()
        val leftX = leftTab.left + originInPill
        val rightX = rightTab.left + originInPill

        val x = leftX + (rightX - leftX) * t
        val w = leftTab.width + (rightTab.width.toFloat() - leftTab.width) * t

        val colorRaw = when {
            fromColor == toColor -> fromColor
            else -> argbEvaluator.evaluate(t, fromColor, toColor) as Int
        }

        pillView.setPillDirect(x, w, colorRaw)
    }

    fun blendColor(inactiveColor: Int, activeColor: Int, activeWeight: Float): Int {
        val w = activeWeight.coerceIn(0f, 1f)
        return when {
            w <= 0f -> inactiveColor
            w >= 1f -> activeColor
            else -> argbEvaluator.evaluate(w, inactiveColor, activeColor) as Int
        }
    }

    /**
     * The weight falls off linearly with distance. At position 1.3, tab 1 gets 0.7, tab 2 gets 0.3
     * and tab 0 gets 0.
     */
    fun weightForTab(index: Int, currentPositionFloat: Float): Float {
        val distance = abs(currentPositionFloat - index)
        return (1f - distance).coerceIn(0f, 1f)
    }

    fun applyInterpolatedIconAndText(
        icon: ImageView?,
        text: TextView,
        activeWeight: Float,
        activeColor: Int,
        inactiveColor: Int
    ) {
        val color = blendColor(inactiveColor, activeColor, activeWeight)
        text.setTextColor(color)
        icon?.imageTintList = ColorStateList.valueOf(color)
    }

    fun applyInterpolatedBadge(
        badge: TextView,
        density: Float,
        activeWeight: Float,
        activeTextColor: Int,
        inactiveTextColor: Int
    ) {
        val w = activeWeight.coerceIn(0f, 1f)
        badge.setTextColor(blendColor(inactiveTextColor, activeTextColor, w))

        // Cache the GradientDrawable on the view's tag to avoid allocating
        // a new one on every scroll frame.
        val drawable = badge.tag as? GradientDrawable ?: GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 999f * density
            badge.tag = this
        }

        val bgColor = blendColor(COLOR_BADGE_INACTIVE_BG, COLOR_BADGE_ACTIVE_BG, w)
        val strokeColor = blendColor(COLOR_BADGE_INACTIVE_STROKE, COLOR_BADGE_ACTIVE_BG, w)

        drawable.setColor(bgColor)
        // The stroke shrinks from 1dp to nothing as the badge activates and is truncated to whole
        // pixels; for example, density 3 at weight 0.5 gives 1px. Its colour moves toward the
        // active fill so the two merge.
        drawable.setStroke(((1f - w) * density).toInt(), strokeColor)

        if (badge.background != drawable) {
            badge.background = drawable
        }
    }

    private val COLOR_BADGE_ACTIVE_BG = Color.WHITE
    private val COLOR_BADGE_INACTIVE_BG = Color.parseColor("#182335")
    private val COLOR_BADGE_INACTIVE_STROKE = Color.parseColor("#28384E")
}
