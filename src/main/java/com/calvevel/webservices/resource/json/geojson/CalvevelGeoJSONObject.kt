/*
 * Base for GeoJSON values that serialize to a JSONObject with a "type" key and pass through a
 * Parcel as that JSON text. Writing stores toJSON().toString(), and reading hands the string to
 * CalvevelGeoJSON.parse, so each subtype must survive its own JSON round trip.
 */
package com.calvevel.webservices.resource.json.geojson

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.CallSuper
import org.json.JSONObject
import java.io.Serializable

abstract class CalvevelGeoJSONObject : Parcelable, Serializable {


    companion object {

        const val JSON_TYPE = "type"

        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelGeoJSONObject> {

            override fun createFromParcel(source: Parcel) = readParcel<CalvevelGeoJSONObject>(source)

            override fun newArray(size: Int) = arrayOfNulls<CalvevelGeoJSONObject>(size)
        }

        fun <T : CalvevelGeoJSONObject> readParcel(parcel: Parcel): T = CalvevelGeoJSON.parse(parcel.readString()!!)
    }


    /**
     * Overrides must call super so that the type key is always written.
     */
    @CallSuper
    open fun toJSON() = JSONObject().apply {
        put(JSON_TYPE, type)
    }


    abstract val type: String


    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJSON().toString())
    }
}
