/*
 * Holds a timeline of daily entries and derives the total distance, emptiness and first-to-last
 * date span from it.
 */
package com.calvevel.mytrips.data

import java.util.Date

data class MyTripsModel(val timeline : List<TimelineModel>){

    val totalDistance : Float

    init {
        val timeLineDaysWithValue = timeline
            .filter { it.hasValue }
        totalDistance = timeLineDaysWithValue
             .map {
                 it.transportDistance
             }.sum()
    }

    private val noValues : Boolean = timeline
        .none { it.hasValue }

    val isEmpty: Boolean
        get() = noValues

    /**
     * Lazy, so it is read only on demand; first() throws on an empty timeline.
     */
    val timeLineDays: Pair<Date, Date> by lazy {
        Pair(timeline.first().date, timeline.last().date)
    }
}
