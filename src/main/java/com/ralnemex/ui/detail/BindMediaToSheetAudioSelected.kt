/*
 * Handles a tap on a movie audio track in the media sheet. It records the chosen index and track
 * in the shared Ref boxes and stores the track type on the activity. It then rebuilds the quality
 * list through bindMovieQualities using that track's qualities. The Ref boxes are shared with the
 * code that built this handler, so later handlers read the same selection.
 */
package com.ralnemex.ui.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.data.model.MovieDetails
import com.ralnemex.data.model.StructuredMovieAudio
import com.ralnemex.ui.detail.DetailActivity.Companion.bindMovieQualities

import kotlin.jvm.internal.Ref

@Suppress("ObjectPropertyName")
internal class BindMediaToSheetAudioSelected(
    private val selectedMovieAudioIdx: Ref.IntRef,
    private val audioList: List<StructuredMovieAudio>,
    private val activity: DetailActivity,
    private val selectedMovieAudio: Ref.ObjectRef<StructuredMovieAudio>,
    private val rvSheetItems: RecyclerView,
    private val isDownloadMode: Boolean,
    private val targetMovieId: Int,
    private val dialog: BottomSheetDialog,
    private val maxExpandedHeight: Int,
    private val initialPeekHeight: Int,
    private val sheetView: View,
    private val layoutSheetListContainer: View,
    private val details: MovieDetails,
) : Function1<Int, Unit> {
    override fun invoke(it: Int) {
        selectedMovieAudioIdx.element = it
        // The value passed in is a position in audioList. audioList[it] throws for any position
        // outside the list.
        val audio = audioList[it]
        activity.savedAudioTrackType = audio.type
        // This is set before bindMovieQualities runs because that call receives this same Ref, so
        // the new track must already be in it.
        selectedMovieAudio.element = audio

        bindMovieQualities(
            rvSheetItems = rvSheetItems,
            isDownloadMode = isDownloadMode,
            selectedMovieAudio = selectedMovieAudio,
            targetMovieId = targetMovieId,
            dialog = dialog,
            maxExpandedHeight = maxExpandedHeight,
            initialPeekHeight = initialPeekHeight,
            sheetView = sheetView,
            layoutSheetListContainer = layoutSheetListContainer,
            activity = activity,
            details = details,
            qualities = audio.qualities,
        )
    }
}
