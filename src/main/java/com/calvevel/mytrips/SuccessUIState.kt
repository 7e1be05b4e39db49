/*
 * Wraps a loaded trips model as the success case of MyTripsUIState.
 */
package com.calvevel.mytrips

import com.calvevel.mytrips.data.MyTripsModel

data class SuccessUIState(val data: MyTripsModel) : MyTripsUIState()
