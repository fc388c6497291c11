package com.ralnemex.ui.detail

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.MovieItem
import com.ralnemex.data.model.StructuredMovieAudio
import com.ralnemex.data.model.StructuredSeason

class DetailActivity : AppCompatActivity() {

    private var movieId = 0

    // بنرهای دوبله و زیرنویس
    private lateinit var layoutBadgeDubbed: View
    private lateinit var layoutBadgeSubtitled: View
    private lateinit var tvBadgeDubbed: TextView
    private lateinit var tvBadgeSubtitled: TextView

    /**
     * تشخیص نسخه فیلم:
     * 1. اگر در فایل‌ها رزولوشنی پیدا شود، بالاترین آن ملاک است (4K, FHD, HD, SD).
     * 2. در غیر این صورت، اگر فایل‌ها یا عنوان با الگوهای hdcam, camrip و "پرده ای" مطابقت داشته باشند، "پرده" برگردانده می‌شود.
     * 3. در غیر این صورت، برچسب کیفیت سرور بررسی می‌شود و اگر شامل 4k، 1080p و... باشد، استفاده می‌شود.
     */
    private fun detectHighestQuality(
        qualityBadge: String?,
        movieQualities: List<com.ralnemex.data.model.QualityItem>?,
        seriesSeasons: Map<String, com.ralnemex.data.model.SeasonItem>?,
        structuredSeries: List<StructuredSeason>?,
        structuredMovie: List<StructuredMovieAudio>?,
        title: String?
    ): String? {
        // A file-side cam match forces a cam result only when no file yields a resolution. The
        // separators around the keywords keep words that merely contain "cam" from matching.
        val camPattern = Regex("""(?i)(?:^|[\s._\-\[\(])(hdcam|camrip|telesync|hd-?ts|hdtc|cam)(?:$|[\s._\-\]\)])|پرده(?:\s*ای|\s*‌ای)?""")
        // This title pattern is stricter than the file pattern. It omits bare "cam", and the
        // Persian word only counts after a quality word or inside brackets.
        val titleCamPattern = Regex("""(?i)\b(hdcam|camrip|telesync|hd-?ts|hdtc)\b|(?:کیفیت|نسخه)\s*پرده(?:\s*ای|\s*‌ای)?|\[پرده(?:\s*ای|\s*‌ای)?\]|\(پرده(?:\s*ای|\s*‌ای)?\)""")
        var isCam = false
        var maxRes = 0

        fun inspectFile(resolution: String?, name: String?, fileName: String? = null, label: String? = null) {
            val combined = listOfNotNull(resolution, name, fileName, label).joinToString(" ")
            // An entry with no text is skipped, so it never falls into the 720 default below.
            if (combined.isBlank()) return
            // A cam file returns early and never raises maxRes.
            if (camPattern.containsMatchIn(combined)) {
                isCam = true
                return
            }
            val resNum = extractResolutionNumber(combined)
            if (resNum != null) {
                if (resNum > maxRes) maxRes = resNum
            } else {
                // The first label found wins. For example, a name with both "FHD" and "HD" counts
                // as 1080. "\bhd\b" does not match inside "fhd".
                if (Regex("""(?i)\b(fhd)\b""").containsMatchIn(combined)) {
                    if (1080 > maxRes) maxRes = 1080
                } else if (Regex("""(?i)\b(hd)\b""").containsMatchIn(combined)) {
                    if (720 > maxRes) maxRes = 720
                } else if (Regex("""(?i)\b(sd)\b""").containsMatchIn(combined)) {
                    if (480 > maxRes) maxRes = 480
                } else {
                    // نام‌گذاری قابل خواندن نیست اما فایل وجود دارد؛ حداقل HD در نظر گرفته می‌شود.
                    if (720 > maxRes) maxRes = 720
                }
            }
        }

        movieQualities?.forEach { q ->
            inspectFile(q.resolution, q.name, fileName = q.fileName)
        }
        seriesSeasons?.values?.forEach { s ->
            s.episodes.forEach { e ->
                inspectFile(e.resolution, e.name, fileName = e.fileName, label = s.label)
            }
        }
        structuredSeries?.forEach { s ->
            s.audioTracks.forEach { t ->
                t.episodes.forEach { ep ->
                    ep.qualities.forEach { q -> inspectFile(q.resolution, q.name, fileName = q.fileName) }
                }
            }
        }
        structuredMovie?.forEach { sm ->
            sm.qualities.forEach { q -> inspectFile(q.resolution, q.name, fileName = q.fileName) }
        }

        val hasCamTitle = title != null && titleCamPattern.containsMatchIn(title)

        // Any non-cam file with a resolution outranks cam detection, even if other files are cam.
        if (maxRes > 0) {
            return when {
                // Anything above 1080 is labelled 4K. For example, 1440 gives "4K".
                maxRes > 1080 -> "4K"
                maxRes >= 1080 -> "FHD"
                maxRes >= 720 -> "HD"
                else -> "SD"
            }
        }
        if (isCam || hasCamTitle) return "پرده"
        
        // With no file data and no cam hint, the server badge is the last source.
        if (qualityBadge.isNullOrBlank()) return null
        return when {
            // The checks run from highest to lowest, so a badge like "1080p HD" gives "FHD".
            // Unrecognised text is returned unchanged.
            qualityBadge.contains(Regex("""(?i)\b(4k|2160p?|1440p?|uhd)\b""")) -> "4K"
            qualityBadge.contains(Regex("""(?i)\b(1080p?|fhd)\b""")) -> "FHD"
            qualityBadge.contains(Regex("""(?i)\b(720p?|hd)\b""")) -> "HD"
            qualityBadge.contains(Regex("""(?i)\b(576p?|540p?|480p?|360p?|240p?|sd)\b""")) -> "SD"
            qualityBadge == "پرده" -> "پرده"
            else -> qualityBadge
        }
    }

