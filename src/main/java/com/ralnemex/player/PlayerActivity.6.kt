package com.ralnemex.player

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.widget.NestedScrollView
import com.ralnemex.R
import com.ralnemex.data.model.QualityItem
import com.ralnemex.data.model.StructuredEpisode
import com.ralnemex.ui.detail.DetailActivity
import com.ralnemex.util.BottomSheetHelper
import java.util.Locale

// The quality picker: builds a modal popup, finds scroll views, cleans up resolution labels,
// removes duplicate qualities and fills the quality selection dialog.
class PlayerActivity : AppCompatActivity() {

    /**
     * These are subtracted from the display size when sizing the popup. At 0 the full display is
     * used.
     */
    private var safeInsetTop: Int = 0
    private var safeInsetBottom: Int = 0
    private var safeInsetLeft: Int = 0
    private var safeInsetRight: Int = 0

    private var availableQualities: ArrayList<QualityItem> = ArrayList()
    private var currentQualityFileId: String? = null
    private var currentQualityRes: String? = null
    private var seriesEpisodes = ArrayList<StructuredEpisode>()

    private fun showPlayerModalPopup(contentView: View): Dialog {
        val dialog = Dialog(this, R.style.PeydaPlayerDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(contentView)
        
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            BottomSheetHelper.clearWindowDim(this)
            decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
            // The cutout mode field exists only from API 28.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            WindowCompat.setDecorFitsSystemWindows(this, false)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT
            WindowCompat.getInsetsController(this, decorView).apply {
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsetsCompat.Type.systemBars())
            }
            val displayMetrics = resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val horizontalMargins = (32 * displayMetrics.density).toInt()
            // Width floor is 240dp however narrow the screen is. At density 2, a 1080px width and
            // zero insets: margins are 64, available is 1016, 72% is 777 and the cap is 840, so
            // the popup is 777px wide.
            val availableWidth = (screenWidth - safeInsetLeft - safeInsetRight - horizontalMargins).coerceAtLeast((240 * displayMetrics.density).toInt())
            val maxPopupWidth = (420 * displayMetrics.density).toInt()
            val popupWidth = minOf((screenWidth * 0.72f).toInt(), maxPopupWidth, availableWidth)

            val screenHeight = displayMetrics.heightPixels
            val verticalMargins = (24 * displayMetrics.density).toInt()
            // Height floor is 200dp, so the popup keeps a usable size even when the insets and
            // margins eat the screen.
            val availableHeight = (screenHeight - safeInsetTop - safeInsetBottom - verticalMargins).coerceAtLeast((200 * displayMetrics.density).toInt())

            contentView.measure(
                View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.UNSPECIFIED)
            )
            // The content is measured at the exact popup width with unbounded height to learn its
            // natural height. If that exceeds the room left, the first NestedScrollView gets
            // height 0 and weight 1 so it fills what remains, and the window is fixed at
            // availableHeight. Otherwise the window wraps its content. The weight change only
            // applies when the scroll view's parent uses LinearLayout params.
            val popupHeight = if (contentView.measuredHeight > availableHeight) {
                // Content is too tall: let the scroll view take the remaining space
                val scrollView = findFirstNestedScrollView(contentView)
                if (scrollView != null) {
                    val params = scrollView.layoutParams as? LinearLayout.LayoutParams
                    if (params != null) {
                        params.height = 0
                        params.weight = 1f
                        scrollView.layoutParams = params
                    }
                }
                availableHeight
            } else WindowManager.LayoutParams.WRAP_CONTENT
            
