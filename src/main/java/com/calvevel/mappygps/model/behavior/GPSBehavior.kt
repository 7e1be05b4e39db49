/*
 * Per-mode navigation settings that a map screen can query: which alerts and widgets to enable,
 * whether to recenter automatically, and the zoom, altitude and tilt values to apply.
 */
package com.calvevel.mappygps.model.behavior

interface GPSBehavior {
    fun shouldAlertRouteEtaChanged(): Boolean
    fun shouldShowSpeedometer(): Boolean
    fun shouldActivateAlertDangerZone(): Boolean
    fun shouldRecenterAuto(): Boolean
    fun getZoomOutAltitude(): Double
    fun getZoomInAltitude(): Double
    fun getMinimumZoom(): Double
    fun getMaximumZoom(): Double
    fun getDefaultZoom(): Double
    fun getTilt(): Float
}
