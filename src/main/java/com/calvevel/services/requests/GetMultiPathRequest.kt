/*
 * Builds the HTTP GET request for multi-path routes and turns its JSON reply into a
 * MultiPathRouteStore. Callers fill a mutable Builder, which can also be parcelled or serialized,
 * and call build() to get an immutable Params snapshot. GetMultiPathRequest asks that Params for
 * its query URL and attaches the same Params to the OkHttp Request as its tag. When the reply
 * arrives, parseJson hands the body to the store together with Params.transportMode, so that mode
 * must be set before a response is parsed.
 */
package com.calvevel.services.requests

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.common.model.LatLng
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.services.utils.UrlBuilder
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode
import com.calvevel.webservices.resource.store.MultiPathRouteStore
import com.calvevel.webservices.resource.utils.CoordinatesUtils
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Request

/**
 * Each instance serves one fixed Params. getRequest and parseJson both read from it, so the URL
 * that was sent and the store that is built always agree on the transport mode.
 */
class GetMultiPathRequest(private val params: Params) : CalvevelRequestJson<MultiPathRouteStore>() {
    /**
     * Tagging the request with params lets code that later sees only the Request read back the
     * Params that produced it.
     */
    override fun getRequest(): Request =
        Request.Builder().url(params.getUrlWithParams()).tag(params).build()

    /**
     * transportMode!! throws a NullPointerException when Params was built without a mode, for
     * example through the three-argument Builder constructor with no setTransportMode call. The
     * body is parsed the same way whatever the responseCode.
     */
    override fun parseJson(json: String, responseCode: Int): MultiPathRouteStore = MultiPathRouteStore(params.transportMode!!, json)

