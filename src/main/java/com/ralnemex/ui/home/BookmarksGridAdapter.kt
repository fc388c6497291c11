/*
 * Shows a list of movie items as grid cards and lets callers either swap the whole list or append
 * a page of items. Each bind fills a card from one MovieItem: the title with a leading or trailing
 * year stripped, an optional rating badge, a year-and-type subtitle rendered with
 * MovieAdapter.toPersianDigits, a dubbed badge, and a Glide-loaded poster. Whether the dubbed
 * badge shows also depends on the shared DubbedStatusManager lookup by item id, so its result can
 * change between binds of the same item.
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

class BookmarksGridAdapter(
    private var items: List<MovieItem>,
    private val onItemClick: (MovieItem) -> Unit
) : RecyclerView.Adapter<BookmarksGridAdapter.ViewHolder>() {

    /**
     * Replaces the held list reference and redraws every row, so no item animations run. Use
     * addItems instead when only appending.
     */
    fun updateData(newItems: List<MovieItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    /**
     * Appends only items whose id is not already held, and notifies just the new range so existing
     * rows keep their state. Example: held ids [1, 2], newItems ids [2, 3] gives startPos 2, only
     * id 3 is appended, and notifyItemRangeInserted(2, 1) fires. If every new id is already
     * present, nothing changes and no notification is sent. Ids are checked only against the list
     * already held, not within newItems itself.
     */
    fun addItems(newItems: List<MovieItem>) {
        val startPos = items.size
        val updatedList = items.toMutableList()
        val existingIds = updatedList.map { it.id }.toSet()
        val uniqueItems = newItems.filter { it.id !in existingIds }
        if (uniqueItems.isNotEmpty()) {
            updatedList.addAll(uniqueItems)
            items = updatedList
            notifyItemRangeInserted(startPos, uniqueItems.size)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_grid_card, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivPoster: ImageView = itemView.findViewById(R.id.ivPoster)
        private val tvRating: TextView = itemView.findViewById(R.id.tvRating)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        /**
         * Nullable because findViewById returns null when the inflated layout has no view with
         * this id; tvYearBadge below works the same way.
         */
        private val tvSubMeta: TextView? = itemView.findViewById(R.id.tvSubMeta)
        private val layoutRatingBadge: View = itemView.findViewById(R.id.layoutRatingBadge)
        private val tvDubbedBadge: TextView = itemView.findViewById(R.id.tvDubbedBadge)
        private val tvYearBadge: TextView? = itemView.findViewById(R.id.tvYearBadge)

        /**
         * The two title regexes remove one four-digit year in the 13xx, 14xx, 19xx or 20xx range
         * at the start or the end. For example, "Inception 2010" and "2010 Inception" both become
         * "Inception", while a year in the middle stays. A title that is only "2010" stays too,
         * because each pattern needs whitespace between the year and the remaining text.
         */
        fun bind(movie: MovieItem) {
            // Title formatting
            tvTitle.text = movie.title
                .replace(Regex("^\\s*(13\\d{2}|14\\d{2}|19\\d{2}|20\\d{2})\\s+"), "")
                .replace(Regex("\\s+(13\\d{2}|14\\d{2}|19\\d{2}|20\\d{2})\\s*$"), "")
                .trim()

            // IMDB Rating
            if (movie.imdbRating != null && movie.imdbRating > 0) {
                layoutRatingBadge.visibility = View.VISIBLE
                // Shows exactly one decimal place, so a rating of 8 is shown as "8.0".
                tvRating.text = String.format("%.1f", movie.imdbRating)
            } else {
                layoutRatingBadge.visibility = View.GONE
            }

            // The year badge is always hidden, because the year appears in the subtitle instead.
            tvYearBadge?.visibility = View.GONE

            // Subtitle Meta
            if (tvSubMeta != null) {
                // Uses movie.year when it is above 1900; otherwise it takes the first standalone
                // 19xx or 20xx in the raw, unstripped title. Example: year null and title "Dune
                // 2021" gives 2021, so the subtitle reads the Persian digits of 2021, a bullet,
                // then the film label. A title year of 1900 matches the regex but fails the > 1900
                // check below, so only the type label is shown.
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

            // Dubbed Badge
            val isDubbedCategory = movie.isDubbed || DubbedStatusManager.isDubbed(movie.id) || (movie.genres?.any { it.contains("دوبله", ignoreCase = true) } == true)
            // The badge shows if any of three sources says dubbed: the item's own flag, the shared
            // manager keyed by id, or a genre that contains the fixed marker string.
            tvDubbedBadge.visibility = if (isDubbedCategory) View.VISIBLE else View.GONE
            
            // Movie Poster
            Glide.with(itemView.context)
                .load(movie.safePosterUrl ?: movie.posterUrl)
                .thumbnail(0.15f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .placeholder(R.color.card_dark)
                .error(R.color.card_dark)
                .into(ivPoster)

            // Set again on every bind because holders are recycled; the lambda has to capture the
            // movie bound now, not the earlier one.
            itemView.setOnClickListener {
                onItemClick(movie)
            }
        }
    }
}
