package com.ralnemex.ui.detail

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.R
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.StructuredAudioTrack
import com.ralnemex.data.model.StructuredSeason

class DetailActivity : AppCompatActivity() {

    /**
     * Shows one layout, chosen by the first non-empty source in this order: structured series,
     * structured movie, flat movie qualities, legacy seasons map. Otherwise it shows the empty
     * message. Each branch sets every section's visibility itself, so a rebind never keeps state
     * from an earlier layout.
     */
    private fun bindMediaToSheet(
        loadingView: View,
        emptyMessage: TextView,
        seasonsRecycler: RecyclerView,
        itemsRecycler: RecyclerView,
        seasonsSection: View,
        qualitySection: View,
        episodesHeader: View,
        audioSection: View,
        audioPill: SegmentedSlidingPillView,
        audioTabs: LinearLayout,
        useJwPlayerMenuCard: Boolean,
        accentColor: Int,
        headerIcon: ImageView,
        headerTitle: TextView,
        dialog: BottomSheetDialog,
        sheetHeight: Int,
        peekHeight: Int,
        footerContainer: View,
        footerShadow: View,
        qualityPill: SegmentedSlidingPillView,
        qualityTabs: LinearLayout,
        selectorDivider: View?,
        onSelectorsUpdated: () -> Unit,
        episodesEmptyText: TextView,
        details: MovieDetails
    ) {
        when {
            !details.structuredSeries.isNullOrEmpty() -> {
                updateHeaderTitle(this, useJwPlayerMenuCard, headerIcon, headerTitle, details.title, true)
                loadingView.visibility = View.GONE
                emptyMessage.visibility = View.GONE
                setupSheetScrolling(dialog, sheetHeight, peekHeight, footerContainer, footerShadow, itemsRecycler, true)

                seasonsRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
                itemsRecycler.layoutManager = LinearLayoutManager(this)

                val seasons = details.structuredSeries
                // This branch only runs when structuredSeries has at least one season, so the
                // range 0..size-1 is valid. A saved index past the end is clamped to the last
                // season; for example, a saved 5 with 3 seasons selects index 2.
                val selectedSeasonIndex = savedSeasonIndex.coerceIn(0, seasons.size - 1)
                // This is a var because the season click handler replaces it. The initial
                // updateSheetUI call below uses the value clamped here.
                var selectedSeason = seasons[selectedSeasonIndex]
                if (seasons.isNotEmpty()) {
                    seasonsSection.visibility = View.VISIBLE
                    // A click stores the index in savedSeasonIndex, so rebinding this sheet
                    // reopens the same season.
                    seasonsRecycler.adapter = StructuredSeasonAdapter(
                        seasons = seasons,
                        selectedIndex = selectedSeasonIndex,
                        onSeasonClicked = { index ->
                            savedSeasonIndex = index
                            selectedSeason = seasons[index]
                            updateSheetUI(
                                selectedSeason,
                                audioSection,
                                audioPill,
                                audioTabs,
                                qualitySection,
                                qualityPill,
                                qualityTabs,
                                selectorDivider,
                                episodesHeader,
                                itemsRecycler,
                                this,
                                onSelectorsUpdated,
                                useJwPlayerMenuCard,
                                episodesEmptyText,
                                accentColor,
                                dialog,
                                details
                            )
                        }
                    )
                } else {
                    seasonsSection.visibility = View.GONE
                }

                // Renders the selected season right away. Before any click, the audio, quality and
                // episode views match the highlighted season.
                updateSheetUI(
                    selectedSeason,
                    audioSection,
                    audioPill,
                    audioTabs,
                    qualitySection,
                    qualityPill,
                    qualityTabs,
                    selectorDivider,
                    episodesHeader,
                    itemsRecycler,
                    this,
                    onSelectorsUpdated,
                    useJwPlayerMenuCard,
                    episodesEmptyText,
                    accentColor,
                    dialog,
                    details
                )
            }

            !details.structuredMovie.isNullOrEmpty() -> {
                updateHeaderTitle(this, useJwPlayerMenuCard, headerIcon, headerTitle, details.title, false)
                seasonsSection.visibility = View.GONE
                qualitySection.visibility = View.GONE
                episodesHeader.visibility = View.GONE
                emptyMessage.visibility = View.GONE
                loadingView.visibility = View.GONE
                itemsRecycler.layoutManager = LinearLayoutManager(this)

                val tracks = details.structuredMovie
                // Fall back to the first track when the saved type isn't available
                val selectedTrackIndex = tracks.indexOfFirst { it.type.equals(savedAudioTrackType, ignoreCase = true) }
                    .takeIf { it >= 0 } ?: 0
                // The branch condition guarantees a non-empty list, so index 0 always exists.
                var selectedTrack = tracks[selectedTrackIndex]
                // Only an empty preference is filled in. When the saved type is missing and the
                // fallback is used, the saved type stays, so a later title or season that has it
                // selects it again.
                if (savedAudioTrackType == null) {
                    savedAudioTrackType = selectedTrack.type
                }

                if (tracks.isNotEmpty()) {
                    val audioItems = tracks.map {
                        val typeLower = it.type.lowercase()
                        // Dub is tested before sub. A track that matches both keywords gets the
                        // dub colour, background, icon and default label.
                        val isDub = typeLower.contains("dub") || (it.label?.contains("دوبله") == true)
                        val isSub = typeLower.contains("sub") || (it.label?.contains("زیرنویس") == true)
                        val colorInt = when {
                            isDub -> 0xFFFF3B5C.toInt()
                            isSub -> 0xFF10B981.toInt()
                            else -> 0xFF3B82F6.toInt()
                        }
                        val bgRes = when {
                            isDub -> R.drawable.bg_segmented_tab_dub
                            isSub -> R.drawable.bg_segmented_tab_sub
                            else -> R.drawable.bg_segmented_tab_original
                        }
                        val iconRes = when {
                            isDub -> R.drawable.ic_solar_microphone
                            isSub -> R.drawable.ic_solar_subtitles
                            else -> R.drawable.ic_solar_audio
                        }
                        // The track's own label wins. The default text depends only on the dub/sub
                        // classification.
                        SegmentedRadioItem(it.label ?: (if (isDub) "دوبله فارسی" else if (isSub) "زیرنویس" else "زبان اصلی"), iconRes, bgRes, colorInt, it)
                    }
                    // Choosing another track saves its type and rebuilds the quality list from
                    // that track's qualities only.
                    setupSlidingSegmentedRadio(audioSection, audioPill, audioTabs, audioItems, selectedTrackIndex) { index ->
                        selectedTrack = tracks[index]
                        savedAudioTrackType = selectedTrack.type
                        bindMovieQualities(
                            itemsRecycler,
                            useJwPlayerMenuCard,
                            selectedTrack,
                            accentColor,
                            dialog,
                            sheetHeight,
                            peekHeight,
                            footerContainer,
                            footerShadow,
                            this,
                            details,
                            selectedTrack.qualities
                        )
                    }
                } else {
                    audioSection.visibility = View.GONE
                    audioPill.reset()
                    audioTabs.removeAllViews()
                }

                // First render for the initially selected track. The radio callback repeats this
                // call only when the selection changes.
                bindMovieQualities(
                    itemsRecycler,
                    useJwPlayerMenuCard,
                    selectedTrack,
                    accentColor,
                    dialog,
                    sheetHeight,
                    peekHeight,
                    footerContainer,
                    footerShadow,
                    this,
                    details,
                    selectedTrack.qualities
                )
            }

            !details.movieQualities.isNullOrEmpty() -> {
                updateHeaderTitle(this, useJwPlayerMenuCard, headerIcon, headerTitle, details.title, false)
                seasonsSection.visibility = View.GONE
                audioSection.visibility = View.GONE
                qualitySection.visibility = View.GONE
                episodesHeader.visibility = View.GONE
                emptyMessage.visibility = View.GONE
                loadingView.visibility = View.GONE
                // Sheet scrolling is enabled only for more than 3 qualities. For example, 4
                // qualities scroll and 3 do not.
                setupSheetScrolling(dialog, sheetHeight, peekHeight, footerContainer, footerShadow, itemsRecycler, details.movieQualities.size > 3)
                itemsRecycler.layoutManager = LinearLayoutManager(this)
                itemsRecycler.adapter = MovieQualityAdapter(
                    items = details.movieQualities,
                    useJwPlayerMenuCard = useJwPlayerMenuCard,
                    accentColor = accentColor,
                    onItemClick = { quality -> openFormattedMovieStream(useJwPlayerMenuCard, details, quality, dialog) }
                )
            }

            !details.seriesSeasons.isNullOrEmpty() -> {
                updateHeaderTitle(this, useJwPlayerMenuCard, headerIcon, headerTitle, details.title, true)
                seasonsSection.visibility = View.VISIBLE
                audioSection.visibility = View.GONE
                qualitySection.visibility = View.GONE
                episodesHeader.visibility = View.GONE
                emptyMessage.visibility = View.GONE
                loadingView.visibility = View.GONE
                setupSheetScrolling(dialog, sheetHeight, peekHeight, footerContainer, footerShadow, itemsRecycler, true)

                // Seasons appear in the map's iteration order. The click index maps back into this
                // same list.
                val seasons = details.seriesSeasons.values.toList()
                seasonsRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
                itemsRecycler.layoutManager = LinearLayoutManager(this)
                seasonsRecycler.adapter = SeasonAdapter(
                    items = seasons,
                    onSeasonClick = { index ->
                        val selectedSeason = seasons[index]
                        bindSheetEpisodes(
                            itemsRecycler,
                            useJwPlayerMenuCard,
                            accentColor,
                            this,
                            details,
                            dialog,
                            parseSeasonNumber(selectedSeason.label) ?: 1,
                            selectedSeason.episodes
                        )
                    }
                )

                // The first season's episodes are bound without a click, so the list is filled
                // when the sheet opens.
                seasons.firstOrNull()?.let {
                    bindSheetEpisodes(
                        itemsRecycler,
                        useJwPlayerMenuCard,
                        accentColor,
                        this,
                        details,
                        dialog,
                        parseSeasonNumber(it.label) ?: 1,
                        it.episodes
                    )
                }
            }

            else -> {
                // None of the supported sources has data. Every section is hidden and only the
                // empty message is shown.
                loadingView.visibility = View.GONE
                seasonsSection.visibility = View.GONE
                audioSection.visibility = View.GONE
                qualitySection.visibility = View.GONE
                episodesHeader.visibility = View.GONE
                emptyMessage.visibility = View.VISIBLE
            }
        }
    }

