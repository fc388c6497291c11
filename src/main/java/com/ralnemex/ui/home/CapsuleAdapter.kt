/*
 * Turns a list of capsule items into pill-shaped chips, followed by one trailing "more" chip,
 * using a single layout for both kinds of row. updateData replaces the list and redraws
 * everything, and any position past the last item is treated as the more chip. Each view holder
 * styles its chip from a parsed accent color. It shows a remote image, an SVG rendered off the
 * main thread, a text symbol or no icon, and sends taps to the constructor's callbacks. The icon
 * view's tag holds the URL of the SVG being loaded, so a finished download only paints a view that
 * has not been rebound since.
 */
package com.ralnemex.ui.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Picture
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.caverock.androidsvg.SVG
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.CapsuleItem
import com.ralnemex.data.model.CapsuleMoreChipConfig

import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * moreConfig is mutable so updateData can swap it, while isGenre only picks the fallback title of
 * the more chip.
 */
class CapsuleAdapter(
    private var items: List<CapsuleItem> = emptyList(),
    private val isGenre: Boolean = true,
    private var moreConfig: CapsuleMoreChipConfig? = null,
    private val onCapsuleClick: (CapsuleItem) -> Unit,
    private val onMoreClick: () -> Unit
) : RecyclerView.Adapter<CapsuleAdapter.CapsuleViewHolder>() {

    companion object {
        /**
         * Regular chips blend their accent into BASE_DARK_COLOR, while the more chip always fills
         * with MORE_BG_COLOR.
         */
        private const val BASE_DARK_COLOR = 0xFF121824.toInt()
        private const val DEFAULT_ACCENT_COLOR = 0xFF38BDF8.toInt()
        private const val DEFAULT_MORE_STROKE_COLOR = 0xFF4A5B78.toInt()
        private const val MORE_BG_COLOR = 0xFF202A3C.toInt()
        /**
         * Both view types inflate the same layout; the codes only let RecyclerView keep the two
         * row kinds apart when recycling.
         */
        const val VIEW_TYPE_CAPSULE = 201
        const val VIEW_TYPE_MORE = 202
    }

    /**
     * A null newMoreConfig keeps the current config rather than clearing it, so passing only a
     * list leaves the more chip's title and colors as they were.
     */
    fun updateData(newItems: List<CapsuleItem>, newMoreConfig: CapsuleMoreChipConfig? = null) {
        this.items = newItems
        if (newMoreConfig != null) {
            this.moreConfig = newMoreConfig
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The more chip is added only when there is at least one item: 3 items give 4 rows, and 0
        // items give no rows at all, not even the more chip.
        return if (items.isNotEmpty()) items.size + 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 items, positions 0 to 2 are capsules and position 3 is the more chip.
        return if (position < items.size) VIEW_TYPE_CAPSULE else VIEW_TYPE_MORE
    }

    /**
     * viewType is not needed here because both kinds share one layout, and each bind method sets
     * the visibility of every piece itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CapsuleViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_capsule, parent, false)
        return CapsuleViewHolder(view)
    }

    override fun onBindViewHolder(holder: CapsuleViewHolder, position: Int) {
        if (position < items.size) {
            holder.bindRegular(items[position])
        } else {
            holder.bindMore(isGenre)
        }
    }

    /**
     * Inner so it can read moreConfig and the adapter's click callbacks. A recycled holder may
     * switch between a capsule and the more chip, which is why both binds reset the icon, symbol
     * and arrow views.
     */
    inner class CapsuleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val layoutRoot: View = itemView.findViewById(R.id.layoutCapsuleRoot)
        private val ivIcon: ImageView = itemView.findViewById(R.id.ivCapsuleIcon)
        private val tvIcon: android.widget.TextView = itemView.findViewById(R.id.tvCapsuleIcon)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvCapsuleTitle)
        private val ivArrow: ImageView = itemView.findViewById(R.id.ivCapsuleArrow)

        fun bindRegular(capsule: CapsuleItem) {
            tvTitle.text = capsule.title
            ivArrow.visibility = View.GONE

            val rawAccentColor = parseColorSafe(capsule.accentColor, DEFAULT_ACCENT_COLOR)
            // An iconName of "none", in any letter case, hides the icon even when hasIcon is true.
            val hasVisibleIcon = capsule.hasIcon && !capsule.iconName.equals("none", ignoreCase = true)
            // Cleared so that an SVG load from an earlier bind of this holder no longer matches.
            ivIcon.tag = null
            if (hasVisibleIcon && !capsule.iconUrl.isNullOrBlank()) {
                // A URL without an http or https scheme is treated as a path on the current API
                // base. Trimming slashes on both sides makes a base ending in a slash and a path
                // starting with one join with exactly one slash.
                var remoteUrl = capsule.iconUrl.trim()
                if (!remoteUrl.startsWith("http://", ignoreCase = true) &&
                    !remoteUrl.startsWith("https://", ignoreCase = true)) {
                    val baseUrl = ApiClient.getCurrentBaseUrl().trimEnd('/')
                    val relativeUrl = remoteUrl.trimStart('/')
                    remoteUrl = "$baseUrl/$relativeUrl"
                }

                tvIcon.visibility = View.GONE
                // Only URLs ending in .svg go through loadSvgIcon. Other formats go to Glide with
                // the tint set first, and the icon is hidden if setting up the request throws.
                if (remoteUrl.endsWith(".svg", ignoreCase = true)) {
                    loadSvgIcon(remoteUrl, ivIcon, rawAccentColor)
                } else {
                    try {
                        ivIcon.visibility = View.VISIBLE
                        ivIcon.alpha = 0.82f
                        ivIcon.setColorFilter(rawAccentColor, PorterDuff.Mode.SRC_IN)
                        Glide.with(itemView.context)
                            .load(remoteUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(ivIcon)
                    } catch (e: Throwable) {
                        ivIcon.visibility = View.GONE
                    }
                }
            } else if (hasVisibleIcon && !capsule.iconName.isNullOrBlank()) {
                // حالت ایکون کیبورد (Emoji / Symbol)
                ivIcon.visibility = View.GONE
                // The lookup lowercases the name, but an unmatched name comes back as the original
                // text, so an emoji given as iconName is shown as is.
                val mappedSymbol = mapIconSymbol(capsule.iconName)
                tvIcon.text = mappedSymbol
                tvIcon.visibility = View.VISIBLE
            } else {
                // حالت بدون ایکون
                ivIcon.visibility = View.GONE
                tvIcon.visibility = View.GONE
            }

            // تنظیم ظاهر و شفافیت استایل کپسول شیشه‌ای
            val blendedBgColor = ColorUtils.blendARGB(BASE_DARK_COLOR, rawAccentColor, 0.05f) // ۵ درصد رنگ اکسنت روی بک‌گراند تیره
            // An alpha of 70 out of 255 keeps roughly 27 percent of the accent's opacity for the
            // border.
            val adaptiveStrokeColor = ColorUtils.setAlphaComponent(rawAccentColor, 70) // نازک و سوفت

            // One dp is converted to whole pixels by truncation, so at density 2.75 the stroke is
            // 2 px.
            val strokeWidthPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1f, itemView.context.resources.displayMetrics
            ).toInt()

            val bg = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // A radius far larger than any chip height rounds both ends fully, giving the pill
                // shape.
                cornerRadius = 999f
                setColor(blendedBgColor)
                setStroke(strokeWidthPx, adaptiveStrokeColor)
            }
            layoutRoot.background = bg

            // The listener is replaced on every bind, so it always passes the capsule currently
            // shown.
            itemView.setOnClickListener {
                onCapsuleClick(capsule)
            }
        }

        fun bindMore(isGenreSection: Boolean) {
            // A missing or blank config title falls back to a built-in default chosen by
            // isGenreSection.
            val title = moreConfig?.title?.takeIf { it.isNotBlank() } ?: if (isGenreSection) "سایر دسته‌ها" else "باقی کشورها"
            tvTitle.text = title
            ivIcon.visibility = View.GONE
            // Clearing the tag makes any SVG load still running for this holder drop its result.
            ivIcon.tag = null
            tvIcon.visibility = View.GONE
            ivArrow.visibility = View.VISIBLE

            val strokeWidthPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1f, itemView.context.resources.displayMetrics
            ).toInt()

            // مدیریت استایل خط بردر (Dashed/Solid) و رنگ کپسول «بیشتر» از کانفیگ
            val borderColor = parseColorSafe(moreConfig?.accentColor, DEFAULT_MORE_STROKE_COLOR)
            // Any style other than "solid" after lowercasing, including a missing one, gives a
            // dashed border.
            val borderStyle = moreConfig?.strokeStyle?.lowercase() ?: "dashed"

            val bg = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 999f
                setColor(MORE_BG_COLOR)
                if (borderStyle == "solid") {
                    setStroke(strokeWidthPx, borderColor)
                } else {
                    // بردر خط‌چین
                    setStroke(strokeWidthPx, borderColor, 12f, 8f)
                }
            }
            layoutRoot.background = bg
            // The arrow takes the border color, so both follow the config's accentColor or the
            // default stroke color.
            ivArrow.setColorFilter(borderColor, PorterDuff.Mode.SRC_IN)

            itemView.setOnClickListener {
                onMoreClick()
            }
        }

        /**
         * The tag is set before the work starts, and the result is applied only if the view still
         * carries this URL when the work ends, so a later bind that clears or changes the tag
         * wins. Network, parsing and drawing run on the IO dispatcher, and only view changes run
         * on Main.
         */
        private fun loadSvgIcon(remoteUrl: String, imageView: ImageView, tintColor: Int) {
            if (remoteUrl.isBlank()) return
            imageView.tag = remoteUrl

            // دانلود و رندر SVG در ترد IO؛ تگ جلوی نمایش آیکون در ویوی بازیافت‌شده را می‌گیرد
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val url = URL(remoteUrl)
                    val connection = url.openConnection() as HttpURLConnection
                    // Connect and read each give up after 6000 ms, and the failure path then hides
                    // the icon.
                    connection.connectTimeout = 6000
                    connection.readTimeout = 6000
                    connection.instanceFollowRedirects = true

                    val inputStream = connection.inputStream
                    val svg = SVG.getFromInputStream(inputStream)
                    inputStream.close()
                    connection.disconnect()

                    val picture: Picture = svg.renderToPicture()
                    val density = imageView.context.resources.displayMetrics.density
                    // The target edge is 24 dp in pixels with a floor of 48: at density 1 that is
                    // 48, and at density 3 it is 72.
                    val targetSize = (24 * density).toInt().coerceAtLeast(48)

                    val bitmap = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    // A picture with no size of its own is drawn as if it were already targetSize
                    // square.
                    val svgW = if (picture.width > 0) picture.width.toFloat() else targetSize.toFloat()
                    val svgH = if (picture.height > 0) picture.height.toFloat() else targetSize.toFloat()
                    // The picture is fitted inside the square keeping its aspect ratio. A 100 by
                    // 50 picture in 72 px gets scale 0.72, is drawn 72 by 36 and is shifted down
                    // 18 px to center it.
                    val scale = minOf(targetSize.toFloat() / svgW, targetSize.toFloat() / svgH)
                    
                    canvas.save()
                    canvas.translate((targetSize - svgW * scale) / 2f, (targetSize - svgH * scale) / 2f)
                    canvas.scale(scale, scale)
                    picture.draw(canvas)
                    canvas.restore()

                    withContext(Dispatchers.Main) {
                        if (imageView.tag == remoteUrl) {
                            imageView.setImageBitmap(bitmap)
                            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
                            imageView.alpha = 0.82f
                            imageView.visibility = View.VISIBLE
                        }
                    }
                } catch (e: Throwable) {
                    withContext(Dispatchers.Main) {
                        if (imageView.tag == remoteUrl) {
                            imageView.visibility = View.GONE
                        }
                    }
                }
            }
        }

        private fun parseColorSafe(colorStr: String?, defaultColor: Int): Int {
            // Colors are accepted with or without a leading #, so "FF0000" becomes "#FF0000".
            // Null, blank or unparseable input gives defaultColor.
            if (colorStr.isNullOrBlank()) return defaultColor
            return try {
                val cleanStr = if (colorStr.startsWith("#")) colorStr else "#$colorStr"
                Color.parseColor(cleanStr)
            } catch (e: Throwable) {
                defaultColor
            }
        }

        private fun mapIconSymbol(raw: String): String {
            // Locale.ROOT keeps the lowercasing, and so the match, independent of the device
            // language.
            val trimmed = raw.trim().lowercase(Locale.ROOT)
            return when (trimmed) {
                "action" -> ""
                "film" -> ""
                "search" -> ""
                "rocket", "sci-fi", "scifi" -> ""
                "fire", "hot" -> ""
                "star" -> ""
                "comedy", "sparkles" -> ""
                "drama", "mask" -> ""
                "horror", "ghost" -> ""
                "romance", "heart" -> ""
                "anime", "sword" -> ""
                "animation" -> ""
                "mystery" -> ""
                "crime" -> ""
                "globe" -> ""
                else -> raw
            }
        }
    }
}
