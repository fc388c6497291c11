package com.ralnemex.ui.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.ralnemex.R
import com.ralnemex.data.model.StructuredAudioTrack

class DetailActivity : AppCompatActivity() {



    companion object {

        fun extractResolutionNumber(text: String?): Int? {
            if (text.isNullOrBlank()) return null
            val clean = text.lowercase()
            
            // Tiers are tested from highest to lowest, so a text naming two resolutions yields the
            // higher one: "4k 1080p" gives 2160. The lookarounds stop a match inside a longer
            // token: "21600" is not 2160, but "1920x1080" still gives 1080.
            if (clean.contains(Regex("(?<![a-z0-9])(4k|uhd)(?![a-z0-9])")) || clean.contains(
                    Regex("(?<!\\d)2160p?(?!\\d)")
                )
            ) return 2160
            if (clean.contains(Regex("(?<!\\d)1440p?(?!\\d)")) || clean.contains(
                    Regex("(?<![a-z0-9])2k(?![a-z0-9])")
                )
            ) return 1440
            if (clean.contains(Regex("(?<!\\d)1080p?(?!\\d)")) || clean.contains(
                    Regex("(?<![a-z0-9])fhd(?![a-z0-9])")
                )
            ) return 1080
            if (clean.contains(Regex("(?<!\\d)720p?(?!\\d)"))) return 720
            if (clean.contains(Regex("(?<!\\d)576p?(?!\\d)"))) return 576
            if (clean.contains(Regex("(?<!\\d)540p?(?!\\d)"))) return 540
            if (clean.contains(Regex("(?<!\\d)480p?(?!\\d)"))) return 480
            if (clean.contains(Regex("(?<!\\d)360p?(?!\\d)"))) return 360
            if (clean.contains(Regex("(?<!\\d)240p?(?!\\d)"))) return 240
            
            // Fallback: the first run of 3–4 digits counts if it lies in 144..4320, so "1600p"
            // gives 1600. Anything else gives null.
            val numMatch = Regex("(?<!\\d)(\\d{3,4})p?(?!\\d)").find(clean)
            val num = numMatch?.groupValues?.getOrNull(1)?.toIntOrNull()
            if (num in 144..4320) return num
            
            return null
        }

        fun resolveResolutionAccentAndTabBg(resStr: String?): Pair<Int, Int> {
            // Null or unparsable text falls back to 720, the purple tier. Everything above 1080
            // (1440 and 2160) shares the red tier.
            val height = extractResolutionNumber(resStr) ?: 720
            return when {
                height > 1080 -> Pair(0xFFEF4444.toInt(), R.drawable.bg_segmented_tab_q4k)
                height == 1080 -> Pair(0xFFF59E0B.toInt(), R.drawable.bg_segmented_tab_q1080)
                height >= 720 -> Pair(0xFF8B5CF6.toInt(), R.drawable.bg_segmented_tab_q720)
                height >= 480 -> Pair(0xFF06B6D4.toInt(), R.drawable.bg_segmented_tab_q480)
                else -> Pair(0xFF64748B.toInt(), R.drawable.bg_segmented_tab_qlow)
            }
        }

        fun applyQualityCardBackground(cardView: android.view.View, resolutionStr: String?, name: String?) {
            // The display text from resolveResolutionStyling ("4K", "1080p") is parsed again here,
            // so the name is used only when resolutionStr yields no height. "4K" lowercases to
            // "4k" and maps to 2160.
            val accentColor = resolveResolutionAccentAndTabBg(resolveResolutionStyling(name, resolutionStr).first).first
            
            val bgStart = androidx.core.graphics.ColorUtils.setAlphaComponent(accentColor, 32) // 12.5% alpha
            val bgEnd = androidx.core.graphics.ColorUtils.setAlphaComponent(accentColor, 12)   // 4.7% alpha
            val bgSolid = android.graphics.Color.parseColor("#151E2B")                       // Dark slate background
            // 55/255 is about 21.6% alpha.
            val strokeColor = androidx.core.graphics.ColorUtils.setAlphaComponent(accentColor, 55) // Subtle glowing border
            
            val density = cardView.context.resources.displayMetrics.density
            
            val gradient = android.graphics.drawable.GradientDrawable(
                android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(bgStart, bgEnd, bgSolid, bgSolid) // Solid past fade gradient
            ).apply {
                cornerRadius = 14f * density
                // The width is truncated to whole pixels, so at a density of 0.75 it becomes 0.
                setStroke((1f * density).toInt(), strokeColor)
            }
            cardView.background = gradient
        }

        fun resolveResolutionStyling(name: String?, resStr: String?): Triple<String, Int, Int> {
            val height = extractResolutionNumber(resStr) ?: extractResolutionNumber(name) ?: 720
            // Only 2160 and up show "4K". 1440 shows "1440p" but still takes the 4K pill below.
            val displayText = if (height >= 2160) "4K" else "${height}p"
            return when {
                height > 1080 -> Triple(displayText, R.drawable.tag_pill_res_4k, android.graphics.Color.parseColor("#FCA5A5"))
                height == 1080 -> Triple("1080p", R.drawable.tag_pill_res_1080, android.graphics.Color.parseColor("#FCD34D"))
                height >= 720 -> Triple(displayText, R.drawable.tag_pill_res_720, android.graphics.Color.parseColor("#C4B5FD"))
                height >= 480 -> Triple(displayText, R.drawable.tag_pill_res_480, android.graphics.Color.parseColor("#22D3EE"))
                else -> Triple(displayText, R.drawable.tag_pill_res_low, android.graphics.Color.parseColor("#CBD5E1"))
            }
        }

        fun resolveAudioBadgeInfo(audioTrackType: String?, label: String?, name: String?): Pair<String, Int>? {
            val combined = ((audioTrackType ?: "") + " " + (label ?: "") + " " + (name ?: "")).lowercase()

            // The no-subtitle phrases themselves contain "زیرنویس", so they must be excluded
            // before the subtitle branch or they would be badged as subtitled.
            val isNoSub = combined.contains("بدون زیرنویس") || combined.contains("بدو زیرنویس") || combined.contains("بدون زيرنويس")

            when {
                // Dub wins over every other marker found in the same text.
                combined.contains("dub") || combined.contains("دوبله") -> {
                    return Pair("دوبله", R.drawable.tag_pill_audio_dub)
                }
                !isNoSub && (
                    combined.contains("sub") || 
                    combined.contains("زیرنویس") || 
                    combined.contains("زيرنويس") || 
                    combined.contains("softsub") ||
                    combined.contains("سافت ساب")
                ) -> {
                    return Pair("زیرنویس", R.drawable.tag_pill_audio_sub)
                }
                isNoSub ||
                combined.contains("original") || 
                combined.contains("اصلی") -> {
                    return Pair("زبان اصلی", R.drawable.tag_pill_audio_sub)
                }
            }
            // Null when no marker matches, including when all three inputs are null.
            return null
        }
    }

