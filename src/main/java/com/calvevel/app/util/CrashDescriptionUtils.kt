/*
 * Builds plain-text descriptions of an itinerary's departure, optional step and arrival locations
 * for crash reports. getItineraryDataHolderDescription calls locationToStringBuilder once per
 * location, which uses buildLocationLabel to join a location's own label with its address label.
 */
package com.calvevel.app.util

import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolderInterface
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

object CrashDescriptionUtils {

    interface CrashDescriptionListener {
        val description: String
    }

    @JvmStatic
    fun getItineraryDataHolderDescription(dataHolder: ItineraryFormDataHolderInterface): StringBuilder {
        val builder = StringBuilder()
        try {
            builder.append(locationToStringBuilder("Départ", dataHolder.departureHolder?.calvevelLocation)).append("\n")
            // The step line is written only when a step location exists, while the departure and
            // arrival lines are always written and show "null" fields when their location is
            // missing.
            dataHolder.stepHolder?.calvevelLocation?.let {
                builder.append(locationToStringBuilder("Etape", it)).append("\n")
            }
            builder.append(locationToStringBuilder("Arrivée", dataHolder.arrivalHolder?.calvevelLocation)).append("\n")
        } catch (e: Exception) {
            builder.append("**Error message** : ").append(e.message)
        }
        return builder
    }

    @JvmStatic
    fun locationToStringBuilder(label: String, location: CalvevelLocation?): StringBuilder {
        val coordinates = location?.coordinate
        val labelStringBuilder = location?.let { buildLocationLabel(it) }
        return StringBuilder(label).append(" :\n").append("   Label : ").append(labelStringBuilder).append(" | Coordinates : ").append(coordinates)
    }

    /**
     * Example: label "A" with address label "B" gives "A, B", while an empty label gives just "B".
     */
    private fun buildLocationLabel(location: CalvevelLocation) = with(StringBuilder(location.label)) {
        if (isNotEmpty()) append(", ")
        append(location.address.label)
    }
}
