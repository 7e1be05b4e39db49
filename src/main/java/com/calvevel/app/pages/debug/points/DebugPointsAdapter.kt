/*
 * Connects a list of points to a RecyclerView, making one DebugPointsViewHolder per visible row.
 * Setting points rebinds every row.
 */
package com.calvevel.app.pages.debug.points

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class DebugPointsAdapter : RecyclerView.Adapter<DebugPointsViewHolder>() {

    var points: List<DataXYDebugPoint> = emptyList()
        set(value) {
            field = value
            // Full refresh, with no per-item diffing.
            notifyDataSetChanged()
        }

    override fun getItemCount() = points.size

    override fun onBindViewHolder(holder: DebugPointsViewHolder, position: Int) {
        // Skips binding when the position lies outside the current list.
        if (position < points.size) {
            holder.bind(points[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DebugPointsViewHolder =
        LayoutInflater.from(parent.context).let {
            DebugPointsViewHolder(it, parent)
        }
}
