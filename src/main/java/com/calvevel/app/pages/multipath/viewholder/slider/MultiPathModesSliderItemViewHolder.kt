/*
 * Base for slider cells that inflate the shared slider item layout and expose its icon, duration
 * and live views to subclasses, which implement bind.
 */
package com.calvevel.app.pages.multipath.viewholder.slider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.pages.multipath.holder.OrderType
import com.calvevel.app.routes.MultiPathTransportGroupHolder
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView

abstract class MultiPathModesSliderItemViewHolder<T>(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.item_multipath_modes_slider_item, parent, false)) {

    val icon: AutoMappedImageView = itemView.findViewById(R.id.multipath_mode_icon)
    val duration: TextView = itemView.findViewById(R.id.multipath_mode_duration)
    val live: View = itemView.findViewById(R.id.multipath_mode_live)

    val isSelected: Boolean
        get() = itemView.isSelected

    init {
        // Storing the holder as the tag lets code that only has the item view get back to this
        // holder.
        itemView.tag = this
    }

    abstract fun bind(item: T, isSelected: Boolean)

    interface Listener {
        fun onModesSliderClicked(type: OrderType, itemGroup: MultiPathTransportGroupHolder?)
    }

    /**
     * Hides the cell and clears the click listener, description and icon; the subclass bind paths
     * shown set visibility back to VISIBLE.
     */
    fun unbind() {
        itemView.visibility = View.GONE
        itemView.setOnClickListener(null)
        itemView.contentDescription = null
        icon.setImageBitmap(null)
    }
}
