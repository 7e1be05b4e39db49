// Stand-in for the Mapbox Navigation UI dynamic camera: follows the map's current tilt and zoom unless overridden.
package com.mapbox.navigation.ui.camera

import com.mapbox.mapboxsdk.maps.MapboxMap

open class DynamicCamera(private val mapboxMap: MapboxMap) : Camera() {
    override fun tilt(routeInformation: RouteInformation): Double = mapboxMap.cameraPosition.tilt
    override fun zoom(routeInformation: RouteInformation): Double = mapboxMap.cameraPosition.zoom
}
