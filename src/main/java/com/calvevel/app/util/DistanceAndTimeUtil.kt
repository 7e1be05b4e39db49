/*
 * Formats distances, times, days, prices and low-emission values as text, and as spans where the
 * leading number keeps its size and the rest is scaled. Each spannable method finds the leading
 * numeric part with a regex or the first space, then passes its length to formatText, which
 * applies a RelativeSizeSpan from that offset to the end. formatDate joins getDay, which may
 * return the today or tomorrow strings, with getTime through the date_format resource.
 */
package com.calvevel.app.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan

import androidx.annotation.VisibleForTesting

import com.calvevel.app.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import kotlin.math.roundToInt

object DistanceAndTimeUtil {

    /**
     * Produces a French weekday name, day number and abbreviated month, which getDay then
     * capitalizes.
     */
    private val DAY_FORMAT = SimpleDateFormat("EEEE d MMM", Locale.FRANCE)
    @VisibleForTesting
    val INTEGER_PART_PATTERN: Pattern = Pattern.compile("[\\d-]+")
    @VisibleForTesting
    val PRICES_PART_PATTERN: Pattern = Pattern.compile("(\\d+(\\.|,|)(|\\d+))")
    @VisibleForTesting
    val LOW_EMISSION_PART_PATTERN: Pattern = Pattern.compile("(\\d+(\\.|,|)\\d?)")
    private const val KILOMETER_IN_METERS = 1000f
    /**
     * From 9950 m the one-decimal form would display as 10.0 km, so whole kilometers are shown
     * instead.
     */
    private const val MAX_DECIMAL_KM_DISTANCE = 9950f

    /**
     * Expects a non-empty text, because substring(0, 1) throws on an empty string.
     */
    private fun capitalize(text: String): String {
        return text.substring(0, 1).uppercase(Locale.FRANCE) + text.substring(1)
    }

    fun formatDate(context: Context, withTodayVariant: Boolean, date: Date): String {
        return context.getString(R.string.date_format, getDay(context, withTodayVariant, date), getTime(date))
    }

    /**
     * Format given meters distance to a string.
     */
    fun formatDistance(distanceInMeters: Int, withComaForLessThanAKilometer: Boolean = false): String {
        // Example: 1234 m gives "1.2 km" with the decimal flag and "1 km" without it, and 999
        // gives "999 m". The decimal separator follows Locale.getDefault.
        return if (distanceInMeters >= KILOMETER_IN_METERS) {
            val distanceToKm = distanceInMeters / KILOMETER_IN_METERS
            if (withComaForLessThanAKilometer && distanceInMeters < MAX_DECIMAL_KM_DISTANCE) {
                String.format(Locale.getDefault(), "%.1f km", distanceToKm)
            } else {
                String.format(Locale.getDefault(), "%d km", distanceToKm.roundToInt())
            }
        } else {
            "$distanceInMeters m"
        }
    }

    fun formatDistanceToSpannable(distanceInMeters: Int, relativeNumbersSize: Float): Spannable {
        // Forces the decimal form, so the first space separates the number from the unit when the
        // span is split.
        return formatDistanceToSpannable(formatDistance(distanceInMeters, true), relativeNumbersSize)
    }

    fun formatDistanceToSpannable(distance: String?, relativeNumbersSize: Float): Spannable {
        val firstNumber = getDistanceNumbersPart(distance)
        // With no space, or a space in first position, the offset is 0 and the whole text is
        // scaled, because formatText defaults useDefault to true.
        return formatText(distance, relativeNumbersSize, firstNumber?.length ?: 0)
    }

    fun formatLowEmissionToSpannable(lowEmission: String?, relativeNumbersSize: Float): Spannable {
        // A null value returns an empty span instead of reaching formatText.
        lowEmission ?: return getDefaultSpannable()
        val numbers = getLowEmissionPart(lowEmission)
        // useDefault is false, so when no number is found no span is applied and the text keeps
        // its size.
        return formatText(lowEmission, relativeNumbersSize, numbers?.length ?: 0, false)
    }

    fun formatPriceToSpannable(price: String, relativeNumbersSize: Float): Spannable {
        val numbers = getPricesPart(price)
        return formatText(price, relativeNumbersSize, numbers?.length ?: 0, false)
    }

