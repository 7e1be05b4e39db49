/*
 * Turns a Mapbox RouteLeg into colored distance runs for the timeline. fromRouteProgress joins the
 * decoded geometries of the leg's steps into one point list, measures each segment between
 * neighbouring points in meters, and merges neighbouring segments of the same color into one
 * TimelineLegStep, whose distance it grows in place.
 */
package com.calvevel.mappygps.ui.view.subHeader.timeline

import com.mapbox.api.directions.v5.models.RouteLeg
import com.mapbox.api.directions.v5.models.polylineColor
import com.mapbox.api.directions.v5.models.polylineStyle
import com.mapbox.core.constants.Constants
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.turf.TurfConstants
import com.mapbox.turf.TurfMeasurement

data class TimelineLeg(val timelineLegSteps: List<TimelineLegStep>,
                       val distance: Double,
                       val polylineStyle: String) {
    companion object {
        const val DEFAULT_POLYLINE_COLOR = "#000000"

        fun fromRouteProgress(routeLeg: RouteLeg): TimelineLeg {
            val timelineLegSteps = mutableListOf<TimelineLegStep>()
            routeLeg.steps()?.let { steps ->
                routeLeg.annotation()?.polylineColor().let { colorList ->
                    val stepsPoints = mutableListOf<Point>()
                    // The leg's last step is skipped, and each kept step except the final kept one
                    // drops its last point; for example, kept steps with points A,B,C and C,D join
                    // to A,B,C,D, which gives three segments.
                    steps.filterIndexed { index, _ -> index < steps.size - 1 }.forEachIndexed { index, step ->
                        step.geometry()?.let {
                            val stepPoints = LineString.fromPolyline(it, Constants.PRECISION_6).coordinates()
                            stepsPoints.addAll(if (index < steps.size - 2) stepPoints.subList(0, stepPoints.size - 1) else stepPoints)
                        }
                    }
                    (0 until stepsPoints.size - 1).forEach { index ->
                        val distance = TurfMeasurement.distance(stepsPoints[index], stepsPoints[index + 1], TurfConstants.UNIT_METERS)
                        (if (timelineLegSteps.isEmpty()) null else timelineLegSteps.last()).let { lastTimelineLegStep ->
                            (colorList?.get(index) ?: DEFAULT_POLYLINE_COLOR).let {
                                // The segment index picks the color, or black when the leg has no
                                // color list; a color equal to the previous run's adds to that
                                // run, so segment colors red, red, blue give two runs.
                                if (lastTimelineLegStep == null || lastTimelineLegStep.polylineColor != it) {
                                    timelineLegSteps.add(TimelineLegStep(distance, it))
                                } else {
                                    lastTimelineLegStep.distance += distance
                                }
                            }
                        }
                    }
                }
            }
            // A missing leg distance falls back to 0.0, and a missing style falls back to an empty
            // string.
            return TimelineLeg(timelineLegSteps, routeLeg.distance() ?: 0.0, routeLeg.polylineStyle() ?: "")
        }
    }
}
