/*
 * Derives route-request values from the options' waypoints and the transport mode of each.
 */
package com.calvevel.mappygps.utils.extensions

import com.calvevel.mappygps.model.CalvevelGPSOptions
import com.calvevel.mappygps.utils.ROUTE_PROVIDER_SEPARATOR

/**
 * Joins each waypoint's provider in waypoint order, separated by ROUTE_PROVIDER_SEPARATOR.
 */
val CalvevelGPSOptions.providers
    get() = waypoints.map { it.transportMode }.joinToString(ROUTE_PROVIDER_SEPARATOR) { it.provider }

val CalvevelGPSOptions.transportModes get() = waypoints.map { it.transportMode }

/**
 * last() throws NoSuchElementException when there are no waypoints.
 */
val CalvevelGPSOptions.arrival get() = waypoints.last()

val CalvevelGPSOptions.shouldRefresh get() = alternative

/**
 * True only with a single waypoint whose transport mode allows alternatives.
 */
val CalvevelGPSOptions.alternative get() = transportModes.size == 1 && transportModes.first().alternatives
