/*
 * Entry point that creates `SearchBuilder` instances and runs the request a builder describes,
 * reporting results through a `SearchCallback`. `search(builder, …)` gives the builder to the
 * callback, then dispatches by coordinate, then category, then query. A text query may come back
 * pointing at a store chain or rubric; in that case a category is attached to the same builder and
 * `search` runs again, which now takes the category branch. Category searches use the journey
 * request whenever a polyline is available, otherwise a POI request chosen by category type.
 */
package com.calvevel.app.common.search.searchhandler

import android.location.Location
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu
import com.calvevel.app.map.MapData
import com.calvevel.app.pages.categoriesmenu.data.AppMenu
import com.calvevel.app.pages.categoriesmenu.data.AppMenuHelper
import com.calvevel.common.model.LatLng
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.RequestListener
import com.calvevel.services.requests.GetLocationByQueryRequest
import com.calvevel.webservices.resource.store.LocationStore

object SearchManager {

    /**
     * The polyline check comes before the type check, so with a route present even RUBRIC and APP
     * categories go through the journey request.
     */
    private fun searchCategory(searchBuilder: SearchBuilder, callback: SearchCallback, calvevelCategory: CalvevelCategoryMenu) {
        if (searchBuilder.hasPolyline()) {
            val params = searchBuilder.calvevelCategoryToJourneyParams()
            if (params == null) {
                callback.onRequestFailure(IllegalArgumentException())
                return
            }
            CalvevelDownloadManager.getPOIsByJourney(params, callback)
            return
        }

        // Types other than RUBRIC and APP throw here instead of reporting through the callback.
        when (calvevelCategory.type) {
            CalvevelCategoryMenu.SearchType.RUBRIC -> CalvevelDownloadManager.getPois(searchBuilder.calvevelCategoryToRubricParams(), callback)
            CalvevelCategoryMenu.SearchType.APP -> CalvevelDownloadManager.getPois(searchBuilder.calvevelCategoryToAppParams(), callback)
            else -> throw IllegalArgumentException("SearchType ${calvevelCategory.type} is not handled ")
        }
    }

    @JvmStatic
    fun cancelRequests() {
        // Cancels all four request kinds this object can start, whichever branch a search took.
        CalvevelDownloadManager.cancelGetPOIsByJourneyRequests()
        CalvevelDownloadManager.cancelGetLocationByCoordinatesRequests()
        CalvevelDownloadManager.cancelGetLocationByQueryRequests()
        CalvevelDownloadManager.cancelGetPoisRequests()
    }

    /** Create a new SearchBuilder using the minimum and sufficient arguments to perform a search **/
    @JvmStatic
    fun newBuilder(mapData: MapData? = null, extendsBoundingBox: Boolean = false): SearchBuilder =
            SearchBuilder(mapData, extendsBoundingBox)

    /** First step to build a search: newBuilder().withCoordinate(coordinate) **/
    @JvmStatic
    fun newBuilderWithCoordinates(coordinate: LatLng): SearchBuilder =
            newBuilder().withCoordinate(coordinate)

    /** First step to build a search: newBuilder().withCoordinate(coordinate) **/
    @JvmStatic
    fun newBuilderWithCoordinates(coordinate: Location): SearchBuilder =
            newBuilder().withCoordinate(coordinate)

    @JvmStatic
    fun search(query: String, callback: SearchCallback) {
        // Uses the default map area with bounding-box extension on, and the POI-or-address filter.
        newBuilder(MapData.DEFAULT_MAP_DATA, true)
                .withQuery(query, false, GetLocationByQueryRequest.POI_XOR_ADDRESS)
                .search(callback)
    }

    internal fun search(searchBuilder: SearchBuilder, callback: SearchCallback) {
        // Set on every call, including the re-entrant calls from `searchStoreChain` and
        // `searchRubric`, so the callback always sees the builder that issued the final request.
        callback.setSearchBuilder(searchBuilder)

        when {
            searchBuilder.coordinate != null -> CalvevelDownloadManager.getLocationByCoordinates(searchBuilder.buildLocationByCoordinatesParams(), callback)

            searchBuilder.calvevelCategory != null -> {
                searchCategory(searchBuilder, callback, searchBuilder.calvevelCategory!!)
            }

            // At this point coordinate and category are null, so `query` equals the raw `_query`.
            searchBuilder.query != null -> searchQuery(searchBuilder, callback)

            else -> throw IllegalArgumentException("have you forgotten to call withQuery, " +
                    "withSuggestion, withCoordinate or withCategoriesMenuItem ? ")
        }
    }

    private fun searchQuery(searchBuilder: SearchBuilder, callback: SearchCallback) {
        // The location response may be delivered directly or trigger a second, category-based
        // search.
        CalvevelDownloadManager.getLocationByQuery(searchBuilder.buildGetLocationByQueryParams(), object : RequestListener<LocationStore> {
            override fun onRequestFailure(throwable: Throwable) {
                callback.onRequestFailure(throwable)
            }

            override fun onRequestSuccess(locationStore: LocationStore) {
                val rubricId = locationStore.rubricId
                val shopCategory = locationStore.rubric?.firstOrNull()
                val storeChainId = locationStore.storeChainsId

                // A store chain id wins over a rubric id; an empty rubric id counts as absent.
                when {
                    storeChainId != null -> searchStoreChain(searchBuilder, callback, storeChainId, locationStore, rubricId)
                    !rubricId.isNullOrEmpty() -> searchRubric(rubricId, shopCategory?.parent, searchBuilder, callback)
                    else -> callback.onRequestSuccess(locationStore)
                }
            }
        })
    }

    internal fun searchStoreChain(searchBuilder: SearchBuilder, callback: SearchCallback, storeChainsId: String,
                                  store: LocationStore, rubricId: String?) {
        // If the menu cannot be loaded or has no app for this chain id, the original location
        // result is delivered instead of failing.
        AppMenuHelper.getMenu(object : AppMenuHelper.AppMenuListener {
            override fun result(appMenu: AppMenu?) {
                val app = appMenu?.getApp(storeChainsId)
                if (app == null) {
                    callback.onRequestSuccess(store)
                    return
                }

                val calvevelCategoryBuilder = CalvevelCategoryMenu.Builder(app.id, app.name, CalvevelCategoryMenu.SearchType.APP)
                        .roundImageUrl(AppMenuHelper.getRoundImageUrl(app))
                        .iconUrl(AppMenuHelper.getIconUrl(app))
                        .displayBounds(searchBuilder.mapData)
                // The rubric id from the location response is attached only when non-empty, so the
                // journey request can use it instead of the app id.
                if (!rubricId.isNullOrEmpty()) {
                    calvevelCategoryBuilder.rubricsIds(arrayOf(rubricId))
                }

                searchBuilder.withCategory(calvevelCategoryBuilder.build()).search(callback)
            }
        })
    }

    internal fun searchRubric(rubricId: String, parentId: String?, searchBuilder: SearchBuilder, callback: SearchCallback) {
        // The query text becomes the category label, so a later `query` read returns it through
        // the category branch.
        val calvevelCategory = CalvevelCategoryMenu.Builder(rubricId, searchBuilder.query ?: "", CalvevelCategoryMenu.SearchType.RUBRIC)
                .displayBounds(searchBuilder.mapData)
                .rubricsIds(arrayOf(rubricId))
                .parentId(parentId)
                .build()

        // Setting the category makes the re-entrant `search` take the category branch, so this
        // cannot loop back into `searchQuery`.
        searchBuilder.withCategory(calvevelCategory).search(callback)
    }
}
