/*
 * Slider row for the favorite-modes entry, using the transport-mode layout. The constructor sets
 * the fixed label and icon once, and bind only updates the click handler and selection state, so
 * it can run again each time the holder is reused.
 */
package com.calvevel.app.pages.options.slider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.pages.options.MultiPathOptionsSliderAdapter
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson

class FavoriteModesViewHolder(
    layoutInflater: LayoutInflater,
    parent: ViewGroup
) : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_multipath_options_transport_mode, parent, false)) {

    private val modeSelector: View = itemView.findViewById(R.id.item_multipath_route_mode_selector)

    init {
        itemView.findViewById<TextView>(R.id.item_multipath_route_mode_label).setText(R.string.multipath_options_favorite_mode)
        val modeIcon = itemView.findViewById<AutoMappedImageView>(R.id.item_multipath_route_mode_icon)
        modeIcon.setImageResource(R.drawable.cui_generic_favori)
        modeIcon.visibility = View.VISIBLE
    }

    fun bind(selectedTransportMode: TransportModeStoreJson?, listener: MultiPathOptionsSliderAdapter.Listener) {
        // A null selection means no specific transport mode is chosen, which is what this entry
        // stands for.
        val isFavoriteSelected = selectedTransportMode == null
        itemView.setOnClickListener { view -> listener.onFavoritesModeClicked(view) }
        itemView.isSelected = isFavoriteSelected
        // When this entry is not selected, the selector marker is removed from layout, not just
        // hidden.
        modeSelector.visibility = if (isFavoriteSelected) View.VISIBLE else View.GONE
    }
}
