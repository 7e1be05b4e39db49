/*
 * Builds the two text lines of a route header: an absolute arrival time and a styled line with the
 * remaining duration and, when known, the distance. The constructor inflates the layout into this
 * view and caches both text views. After that, updateInfo is the entry point. It fills the arrival
 * line directly and hands the second line to formatArrivalText, which builds a Spannable with a
 * medium font span over the duration, an icon drawn after it, and an enlarged leading number.
 */
package com.calvevel.app.gps.view.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.calvevel.app.R
import com.calvevel.app.util.TopImageSpan
import com.calvevel.calvevel_common_ui.ThemeUtil
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan
import com.calvevel.mappygps.utils.formatter.CalvevelDistanceFormatter
import com.calvevel.mappygps.utils.formatter.CalvevelTimeFormatter
import com.rd.utils.DensityUtils
import java.util.Calendar
import java.util.Date

class RouteDetailHeaderArrivalInfoView : LinearLayout {
    companion object {
        /**
         * Icon edge length in dp, converted to pixels before the drawable is sized.
         */
        const val iconSizeDp = 9
        /**
         * Fraction of the icon size by which the drawable is shifted left within its span.
         */
        const val iconLeftOffsetFactor = 0.1f
    }

    val arrivalTextView: TextView
    val timeAndDistanceTextView: TextView

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    ) {
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.route_details_header_arrival_info, this, true)
        arrivalTextView = findViewById(R.id.route_details_header_eta_arrival) as TextView
        timeAndDistanceTextView =
                findViewById(R.id.route_details_header_eta_time_and_distance) as TextView
    }

    private fun formatArrivalText(
        timeToDestinationInSeconds: Int,
        distanceToDestinationInMeters: Int?
    ): Spannable {
        val time = CalvevelTimeFormatter(resources).formatEstimatedDurationToArrival(
            timeToDestinationInSeconds, "0 min")
        // The trailing character is replaced by the live icon span below
        val timeTokenAnchor = "${time}_"

        val timeAndDistance: String
        if (distanceToDestinationInMeters != null) {
            val distance =
                CalvevelDistanceFormatter().formatDistance(distanceToDestinationInMeters.toDouble())
            timeAndDistance = context.getString(
                R.string.route_details_estimated_time_of_arrival,
                timeTokenAnchor, distance)
        } else {
            timeAndDistance = context.getString(R.string.route_details_estimated_time_of_arrival_without_distance,
                timeTokenAnchor)
        }

        // The anchor, including its trailing placeholder, is located inside the localized string;
        // timeEnd is one past the placeholder, so timeEnd - 1 is the placeholder's index.
        val timeStart = timeAndDistance.indexOf(timeTokenAnchor)
        val timeEnd = timeStart + timeTokenAnchor.length
        val arrivalText = SpannableString(timeAndDistance)

        // mutate gives this drawable its own state, so the color filter does not change other
        // users of the same resource.
        val drawable = context.getDrawable(R.drawable.icon_live)!!.mutate()
        drawable.colorFilter = ThemeUtil.BLACK_FILTER

        val rect = DensityUtils.dpToPx(iconSizeDp)
        // Left -0.1·rect and right 0.9·rect give a width of exactly rect; top 0.5·rect and bottom
        // 1.5·rect give a height of rect, so the icon is a square moved left by a tenth and down
        // by half its size.
        drawable.setBounds((-iconLeftOffsetFactor * rect).toInt(), (rect * 0.5f).toInt(),
            (rect * 0.9f).toInt(), (rect * 1.5f).toInt())
        arrivalText.setSpan(
            TopImageSpan(drawable), timeEnd - 1, timeEnd,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // The font span covers the whole duration, including the icon position.
        arrivalText.setSpan(FiraMediumSpan(), timeStart, timeEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        // Example: "12 min" gives the anchor "12 min_", whose first whitespace is at index 2, so
        // the size span covers only "12".
        val firstWhiteSpaceIndex = timeTokenAnchor.indexOfFirst { it.isWhitespace() }
        val enlargedEnd = firstWhiteSpaceIndex + timeStart
        // With no whitespace, indexOfFirst returns -1 and enlargedEnd falls before timeStart. With
        // whitespace at index 0 the range would be empty. Both cases skip the size span.
        if (enlargedEnd > timeStart) {
            arrivalText.setSpan(RelativeSizeSpan(1.5f), timeStart, enlargedEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        return arrivalText
    }

    fun updateInfo(
        timeToDestinationInSeconds: Int?,
        distanceToDestinationInMeters: Int?,
        timeFinalToDestinationInSeconds: Int?,
        departureDateTime: Date?
    ) {
        // The arrival clock time is computed only when a final duration is known. It counts from
        // the departure date when one is given, otherwise from the current time.
        if (timeFinalToDestinationInSeconds != null) {
            val instance = Calendar.getInstance()
            if (departureDateTime != null) {
                instance.time = departureDateTime
            }
            val formatter = CalvevelTimeFormatter(resources)
            // A null result from the formatter clears the field instead of leaving old text.
            arrivalTextView.text = formatter
                .formatEstimatedTimeOfArrival(instance, timeFinalToDestinationInSeconds) ?: ""
        } else {
            arrivalTextView.text = ""
        }
        // Without a remaining duration the second line is cleared, even when a distance is given.
        timeAndDistanceTextView.text = if (timeToDestinationInSeconds != null) {
            formatArrivalText(timeToDestinationInSeconds, distanceToDestinationInMeters)
        } else ""
    }
}
