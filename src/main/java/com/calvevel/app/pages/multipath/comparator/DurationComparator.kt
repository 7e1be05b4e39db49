/*
 * Orders route holders by route duration, ascending, with null holders or durations first.
 * getComparator puts it after SelectionComparator and before DefaultComparator, so selection
 * decides first and secondary priority settles equal durations.
 */
package com.calvevel.app.pages.multipath.comparator

import com.calvevel.app.routes.CalvevelMultiPathRouteHolder

class DurationComparator : Comparator<CalvevelMultiPathRouteHolder> {

  override fun compare(o1: CalvevelMultiPathRouteHolder?, o2: CalvevelMultiPathRouteHolder?): Int {
    val durationValue1 = o1?.let { durationOf(it) }
    val durationValue2 = o2?.let { durationOf(it) }

    return compare(durationValue1, durationValue2)
  }

  private fun durationOf(holder: CalvevelMultiPathRouteHolder) = holder.calvevelMultiPathRoute.routeDuration

  companion object {
    fun getComparator(takeSelected: Boolean) = SelectionComparator(takeSelected).
      then(DurationComparator()).then(DefaultComparator)
  }
}
