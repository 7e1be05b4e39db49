/*
 * Persists the RoutesDataHolder singleton through a saved-instance Bundle without putting the
 * route objects in that Bundle. saveStateToBundle wraps each parcelable in its own Bundle, hands
 * it to StateCacheHelper and stores only the returned string codes plus the loaded flag.
 * loadStateFromBundleAndClearCache reads those codes back, loads and clears each cached bundle,
 * and refills the holder. Both methods share the key constants below, so a key changed on one side
 * breaks restore.
 */
package com.calvevel.app.routes

import android.content.Context
import android.os.Bundle
import com.calvevel.lib.sdkbundle.StateCacheHelper

object RoutesDataHolderHelper {
    const val TAG = "RoutesDataHolderHelper"

    private const val detailedRouteKey = "$TAG.DetailedRoute"
    private const val transportModeKeyPrefix = "$TAG.TransportMode_"
    private const val transportModesKey = "$TAG.TransportModes"
    private const val routesLoadedKey = "$TAG.RoutesLoaded"
    /**
     * Key inside each cached Bundle that holds its single parcelable, used for the detailed route
     * and for every route group alike.
     */
    private const val dataKey = "data"

    fun loadStateFromBundleAndClearCache(context: Context, savedState: Bundle) {
        // Cleared first, so any value absent from savedState is left as clear() sets it rather
        // than carried over from earlier state.
        RoutesDataHolder.clear()

        val detailRouteCode = savedState.getString(detailedRouteKey)
        if (null != detailRouteCode) {
            val stateDetailBundle =
                StateCacheHelper.loadStateBundleAndClearCache(context, detailRouteCode)
            RoutesDataHolder.detailedRoute =
                stateDetailBundle?.getParcelable(dataKey)
        }

        val transportModeCodes = savedState.getStringArrayList(transportModesKey)
        if (transportModeCodes != null) {
            val transportModes = mutableListOf<MultiPathTransportGroupHolder>()
            for (transportModeCode in transportModeCodes) {
                // A code whose cache entry is gone or holds no parcelable is skipped, so the
                // restored list can be shorter than the saved list of codes.
                val stateCacheItem =
                    StateCacheHelper.loadStateBundleAndClearCache(context, transportModeCode)
                        ?: continue
                val data: MultiPathTransportGroupHolder =
                    stateCacheItem.getParcelable(dataKey) ?: continue
                transportModes.add(data)
            }
            // If every code was skipped, the empty list is stored as null instead.
            RoutesDataHolder.allRouteGroups =
                transportModes.takeUnless { it.isEmpty() }
        }

        // getBoolean returns false when the key is absent.
        RoutesDataHolder.areAllRoutesLoaded =
            savedState.getBoolean(routesLoadedKey)

        // Rebuild the holder state from the restored route groups
        RoutesDataHolder.initializeFromRouteGroups()
    }

    fun saveStateToBundle(context: Context, outState: Bundle) {
        // Retrieve detailed route if available
        RoutesDataHolder.detailedRoute?.let { route ->
            val data = Bundle()
            data.putParcelable(dataKey, route)
            val detailedRouteCode = StateCacheHelper.saveStateBundle(
                context, detailedRouteKey, data
            )
            outState.putString(detailedRouteKey, detailedRouteCode)
        }

        // Retrieve all transport modes if available
        val transportModesCodes = mutableListOf<String>()
        val globalAllRoutes = RoutesDataHolder.allRouteGroups
        if (globalAllRoutes != null) {
            for (transportModesData in globalAllRoutes) {
                // Do not persist route groups in error
                if (transportModesData.isInError) continue

                val data = Bundle()
                data.putParcelable(dataKey, transportModesData)
                // The group id is appended to the key prefix, so a group with id "bus" is cached
                // under "RoutesDataHolderHelper.TransportMode_bus".
                val transportModeName =
                    transportModesData.multiPathTransportModeGroup.id
                val transportModeCode =
                    StateCacheHelper.saveStateBundle(
                        context, transportModeKeyPrefix + transportModeName, data
                    )
                transportModesCodes.add(transportModeCode)
            }
        }
        // Save transport modes codes if available
        if (transportModesCodes.isNotEmpty()) {
            outState.putStringArrayList(transportModesKey, ArrayList(transportModesCodes))
        }

        // Written every time, unlike the detailed route and the group codes, which are put only
        // when present.
        outState.putBoolean(routesLoadedKey, RoutesDataHolder.areAllRoutesLoaded)
    }

}