    class AudioTrackAdapter(
        private val audioTracks: List<StructuredAudioTrack>,
        private var selectedPosition: Int = 0,
        private val onSelect: (StructuredAudioTrack) -> Unit
    ) : RecyclerView.Adapter<AudioTrackAdapter.ViewHolder>() {

        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val ivAudioIcon: android.widget.ImageView = v.findViewById(R.id.ivAudioIcon)
            val tvAudioLabel: TextView = v.findViewById(R.id.tvAudioLabel)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_audio_chip, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = audioTracks[position]
            val isSelected = position == selectedPosition

            // Persian labels have no case, so ignoreCase makes no difference there. Dub is tested
            // first, so a track matching both shows as dub.
            val isDub = item.type.contains("dub", ignoreCase = true) || item.label.contains("دوبله", ignoreCase = false)
            val isSub = item.type.contains("sub", ignoreCase = true) || item.label.contains("زیرنویس", ignoreCase = false)

            val displayLabel = when {
                isDub -> "دوبله"
                isSub -> "زیرنویس"
                item.label.contains("اصلی", ignoreCase = false) -> "زبان اصلی"
                else -> item.label.replace(Regex("[🎙️📝🎬]|فارسی"), "").trim()
            }

            holder.tvAudioLabel.text = displayLabel

            // Set icon based on category
            when {
                isDub -> {
                    holder.ivAudioIcon.setImageResource(R.drawable.ic_solar_microphone)
                    // Visibility, tint and background are set in every branch because recycled
                    // holders keep the state of the item they showed before.
                    holder.ivAudioIcon.visibility = android.view.View.VISIBLE
                }
                isSub -> {
                    holder.ivAudioIcon.setImageResource(R.drawable.ic_solar_subtitles)
                    holder.ivAudioIcon.visibility = android.view.View.VISIBLE
                }
                else -> {
                    holder.ivAudioIcon.visibility = android.view.View.GONE
                }
            }

            if (isSelected) {
                val tabDrawableRes = when {
                    isDub -> R.drawable.bg_segmented_tab_dub
                    isSub -> R.drawable.bg_segmented_tab_sub
                    else -> R.drawable.bg_segmented_tab_original
                }
                holder.itemView.setBackgroundResource(tabDrawableRes)
                holder.tvAudioLabel.setTextColor(android.graphics.Color.WHITE)
                holder.ivAudioIcon.imageTintList = android.content.res.ColorStateList.valueOf(android.graphics.Color.WHITE)
            } else {
                holder.itemView.setBackgroundResource(R.drawable.bg_segmented_tab_normal)
                val textColor = androidx.core.content.ContextCompat.getColor(holder.itemView.context, R.color.text_secondary)
                holder.tvAudioLabel.setTextColor(textColor)
                holder.ivAudioIcon.imageTintList = android.content.res.ColorStateList.valueOf(textColor)
            }

            holder.itemView.setOnClickListener {
                // The position is read at click time, because the position captured at bind time
                // may be stale after items move.
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION && selectedPosition != pos) {
                    val previousIndex = selectedPosition
                    selectedPosition = pos
                    // Both the old and the new item are rebound, so only one chip looks selected.
                    notifyItemChanged(previousIndex)
                    notifyItemChanged(selectedPosition)
                    // Press feedback: shrink to 0.92 over 70 ms, overshoot to 1.06 over 130 ms,
                    // then settle to 1.0 over 80 ms, 280 ms in total.
                    holder.itemView.animate()
                        .scaleX(0.92f).scaleY(0.92f).setDuration(70)
                        .withEndAction {
                            holder.itemView.animate()
                                .scaleX(1.06f).scaleY(1.06f).setDuration(130)
                                .setInterpolator(android.view.animation.OvershootInterpolator(2.5f))
                                .withEndAction {
                                    holder.itemView.animate()
                                        .scaleX(1f).scaleY(1f).setDuration(80)
                                        .start()
                                }.start()
                        }.start()
                    onSelect(item)
                }
            }
        }

        override fun getItemCount(): Int = audioTracks.size
    }

}
