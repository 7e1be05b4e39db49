/*
 * Turns locations, searches and routes into flat string maps of ad targeting keys and asks the
 * view to load a banner for the matching emplacement. Each prepareXBanner builds its map with the
 * matching prepareXData and then calls isCached, which keeps the last map for each emplacement.
 * The view is asked to load only when the new map differs from that one. Maps are filled through
 * the setAddress and setCoordinate extensions, whose key names come from LocationType. The device
 * location passed along is withheld whenever the view reports that user data is not allowed.
 */
@file:JvmName("AdBannerPresenterKt")

package com.calvevel.app.common.ad

import android.location.Location
import androidx.annotation.VisibleForTesting
import com.pellenia.DataXYHelper
import com.calvevel.app.common.search.SearchHolder
import com.calvevel.location.CalvevelLocationManager
import com.calvevel.webservices.resource.model.Vehicle
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.dao.CalvevelAddress

class AdBannerPresenter(private val view: AdBannerPresenterView,
                        private val calvevelLocationManager: CalvevelLocationManager) {

    /**
     * Holds the last targeting map sent for each emplacement. isCached both reads and writes it.
     */
    @VisibleForTesting
    var cache = HashMap<AdBannerView.Emplacement, Map<String, String?>?>()

    /**
     * Reads the manager's current location on each access, and returns null when the view reports
     * that user data is not allowed.
     */
    @VisibleForTesting
    val location: Location?
        get() {
            val location = calvevelLocationManager.currentLocation

            return location?.takeIf { view.isDataUserAllow() }
        }

    /**
     * Compares maps with HashMap equality, so equal contents count as a hit. On a miss it stores
     * the new map, so an immediate second call with the same data returns true. Two null inputs
     * also produce equal empty maps, so the second one does not reload. A null data with no entry
     * for the key counts as cached.
     */
    @VisibleForTesting
    fun isCached(key: AdBannerView.Emplacement,
                 data: Map<String, String?>?): Boolean {
        return if (cache[key] == data) {
            true
        } else {
            cache[key] = data
            false
        }
    }

    fun prepareAddressBanner(location: CalvevelLocation?) {
        val data = prepareAddressData(location)
        if (!isCached(AdBannerView.Emplacement.ADDRESS, data)) {
            view.loadBanner(AdBannerView.Emplacement.ADDRESS, data, this.location)
        }
    }

    /**
     * A null location yields an empty map, not null.
     */
    @VisibleForTesting
    fun prepareAddressData(location: CalvevelLocation?): Map<String, String?> = HashMap<String, String?>().apply {
        if (location != null) {
            setAddress(location.address)
            setCoordinate(location.coordinate)
        }
    }

    fun prepareMultiPathBanner(departureLocation: CalvevelLocation?,
                               arrivalLocation: CalvevelLocation?,
                               multiPathRoute: CalvevelMultiPathRoute?,
                               userSelectedMode: String?) {
        val data = prepareMultiPathData(departureLocation, arrivalLocation, multiPathRoute,
                userSelectedMode)
        if (!isCached(AdBannerView.Emplacement.MULTIPATH, data)) {
            view.loadBanner(AdBannerView.Emplacement.MULTIPATH, data, this.location)
        }
    }

    /**
     * The route's vehicle wins over the user's string, and the user's string is used only when the
     * route or its vehicle is null. Both the enum Vehicle.CAR and the plain string "car" are
     * treated as car.
     */
    @VisibleForTesting
    fun prepareMultiPathData(departureLocation: CalvevelLocation?,
                             arrivalLocation: CalvevelLocation?,
                             multiPathRoute: CalvevelMultiPathRoute?,
                             userSelectedVehicle: String?): Map<String, String?> = HashMap<String, String?>().apply {
        departureLocation?.let {
            setCoordinate(it.coordinate, LocationType.DEPARTURE)
            setAddress(it.address, LocationType.DEPARTURE)
        }
        arrivalLocation?.let {
            setCoordinate(it.coordinate, LocationType.ARRIVAL)
            setAddress(it.address, LocationType.ARRIVAL)
        }

        // Get mode
        val selectedVehicle: Any? = multiPathRoute?.vehicle ?: userSelectedVehicle
        // For example, a route with a non-car vehicle and a null transportMode falls back to
        // userSelectedVehicle as the mode.
        val mode = if (selectedVehicle == Vehicle.CAR || selectedVehicle == "car") {
            // In case of car, the mode is the car selected by the user
            view.getSelectedCarKey()
        } else {
            multiPathRoute?.transportMode ?: userSelectedVehicle
        }

        // Get distance
        val distance = multiPathRoute?.routeLength ?: run {
            // Runs only when the route has no routeLength. The straight-line distance is computed
            // only when both coordinates are present, otherwise no distance is sent.
            val departureCoordinate = departureLocation?.coordinate
            val arrivalCoordinate = arrivalLocation?.coordinate
            if (departureCoordinate != null && arrivalCoordinate != null) {
                locationHelper.distanceBetween(departureCoordinate, arrivalCoordinate)
            } else null
        }

        // The distance is divided by 1000 before it is written as text, and the "dist" key is
        // omitted when no distance is known.
        distance?.let { put(distanceKey, (it / 1000).toString()) }
        // The "mode" key is always present, even when its value is null.
        put(modeKey, mode)
    }

    fun preparePoiEmptyBanner(location: CalvevelLocation?) {
        val data = preparePoiEmptyData(location)
        if (!isCached(AdBannerView.Emplacement.POI_EMPTY, data)) {
            view.loadBanner(AdBannerView.Emplacement.POI_EMPTY, data, this.location)
        }
    }

    @VisibleForTesting
    fun preparePoiEmptyData(location: CalvevelLocation?): Map<String, String?> = HashMap<String, String?>().apply {
        location?.let {
            setAddress(it.address)
            setCoordinate(it.coordinate)
            put(categoryKey, it.rubricParent)
        }
    }

    /**
     * Only the first location of the list feeds the targeting data. A null or empty list gives an
     * empty map.
     */
    fun preparePoiListBanner(location: List<CalvevelLocation>?) {
        val data = preparePoiListData(location)
        if (!isCached(AdBannerView.Emplacement.POI_LIST, data)) {
            view.loadBanner(AdBannerView.Emplacement.POI_LIST, data, this.location)
        }
    }

    @VisibleForTesting
    fun preparePoiListData(location: List<CalvevelLocation>?): Map<String, String?> = HashMap<String, String?>().apply {
        location?.firstOrNull()?.let {
            setAddress(it.address)
            setCoordinate(it.coordinate)
            // Uses rubricId unless it is empty, in which case rubricParent is used.
            put(categoryKey, it.rubricId.takeIf { it.isNotEmpty() } ?: it.rubricParent)
        }
    }

    fun prepareRoadBookBanner(departureSearch: SearchHolder?,
                              arrivalSearch: SearchHolder?,
                              multiPathRoute: CalvevelMultiPathRoute?) {
        val data = prepareRoadBookData(departureSearch, arrivalSearch, multiPathRoute)
        if (!isCached(AdBannerView.Emplacement.ROADBOOK, data)) {
            view.loadBanner(AdBannerView.Emplacement.ROADBOOK, data, this.location)
        }
    }

    /**
     * Unlike prepareMultiPathData, there is no user-mode fallback and no computed distance here.
     * Mode and distance come only from the route, and car is matched only by the Vehicle.CAR enum.
     */
    @VisibleForTesting
    fun prepareRoadBookData(departureSearch: SearchHolder?,
                            arrivalSearch: SearchHolder?,
                            multiPathRoute: CalvevelMultiPathRoute?): Map<String, String?> = HashMap<String, String?>().apply {
        departureSearch?.calvevelLocation?.let {
            setCoordinate(it.coordinate, LocationType.DEPARTURE)
            setAddress(it.address, LocationType.DEPARTURE)
        }
        arrivalSearch?.calvevelLocation?.let {
            setCoordinate(it.coordinate, LocationType.ARRIVAL)
            setAddress(it.address, LocationType.ARRIVAL)
        }

        // Get mode
        val selectedVehicle = multiPathRoute?.vehicle
        val mode = if (selectedVehicle == Vehicle.CAR) {
            // In case of car, the mode is the car selected by the user
            view.getSelectedCarKey()
        } else {
            multiPathRoute?.transportMode
        }

        // Get distance
        multiPathRoute?.routeLength?.let { put(distanceKey, (it / 1000).toString()) }
        // As in the multipath map, "mode" is written even when null.
        put(modeKey, mode)
    }

    /**
     * Each constant supplies the six map key names for one role, so departure and arrival data can
     * share one map without overwriting each other. OTHER is the default used for single-location
     * emplacements.
     */
    @VisibleForTesting
    enum class LocationType(
            val country: String,
            val department: String,
            val town: String,
            val region: String,
            val x: String,
            val y: String) {
        DEPARTURE("paysD", "deptD", "villeD", "regionD", "x1", "y1"),
        ARRIVAL("paysA", "deptA", "villeA", "regionA", "x2", "y2"),
        OTHER("pays", "dept", "ville", "region", "x", "y")
    }

    /**
     * The helpers are declared var, so they can be reassigned. prepareMultiPathData reads
     * locationHelper through this field at call time.
     */
    companion object {
        @VisibleForTesting
        var dataXYHelper = DataXYHelper
        internal var locationHelper = LocationHelper

        // Keys
        internal val distanceKey = "dist"
        internal val modeKey = "mode"
        internal val categoryKey = "cat"
    }
}

