/*
 * Holds one hotel room's label, price label and optional currency, built from HotelRoomJson or
 * restored from a Parcel through CREATOR. writeToParcel and the private parcel constructor keep
 * the same field order: label, priceLabel, then currency.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable

import com.calvevel.webservices.resource.json.location.HotelRoomJson

import java.io.Serializable

import kotlin.jvm.JvmField

data class CalvevelHotelRoom(val label: String,
                          val priceLabel: String,
                          val currency: String?) : Parcelable, Serializable {

    /**
     * Reading label or priceLabel as null throws because both are non-null here, while currency
     * may come back null.
     */
    private constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!,
            parcel.readString())

    constructor(hotelRoomJson: HotelRoomJson) : this(hotelRoomJson.label, hotelRoomJson.priceLabel,
            hotelRoomJson.currency)

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(label)
            writeString(priceLabel)
            writeString(currency)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelHotelRoom> = object : Parcelable.Creator<CalvevelHotelRoom> {
            override fun createFromParcel(source: Parcel): CalvevelHotelRoom {
                return CalvevelHotelRoom(source)
            }

            override fun newArray(size: Int): Array<CalvevelHotelRoom?> {
                return arrayOfNulls(size)
            }
        }
    }
}
