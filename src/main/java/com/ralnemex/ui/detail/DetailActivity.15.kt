package com.ralnemex.ui.detail

import androidx.appcompat.app.AppCompatActivity

// Companion helpers that pull quality and extra notes (such as dubbing, censorship, resolution and codec
// tags) out of a release title and join the collected tags into one display string.
class DetailActivity : AppCompatActivity() {

    companion object {
        private fun dubbedCountReplacer(dubbedTitles: MutableSet<String>, extraNotes: MutableList<String>): (MatchResult) -> CharSequence {
            // Each replacer returns a space, so removed text still separates its neighbours and
            // they do not merge into one token.
            return { m: MatchResult ->
                val count = m.groupValues[1]
                val label = "${toFaDigits(count)} دوبله"
                addTag(dubbedTitles, extraNotes, label, "مولتی دوبله $count")
                " "
            }
        }

        private fun dubbedWordReplacer(dubbedTitles: MutableSet<String>, extraNotes: MutableList<String>): (MatchResult) -> CharSequence {
            return { m: MatchResult ->
                val word = m.groupValues[1]
                addTag(dubbedTitles, extraNotes, "$word دوبله", "مولتی دوبله $word")
                " "
            }
        }

        private fun dubbedSeriesReplacer(dubbedTitles: MutableSet<String>, extraNotes: MutableList<String>): (MatchResult) -> CharSequence {
            return { m: MatchResult ->
                val label = m.groupValues[0].replace(Regex("\\s+"), " ").trim()
                addTag(dubbedTitles, extraNotes, label)
                " "
            }
        }

        private fun serverReplacer(dubbedTitles: MutableSet<String>, extraNotes: MutableList<String>): (MatchResult) -> CharSequence {
            return { m: MatchResult ->
                val server = m.groupValues[1].trim()
                val serverFa = toFaDigits(server)
                addTag(
                    dubbedTitles,
                    extraNotes,
                    "سرور $serverFa",
                    "سرور $server",
                )
                " "
            }
        }

        private fun partReplacer(dubbedTitles: MutableSet<String>, extraNotes: MutableList<String>): (MatchResult) -> CharSequence {
            return { m: MatchResult ->
                val partNumber = m.groupValues[2].trim()
                val partNumberFa = toFaDigits(partNumber)
                addTag(
                    dubbedTitles,
                    extraNotes,
                    "قسمت $partNumberFa",
                    "قسمت $partNumber",
                )
                " "
            }
        }

        private fun addTag(
            dubbedTitles: MutableSet<String>,
            extraNotes: MutableList<String>,
            label: String,
            key: String = label,
        ) {
            val cleanLabel = label.replace(Regex("\\s+"), " ")
                .trim(' ', '-', '–', '—', '•', '|', '/', '\\', ':', '،', ',', '.', '(', ')', '[', ']')
            // A label under two characters is dropped before its key is recorded, so a later,
            // longer label with the same key can still be added.
            if (cleanLabel.length < 2) return
            // The dedup key ignores case, zero-width non-joiners and spaces. The first label for a
            // key wins and later duplicates are dropped.
            val normalizedKey = key.lowercase().replace("\u200C", "").replace(" ", "")
            if (dubbedTitles.add(normalizedKey)) {
                extraNotes += cleanLabel
            }
        }

        fun extractQualityExtraNote(rawText: String?, isMovie: Boolean): String? {
            if (rawText.isNullOrBlank()) return null

            val dubbedTitles = mutableSetOf<String>()
            val extraNotes = mutableListOf<String>()
            var working = rawText.trim()
                .replace('ي', 'ی')
                .replace('ك', 'ک')
                // Persian digits to ASCII digits
                .map { c -> if (c in '\u06F0'..'\u06F9') c - 1728 else c }
                .joinToString("")

            // The numeric count runs before the generic removal of "دوبله" further down, which
            // would otherwise erase the word this pattern needs.
            working = working.replace(
                Regex("(?:[\\(\\[]\\s*)?(?<![\\dxX])([2-9])\\s*دوبله(?:\\s*[\\)\\]])?"),
                dubbedCountReplacer(dubbedTitles, extraNotes),
            )
            working = working.replace(
                Regex("(?:[\\(\\[]\\s*)?(دو|سه|چهار)\\s*دوبله(?:\\s*[\\)\\]])?"),
                dubbedWordReplacer(dubbedTitles, extraNotes),
            )
            working = working.replace(
                Regex(
                    "دوبله(?:\\s*فارسی)?\\s+(سورن|کوالیما|نماوا|فیلیمو|گپ\\s*فیلم|صدا\\s*و\\s*سیما|صداوسیما|موسسه|آواژه|کلاسیک|قدیمی|جدید|اختصاصی)",
                ),
                dubbedSeriesReplacer(dubbedTitles, extraNotes),
            )
            // "بدون سانسور" is tested first because the plain "سانسور" pattern also matches inside
            // it. Both use the same key, so only one censorship tag is ever added.
            if (working.contains(Regex("بدون\\s*سانسور|غیر\\s*سانسور"))) {
                addTag(dubbedTitles, extraNotes, "بدون سانسور", "censorship")
                working = working.replace(Regex("بدون\\s*سانسور|غیر\\s*سانسور"), " ")
            } else if (working.contains(Regex("سانسور(?:\\s*شده)?"))) {
                addTag(dubbedTitles, extraNotes, "سانسور", "censorship")
                working = working.replace(Regex("سانسور(?:\\s*شده)?"), " ")
            }
            if (
                working.contains(Regex("""(?i)(?:^|[\s._\-\[\(])(cam|hdcam|camrip|telesync|hd-?ts|hdtc)(?:$|[\s._\-\]\)])|پرده"""))
            ) {
                addTag(dubbedTitles, extraNotes, "نسخه پرده‌ای", "cam")
                working = working.replace(Regex("""(?i)(?:نسخه\s*)?پرده(?:\s*ای|\s*‌ای)?|\b(cam|hdcam|camrip|telesync|hd-?ts|hdtc)\b"""), " ")
            }
            // Full HD is inferred only from a standalone 1080 plus a standalone hd. This must run
            // before the bare resolution and hd tokens are stripped further down.
            val has1080 = working.contains(Regex("(?<!\\d)1080p?(?!\\d)"))
            if (
                working.contains(Regex("(?i)\\bfull[\\s\\-]*hd\\b|\\bfullhd\\b")) ||
                (has1080 && working.contains(Regex("(?i)(?<![a-z0-9])hd(?![a-z0-9])")))
            ) {
                addTag(dubbedTitles, extraNotes, "Full HD", "fullhd")
                working = working.replace(Regex("(?i)\\bfull[\\s\\-]*hd\\b|\\bfullhd\\b|(?<![a-z0-9])hd(?![a-z0-9])"), " ")
            }
            if (working.contains(Regex("(?i)بلوری|\\bblu[\\s\\-]?ray\\b|\\bbdrip\\b|\\bbrrip\\b"))) {
                addTag(dubbedTitles, extraNotes, "بلوری", "bluray")
                working = working.replace(Regex("(?i)بلوری|\\bblu[\\s\\-]?ray\\b|\\bbdrip\\b|\\bbrrip\\b"), " ")
            }
            working = working.replace(
                Regex("(?:[\\(\\[]\\s*)?سرور\\s*(\\d+)(?:\\s*[\\)\\]])?"),
                serverReplacer(dubbedTitles, extraNotes),
            )
            if (working.contains(Regex("(?:نسخه\\s*)?اصلاحی"))) {
                addTag(dubbedTitles, extraNotes, "نسخه اصلاحی", "revised")
                working = working.replace(Regex("(?:نسخه\\s*)?اصلاحی"), " ")
            }
            if (working.contains(Regex("دوساعته|(?:دو|2)\\s*ساعته"))) {
                addTag(dubbedTitles, extraNotes, "دوساعته", "twohour")
                working = working.replace(Regex("دوساعته|(?:دو|2)\\s*ساعته"), " ")
            }
            if (working.contains(Regex("(?i)سه\\s*بعدی|(?<![a-z0-9])3d(?![a-z0-9])"))) {
                addTag(dubbedTitles, extraNotes, "3D", "3d")
                working = working.replace(Regex("(?i)سه\\s*بعدی|(?<![a-z0-9])3d(?![a-z0-9])"), " ")
            }
            // Movies keep part numbers as a tag. For series, episode and season markers are just
            // discarded.
            working = if (isMovie) {
                working.replace(
                    Regex("(?i)(قسمت|پارت|بخش|جلد|part)\\s*(\\d+)"),
                    partReplacer(dubbedTitles, extraNotes),
                )
            } else {
                // Episode ranges such as "قسمت 1 تا 10" are removed before the single-keyword
                // patterns. Otherwise those patterns would take only the first number and leave
                // the rest behind.
                working.replace(Regex("(?i)(?:قسمت\\s*)?\\d+\\s*(?:تا|الی|[-–—]|[,،و&+])\\s*\\d+"), " ")
                    .replace(Regex("(?i)(?:قسمت|فصل|episode|ep|season|s\\d+e\\d+|e\\d+|s\\d+)\\s*\\d*"), " ")
                    .replace(Regex("(?i)(?:^|\\s)(?:قسمت|فصل|تا|الی)(?=\\s|$)"), " ")
            }
            if (working.contains(Regex("""(?i)x265|h\.?265|\bhevc\b|(?<!\d)265(?!\d)"""))) {
                addTag(dubbedTitles, extraNotes, "x265", "x265")
                working = working.replace(Regex("""(?i)x265|h\.?265|\bhevc\b|(?<!\d)265(?!\d)"""), " ")
            }
            if (working.contains(Regex("""(?i)\b10[\s\-]?bit\b"""))) {
                addTag(dubbedTitles, extraNotes, "10bit", "10bit")
                working = working.replace(Regex("""(?i)\b10[\s\-]?bit\b"""), " ")
            }
            working = working.replace(Regex("(?i)(?<![a-z0-9])(4k|2k|uhd|fhd|hd|sd)(?![a-z0-9])"), " ")
            working = working.replace(Regex("(?i)(?<!\\d)(2160|1440|1080|720|576|540|480|360|240)p?(?!\\d)"), " ")
            working = working.replace(Regex("(?i)\\d+(?:\\.\\d+)?\\s*(gb|mb|گیگابایت|مگابایت|گیگ|مگ)\\b"), " ")
            working = working.replace(
                Regex("بدون\\s*زیرنویس|بدو\\s*زیرنویس|زبان\\s*اصلی"),
                " ",
            )
            working = working.replace(
                Regex(
                    "(?i)زیرنویس(?:\\s*چسبیده|\\s*فارسی)?|دوبله(?:\\s*فارسی)?|دوزبانه|دو\\s*زبانه|چسبیده|فارسی|\\b(?:subtitled?|dubbed?|farsi)\\b",
                ),
                " ",
            )
            working = working.replace(
                Regex("(?i)کیفیت|لینک\\s*مستقیم|دانلود|فایل|پخش\\s*آنلاین"),
                " ",
            )
            // Brackets and separators become spaces, so whatever remains splits into plain word
            // tokens.
            working = working.replace(Regex("[\\[\\]\\(\\)\\{\\}\\-_•|/\\\\:،,.]+"), " ")
            val normalizedExtra = working.replace(Regex("\\s+"), " ").trim()
            if (normalizedExtra.isNotBlank()) {
                val tokenJunk = setOf("با", "و", "به", "از", "در", "the", "p", "اصلی")
                val compareJunk = setOf("نسخه", "اصلی", "با", "و", "به", "از", "در", "the", "p", "عادی")
                val cleanedTokens = normalizedExtra.split(" ").filter { it.isNotBlank() }.toMutableList()
                while (cleanedTokens.isNotEmpty() && cleanedTokens.first().lowercase() in tokenJunk) {
                    cleanedTokens.removeAt(0)
                }
                // Leading pure-number tokens are trimmed as well, but only after the leading junk
                // words have been removed.
                while (cleanedTokens.isNotEmpty() && (
                        cleanedTokens.first().lowercase() in tokenJunk || cleanedTokens.first().matches(Regex("^\\d+$"))
                        )
                ) {
                    cleanedTokens.removeAt(0)
                }
                // A trailing "نسخه" is dropped because it is left over once the qualifier that
                // followed it has been stripped.
                while (cleanedTokens.isNotEmpty() && (
                        cleanedTokens.last().lowercase() in tokenJunk || cleanedTokens.last().matches(Regex("^\\d+$")) || cleanedTokens.last() == "نسخه"
                        )
                ) {
                    cleanedTokens.removeAt(cleanedTokens.lastIndex)
                }
                val blob = cleanedTokens.joinToString(" ")
                // The leftover text becomes a note only if it is not a single filler word, not
                // just digits, and at least two characters long.
                if (
                    blob.isNotBlank() &&
                    !(cleanedTokens.size == 1 && compareJunk.contains(blob.lowercase())) &&
                    !blob.matches(Regex("^[\\d\\s]+$")) &&
                    blob.length >= 2
                ) {
                    addTag(dubbedTitles, extraNotes, blob)
                }
            }
            // At most four notes are shown, joined with " • ". If no tag was found, the result is
            // null.
            return extraNotes.takeIf { it.isNotEmpty() }?.take(4)?.joinToString(" • ")
        }
        // ASCII digits to Persian digits
        private fun toFaDigits(s: String): String {
            // This is the reverse of the input mapping: '3' (51) + 1728 = 1779, which is '۳'.
            return s.map { c -> if (c in '0'..'9') c + 1728 else c }
                .joinToString("")
        }
    }
}
