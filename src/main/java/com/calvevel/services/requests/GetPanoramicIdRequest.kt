package com.calvevel.services.requests

import android.location.Location
import com.calvevel.common.model.LatLng
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelPanoId
import okhttp3.Request

class GetPanoramicIdRequest(private val params: Params) : CalvevelRequestJson<CalvevelPanoId>() {

    override fun getRequest(): Request =
        Request.Builder()
                .url(params.urlWithParams)
                .build()

    @Throws(Exception::class)
    override fun parseJson(json: String, responseCode: Int): CalvevelPanoId {
        Logger.d("Response body : $json")
        val id = calvevelObjectMapper().readValue(json, CalvevelPanoId::class.java)
        // Only Params built from a CalvevelLocation carry one, so only that constructor's location
        // receives the panoramic id. For the other constructors this does nothing.
        params.calvevelLocation?.panoId = id.panoramicId

        return id
    }

    data class Params(
            private val pointToLookAtLatitude: Double,
            private val pointToLookAtLongitude: Double) {

        /**
         * The key is built from the coordinates only; the attached calvevelLocation is not part of
         * it.
         */
        val cacheKey: String
            get() = "$pointToLookAtLatitude;$pointToLookAtLongitude"

        /**
         * Both coordinates appear twice and are written with Double.toString, so 48.0 renders as
         * "48.0".
         */
        internal val urlWithParams: String
            get() = (PlatformConfig.urlPanoramicPreview + "/" + pointToLookAtLatitude + "," + pointToLookAtLongitude + ",100" +
                    "/tiles/geodetic/" + pointToLookAtLatitude + "," + pointToLookAtLongitude + ".json")

        internal var calvevelLocation: CalvevelLocation? = null

        constructor(coordinates: LatLng): this(coordinates.latitude, coordinates.longitude)
        constructor(calvevelLocation: CalvevelLocation): this(calvevelLocation.coordinate) {
            this.calvevelLocation = calvevelLocation
        }
        constructor(location: Location): this(location.latitude, location.longitude)
    }

}
