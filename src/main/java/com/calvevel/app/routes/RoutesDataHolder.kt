/*
 * Keeps the route groups of the current multi-path search as shared process-wide state.
 * initializeRoutes builds and sorts every group from a transports store. initializeFromRouteGroups
 * then derives the recommended list and links detailedRoute to its provider. forceSelectedRoute
 * and resetRoutes then work on that recommended list, and selectedRoute reads the first selected
 * group in it. clear drops all state; resetRoutes keeps the groups but resets, re-sorts and
 * reselects them.
 */
package com.calvevel.app.routes

import androidx.annotation.VisibleForTesting
import com.calvevel.app.pages.multipath.requests.MultiPathParamsHolder
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.store.MultiPathTransportsStore

object RoutesDataHolder : RoutesDataInterface {
    var areAllRoutesLoaded: Boolean = false
    override var allRouteGroups: List<MultiPathTransportGroupHolder>? = null
    override var recommendedRouteGroups: MutableList<MultiPathTransportGroupHolder>? = null
    var detailedRoute: CalvevelMultiPathRouteHolder? = null
    override val selectedRoute: CalvevelMultiPathRouteHolder?
        get() = getSelectedRoute(recommendedRouteGroups)

    fun clear() {
        areAllRoutesLoaded = false
        detailedRoute = null
        allRouteGroups = null
        recommendedRouteGroups = null
    }

    fun forceSelectedRoute(holder: MultiPathParamsHolder) {
        // Does nothing until initializeFromRouteGroups has built the recommended list.
        val routeGroups = recommendedRouteGroups ?: return
        val requiredTransportMode = holder.requiredTransportMode
        if (requiredTransportMode != null) {
            val matchingGroup =
                getMultiPathTransportModeGroupByTransportMode(requiredTransportMode)
            Logger.d("forcing the mode : $requiredTransportMode")
            // The match comes from allRouteGroups, so it may have been filtered out of the
            // recommended list. It is made non-optional and inserted at the front before being
            // selected.
            if (matchingGroup != null) {
                matchingGroup.isOptional = false
                if (!routeGroups.contains(matchingGroup)) {
                    routeGroups.add(0, matchingGroup)
                }
                matchingGroup.forceSelected(requiredTransportMode)
                // Clearing the required mode makes later calls select the first recommended group
                // instead.
                holder.requiredTransportMode = null
                // sort after the providers selection.
                routeGroups.sort()
            } else {
                // When no group offers the required provider, the first recommended group is
                // selected without a provider name.
                routeGroups.firstOrNull()?.forceSelected()
            }
        } else {
            routeGroups.firstOrNull()?.forceSelected()
        }
    }

    @VisibleForTesting
    fun getMultiPathTransportModeGroupByTransportMode(
        transportMode: String
    ): MultiPathTransportGroupHolder? {
        // Returns the first group, in sorted order, whose provider names include the given name.
        // Returns null when none match or no groups are loaded.
        return allRouteGroups
            ?.firstOrNull { group ->
                group.multiPathTransportModeGroup
                    .possibleTransportProviderNames
                    .any { it == transportMode }
            }
    }

    fun hasRoute(): Boolean {
        // Returns false both when the groups were never loaded and when the list is empty.
        return allRouteGroups?.isNotEmpty() == true
    }

    fun getSelectedGroup(routeGroups: List<MultiPathTransportGroupHolder>?): MultiPathTransportGroupHolder? {
        // Only the first selected group counts if several are flagged.
        return routeGroups?.firstOrNull { group -> group.isSelected }
    }

    fun getSelectedRoute(routeGroups: List<MultiPathTransportGroupHolder>?): CalvevelMultiPathRouteHolder? {
        return getSelectedGroup(routeGroups)?.selectedRoute
    }

    fun initializeFromRouteGroups() {
        // A fresh list replaces recommendedRouteGroups, so any group that forceSelectedRoute
        // inserted earlier is dropped unless its flags pass the filter.
        val filteredRouteGroups: MutableList<MultiPathTransportGroupHolder> = ArrayList()
        allRouteGroups?.forEach { group ->

            if (group.multiPathTransportModeGroup.isRecommended || group.multiPathTransportModeGroup.isOptional) {
                filteredRouteGroups.add(group)
            }

            // Link the detailed route to the provider that contains it
            detailedRoute?.let { detailed ->
                group.providers.find { it.routes.contains(detailed) }?.let {
                    // Each group with a matching provider overwrites the link, so the last such
                    // group in sorted order wins.
                    detailed.parentProvider = it
                }
            }
        }
        recommendedRouteGroups = filteredRouteGroups
    }

    fun initializeRoutes(transportsStore: MultiPathTransportsStore) {
        val possibleTransportModeGroups =
            transportsStore.multiPathTransports.possibleTransportModeGroups
        val routeGroups = possibleTransportModeGroups.map { group -> MultiPathTransportGroupHolder(group) }
        // This sort sets the order that the recommended list inherits and that the provider-name
        // lookup searches.
        allRouteGroups = routeGroups.sorted()
        initializeFromRouteGroups()
    }

    fun resetRoutes() {
        recommendedRouteGroups?.let { routeGroups ->
            if (routeGroups.isNotEmpty()) {
                // Groups are reset before sorting, so the sort and the following selection of the
                // first group use the reset state.
                routeGroups.forEach { it.reset() }
                routeGroups.sort()
                // Select the first one
                routeGroups.first().forceSelected()
            }
        }
        detailedRoute = null
        // The groups stay in place, but the detailed route and the loaded flag are cleared, as in
        // clear.
        areAllRoutesLoaded = false
    }
}
