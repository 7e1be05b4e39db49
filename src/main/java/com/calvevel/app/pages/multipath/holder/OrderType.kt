/*
 * Route ordering kinds, each carrying a string value, plus a converter from a sort-holder choice
 * to a kind.
 */
package com.calvevel.app.pages.multipath.holder

enum class OrderType(val value: String) {
    DURATION("duration"),
    PRICE("price"),
    LOW_EMISSION("CO2"),
    GROUP("group");

    companion object {
        /**
         * A null holder, or any holder other than PRICE and LOW_EMISSION, yields DURATION, so
         * GROUP is never returned here.
         */
        fun getType(item: MultiPathTypeSortHolder?): OrderType {
            return when (item) {
                MultiPathTypeSortHolder.PRICE -> PRICE
                MultiPathTypeSortHolder.LOW_EMISSION -> LOW_EMISSION
                else -> DURATION
            }
        }
    }
}
