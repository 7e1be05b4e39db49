/*
 * Represents a field/value pair for a query. It can be parsed by Jackson, built from an org.json
 * JSONObject through the KEY_ constants, or rebuilt from a Parcel. Both values may be null and are
 * parcelled as two strings in a fixed order, field first.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.services.utils.JsonResourceUtils
import java.io.Serializable
import kotlin.jvm.JvmField
import org.json.JSONObject

@JsonIgnoreProperties(ignoreUnknown = true)
data class GPSQueryParam(@JsonProperty("field") val field: String?, @JsonProperty("value") val value: String?): Parcelable, Serializable {

    companion object {
        const val KEY_QUERY_PARAMS_FIELD = "field"
        const val KEY_QUERY_PARAMS_VALUE = "value"

        @JvmField
        final val CREATOR = object : Parcelable.Creator<GPSQueryParam> {
            override fun createFromParcel(parcel: Parcel): GPSQueryParam {
                return GPSQueryParam(parcel)
            }

            override fun newArray(size: Int): Array<GPSQueryParam?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads field then value, matching the order writeToParcel writes them.
     */
    private constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())
    /**
     * Uses the same "field" and "value" keys as the Jackson annotations, so both parsing paths
     * read the same JSON shape.
     */
    constructor(json: JSONObject) : this(
        JsonResourceUtils.optStringNullable(json, KEY_QUERY_PARAMS_FIELD),
        JsonResourceUtils.optStringNullable(json, KEY_QUERY_PARAMS_VALUE)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(field)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two params whose field and value are both null are equal.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || (other is GPSQueryParam && this.field == other.field && this.value == other.value)
    }

    /**
     * With a null field only the value's hash remains, and with both values null the result is 0.
     */
    override fun hashCode(): Int {
        return 31 * (field?.hashCode() ?: 0) + (value?.hashCode() ?: 0)
    }
}
