/*
 * Maps each weekday to a short label and a zero-based index running from Monday 0 to Sunday 6.
 */
package com.calvevel.mytrips.data

enum class Day(val dayText: String, val index: Int) {
    MONDAY("lun", 0),
    TUESDAY("mar", 1),
    WEDNESDAY("mer", 2),
    THURSDAY("jeu", 3),
    FRIDAY("ven", 4),
    SATURDAY("sam", 5),
    SUNDAY("dim", 6);

    companion object {
        private val dayValues = values()

        /**
         * Throws NoSuchElementException for an index outside 0..6, such as 7.
         */
        fun get(value: Int): Day {
            return dayValues.first {
                it.index == value
            }
        }
    }
}
