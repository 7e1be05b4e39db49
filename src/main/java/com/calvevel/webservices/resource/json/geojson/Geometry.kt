/*
 * Base for GeoJSON geometries: the final toJSON adds a coordinates entry to the parent's object,
 * so subclasses supply only toJSONCoordinates.
 */
package com.calvevel.webservices.resource.json.geojson

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * GeoJSON geometry object class
 */
abstract class Geometry : CalvevelGeoJSONObject() {

    final override fun toJSON(): JSONObject = super.toJSON().apply {
        put(JSON_COORDINATES, toJSONCoordinates())
    }

    /**
     * A JSONException thrown here propagates out of toJSON.
     */
    @Throws(JSONException::class)
    abstract fun toJSONCoordinates(): JSONArray

    companion object {
        // JSON Key
        const val JSON_COORDINATES = "coordinates"
    }
}
