/*
 * Computes epoch-millisecond timestamps in UTC: the current time, and a given date shifted by a
 * number of days or months through a UTC Calendar.
 */
package com.calvevel.app.util

import java.util.Calendar
import java.util.TimeZone

object DateUtils {

    val currentDate
        get() = Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis

    /**
     * A positive daysInterval moves the date forward and a negative one moves it back, so -7 gives
     * the same time one week earlier.
     */
    fun getDaysAgoFromDate(daysInterval: Int, date: Long): Long {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.timeInMillis = date
        calendar.add(Calendar.DAY_OF_MONTH, daysInterval)
        return calendar.timeInMillis
    }

    /**
     * Calendar.add clamps the day to the target month's length, so March 31 with -1 gives the last
     * day of February.
     */
    fun getMonthAgoFromDate(monthInterval: Int, date: Long): Long {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.timeInMillis = date
        calendar.add(Calendar.MONTH, monthInterval)
        return calendar.timeInMillis
    }
}
