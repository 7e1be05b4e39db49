/*
 * Binds one sort option to its row: the selection state is applied first, then the title and
 * drawable resource ids from the wrapper's holder.
 */
package com.calvevel.app.pages.multipath.viewholder.slider

import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeSortWrapper

class MultiPathModesSliderSortViewHolderPresenter(private val view: MultiPathModesSliderSortViewHolderView) {

	fun onBind(item: MultiPathObjectSliderTypeSortWrapper, isSelected: Boolean) {
		view.setSelected(isSelected)
		view.fillView(item.holder.titleId, item.holder.drawableResId)
	}

}
