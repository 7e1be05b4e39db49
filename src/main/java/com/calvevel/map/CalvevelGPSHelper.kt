/*
 * Exposes the fragment's map controller route layer reference, MapboxMap and MapView through
 * read-only properties, and clears waypoint markers from both a caller's list and the controller.
 */
package com.calvevel.map

import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap

class CalvevelGPSHelper(private val mapFragment: CalvevelMapFragment) {

    /**
     * The getter reads mapFragment.mMapController on every access, so each use sees the fragment's
     * current controller.
     */
    private val mapController: MapControllerImpl
        get() = mapFragment.mMapController

    val routeReference: String
        get() {
            return mapController.routeReferenceLayer
        }

    val mapBoxMap: MapboxMap
        get() {
            return mapController.mapboxMap
        }

    val mapView: MapView
        get() {
            return mapFragment.mMapView
        }

    fun removeWaypointsMarker(waypointsCalvevelMarker: MutableList<CalvevelMarker>, withRefresh: Boolean = false) {
        waypointsCalvevelMarker.clear()
        mapController.clearMarkers()
        // The symbol layer is refreshed only on request; by default markers are cleared without
        // calling refreshMarkerSymbolLayer.
        if (withRefresh) mapController.refreshMarkerSymbolLayer()
    }

}
