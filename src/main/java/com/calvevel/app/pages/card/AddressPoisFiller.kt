/*
 * Rebuilds a container's rows of locations beneath its first child, which stays in place, and
 * forwards row taps to a listener. displayLocatedPois clears every child after index 0, then adds
 * a separator before each location row, optionally a trailing separator, and hides the container
 * when the list is null or empty. Each row is inflated from item_poi_list and bound through
 * PoiListViewHolder.
 */
package com.calvevel.app.pages.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calvevel.app.R
import com.calvevel.app.pages.home.poilist.vertical.PoiListViewHolder
import com.calvevel.app.util.CalvevelClickListener
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

class AddressPoisFiller(addressPoisContainer: ViewGroup) {
    private val container: ViewGroup
    private val inflater: LayoutInflater

    /**
     * Read when a row is tapped, not when it is built, so setting it after display still takes
     * effect.
     */
    var onAddressPoiClickListener: OnAddressPoiClickListener? = null

    init {
        container = addressPoisContainer
        inflater = LayoutInflater.from(container.context)
    }

    private fun addSeparator(parent: ViewGroup) {
        inflater.inflate(R.layout.address_card_pois_separator, parent, true)
    }

    fun displayLocatedPois(pois: List<CalvevelLocation>?, displayBottomSeparator: Boolean) {
        val childCount = container.childCount
        // Removing from index 1 makes repeated calls replace the earlier rows rather than append
        // to them.
        if (childCount > 1) {
            container.removeViews(1, childCount - 1)
        }

        if (pois != null && pois.isNotEmpty()) {
            for (location in pois) {
                addSeparator(container)
                addPoiView(container, location)
            }
            if (displayBottomSeparator) {
                addSeparator(container)
            }
            container.visibility = View.VISIBLE
        } else {
            container.visibility = View.GONE
        }
    }

    private fun addPoiView(poisContainer: ViewGroup, location: CalvevelLocation) {
        val poiView = inflater.inflate(R.layout.item_poi_list, poisContainer, false)

        val holder = PoiListViewHolder(poiView)
        holder.bindView(location, false, null, true)

        poisContainer.addView(poiView)

        poiView.setOnClickListener(object : CalvevelClickListener() {
            override fun performClick(v: View) {
                // Rows from this container always report isNear as false.
                onAddressPoiClickListener?.onPoiClicked(location, false)
            }
        })
    }

    interface OnAddressPoiClickListener {
        fun onPoiClicked(location: CalvevelLocation, isNear: Boolean)
    }
}
