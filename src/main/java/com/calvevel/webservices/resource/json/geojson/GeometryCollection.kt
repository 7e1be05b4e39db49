/*
 * Reads and writes a GeoJSON geometry collection; each member is parsed and written through its
 * own type.
 */
package com.calvevel.webservices.resource.json.geojson

import org.json.JSONArray
import org.json.JSONObject

/**
 * GeoJSON geometry collection: its "geometries", each parsed as its own type.
 */
class GeometryCollection(val geometries: List<Geometry>) : CalvevelGeoJSONObject() {

    /**
     * A missing "geometries" array gives an empty collection; each element must be a JSON object,
     * or getJSONObject throws.
     */
    constructor(json: JSONObject) : this(json.optJSONArray(JSON_GEOMETRIES)?.let { array ->
        (0 until array.length()).map { CalvevelGeoJSON.parse<Geometry>(array.getJSONObject(it)) }
    } ?: emptyList())

    override val type: String
        get() = CalvevelGeoJSON.GEOMETRY_COLLECTION

    /**
     * Adds the geometries, in list order, to the JSON that the base class builds.
     */
    override fun toJSON(): JSONObject = super.toJSON().apply {
        put(JSON_GEOMETRIES, JSONArray().apply { geometries.forEach { put(it.toJSON()) } })
    }

    companion object {
        const val JSON_GEOMETRIES = "geometries"
    }
}
