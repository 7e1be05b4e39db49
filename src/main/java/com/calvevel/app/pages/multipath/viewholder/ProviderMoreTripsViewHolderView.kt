package com.calvevel.app.pages.multipath.viewholder

import com.calvevel.app.pages.multipath.wrapper.MultiPathProviderMoreTripsWrapper

/**
 * Used to communicate from the presenter to the view.
 */
interface ProviderMoreTripsViewHolderView {

    /**
     * Display the calendar item.
     */
    fun displayCalendar(wrapper: MultiPathProviderMoreTripsWrapper)

    /**
     * Hide the calendar component.
     */
    fun hideCalendar()

    /**
     * Display the 'see more trips' label item.
     */
    fun displayMoreTrip(label: String)

    /**
     * Hide the 'see more trips' item.
     */
    fun hideMoreTrip()

    /**
     * Fill the [ProviderMoreTripsViewHolder] with [wrapper].
     */
    fun fillView(wrapper: MultiPathProviderMoreTripsWrapper, displayBottomSeparator: Boolean)
}
