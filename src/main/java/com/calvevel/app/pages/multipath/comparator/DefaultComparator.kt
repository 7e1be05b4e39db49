/*
 * Orders route holders by the default value of their route's secondary sorting priority,
 * ascending, through the nullable compare, so a null holder or missing priority sorts first; the
 * other comparators use it as their last tie-breaker.
 */
package com.calvevel.app.pages.multipath.comparator

import com.calvevel.app.routes.CalvevelMultiPathRouteHolder

object DefaultComparator : Comparator<CalvevelMultiPathRouteHolder> {

  override fun compare(o1: CalvevelMultiPathRouteHolder?, o2: CalvevelMultiPathRouteHolder?): Int {
    val secondarySortingPriorityValue1 = o1?.let { secondarySortingPriorityOf(it) }
    val secondarySortingPriorityValue2 = o2?.let { secondarySortingPriorityOf(it) }
    return compare(secondarySortingPriorityValue1, secondarySortingPriorityValue2)
  }

  private fun secondarySortingPriorityOf(holder: CalvevelMultiPathRouteHolder) =
    holder.calvevelMultiPathRoute.secondarySortingPriority?.default
}
