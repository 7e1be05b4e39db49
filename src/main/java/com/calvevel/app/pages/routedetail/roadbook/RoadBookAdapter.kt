/*
 * Turns a list of road book wrappers into rows. Each wrapper's ItemType ordinal is its view type,
 * and onCreateViewHolder maps it back through ItemType.values() to a holder. onBindViewHolder then
 * picks the bind call from the wrapper's class. The map overlay row reuses the given header view.
 * The listener, which joins three holder listener interfaces, goes to the header, action and
 * footer holders.
 */
package com.calvevel.app.pages.routedetail.roadbook

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.common.CalvevelBaseRecyclerViewAdapter
import com.calvevel.app.common.FooterContainer
import com.calvevel.app.pages.multipath.viewholder.FooterViewHolder
import com.calvevel.app.pages.multipath.viewholder.StaticViewHolder
import com.calvevel.app.pages.routedetail.roadbook.holder.ProviderRoadBookHolder
import com.calvevel.app.pages.routedetail.roadbook.holder.RoadBookActionViewHolder
import com.calvevel.app.pages.routedetail.roadbook.holder.RoadBookHeaderViewHolder
import com.calvevel.app.pages.routedetail.roadbook.holder.TitleRoadBookHolder
import com.calvevel.app.pages.routedetail.roadbook.wrapper.BaseRoadBookWrapper
import com.calvevel.app.pages.routedetail.roadbook.wrapper.HeaderRoadBookWrapper
import com.calvevel.app.pages.routedetail.roadbook.wrapper.ProviderRoadBookWrapper
import com.calvevel.app.pages.routedetail.roadbook.wrapper.RoadBookActionWrapper
import com.calvevel.app.pages.routedetail.roadbook.wrapper.TitleRoadBookWrapper

/**
 * Shows the road book rows. The caller's header view is reused as the map overlay row.
 */
class RoadBookAdapter(
        private val detailedRoadBook: Boolean,
        private val headerView: View,
        private val listener: Listener?
) : CalvevelBaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    interface Listener : RoadBookActionViewHolder.Listener, RoadBookHeaderViewHolder.Listener, FooterContainer.Listener

    /**
     * Taken from the header view's context, the only context the adapter receives.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(headerView.context)
    private var items: List<BaseRoadBookWrapper> = emptyList()

    fun setItems(items: List<BaseRoadBookWrapper>) {
        // Replaces the whole list; notifyDataSetChanged rebinds every row.
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Returns the position of the action row of the given summary step number, or -1 when no row
     * has it.
     */
    fun findActionPosition(stepNumber: Int): Int =
            items.indexOfFirst { it is RoadBookActionWrapper && it.action.roadBookAction.stepNumber == stepNumber }

    override fun getItemCount() = items.size

    override fun getItemAt(position: Int) = items[position]

    override fun getItemViewType(position: Int) = items[position].itemType.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (BaseRoadBookWrapper.ItemType.values()[viewType]) {
                BaseRoadBookWrapper.ItemType.MAP_OVERLAY -> StaticViewHolder(headerView)
                BaseRoadBookWrapper.ItemType.HEADER -> RoadBookHeaderViewHolder(inflater, parent, listener)
                BaseRoadBookWrapper.ItemType.TITLE -> TitleRoadBookHolder(inflater, parent)
                BaseRoadBookWrapper.ItemType.ACTION -> RoadBookActionViewHolder(inflater, parent, listener)
                BaseRoadBookWrapper.ItemType.PROVIDER -> ProviderRoadBookHolder(inflater, parent)
                BaseRoadBookWrapper.ItemType.FOOTER -> FooterViewHolder(inflater, parent, true, false, listener)
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts rely on each wrapper class going with its item type. The overlay row matches
        // no branch, so it keeps the header view as given.
        when (val item = items[position]) {
            is HeaderRoadBookWrapper -> (holder as RoadBookHeaderViewHolder).bind(item)
            is TitleRoadBookWrapper -> (holder as TitleRoadBookHolder).bind(item)
            is RoadBookActionWrapper -> (holder as RoadBookActionViewHolder).bind(detailedRoadBook, item)
            is ProviderRoadBookWrapper -> (holder as ProviderRoadBookHolder).bind(item)
            else -> if (holder is FooterViewHolder) holder.bind()
        }
    }
}
