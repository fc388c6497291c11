package com.ralnemex.ui.detail

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralnemex.R
import com.ralnemex.data.model.QualityItem
import com.ralnemex.data.model.StructuredMovieAudio
import com.ralnemex.data.player.PlaybackProgressManager
import java.util.Locale

class DetailActivity : AppCompatActivity() {

    // Tracks audio selection for movies segmented tabs
    private var selectedAudioIndex = 0
    private var currentMovieAudioTracks: List<StructuredMovieAudio> = emptyList()

    companion object {

        /**
         * Smart file-size formatter.
         * Extracts size info from the raw string.
         * - GB: whole values stay whole, otherwise one decimal e.g. 1.8GB
         * - MB ≥ 1000 is converted to GB format e.g. 2.1GB
         * - MB < 1000: shows as integer e.g. 245MB
         * - A value above 50 without a GB unit is treated as MB
         * - Already in GB "2.1 GB" style: normalised to "2.1GB" (no space)
         */
        // هوشمندسازی فرمت حجم فایل
        fun formatFileSize(raw: String?): String {
            // Null or blank input yields an empty string, which the episode card treats as "hide
            // the size tag".
            if (raw.isNullOrBlank()) return ""
            val clean = raw.trim()
            // Only the first number in the text is used. Text with no digits is returned trimmed
            // but otherwise unchanged.
            val numMatch = Regex("([0-9]+(?:\\.[0-9]+)?)").find(clean) ?: return clean
            val value = numMatch.value.toDoubleOrNull() ?: return clean

            // Units are matched case-insensitively, so "Gb", "GB" and "gb" all count.
            val lower = clean.lowercase()
            // Detect unit from text
            val isGb = lower.contains("gb") || lower.contains("\u06af\u06cc\u06af\u0627\u0628\u0627\u06cc\u062a") || lower.contains("\u06af\u06cc\u06af")
            val isMb = lower.contains("mb") || lower.contains("\u0645\u06af\u0627\u0628\u0627\u06cc\u062a") || lower.contains("\u0645\u06af")

            // No GB unit but value > 50 → treat as MB
            val isRawBytes = !isGb && value > 50

            // GB is tested before MB, so text naming both units is formatted as GB.
            return when {
                isGb -> {
                    // Already GB, format cleanly
                    val formatted = if (value % 1.0 == 0.0) value.toInt().toString() else "%.1f".format(Locale.US, value)
                    "${formatted}GB"
                }
                // A unitless value of 50 or less reaches the else branch and is returned as
                // written. "700" with no unit becomes "700MB".
                isMb || isRawBytes -> {
                    // The switch happens at 1000 but the divisor is 1024, so "1000MB" shows as
                    // "1.0GB" and "2150 MB" as "2.1GB".
                    if (value >= 1000) {
                        val gb = value / 1024.0
                        val formatted = "%.1f".format(Locale.US, gb)
                        "${formatted}GB"
                    } else {
                        "${value.toInt()}MB"
                    }
                }
                else -> clean
            }
        }
    }

