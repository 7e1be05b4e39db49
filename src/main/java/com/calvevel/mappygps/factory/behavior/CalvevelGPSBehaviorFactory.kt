package com.calvevel.mappygps.factory.behavior

import com.calvevel.mappygps.model.Provider
import com.calvevel.mappygps.model.TransportMode
import com.calvevel.mappygps.model.behavior.GPSBehavior
import com.calvevel.mappygps.model.behavior.VehicleGPSBehavior
import com.calvevel.mappygps.model.behavior.WalkGPSBehavior

@Suppress("StaticFieldLeak")
object CalvevelGPSBehaviorFactory {

	/**
	 * Create a new GPSBehavior instance from the given transport mode.
	 *
	 * @return a GPSBehavior instance.
	 */
	@JvmStatic
	fun create(transportMode: TransportMode): GPSBehavior = when (transportMode.provider) {
		Provider.CAR, Provider.MOTORBIKE -> VehicleGPSBehavior()
		else -> WalkGPSBehavior()
	}

}
