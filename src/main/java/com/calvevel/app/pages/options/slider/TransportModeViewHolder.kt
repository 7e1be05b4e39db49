/*
 * Slider row for one transport mode. bind checks that the mode has an id, then bindTransportMode
 * fills the label and icon, sends clicks to the listener along with that mode, and shows the
 * selector marker only on the active row.
 */
package com.calvevel.app.pages.options.slider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.pages.multipath.helper.MultiPathIconHelper
import com.calvevel.app.pages.options.MultiPathOptionsSliderAdapter
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson

class TransportModeViewHolder(
    layoutInflater: LayoutInflater,
    parent: ViewGroup
) : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_multipath_options_transport_mode, parent, false)) {

    private val modeSelector: View = itemView.findViewById(R.id.item_multipath_route_mode_selector)
    private val modeLabel: TextView = itemView.findViewById(R.id.item_multipath_route_mode_label)
    private val modeIcon: AutoMappedImageView = itemView.findViewById(R.id.item_multipath_route_mode_icon)

    private fun bindTransportMode(transportMode: TransportModeStoreJson, isActive: Boolean, listener: MultiPathOptionsSliderAdapter.Listener) {
        itemView.setOnClickListener { view -> listener.onTransportModeClicked(view, transportMode) }
        modeLabel.text = transportMode.label
        MultiPathIconHelper.fillIcon(modeIcon, null, transportMode.icon)
        itemView.isSelected = isActive
        modeSelector.visibility = if (isActive) View.VISIBLE else View.GONE
    }

    fun bind(transportMode: TransportModeStoreJson, selectedTransportMode: TransportModeStoreJson?, listener: MultiPathOptionsSliderAdapter.Listener) {
        if (transportMode.id != null) {
            // Active is decided by id equality. With a null selection, as when the favorite entry
            // is chosen, every mode row is inactive; with a selection whose id is "x", only rows
            // whose id is "x" are active.
            bindTransportMode(transportMode, selectedTransportMode?.id == transportMode.id, listener)
            // The bound mode is kept as the row view's tag, alongside the click listener that also
            // carries it.
            itemView.tag = transportMode
        }
    }
}
