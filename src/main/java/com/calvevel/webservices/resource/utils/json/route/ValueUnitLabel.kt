/*
 * Models a numeric value with a label and a unit, converted to and from Jackson, org.json and
 * Parcel forms. Equality ignores letter case in the label and unit but needs an exact value match.
 * hashCode lowercases both strings so that objects comparing equal also hash alike. The Parcel
 * constructor reads value, label and unit in the order writeToParcel writes them.
 */
package com.calvevel.webservices.resource.utils.json.route

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.services.utils.JsonResourceUtils
import java.io.Serializable
import java.util.Locale
import kotlin.jvm.JvmField
import org.json.JSONObject

@JsonIgnoreProperties(ignoreUnknown = true)
data class ValueUnitLabel(
        @JsonProperty(KEY_VALUE) val value: Double = 0.0,
        @JsonProperty(KEY_LABEL) val label: String = "",
        @JsonProperty(KEY_UNIT) val unit: String = "unit") : Parcelable, Serializable {

    /**
     * The !! holds because writeToParcel only ever writes the non-null label and unit.
     */
    constructor(parcel: Parcel) : this(parcel.readDouble(), parcel.readString()!!, parcel.readString()!!)

    /**
     * A value that is missing or not numeric falls back to 0.0.
     */
    constructor(json: JSONObject) : this(
            json.optDouble(KEY_VALUE, 0.0),
            JsonResourceUtils.optString(json, KEY_LABEL),
            JsonResourceUtils.optString(json, KEY_UNIT))

    // Label and unit compare case-insensitively.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ValueUnitLabel) return false

        // Example: (2.0, "Road", "km") equals (2.0, "ROAD", "KM"), but 2.0 against 2.0000001 is
        // unequal.
        return !(value != other.value
                || !label.equals(other.label, ignoreCase = true)
                || !unit.equals(other.unit, ignoreCase = true))
    }

    override fun hashCode(): Int {
        // The value is scaled and truncated, so 1.2345 becomes 1234. Values beyond the Int range
        // saturate at Int.MAX_VALUE or Int.MIN_VALUE.
        var result = (value * 1000).toInt()
        // A fixed locale keeps the lowercased text, and so the hash, the same whatever the device
        // locale.
        result = 31 * result + label.lowercase(Locale.US).hashCode()
        result = 31 * result + unit.lowercase(Locale.US).hashCode()
        return result
    }

    fun toJSON(): JSONObject {
        return JSONObject().apply {
            put(KEY_VALUE, value)
            put(KEY_LABEL, label)
            put(KEY_UNIT, unit)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(value)
        parcel.writeString(label)
        parcel.writeString(unit)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        const val DEFAULT_INT = -1

        const val KEY_VALUE = "value"
        const val KEY_LABEL = "label"
        const val KEY_UNIT = "unit"

        @JvmField
        val CREATOR = object : Parcelable.Creator<ValueUnitLabel> {
            override fun createFromParcel(parcel: Parcel): ValueUnitLabel {
                return ValueUnitLabel(parcel)
            }

            override fun newArray(size: Int): Array<ValueUnitLabel?> {
                return arrayOfNulls(size)
            }

        }
    }
}
