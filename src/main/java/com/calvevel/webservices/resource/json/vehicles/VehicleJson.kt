/*
 * Models a vehicle with its selectable fuels, parsed by Jackson and passed between components as a
 * Parcelable. getFuel scans fuels by id, and defaultFuelJson uses it to turn the defaultFuel id
 * into a FuelJson. The Parcel layout starts with the typed fuel list, followed by id, defaultFuel,
 * label and critAirLabel, in the same order in both directions.
 */
package com.calvevel.webservices.resource.json.vehicles

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import kotlin.jvm.JvmField

@JsonIgnoreProperties(ignoreUnknown = true)
data class VehicleJson(

    @JsonProperty("fuels")
    val fuels: List<FuelJson> = emptyList(),
    @JsonProperty("id")
    val id: String? = null,
    @JsonProperty("default_fuel")
    val defaultFuel: String? = null,
    @JsonProperty("label")
    val label: String? = null,
    @JsonProperty("critAirLabel")
    val critAirLabel: String? = null,
) : Parcelable {

    /**
     * Fuels come first because writeToParcel writes them first. Each fuel is rebuilt through
     * FuelJson.CREATOR into a fresh list.
     */
    private constructor(parcel: Parcel) : this(
        mutableListOf<FuelJson>().also { parcel.readTypedList(it, FuelJson.CREATOR) },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Returns the first fuel with a matching id, or null. For example, with fuels having ids "a"
     * and "a", the first one wins. getFuel(null) returns the first fuel whose id is null.
     */
    fun getFuel(id: String?): FuelJson? {
        this.fuels.forEach { f ->
            if (id == f.id) return f  // FuelJson contain id, can find FuelJson by id
        }
        return null
    }

    /**
     * Not serialized by Jackson and recomputed on each read. It is null when defaultFuel is null
     * and no fuel lacks an id, or when defaultFuel matches nothing.
     */
    @get:JsonIgnore
    val defaultFuelJson: FuelJson?
        get() {
            return getFuel(defaultFuel)
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(fuels)
        parcel.writeString(id)
        parcel.writeString(defaultFuel)
        parcel.writeString(label)
        parcel.writeString(critAirLabel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VehicleJson> = object : Parcelable.Creator<VehicleJson> {
            override fun createFromParcel(parcel: Parcel): VehicleJson {
                return VehicleJson(parcel)
            }

            override fun newArray(size: Int): Array<VehicleJson?> {
                return arrayOfNulls(size)
            }
        }
    }
}
