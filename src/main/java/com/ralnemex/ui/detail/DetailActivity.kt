package com.ralnemex.ui.detail

import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat

import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.ActorItem
import com.ralnemex.data.model.MovieItem
import com.ralnemex.data.player.PlaybackProgressManager
import com.ralnemex.data.profile.RecentlyViewedManager
import com.ralnemex.ui.archive.ArchiveActivity

// ─────────────────────────── STRUCTURED API LOADING ────────────────────────────────

/**
 * جزئیات کامل فیلم را از API دریافت کرده و نمایش می‌دهد.
 */
suspend fun DetailActivity.loadFullDetails() {
    // Central loading is cleared right after the response arrives, whether it succeeded or not.
    // Any exception, whether from the request or from binding below, reaches the catch, which
    // clears loading too, so the spinner never stays on.
    try {
        // ═══ دریافت داده‌ها از بک‌اند ═══
        val response = ApiClient.service.getMovieDetails(movieId)
        
        // پایان لودینگ مرکزی
        setDetailRetryLoading(false)
        
        // Success needs both a 2xx status and a non-null body. Anything else is reported with only
        // the HTTP code.
        if (response.isSuccessful && response.body() != null) {
            val details = response.body()!!.data
            movieDetails = details

            // ═══════════════════════════════════════════════════════════
            // پنهان کردن اسکلت‌های لودینگ و نمایش محتوا
            // ═══════════════════════════════════════════════════════════
            if (this::layoutSkeletonHeader.isInitialized) {
                // These lateinit views are checked first because reading an uninitialized lateinit
                // throws, and that would turn a good response into an error screen.
                layoutSkeletonHeader.apply {
                    stopShimmer()
                    visibility = View.GONE
                }
            }

            if (this::layoutTitleBlock.isInitialized) {
                layoutTitleBlock.visibility = View.VISIBLE
            }

            if (this::layoutSkeletonDetail.isInitialized) {
                layoutSkeletonDetail.apply {
                    stopShimmer()
                    visibility = View.GONE
                }
            }
            
            // پنهان کردن خطای قبلی پس از لودینگ موفق
            if (this::layoutDetailError.isInitialized) {
                layoutDetailError.visibility = View.GONE
            }
            if (this::layoutDetailLowerContent.isInitialized) {
                layoutDetailLowerContent.visibility = View.VISIBLE
            }

            // When no MovieItem was passed in, one is built from the details so the recently
            // viewed entry can still be stored. The type is derived from isSeries.
            val item = movieItem ?: MovieItem(
                id = details.id,
                sourceId = details.sourceId,
                title = details.title,
                originalTitle = details.originalTitle,
                posterUrl = details.posterUrl,
                backdropUrl = details.backdropUrl,
                year = details.year,
                imdbRating = details.imdbRating,
                type = if (details.isSeries) "series" else "movie",
                isEditorsChoice = false,
                genres = details.genres
            )
            RecentlyViewedManager.addRecentlyViewed(this, item)
            
            // Sync progress, then refresh the play/resume button
            PlaybackProgressManager.syncMovieProgress(this, details.id) {
                // This runs only after the sync callback fires. Any watched percent above zero
                // switches the label to resume.
                val watchedPct = PlaybackProgressManager.getWatchedPercent(this, movieId.toString(), "movie")
                if (watchedPct > 0) {
                    btnWatchNow.text = "ادامه تماشا"
                } else {
                    btnWatchNow.text = "تماشای الان"
                }
            }
            
            bindHeaderTitles(details.title, details.originalTitle, details.year)
            
            // A null or non-positive rating shows the fixed text "7.9" instead of the value.
            tvBadgeScore.text = if ((details.imdbRating ?: 0.0) > 0.0) {
                details.imdbRating.toString()
            } else {
                "7.9"
            }

            // بروزرسانی نشان‌ها
            updateBadges(
                details.ageRating,
                details.qualityBadge,
                details.movieQualities,
                details.seriesSeasons,
                details.structuredSeries,
                details.structuredMovie,
                details.title
            )
            updateAudioBadges(details)
            
            // A year must be positive to be shown, so 0 hides the line just as null does.
            if (details.year != null && details.year!! > 0) {
                tvDetailDate.text = "سال ساخت: ${details.year}"
                tvDetailDate.visibility = View.VISIBLE
            } else {
                tvDetailDate.visibility = View.GONE
            }

            // Treated as a series if flagged so or if it has seasons
            val hasSeriesStructure = details.isSeries || !details.seriesSeasons.isNullOrEmpty()

            // ژانرهای جزئیات، در غیر این صورت ژانرهای movieItem
            val genresList = if (!details.genres.isNullOrEmpty()) {
                // Genres from details win. Those from movieItem are used only when details has
                // none.
                details.genres!!
            } else if (movieItem != null) {
                movieItem?.genres ?: emptyList()
            } else {
                emptyList()
            }
            
            val structuredSeriesForMeta = hasSeriesStructure
            val typeText = if (structuredSeriesForMeta) "سریال" else "سینمایی"
            val genreText = if (genresList.isNotEmpty()) {
                // For a series with genres [A, B], this gives "سریال، A، B". Without genres it is
                // just the type word.
                typeText + "، " + genresList.joinToString("، ")
            } else {
                typeText
            }
            tvDetailDescription.text = "ژانر: $genreText"
            
            // نمایش تعداد قسمت‌های سریال
            val episodesCount = if (hasSeriesStructure) formatSeriesEpisodesInfo(details) else null
            // The episode line needs both series structure and a non-null formatter result.
            // Otherwise a series falls through to the plain duration branch.
            if (hasSeriesStructure && episodesCount != null) {
                // مدت سایت فقط وقتی مدت هر قسمت است نمایش داده می‌شود
                val rawDuration = details.duration?.trim()
                // A duration that mentions seasons or episodes describes the whole series, not one
                // episode, so it is dropped here. For example, "2 فصل" never appears as a
                // per-episode length.
                val isRaw = rawDuration.isNullOrBlank() || 
                            rawDuration.contains("فصل") || 
                            rawDuration.contains("قسمت")
                val cleanDuration = if (isRaw) null else rawDuration
                
                tvDetailDuration.text = if (!cleanDuration.isNullOrBlank()) {
                    "تعداد قسمت‌ها: $episodesCount (هر قسمت $cleanDuration)"
                } else {
                    "تعداد قسمت‌ها: $episodesCount"
                }
                tvDetailDuration.visibility = View.VISIBLE
            } else if (!details.duration.isNullOrBlank()) {
                tvDetailDuration.text = "مدت زمان: ${details.duration}"
                tvDetailDuration.visibility = View.VISIBLE
            } else {
                tvDetailDuration.visibility = View.GONE
            }

            if (!details.country.isNullOrBlank()) {
                tvDetailCountry.text = "محصول کشور: ${details.country}"
                tvDetailCountry.visibility = View.VISIBLE
            } else {
                tvDetailCountry.visibility = View.GONE
            }

            // Display production companies (تهیه‌کنندگان)
            if (!details.producers.isNullOrBlank()) {
                tvDetailProducers.text = "تهیه‌کنندگان: ${details.producers}"
                tvDetailProducers.visibility = View.VISIBLE
            } else {
                tvDetailProducers.visibility = View.GONE
            }

            val rawPlot = details.plot ?: ""
            var extractedOtherTitles: String? = null
            
            // ── Regex: جستجوی عناوین Known As در متن رأیه
            val aliasRegex = Regex("(?i)(?:سایر\\s*عناو?ین|نام‌های\\s*دیگر|نام\\s*های\\s*دیگر|نام\\s*دیگر|عناوین\\s*دیگر|Also\\s*Known\\s*As|\\baka\\b)\\s*[:：]\\s*([^\\r\\n<]+)")
            
            // منبع ۱: الیاس مستقیم از بک‌اند
            var rawAka = details.otherTitles
            // Alternate titles come from the first non-blank source in this order: backend field,
            // then movieItem, then a regex over the plot.
            if (!rawAka.isNullOrBlank()) {
                extractedOtherTitles = rawAka
            }
            // منبع ۲: movieItem
            if (extractedOtherTitles == null) {
                val movieItemAka = movieItem?.otherTitles
                if (!movieItemAka.isNullOrBlank()) extractedOtherTitles = movieItemAka
            }
            // منبع ۳: جدا کردن خودکار از متن رأیه
            if (extractedOtherTitles == null) {
                // The regex captures the text after a known label and a colon (ASCII or
                // full-width) up to a line break or '<'. For example, "aka: X, Y\n..." gives "X,
                // Y".
                extractedOtherTitles = aliasRegex.find(rawPlot)?.groupValues?.get(1)?.trim()
            }
            val otherTitlesText = extractedOtherTitles

            if (!otherTitlesText.isNullOrBlank()) {
                tvDetailOtherTitles.text = "سایر عناوین: $otherTitlesText"
                tvDetailOtherTitles.visibility = View.VISIBLE
            } else {
                tvDetailOtherTitles.visibility = View.GONE
            }

            // Series Status Badge
            val seriesStatusValText = details.seriesStatus
            // The status badge appears only for series, even when a status string is present.
            if (hasSeriesStructure && !seriesStatusValText.isNullOrBlank()) {
                tvBadgeSeriesStatus.text = "● $seriesStatusValText"
                tvBadgeSeriesStatus.visibility = View.VISIBLE
            } else {
                tvBadgeSeriesStatus.visibility = View.GONE
            }

            // ── نمایش رأیه (حذف عناوین جایگزین و بردن آن به فیلد خود) ──
            val cleanedPlot = cleanPlotText(rawPlot)
            tvDetailPlot.isClickable = false
            tvDetailPlot.setTextColor(ContextCompat.getColor(this, com.ralnemex.R.color.text_secondary))
            // If cleaning leaves nothing, the raw plot is shown. The placeholder appears only when
            // plot is null, so a blank non-null plot is shown as is.
            tvDetailPlot.text =
                if (cleanedPlot.isBlank()) details.plot ?: "خلاصه داستانی ثبت نشده است."
                else cleanedPlot

            // ── نمایش کارگردان و بخش بازیگران
            val directorName = details.director?.trim().orEmpty()

            val castListRaw = details.cast
            val castString = if (!castListRaw.isNullOrEmpty()) castListRaw.joinToString("، ").trim() else ""
            
            val actorsList = mutableListOf<ActorItem>()
            // Structured actorsData takes priority. Otherwise each non-blank cast name becomes a
            // name-only ActorItem, trimmed.
            if (!details.actorsData.isNullOrEmpty()) {
                actorsList.addAll(details.actorsData!!)
            } else if (!details.cast.isNullOrEmpty()) {
                // نبود داده ساختاریافته بازیگران: ساخت آیتم از نام‌های cast
                for (actorName in details.cast!!) {
                    if (actorName.isNotBlank()) {
                        actorsList.add(ActorItem(name = actorName.trim()))
                    }
                }
            }
            
            val hasDirector = directorName.isNotEmpty()
            val hasActorsData = actorsList.isNotEmpty()
            val hasCastText = castString.isNotEmpty()
            
            // The section stays visible when only a director exists. In that case both actor views
            // are hidden below.
            if (hasDirector || hasActorsData || hasCastText) {
                layoutCastSection.visibility = View.VISIBLE
                
                // کلیک روی کارگردان آرشیو آثار او را باز می‌کند
                if (hasDirector) {
                    tvDetailDirector.text = "کارگردان: $directorName"
                    tvDetailDirector.visibility = View.VISIBLE
                    
                    val nameOfDirector = directorName
                    tvDetailDirector.setOnClickListener {
                        // this@loadFullDetails is the DetailActivity receiver, used here as the
                        // Context.
                        val intent = Intent(this@loadFullDetails, ArchiveActivity::class.java).apply {
                            putExtra("EXTRA_ARCHIVE_TITLE", "آثار $nameOfDirector")
                            putExtra("EXTRA_ARCHIVE_DIRECTOR", nameOfDirector)
                        }
                        startActivity(intent)
                    }
                } else {
                    tvDetailDirector.visibility = View.GONE
                }
                
                if (hasActorsData) {
                    // نمایش کارت‌های بازیگران
                    tvActorsHeader.visibility = View.VISIBLE
                    rvCastActors.visibility = View.VISIBLE
                    tvCast.visibility = View.GONE
                    
                    actorCapsuleAdapter.updateData(actorsList)
                } else if (hasCastText) {
                    // فقط متن ساده بازیگران
                    tvActorsHeader.visibility = View.GONE
                    rvCastActors.visibility = View.GONE
                    tvCast.text = "ستارگان: $castString"
                    tvCast.visibility = View.VISIBLE
                } else {
                    tvActorsHeader.visibility = View.GONE
                    rvCastActors.visibility = View.GONE
                    tvCast.visibility = View.GONE
                }
            } else {
                layoutCastSection.visibility = View.GONE
            }

            // The backdrop is preferred, with the poster as fallback. Both may be null.
            loadBackdropAndBlur(
                details.backdropUrl
                    ?: details.posterUrl
            )

        } else {
            showDetailError(
                null, 
                response.code()
            )
        }

    } catch (e: Exception) {
        // Catching Exception inside a suspend function also catches CancellationException, so a
        // cancelled load ends here as well.
        e.printStackTrace()
        
        // پایان لودینگ مرکزی با خطا
        setDetailRetryLoading(false)
        showDetailError(e)
    }
}
