package com.calvevel.mappygps.utils.formatter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import com.mapbox.navigation.base.formatter.DistanceFormatter
import java.util.Locale
import kotlin.math.roundToInt

class CalvevelDistanceFormatter : DistanceFormatter {

    companion object {
        /**
         * Threshold for considering a distance "long" for rounding purposes.
         * This is used in `formatDistanceToString` to decide whether to round to the nearest kilometer
         * and to display whole kilometers.
         * Unit: Meters.
         */
        const val LONG_DISTANCE_THRESHOLD = 10000
        /**
         * The number of meters in one kilometer.
         * Used for rounding to the nearest kilometer.
         */
        const val KILOMETER_STEP = 1000
        /**
         * Threshold for distances below one kilometer: distances at or above it are rounded
         * to the nearest 50 meters, shorter ones to the nearest 10 meters.
         * Unit: Meters.
         */
        const val ROUND_STEP_LARGE = 100
        /**
         * The number of meters in one kilometer.
         * Used for converting meter distances to kilometer display format.
         * Unit: Meters/Kilometer.
         */
        const val METERS_PER_KILOMETER = 1000
        /**
         * Step used for rounding distances between `KILOMETER_STEP` and `LONG_DISTANCE_THRESHOLD`.
         * Distances will be rounded to the nearest 100 meters.
         * Unit: Meters.
         */
        const val ROUND_STEP_MEDIUM = 100
        /**
         * Step used for rounding distances from `ROUND_STEP_LARGE` up to one kilometer.
         * Distances will be rounded to the nearest 50 meters.
         * Unit: Meters.
         */
        const val ROUND_STEP_FIFTY = 50
        /**
         * Step used for rounding distances shorter than `ROUND_STEP_LARGE` meters.
         * Distances will be rounded to the nearest 10 meters.
         * Unit: Meters.
         */
        const val ROUND_STEP_TEN = 10
    }

    /**
     * Rounds a given distance to the nearest multiple of `toRoundTo`.
     *
     * @param distance The distance to round in meters.
     * @param toRoundTo The step to round to (e.g., round to nearest 100m,
     * round to nearest 50m, round to nearest 10m).
     * @return The rounded distance in meters.
     */
    private fun roundToStep(distance: Int, toRoundTo: Int): Int {
        // roundToInt rounds ties upward, e.g. 1250 with step 100 gives 12.5, then 13, then 1300.
        return (distance / toRoundTo.toDouble()).roundToInt() * toRoundTo
    }

    /**
     * Formats a given distance into a human-readable string.
     * It rounds the distance according to general navigation conventions.
     *
     * @param distance The distance to format in meters.
     * @return A string representing the formatted distance.
     */
    override fun formatDistance(distance: Double): SpannableString {
        // toInt drops the fraction, so 999.9 m is formatted as 999 m.
        val formattedDistance  = formatDistanceToString(distance.toInt())
        val spannableDistance = SpannableString(formattedDistance)

        // Every string from formatDistanceToString contains a space, so this index is never -1.
        val valueAndUnitDelimiter = formattedDistance.indexOf(" ")
        // Only the number before the space is enlarged; the unit keeps the normal size.
        spannableDistance.setSpan(RelativeSizeSpan(1.2f), 0, valueAndUnitDelimiter, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        return spannableDistance
    }

    fun formatDistanceToString(distance: Int): String {
        // 1. Determine the appropriate rounding step based on the distance.
        //    - Long distances are rounded to the nearest kilometer.
        //    - Distances from one kilometer on are rounded to the nearest 100m.
        //    - Shorter distances are rounded to the nearest 50m or 10m.
        val roundingStep = when {
            // The step is chosen from the unrounded value, so rounding can push a result into the
            // next band. For example, 999 rounds to 1000 and prints "1 km", and 9960 rounds to
            // 10000 and prints "10 km".
            distance >= LONG_DISTANCE_THRESHOLD -> KILOMETER_STEP
            // Zero and negative distances also take the 10 m step.
            distance < KILOMETER_STEP -> when {
                distance >= ROUND_STEP_LARGE -> ROUND_STEP_FIFTY
                else -> ROUND_STEP_TEN
            }
            else -> ROUND_STEP_MEDIUM
        }
        // 2. Apply the chosen rounding step.
        val roundedMeters = roundToStep(distance, roundingStep)

        // 3. Format the distance string based on the final rounded meters value.
        return when {
            // && binds tighter than ||. Whole kilometres print without a decimal, e.g. 2000 gives
            // "2 km". Zero is excluded so that it prints "0 m".
            roundedMeters >= LONG_DISTANCE_THRESHOLD || roundedMeters % KILOMETER_STEP == 0 && roundedMeters != 0 ->
                "${roundedMeters / METERS_PER_KILOMETER} km"
            // The French locale uses a decimal comma, e.g. 1300 gives "1,3 km".
            roundedMeters > KILOMETER_STEP ->
                String.format(Locale.FRANCE, "%.1f km", roundedMeters.toDouble() / METERS_PER_KILOMETER)
            else -> "$roundedMeters m"
        }
    }
}
