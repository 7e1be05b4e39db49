/*
 * Wraps one multi-path route result for a single transport mode. It is built from a
 * MultiPathRoute, whose feature-collection sections become CalvevelMultiPathSection objects, and
 * most properties read from that route with fallback defaults. setRoadBook later fills in the road
 * book summary, elevation and a flat list of prepared actions, and detailedRoadBookActions and
 * boundingBox are derived from these lazily. The parcel writer and the private parcel constructor
 * must handle the fields in the same order.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.VisibleForTesting

import com.calvevel.common.model.GeoBounds
import com.calvevel.common.model.LatLng
import com.calvevel.utils.CalvevelDensity
import com.calvevel.webservices.resource.json.elevation.ElevationJson
import com.calvevel.webservices.resource.json.geojson.CalvevelFeature
import com.calvevel.webservices.resource.json.geojson.CalvevelFeatureCollection
import com.calvevel.webservices.resource.json.geojson.CalvevelGeoJSON
import com.calvevel.webservices.resource.model.Vehicle
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathRoute
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathRouteProviderAsset
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathRouteProviderInfo
import com.calvevel.webservices.resource.model.dao.multipath.MultipathSecondarySortingPriority
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBook
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookSection
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookSummary
import com.calvevel.webservices.resource.utils.json.route.Price

import java.io.Serializable

/**
 * requestIndex and indexInRequest default to 0 until setIndexes assigns them; they appear nowhere
 * else in the shown code except the parcel read and write.
 */
