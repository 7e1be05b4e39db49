package com.calvevel.mappygps.ui.view.subHeader.timeline

/**
 * Represents a list of graphs that can also be displayed on the timeline main view
 */
interface ITimelinePolylines : ITimelinePolyline {
    /**
     * [ITimelinePolyline] displayed on the timeline main view
     */
    val childs: List<ITimelinePolyline>
}
