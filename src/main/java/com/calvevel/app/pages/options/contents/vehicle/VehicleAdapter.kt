/*
 * Lists a provider's vehicles as combo-box rows. Each row is bound with the vehicle's label and id
 * and the selected vehicle id. Row views are recycled through a ComboBoxViewHolder stored in the
 * view's tag.
 */
package com.calvevel.app.pages.options.contents.vehicle

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.calvevel.app.R
import com.calvevel.app.pages.options.contents.ComboBoxViewHolder
import com.calvevel.webservices.resource.json.vehicles.ProviderJson
import com.calvevel.webservices.resource.json.vehicles.VehicleJson

class VehicleAdapter(context: Context,
                     val providerJson: ProviderJson,
                     val mSelectedVehicleId: String) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getCount(): Int =
        providerJson.vehicles.size

    override fun getItem(pPosition: Int): VehicleJson =
        providerJson.vehicles[pPosition]

    /**
     * The id is the position, so it changes if the vehicle list is reordered.
     */
    override fun getItemId(pPosition: Int): Long =
        pPosition.toLong()

    override fun getView(pPosition: Int, convertView: View?, pParent: ViewGroup): View {
        // Only the second and fourth components of VehicleJson are used, as id and label. Both
        // must be non-null, or binding throws.
        val (_, id, _, label) = getItem(pPosition)
        val lView: View
        val lHolder: ComboBoxViewHolder
        // A recycled view already carries its holder in the tag, so only new views are inflated
        // and tagged.
        if(convertView == null) {
            lView = inflater.inflate(R.layout.item_filter_combobox_value, pParent, false)
            lHolder = ComboBoxViewHolder(lView)
            lView.tag = lHolder
        } else {
            lView = convertView
            lHolder = lView.tag as ComboBoxViewHolder
        }
        lHolder.bindView(label!!, id!!, mSelectedVehicleId)
        return lView
    }
}
