/*
 * Styles each line of a simple frieze with its color and a dotted or filled stroke, and gives it
 * at most a plain circle start icon. There is no end icon, resource or label.
 */
package com.calvevel.app.common.view

import com.calvevel.webservices.resource.json.geojson.CalvevelFeature
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathSectionLine

class FriezeModelSimple(max: Int,
                        nbSections: Int,
                        lines: List<CalvevelMultiPathSectionLine>,
                        hasStarted: Boolean,
                        hasEnded: Boolean,
                        iconParent: String?,
                        provider: String?)
    : FriezeModel(max, nbSections, lines, hasStarted, hasEnded, iconParent, provider) {

    override fun getFriezePolyline(line: CalvevelMultiPathSectionLine, start: Int, end: Int, displayStart: Boolean): FriezePolyline {
        val color = line.color
        // Any style other than dashed, including unknown ones, falls back to a filled stroke.
        val graphType = when (line.displayStyle) {
            CalvevelFeature.STYLE_DASHED -> IFriezePolyline.GraphType.DOT
            CalvevelFeature.STYLE_SOLID -> IFriezePolyline.GraphType.FILL
            else -> IFriezePolyline.GraphType.FILL
        }
        // Both flags are needed: a child built with hasStarted false shows no circle, and neither
        // does a line after a polyline with an end icon.
        val startIcon = if (hasStarted && displayStart) IFriezePolyline.IconType.CIRCLE else null
        return FriezePolyline(start, end, color, graphType, startIcon)
    }
}
