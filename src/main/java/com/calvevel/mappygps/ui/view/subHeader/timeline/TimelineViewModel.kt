/*
 * Turns a route's legs into timeline polylines, then widens any that would be drawn too narrow.
 * buildPolylines lays each leg end to end along the route's cumulative distance. A leg with one
 * step becomes a single polyline, and a leg with several steps becomes a CHILD container whose
 * step polylines start from 0. After that, recalculate repeatedly takes the narrowest polyline
 * below the minimum share of initialDistance and grows it by space taken from the widest polyline.
 * The position marker keeps both traveled distances so TimelineViewPoint can place it on the final
 * layout.
 */
package com.calvevel.mappygps.ui.view.subHeader.timeline

import androidx.annotation.FloatRange
import com.calvevel.map.StyleSection
import com.calvevel.mappygps.R
import com.calvevel.mappygps.viewmodel.navigation.model.TripProgress
import kotlin.math.min
import kotlin.math.roundToInt

class TimelineViewModel(
    val route: TripProgress.Route,
    override val totalDistanceTraveled: Int,
    override val distanceTraveledByRoute: Int,
    override val initialDistance: Int,
    @FloatRange(from = 1.0, to = 100.0) minimumPercent: Float
) : ITimelineModel<TimelineViewPolyline> {
    override val distance: Int = route.summary.distance.toInt()
    override val distanceTraveled: Int = totalDistanceTraveled + distanceTraveledByRoute
    /**
     * Counts legs, including legs that yield no polyline, so it can exceed list.size; it is 0 when
     * legs() is null.
     */
    override val nbSections: Int = route.progress.route.legs()?.size ?: 0
    /**
     * Properties run in declaration order, so list and position exist before the init block below
     * calls recalculate; moving that block above here would make recalculate run before list is
     * assigned.
     */
    override val list: MutableList<TimelineViewPolyline> = buildPolylines(route)
    override val position: TimelineViewPoint = buildPosition()

    private fun buildPosition(): TimelineViewPoint {
        // The route distance becomes the point's start, and totalDistanceTraveled becomes the
        // offset that TimelineViewPoint adds to the computed x.
        return TimelineViewPoint(
            distanceTraveledByRoute,
            totalDistanceTraveled,
            R.drawable.eta_position_drawable,
            R.color.cui_grey_6,
        )
    }

    init {
        recalculate(minimumPercent)
    }

    private fun recalculate(percentMinimum: Float, count: Int = 0) {
        if (nbSections == 1) return
        if (route.summary.distance.toInt() == 0) return
        // Each pass fixes at most one polyline and recurses, so count caps the number of passes.
        if (count > nbSections) return
        if (list.isEmpty()) return

        // Capping at 100/nbSections keeps the target reachable: with 4 sections and minimumPercent
        // 30, min becomes 25.
        val min = min(percentMinimum, 100f / nbSections)

        // After sorting by width, the loop meets the narrowest polylines first and last is the
        // widest, which gives up the space.
        list.sortBy { it.width }

        // Don't touch last
        val last = list.last()
        var changed = false
        for (polyline in list) {
            val percent = (100f * polyline.width) / initialDistance
            if (percent < min) {
                // Need to add some offset
                val offset = (initialDistance * (min - percent) / 100f).roundToInt()
                // Avoid to move last
                val leftToRight = polyline.startX <= last.startX
                polyline.addOffset(offset, leftToRight)
                last.removeOffset(offset, leftToRight)
                list.sortBy { it.startX }
                shiftOverlapping(list, polyline, last, offset, leftToRight)
                changed = true
                // Widths and order have changed, so the pass stops and the recursive call re-sorts
                // and re-checks.
                break
            }
        }
        if (changed) recalculate(percentMinimum, count + 1)
        // Restores left-to-right order for the caller, whether or not anything moved.
        list.sortBy { it.startX }
    }

    /**
     * Shifts polylines lying between the grown polyline and the donor by offset in the growth
     * direction, so they stay clear of the widened one; the two edited polylines are left alone.
     */
    private fun shiftOverlapping(
        polylines: MutableList<TimelineViewPolyline>,
        raise: TimelineViewPolyline,
        reduce: TimelineViewPolyline,
        offset: Int,
        leftToRight: Boolean
    ) {
        polylines.forEach {
            if (it != raise && it != reduce) {
                if (leftToRight) {
                    if (it.endX > raise.startX && it.startX < reduce.endX) it.moveOffset(offset, true)
                } else {
                    if (it.startX < raise.endX && it.endX > reduce.startX) it.moveOffset(offset, false)
                }
            }
        }
    }

    private fun buildPolylines(route: TripProgress.Route): MutableList<TimelineViewPolyline> {
        val legs = route.progress.route.legs()
        if (legs == null || legs.isEmpty()) return arrayListOf()

        val polylines = arrayListOf<TimelineViewPolyline>()
        // The running start of the current leg, measured in route distance.
        var distance = 0
        var isFirst = true
        legs.forEach { leg ->
            val current = TimelineLeg.fromRouteProgress(leg)
            val polylineStyle = StyleSection.find(current.polylineStyle)
            val graphType = when (polylineStyle) {
                StyleSection.DOTTED, StyleSection.DOTTED_MAPBOX, StyleSection.DOTTED_NO_INTERPOLATED -> ITimelinePolyline.GraphType.DOT
                StyleSection.DASHED -> ITimelinePolyline.GraphType.DASH
                StyleSection.SOLID -> ITimelinePolyline.GraphType.FILL
            }

            val item: TimelineViewPolyline? = if (current.timelineLegSteps.size == 1) {
                val step = current.timelineLegSteps[0]
                TimelineViewPolyline(
                    TimelinePolyline(
                        distance,
                        distance + current.distance.toInt(),
                        step.polylineColor,
                        graphType,
                        if (isFirst) { ITimelinePolyline.IconType.CIRCLE } else { null },
                    )
                )
            } else {
                // Child ranges are relative to the leg's own start, which matches how
                // TimelineViewPolyline rescales children against its width.
                var currentSize = 0
                val childs = arrayListOf<TimelinePolyline>()
                current.timelineLegSteps.forEach {
                    childs.add(
                        TimelinePolyline(currentSize, currentSize + it.distance.toInt(), it.polylineColor, graphType)
                    )
                    currentSize += it.distance.toInt()
                }
                // A leg with no steps yields null and is skipped, but its distance is still added
                // below, which leaves a gap on the timeline.
                if (childs.isEmpty()) {
                    null
                } else {
                    TimelineViewPolyline(
                        TimelinePolylines(
                            distance,
                            distance + current.distance.toInt(),
                            "#000000",
                            ITimelinePolyline.GraphType.CHILD,
                            if (isFirst) { ITimelinePolyline.IconType.CIRCLE } else { null },
                            null,
                            null,
                            null,
                            null,
                            null,
                            childs,
                        )
                    )
                }
            }

            item?.let { polylines.add(it) }
            distance += current.distance.toInt()
            // Only the first leg gets the CIRCLE icon, even if that leg was skipped.
            isFirst = false
        }

        return polylines
    }
}
