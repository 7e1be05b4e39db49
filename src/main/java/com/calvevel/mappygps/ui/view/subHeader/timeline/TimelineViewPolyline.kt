/*
 * Wraps an ITimelinePolyline with mutable drawing bounds startX and endX, which start as the
 * distance range. It recursively wraps the source's children. recalculate adjusts the bounds:
 * addOffset and removeOffset resize one edge and rescale the children, while moveOffset only
 * translates.
 */
package com.calvevel.mappygps.ui.view.subHeader.timeline

import com.calvevel.mappygps.ui.view.subHeader.timeline.ITimelinePolyline.GraphType
import com.calvevel.mappygps.ui.view.subHeader.timeline.ITimelinePolyline.IconType

class TimelineViewPolyline(originalPolyline: ITimelinePolyline) : ITimelinePolylines {
    override val start: Int = originalPolyline.start
    override val end: Int = originalPolyline.end
    override val color: String = originalPolyline.color
    override val graphType: GraphType = originalPolyline.graphType
    override val startIconType: IconType? = originalPolyline.startIconType
    override val startResource: String? = originalPolyline.startResource
    override val middleIconType: IconType? = originalPolyline.middleIconType
    override val middleResource: String? = originalPolyline.middleResource
    override val endIconType: IconType? = originalPolyline.endIconType
    override val endResource: String? = originalPolyline.endResource

    /**
     * This is initialized before the init block below adds the wrapped children, so its position
     * above that block matters.
     */
    override val childs = arrayListOf<TimelineViewPolyline>()

    /**
     * Children are measured from the parent's start, so they are scaled by the same factor as the
     * width. The last child is then snapped to the new width so that truncation leaves no gap.
     */
    private fun rescaleChilds(factor: Double, max: Int) {
        if (childs.isNotEmpty()) {
            childs.forEach {
                it.startX = (it.startX * factor).toInt()
                it.endX = (it.endX * factor).toInt()
            }
            childs.last().endX = max
        }
    }


    var startX: Int
    var endX: Int

    init {
        (originalPolyline as? ITimelinePolylines)?.let {
            it.childs?.forEach { child ->
                childs.add(TimelineViewPolyline(child))
            }
        }
        startX = start
        endX = end
    }

    fun addOffset(offset: Int, leftToRight: Boolean) {
        // Example: bounds 0..100 with offset 30 give factor 1.3 and endX 130; a child at 50..100
        // becomes 65..130.
        val factor = 1 + (offset.toDouble() / (endX - startX))
        if (leftToRight) endX += offset
        else startX -= offset
        rescaleChilds(factor, endX - startX)
    }

    val width: Int
        get() = endX - startX

    /**
     * Translates both edges without resizing, so the relative children need no change.
     */
    fun moveOffset(offset: Int, leftToRight: Boolean) {
        if (leftToRight) {
            startX += offset
            endX += offset
        } else {
            startX -= offset
            endX -= offset
        }
    }

    fun removeOffset(offset: Int, leftToRight: Boolean) {
        // This mirrors addOffset: 0..100 with offset 30 gives factor 0.7, and the parent shrinks
        // to width 70.
        val factor = 1 - (offset.toDouble() / (endX - startX))
        if (leftToRight) startX += offset
        else endX -= offset
        rescaleChilds(factor, endX - startX)
    }
}
