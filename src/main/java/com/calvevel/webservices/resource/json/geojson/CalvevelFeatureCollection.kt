/*
 * Models a GeoJSON feature collection for one route section: a mutable list of features plus a
 * Properties block holding the section's labels, stations, line, length and duration. The public
 * read-only values all read through the private Properties, so they change only when a new
 * collection is built. The internal constructor parses features with CalvevelFeature and
 * properties with Properties(JSONObject), using empty defaults when either key is absent. toJSON
 * writes the same two keys back, and the CREATOR rebuilds instances from a Parcel through the
 * shared base reader.
 */
package com.calvevel.webservices.resource.json.geojson

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.calvevel.services.utils.JsonResourceUtils
import com.calvevel.webservices.resource.utils.json.route.ValueUnitLabel
import com.calvevel.webservices.resource.utils.map
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * GeoJSON feature collection.
 */
@JsonIgnoreProperties(CalvevelFeatureCollection.JSON_PROPERTIES)
data class CalvevelFeatureCollection(
        val calvevelFeatures: MutableList<CalvevelFeature> = mutableListOf(),
        private val properties: Properties = Properties()
) : CalvevelGeoJSONObject() {

    /**
     * Null when the section JSON had no duration object; duration and durationLabel both derive
     * from it.
     */
    private val sectionDuration: ValueUnitLabel?
        get() = properties.sectionDuration

    /**
     * Falls back to DEFAULT_INT (-1) when the duration object or its value is missing, so a
     * missing duration can be told apart from a zero one.
     */
    val duration: Int
        get() = sectionDuration?.value?.toInt() ?: DEFAULT_INT

    val durationLabel: String?
        get() = sectionDuration?.label

    val endStation: String
        get() = properties.endStation

    val label: String
        get() = properties.label

    /**
     * -1 when the length key was absent or not numeric, because the parser uses optInt with
     * DEFAULT_INT.
     */
    val length: Int
        get() = properties.length

    val lineDirection: String
        get() = properties.lineDirection

    val lineName: String
        get() = properties.lineName

    val sectionType: String
        get() = properties.sectionType

    val startStation: String
        get() = properties.startStation

    val title: String
        get() = properties.title

    val transportMode: String
        get() = properties.transportMode

    /**
     * Parse the CalvevelFeatureCollection specific part of the corresponding GeoJSON object.
     * @param json The GeoJSON object as a [JSONObject].
     */
    internal constructor(json: JSONObject) : this(
            json.optJSONArray(JSON_FEATURES)?.map(::CalvevelFeature)?.toMutableList() ?: mutableListOf(),
            json.optJSONObject(JSON_PROPERTIES)?.let { Properties(it) } ?: Properties()
    )

    /**
     * Appends to the same list the getter exposes; equal features are not deduplicated.
     */
    fun addFeature(calvevelFeature: CalvevelFeature): Boolean {
        return calvevelFeatures.add(calvevelFeature)
    }

    /**
     * Removes only the first element equal to the argument, using data class equality, and returns
     * false when none matches.
     */
    fun removeFeature(calvevelFeature: CalvevelFeature): Boolean {
        return calvevelFeatures.remove(calvevelFeature)
    }

    /**
     * Refills the existing list instead of swapping it, so a reference to calvevelFeatures stays
     * valid. Null leaves the collection empty. Passing this collection's own list also ends empty,
     * because it is cleared before it is copied.
     */
    fun setCalvevelFeatures(calvevelFeatures: List<CalvevelFeature>?) {
        this.calvevelFeatures.clear()
        calvevelFeatures?.let { this.calvevelFeatures.addAll(it) }
    }

    /**
     * Starts from the base class's JSON and adds this class's features and properties keys to it.
     */
    override fun toJSON(): JSONObject = super.toJSON().apply {
        val calvevelFeatures = JSONArray()
        for (calvevelFeature in this@CalvevelFeatureCollection.calvevelFeatures) {
            // Features are written in list order, each through its own toJSON.
            calvevelFeatures.put(calvevelFeature.toJSON())
        }
        put(JSON_FEATURES, calvevelFeatures)
        // Properties are written even when they hold only defaults, so the output always has a
        // properties object.
        put(JSON_PROPERTIES, this@CalvevelFeatureCollection.properties.toJSON())
    }

    /**
     * parse maps this value back to CalvevelFeatureCollection, so JSON from toJSON parses to the same
     * class.
     */
    @get:CalvevelGeoJSON.Type
    override val type: String
        get() = CalvevelGeoJSON.FEATURE_COLLECTION

    /**
     * Section properties.
     */
    data class Properties(
            internal val title: String = "",
            internal val label: String = "",
            internal val sectionType: String = "",
            internal val lineName: String = "",
            internal val transportMode: String = "",
            internal val lineDirection: String = "",
            internal val startStation: String = "",
            internal val endStation: String = "",
            internal val length: Int = DEFAULT_INT,
            internal val sectionDuration: ValueUnitLabel? = null
    ) : Serializable {

        /**
         * Node keys extracted from a section [JSONObject].
         */
        companion object {
            /**
             * These keys are shared by the parsing constructor and toJSON, which keeps reading and
             * writing in step.
             */
            const val KEY_TITLE = "title"
            const val KEY_LABEL = "label"
            const val KEY_SECTION_TYPE = "section_type"
            const val KEY_LINE_NAME = "line_name"
            /**
             * The JSON key is "mode" while the field is transportMode.
             */
            const val KEY_TRANSPORT_MODE = "mode"
            const val KEY_LINE_DIR = "line_dir"
            const val KEY_START_STATION = "start_station"
            const val KEY_END_STATION = "end_station"
            const val KEY_LENGTH = "length"
            const val KEY_DURATION = "section_duration"
            const val KEY_COLOR = "color"
            const val KEY_ICON = "icon"
            const val KEY_DISPLAY_STYLE = "display_style"
        }

        /**
         * Parse properties from a section [JSONObject].
         */
        constructor(properties: JSONObject) : this(
                title = JsonResourceUtils.optString(properties, KEY_TITLE),
                label = JsonResourceUtils.optString(properties, KEY_LABEL),
                sectionType = JsonResourceUtils.optString(properties, KEY_SECTION_TYPE),
                lineName = JsonResourceUtils.optString(properties, KEY_LINE_NAME),
                transportMode = JsonResourceUtils.optString(properties, KEY_TRANSPORT_MODE),
                lineDirection = JsonResourceUtils.optString(properties, KEY_LINE_DIR),
                startStation = JsonResourceUtils.optString(properties, KEY_START_STATION),
                endStation = JsonResourceUtils.optString(properties, KEY_END_STATION),
                length = properties.optInt(KEY_LENGTH, DEFAULT_INT),
                sectionDuration = properties.optJSONObject(KEY_DURATION)
                        ?.let { ValueUnitLabel(it) }
        )

        /**
         * Write the section properties as a [JSONObject].
         *
         * @return The section properties as a [JSONObject].
         */
        @Throws(JSONException::class)
        fun toJSON(): JSONObject {
            // Each field is written under the same key the parsing constructor reads it from, so
            // the output parses back into an equal Properties.
            return JSONObject().also { properties ->
                properties.put(KEY_TITLE, title)
                properties.put(KEY_LABEL, label)
                properties.put(KEY_SECTION_TYPE, sectionType)
                properties.put(KEY_LINE_NAME, lineName)
                properties.put(KEY_TRANSPORT_MODE, transportMode)
                properties.put(KEY_LINE_DIR, lineDirection)
                properties.put(KEY_START_STATION, startStation)
                properties.put(KEY_END_STATION, endStation)
                // A missing length is written as -1, which parses back to the same sentinel.
                properties.put(KEY_LENGTH, length)
                // With a null duration, org.json's put removes the key, so a missing duration
                // stays absent after a round trip.
                properties.put(KEY_DURATION, sectionDuration?.toJSON())
            }
        }
    }

    /**
     * Constants for [CalvevelFeatureCollection].
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelFeatureCollection> = object : Parcelable.Creator<CalvevelFeatureCollection> {
            // Reading is delegated to the base class; the cast throws ClassCastException if the
            // parcel holds another GeoJSON type.
            override fun createFromParcel(parcel: Parcel): CalvevelFeatureCollection =
                    CalvevelGeoJSONObject.readParcel(parcel) as CalvevelFeatureCollection

            override fun newArray(size: Int): Array<CalvevelFeatureCollection?> = arrayOfNulls(size)
        }

        /**
         * Also used by the JSONObject constructor, so parsing and toJSON agree on the key.
         */
        const val JSON_FEATURES = "features"
        const val JSON_PROPERTIES = "properties"

        /**
         * Sentinel for absent numeric values: length from parsing or defaults, and duration when
         * no value exists.
         */
        const val DEFAULT_INT = -1
    }
}
