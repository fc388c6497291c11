/*
 * Shows the home screen as a vertical list of sections, where each row has its own horizontal
 * RecyclerView of either movie cards or capsules. The section type picks the row kind, and each
 * kind has its own ViewHolder and its own shared view pool. Horizontal scroll offsets are kept in
 * scrollStates, keyed by section id rather than position. They are saved when a row's scroll
 * settles and when the row is recycled, then restored on the next bind. The scroll and click
 * callbacks passed to the constructor are forwarded from the inner rows unchanged.
 */
package com.ralnemex.ui.home

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralnemex.R
import com.ralnemex.data.model.CapsuleItem
import com.ralnemex.data.model.HomeSectionItem
import com.ralnemex.data.model.MovieItem

/**
 * Адаптер секций главной страницы.
 * Секция фильмов: заголовок, кнопка 'Все' и горизонтальный список фильмов/сериалов.
 * Секция капсул (жанры/страны): заголовок и горизонтальный список капсул.
 * Сохраняет состояние горизонтальных скроллов при вертикальном скролле родительского списка.
 */
class SectionAdapter(
    sections: List<HomeSectionItem>,
    private val onMovieClick: (MovieItem) -> Unit,
    private val onViewAllClick: (HomeSectionItem) -> Unit,
    private val onCapsuleClick: ((CapsuleItem) -> Unit)? = null,
    private val onCapsuleMoreClick: ((HomeSectionItem) -> Unit)? = null,
    private val onHorizontalScroll: (() -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the constructor list exactly as given, since only updateSections drops empty sections.
     * Every position-based lookup in this class indexes this list.
     */
    private var sections: List<HomeSectionItem> = sections
    /**
     * All movie rows share one pool, so item views scrolled out of one row can be reused by
     * another.
     */
    private val movieViewPool = RecyclerView.RecycledViewPool()
    /**
     * Capsule rows use a separate pool, so holders from the two kinds of inner adapter never land
     * in the same pool.
     */
    private val capsuleViewPool = RecyclerView.RecycledViewPool()

    // Хранилище состояний скроллинга для каждого HorizontalRecyclerView (по ID секции)
    private val scrollStates = HashMap<Int, Parcelable>()

    /**
     * These are the values returned by getItemViewType and checked in onCreateViewHolder.
     */
    companion object {
        const val VIEW_TYPE_MOVIES = 1
        const val VIEW_TYPE_CAPSULES = 2
    }

    /**
     * A section is kept when it has at least one movie, or a non-null non-empty capsule list. For
     * example, items empty with capsules null is dropped, and items empty with capsules of size 3
     * is kept. The full refresh rebinds every visible row, and each bind then restores that row's
     * saved scroll offset.
     */
    fun updateSections(newSections: List<HomeSectionItem>) {
        // ★ Фильтруем секции: скрываем те, где нет ни фильмов, ни капсул
        sections = newSections.filter { 
            it.items.isNotEmpty() || it.capsules?.isNotEmpty() == true 
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        val section = sections[position]
        // Only the two chip types become capsule rows. Any other sectionType, including an unknown
        // one, is shown as a movie row.
        return if (section.sectionType == "genres_chips" || section.sectionType == "countries_chips") VIEW_TYPE_CAPSULES else VIEW_TYPE_MOVIES
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_CAPSULES) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_section_capsules, parent, false)
            CapsuleSectionViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_section, parent, false)
            MovieSectionViewHolder(view)
        }
    }

    /**
     * The holder's class always matches the view type of this position, because onCreateViewHolder
     * built it from that type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val section = sections[position]
        if (holder is MovieSectionViewHolder) {
            holder.bind(section)
        } else if (holder is CapsuleSectionViewHolder) {
            holder.bind(section)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Сохраняем состояние вручную при принудительном уничтожении ячейки
        val pos = holder.bindingAdapterPosition
        if (pos != RecyclerView.NO_POSITION && pos < sections.size) {
            val sectionId = sections[pos].id
            if (holder is MovieSectionViewHolder) {
                holder.saveScrollState(sectionId)
            } else if (holder is CapsuleSectionViewHolder) {
                holder.saveScrollState(sectionId)
            }
        }
    }

    override fun getItemCount(): Int = sections.size

    inner class MovieSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvSectionTitle: TextView = itemView.findViewById(R.id.tvSectionTitle)
        private val btnSectionViewAll: TextView = itemView.findViewById(R.id.btnSectionViewAll)
        private val rvSectionMovies: RecyclerView = itemView.findViewById(R.id.rvSectionMovies)

        init {
            // linear layout manager для свайпа
            rvSectionMovies.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false).apply {
                // When the outer list prefetches this nested row, five inner items are laid out
                // ahead of time.
                this.initialPrefetchItemCount = 5
            }
            rvSectionMovies.setRecycledViewPool(movieViewPool)

            // ★ Слушатель скролла для сохранения LayoutManager.onSaveInstanceState()
            rvSectionMovies.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Saving only when the scroll settles avoids writing the state on every frame.
                    // Keying by section id means the offset still follows the section if
                    // updateSections reorders the list.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val pos = bindingAdapterPosition
                        if (pos != RecyclerView.NO_POSITION && pos < sections.size) {
                            val sectionId = sections[pos].id
                            val lm = recyclerView.layoutManager
                            lm?.onSaveInstanceState()?.let { state ->
                                scrollStates[sectionId] = state
                            }
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Vertical movement is ignored here. The callback fires on every frame that
                    // has horizontal movement, not once per gesture.
                    if (dx != 0) {
                        onHorizontalScroll?.invoke()
                    }
                }
            })
        }

        /**
         * Called from onViewRecycled with the id the adapter resolved for this holder. A null
         * state from the layout manager leaves any earlier entry in place.
         */
        fun saveScrollState(sectionId: Int) {
            val lm = rvSectionMovies.layoutManager
            lm?.onSaveInstanceState()?.let { state ->
                scrollStates[sectionId] = state
            }
        }

        fun bind(section: HomeSectionItem) {
            tvSectionTitle.text = section.title

            // "Все" — вызывает callback для перехода на страницу топ/все

            btnSectionViewAll.visibility = View.VISIBLE
            // The listener is replaced on every bind, so it always reports the section currently
            // shown, not one from an earlier bind.
            btnSectionViewAll.setOnClickListener {
                onViewAllClick(section)
            }

            // Инициализация или обновление адаптера
            val existingAdapter = rvSectionMovies.adapter as? MovieAdapter
            // A recycled holder keeps its inner MovieAdapter, so rebinding only swaps the data
            // instead of building a new adapter.
            if (existingAdapter == null) {
                rvSectionMovies.adapter = MovieAdapter(section.items, onMovieClick)
            } else {
                existingAdapter.updateData(section.items)
            }

            // Восстанавливаем позицию скролла нативно
            val state = scrollStates[section.id]
            // Without the reset to position 0, a reused holder would show the offset left over
            // from the section it showed before.
            if (state != null) {
                rvSectionMovies.layoutManager?.onRestoreInstanceState(state)
            } else {
                rvSectionMovies.scrollToPosition(0)
            }
        }
    }

    inner class CapsuleSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var currentSection: HomeSectionItem? = null
        private var adapterIsGenres = false
        private val tvSectionTitle: TextView = itemView.findViewById(R.id.tvSectionTitle)
        private val btnSectionViewAll: TextView = itemView.findViewById(R.id.btnSectionViewAll)
        private val rvSectionMovies: RecyclerView = itemView.findViewById(R.id.rvSectionMovies)

        init {
            rvSectionMovies.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false).apply {
                this.initialPrefetchItemCount = 5
            }
            rvSectionMovies.setRecycledViewPool(capsuleViewPool)
            
            // ★ Слушатель скролла для сохранения LayoutManager.onSaveInstanceState()
            rvSectionMovies.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val pos = bindingAdapterPosition
                        if (pos != RecyclerView.NO_POSITION && pos < sections.size) {
                            val sectionId = sections[pos].id
                            val lm = recyclerView.layoutManager
                            lm?.onSaveInstanceState()?.let { state ->
                                scrollStates[sectionId] = state
                            }
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dx != 0) {
                        onHorizontalScroll?.invoke()
                    }
                }
            })
        }

        fun saveScrollState(sectionId: Int) {
            val lm = rvSectionMovies.layoutManager
            lm?.onSaveInstanceState()?.let { state ->
                scrollStates[sectionId] = state
            }
        }

        fun bind(section: HomeSectionItem) {
            tvSectionTitle.text = section.title

            // Capsule rows never show the 'Все' button. Their extra action comes from
            // section.moreChip inside CapsuleAdapter instead.
            btnSectionViewAll.visibility = View.GONE

            val isGenres = section.sectionType == "genres_chips"
            // A null capsule list becomes empty here, so CapsuleAdapter never receives null.
            val capsules = section.capsules ?: emptyList()

            currentSection = section
            val existingAdapter = rvSectionMovies.adapter as? CapsuleAdapter
            if (existingAdapter == null || adapterIsGenres != isGenres) {
                // The adapter is created again when the genre flag changes. The 'more' lambda
                // reads the section currently bound to this holder.
                adapterIsGenres = isGenres
                rvSectionMovies.adapter = CapsuleAdapter(capsules, isGenres, section.moreChip, { capsule ->
                    onCapsuleClick?.invoke(capsule)
                }, {
                    currentSection?.let { onCapsuleMoreClick?.invoke(it) }
                })
            } else {
                existingAdapter.updateData(capsules, section.moreChip)
            }

            val state = scrollStates[section.id]
            // Restoration works the same way as in movie rows: use the saved state for this
            // section id, or start at the first capsule.
            if (state != null) {
                rvSectionMovies.layoutManager?.onRestoreInstanceState(state)
            } else {
                rvSectionMovies.scrollToPosition(0)
            }
        }
    }
}
