/*
 * Keeps the multipath page's transport groups and their routes in step: it adds routes and errors
 * to the group that matches a transport mode, changes which group or route is selected, and
 * re-sorts the mutable group list after each such change. Selection changes clear every group
 * before selecting one, and forceSelect falls back to the first group that accepts forced
 * selection. Read helpers flatten groups into provider routes, sort them with the
 * Selection-then-key-then-Default comparator chains, flag the cheapest routes, pick per-group
 * lowest-emission routes for the roadbook summary and decide which groups may be displayed.
 */
package com.calvevel.app.pages.multipath.delegates

import androidx.annotation.VisibleForTesting
import com.calvevel.app.pages.multipath.MultiPathPresenter
import com.calvevel.app.pages.multipath.comparator.DurationComparator
import com.calvevel.app.pages.multipath.comparator.LowEmissionComparator
import com.calvevel.app.pages.multipath.comparator.PriceComparator
import com.calvevel.app.pages.multipath.holder.OrderType
import com.calvevel.app.pages.multipath.wrapper.MultiPathObjectWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathReloadRoutesBannerWrapper
import com.calvevel.app.routes.CalvevelMultiPathProviderHolder
import com.calvevel.app.routes.CalvevelMultiPathRouteEmissionInfo
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.app.routes.MultiPathTransportGroupHolder
import com.calvevel.common.model.LatLng
import com.calvevel.utils.BuildUtil
import com.calvevel.webservices.resource.json.geojson.LineString
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathSection
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode
import com.calvevel.webservices.resource.store.MultiPathRouteStore

/**
 * Copies the list, sorts the copy with the stable sortWith and returns it read-only, leaving the
 * receiver untouched; selectedItem only switches selection-first ordering on when non-null, and
 * its value is never compared.
 */
fun List<CalvevelMultiPathRouteHolder>.sortByDuration(selectedItem: CalvevelMultiPathRoute? = null) =
  toMutableList().apply {
    sortWith(DurationComparator.getComparator(selectedItem != null))
  }.toList()

/**
 * Same copy-and-sort as sortByDuration, keyed on minMainPriceValue.
 */
fun List<CalvevelMultiPathRouteHolder>.sortByPrice(selectedItem: CalvevelMultiPathRoute? = null) =
  toMutableList().apply {
    sortWith(PriceComparator.getComparator(selectedItem != null))
  }.toList()

/**
 * Same copy-and-sort as sortByDuration, keyed on routeLowEmission.
 */
fun List<CalvevelMultiPathRouteHolder>.sortByLowEmission(selectedItem: CalvevelMultiPathRoute? = null) =
  toMutableList().apply {
  sortWith(LowEmissionComparator.getComparator(selectedItem != null))
}.toList()

object MultiPathPresenterHelper {

    // findLowestEmissionRoute and ignoreRouteLowEmission are reached through this property, so
    // tests that replace it change what the summary and lowest-emission code call.
    @VisibleForTesting
    var instance = MultiPathPresenterHelper

    /**
     * Add errors to from selectable transport modes.
     */
    fun addRouteError(groups: MutableList<MultiPathTransportGroupHolder>, transportMode: String, optional: Boolean): MultiPathTransportGroupHolder? {
        // When no group contains the mode, nothing changes and null is returned.
        val group: MultiPathTransportGroupHolder? = findGroupForTransportMode(groups, transportMode)
        group?.let { multiPathGroup ->
            val existError: Boolean = multiPathGroup.addError(transportMode)
            // For optional modes, forced selection happens when selecting the group fails;
            // otherwise it happens when addError returned true. In both cases the list is
            // re-sorted afterwards.
            if (if (optional) !selectGroup(groups, multiPathGroup) else existError) {
                forceSelect(groups)
            }
            groups.sort()
        }
        return group
    }

    /**
     * Add routes to from selectable transport modes.
     */
    fun addRoutes(groups: MutableList<MultiPathTransportGroupHolder>, routeStore: MultiPathRouteStore, transportMode: String, selectProvider: Boolean) {
        // When no group contains the mode, nothing happens.
        val group: MultiPathTransportGroupHolder? = findGroupForTransportMode(groups, transportMode)
        group?.let { multiPathGroup: MultiPathTransportGroupHolder ->
            if (addRoutesToGroup(groups, multiPathGroup, routeStore, transportMode, selectProvider)) {
                forceSelect(groups)
            }
            groups.sort()
        }
    }

