/*
 * Common contract for parsed deep links: each one exposes an integer type taken from the constants
 * below, and the Type annotation restricts values to those constants.
 */
package com.calvevel.app.deeplink.model

import androidx.annotation.IntDef

interface DeepLink {

    @Type
    val type: Int

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(FROM_HASH, FROM_NESSIE_HASH, USER_ACCOUNT, GPS, APP, PLAN, ACTIVITE, POI, ITINERARY, INFO_TRAFIC, FAVORITE, GOOGLE_GEO, GOOGLE_NAVIGATION, WEB_VIEW)
    annotation class Type

    companion object {
        const val FROM_HASH = 0
        const val USER_ACCOUNT = 1
        const val GPS = 2
        const val APP = 3
        const val PLAN = 4
        const val ACTIVITE = 5
        const val POI = 6
        const val ITINERARY = 7
        const val INFO_TRAFIC = 8
        const val FAVORITE = 9
        const val GOOGLE_GEO = 10
        const val GOOGLE_NAVIGATION = 11
        /**
         * Numbered 12 although it is listed second in the IntDef; the codes run from 0 to 13 with
         * no duplicates.
         */
        const val FROM_NESSIE_HASH = 12

        const val WEB_VIEW = 13
    }
}