            setLayout(popupWidth, popupHeight)
            setGravity(Gravity.CENTER)
        }

        dialog.setOnShowListener { dialog.window?.let { window -> BottomSheetHelper.clearWindowDim(window) } }
        // Closing the popup returns the activity to hidden system bars.
        dialog.setOnDismissListener { hideSystemUi() }
        dialog.show()
        return dialog
    }

    /**
     * Depth-first, in child order, so the outermost and earliest scroll view is returned.
     */
    private fun findFirstNestedScrollView(view: View): NestedScrollView? {
        if (view is NestedScrollView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findFirstNestedScrollView(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    private fun normalizeResolutionLabel(raw: String?): String? {
        val trimmed = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // Persian digits become ASCII first because the regex's \d and numeric literals only match
        // ASCII digits.
        val asciiDigits = trimmed.replace('۰', '0').replace('۱', '1').replace('۲', '2').replace('۳', '3')
            .replace('۴', '4').replace('۵', '5').replace('۶', '6').replace('۷', '7').replace('۸', '8').replace('۹', '9')
        // The lookarounds stop matches inside longer tokens, so "10800" and "4kb" do not match.
        // The trailing p is optional, so "720" and "720p" both match. "1080p HQ" is listed before
        // plain 1080 so the HQ suffix is captured in the same match.
        val regex = Regex("(?i)(?<![a-z0-9])(4k|2k|uhd|fhd)(?![a-z0-9])|(?<!\\d)(2160p?|1440p?|1080p?\\s*hq|1080p?|720p?|576p?|540p?|480p?|360p?|240p?)(?!\\d)")
        val match = regex.find(asciiDigits) ?: return null
        val index = match.value.lowercase()
        // Order matters: the HQ check must come before plain 1080, or every "1080 HQ" would
        // collapse to "1080p".
        return when {
            index.contains("4k") || index.contains("2160") || index.contains("uhd") -> "4K"
            index.contains("1440") || index.contains("2k") -> "1440p"
            index.contains("1080") && index.contains("hq") -> "1080p HQ"
            index.contains("1080") || index.contains("fhd") -> "1080p"
            index.contains("720") -> "720p"
            index.contains("576") -> "576p"
            index.contains("540") -> "540p"
            index.contains("480") -> "480p"
            index.contains("360") -> "360p"
            index.contains("240") -> "240p"
            else -> match.value
        }
    }

    private fun extractCleanResolution(q: QualityItem): String {
        val res = q.resolution?.trim()
        // "HD" and "SD" are too vague, so name and file name are tried first. Resolution "HD" with
        // name "Movie 1080p" gives "1080p". If nothing matches, the chain falls back to "HD", then
        // the name, then "720p".
        if (!res.isNullOrBlank() && !res.equals("HD", ignoreCase = true) && !res.equals("SD", ignoreCase = true)) {
            return normalizeResolutionLabel(res) ?: res
        }
        normalizeResolutionLabel(q.name)?.let { return it }
        normalizeResolutionLabel(q.fileName)?.let { return it }
        return res?.takeIf { it.isNotBlank() } ?: q.name.takeIf { it.isNotBlank() } ?: "720p"
    }

    /**
     * The first occurrence wins and input order is kept. Items with a file id are compared only by
     * id. Items without one are compared by resolution, dub flag, size and file name.
     */
    private fun deduplicateQualities(raw: List<QualityItem>): ArrayList<QualityItem> {
        val deduped = ArrayList<QualityItem>()
        val seenFileIds = HashSet<String>()
        val seenSignatures = HashSet<String>()
        for (q in raw) {
            val fileId = q.fileId.trim()
            if (fileId.isNotEmpty()) {
                if (!seenFileIds.add(fileId)) continue
            } else {
                val resolution = extractCleanResolution(q).lowercase()
                val dubbed = isQualityDubbed(q)
                val size = q.size.trim().lowercase()
                val fileName = q.fileName.trim().lowercase()
                val signature = "$resolution|$dubbed|$size|$fileName"
                if (!seenSignatures.add(signature)) continue
            }
            deduped.add(q)
        }
        return deduped
    }

    private fun isQualityDubbed(q: QualityItem): Boolean {
        val combined = "${q.name} ${q.fileName} ${q.resolution}".lowercase()
        return combined.contains("دوبله") || combined.contains("dub") || combined.contains("farsidub")
    }

    private fun showQualitySelectionDialog() {
        val sortedQualities = deduplicateQualities(availableQualities)
        // The toast is shown instead of an empty dialog.
        if (sortedQualities.isEmpty()) {
            Toast.makeText(this, "کیفیت دیگری برای این فایل در دسترس نیست.", Toast.LENGTH_SHORT).show()
            return
        }

        val view = layoutInflater.inflate(R.layout.dialog_player_qualities, null)
        val layoutPlayerQualitiesList = view.findViewById<LinearLayout>(R.id.layoutPlayerQualitiesList)
        val dialog = showPlayerModalPopup(view)

        view.findViewById<View>(R.id.btnCloseQualityDialog)?.setOnClickListener { dialog.dismiss() }

        // With a known current file id, only an exact id match is marked. Otherwise the first row
        // whose clean resolution equals currentQualityRes, ignoring case, is marked, so at most
        // one row is highlighted.
        var fallbackMatchAssigned = false
        sortedQualities.forEach { q ->
            val cleanRes = extractCleanResolution(q)
            val isMatch = if (!currentQualityFileId.isNullOrBlank()) q.fileId == currentQualityFileId
                          else if (!fallbackMatchAssigned && cleanRes.equals(currentQualityRes, ignoreCase = true)) {
                              fallbackMatchAssigned = true
                              true
                          } else false

            val isDubbed = isQualityDubbed(q)
            val subtitleText = "${q.name} ${q.fileName}".lowercase()
            // Tokens must be bounded by the string edges, whitespace, dot, underscore, dash or
            // brackets, so "movie.subs.mkv" matches and "subscribe" does not.
            val isHardsub = Regex("(?:^|[\\s._\\-\\[\\(])(hardsub|softsub|farsisub|persiansub|subbed|subs?)(?:$|[\\s._\\-\\]\\)])").containsMatchIn(subtitleText)
            val isPersianSub = subtitleText.contains("زیرنویس") || subtitleText.contains("زيرنويس") || subtitleText.contains("سافت ساب")
            val isNoSubExplicitArr = subtitleText.contains("بدون زیرنویس") || subtitleText.contains("بدو زیرنویس") || subtitleText.contains("بدون زيرنويس")
            // The no-subtitle phrases contain the subtitle word too, so without this exclusion
            // they would set isPersianSub.
            val needsPersianSubbedTag = (isPersianSub || isHardsub) && !isNoSubExplicitArr

            val card = layoutInflater.inflate(R.layout.item_player_quality_row, layoutPlayerQualitiesList, false)
            val tvBadge = card.findViewById<TextView>(R.id.tvQualityBadge)
            val tvTitle = card.findViewById<TextView>(R.id.tvQualityTitle)
            val tvDub = card.findViewById<TextView>(R.id.tvQualityDubTag)
            val tvSub = card.findViewById<TextView>(R.id.tvQualitySubtitle)
            val ivCheck = card.findViewById<ImageView>(R.id.ivQualityCheckmark)

            val (_, badgeBg, textColor) = DetailActivity.resolveResolutionStyling(q.name, cleanRes)
            tvBadge.text = cleanRes
            tvBadge.setBackgroundResource(badgeBg)
            tvBadge.setTextColor(textColor)

            // A label with no number counts as 720, which gives the HD title.
            val numericRes = DetailActivity.extractResolutionNumber(cleanRes) ?: 720
            tvTitle.text = when {
                numericRes > 1080 -> "کیفیت فوق‌العاده ($cleanRes)"
                numericRes == 1080 -> "کیفیت عالی Full HD ($cleanRes)"
                numericRes >= 720 -> "کیفیت استاندارد HD ($cleanRes)"
                numericRes >= 480 -> "کیفیت کم‌حجم SD ($cleanRes)"
                else -> "کیفیت اقتصادی ($cleanRes)"
            }
            tvDub.visibility = if (isDubbed) View.VISIBLE else View.GONE

            val details = mutableListOf<String>()
            if (q.size.isNotBlank()) details.add(q.size.trim())
            val tags = q.extraNote?.takeIf { it.isNotBlank() } ?: DetailActivity.extractQualityExtraNote(q.name, seriesEpisodes.isEmpty())
            if (!tags.isNullOrBlank()) details.add(tags)

            val tagsLow = tags.orEmpty().lowercase()
            val fileNameLow = q.fileName.lowercase(Locale.ROOT)
            // Only one codec tag is added, x265/HEVC taking precedence. It is skipped when the
            // tags already name it.
            when {
                (fileNameLow.contains("x265") || fileNameLow.contains("hevc")) && !tagsLow.contains("x265") -> details.add("x265")
                fileNameLow.contains("x264") && !tagsLow.contains("x264") -> details.add("x264")
            }
            when {
                fileNameLow.contains("hardsub") && !tagsLow.contains("هاردساب") -> details.add("زیرنویس چسبیده")
                fileNameLow.contains("softsub") && !tagsLow.contains("سافت") -> details.add("سافت‌ساب")
                needsPersianSubbedTag && !isDubbed && !tagsLow.contains("زیرنویس") -> details.add("زیرنویس")
            }
            if (isMatch) details.add("در حال پخش")
            // With no details, the name is shown unless it is blank or just repeats the
            // resolution.
            tvSub.text = if (details.isNotEmpty()) details.joinToString(" • ") else q.name.takeIf { it.isNotBlank() && it != q.resolution } ?: "پخش با ترافیک نیم‌بها"

            if (isMatch) {
                card.setBackgroundResource(R.drawable.bg_player_card_active)
                ivCheck.visibility = View.VISIBLE
                tvTitle.setTextColor(ContextCompat.getColor(this, R.color.coral_accent))
            } else {
                card.setBackgroundResource(R.drawable.bg_player_card_normal)
                ivCheck.visibility = View.GONE
                tvTitle.setTextColor(Color.WHITE)
            }

            card.setOnClickListener {
                dialog.dismiss()
                // Tapping the row already playing only closes the dialog.
                if (isMatch) return@setOnClickListener
                // When the current episode is not found, an empty list and index 0 are passed.
                val idx = seriesEpisodes.indexOfFirst { it.season == currentSeason && it.episode == currentEpisode }
                val eps = if (isSeries && idx >= 0) seriesEpisodes else ArrayList()
                replaceCurrentPlayback(q.fileId, q.name, idx >= 0, eps, idx.coerceAtLeast(0), 0L)
            }
            layoutPlayerQualitiesList.addView(card)
        }
    }

}
