package com.calvevel.mappygps.controller.gps

import android.app.PendingIntent
import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineProvider
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.android.core.location.LocationEngineResult
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.core.constants.Constants
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.turf.TurfConstants
import com.mapbox.turf.TurfMeasurement
import com.calvevel.mappygps.model.CalvevelGPSOptions
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A controller whose locations are simulated: once the route is known they move along it, one a second, at the
 * route's average speed times [factorSimulator]; the first route is asked from the device's last location.
 */
class CalvevelGPSControllerSimulator private constructor(
    context: Context,
    options: CalvevelGPSOptions
) : ACalvevelGPSController(context, options) {

    companion object {
        const val DEFAULT_FACTOR = 2.0

        suspend fun create(context: Context, options: CalvevelGPSOptions): CalvevelGPSControllerSimulator {
            return CalvevelGPSControllerSimulator(context, options).apply {
                gpsControllerFlow.emit(this)
            }
        }
    }

    private val replay = ReplayLocationEngine(LocationEngineProvider.getBestLocationEngine(context))

    init {
        initController()
    }

    override fun onSessionStateStart() {
        listeners.forEach { it.get()?.startTripSession(true) }
    }

    override fun onSessionStateStop() {
        listeners.forEach { it.get()?.stopTripSession(mapboxNavigation.routes.isNotEmpty(), true) }
    }

    override fun onFactorSimulatorChange(factor: Double) {
        replay.factor = factor
    }

    override fun onRouteChanged(currentRoute: DirectionsRoute) {
        replay.follow(currentRoute)
    }

    /** The simulated user steps 100 m aside from the route and stops there until a new route is set. */
    override fun simulateOffRoute() {
        replay.leaveRoute()
    }

    override val isSimulator: Boolean
        get() = true

    override val locationEngine: LocationEngine
        get() = replay

    override val factorSimulator: Double
        get() = replay.factor

    private class ReplayLocationEngine(private val device: LocationEngine) : LocationEngine {
        var factor = DEFAULT_FACTOR
        private val handler = Handler(Looper.getMainLooper())
        private val callbacks = CopyOnWriteArrayList<LocationEngineCallback<LocationEngineResult>>()
        private var line: LineString? = null
        private var length = 0.0
        private var speed = 0.0
        private var travelled = 0.0
        private var last: Location? = null

        private val tick = object : Runnable {
            override fun run() {
                line?.let { line ->
                    travelled = (travelled + speed * factor * TICK_MILLIS / 1000).coerceAtMost(length)
                    val point = TurfMeasurement.along(line, travelled, TurfConstants.UNIT_METERS)
                    val ahead = TurfMeasurement.along(line, (travelled + 1).coerceAtMost(length), TurfConstants.UNIT_METERS)
                    last = location(point.latitude(), point.longitude(), TurfMeasurement.bearing(point, ahead).toFloat(),
                        if (travelled < length) (speed * factor).toFloat() else 0f)
                }
                publish()
                handler.postDelayed(this, TICK_MILLIS)
            }
        }

        fun follow(route: DirectionsRoute) {
            line = route.geometry()?.let { LineString.fromPolyline(it, Constants.PRECISION_6) }
            length = route.distance() ?: 0.0
            speed = length / (route.duration()?.takeIf { it > 0 } ?: 1.0)
            travelled = 0.0
        }

        fun leaveRoute() {
            val from = last ?: return
            val aside = TurfMeasurement.destination(Point.fromLngLat(from.longitude, from.latitude),
                100.0, from.bearing + 90.0, TurfConstants.UNIT_METERS)
            line = null
            last = location(aside.latitude(), aside.longitude(), from.bearing, 0f)
            publish()
        }

        private fun location(latitude: Double, longitude: Double, bearing: Float, speed: Float) = Location("simulator").also {
            it.latitude = latitude
            it.longitude = longitude
            it.bearing = bearing
            it.speed = speed
            it.accuracy = 5f
            it.time = System.currentTimeMillis()
            it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }

        private fun publish() {
            val location = last ?: return
            callbacks.forEach { it.onSuccess(LocationEngineResult.create(location)) }
        }

        override fun getLastLocation(callback: LocationEngineCallback<LocationEngineResult>) {
            last?.let { callback.onSuccess(LocationEngineResult.create(it)) } ?: device.getLastLocation(callback)
        }

        override fun requestLocationUpdates(request: LocationEngineRequest, callback: LocationEngineCallback<LocationEngineResult>, looper: Looper?) {
            callbacks.add(callback)
            if (callbacks.size == 1) handler.postDelayed(tick, TICK_MILLIS)
        }

        override fun requestLocationUpdates(request: LocationEngineRequest, pendingIntent: PendingIntent?) {}

        override fun removeLocationUpdates(callback: LocationEngineCallback<LocationEngineResult>) {
            callbacks.remove(callback)
            if (callbacks.isEmpty()) handler.removeCallbacks(tick)
        }

        override fun removeLocationUpdates(pendingIntent: PendingIntent?) {}

        private companion object {
            const val TICK_MILLIS = 1000L
        }
    }
}
