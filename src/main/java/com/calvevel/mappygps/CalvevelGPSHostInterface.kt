package com.calvevel.mappygps

import com.calvevel.map.CalvevelMapFragment

/**
 * Interface a host must implement to collaborate with CalvevelGPS
 */
interface CalvevelGPSHostInterface {

    /**
     * Property that holds the CalvevelMapFragment reference used by the GPS
     */
    val calvevelMapFragment: CalvevelMapFragment

    /**
     * Method to be called when back button is pressed in GPS.
     */
    fun onGPSBackPressed()

    /**
     * Optional bottom sheet element; none by default.
     */
    fun getBottomSheetIcon(): BottomSheetElement? = null
}
