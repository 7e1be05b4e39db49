/*
 * Shows the arrival block of the navigation header: an arrival text, a time-and-distance line
 * whose duration part is set in a medium font, and an optional timeline. updateTimeline passes
 * route progress to the timeline and keeps running totals, so that when the route's total distance
 * changes, the distance already traveled carries into an accumulated figure. updateInfo, onMeasure
 * and onOrientationChanged then move the timeline marker using those totals. The timeline is shown
 * only while traffic and timeline display are both enabled; otherwise the arrival block is
 * centered vertically. resetTimeline clears the totals and also runs at inflation.
 */
package com.calvevel.mappygps.ui.view.subHeader.arrival

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.UiThread
import androidx.core.content.res.ResourcesCompat

import com.mapbox.navigation.base.formatter.DistanceFormatter
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan
import com.calvevel.mappygps.R
import com.calvevel.mappygps.ui.view.subHeader.timeline.TimelineContainer
import com.calvevel.mappygps.utils.formatter.CalvevelDistanceFormatter
import com.calvevel.mappygps.utils.formatter.CalvevelTimeFormatter
import com.calvevel.mappygps.viewmodel.navigation.model.TripProgress

class GPSArrivalInfoView : LinearLayout {
    @UiThread
    constructor(context: Context) : super(context) {
        inflateView(context)
    }