/**
 * Scales degrees to millionths, adds 90,000,000 and truncates to Int. For example, 48.5 gives
 * 48,500,000 + 90,000,000 = "138500000", and -90 gives "0". Longitudes below -90 still produce
 * negative values, and 180 gives 270,000,000, well inside Int range.
 */
@VisibleForTesting
fun formatCoordinate(coordinate: Double): String {
    val shift = 9 * 10_000_000
    return (shift + (coordinate * 1_000_000)).toInt().toString()
}

/**
 * Writes four address fields under the role's key names and returns the same map for chaining.
 * Country and region are converted with toString, while postal code and town code are stored as
 * they are.
 */
@VisibleForTesting
fun MutableMap<String, String?>.setAddress(
        address: CalvevelAddress,
        locationType: AdBannerPresenter.LocationType = AdBannerPresenter.LocationType.OTHER): MutableMap<String, String?> {
    put(locationType.country, address.countryCode.toString())
    put(locationType.department, address.postalCode)
    put(locationType.town, address.townCode)
    put(locationType.region, address.subCountryCode.toString())

    return this
}

@VisibleForTesting
fun MutableMap<String, String?>.setCoordinate(
        coordinate: LatLng,
        locationType: AdBannerPresenter.LocationType = AdBannerPresenter.LocationType.OTHER): MutableMap<String, String?> {
    // Latitude goes under the x key and longitude under the y key.
    put(locationType.x, formatCoordinate(coordinate.latitude))
    put(locationType.y, formatCoordinate(coordinate.longitude))

    return this
}
