/*
 * Models one route result from a route-search response and moves it between Android components
 * through Parcels or Java serialization. The JSON constructor reads each field by a key from the
 * companion object, and nested objects are built by their own JSON constructors. Raw time, length,
 * emission, title and label objects stay private. Getters turn them into numbers with a -1 default
 * and into text and color lists for mono-mode or multi-mode and condensed or expanded display.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order, or
 * values land in the wrong fields.
 */
package com.calvevel.webservices.resource.model.dao.multipath

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.calvevel.services.utils.JsonResourceUtils.optString
import com.calvevel.webservices.resource.json.geojson.CalvevelGeoJSON
import com.calvevel.webservices.resource.json.geojson.CalvevelGeoJSONObject
import com.calvevel.webservices.resource.utils.json.route.GPSRouteData
import com.calvevel.webservices.resource.utils.json.route.Labels
import com.calvevel.webservices.resource.utils.json.route.Leg
import com.calvevel.webservices.resource.utils.json.route.Mode
import com.calvevel.webservices.resource.utils.json.route.ModeLabel
import com.calvevel.webservices.resource.utils.json.route.Price
import com.calvevel.webservices.resource.utils.json.route.Title
import com.calvevel.webservices.resource.utils.json.route.ValueUnitLabel
import com.calvevel.webservices.resource.utils.map
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

/**
 * Underscore-prefixed fields are read only through the getters below. Being a data class, equals,
 * hashCode and copy cover every constructor field, including the mutable legs and gpsRouteData.
 */
