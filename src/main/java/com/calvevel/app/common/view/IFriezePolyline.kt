package com.calvevel.app.common.view

/**
 * Common interface for any class representing a polyline to draw on the frieze.
 */
interface IFriezePolyline
{
    /**
     * Type of color used for this polyline.
     */
    public val color: String

    /**
     * Type of graph drawing used for this polyline.
     */
    public val graphType: GraphType

    /**
     * Type of icon used for the start of this polyline.
     */
    public val startIconType: IconType?

    /**
     * Resource used for the start of this polyline.
     */
    public val startResource: String?

    /**
     * Type of icon used for the middle of this polyline.
     */
    public val middleIconType: IconType?

    /**
     * Resource used for the middle of this polyline.
     */
    public val middleResource: String?

    /**
     * Type of icon used for the end of this polyline.
     */
    public val endIconType: IconType?

    /**
     * Resource used for the end of this polyline.
     */
    public val endResource: String?

    /**
     * The beginning of this polyline.<br/>
     * It must be consistent with the scale used for the frieze as a whole.
     */
    public val start: Int

    /**
     * The end of this polyline.<br/>
     * It must be consistent with the scale used for the frieze as a whole.
     */
    public val end: Int

    /**
     * Length of this polyline.
     */
    public val distance: Int
        get() = end - start

    /**
     * Type of icon used for this graph.
     */
    enum class IconType {
        /**
         * IconType.CHILD and GraphType.CHILD belong to separate enums, so they are unrelated
         * values and cannot stand in for each other.
         */
        CHILD,
        CIRCLE,
        BITMAP_URL,
        BITMAP_CIRCLE,
        TEXT
    }

    /**
     * Type of graph drawing for this graph.
     */
    enum class GraphType {
        /**
         * distance is end - start, so it is negative whenever an implementation lets end fall
         * below start.
         */
        CHILD,
        FILL,
        DOT
    }
}
