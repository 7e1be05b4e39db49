/*
 * Models a provider and its vehicles, parsed by Jackson and passed between components as a
 * Parcelable. getVehicle walks the vehicles list by id, and defaultVehicleJson uses it to resolve
 * the defaultVehicle id to a VehicleJson. That property is marked JsonIgnore, so Jackson does not
 * serialize it as a property. The Parcel order is defaultVehicle, label, vehicleFieldLabel,
 * vehicles, id, icon on both the write and the read side.
 */
package com.calvevel.webservices.resource.json.vehicles

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import kotlin.jvm.JvmField

@JsonIgnoreProperties(ignoreUnknown = true)
data class ProviderJson(
    @JsonProperty("default_vehicle")
    val defaultVehicle: String? = null,
    @JsonProperty("label")
    val label: String,
    @JsonProperty("vehicle_field_label")
    val vehicleFieldLabel: String? = null,
    @JsonProperty("vehicles")
    val vehicles: List<VehicleJson> = emptyList(),
    @JsonProperty("id")
    val id: String,
    @JsonProperty("icon")
    val icon: String? = null,
) : Parcelable {
    /**
     * label and id are non-null, so the !! throws a NullPointerException if the parcel holds a
     * null string at those positions. The vehicles list is rebuilt through VehicleJson.CREATOR.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        mutableListOf<VehicleJson>().also { parcel.readTypedList(it, VehicleJson.CREATOR) },
        parcel.readString()!!,
        parcel.readString()
    )

    /**
     * Linear search that returns the first vehicle whose id equals the argument. If two vehicles
     * share an id, the later one is never returned. A null argument matches the first vehicle with
     * a null id.
     */
    fun getVehicle(id: String?): VehicleJson? {
        this.vehicles.forEach { v ->
            if (id == v.id) return v
        }
        return null
    }

    /**
     * Recomputed on every access and returns null when defaultVehicle matches no vehicle.
     */
    @get:JsonIgnore
    val defaultVehicleJson: VehicleJson?
        get() {
            return getVehicle(defaultVehicle)
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(defaultVehicle)
        parcel.writeString(label)
        parcel.writeString(vehicleFieldLabel)
        parcel.writeTypedList(vehicles)
        parcel.writeString(id)
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProviderJson> = object : Parcelable.Creator<ProviderJson> {
            override fun createFromParcel(parcel: Parcel): ProviderJson {
                return ProviderJson(parcel)
            }

            override fun newArray(size: Int): Array<ProviderJson?> {
                return arrayOfNulls(size)
            }
        }
    }
}
