/*
 * Holds a mutable, serializable set of catalog filter choices, where each field's default value
 * means the filter is off. countActiveFilters counts how far the state differs from those defaults
 * and skips fields that FilterLockedOptions marks as locked. reset and resetExceptLocked restore
 * the defaults, and the second one takes locked values from another state. copyState makes an
 * independent copy, and applyFrom writes another state's values into this one in place. genre,
 * country and year are single-string views over the sets and the year range.
 */
package com.ralnemex.ui.filter

import java.io.Serializable

data class FilterState(
    var type: String = "all",
    var audio: String = "all",
    val genres: MutableSet<String> = mutableSetOf(),
    val countries: MutableSet<String> = mutableSetOf(),
    var yearFrom: Int = 1950,
    var yearTo: Int = 2026,
    var sort: String = "newest",
    var minRating: Float = 0f,
    var maxRating: Float = 10f,
    var quality: String = "all",
    val defaultSort: String = "newest"
) : Serializable {
    
    /**
     * The year filter is active when either bound moves inside the default 1950–2026 range, so
     * 2000–2026 counts but 1940–2030 does not.
     */
    fun isYearFilterActive(): Boolean = yearFrom > 1950 || yearTo < 2026
    
    /**
     * Each selected genre and country counts on its own, so two genres plus a changed sort gives
     * 3. Quality is never counted.
     */
    fun countActiveFilters(locked: FilterLockedOptions = FilterLockedOptions()): Int {
        var count = 0
        if (!locked.lockType && type != "all") count++
        if (!locked.lockAudio && audio != "all") count++
        if (!locked.lockGenre && genres.isNotEmpty()) count += genres.size
        if (!locked.lockCountry && countries.isNotEmpty()) count += countries.size
        if (isYearFilterActive()) count++
        if (sort != defaultSort) count++
        if (minRating > 0 || maxRating < 10) count++
        return count
    }
    
    fun reset() {
        type = "all"
        audio = "all"
        genres.clear()
        countries.clear()
        yearFrom = 1950
        yearTo = 2026
        sort = defaultSort
        minRating = 0f
        maxRating = 10f
        quality = "all"
    }
    
    /**
     * Year, sort, rating and quality always return to their defaults, even when other fields are
     * locked.
     */
    fun resetExceptLocked(locked: FilterLockedOptions, lockedState: FilterState) {
        type = if (locked.lockType) lockedState.type else "all"
        audio = if (locked.lockAudio) lockedState.audio else "all"
        genres.clear()
        if (locked.lockGenre) genres.addAll(lockedState.genres)
        countries.clear()
        if (locked.lockCountry) countries.addAll(lockedState.countries)
        
        yearFrom = 1950
        yearTo = 2026
        sort = defaultSort
        minRating = 0f
        maxRating = 10f
        quality = "all"
    }
    
    /**
     * The sets are copied with toMutableSet, so editing the copy does not change this state.
     */
    fun copyState(): FilterState = FilterState(
        type = type,
        audio = audio,
        genres = genres.toMutableSet(),
        countries = countries.toMutableSet(),
        yearFrom = yearFrom,
        yearTo = yearTo,
        sort = sort,
        minRating = minRating,
        maxRating = maxRating,
        quality = quality,
        defaultSort = defaultSort
    )
    
    /**
     * The existing sets are cleared and refilled rather than replaced, because genres and
     * countries are val. defaultSort is not copied.
     */
    fun applyFrom(other: FilterState) {
        type = other.type
        audio = other.audio
        genres.clear()
        genres.addAll(other.genres)
        countries.clear()
        countries.addAll(other.countries)
        yearFrom = other.yearFrom
        yearTo = other.yearTo
        sort = other.sort
        minRating = other.minRating
        maxRating = other.maxRating
        quality = other.quality
    }
    
    // Одиночные значения поверх наборов жанров и стран ("all", если набор пуст)
    var genre: String
        get() = if (genres.isEmpty()) "all" else genres.first()
        set(value) {
            // Setting a value replaces the whole set, so earlier genres are lost. The getter
            // returns the first element in iteration order.
            genres.clear()
            if (value != "all" && value.isNotBlank()) {
                genres.add(value)
            }
        }
    
    var country: String
        get() = if (countries.isEmpty()) "all" else countries.first()
        set(value) {
            countries.clear()
            if (value != "all" && value.isNotBlank()) {
                countries.add(value)
            }
        }
    
    /**
     * The getter gives strings like "2000-2026" and reads the default bounds as "all".
     */
    var year: String
        get() = if (isYearFilterActive()) "$yearFrom-$yearTo" else "all"
        set(value) {
            if (value == "all" || value.isBlank()) {
                yearFrom = 1950
                yearTo = 2026
            } else if (value.contains("-")) {
                val parts = value.split("-")
                // "1990-2000" gives 1990 and 2000. "1990-" keeps yearTo at 2026 because the empty
                // part does not parse.
                yearFrom = parts.getOrNull(0)?.toIntOrNull() ?: 1950
                yearTo = parts.getOrNull(1)?.toIntOrNull() ?: 2026
            } else {
                // Если введён один год, используем его как начало и конец периода
                val singleYear = value.toIntOrNull()
                // Input that does not parse, such as "abc", leaves both bounds unchanged.
                if (singleYear != null) {
                    yearFrom = singleYear
                    yearTo = singleYear
                }
            }
        }
}
