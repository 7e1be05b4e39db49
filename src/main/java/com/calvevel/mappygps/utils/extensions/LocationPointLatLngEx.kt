/*
 * Converts speeds and coordinates between Android Location, Mapbox Point and LatLng.
 */
package com.calvevel.mappygps.utils.extensions

import android.location.Location

import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng

import kotlin.math.roundToInt

/**
 * Sentinel for an unknown speed; known speeds are multiplied by 3.6 and rounded, so 2.5 m/s gives
 * 9 km/h.
 */
const val NO_SPEED = -1

// Converts the speed from m/s to km/h, NO_SPEED when unknown or NaN
fun Location?.getSpeedInKmH(): Int = if (this?.speed?.isNaN() == false) this?.speed?.times(3.6)?.roundToInt() ?: NO_SPEED else NO_SPEED

/**
 * A null Location counts as having no speed.
 */
fun Location?.hasSpeedInKmH() = this?.hasSpeed() ?: false

fun Point.toLatLng() =
    if (hasAltitude()) LatLng(latitude(), longitude(), altitude()) else LatLng(latitude(), longitude())

/**
 * Copies only latitude and longitude; altitude and speed are left unset.
 */
fun Point.toLocation() = Location("").apply {
    latitude = this@toLocation.latitude()
    longitude = this@toLocation.longitude()
}

/**
 * Point takes longitude first, the reverse of Location's latitude, longitude order.
 */
fun Location.toPoint(): Point = Point.fromLngLat(longitude, latitude)

fun LatLng.toPoint(): Point = Point.fromLngLat(longitude, latitude)
