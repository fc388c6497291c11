package com.ralnemex.player

import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import com.ralnemex.R
import java.util.Locale

// This file shows part 8 of 11 of the PlayerActivity class. This part holds the audio
// track button and dialog, the subtitle settings dialog, and the subtitle styling.
// Used here, declared in other parts:
//   private fun showPlayerModalPopup(contentView: View): Dialog
//   private fun getAvailableAudioTracks(): List<PlayerAudioTrack>
//   private fun saveSubtitlePreferences()
//   private fun applySubtitleDelay()
//   class PlayerAudioTrack
class PlayerActivity : AppCompatActivity() {

    private lateinit var playerView: PlayerView
    private var player: ExoPlayer? = null

    // Audio tracks buttons
    private var btnPlayerAudio: View? = null
    private var ivPlayerAudioIcon: ImageView? = null
    private var tvPlayerAudioLabel: TextView? = null

    // Subtitle Preferences
    private var subtitleEnabled: Boolean = true
    private var subtitleSizeSp: Float = 16f
    private var subtitleBackgroundEnabled: Boolean = false
    private var subtitleDelayMs: Long = 0L

    private fun updateAudioButtonState() {
        // The button stays visible even when no tracks are available. Both branches apply the same
        // styling and differ only in the label.
        btnPlayerAudio?.visibility = View.VISIBLE
        val tracks = getAvailableAudioTracks()
        if (tracks.isNotEmpty()) {
            // If no track reports isSelected, the first track is labelled as active.
            val activeTrack = tracks.find { it.isSelected } ?: tracks.firstOrNull()
            // The first matching branch wins, so a name containing several keywords takes the
            // earliest one. Names longer than 8 characters fall back to the generic label.
            val shortLabel = when {
                activeTrack == null -> "صوت"
                activeTrack.displayName.contains("دوبله") -> "دوبله"
                activeTrack.displayName.contains("انگلیسی") -> "انگلیسی"
                activeTrack.displayName.contains("فارسی") -> "فارسی"
                activeTrack.displayName.length <= 8 -> activeTrack.displayName
                else -> "صوت"
            }
            tvPlayerAudioLabel?.text = shortLabel
            btnPlayerAudio?.setBackgroundResource(R.drawable.bg_player_pill_btn)
            ivPlayerAudioIcon?.setColorFilter(Color.WHITE)
            tvPlayerAudioLabel?.setTextColor(Color.WHITE)
        } else {
            tvPlayerAudioLabel?.text = "صوت"
            btnPlayerAudio?.setBackgroundResource(R.drawable.bg_player_pill_btn)
            ivPlayerAudioIcon?.setColorFilter(Color.WHITE)
            tvPlayerAudioLabel?.setTextColor(Color.WHITE)
        }
    }