    /** Adapter for episodes RecyclerView */
    class EpisodeAdapter(
        private val episodes: List<QualityItem>,
        private val isDownloadMode: Boolean,
        private val targetMovieId: Int = 0,
        private val seasonNumber: Int? = null,
        private val onAction: (QualityItem, Int) -> Unit
    ) : RecyclerView.Adapter<EpisodeAdapter.ViewHolder>() {

        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val tvEpisodeNumber: TextView = v.findViewById(R.id.tvEpisodeNumber)
            val tvEpisodeName: TextView = v.findViewById(R.id.tvEpisodeName)
            val tvEpisodeResTag: TextView = v.findViewById(R.id.tvEpisodeResTag)
            val tvEpisodeSizeTag: TextView = v.findViewById(R.id.tvEpisodeSizeTag)
            val tvEpisodeAudioTag: TextView = v.findViewById(R.id.tvEpisodeAudioTag)
            val tvEpisodeExtraTag: TextView = v.findViewById(R.id.tvEpisodeExtraTag)
            val ivEpisodeWatchedTag: ImageView = v.findViewById(R.id.ivEpisodeWatchedTag)
            val btnEpisodeAction: View = v.findViewById(R.id.btnEpisodeAction)
            val ivEpisodeActionIcon: ImageView = v.findViewById(R.id.ivEpisodeActionIcon)
            val tvEpisodeActionText: TextView = v.findViewById(R.id.tvEpisodeActionText)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // attachToRoot is false because RecyclerView attaches the view itself. The parent is
            // still passed so the layout params resolve.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_episode_card, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val ep = episodes[position]
            // A missing or non-positive episode number falls back to the 1-based list position.
            // Either way index is at least 1.
            val index = ep.number?.takeIf { it > 0 } ?: (position + 1)
            holder.tvEpisodeNumber.text = index.toString()

            // Ensure episodes display as "قسمت X" even if name is absent
            holder.tvEpisodeName.text = "قسمت $index"
            holder.tvEpisodeName.visibility = View.VISIBLE

            val (resText, bgRes, textColor) = resolveResolutionStyling(ep.name, ep.resolution)
            val sizeText = formatFileSize(ep.size)


            // Style the card background by resolution and name
            applyQualityCardBackground(holder.itemView, ep.resolution, ep.name)

            // Render tags only if they have data to prevent empty boxes from showing up
            if (resText.isNotEmpty()) {
                holder.tvEpisodeResTag.text = resText
                holder.tvEpisodeResTag.setBackgroundResource(bgRes)
                holder.tvEpisodeResTag.setTextColor(textColor)
                holder.tvEpisodeResTag.visibility = View.VISIBLE
            } else {
                // Every tag is explicitly hidden when it has no data, because holders are recycled
                // and would otherwise keep the previous episode's tag.
                holder.tvEpisodeResTag.visibility = View.GONE
            }

            if (sizeText.isNotEmpty()) {
                holder.tvEpisodeSizeTag.text = sizeText
                holder.tvEpisodeSizeTag.visibility = View.VISIBLE
            } else {
                holder.tvEpisodeSizeTag.visibility = View.GONE
            }

            // Audio tag derived from the episode name
            resolveAudioBadgeInfo(null, null, ep.name)?.let { (label, bgRes) ->
                holder.tvEpisodeAudioTag.text = label
                holder.tvEpisodeAudioTag.setBackgroundResource(bgRes)
                // The text colour is chosen from the background drawable returned with the label,
                // so the pill and its text always pair up.
                val textCol = when {
                    bgRes == R.drawable.tag_pill_audio_dub -> Color.parseColor("#FF4D6D")
                    bgRes == R.drawable.tag_pill_audio_sub -> Color.parseColor("#34D399")
                    else -> Color.parseColor("#38BDF8")
                }
                holder.tvEpisodeAudioTag.setTextColor(textCol)
                holder.tvEpisodeAudioTag.visibility = View.VISIBLE
            } ?: run { holder.tvEpisodeAudioTag.visibility = View.GONE }

            // An explicit extraNote takes priority over one extracted from the episode name.
            val extraNote = (ep.extraNote?.takeIf { it.isNotBlank() }
                ?: extractQualityExtraNote(ep.name, isMovie = false))
            if (!extraNote.isNullOrBlank()) {
                holder.tvEpisodeExtraTag.text = extraNote
                holder.tvEpisodeExtraTag.visibility = View.VISIBLE
            } else {
                holder.tvEpisodeExtraTag.visibility = View.GONE
            }

            // With the default targetMovieId of 0, the watched lookup is skipped and the badge
            // stays hidden.
            val isWatched =
                targetMovieId > 0 && index > 0 && PlaybackProgressManager.isEpisodeWatched(
                    holder.itemView.context,
                    targetMovieId,
                    seasonNumber,
                    index
                )
            holder.ivEpisodeWatchedTag.visibility = if (isWatched) View.VISIBLE else View.GONE

            // Style the action button for download or play mode
            if (isDownloadMode) {
                holder.btnEpisodeAction.setBackgroundResource(R.drawable.btn_download_bg)
                holder.ivEpisodeActionIcon.setImageResource(R.drawable.ic_download_vector)
                holder.ivEpisodeActionIcon.imageTintList =
                    android.content.res.ColorStateList.valueOf(
                        holder.itemView.context.getColor(R.color.coral_accent)
                    )
                holder.tvEpisodeActionText.text = "دانلود"
                holder.tvEpisodeActionText.setTextColor(Color.WHITE)

            } else {
                holder.btnEpisodeAction.setBackgroundResource(R.drawable.btn_play_bg)
                holder.ivEpisodeActionIcon.setImageResource(R.drawable.ic_custom_play)
                holder.ivEpisodeActionIcon.imageTintList =
                    android.content.res.ColorStateList.valueOf(
                        holder.itemView.context.getColor(R.color.coral_accent)
                    )
                holder.tvEpisodeActionText.text = "پخش"
                holder.tvEpisodeActionText.setTextColor(
                    holder.itemView.context.getColor(android.R.color.white)
                )
            }

            // The callback receives the displayed episode number, not the adapter position.
            holder.btnEpisodeAction.setOnClickListener { onAction(ep, index) }
        }

