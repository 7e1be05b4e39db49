/*
 * Carries up to four optional ValueUnitLabel price parts (main, total, gas, toll) for a route.
 * They are read from a JSONObject, through Jackson, or from a Parcel, and written back with toJSON
 * or writeToParcel. Any part may be null: a missing JSON object stays null, and a null part goes
 * into the parcel as a null entry. The JSON and Parcel paths both handle the four parts in the
 * same fixed order.
 */
package com.calvevel.webservices.resource.utils.json.route

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import org.json.JSONObject

@JsonIgnoreProperties(ignoreUnknown = true)
data class Price(
    @JsonProperty(KEY_MAIN)
    val main: ValueUnitLabel? = null,
    @JsonProperty(KEY_TOTAL)
    val total: ValueUnitLabel? = null,
    @JsonProperty(KEY_GAS)
    val gas: ValueUnitLabel? = null,
    @JsonProperty(KEY_TOLL)
    val toll: ValueUnitLabel? = null
): Parcelable, Serializable {

    /**
     * optJSONObject returns null for an absent or non-object key, so that part is left null rather
     * than failing.
     */
    constructor(json: JSONObject) : this(
        main = json.optJSONObject(KEY_MAIN)?.let { ValueUnitLabel(it) },
        total = json.optJSONObject(KEY_TOTAL)?.let { ValueUnitLabel(it) },
        gas = json.optJSONObject(KEY_GAS)?.let { ValueUnitLabel(it) },
        toll = json.optJSONObject(KEY_TOLL)?.let { ValueUnitLabel(it) }
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if(other !is Price) return false
        return (main == other.main) &&
                (total == other.total) &&
                (gas == other.gas) &&
                (toll == other.toll)
    }

    /**
     * Null parts hash to 0; with main hashing to 1 and the rest null, the result is 1*31*31*31 =
     * 29791.
     */
    override fun hashCode(): Int {
        var result = main.hashCode()
        result = 31 * result + total.hashCode()
        result = 31 * result + gas.hashCode()
        return 31 * result + toll.hashCode()
    }

    override fun toString(): String {
        return "Price(main=$main, total=$total, gas=$gas, toll=$toll)"
    }

    /**
     * Android's JSONObject.put removes the key when the value is null, so null parts are omitted
     * and come back as null through the JSON constructor.
     */
    fun toJSON(): JSONObject {
        return JSONObject().also { json ->
            json.put(KEY_MAIN, main?.toJSON())
            json.put(KEY_TOTAL, total?.toJSON())
            json.put(KEY_GAS, gas?.toJSON())
            json.put(KEY_TOLL, toll?.toJSON())
        }
    }

    companion object {

        private const val KEY_MAIN = "main"
        private const val KEY_TOTAL = "total"
        private const val KEY_GAS = "gas"
        private const val KEY_TOLL = "toll"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Price> {
            override fun createFromParcel(parcel: Parcel): Price {
                return Price(parcel)
            }

            override fun newArray(size: Int): Array<Price?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Four reads in the order main, total, gas, toll, matching writeToParcel; the ValueUnitLabel
     * class loader is used to locate its CREATOR.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readParcelable(ValueUnitLabel::class.java.classLoader),
        parcel.readParcelable(ValueUnitLabel::class.java.classLoader),
        parcel.readParcelable(ValueUnitLabel::class.java.classLoader),
        parcel.readParcelable(ValueUnitLabel::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(main, flags)
        parcel.writeParcelable(total, flags)
        parcel.writeParcelable(gas, flags)
        parcel.writeParcelable(toll, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
