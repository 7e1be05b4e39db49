/*
 * Shows a list of locations from a private copy that only setCalvevelLocations changes. Rows are
 * inflated once with a view holder stored in their tag, then reused, and each is bound with the
 * same user position.
 */
package com.calvevel.app.pages.home.poilist.vertical

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.calvevel.app.R
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

/**
 * userPosition is fixed when the adapter is built and passed to every row binding; a new adapter
 * is needed to change it.
 */
class PoiListAdapter(private val layoutInflater: LayoutInflater, private val userPosition: LatLng?) : BaseAdapter() {

    private val calvevelLocations: MutableList<CalvevelLocation> = ArrayList()

    private fun createItemView(parent: ViewGroup): View {
        val view = layoutInflater.inflate(R.layout.item_poi_list, parent, false)
        // getView casts the tag back to PoiListViewHolder, so every inflated row must get its
        // holder here.
        view.tag = PoiListViewHolder(view)
        return view
    }

    override fun getCount(): Int {
        return calvevelLocations.size
    }

    override fun getItem(position: Int): CalvevelLocation {
        return calvevelLocations[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is only the position, so ids are not stable when the list contents change.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: createItemView(parent)
        val viewHolder = view.tag as PoiListViewHolder
        viewHolder.bindView(getItem(position), true, userPosition, false)
        return view
    }

    fun setCalvevelLocations(calvevelLocations: List<CalvevelLocation>?) {
        // List equality compares contents, so an equal list skips the clear and the notify. A null
        // argument never equals the internal list, so it always empties the list and notifies.
        if (this.calvevelLocations != calvevelLocations) {
            this.calvevelLocations.clear()
            if (calvevelLocations != null) {
                // Elements are copied, so later changes to the caller's list do not reach the
                // adapter until the next call.
                this.calvevelLocations.addAll(calvevelLocations)
            }
            notifyDataSetChanged()
        }
    }

}
