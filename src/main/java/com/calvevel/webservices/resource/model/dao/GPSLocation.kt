/*
 * Holds an origin and a destination as raw coordinate arrays, which Jackson parses from the
 * "origin" and "destination" keys, and exposes them as LatLng values that are computed lazily.
 * Only the raw arrays go into a Parcel. Equality and hashing compare the derived LatLng values, so
 * two instances whose arrays differ only after index 1 count as equal.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.common.model.LatLng
import java.io.Serializable
import kotlin.jvm.JvmField

@JsonIgnoreProperties(ignoreUnknown = true)
data class GPSLocation(
    @JsonProperty("origin") private val _origin : DoubleArray?,
    @JsonProperty("destination") private val _destination : DoubleArray?
): Parcelable, Serializable {

    // Arrays hold the coordinates in [second, first] order for LatLng
    val origin : LatLng? by lazy {
        // A null array, or one with fewer than two entries, gives a null origin; otherwise [2.35,
        // 48.85] becomes LatLng(48.85, 2.35).
        _origin?.let {
            if (it.size < 2) {
                null
            } else {
                LatLng(it[1], it[0])
            }
        }
    }

    val destination : LatLng? by lazy {
        _destination?.let {
            if (it.size < 2) {
                null
            } else {
                LatLng(it[1], it[0])
            }
        }
    }

    /**
     * Reads origin and then destination, the order writeToParcel uses; a null array written by
     * writeDoubleArray comes back as null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.createDoubleArray(),
        parcel.createDoubleArray()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDoubleArray(_origin)
        parcel.writeDoubleArray(_destination)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Overridden because the generated data class equals would compare the DoubleArray fields by
     * reference; comparing the LatLng values compares the coordinates.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || ((other is GPSLocation) && (this.origin == other.origin) && (this.destination == other.destination))
    }

    /**
     * Uses the same two derived values as equals, so equal instances share a hash code.
     */
    override fun hashCode(): Int {
        return 31 * (origin?.hashCode() ?: 0) + (destination?.hashCode() ?: 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GPSLocation> {
            override fun createFromParcel(parcel: Parcel): GPSLocation {
                return GPSLocation(parcel)
            }

            override fun newArray(size: Int): Array<GPSLocation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
