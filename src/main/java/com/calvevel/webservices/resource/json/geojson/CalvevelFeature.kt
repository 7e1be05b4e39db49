/*
 * Models one GeoJSON Feature of a route section, built from a JSONObject or a Parcel and written
 * back out with toJSON. The public JSON constructor looks up the properties object once and passes
 * it to a private constructor that reads every field from it, falling back to empty strings or
 * null when the object or a key is absent. Geometry is parsed through CalvevelGeoJSON.parse and
 * cast to Geometry. Lazy helpers turn a LineString geometry into a coordinate list and pick one
 * representative position from it.
 */
package com.calvevel.webservices.resource.json.geojson

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.common.model.LatLng
import com.calvevel.services.utils.JsonResourceUtils
import com.calvevel.webservices.resource.utils.json.route.ValueUnitLabel
import org.json.JSONObject

data class CalvevelFeature(
        val identifier: String = "",
        val geometry: Geometry? = null,
        val color: String = "",
        private val _sectionDuration: ValueUnitLabel? = null,
        val mode: String = "",
        val displayStyle: String = "",
        val lineName: String = "",
        val icon: String = ""
) : CalvevelGeoJSONObject() {
    override val type: String
        get() = CalvevelGeoJSON.FEATURE

    val hasColor: Boolean
        get() = color.isNotEmpty()

    val hasDisplayStyle: Boolean
        get() = displayStyle.isNotEmpty()

    /**
     * Same value as sectionDuration under another name.
     */
    val duration: Int
        get() = sectionDuration

    /**
     * Gives -1 when there is no section duration or it has no value, so callers can test for a
     * negative number instead of null.
     */
    val sectionDuration: Int
        get() = _sectionDuration?.value?.toInt() ?: -1

    val sectionDurationLabel: String?
        get() = _sectionDuration?.label

    /**
     * True for an empty mode, "walk" or "pieton".
     */
    val isSkipPublicTransportMarker: Boolean
        get() = isUndefinedOrWalkMode || mode == "pieton"

    val isUndefinedOrWalkMode: Boolean
        get() = mode.isEmpty() || "walk" == mode

    //////////////////////////////////////////////////////////////////////////////////////////
    //  JSON                                                                                //
    //////////////////////////////////////////////////////////////////////////////////////////
    constructor(json: JSONObject) : this(json, json.optJSONObject(JSON_PROPERTIES))

    /**
     * The geometry cast throws if parse returns something that is not a Geometry.
     */
    private constructor(json: JSONObject, properties: JSONObject?) : this(
            JsonResourceUtils.optString(json, JSON_ID),
            json.optJSONObject(JSON_GEOMETRY)?.let { CalvevelGeoJSON.parse(it) as Geometry },
            properties?.let { JsonResourceUtils.optString(it, "color") } ?: "",
            properties?.optJSONObject("section_duration")?.let { ValueUnitLabel(it) },
            properties?.let { JsonResourceUtils.optString(it, "mode") } ?: "",
            properties?.let { JsonResourceUtils.optString(it, "display_style") } ?: "",
            properties?.let { JsonResourceUtils.optString(it, "line_name") } ?: "",
            properties?.let { JsonResourceUtils.optString(it, "icon") } ?: ""
    )

    /**
     * Writes the same keys the private constructor reads, so a feature survives a round trip.
     * Putting a null geometry or duration into an org.json JSONObject leaves that key out.
     */
    override fun toJSON(): JSONObject {
        return super.toJSON().apply {
            put(JSON_ID, identifier)
            put(JSON_GEOMETRY, geometry?.toJSON())
            val properties: JSONObject = JSONObject().apply {
                put("color", color)
                put("section_duration", _sectionDuration?.toJSON())
                put("mode", mode)
                put("icon", icon)
                put("display_style", displayStyle)
                put("line_name", lineName)
            }
            put(JSON_PROPERTIES, properties)
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // HELPERS
    ////////////////////////////////////////////////////////////////////////////////////////
    val latLngList: List<LatLng> by lazy {
        // The type check comes before the cast, so the cast cannot fail. Any other geometry type,
        // or no geometry, gives an empty list.
        geometry?.takeIf { it.type == CalvevelGeoJSON.LINE_STRING }?.let { (it as LineString).latLngs } ?: emptyList()
    }

    val middlePosition: LatLng? by lazy {
        // For example, 0 points gives null and 1 point gives that point. 2 points give their
        // great-circle midpoint. 4 points give index 2 and 5 points give index 2, so an even count
        // above two returns a stored point rather than an interpolated one.
        latLngList.run { size.let { s -> if (s == 0) null else if (s == 2) midPoint(this[0], this[1]) else this[if (s == 1) 0 else s / 2] } }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //  CREATOR                                                                             //
    //////////////////////////////////////////////////////////////////////////////////////////
    companion object {

        const val JSON_GEOMETRY = "geometry"
        const val JSON_ID = "id"
        const val JSON_PROPERTIES = "properties"
        const val STYLE_DASHED = "dashed"
        const val STYLE_SOLID = "solid"

        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelFeature> = object : Parcelable.Creator<CalvevelFeature> {
            override fun createFromParcel(source: Parcel): CalvevelFeature {
                // The cast fails if the parcel holds a different CalvevelGeoJSONObject subtype.
                return CalvevelGeoJSONObject.readParcel(source) as CalvevelFeature
            }

            override fun newArray(size: Int): Array<CalvevelFeature?> {
                return arrayOfNulls(size)
            }
        }

        // Great-circle midpoint between two coordinates
        private fun midPoint(p1: LatLng, p2: LatLng): LatLng {
            val lat1: Double = Math.toRadians(p1.latitude)
            val lng1: Double = Math.toRadians(p1.longitude)
            val lat2: Double = Math.toRadians(p2.latitude)
            val deltaLng: Double = Math.toRadians(p2.longitude - p1.longitude)
            val cosLat1: Double = Math.cos(lat1)
            // x and y are the components of the second point's direction, expressed in the first
            // point's meridian frame. For example, with p1=(0,0) and p2=(0,90): x=1 and y=1. That
            // gives latMid=atan2(0,√2)=0 and lngMid=π/4, which is 45°.
            val x: Double = cosLat1 + Math.cos(lat2) * Math.cos(deltaLng)
            val y: Double = Math.cos(lat2) * Math.sin(deltaLng)
            val latMid: Double = Math.atan2(Math.sin(lat1) + Math.sin(lat2), Math.sqrt(x * x + y * y))
            val lngMid: Double = lng1 + Math.atan2(y, x)
            return LatLng(Math.toDegrees(latMid), Math.toDegrees(lngMid))

        }
    }
}
