// Stand-in for the Mapbox Navigation SDK's route progress (the SDK and its native navigator are not served):
// a snapshot of where the user is along the route, filled by the stand-in MapboxNavigation.
package com.mapbox.navigation.base.trip.model

import com.mapbox.api.directions.v5.models.BannerInstructions
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.api.directions.v5.models.RouteLeg
import com.mapbox.api.directions.v5.models.VoiceInstructions

class RouteProgress(
    val route: DirectionsRoute,
    val currentLegProgress: RouteLegProgress?,
    val distanceRemaining: Float,
    val distanceTraveled: Double,
    val durationRemaining: Double,
    val bannerInstructions: BannerInstructions?,
    val voiceInstructions: VoiceInstructions?,
    val upcomingRouteLeg: RouteLeg?,
    val speedLimit: SpeedLimit? = null
) {
    class SpeedLimit(val speedKmph: Int?)
}
