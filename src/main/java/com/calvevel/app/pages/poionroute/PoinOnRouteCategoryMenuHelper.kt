/*
 * Converts a GeoJSON Point to the app's LatLng or to Mapbox's LatLng, reading latitude and
 * longitude by name.
 */
package com.calvevel.app.pages.poionroute

import com.mapbox.geojson.Point
import com.calvevel.common.model.LatLng
import com.mapbox.mapboxsdk.geometry.LatLng as MapboxLatLng

fun Point.toLatLng(): LatLng {
    return LatLng(latitude(), longitude())
}

fun Point.toMapboxLatLng(): MapboxLatLng {
    return MapboxLatLng(latitude(), longitude())
}
