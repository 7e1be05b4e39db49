/*
 * Holds the coordinate limits that seed GeoBounds and clamp LatLng, several fixed points, the
 * earth radius that LatLng.getDistanceTo multiplies by, and one preset box.
 */
package com.calvevel.common.model

import kotlin.jvm.JvmField

object GeoConstants {

    const val MAX_LATITUDE = 90.0

    const val MIN_LATITUDE = -90.0

    const val MAX_LONGITUDE = 180.0

    const val MIN_LONGITUDE = -180.0

    val PARIS = LatLng(48.850, 2.350)

    val LYON = LatLng(45.776568, 4.863858)

    val LILLE = LatLng(50.640266, 3.06210)

    val MARSEILLE = LatLng(43.2948, 5.370799)

    val BORDEAUX = LatLng(44.818320, -0.563388)

    val BREST = LatLng(48.379461, -4.474521)

    val STRASBOURG = LatLng(48.568831, 7.764249)

    val POITIERS = LatLng(46.578744, 0.338475)

    const val RADIUS_EARTH_METERS = 6378140

    /**
     * Built from two corners, so the box spans from (43.057105, -5.922848) in the south-west to
     * (49.873012, 9.767045) in the north-east.
     */
    @JvmField
    val FRANCE: GeoBounds = GeoBounds.Builder()
        .addPoint(43.057105, -5.922848)
        .addPoint(49.873012, 9.767045)
        .build()
}
