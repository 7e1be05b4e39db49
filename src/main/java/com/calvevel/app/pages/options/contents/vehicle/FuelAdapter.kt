/*
 * Lists a vehicle's fuels using one item_filter_combobox_value row per entry, recycling rows
 * through a ComboBoxViewHolder kept in the tag. Each row is bound with the fuel's name and id plus
 * the selected fuel id given at construction.
 */
package com.calvevel.app.pages.options.contents.vehicle

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.calvevel.app.R
import com.calvevel.app.pages.options.contents.ComboBoxViewHolder
import com.calvevel.webservices.resource.json.vehicles.FuelJson
import com.calvevel.webservices.resource.json.vehicles.VehicleJson

/**
 * Adapter for fuel list.
 */
internal class FuelAdapter(
    context: Context,
    private val vehicle: VehicleJson,
    private val mSelectedFuelId: String
) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int = vehicle.fuels.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ComboBoxViewHolder
        var view: View? = convertView
        if (view == null) {
            view = inflater.inflate(R.layout.item_filter_combobox_value, parent, false)
            holder = ComboBoxViewHolder(view)
            view!!.tag = holder
        } else {
            holder = view.tag as ComboBoxViewHolder
        }
        // Destructuring is positional: the third component is taken as the id and the fifth as the
        // name.
        val (_, _, id, _, name) = getItem(position)
        // Both values are forced non-null, so a fuel lacking a name or id throws when its row is
        // drawn.
        holder.bindView(name!!, id!!, mSelectedFuelId)
        return view
    }

    override fun getItem(position: Int): FuelJson = vehicle.fuels[position]

    /**
     * Ids are positions, so they stay stable only while the fuel list keeps its order.
     */
    override fun getItemId(position: Int): Long = position.toLong()

}
