package com.calvevel.app.pages.routedetail.roadbook.holder

/**
 * This interface defines all actions that can be done on the [TitleRoadBookHolder] in order to fulfill it with data
 */
interface TitleRoadBookHolderView {

    /**
     * Set the given label as the current label of the section title in the Road Book recycler view.
     */
    fun displayLabel(label: String)

    /**
     * Set the given [vehicleResourceKey] as the current vehicle icon of the section title in the Road Book recycler view.
     */
    fun displayIcon(vehicleResourceKey: String)

    /**
     * Hide the vehicle icon of the section title in the Road Book.
     */
    fun hideIcon()
}
