/*
 * Handles a season tap in the series sheet. It works out the season number and rebuilds the
 * episode list through bindSheetEpisodes with that season's episodes.
 */
package com.ralnemex.ui.detail

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.SeasonItem
import com.ralnemex.ui.detail.DetailActivity.Companion.bindSheetEpisodes

import kotlin.ranges.coerceAtLeast

@Suppress("ObjectPropertyName")
internal class BindMediaToSheetSeasonItemSelected(
    private val seasonsList: List<SeasonItem>,
    private val activity: DetailActivity,
    private val rvSheetItems: RecyclerView,
    private val isDownloadMode: Boolean,
    private val targetMovieId: Int,
    private val details: MovieDetails,
    private val dialog: BottomSheetDialog,
) : Function1<SeasonItem, Unit> {
    override fun invoke(selectedSeason: SeasonItem) {
        // This is the one-based position in seasonsList. indexOf gives -1 for a season not in the
        // list, and -1 + 1 = 0 is raised to 1. For example, the third entry gives 2 + 1 = 3.
        val fallbackSeasonNum = (seasonsList.indexOf(selectedSeason) + 1).coerceAtLeast(1)
        // A number parsed from the label wins. The list position is used only when
        // parseSeasonNumber returns null.
        val realSeasonNum = activity.parseSeasonNumber(selectedSeason.label) ?: fallbackSeasonNum

        bindSheetEpisodes(
            rvSheetItems = rvSheetItems,
            isDownloadMode = isDownloadMode,
            targetMovieId = targetMovieId,
            activity = activity,
            details = details,
            dialog = dialog,
            seasonNum = realSeasonNum,
            episodes = selectedSeason.episodes,
        )
    }
}
