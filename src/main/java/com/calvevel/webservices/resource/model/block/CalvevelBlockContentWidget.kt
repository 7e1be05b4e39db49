/*
 * Holds a content widget block built from block JSON and moves it between Android components as a
 * Parcelable. KNOWN_IDS holds only the hotel id. Building from JSON attaches a default hotel-rooms
 * request form, with arrival 30 days from now and departure one day after that. The mutable params
 * and results are parcelled after the five constructor fields. hasChangedDates compares the stored
 * form's dates, by calendar day, against freshly computed defaults.
 */
package com.calvevel.webservices.resource.model.block

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.services.requests.GetHotelRoomsRequest
import com.calvevel.webservices.resource.json.location.blocks.BlockJson
import com.calvevel.webservices.resource.model.dao.CalvevelHotelRooms
import java.io.Serializable
import java.util.Calendar

data class CalvevelBlockContentWidget(val id: String?,
                                   val currency: String?,
                                   val minPrice: String?,
                                   val supportCapacity: Boolean,
                                   val url: String?) : Serializable, Parcelable {

    /**
     * The JSON constructor sets this to the default form, and the parcel constructor restores it.
     */
    var params: GetHotelRoomsRequest.Params? = null
    var results: CalvevelHotelRooms? = null

    /**
     * Computed once from id at construction, so a null id gives false.
     */
    val isHotel : Boolean = id == ID_HOTEL

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CalvevelBlockContentWidget> = object : Parcelable.Creator<CalvevelBlockContentWidget> {
            override fun createFromParcel(source: Parcel) = CalvevelBlockContentWidget(source)
            override fun newArray(size: Int) = arrayOfNulls<CalvevelBlockContentWidget?>(size)
        }

        const val ID_HOTEL = "hotel"
        private val KNOWN_IDS = arrayOf(ID_HOTEL)

        fun isKnown(id: String?) = KNOWN_IDS.contains(id)

        const val DEFAULT_ARRIVAL_DAY_OFFSET = 30 // move forward arrival 30 days from today by default
        const val DEFAULT_DEPARTURE_DAY_OFFSET = 1 // move forward departure 1 day from arrival by default

        /**
         * Both offsets are added to the same calendar, one after the other: from day D, arrival is
         * D+30 and departure is D+31, with 2 passed as the last Params argument.
         */
        fun getDefaultForm(poiId: String, appId: String) : GetHotelRoomsRequest.Params {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_MONTH, DEFAULT_ARRIVAL_DAY_OFFSET)
            val arrival = calendar.time
            calendar.add(Calendar.DAY_OF_MONTH, DEFAULT_DEPARTURE_DAY_OFFSET)
            val departure = calendar.time
            return GetHotelRoomsRequest.Params(poiId, appId, arrival, departure, 2)
        }

    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Changing one side alone
     * corrupts every object read back.
     */
    private constructor(source: Parcel) : this(source.readString(),
            source.readString(),
            source.readString(),
            source.readByte() != 0.toByte(),
            source.readString()) {
        this.params = source.readParcelable<GetHotelRoomsRequest.Params>(GetHotelRoomsRequest.Params::class.java.classLoader)
        this.results = source.readParcelable<CalvevelHotelRooms>(CalvevelHotelRooms::class.java.classLoader)
    }

    /**
     * When the JSON has no params, currency and minPrice are null and supportCapacity is false.
     * params always starts as the default form.
     */
    constructor(blockJson: BlockJson, poiId: String, appId: String) : this(blockJson.id,
            blockJson.params?.currency,
            blockJson.params?.minPrice,
            blockJson.params?.supportCapacity ?: false,
            TemplatizedUrlFiller.getUrl(appId, blockJson.params?.templatizedUrl)) {
        this.params = CalvevelBlockContentWidget.getDefaultForm(poiId, appId)
    }

    /**
     * Only year, month and day are compared, so the time of day is ignored.
     */
    private fun isSameDay(calendar1 : Calendar, calendar2 : Calendar) : Boolean {
        return calendar1[Calendar.YEAR] === calendar2[Calendar.YEAR] && calendar1[Calendar.MONTH] === calendar2[Calendar.MONTH] && calendar1[Calendar.DAY_OF_MONTH] === calendar2[Calendar.DAY_OF_MONTH]
    }

    /**
     * Returns false when params is null. Otherwise it returns true if arrival is not the day 30
     * days from now, or if departure is not the day after that. Defaults are recomputed on each
     * call, so an untouched form reports changed dates once the current day moves on.
     */
    val hasChangedDates: Boolean get() {
        params?.let {
            val calendarArrivalRequest = Calendar.getInstance()
            calendarArrivalRequest.time = it.arrival
            val calendarDepartureRequest = Calendar.getInstance()
            calendarDepartureRequest.time = it.departure
            val calendarArrivalDefault = Calendar.getInstance()
            calendarArrivalDefault.add(Calendar.DAY_OF_MONTH, CalvevelBlockContentWidget.DEFAULT_ARRIVAL_DAY_OFFSET)
            if (!isSameDay(calendarArrivalRequest, calendarArrivalDefault))
                return true
            calendarArrivalDefault.add(Calendar.DAY_OF_MONTH, CalvevelBlockContentWidget.DEFAULT_DEPARTURE_DAY_OFFSET)
            return !isSameDay(calendarDepartureRequest, calendarArrivalDefault)
        }
        return false
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(currency)
        dest.writeString(minPrice)
        dest.writeByte((if (supportCapacity) 1 else 0).toByte())
        dest.writeString(url)
        dest.writeParcelable(params, flags)
        dest.writeParcelable(results, flags)
    }
}