    fun addRoutesToGroup(groups: MutableList<MultiPathTransportGroupHolder>, group: MultiPathTransportGroupHolder, routeStore: MultiPathRouteStore, transportMode: String, selectProvider: Boolean): Boolean {
        // The result tells whether a forced selection is needed: group.addRoutes decides, and with
        // selectProvider, selectGroup must also fail.
        var haveToForceSelect: Boolean = group.addRoutes(routeStore, transportMode)

        // Receiving routes clears the optional flag that isOptionalButNotFirst reads.
        group.isOptional = false

        if (selectProvider) {
            // The non-short-circuit and still calls selectGroup when addRoutes returned false, so
            // every group's selection is cleared, this group selected and the list sorted
            // regardless.
            haveToForceSelect = haveToForceSelect and !selectGroup(groups, group)
        }
        return haveToForceSelect
    }

    /**
     * Reset all selected groups and sort.
     */
    fun clearSelectGroup(groups: MutableList<MultiPathTransportGroupHolder>?) {
        // A null list is ignored.
        groups?.let {
            groups.forEach {
                it.selectRoute(null)
            }
            groups.sort()
        }
    }

    /**
     * Fill roadbook summary transport emissions informations.
     */
    fun fillRoadBookSummaryTransportEmissions(groups: List<MultiPathTransportGroupHolder>?, routeHolder: CalvevelMultiPathRouteHolder) {
        val selectedRouteGroupId: String? = routeHolder.groupOfSelectedRoute
        // Builds one entry per group: the selected route's own group contributes routeHolder
        // itself, every other group its lowest-emission route, and groups with no eligible route
        // are dropped. Entries end up by ascending co2, and a null group list gives an empty list.
        routeHolder.summaryAllRouteEmissionsList = groups?.asSequence()?.mapNotNull {
            if (it.multiPathTransportModeGroup.id == selectedRouteGroupId) {
                routeHolder
            } else {
                instance.findLowestEmissionRoute(it)
            }
        }?.map {
            CalvevelMultiPathRouteEmissionInfo(it)
        }?.sortedBy {
            it.co2
        }?.toList() ?: emptyList()
    }

    /**
     * Find a Transport Mode group from the requested mode.
     */
    fun findGroupForTransportMode(recommendedRouteGroups: List<MultiPathTransportGroupHolder>, transportMode: String): MultiPathTransportGroupHolder? {
        // The first match wins, so when several groups contain the mode the result follows the
        // list's current sorted order.
        return recommendedRouteGroups.firstOrNull { multiPathTransportGroupHolder: MultiPathTransportGroupHolder ->
            multiPathTransportGroupHolder.multiPathTransportModeGroup.containTransportMode(transportMode)
        }
    }

    @VisibleForTesting
    fun findLowestEmissionRoute(transportGroupHolder: MultiPathTransportGroupHolder): CalvevelMultiPathRouteHolder? {
        var lowestEmissionRoute: CalvevelMultiPathRouteHolder? = null
        transportGroupHolder.providers.forEach {
            // Computed once per provider, so an ignored provider's routes are all skipped.
            val ignoreForEmission: Boolean = instance.ignoreRouteLowEmission(transportGroupHolder, it)
            it.routes.forEach { multiPathRouteHolder ->
                if (!ignoreForEmission && (lowestEmissionRoute == null || multiPathRouteHolder.calvevelMultiPathRoute.routeLowEmission!! < lowestEmissionRoute!!.calvevelMultiPathRoute.routeLowEmission!!)) {
                    lowestEmissionRoute = multiPathRouteHolder
                }
            }
        }
        return lowestEmissionRoute
    }

    fun findMultiPathReloadRoutesBannerWrapper(displayedList: List<MultiPathObjectWrapper>): MultiPathReloadRoutesBannerWrapper? {
        // Stops lazily at the first banner wrapper; null if the list has none.
        return displayedList.asSequence().filterIsInstance<MultiPathReloadRoutesBannerWrapper>().firstOrNull()
    }

