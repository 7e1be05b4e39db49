/*
 * A RecyclerView adapter that shows one LiveMenuItemView per favorite type, using each type's
 * intValue as its stable id. Each bind passes the shared listener and the current latLng to the
 * view. Setting latLng rebinds every item. Item width is derived from the parent width when each
 * holder is created.
 */
package com.calvevel.app.pages.home.footer.live

import android.view.ViewGroup

import androidx.annotation.IntRange
import androidx.recyclerview.widget.RecyclerView

import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBaseRecyclerViewAdapter
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.common.model.LatLng

import kotlin.math.roundToInt

class LiveAdapter (
    private var items: List<CalvevelFavoriteType>,
    private val listener: LiveMenuItemView.Listener
) : CalvevelBaseRecyclerViewAdapter<LiveAdapter.LiveViewHolder>() {
    var latLng : LatLng? = null
        set(value) {
            field = value
            updateView()
        }
    var maxWidth = 0
    var minWidth = 0

    init {
        // Stable ids rely on intValue being unique per type, so duplicated types in items would
        // share an id.
        setHasStableIds(true)
    }
    override fun getItemCount() = items.size

    override fun getItemId(position: Int) = getItemAt(position).intValue.toLong()

    fun updateView() {
        this.notifyDataSetChanged()
    }

    override fun getItemAt(@IntRange(from = 0) position: Int) : CalvevelFavoriteType {
        return items[position]
    }

    override fun onBindViewHolder(holder: LiveViewHolder, position: Int) {
        holder.bind(getItemAt(position), latLng)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LiveViewHolder {
        val context = viewGroup.context
        val view = LiveMenuItemView(context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        maxWidth = view.context.resources.getDimensionPixelSize(R.dimen.home_live_view_width_max)
        minWidth = view.context.resources.getDimensionPixelSize(R.dimen.home_live_view_width_min)
        // The width is the parent width divided by 2.5, raised to minWidth, then capped at
        // maxWidth. For example, a 1000 px parent gives 400; with a min of 300 and a max of 360
        // the result is 360. If min exceeds max, max wins.
        view.layoutParams.width = maxWidth.coerceAtMost(minWidth.coerceAtLeast((viewGroup.width / 2.5f).roundToInt()))
        return LiveViewHolder(view)
    }

    inner class LiveViewHolder(val view : LiveMenuItemView) : RecyclerView.ViewHolder(view) {
        fun bind(type: CalvevelFavoriteType, latlg: LatLng?){
            // The listener is reassigned on every bind because views are recycled between
            // positions.
            view.listener = this@LiveAdapter.listener
            view.bind(type, latlg)
        }
    }
}
