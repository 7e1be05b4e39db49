/*
 * Carries a vehicle's type key, fuel key, consumption and crit-air id across Android Parcels:
 * writeToParcel writes the four fields in declaration order, and the private Parcel constructor,
 * reached through CREATOR, reads them back in that order.
 */
package com.calvevel.app.pages.options.contents.vehicle

import android.os.Parcel
import android.os.Parcelable

data class VehicleLayoutHolder(
    val typeKey: String?,
    val fuelKey: String?,
    val consumption: Double,
    val critAirId: String
) : Parcelable {

    /**
     * Reads must match the write order exactly; critAirId is asserted non-null, so a parcel
     * holding null there throws.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(typeKey)
        dest.writeString(fuelKey)
        dest.writeDouble(consumption)
        dest.writeString(critAirId)
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<VehicleLayoutHolder> {
            override fun createFromParcel(source: Parcel): VehicleLayoutHolder =
                VehicleLayoutHolder(source)

            override fun newArray(size: Int): Array<VehicleLayoutHolder?> =
                arrayOfNulls(size)
        }
    }
}
