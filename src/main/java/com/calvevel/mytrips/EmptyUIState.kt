/*
 * A MyTripsUIState variant that carries the MyTripsModel data with it.
 */
package com.calvevel.mytrips

import com.calvevel.mytrips.data.MyTripsModel

internal data class EmptyUIState(
    val data: MyTripsModel
) : MyTripsUIState()
