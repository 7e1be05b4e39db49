/*
 * Groups a list of child segments under one shared range, colour, graph type and optional icons
 * with resources.
 */
package com.calvevel.app.common.view

/**
 * Unlike FriezePolyline, every property here is val, and child must always be given because it has
 * no default.
 */
data class FriezePolylines(
    override val start: Int,
    override val end: Int,
    override val color: String,
    override val graphType: IFriezePolyline.GraphType,
    override val startIconType: IFriezePolyline.IconType? = null,
    override val startResource: String? = null,
    override val middleIconType: IFriezePolyline.IconType? = null,
    override val middleResource: String? = null,
    override val endIconType: IFriezePolyline.IconType? = null,
    override val endResource: String? = null,
    val child: List<FriezePolyline>
) : IFriezePolyline
