/*
 * Represents a latitude/longitude rectangle that grows to cover added points or other bounds, and
 * answers containment, overlap and approximate-equality queries. A fresh instance starts with each
 * min and max set to the opposite extreme, so the first added point becomes both corners. isEmpty
 * detects that state and clear() restores it. Builder collects points the same way and creates an
 * instance through the primary constructor, whose init block puts each min/max pair in order.
 * Instances pass through Parcel, and writeToParcel and the Parcel constructor use the same field
 * order.
 */
package com.calvevel.common.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.util.Locale
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToLong

/**
 * Defaults are inverted so any real value replaces them: on an empty box, addPoint(10.0, 20.0)
 * gives minLatitude = 90.0 coerced at most 10.0 = 10.0 and maxLatitude = -90.0 coerced at least
 * 10.0 = 10.0.
 */
data class GeoBounds(
    var minLatitude: Double = GeoConstants.MAX_LATITUDE,
    var maxLatitude: Double = GeoConstants.MIN_LATITUDE,
    var minLongitude: Double = GeoConstants.MAX_LONGITUDE,
    var maxLongitude: Double = GeoConstants.MIN_LONGITUDE
) : Parcelable, Serializable {

    /**
     * Reads in the order writeToParcel writes: min latitude, max latitude, min longitude, max
     * longitude.
     */
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble()
    )

    constructor(vararg points: LatLng) : this() {
        addPoints(*points)
    }

    constructor(points: List<LatLng>) : this() {
        addPoints(points)

    }

    /**
     * Swaps reversed pairs so min ≤ max after construction, e.g. (10, 5, 0, 1) becomes minLatitude
     * 5, maxLatitude 10. The empty sentinel is skipped because swapping it would turn it into the
     * whole-world box.
     */
    init {
        if (!isEmpty) {
            if (minLatitude > maxLatitude) {
                val used_to_be_max_lat = maxLatitude
                maxLatitude = minLatitude
                minLatitude = used_to_be_max_lat
            }

            if (minLongitude > maxLongitude) {
                val used_to_be_max_lon = maxLongitude
                maxLongitude = minLongitude
                minLongitude = used_to_be_max_lon
            }
        }
    }

    val deltaLatitude get() = maxLatitude - minLatitude

    val deltaLongitude get() = maxLongitude - minLongitude

    /**
     * Concatenates max latitude, min latitude, max longitude and min longitude with no separator
     * between the values.
     */
    val key get() = "$maxLatitude$minLatitude$maxLongitude$minLongitude"

    val center
        get() = LatLng(
            (minLatitude + maxLatitude) * 0.5,
            (minLongitude + maxLongitude) * 0.5
        )

    val northEast get() = LatLng(maxLatitude, maxLongitude)

    val northWest get() = LatLng(maxLatitude, minLongitude)

    val southWest get() = LatLng(minLatitude, minLongitude)

    val southEast get() = LatLng(minLatitude, maxLongitude)

    /**
     * True only for the exact sentinel set by the defaults or clear(); a box around a single point
     * is not empty.
     */
    val isEmpty get() = maxLatitude == GeoConstants.MIN_LATITUDE && minLatitude == GeoConstants.MAX_LATITUDE &&
            maxLongitude == GeoConstants.MIN_LONGITUDE && minLongitude == GeoConstants.MAX_LONGITUDE

    val isNull get() = maxLatitude == 0.0 && minLatitude == 0.0 &&
            maxLongitude == 0.0 && minLongitude == 0.0

    val isNullOrEmpty get() = isNull || isEmpty

    /**
     * Widens this box to the union. An empty argument leaves it unchanged, because its sentinel
     * values lose every comparison.
     */
    fun addBounds(bounds: GeoBounds) {
        minLatitude = minLatitude.coerceAtMost(bounds.minLatitude)
        maxLatitude = maxLatitude.coerceAtLeast(bounds.maxLatitude)
        minLongitude = minLongitude.coerceAtMost(bounds.minLongitude)
        maxLongitude = maxLongitude.coerceAtLeast(bounds.maxLongitude)
    }

    fun addPoint(latitude: Double, longitude: Double) {
        minLatitude = minLatitude.coerceAtMost(latitude)
        maxLatitude = maxLatitude.coerceAtLeast(latitude)
        minLongitude = minLongitude.coerceAtMost(longitude)
        maxLongitude = maxLongitude.coerceAtLeast(longitude)
    }

    fun addPoint(latLng: LatLng) = addPoint(latLng.latitude, latLng.longitude)

    fun addPoints(points: List<LatLng>) = points.forEach { addPoint(it) }

    fun addPoints(vararg points: LatLng) = points.forEach { addPoint(it) }

    /**
     * Rounds both boxes to 6 decimals before an inclusive containment test, so edges that differ
     * only past the sixth decimal count as equal; e.g. a given min latitude of 45.0000004 rounds
     * to 45.0 and passes against our 45.0.
     */
    fun approximatelyContains(geoBounds: GeoBounds): Boolean {

        val logRound = 10.0.pow(6)

        // We multiply then round then divide by the same digit count to reach a 1e-6 precision here.
        val ourMinLatitude = (logRound * minLatitude).roundToLong() / logRound
        val ourMaxLatitude = (logRound * maxLatitude).roundToLong() / logRound
        val ourMinLongitude = (logRound * minLongitude).roundToLong() / logRound
        val ourMaxLongitude = (logRound * maxLongitude).roundToLong() / logRound

        val givenMinLatitude = (logRound * geoBounds.minLatitude).roundToLong() / logRound
        val givenMaxLatitude = (logRound * geoBounds.maxLatitude).roundToLong() / logRound
        val givenMinLongitude = (logRound * geoBounds.minLongitude).roundToLong() / logRound
        val givenMaxLongitude = (logRound * geoBounds.maxLongitude).roundToLong() / logRound

        return (givenMinLongitude >= ourMinLongitude) && (givenMaxLongitude <= ourMaxLongitude) &&
                (givenMaxLatitude <= ourMaxLatitude) && (givenMinLatitude >= ourMinLatitude)
    }

    fun clear() {
        minLatitude = GeoConstants.MAX_LATITUDE
        maxLatitude = GeoConstants.MIN_LATITUDE
        minLongitude = GeoConstants.MAX_LONGITUDE
        maxLongitude = GeoConstants.MIN_LONGITUDE
    }

    operator fun contains(latLng: LatLng) = contains(latLng.latitude, latLng.longitude)

    /**
     * Inclusive on all edges. An empty box has ranges like 90.0..-90.0, which hold no value, so it
     * contains no point.
     */
    fun contains(latitude: Double, longitude: Double): Boolean {
        return latitude in minLatitude..maxLatitude && longitude in minLongitude..maxLongitude
    }

    /**
     * Inclusive on every edge, so a box contains itself.
     */
    operator fun contains(bounds: GeoBounds) =
        maxLatitude >= bounds.maxLatitude && minLatitude <= bounds.minLatitude &&
                maxLongitude >= bounds.maxLongitude && minLongitude <= bounds.minLongitude


    /**
     * Given a zoom, this will try to format our bounding box string with only the needed digits in f space
     * Format will be "minLat,minLng,maxLat,maxLng" in that order
     */
    fun getBoundingBoxString(zoom: Double): String {
        // Zoom 12.0 gives 3 digits, so the pattern becomes "%.3f" and the full format
        // "%.3f,%.3f,%.3f,%.3f". Locale.US keeps "." as the decimal mark, so "," stays an
        // unambiguous separator.
        val digits = getDigitCountForFloatPart(zoom)
        val boundingBoxStringFormat =
            String.format(Locale.US, GeoBounds.BOUNDING_BOX_STRING_FORMAT, digits)
        val format =
            boundingBoxStringFormat + BOUNDING_BOX_SEPARATOR + boundingBoxStringFormat +
                    BOUNDING_BOX_SEPARATOR + boundingBoxStringFormat +
                    BOUNDING_BOX_SEPARATOR + boundingBoxStringFormat
        return String.format(
            Locale.US, format, minLatitude, minLongitude, maxLatitude, maxLongitude
        )
    }

    /**
     * Edge handling differs by axis. A box whose min longitude equals our max longitude is not
     * counted, but one whose max longitude equals our min longitude is. For latitude it is
     * reversed: max latitude equal to our min does not count, while min latitude equal to our max
     * does.
     */
    fun intersect(bounds: GeoBounds) =
        bounds.minLongitude < maxLongitude && bounds.maxLongitude >= minLongitude &&
                bounds.maxLatitude > minLatitude && bounds.minLatitude <= maxLatitude

    /**
     * This is a approximation to avoid precision issues
     * @param numberOfDecimals is the number of digits after the coma you want to use to compare the bounds
     */
    fun isApproximatelyEqual(bounds: GeoBounds, numberOfDecimals: Int): Boolean {
        // The tolerance is inclusive: numberOfDecimals 3 gives 0.001, so edges that differ by up
        // to 0.001 still match.
        val tolerance = 10.0.pow(-numberOfDecimals);
        return abs(maxLatitude - bounds.maxLatitude) <= tolerance &&
                abs(minLatitude - bounds.minLatitude) <= tolerance &&
                abs(maxLongitude - bounds.maxLongitude) <= tolerance &&
                abs(minLongitude - bounds.minLongitude) <= tolerance
    }

    override fun describeContents() = 0

    /**
     * The order must match the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(minLatitude)
        parcel.writeDouble(maxLatitude)
        parcel.writeDouble(minLongitude)
        parcel.writeDouble(maxLongitude)
    }

    /**
     * Accumulates extremes in plain fields, then build() creates one GeoBounds from them.
     */
    class Builder {

        private var minLatitude = GeoConstants.MAX_LATITUDE
        private var maxLatitude = GeoConstants.MIN_LATITUDE
        private var minLongitude = GeoConstants.MAX_LONGITUDE
        private var maxLongitude = GeoConstants.MIN_LONGITUDE

        /**
         * With no points added the sentinel values pass through unchanged, so the result is empty
         * and init does not swap them.
         */
        fun build(): GeoBounds {
            return GeoBounds(
                minLatitude,
                maxLatitude,
                minLongitude,
                maxLongitude
            )
        }

        /**
         * Adding the box's two opposite corners is enough to widen min and max on both axes.
         */
        fun addBounds(bounds: GeoBounds): Builder {
            addPoint(bounds.maxLatitude, bounds.maxLongitude)
            addPoint(bounds.minLatitude, bounds.minLongitude)
            return this
        }

        fun addPoint(latitude: Double, longitude: Double): Builder {
            minLatitude = minLatitude.coerceAtMost(latitude)
            maxLatitude = maxLatitude.coerceAtLeast(latitude)
            minLongitude = minLongitude.coerceAtMost(longitude)
            maxLongitude = maxLongitude.coerceAtLeast(longitude)
            return this
        }

        fun addPoint(point: LatLng) = addPoint(point.latitude, point.longitude)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeoBounds> = object : Parcelable.Creator<GeoBounds> {
            override fun createFromParcel(parcel: Parcel): GeoBounds {
                return GeoBounds(parcel)
            }

            override fun newArray(size: Int): Array<GeoBounds?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * "%%" escapes to a literal percent, so formatting this with a digit count yields a
         * pattern such as "%.2f".
         */
        const val BOUNDING_BOX_STRING_FORMAT = "%%.%df"
        const val BOUNDING_BOX_SEPARATOR = ","


        /**
         * The number of digits in f space change based on the zoom level the map is currently at.
         * This will return the number of digits according to a given zoom.
         */
        @JvmStatic
        fun getDigitCountForFloatPart(zoomLevel: Double): Int {
            // Upper bounds are inclusive: zoom 4.0 gives 0 digits, 4.5 gives 1, 15.0 gives 3 and
            // anything above 15 gives 4.
            return when {
                zoomLevel <= 4 -> 0
                zoomLevel <= 8 -> 1
                zoomLevel <= 11 -> 2
                zoomLevel <= 15 -> 3
                else -> 4
            }
        }
    }
}
