/*
 * Operations the sort sub item presenter drives: title, selection state and whether clicks report
 * an order type.
 */
package com.calvevel.app.pages.multipath.viewholder.slider

import androidx.annotation.StringRes
import com.calvevel.app.pages.multipath.holder.OrderType

interface MultiPathModesSliderSortSubItemViewHolderView {
    fun fillView(@StringRes titleId: Int)
    fun setSelected(selected: Boolean)
    fun enableClickListener(enable: Boolean, orderType: OrderType)
}
