/*
 * Declares compile-time string constants for separators and a waypoint parameter.
 */
package com.calvevel.mappygps.utils

const val ROUTE_PROVIDER_SEPARATOR = ";"
const val PARAMETER_WAYPOINT_START = ""
const val ROUTE_QUERY_PARAM_SEPARATOR = ","
