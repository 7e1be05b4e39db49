package com.calvevel.app.pages.routedetail.roadbook.holder

/**
 * This interface defines all actions that can be done on the [RoadBookSummaryViewHolder] in order to fulfill it with data
 */
interface RoadBookSummaryViewHolderView {

    /**
     * Show the item at specified position with its data, and show or hide its separator.
     *
     * @param index index of the View to display
     * @param withSeparator whether the separator associated to this View is shown
     * @param label the label of the data to display
     * @param value the value of the data to display
     */
    fun displayItem(index: Int, withSeparator: Boolean, label: String?, value: String?)

    /**
     * Hide the item and its separator at specified position
     *
     * @param index index of the View to hide
     */
    fun hideItem(index: Int)
}
