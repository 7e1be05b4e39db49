/*
 * Collects the inputs of a multi-path search and turns them into two request payloads: fixed
 * transport-lookup params, and per-mode route params built from one mutable request builder. The
 * nested Builder gathers endpoints, step, date, labels and mode choices. Its build() creates the
 * holder through the private constructor, then applies labels and date to the request builder.
 * Preference setters and the transports store setter keep changing that same builder, so they must
 * run before buildGetMultiPathRequestParams for their values to appear. Parceling writes and reads
 * four values in one fixed order.
 */
package com.calvevel.app.pages.multipath.requests

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.common.model.LatLng
import com.calvevel.services.requests.GetMultiPathRequest
import com.calvevel.services.requests.GetMultiPathTransportsRequest
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode
import com.calvevel.webservices.resource.store.MultiPathTransportsStore
import java.io.Serializable
import java.util.Date

/**
 * As a data class, equals, hashCode and copy cover only the three constructor properties, so the
 * transports store is left out, and copy shares the same request builder instance.
 */
data class MultiPathParamsHolder(
    val transportParams: GetMultiPathTransportsRequest.Params,
    private val multiPathRequestBuilder: GetMultiPathRequest.Params.Builder,
    var requiredTransportMode: String?
) : Parcelable, Serializable {

    // Used for multiPath search sessionID
    var multiPathTransportsStore: MultiPathTransportsStore? = null
        set(value) {
            // A non-null store copies its query id into the request builder as the session id;
            // assigning null clears the field but keeps any session id already set on the builder.
            value?.run {
                multiPathRequestBuilder.setMultiPathSessionId(multiPathTransports.queryId)
            }
            field = value
        }

    /**
     * Passes the same departure, arrival and step to both the transport params and the route
     * request builder, so both requests describe the same trip.
     */
    private constructor(
        departure: LatLng,
        arrival: LatLng,
        step: LatLng?,
        departureIsMyPosition: Boolean,
        preferredTransportMode: String,
        requiredTransportMode: String?,
        skippedProviders: List<String>
    ) : this(
        transportParams = GetMultiPathTransportsRequest.Params(
            departure,
            arrival,
            step,
            departureIsMyPosition,
            preferredTransportMode,
            skippedProviders
        ),
        multiPathRequestBuilder = GetMultiPathRequest.Params.Builder(
            departure,
            arrival,
            step
        ),
        requiredTransportMode = requiredTransportMode
    )

    /**
     * Reads values in the order writeToParcel writes them; the !! calls throw if either parcelable
     * comes back null.
     */
    private constructor(parcel: Parcel) : this(
        transportParams = parcel.readParcelable<GetMultiPathTransportsRequest.Params>(
            GetMultiPathTransportsRequest.Params::class.java.classLoader
        )!!,
        multiPathRequestBuilder = parcel.readParcelable<GetMultiPathRequest.Params.Builder>(
            GetMultiPathRequest.Params.Builder::class.java.classLoader
        )!!,
        requiredTransportMode = parcel.readString()
    ) {
        // Assigning through the property runs its setter, so a restored store re-applies its query
        // id to the restored builder.
        multiPathTransportsStore = parcel.readParcelable(
            MultiPathTransportsStore::class.java.classLoader
        )
    }

    companion object {
        /**
         * Entry point for callers; returns a Builder fixed to the two endpoints.
         */
        @JvmStatic
        fun with(departure: LatLng, arrival: LatLng) = MultiPathParamsHolder.Builder(departure, arrival)

        /**
         * Android looks up this static CREATOR field to rebuild holders from a Parcel.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<MultiPathParamsHolder> {
            override fun createFromParcel(parcel: Parcel): MultiPathParamsHolder {
                return MultiPathParamsHolder(parcel)
            }

            override fun newArray(size: Int): Array<MultiPathParamsHolder?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Called only from Builder.build; labels stay null when addressesLabels was never called.
     */
    private fun applyLabels(
        departureLabel: String?,
        arrivalLabel: String?
    ): MultiPathParamsHolder = apply {
        multiPathRequestBuilder
            .setDepartureLabel(departureLabel)
            .setArrivalLabel(arrivalLabel)
    }

    /**
     * A null date flags the request as now: date = null with isDeparture = true gives dateIsNow
     * true and dateIsDeparture true.
     */
    private fun applyDate(
        date: Date?,
        isDeparture: Boolean
    ): MultiPathParamsHolder = apply {
        multiPathRequestBuilder
            .setDateIsNow(date == null)
            .setDateIsDeparture(isDeparture)
            .setDate(date)
    }

    /**
     * Each call overwrites the transport mode and summary flag on the shared builder before
     * building. Omitting isSummary therefore resets it to false, even after an earlier summary
     * call.
     */
    fun buildGetMultiPathRequestParams(
        transportMode: CalvevelMultiPathTransportMode,
        isSummary: Boolean = false
    ): GetMultiPathRequest.Params =
        multiPathRequestBuilder
            .setTransportMode(transportMode)
            .setIsSummary(isSummary)
            .build()

    /**
     * Like the other preference setters, this changes the shared builder and returns this holder
     * for chaining. The values carry into every later build call.
     */
    fun setBikePreferences(speed: String?, filterPersonal: Boolean): MultiPathParamsHolder =
        apply {
            multiPathRequestBuilder
                .setBikeSpeed(speed)
                .setPersonalBikeFiltered(filterPersonal)
        }

    fun setCarPreferences(
        type: String?,
        fuel: String?,
        consumption: Double
    ): MultiPathParamsHolder = apply {
        multiPathRequestBuilder
            .setCarType(type)
            .setCarFuelType(fuel)
            .setCarConsumption(consumption)
    }

    fun setMotorbikePreferences(
        type: String?,
        fuel: String?,
        consumption: Double,
        filterPersonal: Boolean
    ): MultiPathParamsHolder = apply {
        multiPathRequestBuilder
            .setMotorbikeType(type)
            .setMotorbikeFuelType(fuel)
            .setMotorbikeConsumption(consumption)
            .setPersonalMotorbikeFiltered(filterPersonal)
    }

    fun setTrottinettePreferences(speed: String?, filterPersonal: Boolean): MultiPathParamsHolder =
        apply {
            multiPathRequestBuilder
                .setTrottinetteSpeed(speed)
                .setPersonalTrottinetteFiltered(filterPersonal)
        }

    fun setWalkPreferences(speed: String?): MultiPathParamsHolder = apply {
        multiPathRequestBuilder.setWalkSpeed(speed)
    }

    /**
     * The order must match the parcel constructor: transport params, request builder, required
     * mode, then store.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(transportParams, flags)
        dest.writeParcelable(multiPathRequestBuilder, flags)
        dest.writeString(requiredTransportMode)
        dest.writeParcelable(multiPathTransportsStore, flags)
    }

    override fun describeContents(): Int = 0

    /**
     * Holds search inputs with defaults until build() runs: no step, a null date meaning now, and
     * preferred mode "car".
     */
    data class Builder(
        private val departure: LatLng,
        private val arrival: LatLng,
        private var step: LatLng? = null,
        private var departureMyPosition: Boolean = false,
        private var date: Date? = null,
        private var isDeparture: Boolean = false,
        private var departureLabel: String? = null,
        private var arrivalLabel: String? = null,
        private var preferredTransportMode: String = "car",
        private var requiredTransportMode: String? = null,
        private var skippedProviders: List<String> = emptyList()
    ) {

        fun addressesLabels(departureLabel: String, arrivalLabel: String) = apply {
            this.departureLabel = departureLabel
            this.arrivalLabel = arrivalLabel
        }

        /**
         * Labels and date are applied after construction because the private holder constructor
         * sets only endpoints, step, modes and skipped providers.
         */
        fun build() =
            MultiPathParamsHolder(
                departure = departure,
                arrival = arrival,
                step = step,
                departureIsMyPosition = departureMyPosition,
                preferredTransportMode = preferredTransportMode,
                requiredTransportMode = requiredTransportMode,
                skippedProviders = skippedProviders
            ).apply {
                applyLabels(departureLabel, arrivalLabel)
                applyDate(date, isDeparture)
            }

        fun date(date: Date?, isDeparture: Boolean): Builder = apply {
            this.date = date
            this.isDeparture = isDeparture
        }

        fun departureIsMyPosition(departureMyPosition: Boolean): Builder = apply {
            this.departureMyPosition = departureMyPosition
        }

        /**
         * A null argument falls back to "car", so preferredTransportMode is never null.
         */
        fun prefTransportMode(preferredTransportMode: String?): Builder = apply {
            this.preferredTransportMode = preferredTransportMode ?: "car"
        }

        fun requiredTransportMode(requiredTransportMode: String?): Builder = apply {
            this.requiredTransportMode = requiredTransportMode
        }

        fun skippedProviders(skippedProviders: List<String>): Builder = apply {
            this.skippedProviders = skippedProviders
        }

        fun step(step: LatLng?): Builder = apply {
            this.step = step
        }
    }
}
