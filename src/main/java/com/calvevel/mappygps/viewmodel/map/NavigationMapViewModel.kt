/*
 * Links a map controller to the current GPS controller so the map follows trip and navigation
 * events, and exposes map touches, camera tracking mode and street names as LiveData. The init
 * block follows a flow of GPS controllers and moves a single listener object from the old
 * controller to each new one. Map calls take effect only after initMapController has set
 * mapController; before that, and after deinit, the safe calls skip them. onCleared detaches the
 * listener, then tears the map controller down and blocks until that finishes.
 */
package com.calvevel.mappygps.viewmodel.map

import android.app.Application
import android.location.Location
import android.view.MotionEvent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.navigation.base.options.NavigationOptions
import com.mapbox.navigation.base.trip.model.RouteProgress
import com.mapbox.navigation.core.trip.session.TripSessionState
import com.mapbox.navigation.ui.map.NavigationMapboxMap
import com.mapbox.navigation.ui.map.OnWayNameChangedListener
import com.calvevel.mappygps.controller.gps.ACalvevelGPSController
import com.calvevel.mappygps.controller.gps.CalvevelGPSInterfaceController
import com.calvevel.mappygps.controller.map.CalvevelGPSControllerMap
import com.calvevel.mappygps.controller.map.CalvevelGPSInterfaceControllerMap
import com.calvevel.mappygps.utils.MutableLiveEvent
import com.calvevel.mappygps.viewmodel.map.model.TrackingMode
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class NavigationMapViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Null until initMapController sets it, and null again after deinit; every use goes through a
     * safe call, so calls outside that window do nothing.
     */
    internal var mapController: CalvevelGPSControllerMap? = null
    private var gpsController: ACalvevelGPSController? = null

    private val controllerListener = NavigationControllerListener()

    private val mapTouchEvents = MutableLiveEvent<MotionEvent>()
    internal fun onMapTouch(event: MotionEvent) {
        mapTouchEvents.postValue(event)
    }

    val mapTouchEvent: LiveData<MotionEvent>
        get() = mapTouchEvents

    private val wayNameListener: OnWayNameChangedListener = WayNameListener()
    private val cameraModeListener: CalvevelGPSInterfaceControllerMap = CameraModeListener()
    private val cameraModes: MutableLiveData<Int> = MutableLiveData()
    private val wayNames: MutableLiveEvent<String> = MutableLiveEvent()

    val cameraMode: LiveData<Int>
        get() = cameraModes

    val wayName: LiveData<String>
        get() = wayNames

    init {
        viewModelScope.launch {
            // The listener is removed from the previous controller before joining the new one, so
            // it is never registered on two controllers at once. Collection runs until
            // viewModelScope is cancelled.
            ACalvevelGPSController.getGpsController().collect { newGpsController ->
                gpsController?.removeListener(controllerListener)
                gpsController = newGpsController
                gpsController?.addListener(controllerListener)
            }
        }
    }

    fun shouldReCenterAutoCamera(): Boolean {
        return true
    }

    fun updateCameraTracking(mode: TrackingMode) {
        when (mode) {
            // Passes true only while a trip session is started; with no GPS controller the
            // comparison is false, so the camera resets as in FREE. Any other mode leaves the
            // camera alone.
            TrackingMode.TRACKING -> mapController?.reset(gpsController?.tripSessionState == TripSessionState.STARTED)
            TrackingMode.FREE -> mapController?.reset(false)
            else -> {
            }
        }
    }

    fun draw(route: DirectionsRoute) {
        mapController?.drawRoute(route)
        // The GPS controller is given this route as its only route, replacing any list it held.
        gpsController?.setRoutes(listOf(route))
    }

    private inner class NavigationControllerListener : CalvevelGPSInterfaceController {
        override fun updateDirectionRoute(directionRoute: DirectionsRoute) {
            mapController?.drawRoute(directionRoute)
        }

        override fun offRoute() {
            mapController?.clearRouteOnMap()
        }

        override fun startTripSession(updateView: Boolean) {
            mapController?.startTripSession(wayNameListener)
        }

        override fun stopTripSession(hasRoute: Boolean, updateView: Boolean) {
            mapController?.stopTripSession(hasRoute, wayNameListener)
        }

        override fun startNavigation(
            routes: List<DirectionsRoute>,
            navigationOptions: NavigationOptions
        ) {
            // The routes and options passed in are not used here; the map starts navigation only
            // when a GPS controller is present.
            gpsController?.let { mapController?.startNavigation(it) }
        }

        override fun onFinalDestinationArrival(routeProgress: RouteProgress) {
            mapController?.endNavigationOnMap()
        }

        override fun getLastLocation(): Location? {
            // Null when there is no map controller or it has no last known location.
            return mapController?.locationComponent?.lastKnownLocation
        }
    }

    private inner class CameraModeListener : CalvevelGPSInterfaceControllerMap {
        override fun onCameraTrackingChanged(currentMode: Int) {
            // postValue updates the stored value later on the main thread, so currentCameraMode
            // can briefly still return the previous mode.
            cameraModes.postValue(currentMode)
        }
    }

    private inner class WayNameListener : OnWayNameChangedListener {
        override fun onWayNameChanged(wayName: String) {
            wayNames.postValue(wayName)
        }
    }

    internal suspend fun deinit() {
        mapController?.endNavigationOnMap()
        mapController = null
        CalvevelGPSControllerMap.destroy()
    }

    override fun onCleared() {
        // Detaching first keeps GPS callbacks from reaching the map controller while deinit is
        // tearing it down.
        gpsController?.removeListener(controllerListener)
        // onCleared cannot suspend, so runBlocking holds the calling thread until deinit has
        // finished.
        runBlocking { deinit() }
        super.onCleared()
    }

    val currentCameraMode: Int?
        get() = cameraMode.value

    fun shouldCenterCamera(): Boolean {
        // Also true while no mode has been posted yet, because a null value is not equal to
        // TRACKING_GPS.
        return currentCameraMode != CameraMode.TRACKING_GPS
    }

    internal fun initMapController(
        mapView: MapView,
        mapBoxMap: MapboxMap,
        routeBelowLayerId: String,
        lifecycleOwner: LifecycleOwner
    ): CalvevelGPSControllerMap {
        // Blocks the caller until CalvevelGPSControllerMap.create returns, so the controller is
        // ready when this method returns.
        return runBlocking {
            val mapBuilder = NavigationMapboxMap.Builder(mapView, mapBoxMap, lifecycleOwner)
                .routeBelowLayerId(routeBelowLayerId)

            val mapController =
                CalvevelGPSControllerMap.create(
                    mapBuilder,
                    cameraModeListener
                )
            this@NavigationMapViewModel.mapController = mapController
            // If a trip session was already started before the map existed, navigation is started
            // on the new map so it catches up with the GPS state.
            gpsController?.let { gpsController ->
                if (gpsController.tripSessionState == TripSessionState.STARTED) {
                    mapController.startNavigation(gpsController)
                }
            }
            return@runBlocking mapController
        }
    }
}