    /**
     *  Force select the first group that accepts it.
     */
    fun forceSelect(groups: List<MultiPathTransportGroupHolder>) {
        // any stops at the first group whose forceSelected() returns true, so later groups are
        // never asked; the Boolean result is discarded.
        groups.any { it.forceSelected() }
    }

    /**
     * Get all routes of all groups.
     */
    fun getAllRoutes(groups: List<MultiPathTransportGroupHolder>?): List<CalvevelMultiPathRouteHolder> {
        if (groups == null) {
            return emptyList()
        }

        // Routes come out in group order, then provider order, then route order within each
        // provider.
        return groups.map {
            it.providers.flatMap { it.routes }
        }.flatten()
    }

    fun getAllRoutes(group: MultiPathTransportGroupHolder?): List<CalvevelMultiPathRouteHolder> {
        return group?.providers?.flatMap { it.routes } ?: emptyList()
    }

    fun getGroupByRoute(groups: List<MultiPathTransportGroupHolder>?, route: CalvevelMultiPathRoute): MultiPathTransportGroupHolder? {
        // Matching uses ==, so CalvevelMultiPathRoute's equals decides; the first group holding
        // the route is returned, or null.
        return groups?.find { multiPathTransportGroupHolder: MultiPathTransportGroupHolder ->
            multiPathTransportGroupHolder.providers.any { calvevelMultiPathProviderHolder: CalvevelMultiPathProviderHolder ->
                calvevelMultiPathProviderHolder.routes.any { multiPathRouteHolder: CalvevelMultiPathRouteHolder ->
                    multiPathRouteHolder.calvevelMultiPathRoute == route
                }
            }
        }
    }

    fun getSortedRoutes(groups: List<MultiPathTransportGroupHolder>?, orderType: OrderType, selectedItem: CalvevelMultiPathRoute?): List<CalvevelMultiPathRouteHolder> {
        var routes = getAllRoutes(groups)
        // Order types other than these three keep the flat group-then-provider order.
        when (orderType) {
            OrderType.DURATION -> {
                routes = routes.sortByDuration(selectedItem)
            }
            OrderType.PRICE -> {
                routes = routes.sortByPrice(selectedItem)
            }
            OrderType.LOW_EMISSION -> {
                routes = routes.sortByLowEmission(selectedItem)
            }
            else -> {} // Do Nothing
        }
        return routes
    }

    fun getTrainSectionTrip(route: CalvevelMultiPathRoute): Pair<LatLng, LatLng>? {
        val sections: List<CalvevelMultiPathSection> = route.sections
        if (sections.size >= 3) { // At least 3 sections, to show the trip without the first and last sections
            // With 5 sections, departure is the first point of the first feature of section 1 and
            // arrival the last point of the last feature of section 3. Those sections need at
            // least one feature, else first() or last() throws, and a geometry that is not a
            // LineString makes the cast throw.
            val departureLatLng: LatLng? = (sections[1].features.first().geometry as LineString).latLngs.firstOrNull()
            val arrivalLatLng: LatLng? = (sections[sections.size - 2].features.last().geometry as LineString).latLngs.lastOrNull()
            // An empty point list gives null for that end, and then no pair is returned.
            if (departureLatLng != null && arrivalLatLng != null) {
                return Pair(departureLatLng, arrivalLatLng)
            }
        }
        return null
    }

    /**
     * At least one route contained in groups ?
     */
    fun hasAtLeastOneRoute(groups: List<MultiPathTransportGroupHolder>?): Boolean {
        // Checks only that some group has a provider; a provider with an empty route list still
        // counts.
        return groups?.any { it.providers.isNotEmpty() } ?: false
    }

    /**
     * Never from map. Otherwise true when there is no selected item,
     * or when the selected item is not among the routes of the selected route provider.
     */
    fun hasProviderChange(selectedItem: CalvevelMultiPathRoute?, selectedRoute: CalvevelMultiPathRouteHolder?, fromMap: Boolean): Boolean {
        return if (fromMap) {
            false
        } else {
            // A null selectedRoute or missing parent provider makes the chain null, and != true
            // turns that into true.
            selectedItem == null || selectedRoute?.parentProvider?.routes?.any { it.calvevelMultiPathRoute == selectedItem } != true
        }
    }

