package com.ralnemex.ui.detail

import androidx.appcompat.app.AppCompatActivity
import com.ralnemex.data.model.MovieDetails

class DetailActivity : AppCompatActivity() {

    private fun formatSeriesEpisodesInfo(details: MovieDetails): String? {
        val numMap = mapOf(
            '۰' to '0', '۱' to '1', '۲' to '2', '۳' to '3', '۴' to '4',
            '۵' to '5', '۶' to '6', '۷' to '7', '۸' to '8', '۹' to '9'
        )
        val persianOrdinalsLocal = mapOf(
            "اول" to 1, "نخست" to 1, "یکم" to 1,
            "دوم" to 2,
            "سوم" to 3,
            "چهارم" to 4,
            "پنجم" to 5,
            "ششم" to 6,
            "هفتم" to 7,
            "هشتم" to 8,
            "نهم" to 9,
            "دهم" to 10,
            "یازدهم" to 11,
            "دوازدهم" to 12,
            "سیزدهم" to 13,
            "چهاردهم" to 14,
            "پانزدهم" to 15,
            "شانزدهم" to 16,
            "هفدهم" to 17,
            "هجدهم" to 18,
            "نوزدهم" to 19,
            "بیستم" to 20
        )

        // Converts Persian digits to ASCII digits
        fun normalizeDigits(s: String): String = s.map { ch -> numMap[ch] ?: ch }.joinToString("")

        // Prefer structured series data
        details.structuredSeries?.let { structured ->
            if (structured.isEmpty()) return@let
            val totalSeasons = structured.size
            var totalEpisodes = 0

            for (season in structured) {
                // Episodes are deduplicated by number across audio tracks, so episodes 1–3 offered
                // in two tracks count as 3. The first entry's episodeSpan is used, and null counts
                // as 1.
                val episodesInSeason = season.audioTracks
                    .flatMap { it.episodes }
                    .groupBy { it.number }
                    .values.map { it.first() }
                    .sumOf { it.episodeSpan ?: 1 }
                totalEpisodes += episodesInSeason
            }

            // A zero total drops through to the seriesSeasons fallback instead of reporting zero
            // episodes.
            if (totalEpisodes > 0) {
                return "$totalSeasons فصل ($totalEpisodes قسمت)"
            }
        }

        // Fall back to the season map
        val rawSeasons = details.seriesSeasons
        if (rawSeasons.isNullOrEmpty()) return null

        val seasonMap = mutableMapOf<Int, MutableSet<Int>>()
        val seasonMaxEpisodes = mutableMapOf<Int, Int>()

        rawSeasons.forEach { (seasonKey, seasonItem) ->
            val seasonLabel = seasonItem.label ?: seasonKey

            val parsedSeason = run {
                val s = normalizeDigits(seasonLabel)
                val m = Regex("فصل\\s*(\\d+)").find(s)
                // A digit run too large for Int falls back to 1.
                if (m != null) return@run m.groupValues[1].toIntOrNull() ?: 1

                val m2 = Regex("فصل\\s*([^\\s\\d،,]+)").find(s)
                if (m2 != null) {
                    val word = m2.groupValues[1]
                    if (persianOrdinalsLocal.containsKey(word)) return@run persianOrdinalsLocal[word] ?: 1
                }

                // The key is searched too, for when the label carries no number. A lone "s"
                // followed by digits also matches.
                val m3 = Regex("(?i)(?:season|s)\\s*(\\d+)").find(seasonKey + " " + s)
                if (m3 != null) return@run m3.groupValues[1].toIntOrNull() ?: 1
                // Labels with no recognisable season become season 1, so several such entries
                // merge into one season.
                1
            }

            // Entries that parse to the same season share one set, so repeated episode numbers are
            // counted once.
            val episodeSet = seasonMap.getOrPut(parsedSeason) { mutableSetOf() }
            seasonMaxEpisodes[parsedSeason] = maxOf(seasonMaxEpisodes[parsedSeason] ?: 0, seasonItem.episodes.size)

            seasonItem.episodes.forEach { epLink ->
                val nameRaw = epLink.name.orEmpty()
                val s = normalizeDigits(nameRaw)

                var epNum: Int? = null
                val mEp = Regex("قسمت\\s*(\\d+)").find(s)
                if (mEp != null) {
                    epNum = mEp.groupValues[1].toIntOrNull()
                } else {
                    val mWord = Regex("قسمت\\s*([^\\s\\d،,]+)").find(s)
                    if (mWord != null && persianOrdinalsLocal.containsKey(mWord.groupValues[1])) {
                        epNum = persianOrdinalsLocal[mWord.groupValues[1]]
                    } else {
                        // An optional season prefix is skipped, so "S02E05" yields 5.
                        val eMatch = Regex("(?i)(?:s\\d+)?(?:e|ep|episode)\\.?\\s*(\\d+)").find(s)
                        if (eMatch != null) epNum = eMatch.groupValues[1].toIntOrNull()
                    }
                }

                if (epNum == null) {
                    val number = epLink.number
                    // The link's own number is used only when the name yields nothing, and only if
                    // positive.
                    if (number != null && number > 0) epNum = number
                }
                if (epNum != null) episodeSet.add(epNum)
            }
        }

        val distinctSeasons = seasonMap.keys.size
        var totalEpisodes = 0
        seasonMap.keys.forEach { s ->
            val countFromEpisodes = seasonMap[s]?.size ?: 0
            val countFromTotal = seasonMaxEpisodes[s] ?: 0
            // When more than one distinct number was parsed, the set is trusted. Otherwise the raw
            // link count wins: ten links with unparseable names give a set of 0, so the count is
            // 10.
            totalEpisodes += if (countFromEpisodes > 1) countFromEpisodes else maxOf(countFromEpisodes, countFromTotal)
        }

        return if (distinctSeasons <= 0 || totalEpisodes <= 0) null else "$distinctSeasons فصل ($totalEpisodes قسمت)"
    }

    /**
     * Returns null for blank input or when no number is found. Digits win over ordinal words here,
     * and only ordinals up to 10 are known.
     */
    private fun parseSeasonNumber(rawLabel: String?): Int? {
        if (rawLabel.isNullOrBlank()) return null
        val localNumMap = mapOf(
            '۰' to '0', '۱' to '1', '۲' to '2', '۳' to '3', '۴' to '4',
            '۵' to '5', '۶' to '6', '۷' to '7', '۸' to '8', '۹' to '9'
        )
        val localNormalized = rawLabel.map { ch -> localNumMap[ch] ?: ch }.joinToString("")

        val m = Regex("فصل\\s*(\\d+)").find(localNormalized)
        if (m != null) return m.groupValues[1].toIntOrNull()

        val m2 = Regex("(?i)(?:season|s)\\s*(\\d+)").find(localNormalized)
        if (m2 != null) return m2.groupValues[1].toIntOrNull()

        val ordinals = mapOf(
            "اول" to 1, "نخست" to 1, "یکم" to 1, "دوم" to 2, "سوم" to 3,
            "چهارم" to 4, "پنجم" to 5, "ششم" to 6, "هفتم" to 7, "هشتم" to 8, "نهم" to 9, "دهم" to 10
        )
        val mWord = Regex("فصل\\s*([^\\s\\d،,]+)").find(localNormalized)
        if (mWord != null && ordinals.containsKey(mWord.groupValues[1])) return ordinals[mWord.groupValues[1]]

        // As a last resort, any digit run is taken, so "۲" alone gives 2.
        val mAny = Regex("\\d+").find(localNormalized)
        return mAny?.value?.toIntOrNull()
    }
}
