/*
 * Turns a navigation route into map drawing data. prepareDataAsync decodes the route geometry into
 * points, then buildRoutePolylines walks each leg's per-segment color annotation over those same
 * points and cuts it into single-colored polylines. Both results travel together in a
 * GPSDataHolder.
 */
package com.calvevel.app.pages.poionroute

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.api.directions.v5.models.polylineColor
import com.mapbox.geojson.LineString
import com.mapbox.mapboxsdk.annotations.PolylineOptions
import com.mapbox.navigation.base.trip.model.RouteProgress
import com.calvevel.common.model.LatLng
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object GPSCategoryMenuHelper {
    @JvmStatic
    fun prepareDataAsync(context: Context, routeProgress: RouteProgress): Observable<GPSDataHolder> {
        // One value is emitted, on a computation thread once subscribed; the caller chooses the
        // thread it observes on.
        return Observable.just(routeProgress)
                .subscribeOn(Schedulers.computation())!!
                .map { routeProgressUpd ->
                    val color = ContextCompat.getColor(context, android.R.color.holo_blue_bright)
                    val geometry = routeProgressUpd.route.geometry()!!
                    val lineString = LineString.fromPolyline(geometry, 6)
                    val polyline: MutableList<LatLng> = ArrayList()
                    for (p in lineString.coordinates()) {
                        polyline.add(p.toLatLng())
                    }
                    val polylineOpts = buildRoutePolylines(routeProgressUpd.route, lineString, color)
                    GPSDataHolder(polyline, polylineOpts)
                }
    }

    /**
     * Consecutive segments with the same color string become one polyline. Each run starts at its
     * first segment's start point and ends at its last segment's end point, so neighboring runs
     * share a point and join. Example with colors [red, red, blue] and offset 0: red gets p0, p1,
     * p2, then blue starts at p2 and gets p3.
     */
    private fun buildRoutePolylines(route: DirectionsRoute, geometry: LineString, @ColorInt defaultColor: Int): List<PolylineOptions> {
        val polylines: MutableList<PolylineOptions> = ArrayList()
        var offset = 0
        for (leg in route.legs()!!) {
            val annotation = leg.annotation()
            // Reset per leg, so a run never crosses a leg boundary.
            var buffer: MutableList<com.mapbox.mapboxsdk.geometry.LatLng>? = null
            var color: String? = null
            // Segment indices are relative to the leg; offset is where the leg starts in the route geometry.
            val allPointsList = geometry.coordinates()
            val segments: List<String>? = annotation?.polylineColor()
            if (segments != null && !segments.isEmpty()) {
                for (i in segments.indices) {
                    // This test does not depend on i. If the leg's segments plus one end point do
                    // not fit, for example offset 10 with 5 segments but fewer than 16 points, the
                    // whole leg draws nothing, but offset still advances.
                    if (offset + segments.size + 1 <= allPointsList.size) {
                        val segmentColor: String? = segments.get(i)
                        if (segmentColor != color) {
                            if (buffer != null && color != null) {
                                polylines.add(createPolylineOptions(buffer, colorParseOrDefault(color, defaultColor)))
                            }
                            buffer = ArrayList()
                            buffer.add(allPointsList.get(offset + i).toMapboxLatLng())
                            color = segmentColor
                        }
                        buffer?.add(allPointsList.get(offset + i + 1).toMapboxLatLng())
                    }
                }
                // Flushes the leg's last run. As in the flush above, a run whose color is null is
                // never added.
                if (buffer != null && color != null) {
                    polylines.add(createPolylineOptions(buffer, colorParseOrDefault(color, defaultColor)))
                }
                offset += segments.size
            }
        }
        return polylines
    }

    /**
     * Null or unparsable color strings fall back to the default color.
     */
    private fun colorParseOrDefault(color: String?, @ColorInt defaultColor: Int): Int {
        return try {
            Color.parseColor(color)
        } catch (e: Exception) {
            defaultColor
        }
    }

    private fun createPolylineOptions(buffer: List<com.mapbox.mapboxsdk.geometry.LatLng>, @ColorInt color: Int): PolylineOptions {
        val polylineOptions = PolylineOptions()
        polylineOptions.addAll(buffer)
        polylineOptions.color(color)
        return polylineOptions
    }
}
