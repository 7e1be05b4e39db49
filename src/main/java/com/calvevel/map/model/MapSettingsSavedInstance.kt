/*
 * Carries the map's display settings across an Android Parcel: style number, style family, zoom
 * and pitch limits, optional geographic bounds, and optional insets and padding arrays. Builder
 * holds a default for every field and passes them to a private constructor. The public constructor
 * takes the same values directly, with zoomMax listed before zoomMin. writeToParcel and the Parcel
 * constructor must keep the same field order: bounds, style, family name, zoomMax, zoomMin,
 * pitchMin, pitchMax, insets, padding.
 */
package com.calvevel.map.model

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.common.model.GeoBounds
import com.calvevel.map.MapStyle
import com.calvevel.map.MapStyle.Family

/**
 * Save model for Parcelable map
 *
 */
class MapSettingsSavedInstance : Parcelable {
    val mapStyle: Int
    val mapFamily: MapStyle.Family
    val zoomMin: Double
    val zoomMax: Double
    val geoBounds: GeoBounds?
    val pitchMin: Double
    val pitchMax: Double
    val insets: IntArray?
    val padding: IntArray?



    constructor(geoBounds: GeoBounds?, mapStyle: Int, mapFamily: MapStyle.Family, zoomMax: Double, zoomMin: Double, pitchMin: Double, pitchMax: Double, insets: IntArray?, padding: IntArray?) {
        this.mapStyle = mapStyle
        this.mapFamily = mapFamily
        this.zoomMin = zoomMin
        this.zoomMax = zoomMax
        this.geoBounds = geoBounds
        this.pitchMin = pitchMin
        this.pitchMax = pitchMax
        this.insets = insets
        this.padding = padding
    }

    constructor(parcel: Parcel) {
        // The read order mirrors writeToParcel. geoBounds is read with its own class loader, and
        // bounds written as null come back as null.
        geoBounds = parcel.readParcelable(GeoBounds::class.java.classLoader)
        mapStyle = parcel.readInt()
        // The family is stored by enum name. A null string falls back to DEFAULT_FAMILY, while a
        // name that is not a Family constant makes valueOf throw IllegalArgumentException.
        mapFamily = parcel.readString()?.let { Family.valueOf(it) } ?: MapStyle.Family.DEFAULT_FAMILY
        zoomMax = parcel.readDouble()
        zoomMin = parcel.readDouble()
        pitchMin = parcel.readDouble()
        pitchMax = parcel.readDouble()
        // writeIntArray records a null array as a negative length, so createIntArray returns null
        // here rather than an empty array.
        insets = parcel.createIntArray()
        padding = parcel.createIntArray()
     }

    /**
     * Maps Builder fields onto the public constructor. That constructor takes zoomMax before
     * zoomMin, so the arguments here follow its signature.
     */
    private constructor(builder: Builder) : this(
            builder.geoBounds,
            builder.mapStyle,
            builder.mapFamily,
            builder.zoomMax,
            builder.zoomMin,
            builder.pitchMin,
            builder.pitchMax,
            builder.insets,
            builder.padding)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(geoBounds, flags)
        parcel.writeInt(mapStyle)
        // Writes the enum name rather than its ordinal, and the Parcel constructor resolves it
        // with Family.valueOf.
        parcel.writeString(mapFamily.name)
        parcel.writeDouble(zoomMax)
        parcel.writeDouble(zoomMin)
        parcel.writeDouble(pitchMin)
        parcel.writeDouble(pitchMax)
        parcel.writeIntArray(insets)
        parcel.writeIntArray(padding)
     }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MapSettingsSavedInstance> {
        override fun createFromParcel(parcel: Parcel): MapSettingsSavedInstance {
            return MapSettingsSavedInstance(parcel)
        }

        override fun newArray(size: Int): Array<MapSettingsSavedInstance?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * Builder to create a custom map settings object
     *
     */
    class Builder {
        /**
         * Unset fields keep these defaults: style 0, DEFAULT_FAMILY, zoom 1.0 to 18.0, pitch 0.0
         * to 60.0, and null bounds, insets and padding. Setters store values exactly as given.
         */
        var mapStyle: Int = 0
            private set
        var mapFamily: Family = Family.DEFAULT_FAMILY
            private set
        var zoomMin: Double = 1.0
            private set
        var zoomMax: Double = 18.0
            private set
        var geoBounds: GeoBounds? = null
            private set
        var pitchMin: Double = 0.0
            private set
        var pitchMax: Double = 60.0
            private set
        var insets: IntArray? = null
            private set
        var padding: IntArray? = null
            private set


        fun mapStyle(mapStyle: Int): Builder {
            this.mapStyle = mapStyle
            return this
        }

        fun mapFamily(mapFamily: Family): Builder {
            this.mapFamily = mapFamily
            return this
        }

        fun zoomMin(zoomMin: Double): Builder {
            this.zoomMin = zoomMin
            return this
        }

        fun zoomMax(zoomMax: Double): Builder {
            this.zoomMax = zoomMax
            return this
        }

        fun pitchMin(pitchMin: Double): Builder {
            this.pitchMin = pitchMin
            return this
        }

        fun pitchMax(pitchMax: Double): Builder {
            this.pitchMax = pitchMax
            return this
        }

        fun geoBounds(geobounds: GeoBounds?): Builder {
            this.geoBounds = geobounds
            return this
        }

        /**
         * Stores the caller's array reference. Once insets or padding is set through the Builder
         * it cannot go back to null, whereas geoBounds accepts null.
         */
        fun insets(insets: IntArray): Builder {
            this.insets = insets
            return this
        }

        fun padding(padding: IntArray): Builder {
            this.padding = padding
            return this
        }

        /**
         * Build the MapSettingsSavedInstance object
         */
        fun build(): MapSettingsSavedInstance {
            return MapSettingsSavedInstance(this)
        }

    }
}
