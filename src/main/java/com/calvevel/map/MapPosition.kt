/*
 * A Builder holds an optional target, zoom, bearing and tilt, along with padding and insets, and
 * build turns them into a camera update. Unset camera values keep whatever the map shows when the
 * update is applied. Unset padding sides are read from a PaddingGetter when build is called. The
 * builder can also tell whether the camera already matches it or targets the user's position.
 */
package com.calvevel.map

import com.calvevel.common.model.LatLng
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdate

/**
 * A camera move: what a [Builder] sets changes, the rest of the camera stays as it is.
 */
class MapPosition private constructor() {

    /** The map's current padding, used for the sides a builder leaves unset. */
    interface PaddingGetter {
        fun getPaddingLeft(): Int
        fun getPaddingTop(): Int
        fun getPaddingRight(): Int
        fun getPaddingBottom(): Int
    }

    class Builder {
        var target: LatLng? = null
        var zoom: Double? = null
        var bearing: Double? = null
        var tilt: Double? = null
        /**
         * Not read by build or by any other method of the builder.
         */
        var duration: Int = 600
        var paddingLeft: Int? = null
        var paddingTop: Int? = null
        var paddingRight: Int? = null
        var paddingBottom: Int? = null
        /**
         * Insets are kept in the order left, top, right, bottom, and stay zero until an inset call
         * sets them.
         */
        private val insets = IntArray(4)

        fun center(latLng: LatLng?) = apply { target = latLng }

        fun zoom(zoom: Double) = apply { this.zoom = zoom }

        /** Extra room kept on every side for the camera, beyond the padding. */
        fun inset(inset: Int) = inset(inset, inset, inset, inset)

        fun inset(left: Int, top: Int, right: Int, bottom: Int) = apply {
            insets[0] = left
            insets[1] = top
            insets[2] = right
            insets[3] = bottom
        }

        fun build(paddingGetter: PaddingGetter): CameraUpdate {
            // Padding is worked out now, not when the update runs: with paddingLeft unset, a
            // getter left padding of 20 and an inset of 16, the left side is 36.
            val padding = doubleArrayOf(
                (paddingLeft ?: paddingGetter.getPaddingLeft()) + insets[0].toDouble(),
                (paddingTop ?: paddingGetter.getPaddingTop()) + insets[1].toDouble(),
                (paddingRight ?: paddingGetter.getPaddingRight()) + insets[2].toDouble(),
                (paddingBottom ?: paddingGetter.getPaddingBottom()) + insets[3].toDouble()
            )
            return CameraUpdate { map ->
                val builder = CameraPosition.Builder(map.cameraPosition).padding(padding)
                target?.let { builder.target(LatLngUtils.toNativeLatLng(it)) }
                zoom?.let { builder.zoom(it) }
                bearing?.let { builder.bearing(it) }
                tilt?.let { builder.tilt(it) }
                builder.build()
            }
        }

        /** True when each value that this builder sets already holds on the camera. */
        fun isAlreadyThere(center: LatLng?, zoom: Double, bearing: Double, tilt: Double): Boolean {
            // The target is compared only approximately, using the zoom passed in, while zoom,
            // bearing and tilt must match exactly.
            return (target == null || target!!.isApproximatelyEqual(center, zoom))
                    && (this.zoom == null || this.zoom == zoom)
                    && (this.bearing == null || this.bearing == bearing)
                    && (this.tilt == null || this.tilt == tilt)
        }

        fun isMyPosition(myLatLng: LatLng?): Boolean {
            return myLatLng != null && target?.isStrictlyEqual(myLatLng) == true
        }
    }

    companion object {
        /**
         * Padding set here overrides the getter on every side, and insets still add to it.
         */
        fun fromPadding(left: Int, top: Int, right: Int, bottom: Int) = Builder().apply {
            paddingLeft = left
            paddingTop = top
            paddingRight = right
            paddingBottom = bottom
        }
    }
}
