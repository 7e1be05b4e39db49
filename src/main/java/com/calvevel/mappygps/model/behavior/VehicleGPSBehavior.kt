/*
 * Navigation settings for motor vehicles. Every alert, the speedometer and automatic recentering
 * are switched on, and the camera uses fixed zoom, altitude and tilt values from the companion.
 */
package com.calvevel.mappygps.model.behavior

class VehicleGPSBehavior: GPSBehavior {
    override fun shouldAlertRouteEtaChanged(): Boolean {
        return true
    }

    override fun shouldShowSpeedometer(): Boolean {
        return true
    }

    override fun shouldActivateAlertDangerZone(): Boolean {
        return true
    }

    override fun shouldRecenterAuto(): Boolean {
        return true
    }

    override fun getZoomOutAltitude(): Double {
        return ALTITUDE_OUT_ZOOM
    }

    override fun getZoomInAltitude(): Double {
        return ALTITUDE_IN_ZOOM
    }

    /**
     * Zoom may range from 1.0 to 18.0, and the default of 16.0 falls inside that range.
     */
    override fun getMinimumZoom(): Double {
        return 1.0
    }

    override fun getMaximumZoom(): Double {
        return 18.0
    }

    override fun getDefaultZoom(): Double {
        return DEFAULT_ZOOM
    }

    /**
     * DEFAULT_TILT is declared as a Double, so it is converted to the Float that the interface
     * requires.
     */
    override fun getTilt(): Float {
        return DEFAULT_TILT.toFloat()
    }

    companion object {
        const val ALTITUDE_IN_ZOOM = 17.0
        const val ALTITUDE_OUT_ZOOM = 15.0
        const val DEFAULT_ZOOM = 16.0
        const val DEFAULT_TILT = 45.0
    }
}
