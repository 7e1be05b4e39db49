/*
 * Reads route geometry and transport modes from a GPSRouteData response.
 */
package com.calvevel.mappygps.utils.extensions

import com.mapbox.mapboxsdk.geometry.LatLng
import com.calvevel.map.LatLngUtils
import com.calvevel.mappygps.model.TransportMode
import com.calvevel.mappygps.utils.ROUTE_PROVIDER_SEPARATOR
import com.calvevel.webservices.resource.utils.json.route.GPSRouteData

/**
 * A missing query path or waypoint list yields an empty list instead of null.
 */
val GPSRouteData.coordinates: List<LatLng>
    get() = queryPath?.wayPointsLatLng?.map {
        LatLngUtils.toNativeLatLng(it)
    } ?: emptyList()

val GPSRouteData.transportModes: List<TransportMode>
    get() = provider.split(ROUTE_PROVIDER_SEPARATOR).map { TransportMode.from(it) }.ifEmpty { listOf(TransportMode.car()) }
