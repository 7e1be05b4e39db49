package com.calvevel.mappygps.ui.view.subHeader.timeline

/**
 * Represents a graph element of the timeline view
 */
interface ITimelinePolyline {
    /**
     * Start position
     */
    val start: Int
    /**
     * getDistance is end - start, so end should not be below start. For example, start 120 and end
     * 450 give 330, while start 450 and end 120 give -330.
     */
    val end: Int

    /**
     * Resource for the end icon.
     */
    val endResource: String?

    /**
     * Polyline color in hex format
     */
    val color: String

    /**
     * Graph type used to draw the one element polyline. See below.
     */
    val graphType: GraphType

    /**
     * Icon type used for the start icon. See below.
     */
    val startIconType: IconType?

    /**
     * Resource for the start icon.
     */
    val startResource: String?

    /**
     * Icon type used for an optional middle icon. See below.
     */
    val middleIconType: IconType?

    /**
     * Resource for the optional middle icon.
     */
    val middleResource: String?

    /**
     * Icon type used for the end icon. See below.
     */
    val endIconType: IconType?

    /**
     * Describes the types of graph which can be drawn
     */
    enum class GraphType {
        /**
         * Display the contents of the [ITimelinePolylines.childs].
         */
        CHILD,

        /**
         * Render a single line (solid)
         */
        FILL,

        /**
         * Render a dotted line
         */
        DOT,

        /**
         * Render a dashed line
         */
        DASH
    }

    /**
     * Describes the types of icons which can be drawn
     */
    enum class IconType {
        CHILD,

        /**
         * Render a simple round icon
         */
        CIRCLE,

        /**
         * Render a bitmap loaded from a url
         */
        BITMAP_URL,

        /**
         * Render a bitmap inside a circle
         */
        BITMAP_CIRCLE,

        /**
         * Render a simple text
         */
        TEXT
    }

    /**
     * Length between [start] and [end].
     */
    fun getDistance() = end - start
}
