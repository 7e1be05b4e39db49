/*
 * Models one step of a road-book route. Jackson builds it from JSON through the annotated
 * constructor parameters, while the JsonIgnore fields keep their defaults until callers set them.
 * It is also flattened into an Android Parcel: writeToParcel and the private Parcel constructor
 * must handle the same fields in the same order, because a Parcel is read back by position.
 * Derived properties turn the raw distance, duration, mode and line fields into numbers, labels, a
 * vehicle type and an icon key.
 */
package com.calvevel.webservices.resource.model.dao.roadbook

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonFormat
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.dao.GPSLocation
import com.calvevel.webservices.resource.utils.json.route.GPSRouteData
import com.calvevel.webservices.resource.utils.json.route.Mode
import com.calvevel.webservices.resource.utils.json.route.ValueUnitLabel
import java.io.Serializable
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmField

/**
 * Unknown JSON keys are ignored. The two connection dates are parsed with the given pattern in the
 * CET zone. The action type goes through ActionTypeDeserializer. Detailed steps nest further
 * RoadBookAction values of this same type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RoadBookAction(
        @JsonProperty("distance") private val _distance: ValueUnitLabel?,
        @JsonProperty("title") val title: Mode?,
        @JsonProperty("subtitles") val subtitles: List<Mode> = emptyList(),
        @Deprecated("rather use title and instructions if present")
        @JsonProperty("label") val label: String? = "",
        @JsonProperty("polyline_index") val polylineIndex: Int,
        @JsonProperty("action_type") @JsonDeserialize(converter = ActionTypeDeserializer::class) var type: ActionType,
        @JsonProperty("duration") private val _time: ValueUnitLabel?,
        @JsonProperty("connection_departure") @JsonFormat(pattern =  "yyyy-MM-dd'T'HH:mm:ss", shape = JsonFormat.Shape.STRING, timezone = "CET") val departureConnection: Date?,
        @JsonProperty("connection_arrival")  @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss", shape = JsonFormat.Shape.STRING, timezone = "CET") val arrivalConnection: Date?,
        @JsonProperty("polyline_index_to") val polylineIndexTo: Int,
        @JsonProperty("polyline_index_from") val polylineIndexFrom: Int,
        @JsonProperty("step_num") var stepNumber: Int,
        @JsonProperty("way_name") val wayName: String?,
        @JsonProperty("pois") val actionPOIList: List<RoadBookActionPOI> = emptyList(),
        @JsonProperty("signposts") val signposts: List<RoadBookActionSignpost> = emptyList(),
        @JsonProperty("timeline") val timeLine: RoadBookTimeLine?,
        @JsonProperty("instructions") val roadBookInstructions: List<Mode> = emptyList(),
        @JsonProperty("detailed_steps") val roadBookDetailedSteps: List<RoadBookAction> = emptyList(),
        @JsonProperty("icon") val icon: String?,
        @JsonProperty("town") val town: String?,
        @JsonProperty("arrival_station") val arrivalStation: String?,
        @JsonProperty("departure_station") val departureStation: String?,
        @JsonProperty("line_direction") val lineDirection: String?,
        @JsonProperty("line_name") val lineName: String?,
        @JsonProperty("line_mode") val lineMode: String?,
        @JsonProperty("line_stops") val lineStops: RoadBookLineStops?,
        @JsonProperty("image") val image: String?,
        @JsonProperty("provider_id") val providerId: String?,
        @JsonProperty("action_label") val actionLabel: String?,
        @JsonProperty("cta_links") val roadBookCtaLink: RoadBookCtaLink?,
        @JsonProperty("locations") val gpsLocation: GPSLocation?,
        @JsonProperty("gps") val gpsRouteData: GPSRouteData?,
        @JsonIgnore var mode: String? = null,
        @JsonIgnore var vehicleChange: Boolean = false,
        @JsonIgnore var durationSectionLabel: String? = null,
        @JsonIgnore var coordinates: LatLng? = null,
        @JsonIgnore var detailedStepNumber: Int = 0
) : Parcelable, Serializable {

    // Converted with toInt, so the result is null when either the distance object or its value is
    // absent.
    val distance: Int?
        get() = _distance?.value?.toInt()

    val distanceLabel: String?
        get() = _distance?.label

    // Unlike distance, a missing duration gives -1 rather than null, so callers must treat -1 as
    // no duration.
    val time: Int
        get() = _time?.value?.toInt() ?: -1

    val timeLabel: String?
        get() = _time?.label

    // Reads fields in exactly the order writeToParcel writes them; moving or adding a field on one
    // side alone shifts every later read. The action type comes back by ordinal index, so it
    // relies on ActionType keeping the same constant order.
    private constructor(parcel: Parcel) : this(
            parcel.readParcelable(ValueUnitLabel::class.java.classLoader),
            parcel.readParcelable<Mode?>(Mode::class.java.classLoader),
            mutableListOf<Mode>().apply {
                // readTypedList fills the fresh mutable list in place, and that list becomes the
                // constructor argument.
                parcel.readTypedList(this, Mode.CREATOR)
            },
            parcel.readString(),
            parcel.readInt(),
            ActionType.values()[parcel.readInt()],
            parcel.readParcelable(ValueUnitLabel::class.java.classLoader),
            parcel.readLong().let {
                // -1L is the marker writeToParcel uses for a null date, so it maps back to null
                // here.
                if (it != -1L) Date(it) else null
            },
            parcel.readLong().let {
                if (it != -1L) Date(it) else null
            },
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            mutableListOf<RoadBookActionPOI>().apply {
                parcel.readTypedList(this, RoadBookActionPOI.CREATOR)
            },
            mutableListOf<RoadBookActionSignpost>().apply {
                parcel.readTypedList(this, RoadBookActionSignpost.CREATOR)
            },
            parcel.readParcelable(RoadBookTimeLine::class.java.classLoader),
            mutableListOf<Mode>().apply {
                parcel.readTypedList(this, Mode.CREATOR)
            },
            mutableListOf<RoadBookAction>().apply {
                // Nested steps are rebuilt recursively through this class's own CREATOR.
                parcel.readTypedList(this, RoadBookAction.CREATOR)
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(RoadBookLineStops::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(RoadBookCtaLink::class.java.classLoader),
            parcel.readParcelable(GPSLocation::class.java.classLoader),
            parcel.readParcelable(GPSRouteData::class.java.classLoader),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readString(),
            parcel.readParcelable(LatLng::class.java.classLoader),
            parcel.readInt()
    )

    // String templates render null as the text "null", so lineMode "bus" with no lineName gives
    // "bus_null".
    val publicTransportLine: String
        get() = "$lineMode"+"_$lineName"

    val gpsLabel: String?
        get() = gpsRouteData?.label
    // True only when both the GPS route data and the location's destination are non-null; the
    // inner lets return early on success.
    val canUseGps: Boolean
        get() {
            gpsRouteData?.let {
                gpsLocation?.destination?.let {
                    return true
                }
            }
            return false
        }

    // The key joins the type name, vehicle type name, line key and step number. For example, START
    // with mode "walk", no line fields, detailedStepNumber 0 and stepNumber 3 gives
    // "START_Walk_null_null_3". A non-zero detailedStepNumber replaces stepNumber.
    val iconName: String
        get() {
            return type.name+"_"+vehicleType.name + "_" +
                    publicTransportLine + "_" +
                    (detailedStepNumber.takeIf { it != 0} ?: stepNumber)
        }
    // The match is case-insensitive through lowercase with Locale.US, so "TC" maps to
    // PublicTransport. A null or unrecognised mode gives Unknown.
    val vehicleType: RoadBookVehicleType
        get() = mode?.lowercase(Locale.US)?.let {
            when(it) {
                "tc" -> RoadBookVehicleType.PublicTransport
                "scooter" -> RoadBookVehicleType.Scooter
                "bike" -> RoadBookVehicleType.Bike
                "car" -> RoadBookVehicleType.Car
                "bss" -> RoadBookVehicleType.Bss
                "walk" -> RoadBookVehicleType.Walk
                else -> RoadBookVehicleType.Unknown
            }
        } ?: RoadBookVehicleType.Unknown
    // Only a START action with step number 0 counts as the route's departure; a START with any
    // other step number does not.
    val isRouteDeparture: Boolean
        get() = type == ActionType.START && stepNumber == 0
    // Only lineName is checked; lineMode may still be null.
    val hasPublicTransportLine: Boolean
        get() = lineName != null

    // Field order here defines the Parcel layout read by the private constructor. Null dates are
    // written as -1L, the enum as its ordinal, and the boolean as a single byte.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(_distance, flags)
        dest.writeParcelable(title, flags)
        dest.writeTypedList(subtitles)
        dest.writeString(label)
        dest.writeInt(polylineIndex)
        // Written as an ordinal, which the reader uses to index ActionType.values().
        dest.writeInt(type.ordinal)
        dest.writeParcelable(_time, flags)
        // -1L stands for a missing date and is turned back into null on read.
        dest.writeLong(departureConnection?.time ?: -1L)
        dest.writeLong(arrivalConnection?.time ?: -1L)
        dest.writeInt(polylineIndexTo)
        dest.writeInt(polylineIndexFrom)
        dest.writeInt(stepNumber)
        dest.writeString(wayName)
        dest.writeTypedList(actionPOIList)
        dest.writeTypedList(signposts)
        dest.writeParcelable(timeLine, flags)
        dest.writeTypedList(roadBookInstructions)
        dest.writeTypedList(roadBookDetailedSteps)
        dest.writeString(icon)
        dest.writeString(town)
        dest.writeString(arrivalStation)
        dest.writeString(departureStation)
        dest.writeString(lineDirection)
        dest.writeString(lineName)
        dest.writeString(lineMode)
        dest.writeParcelable(lineStops, flags)
        dest.writeString(image)
        dest.writeString(providerId)
        dest.writeString(actionLabel)
        dest.writeParcelable(roadBookCtaLink, flags)
        dest.writeParcelable(gpsLocation, flags)
        dest.writeParcelable(gpsRouteData, flags)
        dest.writeString(mode)
        // A Parcel write here has no boolean form used, so 1 or 0 is written and read back as "not
        // zero".
        dest.writeByte(if (vehicleChange) 1 else 0)
        dest.writeString(durationSectionLabel)
        dest.writeParcelable(coordinates, flags)
        dest.writeInt(detailedStepNumber)
    }

    // Returns no special content flags.
    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable machinery looks
         * up by that name to rebuild instances.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<RoadBookAction> {
            // Delegates to the private Parcel constructor.
            override fun createFromParcel(source: Parcel): RoadBookAction = RoadBookAction(source)
            override fun newArray(size: Int): Array<RoadBookAction?> = arrayOfNulls(size)
        }
    }

    // Ordinal order is part of the Parcel format, so reordering or inserting constants changes
    // which type an existing ordinal decodes to.
    enum class ActionType {
        END, START, SECTION_START, WAYPOINT, WALK, TRANSPORT, BIKE_STATION, TRANSPORT_CONNECTION, TOWN_ENTER, TOWN_EXIT, DEFAULT
    }
}