    /**
     * These selections live on the activity and outlive each sheet bind. The audio type is shared
     * by the movie and series paths, so a choice made in one preselects in the other.
     */
    private var savedSeasonIndex: Int = 0
    private var savedAudioTrackType: String? = null
    private var savedQualityResolution: String? = null

    private fun updateSheetUI(
        season: StructuredSeason,
        audioSection: View,
        audioPill: SegmentedSlidingPillView,
        audioTabs: LinearLayout,
        qualitySection: View,
        qualityPill: SegmentedSlidingPillView,
        qualityTabs: LinearLayout,
        selectorDivider: View?,
        episodesHeader: View,
        itemsRecycler: RecyclerView,
        activity: DetailActivity,
        onSelectorsUpdated: () -> Unit,
        useJwPlayerMenuCard: Boolean,
        episodesEmptyText: TextView,
        accentColor: Int,
        dialog: BottomSheetDialog,
        details: MovieDetails
    ) {
        val tracks = season.audioTracks
        // A season with no audio tracks clears both selectors and the list, then returns.
        // onSelectorsUpdated is not called on this path.
        if (tracks.isNullOrEmpty()) {
            // No audio tracks: hide the selectors and clear the list
            audioSection.visibility = View.GONE
            audioPill.reset()
            audioTabs.removeAllViews()

            qualitySection.visibility = View.GONE
            qualityPill.reset()
            qualityTabs.removeAllViews()

            selectorDivider?.visibility = View.GONE
            episodesHeader.visibility = View.GONE
            itemsRecycler.adapter = null
            return
        }

        // Same rule as the movie path: a case-insensitive match on the saved type, otherwise the
        // first track. For example, with a saved "dub" and tracks [original, DUB], index 1 is
        // chosen.
        val selectedTrackIndex = tracks.indexOfFirst { it.type.equals(savedAudioTrackType, ignoreCase = true) }
            .takeIf { it >= 0 } ?: 0
        var selectedTrack = tracks[selectedTrackIndex]
        // Filled only when empty, so a fallback to the first track does not overwrite a preference
        // that another season can still satisfy.
        if (savedAudioTrackType == null) {
            savedAudioTrackType = selectedTrack.type
        }

        if (tracks.isNotEmpty()) {
            val audioItems = tracks.map {
                val typeLower = it.type.lowercase()
                val isDub = typeLower.contains("dub") || (it.label?.contains("دوبله") == true)
                val isSub = typeLower.contains("sub") || (it.label?.contains("زیرنویس") == true)
                
                val colorInt = when {
                    isDub -> 0xFFFF3B5C.toInt() // Rose
                    isSub -> 0xFF10B981.toInt() // Green
                    else -> 0xFF3B82F6.toInt() // Blue
                }

                val bgRes = when {
                    isDub -> R.drawable.bg_segmented_tab_dub
                    isSub -> R.drawable.bg_segmented_tab_sub
                    else -> R.drawable.bg_segmented_tab_original
                }

                val iconRes = when {
                    isDub -> R.drawable.ic_solar_microphone
                    isSub -> R.drawable.ic_solar_subtitles
                    else -> R.drawable.ic_solar_audio
                }

                SegmentedRadioItem(it.label ?: (if (isDub) "دوبله فارسی" else if (isSub) "زیرنویس" else "زبان اصلی"), iconRes, bgRes, colorInt, it)
            }
            // A track change keeps the current season and re-derives resolutions from the new
            // track's episodes. The saved resolution is reused if that track has it.
            setupSlidingSegmentedRadio(audioSection, audioPill, audioTabs, audioItems, selectedTrackIndex) { index ->
                selectedTrack = tracks[index]
                savedAudioTrackType = selectedTrack.type
                updateQualitiesAndEpisodes(
                    season,
                    selectedTrack,
                    activity,
                    qualitySection,
                    qualityPill,
                    qualityTabs,
                    onSelectorsUpdated,
                    useJwPlayerMenuCard,
                    episodesHeader,
                    episodesEmptyText,
                    itemsRecycler,
                    accentColor,
                    dialog,
                    details
                )
            }
        } else {
            audioSection.visibility = View.GONE
            audioPill.reset()
            audioTabs.removeAllViews()
        }
        // Called here after the audio selector changes and again after the quality selector
        // changes. The callback runs twice per update.
        onSelectorsUpdated()

        updateQualitiesAndEpisodes(
            season,
            selectedTrack,
            activity,
            qualitySection,
            qualityPill,
            qualityTabs,
            onSelectorsUpdated,
            useJwPlayerMenuCard,
            episodesHeader,
            episodesEmptyText,
            itemsRecycler,
            accentColor,
            dialog,
            details
        )
    }

