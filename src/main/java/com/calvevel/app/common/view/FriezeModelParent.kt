/*
 * Groups a route's section lines into runs that share a mode and the same icon or line name. Each
 * run becomes one FriezePolylines whose children come from a FriezeModel built by getChildFrieze.
 * A run is flushed when isNewLine detects a change, and the last run is flushed after the loop
 * with its own icons. The list is built during construction, and getChildFrieze runs then, so
 * icon, provider and nbSections must stay declared above list.
 */
package com.calvevel.app.common.view

import com.calvevel.app.common.view.IFriezePolyline.GraphType
import com.calvevel.app.common.view.IFriezePolyline.IconType
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathSectionLine

abstract class FriezeModelParent<out T : FriezeModel>(route: CalvevelMultiPathRoute) : IFriezeModel<FriezePolylines> {
    /**
     * max is a var because the final flush replaces it with the summed drawn distance.
     */
    override var max = route.routeLength
    override val nbSections = route.sections.size
    val icon = route.icon
    val provider = route.providerInfo?.name

    override val list: List<FriezePolylines> = run {
        val list = ArrayList<FriezePolylines>()
        val lines = ArrayList<CalvevelMultiPathSectionLine>()

        var lastLine: CalvevelMultiPathSectionLine? = null // Previous line, compared to detect a new polyline
        var lastLatlng: LatLng? = null
        var polylinesCount = 0
        var totalDistance = 0
        var currStartDrawing = 0
        // Counts sections since the last flush; the reset to 1 keeps the current section, which
        // continues into the new group.
        var sectionCount = 0;

        for (section in route.sections) {
            sectionCount++
            for (line in section.lines) {
                var distance = 0
                for (p in line.latLngs) {
                    if (lastLatlng != null) {
                        distance += lastLatlng.getDistanceTo(p)
                    }
                    lastLatlng = p
                }

                // The first line never flushes, because isNewLine returns false when lastLine is
                // null.
                if (isNewLine(lastLine, line)) {
                    // New line need to create new line
                    val currEndDrawing = currStartDrawing + totalDistance

                    // Create line
                    val addStartIconForSub = shouldDisplayChildStart(list)

                    val lineCopies = ArrayList<CalvevelMultiPathSectionLine>()
                    lines.forEach { lineCopies += CalvevelMultiPathSectionLine(it) }
                    // The child's max is this group's own distance, so the child's ranges start
                    // again from 0.
                    val sub = getChildFrieze(totalDistance, sectionCount, lineCopies, addStartIconForSub)
                    list += FriezePolylines(
                            currStartDrawing,
                            currEndDrawing,
                            "#000000",
                            GraphType.CHILD,
                            IconType.CHILD,
                            null,
                            IconType.CHILD,
                            null,
                            IconType.CHILD,
                            null,
                            sub.list)
                    polylinesCount++
                    lines.clear()
                    // The next group starts where this one ended, so ranges stay contiguous.
                    currStartDrawing = currEndDrawing
                    totalDistance = 0
                    sectionCount = 1
                }
                lines += line
                totalDistance += distance
                lastLine = line
            }
        }
        // Last polyline needs to be added
        if (lines.isNotEmpty()) {
            val currEndDrawing = currStartDrawing + totalDistance
            // A lone group starts with BITMAP_URL, while a later last group starts with a plain
            // circle; the last group always ends with BITMAP_URL.
            val startIcon = if (polylinesCount == 0) IconType.BITMAP_URL else IconType.CIRCLE
            val addStartIconForSub = false
            val addEndIconForSub = false
            val lineCopies = ArrayList<CalvevelMultiPathSectionLine>()
            lines.forEach { lineCopies += CalvevelMultiPathSectionLine(it) }
            val sub = getChildFrieze(totalDistance, sectionCount, lineCopies, addStartIconForSub, addEndIconForSub)

            // If the route length is 1200 but the summed distance is 1180, max becomes 1180, so
            // the last range ends exactly at max.
            if (currEndDrawing != max) {
                max = currEndDrawing
            }

            list += FriezePolylines(
                    currStartDrawing,
                    currEndDrawing,
                    "#000000",
                    GraphType.CHILD,
                    startIcon,
                    null,
                    IconType.CHILD,
                    null,
                    IconType.BITMAP_URL,
                    null,
                    sub.list)
        }
        list
    }

    /**
     * Returns false when there is no previous line or it has no mode. Otherwise it returns true
     * when the mode changes, when the current icon (or, without one, the line name) differs from
     * the previous one, or when the current line has neither but the previous one had one.
     * Example: "train" named "A" after "train" named "A" gives false, but after "train" named "B"
     * it gives true.
     */
    private fun isNewLine(lastLine: CalvevelMultiPathSectionLine?, line: CalvevelMultiPathSectionLine): Boolean {
        return lastLine?.mode?.let {
            line.mode != it || when {
                line.icon.isNotEmpty() -> line.icon != lastLine.icon
                line.lineName.isNotEmpty() -> line.lineName != lastLine.lineName
                else -> lastLine.icon.isNotEmpty() || lastLine.lineName.isNotEmpty()
            }
        } ?: false
    }

    // A child frieze starts with an icon unless the previous one already ends with a resource
    private fun shouldDisplayChildStart(list: List<FriezePolylines>): Boolean {
        // An empty list yields false, so the first child never gets a start icon; an empty
        // previous child allows one.
        if (list.isEmpty()) {
            return false
        }
        val child = list.last().child
        return child.isEmpty() || child.last().endResource == null
    }

    abstract fun getChildFrieze(max: Int, nbSection: Int, lines: List<CalvevelMultiPathSectionLine>, hasStarted: Boolean = true, hasEnded: Boolean = true): T
}