    @VisibleForTesting
    fun ignoreRouteLowEmission(transportGroupHolder: MultiPathTransportGroupHolder, provider: CalvevelMultiPathProviderHolder): Boolean {
        // In the motorbike group only the motorbike provider counts for emissions, in the voiture
        // group only car; providers of any other group are never ignored.
        return ("motorbike" == transportGroupHolder.multiPathTransportModeGroup.id && "motorbike" != provider.provider)
                || ("voiture" == transportGroupHolder.multiPathTransportModeGroup.id && "car" != provider.provider)
    }

    /**
     * Init minimum price routes
    */
    fun initMinPrice(group: MultiPathTransportGroupHolder?) {
        // Without a selected item sortByPrice puts the cheapest route first; every route whose
        // minMainPriceValue equals it exactly is flagged and the rest cleared, so prices 12.0,
        // 12.0, 15.0 flag the first two.
        val routes: List<CalvevelMultiPathRouteHolder> = getAllRoutes(group).sortByPrice()
        if (routes.isNotEmpty()) {
            val priceRef: Double = routes.first().calvevelMultiPathRoute.minMainPriceValue
            routes.forEach {
                it.isMinimumPrice = it.calvevelMultiPathRoute.minMainPriceValue == priceRef
            }
        }
    }

    @VisibleForTesting
    fun isFavoriteModeNotLoading(transportGroupHolder: MultiPathTransportGroupHolder): Boolean {
        return transportGroupHolder.isFavoriteModeGroup && !transportGroupHolder.isStillLoading
    }

    @VisibleForTesting
    fun isOptionalButNotFirst(transportGroupHolder: MultiPathTransportGroupHolder, isFirstItem: Boolean): Boolean {
        return transportGroupHolder.isOptional && !isFirstItem
    }

    @VisibleForTesting
    fun isOptionalOrInErrorNotLoading(transportGroupHolder: MultiPathTransportGroupHolder): Boolean {
        return transportGroupHolder.isOptionalOrInError && !transportGroupHolder.isStillLoading
    }

    fun mayDisplayTransportGroup(transportGroupHolder: MultiPathTransportGroupHolder, isFirstItem: Boolean): Boolean {
        // A group shows if any one condition holds, so a still-loading group without routes shows
        // only when it is optional and not the first item.
        return transportGroupHolder.hasAtLeastOneRoute
                || isFavoriteModeNotLoading(transportGroupHolder)
                || isOptionalButNotFirst(transportGroupHolder, isFirstItem)
                || isOptionalOrInErrorNotLoading(transportGroupHolder)
    }

    /**
     * Overriding RouteStore for testing.
     */
    fun overrideRouteStoreForTest(routeStore: MultiPathRouteStore): MultiPathRouteStore {
        val transportMode: CalvevelMultiPathTransportMode = routeStore.transportMode
        // Only in non-release builds with sFakePedestrianModeInError set and mode code walk does
        // this branch give null, which the elvis replaces with a new MultiPathRouteStore for the
        // same mode; any other case returns routeStore.
        return (if (BuildUtil.isRelease().not() && MultiPathPresenter.sFakePedestrianModeInError && "walk" == transportMode.code) {
            null
        } else {
            routeStore
        }) ?: MultiPathRouteStore(transportMode)
    }

    /**
     * Select one group, reset all selected groups and sort.
     */
    fun selectGroup(groups: MutableList<MultiPathTransportGroupHolder>?, group: MultiPathTransportGroupHolder): Boolean {
        // A null list, or a group not in it, returns false and changes nothing; otherwise every
        // group is cleared before this one selects itself, and its selectGroup result is returned
        // after sorting.
        if (groups != null && groups.contains(group)) {
            groups.forEach {
                it.selectRoute(null)
            }
            val isSelected: Boolean = group.selectGroup()
            groups.sort()
            return isSelected
        }
        return false
    }

    /**
     * Select a Route.
     */
    fun selectRoute(groups: MutableList<MultiPathTransportGroupHolder>?, selectedRoute: CalvevelMultiPathRoute): Boolean {
        // Each group receives the route and handles it itself; the result is true whenever the
        // list is non-null, whether or not any group held the route.
        if (groups != null) {
            groups.forEach {
                it.selectRoute(selectedRoute)
            }
            groups.sort()
            return true
        }
        return false
    }
}
