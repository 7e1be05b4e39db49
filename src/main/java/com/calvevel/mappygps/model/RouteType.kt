package com.calvevel.mappygps.model

import androidx.annotation.StringDef

/**
 * The RouteType annotation defines the route type Strings.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class RouteType {

	/**
	 * NONE and FASTEST are valid for every mode. Kick scooter shares bike's set, and car cannot
	 * use SIMPLEST.
	 */
	companion object {
		const val NONE = "none"
		const val FASTEST = "fastest"
		const val BICYCLE_FRIENDLY = "bicycle_friendly"
		const val SHORTEST = "shortest"
		const val NO_TOLL = "notoll"
		const val SIMPLEST = "simplest"
		/**
		 * Motorbike routes use these prefixed values; its annotation does not accept NO_TOLL or
		 * SIMPLEST.
		 */
		const val MOTORBIKE_NO_TOLL = "motorbike_notoll"
		const val MOTORBIKE_SIMPLEST = "motorbike_simplest"
	}

	/** Way to create interface annotation that constrains the values to valid values for car based routes. */
	@Retention(AnnotationRetention.SOURCE)
	@StringDef(NONE, FASTEST, SHORTEST, NO_TOLL)
	annotation class Car

	/** Way to create interface annotation that constrains the values to valid values for motorbike based routes. */
	@Retention(AnnotationRetention.SOURCE)
	@StringDef(NONE, FASTEST, MOTORBIKE_NO_TOLL, MOTORBIKE_SIMPLEST)
	annotation class Motorbike

	/** Way to create interface annotation that constrains the values to valid values for bike based routes. */
	@Retention(AnnotationRetention.SOURCE)
	@StringDef(NONE, FASTEST, SHORTEST, BICYCLE_FRIENDLY)
	annotation class Bike

	/**
	 * Way to create interface annotation that constrains the values to valid values for kick scooter
	 * based routes. */
	@Retention(AnnotationRetention.SOURCE)
	@StringDef(NONE, FASTEST, SHORTEST, BICYCLE_FRIENDLY)
	annotation class KickScooter

	/** Way to create interface annotation that constrains the values to valid values for walk based routes. */
	@Retention(AnnotationRetention.SOURCE)
	@StringDef(NONE, FASTEST, SHORTEST, SIMPLEST)
	annotation class Walk
}
