/*
 * Shows the nine preset character avatars in a RecyclerView and tracks the selected one by id. The
 * adapter holds selectedId, and each ViewHolder reads it in bind to show or hide the ring and
 * check badge and to color the title. Tapping an unselected row calls setSelectedId, which rebinds
 * only the old and new rows, and then passes the item to onSelect. getDrawableForId maps a stored
 * id to an image without needing an adapter instance.
 */
package com.ralnemex.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralnemex.R

class CharacterAvatarAdapter(
    private var selectedId: String,
    private val onSelect: (CharacterAvatarItem) -> Unit
) : RecyclerView.Adapter<CharacterAvatarAdapter.ViewHolder>() {

    companion object {
        val PRESET_AVATARS = listOf(
            CharacterAvatarItem("avatar_1", "فضانورد", R.drawable.avatar_3d_1),
            CharacterAvatarItem("avatar_2", "شوالیه", R.drawable.avatar_3d_2),
            CharacterAvatarItem("avatar_3", "سایبورگ", R.drawable.avatar_3d_3),
            CharacterAvatarItem("avatar_4", "گیمر", R.drawable.avatar_3d_4),
            CharacterAvatarItem("avatar_5", "کارگردان", R.drawable.avatar_3d_5),
            CharacterAvatarItem("avatar_6", "جادوگر", R.drawable.avatar_3d_6),
            CharacterAvatarItem("avatar_7", "کاراگاه", R.drawable.avatar_3d_7),
            CharacterAvatarItem("avatar_8", "دانشمند", R.drawable.avatar_3d_8),
            CharacterAvatarItem("avatar_9", "ابر قهرمان", R.drawable.avatar_3d_9)
        )

        /**
         * Any id not in the preset list falls back to the first avatar's drawable.
         */
        fun getDrawableForId(id: String): Int {
            return PRESET_AVATARS.find { it.id == id }?.iconRes ?: R.drawable.avatar_3d_1
        }
    }

    /**
     * Both indices are found before selectedId changes, because the old row's index depends on the
     * previous value. For example, moving from "avatar_2" to "avatar_5" refreshes positions 1 and
     * 4 only. An id not in the list gives -1 and is skipped, so no row shows as selected.
     */
    fun setSelectedId(id: String) {
        val oldIndex = PRESET_AVATARS.indexOfFirst { it.id == selectedId }
        val newIndex = PRESET_AVATARS.indexOfFirst { it.id == id }
        selectedId = id
        if (oldIndex != -1) notifyItemChanged(oldIndex)
        if (newIndex != -1) notifyItemChanged(newIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_character_avatar, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(PRESET_AVATARS[position])
    }

    override fun getItemCount(): Int = PRESET_AVATARS.size

    /**
     * It is inner so bind and the click listener can read the adapter's current selectedId.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivAvatarImg: ImageView = itemView.findViewById(R.id.ivAvatarImg)
        private val viewSelectedRing: View = itemView.findViewById(R.id.viewSelectedRing)
        private val ivCheckBadge: ImageView = itemView.findViewById(R.id.ivCheckBadge)
        private val tvAvatarTitle: TextView = itemView.findViewById(R.id.tvAvatarTitle)

        fun bind(item: CharacterAvatarItem) {
            ivAvatarImg.setImageResource(item.iconRes)
            tvAvatarTitle.text = item.title

            val isSelected = item.id == selectedId
            viewSelectedRing.visibility = if (isSelected) View.VISIBLE else View.GONE
            ivCheckBadge.visibility = if (isSelected) View.VISIBLE else View.GONE

            if (isSelected) {
                tvAvatarTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.secondary_accent))
            } else {
                tvAvatarTitle.setTextColor(android.graphics.Color.WHITE)
            }

            // The listener is set again on each bind so it captures the item this recycled holder
            // now shows. Tapping the already selected avatar does nothing.
            itemView.setOnClickListener {
                if (item.id != selectedId) {
                    setSelectedId(item.id)
                    onSelect(item)
                }
            }
        }
    }
}
