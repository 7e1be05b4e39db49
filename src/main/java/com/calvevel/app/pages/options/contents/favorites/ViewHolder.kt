/*
 * Inflates one bubble row and fills its icon and label from a TransportModeHolder. It also sets
 * the row's selected state, so the view can mark the chosen mode.
 */
package com.calvevel.app.pages.options.contents.favorites

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.pages.multipath.helper.MultiPathIconHelper
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView

class ViewHolder(inflater: LayoutInflater, parent: ViewGroup)
    : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_multipath_options_bubble, parent, false)) {

    val icon: AutoMappedImageView = itemView.findViewById(R.id.bubble_item_icon)
    val label: TextView = itemView.findViewById(R.id.bubble_item_label)

    fun bind(item: TransportModeHolder) {
        val transportMode = item.transportMode
        MultiPathIconHelper.fillIcon(icon, null, transportMode.icon)
        label.text = transportMode.label
        // This is set on every bind, because recycled views keep the state of the last item they
        // showed.
        itemView.isSelected = item.selected
    }
}
