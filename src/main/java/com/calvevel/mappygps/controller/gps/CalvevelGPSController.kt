/*
 * Provides a non-simulated controller that gives the base controller the device's best location
 * engine and forwards trip session start and stop to listeners. Instances come only from the
 * suspending create. It builds the controller, whose init runs initController, and then emits the
 * instance on gpsControllerFlow. The simulation hooks do nothing, isSimulator is false and
 * factorSimulator is null.
 */
package com.calvevel.mappygps.controller.gps

import android.content.Context

import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineProvider
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.calvevel.mappygps.model.CalvevelGPSOptions

class CalvevelGPSController private constructor(
    private val context: Context,
    private val navigationOptions: CalvevelGPSOptions
) : ACalvevelGPSController(
    context,
    navigationOptions
) {

    companion object {
        suspend fun create(context: Context, options: CalvevelGPSOptions): CalvevelGPSController {
            return CalvevelGPSController(
                context,
                options
            ).apply {
                // Emitting after construction means collectors receive an already initialised
                // controller.
                gpsControllerFlow.emit(this)
            }
        }
    }

    init {
        initController()
    }

    override fun onSessionStateStart() {
        listeners.forEach {
            it.get()?.startTripSession(true)
        }
    }

    override fun onSessionStateStop() {
        listeners.forEach {
            // The first argument is true only when the navigation holds at least one route.
            it.get()?.stopTripSession(mapboxNavigation.routes.isNotEmpty(), true)
        }
    }

    override fun onFactorSimulatorChange(factor: Double) {
    }

    override fun onRouteChanged(currentRoute: DirectionsRoute) {
    }

    override fun simulateOffRoute() {
    }

    override val isSimulator: Boolean
        get() = false

    override val locationEngine: LocationEngine
        get() {
            // Each read asks the provider again rather than returning a cached engine.
            return LocationEngineProvider.getBestLocationEngine(context)
        }

    override val factorSimulator: Double?
        get() = null
}
