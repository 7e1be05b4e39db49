package com.calvevel.mappygps.model

import androidx.annotation.StringDef

/**
 * The Provider annotation defines the transport provider Strings.
 */
@Retention(AnnotationRetention.SOURCE)
@StringDef(
    Provider.WALK,
    Provider.CAR,
    Provider.MOTORBIKE,
    Provider.BIKE,
    Provider.KICK_SCOOTER
)
/**
 * SOURCE retention means lint checks the values; at runtime they are plain Strings.
 */
annotation class Provider {
	companion object {
		const val WALK = "walk"
		const val CAR = "car"
		const val MOTORBIKE = "motorbike"
		const val BIKE = "bike"
		/**
		 * This value differs from the constant's name, so compare against the constant.
		 */
		const val KICK_SCOOTER = "trottinette"
	}
}
