/*
 * Holds a route request's label, query parameters and query path, and converts it between JSON
 * objects, Jackson and Android parcels. Jackson fills the annotated primary constructor and
 * ignores unknown keys. The JSONObject constructor and toJSON use the same key constants, so a
 * JSON round trip keeps the same fields. The Parcel constructor must read in the exact order that
 * writeToParcel writes: label, then the query param list, then the query path.
 */
package com.calvevel.webservices.resource.utils.json.route

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.services.utils.JsonResourceUtils
import com.calvevel.webservices.resource.model.dao.GPSQueryParam
import com.calvevel.webservices.resource.utils.map
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@JsonIgnoreProperties(ignoreUnknown = true)
data class GPSRouteData(
    @JsonProperty("label")
        val label: String? = null,
    @JsonProperty("query_params")
        val queryParams: List<GPSQueryParam> = listOf(),
    @JsonProperty("query_path")
        val queryPath: QueryPath? = null
    ) : Parcelable, Serializable {

    companion object {
        const val DEFAULT_PROVIDER = "car"

        const val KEY_LABEL = "label"
        const val KEY_QUERY_PARAMS = "query_params"
        const val KEY_QUERY_PATH = "query_path"

        @JvmField
        val CREATOR = object : Parcelable.Creator<GPSRouteData> {
            override fun createFromParcel(parcel: Parcel)= GPSRouteData(parcel)
            override fun newArray(size: Int)=arrayOfNulls<GPSRouteData>(size)
        }
    }

    /**
     * Falls back to "car" when queryPath is null or gives a null provider.
     */
    val provider get() = queryPath?.provider ?: DEFAULT_PROVIDER

    /**
     * A missing query_params array gives an empty list, and a missing query_path object gives
     * null.
     */
    constructor(json: JSONObject) : this(
            JsonResourceUtils.optStringNullable(json, KEY_LABEL),
            json.optJSONArray(KEY_QUERY_PARAMS)?.map { GPSQueryParam(it) } ?: listOf(),
            json.optJSONObject(KEY_QUERY_PATH)?.let { QueryPath(it) })

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        ArrayList<GPSQueryParam>().also { parcel.readTypedList(it,GPSQueryParam.CREATOR) },
        parcel.readParcelable(QueryPath::class.java.classLoader))

    @Throws(JSONException::class)
    fun toJSON(): JSONObject= JSONObject().apply {
        // Android's JSONObject.put removes the key when the value is null, so a null label or
        // query path is left out of the output.
        put(KEY_LABEL, label)
        // Each param is written as an object that holds only its field and value, under
        // GPSQueryParam's key names.
        put(KEY_QUERY_PARAMS, JSONArray(queryParams.map { JSONObject().put(GPSQueryParam.KEY_QUERY_PARAMS_FIELD, it.field).put(GPSQueryParam.KEY_QUERY_PARAMS_VALUE, it.value) }))
        put(KEY_QUERY_PATH, queryPath?.toJSON())
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeTypedList(queryParams)
        dest.writeParcelable(queryPath, flags)
    }

    override fun describeContents()=0
}
