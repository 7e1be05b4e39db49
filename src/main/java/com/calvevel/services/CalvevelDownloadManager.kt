package com.calvevel.services

import com.calvevel.services.requests.CalvevelWebServiceManager
import com.calvevel.services.requests.GetHotelRoomsRequest
import com.calvevel.services.requests.GetInventoryRequest
import com.calvevel.services.requests.GetLocationByCoordinatesRequest
import com.calvevel.services.requests.GetLocationByQueryRequest
import com.calvevel.services.requests.GetMultiPathRequest
import com.calvevel.services.requests.GetMultiPathTransportsRequest
import com.calvevel.services.requests.GetPOIsByJourneyRequest
import com.calvevel.services.requests.GetPanoramicIdRequest
import com.calvevel.services.requests.GetPoiFromGeoEntityCompleteRequest
import com.calvevel.services.requests.GetPoiFromGeoEntityRequest
import com.calvevel.services.requests.GetPoisRequest
import com.calvevel.services.requests.GetVdeAppNexusRequest
import com.calvevel.services.requests.GetVdeListRequest
import com.calvevel.services.requests.RoadBookRequest
import com.calvevel.services.requests.SuggestionsRequest
import com.calvevel.webservices.resource.json.KubernetesJsonStore
import com.calvevel.webservices.resource.json.map.AvailableStyles
import com.calvevel.webservices.resource.json.config.CalvevelConfigStore
import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson
import com.calvevel.webservices.resource.json.rubrics.RubricColorsStore
import com.calvevel.webservices.resource.json.vde.CalvevelVdeAppNexus
import com.calvevel.webservices.resource.json.vde.VdeListJson
import com.calvevel.webservices.resource.model.dao.CalvevelApplicationContent
import com.calvevel.webservices.resource.model.dao.CalvevelHotelRooms
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelPanoId
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBook
import com.calvevel.webservices.resource.store.LocationStore
import com.calvevel.webservices.resource.store.MultiPathRouteStore
import com.calvevel.webservices.resource.store.MultiPathTransportsStore
import com.calvevel.webservices.resource.store.SuggestionStore
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The one entry point of the web services: each call goes to the download manager of its kind. The callback forms
 * answer on the main thread and return a key that cancels them.
 */
object CalvevelDownloadManager {

    @JvmStatic
    fun cancelDisposable(disposable: Disposable?) {
        disposable?.dispose()
    }

    @JvmStatic
    fun addInterceptor(interceptor: RequestInterceptor?) = CalvevelWebServiceManager.getInstance().addInterceptor(interceptor)

    @JvmStatic
    fun removeInterceptor(interceptor: RequestInterceptor?) = CalvevelWebServiceManager.getInstance().removeInterceptor(interceptor)

    @JvmStatic
    fun getLocationByQuery(params: GetLocationByQueryRequest.Params): Observable<LocationStore> =
        GetLocationByQueryDownloadManager.getLocationByQuery(params)

    @JvmStatic
    fun getLocationByQuery(params: GetLocationByQueryRequest.Params, callback: RequestListener<LocationStore>): String =
        GetLocationByQueryDownloadManager.getLocationByQuery(params, callback)

    @JvmStatic
    fun cancelGetLocationByQueryRequests() = GetLocationByQueryDownloadManager.cancelRequests()

    @JvmStatic
    fun getLocationByCoordinates(params: GetLocationByCoordinatesRequest.Params): Observable<LocationStore> =
        GetLocationByCoordinatesDownloadManager.getLocationByCoordinates(params)

    @JvmStatic
    fun getLocationByCoordinates(params: GetLocationByCoordinatesRequest.Params, callback: RequestListener<LocationStore>): String =
        GetLocationByCoordinatesDownloadManager.getLocationByCoordinates(params, callback)

    @JvmStatic
    fun getLocationByCoordinatesWithPanoramicId(params: GetLocationByCoordinatesRequest.Params, callback: RequestListener<LocationStore>): String =
        GetLocationByCoordinatesDownloadManager.getLocationByCoordinatesWithPanoramicId(params, callback)

    @JvmStatic
    fun cancelGetLocationByCoordinatesRequests() = GetLocationByCoordinatesDownloadManager.cancelRequests()

    @JvmStatic
    fun cancelGetLocationByCoordinatesWithPanoramicIdRequest(key: String) = GetLocationByCoordinatesDownloadManager.cancelRequest(key)

