/*
 * Describes one route leg with an optional duration, price and icon string, and converts it
 * between JSON, Jackson and Android parcels. Duration and price are nested ValueUnitLabel objects
 * that parse and serialize themselves, and this class only hands the work to them. The parcel
 * layout is duration, then price, then icon, so the Parcel constructor and writeToParcel must keep
 * that order.
 */
package com.calvevel.webservices.resource.utils.json.route

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.services.utils.JsonResourceUtils
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

@JsonIgnoreProperties(ignoreUnknown = true)
data class Leg(
    @JsonProperty("duration")
        val duration: ValueUnitLabel? = null,
    @JsonProperty("price")
        val price: ValueUnitLabel? = null,
    @JsonProperty("icon")
        val icon: String? = null): Parcelable, Serializable {

    companion object {
        const val KEY_DURATION = "duration"
        const val KEY_PRICE = "price"
        const val KEY_ICON = "icon"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Leg> {
            override fun createFromParcel(parcel: Parcel)=Leg(parcel)
            override fun newArray(size: Int)=arrayOfNulls<Leg>(size)
        }
    }

    /**
     * Duration and price stay null unless their keys hold JSON objects, and the icon is read
     * through optStringNullable.
     */
    constructor(json: JSONObject) : this(
            json.optJSONObject(KEY_DURATION)?.let { ValueUnitLabel(it) },
            json.optJSONObject(KEY_PRICE)?.let { ValueUnitLabel(it) },
            JsonResourceUtils.optStringNullable(json, KEY_ICON))

    constructor(parcel: Parcel) : this(
            parcel.readParcelable(ValueUnitLabel::class.java.classLoader),
            parcel.readParcelable(ValueUnitLabel::class.java.classLoader),
            parcel.readString())

    @Throws(JSONException::class)
    fun toJSON(): JSONObject= JSONObject().apply {
        put(KEY_DURATION, duration?.toJSON())
        put(KEY_PRICE, price?.toJSON())
        put(KEY_ICON, icon)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(duration, flags)
        dest.writeParcelable(price, flags)
        dest.writeString(icon)
    }

    override fun describeContents()=0
}
