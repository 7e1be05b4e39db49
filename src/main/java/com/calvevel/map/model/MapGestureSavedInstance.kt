/*
 * Holds four map gesture switches (zoom, rotate, tilt and scroll) so they can be written to an
 * Android Parcel and rebuilt later. Values come in through the public constructor or through
 * Builder, which starts every switch at false and passes its fields to a private constructor on
 * build. writeToParcel stores each switch as one byte in a fixed order, and the Parcel
 * constructor, reached via CREATOR, reads them back in that same order.
 */
package com.calvevel.map.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Save model for Gesture map
 */
class MapGestureSavedInstance : Parcelable {
    val isZoomGestureEnabled: Boolean
    val isRotateGestureEnabled: Boolean
    val isTiltGestureEnabled: Boolean
    val isScrollGestureEnabled: Boolean

    constructor(isZoomGestureEnabled: Boolean, isRotateGestureEnabled: Boolean, isTiltGestureEnabled: Boolean, isScrollGestureEnabled: Boolean) {
        this.isZoomGestureEnabled = isZoomGestureEnabled
        this.isRotateGestureEnabled = isRotateGestureEnabled
        this.isTiltGestureEnabled = isTiltGestureEnabled
        this.isScrollGestureEnabled = isScrollGestureEnabled
    }

    /**
     * Reads four bytes in the order writeToParcel wrote them, and any non-zero byte becomes true.
     * If either side is reordered, the flags are swapped silently.
     */
    constructor(parcel: Parcel) {
        isZoomGestureEnabled = parcel.readByte() != 0.toByte()
        isRotateGestureEnabled = parcel.readByte() != 0.toByte()
        isTiltGestureEnabled = parcel.readByte() != 0.toByte()
        isScrollGestureEnabled = parcel.readByte() != 0.toByte()
    }

    private constructor(builder: Builder) : this(builder.isZoomGestureEnabled, builder.isRotateGestureEnabled, builder.isTiltGestureEnabled, builder.isScrollGestureEnabled)


    /**
     * Each flag becomes one byte, 1 for true and 0 for false, in the order the Parcel constructor
     * reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte((if (isZoomGestureEnabled) 1 else 0).toByte())
        parcel.writeByte((if (isRotateGestureEnabled) 1 else 0).toByte())
        parcel.writeByte((if (isTiltGestureEnabled) 1 else 0).toByte())
        parcel.writeByte((if (isScrollGestureEnabled) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * Android looks up this companion by the CREATOR name when unparcelling. newArray returns an
     * array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<MapGestureSavedInstance> {
        override fun createFromParcel(parcel: Parcel): MapGestureSavedInstance {
            return MapGestureSavedInstance(parcel)
        }

        override fun newArray(size: Int): Array<MapGestureSavedInstance?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each setter returns the same Builder so calls can be chained. Any flag that is never set
     * stays false in the built object.
     */
    class Builder {
        var isZoomGestureEnabled: Boolean = false
            private set
        var isRotateGestureEnabled: Boolean = false
            private set
        var isTiltGestureEnabled: Boolean = false
            private set
        var isScrollGestureEnabled: Boolean = false
            private set

        fun isZoomGestureEnabled(isZoomGestureEnabled: Boolean): Builder {
            this.isZoomGestureEnabled = isZoomGestureEnabled
        return this
        }

        fun isRotateGestureEnabled(isRotateGestureEnabled: Boolean): Builder {
            this.isRotateGestureEnabled = isRotateGestureEnabled
        return this
        }

        fun isTiltGestureEnabled(isTiltGestureEnabled: Boolean): Builder {
            this.isTiltGestureEnabled = isTiltGestureEnabled
        return this
        }

        fun isScrollGestureEnabled(isScrollGestureEnabled: Boolean): Builder {
            this.isScrollGestureEnabled = isScrollGestureEnabled
        return this
        }
        /**
         * Build the SavedInstance object
         */
        fun build(): MapGestureSavedInstance {
            return MapGestureSavedInstance(this)
        }

    }


}
