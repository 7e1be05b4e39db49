package com.calvevel.mappygps.controller.map

import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.mapboxsdk.location.LocationComponent
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.navigation.ui.camera.Camera
import com.mapbox.navigation.ui.map.NavigationMapboxMap
import com.mapbox.navigation.ui.map.OnWayNameChangedListener
import com.calvevel.mappygps.controller.gps.ACalvevelGPSController
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The guidance on the map: draws the route, follows the user along it with the camera while tracking, and
 * tells [listener] of the camera's tracking mode. One instance at a time, published by [getMapController].
 */
class CalvevelGPSControllerMap private constructor(
    private val navigationMap: NavigationMapboxMap,
    listener: CalvevelGPSInterfaceControllerMap
) {

    companion object {
        private val mapControllerFlow = MutableStateFlow<CalvevelGPSControllerMap?>(null)

        fun getMapController(): Flow<CalvevelGPSControllerMap?> = mapControllerFlow

        suspend fun create(builder: NavigationMapboxMap.Builder, listener: CalvevelGPSInterfaceControllerMap) =
            CalvevelGPSControllerMap(builder.build(), listener).also { mapControllerFlow.emit(it) }

        suspend fun destroy() {
            mapControllerFlow.value?.unregisterNavigation()
            mapControllerFlow.emit(null)
        }
    }

    init {
        navigationMap.addOnCameraTrackingChangedListener { listener.onCameraTrackingChanged(it) }
    }

    var camera: Camera
        get() = navigationMap.camera
        set(value) {
            navigationMap.camera = value
        }

    val locationComponent: LocationComponent
        get() = navigationMap.mapboxMap.locationComponent

    /** The camera follows the user when [tracking], else it stays where it is. */
    fun reset(tracking: Boolean) {
        navigationMap.updateCameraTrackingMode(if (tracking) CameraMode.TRACKING_GPS else CameraMode.NONE)
    }

    fun drawRoute(route: DirectionsRoute) {
        navigationMap.drawRoute(route)
    }

    fun clearRouteOnMap() {
        navigationMap.removeRoute()
    }

    fun startTripSession(wayNameListener: OnWayNameChangedListener) {
        navigationMap.addOnWayNameChangedListener(wayNameListener)
        reset(true)
    }

    fun stopTripSession(hasRoute: Boolean, wayNameListener: OnWayNameChangedListener) {
        navigationMap.removeOnWayNameChangedListener(wayNameListener)
        reset(false)
        if (!hasRoute) clearRouteOnMap()
    }

    /** Shows the controller's route and follows its progress. */
    fun startNavigation(gpsController: ACalvevelGPSController) {
        navigationMap.addProgressChangeListener(gpsController.mapboxNavigation)
        gpsController.mapboxNavigation.routes.firstOrNull()?.let { drawRoute(it) }
        reset(true)
    }

    fun endNavigationOnMap() {
        unregisterNavigation()
        clearRouteOnMap()
        reset(false)
    }

    fun unregisterNavigation() {
        navigationMap.removeProgressChangeListener()
    }
}
