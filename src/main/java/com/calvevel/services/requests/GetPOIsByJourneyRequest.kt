/*
 * Builds a POST request that sends a route as JSON point arrays and turns the response into a
 * LocationStore. Params holds the inputs and produces the URL, body and cache key. The body comes
 * from a lazily created simplifier that splits the polyline for the current bounds and zoom. While
 * parsing, each location's coordinates are passed to Params.include, which accepts every point
 * when the bounding box is extended and otherwise only points inside geoBounds.
 */
package com.calvevel.services.requests

import com.calvevel.common.model.GeoBounds
import com.calvevel.common.model.LatLng
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.services.utils.PolyLineSimplifier
import com.calvevel.services.utils.SpdTagId
import com.calvevel.services.utils.UrlBuilder
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.store.LocationStore
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody

class GetPOIsByJourneyRequest(private val params: Params) : CalvevelRequestJson<LocationStore>() {
    override fun getRequest(): Request =
        Request.Builder()
                .url(params.urlWithParams)
                .post(params.body)
                .build()

    @Throws(Exception::class)
    override fun parseJson(json: String, responseCode: Int): LocationStore {
        return LocationStore.buildLocationStore(
                json,
                object : LocationStore.BoundingBoxFilter {
                    override fun filterLocation(lat: Double, lng: Double): Boolean {
                        return params.include(lat, lng)
                    }
                })
    }

    data class Params(private val currentZoom: Double,
                      private val geoBounds: GeoBounds,
                      private val polyline: List<LatLng>,
                      private val id: String,
                      private val isApplication: Boolean,
                      private val isExtendsBoundingBox: Boolean) {
        /**
         * The polyline adds only its list hashCode to the key, not its points; the other inputs
         * are written out as strings.
         */
        val cacheKey = "$currentZoom,$geoBounds,${polyline.hashCode()},$id,$isApplication,$isExtendsBoundingBox"
        /**
         * Created on the first body read and then reused by later reads on the same Params
         * instance.
         */
        private val polylineSimplifier: PolyLineSimplifier by lazy { PolyLineSimplifier(polyline) }

        /**
         * Flattens the route with convertToPolyline before delegating, so both constructors store
         * a plain point list.
         */
        constructor(currentZoom: Double, geoBounds: GeoBounds, route: CalvevelMultiPathRoute, id: String,
                    isApplication: Boolean, isExtendsBoundingBox: Boolean)
            : this(currentZoom, geoBounds, convertToPolyline(route), id, isApplication,
                isExtendsBoundingBox)

        // JSON array of the split polyline parts, each part being an array of points
        internal val body: RequestBody
            get() {
                val polylineSplitList = polylineSimplifier.getSplitPolyline(geoBounds, currentZoom)
                // Each separator starts empty and becomes a comma after the first item, so no
                // comma comes before the first entry; two parts [a,b] and [c] give "[[a,b],[c]]",
                // with each point written into the same builder.
                val jsonArrayBuilder = StringBuilder(JSON_ARRAY_START)
                var insertArrayStartSeparator = EMPTY_STRING
                polylineSplitList.forEach { polyline ->
                    jsonArrayBuilder.append(insertArrayStartSeparator)
                    jsonArrayBuilder.append(JSON_ARRAY_START)
                    var insertLatLngSeparator = EMPTY_STRING
                    polyline.forEach { latLng ->
                        jsonArrayBuilder.append(insertLatLngSeparator)
                        latLng.toLngLatJsonArray(jsonArrayBuilder)
                        insertLatLngSeparator = JSON_SEPARATOR
                    }
                    jsonArrayBuilder.append(JSON_ARRAY_END)
                    insertArrayStartSeparator = JSON_SEPARATOR
                }
                // With no parts the partly built "[" is dropped and "[[]]" is sent, meaning one
                // empty part rather than an empty outer array.
                return if (polylineSplitList.isNotEmpty()) {
                    RequestBody.create(JSON_MEDIA_TYPE, jsonArrayBuilder.append(JSON_ARRAY_END).toString())
                } else {
                    RequestBody.create(JSON_MEDIA_TYPE, EMPTY_JSON_ARRAY)
                }
            }

        internal val urlWithParams: String
            get() {
                // The tag and the parameter name for id ("application" or "rubric") both follow
                // isApplication.
                val tag = if (isApplication) SpdTagId.SPD_RESPONSE_APPLICATION else SpdTagId.SPD_RESPONSE_CATEGORY
                return UrlBuilder(PlatformConfig.urlPoisByJourney)
                        .appendQueryParameter("maxPoi", MAX_POI_COUNT)
                        .appendQueryParameter(if (isApplication) "application" else "rubric", id)
                        .appendQueryParameter("tagId", tag.name)
                        .toString()
            }

        // Locations outside the bounds are kept only when the bounding box is extended
        internal fun include(lat: Double, lng: Double): Boolean {
            return isExtendsBoundingBox || geoBounds.contains(lat, lng)
        }
    }

    companion object {
        /**
         * CHARSET_NAME is declared below, but as a const val it is a compile-time constant, so
         * this works; toMediaTypeOrNull returns null only for an unparsable string.
         */
        private val JSON_MEDIA_TYPE = ("application/json;charset=" + CHARSET_NAME).toMediaTypeOrNull()
        private const val MAX_POI_COUNT = 30
        private const val CHARSET_NAME = "UTF-8"
        private const val JSON_ARRAY_START = "["
        private const val JSON_ARRAY_END = "]"
        private const val JSON_SEPARATOR = ","
        private const val EMPTY_STRING = ""
        private const val EMPTY_JSON_ARRAY = "[[]]"

        @JvmStatic
        fun convertToPolyline(route: CalvevelMultiPathRoute): List<LatLng> {
            // Concatenates every feature's points in section order, then feature order; sections
            // [[p1,p2],[p3]] and [[p4]] give [p1,p2,p3,p4], and a route with no sections gives an
            // empty list.
            return route.sections.map { section ->
                section.features.flatMap { feature ->
                    val result = ArrayList<LatLng>()
                    result.addAll(feature.latLngList)
                    result
                }
            }.flatMap { polyline ->
                val result = ArrayList<LatLng>()
                result.addAll(polyline)
                result
            }
        }
    }
}
