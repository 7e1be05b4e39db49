package com.calvevel.mytrips

import com.calvevel.mytrips.data.MyTripsModel

/**
 * UI State for error loading trips.
 */
internal data class ErrorUIState(
    val data: MyTripsModel,
    val errorMessage: String,
    val hasAction: Boolean = false
) : MyTripsUIState()
