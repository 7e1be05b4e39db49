package com.calvevel.mappygps.viewmodel.navigation.model

/**
 * State of the trip session
 */
sealed class TripSession {

    /**
     * The trip session state is "started"
     */
    data class Started(val updateView: Boolean) : TripSession()

    /**
     * The trip session state is "stopped"
     */
    data class Stopped(val hasRoute: Boolean, val updateView: Boolean) : TripSession()
}
