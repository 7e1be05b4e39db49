package com.calvevel.app.common.view

import com.calvevel.app.common.view.IFriezePolyline.GraphType
import com.calvevel.app.common.view.IFriezePolyline.IconType

/**
 * A IFriezePolylines that can be transformed in summary polylines (polylines can expand, contract or move).<br/>
 * Can contain [IFriezePolyline]s in [IFriezePolylines.child], that can expand and contract along their parent.
 */
class FriezeSummaryViewPolyline
    (originalPolyline: FriezePolylines) : IFriezePolylines {

    // start and end are mutable copies of the original bounds, so the offset methods change this
    // summary without touching originalPolyline.
    override var start: Int = originalPolyline.start

    override var end: Int = originalPolyline.end

    override val color: String = originalPolyline.color

    override val graphType: GraphType = originalPolyline.graphType

    override val startIconType: IconType? = originalPolyline.startIconType
    override val startResource: String? = originalPolyline.startResource
    override val middleIconType: IconType? = originalPolyline.middleIconType
    override val middleResource: String? = originalPolyline.middleResource
    override val endIconType: IconType? = originalPolyline.endIconType
    override val endResource: String? = originalPolyline.endResource
    // Children are rebuilt as new FriezePolyline objects, so scaling mutates these copies rather
    // than the original polyline's children.
    override val child: ArrayList<FriezePolyline> = originalPolyline.child.mapTo(ArrayList()) {
        FriezePolyline(it.start, it.end, it.color, it.graphType, it.startIconType, it.startResource, it.middleIconType, it.middleResource, it.endIconType, it.endResource)
    }

    /**
     * When we are scaling a polyline, we also scale its children so that their proportion remains the same.
     * Useful to expand and contract a polyline because its children will move along with the change in size of their parent.
     * @param scale
     * @param lastEnd the new end, to prevent any approximation rounding error
     */
    private fun scaleChildren(scale: Double, lastEnd: Int) {
        // Guards child.last(), which throws on an empty list.
        if (child.isNotEmpty()) {
            child.forEach { it_child ->
                it_child.start = (it_child.start * scale).toInt()
                // toInt() truncates, so each child can lose up to one unit and the losses add up
                // toward the end.
                it_child.end = (it_child.end * scale).toInt()
            }
            // for better precision, we don't let rounding errors pile up
            child.last().end = lastEnd
        }
    }

    /**
     * Expands the polyline by a given [offset]. The polyline will stay fixed in its original direction, or if [leftToRight],
     * keep the left edge fixed and move the right edge to the right.
     *
     * @param offset how much we want the polyline to expand.
     * @param leftToRight direction of the expansion.
     */
    fun addOffset(offset:Int, leftToRight:Boolean) {
        // The scale is taken before start or end move, because it must be the new length over the
        // old one. Example: 0..100 with offset 20 gives 1.2, so a child at 10..50 becomes 12..60.
        val scale = 1 + offset.toDouble() / (end - start)
        if (leftToRight) {
            end += offset
        } else {
            start -= offset
        }
        // end - start is the new parent length. Children are relative to the parent's start, so
        // the last child is pinned to the parent's full length.
        scaleChildren(scale, end - start)
    }

    /**
     * Moves the polyline by a given [offset]. If [leftToRight], the polyline moves to the right, else to the left.
     *
     * @param offset how much we want the polyline to move.
     * @param leftToRight direction of the move.
     */
    fun moveOffset(offset: Int, leftToRight: Boolean) {
        if(leftToRight){
            start +=offset; end += offset
        }else{
            start -=offset; end -=offset
        }

        // all the children should move as well, but since relative to their parent, no calculation is required
    }
    /**
     * Decreases the polyline by a given [offset]. The polyline will stay fixed in its original direction, or if [leftToRight],
     * keep the right edge fixed and move the left edge to the right.
     *
     * @param offset how much we want the polyline to contract.
     * @param leftToRight direction of the reduction.
     */
    fun removeOffset(offset:Int, leftToRight:Boolean) {
        // Example: 0..100 with offset 25 gives 0.75, so a child at 20..100 becomes 15..75.
        val scale = 1 - offset.toDouble() / (end - start)
        if (leftToRight) {
            start += offset
        } else {
            end -= offset
        }
        scaleChildren(scale, end - start)
    }
}
