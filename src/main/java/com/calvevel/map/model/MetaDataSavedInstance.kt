package com.calvevel.map.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Save model for Metadata map
 */
class MetaDataSavedInstance : Parcelable {

    val copyrightDirection: Int?
    val logoLocation: Int?
    val leftMargin: Int
    val topMargin: Int
    val rightMargin: Int
    val bottomMargin: Int
    val withScale: Boolean
    val scaleDisplayDuration: Int
    val isContainerVisible : Boolean

    constructor(
            copyrightDirection: Int?,
            logoLocation: Int?,
            withScale: Boolean,
            scaleDisplayDuration: Int,
            isContainerVisible: Boolean,
            leftMargin: Int, topMargin: Int, rightMargin: Int, bottomMargin: Int) {
        this.copyrightDirection = copyrightDirection
        this.logoLocation = logoLocation
        this.withScale = withScale
        this.scaleDisplayDuration = scaleDisplayDuration
        this.isContainerVisible = isContainerVisible
        this.leftMargin = leftMargin
        this.topMargin = topMargin
        this.rightMargin = rightMargin
        this.bottomMargin = bottomMargin
    }

    constructor(parcel: Parcel) {
        // readValue returns null when null was written. The as? cast also turns any non-Int value
        // into null instead of throwing.
        copyrightDirection = parcel.readValue(Int::class.java.classLoader) as? Int
        logoLocation = parcel.readValue(Int::class.java.classLoader) as? Int
        // Each boolean comes back from one byte, and any non-zero value means true.
        withScale = parcel.readByte() != 0.toByte()
        scaleDisplayDuration = parcel.readInt()
        isContainerVisible = parcel.readByte() != 0.toByte()
        leftMargin = parcel.readInt()
        topMargin = parcel.readInt()
        rightMargin = parcel.readInt()
        bottomMargin = parcel.readInt()
    }

    /**
     * The public constructor takes the margins last, after the scale and visibility values. The
     * arguments here follow that order, not the order in which the fields are declared.
     */
    private constructor(builder: Builder) : this(
            builder.copyrightDirection,
            builder.logoLocation,
            builder.withScale,
            builder.scaleDisplayDuration,
            builder.isContainerVisible,
            builder.leftMargin,
            builder.topMargin,
            builder.rightMargin,
            builder.bottomMargin )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(copyrightDirection)
        parcel.writeValue(logoLocation)
        parcel.writeByte((if (withScale) 1 else 0).toByte())
        parcel.writeInt(scaleDisplayDuration)
        parcel.writeByte((if (isContainerVisible) 1 else 0).toByte())
        parcel.writeInt(leftMargin)
        parcel.writeInt(topMargin)
        parcel.writeInt(rightMargin)
        parcel.writeInt(bottomMargin)
}

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MetaDataSavedInstance> {
        override fun createFromParcel(parcel: Parcel): MetaDataSavedInstance {
            return MetaDataSavedInstance(parcel)
        }

        override fun newArray(size: Int): Array<MetaDataSavedInstance?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * Builder to create a custom metadata object
     *
     */
    class Builder {

        var copyrightDirection: Int? = null
            private set
        var logoLocation: Int? = null
            private set
        var leftMargin: Int = 0
            private set
        var topMargin: Int = 0
            private set
        var rightMargin: Int = 0
            private set
        var bottomMargin: Int = 0
            private set
        var withScale: Boolean = true
            private set
        var scaleDisplayDuration = 5000
            private set
        var isContainerVisible : Boolean = true
            private set


        /**
         * Takes a non-null Int, so once this value is set through the Builder it cannot return to
         * null. The same holds for logoLocation.
         */
        fun copyrightDirection(copyrightDirection: Int): Builder {
            this.copyrightDirection = copyrightDirection
            return this
        }

        fun logoLocation(logoLocation: Int): Builder {
            this.logoLocation = logoLocation
            return this
        }

        /**
         * Sets all four margins in one call, since there is no setter for a single side.
         */
        fun margin(left: Int, top: Int, right: Int, bottom: Int): Builder {
            this.leftMargin = left
            this.topMargin = top
            this.rightMargin = right
            this.bottomMargin = bottom
            return this
        }

        fun withScale(withScale: Boolean): Builder {
            this.withScale = withScale
            return this
        }

        fun scaleDisplayDuration(scaleDisplayDuration: Int): Builder {
            this.scaleDisplayDuration = scaleDisplayDuration
            return this
        }

        fun isContainerVisible(isContainerVisible: Boolean): Builder {
            this.isContainerVisible = isContainerVisible
            return this
        }

        /**
         * Build the MetaDataSavedInstance object
         */
        fun build(): MetaDataSavedInstance {
            return MetaDataSavedInstance(this)
        }

    }

}
