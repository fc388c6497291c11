/*
 * Shows ActorItem entries as grid cards in a RecyclerView and forwards taps to a caller-supplied
 * callback. The adapter owns a replaceable list, and onBindViewHolder hands each position's item
 * to ActorViewHolder.bind. That method sets the trimmed name and a works-count badge, then loads
 * or clears the avatar with Glide. Holders are recycled, so bind resets every view it touches for
 * each item.
 */
package com.ralnemex.ui.actors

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
import com.ralnemex.data.model.ActorItem

class ActorsGridAdapter(
    private var items: List<ActorItem>,
    private val onActorClick: (ActorItem) -> Unit
) : RecyclerView.Adapter<ActorsGridAdapter.ActorViewHolder>() {

    inner class ActorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivAvatar: ImageView = itemView.findViewById(R.id.ivActorAvatar)
        private val tvName: TextView = itemView.findViewById(R.id.tvActorName)
        private val tvWorksCount: TextView = itemView.findViewById(R.id.tvActorWorksCount)
        private val layoutWorksBadge: View = itemView.findViewById(R.id.layoutWorksBadge)

        fun bind(actor: ActorItem) {
            tvName.text = actor.name.trim()

            // A null count is treated as 0. A moviesCount of 3 shows the badge with "3", while
            // null, 0 or a negative value hides the badge entirely.
            val count = actor.moviesCount ?: 0
            if (count > 0) {
                layoutWorksBadge.visibility = View.VISIBLE
                tvWorksCount.text = count.toString()
            } else {
                layoutWorksBadge.visibility = View.GONE
            }

            val avatar = actor.displayAvatar
            if (!avatar.isNullOrBlank()) {
                // A thumbnail at 15% of full size is shown first. The dark card colour fills the
                // view while loading and on failure.
                Glide.with(itemView.context)
                    .load(avatar)
                    .thumbnail(0.15f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .placeholder(R.color.card_dark)
                    .error(R.color.card_dark)
                    .into(ivAvatar)
            } else {
                // Clearing cancels any load still pending from this holder's previous actor, so it
                // cannot land here later. The null drawable then removes the old image.
                Glide.with(itemView.context).clear(ivAvatar)
                ivAvatar.setImageDrawable(null)
            }

            // The listener is set again on every bind, so it captures the actor now shown rather
            // than the holder's first one.
            itemView.setOnClickListener {
                onActorClick(actor)
            }
        }
    }

    fun updateData(newItems: List<ActorItem>) {
        items = newItems
        // Every row is rebound because nothing is diffed, and the new list is held as given.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_actor_grid_card, parent, false)
        return ActorViewHolder(view)
    }

    override fun onBindViewHolder(holder: ActorViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
