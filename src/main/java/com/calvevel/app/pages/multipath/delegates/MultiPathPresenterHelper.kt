package com.calvevel.app.pages.multipath.delegates

import com.calvevel.app.pages.multipath.comparator.DurationComparator
import com.calvevel.app.pages.multipath.comparator.LowEmissionComparator
import com.calvevel.app.pages.multipath.comparator.PriceComparator
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

/**
 * Returns a new sorted list and leaves the receiver unchanged. Only whether selectedItem is null
 * matters: non-null moves routes flagged isSelected to the front.
 */
fun List<CalvevelMultiPathRouteHolder>.sortByDuration(selectedItem: CalvevelMultiPathRoute? = null) =
  toMutableList().apply {
    sortWith(DurationComparator.getComparator(selectedItem != null))
  }.toList()

fun List<CalvevelMultiPathRouteHolder>.sortByPrice(selectedItem: CalvevelMultiPathRoute? = null) =
  toMutableList().apply {
    sortWith(PriceComparator.getComparator(selectedItem != null))
  }.toList()

fun List<CalvevelMultiPathRouteHolder>.sortByLowEmission(selectedItem: CalvevelMultiPathRoute? = null) =
  toMutableList().apply {
  sortWith(LowEmissionComparator.getComparator(selectedItem != null))
}.toList()
