package com.calvevel.mytrips.data

import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The class TimelineModel represents the statistics of a day.
 * The distance provided is expressed in kilometer and with 1 digit after the point
 * @param date Date: The day and month representation of the date
 * @param transportDistance Float: the total distance traveled (in kilometer)
 */
data class TimelineModel(val date: Date,
                         val transportDistance: Float){

    // Calendar initialized with a French locale so that the day begin with a monday of the week
    val timelineCalendar: Calendar by lazy {
        // Built once on first access; every read returns this same mutable Calendar, so changing
        // it affects later readers.
        val cal = Calendar.getInstance(CALVEVEL_LOCALE)
        cal.time = date
        cal
    }

    /**
     * lazy: initialize this property only when the getter is call.
     */
    val dayOfWeek: Day by lazy {
        // Day.get receives 0 to 6 with Monday at 0. Adding 7 before the modulo keeps the value
        // non-negative, e.g. Sunday (1) gives (1 + 7 - 2) % 7 = 6.
        val cal = Calendar.getInstance(CALVEVEL_LOCALE).apply {
            timeInMillis = this@TimelineModel.date.time
        }
        // in Calendar Sunday = 1, Monday = 2, ... , Saturday = 7
        val result = (cal.get(Calendar.DAY_OF_WEEK) + 7 - 2) % 7
        /**
         * The week begins with the Monday and ends with the Sunday,
         * so the value is shifted in this way:
         *  "SUN -> 6, MON-> 0, TUE-> 1, WED-> 2, THU-> 3, FRI-> 4, SAT-> 5"
         */
        return@lazy Day.get(result)
    }

    /**
     * Returns true if there is a real distance travelled
     * If there is no distance we defined the value -1
     */
    val hasValue: Boolean = transportDistance != NO_DISTANCE_VALUE

    /**
     * String representing the rounded transport distance
     * append km
     */
    val formattedTransportDistance: String = if (transportDistance == NO_DISTANCE_VALUE)
        ""
    else
        "${decimalFormat.format(transportDistance)}km"

    /**
     * Two models are equal when both dates give the same DAY_OF_YEAR in a default-locale calendar
     * and the distances match exactly; the time of day is ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as TimelineModel

        val thisCalendar: Calendar = Calendar.getInstance().apply {
            time = date
        }
        val otherCalendar: Calendar = Calendar.getInstance().apply {
            time = other.date
        }

        //Using Calendar as Date can differ in the millis
         if (thisCalendar.get(Calendar.DAY_OF_YEAR) != otherCalendar.get(Calendar.DAY_OF_YEAR))
            return false

        if (transportDistance != other.transportDistance) return false

        return true
    }

    override fun hashCode(): Int {
        var result: Int = Calendar.getInstance().apply { time = date }.get(Calendar.DAY_OF_YEAR)
        result = 31 * result + transportDistance.hashCode()
        return result
    }

    /**
     * decimalFormat is shared and reassignable, and formattedTransportDistance reads it at
     * construction, so 12.34 gives "12.3km" and 5.0 gives "5km".
     */
    companion object {
        // 1 km = 1000 m
        const val KILOMETER_TO_METER = 1000f

        /**
         * Defines here a value that could not happen in the real life
         * used to identify undefined value
         */
        const val NO_DISTANCE_VALUE = -1f

        /**
         * French locale so that the week begins with a monday
         */
        val CALVEVEL_LOCALE: Locale = Locale.FRENCH

        // Format of the distance with at most 1 digit after the point
        var decimalFormat = DecimalFormat("0.#")
    }
}
