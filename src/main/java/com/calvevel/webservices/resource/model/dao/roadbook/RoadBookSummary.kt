/*
 * Holds the summary of a road book route as read from JSON by Jackson, and passes it between
 * Android components as a Parcelable. Jackson fills the constructor from snake_case keys. Several
 * raw values stay private and are exposed only through derived getters that return a label, an Int
 * or a fallback. The secondary constructor and writeToParcel must handle fields in the same order,
 * because a Parcel carries values by position, not by name.
 */
package com.calvevel.webservices.resource.model.dao.roadbook

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonFormat
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.webservices.resource.utils.json.route.Price
import com.calvevel.webservices.resource.utils.json.route.ValueUnitLabel
import java.io.Serializable
import java.util.Date

/**
 * Unknown JSON keys are skipped, so new server fields do not break parsing. Both dates are read as
 * wall-clock time in CET, to the second.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RoadBookSummary(
    @JsonProperty("main_way")
    val mainWay: String?,
    @JsonProperty("arrival_datetime")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss", timezone = "CET")
    val arrivalDateTime: Date?,
    @JsonProperty("departure_datetime")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss", timezone = "CET")
    val departureDateTime: Date?,
    @JsonProperty("duration")
    private val duration: ValueUnitLabel?,
    @JsonProperty("traffic_duration")
    private val trafficDelay: ValueUnitLabel?,
    @JsonProperty("traffic_duration_color")
    private val trafficDurationColor: String?,
    @JsonProperty("prices")
    private val price: Price?,
    @JsonProperty("length")
    private val length: ValueUnitLabel?,
    @JsonProperty("license_plate")
    private val licensePlate: String?,
    @JsonProperty("autonomy_label")
    private val autonomyLabel: String?,
    @JsonProperty("provider_infos")
    private val roadBookProviderInfos: List<RoadBookProviderInfo>?,
    @JsonProperty("key_informations")
    val roadBookSummaryItems: List<RoadBookSummaryItem>?,
    @JsonProperty(value = "route_in_low_emission_zone", defaultValue = "false")
    val routeInLowEmissionZone: Boolean,
) : Parcelable, Serializable {

    // Dates are parcelled as epoch millis, -1 standing for a missing date
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readLong().let { if (it == -1L) null else Date(it) },
        parcel.readLong().let { if (it == -1L) null else Date(it) },
        parcel.readParcelable(ValueUnitLabel::class.java.classLoader),
        parcel.readParcelable(ValueUnitLabel::class.java.classLoader),
        parcel.readString(),
        parcel.readParcelable(Price::class.java.classLoader),
        parcel.readParcelable(ValueUnitLabel::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        arrayListOf<RoadBookProviderInfo>().also { parcel.readTypedList(it, RoadBookProviderInfo.CREATOR) },
        arrayListOf<RoadBookSummaryItem>().also { parcel.readTypedList(it, RoadBookSummaryItem.CREATOR) },
        parcel.readByte() != 0.toByte()
    )

    /**
     * Null both when the list is null and when it is empty, so the provider accessors below need
     * no separate emptiness check.
     */
    private val firstRoadBookProviderInfo
        get() = roadBookProviderInfos?.run {
            firstOrNull()
        }

    /**
     * True exactly when firstRoadBookProviderInfo is non-null, so a true result means providerName
     * and getLogoURL read from the first entry.
     */
    @JsonIgnore
    fun hasProvider(): Boolean = !roadBookProviderInfos.isNullOrEmpty()

    val providerName: String?
        get() = firstRoadBookProviderInfo?.providerName

    /**
     * Delegates density-specific URL selection to the first provider entry, giving null when there
     * is none.
     */
    fun getLogoURL(densityDpi: Int) = firstRoadBookProviderInfo?.getUrl(densityDpi)

    /**
     * Uses -1 as the "no duration" value, while getTrafficDelay returns null in the same case;
     * callers must check for the right one.
     */
    @JsonIgnore
    fun getDuration(): Int = duration?.run {
        value.toInt()
    } ?: -1

    @get:JsonIgnore
    val durationLabel: String?
        get() = duration?.run {
            label
        }

    @get:JsonIgnore
    val totalDistance: Int?
        get() = length?.run {
            value.toInt()
        }

    @get:JsonIgnore
    val totalDistanceLabel: String?
        get() = length?.run {
            label
        }

    /**
     * A toll with value 0 or less gives null rather than its label, so a free route shows no toll
     * cost at all.
     */
    @get:JsonIgnore
    val tollCostLabel: String?
        get() = price?.toll?.run {
            if (value > 0) label else null
        }

    /**
     * Follows the same rule as the toll: a gas value of 0 or less gives null.
     */
    @get:JsonIgnore
    val fuelCost: String?
        get() = price?.gas?.run {
            if (value > 0) label else null
        }

    @JsonIgnore
    fun getTrafficDelay(): Int? = trafficDelay?.run {
        value.toInt()
    }

    @get:JsonIgnore
    val trafficDelayLabel: String?
        get() = trafficDelay?.run {
            label
        }


    /**
     * No file descriptors are parcelled, so no content flags are set.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each write here is matched, in the same position, by a read in the Parcel constructor.
     * Adding or reordering a field means changing both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mainWay)
        // A date whose epoch time is exactly -1 ms would come back as null, because -1 doubles as
        // the missing marker.
        parcel.writeLong(arrivalDateTime?.time ?: -1L)
        parcel.writeLong(departureDateTime?.time ?: -1L)
        parcel.writeParcelable(duration, flags)
        parcel.writeParcelable(trafficDelay, flags)
        parcel.writeString(trafficDurationColor)
        parcel.writeParcelable(price, flags)
        parcel.writeParcelable(length, flags)
        parcel.writeString(licensePlate)
        parcel.writeString(autonomyLabel)
        // The Parcel constructor always builds ArrayLists, so a summary recreated from a Parcel
        // has non-null lists even when the original held null.
        parcel.writeTypedList(roadBookProviderInfos)
        parcel.writeTypedList(roadBookSummaryItems)
        // The Boolean is stored as one byte, 1 or 0, and any nonzero byte reads back as true.
        parcel.writeByte(if (routeInLowEmissionZone) 1 else 0)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is how the Android Parcel machinery
         * finds the factory.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<RoadBookSummary> {
            override fun createFromParcel(parcel: Parcel): RoadBookSummary {
                return RoadBookSummary(parcel)
            }

            override fun newArray(size: Int): Array<RoadBookSummary?> {
                return arrayOfNulls(size)
            }
        }
    }
}
