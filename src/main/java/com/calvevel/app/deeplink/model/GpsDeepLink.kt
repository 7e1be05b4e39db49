/*
 * Parses a /gps/<transport>/<coordinates> path into a transport name, an arrival address and a
 * list of waypoints. The init block reads the path and hands the semicolon-separated coordinates
 * to parseWaypoints. The last point it parses becomes the arrival location. Companion helpers
 * split a raw query string into GPSQueryParam pairs and look up route_type and qid, taking the
 * first match.
 */
package com.calvevel.app.deeplink.model

import com.calvevel.common.model.LatLng
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.model.dao.GPSQueryParam
import java.net.URLDecoder
import java.util.regex.Pattern

class GpsDeepLink(link: String, var query: String?, val xtor: String?) : DeepLink {
    val transport: String
    val arrival: AddressDeepLink
    /**
     * It is declared above init so that it already exists when the init block fills it; entries
     * are stored longitude first.
     */
    val waypoints = mutableListOf<String>()

    init {
        val matcher = GPS_PATTERN.matcher(link)

        val transport: String
        val arrivalCoordinates: String?
        var arrivalLocation: LatLng? = null
        // With no match, transport becomes "" and the arrival has neither text nor location.
        if (matcher.find() && matcher.groupCount() >= 2) {
            transport = matcher.group(1)
            arrivalCoordinates = matcher.group(2)
            if (arrivalCoordinates != null) {
                val coordinatesMatcher = COORDINATES_PATTERN.matcher(arrivalCoordinates)
                // Only the start of the text is checked. For "48.8,2.3;45.7,4.8", waypoints
                // becomes ["2.3,48.8", "4.8,45.7"] and the arrival location is (45.7, 4.8); if no
                // entry parses, the list is empty and the location is null.
                if (coordinatesMatcher.find() && coordinatesMatcher.groupCount() > 0) {
                    try {
                        arrivalLocation = parseWaypoints(
                            arrivalCoordinates.split(";")
                        ).also {
                            waypoints.clear()
                            waypoints.addAll(it.map { l -> "${l.longitude},${l.latitude}" })
                        }.lastOrNull()
                    }
                    catch (e : NumberFormatException) {
                        Logger.e(e)
                    }
                } else {
                    arrivalLocation = null
                }
            }
        } else {
            transport = ""
            arrivalCoordinates = null
        }

        // A missing query is stored as an empty string.
        if (query == null)
            query = ""

        this.transport = transport

        // The raw coordinate text is URL-decoded as UTF-8 and kept as the arrival text.
        this.arrival = AddressDeepLink(arrivalCoordinates?.let { URLDecoder.decode(arrivalCoordinates, "UTF-8") }, arrivalLocation)
    }

    /**
     * Each entry must be exactly one comma-separated pair; other entries, or ones whose numbers
     * fail to parse, are skipped without stopping the rest.
     */
    private fun parseWaypoints(waypoints: List<String>): List<LatLng> {
        val coords = mutableListOf<LatLng>()
        waypoints.forEach { waypoint ->
            try {
                val latlon = waypoint.split(",")
                if (latlon.size == 2) {
                    val latitude = latlon[0].trim().toDouble()
                    val longitude = latlon[1].trim().toDouble()

                    coords.add(LatLng(latitude, longitude))
                }
            }
            catch (e: NumberFormatException) {
                Logger.e(e)
            }
        }
        return coords
    }

    override val type: Int
        get() = DeepLink.GPS

    companion object {

        private val GPS_PATTERN = Pattern.compile("/gps/([^/]+)/([^/?]+)?(?:/$)?")
        private val COORDINATES_PATTERN = Pattern.compile("^(-?\\d+(.\\d*)?)\\,(-?\\d+(.\\d*)?)")
        private const val ROUTE_TYPE_KEY = "route_type"
        private const val QID_KEY = "qid"

        private const val PARAM_SEPARATOR = "&"
        private const val KEY_VALUE_SEPARATOR = "="

        fun getRouteTypeFromQueryParams(queryParams: List<GPSQueryParam>): String? {
            return queryParams.firstOrNull { it.field == ROUTE_TYPE_KEY }?.value
        }

        fun getQidFromQueryParams(queryParams: List<GPSQueryParam>): String? {
            return queryParams.firstOrNull { it.field == QID_KEY }?.value
        }

        internal fun isGpsDeepLink(link: String): Boolean {
            // Unlike init, which searches anywhere in the link, this needs the whole link to
            // match.
            return GPS_PATTERN.matcher(link).matches()
        }

        fun parseQueryParams(queryParams: String): List<GPSQueryParam> {
            val params = ArrayList<GPSQueryParam>()
            if (queryParams.isNotEmpty()) {
                // "route_type=fast&qid=7&flag" gives two params; "flag" and "a=b=c" are dropped
                // because they do not split into exactly two parts.
                val paramList = queryParams.split(PARAM_SEPARATOR).dropLastWhile { it.isEmpty() }
                for (param in paramList) {
                    val paramParts = param.split(KEY_VALUE_SEPARATOR)
                    if (paramParts.size == 2) {
                        params.add(GPSQueryParam(paramParts[0], paramParts[1]))
                    }
                }
            }
            return params
        }
    }

}
