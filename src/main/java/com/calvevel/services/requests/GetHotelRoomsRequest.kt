/*
 * Fetches the rooms of one hotel for a stay. Params carries the hotel id, the stay dates and the
 * guest count, and can travel between Android components as a Parcelable. It turns those fields
 * into the room URL. getRequest issues a GET to that URL, and parseJson maps the reply onto
 * HotelRoomsJson.
 */
package com.calvevel.services.requests

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.services.utils.UrlBuilder
import com.calvevel.webservices.resource.json.location.HotelRoomsJson
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmField
import okhttp3.Request

class GetHotelRoomsRequest(private val params: Params) : CalvevelRequestJson<HotelRoomsJson>() {

    data class Params(
        val poiId: String,
        val appId: String,
        var arrival: Date,
        var departure: Date,
        var capacity: Int
    ) : Parcelable, Serializable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Params> = object : Parcelable.Creator<Params> {
                override fun createFromParcel(source: Parcel): Params = Params(source)
                override fun newArray(size: Int): Array<Params?> = arrayOfNulls(size)
            }
            /**
             * A getter, so each use builds its own SimpleDateFormat, a class that is not
             * thread-safe; Locale.US keeps the formatted digits fixed whatever the device locale.
             */
            private val dateFormat get() = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        }

        /**
         * Reads in exactly the order writeToParcel writes: two strings, two longs as epoch
         * milliseconds, then an int; changing one side alone misreads the parcel.
         */
        constructor(source: Parcel) : this(
                source.readString()!!,
                source.readString()!!,
                Date(source.readLong()),
                Date(source.readLong()),
                source.readInt()
        )

        /**
         * Dates enter as epoch milliseconds, so two stays on the same days at different times give
         * different keys; appId is not part of the key.
         */
        val cacheKey: String get() = "$poiId ${arrival.time} ${departure.time} $capacity"
        internal val urlWithParams: String
            get() {
                // Pieces are appended in order: hotel id, /rooms/, arrival, a comma, departure,
                // .json. Both dates are formatted as yyyy-MM-dd, and capacity goes in the query
                // string.
                return UrlBuilder(PlatformConfig.getUrlHotelRooms())
                        .appendPath(poiId)
                        .appendPath("/rooms/")
                        .appendPath(dateFormat.format(arrival))
                        .appendPath(",")
                        .appendPath(dateFormat.format(departure))
                        .appendPath(".json")
                        .appendQueryParameter("capacity", capacity)
                        .toString()
            }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeString(poiId)
                writeString(appId)
                writeLong(arrival.time)
                writeLong(departure.time)
                writeInt(capacity)
            }
        }

        override fun describeContents() = 0
    }

    override fun getRequest(): Request {
        return Request.Builder().url(params.urlWithParams).build()
    }

    override fun parseJson(json: String, responseCode: Int): HotelRoomsJson {
        return calvevelObjectMapper().readValue(json, HotelRoomsJson::class.java)!!
    }
}
