@file:JvmName("MyTripsNetworkModelKt")

package com.calvevel.mytrips.data

/**
 * Sorts by date, then pads to seven consecutive days ending on the latest entry.
 */
fun MyTripsNetworkModel.toModel() : MyTripsModel{
    return MyTripsNetworkModelMapper().map(this)
}
