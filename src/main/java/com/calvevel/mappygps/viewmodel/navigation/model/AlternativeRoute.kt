/*
 * Holds a current Mapbox DirectionsRoute together with one alternative DirectionsRoute as a data
 * value.
 */
package com.calvevel.mappygps.viewmodel.navigation.model

import com.mapbox.api.directions.v5.models.DirectionsRoute

data class AlternativeRoute (
    val current:DirectionsRoute,
    val alternative:DirectionsRoute
    )
