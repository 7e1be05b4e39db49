/*
 * When takeSelected is false every pair compares equal; otherwise a holder whose isSelected is
 * true is placed before one that is not.
 */
package com.calvevel.app.pages.multipath.comparator

import com.calvevel.app.routes.CalvevelMultiPathRouteHolder

class SelectionComparator(private val takeSelected: Boolean) : Comparator<CalvevelMultiPathRouteHolder> {
  override fun compare(o1: CalvevelMultiPathRouteHolder?, o2: CalvevelMultiPathRouteHolder?): Int {
    return when {
      !takeSelected -> 0
      o1?.isSelected == true -> -1
      o2?.isSelected == true -> 1
      else -> 0
    }
  }
}