    private fun showAudioSelectionDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_player_audio, null)
        val tracksContainer = dialogView.findViewById<LinearLayout>(R.id.layoutPlayerAudioList)

        val dialog = showPlayerModalPopup(dialogView)

        dialogView.findViewById<View>(R.id.btnCloseAudioDialog)?.setOnClickListener {
            dialog.dismiss()
        }

        val audioTracks = getAvailableAudioTracks()

        if (audioTracks.isNotEmpty()) {
            audioTracks.forEach { track ->
                val isSelected = track.isSelected

                val itemView = layoutInflater.inflate(R.layout.item_player_audio_track, tracksContainer, false)
                val tvTitle = itemView.findViewById<TextView>(R.id.tvAudioTrackTitle)
                val tvDesc = itemView.findViewById<TextView>(R.id.tvAudioTrackSubtitle)
                val ivCheck = itemView.findViewById<ImageView>(R.id.ivAudioCheckmark)
                val ivIcon = itemView.findViewById<ImageView>(R.id.ivAudioTrackIcon)

                tvTitle.text = track.displayName
                tvDesc.text = track.technicalDetails ?: if (track.displayName.contains("دوبله")) "دوبله اختصاصی با کیفیت عالی" else "صوت زبان اصلی فیلم"

                if (isSelected) {
                    itemView.setBackgroundResource(R.drawable.bg_player_card_active)
                    ivCheck.visibility = View.VISIBLE
                    tvTitle.setTextColor(ContextCompat.getColor(this, R.color.coral_accent))
                    ivIcon.setColorFilter(ContextCompat.getColor(this, R.color.coral_accent))
                } else {
                    itemView.setBackgroundResource(R.drawable.bg_player_card_normal)
                    ivCheck.visibility = View.GONE
                    tvTitle.setTextColor(Color.WHITE)
                    ivIcon.setColorFilter(Color.WHITE)
                }

                itemView.setOnClickListener {
                    dialog.dismiss()
                    // isSelected is captured when the row is built. Tapping the already-active
                    // track only closes the dialog.
                    if (!isSelected) {
                        switchAudioTrack(track)
                    }
                }
                tracksContainer.addView(itemView)
            }
        } else {
            val itemView = layoutInflater.inflate(R.layout.item_player_audio_track, tracksContainer, false)
            val tvTitle = itemView.findViewById<TextView>(R.id.tvAudioTrackTitle)
            val tvDesc = itemView.findViewById<TextView>(R.id.tvAudioTrackSubtitle)
            val ivCheck = itemView.findViewById<ImageView>(R.id.ivAudioCheckmark)
            val ivIcon = itemView.findViewById<ImageView>(R.id.ivAudioTrackIcon)

            tvTitle.text = "صوت پیش‌فرض فیلم"
            tvDesc.text = "تنها یک صوت برای این کیفیت در دسترس است"

            itemView.setBackgroundResource(R.drawable.bg_player_card_active)
            ivCheck.visibility = View.VISIBLE
            tvTitle.setTextColor(ContextCompat.getColor(this, R.color.coral_accent))
            ivIcon.setColorFilter(ContextCompat.getColor(this, R.color.coral_accent))

            tracksContainer.addView(itemView)
        }
    }

    /**
     * تغییر ترک صوتی فعال ExoPlayer
     */
    private fun switchAudioTrack(track: PlayerAudioTrack) {
        val p = player ?: return
        val tracks = p.currentTracks
        val groupsSize = tracks.groups.size

        // currentTracks may have changed since the dialog was built, so a stale groupIndex is
        // dropped without switching.
        if (track.groupIndex < 0 || track.groupIndex >= groupsSize) return

        val group = tracks.groups[track.groupIndex].mediaTrackGroup

        // Clearing existing audio overrides first leaves exactly one audio override. Audio is also
        // re-enabled in case it was disabled.
        val newParameters = p.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
            .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
            .addOverride(TrackSelectionOverride(group, track.trackIndex))
            .build()

        p.trackSelectionParameters = newParameters
        updateAudioButtonState()

        Toast.makeText(this, "صوت به «${track.displayName}» تغییر یافت.", Toast.LENGTH_SHORT).show()
    }

    // =========================================================================
    // زیرنویس هوشمند، تایم‌بند و تنظیمات رابط گرافیکی (Subtitles Settings)
    // =========================================================================

    private fun showSubtitleSettingsDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_player_subtitles, null)
        val dialog = showPlayerModalPopup(dialogView)

        dialogView.findViewById<View>(R.id.btnCloseSubtitlesDialog)?.setOnClickListener {
            dialog.dismiss()
        }

        // جستجوی کنترل‌های داخل دیالوگ
        val switchSubtitles = dialogView.findViewById<SwitchCompat>(R.id.switchSubtitlesEnabled)
        val btnSubSizeSmall = dialogView.findViewById<TextView>(R.id.btnSubSizeSmall)
        val btnSubSizeNormal = dialogView.findViewById<TextView>(R.id.btnSubSizeNormal)
        val btnSubSizeLarge = dialogView.findViewById<TextView>(R.id.btnSubSizeLarge)
        val btnSubSizeExtraLarge = dialogView.findViewById<TextView>(R.id.btnSubSizeExtraLarge)
        val switchSubtitleBackground = dialogView.findViewById<SwitchCompat>(R.id.switchSubtitleBackground)

        val btnSubDelayMinus = dialogView.findViewById<View>(R.id.btnSubDelayMinus)
        val btnSubDelayPlus = dialogView.findViewById<View>(R.id.btnSubDelayPlus)
        val btnSubDelayReset = dialogView.findViewById<View>(R.id.btnSubDelayReset)
        val tvSubDelayValue = dialogView.findViewById<TextView>(R.id.tvSubDelayValue)
        val layoutSubtitlesControls = dialogView.findViewById<View>(R.id.layoutSubtitlesControls)

        // بارگذاری تنظیمات جاری در رابط گرافیکی
        switchSubtitles.isChecked = subtitleEnabled
        // Alpha only dims the controls. Size and delay buttons still respond while subtitles are
        // off.
        layoutSubtitlesControls?.alpha = if (subtitleEnabled) 1.0f else 0.4f
        updateSizeButtonsHighlight(btnSubSizeSmall, btnSubSizeNormal, btnSubSizeLarge, btnSubSizeExtraLarge)

        switchSubtitleBackground?.isChecked = subtitleBackgroundEnabled
        updateDelayDisplay(tvSubDelayValue)

        // 1. کلید روشن/خاموش بودن زیرنویس
        switchSubtitles.setOnCheckedChangeListener { _, isChecked ->
            subtitleEnabled = isChecked
            layoutSubtitlesControls?.alpha = if (isChecked) 1.0f else 0.4f
            applySubtitleStyling()
            saveSubtitlePreferences()
        }

        // 2. رنگ پس‌زمینه/بارز کردن متن زیرنویس
        switchSubtitleBackground?.setOnCheckedChangeListener { _, isChecked ->
            subtitleBackgroundEnabled = isChecked
            applySubtitleStyling()
            saveSubtitlePreferences()
        }

        // 3. تغییر سایز زیرنویس با حافظه
        btnSubSizeSmall.setOnClickListener {
            subtitleSizeSp = 13f
            updateSizeButtonsHighlight(btnSubSizeSmall, btnSubSizeNormal, btnSubSizeLarge, btnSubSizeExtraLarge)
            applySubtitleStyling()
            saveSubtitlePreferences()
        }
        btnSubSizeNormal.setOnClickListener {
            subtitleSizeSp = 16f
            updateSizeButtonsHighlight(btnSubSizeSmall, btnSubSizeNormal, btnSubSizeLarge, btnSubSizeExtraLarge)
            applySubtitleStyling()
            saveSubtitlePreferences()
        }
        btnSubSizeLarge.setOnClickListener {
            subtitleSizeSp = 20f
            updateSizeButtonsHighlight(btnSubSizeSmall, btnSubSizeNormal, btnSubSizeLarge, btnSubSizeExtraLarge)
            applySubtitleStyling()
            saveSubtitlePreferences()
        }
        btnSubSizeExtraLarge.setOnClickListener {
            subtitleSizeSp = 24f
            updateSizeButtonsHighlight(btnSubSizeSmall, btnSubSizeNormal, btnSubSizeLarge, btnSubSizeExtraLarge)
            applySubtitleStyling()
            saveSubtitlePreferences()
        }

        // 4. تایم‌بندی زیرنویس (تاخیر و تعجیل زمانی) با پشتیبانی حافظه
        btnSubDelayMinus?.setOnClickListener {
            // Each press moves the delay by 500 ms with no lower or upper bound.
            subtitleDelayMs -= 500L
            updateDelayDisplay(tvSubDelayValue)
            applySubtitleDelay()
            saveSubtitlePreferences()
        }
        btnSubDelayPlus?.setOnClickListener {
            subtitleDelayMs += 500L
            updateDelayDisplay(tvSubDelayValue)
            applySubtitleDelay()
            saveSubtitlePreferences()
        }
        btnSubDelayReset?.setOnClickListener {
            // Resetting to 0 makes formatDelayText show the synchronised label.
            subtitleDelayMs = 0L
            updateDelayDisplay(tvSubDelayValue)
            applySubtitleDelay()
            saveSubtitlePreferences()
            Toast.makeText(this, "زمان‌بندی زیرنویس به حالت همگام بازنشانی شد.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun updateSizeButtonsHighlight(
        btnSmall: TextView, btnNormal: TextView, btnLarge: TextView, btnExtraLarge: TextView
    ) {
        val bgNormal = R.drawable.bg_player_pill_btn
        val bgActive = R.drawable.bg_player_pill_btn_active
        val activeColor = ContextCompat.getColor(this, R.color.coral_accent)
        val whiteColor = Color.WHITE

        // Each highlight uses exact equality with the four preset sizes used by the listeners. Any
        // other stored size highlights no button, so these values must stay in sync with the click
        // handlers.
        btnSmall.setBackgroundResource(if (subtitleSizeSp == 13f) bgActive else bgNormal)
        btnSmall.setTextColor(if (subtitleSizeSp == 13f) activeColor else whiteColor)

        btnNormal.setBackgroundResource(if (subtitleSizeSp == 16f) bgActive else bgNormal)
        btnNormal.setTextColor(if (subtitleSizeSp == 16f) activeColor else whiteColor)

        btnLarge.setBackgroundResource(if (subtitleSizeSp == 20f) bgActive else bgNormal)
        btnLarge.setTextColor(if (subtitleSizeSp == 20f) activeColor else whiteColor)

        btnExtraLarge.setBackgroundResource(if (subtitleSizeSp == 24f) bgActive else bgNormal)
        btnExtraLarge.setTextColor(if (subtitleSizeSp == 24f) activeColor else whiteColor)
    }

    private fun formatDelayText(ms: Long): String {
        // Zero returns early because the sign check below would otherwise label it "-".
        if (ms == 0L) return "همگام (۰.۰ ثانیه)"
        val sec = ms / 1000.0
        val sign = if (sec > 0) "+" else "-"
        val absSec = Math.abs(sec)
        // Locale.US guarantees a '.' separator and ASCII digits, so the replace chain below can
        // map each digit to its Persian form. For example, -1500 ms gives sec -1.5, sign "-", and
        // "1.5" becomes "۱.۵".
        val formatted = String.format(Locale.US, "%.1f", absSec)
            .replace("0", "۰").replace("1", "۱").replace("2", "۲").replace("3", "۳").replace("4", "۴")
            .replace("5", "۵").replace("6", "۶").replace("7", "۷").replace("8", "۸").replace("9", "۹")
        // The U+200E left-to-right mark keeps the sign in front of the number inside right-to-left
        // text.
        return "${"\u200E"}$sign$formatted ثانیه"
    }

    private fun updateDelayDisplay(tvSubDelayValue: TextView?) {
        tvSubDelayValue?.text = formatDelayText(subtitleDelayMs)
    }

    private fun applySubtitleStyling() {
        // Styling is skipped entirely when PlayerView has no subtitle view.
        val subView = playerView.subtitleView ?: return
        subView.visibility = if (subtitleEnabled) View.VISIBLE else View.GONE
        // A fixed size in sp overrides any size carried in the subtitle cues themselves.
        subView.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleSizeSp)

        // If the font resource cannot be loaded, the default bold typeface is used instead.
        val boldFont = ResourcesCompat.getFont(this, R.font.peyda) ?: Typeface.DEFAULT_BOLD
        val edgeType = CaptionStyleCompat.EDGE_TYPE_OUTLINE
        // #B3000000 is black with alpha 0xB3 (179 of 255, about 70% opaque) behind the text. When
        // disabled, the background is fully transparent.
        val bgColor = if (subtitleBackgroundEnabled) Color.parseColor("#B3000000") else Color.TRANSPARENT

        // The arguments are, in order: white text, background, transparent window, outline edge in
        // black, and typeface.
        subView.setStyle(CaptionStyleCompat(Color.WHITE, bgColor, Color.TRANSPARENT, edgeType, Color.BLACK, boldFont))
    }
}
