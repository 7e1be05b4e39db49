/*
 * Carries a route query's GPS provider name and its waypoints as raw strings, and converts them to
 * and from Jackson, org.json and Android Parcel forms. The Parcel constructor reads the provider
 * and then the list, in the order writeToParcel writes them, and CREATOR rebuilds instances
 * through it. Coordinates are never stored: wayPointsLatLng parses the strings again on each
 * access, and arrivalLatLng builds on it.
 */
package com.calvevel.webservices.resource.utils.json.route

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.common.model.LatLng
import com.calvevel.services.utils.JsonResourceUtils
import com.calvevel.utils.Logger
import java.io.Serializable
import kotlin.jvm.JvmField
import org.json.JSONArray
import org.json.JSONObject

@JsonIgnoreProperties(ignoreUnknown = true)
data class QueryPath(
        @JsonProperty("gps_provider") val provider: String? = null,
        @JsonProperty(Companion.KEY_WAYPOINTS) val waypoints: List<String> = listOf()
) : Parcelable, Serializable {
    /**
     * Reads the provider first and the list second. Changing the order here or in writeToParcel
     * alone would shift every field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            mutableListOf<String>().apply {
                parcel.readStringList(this)
            }) {
    }

    constructor(json: JSONObject) : this(
            JsonResourceUtils.optStringNullable(json, KEY_GPS_PROVIDER),
            mutableListOf<String>().apply {
                // A waypoints value that is missing or not an array leaves the list empty instead
                // of failing.
                json.optJSONArray(KEY_WAYPOINTS)?.let { jsonArray ->
                    for (i in 0 until jsonArray.length()) {
                        this.add(jsonArray.getString(i))
                    }
                }
            })

    val arrivalLatLng: LatLng?
        get() {
            // Null when no waypoint parses, not only when the list is empty. Each call parses the
            // whole list again.
            return wayPointsLatLng.lastOrNull()
        }

    // Each waypoint is "longitude,latitude"; unparsable entries are logged and skipped.
    val wayPointsLatLng: List<LatLng>
        get() {
            val points = mutableListOf<LatLng>()
            waypoints.map {
                try {
                    val strCoordinate = it.split(",")
                    // Example: " 2.35, 48.85" gives LatLng(48.85, 2.35). "1,2,3" is dropped
                    // without a log, while "abc,1" throws and is logged.
                    if (strCoordinate.size == 2) {
                        points.add(LatLng(strCoordinate[1].trim().toDouble(),
                                strCoordinate[0].trim().toDouble()))
                    }
                } catch (e: NumberFormatException) {
                    Logger.e(e)
                }
            }
            return points
        }

    fun toJSON(): JSONObject {
        return JSONObject().apply {
            // With a null provider, org.json's put removes the key, so the output has no
            // gps_provider entry.
            put(KEY_GPS_PROVIDER, provider)
            put(KEY_WAYPOINTS, JSONArray(waypoints))
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(provider)
        parcel.writeStringList(waypoints)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        const val KEY_GPS_PROVIDER = "gps_provider"
        const val KEY_WAYPOINTS = "waypoints"

        @JvmField
        val CREATOR = object : Parcelable.Creator<QueryPath> {
            override fun createFromParcel(parcel: Parcel): QueryPath {
                return QueryPath(parcel)
            }

            override fun newArray(size: Int): Array<QueryPath?> {
                return arrayOfNulls(size)
            }

        }
    }

}
