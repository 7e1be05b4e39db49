/*
 * Builds the row of slider entries: transport groups, separators and one sort entry. It tracks the
 * selected entry and orders entries with a shared comparator. Callers add entries, then call sort
 * to order them by slider type and then by group index or sort holder. setSelected accepts an
 * entry, a sort holder or a group holder and maps the last two onto the matching entry.
 */
package com.calvevel.app.pages.multipath.wrapper

import com.calvevel.app.pages.multipath.holder.MultiPathTypeSortHolder
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeGroupWrapper
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeSeparatorWrapper
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeSortWrapper
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeWrapper
import com.calvevel.app.routes.MultiPathTransportGroupHolder

class MultiPathModesSliderWrapper :
    MultiPathObjectWrapper() {
    override val itemType: ItemType get() = ItemType.MODES_SLIDER
    val items: ArrayList<MultiPathObjectSliderTypeWrapper> = ArrayList()
    var selectItem: MultiPathObjectSliderTypeWrapper? = null
        private set
    /**
     * Is -1 when nothing is selected or the selected entry is not in items.
     */
    val selectItemPosition: Int
        get() = items.indexOf(selectItem)

    private fun addItem(item: MultiPathObjectSliderTypeWrapper) {
        items.add(item)
    }

    fun addGroupHolder(holderGroup: MultiPathTransportGroupHolder?) {
        addItem(MultiPathObjectSliderTypeGroupWrapper(holderGroup))
    }

    fun addSeparatorHolder() {
        addItem(MultiPathObjectSliderTypeSeparatorWrapper())
    }

    /**
     * Adds a sort entry with SORT as its main holder and DURATION, PRICE and LOW_EMISSION as its
     * sub-options.
     */
    fun addSortHolder(subHolderSelect: MultiPathTypeSortHolder?) {
        addItem(
            MultiPathObjectSliderTypeSortWrapper(
                MultiPathTypeSortHolder.SORT,
                listOf<MultiPathTypeSortHolder>(
                    MultiPathTypeSortHolder.DURATION,
                    MultiPathTypeSortHolder.PRICE,
                    MultiPathTypeSortHolder.LOW_EMISSION
                ),
                subHolderSelect
            )
        )
    }

    /**
     * Any other kind of obj is ignored and the selection stays as it was.
     */
    fun setSelected(obj: Any) {
        if (obj is MultiPathObjectSliderTypeWrapper) {
            selectItem = obj
        } else if (obj is MultiPathTypeSortHolder) {
            // Only the first sort entry in items is considered.
            val selectedSortWrapper =
                items.firstOrNull { it is MultiPathObjectSliderTypeSortWrapper } as? MultiPathObjectSliderTypeSortWrapper
            if (selectedSortWrapper != null) {
                // Passing SORT selects the entry without touching its sub-choice. Passing a listed
                // sub-option also stores it as selectedSubHolder. Any other sort holder changes
                // nothing.
                if (selectedSortWrapper.holder == obj) {
                    setSelected(selectedSortWrapper)
                } else if (selectedSortWrapper.subHolders.indexOf(obj) >= 0) {
                    selectedSortWrapper.selectedSubHolder = obj
                    setSelected(selectedSortWrapper)
                }
            }
        } else if (obj is MultiPathTransportGroupHolder) {
            // An unknown group holder returns early, keeping the previous selection.
            val selectedGroupHolder =
                items.firstOrNull { it is MultiPathObjectSliderTypeGroupWrapper && it.holder == obj } as? MultiPathObjectSliderTypeGroupWrapper
                    ?: return
            setSelected(selectedGroupHolder)
        }
    }

    fun sort() {
        items.sortWith(sliderComparator)
    }

    override fun toString(): String {
        return "MultiPathModesSliderWrapper"
    }

    companion object {
        val sliderComparator = Comparator<MultiPathObjectSliderTypeWrapper> { itemA, itemB ->

            var compare: Int

            // The primary key is the slider ItemType ordinal, so entries of one type stay grouped.
            compare = itemA.itemType.ordinal - itemB.itemType.ordinal

            //same type
            if (compare == 0) {
                when (itemA.itemType) {
                    MultiPathObjectSliderTypeWrapper.ItemType.SLIDER_GROUP -> {
                        // A null holder counts as index 0. For example, indexes 2 and 5 give -3,
                        // so index 2 comes first.
                        compare = ((itemA as MultiPathObjectSliderTypeGroupWrapper).holder?.index ?: 0) - ((itemB as MultiPathObjectSliderTypeGroupWrapper).holder?.index ?: 0)
                    }

                    MultiPathObjectSliderTypeWrapper.ItemType.SLIDER_SORT -> {
                        // Orders sort entries by their main holder's enum position.
                        compare = (itemA as MultiPathObjectSliderTypeSortWrapper).holder.ordinal - (itemB as MultiPathObjectSliderTypeSortWrapper).holder.ordinal
                    }
                    // Separators tie. The sort is stable, so they keep their insertion order
                    // relative to each other.
                    MultiPathObjectSliderTypeWrapper.ItemType.SLIDER_SEPARATOR -> {
                        //nothing
                    }
                }
            }

            compare
        }
    }
}
