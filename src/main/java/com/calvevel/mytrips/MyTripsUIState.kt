/*
 * Sealed base type for the states that can be shown on the trips screen.
 */
package com.calvevel.mytrips

sealed class MyTripsUIState