    @JvmStatic
    fun getPois(params: GetPoisRequest.Params, callback: RequestListener<LocationStore>): String =
        GetPoisDownloadManager.getPois(params, callback)

    @JvmStatic
    fun cancelGetPoisRequests() = GetPoisDownloadManager.cancelRequests()

    @JvmStatic
    fun getPOIsByJourney(params: GetPOIsByJourneyRequest.Params, callback: RequestListener<LocationStore>): String =
        GetPOIsByJourneyDownloadManager.getPOIsByJourney(params, callback)

    @JvmStatic
    fun cancelGetPOIsByJourneyRequests() = GetPOIsByJourneyDownloadManager.cancelRequests()

    @JvmStatic
    fun getPoiById(params: GetPoiFromGeoEntityRequest.Params, callback: RequestListener<CalvevelLocation>): String =
        GetPoiByIdDownloadManager.getPoiById(params, callback)

    @JvmStatic
    fun getPoiTab(location: CalvevelLocation, params: GetPoiFromGeoEntityCompleteRequest.Params,
                  callback: RequestListener<CalvevelApplicationContent>): String =
        GetPoiByIdDownloadManager.getPoiTab(location, params, callback)

    @JvmStatic
    fun cancelGetPoiByIdRequest(key: String) = GetPoiByIdDownloadManager.cancelRequest(key)

    @JvmStatic
    fun getPanoramicId(params: GetPanoramicIdRequest.Params, callback: RequestListener<CalvevelPanoId>): String =
        GetPanoramicIdDownloadManager.getPanoramicId(params, callback)

    @JvmStatic
    fun getHotelRooms(params: GetHotelRoomsRequest.Params): Observable<CalvevelHotelRooms> =
        GetHotelRoomsDownloadManager.getHotelRooms(params)

    @JvmStatic
    fun getSuggestions(params: SuggestionsRequest.Params): Observable<SuggestionStore> =
        SuggestionDownloadManager.getSuggestions(params)

    @JvmStatic
    fun getMultiPathTransportModes(params: GetMultiPathTransportsRequest.Params): Observable<MultiPathTransportsStore> =
        MultiPathDownloadManager.getMultiPathTransportModes(params)

    @JvmStatic
    fun getMultiPathRoute(params: GetMultiPathRequest.Params): Observable<MultiPathRouteStore> =
        MultiPathDownloadManager.getMultiPathRoute(params)

    /**
     * The road book put on its route, with its elevation when a section displays it, as in the callback form.
     */
    @JvmStatic
    fun getRoadBook(params: RoadBookRequest.Params): Observable<RoadBook> =
        RoadBookDownloadManager.getRoadBook(params).observeOn(Schedulers.io()).flatMap(RoadBookElevationMapper(params))

    /**
     * The road book with its elevation, when a section displays it.
     */
    @JvmStatic
    fun getRoadBook(params: RoadBookRequest.Params, callback: RequestListener<RoadBook>) =
        RoadBookDownloadManager.getRoadBook(params, callback)

    @JvmStatic
    fun cancelRoadBookRequest() = RoadBookDownloadManager.cancelRequest()

    @JvmStatic
    fun getInventory(params: GetInventoryRequest.Params, callback: RequestListener<InventoryStoreJson>): String =
        GetInventoryDownloadManager.getInventory(params, callback)

    @JvmStatic
    fun getConfig(callback: RequestListener<CalvevelConfigStore>) = GetConfigDownloadManager.getConfig(callback)

    @JvmStatic
    fun getRubricColorsList(callback: RequestListener<RubricColorsStore>) = GetRubricColorsDownloadManager.getRubricColorsList(callback)

    @JvmStatic
    fun getAvailableMapUrls(callback: RequestListener<AvailableStyles>) = AvailableMapUrlsDownloadManager.getAvailableMapUrls(callback)

    @JvmStatic
    fun getKubernetesUrls(callback: RequestListener<KubernetesJsonStore>) = GetKubernetesUrlsDownloadManager.getKubernetesUrls(callback)

    @JvmStatic
    fun getVdeList(params: GetVdeListRequest.Params): Observable<VdeListJson> = GetVdeListDownloadManager.getVdeList(params)

    @JvmStatic
    fun getVdeAppNexus(params: GetVdeAppNexusRequest.Params): Observable<CalvevelVdeAppNexus> =
        GetVdeAppNexusDownloadManager.getVdeAppNexus(params)
}