    /**
     * As a data class, Params gets equals and hashCode over all twenty-three fields. cacheKey
     * below deliberately uses far fewer of them.
     */
    data class Params(
        private val departure: LatLng,
        private val arrival: LatLng,
        private val step: LatLng?,
        private val departureLabel: String?,
        private val arrivalLabel: String?,
        private val addressWayPoints: String?,
        private val multiPathSessionId: String?,
        val transportMode: CalvevelMultiPathTransportMode?,
        private val dateIsNow: Boolean,
        private val dateIsDeparture: Boolean,
        private val date: Date?,
        private val carType: String?,
        private val carFuelType: String?,
        private val carConsumption: Double,
        private val motorbikeType: String?,
        private val motorbikeFuelType: String?,
        private val motorbikeConsumption: Double,
        private val walkSpeed: String?,
        private val bikeSpeed: String?,
        private val trottinetteSpeed: String?,
        private val isSummary: Boolean,
        private val withTraffic: Boolean,
        private val debugAddFeatures: List<String>
    ) {
        companion object {
            /**
             * SimpleDateFormat pattern: four-digit year, two-digit month and day, a literal T,
             * then 24-hour hour and minutes, giving a 13-character value.
             */
            private const val DATE_PATTERN = "yyyyMMdd'T'HHmm"
        }

        // Only departure, arrival and transportMode feed the key. Two Params that differ only in
        // date, vehicle or speeds therefore share a key. A null mode contributes the text "null",
        // and the String hash is reduced to an Int, so distinct trips can collide.
        val cacheKey: String
            get() = (departure.toString() + "|" + arrival + "|" + transportMode).hashCode().toString()

        internal fun getUrlWithParams(): String {
            // The chained parameters are appended on every call, including the consumption doubles
            // when they are still 0.0 and isSummary when false. debugAddFeatures is deduplicated
            // in its original order before joining, so ["a","b","a"] becomes "a,b".
            val builder = UrlBuilder(PlatformConfig.getUrlMultiPathRoutes())
                .appendQueryParameter("from", CoordinatesUtils.getCoordinatesForMultiPathRequests(departure))
                .appendQueryParameter("to", CoordinatesUtils.getCoordinatesForMultiPathRequests(arrival))
                .appendQueryParameter("address_from", departureLabel)
                .appendQueryParameter("address_to", arrivalLabel)
                .appendQueryParameter("address_waypoints", addressWayPoints)
                .appendQueryParameter("stop", CoordinatesUtils.getCoordinatesForMultiPathRequests(step))
                .appendQueryParameter("qid", multiPathSessionId)
                .appendQueryParameter("vehicle", carType)
                .appendQueryParameter("fuel", carFuelType)
                .appendQueryParameter("car_consumption", carConsumption)
                .appendQueryParameter("summary", isSummary)
                .appendQueryParameter("motorbike_vehicle", motorbikeType)
                .appendQueryParameter("motorbike_fuel", motorbikeFuelType)
                .appendQueryParameter("motorbike_consumption", motorbikeConsumption)
                .appendQueryParameter("walk_speed", walkSpeed)
                .appendQueryParameter("bike_speed", bikeSpeed)
                .appendQueryParameter("trottinette_speed", trottinetteSpeed)
                .appendQueryParameter("debug_add_features", debugAddFeatures.distinct().joinToString(","))

            // providers and is_recommended come from the mode and are sent only when a mode is
            // set. A request without a mode can still be sent, but its response cannot be parsed.
            transportMode?.let {
                builder.appendQueryParameter("providers", it.code)
                    .appendQueryParameter("is_recommended", it.recommended)
            }
            // A date is sent only when dateIsNow is false and a date exists. dateIsNow therefore
            // overrides any date that was set. The departure flag travels only alongside datetime.
            // A new formatter is created on each call because SimpleDateFormat is not thread-safe;
            // it uses the device's default time zone.
            if (!dateIsNow && date != null) {
                builder.appendQueryParameter("datetime", SimpleDateFormat(DATE_PATTERN, Locale.FRANCE).format(date))
                    .appendQueryParameter("departure", dateIsDeparture)
            }
            // Traffic is on by default, so the parameter appears only when the caller turns
            // traffic off.
            if (!withTraffic) builder.appendQueryParameter("force_disable_traffic", true)

            return builder.toString()
        }

        // The three constructor arguments form the trip's fixed endpoints; everything else is set
        // through the chainable setters. @JvmOverloads gives Java callers a two-argument form
        // where step is null.
        data class Builder @JvmOverloads constructor(
            private val departure: LatLng,
            private val arrival: LatLng,
            private val step: LatLng? = null
        ) : Parcelable, Serializable {
            private var departureLabel: String? = null
            private var arrivalLabel: String? = null
            private var addressWayPoint: String? = null
            private var multiPathSessionId: String? = null
            private var transportMode: CalvevelMultiPathTransportMode? = null
            /**
             * With both date flags false, no date set and dateIsNow false, no datetime is sent at
             * all.
             */
            private var dateIsNow: Boolean = false
            private var dateIsDeparture: Boolean = false
            private var date: Date? = null
            private var carType: String? = null
            private var carFuelType: String? = null
            /**
             * Zero is a real value here, since getUrlWithParams sends car_consumption=0.0
             * unconditionally. The same applies to motorbikeConsumption.
             */
            private var carConsumption: Double = 0.toDouble()
            private var motorbikeType: String? = null
            private var motorbikeFuelType: String? = null
            private var motorbikeConsumption: Double = 0.toDouble()
            private var walkSpeed: String? = null
            private var bikeSpeed: String? = null
            private var trottinetteSpeed: String? = null
            private var isSummary: Boolean = false
            /**
             * Defaults to true, which matches the URL omitting force_disable_traffic unless
             * setWithTraffic(false) is called.
             */
            private var withTraffic: Boolean = true
            /**
             * Mutable and owned by the Builder. build() copies it with toList(), so features added
             * after build() do not leak into an existing Params.
             */
            private var debugAddFeatures: MutableList<String> = mutableListOf()
            private var personalBikeFiltered: Boolean = false
            private var personalMotorbikeFiltered: Boolean = false
            private var personalTrottinetteFiltered: Boolean = false

            /**
             * Convenience form without a step, with the mode fixed from the start.
             */
            constructor(departure: LatLng, arrival: LatLng, transportMode: CalvevelMultiPathTransportMode) : this(departure, arrival) {
                this.transportMode = transportMode
            }

            /**
             * Reuses departure, arrival and step from a transports request so both requests
             * describe the same trip. The mode stays null unless it is passed here or set later.
             */
            @JvmOverloads
            constructor(transportParams: GetMultiPathTransportsRequest.Params, transportMode: CalvevelMultiPathTransportMode? = null) : this(transportParams.departure, transportParams.arrival, transportParams.step) {
                this.transportMode = transportMode
            }

            fun setDepartureLabel(departureLabel: String?): Builder {
                this.departureLabel = departureLabel
                return this
            }

            fun setArrivalLabel(arrivalLabel: String?): Builder {
                this.arrivalLabel = arrivalLabel
                return this
            }

            fun setAddressWayPoint(addressWayPoints: String?): Builder {
                this.addressWayPoint = addressWayPoints
                return this
            }

            fun setMultiPathSessionId(multiPathSessionId: String?): Builder {
                this.multiPathSessionId = multiPathSessionId
                return this
            }

            /**
             * Unlike the constructors, this setter takes a non-null mode, so once set it cannot be
             * cleared back to null.
             */
            fun setTransportMode(transportMode: CalvevelMultiPathTransportMode): Builder {
                this.transportMode = transportMode
                return this
            }

            /**
             * When true, getUrlWithParams ignores date and dateIsDeparture entirely.
             */
            fun setDateIsNow(dateIsNow: Boolean): Builder {
                this.dateIsNow = dateIsNow
                return this
            }

            fun setDateIsDeparture(dateIsDeparture: Boolean): Builder {
                this.dateIsDeparture = dateIsDeparture
                return this
            }

            fun setDate(date: Date?): Builder {
                this.date = date
                return this
            }

            fun setCarType(carType: String?): Builder {
                this.carType = carType
                return this
            }

            fun setCarFuelType(carFuelType: String?): Builder {
                this.carFuelType = carFuelType
                return this
            }

            fun setCarConsumption(carConsumption: Double): Builder {
                this.carConsumption = carConsumption
                return this
            }

            fun setMotorbikeType(motorbikeType: String?): Builder {
                this.motorbikeType = motorbikeType
                return this
            }

            fun setMotorbikeFuelType(motorbikeFuelType: String?): Builder {
                this.motorbikeFuelType = motorbikeFuelType
                return this
            }

            fun setMotorbikeConsumption(motorbikeConsumption: Double): Builder {
                this.motorbikeConsumption = motorbikeConsumption
                return this
            }

            fun setWalkSpeed(walkSpeed: String?): Builder {
                this.walkSpeed = walkSpeed
                return this
            }

            fun setBikeSpeed(bikeSpeed: String?): Builder {
                this.bikeSpeed = bikeSpeed
                return this
            }

            fun setTrottinetteSpeed(trottinette: String?): Builder {
                this.trottinetteSpeed = trottinette
                return this
            }

            fun setIsSummary(isSummary: Boolean): Builder {
                this.isSummary = isSummary
                return this
            }

            fun setWithTraffic(withTraffic: Boolean): Builder {
                this.withTraffic = withTraffic
                return this
            }

            fun setPersonalBikeFiltered(filtered: Boolean): Builder {
                this.personalBikeFiltered = filtered
                return this
            }

            fun setPersonalMotorbikeFiltered(filtered: Boolean): Builder {
                this.personalMotorbikeFiltered = filtered
                return this
            }

            fun setPersonalTrottinetteFiltered(filtered: Boolean): Builder {
                this.personalTrottinetteFiltered = filtered
                return this
            }

            /**
             * Duplicates are kept in the Builder and in Params; they are removed only when the URL
             * is built.
             */
            fun addDebugAddFeature(debugAddFeatures: String): Builder {
                this.debugAddFeatures.add(debugAddFeatures)
                return this
            }

            /**
             * Each call produces a new independent Params. The same Builder can be reused after
             * small changes to build several requests.
             */
            fun build(): Params {

                return Params(
                    departure, arrival, step,
                    departureLabel, arrivalLabel, addressWayPoint,
                    multiPathSessionId, transportMode,
                    dateIsNow, dateIsDeparture, date,
                    carType, carFuelType, carConsumption,
                    motorbikeType, motorbikeFuelType, motorbikeConsumption,
                    walkSpeed, bikeSpeed, trottinetteSpeed,
                    isSummary, withTraffic, debugAddFeatures.toList()
                )
            }

            /**
             * Fields must be read in exactly the order writeToParcel writes them; a mismatch
             * silently shifts every later field. departure and arrival are asserted non-null, so a
             * parcel missing them throws, while step may be null.
             */
            private constructor(parcel: Parcel) : this(
                parcel.readParcelable<LatLng>(LatLng::class.java.classLoader)!!,
                parcel.readParcelable<LatLng>(LatLng::class.java.classLoader)!!,
                parcel.readParcelable<LatLng>(LatLng::class.java.classLoader)
            ) {
                departureLabel = parcel.readString()
                arrivalLabel = parcel.readString()
                addressWayPoint = parcel.readString()
                multiPathSessionId = parcel.readString()
                transportMode = parcel.readParcelable(CalvevelMultiPathTransportMode::class.java.classLoader)
                dateIsNow = parcel.readByte() != 0.toByte()
                dateIsDeparture = parcel.readByte() != 0.toByte()
                // -1 is the marker written for a null date. A Date whose time is exactly -1 ms
                // would also come back as null.
                date = parcel.readLong().takeIf { i -> i != -1L }?.let(::Date)
                carType = parcel.readString()
                carFuelType = parcel.readString()
                carConsumption = parcel.readDouble()
                motorbikeType = parcel.readString()
                motorbikeFuelType = parcel.readString()
                motorbikeConsumption = parcel.readDouble()
                walkSpeed = parcel.readString()
                bikeSpeed = parcel.readString()
                trottinetteSpeed = parcel.readString()
                isSummary = parcel.readByte() != 0.toByte()
                withTraffic = parcel.readByte() != 0.toByte()
                // Fills the list that the field initializer already created empty, rather than
                // replacing it.
                parcel.readStringList(debugAddFeatures)
            }

            override fun describeContents(): Int = 0

            /**
             * Write order is the contract for the Parcel constructor above, so any new field must
             * be added at the same position in both places.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeParcelable(departure, flags)
                parcel.writeParcelable(arrival, flags)
                parcel.writeParcelable(step, flags)
                parcel.writeString(departureLabel)
                parcel.writeString(arrivalLabel)
                parcel.writeString(addressWayPoint)
                parcel.writeString(multiPathSessionId)
                parcel.writeParcelable(transportMode, flags)
                parcel.writeByte(if (dateIsNow) 1 else 0)
                parcel.writeByte(if (dateIsDeparture) 1 else 0)
                // A null date is encoded as -1 because a Parcel long cannot hold null.
                parcel.writeLong(date?.time ?: -1)
                parcel.writeString(carType)
                parcel.writeString(carFuelType)
                parcel.writeDouble(carConsumption)
                parcel.writeString(motorbikeType)
                parcel.writeString(motorbikeFuelType)
                parcel.writeDouble(motorbikeConsumption)
                parcel.writeString(walkSpeed)
                parcel.writeString(bikeSpeed)
                parcel.writeString(trottinetteSpeed)
                parcel.writeByte(if (isSummary) 1 else 0)
                parcel.writeByte(if (withTraffic) 1 else 0)
                parcel.writeStringList(debugAddFeatures)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Builder> = object : Parcelable.Creator<Builder> {
                    override fun createFromParcel(parcel: Parcel): Builder = Builder(parcel)

                    // Returns an array of nulls that the framework fills in when unparcelling
                    // arrays of Builder.
                    override fun newArray(size: Int): Array<Builder?> = arrayOfNulls(size)
                }
            }
        }
    }
}
