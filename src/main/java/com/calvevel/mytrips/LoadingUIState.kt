package com.calvevel.mytrips

/**
 * UI State for state loading.
 */
internal object LoadingUIState : MyTripsUIState()
