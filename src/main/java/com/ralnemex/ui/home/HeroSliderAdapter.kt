/*
 * Supplies a looping carousel of movie backdrop images to a RecyclerView. With two or more items
 * the adapter reports a fixed large virtual count and maps each virtual position back to a real
 * item by modulo, so scrolling seems endless. Callers should scroll to getInitialPosition so there
 * is room to move both ways. Each bound page loads its image with Glide and passes clicks to the
 * supplied callback.
 */
package com.ralnemex.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.ralnemex.R
import com.ralnemex.data.model.MovieItem

class HeroSliderAdapter(
    private var items: List<MovieItem>,
    private val onMovieClick: (MovieItem) -> Unit
) : RecyclerView.Adapter<HeroSliderAdapter.HeroViewHolder>() {

    companion object {
        const val VIRTUAL_ITEM_COUNT = 10_000
    }

    fun updateData(newItems: List<MovieItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    fun isLoopingEnabled(): Boolean = items.size > 1

    fun getRealCount(): Int = items.size

    fun getRealPosition(adapterPosition: Int): Int {
        if (items.isEmpty()) return 0
        val size = items.size
        // The double modulo keeps the result within 0 until size even for negative positions: with
        // 3 items, position -1 gives ((-1 % 3) + 3) % 3 = 2.
        return ((adapterPosition % size) + size) % size
    }

    fun getItemAt(adapterPosition: Int): MovieItem? {
        if (items.isEmpty()) return null
        return items.getOrNull(getRealPosition(adapterPosition))
    }

    fun getInitialPosition(realIndex: Int = 0): Int {
        if (items.size <= 1) return 0
        val normalized = ((realIndex % items.size) + items.size) % items.size
        val center = VIRTUAL_ITEM_COUNT / 2
        // With 3 items, center 5000 minus 5000 % 3 (2) gives 4998, a multiple of 3, so realIndex 1
        // yields 4999, which maps back to real position 1.
        return center - (center % items.size) + normalized
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeroViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_slider_hero, parent, false)
        return HeroViewHolder(view)
    }

    override fun onBindViewHolder(holder: HeroViewHolder, position: Int) {
        if (items.isEmpty()) return
        holder.bind(items[getRealPosition(position)])
    }

    override fun getItemCount(): Int {
        // Zero or one item skips the virtual count, so a single slide does not loop.
        if (items.size <= 1) return items.size
        return VIRTUAL_ITEM_COUNT
    }

    inner class HeroViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivHeroBackdrop: ImageView = itemView.findViewById(R.id.ivHeroBackdrop)

        fun bind(movie: MovieItem) {
            // The first non-null URL wins, in the order safe backdrop, safe poster, raw backdrop,
            // raw poster.
            val backdropUrl = movie.getSafeBackdropUrl()
                ?: movie.getSafePosterUrl()
                ?: movie.backdropUrl
                ?: movie.posterUrl

            Glide.with(itemView.context)
                .load(backdropUrl)
                .placeholder(R.color.surface_dark)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(ivHeroBackdrop)

            // The listener is reset on every bind so a recycled view reports the movie it now
            // shows.
            itemView.setOnClickListener { onMovieClick(movie) }
        }
    }
}
