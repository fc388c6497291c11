/*
 * Binds a list of ActorItem to rows inflated from item_actor_capsule. Each row shows the trimmed
 * name and a circle-cropped avatar loaded with Glide, falling back to a placeholder drawable when
 * the URL is null or blank. updateData replaces the whole list, and tapping a row passes that
 * row's ActorItem to the onActorClick callback given at construction.
 */
package com.ralnemex.ui.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralnemex.R
import com.ralnemex.data.model.ActorItem

class ActorCapsuleAdapter(
    private var items: List<ActorItem> = emptyList(),
    private val onActorClick: (ActorItem) -> Unit
) : RecyclerView.Adapter<ActorCapsuleAdapter.ActorViewHolder>() {

    /**
     * Only the list reference is swapped, with no diff, so every visible row is rebound.
     */
    fun updateData(newItems: List<ActorItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActorViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_actor_capsule, parent, false)
        return ActorViewHolder(view)
    }

    override fun onBindViewHolder(holder: ActorViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class ActorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivAvatar: ImageView = itemView.findViewById(R.id.ivActorAvatar)
        private val tvName: TextView = itemView.findViewById(R.id.tvActorName)

        fun bind(actor: ActorItem) {
            tvName.text = actor.name.trim()
            
            val avatarUrl = actor.displayAvatar
            if (!avatarUrl.isNullOrBlank()) {
                Glide.with(itemView.context)
                    .load(avatarUrl)
                    .circleCrop()
                    .placeholder(R.drawable.ic_actor_placeholder)
                    .error(R.drawable.ic_actor_placeholder)
                    .into(ivAvatar)
            } else {
                // This branch also sets the image because holders are recycled, so otherwise a row
                // could keep showing the previous actor's avatar.
                ivAvatar.setImageResource(R.drawable.ic_actor_placeholder)
            }
            
            // The listener is set again on every bind so a recycled row reports the actor it now
            // shows.
            itemView.setOnClickListener {
                onActorClick(actor)
            }
        }
    }
}
