/*
 * Row contract driven by the sort presenter: resource ids for the title and icon, plus a selected
 * flag.
 */
package com.calvevel.app.pages.multipath.viewholder.slider

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

interface MultiPathModesSliderSortViewHolderView {

	fun fillView(@StringRes titleId: Int, @DrawableRes drawableResId: Int)

	fun setSelected(selected: Boolean)
}
