/*
 * Navigation settings for walking. ETA-change alerts, the speedometer and danger-zone alerts are
 * switched off, while automatic recentering stays on. The camera values match VehicleGPSBehavior,
 * except that the maximum zoom is 20.0 instead of 18.0.
 */
package com.calvevel.mappygps.model.behavior

class WalkGPSBehavior: GPSBehavior {
    override fun shouldAlertRouteEtaChanged(): Boolean {
        return false
    }

    override fun shouldShowSpeedometer(): Boolean {
        return false
    }

    override fun shouldActivateAlertDangerZone(): Boolean {
        return false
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
     * Zoom may range from 1.0 to 20.0, and the default of 16.0 falls inside that range.
     */
    override fun getMinimumZoom(): Double {
        return 1.0
    }

    override fun getMaximumZoom(): Double {
        return maximumZoom
    }

    override fun getDefaultZoom(): Double {
        return defaultZoom
    }

    /**
     * The tilt constant is declared as a Double, so it is converted to the Float that the
     * interface requires.
     */
    override fun getTilt(): Float {
        return tilt.toFloat()
    }

    companion object {
        const val ALTITUDE_IN_ZOOM = 17.0
        const val ALTITUDE_OUT_ZOOM = 15.0
        const val defaultZoom = 16.0
        const val maximumZoom = 20.0
        const val tilt = 45.0
    }
}
