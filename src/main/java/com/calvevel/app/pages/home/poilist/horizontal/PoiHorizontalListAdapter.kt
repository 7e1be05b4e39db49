/*
 * Feeds CalvevelLocation items into PoiHorizontalListViewHolder cards for a horizontal
 * RecyclerView and tracks which index is selected. setCalvevelLocations copies locations into the
 * adapter's own list. Each bind picks bindFirst, bindLast or bindDefault by position, so the outer
 * cards get marginForCenter as their outside margin. setCurrentIndex toggles only the holders it
 * is handed and never redraws the list.
 */
package com.calvevel.app.pages.home.poilist.horizontal

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.calvevel.app.common.CalvevelBaseRecyclerViewAdapter
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

class PoiHorizontalListAdapter(
    private val layoutInflater: LayoutInflater,
    private val canDisplayPoiCard: Boolean,
) : CalvevelBaseRecyclerViewAdapter<PoiHorizontalListViewHolder>() {

    interface Listener : PoiHorizontalListViewHolder.Listener

    /**
     * Changes must go through setCalvevelLocations. That method is what calls notifyDataSetChanged.
     */
    val calvevelLocations = ArrayList<CalvevelLocation>()

    private var currentIndex = 0
    var listener: Listener? = null
    private var marginForCenter: Int

    init {
        val context = layoutInflater.context
        marginForCenter = PoiHorizontalListFragment.calculateMarginForCenter(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiHorizontalListViewHolder {
        return PoiHorizontalListViewHolder(layoutInflater, parent, canDisplayPoiCard)
    }

    override fun getItemCount(): Int = calvevelLocations.size
    /**
     * Only stores the index and flips the two holders given. Other visible cards show the new
     * selection only when they are next bound.
     */
    fun setCurrentIndex(currentIndex: Int, previousViewHolder: PoiHorizontalListViewHolder? = null, newViewHolder: PoiHorizontalListViewHolder? = null) {
        this.currentIndex = currentIndex
        previousViewHolder?.select(false)
        newViewHolder?.select(true)
    }

    fun setCalvevelLocations(calvevelLocations: List<CalvevelLocation>?): Boolean {
        // Compares contents element by element, so an equal list returns false with no refresh.
        // Null always counts as a change: it empties the list, notifies and returns true.
        if (this.calvevelLocations != calvevelLocations) {
            this.calvevelLocations.clear()
            if (calvevelLocations != null) {
                this.calvevelLocations.addAll(calvevelLocations)
            }
            notifyDataSetChanged()
            return true
        }
        return false
    }

    /**
     * Recomputes the margin and rebinds every card, so the first and last cards pick up the new
     * value.
     */
    fun setMarginForCenter(context: Context) {
        marginForCenter = PoiHorizontalListFragment.calculateMarginForCenter(context)
        notifyDataSetChanged()
    }

    override fun getItemAt(position: Int): CalvevelLocation = calvevelLocations[position]

    override fun onBindViewHolder(holder: PoiHorizontalListViewHolder, position: Int) {
        val location = getItemAt(position)
        val isSelectedPosition = currentIndex == position
        // Position 0 is checked first. A one-item list therefore uses bindFirst and gets
        // marginForCenter only on its left, while in longer lists the last card gets it on its
        // right.
        when (position) {
            0 -> holder.bindFirst(location, isSelectedPosition, listener, marginForCenter)
            itemCount - 1 -> holder.bindLast(location, isSelectedPosition, listener, marginForCenter)
            else -> holder.bindDefault(location, isSelectedPosition, listener)
        }
    }

}
