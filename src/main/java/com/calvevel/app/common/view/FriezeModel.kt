/*
 * Turns one child frieze's lines into consecutive polylines, each covering a [start, end] range
 * measured in summed point-to-point distance, and lets the subclass style each one through
 * getFriezePolyline. The list is built while the base constructor runs, so getFriezePolyline may
 * only rely on base-class properties such as hasStarted, hasEnded, iconParent and provider.
 */
package com.calvevel.app.common.view

import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathSectionLine

abstract class FriezeModel(override val max: Int,
                           override val nbSections: Int,
                           val lines: List<CalvevelMultiPathSectionLine>,
                           val hasStarted: Boolean = true,
                           val hasEnded: Boolean,
                           val iconParent: String?,
                           val provider: String?) : IFriezeModel<FriezePolyline> {

    final override val list: List<FriezePolyline> = run {
        val list = ArrayList<FriezePolyline>()
        var lastPolyline: FriezePolyline? = null
        // lastLatlng carries over between lines, so each line's distance also includes the gap
        // from the previous line's last point to its own first point.
        var lastLatlng: LatLng? = null
        var start = 0
        for (line in lines) {
            var distance = 0
            for (p in line.latLngs) {
                if (lastLatlng != null) {
                    distance += lastLatlng.getDistanceTo(p)
                }
                lastLatlng = p
            }
            val end = start + distance
            // No start icon when the previous polyline already ends with one
            val hasIcon = lastPolyline != null && lastPolyline.endIconType != null
            // The first polyline always gets displayStart true, because lastPolyline is still
            // null.
            val polyline = getFriezePolyline(line, start, end, !hasIcon)
            list += polyline
            lastPolyline = polyline
            start = end

        }
        list
    }

    abstract fun getFriezePolyline(line: CalvevelMultiPathSectionLine, start: Int, end: Int, displayStart: Boolean): FriezePolyline

}
