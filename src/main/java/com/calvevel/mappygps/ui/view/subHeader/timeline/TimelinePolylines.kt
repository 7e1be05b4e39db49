/*
 * Immutable data for one timeline span implementing ITimelinePolylines: its start-to-end range,
 * color and graph type, optional icon-and-resource pairs at its start, middle and end, and its
 * nested child polylines.
 */
package com.calvevel.mappygps.ui.view.subHeader.timeline

data class TimelinePolylines(
    override val start: Int,
    override val end: Int,
    override val color: String,
    override val graphType: ITimelinePolyline.GraphType,

    override val startIconType: ITimelinePolyline.IconType? = null,
    override val startResource: String? = null,

    override val middleIconType: ITimelinePolyline.IconType? = null,
    override val middleResource: String? = null,

    override val endIconType: ITimelinePolyline.IconType? = null,
    override val endResource: String? = null,
    override val childs: List<TimelinePolyline>
) : ITimelinePolylines
