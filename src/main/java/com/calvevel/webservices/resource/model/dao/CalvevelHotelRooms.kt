package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable

import com.calvevel.webservices.resource.json.location.HotelRoomsJson
import com.calvevel.webservices.resource.model.block.TemplatizedUrlFiller

import java.io.Serializable

import kotlin.jvm.JvmField

data class CalvevelHotelRooms(
    val reservationUrl: String?,
    val rooms: MutableList<CalvevelHotelRoom>
) : Parcelable, Serializable {

    /**
     * Reads reservationUrl and then the room list in the order writeToParcel writes them.
     * readTypedList fills a new list through CalvevelHotelRoom.CREATOR.
     */
    private constructor(parcel: Parcel) :
        this(
            parcel.readString(),
            ArrayList<CalvevelHotelRoom>().apply {
                parcel.readTypedList(this, CalvevelHotelRoom.CREATOR)
            }
        )

    /**
     * reservationUrl passes through TemplatizedUrlFiller.getUrl with appId. Each room JSON becomes
     * one CalvevelHotelRoom, in the same order.
     */
    constructor(hotelRoomsJson: HotelRoomsJson, appId: String) :
        this(TemplatizedUrlFiller.getUrl(appId, hotelRoomsJson.reservationUrl),
            hotelRoomsJson.rooms.map { CalvevelHotelRoom(it) }.toMutableList())

    override fun describeContents(): Int = 0

    /**
     * writeTypedList must stay paired with readTypedList in the private constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(reservationUrl)
            writeTypedList(rooms)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelHotelRooms> = object : Parcelable.Creator<CalvevelHotelRooms> {
            override fun createFromParcel(source: Parcel): CalvevelHotelRooms {
                return CalvevelHotelRooms(source)
            }

            override fun newArray(size: Int): Array<CalvevelHotelRooms?> {
                return arrayOfNulls(size)
            }
        }
    }
}
