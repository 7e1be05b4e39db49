/*
 * Mutable coordinate list that can be refilled, cleared and closed into a ring.
 */
package com.calvevel.webservices.resource.json.geojson

import org.json.JSONArray

/**
 * Set of LatLng
 */

interface ILatLngList {

    fun setPositions(positions: JSONArray?)
    fun clearPositions()

    fun close()
    fun isLinearRing(): Boolean
}
