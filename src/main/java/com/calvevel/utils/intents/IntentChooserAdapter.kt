/*
 * Feeds a ListView with rows of up to three activities each. The row count, the slice per row and
 * view reuse follow from LINE_ITEM_COUNT, and a single click listener is handed to every row when
 * it binds.
 */
package com.calvevel.utils.intents

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import kotlin.math.ceil

class IntentChooserAdapter(context: Context, activitiesInfo: List<ResolveInfo>) : BaseAdapter() {

    private val activities: List<ResolveInfo>
    private val inflater: LayoutInflater
    private val packageManager: PackageManager
    private var onItemClickListener: OnItemClickListener? = null

    init {
        activities = activitiesInfo
        inflater = LayoutInflater.from(context)
        packageManager = context.packageManager
    }

    /**
     * Rounds up so a partial last row still counts, e.g. 7 activities give ceil(7/3) = 3 rows.
     */
    override fun getCount(): Int = ceil(activities.size.toDouble() / LINE_ITEM_COUNT).toInt()

    /**
     * Row 2 of 7 activities covers indices 6..8 but only index 6 exists, so the last row can hold
     * fewer than three.
     */
    override fun getItem(position: Int): List<ResolveInfo> {
        val activitiesForLine: MutableList<ResolveInfo> = ArrayList()
        var i = 0
        while (i < LINE_ITEM_COUNT) {
            val index = position * LINE_ITEM_COUNT + i
            if (index < activities.size) {
                activitiesForLine.add(activities[index])
            }
            i++
        }
        return activitiesForLine
    }

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: LineViewHolder
        if (convertView == null) {
            viewHolder = LineViewHolder(inflater, parent)
        } else {
            // The cast expects the recycled view's tag to hold this adapter's LineViewHolder.
            viewHolder = convertView.tag as LineViewHolder
        }
        viewHolder.bind(packageManager, getItem(position), onItemClickListener)
        return viewHolder.itemView
    }

    /**
     * Rebinding visible rows makes them pick up the new listener.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
        notifyDataSetChanged()
    }

    companion object {
        // Number of activities shown on one line of the chooser
        private const val LINE_ITEM_COUNT = 3
    }
}
