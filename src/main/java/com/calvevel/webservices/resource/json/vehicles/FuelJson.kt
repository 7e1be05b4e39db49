/*
 * Describes one fuel option parsed by Jackson from snake_case JSON keys, with unknown keys ignored
 * and every field defaulted so that absent keys still parse. It can also be passed between Android
 * components as a Parcelable. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them.
 */
package com.calvevel.webservices.resource.json.vehicles

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import kotlin.jvm.JvmField

@JsonIgnoreProperties(ignoreUnknown = true)
data class FuelJson(
    @JsonProperty("default_consumption")
    val defaultConsumption: Double = 0.0,
    @JsonProperty("consumption_unit")
    val consumptionUnit: String? = null,
    @JsonProperty("id")
    val id: String? = null,
    @JsonProperty("price_unit")
    val priceUnit: String? = null,
    @JsonProperty("label")
    val label: String? = null,
) : Parcelable {
    /**
     * The read order must match writeToParcel exactly, because Parcel values are positional:
     * swapping two readString calls would silently put, for example, the id into consumptionUnit.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(defaultConsumption)
        parcel.writeString(consumptionUnit)
        parcel.writeString(id)
        parcel.writeString(priceUnit)
        parcel.writeString(label)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is how Android's Parcel machinery and
         * readTypedList find the creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FuelJson> = object : Parcelable.Creator<FuelJson> {
            override fun createFromParcel(parcel: Parcel): FuelJson {
                return FuelJson(parcel)
            }

            override fun newArray(size: Int): Array<FuelJson?> {
                return arrayOfNulls(size)
            }
        }
    }
}
