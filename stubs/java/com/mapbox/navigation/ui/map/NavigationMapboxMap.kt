// Stand-in for the Mapbox Navigation UI map (the navigation SDK is not served): draws the route as a line below
// the given layer, follows the user's location along the route with the camera while it tracks, and tells the
// camera's tracking mode changes and the road name under the user.
package com.mapbox.navigation.ui.map

import android.graphics.Color
import android.location.Location
import androidx.lifecycle.LifecycleOwner
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.navigation.base.trip.model.RouteProgress
import com.mapbox.navigation.core.MapboxNavigation
import com.mapbox.navigation.ui.camera.Camera
import com.mapbox.navigation.ui.camera.DynamicCamera
import com.mapbox.navigation.ui.camera.RouteInformation
import java.util.concurrent.CopyOnWriteArrayList

class NavigationMapboxMap private constructor(val mapboxMap: MapboxMap, private val routeBelowLayerId: String?) {

    class Builder(private val mapView: MapView, private val mapboxMap: MapboxMap, private val lifecycleOwner: LifecycleOwner) {
        private var routeBelowLayerId: String? = null

        fun routeBelowLayerId(layerId: String): Builder = apply { routeBelowLayerId = layerId }

        /**
         * The map view and lifecycle owner go unused here, so nothing is tied to the owner's
         * lifecycle, unlike the SDK's builder, which registers the map with it.
         */
        fun build() = NavigationMapboxMap(mapboxMap, routeBelowLayerId)
    }

    fun interface OnCameraTrackingChangedListener {
        fun onCameraTrackingChanged(mode: Int)
    }

    var camera: Camera = DynamicCamera(mapboxMap)

    /** A Maps SDK CameraMode: TRACKING_GPS while the camera follows the user, NONE otherwise. */
    var cameraTrackingMode = CameraMode.NONE
        private set

    private val trackingListeners = CopyOnWriteArrayList<OnCameraTrackingChangedListener>()
    private val wayNameListeners = CopyOnWriteArrayList<OnWayNameChangedListener>()
    private var navigation: MapboxNavigation? = null
    private var lastLocation: Location? = null
    private var lastProgress: RouteProgress? = null

    private val progressObserver = object : MapboxNavigation.TripObserver {
        override fun onRouteProgressChanged(routeProgress: RouteProgress, location: Location) {
            lastLocation = location
            lastProgress = routeProgress
            mapboxMap.locationComponent.takeIf { it.isLocationComponentActivated }?.forceLocationUpdate(location)
            routeProgress.currentLegProgress?.currentStepProgress?.step?.name()?.let { name ->
                wayNameListeners.forEach { it.onWayNameChanged(name) }
            }
            follow()
        }
    }

    fun drawRoute(route: DirectionsRoute) {
        val style = mapboxMap.style ?: return
        val line = LineString.fromPolyline(route.geometry() ?: return, 6)
        style.getSourceAs<GeoJsonSource>(ROUTE_SOURCE)?.setGeoJson(line) ?: style.addSource(GeoJsonSource(ROUTE_SOURCE, line))
        if (style.getLayer(ROUTE_LAYER) == null) {
            val layer = LineLayer(ROUTE_LAYER, ROUTE_SOURCE).withProperties(
                PropertyFactory.lineColor(Color.rgb(0, 110, 230)), PropertyFactory.lineWidth(8f))
            val below = routeBelowLayerId?.takeIf { style.getLayer(it) != null }
            if (below != null) style.addLayerBelow(layer, below) else style.addLayer(layer)
        }
    }

    fun removeRoute() {
        mapboxMap.style?.getSourceAs<GeoJsonSource>(ROUTE_SOURCE)?.setGeoJson(FeatureCollection.fromFeatures(emptyList()))
    }

    fun addProgressChangeListener(navigation: MapboxNavigation) {
        removeProgressChangeListener()
        this.navigation = navigation
        navigation.registerTripObserver(progressObserver)
    }

    fun removeProgressChangeListener() {
        navigation?.unregisterTripObserver(progressObserver)
        navigation = null
    }

    fun updateCameraTrackingMode(mode: Int) {
        if (mode == cameraTrackingMode) return
        cameraTrackingMode = mode
        trackingListeners.forEach { it.onCameraTrackingChanged(mode) }
        follow()
    }

    fun addOnCameraTrackingChangedListener(listener: OnCameraTrackingChangedListener) { trackingListeners.add(listener) }

    fun addOnWayNameChangedListener(listener: OnWayNameChangedListener) { wayNameListeners.add(listener) }

    fun removeOnWayNameChangedListener(listener: OnWayNameChangedListener) { wayNameListeners.remove(listener) }

    /** While tracking, puts the camera on the user, heading their way, at the camera's zoom and tilt. */
    private fun follow() {
        if (cameraTrackingMode != CameraMode.TRACKING_GPS) return
        val location = lastLocation ?: return
        val information = RouteInformation(location, lastProgress)
        mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder()
            .target(LatLng(location.latitude, location.longitude))
            .bearing(location.bearing.toDouble())
            .zoom(camera.zoom(information))
            .tilt(camera.tilt(information))
            .build()))
    }

    private companion object {
        const val ROUTE_SOURCE = "navigation-route-source"
        const val ROUTE_LAYER = "navigation-route-layer"
    }
}
