/*
 * Feeds TransportModeHolder items to a RecyclerView, binding one ViewHolder per row and forwarding
 * each row's click to the Listener with that row's mode.
 */
package com.calvevel.app.pages.options.contents.favorites

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IntRange
import com.calvevel.app.common.CalvevelBaseRecyclerViewAdapter
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson

class BubbleAdapter(
    private val inflater: LayoutInflater,
    internal var modes: List<TransportModeHolder>,
    private val listener: Listener
) : CalvevelBaseRecyclerViewAdapter<ViewHolder>() {

    init {
        // Stable ids let RecyclerView keep rows matched across the full refreshes done through
        // notifyDataSetChanged.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = modes.size

    override fun getItemId(position: Int): Long {
        val transportMode = getItemAt(position).transportMode
        // The id is the hash of the mode's id, and a mode with a null id gets 0.
        return (transportMode.id?.hashCode() ?: 0).toLong()
    }

    override fun getItemAt(@IntRange(from = 0) position: Int): TransportModeHolder = modes[position]

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItemAt(position)
        holder.bind(item)
        // The click listener is replaced on every bind, so it always reports the item now at this
        // position.
        holder.itemView.setOnClickListener { listener.onItemClick(it, item.transportMode) }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, itemType: Int): ViewHolder {
        return ViewHolder(inflater, viewGroup)
    }

    interface Listener {
        fun onItemClick(v: View, transportMode: TransportModeStoreJson)
    }
}
