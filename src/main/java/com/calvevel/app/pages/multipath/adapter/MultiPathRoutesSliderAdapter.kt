/*
 * Feeds the modes slider's own RecyclerView with sort, separator and group items, creating and
 * binding the holder that matches each wrapper's itemType. Sort and group rows are told whether
 * they equal selectedItem; separators are not. Assigning displayedList refreshes every row, while
 * setAllItem replaces its contents without notifying anything.
 */
package com.calvevel.app.pages.multipath.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.calvevel.app.common.CalvevelBaseRecyclerViewAdapter
import com.calvevel.app.pages.multipath.viewholder.slider.MultiPathModesSliderGroupViewHolder
import com.calvevel.app.pages.multipath.viewholder.slider.MultiPathModesSliderSeparatorViewHolder
import com.calvevel.app.pages.multipath.viewholder.slider.MultiPathModesSliderSortViewHolder
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeGroupWrapper
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeSeparatorWrapper
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeSortWrapper
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeWrapper

class MultiPathRoutesSliderAdapter(var inflater: LayoutInflater) :
    CalvevelBaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    /**
     * Compared with == (equals) at bind time. Changing it rebinds nothing, so the highlight
     * updates only after the caller notifies a change.
     */
    var selectedItem: MultiPathObjectSliderTypeWrapper? = null
    /**
     * Only this setter notifies. Changes made to the list in place, as setAllItem makes them,
     * leave the rows unchanged until the caller notifies.
     */
    var displayedList = ArrayList<MultiPathObjectSliderTypeWrapper>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {

        // Each wrapper id must be unique and stay the same for the same item, because RecyclerView
        // uses it to match rows.
        setHasStableIds(true)
    }


    override fun getItemCount() = displayedList.size

    override fun getItemId(position: Int) = getItemAt(position).id

    /**
     * onCreateViewHolder reads this ordinal back through values(). Both when blocks cover all
     * three types without an else.
     */
    override fun getItemViewType(position: Int) = getItemAt(position).itemType.ordinal

    override fun getItemAt(position: Int) = displayedList[position]
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val objectWrapper = getItemAt(position)

        when (objectWrapper.itemType) {
            MultiPathObjectSliderTypeWrapper.ItemType.SLIDER_SEPARATOR -> (holder as MultiPathModesSliderSeparatorViewHolder).bind(
                objectWrapper as MultiPathObjectSliderTypeSeparatorWrapper
            )
            MultiPathObjectSliderTypeWrapper.ItemType.SLIDER_SORT -> (holder as MultiPathModesSliderSortViewHolder).bind(
                objectWrapper as MultiPathObjectSliderTypeSortWrapper, objectWrapper == selectedItem
            )
            MultiPathObjectSliderTypeWrapper.ItemType.SLIDER_GROUP -> {
                (holder as MultiPathModesSliderGroupViewHolder).bind(
                    objectWrapper as MultiPathObjectSliderTypeGroupWrapper,
                    objectWrapper == selectedItem
                )
            }


        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (MultiPathObjectSliderTypeWrapper.ItemType.values()[viewType]) {
            MultiPathObjectSliderTypeWrapper.ItemType.SLIDER_SORT -> MultiPathModesSliderSortViewHolder(
                inflater,
                parent
            )
            MultiPathObjectSliderTypeWrapper.ItemType.SLIDER_SEPARATOR -> MultiPathModesSliderSeparatorViewHolder(
                inflater,
                parent
            )
            MultiPathObjectSliderTypeWrapper.ItemType.SLIDER_GROUP -> MultiPathModesSliderGroupViewHolder(
                inflater,
                parent
            )


        }


    /**
     * Calls clear and addAll on the current list, so the displayedList setter never runs and no
     * change is notified.
     */
    fun setAllItem(items: List<MultiPathObjectSliderTypeWrapper>) {
        this.displayedList.clear()
        this.displayedList.addAll(items)
    }
}
