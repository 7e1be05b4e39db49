package com.calvevel.mappygps.controller.gps

import android.location.Location
import com.mapbox.api.directions.v5.models.BannerInstructions
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.api.directions.v5.models.VoiceInstructions
import com.mapbox.navigation.base.options.NavigationOptions
import com.mapbox.navigation.base.trip.model.RouteLegProgress
import com.mapbox.navigation.base.trip.model.RouteProgress
import com.calvevel.mappygps.model.Waypoint
import com.calvevel.mappygps.viewmodel.navigation.model.NavigationGPSStatus

/**
 * What a GPS controller tells of the route requests and of the guidance; each event does nothing unless overridden.
 */
interface CalvevelGPSInterfaceController {
    fun onRouteCancelled(type: NavigationGPSStatus.TypeRequest) {}
    fun onRouteFailed(type: NavigationGPSStatus.TypeRequest, message: String?) {}
    fun onRouteSuccess(type: NavigationGPSStatus.TypeRequest) {}
    fun onNoUserLocationFailure() {}
    fun onRouteProgressChanged(routeProgress: RouteProgress, location: Location?) {}
    fun startTripSession(updateView: Boolean) {}
    fun stopTripSession(hasRoute: Boolean, updateView: Boolean) {}
    fun startNavigation(routes: List<DirectionsRoute>, navigationOptions: NavigationOptions) {}
    fun onFinalDestinationArrival(routeProgress: RouteProgress) {}
    fun onNewBannerInstructions(bannerInstructions: BannerInstructions) {}
    fun onNewVoiceInstructions(voiceInstructions: VoiceInstructions) {}
    fun onItineraryUpdated(currentRoute: DirectionsRoute?, newRoute: DirectionsRoute) {}
    fun onFasterRouteFound(currentRoute: DirectionsRoute, bestRoute: DirectionsRoute) {}
    fun offRoute() {}
    fun onNavigateNextRouteLeg(routeLegProgress: RouteLegProgress, provider: String) {}
    fun onNextRouteLegStart(progress: RouteLegProgress, nextWaypoint: Waypoint) {}
    fun updateDirectionRoute(route: DirectionsRoute) {}
    fun getLastLocation(): Location? = null
}
