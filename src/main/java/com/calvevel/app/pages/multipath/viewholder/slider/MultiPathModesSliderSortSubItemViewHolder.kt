/*
 * Slider sub item for one sort choice: the presenter sets selection, enables clicks and fills the
 * title, and this holder applies these steps to its icon and title views.
 */
package com.calvevel.app.pages.multipath.viewholder.slider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.pages.multipath.holder.MultiPathTypeSortHolder
import com.calvevel.app.pages.multipath.holder.OrderType
import com.calvevel.app.util.CalvevelOnClickListener
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView

class MultiPathModesSliderSortSubItemViewHolder(inflater: LayoutInflater, parent: ViewGroup, private val listener: MultiPathModesSliderItemViewHolder.Listener)
    : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_multipath_modes_slider_sub_item, parent, false)),
        MultiPathModesSliderSortSubItemViewHolderView {

    private val presenter: MultiPathModesSliderSortSubItemViewHolderPresenter = MultiPathModesSliderSortSubItemViewHolderPresenter(this)

    val icon: AutoMappedImageView = itemView.findViewById(R.id.multipath_mode_sub_header_icon_view)
    val title: TextView = itemView.findViewById(R.id.multipath_mode_sub_header_title)

    val isSelected: Boolean
        get() = itemView.isSelected

    init {
        // The holder is stored as the view tag so code holding only the item view can reach it.
        itemView.tag = this
    }

    fun bind(item: MultiPathTypeSortHolder, isSelected: Boolean) {
        presenter.onBind(item, isSelected)
    }

    override fun enableClickListener(enable: Boolean, orderType: OrderType) {
        // The presenter enables clicks only for an unselected item, so tapping the current sort
        // does nothing; a click reports the order type with a null group.
        itemView.setOnClickListener(if(enable) CalvevelOnClickListener { listener.onModesSliderClicked(orderType, null) } else null);
    }

    override fun fillView(@StringRes titleId: Int) {
        val title = itemView.context.getString(titleId)
        itemView.contentDescription = title
        itemView.visibility = View.VISIBLE
        this.title.text = title
    }

    override fun setSelected(selected: Boolean) {
        itemView.isSelected = selected
        // Reads the getter after the line above has set the state, so the icon shows only for the
        // selected item.
        icon.visibility = if (isSelected) View.VISIBLE else View.GONE
    }
}
