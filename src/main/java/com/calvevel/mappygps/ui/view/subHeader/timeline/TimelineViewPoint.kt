/*
 * Marks a distance on the timeline by mapping it into the pixel range of the polyline that
 * contains it.
 */
package com.calvevel.mappygps.ui.view.subHeader.timeline

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange

class TimelineViewPoint(
    @IntRange(from = 0L) var start: Int,
    @IntRange(from = 0L) var offset: Int,
    @DrawableRes val resource: Int,
    @ColorRes val startColor: Int,
) {
    fun getStartX(model: ITimelineModel<TimelineViewPolyline>): Int = getStartX(model, start, offset)

    companion object {
        fun getStartX(model: ITimelineModel<TimelineViewPolyline>, start: Int, offset: Int): Int {

            model.list.forEach {
                // The first polyline in list order wins, so a distance on a shared boundary maps
                // into the earlier polyline. Example: start 2000 in 1000..3000, with getDistance
                // 2000, startX 100 and width 200, gives 100 × 200 / 2000... that is, 1000 × 200 /
                // 2000 + 100 = 200, plus offset. It returns 0 when no polyline matches.
                if (start in it.start..it.end && it.getDistance() > 0) {
                    return ((start - it.start).toFloat() * it.width / it.getDistance() + it.startX + offset).toInt()
                }
            }

            return 0
        }
    }
}