data class CalvevelMultiPathRoute(
    val transportMode: String,
    var route: MultiPathRoute? = null,
    var roadBookActions: List<RoadBookAction>? = null,
    var roadBookElevation: ElevationJson? = null,
    var roadBookSummary: RoadBookSummary? = null,
    val sections: List<CalvevelMultiPathSection> = listOf(),
    var requestIndex: Int = 0,
    var indexInRequest: Int = 0
) : Parcelable, Serializable {

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelMultiPathRoute> {
            override fun newArray(size: Int): Array<CalvevelMultiPathRoute?> = arrayOfNulls(size)
            // Delegates to the private parcel constructor, which reads the fields in the order
            // writeToParcel wrote them.
            override fun createFromParcel(parcel: Parcel): CalvevelMultiPathRoute = CalvevelMultiPathRoute(parcel)
        }

        /**
         * Positions passed to route.getLabel and route.getLabelColor for the three subtitles and
         * their colors.
         */
        const val LABELS_SUBTITLE1_INDEX = 0
        const val LABELS_SUBTITLE2_INDEX = 1
        const val LABELS_SUBTITLE3_INDEX = 2

        /**
         * Joined with the density label, so the platform searched for is this prefix followed by
         * whatever CalvevelDensity.getDensityLabel returns.
         */
        const val ASSETS_PLATFORM_PREFIX = "android_"
    }

    /**
     * Computed once, which holds because transportMode is a val. Several modes share a vehicle:
     * "cityscoot" and "coup" give SCOOTER, and "bss" and "donkey" give PUBLIC_BIKE. Any unknown
     * string gives NONE, which makes canShowSteps false.
     */
    val vehicle: Vehicle by lazy {
        when (transportMode) {
            "walk" -> Vehicle.PEDESTRIAN
            "car" -> Vehicle.CAR
            "parkandride" -> Vehicle.CAR_TC_MIX
            "motorbike" -> Vehicle.MOTOR_BIKE
            "tc" -> Vehicle.PUBLIC_TRANSPORT
            "train" -> Vehicle.TRAIN
            "bss" -> Vehicle.PUBLIC_BIKE
            "bike" -> Vehicle.PRIVATE_BIKE
            "cityscoot" -> Vehicle.SCOOTER
            "coup" -> Vehicle.SCOOTER
            "donkey" -> Vehicle.PUBLIC_BIKE
            else -> Vehicle.NONE
        }
    }

    /**
     * Cached on first read, so setRoadBook has to run before then; if roadBookActions is still
     * null at that point, an empty list is cached for good. The action objects are changed in
     * place, not copied.
     */
    val detailedRoadBookActions: List<RoadBookAction> by lazy {
        var i = 0
        // Numbering runs across the whole flattened list. Example: A has no steps, B has steps b1
        // and b2, then C. The result is A=0, b1=1, b2=2, C=3, and b1 and b2 take B's stepNumber.
        roadBookActions?.flatMap { action ->
            val roadBookSteps = action.roadBookDetailedSteps

            if (roadBookSteps.isNullOrEmpty()) {
                action.detailedStepNumber = i
                i += 1
                listOf(action)
            } else {
                val mainActionStepNumber = action.stepNumber
                roadBookSteps.map { subAction ->
                    subAction.detailedStepNumber = i
                    subAction.stepNumber = mainActionStepNumber
                    i += 1
                    subAction
                }
            }
        }.orEmpty()
    }

    /**
     * Covers every point of every section; sections is a val, so caching it once stays correct.
     */
    val boundingBox by lazy { GeoBounds(sections.flatMap { section -> section.latLngs }.flatten()) }

    /**
     * Read once during construction, so a later assignment to route does not change assets or
     * hasImagesProvider.
     */
    private val assets: List<MultiPathRouteProviderAsset>? = providerInfo?.assets

    private fun getLabelAtIndex(labelIndex: Int): String? = route?.getLabel(labelIndex)

    private fun getLabelColorAtIndex(labelIndex: Int): String? = route?.getLabelColor(labelIndex)

    /**
     * Needs an exact platform string match and returns the first asset found, or null.
     */
    private fun getProviderImages(platform: String): MultiPathRouteProviderAsset? =
        assets?.find { it.platform == platform }

    val actionLabel: String?
        get() = route?.actionLabel

    val arrivalDateTime: String?
        get() = route?.arrivalDateTime

    val canShowSteps: Boolean
        get() = vehicle != Vehicle.NONE

    val canUseGps: Boolean
        get() = route?.gpsRouteData != null

    val deepLinkUrl: String?
        get() = route?.deepLink

    val departureDateTime: String?
        get() = route?.departureDateTime

    val detailsLinkUrl: String?
        get() = route?.detailsLink

    val hasImagesProvider: Boolean
        get() = assets?.isNotEmpty() == true

    val icon: String?
        get() = route?.icon

    /**
     * Keeps a running (duration, feature) pair starting at 0. Each section gets the best duration
     * so far, and a non-null result replaces the pair. With no sections, or when no section
     * returns a feature, the result is null.
     */
    val longestFeature: CalvevelFeature?
        get() = sections.fold(0 to null) { res: Pair<Int, CalvevelFeature?>, section ->
            val feature = section.getLongestFeature(res.first)
            if (feature == null) res else feature.duration to feature
        }.second

    val mayDisplayAlternatives: Boolean
        get() = isCar || isMotorbike || isScooter || isPrivateBike

    val minMainPriceLabel: String?
        get() = price?.main?.label

    /**
     * Falls back to 0.0 when there is no route, price or main entry; minPriceValue does the same
     * for the total.
     */
    val minMainPriceValue: Double
        get() = price?.main?.value ?: 0.0

    val minPriceLabel: String?
        get() = price?.total?.label

    val minPriceValue: Double
        get() = price?.total?.value ?: 0.0

    val modeInfo: String?
        get() = route?.modeInfo

    val numberOfSections: Int
        get() = sections.size

    val price: Price?
        get() = route?.price

    /**
     * Same as minPriceLabel, the label of the total price.
     */
    val priceLabel: String?
        get() = minPriceLabel

    fun getProviderImagesByDensity(densityDpi: Int): MultiPathRouteProviderAsset? =
        getProviderImages(ASSETS_PLATFORM_PREFIX + CalvevelDensity.getDensityLabel(densityDpi))

    val providerInfo: MultiPathRouteProviderInfo?
        get() = route?.provider

    /**
     * If handleDetailsLink is true and detailsLink is non-empty, that link is returned. In every
     * other case the result is roadBookLink. For example, a false flag, or a details link of "",
     * both fall through to roadBookLink.
     */
    fun getRoadBookLinkUrl(handleDetailsLink: Boolean = false): String? = detailsLinkUrl?.run {
        if (handleDetailsLink) {
            this.takeIf { it.isNotEmpty() }
        } else {
            null
        }
    } ?: route?.roadBookLink

    /**
     * -1 means there is no route or no time; routeLength uses the same value.
     */
    val routeDuration: Int
        get() = route?.time ?: -1

    val routeDurationLabel: String?
        get() = route?.timeLabel

    val routeLength: Int
        get() = route?.length ?: -1

    /**
     * Gives an empty string, not null, when the route or its label is missing.
     */
    val routeLengthLabel: String?
        get() = route?.lengthLabel ?: ""

    val routeLowEmission: Double?
        get() = route?.lowEmission

    val routeLowEmissionLabel: String?
        get() = route?.routeLowEmissionLabel

    val routeType: String
        get() = route?.routeType ?: ""

    val secondarySortingPriority: MultipathSecondarySortingPriority?
        get() = route?.secondarySortingPriority

    val subtitle1: String?
        get() = getLabelAtIndex(LABELS_SUBTITLE1_INDEX)

    val subtitle2: String?
        get() = getLabelAtIndex(LABELS_SUBTITLE2_INDEX)

    val subtitle3: String?
        get() = getLabelAtIndex(LABELS_SUBTITLE3_INDEX)

    val subtitleColor1: String?
        get() = getLabelColorAtIndex(LABELS_SUBTITLE1_INDEX)

    val subtitleColor2: String?
        get() = getLabelColorAtIndex(LABELS_SUBTITLE2_INDEX)

    val subtitleColor3: String?
        get() = getLabelColorAtIndex(LABELS_SUBTITLE3_INDEX)

    val title: String?
        get() = route?.getTitle()

    val titleColor: String?
        get() = route?.getTitleColor()

    val webLinkUrl: String?
        get() = route?.webLink

    fun gpsLabel(): String? = route?.gpsRouteData?.label

    /**
     * False when there is no route, and also when the length is 0 or the -1 fallback.
     */
    fun hasRoute(): Boolean = (route != null && routeLength > 0)

    val isCar: Boolean
        get() = vehicle == Vehicle.CAR

    val isCarPublicTransportMix: Boolean
        get() = vehicle == Vehicle.CAR_TC_MIX

    val isDetailedRoadBook: Boolean
        get() = detailsLinkUrl?.isNotEmpty() == true

    val isMotorbike: Boolean
        get() = vehicle == Vehicle.MOTOR_BIKE

    val isPedestrian: Boolean
        get() = vehicle == Vehicle.PEDESTRIAN

    val isPrivateBike: Boolean
        get() = vehicle == Vehicle.PRIVATE_BIKE

    val isPublicBike: Boolean
        get() = vehicle == Vehicle.PUBLIC_BIKE

    val isPublicTransport: Boolean
        get() = vehicle == Vehicle.PUBLIC_TRANSPORT

    val isRouteConfigurable: Boolean
        get() = isCar || isMotorbike

    val isScooter: Boolean
        get() = vehicle == Vehicle.SCOOTER

    val isTrain: Boolean
        get() = vehicle == Vehicle.TRAIN

    val isWithOuiSNCFCalendar: Boolean
        get() = route?.withOuiSNCFCalendar == true


    /**
     * Called once per action, in order, by setRoadBook. The returned waypoint flag comes back as
     * skipSection on the next call. So for the first action of a section, skipSection tells
     * whether the last action of the previous section was a waypoint.
     */
    @VisibleForTesting
    fun prepareRoadBookAction(
        isFirst: Boolean,
        action: RoadBookAction,
        roadBookSection: RoadBookSection,
        sectionIndex: Int,
        skipSection: Boolean
    ): Boolean {
        if (isFirst) {
            action.durationSectionLabel = roadBookSection.durationLabel
        }

        val isWaypoint = action.type == RoadBookAction.ActionType.WAYPOINT

        // Section indexes start at 0, so a vehicle change is marked only from the third section
        // on. It is not marked when this action, or the action just before it, is a waypoint.
        if (isFirst && sectionIndex > 1 && !isWaypoint && !skipSection) {
            action.vehicleChange = true
        }

        setActionCoordinates(roadBookSection, action)
        action.mode = roadBookSection.mode

        // The START check runs after the waypoint check, so the returned flag uses the type the
        // action had on input.
        if (action.type == RoadBookAction.ActionType.START && action.icon != null) {
            action.type = RoadBookAction.ActionType.SECTION_START
        }

        return isWaypoint
    }

    @VisibleForTesting
    fun setActionCoordinates(roadBookSection: RoadBookSection, action: RoadBookAction) {
        val polylineIndex = action.polylineIndex
        // Each polyline point holds longitude at index 0 and latitude at index 1, which is why the
        // LatLng below swaps them.
        val nbPoints = roadBookSection.polylineDefinition.size

        // Nothing to do if we have no points
        if (nbPoints == 0) {
            return
        }

        // Set the coordinates of the action
        val actionPointIndex = if (polylineIndex >= nbPoints) (nbPoints - 1) else polylineIndex
        val actionPoint = roadBookSection.polylineDefinition[actionPointIndex]
        action.coordinates = LatLng(actionPoint[1], actionPoint[0])

        // Set the coordinates of the action detailed steps if any
        for (detailedStep in action.roadBookDetailedSteps) {
            // Detailed steps use the same section polyline and are clamped the same way, at any
            // nesting depth.
            setActionCoordinates(roadBookSection, detailedStep)
        }
    }

    fun setIndexes(requestIndex: Int, indexInRequest: Int) {
        this.requestIndex = requestIndex
        this.indexInRequest = indexInRequest
    }

    @Deprecated("rather use setRoadBook", ReplaceWith("setRoadBook(roadBook)"))
    fun setCalvevelRoute(roadBook: RoadBook) = setRoadBook(roadBook)

    /**
     * Replaces the summary, elevation and actions every time it is called. Because mapIndexed runs
     * in order, skipSection carries from one section's last action into the next section's first
     * action.
     */
    fun setRoadBook(roadBook: RoadBook) {
        roadBookSummary = roadBook.summary
        roadBookElevation = roadBook.elevation

        val roadBookSections: List<RoadBookSection> = roadBook.roadBookSections

        var skipSection = false
        roadBookActions = roadBookSections.mapIndexed { sectionIndex, section ->
            section.actions.mapIndexed { i, action ->
                skipSection = prepareRoadBookAction(i == 0, action, section, sectionIndex, skipSection)
                action
            }
        }.flatten()
    }

    override fun describeContents(): Int = 0

    /**
     * Writes the fields in constructor order, and the parcel constructor reads them back in that
     * same order; moving one write means moving its read as well.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(transportMode)
            writeParcelable(route, flags)
            writeTypedList(roadBookActions)
            writeParcelable(roadBookElevation, flags)
            writeParcelable(roadBookSummary, flags)
            writeTypedList(sections)
            writeInt(requestIndex)
            writeInt(indexInRequest)
        }
    }

    /**
     * transportMode is read with a non-null assertion, which matches writeToParcel always writing
     * the non-null constructor value.
     */
    private constructor(parcel: Parcel) : this(
        transportMode = parcel.readString()!!,
        route = parcel.readParcelable(MultiPathRoute::class.java.classLoader),
        roadBookActions = mutableListOf<RoadBookAction>().apply {
            parcel.readTypedList(this, RoadBookAction.CREATOR)
        },
        roadBookElevation = parcel.readParcelable(ElevationJson::class.java.classLoader),
        roadBookSummary = parcel.readParcelable(RoadBookSummary::class.java.classLoader),
        sections = mutableListOf<CalvevelMultiPathSection>().apply {
            parcel.readTypedList(this, CalvevelMultiPathSection.CREATOR)
        },
        requestIndex = parcel.readInt(),
        indexInRequest = parcel.readInt()
    )

    /**
     * When includePolyline is false, sections stays empty, so boundingBox, longestFeature and
     * numberOfSections have no points or features to work from.
     */
    constructor(
        transportMode: String,
        route: MultiPathRoute?,
        includePolyline: Boolean = true
    ) : this(
        transportMode,
        route,
        // Only the feature collections of the route become sections
        sections = (if (includePolyline) route else null)?.routeSections
            ?.filter { CalvevelGeoJSON.FEATURE_COLLECTION == it.type }
            ?.map { CalvevelMultiPathSection(it as CalvevelFeatureCollection) }
            ?: emptyList()
    )
}
