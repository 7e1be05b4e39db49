// Stand-in for the Mapbox Navigation SDK's step progress, with the voice instructions still ahead on the step.
package com.mapbox.navigation.base.trip.model

import com.mapbox.api.directions.v5.models.LegStep
import com.mapbox.api.directions.v5.models.VoiceInstructions

class RouteStepProgress(
    val stepIndex: Int,
    val step: LegStep?,
    val distanceRemaining: Double,
    val distanceTraveled: Double
)

/** Voice instructions of the step still ahead: those announced nearer the step's end than the remaining distance (one whose point is reached is behind). */
val RouteStepProgress.remainingManeuverInstructions: List<VoiceInstructions>?
    get() = step?.voiceInstructions()?.filter { (it.distanceAlongGeometry() ?: 0.0) < distanceRemaining }
