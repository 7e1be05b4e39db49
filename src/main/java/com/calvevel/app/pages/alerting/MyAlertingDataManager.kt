/*
 * Holds the editable state of the alerting screen and moves it through a Parcel so it survives
 * recreation. The constructor flag chooses the default start time. The private constructor
 * rebuilds an instance by reading fields in the same order that writeToParcel writes them. restore
 * copies a saved instance's values into this one, and every other field has a default, so a fresh
 * instance is already complete.
 */
package com.calvevel.app.pages.alerting

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

/**
 * Manages MyAlertingFragment data
 */
class MyAlertingDataManager(
    val fromHomeToWork: Boolean
): Parcelable {

    /**
     * Default start times are 8:00 when fromHomeToWork is true and 18:00 otherwise.
     */
    companion object {
        const val DEFAULT_HOME_START_HOUR = 8
        const val DEFAULT_HOME_START_MINUTE = 0
        const val DEFAULT_WORK_START_HOUR = 18
        const val DEFAULT_WORK_START_MINUTE = 0

        /**
         * Android finds this factory by its field name; it passes the parcel to the private
         * constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MyAlertingDataManager> = object : Parcelable.Creator<MyAlertingDataManager> {
            override fun createFromParcel(source: Parcel): MyAlertingDataManager = MyAlertingDataManager(source)
            override fun newArray(size: Int): Array<MyAlertingDataManager?> = arrayOfNulls(size)
        }
    }

    /**
     * This single Rect lives as long as the object; the parcel constructor and restore copy values
     * into it with set instead of replacing it.
     */
    val mapCoordinates = Rect()

    var alertingEnabled = true

    /**
     * Holds one flag for each of seven days; by default the first five are on and the last two are
     * off.
     */
    var selectedDays = booleanArrayOf(true, true, true, true, true, false, false)

    var startHour = if (fromHomeToWork) DEFAULT_HOME_START_HOUR else DEFAULT_WORK_START_HOUR
    var startMinute = if (fromHomeToWork) DEFAULT_HOME_START_MINUTE else DEFAULT_WORK_START_MINUTE

    var departureAddress: String? = null
    var departure: CalvevelLocation? = null

    var arrivalAddress: String? = null
    var arrival: CalvevelLocation? = null

    var originCenter: LatLng? = null
    var originZoom = 0.0
    var originIsTracking = false
    var originMapStyle = 0

    /**
     * The direction flag is read first because the primary constructor needs it; every later read
     * must match writeToParcel in order and type, or values land in the wrong fields.
     */
    private constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte()) {
        mapCoordinates.set(parcel.readParcelable(Rect::class.java.classLoader) ?: Rect())
        alertingEnabled = parcel.readByte() != 0.toByte()
        // Falls back to the default mask with the first five days on when the parcel holds a null
        // array.
        selectedDays = parcel.createBooleanArray() ?: booleanArrayOf(true, true, true, true, true, false, false)
        startHour = parcel.readInt()
        startMinute = parcel.readInt()
        departureAddress = parcel.readString()
        departure = parcel.readParcelable(CalvevelLocation::class.java.classLoader)
        arrivalAddress = parcel.readString()
        arrival = parcel.readParcelable(CalvevelLocation::class.java.classLoader)
        originCenter = parcel.readParcelable(LatLng::class.java.classLoader)
        originZoom = parcel.readDouble()
        originIsTracking = parcel.readByte() != 0.toByte()
        originMapStyle = parcel.readInt()
    }

    /**
     * Copies every field except fromHomeToWork, which is a val, so this instance keeps its own
     * direction.
     */
    fun restore(savedDataManager: MyAlertingDataManager) {
        mapCoordinates.set(savedDataManager.mapCoordinates)
        alertingEnabled = savedDataManager.alertingEnabled
        // The array is assigned, not copied, so both managers share it afterwards.
        selectedDays = savedDataManager.selectedDays
        startHour = savedDataManager.startHour
        startMinute = savedDataManager.startMinute
        departureAddress = savedDataManager.departureAddress
        departure = savedDataManager.departure
        arrivalAddress = savedDataManager.arrivalAddress
        arrival = savedDataManager.arrival
        originCenter = savedDataManager.originCenter
        originZoom = savedDataManager.originZoom
        originIsTracking = savedDataManager.originIsTracking
        originMapStyle = savedDataManager.originMapStyle
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(if (fromHomeToWork) 1 else 0)
        dest.writeParcelable(mapCoordinates, flags)
        dest.writeByte(if (alertingEnabled) 1 else 0)
        dest.writeBooleanArray(selectedDays)
        dest.writeInt(startHour)
        dest.writeInt(startMinute)
        dest.writeString(departureAddress)
        dest.writeParcelable(departure, flags)
        dest.writeString(arrivalAddress)
        dest.writeParcelable(arrival, flags)
        dest.writeParcelable(originCenter, flags)
        dest.writeDouble(originZoom)
        dest.writeByte(if (originIsTracking) 1 else 0)
        dest.writeInt(originMapStyle)
    }
}