    @UiThread
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateView(context)
    }

    @UiThread
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateView(context)
    }

    private val timeFormatter = CalvevelTimeFormatter(resources)
    /**
     * Stays null until setDistanceFormatter is called, and while null the time-and-distance line
     * uses the string without a distance.
     */
    private var distanceFormatter: DistanceFormatter? = null
    private var trafficEnabled = true
    private var timelineVisible: Boolean = false
    private val timeline: TimelineContainer? by lazy { this.findViewById(R.id.timeline) }
    /**
     * Total route length in meters, taken from the first update after a reset; later route changes
     * do not replace it, so the timeline keeps its original length.
     */
    private var totalDistance = 0
    /**
     * Total distance of the latest route seen, compared on each update to detect a route change.
     */
    private var lastDistance = 0
    /**
     * Meters traveled on earlier routes, summed at each route change.
     */
    private var accumulatedDistance = 0.0
    private var distanceTraveled = 0.0
    private val etaContainer: View by lazy {
        this.findViewById(R.id.fragment_gps_header_eta_container)
    }
    private val eta: TextView by lazy {
        this.findViewById(R.id.fragment_gps_header_eta_arrival)
    }
    private val timeAndDistance: TextView by lazy {
        this.findViewById(R.id.fragment_gps_header_eta_time_and_distance)
    }

    private fun inflateView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.gps_block_gps_arrival_info, this, true)
        resetTimeline()
    }

    /**
     * A CalvevelDistanceFormatter receives the integer distance through formatDistanceToString,
     * and any other formatter receives it as a Double; the first occurrence of the formatted
     * duration inside the final string is then set in the medium font.
     */
    private fun formatEtaText(durationInSeconds: Int, distance: Int): Spannable {
        val formatedDuration = timeFormatter.formatEstimatedDurationToArrival(durationInSeconds)
        val distanceStr = when (val formatter = distanceFormatter) {
            is CalvevelDistanceFormatter -> formatter.formatDistanceToString(distance)
            null -> null
            else -> formatter.formatDistance(distance.toDouble())
        }

        val eta = if (distanceStr != null) {
            context.getString(R.string.gps_estimated_time_of_arrival, formatedDuration, distanceStr)
        } else {
            context.getString(R.string.gps_estimated_time_of_arrival_no_distance, formatedDuration)
        }

        val startText = eta.indexOf(formatedDuration)
        val endText = startText + formatedDuration.length

        val spannableText = SpannableString(eta)
        spannableText.setSpan(FiraMediumSpan(), startText, endText, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return spannableText
    }

    fun updateTimeline(tripProgressRoute: TripProgress.Route) {
        if (totalDistance == 0) {
            totalDistance = tripProgressRoute.summary.distance.toInt()
        }
        // When the route's total distance changes, carry the distance traveled so far into the accumulated distance
        if (tripProgressRoute.summary.distance.toInt() != lastDistance) {
            // On the first update lastDistance is 0, so this branch runs and adds 0. Example:
            // after 3000 m on a 10000 m route, a new 8000 m route makes accumulatedDistance 3000,
            // and distanceTraveled restarts from the new route's progress.
            accumulatedDistance += distanceTraveled
            distanceTraveled = tripProgressRoute.progress.distanceTraveled
            lastDistance = tripProgressRoute.summary.distance.toInt()
        } else {
            distanceTraveled = tripProgressRoute.progress.distanceTraveled
        }
        timeline?.apply {
            setTimelineModel(
                tripProgressRoute,
                accumulatedDistance.toInt(),
                distanceTraveled.toInt(),
                totalDistance
            )
            // Before the first layout the width is 0, so positioning waits until after layout;
            // onMeasure also repositions once a width is known.
            if (this.measuredWidth == 0) {
                post { moveMyLocation(this) }
            } else {
                moveMyLocation(this)
            }
        }
    }

    /**
     * The position is read from the current totals, so it reflects whatever updateTimeline last
     * stored.
     */
    private fun moveMyLocation(timeline: TimelineContainer) {
        timeline.updateTimeLineModelPosition(
            distanceTraveled.toInt(),
            accumulatedDistance.toInt()
        )
    }

    /**
     * Night mode uses white text on the night background color, and day mode uses grey text on the
     * day color.
     */
    fun onNightModeChanged(isNightModeOn: Boolean) {
        val textColor = if (isNightModeOn) {
            ResourcesCompat.getColor(resources, R.color.cui_white, null)
        } else {
            ResourcesCompat.getColor(resources, R.color.cui_grey_2, null)
        }

        val contourColor = if (isNightModeOn) {
            R.color.eta_background_color_night
        } else {
            R.color.eta_background_color_day
        }

        val contourColorInt = ResourcesCompat.getColor(resources, contourColor, null)
        eta.setTextColor(textColor)
        timeAndDistance.setTextColor(textColor)
        setBackgroundColor(contourColorInt)
        postInvalidate()
    }

    fun onOrientationChanged() {
        timeline?.apply {
            // Posted so that positioning runs after the messages already queued, giving the view a
            // chance to be measured at its new size.
            post { moveMyLocation(this) }
        }
    }

    fun updateInfo(
        timeToDestinationInSeconds: Int,
        distanceToDestinationInMeters: Int
    ) {
        // Both texts are recomputed here, so formatter changes appear only on the next call.
        eta.text = timeFormatter.formatEstimatedTimeOfArrival(duration = timeToDestinationInSeconds)
        timeAndDistance.text =
            formatEtaText(timeToDestinationInSeconds, distanceToDestinationInMeters)
        timeline?.apply { moveMyLocation(this) }
    }


    fun setDistanceFormatter(distanceFormatter: DistanceFormatter) {
        this.distanceFormatter = distanceFormatter
    }

    fun setTimeFormatter(timeFormatType: Int) {
        // Affects later formatting only; text already shown stays until updateInfo runs again.
        timeFormatter.formatType = timeFormatType
    }

    fun onUpdateTrafficEnabled(enabled: Boolean) {
        trafficEnabled = enabled
        updateTimelineLayout()
    }

    private fun setTimelineVisibility(display: Boolean) {
        timeline?.visibility = if (display) View.VISIBLE else View.GONE
    }

    /**
     * Returns this so that calls can be chained.
     */
    fun displayTimeline(display: Boolean): GPSArrivalInfoView {
        timelineVisible = display
        updateTimelineLayout()
        return this
    }

    private fun updateTimelineLayout() {
        val shouldDisplayTimeline = trafficEnabled && timelineVisible

        // If the layout has no timeline, neither its visibility nor the position of the arrival
        // block is changed.
        if (timeline != null) {
            setTimelineVisibility(shouldDisplayTimeline)
            if (shouldDisplayTimeline) {
                restoreEtaTopMargin()
            } else {
                centerEtaVertically()
            }
        }
    }

    private fun centerEtaVertically() {
        (etaContainer.layoutParams as RelativeLayout.LayoutParams).apply {
            topMargin = 0
            addRule(RelativeLayout.CENTER_VERTICAL)
            // Assigning the params back is what applies the changed margin and rule.
            etaContainer.layoutParams = this
        }
    }

    private fun restoreEtaTopMargin() {
        (etaContainer.layoutParams as RelativeLayout.LayoutParams).apply {
            // Reverses centerEtaVertically by restoring the dimension margin and removing the
            // centering rule.
            topMargin = resources.getDimensionPixelOffset(R.dimen.gps_header_sub_eta_margin_top)
            removeRule(RelativeLayout.CENTER_VERTICAL)
            etaContainer.layoutParams = this
        }
    }

    /**
     * Lets the next updateTimeline capture a new totalDistance and restart accumulation from zero.
     */
    fun resetTimeline() {
        totalDistance = 0
        lastDistance = 0
        accumulatedDistance = 0.0
        distanceTraveled = 0.0
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Repositions the marker on every measure with a nonzero width, which completes the
        // deferred path in updateTimeline.
        if (measuredWidth > 0) timeline?.apply { moveMyLocation(this) }
    }
}
