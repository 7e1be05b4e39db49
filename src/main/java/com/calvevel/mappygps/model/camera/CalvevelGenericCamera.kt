package com.calvevel.mappygps.model.camera

import com.mapbox.api.directions.v5.models.VoiceInstructions
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.navigation.base.trip.model.RouteProgress
import com.mapbox.navigation.base.trip.model.RouteStepProgress
import com.mapbox.navigation.base.trip.model.remainingManeuverInstructions
import com.mapbox.navigation.ui.camera.DynamicCamera
import com.mapbox.navigation.ui.camera.RouteInformation
import com.calvevel.mappygps.model.behavior.GPSBehavior

/**
 * Open so the vehicle and walk cameras share it; zoom levels are read once from the behavior at
 * construction.
 */
open class CalvevelGenericCamera(mapboxMap: MapboxMap, private val behavior: GPSBehavior) : DynamicCamera(mapboxMap) {

    companion object {
        /** Transition between zoom levels, in ms. */
        private const val zoomTransitionMillis = 1_000L

        /** Far step requiring the low zoom, in metres. */
        private const val farStepDistance = 3_000.0

        /** Distance travelled on a step below which the near zoom is kept, in metres. */
        private const val nearTravelledDistance = 50.0

        /** Maneuver defined as near when closer than this distance, in metres. */
        private const val maneuverNearDistance = 100.0

        /** Near step defined as below this sum(travelled, remaining), in metres. */
        private const val nearSumDistance = 150.0
    }

    /** Last zoom transition timestamp. */
    private var lastZoomTimeMillis = System.currentTimeMillis()

    /** Last set zoom level. */
    private var lastZoom = behavior.getDefaultZoom()

    /** Zoom level for far navigation steps. */
    private val zoomOutAltitude = behavior.getZoomOutAltitude()

    /** Zoom level for near navigation steps. */
    private val zoomInAltitude = behavior.getZoomInAltitude()

    /**
     * Returns a smooth value of zoom level.
     *
     * When a zoom level changes, a smooth zoom is put in place during [zoomTransitionMillis].
     *
     * @param[targetZoom] desired zoom level.
     */
    private fun smoothZoom(targetZoom: Double): Double {
        val timemillis = System.currentTimeMillis()
        val elapsedTransitionMillis = timemillis - lastZoomTimeMillis
        return if (lastZoom != targetZoom && elapsedTransitionMillis < zoomTransitionMillis) {
            // Linear interpolation anchored at the last committed zoom; e.g. 14 to 16 after 500 ms
            // gives 14 + 2 * 500 / 1000 = 15.
            lastZoom + (targetZoom - lastZoom) * elapsedTransitionMillis / CalvevelGenericCamera.zoomTransitionMillis
        } else {
            // Commits the reached zoom and its time so the next change is interpolated from here.
            lastZoomTimeMillis = timemillis
            lastZoom = targetZoom
            targetZoom
        }
    }

    /**
     * Returns a zoom level from route step progress.
     *
     * [farStepDistance] [nearTravelledDistance] [nearSumDistance] [maneuverNearDistance].
     */
    private fun zoomForProgress(progress: RouteProgress): Double {
        // Without leg or step progress, falls through to the default zoom.
        progress.currentLegProgress?.currentStepProgress?.let { stepProgress: RouteStepProgress ->
            stepProgress.distanceRemaining.let { remaining ->
                when {
                    // Checked first, so a step longer than 3 km zooms out even right after a
                    // maneuver.
                    remaining > farStepDistance -> {
                        // Zoom out for far distance.
                        return zoomOutAltitude
                    }
                    // Zoom in right after a maneuver or for a short step.
                    stepProgress.distanceTraveled <= nearTravelledDistance && stepProgress.stepIndex > 0
                            || stepProgress.distanceTraveled + stepProgress.distanceRemaining <= nearSumDistance
                    -> {
                        // stepIndex > 0 keeps the leg's first step out of the post-maneuver rule;
                        // e.g. 40 m travelled + 100 m remaining = 140 m counts as a short step.
                        return zoomInAltitude
                    }
                    else -> stepProgress.remainingManeuverInstructions.let { maneuvers: List<VoiceInstructions>? ->
                        when {
                            // Zoom in when no maneuver remains.
                            maneuvers == null || maneuvers.isEmpty() -> return zoomInAltitude
                            // Zoom in for near maneuver.
                            maneuvers.size == 1 -> maneuvers.firstOrNull()?.distanceAlongGeometry()
                                ?.let { maneuverDistance ->
                                    if (remaining - maneuverDistance <= maneuverNearDistance) {
                                        // e.g. 400 m remaining - 320 m along geometry = 80 m,
                                        // within 100 m, so zoom in. Two or more remaining
                                        // instructions fall through to the default zoom.
                                        return zoomInAltitude
                                    }
                                }
                        }
                    }
                }
            }
        }

        // Default zoom.
        return behavior.getDefaultZoom()
    }

    /**
     * Tilt is fixed by the behavior, whatever the route state.
     */
    override fun tilt(routeInformation: RouteInformation): Double = behavior.getTilt().toDouble()

    /**
     * Without route progress, the default zoom is returned and the smoothing state is left
     * untouched.
     */
    override fun zoom(routeInformation: RouteInformation): Double =
        routeInformation.routeProgress?.run { smoothZoom(zoomForProgress(this)) } ?: behavior.getDefaultZoom()
}
