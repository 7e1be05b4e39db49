/*
 * Slider cell for one transport mode group: the presenter sets selection, then the icon, then the
 * duration, in that order, and this class applies each step to the views of the shared slider
 * layout.
 */
package com.calvevel.app.pages.multipath.viewholder.slider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calvevel.app.R
import com.calvevel.app.pages.multipath.helper.MultiPathIconHelper
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeGroupWrapper
import com.calvevel.app.routes.MultiPathTransportGroupHolder
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

class MultiPathModesSliderGroupViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        MultiPathModesSliderItemViewHolder<MultiPathObjectSliderTypeGroupWrapper>(inflater, parent),
        MultiPathModesSliderGroupViewHolderView {

    private val presenter: MultiPathModesSliderGroupViewHolderPresenter = MultiPathModesSliderGroupViewHolderPresenter(this)

    val view: View
        get() = itemView

    /**
     * The row is made visible even when item is null, which undoes the GONE set by unbind; in that
     * case the icon and description keep whatever they held before.
     */
    override fun fillIcon(item: MultiPathTransportGroupHolder?) {
        item?.let {
            MultiPathIconHelper.fillIcon(icon, null, it.multiPathTransportModeGroup)
            itemView.contentDescription = it.multiPathTransportModeGroup.label
        }
        itemView.visibility = View.VISIBLE
    }

    override fun bindDuration(route: CalvevelMultiPathRoute?) {
        route?.let {
            duration.text = it.routeDurationLabel
            duration.visibility = View.VISIBLE
            // Reads itemView.isSelected, so it relies on setSelected having run first, as
            // onBindItem does; INVISIBLE keeps the marker's space in the layout.
            live.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        } ?: run {
            live.visibility = View.INVISIBLE
            duration.visibility = View.VISIBLE
            duration.setText(R.string.multipath_no_duration)
        }
    }

    override fun setSelected(selected: Boolean) {
        itemView.isSelected = selected
    }

    override fun bind(item: MultiPathObjectSliderTypeGroupWrapper, isSelected: Boolean) {
        presenter.onBindItem(item, isSelected)
    }
}
