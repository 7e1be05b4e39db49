/*
 * Styles each line of a detail frieze. Dashed lines are dotted and all others filled. Start and
 * end icons come from the transport mode and provider, and a middle label comes from the line's
 * icon URL or, failing that, its line name.
 */
package com.calvevel.app.common.view

import com.calvevel.app.common.view.IFriezePolyline.GraphType
import com.calvevel.app.common.view.IFriezePolyline.IconType
import com.calvevel.webservices.resource.json.geojson.CalvevelFeature
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathSectionLine

class FriezeModelDetail(max: Int,
                        nbSections: Int,
                        lines: List<CalvevelMultiPathSectionLine>,
                        hasStarted: Boolean,
                        hasEnded: Boolean,
                        iconParent: String?,
                        provider: String?)
    : FriezeModel(max, nbSections, lines, hasStarted, hasEnded, iconParent, provider) {

    companion object {
        const val MODE_PLANE = "plane"
        const val MODE_CITYSCOOT = "cityscoot"
        const val MODE_SCOOTER = "scooter"
        const val MODE_BIKE = "bike"
        const val MODE_BSS = "bss"
        const val MODE_FLIXBUS = "flixbus"
        const val MODE_OUIBUS = "ouibus"
        const val MODE_BLABLACAR = "blablacar"
        const val MODE_TRAIN = "train"
        const val MODE_VSC = "vsc"
    }

    /**
     * mode must be non-null, because the double-bang throws otherwise, and it is matched
     * case-insensitively. Modes in the first group return BITMAP_CIRCLE whatever displayStart is.
     * Train and VSC return it only when the provider is "vsc". For example, mode "Train" with
     * provider "VSC" gives BITMAP_CIRCLE, but with a null provider it gives CIRCLE, or null if
     * displayStart is false.
     */
    private fun resolveIconType(mode: String?, provider: String?, iconParent: String?, displayStart: Boolean): IconType? {
        when (mode!!.lowercase()) {
            MODE_CITYSCOOT,
            MODE_OUIBUS,
            MODE_FLIXBUS,
            MODE_BSS,
            MODE_BIKE,
            MODE_PLANE,
            MODE_BLABLACAR,
            MODE_SCOOTER
            -> return IconType.BITMAP_CIRCLE
            MODE_TRAIN, MODE_VSC -> {
                // Trains and VSC rides get a bitmap icon only when the provider is VSC
                if (provider?.lowercase() == MODE_VSC) {
                    return IconType.BITMAP_CIRCLE
                }

            }
        }
        return if (displayStart) IconType.CIRCLE else null
    }

    override fun getFriezePolyline(line: CalvevelMultiPathSectionLine, start: Int, end: Int, displayStart: Boolean): FriezePolyline {
        val color = line.color
        val graphType = when (line.displayStyle) {
            CalvevelFeature.STYLE_DASHED -> GraphType.DOT
            CalvevelFeature.STYLE_SOLID -> GraphType.FILL
            else -> GraphType.FILL
        }
        // When the frieze has not started there is no start icon at all, even for bitmap modes.
        val startIcon = if (hasStarted) resolveIconType(line.mode, provider, iconParent, displayStart) else null
        // The parent icon is used as the bitmap only for BITMAP_CIRCLE icons; plain circles carry
        // no resource.
        val startResource = if (startIcon == IconType.BITMAP_CIRCLE) iconParent else null
        // displayStart is passed as false here, so an end icon exists only for the bitmap modes
        // and is otherwise null.
        val endIcon = if (hasEnded) resolveIconType(line.mode, provider, iconParent, false) else null
        val endResource = if (endIcon == IconType.BITMAP_CIRCLE) iconParent else null
        val polylineSource: String?
        val iconType: IconType?
        when {
            // A non-empty icon URL wins over the line name; when both are empty the polyline has
            // no middle label.
            line.icon.isNotEmpty() -> {
                polylineSource = line.icon
                iconType = IconType.BITMAP_URL
            }
            line.lineName.isNotEmpty() -> {
                polylineSource = line.lineName
                iconType = IconType.TEXT
            }
            else -> {
                polylineSource = null
                iconType = null
            }
        }
        return FriezePolyline(start, end, color, graphType, startIcon, startResource, iconType, polylineSource, endIcon, endResource)
    }
}