    @VisibleForTesting
    fun formatText(text: String?, relativeNumbersSize: Float, amountFirstSegment: Int, useDefault: Boolean = true): SpannableString {
        val spannableString = SpannableString(text)
        // The span covers amountFirstSegment to the end, so "12 km" with an offset of 2 scales
        // only " km". With useDefault false and an offset of 0, nothing is spanned.
        if (useDefault || amountFirstSegment > 0) {
            spannableString.setSpan(RelativeSizeSpan(relativeNumbersSize), amountFirstSegment, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }

    @VisibleForTesting
    fun formatTime(time: Calendar): String {
        val minute = time[Calendar.MINUTE]
        return "${time[Calendar.HOUR_OF_DAY]}h" + (if (minute < 10) "0" else "") + minute
    }

    fun formatTimeToSpannable(time: String?, relativeNumbersSize: Float): Spannable {
        time ?: return getDefaultSpannable()
        val numbers = getNumbersPart(time)
        return formatText(time, relativeNumbersSize, numbers?.length ?: 0)
    }

    fun formatTimeWithSpace(calendar: Calendar): String {
        val minute = calendar[Calendar.MINUTE]
        // Same padding as formatTime with spaced separators, so 9:05 gives "9 h 05".
        return "${calendar[Calendar.HOUR_OF_DAY]} h " + (if (minute < 10) "0" else "") + minute
    }

    @VisibleForTesting
    fun getDay(context: Context, withTodayVariant: Boolean, date: Date): String {
        // Uses the device's default time zone, and today is matched by both day of year and year.
        if (withTodayVariant) {
            val now = Calendar.getInstance()
            val then = Calendar.getInstance()
            then.time = date
            if (now[Calendar.DAY_OF_YEAR] == then[Calendar.DAY_OF_YEAR] && now[Calendar.YEAR] == then[Calendar.YEAR]) {
                return context.getString(R.string.today)
            }

            // otherDay is midnight at the start of the day after tomorrow, so any later time
            // today, or any time tomorrow, yields the tomorrow string. Later times today were
            // already returned as today above.
            val otherDay = Calendar.getInstance()
            otherDay.add(Calendar.DATE, 2)
            otherDay[Calendar.HOUR_OF_DAY] = 0
            otherDay[Calendar.SECOND] = 0
            otherDay[Calendar.MINUTE] = 0
            otherDay[Calendar.MILLISECOND] = 0
            if (then.before(otherDay) && then.after(now)) {
                return context.getString(R.string.tomorrow)
            }
        }
        return capitalize(DAY_FORMAT.format(date))
    }

    @VisibleForTesting
    fun getDefaultSpannable(): Spannable = SpannableString("")

    @VisibleForTesting
    fun getDistanceNumbersPart(originString: String?): String? {
        var firstNumber: String? = null
        if (originString != null) {
            val firstSpace = originString.indexOf(' ')
            // A test above 0 rejects a leading space, which would otherwise give an empty number.
            if (firstSpace > 0) {
                firstNumber = originString.substring(0, firstSpace)
            }
        }
        return firstNumber
    }

    @VisibleForTesting
    fun getFromPattern(pattern: Pattern, originString: String): String? {
        val matcher = pattern.matcher(originString)
        // Returns the first match in the text, not the longest.
        return if (matcher.find()) {
            matcher.group()
        } else {
            null
        }
    }

    @VisibleForTesting
    fun getLowEmissionPart(originString: String): String? = getFromPattern(LOW_EMISSION_PART_PATTERN, originString)

    @VisibleForTesting
    fun getNumbersPart(originString: String): String? {
        return getFromPattern(INTEGER_PART_PATTERN, originString)
    }

    @VisibleForTesting
    fun getPricesPart(originString: String): String? {
        return getFromPattern(PRICES_PART_PATTERN, originString)
    }

    fun getTime(date: Date): String {
        // Uses the device's default time zone, unlike the UTC-based DateUtils.
        val calendar = Calendar.getInstance()
        calendar.time = date
        return formatTime(calendar)
    }
}
