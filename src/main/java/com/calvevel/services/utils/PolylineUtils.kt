package com.calvevel.services.utils

import kotlin.math.pow
import kotlin.math.roundToLong

object PolylineUtils {
    /**
     * Encode a path of [longitude, latitude] points into a polyline string
     */
    fun encode(path: List<DoubleArray>, precision: Int): String {
        val encoded = StringBuilder()
        val multiplier = 10.0.pow(precision)
        var previousLongitude: Long = 0
        var previousLatitude: Long = 0
        for (point in path) {
            val longitude = (point[0] * multiplier).roundToLong()
            val latitude = (point[1] * multiplier).roundToLong()
            appendEncodedValue(latitude - previousLatitude, encoded)
            appendEncodedValue(longitude - previousLongitude, encoded)
            previousLatitude = latitude
            previousLongitude = longitude
        }
        return encoded.toString()
    }

    private fun appendEncodedValue(value: Long, destination: StringBuilder) {
        // Keep the sign in the lowest bit
        var i = value shl 1
        if (value < 0) i = i.inv()
        // Emit 5-bit chunks, flagging every chunk but the last one with 0x20
        while (i >= 32) {
            destination.append(
                    Character.toChars((0x20 or (0x1fL and i).toInt()) + 63)
            )
            i = i shr 5
        }
        destination.append(
                Character.toChars((i + 63).toInt())
        )
    }
}
