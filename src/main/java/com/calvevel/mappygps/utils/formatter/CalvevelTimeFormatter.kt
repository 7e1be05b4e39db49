/*
 * Turns durations in seconds into French-style text: a remaining-time string made of days ("j"),
 * hours and minutes, and an arrival clock time styled as a Spannable. Pixel sizes and the fallback
 * label are read from resources once, at construction, and reused by every call.
 */
package com.calvevel.mappygps.utils.formatter

import android.content.res.Resources
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan
import com.calvevel.mappygps.R
import java.util.Calendar

class CalvevelTimeFormatter(resources: Resources) {

    private val hourMarkerSize: Int = resources.getDimensionPixelSize(R.dimen.gps_eta_h)
    private val hourSize: Int = resources.getDimensionPixelSize(R.dimen.gps_eta_hours)
    private val minuteSize: Int = resources.getDimensionPixelSize(R.dimen.gps_eta_minutes)
    /**
     * Returned for durations under one minute, unless the caller passes another label.
     */
    private val defaultLabel = resources.getString(R.string.gps_default_label_time)
    /**
     * Defines the type of formatting to apply to the estimated time of arrival.
     * Initialized to -1, indicating no specific format is set by default.
     */
    var formatType: Int = -1
    /**
     * Prefixes zeros until the text reaches numberOfFigures: 5 gives "05", while 123 stays whole.
     */
    private fun padWithZeros(value: Int, numberOfFigures: Int = 2): String {
        val number = value.toString()
        val result = StringBuilder()
        while (number.length + result.length < numberOfFigures) {
            result.append("0")
        }
        return result.append(number).toString()
    }

    fun formatEstimatedDurationToArrival(duration: Int, defaultLabel: String = this.defaultLabel): String {
        // Leftover seconds are dropped, not rounded: 3599 s gives 59 minutes.
        val totalMinutes = (duration - duration % 60) / 60
        val totalHours = totalMinutes / 60
        val totalDays = totalHours / 24
        val minutesPart = totalMinutes % 60
        val hoursPart = totalHours % 24

        val sb = StringBuilder()
        if (totalDays > 0) {
            sb.append(totalDays).append(" j")
        }
        if (hoursPart > 0) {
            // After a day count, hours are padded to two digits: 90061 s gives "1 j 01 h 01".
            if (totalDays != 0) {
                if (hoursPart < 10) {
                    sb.append(" 0")
                } else {
                    sb.append(" ")
                }
            }
            sb.append(hoursPart).append(" h")
        }
        // With hours shown, minutes carry no unit: 3900 s gives "1 h 05". Without hours, 300 s
        // gives "5 min".
        if (minutesPart > 0) {
            if (hoursPart == 0) {
                if (totalDays > 0) sb.append(" ")
                sb.append(minutesPart).append(" min")
            } else {
                if (minutesPart < 10) {
                    sb.append(" 0")
                } else {
                    sb.append(" ")
                }
                sb.append(minutesPart)
            }
        } else if (totalDays == 0 && hoursPart == 0) {
            return defaultLabel
        }
        return sb.toString()
    }

    fun formatEstimatedTimeOfArrival(calendar: Calendar = Calendar.getInstance(), duration: Int): Spannable {
        // Moves the given calendar forward, so reusing the same instance adds the duration again.
        calendar.add(Calendar.SECOND, duration)
        val minutes = padWithZeros(calendar[Calendar.MINUTE])
        // Hours are not padded: 9:05 gives "9 h 05".
        val hours = "${calendar[Calendar.HOUR_OF_DAY]} h $minutes"
        val text = SpannableString(hours)
        val indexOfH = hours.indexOf("h")
        // Digits before the marker take hourSize, the "h" takes hourMarkerSize, and the rest takes
        // minuteSize. indexOf finds the marker because the digits hold no "h".
        text.setSpan(AbsoluteSizeSpan(hourSize), 0, indexOfH, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        text.setSpan(AbsoluteSizeSpan(minuteSize), indexOfH + 1, hours.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        text.setSpan(AbsoluteSizeSpan(hourMarkerSize), indexOfH, indexOfH + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        text.setSpan(FiraMediumSpan(), 0, text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return text
    }
}
