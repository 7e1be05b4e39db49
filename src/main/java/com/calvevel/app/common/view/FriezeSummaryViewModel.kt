package com.calvevel.app.common.view

import kotlin.math.roundToInt

/**
 * Copies the original sections, then widens any shorter than minimumPercent of max, taking length
 * from the longest.
 */
class FriezeSummaryViewModel(original: FriezeModelParent<out FriezeModel>, minimumPercent: Float) :
    IFriezeModel<FriezeSummaryViewPolyline> {

    override val max = original.max

    override val nbSections = original.nbSections

    override val list: ArrayList<FriezeSummaryViewPolyline> = arrayListOf<FriezeSummaryViewPolyline>().apply {
        original.list.forEach {
            add(FriezeSummaryViewPolyline(it))
        }
        if (isNotEmpty()) {
            // The last section is stretched to end at max so the chain reaches the full range.
            last().end = max
        }
    }

    init {
        recalculate(minimumPercent)
    }

    private fun recalculate(minimumPercent: Float, count: Int = 0) {
        if (nbSections == 1 || max == 0) {
            // if max is 0 then there's no line to show anyway
            return
        }
        // the recalculation was already done each section, there is probably too few amplitude
        if(count > nbSections)
            // Bounds the recursion to nbSections + 1 widening passes when some section never
            // reaches the minimum.
            return
        if (list.isNotEmpty()) {
            // An equal share is the most every section can get, e.g. 4 sections cap it at 25%.
            val recalculatedMinimumPercent =
                    minimumPercent.coerceAtMost(100f / nbSections)
            // order by shortest distance
            list.sortBy { it.end - it.start }
            // gather where is hold the max
            val maxObj = list.last()
            for (parent in list) {
                val percentAmplitude = parent.distance.toFloat() * 100f / max //100 is max
                if (percentAmplitude < recalculatedMinimumPercent) {
                    // Example: max 200, minimum 10%, distance 6 (3%): 7 × 200 / 100 + 0.5 = 14.5,
                    // rounded to 15.
                    val offset = ((recalculatedMinimumPercent - percentAmplitude) * max / 100f + 0.5f).roundToInt()
                    val left = parent.start <= maxObj.start

                    parent.addOffset(offset, left)
                    // reduce the max holder
                    maxObj.removeOffset(offset, left)
                    // order list by their start
                    list.sortBy { it.start }

                    // and don't forget that you possibly move some other already moved
                    // those are polylines between parent and maxObj
                    shiftOverlapping(list, parent, maxObj, offset, left)
                    // recalc
                    recalculate(minimumPercent, count + 1)
                    // One section is widened per pass; the recursive call restarts on the
                    // re-sorted list.
                    break
                }
            }
        }
        // make sure this is a chain
        list.sortBy { it.start }
    }

    // when moving parent around even if it is now in its final place, move others around
    private fun shiftOverlapping(
        list: List<FriezeSummaryViewPolyline>,
        parent: FriezeSummaryViewPolyline,
        maxObj: FriezeSummaryViewPolyline,
        offset: Int,
        left: Boolean
    ) {
        list.forEach { pol ->

            // already shifted
            if (pol == parent || pol == maxObj) {
                return@forEach
            }

            if (left) {
                // while moving parent if it touches other, slide over
                if (pol.end > parent.start && pol.start < maxObj.end) {
                    pol.moveOffset(offset, true)
                }
            } else {
                if (pol.start < parent.end && pol.end > maxObj.start) {
                    pol.moveOffset(offset, false)
                }
            }
        }
    }

}