        override fun getItemCount() = episodes.size
    }

    /** Adapter for movie audio track chips and their selection state */
    class MovieAudioTrackAdapter(
        private val audioTracks: List<com.ralnemex.data.model.StructuredMovieAudio>,
        private var selectedPosition: Int = 0,
        private val onSelect: (com.ralnemex.data.model.StructuredMovieAudio) -> Unit
    ) : RecyclerView.Adapter<MovieAudioTrackAdapter.ViewHolder>() {

        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val ivAudioIcon: ImageView = v.findViewById(R.id.ivAudioIcon)
            val tvAudioLabel: TextView = v.findViewById(R.id.tvAudioLabel)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_audio_chip, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val track = audioTracks[position]
            // If the initial selectedPosition is outside the list, no chip appears selected until
            // one is tapped.
            val isSelected = position == selectedPosition
            
            // Only the type comparison ignores case. The label checks are exact substring matches.
            // Dub is tested first, so a track matching both is shown as dub.
            val isDub = track.type.contains("dub", true) || track.label.contains("\u062f\u0648\u0628\u0644\u0647")
            val isSub = track.type.contains("sub", true) || track.label.contains("\u0632\u06cc\u0631\u0646\u0648\u06cc\u0633")
            
            // Extract clean text label (remove text icons if needed)
            val displayText = when {
                isDub -> "\u062f\u0648\u0628\u0644\u0647"
                isSub -> "\u0632\u06cc\u0631\u0646\u0648\u06cc\u0633"
                track.label.contains("\u0627\u0635\u0644\u06cc") -> "\u0632\u0628\u0627\u0646 \u0627\u0635\u0644\u06cc"
                else -> {
                    val regex = Regex("[\uD83C\uDF99\uFE0F\uD83D\uDCDD\uD83C\uDFAC]|\u0641\u0627\u0631\u0633\u06cc")
                    // Labels that match no category have the regex matches removed and are
                    // trimmed.
                    track.label.replace(regex, "").trim()
                }
            }
            holder.tvAudioLabel.text = displayText
            
            // Load the matching icon (Solar icons)
            if (isDub) {
                holder.ivAudioIcon.setImageResource(R.drawable.ic_solar_microphone)
                holder.ivAudioIcon.visibility = View.VISIBLE
            } else if (isSub) {
                holder.ivAudioIcon.setImageResource(R.drawable.ic_solar_subtitles)
                holder.ivAudioIcon.visibility = View.VISIBLE
            } else {
                holder.ivAudioIcon.visibility = View.GONE
            }
            
            // Apply selection styling (segmented pill)
            if (isSelected) {
                val bgRes = when {
                    isDub -> R.drawable.bg_segmented_tab_dub
                    isSub -> R.drawable.bg_segmented_tab_sub
                    else -> R.drawable.bg_segmented_tab_original
                }
                // Both branches set the background and tint, so a recycled chip never keeps a
                // previous selection style.
                holder.itemView.setBackgroundResource(bgRes)
                holder.tvAudioLabel.setTextColor(Color.WHITE)
                holder.ivAudioIcon.imageTintList = ColorStateList.valueOf(Color.WHITE)
            } else {
                holder.itemView.setBackgroundResource(R.drawable.bg_segmented_tab_normal)
                val normalColor = ContextCompat.getColor(holder.itemView.context, R.color.text_secondary)
                holder.tvAudioLabel.setTextColor(normalColor)
                holder.ivAudioIcon.imageTintList = ColorStateList.valueOf(normalColor)
            }
            
            holder.itemView.setOnClickListener {
                // The position is read at click time rather than captured at bind time, because
                // items may have shifted since binding. NO_POSITION means the holder is no longer
                // bound.
                val currentPos = holder.bindingAdapterPosition
                if (currentPos == RecyclerView.NO_POSITION) return@setOnClickListener
                
                // Tapping the already selected chip does nothing and does not call onSelect.
                if (selectedPosition != currentPos) {
                    val prevPos = selectedPosition
                    selectedPosition = currentPos
                    // Both rows are rebound, so the old chip loses the highlight and the new one
                    // gains it.
                    notifyItemChanged(prevPos)
                    notifyItemChanged(selectedPosition)
                    
                    // Squeeze and spring-back animation
                    holder.itemView.animate()
                        .scaleX(0.92f)
                        .scaleY(0.92f)
                        .setDuration(70)
                        .withEndAction {
                            // The squeeze sequence is 0.92 for 70 ms, overshoot to 1.06 for 130
                            // ms, then back to 1.0 for 80 ms, 280 ms in total.
                            holder.itemView.animate()
                                .scaleX(1.06f)
                                .scaleY(1.06f)
                                .setDuration(130)
                                .setInterpolator(OvershootInterpolator(2.5f))
                                .withEndAction {
                                    holder.itemView.animate()
                                        .scaleX(1.0f)
                                        .scaleY(1.0f)
                                        .setDuration(80)
                                        .start()
                                }.start()
                        }.start()
                    
                    // onSelect fires once per change of selection, after the local state has been
                    // updated.
                    onSelect(track)
                }
            }
        }

        override fun getItemCount() = audioTracks.size
    }
}
