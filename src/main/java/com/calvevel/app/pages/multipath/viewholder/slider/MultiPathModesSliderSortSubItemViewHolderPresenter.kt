/*
 * Binds a sort sub item in a fixed order: selection, then a click listener enabled only when not
 * selected, then the title resource; getType maps the item to its OrderType through
 * OrderType.getType.
 */
package com.calvevel.app.pages.multipath.viewholder.slider

import androidx.annotation.VisibleForTesting
import com.calvevel.app.pages.multipath.holder.MultiPathTypeSortHolder
import com.calvevel.app.pages.multipath.holder.OrderType

class MultiPathModesSliderSortSubItemViewHolderPresenter(private val view: MultiPathModesSliderSortSubItemViewHolderView) {

    fun onBind(item: MultiPathTypeSortHolder, isSelected: Boolean) {
        view.setSelected(isSelected)
        view.enableClickListener(isSelected.not(), getType(item))
        view.fillView(item.titleId)
    }

    @VisibleForTesting
    fun getType(item: MultiPathTypeSortHolder?): OrderType {
        return OrderType.getType(item)
    }
}
