/*
 * Names the three points of an itinerary form: departure, step and arrival.
 */
package com.calvevel.app.pages.multipath.holder

enum class ItineraryField {
    DEPARTURE,
    STEP,
    ARRIVAL
}
