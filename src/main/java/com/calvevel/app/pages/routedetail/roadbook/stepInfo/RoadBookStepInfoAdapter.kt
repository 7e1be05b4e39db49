/*
 * Supplies a RecyclerView with one RoadBookStepInfoViewHolder row per entry in a fixed
 * RoadBookActionPOI list. The list is given at construction and read by position.
 */
package com.calvevel.app.pages.routedetail.roadbook.stepInfo

import android.view.LayoutInflater
import android.view.ViewGroup
import com.calvevel.app.common.CalvevelBaseRecyclerViewAdapter
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookActionPOI

class RoadBookStepInfoAdapter(val inflater: LayoutInflater,
                              val actions: List<RoadBookActionPOI>) : CalvevelBaseRecyclerViewAdapter<RoadBookStepInfoViewHolder>() {

    override fun getItemCount() = actions.size

    /**
     * Ids follow positions, not items, so an id changes if the list is reordered.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getItemAt(position: Int) = actions[position]

    override fun onBindViewHolder(holder: RoadBookStepInfoViewHolder, position: Int) {
        // The position is passed on so the holder can pick an alternating row colour.
        holder.bind(getItemAt(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoadBookStepInfoViewHolder {
        return RoadBookStepInfoViewHolder(inflater, parent)
    }

}
