/*
 * Models a place that can be an address, a point of interest, a background point of interest or
 * the user's position, and carries it between Android components as a Parcelable or Serializable.
 * Instances are built from location JSON, from a feature JSON with point geometry, from a bare id,
 * rubric and coordinate, or from a Parcel. After construction the object is changed in place:
 * complete() fills per-app contents, fillAddressWithPoi attaches nearby POIs to an address, and
 * panoId records whether a panorama exists. The type decides equality, and writeToParcel must stay
 * in step with the private Parcel constructor.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.common.model.GeoBounds
import com.calvevel.common.model.LatLng
import com.calvevel.panoramic.OutdoorUrlProvider
import com.calvevel.utils.CalvevelDensity
import com.calvevel.utils.URLHelper
import com.calvevel.webservices.resource.json.Suggestion
import com.calvevel.webservices.resource.json.location.FeatureJson
import com.calvevel.webservices.resource.json.location.LocationJson
import com.calvevel.webservices.resource.json.location.blocks.LocationCompleteTabJson
import java.io.Serializable
import java.util.Locale

/**
 * The underscored private parameters back read-only public views below, so the type and the two
 * lists change only through setIsMyPosition, fillAddressWithPoi and the complete overloads.
 */
data class CalvevelLocation(
        val uid: String? = null,

        val pjId: String? = null,

        val coordinate: LatLng,

        private var _type: Type,

        private val _boundingBox: GeoBounds? = null,

        val address: CalvevelAddress = CalvevelAddress(),

        val contact: CalvevelContact? = null,

        val additionnalInfos: CalvevelAdditionnalInfos? = null,

        val transportInfo: List<CalvevelTransportInfo> = ArrayList(),

        val source: String? = null,

        val mainProvider: String? = null,

        val mainProviderUrl: String? = null,

        val label: String = EMPTY_VALUE,

        val rubricLabel: String = EMPTY_VALUE,

        val rubricId: String = EMPTY_VALUE,

        val rubricParent: String = EMPTY_VALUE,

        /*
        The special value "no_pano_id" is for POI know not to have panoramic.
         */
        var panoId: String? = null,

        val markerUrl: String? = null,

        val roundMarkerUrl: String? = null,

        val openingHours: String? = null,

        val calvevelLocationReviews: CalvevelLocationReviews = CalvevelLocationReviews(),

        val isPremium: Boolean = false,

        val isBranded: Boolean = false,

        var searchCoordinates: LatLng? = null,

        var viewZoom: Double = 0.0,

        private val _pois: MutableList<CalvevelLocation> = ArrayList(),

        private var _isComplete: Boolean = false,

        private val _calvevelApplicationContents: MutableList<CalvevelApplicationContent> = ArrayList()
) : Parcelable, Serializable {

    /**
     * The ordinal is what goes into a parcel, so reordering or inserting constants changes which
     * constant a written int decodes to.
     */
    enum class Type {
        LOCATION, // An address
        POI, // A point of interest
        FDP_POI, // A POI displayed in the map background
        MY_POSITION // The user's current position
    }

    companion object {
        /**
         * Java serialization rejects previously serialized instances whose stored value differs
         * from this one.
         */
        private const val serialVersionUID = 2223L

        private const val EMPTY_VALUE = ""
        /**
         * hasPano treats this value as having no panorama, while couldGetPano treats it as already
         * looked up because it is non-empty.
         */
        const val NO_PANO_ID = "no_pano_id"

        /**
         * Repeated once per rating point by ratedLabel and rating.
         */
        const val RATING_STAR = "*"

        // POI Offer
        const val OFFER_PREMIUM = "PREMIUM"
        const val OFFER_BRANDED = "BRANDED"

        /**
         * Half-sizes of the fallback bounding box: a coordinate of (48.85, 2.35) gives latitudes
         * 48.84 to 48.86 and longitudes 2.345 to 2.355.
         */
        const val DEFAULT_LATITUDE_DIFF = 0.01
        const val DEFAULT_LONGITUDE_DIFF = 0.005

        /**
         * Also passed to readTypedList in the Parcel constructor to rebuild the nested pois.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelLocation> = object : Parcelable.Creator<CalvevelLocation> {
            override fun createFromParcel(source: Parcel): CalvevelLocation = CalvevelLocation(source)
            override fun newArray(size: Int): Array<CalvevelLocation?> = arrayOfNulls(size)
        }
    }

    /**
     * A null or empty id makes the result a LOCATION, and any other id makes it a POI. Contact,
     * main provider and provider URL all come from the first tab, so an empty tab list leaves them
     * null. Offer matching ignores case, so "premium" sets isPremium, and one offer string can
     * match at most one of the two flags. Source is set only for the four listed prov values.
     */
    constructor(location: LocationJson) : this(
            uid = location.id,
            pjId = location.pjId,
            coordinate = LatLng(location.lat, location.lng),
            _type = if (location.id.isNullOrEmpty()) Type.LOCATION else Type.POI,
            address = CalvevelAddress(location),
            contact = location.communication?.let { CalvevelContact(location.tabs.firstOrNull()?.appId, it) },
            additionnalInfos = location.additionalInfo?.let { CalvevelAdditionnalInfos(it) },
            transportInfo = location.transportInfo?.map { CalvevelTransportInfo(it) } ?: ArrayList(),
            source = if (listOf("pj", "pagesjaunes", "pj_ovm", "pj_cviv").contains(location.prov)) "Source : PagesJaunes" else null,
            mainProviderUrl = location.tabs.firstOrNull()?.url,
            mainProvider = location.tabs.firstOrNull()?.appId,
            label = location.name ?: EMPTY_VALUE,
            rubricLabel = location.rubric?.label ?: EMPTY_VALUE,
            rubricId = location.rubric?.id ?: EMPTY_VALUE,
            rubricParent = location.rubric?.parent ?: EMPTY_VALUE,
            panoId = location.closestPanoramicId,
            markerUrl = URLHelper.formatUrl(CalvevelDensity.getPoiAssetUrlFromDensity(location.brandIconUrl)),
            roundMarkerUrl = URLHelper.formatUrl(CalvevelDensity.getPoiAssetUrlFromDensity(location.roundBrandIconUrl)),
            openingHours = location.openingHours,
            calvevelLocationReviews = CalvevelLocationReviews(location.reviews),
            isPremium = OFFER_PREMIUM.equals(location.offer, ignoreCase = true),
            isBranded = OFFER_BRANDED.equals(location.offer, ignoreCase = true)
    )

    /**
     * Builds a background POI; every field not passed keeps its default, so the address is empty
     * and the label is an empty string.
     */
    constructor(id: String, rubricId: String, coordinate: LatLng) : this(
            uid = id,
            coordinate = coordinate,
            _type = Type.FDP_POI,
            rubricId = rubricId
    )

    // Point coordinates are stored as [longitude, latitude]
    constructor(featureJson: FeatureJson) : this(
            coordinate = featureJson.geometry!!.geometries!!.firstOrNull { it.type?.lowercase(Locale.US) == "point" }!!.coordinates!!.run {
                // The first geometry whose type is "point" in any letter case is used. A missing
                // geometry, geometry list, point or coordinate array throws NullPointerException
                // through the !! chain, as does missing properties below.
                LatLng(this[1], this[0])
            },
            _type = Type.LOCATION,
            _boundingBox = featureJson.properties?.viewport?.takeIf { it.size == 4 }?.run {
                // The viewport is used only when it has exactly four numbers, read as two
                // [longitude, latitude] corners at indices 0–1 and 2–3. Any other size leaves
                // _boundingBox null, so boundingBox falls back to the default box.
                GeoBounds.Builder()
                        .addPoint(this[1], this[0])
                        .addPoint(this[3], this[2])
                        .build()
            },
            address = CalvevelAddress.fromPropertiesJson(featureJson.properties!!)
    )

    /**
     * Reads fields in exactly the order writeToParcel writes them, and any change to one side must
     * be mirrored on the other. The !! reads rely on those fields being non-null when written.
     * Booleans travel as bytes, where any nonzero value means true.
     */
    private constructor(parcel: Parcel) : this(
            uid = parcel.readString(),
            pjId = parcel.readString(),
            coordinate = parcel.readParcelable<LatLng>(LatLng::class.java.classLoader)!!,
            _type = Type.values()[parcel.readInt()],
            _boundingBox = parcel.readParcelable(GeoBounds::class.java.classLoader),
            address = parcel.readParcelable<CalvevelAddress>(CalvevelAddress::class.java.classLoader)!!,
            contact = parcel.readParcelable(CalvevelContact::class.java.classLoader),
            additionnalInfos = parcel.readParcelable(CalvevelAdditionnalInfos::class.java.classLoader),
            transportInfo = ArrayList<CalvevelTransportInfo>().apply { parcel.readTypedList(this, CalvevelTransportInfo.CREATOR) },
            source = parcel.readString(),
            mainProvider = parcel.readString(),
            mainProviderUrl = parcel.readString(),
            label = parcel.readString()!!,
            rubricLabel = parcel.readString()!!,
            rubricId = parcel.readString()!!,
            rubricParent = parcel.readString()!!,
            panoId = parcel.readString(),
            markerUrl = parcel.readString(),
            roundMarkerUrl = parcel.readString(),
            openingHours = parcel.readString(),
            calvevelLocationReviews = parcel.readParcelable<CalvevelLocationReviews>(CalvevelLocationReviews::class.java.classLoader)!!,
            isPremium = parcel.readByte().toInt() != 0,
            isBranded = parcel.readByte().toInt() != 0,
            searchCoordinates = parcel.readParcelable(LatLng::class.java.classLoader),
            viewZoom = parcel.readDouble(),
            _pois = ArrayList<CalvevelLocation>().apply { parcel.readTypedList(this, CREATOR) },
            _isComplete = parcel.readByte().toInt() != 0,
            _calvevelApplicationContents = ArrayList<CalvevelApplicationContent>().apply { parcel.readTypedList(this, CalvevelApplicationContent.CREATOR) }
    )

    // PointToLookAt is exactly same for the moment
    @Deprecated(message = "use coordinate", replaceWith = ReplaceWith("coordinate"))
    val pointToLookAt: LatLng
        get() = coordinate

    val illustrationUrl: String?
        get() = additionnalInfos?.illustrationUrl

    val type: Type
        get() = _type

    val pois: List<CalvevelLocation>
        get() = _pois

    val calvevelApplicationContents: List<CalvevelApplicationContent>
        get() = _calvevelApplicationContents

    val isComplete: Boolean
        get() = _isComplete

    /**
     * Lazy, so the fallback box is computed on first access and then reused; see
     * DEFAULT_LATITUDE_DIFF for a worked example.
     */
    val boundingBox: GeoBounds by lazy {
        _boundingBox ?: GeoBounds(
                minLatitude = coordinate.latitude - DEFAULT_LATITUDE_DIFF,
                maxLatitude = coordinate.latitude + DEFAULT_LATITUDE_DIFF,
                minLongitude = coordinate.longitude - DEFAULT_LONGITUDE_DIFF,
                maxLongitude = coordinate.longitude + DEFAULT_LONGITUDE_DIFF
        )
    }

    /**
     * Stars are joined with spaces, so a rating of 3 gives "* * *". A rating of zero or below
     * gives an empty range and an empty string, as does missing additionnalInfos.
     */
    val ratedLabel: String by lazy {
        additionnalInfos?.let {
            (0 until it.rating).joinToString(" ") { RATING_STAR }
        } ?: EMPTY_VALUE
    }

    /**
     * Same as ratedLabel but without separators, so a rating of 3 gives "***".
     */
    val rating: String by lazy {
        additionnalInfos?.let {
            (0 until it.rating).joinToString(separator = EMPTY_VALUE) { RATING_STAR }
        } ?: EMPTY_VALUE
    }

    val isCountry: Boolean
        get() = address.isCountry

    val isSubCountry: Boolean
        get() = address.isSubCountry


    val isTown: Boolean
        get() = address.isTown


    val isStreetNumber: Boolean
        get() = address.isStreetNumber

    val isStreet: Boolean
        get() = address.isStreet

    /**
     * Together with isPoi this splits the four types into two groups: LOCATION and MY_POSITION
     * count as addresses, while POI and FDP_POI count as POIs.
     */
    val isAddress: Boolean get() = _type == Type.LOCATION || _type == Type.MY_POSITION

    fun isPoi(): Boolean = _type == Type.POI || isBackgroundPoi

    val isBackgroundPoi: Boolean get() = _type == Type.FDP_POI

    /**
     * searchCoordinates is set only through the public var or when read back from a parcel.
     */
    fun isFromLocationByCoordinates(): Boolean {
        return searchCoordinates != null
    }

    /**
     * Changing the type after construction makes isAddress true and isPoi false, which also moves
     * the object into the address branch of equals.
     */
    fun setIsMyPosition() {
        _type = Type.MY_POSITION
    }

    fun toSuggestion(): Suggestion = Suggestion(this)

    override fun describeContents(): Int = 0

    /**
     * Lists are written with writeTypedList and read back element by element with each element
     * type's CREATOR, and _type is written as its ordinal.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(uid)
            writeString(pjId)
            writeParcelable(coordinate, flags)
            writeInt(_type.ordinal)
            writeParcelable(_boundingBox, flags)

            writeParcelable(address, flags)
            writeParcelable(contact, flags)
            writeParcelable(additionnalInfos, flags)
            writeTypedList(transportInfo)

            writeString(source)
            writeString(mainProvider)
            writeString(mainProviderUrl)
            writeString(label)

            writeString(rubricLabel)
            writeString(rubricId)
            writeString(rubricParent)

            writeString(panoId)

            writeString(markerUrl)
            writeString(roundMarkerUrl)
            writeString(openingHours)

            writeParcelable(calvevelLocationReviews, flags)

            writeByte((if (isPremium) 1 else 0).toByte())
            writeByte((if (isBranded) 1 else 0).toByte())

            writeParcelable(searchCoordinates, flags)
            writeDouble(viewZoom)
            // Each nested location writes itself recursively, including its own pois.
            writeTypedList(pois)

            writeByte((if (isComplete) 1 else 0).toByte())

            writeTypedList(calvevelApplicationContents)
        }
    }

    /**
     * Returns the first content whose appId equals the argument; a null appId matches only a
     * content whose appId is null.
     */
    fun getCalvevelApplicationContent(appId: String?): CalvevelApplicationContent? = _calvevelApplicationContents.firstOrNull { it.appId == appId }

    /**
     * Attaches POIs at most once and only to addresses: null or empty input is ignored, and once
     * the list is non-empty later calls leave it unchanged.
     */
    fun fillAddressWithPoi(pois: List<CalvevelLocation>?) {
        if (isAddress && !pois.isNullOrEmpty() && this._pois.isEmpty()) {
            this._pois.addAll(pois)
        }
    }

    /**
     * A POI never equals a non-POI. Two POIs are compared by uid, additional infos and transport
     * info; two non-POIs are compared by address and coordinate. All other fields, such as label
     * and panoId, are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is CalvevelLocation) return false

        return when {
            isPoi() -> {
                other.isPoi() && uid == other.uid &&
                        additionnalInfos == other.additionnalInfos &&
                        transportInfo == other.transportInfo
            }
            other.isPoi() -> false
            else -> address == other.address && coordinate == other.coordinate
        }
    }

    /**
     * The hash comes from uid alone, so every location with a null uid hashes to 0.
     */
    override fun hashCode(): Int {
        return uid?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "CalvevelLocation(uid=$uid, pjId=$pjId, coordinate=$coordinate, _type=$_type, _boundingBox=$_boundingBox, address=$address, contact=$contact, additionnalInfos=$additionnalInfos, transportInfo=$transportInfo, source=$source, mainProvider=$mainProvider, mainProviderUrl=$mainProviderUrl, label=$label, rubricLabel=$rubricLabel, rubricId=$rubricId, rubricParent=$rubricParent, panoId=$panoId, markerUrl=$markerUrl, roundMarkerUrl=$roundMarkerUrl, openingHours=$openingHours, calvevelLocationReviews=$calvevelLocationReviews, isPremium=$isPremium, isBranded=$isBranded, searchCoordinates=$searchCoordinates, viewZoom=$viewZoom, _pois=$_pois, _isComplete=$_isComplete, _calvevelApplicationContents=$_calvevelApplicationContents)"
    }

    /**
     * Returns null when panoId is null, empty or NO_PANO_ID; otherwise the preview URL is built
     * from the coordinate and the known panoId.
     */
    fun getPanoramicPreviewUrl(isThumbnail: Boolean): String? {
        return if (hasPano()) OutdoorUrlProvider.getPreviewUrl(coordinate, isThumbnail, panoId) else null
    }

    /**
     * Does not check panoId; it passes only the coordinate and delivers the result through the
     * listener.
     */
    fun getPanoramicPreviewUrl(isThumbnail: Boolean, listener: OutdoorUrlProvider.PreviewUrlListener) {
        OutdoorUrlProvider.getPreviewUrl(coordinate, isThumbnail, listener)
    }

    // Returns the content for the tab's app id, creating and adding it when missing
    fun complete(completeTabJson: LocationCompleteTabJson): CalvevelApplicationContent {
        // Later calls with the same appId return this same instance rather than rebuilding it from
        // newer JSON. A new content receives uid, or an empty string when uid is null.
        return (_calvevelApplicationContents.firstOrNull { it.appId == completeTabJson.appId } ?: CalvevelApplicationContent(completeTabJson, uid
                ?: EMPTY_VALUE).apply {
            _calvevelApplicationContents.add(this)
        })
    }

    /**
     * Runs only once, because _isComplete stays true afterwards. It replaces every existing
     * content, including any added by the other complete overload, with one content per tab that
     * has an entry in completedTabs under its appId. Tabs without an entry are skipped, and the
     * result keeps tab order.
     */
    fun complete(location: LocationJson) {
        if (!isComplete) {
            _calvevelApplicationContents.clear()
            _calvevelApplicationContents.addAll(location.tabs.mapNotNull {
                location.completedTabs[it.appId]?.let { CalvevelApplicationContent(it, uid ?: EMPTY_VALUE) }
            })
            _isComplete = true
        }
    }

    /**
     * After this call, hasPano and couldGetPano both return false, so callers stop looking for a
     * panorama.
     */
    fun cannotGetPano() {
        panoId = NO_PANO_ID
    }

    /**
     * True only while panoId is null or empty, meaning no lookup result has been stored yet.
     */
    fun couldGetPano(): Boolean = panoId.isNullOrEmpty()

    fun hasPano(): Boolean = !panoId.isNullOrEmpty() && panoId != NO_PANO_ID

    /**
     * True only outside POI-map mode and when the location is neither premium nor branded.
     */
    fun isSimplePOI(isPoiMap: Boolean): Boolean = !isPoiMap && !isPremium && !isBranded
}
