/*
 * Feeds a RecyclerView list of downloads in one of two modes, chosen by the isQueue flag passed to
 * updateData: a queue mode with progress bars, pause/resume and drag handles, and a
 * finished-downloads mode with watch and delete actions. updateData patches changed rows in place
 * with a progress payload when the id order is unchanged, and otherwise replaces the whole list. A
 * full bind runs parseDownloadInfo to derive the title, episode label, resolution text and audio
 * flags from item metadata, then sets every view's visibility. A payload bind only calls
 * bindProgressAndStatus, which the full bind also uses, so both paths render status the same way.
 * moveItem reorders the backing list during drags, and isDragging blocks incoming updates until
 * the caller clears it.
 */
package com.ralnemex.downloader

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralnemex.R
import com.ralnemex.data.model.resolveMediaUrl
import java.util.Collections
import java.util.Locale

/**
 * onPauseResumeClick defaults to a no-op, and a null onDrag makes a touch on the drag handle do
 * nothing; the pause/resume callback also serves as the retry action for failed rows.
 */
class DownloadsAdapter(
    private val onItemClick: (DownloadedItem) -> Unit,
    private val onPauseResumeClick: (DownloadedItem) -> Unit = {},
    private val onDeleteClick: (DownloadedItem) -> Unit,
    private val onDrag: ((RecyclerView.ViewHolder) -> Unit)? = null
) : RecyclerView.Adapter<DownloadsAdapter.ViewHolder>() {

    // The backing list is either replaced by a fresh copy or edited in place by the payload path
    // and moveItem, so positions always match what the RecyclerView was last told.
    private var items = mutableListOf<DownloadedItem>()

    // Returns a copy, so callers cannot change the adapter's list without going through the notify
    // calls.
    fun getItems(): List<DownloadedItem> = items.toList()
    // Only updateData changes this, and it decides both the layout branch in onBindViewHolder and
    // the mode of bindProgressAndStatus.
    var isQueueTab: Boolean = false
        private set

    // While true, updateData discards incoming lists so a reorder in progress is not overwritten;
    // nothing in this class clears it, so the owner must reset it and push data again after the
    // drop.
    var isDragging: Boolean = false

    // A change of isQueue alone triggers no rebind when the ids match, because the fast path below
    // only notifies rows whose item changed.
    fun updateData(newItems: List<DownloadedItem>, isQueue: Boolean = false) {
        if (isDragging) return
        isQueueTab = isQueue
        // The fast path needs the same length and the same ids in the same order, e.g. [a, b, c]
        // to [a, b', c] notifies only row 1; any insert, removal or reorder falls through to a
        // full refresh.
        if (items.size == newItems.size) {
            var sameIds = true
            for (i in items.indices) {
                if (items[i].id != newItems[i].id) {
                    sameIds = false
                    break
                }
            }

            if (sameIds) {
                // Update items individually using payloads for smooth progress updates
                for (i in items.indices) {
                    // Compares with equals, so rows whose item is unchanged get no notification
                    // and do not flicker.
                    if (items[i] != newItems[i]) {
                        items[i] = newItems[i]
                        // The payload sends this row to the three-argument onBindViewHolder, which
                        // refreshes only progress and status; title, poster and badges keep their
                        // earlier values until a full bind.
                        notifyItemChanged(i, PAYLOAD_PROGRESS)
                    }
                }
                return
            }
        }
        
        // Copies the list so later changes the caller makes to newItems do not reach the adapter
        // unnotified.
        items = newItems.toMutableList()
        notifyDataSetChanged()
    }

    // Moves one element with adjacent swaps so the others shift by one, e.g. from 0 to 2: [a, b,
    // c] becomes [b, a, c] and then [b, c, a]. Both positions must be valid indices or
    // Collections.swap throws. The returned value is the live backing list, not a copy.
    fun moveItem(fromPos: Int, toPos: Int): List<DownloadedItem> {
        if (fromPos < toPos) {
            for (i in fromPos until toPos) {
                Collections.swap(items, i, i + 1)
            }
        } else {
            // Moving upward walks down from fromPos, e.g. from 2 to 0: [a, b, c] becomes [a, c, b]
            // and then [c, a, b].
            for (i in fromPos downTo toPos + 1) {
                Collections.swap(items, i, i - 1)
            }
        }
        notifyItemMoved(fromPos, toPos)
        return items
    }

    // Looks every view up once per holder. The non-null fields need their ids in
    // item_download_row, or construction fails. The nullable ones may be absent, and binding
    // reaches them only through safe calls.
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val layoutActionCapsule: View = v.findViewById(R.id.layoutActionCapsule)
        val dividerAction1: View? = v.findViewById(R.id.dividerAction1)
        val dividerAction2: View? = v.findViewById(R.id.dividerAction2)
        val layoutDragHandle: View = v.findViewById(R.id.layoutDragHandle)
        val ivDragHandle: ImageView = v.findViewById(R.id.ivDragHandle)
        val ivPoster: ImageView = v.findViewById(R.id.ivDownloadPoster)
        val layoutCardProgressContainer: View = v.findViewById(R.id.layoutCardProgressContainer)
        val viewCardProgressFill: View = v.findViewById(R.id.viewCardProgressFill)
        val viewCardProgressEmpty: View = v.findViewById(R.id.viewCardProgressEmpty)
        val tvTitle: TextView = v.findViewById(R.id.tvDownloadTitle)
        val tvEpisodeInline: TextView = v.findViewById(R.id.tvDownloadEpisodeInline)
        val tvEpisodeBadge: TextView = v.findViewById(R.id.tvEpisodeBadge)
        val layoutQualityComboCapsule: View? = v.findViewById(R.id.layoutQualityComboCapsule)
        val viewAudioComboDivider: View? = v.findViewById(R.id.viewAudioComboDivider)
        val tvResolutionBadge: TextView = v.findViewById(R.id.tvResolutionBadge)
        val layoutAudioBadge: View = v.findViewById(R.id.layoutAudioBadge)
        val ivAudioBadgeIcon: ImageView = v.findViewById(R.id.ivAudioBadgeIcon)
        val pbProgress: ProgressBar = v.findViewById(R.id.pbDownloadProgress)
        val ivStatusCheck: ImageView = v.findViewById(R.id.ivStatusCheck)
        val tvStatus: TextView = v.findViewById(R.id.tvDownloadStatus)
        val tvDownloadSize: TextView = v.findViewById(R.id.tvDownloadSize)
        val btnWatchOffline: View = v.findViewById(R.id.btnWatchOffline)
        val btnPauseResume: FrameLayout = v.findViewById(R.id.btnPauseResume)
        val ivPauseResumeIcon: ImageView = v.findViewById(R.id.ivPauseResumeIcon)
        val btnDelete: FrameLayout = v.findViewById(R.id.btnDeleteDownload)
    }

    // Result of parseDownloadInfo; episodeText and resolutionText are null when nothing was found,
    // and isDubbed and isSub are never both true.
    data class FormattedDownloadInfo(
        val title: String,
        val episodeText: String?,
        val resolutionText: String?,
        val isDubbed: Boolean,
        val isSub: Boolean
    )

    // Precedence runs as follows: positive season and episode fields on the item win; then number
    // patterns in the digit-normalized title, file name and quality; then a combined pattern in
    // the title, which also trims the title. The episode label, resolution and audio flags are
    // derived afterwards.
    private fun parseDownloadInfo(item: DownloadedItem): FormattedDownloadInfo {
        var cleanTitle = item.movieTitle.trim()
        val cleanQuality = item.qualityName.trim()
        val cleanFileName = item.fileName.trim()
        /**
         * takeIf treats 0 and negative numbers as missing, so the text search below can still fill
         * them.
         */
        var explicitSeason = item.seasonNumber?.takeIf { it > 0 }
        var explicitEpisode = item.episodeNumber?.takeIf { it > 0 }

        // 1. Convert all Persian (۰۱۲۳۴۵۶۷۸۹) numbers to English (0123456789)
        val numMap = mapOf(
            '۰' to '0', '۱' to '1', '۲' to '2', '۳' to '3', '۴' to '4', '۵' to '5', '۶' to '6', '۷' to '7', '۸' to '8', '۹' to '9'
        )
        /**
         * Swaps each Persian digit for its ASCII digit and keeps every other character, e.g. "۱۲"
         * becomes "12", so toIntOrNull can parse matches.
         */
        fun normalizeText(text: String): String {
            return text.map { numMap[it] ?: it }.joinToString("")
        }

        /**
         * Lookup for word-form matches; a captured group is used only when it is a key here, so
         * unknown words leave the value null.
         */
        val persianNumbers = mapOf(
            "" to 1, "" to 1, "" to 1, "" to 2, "" to 3, "" to 4, "" to 5, "" to 6, "" to 7, "" to 8, "" to 9, "" to 10,
            "" to 11, "" to 12, "" to 13, "" to 14, "" to 15, "" to 16, "" to 17, "" to 18, "" to 19, "" to 20
        )

        // Normalize numbers in the whole metadata string to extract numbers accurately
        val combinedMetaText = normalizeText("$cleanTitle $cleanFileName $cleanQuality")

        // --- Extract season and episode from the combined text ---
        if (explicitSeason == null) {
            // Takes the first non-empty capture group as the number; if the pattern matches but
            // the group is not numeric, the season stays null and the word lookup is not tried.
            val sMatch = Regex("").find(combinedMetaText)
            if (sMatch != null) {
                val num = sMatch.groupValues.drop(1).firstOrNull { it.isNotEmpty() }?.toIntOrNull()
                explicitSeason = num
            } else {
                // The word-form fallback runs only when the numeric pattern found nothing at all.
                val pMatch = Regex("").find(combinedMetaText)
                if (pMatch != null && persianNumbers.containsKey(pMatch.groupValues[1])) {
                    explicitSeason = persianNumbers[pMatch.groupValues[1]]
                }
            }
        }

        if (explicitEpisode == null) {
            // Same two-step search as for the season, kept separate so the season and episode can
            // come from different parts of the text.
            val eMatch = Regex("").find(combinedMetaText)
            if (eMatch != null) {
                val num = eMatch.groupValues.drop(1).firstOrNull { it.isNotEmpty() }?.toIntOrNull()
                explicitEpisode = num
            } else {
                val pMatch = Regex("").find(combinedMetaText)
                if (pMatch != null && persianNumbers.containsKey(pMatch.groupValues[1])) {
                    explicitEpisode = persianNumbers[pMatch.groupValues[1]]
                }
            }
        }

        // 2. Extract season and episode from the title and clean it
        val combinedRegex = Regex("", RegexOption.IGNORE_CASE)
        /**
         * Searches the raw title, not the digit-normalized text, and still runs to clean the title
         * when both numbers are already known.
         */
        val combinedMatch = combinedRegex.find(cleanTitle)
        if (combinedMatch != null) {
            val fullMatch = combinedMatch.value
            // Reads numbers from this match only when the earlier steps found neither value, so a
            // season found earlier is never paired with an episode from here.
            if (explicitSeason == null && explicitEpisode == null) {
                val numMatch = Regex("").find(fullMatch)
                if (numMatch != null) {
                    val first = numMatch.groupValues.getOrNull(1)?.toIntOrNull()
                    val second = numMatch.groupValues.getOrNull(2)?.toIntOrNull()
                    if (first != null && second != null) {
                        // A first number above 10 with a second at most 10 is read as episode then
                        // season: 12 and 2 give season 2 episode 12, the same as 2 and 12, while
                        // 15 and 20 give season 15 episode 20.
                        if (first > 10 && second <= 10) {
                            explicitSeason = second
                            explicitEpisode = first
                        } else {
                            explicitSeason = first
                            explicitEpisode = second
                        }
                    }
                }
            }
            // Keeps only the text after the match, so whatever came before the season and episode
            // marker is dropped from the title.
            cleanTitle = cleanTitle.substring(combinedMatch.range.last + 1).trim(*charArrayOf())
        }

        // Drop the matched suffix from the title
        val engSuffixRegex = Regex("")
        /**
         * Cuts the title at the start of the suffix match, keeping the text before it.
         */
        val engSuffixMatch = engSuffixRegex.find(cleanTitle)
        if (engSuffixMatch != null) {
            cleanTitle = cleanTitle.substring(0, engSuffixMatch.range.first).trim(*charArrayOf())
        }

        // Generate clean episode label
        val epText = if (explicitEpisode != null) {
            "" + toPersianDigits(explicitSeason ?: 1) + "" + toPersianDigits(explicitEpisode)
        } else if (explicitSeason != null) {
            "" + toPersianDigits(explicitSeason)
        } else {
            // Null here hides the inline episode view; the branches above fall back to season 1
            // when only an episode is known, e.g. episode 5 alone is labelled as season 1 episode
            // 5 in Persian digits.
            null
        }

        // Parse resolution label from the quality name, falling back to the file name
        val resRegex = Regex("")
        /**
         * Tries the trimmed quality name first and uses the raw file name only when the quality
         * has no match.
         */
        val resMatch = resRegex.find(cleanQuality) ?: resRegex.find(item.fileName)
        var resText: String? = resMatch?.value?.uppercase()

        // Parse audio type flags from audio track type, quality & names
        val mt = (item.audioTrackType ?: "").lowercase()
        /**
         * Lowercases everything so the marker checks below ignore case; the track type comes
         * first, then quality, file name and title.
         */
        val combined = "$mt $cleanQuality ${item.fileName} ${item.movieTitle}".lowercase()
        /**
         * Any single marker in the track type or the combined text marks the item as dubbed.
         */
        val isDub = mt == "dubbed" || mt.contains("") || mt.contains("") || combined.contains("") || combined.contains("dubbed") || combined.contains("duble") || combined.contains("farsidub") || Regex("").containsMatchIn(combined)
        /**
         * Checked only when not dubbed, so an item whose text carries both dub and subtitle
         * markers shows as dubbed.
         */
        val isSub = !isDub && (mt == "subtitled" || mt.contains("sub") || mt.contains("") || combined.contains("") || combined.contains("softsub") || combined.contains("sub"))

        // Fallback & Clean quality text if no standard resolution found
        if (resText == null) {
            // With no standard resolution, the quality name minus the removed pattern becomes the
            // label, or null if nothing is left.
            val cleanRes = cleanQuality.replace(Regex(""), "").trim(*charArrayOf())
            resText = if (cleanRes.isNotEmpty()) cleanRes else null
        }

        /**
         * Falls back to the untouched movieTitle when cleaning leaves an empty title.
         */
        return FormattedDownloadInfo(
            title = cleanTitle.ifEmpty { item.movieTitle },
            episodeText = epText,
            resolutionText = resText,
            isDubbed = isDub,
            isSub = isSub
        )
    }

    // attachToRoot is false because RecyclerView attaches the row itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_download_row, parent, false)
        return ViewHolder(v)
    }

    // Any progress payload triggers only a status refresh; with no such payload, super sends the
    // call on to the full two-argument bind.
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.contains(PAYLOAD_PROGRESS)) {
            bindProgressAndStatus(holder, items[position])
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    // Every view that one item hides must be set back for the next, because recycled holders keep
    // the previous item's state.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        // Extract clean titles and episode info
        val info = parseDownloadInfo(item)

        holder.tvTitle.text = info.title

        // Set Season/Episode
        if (info.episodeText.isNullOrEmpty()) {
            holder.tvEpisodeInline.visibility = View.GONE
        } else {
            holder.tvEpisodeInline.visibility = View.VISIBLE
            holder.tvEpisodeInline.text = info.episodeText
        }
        // The episode badge and the separate audio badge are always hidden; the label shows inline
        // and audio shows inside the combo capsule.
        holder.tvEpisodeBadge.visibility = View.GONE

        // Set quality & audio combo capsules
        var rawRes = info.resolutionText
        if (rawRes != null) {
            // Second cleanup of the resolution text: each match is replaced by its first group, or
            // removed when it has none.
            rawRes = rawRes.replace(Regex("")) { it.groupValues.getOrElse(1) { "" } }
            rawRes = rawRes.replace(Regex(""), "").trim()
        }
        // Null when cleanup empties the text, so an all-stripped label hides the resolution badge.
        val cleanRes = if (!rawRes.isNullOrEmpty()) rawRes else null
        val hasRes = !cleanRes.isNullOrEmpty()
        val hasAudio = info.isDubbed || info.isSub

        // The capsule shows when there is a resolution, an audio flag or both; inside it each part
        // toggles on its own.
        if (hasRes || hasAudio) {
            holder.layoutQualityComboCapsule?.visibility = View.VISIBLE

            if (info.isDubbed) {
                holder.ivAudioBadgeIcon.visibility = View.VISIBLE
                holder.ivAudioBadgeIcon.setImageResource(R.drawable.ic_solar_microphone)
                // Both audio icons use the same fixed literal color rather than a color resource.
                holder.ivAudioBadgeIcon.imageTintList = ColorStateList.valueOf(0xFFCBD5E1.toInt())
            } else if (info.isSub) {
                holder.ivAudioBadgeIcon.visibility = View.VISIBLE
                holder.ivAudioBadgeIcon.setImageResource(R.drawable.ic_solar_subtitles)
                holder.ivAudioBadgeIcon.imageTintList = ColorStateList.valueOf(0xFFCBD5E1.toInt())
            } else {
                holder.ivAudioBadgeIcon.visibility = View.GONE
            }

            // The divider only separates two visible parts, so it shows only when both audio and
            // resolution exist.
            if (hasAudio && hasRes) {
                holder.viewAudioComboDivider?.visibility = View.VISIBLE
            } else {
                holder.viewAudioComboDivider?.visibility = View.GONE
            }

            if (hasRes) {
                holder.tvResolutionBadge.visibility = View.VISIBLE
                holder.tvResolutionBadge.text = cleanRes
            } else {
                holder.tvResolutionBadge.visibility = View.GONE
            }
        } else {
            // Hides every part, so a recycled holder does not keep the previous row's badges.
            holder.layoutQualityComboCapsule?.visibility = View.GONE
            holder.tvResolutionBadge.visibility = View.GONE
            holder.ivAudioBadgeIcon.visibility = View.GONE
            holder.viewAudioComboDivider?.visibility = View.GONE
        }
        // Always hidden, in both branches.
        holder.layoutAudioBadge.visibility = View.GONE

        // Load poster
        Glide.with(holder.itemView.context)
            .load(resolveMediaUrl(item.posterUrl))
            .placeholder(R.color.card_dark)
            .into(holder.ivPoster)

        // Set columns visibility & drag state
        if (isQueueTab) {
            // Queue rows show the drag handle, pause/resume and delete, and hide the watch button.
            holder.layoutActionCapsule.visibility = View.VISIBLE
            holder.layoutDragHandle.visibility = View.VISIBLE
            holder.dividerAction1?.visibility = View.VISIBLE
            holder.btnDelete.visibility = View.VISIBLE
            holder.dividerAction2?.visibility = View.VISIBLE
            holder.btnPauseResume.visibility = View.VISIBLE
            holder.btnWatchOffline.visibility = View.GONE
            holder.pbProgress.visibility = View.GONE
            holder.ivStatusCheck.visibility = View.VISIBLE

            // Runs after the visibility settings above so the COMPLETED case can hide the pause
            // button and progress container again.
            bindProgressAndStatus(holder, item)

            // Starts a drag on finger-down and returns false so the touch event is not consumed.
            holder.layoutDragHandle.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    onDrag?.invoke(holder)
                }
                false
            }

            // Allow clicking on the row to retry FAILED items
            holder.itemView.setOnClickListener {
                // Looks the item up by current position because payload updates replace list
                // entries without rebinding, so the captured item may be stale; the captured item
                // is used when there is no valid position.
                val currentItem = items.getOrNull(holder.bindingAdapterPosition) ?: item
                // Only failed rows react to a row tap, and they go to the pause/resume callback,
                // which here acts as a retry.
                if (currentItem.status == DownloadStatus.FAILED) {
                    onPauseResumeClick(currentItem)
                }
            }
        } else {
            // Hidden here because a holder recycled from the queue may still show its progress
            // container.
            holder.layoutCardProgressContainer.visibility = View.GONE
            holder.layoutActionCapsule.visibility = View.VISIBLE
            holder.layoutDragHandle.visibility = View.GONE
            holder.dividerAction1?.visibility = View.GONE
            holder.dividerAction2?.visibility = View.GONE
            holder.btnPauseResume.visibility = View.GONE
            holder.btnDelete.visibility = View.VISIBLE
            holder.btnWatchOffline.visibility = View.VISIBLE
            holder.pbProgress.visibility = View.GONE
            holder.tvDownloadSize.visibility = View.GONE

            // In this mode it only sets the finished icon and the size line.
            bindProgressAndStatus(holder, item)

            holder.itemView.setOnClickListener {
                // Uses the item captured at full bind; payload updates keep ids, so it still
                // refers to the same download.
                onItemClick(item)
            }
        }

        // Bind clicks
        holder.btnWatchOffline.setOnClickListener {
            // Same action as the row click in the finished mode; the button is hidden in queue
            // mode.
            onItemClick(item)
        }
        holder.btnPauseResume.setOnClickListener {
            // Resolves the live item like the row click, so the callback sees the latest status
            // rather than the one from the last full bind.
            val currentItem = items.getOrNull(holder.bindingAdapterPosition) ?: item
            onPauseResumeClick(currentItem) 
        }
        holder.btnDelete.setOnClickListener {
            // Passes the item from the last full bind; its id is still right, because payload
            // updates never change ids.
            onDeleteClick(item)
        }
    }

    // In finished mode it sets a fixed check icon and the size text; in queue mode it sizes the
    // progress fill and sets icons, colors and text by status.
    private fun bindProgressAndStatus(holder: ViewHolder, item: DownloadedItem) {
        if (!isQueueTab) {
            holder.ivStatusCheck.setImageResource(R.drawable.ic_huge_check)
            holder.ivStatusCheck.imageTintList = ContextCompat.getColorStateList(holder.itemView.context, R.color.emerald_accent)
            // Falls back to downloadedBytes when the total is unknown or zero.
            val totalSize = if (item.totalBytes > 0) item.totalBytes else item.downloadedBytes
            holder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.text_secondary))
            holder.tvStatus.text = "\u062f\u0627\u0646\u0644\u0648\u062f \u0634\u062f\u0647 \u2022 ${formatBytes(totalSize)}"
            return
        }

        // Shown for every queue status, then hidden again in the COMPLETED branch.
        holder.layoutCardProgressContainer.visibility = View.VISIBLE
        
        // Clamped so the two weights below stay in 0..100 even for out-of-range progress values.
        val percent = item.progress.coerceIn(0, 100)
        val fillParams = holder.viewCardProgressFill.layoutParams as LinearLayout.LayoutParams
        // The fill and empty weights always add up to 100, so the fill takes percent of the width,
        // e.g. 37 gives 37 and 63. Layout params are set again only when the weight changes, which
        // avoids a layout pass on every unchanged update.
        if (fillParams.weight != percent.toFloat()) {
            fillParams.weight = percent.toFloat()
            holder.viewCardProgressFill.layoutParams = fillParams
        }
        val emptyParams = holder.viewCardProgressEmpty.layoutParams as LinearLayout.LayoutParams
        if (emptyParams.weight != (100 - percent).toFloat()) {
            emptyParams.weight = (100 - percent).toFloat()
            holder.viewCardProgressEmpty.layoutParams = emptyParams
        }

        // Statuses with no branch here leave the views as the previous bind left them.
        when (item.status) {
            // Downloading shows the pause icon, the accent colors, the percentage and the
            // downloaded/total size.
            DownloadStatus.DOWNLOADING -> {
                holder.viewCardProgressFill.setBackgroundResource(R.drawable.bg_card_download_progress)
                holder.btnPauseResume.setBackgroundResource(R.drawable.bg_download_action_circle)
                holder.ivPauseResumeIcon.setImageResource(R.drawable.ic_huge_pause)
                holder.ivPauseResumeIcon.imageTintList = ContextCompat.getColorStateList(holder.itemView.context, R.color.coral_accent)
                
                holder.ivStatusCheck.setImageResource(R.drawable.ic_huge_download)
                holder.ivStatusCheck.imageTintList = ContextCompat.getColorStateList(holder.itemView.context, R.color.secondary_accent)
                holder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.secondary_accent))
                // The percentage is shown with Persian digits, e.g. 42 becomes "۴۲".
                val formattedPercent = toPersianDigits(percent)
                holder.tvStatus.text = "\u062f\u0631 \u062d\u0627\u0644 \u062f\u0627\u0646\u0644\u0648\u062f (" + formattedPercent + ""
                val dualStr = formatDualBytes(item.downloadedBytes, item.totalBytes)
                holder.tvDownloadSize.visibility = View.VISIBLE
                holder.tvDownloadSize.text = "" + dualStr + ""
            }
            // Paused shows a play icon; a null tint lets the drawable keep its own colors.
            DownloadStatus.PAUSED -> {
                holder.viewCardProgressFill.setBackgroundResource(R.drawable.bg_card_download_progress_paused)
                holder.btnPauseResume.setBackgroundResource(R.drawable.bg_download_action_circle)
                holder.ivPauseResumeIcon.setImageResource(R.drawable.ic_play_outline_blue)
                holder.ivPauseResumeIcon.imageTintList = null
                
                holder.ivStatusCheck.setImageResource(R.drawable.ic_huge_pause)
                holder.ivStatusCheck.imageTintList = ContextCompat.getColorStateList(holder.itemView.context, R.color.text_muted)
                holder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.text_muted))
                val formattedPercent = toPersianDigits(percent)
                holder.tvStatus.text = "\u0645\u062a\u0648\u0642\u0641 \u0634\u062f\u0647 (" + formattedPercent + ""
                val dualStr = formatDualBytes(item.downloadedBytes, item.totalBytes)
                holder.tvDownloadSize.visibility = View.VISIBLE
                holder.tvDownloadSize.text = dualStr
            }
            // Queued has no size line, since a queued item has no progress to show.
            DownloadStatus.QUEUED -> {
                holder.viewCardProgressFill.setBackgroundResource(R.drawable.bg_card_download_progress_paused)
                holder.btnPauseResume.setBackgroundResource(R.drawable.bg_download_action_circle)
                holder.ivPauseResumeIcon.setImageResource(R.drawable.ic_play_outline_blue)
                holder.ivPauseResumeIcon.imageTintList = null
                
                holder.ivStatusCheck.setImageResource(R.drawable.ic_huge_clock)
                holder.ivStatusCheck.imageTintList = ContextCompat.getColorStateList(holder.itemView.context, R.color.text_muted)
                holder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.text_muted))
                holder.tvStatus.text = "\u062f\u0631 \u0635\u0641 \u062f\u0627\u0646\u0644\u0648\u062f"
                holder.tvDownloadSize.visibility = View.GONE
            }
            // Failed keeps the size line so the user can see how far the download got before
            // retrying.
            DownloadStatus.FAILED -> {
                holder.viewCardProgressFill.setBackgroundResource(R.drawable.bg_card_download_progress_error)
                holder.btnPauseResume.setBackgroundResource(R.drawable.bg_download_action_circle)
                holder.ivPauseResumeIcon.setImageResource(R.drawable.ic_play_outline_blue)
                holder.ivPauseResumeIcon.imageTintList = null
                
                holder.ivStatusCheck.setImageResource(R.drawable.ic_huge_alert)
                holder.ivStatusCheck.imageTintList = ContextCompat.getColorStateList(holder.itemView.context, R.color.coral_accent)
                holder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.coral_accent))
                holder.tvStatus.text = "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0627\u0646\u0644\u0648\u062f"
                val dualStr = formatDualBytes(item.downloadedBytes, item.totalBytes)
                holder.tvDownloadSize.visibility = View.VISIBLE
                holder.tvDownloadSize.text = "" + dualStr + ""
            }
            // Completed hides the progress container and pause button; a full bind shows them
            // again, so this hiding holds only until the next rebind.
            DownloadStatus.COMPLETED -> {
                holder.layoutCardProgressContainer.visibility = View.GONE
                holder.btnPauseResume.visibility = View.GONE
                holder.ivStatusCheck.setImageResource(R.drawable.ic_huge_check)
                holder.ivStatusCheck.imageTintList = ContextCompat.getColorStateList(holder.itemView.context, R.color.emerald_accent)
                holder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.text_secondary))
                holder.tvStatus.text = "\u062a\u06a9\u0645\u06cc\u0644 \u0634\u062f"
                holder.tvDownloadSize.visibility = View.GONE
            }
            else -> {}
        }
    }

    override fun getItemCount(): Int = items.size

    // Returns an empty string for zero or negative sizes. Converts to MB and switches to GB from
    // 1024 MB, e.g. 1610612736 bytes is 1536 MB and becomes 1.5 GB. Locale.US keeps number
    // formatting the same whatever the device locale.
    private fun formatBytes(bytes: Long): String {
        if (bytes <= 0) return ""
        val m = bytes.toDouble() / (1024 * 1024)
        return if (m >= 1024) {
            val gb = m / 1024.0
            String.format(Locale.US, "", gb)
        } else {
            String.format(Locale.US, "", m)
        }
    }

    // With an unknown total it shows only the downloaded size, formatted alone.
    private fun formatDualBytes(downloaded: Long, total: Long): String {
        if (total <= 0) {
            return formatBytes(downloaded)
        }
        // Clamped at zero so negative byte counts do not print as negative sizes.
        val mbDownloaded = (downloaded.toDouble() / (1024 * 1024)).coerceAtLeast(0.0)
        val mbTotal = (total.toDouble() / (1024 * 1024)).coerceAtLeast(0.0)

        val isGbDownloaded = mbDownloaded >= 1024.0
        val isGbTotal = mbTotal >= 1024.0

        val downloadedStr: String
        // Both sides use MB when both are under 1024 MB and GB when both reach it; in mixed cases,
        // such as 800 MB of 2 GB, formatBytes picks each side's unit on its own.
        if (!isGbDownloaded && !isGbTotal) {
            val dStr = String.format(Locale.US, "", mbDownloaded)
            val tStr = String.format(Locale.US, "", mbTotal)
            downloadedStr = "$dStr / $tStr" + ""
        } else if (isGbDownloaded && isGbTotal) {
            val dStr = String.format(Locale.US, "", mbDownloaded / 1024.0)
            val tStr = String.format(Locale.US, "", mbTotal / 1024.0)
            downloadedStr = "$dStr / $tStr" + ""
        } else {
            val dStr = formatBytes(downloaded)
            val tStr = formatBytes(total)
            downloadedStr = "$dStr / $tStr"
        }
        return "" + downloadedStr + ""
    }

    // Null gives an empty string; otherwise toString is applied and only ASCII digits are
    // replaced, so signs and other characters pass through unchanged.
    private fun toPersianDigits(input: Any?): String {
        if (input == null) return ""
        val s = input.toString()
        val persianDigits = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
        val sb = java.lang.StringBuilder()
        for (c in s) {
            if (c in '0'..'9') {
                // c - '0' gives the digit's value 0..9, which is its index in the Persian digit
                // array.
                sb.append(persianDigits[c - '0'])
            } else {
                sb.append(c)
            }
        }
        return sb.toString()
    }
    companion object {
        /**
         * Payload marker that updateData sends and the payload onBindViewHolder checks for to take
         * the progress-only path.
         */
        const val PAYLOAD_PROGRESS = "PAYLOAD_PROGRESS"
    }
}
