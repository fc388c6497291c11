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
import com.ralnemex.data.model.StructuredAudioTrack
import com.ralnemex.data.model.StructuredEpisode
import com.ralnemex.data.model.StructuredSeason
import com.ralnemex.data.player.PlaybackProgressManager

class DetailActivity : AppCompatActivity() {

    companion object {
    }

    /**
     * Each row shows the quality that matches selectedResolution and reports it, together with the
     * episode, through onAction. Only the resolution can change after construction.
     */
    class StructuredEpisodeAdapter(
        private val episodes: List<StructuredEpisode>,
        private var selectedResolution: String?,
        private val isDownloadMode: Boolean,
        private val selectedAudioTrack: StructuredAudioTrack? = null,
        private val targetMovieId: Int = 0,
        private val seasonNumber: Int? = null,
        private val onAction: (QualityItem, StructuredEpisode) -> Unit
    ) : RecyclerView.Adapter<StructuredEpisodeAdapter.ViewHolder>() {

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

        /**
         * Treats two datasets as equal when season and audio type match and the lists are the same
         * instance, or are the same size with matching first and last episode numbers and
         * first-quality fileIds. Middle items are never compared, so a change confined to them
         * still returns true.
         */
        fun isSameDataset(newSeasonNumber: Int?, newEpisodes: List<StructuredEpisode>, newAudio: com.ralnemex.data.model.StructuredAudioTrack?): Boolean {
            if (this.seasonNumber != newSeasonNumber) return false
            if (this.selectedAudioTrack?.type != newAudio?.type) return false
            
            // Fast identity check first
            if (this.episodes === newEpisodes) return true
            
            // Different sizes mean different data
            if (this.episodes.size != newEpisodes.size) return false
            
            // Compare number and first quality file id of the first and last items
            val firstQualityId = this.episodes.firstOrNull()?.qualities?.firstOrNull()?.fileId
            val newFirstQualityId = newEpisodes.firstOrNull()?.qualities?.firstOrNull()?.fileId
            
            val lastQualityId = this.episodes.lastOrNull()?.qualities?.firstOrNull()?.fileId
            val newLastQualityId = newEpisodes.lastOrNull()?.qualities?.firstOrNull()?.fileId
            
            // With two empty lists every comparison is null against null, so they count as the
            // same dataset.
            return this.episodes.firstOrNull()?.number == newEpisodes.firstOrNull()?.number &&
                   this.episodes.lastOrNull()?.number == newEpisodes.lastOrNull()?.number &&
                   firstQualityId == newFirstQualityId &&
                   lastQualityId == newLastQualityId
        }

        fun updateResolution(newRes: String?) {
            // Rebinds every row, but only on a real change, because each row picks its quality
            // from the selected resolution.
            if (this.selectedResolution != newRes) {
                this.selectedResolution = newRes
                notifyItemRangeChanged(0, episodes.size)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_episode_card, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val ep = episodes[position]

            // Episodes flagged special, or numbered 1000 or higher, show a star instead of a
            // number.
            if (ep.isSpecial == true || ep.number >= 1000) {
                holder.tvEpisodeNumber.text = "★"
            } else {
                holder.tvEpisodeNumber.text = ep.number.toString()
            }

            // Prefix plain titles with the episode number
            val rawTitle = ep.title
            var formattedTitle = if (rawTitle.isNullOrBlank()) {
                "قسمت ${ep.number}"
            } else {
                val trimmed = rawTitle.trim()
                // Matching is by substring, so any of these markers anywhere in the title, even
                // inside a word, keeps the trimmed title without the episode-number prefix.
                if (!trimmed.contains("قسمت") && !trimmed.contains("ویژه") && !trimmed.contains("OVA") && !trimmed.contains("پشت صحنه") && !trimmed.contains("تا")) {
                    "قسمت ${ep.number}: $trimmed"
                } else {
                    trimmed
                }
            }
            holder.tvEpisodeName.text = formattedTitle
            holder.tvEpisodeName.visibility = View.VISIBLE

            // Select quality matching selectedResolution or default to the first
            val matchingQuality = ep.qualities.find { selectedResolution != null && it.resolution.equals(selectedResolution, ignoreCase = true) } 
                ?: ep.qualities.firstOrNull()

            // This is empty only when the episode has no qualities and no resolution is selected.
            val resolutionStr = matchingQuality?.resolution ?: selectedResolution ?: ""
            
            // Resolution label, background and text color
            val (resLabel, bgRes, textCol) = resolveResolutionStyling(matchingQuality?.name, resolutionStr)

            val sizeFormatted = formatFileSize(matchingQuality?.size)

            // Card background by quality
            com.ralnemex.ui.detail.DetailActivity.applyQualityCardBackground(holder.itemView, resolutionStr, matchingQuality?.name)

            // Resolution Tag
            if (resLabel.isNotEmpty()) {
                holder.tvEpisodeResTag.text = resLabel
                holder.tvEpisodeResTag.setBackgroundResource(bgRes)
                holder.tvEpisodeResTag.setTextColor(textCol)
                holder.tvEpisodeResTag.visibility = View.VISIBLE
            } else {
                holder.tvEpisodeResTag.visibility = View.GONE
            }

            // Size Tag
            if (sizeFormatted.isNotEmpty()) {
                holder.tvEpisodeSizeTag.text = sizeFormatted
                holder.tvEpisodeSizeTag.visibility = View.VISIBLE
            } else {
                holder.tvEpisodeSizeTag.visibility = View.GONE
            }

            // Per-Episode Audio Tag
            val epAudioType = selectedAudioTrack?.type
            val epAudioInfo = com.ralnemex.ui.detail.DetailActivity.resolveAudioBadgeInfo(epAudioType, selectedAudioTrack?.label, matchingQuality?.name)
            if (epAudioInfo != null) {
                holder.tvEpisodeAudioTag.text = epAudioInfo.first
                holder.tvEpisodeAudioTag.setBackgroundResource(epAudioInfo.second)
                // The text colour follows the badge background, and any drawable other than dub or
                // sub gets the default colour.
                val highlightCol = when (epAudioInfo.second) {
                    R.drawable.tag_pill_audio_dub -> Color.parseColor("#FF4D6D")
                    R.drawable.tag_pill_audio_sub -> Color.parseColor("#34D399")
                    else -> Color.parseColor("#38BDF8")
                }
                holder.tvEpisodeAudioTag.setTextColor(highlightCol)
                holder.tvEpisodeAudioTag.visibility = View.VISIBLE
            } else {
                holder.tvEpisodeAudioTag.visibility = View.GONE
            }

            // Quality note, or one extracted from the quality name
            var noteText = matchingQuality?.extraNote
            // An explicit extraNote wins, and the note taken from the quality name is used only
            // when it is blank.
            if (noteText.isNullOrBlank()) {
                noteText = com.ralnemex.ui.detail.DetailActivity.extractQualityExtraNote(matchingQuality?.name, false)
            }
            if (!noteText.isNullOrBlank()) {
                holder.tvEpisodeExtraTag.text = noteText
                holder.tvEpisodeExtraTag.visibility = View.VISIBLE
            } else {
                holder.tvEpisodeExtraTag.visibility = View.GONE
            }

            // Watched badge
            val isWatched = if (targetMovieId > 0 && ep.number >= 0) {
                PlaybackProgressManager.isEpisodeWatched(holder.itemView.context, targetMovieId, seasonNumber, ep.number)
            } else false
            holder.ivEpisodeWatchedTag.visibility = if (isWatched) View.VISIBLE else View.GONE

            // Play vs download action
            if (isDownloadMode) {
                holder.btnEpisodeAction.setBackgroundResource(R.drawable.btn_download_bg)
                holder.ivEpisodeActionIcon.setImageResource(R.drawable.ic_download_vector)
                holder.ivEpisodeActionIcon.imageTintList = android.content.res.ColorStateList.valueOf(holder.itemView.context.getColor(R.color.coral_accent))
                holder.tvEpisodeActionText.text = "دانلود"
                holder.tvEpisodeActionText.setTextColor(Color.WHITE)
            } else {
                holder.btnEpisodeAction.setBackgroundResource(R.drawable.btn_play_bg)
                holder.ivEpisodeActionIcon.setImageResource(R.drawable.ic_custom_play)
                holder.ivEpisodeActionIcon.imageTintList = android.content.res.ColorStateList.valueOf(holder.itemView.context.getColor(R.color.coral_accent))
                holder.tvEpisodeActionText.text = "پخش"
                holder.tvEpisodeActionText.setTextColor(holder.itemView.context.getColor(android.R.color.white))
            }

            // Pass the chosen quality and episode to the action callback
            holder.btnEpisodeAction.setOnClickListener {
                // When the episode has no qualities, matchingQuality is null and the click does
                // nothing.
                matchingQuality?.let { onAction(it, ep) }
            }
        }

        override fun getItemCount(): Int = episodes.size
    }

    class StructuredSeasonAdapter(
        private val seasons: List<StructuredSeason>,
        private var selectedPosition: Int = 0,
        private val onSelect: (StructuredSeason) -> Unit
    ) : RecyclerView.Adapter<StructuredSeasonAdapter.ViewHolder>() {

        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val tvSeasonLabel: TextView = v.findViewById(R.id.tvSeasonLabel)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_season_chip, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val season = seasons[position]
            // selectedPosition is not range-checked, so an out-of-range start value leaves no chip
            // highlighted.
            val isSel = (position == selectedPosition)

            holder.tvSeasonLabel.text = season.title
            holder.tvSeasonLabel.setBackgroundResource(
                if (isSel) R.drawable.season_chip_active else R.drawable.season_chip_inactive
            )
            holder.tvSeasonLabel.setTextColor(
                if (isSel) holder.itemView.context.getColor(android.R.color.white)
                else holder.itemView.context.getColor(R.color.text_secondary)
            )

            holder.tvSeasonLabel.setOnClickListener {
                // The position is read at click time because the holder may have moved or been
                // rebound since binding. NO_POSITION means it is being removed, and tapping the
                // already selected chip does nothing, so onSelect never fires twice for the same
                // season.
                val pos = holder.bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION || selectedPosition == pos) return@setOnClickListener
                val lastPos = selectedPosition
                selectedPosition = pos
                // Both the old and new rows are rebound so the active styling moves from one chip
                // to the other.
                notifyItemChanged(lastPos)
                notifyItemChanged(selectedPosition)
                onSelect(seasons[pos])
            }
        }

        override fun getItemCount(): Int = seasons.size
    }
}
