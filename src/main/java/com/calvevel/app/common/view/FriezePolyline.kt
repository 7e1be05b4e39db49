/*
 * Describes one frieze segment: a start-to-end range, colour, graph type and optional start,
 * middle and end icons with resources.
 */
package com.calvevel.app.common.view

/**
 * Bounds and resource strings are var, so they can change after construction; colour, graph type
 * and icon types stay fixed.
 */
data class FriezePolyline(
    override var start: Int,
    override var end: Int,
    override val color: String,
    override val graphType: IFriezePolyline.GraphType,
    override val startIconType: IFriezePolyline.IconType? = null,
    override var startResource: String? = null,
    override val middleIconType: IFriezePolyline.IconType? = null,
    override var middleResource: String? = null,
    override val endIconType: IFriezePolyline.IconType? = null,
    override var endResource: String? = null
) : IFriezePolyline
