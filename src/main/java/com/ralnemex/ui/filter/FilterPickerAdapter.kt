/*
 * Shows a searchable single-choice list in a RecyclerView, highlighting the row whose id equals
 * the selected id with an accent color and a check icon. filter narrows the visible rows by title.
 * Tapping a row stores its id, redraws all rows, then reports the option to the caller. The
 * selection is kept by id, so it persists while the selected option is filtered out.
 */
package com.ralnemex.ui.filter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralnemex.R

class FilterPickerAdapter(
    private val allOptions: List<FilterOption>,
    private var selectedId: String,
    private val onOptionClicked: (FilterOption) -> Unit
) : RecyclerView.Adapter<FilterPickerAdapter.ViewHolder>() {

    /**
     * Positions used by binding and the item count index this list, not allOptions.
     */
    private var filteredOptions = allOptions

    fun filter(query: String) {
        val text = query.trim()
        filteredOptions = if (text.isEmpty()) {
            allOptions
        } else {
            // Case-insensitive substring match: the query " ab " trims to "ab" and keeps "Cabin".
            allOptions.filter { it.title.contains(text, ignoreCase = true) }
        }
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView = itemView.findViewById(R.id.tvOptionTitle)
        private val ivCheck: ImageView = itemView.findViewById(R.id.ivOptionCheck)
        /**
         * Loaded once per holder; a null font leaves the default typeface.
         */
        private val peydaFont: Typeface? = ResourcesCompat.getFont(itemView.context, R.font.peyda)

        init {
            peydaFont?.let { tvTitle.typeface = it }
        }

        fun bind(item: FilterOption, isSelected: Boolean) {
            tvTitle.text = item.title
            if (isSelected) {
                tvTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.coral_accent))
                ivCheck.visibility = View.VISIBLE
            } else {
                tvTitle.setTextColor(ContextCompat.getColor(itemView.context, android.R.color.white))
                ivCheck.visibility = View.GONE
            }

            itemView.setOnClickListener {
                // Set before the redraw so the old row loses its check and this row gains it.
                selectedId = item.id
                notifyDataSetChanged()
                onOptionClicked(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_filter_picker_option, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = filteredOptions[position]
        holder.bind(item, item.id == selectedId)
    }

    override fun getItemCount() = filteredOptions.size
}
