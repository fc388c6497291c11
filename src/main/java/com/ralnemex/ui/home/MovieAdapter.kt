/*
 * Renders movie cards in a RecyclerView from a list that can only be replaced as a whole, using
 * one view type for every row. The companion's toPersianDigits is shared with the grid adapter in
 * this package, so changing it changes both. Binding follows the same steps as the grid cards:
 * strip a year from the title, show the rating and subtitle, compute the dubbed badge from three
 * sources, then load the poster with Glide and attach the click callback.
 */
package com.ralnemex.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.ralnemex.R
import com.ralnemex.data.model.DubbedStatusManager
import com.ralnemex.data.model.MovieItem

class MovieAdapter(
    private var movies: List<MovieItem>,
    private val onMovieClick: (MovieItem) -> Unit
) : RecyclerView.Adapter<MovieAdapter.MovieViewHolder>() {

    companion object {
        /**
         * Returned for every position by getItemViewType, so all rows share one holder type and
         * can be recycled into each other.
         */
        const val VIEW_TYPE_MOVIE = 101

        /**
         * Converts the value to a string and swaps each ASCII digit for the matching Persian digit
         * character, leaving all other characters as they are. Example: 2021 becomes "۲۰۲۱", and
         * "-5" keeps its minus sign. A null input returns an empty string.
         */
        fun toPersianDigits(number: Any?): String {
            val persianDigits = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
            val str = number?.toString() ?: return ""
            val sb = StringBuilder()
            for (char in str) {
                if (char in '0'..'9') {
                    // char - '0' yields 0 to 9 for the digits inside this range, which is used as
                    // the index into persianDigits.
                    sb.append(persianDigits[char - '0'])
                } else {
                    sb.append(char)
                }
            }
            return sb.toString()
        }
    }

    /**
     * Holds the given list reference and redraws everything; there is no append path here, unlike
     * BookmarksGridAdapter.
     */
    fun updateData(newMovies: List<MovieItem>) {
        movies = newMovies
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_movie_card, parent, false)
        return MovieViewHolder(view)
    }

    override fun onBindViewHolder(holder: MovieViewHolder, position: Int) {
        holder.bind(movies[position])
    }

    override fun getItemCount(): Int = movies.size

    override fun getItemViewType(position: Int): Int = VIEW_TYPE_MOVIE

    inner class MovieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivPoster: ImageView = itemView.findViewById(R.id.ivPoster)
        private val tvRating: TextView = itemView.findViewById(R.id.tvRating)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        private val tvSubMeta: TextView? = itemView.findViewById(R.id.tvSubMeta)
        private val layoutRatingBadge: View = itemView.findViewById(R.id.layoutRatingBadge)
        private val tvDubbedBadge: TextView = itemView.findViewById(R.id.tvDubbedBadge)
        private val tvYearBadge: TextView? = itemView.findViewById(R.id.tvYearBadge)

        /**
         * Title regexes accept years in the 13xx, 14xx, 19xx and 20xx ranges, but the subtitle
         * year below only looks for 19xx and 20xx. So "Film 1402" displays as "Film" and gets a
         * subtitle with only the type label.
         */
        fun bind(movie: MovieItem) {
            // Sanitize title by removing a leading or trailing year
            tvTitle.text = movie.title
                .replace(Regex("^\\s*(13\\d{2}|14\\d{2}|19\\d{2}|20\\d{2})\\s+"), "")
                .replace(Regex("\\s+(13\\d{2}|14\\d{2}|19\\d{2}|20\\d{2})\\s*$"), "")
                .trim()

            // Rating Badge
            if (movie.imdbRating != null && movie.imdbRating > 0) {
                layoutRatingBadge.visibility = View.VISIBLE
                // Uses the value's own toString, with no fixed decimal count, unlike the "%.1f"
                // format the grid adapter uses.
                tvRating.text = movie.imdbRating.toString()
            } else {
                layoutRatingBadge.visibility = View.GONE
            }

            tvYearBadge?.visibility = View.GONE

            // Subtitle Meta
            if (tvSubMeta != null) {
                // Prefers movie.year when it is above 1900; otherwise it searches the unstripped
                // title for a standalone 19xx or 20xx. The > 1900 check below also rejects a title
                // match of exactly 1900.
                val currentYear = movie.year?.takeIf { it > 1900 } ?: Regex("\\b(19\\d{2}|20\\d{2})\\b").find(movie.title)?.value?.toIntOrNull()
                val typeLabel = if (movie.isSeries) "سریال" else "سینمایی"
                if (currentYear != null && currentYear > 1900) {
                    val yearPersian = MovieAdapter.toPersianDigits(currentYear)
                    tvSubMeta.text = "$yearPersian • $typeLabel"
                    tvSubMeta.visibility = View.VISIBLE
                } else {
                    tvSubMeta.text = typeLabel
                    tvSubMeta.visibility = View.VISIBLE
                }
            }

            // Dubbed Badge visibility (item flag, dynamic manager, or genres)
            val isDubbed = movie.isDubbed || DubbedStatusManager.isDubbed(movie.id) || (movie.genres?.any { it.contains("دوبله", ignoreCase = true) } == true)
            // Any one source is enough. Because DubbedStatusManager is looked up on every bind, a
            // change to it only appears when the row is bound again.
            tvDubbedBadge.visibility = if (isDubbed) View.VISIBLE else View.GONE

            // Poster loading with a low-resolution thumbnail and cross-fade
            Glide.with(itemView.context)
                .load(movie.safePosterUrl ?: movie.posterUrl)
                .thumbnail(0.15f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade()) // Smooth cross fade transition
                .placeholder(R.color.card_dark)
                .error(R.color.card_dark)
                .into(ivPoster)

            // Re-registered on each bind so that a recycled holder reports the movie it currently
            // shows.
            itemView.setOnClickListener {
                onMovieClick(movie)
            }
        }
    }
}
