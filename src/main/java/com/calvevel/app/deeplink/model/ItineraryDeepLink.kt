/*
 * Reads the travel mode and endpoints from positional segments of an "/itineraire" path and
 * exposes them as an ItineraryHolder.
 */
package com.calvevel.app.deeplink.model

import com.calvevel.app.deeplink.ItineraryHolder
import com.calvevel.app.deeplink.ItineraryKeys

class ItineraryDeepLink(link: String, query: String?, xtor: String?): DeepLink {

    companion object {

        const val ITINERARY_PATH = "/itineraire"

        internal fun isItineraryDeepLink(link: String): Boolean =
            link.startsWith(ITINERARY_PATH)
    }

    val query: String? = query
    val xtor: String? = xtor
    override val type: Int
        get() = DeepLink.ITINERARY

    var mode: String? = null
        private set
    var from: String? = null
        private set
    var to: String? = null
        private set

    init {
        val splitLink = link.split("/")
        // Counts segments after dropping trailing empties, so a final slash is ignored.
        // "/itineraire/car/A/B" splits into 5 parts and sets mode, from and to. Four parts set
        // only from and to, three set only mode, and any other count leaves all three null.
        when (splitLink.dropLastWhile { it.isEmpty() }.size) {
            3 -> mode = splitLink[2]
            4 -> {
                from = splitLink[2]
                to = splitLink[3]
            }
            5 -> {
                mode = splitLink[2]
                from = splitLink[3]
                to = splitLink[4]
            }
        }
    }

    /**
     * Builds a new holder on every access and adds only the non-empty fields.
     */
    val itineraryHolder: ItineraryHolder
        get() {
            val holder = ItineraryHolder()
            mode?.let {
                if (it.isNotEmpty()) {
                    holder.addField(ItineraryKeys.ITI_MODE, it)
                }
            }

            from?.let {
                if (it.isNotEmpty()) {
                    holder.addField(ItineraryKeys.ITI_FROM, it)
                }
            }

            to?.let {
                if (it.isNotEmpty()) {
                    holder.addField(ItineraryKeys.ITI_TO, it)
                }
            }

            return holder
        }
}
