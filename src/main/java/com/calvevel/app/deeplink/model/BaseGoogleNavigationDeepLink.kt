/*
 * Shared base for Google navigation links. Module code fills departure, arrival, a one-letter
 * travel mode and a one-letter avoid option. itineraryHolder then turns these into the app's
 * itinerary fields, and every subclass reports the GOOGLE_NAVIGATION type.
 */
package com.calvevel.app.deeplink.model

import androidx.annotation.StringDef
import androidx.annotation.VisibleForTesting
import com.calvevel.app.deeplink.ItineraryHolder
import com.calvevel.app.deeplink.ItineraryKeys
import java.net.URLDecoder

abstract class BaseGoogleNavigationDeepLink : DeepLink {

    @get:VisibleForTesting
    var departure: String? = null
        internal set

    @get:VisibleForTesting
    var arrival: String? = null
        internal set

    /**
     * Limits mode to the car, bike and pedestrian codes held in the companion.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(MODE_CAR, MODE_BIKE, MODE_PEDESTRIAN)
    internal annotation class MODE

    @MODE
    @get:MODE
    @get:VisibleForTesting
    var mode: String? = null
        internal set

    /**
     * Limits avoid to the highway, ferries and toll codes held in the companion.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(AVOID_HIGHWAY, AVOID_FERRIES, AVOID_TOLL)
    internal annotation class AVOID

    @AVOID
    @get:AVOID
    @get:VisibleForTesting
    var avoid: String? = null
        internal set

    @DeepLink.Type
    override val type: Int
        get() = DeepLink.GOOGLE_NAVIGATION

    /**
     * Builds a new holder on each read and adds only the fields that are set. A mode outside the
     * three known codes adds no mode field. Example: departure "Lyon", mode "b", avoid "t" gives
     * ITI_FROM "Lyon", ITI_MODE from MODE_VELO and ITI_MAIDTOLL "1".
     */
    val itineraryHolder: ItineraryHolder
        get() {
            val itineraryHolder = ItineraryHolder()
            if (departure != null) {
                itineraryHolder.addField(ItineraryKeys.ITI_FROM, departure!!)
            }
            if (arrival != null) {
                itineraryHolder.addField(ItineraryKeys.ITI_TO, arrival!!)
            }
            if (mode != null) {
                when (mode) {
                    MODE_PEDESTRIAN -> itineraryHolder.addField(
                        ItineraryKeys.ITI_MODE,
                        ItineraryHolder.ItineraryModes.MODE_PIETON.modeForPattern
                    )
                    MODE_CAR -> itineraryHolder.addField(
                        ItineraryKeys.ITI_MODE,
                        ItineraryHolder.ItineraryModes.MODE_AUTO.modeForPattern
                    )
                    MODE_BIKE -> itineraryHolder.addField(
                        ItineraryKeys.ITI_MODE,
                        ItineraryHolder.ItineraryModes.MODE_VELO.modeForPattern
                    )
                }
            }
            // Only toll avoidance is carried over; the highway and ferries values add nothing.
            if (AVOID_TOLL == avoid) {
                itineraryHolder.addField(ItineraryKeys.ITI_MAIDTOLL, "1")
            }
            return itineraryHolder
        }

    companion object {

        /**
         * One-letter codes as they appear in the navigation links, for example "d" for car.
         */
        @VisibleForTesting
        const val MODE_CAR = "d"
        const val MODE_BIKE = "b"
        const val MODE_PEDESTRIAN = "w"

        const val AVOID_HIGHWAY = "h"
        const val AVOID_FERRIES = "f"
        @VisibleForTesting
        const val AVOID_TOLL = "t"

        /**
         * Same behaviour as the geo base: UTF-8 decode, with null for null input or for any
         * decoding exception.
         */
        internal fun parseParameter(param: String?): String? {
            var output: String? = null
            if (param != null) {
                try {
                    output = URLDecoder.decode(param, "UTF-8")
                } catch (ignored: Exception) {
                }

            }
            return output
        }
    }
}
