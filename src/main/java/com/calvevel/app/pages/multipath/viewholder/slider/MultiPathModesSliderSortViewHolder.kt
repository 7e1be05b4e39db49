/*
 * Slider cell that shows a sort option instead of a mode group, reusing the shared slider layout
 * and handing binding to its presenter.
 */
package com.calvevel.app.pages.multipath.viewholder.slider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeSortWrapper

class MultiPathModesSliderSortViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        MultiPathModesSliderItemViewHolder<MultiPathObjectSliderTypeSortWrapper>(inflater, parent),
        MultiPathModesSliderSortViewHolderView {

    private val presenter: MultiPathModesSliderSortViewHolderPresenter = MultiPathModesSliderSortViewHolderPresenter(this)

    val view: View
        get() = itemView

    /**
     * The duration view holds the title, the icon comes from a drawable resource, and the live
     * marker stays hidden but keeps its space; making the row visible undoes unbind.
     */
    override fun fillView(@StringRes titleId: Int, @DrawableRes drawableResId: Int) {
        val title = itemView.context.getString(titleId)
        itemView.contentDescription = title
        this.duration.text = title
        this.icon.setImageResource(drawableResId)
        itemView.visibility = View.VISIBLE
        live.visibility = View.INVISIBLE
    }

    /**
     * Unlike the sub item, selection here changes only the view's selected state.
     */
    override fun setSelected(selected: Boolean) {
        itemView.isSelected = selected
    }

    override fun bind(item: MultiPathObjectSliderTypeSortWrapper, isSelected: Boolean) {
        presenter.onBind(item, isSelected)
    }
}
