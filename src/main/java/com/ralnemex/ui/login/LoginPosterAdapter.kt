/*
 * Feeds a looping poster carousel. With more than one movie it reports a fixed virtual item count
 * and maps each adapter position back to a real movie by modulo, so the list seems endless.
 * Callers should start the pager at getInitialPosition so there is room to scroll both ways.
 * updateData swaps the whole list and rebinds every item.
 */
package com.ralnemex.ui.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.ralnemex.R
import com.ralnemex.data.model.MovieItem

class LoginPosterAdapter(
    private var movies: List<MovieItem> = emptyList(),
    private val onItemClick: ((MovieItem) -> Unit)? = null
) : RecyclerView.Adapter<LoginPosterAdapter.PosterViewHolder>() {

    companion object {
        /**
         * Virtual size used only when looping; the starting position sits near its middle.
         */
        const val VIRTUAL_ITEM_COUNT = 10_000
    }

    fun updateData(newMovies: List<MovieItem>) {
        movies = newMovies
        notifyDataSetChanged()
    }

    fun isLoopingEnabled(): Boolean = movies.size > 1

    fun getRealCount(): Int = movies.size

    fun getRealPosition(adapterPosition: Int): Int {
        if (movies.isEmpty()) return 0
        // Double modulo keeps negative input in range: with 3 movies, -1 gives ((-1 % 3) + 3) % 3
        // = 2.
        return ((adapterPosition % movies.size) + movies.size) % movies.size
    }

    fun getItem(position: Int): MovieItem? {
        if (movies.isEmpty()) return null
        val realPosition = getRealPosition(position)
        return movies.getOrNull(realPosition)
    }

    fun getInitialPosition(realIndex: Int = 0): Int {
        // Zero or one movie means no looping, so position 0 is the start.
        if (movies.size <= 1) return 0
        val normalizedIndex = ((realIndex % movies.size) + movies.size) % movies.size
        val midpoint = VIRTUAL_ITEM_COUNT / 2
        // Rounds the midpoint down to a multiple of the list size so the result maps back to
        // realIndex: with 3 movies 5000 becomes 4998, and realIndex 1 gives 4999, whose real
        // position is 1.
        val midpointAlignedToRealSet = midpoint - (midpoint % movies.size)
        return midpointAlignedToRealSet + normalizedIndex
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PosterViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_login_poster, parent, false)
        return PosterViewHolder(view)
    }

    override fun onBindViewHolder(holder: PosterViewHolder, position: Int) {
        // Guards the modulo and the list lookup against an empty list.
        if (movies.isEmpty()) return
        val realPosition = getRealPosition(position)
        val movie = movies[realPosition]
        holder.bind(movie)
    }

    /**
     * A single movie is shown once, without virtual repeats.
     */
    override fun getItemCount(): Int = if (movies.size <= 1) movies.size else VIRTUAL_ITEM_COUNT

    inner class PosterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivPoster: ImageView = itemView.findViewById(R.id.ivPoster)
        private val tvMovieTitle: TextView = itemView.findViewById(R.id.tvMovieTitle)
        private val tvMovieYear: TextView = itemView.findViewById(R.id.tvMovieYear)

        fun bind(movie: MovieItem) {
            tvMovieTitle.text = movie.title

            // A null or non-positive year or rating is dropped; trim removes the leading space
            // when only the rating is present.
            val yearStr = if ((movie.year ?: 0) > 0) movie.year.toString() else ""
            val ratingStr = if ((movie.imdbRating ?: 0.0) > 0) " ★ ${movie.imdbRating}" else ""
            tvMovieYear.text = "$yearStr$ratingStr".trim()

            val posterUrl = movie.posterUrl ?: movie.backdropUrl
            // The fallback picture alternates with position parity and serves both while loading
            // and when the load fails.
            val fallbackImage = if (bindingAdapterPosition % 2 == 0) {
                R.drawable.sample_poster_1
            } else {
                R.drawable.sample_poster_2
            }

            Glide.with(itemView.context)
                .load(posterUrl)
                .placeholder(fallbackImage)
                .error(fallbackImage)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(ivPoster)

            // The listener is reset on every bind so a recycled view reports the movie it now
            // shows.
            itemView.setOnClickListener {
                onItemClick?.invoke(movie)
            }
        }
    }
}