    /**
     * به‌روزرسانی بنرهای دوبله و زیرنویس بر اساس داده‌های موجود
     */
    private fun updateAudioBadges(details: MovieDetails? = null, item: MovieItem? = null) {
        var hasDubbed = false
        var hasSubtitled = false
        // This flag is set by any structured track, movie quality or episode, even one with no
        // audio keyword. Non-empty lists therefore always override the general flags below. Season
        // labels set it only on a keyword match.
        var foundExplicitAudio = false

        // ۱. از لایه ساختاریافته سریال (بر اساس نوع ترک صوتی)
        if (details != null && details.structuredSeries != null) {
            for (season in details.structuredSeries) {
                for (track in season.audioTracks) {
                    if (track.type.equals("dubbed", ignoreCase = true)) {
                        hasDubbed = true
                    }
                    if (track.type.equals("subtitled", ignoreCase = true)) {
                        hasSubtitled = true
                    }
                    foundExplicitAudio = true
                }
            }
        }

        // ۲. از لایه ساختاریافته فیلم
        if (details != null && details.structuredMovie != null) {
            for (audio in details.structuredMovie) {
                if (audio.type.equals("dubbed", ignoreCase = true)) hasDubbed = true
                if (audio.type.equals("subtitled", ignoreCase = true)) hasSubtitled = true
                foundExplicitAudio = true
            }
        }

        // ۳. تحلیل نام گزینه‌های کیفیت فیلم
        if (details != null && details.movieQualities != null) {
            for (q in details.movieQualities) {
                // Lowercasing only affects the "sub" check. Any name containing "sub" counts as
                // subtitled.
                val name = q.name.lowercase()
                
                if (name.contains("دوبله")) {
                    hasDubbed = true
                }
                if (name.contains("زیرنویس") || name.contains("sub")) {
                    hasSubtitled = true
                }
                foundExplicitAudio = true
            }
        }

        // ۴. تحلیل برچسب فصل‌های سریال
        if (details != null && details.seriesSeasons != null) {
            for (season in details.seriesSeasons.values) {
                // A null label is treated as empty.
                val label = (season.label ?: "").lowercase()
                if (label.contains("دوبله")) {
                    hasDubbed = true
                    foundExplicitAudio = true
                }
                if (label.contains("زیرنویس")) {
                    hasSubtitled = true
                    foundExplicitAudio = true
                }

                // ۵. تحلیل برچسب قسمت‌های سریال
                for (ep in season.episodes) {
                    val epName = ep.name.lowercase()
                    if (epName.contains("دوبله")) hasDubbed = true
                    if (epName.contains("زیرنویس") || epName.contains("sub")) hasSubtitled = true
                    foundExplicitAudio = true
                }
            }
        }

        // استفاده از پرچم‌های صوتی کلی اگر در لایه‌های تفصیلی داده‌ای نبود
        if (!foundExplicitAudio) {
            // The details flag takes precedence over the item flag, and a null flag falls through
            // to the next one.
            hasDubbed = details?.isDubbed ?: item?.isDubbed ?: false
            hasSubtitled = details?.isSubtitled ?: item?.isSubtitled ?: false
        }

        // اعمال مستقیم بر ویوهای بنر دوبله
        if (hasDubbed) {
            tvBadgeDubbed.text = "دوبله"
            layoutBadgeDubbed.visibility = View.VISIBLE
            
            // ثبت وضعیت دوبله در DubbedStatusManager
            val mId = details?.id ?: item?.id ?: movieId
            if (mId > 0) {
                // Dubbed status is only ever marked here, never cleared.
                com.ralnemex.data.model.DubbedStatusManager.markDubbed(mId)
            }
        } else {
            layoutBadgeDubbed.visibility = View.GONE
        }

        // اعمال مستقیم بر ویوهای بنر زیرنویس
        if (hasSubtitled) {
            tvBadgeSubtitled.text = "زیرنویس"
            layoutBadgeSubtitled.visibility = View.VISIBLE
        } else {
            layoutBadgeSubtitled.visibility = View.GONE
        }
    }

}
