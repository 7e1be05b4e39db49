/*
 * Packs the user-location settings for the map into an Android Parcel and back: render and camera
 * modes, a previous camera mode, switches for location, bearing, compass bearing and tracking, and
 * Mapbox LocationComponentOptions. Values arrive through the public constructor or through
 * Builder, whose build passes its fields to a private constructor. writeToParcel writes the three
 * nullable modes with writeValue, then the four switches as bytes, then the options as a nested
 * Parcelable. The Parcel constructor reads them in that same order.
 */
package com.calvevel.map.model

import android.os.Parcel
import android.os.Parcelable
import com.mapbox.mapboxsdk.location.LocationComponentOptions

/**
 * Save model for UserLocation map parameters
 */
class UserLocationSavedInstance : Parcelable {

    val renderMode : Int?
    val cameraMode : Int?
    val oldCameraMode : Int?
    val isLocationEnabled: Boolean
    val isBearing : Boolean
    val isBearingWithCompassMode : Boolean
    val isTracking : Boolean
    val locationComponentOptions: LocationComponentOptions?


    constructor(renderMode: Int?, cameraMode: Int?, oldCameraMode: Int?, isLocationEnabled : Boolean, isBearing: Boolean, isBearingWithCompassMode : Boolean, isTracking: Boolean , locationComponentOptions: LocationComponentOptions?) {
        this.renderMode = renderMode
        this.cameraMode = cameraMode
        this.oldCameraMode = oldCameraMode
        this.isLocationEnabled = isLocationEnabled
        this.isBearing = isBearing
        this.isBearingWithCompassMode = isBearingWithCompassMode
        this.isTracking = isTracking
        this.locationComponentOptions = locationComponentOptions
    }

    constructor(parcel: Parcel) {
        // Each mode is read through readValue, so a written null comes back as null. The as? cast
        // turns a non-Int value into null rather than throwing.
        renderMode = parcel.readValue(Int::class.java.classLoader) as? Int
        cameraMode = parcel.readValue(Int::class.java.classLoader) as? Int
        oldCameraMode = parcel.readValue(Int::class.java.classLoader) as? Int
        // Each switch is one byte, and any non-zero byte reads as true.
        isLocationEnabled = parcel.readByte() != 0.toByte()
        isBearing = parcel.readByte() != 0.toByte()
        isBearingWithCompassMode = parcel.readByte() != 0.toByte()
        isTracking = parcel.readByte() != 0.toByte()
        // LocationComponentOptions is read with its own class loader, and a null written by
        // writeParcelable comes back as null.
        locationComponentOptions = parcel.readParcelable(LocationComponentOptions::class.java.classLoader)
    }

    private constructor(builder: Builder) : this(
            builder.renderMode,
            builder.cameraMode,
            builder.oldCameraMode,
            builder.isLocationEnabled,
            builder.isBearing,
            builder.isBearingWithCompassMode,
            builder.isTracking,
            builder.locationComponentOptions )

    ////////////////// Parcelable /////////////////
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(renderMode)
        parcel.writeValue(cameraMode)
        parcel.writeValue(oldCameraMode)
        parcel.writeByte((if (isLocationEnabled) 1 else 0).toByte())
        parcel.writeByte((if (isBearing) 1 else 0).toByte())
        parcel.writeByte((if (isBearingWithCompassMode) 1 else 0).toByte())
        parcel.writeByte((if (isTracking) 1 else 0).toByte())
        // The flags argument is passed on to the nested options written last.
        parcel.writeParcelable(locationComponentOptions, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UserLocationSavedInstance> {
        override fun createFromParcel(parcel: Parcel): UserLocationSavedInstance {
            return UserLocationSavedInstance(parcel)
        }

        override fun newArray(size: Int): Array<UserLocationSavedInstance?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Builder to create a custom user location object
     *
     */
    class Builder {
        /**
         * All switches start false and the options start null.
         */
        var isLocationEnabled : Boolean = false
            private set
        var isBearing : Boolean = false
            private set
        var isBearingWithCompassMode : Boolean = false
            private set
        var isTracking : Boolean = false
            private set
        var locationComponentOptions: LocationComponentOptions? = null
            private set
        /**
         * Although the modes are nullable, they start at 0 and their setters take a non-null Int.
         * An object built through the Builder therefore always has non-null modes, 0 when unset.
         * Null modes come only from the public or Parcel constructor.
         */
        var renderMode : Int? = 0
            private set
        var cameraMode : Int? = 0
            private set
        var oldCameraMode  : Int? = 0
            private set

        fun isLocationEnabled(isLocationEnabled : Boolean): Builder {
            this.isLocationEnabled = isLocationEnabled
            return this
        }

        fun isBearing(isBearing : Boolean): Builder {
            this.isBearing = isBearing
            return this
        }

        fun isBearingWithCompassMode(isBearingWithCompassMode : Boolean): Builder {
            this.isBearingWithCompassMode = isBearingWithCompassMode
            return this
        }

        fun isTracking(isTracking : Boolean): Builder {
            this.isTracking = isTracking
            return this
        }

        fun locationComponentOptions(locationComponentOptions : LocationComponentOptions): Builder {
            this.locationComponentOptions  = locationComponentOptions
            return this
        }

        fun renderMode(renderMode : Int): Builder {
            this.renderMode  = renderMode
            return this
        }

        fun cameraMode(cameraMode : Int): Builder {
            this.cameraMode  = cameraMode
            return this
        }

        /**
         * Stores its argument into oldCameraMode, which is kept separate from the current
         * cameraMode set by cameraMode().
         */
        fun oldCameraMode(cameraMode : Int): Builder {
            this.oldCameraMode  = cameraMode
            return this
        }

        /**
         * Build the UserLocationSavedInstance object
         */
        fun build(): UserLocationSavedInstance {
            return UserLocationSavedInstance(this)
        }
    }


}
