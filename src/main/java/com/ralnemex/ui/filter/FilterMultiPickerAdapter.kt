/*
 * A RecyclerView adapter for a searchable multi-select list that edits a caller-owned id set in
 * place and reports each change through onSelectionChanged. filter replaces the visible subset
 * without touching the selection, so picks hidden by a search stay selected. Row taps apply the
 * rules for the "all" option and the limit, then rebind every row.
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

class FilterMultiPickerAdapter(
    private val allOptions: List<FilterOption>,
    private val selectedIds: MutableSet<String>,
    private val allOptionId: String = "all",
    private val maxLimit: Int? = null,
    private val onMaxLimitReached: (() -> Unit)? = null,
    private val onSelectionChanged: (Set<String>) -> Unit
) : RecyclerView.Adapter<FilterMultiPickerAdapter.ViewHolder>() {

    /**
     * Starts as the full list and is reassigned only by filter. Positions in onBindViewHolder
     * index this list, not allOptions.
     */
    private var filteredOptions = allOptions

    fun filter(query: String) {
        val text = query.trim()
        filteredOptions = if (text.isEmpty()) {
            allOptions
        } else {
            // Matches a trimmed, case-insensitive substring of the title. For example, "  dr "
            // matches "Drama".
            allOptions.filter { it.title.contains(text, ignoreCase = true) }
        }
        notifyDataSetChanged()
    }

    fun clearAll() {
        selectedIds.clear()
        notifyDataSetChanged()
        // Passes the same live set, not a copy.
        onSelectionChanged(selectedIds)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_filter_picker_option, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = filteredOptions[position]
        holder.bind(item, selectedIds.contains(item.id))
    }

    override fun getItemCount() = filteredOptions.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView = itemView.findViewById(R.id.tvOptionTitle)
        private val ivCheck: ImageView = itemView.findViewById(R.id.ivOptionCheck)
        
        /**
         * Loaded once for each holder when it is created, not on every bind.
         */
        private val peydaFont: Typeface? = ResourcesCompat.getFont(itemView.context, R.font.peyda)

        init {
            peydaFont?.let {
                tvTitle.typeface = it
            }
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

            // A new listener is set on every bind, so a recycled row always acts on its current
            // item.
            itemView.setOnClickListener {
                if (item.id == allOptionId) {
                    // Tapping "all" empties the set rather than adding the "all" id, so the set
                    // only ever holds real ids.
                    selectedIds.clear()
                } else {
                    selectedIds.remove(allOptionId)
                    if (selectedIds.contains(item.id)) {
                        selectedIds.remove(item.id)
                    } else {
                        // Removal is handled before this check, so deselecting always works when
                        // the set is full. For example, with maxLimit 3 and 3 selected, a fourth
                        // tap calls onMaxLimitReached and changes nothing.
                        if (maxLimit != null && selectedIds.size >= maxLimit) {
                            onMaxLimitReached?.invoke()
                            return@setOnClickListener
                        }
                        selectedIds.add(item.id)
                    }
                }
                // Rebinds all rows because a tap can change the check state of more than one row.
                notifyDataSetChanged()
                onSelectionChanged(selectedIds)
            }
        }
    }
}
