package com.calvevel.webservices.resource.json.geojson

import androidx.annotation.StringDef
import com.calvevel.services.utils.JsonResourceUtils
import java.util.Locale
import kotlin.annotation.AnnotationRetention
import org.json.JSONObject

/**
 * A static class to host the static methods to [parse] [JSONObject] or [String] to [CalvevelGeoJSONObject].
 * It can be useful when server return a GeoJSON but you don't know what kind of GeoJSON it is. <br></br>
 * Can also be use to access the [Type] of a given GeoJSON object.
 *
 */
internal object CalvevelGeoJSON {
    /**
     * Constants used by the web services to represent the type of GeoJSON obtained.
     */
    const val POINT = "point"
    /**
     * Constants must stay lowercase, since parse compares them with the lowercased input.
     */
    const val MULTI_POINT = "multipoint"
    const val LINE_STRING = "linestring"
    const val MULTI_LINE_STRING = "multilinestring"
    const val POLYGON = "polygon"
    const val MULTI_POLYGON = "multipolygon"
    const val GEOMETRY_COLLECTION = "geometrycollection"
    const val FEATURE = "feature"
    const val FEATURE_COLLECTION = "featurecollection"

    /**
     * The different constants that can be used as the type of a GeoJSON object.
     */
    @StringDef(POINT, MULTI_POINT, LINE_STRING, MULTI_LINE_STRING, POLYGON, MULTI_POLYGON, GEOMETRY_COLLECTION, FEATURE, FEATURE_COLLECTION)
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    annotation class Type

    /**
     * Parse a [JSONObject] into a [CalvevelGeoJSONObject].
     *
     * @param json The [JSONObject] to parse.
     * @param <T> The type (that extends [CalvevelGeoJSONObject]) of the parsed object.
     *
     * @return The parsed [CalvevelGeoJSONObject] representing the GeoJSON.
     *
     */
    fun <T : CalvevelGeoJSONObject> parse(json: JSONObject): T {
        // Any type value that matches none of the branches ends in IllegalArgumentException, and
        // the message names that value.
        val type = JsonResourceUtils.optString(json, "type")
        // Locale.US keeps the lowercasing independent of the device locale. The match is
        // case-insensitive, so "FeatureCollection" and "featurecollection" both select the same
        // branch.
        when (type.lowercase(Locale.US)) {
            // The casts to T are unchecked because of erasure. A caller asking for the wrong
            // subtype gets ClassCastException where it uses the result, not here.
            FEATURE -> return CalvevelFeature(json) as T
            MULTI_LINE_STRING -> return MultiLineString(json) as T
            LINE_STRING -> return LineString(json) as T
            MULTI_POINT -> return MultiPoint(json) as T
            POINT -> return Point(json) as T
            MULTI_POLYGON -> return MultiPolygon(json) as T
            POLYGON -> return Polygon(json) as T
            FEATURE_COLLECTION -> return CalvevelFeatureCollection(json) as T
            GEOMETRY_COLLECTION -> return GeometryCollection(json) as T
            else -> throw IllegalArgumentException("The type '$type' is not a valid GeoJSON type.")
        }
    }

    /**
     * Parse a [String] version of a [JSONObject] into a [CalvevelGeoJSONObject].
     *
     * @param jsonString The [String] to parse as a [JSONObject].
     * @param <T> The type (that extends [CalvevelGeoJSONObject]) of the parsed object.
     *
     * @return The parsed [CalvevelGeoJSONObject] representing the GeoJSON.
     *
     * @throws org.json.JSONException If the given string doesn't represent JSON, or is a JSONNull
     * @throws IllegalArgumentException if the type is not a recognized GeoJSON type.
     */
    fun <T : CalvevelGeoJSONObject> parse(jsonString: String): T = parse(JSONObject(jsonString))
}
