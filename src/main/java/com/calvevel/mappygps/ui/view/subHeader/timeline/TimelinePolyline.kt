/*
 * Data implementation of ITimelinePolyline that holds a graph element's span, color and drawing
 * style, plus optional start, middle and end icons with their resources.
 */
package com.calvevel.mappygps.ui.view.subHeader.timeline

/**
 * Only the span and the three resources can be reassigned, and every icon type and resource
 * defaults to null.
 */
data class TimelinePolyline(override var start: Int,
                            override var end: Int,
                            override val color: String,
                            override val graphType: ITimelinePolyline.GraphType,
                            override val startIconType: ITimelinePolyline.IconType? = null,
                            override var startResource: String? = null,
                            override val middleIconType: ITimelinePolyline.IconType? = null,
                            override var middleResource: String? = null,
                            override val endIconType: ITimelinePolyline.IconType? = null,
                            override var endResource: String? = null) : ITimelinePolyline
