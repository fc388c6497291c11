package com.ralnemex.ui.detail

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.ralnemex.R
import com.ralnemex.data.model.QualityItem
import com.ralnemex.data.model.SeasonItem

/**
 * The adapters are nested, not inner, classes, so they hold no reference to the activity.
 */
class DetailActivity : AppCompatActivity() {

    // ============================================================
    // ADAPTERS
    // ============================================================

    /**
     * Movie quality rows; the action button plays or downloads depending on isDownloadMode.
     */
    class MovieQualityAdapter(
        private val qualities: List<QualityItem>,
        private val isDownloadMode: Boolean,
        private val audioTrackType: String? = null,
        private val audioTrackLabel: String? = null,
        private val targetMovieId: Int = 0,
        private val onAction: (QualityItem) -> Unit
    ) : RecyclerView.Adapter<MovieQualityAdapter.ViewHolder>() {

        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val tvQualityResolutionTag: TextView = v.findViewById(R.id.tvQualityResolutionTag)
            val tvQualitySizeTag: TextView = v.findViewById(R.id.tvQualitySizeTag)
            val tvQualityAudioTag: TextView = v.findViewById(R.id.tvQualityAudioTag)
            val tvQualityCodecTag: TextView = v.findViewById(R.id.tvQualityCodecTag)
            val ivQualityWatchedTag: ImageView = v.findViewById(R.id.ivQualityWatchedTag)
            val tvQualitySubtitle: TextView = v.findViewById(R.id.tvQualitySubtitle)
            val btnQualityAction: View = v.findViewById(R.id.btnQualityAction)
            val ivQualityActionIcon: ImageView = v.findViewById(R.id.ivQualityActionIcon)
            val tvQualityActionText: TextView = v.findViewById(R.id.tvQualityActionText)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_movie_quality_card, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = qualities[position]

            // 1. Dynamic Quality Card Background
            applyQualityCardBackground(holder.itemView, item.resolution, item.name)

            // 2. Resolution Tag Styling
            val (resText, resBg, resTextColor) = resolveResolutionStyling(item.name, item.resolution)
            holder.tvQualityResolutionTag.text = resText
            holder.tvQualityResolutionTag.setBackgroundResource(resBg)
            holder.tvQualityResolutionTag.setTextColor(resTextColor)

            // 3. File Size (Hide when empty)
            val formattedSize = formatFileSize(item.size)
            // Both branches set visibility because views are reused, and a hidden size tag would
            // otherwise stay hidden on a recycled row.
            if (formattedSize.isNotEmpty()) {
                holder.tvQualitySizeTag.text = formattedSize
                holder.tvQualitySizeTag.visibility = View.VISIBLE
            } else {
                holder.tvQualitySizeTag.visibility = View.GONE
            }

            // 4. Audio Track Tag
            val (audioText, audioBg) = resolveAudioBadgeInfo(audioTrackType, audioTrackLabel, item.name)
                ?.let { info ->
                    info.first to info.second
                } ?: run {
                    holder.tvQualityAudioTag.visibility = View.GONE
                    null to 0
                }
            // A null badge from resolveAudioBadgeInfo becomes null to 0, so the tag is hidden and
            // its background is left alone.
            if (audioText != null) {
                holder.tvQualityAudioTag.text = audioText
                holder.tvQualityAudioTag.setBackgroundResource(audioBg)
                // The text colour follows the chosen pill drawable. Any pill other than dub or sub
                // gets the blue default.
                val color = when (audioBg) {
                    R.drawable.tag_pill_audio_dub -> Color.parseColor("#FF4D6D")
                    R.drawable.tag_pill_audio_sub -> Color.parseColor("#34D399")
                    else -> Color.parseColor("#38BDF8")
                }
                holder.tvQualityAudioTag.setTextColor(color)
                holder.tvQualityAudioTag.visibility = View.VISIBLE
            } else {
                holder.tvQualityAudioTag.visibility = View.GONE
            }

            // 5. Codec / Extra Note Tag
                val extraNoteRaw = item.extraNote?.takeIf { it.isNotBlank() } ?: extractQualityExtraNote(item.name, isMovie = true)
                if (!extraNoteRaw.isNullOrBlank()) {
                    holder.tvQualityCodecTag.text = extraNoteRaw
                    holder.tvQualityCodecTag.visibility = View.VISIBLE
                } else {
                    holder.tvQualityCodecTag.visibility = View.GONE
                }

                // 6. Watched Checkmark Check
                val isWatched = if (targetMovieId > 0) {
                    com.ralnemex.data.player.PlaybackProgressManager.isMovieQualityWatched(holder.itemView.context, targetMovieId, item)
                } else {
                    false
                }
                holder.ivQualityWatchedTag.visibility = if (isWatched) View.VISIBLE else View.GONE

            // 7. Subtitle Text (hidden for the quality list)
            holder.tvQualitySubtitle.visibility = View.GONE

            // 8. Action Button Style
            if (isDownloadMode) {
                holder.btnQualityAction.setBackgroundResource(R.drawable.btn_download_bg)
                holder.ivQualityActionIcon.setImageResource(R.drawable.ic_download_vector)
                holder.ivQualityActionIcon.imageTintList = android.content.res.ColorStateList.valueOf(
                    holder.itemView.context.getColor(R.color.coral_accent)
                )
                holder.tvQualityActionText.text = "دانلود"
                holder.tvQualityActionText.setTextColor(Color.WHITE)
            } else {
                holder.btnQualityAction.setBackgroundResource(R.drawable.btn_play_bg)
                holder.ivQualityActionIcon.setImageResource(R.drawable.ic_custom_play)
                holder.ivQualityActionIcon.imageTintList = android.content.res.ColorStateList.valueOf(
                    holder.itemView.context.getColor(R.color.coral_accent)
                )
                holder.tvQualityActionText.text = "پخش"
                holder.tvQualityActionText.setTextColor(holder.itemView.context.getColor(android.R.color.white))
            }

            // The listener is set again on every bind so it captures this row's item and not one
            // from a previous binding.
            holder.btnQualityAction.setOnClickListener { onAction(item) }
        }

