/*
 * Holds the fixed choice lists the filter screens offer: genre and country labels split into a top
 * group and a further group, plus the sort options. GENRES and COUNTRIES start as the top group
 * followed by the further group, and they are mutable properties of a process-wide singleton, so
 * updateFromRemote changes them for every reader at once.
 */
package com.ralnemex.ui.filter

object FilterConstants {

    val TOP_GENRES = listOf(
        "اکشن", "کمدی", "درام", "ترسناک", "علمی تخیلی",
        "انیمیشن", "انیمه", "ماجراجویی", "عاشقانه",
        "هیجان انگیز", "جنایی", "معمایی", "فانتزی", "تاریخی", "جنگی"
    )

    val MORE_GENRES = listOf(
        "اجتماعی", "زندگی نامه", "هندی", "مستند", "خانوادگی",
        "موزیک", "ورزشی", "250 برتر تاریخ", "وسترن", "کلاسیک", "نوستالژی",
        "آخر الزمانی", "برنامه تلوزیونی", "کشتی کج", "مسابقات ورزشی",
        "قدیمی ایرانی"
    )

    // Combined list; may be replaced by updateFromRemote
    var GENRES: List<String> = TOP_GENRES + MORE_GENRES

    val TOP_COUNTRIES = listOf(
        "ایران", "آمریکا", "انگلستان", "کره جنوبی", "ژاپن",
        "فرانسه", "هند", "آلمان", "ترکیه", "چین",
        "کانادا", "ایتالیا", "اسپانیا", "استرالیا"
    )

    val MORE_COUNTRIES = listOf(
        "بلژیک", "هنگ کنگ", "تایلند", "مکزیک", "سوئد", "روسیه", "دانمارک",
        "نروژ", "ایرلند", "تایوان", "سوئیس", "برزیل", "لهستان", "مجارستان",
        "هلند", "نیوزیلند", "آرژانتین", "اندونزی", "پاکستان", "لبنان",
        "آفریقای جنوبی", "کلمبیا", "جمهوری چک", "رومانی", "فنلاند",
        "فیلیپین", "اتریش", "پرتغال", "یونان"
    )

    // Combined list; may be replaced by updateFromRemote
    var COUNTRIES: List<String> = TOP_COUNTRIES + MORE_COUNTRIES

    /**
     * Each option pairs a key with its display label; the last label contains U+200C zero-width
     * non-joiner escapes.
     */
    val SORTS = listOf(
        FilterOption("newest",  "جدیدترین عناوین"),
        FilterOption("rating",  "بالاترین امتیاز IMDb"),
        FilterOption("popular", "محبوب\u200cترین\u200cها")
    )

    /**
     * Replaces the combined GENRES / COUNTRIES lists with the remote values
     * when those are non-null and non-empty.
     */
    fun updateFromRemote(remoteGenres: List<String>?, remoteCountries: List<String>?) {
        // Each list is swapped as a whole, not merged. A null or empty remote list keeps the
        // current one, and the TOP_ and MORE_ lists are not updated to match.
        if (!remoteGenres.isNullOrEmpty())   GENRES    = remoteGenres
        if (!remoteCountries.isNullOrEmpty()) COUNTRIES = remoteCountries
    }
}
