/*
 * One stretch with a single congestion label; distance is mutable so that neighboring segments
 * merge into it.
 */
package com.calvevel.mappygps.ui.view.subHeader.arrival

data class JourneySummaryStep(
    var distance: Double,
    val congestionLabel: String
)
