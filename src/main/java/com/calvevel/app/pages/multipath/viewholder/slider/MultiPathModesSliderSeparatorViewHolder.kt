/*
 * Non-interactive divider cell in the modes slider; its presenter has nothing to bind.
 */
package com.calvevel.app.pages.multipath.viewholder.slider

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeSeparatorWrapper

class MultiPathModesSliderSeparatorViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.item_multipath_modes_slider_item_separator, parent, false)),
        MultiPathModesSliderSeparatorViewHolderView {

    private val presenter: MultiPathModesSliderSeparatorViewHolderPresenter = MultiPathModesSliderSeparatorViewHolderPresenter(this)

    init {
        // Returning true marks each touch on the divider as consumed, so the view's own touch
        // handling, such as clicks or press state, does not receive it.
        itemView.setOnTouchListener { v, event -> consumeTouch(v, event) }
    }

    companion object {
        private fun consumeTouch(v: View, event: MotionEvent) = true
    }

    /**
     * Delegates to the presenter, whose onBind does nothing.
     */
    fun bind(wrapper: MultiPathObjectSliderTypeSeparatorWrapper) {
        presenter.onBind(wrapper)
    }
}
