/*
 * Builds French-style schedule labels for alerts and fixed commute reminders by joining a compact
 * list of weekdays with a time. `appendDayRanges` walks a Monday-first boolean array and collapses
 * consecutive checked days into ranges, using `shortDayNames` for labels. The public formatters
 * fill a `StringBuilder` with days first and append " : " plus the time only when some day was
 * written.
 */
package com.calvevel.app.util

import com.calvevel.account.model.Alert
import com.calvevel.utils.extension.toBooleanArray
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object AlertingDateUtils {

    private const val MORNING_HOUR = 8
    private const val MORNING_MINUTE = 0

    private const val EVENING_HOUR = 18
    private const val EVENING_MINUTE = 0

    @JvmStatic
    fun getTimeStringFromHourMinute(hour: Int, minute: Int): String =
        String.format(Locale.FRANCE, "%02d:%02d", hour, minute)

    /**
     * A null hour or minute falls back to 0, so an alert with neither set formats as "0h00".
     */
    fun getFormattedTimesForAlerting(alert: Alert): String =
        formatTime(alert.hour ?: 0, alert.minutes ?: 0)

    /**
     * Sets today's calendar to the given hour and minute and formats with "H'h'mm", so 8 and 5
     * give "8h05" and 18 and 0 give "18h00".
     */
    private fun formatTime(hour: Int, minute: Int): String {
        val formatter = SimpleDateFormat("H'h'mm", Locale.getDefault())
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        return formatter.format(Date(calendar.timeInMillis))
    }

    /**
     * Minute is fixed at 0, giving 8h00 for the morning and 18h00 for the evening.
     */
    private fun formatCommuteTime(isMorning: Boolean): String =
        formatTime(if (isMorning) MORNING_HOUR else EVENING_HOUR, 0)

    @JvmStatic
    fun getFormattedDatesForAlerting(alert: Alert): String {
        val output = StringBuilder()

        appendDays(alert, output)
        // With no checked day the result stays empty instead of a bare " : time".
        if (output.isNotEmpty()) {
            output.append(" : ")
            output.append(getFormattedTimesForAlerting(alert))
        }

        return output.toString()
    }

    @JvmStatic
    fun getFormattedDaysOfWeek(alert: Alert): String =
        StringBuilder().also { appendDays(alert, it) }.toString()

    @JvmStatic
    fun getFormattedDatesForAlerting(isHomeToWork: Boolean): String {
        val output = StringBuilder()

        appendWorkingDays(output)
        if (output.isNotEmpty()) {
            output.append(" : ")
            output.append(formatCommuteTime(isHomeToWork))
        }

        return output.toString()
    }

    @JvmStatic
    fun appendDays(alert: Alert, output: StringBuilder) {
        // `shortDayNames` is indexed by position, so the array is read Monday first with at most
        // seven entries.
        appendDayRanges(alert.day.toBooleanArray(), output)
    }

    private fun appendWorkingDays(output: StringBuilder) {
        appendDayRanges(WORKING_DAYS, output)
    }

    private fun appendDayRanges(checkedDays: BooleanArray, output: StringBuilder) {
        var beginDaySet = false
        var consecutiveDays = 0

        // One step past the last day, treated as unchecked, closes a trailing range
        for (i in 0..checkedDays.size) {
            // For checked days Monday to Wednesday plus Friday, the output is Monday's name, "-",
            // Wednesday's name, ", ", then Friday's name.
            if (i < checkedDays.size && checkedDays[i]) {
                if (consecutiveDays == 0) {
                    if (beginDaySet) output.append(", ")
                    output.append(shortDayNames[i])
                    beginDaySet = true
                }
                consecutiveDays++
            } else {
                // A single day was already written at the start of its run. A run of two appends
                // the second day after a comma, and a run of three or more appends the last day
                // after a hyphen.
                if (consecutiveDays > 1) {
                    // Index i is the first unchecked position, so i - 1 is the last day of the
                    // run.
                    val last = shortDayNames[i - 1]
                    if (consecutiveDays > 2)
                        output.append("-").append(last)
                    else
                        output.append(", ").append(last)
                }
                consecutiveDays = 0
            }
        }
    }

    /**
     * `shortWeekdays` is indexed by the `Calendar` day constants, which start on Sunday, so the
     * names are reordered to start on Monday.
     */
    private val shortDayNames = DateFormatSymbols(Locale.FRENCH).shortWeekdays.let {
        arrayOf(
            toDisplayDayName(it[Calendar.MONDAY]),
            toDisplayDayName(it[Calendar.TUESDAY]),
            toDisplayDayName(it[Calendar.WEDNESDAY]),
            toDisplayDayName(it[Calendar.THURSDAY]),
            toDisplayDayName(it[Calendar.FRIDAY]),
            toDisplayDayName(it[Calendar.SATURDAY]),
            toDisplayDayName(it[Calendar.SUNDAY])
        )
    }

    private val WORKING_DAYS = booleanArrayOf(true, true, true, true, true, false, false)
}

/**
 * Drops the final character of the short name and upper-cases its first letter.
 */
private fun toDisplayDayName(fullName: String): String = fullName.dropLast(1).capitalize()
