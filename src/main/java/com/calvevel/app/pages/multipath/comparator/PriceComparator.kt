/*
 * Orders route holders by minMainPriceValue, ascending, with null holders first. getComparator
 * puts it after SelectionComparator and before DefaultComparator, so selection decides first and
 * secondary priority settles equal prices.
 */
package com.calvevel.app.pages.multipath.comparator

import com.calvevel.app.routes.CalvevelMultiPathRouteHolder

class PriceComparator : Comparator<CalvevelMultiPathRouteHolder> {

  override fun compare(o1: CalvevelMultiPathRouteHolder?, o2: CalvevelMultiPathRouteHolder?): Int {
    val minPriceValue1 = o1?.let { minPriceOf(it) }
    val minPriceValue2 = o2?.let { minPriceOf(it) }

    return compare(minPriceValue1, minPriceValue2)
  }

  private fun minPriceOf(holder: CalvevelMultiPathRouteHolder) = holder.calvevelMultiPathRoute.minMainPriceValue

  companion object {
    fun getComparator(takeSelected: Boolean) = SelectionComparator(takeSelected).
      then(PriceComparator()).then(DefaultComparator)
  }

}