    private fun updateQualitiesAndEpisodes(
        season: StructuredSeason,
        audioTrack: StructuredAudioTrack,
        activity: DetailActivity,
        qualitySection: View,
        qualityPill: SegmentedSlidingPillView,
        qualityTabs: LinearLayout,
        onSelectorsUpdated: () -> Unit,
        useJwPlayerMenuCard: Boolean,
        episodesHeader: View,
        episodesEmptyText: TextView,
        itemsRecycler: RecyclerView,
        accentColor: Int,
        dialog: BottomSheetDialog,
        details: MovieDetails
    ) {
        val seasonNumber = season.seasonNumber
        val episodes = audioTrack.episodes
        // Normalise each quality's resolution in place and collect the distinct ones, highest first
        val resolutions = episodes
            .flatMap { episode ->
                episode.qualities.map { quality ->
                    val resolution = sanitizeResolution(quality)
                    // The normalised value is written back into the model. Later reads of
                    // quality.resolution then see the same string shown on the quality tab.
                    quality.resolution = resolution
                    resolution
                }
            }
            .distinct()
            .sortedByDescending { resolutionRank(it) }
        
        // With no saved match, index 0 is used, which is the highest-ranked resolution.
        val selectedResIndex = resolutions.indexOfFirst { it.equals(savedQualityResolution, ignoreCase = true) }
            .takeIf { it >= 0 } ?: 0
        // The list is empty when the track's episodes carry no qualities. selectedRes is then null
        // and is passed to renderEpisodesList as is.
        var selectedRes = resolutions.getOrNull(selectedResIndex)
        // Only an empty preference is set, and only from a real resolution. A fallback never
        // replaces a saved resolution that this track lacks.
        if (savedQualityResolution == null && selectedRes != null) {
            savedQualityResolution = selectedRes
        }

        if (resolutions.isNotEmpty()) {
            val resItems = resolutions.map { res ->
                val (colorInt, bgRes) = resolveResolutionAccentAndTabBg(res)
                SegmentedRadioItem(res, null, bgRes, colorInt, res)
            }
            // Choosing a resolution saves it and re-renders the same episodes for that resolution.
            // The audio track and season stay unchanged.
            setupSlidingSegmentedRadio(qualitySection, qualityPill, qualityTabs, resItems, selectedResIndex) { index ->
                selectedRes = resolutions[index]
                savedQualityResolution = selectedRes
                renderEpisodesList(
                    useJwPlayerMenuCard,
                    episodes,
                    episodesHeader,
                    episodesEmptyText,
                    itemsRecycler,
                    seasonNumber,
                    audioTrack,
                    selectedRes,
                    accentColor,
                    activity,
                    dialog,
                    details
                )
            }
        } else {
            qualitySection.visibility = View.GONE
            qualityPill.reset()
            qualityTabs.removeAllViews()
        }

        // Runs after the quality selector is shown or hidden, so the callback sees its final
        // visibility.
        onSelectorsUpdated()

        // Initial episode render for the chosen track and resolution. The radio callback repeats
        // it only on a change.
        renderEpisodesList(
            useJwPlayerMenuCard,
            episodes,
            episodesHeader,
            episodesEmptyText,
            itemsRecycler,
            seasonNumber,
            audioTrack,
            selectedRes,
            accentColor,
            activity,
            dialog,
            details
        )
    }

    /**
     * A resolution with no extractable number ranks 0 and sorts last.
     */
    private fun resolutionRank(resolution: String): Int = extractResolutionNumber(resolution) ?: 0
}
