/*
 * Shows search results as grid cards, one MovieItem per card, and reports taps through
 * onMovieClick. onCreateViewHolder inflates a card, and onBindViewHolder passes the item at that
 * position to SearchViewHolder.bind, which fills in the title, the rating, the year and type
 * label, the dubbed badge and the poster. The adapter and its holders share the movies list.
 * updateData replaces that list outright, while addData appends only the items whose id is new.
 */
package com.ralnemex.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.ralnemex.R
import com.ralnemex.data.model.DubbedStatusManager
import com.ralnemex.data.model.MovieItem
import com.ralnemex.ui.home.MovieAdapter

class SearchGridAdapter(
    private var movies: List<MovieItem>,
    private val onMovieClick: (MovieItem) -> Unit
) : RecyclerView.Adapter<SearchGridAdapter.SearchViewHolder>() {

    /**
     * Views are looked up once per inflated card, but bind runs again each time the card is
     * reused, so every branch below sets visibility explicitly to clear state left by the previous
     * item.
     */
    inner class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivPoster: ImageView = itemView.findViewById(R.id.ivPoster)
        private val tvRating: TextView = itemView.findViewById(R.id.tvRating)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        /**
         * tvSubMeta and tvYearBadge are nullable, so a card layout without them still binds; their
         * steps are skipped when the views are absent.
         */
        private val tvSubMeta: TextView? = itemView.findViewById(R.id.tvSubMeta)
        private val layoutRatingBadge: View = itemView.findViewById(R.id.layoutRatingBadge)
        private val tvDubbedBadge: TextView = itemView.findViewById(R.id.tvDubbedBadge)
        private val tvYearBadge: TextView? = itemView.findViewById(R.id.tvYearBadge)

        fun bind(movie: MovieItem) {
            // Strips one leading and one trailing whitespace-separated four-digit number starting
            // with 13, 14, 19 or 20. For example, "2019 Joker" and "Joker 2019" both become
            // "Joker", while a number inside the title stays.
            val prefixRegex = Regex("^\\s*(13\\d{2}|14\\d{2}|19\\d{2}|20\\d{2})\\s+")
            val suffixRegex = Regex("\\s+(13\\d{2}|14\\d{2}|19\\d{2}|20\\d{2})\\s*$")
            val cleanTitle = movie.title.replace(prefixRegex, "").replace(suffixRegex, "").trim()
            tvTitle.text = cleanTitle

            // The badge appears only for a positive rating; a null rating or 0.0 hides it.
            if (movie.imdbRating != null && movie.imdbRating > 0.0) {
                layoutRatingBadge.visibility = View.VISIBLE
                tvRating.text = movie.imdbRating.toString()
            } else {
                layoutRatingBadge.visibility = View.GONE
            }

            tvYearBadge?.visibility = View.GONE

            // Sub-meta (Year & Type) under title
            tvSubMeta?.let { label ->
                // Years up to 1900 are ignored in favour of a year found in the title
                val year = movie.year?.takeIf { it > 1900 }
                    ?: Regex("\\b(19\\d{2}|20\\d{2})\\b").find(movie.title)?.value?.toIntOrNull()
                val typeStr = if (movie.isSeries) "سریال" else "سینمایی"
                
                // The title fallback can return 1900, which this check drops. With a year, for
                // example movie.year null and title "Heat 1995", the label reads 1995 in Persian
                // digits followed by the type; without a year it shows only the type, so the label
                // is always visible.
                if (year != null && year > 1900) {
                    label.text = "${MovieAdapter.toPersianDigits(year)} • $typeStr"
                    label.visibility = View.VISIBLE
                } else {
                    label.text = typeStr
                    label.visibility = View.VISIBLE
                }
            }

            // The item counts as dubbed if its own flag, DubbedStatusManager's record for this id,
            // or any genre name containing the marker word (ignoring case) says so.
            val isDubbedContent = movie.isDubbed || 
                                  DubbedStatusManager.isDubbed(movie.id) ||
                                  movie.genres?.any { it.contains("دوبله", true) } == true
            tvDubbedBadge.visibility = if (isDubbedContent) View.VISIBLE else View.GONE

            // Load Poster
            val imageUrl = movie.safePosterUrl ?: movie.safeBackdropUrl ?: movie.posterUrl ?: movie.backdropUrl
            // The URL is tried as safePosterUrl, then safeBackdropUrl, posterUrl and backdropUrl;
            // while loading or on failure the card shows the card_dark colour.
            Glide.with(itemView.context)
                .load(imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.color.card_dark)
                .error(R.color.card_dark)
                .into(ivPoster)

            // The listener is reassigned on every bind, so a tap reports the item now shown rather
            // than the one the recycled view held before.
            itemView.setOnClickListener { onMovieClick(movie) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_grid_card, parent, false)
        return SearchViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        holder.bind(movies[position])
    }

    override fun getItemCount(): Int = movies.size

    /**
     * Replaces the list reference and redraws every item, with no diffing.
     */
    fun updateData(newMovies: List<MovieItem>) {
        movies = newMovies
        notifyDataSetChanged()
    }

    /**
     * Appends only items whose id is not already held. For example, held ids {1,2} plus [2,3]
     * appends 3 and notifies one insertion at position 2. If nothing is new, the list and the
     * views stay unchanged.
     */
    fun addData(moreMovies: List<MovieItem>) {
        val size = movies.size
        val combinedMovies = movies.toMutableList()
        val existingIds = combinedMovies.map { it.id }.toSet()
        val filteredNewMovies = moreMovies.filter { !existingIds.contains(it.id) }
        if (filteredNewMovies.isNotEmpty()) {
            combinedMovies.addAll(filteredNewMovies)
            movies = combinedMovies
            notifyItemRangeInserted(size, filteredNewMovies.size)
        }
    }
}
