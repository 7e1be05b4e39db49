/*
 * Ranks each point of a path by how much it shapes the line, then returns only the points worth
 * drawing at a given zoom, cut into pieces that touch a map rectangle. At construction,
 * computeLevels runs a stack-based Ramer–Douglas–Peucker pass through computeDeviations,
 * splitSegments and squaredDistanceToSegment, and toLevel turns each picked point's squared
 * deviation into a level stored beside points. getSplitPolyline keeps the points whose level is
 * below the zoom and passes each consecutive pair to the nested Intersection, a Cohen–Sutherland
 * clipper. Only the points go into a Parcel, and levels are rebuilt when one is read back.
 */
package com.calvevel.services.utils

import android.os.Parcel
import android.os.Parcelable

import com.calvevel.common.model.GeoBounds
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

import java.util.Stack

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class PolyLineSimplifier(polylines: List<LatLng>) : Parcelable {

    val points: List<LatLng> = polylines
    /**
     * levels[i] belongs to points[i]. It is 0 for the first and last points and DEFAULT_LEVEL for
     * points never picked. Picked points get a level from -1 to 14, and a lower level keeps the
     * point at more zooms.
     */
    private val levels: IntArray = computeLevels(polylines)

    /**
     * Flattens a route by appending every feature's latLngList, section by section and feature by
     * feature in order.
     */
    constructor(route: CalvevelMultiPathRoute) : this(
        mutableListOf<LatLng>().apply {
            for (section in route.sections) {
                val overviewList = mutableListOf<LatLng>()
                for (overviewFeature in section.features) {
                    overviewList.addAll(overviewFeature.latLngList)
                }
                addAll(overviewList)
            }
        }
    )

    /**
     * Rebuilds from the list written by writeToParcel, recomputing levels rather than reading
     * them; a null list from the parcel throws through !!.
     */
    constructor(parcel: Parcel) : this(parcel.createTypedArrayList(LatLng.CREATOR)!!)

    /**
     * Points whose level is at or above forZoom are skipped outright, so the line runs straight
     * from the last kept point to the next one; the first point is always the starting end,
     * whatever its level.
     */
    fun getSplitPolyline(geoBounds: GeoBounds, forZoom: Double): List<List<LatLng>> {
        val polylines = mutableListOf<List<LatLng>>()
        if (points.isEmpty()) {
            return polylines
        }
        val intersection = Intersection(geoBounds)
        var previousPoint = points[0]
        // The piece being built; null means the last kept segment was outside the bounds, so the
        // next visible segment starts a new piece.
        var polyline: ArrayList<LatLng>? = null
        for (i in 1 until points.size) {
            val level = levels[i]
            val point = points[i]
            // Example: with forZoom 12.5, levels 0, 3 and 12 pass while 13 and DEFAULT_LEVEL 15 do
            // not; both ends, at level 0, pass for any forZoom above 0.
            if (level < forZoom) {
                val segment = intersection.clip(previousPoint, point)
                if (segment != null) {
                    if (polyline == null) {
                        // The new list joins the result before it is filled, so later additions
                        // appear through the same reference.
                        polyline = ArrayList(1024)
                        polylines.add(polyline)
                        polyline.addAll(segment)
                    } else {
                        for (latLng in segment) {
                            // contains scans the whole piece, so it drops the start point shared
                            // with the previous segment and also any later point equal to an
                            // earlier one.
                            if (!polyline.contains(latLng)) {
                                polyline.add(latLng)
                            }
                        }
                    }
                } else {
                    polyline = null
                }
                // Advances only for kept points, so a skipped point never becomes a segment start.
                previousPoint = point
            }
        }
        return polylines
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(points)
    }

    /**
     * Only points picked as split points get a squared deviation; all others stay 0.0. Each stack
     * entry is a [first, last] index pair. Popping one scans its interior for the point farthest
     * from the chord, and if that squared distance is above TOLERANCE it records the distance and
     * pushes both halves.
     */
    private fun computeDeviations(points: List<LatLng>, splitIndices: IntArray): DoubleArray {
        val deviations = DoubleArray(points.size)
        // Ramer–Douglas–Peucker algorithm iteratively find element with highest deviation and keep this point of the line
        val segments = splitSegments(points, splitIndices)
        val stack = Stack<IntArray>()
        // Two or fewer points have no interior point, so every deviation stays 0.0.
        if (deviations.size > 2) {
            for (segment in segments) {
                stack.push(segment)
            }
            while (!stack.isEmpty()) {
                val segment = stack.pop()
                // Starting at TOLERANCE lets only points strictly above it win; when none does,
                // maxDeviationIndex 0 is never used.
                var maxDeviation = TOLERANCE
                var maxDeviationIndex = 0
                val lastIndex = segment[1]
                val firstIndex = segment[0]
                val firstPoint = points[firstIndex]
                val lastPoint = points[lastIndex]
                for (i in firstIndex + 1 until lastIndex) {
                    val point = points[i]
                    // search for the point with the highest deviation
                    val dev = squaredDistanceToSegment(point, firstPoint, lastPoint)
                    if (dev > maxDeviation) {
                        maxDeviation = dev
                        maxDeviationIndex = i
                    }
                }
                // if deviation > tolerance split in two at the point with the max deviation and iterate
                if (maxDeviation > TOLERANCE) {
                    // Each index lies strictly inside at most one pending range, so it is written
                    // at most once.
                    deviations[maxDeviationIndex] = maxDeviation
                    stack.push(intArrayOf(firstIndex, maxDeviationIndex))
                    stack.push(intArrayOf(maxDeviationIndex, lastIndex))
                }
            }
        }
        return deviations
    }

    /**
     * Compute a zoom level for each point of a polyline
     * from its Ramer–Douglas–Peucker deviation
     */
    private fun computeLevels(points: List<LatLng>, splitIndices: IntArray = intArrayOf()): IntArray {
        // Index 0 and the last index are skipped by the loop below and keep level 0.
        val levels = IntArray(points.size)

        // Ramer–Douglas–Peucker algorithm compute deviation for each point
        val deviations = computeDeviations(points, splitIndices)

        // convert deviation to level; round to int
        for (i in 1 until deviations.size-1) {
            // Points left at 0.0 by computeDeviations get DEFAULT_LEVEL here.
            levels[i] = toLevel(deviations[i])
        }

        return levels
    }

    /**
     * Return the [start, end] index ranges delimited by splitIndices, the last one ending at the last point
     */
    private fun splitSegments(points: List<LatLng>, splitIndices: IntArray): List<IntArray> {
        // With the default empty splitIndices this yields the single range [0, size - 1], and a
        // one-point list yields none.
        val ranges = mutableListOf<IntArray>()
        var previous = 0
        for (splitIndex in splitIndices) {
            // A repeated index or a leading 0 would form an empty range, so it is skipped.
            if (previous != splitIndex) {
                ranges.add(intArrayOf(previous, splitIndex))
            }
            previous = splitIndex
        }
        if (previous != points.size -1) {
            ranges.add(intArrayOf(previous, points.size - 1))
        }
        return ranges
    }

    /**
     * Squared distance between a point and the segment [pointA, pointB]
     */
    private fun squaredDistanceToSegment(point: LatLng, pointA: LatLng, pointB: LatLng): Double {
        var latitudeDifference: Double
        var longitudeDifference: Double
        // A zero-length segment has no direction, so the distance to B is used; this also avoids
        // dividing by zero below.
        if (pointA.latitude == pointB.latitude && pointA.longitude == pointB.longitude) {
            latitudeDifference = Math.pow(pointB.latitude - point.latitude, 2.0)
            longitudeDifference = Math.pow(pointB.longitude - point.longitude, 2.0)
        } else {
            val pointALatitudeDifference = point.latitude - pointA.latitude
            val bALatitudeDifference = pointB.latitude - pointA.latitude
            val pointALongitudeDifference = point.longitude - pointA.longitude
            val bALongitudeDifference = pointB.longitude - pointA.longitude
            // Projects the point onto line AB as a fraction of AB, treating longitude and latitude
            // as plane axes. Example: with A (0,0), B (0,2) and the point at (1,1), the fraction
            // is (0 + 2) / 4 = 0.5 and the result is 1.0.
            val segmentPercentage = (pointALatitudeDifference * bALatitudeDifference + pointALongitudeDifference * bALongitudeDifference) / (Math.pow(bALatitudeDifference, 2.0) + Math.pow(bALongitudeDifference, 2.0))
            // Below 0 the nearest spot is A, at or above 1 it is B, and between them it is the
            // foot of the perpendicular.
            if (segmentPercentage <= 0) {
                latitudeDifference = Math.pow(point.latitude - pointA.latitude, 2.0)
                longitudeDifference = Math.pow(point.longitude - pointA.longitude, 2.0)
            } else if (segmentPercentage >= 1) {
                latitudeDifference = Math.pow(pointB.latitude - point.latitude, 2.0)
                longitudeDifference = Math.pow(pointB.longitude - point.longitude, 2.0)
            } else {
                latitudeDifference = Math.pow(pointALatitudeDifference - segmentPercentage * bALatitudeDifference, 2.0)
                longitudeDifference = Math.pow(pointALongitudeDifference - segmentPercentage * bALongitudeDifference, 2.0)
            }
        }
        return latitudeDifference + longitudeDifference
    }

    /**
     * Round level based on tolerances
     */
    private fun toLevel(deviation: Double): Int {
        val level: Int
        if (deviation > TOLERANCE) {
            // LEVEL_TOLERANCES falls from TOLERANCE * 2^16 at index 0 to TOLERANCE at index 16,
            // and i stops at the first entry not above the deviation. Example: 3 * TOLERANCE
            // passes 4 * TOLERANCE at i = 14, stops at 2 * TOLERANCE at i = 15 and gives 13. The
            // loop ends by index 16 because deviation exceeds TOLERANCE.
            var i = 1
            while (deviation < LEVEL_TOLERANCES[i]) {
                ++i
            }
            level = i - 2
        } else {
            level = DEFAULT_LEVEL
        }
        return level
    }

    /**
     * Intersection between a line defined by two points and a rectangle
     * (Cohen–Sutherland line clipping)
     */
    class Intersection(mapBounds: GeoBounds) {
        /**
         * Longitude serves as x and latitude as y; the bounds are copied once, and each clip call
         * is independent.
         */
        private val minLatitude: Double
        private val minLongitude: Double
        private val maxLatitude: Double
        private val maxLongitude: Double

        init {
            this.minLatitude = mapBounds.minLatitude
            this.minLongitude = mapBounds.minLongitude
            this.maxLatitude = mapBounds.maxLatitude
            this.maxLongitude = mapBounds.maxLongitude
        }

        /**
         * Returns null when the segment lies wholly outside the bounds, otherwise a two-element
         * array.
         */
        fun clip(previousPoint: LatLng, currentPoint: LatLng): Array<LatLng>? {
            return clipSegment(previousPoint.longitude, previousPoint.latitude, currentPoint.longitude, currentPoint.latitude)
        }

        /**
         * A point left of and above the box gets LEFT or TOP = 9; a point on an edge counts as
         * inside.
         */
        private fun computeOutCode(longitude: Double, latitude: Double): Int {
            var side = INSIDE
            when {
                longitude < minLongitude -> side = side or LEFT
                longitude > maxLongitude -> side = side or RIGHT
            }
            when {
                latitude < minLatitude -> side = side or BOTTOM
                latitude > maxLatitude -> side = side or TOP
            }
            return side
        }

        private fun clipSegment(ax: Double, ay: Double, bx: Double, by: Double): Array<LatLng>? {
            var axClip = ax
            var ayClip = ay
            var bxClip = bx
            var byClip = by
            var outCode1 = computeOutCode(axClip, ayClip)
            var outCode2 = computeOutCode(bxClip, byClip)
            // Each pass moves one outside end onto the edge line named by its first flag in TOP,
            // BOTTOM, RIGHT, LEFT order and recomputes that end's code, until both codes are 0 or
            // share a flag.
            while (true) {
                when {
                    // The array is built from the input ax, ay, bx, by, not the clipped values, so
                    // a visible segment comes back with its own endpoints.
                    outCode1 or outCode2 == 0 -> return arrayOf(LatLng(ay, ax), LatLng(by, bx))// both point inside rectangle
                    // A shared flag puts both ends beyond the same edge, so nothing is visible.
                    outCode1 and outCode2 != 0 -> return null
                    else -> {
                        var x: Double
                        var y: Double
                        val outCode = if (outCode1 != 0) outCode1 else outCode2
                        when {
                            outCode and TOP == TOP -> {
                                y = maxLatitude
                                // The other end is not above maxLatitude here, or the codes would
                                // share TOP, so the divisor is not zero.
                                x = axClip + (bxClip - axClip) * (y - ayClip) / (byClip - ayClip)
                            }
                            outCode and BOTTOM == BOTTOM -> {
                                y = minLatitude
                                x = axClip + (bxClip - axClip) * (y - ayClip) / (byClip - ayClip)
                            }
                            outCode and RIGHT == RIGHT -> {
                                x = maxLongitude
                                y = ayClip + (byClip - ayClip) * (x - axClip) / (bxClip - axClip)
                            }
                            outCode and LEFT == LEFT -> {
                                x = minLongitude
                                y = ayClip + (byClip - ayClip) * (x - axClip) / (bxClip - axClip)
                            }
                            else -> {
                                x = 0.0
                                y = 0.0
                            }
                        }
                        // outCode came from outCode1 whenever that was nonzero, so this updates
                        // the end that was moved.
                        if (outCode == outCode1) {
                            axClip = x
                            ayClip = y
                            outCode1 = computeOutCode(axClip, ayClip)
                        } else {
                            bxClip = x
                            byClip = y
                            outCode2 = computeOutCode(bxClip, byClip)
                        }
                    }
                }
            }
        }

        @Retention(AnnotationRetention.SOURCE)
        annotation class OutCodeFlags

        companion object {
            const val INSIDE = 0 // 0000
            const val LEFT = 1   // 0001
            const val RIGHT = 2  // 0010
            const val BOTTOM = 4 // 0100
            const val TOP = 8    // 1000
        }
    }

    /**
     * 0 marks the parcel as holding no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Threshold for squared deviations in squared coordinate units, used both to pick split
         * points and as the smallest level tolerance.
         */
        private const val TOLERANCE = 1.0000000000000002E-10
        private const val LEVEL_COUNT = 17
        /**
         * Given to interior points that were never picked, above the 14 that toLevel can reach.
         */
        private const val DEFAULT_LEVEL = 15
        private val LEVEL_TOLERANCES: DoubleArray
        @JvmField
        val CREATOR: Parcelable.Creator<PolyLineSimplifier> = object : Parcelable.Creator<PolyLineSimplifier> {
            override fun createFromParcel(source: Parcel): PolyLineSimplifier {
                return PolyLineSimplifier(source)
            }

            override fun newArray(size: Int): Array<PolyLineSimplifier?> {
                return arrayOfNulls(size)
            }
        }

        init {
            LEVEL_TOLERANCES = DoubleArray(LEVEL_COUNT)
            for (i in 0 until LEVEL_COUNT) {
                // Example: index 16 gives TOLERANCE, index 15 twice that, and index 0 TOLERANCE *
                // 65536.
                LEVEL_TOLERANCES[i] = TOLERANCE * Math.pow(2.0, (LEVEL_COUNT - i - 1).toDouble())
            }
        }
    }

}
