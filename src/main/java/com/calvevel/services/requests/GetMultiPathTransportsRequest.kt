/*
 * Builds a GET request for a public-transport itinerary from departure to arrival, with an
 * optional stop, and wraps the JSON reply in a MultiPathTransportsStore. Params carries the inputs
 * and is both Parcelable and Serializable, so it can be passed between Android components.
 * getRequest takes its URL from Params.getUrlWithParams and tags the request with the same Params,
 * so code holding the request can read the inputs back. parseJson logs the body, then builds the
 * store through MultiPathTransports.
 */
package com.calvevel.services.requests

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.common.model.LatLng
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.services.utils.UrlBuilder
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathTransports
import com.calvevel.webservices.resource.store.MultiPathTransportsStore
import com.calvevel.webservices.resource.utils.CoordinatesUtils
import java.io.Serializable
import kotlin.ReplaceWith
import kotlin.jvm.JvmField
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

/**
 * Retrieve the response to an itinerary of type public transportation
 */
class GetMultiPathTransportsRequest(private val params: Params) : CalvevelRequestJson<MultiPathTransportsStore>() {
    /**
     * Parameters for [GetMultiPathTransportsRequest]
     */
    data class Params(
        val departure: LatLng,
        val arrival: LatLng,
        val step: LatLng?,
        private val departureIsMyPosition: Boolean,
        val prefTransportMode: String?,
        val skippedProviders: List<String> = listOf()
    ) : Parcelable, Serializable {

        /**
         * This constructor drops prefTransportLongMode, sends the short mode as prefTransportMode
         * and leaves skippedProviders empty.
         */
        @Deprecated("Deprecated constructor, will be removed in july 2019 ©", ReplaceWith("Params(departure, arrival, step, departureIsMyPosition, prefTransportMode)", "com.calvevel.services.requests.GetMultiPathTransportsRequest.Params"))
        constructor(departure: LatLng, arrival: LatLng, step: LatLng?, departureIsMyPosition: Boolean, prefTransportShortMode: String?, prefTransportLongMode: String?) :
            this(departure, arrival, step, departureIsMyPosition, prefTransportShortMode)

        /**
         * Reads fields in exactly the order writeToParcel writes them. The !! makes a parcel with
         * no departure or arrival throw, while step may stay null, and any nonzero byte reads as
         * true.
         */
        private constructor(parcel: Parcel) : this(
            parcel.readParcelable<LatLng>(LatLng::class.java.classLoader)!!,
            parcel.readParcelable<LatLng>(LatLng::class.java.classLoader)!!,
            parcel.readParcelable(LatLng::class.java.classLoader),
            parcel.readByte() != 0.toByte(),
            parcel.readString(),
            ArrayList()
        ) {
            // The list is created empty above and filled from the parcel here
            parcel.readStringList(skippedProviders)
        }

        /**
         * skipped_providers is added only when the list is not empty, with entries joined by
         * commas, so ["a","b"] is sent as "a,b".
         */
        internal fun getUrlWithParams(): String =
            UrlBuilder(PlatformConfig.getUrlMultiPathTransports())
                .appendQueryParameter("from", CoordinatesUtils.getCoordinatesForMultiPathRequests(departure))
                .appendQueryParameter("stop", CoordinatesUtils.getCoordinatesForMultiPathRequests(step))
                .appendQueryParameter("to", CoordinatesUtils.getCoordinatesForMultiPathRequests(arrival))
                .appendQueryParameter("my_location", departureIsMyPosition.toString())
                .appendQueryParameter("preferred_tm", prefTransportMode).run {
                    if (skippedProviders.isNotEmpty()) {
                        appendQueryParameter("skipped_providers", skippedProviders.joinToString(","))
                    } else {
                        this
                    }
                }
                .toString()

        /**
         * The write order must match the reading order in the parcel constructor; changing one
         * side alone shifts every later field.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(departure, flags)
            dest.writeParcelable(arrival, flags)
            dest.writeParcelable(step, flags)
            // The Boolean is stored as the byte 1 or 0.
            dest.writeByte(if (departureIsMyPosition) 1 else 0)
            dest.writeString(prefTransportMode)
            dest.writeStringList(skippedProviders)
        }

        /**
         * Returns 0 because Params holds no file descriptors.
         */
        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Params> = object : Parcelable.Creator<Params> {
                override fun createFromParcel(source: Parcel): Params = Params(source)

                override fun newArray(size: Int): Array<Params?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Tagging with params lets later code get the itinerary inputs back from the request or its
     * response.
     */
    override fun getRequest(): Request {
        return Request.Builder()
            .url(params.getUrlWithParams())
            .tag(params)
            .build()
    }

    /**
     * Parse a Json document to return a [MultiPathTransportsStore]
     *
     * @param json Json representation of a multi-path transport response
     * @param responseCode the response code
     * @return A [MultiPathTransportsStore] parsed from the Json
     */
    @Throws(JSONException::class)
    override fun parseJson(json: String, responseCode: Int): MultiPathTransportsStore {
        // Logs the whole response body at debug level.
        Logger.d("Received the response : $json")
        // JSONObject throws JSONException on a malformed body, which is what the @Throws
        // annotation declares.
        return MultiPathTransportsStore(MultiPathTransports(JSONObject(json)))
    }
}
