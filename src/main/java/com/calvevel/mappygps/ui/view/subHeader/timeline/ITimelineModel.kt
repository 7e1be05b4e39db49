package com.calvevel.mappygps.ui.view.subHeader.timeline

/**
 * T fixes the element type of list, so each implementation can expose its own polyline class and
 * the view still draws through ITimelinePolyline.
 */
interface ITimelineModel<T : ITimelinePolyline> {
    /**
     * Represents an ordered list of the timeline main view "graphs".
     */
    val list: List<T>

    /**
     * Total distance of a theoretical route represented by the [list].
     */
    val distance: Int

    /**
     * Travelled distance according to the theorical [initialDistance].
     */
    val distanceTraveled: Int

    /**
     * Travelled distance according to the theorical [initialDistance].
     */
    val totalDistanceTraveled: Int

    /**
     * Sum of travelled distances by each main route of a multi-route going to the previous Stop inside the multiple stops case.
     */
    val distanceTraveledByRoute: Int

    /**
     * First route [distance]
     */
    val initialDistance: Int

    /**
     * Position inside theoretical timeline.
     */
    val position: TimelineViewPoint

    /**
     * Available number of sections to display.
     */
    val nbSections: Int
}
