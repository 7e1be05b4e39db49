/*
 * Defines the two map tracking states, FREE and TRACKING, as an enum.
 */
package com.calvevel.mappygps.viewmodel.map.model

enum class TrackingMode {
    FREE, TRACKING
}
