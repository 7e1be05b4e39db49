package com.calvevel.common.model

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import kotlin.jvm.JvmField
import kotlin.math.pow

/**
 * Always make sure that latitude and longitudes are in the "right" ranges
 *
 *     Latitude -> [ -90; +90 ]
 *     Longitude -> [ -180; +180 ]
 */

/**
 * Construct a Latitude/Longitude object, specifying the latitude and longitude in degrees.
 *
 * @param latitude  Latitude in degrees.
 * @param longitude Longitude in degrees.
 */
data class LatLng(var latitude: Double, var longitude: Double) : Parcelable, Serializable {

    /**
     * Clamps, not wraps: LatLng(95.0, 200.0) becomes (90.0, 180.0). Only construction clamps;
     * later assignments to the var properties are not checked.
     */
    init {
        this.latitude = latitude.coerceIn(GeoConstants.MIN_LATITUDE, GeoConstants.MAX_LATITUDE)
        this.longitude = longitude.coerceIn(GeoConstants.MIN_LONGITUDE, GeoConstants.MAX_LONGITUDE)
    }

    /**
     * Constructs a LatLng with a given location's coordinates
     *
     * @param location an Android Location
     */
    constructor(location: Location) : this(location.latitude, location.longitude)

    /**
     * Reads latitude then longitude, the order writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(parcel.readDouble(), parcel.readDouble())

    fun copy() = copy(latitude, longitude)

    fun getDistanceTo(latLng: LatLng): Int {
        var toLat = latLng.latitude
        toLat = Math.toRadians(toLat)
        var fromLat = latitude
        fromLat = Math.toRadians(fromLat)
        var toLng = latLng.longitude
        toLng = Math.toRadians(toLng)
        var fromLng = longitude
        fromLng = Math.toRadians(fromLng)
        // Spherical law of cosines, truncated to whole meters. The result tops out near 20,037,518
        // m (half the circumference), so it fits an Int. If rounding pushes the acos argument past
        // 1, acos gives NaN and toInt() returns 0.
        return (GeoConstants.RADIUS_EARTH_METERS * Math.acos(
            Math.sin(toLat) * Math.sin(fromLat) +
                    Math.cos(toLat) * Math.cos(fromLat) * Math.cos(toLng - fromLng)
        )).toInt()
    }

    /**
     * Given a point P0 and a center of rotation point P1, this function will find the opposite point P2
     * so that P1 will be exactly the middle of the segment (P0P2).
     *
     * @param center: A LatLng of the new center
     * @return A LatLng defining the opposite
     */
    fun getOppositeFrom(center: LatLng): LatLng {
        val latDiff = center.latitude - latitude
        val lngDiff = center.longitude - longitude
        // Reflects through center: P0 (10, 10) about (20, 20) gives (30, 30). The result is
        // clamped, so a far reflection stops at ±90/±180, and center is then no longer the
        // midpoint.
        return LatLng(center.latitude + latDiff, center.longitude + lngDiff)
    }

    /**
     * Compares the coordinates of both points with a tolerance of 10^-numberOfDecimals
     *
     * @param numberOfDecimals is the number of decimals used for the tolerance
     */
    fun isApproximatelyEqual(other: Any?, numberOfDecimals: Int): Boolean {
        if (other !is LatLng) {
            return false
        }
        // Strict comparison: with 3 decimals, differences must stay under 0.001.
        val tolerance = 10.0.pow(-numberOfDecimals)
        return Math.abs(longitude - other.longitude) < tolerance && Math.abs(latitude - other.latitude) < tolerance
    }

    /**
     * Compares the coordinates of both points with a precision depending on the zoom.
     * Depending on the zoom, we don't have the same number of digits, to be able to correctly compare to LatLng
     * We need to remove them.
     *
     * @param zoomLevel is used to adjust the precision with GeoBounds.getDigitCountForFloatPart(zoom)
     */
    fun isApproximatelyEqual(other: Any?, zoomLevel: Double = 4.0): Boolean {
        // Default zoom 4.0 gives 0 digits, so the tolerance is 1.0 and points less than one degree
        // apart compare equal. An Int argument selects the other overload.
        return isApproximatelyEqual(other, GeoBounds.getDigitCountForFloatPart(zoomLevel))
    }


    /**
     * To check if a given location matches a another just check the latitude and longitude numbers equality
     * When you will compare double values coming from different calculation, you might end up just a small
     * precision change. This make the equality checking fail if we compare those two coordinates
     *
     * @param other another LatLng
     * @return true if given location equals to current one, false otherwise
     */
    fun isStrictlyEqual(other: LatLng?): Boolean {
        // equal objects
        if (this == other) {
            return true
        }
        if (other == null) {
            return false
        }
        return if (latitude != other.latitude) false else longitude == other.longitude
    }

    /**
     * return the latitude and longitude as <code>Longitude,latitude</code>
     *
     * @param builder
     */
    fun toLngLatJsonArray(builder: StringBuilder) {
        // GeoJSON order, longitude first, e.g. "[2.35,48.85]".
        builder.append("[")
        builder.append(longitude)
        builder.append(",")
        builder.append(latitude)
        builder.append("]")
    }

    override fun toString(): String {
        // Formats as "48.85; 2.35".
        return java.lang.String.valueOf(latitude) + "; " + longitude
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LatLng> = object : Parcelable.Creator<LatLng> {
            override fun createFromParcel(parcel: Parcel): LatLng {
                return LatLng(parcel)
            }

            override fun newArray(size: Int): Array<LatLng?> {
                return arrayOfNulls(size)
            }
        }
    }
}
