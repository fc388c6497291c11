package com.ralnemex.ui.detail

import androidx.appcompat.app.AppCompatActivity

class DetailActivity : AppCompatActivity() {

    // Cleans raw plot text by stripping leading labels, trailing sections and boilerplate.
    internal fun cleanPlotText(raw: String?): String {
        if (raw.isNullOrBlank()) return ""
        var text = raw.trim()

        // خلاصه داستان : ... / خلاصه دستان: ...
        val storyMarkerRegex = Regex(
            "(?:خلاصه\\s*(?:داستان)?(?:\\s*(?:فیلم|سریال|مجموعه|انیمیشن))?(?:\\s+[^:\\n\\r]+)?|داستان)\\s*[:：]\\s*(.+)",
            RegexOption.DOT_MATCHES_ALL,
        )
        // Everything after the first story marker's colon is kept, to the end of the text. Labels
        // before it are dropped at once. Without a marker the text is unchanged.
        storyMarkerRegex.find(text)?.let { text = it.groupValues[1].trim() }

        // پیشوندهای پرتکرار/نقطه‌چین قبل از متن اصلی
        val prefixNoiseRegexes = listOf(
            // وضعیت سریال: پایان یافته است نام سریال ... داستان ...
            Regex(
                "^\\s*وضعیت\\s*(?:سریال)?\\s*[:：]\\s*" +
                    "(?:پایان یافته(?: است)?|در حال پخش(?: است)?|[^\\n\\r.،,-]+(?:[\\.\\n\\r]|(?=\\s*نام|\\s*ستارگان|\\s*بازیگران|\\s*خلاصه))?)",
                RegexOption.IGNORE_CASE,
            ),
            // روز پخش: یکشنبه، دوشنبه، ...
            Regex(
                "^\\s*(?:روز(?:\\s*های)?\\s*پخش\\s*[:：]\\s*)?" +
                    "(?:(?:شنبه|یکشنبه|دوشنبه|سه\\s*شنبه|چهارشنبه|پنج\\s*شنبه|جمعه)\\s*[,،|\\s]+\\s*)+",
                RegexOption.IGNORE_CASE,
            ),
            Regex(
                "^\\s*نام\\s*(?:سریال|فیلم|مجموعه|اثر)\\s*[:：]\\s*[^:\\n\\r.]+(?:[\\.\\n\\r]|(?=\\s*خلاصه|\\s*ستارگان|\\s*بازیگران))?",
                RegexOption.IGNORE_CASE,
            ),
            Regex(
                "^\\s*(?:ستارگان|بازیگران|هنرمندان|عوامل)\\s*[:：]\\s*[^:\\n\\r.]+(?:[\\.\\n\\r]|(?=\\s*خلاصه|\\s*نام))?",
                RegexOption.IGNORE_CASE,
            ),
            Regex(
                "^\\s*(?:کارگردان(?:ان)?|تهیه\\s*کنندگان|نویسندگان?)\\s*[:：]\\s*[^:\\n\\r.]+(?:[\\.\\n\\r]|(?=\\s*خلاصه))?",
                RegexOption.IGNORE_CASE,
            ),
            Regex(
                "^\\s*(?:ژانر|محصول|کشور|رده\\s*سنی|مدت\\s*(?:زمان)?)\\s*[:：]\\s*[^:\\n\\r.]+(?:[\\.\\n\\r]|(?=\\s*خلاصه))?",
                RegexOption.IGNORE_CASE,
            ),
        )
        // Repeat full passes until none strips anything, since label blocks can appear in any
        // order. Every pattern needs a colon or a weekday, so each strip shortens the text and the
        // loop ends.
        var changedPrefix = true
        while (changedPrefix) {
            changedPrefix = false
            for (regex in prefixNoiseRegexes) {
                val match = regex.find(text) ?: continue
                if (match.range.first == 0) {
                    // Trimming separators lets the next pattern's leading anchor land on the
                    // following label.
                    text = text.substring(match.range.last + 1).trim(' ', '-', '–', '—', ':', '•', '\n', '\r', '\t')
                    changedPrefix = true
                }
            }
        }

        // Cut at common trailing/noise marker lines, but only when they start a new line/section.
        val lineSectionMarkerRegex = Regex(
            "(?:\\n|\\r|\\s{2,})(?:وضعیت\\s*(?:سریال)?|روز(?:\\s*های)?\\s*پخش|نام\\s*(?:اصلی|سریال|فیلم)|ستارگان|بازیگران|هنرمندان|عوامل|کارگردان(?:ان)?|تهیه\\s*کنندگان|نویسندگان?|ژانر|محصول|کشور|رده\\s*سنی|مدت\\s*(?:زمان)?)\\s*[:：].*$",
            setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE),
        )
        // Requiring a line break or two spaces before a label keeps the same word inside plot
        // prose from cutting the text.
        text = lineSectionMarkerRegex.replace(text, "").trim()

        // خطوط عملکردی بعد از خلاصه
        val splitMarkerRegex = Regex(
            "برای تماشای قسمت|دانلود فیلم|دانلود سریال|توجه\\s*[:：]|نکته\\s*[:：]|لینک دانلود",
        )
        // A marker at the very start leaves an empty result.
        text = text.split(splitMarkerRegex).first().trim()

        // بخش نام‌های دیگر
        val nameMarkerRegex = Regex(
            "(?i)(?:سایر\\s*عناو?ین|نام\u200cهای\\s*دیگر|نام\\s*های\\s*دیگر|نام\\s*دیگر|عناوین\\s*دیگر|Also\\s*Known\\s*As|\\baka\\b)\\s*[:：]",
        )
        text = text.split(nameMarkerRegex).first().trim()

        return text
    }

}
