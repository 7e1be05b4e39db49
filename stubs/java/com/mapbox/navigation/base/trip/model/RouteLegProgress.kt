// Stand-in for the Mapbox Navigation SDK's leg progress: the leg being driven and the step inside it.
package com.mapbox.navigation.base.trip.model

import com.mapbox.api.directions.v5.models.LegStep
import com.mapbox.api.directions.v5.models.RouteLeg

class RouteLegProgress(
    val legIndex: Int,
    val routeLeg: RouteLeg?,
    val currentStepProgress: RouteStepProgress?,
    val upcomingStep: LegStep?,
    val distanceRemaining: Double
)