data class MultiPathRoute(private val _time: ValueUnitLabel?,
                          private val _lowEmission: ValueUnitLabel?,
                          val departureDateTime: String,
                          val arrivalDateTime: String,
                          val price: Price?,
                          private val _title: Title?,
                          private val _labels: Labels?,
                          private val _length: ValueUnitLabel?,
                          val routeType: String,
                          val provider: MultiPathRouteProviderInfo?,
                          val secondarySortingPriority: MultipathSecondarySortingPriority?,
                          val deepLink: String?,
                          val webLink: String?,
                          val actionLabel: String,
                          val withOuiSNCFCalendar : Boolean,
                          val routeSections : List<CalvevelGeoJSONObject>,
                          val roadBookLink: String,
                          val detailsLink: String,
                          val modeInfo: String,
                          val icon: String,
                          var legs: List<Leg>?,
                          var gpsRouteData: GPSRouteData?
) : Parcelable, Serializable {

    /**
     * Returns -1 when the time object or its value is missing. toInt drops the fraction, so a
     * value of 12.7 becomes 12.
     */
    val time: Int
        get() = _time?.value?.toInt() ?: -1

    val timeLabel: String?
        get() = _time?.label

    val lengthLabel: String?
        get() = _length?.label

    /**
     * Uses the same -1 default and truncation as time.
     */
    val length: Int
        get() = _length?.value?.toInt() ?: -1

    /**
     * Stays nullable, so a missing emission object and a missing value both give null rather than
     * a default number.
     */
    val lowEmission: Double?
        get() = _lowEmission?.value

    val routeLowEmissionLabel: String?
        get() = _lowEmission?.label

    /**
     * Picks the multi-mode or mono-mode label set, or returns null when the JSON had no labels
     * object.
     */
    private fun getModeLabel(isMultiMode: Boolean): ModeLabel? {
        return if (_labels != null) {
            if (isMultiMode) _labels.multiMode else _labels.monoMode
        } else {
            null
        }
    }

    /**
     * The index counts only labels with text, because getLabels drops null texts. With modes [Bus,
     * null, Walk], index 1 gives "Walk", and any index outside 0 until size gives null.
     */
    @JvmOverloads
    fun getLabel(index: Int, isMultiMode: Boolean = false, isCondensed: Boolean = false): String? {
        val list = getLabels(isMultiMode, isCondensed)
        return if (index >= 0 && index < list.size) {
            list[index]
        } else {
            null
        }
    }

    /**
     * Indexes match getLabel because both lists drop the same null-text modes. An out-of-range
     * index falls back to the default color instead of null.
     */
    @JvmOverloads
    fun getLabelColor(index: Int, isMultiMode: Boolean = false, isCondensed: Boolean = false): String {

        val list = getLabelsColor(isMultiMode, isCondensed)

        return if (index >= 0 && index < list.size) {
            list[index]
        } else {
            Mode.COLOR_DEFAULT // return black by default
        }
    }

    @JvmOverloads
    fun getLabels(isMultiMode: Boolean = false, isCondensed: Boolean = false): List<String> =
            getLabelsModeList(isMultiMode, isCondensed).map { it.text }.filterNotNull()

    /**
     * Filters on text before mapping to color so this list stays parallel to getLabels. Mapping
     * first would leave colors for entries with no label text.
     */
    @JvmOverloads
    fun getLabelsColor(isMultiMode: Boolean = false, isCondensed: Boolean = false): List<String> =
            getLabelsModeList(isMultiMode, isCondensed).filter { it.text != null }.map { it.color }


    /**
     * @param isMultiMode turns on or off the multi mode labels
     * @param isCondensed turns on or off the condensed labels
     * @return a filtered list of labels, depending on the isMultiMode and isCondensed parameters
     */
    fun getLabelsModeList(isMultiMode: Boolean, isCondensed: Boolean): List<Mode> {
        // A missing labels object or a missing mode set gives an empty list, so the label getters
        // never see null.
        return getModeLabel(isMultiMode)?.let { if (isCondensed) it.condensed else it.expanded } ?: emptyList()
    }

    @JvmOverloads
    fun getTitle(isMultiMode: Boolean = false): String? = getTitleMode(isMultiMode)?.text

    @JvmOverloads
    fun getTitleColor(isMultiMode: Boolean = false): String? = getTitleMode(isMultiMode)?.color

    /**
     * Returns null when the JSON had no titles object, which makes getTitle and getTitleColor null
     * too.
     */
    fun getTitleMode(isMultiMode: Boolean): Mode? {
        return if (_title != null) {
            if (isMultiMode) {
                _title.multiMode
            } else {
                _title.monoMode
            }
        } else {
            null
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The !! calls throw on a null
     * string for fields declared non-null, while deepLink and webLink may come back null.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readParcelable(ValueUnitLabel::class.java.classLoader),
            parcel.readParcelable(ValueUnitLabel::class.java.classLoader),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readParcelable(Price::class.java.classLoader),
            parcel.readParcelable(Title::class.java.classLoader),
            parcel.readParcelable(Labels::class.java.classLoader),
            parcel.readParcelable(ValueUnitLabel::class.java.classLoader),
            parcel.readString()!!,
            parcel.readParcelable(MultiPathRouteProviderInfo::class.java.classLoader),
            parcel.readParcelable(MultipathSecondarySortingPriority::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readByte() != 0.toByte(),
            ArrayList<CalvevelGeoJSONObject>().apply { 
                // readTypedList fills the new list in place with elements rebuilt by the element
                // CREATOR.
                parcel.readTypedList(this, CalvevelGeoJSONObject.CREATOR)
            },
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            ArrayList<Leg>().apply { parcel.readTypedList(this, Leg.CREATOR) },
            parcel.readParcelable(GPSRouteData::class.java.classLoader))

    /**
     * Builds a route with only a title and duration set. Strings are empty, and lists are empty or
     * null, so time works and all label getters return empty results.
     */
    @VisibleForTesting
    constructor(title: String, duration: ValueUnitLabel) : this(duration, null, "", "", null, Title(title), null, null, "", null, null, null, null, "", false,
            emptyList(), "", "", "", "", null, null)


    /**
     * Missing nested objects become null rather than failing. Deep and web links come from inner
     * keys of their own objects. Missing sections give an empty list, but missing legs give null.
     */
    @Throws(JSONException::class)
    constructor(routeDetailsJson: JSONObject) : this(
            routeDetailsJson.optJSONObject(KEY_TIME)?.let { ValueUnitLabel(it) },
            routeDetailsJson.optJSONObject(KEY_LOW_EMISSION)?.let { ValueUnitLabel(it) },
            optString(routeDetailsJson, KEY_DEPARTURE_DATETIME),
            optString(routeDetailsJson, KEY_ARRIVAL_DATETIME),
            routeDetailsJson.optJSONObject(KEY_PRICE)?.let { Price(it) },
            routeDetailsJson.optJSONObject(KEY_ROUTE_TITLES)?.let { Title(it) },
            routeDetailsJson.optJSONObject(KEY_ROUTE_LABELS)?.let { Labels(it) },
            routeDetailsJson.optJSONObject(KEY_LENGTH)?.let { ValueUnitLabel(it) },
            optString(routeDetailsJson, KEY_ROUTE_TYPE),
            routeDetailsJson.optJSONObject(KEY_PROVIDER)?.let { MultiPathRouteProviderInfo(it) },
            routeDetailsJson.optJSONObject(KEY_SECONDARY_SORTING_PRIORITY)?.let { MultipathSecondarySortingPriority(it) },
            routeDetailsJson.optJSONObject(KEY_DEEPLINK)?.optString(KEY_DEEPLINK_APP),
            routeDetailsJson.optJSONObject(KEY_WEBLINK)?.optString(KEY_WEBLINK_APP),
            optString(routeDetailsJson, KEY_ACTION_LABEL),
            routeDetailsJson.optBoolean(KEY_OUI_SNCF_CALENDAR),
            routeDetailsJson.optJSONArray(KEY_SECTIONS)?.map { CalvevelGeoJSON.parse(it) } ?: emptyList(),
            optString(routeDetailsJson, KEY_ROADBOOK),
            optString(routeDetailsJson, KEY_DETAILS_LINK),
            optString(routeDetailsJson, KEY_ROUTE_MODE_INFO),
            optString(routeDetailsJson, KEY_ICON),
            routeDetailsJson.optJSONArray(KEY_LEGS)?.map { Leg(it) },
            routeDetailsJson.optJSONObject(KEY_GPS)?.let { GPSRouteData(it) }
    )

    /**
     * JSON keys read by the JSON constructor, plus a few more keys for the same response format.
     */
    companion object {

        // get the route time
        const val KEY_TIME = "time"

        // get the route CO2 emissions
        const val KEY_LOW_EMISSION = "co2_emissions"

        // get the departure date
        const val KEY_DEPARTURE_DATETIME = "departure_datetime"

        // get the arrival date
        const val KEY_ARRIVAL_DATETIME = "arrival_datetime"

        // details_link
        const val KEY_DETAILS_LINK = "details_link"

        // get price information
        const val KEY_PRICE = "prices"

        // get title information
        const val KEY_ROUTE_TITLES = "titles"

        // get label information
        const val KEY_ROUTE_LABELS = "labels"

        // get route type information
        const val KEY_ROUTE_TYPE = "route_type"

        //get the provider
        const val KEY_PROVIDER = "provider"

        // Traffic data key in the route JSON.
        const val KEY_TRAFFIC = "traffic"

        // result route color dictionnary
        @Suppress("unused")
        const val KEY_COLOR_DICTIONNARY = "color-dictionnary"

        // get the action label
        const val KEY_ACTION_LABEL = "action_label"

        // Visible so tests can build route JSON with an icon.
        @VisibleForTesting
        const val KEY_ICON = "icon"

        // Its object is parsed into gpsRouteData.
        const val KEY_GPS = "gps"

        // get the is eligible for oui sncf calendar
        const val KEY_OUI_SNCF_CALENDAR = "is_eligible_for_price_calendar"

        // get the original route type
        const val KEY_ORIGINAL_ROUTE_TYPE = "original_route_type"

        // get the secondary sorting priority
        const val KEY_SECONDARY_SORTING_PRIORITY = "secondary_sorting_priority"

        // get the route length
        const val KEY_LENGTH = "length"

        // get the route mode info
        const val KEY_ROUTE_MODE_INFO = "info"

        // get the route deep link
        const val KEY_DEEPLINK = "cta_deep_links"
        // Names the web link object, whose link sits under KEY_WEBLINK_APP.
        const val KEY_WEBLINK = "cta_links"
        // Inner key of the deep link object that holds the value stored in deepLink.
        const val KEY_DEEPLINK_APP = "app"
        // Inner key of the web link object that holds the value stored in webLink.
        const val KEY_WEBLINK_APP = "app_mobile"

        // get the route sections and portions collection
        const val KEY_SECTIONS = "sections"
        // Read as a plain string into roadBookLink.
        const val KEY_ROADBOOK = "roadbook_link"

        // Each element of this array is parsed into a Leg.
        const val KEY_LEGS = "legs"
        // Key for a GPS link template in the route JSON.
        const val KEY_GPS_LINK_TEMPLATE = "gps_link_template"

        // Android uses this field to rebuild routes from a Parcel through the private constructor.
        @JvmField
        val CREATOR: Parcelable.Creator<MultiPathRoute> = object : Parcelable.Creator<MultiPathRoute> {
            override fun createFromParcel(source: Parcel): MultiPathRoute = MultiPathRoute(source)
            override fun newArray(size: Int): Array<MultiPathRoute?> = arrayOfNulls(size)
        }
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of writes here is the contract with the Parcel constructor, so adding or moving a
     * field means changing both places the same way.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(_time, flags)
        parcel.writeParcelable(_lowEmission, flags)
        parcel.writeString(departureDateTime)
        parcel.writeString(arrivalDateTime)
        parcel.writeParcelable(price, flags)
        parcel.writeParcelable(_title, flags)
        parcel.writeParcelable(_labels, flags)
        parcel.writeParcelable(_length, flags)
        parcel.writeString(routeType)
        parcel.writeParcelable(provider, flags)
        parcel.writeParcelable(secondarySortingPriority, flags)
        parcel.writeString(deepLink)
        parcel.writeString(webLink)
        parcel.writeString(actionLabel)
        // The Boolean is stored as one byte, 1 or 0, and read back as true for any non-zero byte.
        parcel.writeByte(if (withOuiSNCFCalendar) 1 else 0)
        parcel.writeTypedList(routeSections)
        parcel.writeString(roadBookLink)
        parcel.writeString(detailsLink)
        parcel.writeString(modeInfo)
        parcel.writeString(icon)
        // A null legs list is written as a count of -1. The reader then fills an empty ArrayList,
        // so null legs come back as an empty list.
        parcel.writeTypedList(legs)
        // Written last, matching the final argument read by the Parcel constructor.
        parcel.writeParcelable(gpsRouteData, flags)
    }

}