        override fun getItemCount() = qualities.size
    }

    /** Quality filter chips adapter */
    class QualityChipAdapter(
        private val qualities: List<String>,
        private var selectedPosition: Int = 0,
        private val onSelect: (String) -> Unit
    ) : RecyclerView.Adapter<QualityChipAdapter.ViewHolder>() {

        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val tvQualityLabel: TextView = v.findViewById(R.id.tvQualityLabel)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_quality_chip, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val quality = qualities[position]
            val isSelected = position == selectedPosition

            holder.tvQualityLabel.text = quality
            
            // Tab background resource for this resolution
            val (_, tabBgRes) = DetailActivity.resolveResolutionAccentAndTabBg(quality)

            if (isSelected) {
                holder.itemView.setBackgroundResource(tabBgRes)
                holder.tvQualityLabel.setTextColor(Color.WHITE)
            } else {
                holder.itemView.setBackgroundResource(R.drawable.bg_segmented_tab_normal)
                holder.tvQualityLabel.setTextColor(androidx.core.content.ContextCompat.getColor(holder.itemView.context, R.color.text_secondary))
            }

            holder.itemView.setOnClickListener {
                // Read the adapter position at click time, not the bound one, because rows may
                // have moved since binding. NO_POSITION is skipped while a row is being removed or
                // relaid out, and a tap on the chip that is already selected does nothing, so
                // onSelect never fires twice for one chip.
                val prevPos = holder.bindingAdapterPosition
                if (prevPos == RecyclerView.NO_POSITION || prevPos == selectedPosition) return@setOnClickListener
                
                val oldPos = selectedPosition
                selectedPosition = prevPos
                // Both rows are rebound so the old chip loses its highlight and the new one gains
                // it; onBindViewHolder derives the look from selectedPosition alone.
                notifyItemChanged(oldPos)
                notifyItemChanged(selectedPosition)
                
                // Bounce animation feedback
                holder.itemView.animate()
                    .scaleX(0.92f)
                    .scaleY(0.92f)
                    .setDuration(70)
                    .withEndAction {
                        holder.itemView.animate()
                            .scaleX(1.06f)
                            .scaleY(1.06f)
                            .setDuration(130)
                            .setInterpolator(android.view.animation.OvershootInterpolator(2.5f))
                            .withEndAction {
                                holder.itemView.animate()
                                    .scaleX(1.0f)
                                    .scaleY(1.0f)
                                    .setDuration(80)
                                    .start()
                            }
                            .start()
                    }
                    .start()

                onSelect(quality)
            }
        }

        override fun getItemCount() = qualities.size
    }

    /** Season tabs adapter for series */
    class SeasonAdapter(
        private val seasons: List<SeasonItem>,
        private val onSelect: (SeasonItem) -> Unit
    ) : RecyclerView.Adapter<SeasonAdapter.ViewHolder>() {

        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val tvSeasonLabel: TextView = v.findViewById(R.id.tvSeasonLabel)
        }

        /**
         * The first season starts selected, but onSelect is not called for it; only later taps
         * report a choice.
         */
        private var selectedPosition = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_season_chip, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val season = seasons[position]
            val isSelected = position == selectedPosition

            holder.tvSeasonLabel.text = season.label
            holder.tvSeasonLabel.setBackgroundResource(
                if (isSelected) R.drawable.season_chip_active else R.drawable.season_chip_inactive
            )
            holder.tvSeasonLabel.setTextColor(
                if (isSelected) holder.itemView.context.getColor(android.R.color.white)
                else holder.itemView.context.getColor(R.color.text_secondary)
            )

            holder.tvSeasonLabel.setOnClickListener {
                // Same rule as the quality chips: a stale or already selected position is ignored,
                // and the season is looked up by the current position.
                val prevPos = holder.bindingAdapterPosition
                if (prevPos == RecyclerView.NO_POSITION || prevPos == selectedPosition) return@setOnClickListener
                val oldPos = selectedPosition
                selectedPosition = prevPos
                notifyItemChanged(oldPos)
                notifyItemChanged(selectedPosition)
                onSelect(seasons[prevPos])
            }
        }

        override fun getItemCount() = seasons.size
    }

    /**
     * Segmented radio tab item model
     */
    data class SegmentedRadioItem(
        val title: String,
        val iconRes: Int? = null,
        val activeBgRes: Int,
        val activeColor: Int = 0xFF3B82F6.toInt(),
        val tag: Any? = null
    )
}
