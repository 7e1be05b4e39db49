package com.calvevel.app.pages.multipath.comparator

/*These functions are taking into account nullables options*/
/*Null values are placed before non-null values*/
fun compare(o1: Int?, o2: Int?): Int {
  // Example: compare(null, 5) returns -1 and compare(5, null) returns 1, so ascending sorts put
  // nulls first.
  return when {
    o1 == null && o2 == null -> 0
    o1 == null && o2 != null -> -1
    o1 != null && o2 == null -> 1
    else -> o1!! - o2!!
  }
}

fun compare(o1: Double?, o2: Double?): Int {
  return when {
    o1 == null && o2 == null -> 0
    o1 == null && o2 != null -> -1
    o1 != null && o2 == null -> 1
    else -> o1!!.compareTo(o2!!)
  }
}
