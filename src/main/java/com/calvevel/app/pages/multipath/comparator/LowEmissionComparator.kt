/*
 * Orders route holders by routeLowEmission, ascending, with null holders or values first.
 * getComparator puts it after SelectionComparator and before DefaultComparator, so selection
 * decides first and secondary priority settles equal emission values.
 */
package com.calvevel.app.pages.multipath.comparator

import com.calvevel.app.routes.CalvevelMultiPathRouteHolder

class LowEmissionComparator : Comparator<CalvevelMultiPathRouteHolder> {

  override fun compare(o1: CalvevelMultiPathRouteHolder?, o2: CalvevelMultiPathRouteHolder?): Int {
    val lowEmissionValue1 = o1?.let { lowEmissionOf(it) }
    val lowEmissionValue2 = o2?.let { lowEmissionOf(it) }

    return compare(lowEmissionValue1, lowEmissionValue2)
  }

  private fun lowEmissionOf(holder: CalvevelMultiPathRouteHolder) = holder.calvevelMultiPathRoute.routeLowEmission

  companion object {
    fun getComparator(takeSelected: Boolean) = SelectionComparator(takeSelected).
      then(LowEmissionComparator()).then(DefaultComparator)
  }
}
