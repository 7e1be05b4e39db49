/*
 * Backs the car-alert settings page for one direction between the user's home and work favorites.
 * Page state lives in a MyAlertingDataManager, which the fragment reads and writes through the
 * listener getters and setters, and which is saved to and restored from the instance-state bundle.
 * When the interface is prepared, the stored alert of this page's type and its favorite addresses
 * are copied into that state. On validation an Alert is built from it and created or updated
 * through the AuthViewModel in a coroutine. Fetching an itinerary geocodes both addresses, then
 * requests and draws a car route once both locations are known, while prepareMapDisplay and
 * prepareMapClear record and restore the map's style, tracking, center and zoom around the page.
 */
package com.calvevel.app.pages.alerting

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.viewModelScope
import com.calvevel.account.model.Alert
import com.calvevel.account.model.AuthenticationConfiguration
import com.calvevel.account.model.Favorite
import com.calvevel.account.model.UserDataConfiguration
import com.calvevel.account.repository.alert.IAlertRepository
import com.calvevel.account.repository.favorite.IFavoriteRepository
import com.calvevel.account.repository.preference.IPreferenceRepository
import com.calvevel.account.repository.user.IUserRepository
import com.calvevel.account.service.AuthenticationService
import com.calvevel.account.service.UserDataService
import com.calvevel.account.utils.extension.home
import com.calvevel.account.utils.extension.work
import com.calvevel.app.CoreInterface
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.common.miscellaneous.TransverseDataHolder
import com.calvevel.app.common.search.searchhandler.SearchCallback
import com.calvevel.app.common.search.searchhandler.SearchManager
import com.calvevel.app.map.MapFragment
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.app.useraccount.data.AccountCustomizationPreferencesDataSource
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.util.airship.AirShipHelper
import com.calvevel.common.model.GeoConstants
import com.calvevel.common.model.LatLng
import com.calvevel.location.CalvevelLocationManager
import com.calvevel.map.MapController
import com.calvevel.map.CalvevelMarker
import com.calvevel.map.CalvevelPolyline
import com.calvevel.map.CalvevelSection
import com.calvevel.services.RequestListener
import com.calvevel.services.utils.CalvevelRouteRequestBuilder
import com.calvevel.utils.Logger
import com.calvevel.utils.CalvevelToast
import com.calvevel.utils.extension.toAlertDayList
import com.calvevel.utils.extension.toBooleanArray
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.store.LocationStore
import java.util.Calendar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.reflect.KClass

/**
 * Route alerting settings page.
 */
class MyAlertingManager
/**
 * fromHomeToWork picks which alert type and which favorite direction the page edits.
 * fromLateralMenu becomes the drawer flag that decides, after a save, whether onNewAlertCreated
 * runs or the page closes through header back.
 */
@JvmOverloads
constructor(coreListener: CoreInterface, fromHomeToWork: Boolean = false, fromLateralMenu: Boolean = true) : CalvevelBasePageManager(
    coreListener
), MyAlertingFragmentListener {
    // Runtime-retained marker on the search type parameter of searchLocation, which takes one of
    // DEPARTURE, ARRIVAL or BOTH from the companion.
    @Retention(AnnotationRetention.RUNTIME)
    annotation class AlertDirection

    // Returned by isDrawerNeeded and read again in finishAlertSave to choose what follows a
    // successful save.
    private val drawerNeeded = fromLateralMenu
    // Taken once from the core interface at construction. Its viewModelScope runs the save
    // coroutine, and its suspended methods perform the create and update calls.
    private val authViewModel: AuthViewModel = coreListener.getAuthViewModel()

    // reflet de l'ui
    private val dataManager: MyAlertingDataManager
    // Fixed in init from dataManager.fromHomeToWork. It selects this page's alert from the
    // repository list, so only the first alert of this type is read or updated here.
    private val alertType: Alert.Type

    // repository
    private val alertRepositoryProvider = inject(klass = IAlertRepository::class)
    // The getter reads the Lazy from inject, so the wrapper lookup runs on the first access and
    // later reads reuse the resolved repository. The favorite repository below works the same way.
    private val alertRepository: IAlertRepository
        private get() = alertRepositoryProvider.value
    private val favoriteRepositoryProvider = inject(klass = IFavoriteRepository::class)
    private val favoriteRepository: IFavoriteRepository
        private get() = favoriteRepositoryProvider.value

    // dataManager must be built before alertType, because the type is derived from its
    // fromHomeToWork flag. The repository properties above only create Lazy wrappers, so no
    // repository is touched during construction.
    init {
        dataManager = MyAlertingDataManager(fromHomeToWork)
        alertType = if (dataManager.fromHomeToWork) Alert.Type.FROM_HOME_TO_WORK else Alert.Type.FROM_WORK_TO_HOME
    }

    ////////////////////////////
    // [PAGE] => HELPER
    ////////////////////////////
    private val contentContext: Context
        // Context of the core content container, used for toasts, string resources and the profile
        // update. It is read again on each access.
        private get() = mCoreInterface.contentContainer.context

    // Yields the controller only when the map fragment exists and its map reports being fully
    // rendered. Otherwise it yields null, and refreshMapPadding, onMapReady, displayRoute and
    // centerMapOnMyLocation then leave the map untouched.
    private val readyMapController: MapController?
        private get() {
            val mapFragment = mCoreInterface.mapFragment
            if (mapFragment != null) {
                val mapController = mapFragment.mapController
                if (mapController != null && mapController.isMapFullyRendered) {
                    return mapController
                }
            }
            return null
        }

    // If the repository holds no alert of this type, or no list at all, buildAlert produces a
    // default from the current dataManager and the home and work favorites. Loading it writes back
    // the same enabled flag, days and time, plus the addresses of those favorites.
    private fun loadAlertSettings() {
        val alerts = alertRepository.alert
        val favorites = favoriteRepository.favorites
        val alert = alerts?.firstOrNull { alert -> alert.type == alertType } ?: buildAlert(null, alertType, dataManager)
        // Addresses are found by matching the alert's favorite ids against favorite uuids. An id
        // with no match, including an empty one, leaves that address null.
        val fromFavorite = favorites?.firstOrNull { fav -> fav.uuid == alert.fromFavoriteId }
        val toFavorite = favorites?.firstOrNull { fav -> fav.uuid == alert.toFavoriteId }
        dataManager.alertingEnabled = alert.activate
        dataManager.selectedDays = alert.day.toBooleanArray()
        // Hour and minutes replace the start time only when present. Otherwise the values already
        // in dataManager stay.
        alert.hour?.let { dataManager.startHour = it.toInt() }
        alert.minutes?.let { dataManager.startMinute = it.toInt() }
        dataManager.departureAddress = fromFavorite?.address
        dataManager.arrivalAddress = toFavorite?.address
    }

    // Uses the class-name tag under which prepareInterfaceDisplay adds the fragment. The result is
    // null when the fragment is not attached, so every caller goes through a safe call.
    private fun findFragment(): MyAlertingFragment? =
        mCoreInterface.getSupportFragmentManager().findFragmentByTag(MyAlertingFragment::class.java.name) as? MyAlertingFragment

    private fun showUnknownError() {
        CalvevelToast.makeText(contentContext, R.string.unknown_error, Toast.LENGTH_SHORT).show()
    }

    ///////////////////////////////////////////////////////////////////////////
    // [CALLBACK] => ACTIVITY LIFECYCLE
    ///////////////////////////////////////////////////////////////////////////
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // The saved state is handed to restore on the existing dataManager, since the field is a
        // val and the alert type was already derived from it in init.
        val restoredData = savedInstanceState.getParcelable<MyAlertingDataManager>(SAVE_DATA_KEY)
        dataManager.restore(restoredData!!)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(SAVE_DATA_KEY, dataManager)
    }

    override fun getDescriptionForCrash(descriptionBuilder: StringBuilder) {}

    override fun onOrientationChanged() {}

    // Runs only when the map is rendered and the fragment is attached. It sets padding so that the
    // route and markers stay inside the part of the map that the page's layers leave visible, with
    // one marker size of margin on every side.
    override fun refreshMapPadding() {
        val controller = readyMapController
        if (controller != null) {
            val fragment = findFragment()
            if (fragment != null) {
                controller.hideCalvevelLogo()
                val context = mCoreInterface.contentContainer.context
                val marginFromUI = fragment.getMarkerSize(context)
                val screenHeight = context.resources.displayMetrics.heightPixels
                // Left and right are the fragment's transparent border widths plus the marker
                // size. Top is mapCoordinates.top plus the marker size. Bottom is the distance
                // from mapCoordinates.bottom to the screen bottom plus the marker size. For
                // example, with a 2000 px screen, coordinates 300 to 1500 and a 40 px marker, top
                // is 340 and bottom is 2000 - 1500 + 40 = 540.
                controller.setPadding(
                    fragment.getLayerTransparentLeftWidthBorder() + marginFromUI,
                    dataManager.mapCoordinates.top + marginFromUI,
                    fragment.getLayerTransparentRightWidthBorder() + marginFromUI,
                    screenHeight - dataManager.mapCoordinates.bottom + marginFromUI
                )
            }
        }
    }

    override fun onLocationPermissionResult(resultCode: Int) {}

    override fun manageMapDisplay(isInFullScreen: Boolean, noAnimation: Boolean, displayAlternativeRoutes: Boolean) {}
    // Reports that this page does not consume the back press.
    override fun handleBackPressed() = false

    ///////////////////////////////////////////////////////////////////////////
    // [PAGE_MANAGER]
    ///////////////////////////////////////////////////////////////////////////
    override fun getPage() = PAGE.MY_ALERTING

    override fun isDrawerNeeded() = drawerNeeded

    // Reverses prepareMapDisplay. It removes the route and markers and reapplies the recorded
    // style unless it is 0, the style this page sets itself. It then either calls
    // enableTracking(false) or recenters on the saved center and zoom. The map buttons are shown
    // again even when no controller exists.
    override fun prepareMapClear(mapFragment: MapFragment?) {
        if (mapFragment != null) {
            val mapController = mapFragment.mapController
            if (mapController != null) {
                clearMapOverlays(mapController)
                if (dataManager.originMapStyle != 0) {
                    mapController.setStyle(dataManager.originMapStyle)
                }
                if (dataManager.originIsTracking) {
                    mapFragment.enableTracking(false)
                } else {
                    mapController.center(dataManager.originCenter, dataManager.originZoom, false)
                }
            }
            mapFragment.displayMapButtons(true)
        }
    }

    override fun getDepartureAddress() = dataManager.departureAddress

    override fun setDepartureAddress(value: String?) {
        dataManager.departureAddress = value
    }

    override fun getArrivalAddress() = dataManager.arrivalAddress

    override fun setArrivalAddress(value: String?) {
        dataManager.arrivalAddress = value
    }

    // Returns the live Rect rather than a copy. The setter copies the values into that same
    // instance through Rect.set, so dataManager keeps one Rect.
    override fun getMapCoordinates(): Rect = dataManager.mapCoordinates

    override fun setMapCoordinates(value: Rect) {
        dataManager.mapCoordinates.set(value)
    }

    // The array itself is returned, so changes written into it go straight into dataManager, where
    // buildAlert reads them through toAlertDayList.
    override fun getSelectedDays(): BooleanArray = dataManager.selectedDays

    override fun getStartHour() = dataManager.startHour

    override fun setStartHour(value: Int) {
        dataManager.startHour = value
    }

    override fun getStartMinute() = dataManager.startMinute

    override fun setStartMinute(value: Int) {
        dataManager.startMinute = value
    }

    // prepareMapDisplay may already have switched the map to style 0 before rendering finished.
    // The non-zero check keeps that from overwriting the recorded original style with the page's
    // own style.
    override fun onMapReady(mapFragment: MapFragment) {
        val controller = readyMapController
        if (controller != null) {
            // The style is recaptured only once the map is fully rendered and not already style
            // 0, then replaced by style 0.
            if (controller.mapStyle != 0) {
                dataManager.originMapStyle = controller.mapStyle
            }
            controller.setStyle(0)
        }
    }

    override fun isAlertingEnabled() = dataManager.alertingEnabled

    override fun setAlertingEnabled(value: Boolean) {
        dataManager.alertingEnabled = value
    }

    // Shared error path for empty addresses, failed searches and failed route requests. Centering
    // is posted to the map view rather than run inline, and the fragment is then told so it can
    // show its error state.
    override fun onErrorFetchCarItinerary() {
        mCoreInterface.getMapFragment().postToMapView(Runnable { centerMapOnMyLocation(this@MyAlertingManager) })
        findFragment()?.onErrorFetchCarItinerary()
    }

    ///////////////////////////////////////////////////////////////////////////
    // [CALLBACK] => ALERTING FRAGMENT
    ///////////////////////////////////////////////////////////////////////////
    override fun onHeaderBackPressed() {
        mCoreInterface.onHeaderBackPressed()
    }

    // The existing alert is looked up before launching, and its uuid, or null, decides between
    // update and create. The coroutine runs on Main so the dialog and toast calls stay on the UI
    // thread. Cancellation is rethrown so that it is not shown as an unknown error.
    // finishAlertSave runs only if the save returned normally, and the progress dialog is hidden
    // in every outcome.
    override fun onValidatePressed() {
        val alerts = alertRepository.alert
        val alert = alerts?.firstOrNull { alert -> alert.type == alertType }
        authViewModel.viewModelScope.launch(Dispatchers.Main) {
            findFragment()?.showProgressDialog()
            try {
                updateOrCreateAlert(uuid = alert?.uuid)
                finishAlertSave()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showUnknownError()
            } finally {
                findFragment()?.hideProgressDialog()
            }
        }
    }

    // The branch reads alertingEnabled as it was just saved, so saving with alerting switched off
    // sends the deactivate view id as the stat and shows the disabled message.
    private fun finishAlertSave() {
        val messageId: Int
        val viewId: Int
        // Sends the stats and shows the toast matching the new alerting state.
        if (dataManager.alertingEnabled) {
            viewId = R.id.my_alerting_activate
            messageId = R.string.my_alerting_alert_enabled
        } else {
            viewId = R.id.my_alerting_deactivate
            messageId = R.string.my_alerting_alert_disabled
        }
        StatsBuilder().sendClickStat(viewId)
        CalvevelToast.makeText(contentContext, messageId, Toast.LENGTH_SHORT).show()
        StatsBuilder().sendDisplayStat(viewId)
        AirShipHelper.updateProfile((contentContext))
        if (isDrawerNeeded()) {
            // creation d'une alerte depuis le menu, cela ouvre le drawer
            mCoreInterface.onNewAlertCreated()
        } else {
            // When the page was not opened from the lateral menu, it closes as though the header
            // back button were pressed.
            onHeaderBackPressed()
        }
    }

    // buildAlert turns a null uuid into an empty string, so an empty uuid means no alert of this
    // type existed and the create call is used. Any failure propagates to the catch in
    // onValidatePressed.
    private suspend fun updateOrCreateAlert(model: AuthViewModel = authViewModel, uuid : String?) {
        val alert = buildAlert(uuid, alertType, dataManager)
        if (alert.uuid.isEmpty()) model.suspendedCreateAlert(alert)
        else model.suspendedUpdateAlert(alert)
    }

    // Direction decides which favorite fills each end. With fromHomeToWork true, fromFavoriteId is
    // the home uuid and toFavoriteId is the work uuid, and the reverse applies otherwise. A
    // missing favorite gives an empty id. The label is the default string for the direction on
    // every build, and the days come from selectedDays through toAlertDayList.
    private fun buildAlert(uuid: String?, type: Alert.Type, dataManager: MyAlertingDataManager): Alert {
        val labelId: Int = if (dataManager.fromHomeToWork) R.string.my_alerting_home_work_default_label else R.string.my_alerting_work_home_default_label
        val favorites = favoriteRepository.favorites
        val fromFav = (if (dataManager.fromHomeToWork) favorites?.home else favorites?.work)
        val toFav = (if (dataManager.fromHomeToWork) favorites?.work else favorites?.home)
        return Alert(
            uuid = uuid ?: "",
            activate = dataManager.alertingEnabled,
            provider = CAR_MODE,
            label = contentContext.getString(labelId),
            fromFavoriteId = fromFav?.uuid ?: "",
            toFavoriteId = toFav?.uuid ?: "",
            transportMode = CAR_LABEL,
            type = type,
            day = dataManager.selectedDays.toAlertDayList(),
            hour = dataManager.startHour,
            minutes = dataManager.startMinute)
    }

    private suspend fun updateOrCreateArrival(uuid: String?, dataManager: MyAlertingDataManager = this.dataManager, authViewModel: AuthViewModel = this.authViewModel) {
        val favoriteType: Favorite.Type = if (dataManager.fromHomeToWork) Favorite.Type.WORK else Favorite.Type.HOME
        val favToInsert = buildFavorite(uuid, favoriteType, this.dataManager)
        if (favToInsert.uuid.isEmpty()) authViewModel.suspendedCreateFavorites(favToInsert)
        else authViewModel.suspendedUpdateFavorites(favToInsert)
    }

    private suspend fun updateOrCreateDeparture(uuid: String?, dataManager: MyAlertingDataManager = this.dataManager, authViewModel: AuthViewModel = this.authViewModel) {
        val favoriteType: Favorite.Type = if (dataManager.fromHomeToWork) Favorite.Type.HOME else Favorite.Type.WORK
        val favToInsert = buildFavorite(uuid, favoriteType, this.dataManager)
        if (favToInsert.uuid.isEmpty()) authViewModel.suspendedCreateFavorites(favToInsert)
        else authViewModel.suspendedUpdateFavorites(favToInsert)
    }

    private fun buildFavorite(uuid: String?, favoriteType: Favorite.Type, dataManager: MyAlertingDataManager): Favorite {
        val address: String? =  when {
            dataManager.fromHomeToWork && favoriteType == Favorite.Type.HOME -> dataManager.departureAddress
            dataManager.fromHomeToWork && favoriteType == Favorite.Type.WORK -> dataManager.arrivalAddress
            !dataManager.fromHomeToWork && favoriteType == Favorite.Type.HOME -> dataManager.arrivalAddress
            !dataManager.fromHomeToWork && favoriteType == Favorite.Type.WORK -> dataManager.departureAddress
            else -> null
        }
        checkNotNull(address) { "" }
        return Favorite(uuid ?: "", null, null, address, false, favoriteType)
    }

    override fun openEditFavorite(currentAddress: String, type : CalvevelFavoriteType) {
        mCoreInterface.openEditFavorite(currentAddress, type, null)
    }

    // Re-reads both repositories after a favorite was edited. An existing alert keeps its own
    // favorite ids for the lookup. Without one, the current home and work favorites are ordered by
    // this page's direction. The fragment then redraws from the new addresses.
    override fun onFavoriteSaved() {
        val alerts = alertRepository.alert
        val favorites = favoriteRepository.favorites
        val alert = alerts?.firstOrNull { alert -> alert.type == alertType }
        val fromFav: Favorite?
        val toFav: Favorite?
        if (alert != null) {
            fromFav = favorites?.firstOrNull { fav -> fav.uuid == alert.fromFavoriteId }
            toFav = favorites?.firstOrNull { fav -> fav.uuid == alert.toFavoriteId }
        } else if (alertType == Alert.Type.FROM_HOME_TO_WORK) {
            fromFav = favorites?.home
            toFav = favorites?.work
        } else if (alertType == Alert.Type.FROM_WORK_TO_HOME) {
            fromFav = favorites?.work
            toFav = favorites?.home
        } else {
            fromFav = null
            toFav = null
        }
        setDepartureAddress(fromFav?.address)
        setArrivalAddress(toFav?.address)
        findFragment()?.refreshHomeAndWorkFavorite()
    }

    // A new fragment is added only when none is attached under the class-name tag, replacing the
    // main content with an enter-from-right animation. An attached fragment, for example after
    // recreation, just gets this manager as its listener again. loadAlertSettings runs in both
    // cases, so repository values overwrite the matching dataManager fields, including restored
    // ones.
    override fun prepareInterfaceDisplay(transaction: FragmentTransaction, transverseData: TransverseDataHolder?) {
        mCoreInterface.closeMenu()
        val fragment = findFragment()
        if (fragment == null) {
            val newMyAlertingFragment = MyAlertingFragment.newInstance(dataManager.fromHomeToWork)
            transaction.setCustomAnimations(R.anim.cui_enter_from_right, 0)
                .replace(R.id.main_content_container, newMyAlertingFragment, MyAlertingFragment::class.java.name)
        } else {
            fragment.setListener(this)
        }
        loadAlertSettings()
    }

    override fun shouldDisablePolylineAdditionalLayers() = false

    // Tracking and style are recorded before style 0 is forced. Center and zoom are saved only
    // when not tracking, matching prepareMapClear, which recenters only in that case. Without a
    // controller, originIsTracking keeps its previous value.
    override fun prepareMapDisplay(mapFragment: MapFragment?) {
        if (mapFragment == null) {
            return
        }

        val mapController = mapFragment.mapController
        if (mapController != null) {
            dataManager.originIsTracking = mapController.isTracking
            dataManager.originMapStyle = mapController.mapStyle
            mapController.setStyle(0)
        }
        if (!dataManager.originIsTracking) {
            dataManager.originCenter = mapFragment.center
            dataManager.originZoom = mapFragment.zoom
        }

        mapFragment.displayMapButtons(false)
        displayDefaultBackgroundPOI()
    }

    override fun prepareInterfaceClear(transaction: FragmentTransaction, isPerformingBack: Boolean) {
        val fragment = findFragment()
        fragment?.let { transaction.remove(it) }
    }

    override fun onArrivalReachedOutSideGPS() { findFragment()?.reInitHeaderView() }

    //region BUSINESS
    override fun fetchCarItinerary(context: Context, departureAddress: String?, arrivalAddress: String?) {
        // A null or empty address on either side goes straight to the error path without any
        // search.
        if (departureAddress.isNullOrEmpty() || arrivalAddress.isNullOrEmpty()) {
            onErrorFetchCarItinerary()
        } else {
            // Both ends are cleared first so that a location left from an earlier fetch cannot
            // satisfy the both-set check in searchLocation.
            dataManager.departure = null
            dataManager.arrival = null
            // Identical address text is searched once, and that one result fills both ends, so a
            // single callback still leads to a route request.
            if (departureAddress == arrivalAddress) {
                searchLocation(context, departureAddress, BOTH)
            } else { // search favorites addresses
                searchLocation(context, departureAddress, DEPARTURE)
                searchLocation(context, arrivalAddress, ARRIVAL)
            }
        }
    }

    // Only the first search result is kept. With two searches, whichever callback arrives second
    // sees both ends set and requests the route. For example, DEPARTURE succeeding first sets only
    // departure, and ARRIVAL then completes the pair. An empty result leaves that end null, so no
    // route request follows from that search.
    private fun searchLocation(context: Context, query: String, @AlertDirection type: Int) {
        SearchManager.newBuilder(null, true)
            .withQuery(query, true, "address")
            .search(object : SearchCallback() {

                override fun onRequestSuccess(locationStore: LocationStore) {
                    if (locationStore.calvevelLocations.isNotEmpty()) {
                        val location = locationStore.calvevelLocations.first()
                        when (type) {
                            DEPARTURE -> dataManager.departure = location
                            ARRIVAL -> dataManager.arrival = location
                            BOTH -> {
                                dataManager.departure = location
                                dataManager.arrival = location
                            }
                        }
                    }
                    if (dataManager.departure != null && dataManager.arrival != null) {
                        requestCarRoute(context, dataManager.departure!!.coordinate, dataManager.arrival!!.coordinate)
                    }
                }

                override fun onRequestFailure(throwable: Throwable) {
                    Logger.e(throwable)
                    onErrorFetchCarItinerary()
                }
            })
    }

    // The seconds and milliseconds of the current time are kept, and Calendar.add rolls across
    // month boundaries. Called on March 1 at 14:37:12, the date becomes the last day of February
    // at 08:00:12.
    private fun requestCarRoute(context: Context, departure: LatLng, arrival: LatLng) {
        // default date: yesterday at 08:00
        val cal = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_MONTH, -1)
        cal[Calendar.HOUR_OF_DAY] = DEFAULT_START_HOUR
        cal[Calendar.MINUTE] = DEFAULT_START_MINUTE
        val defaultDate = cal.time

        CalvevelRouteRequestBuilder()
            .departure(departure, false)
            .arrival(arrival)
            .date(defaultDate)
            .withTraffic(false)
            .requestCarRoute(object : RequestListener<List<CalvevelMultiPathRoute>> {
                // Only the first route is drawn. The fragment hides its progress dialog and learns
                // whether any itinerary exists, even when the list is empty.
                override fun onRequestSuccess(calvevelMultiPathRoutes: List<CalvevelMultiPathRoute>) {
                    val hasItinerary = calvevelMultiPathRoutes.isNotEmpty()
                    if (hasItinerary) {
                        displayRoute(calvevelMultiPathRoutes[0], departure, arrival)
                    }
                    val fragment = findFragment()
                    if (fragment != null) {
                        fragment.hideProgressDialog()
                        fragment.hasItinerary = hasItinerary
                    }
                }

                override fun onRequestFailure(throwable: Throwable) {
                    Logger.w(throwable)
                    onErrorFetchCarItinerary()
                }
            })
    }

    // Previous overlays are cleared, and padding is refreshed before the route is added and
    // framed, so the framing call runs with the page's current padding. When the map is not yet
    // rendered, nothing is drawn.
    private fun displayRoute(route: CalvevelMultiPathRoute, departure: LatLng, arrival: LatLng) {
        val mapController = readyMapController
        if (mapController != null) {
            mapController.clearStylePolyline()
            mapController.clearMarkers()
            refreshMapPadding()

            // display route
            mapController.addStylePolyline(CalvevelPolyline.Builder()
                .addSection(CalvevelSection.Builder(route).build())
                .build(), true)
            mapController.displayWholeStylePolyLines(true, false, true, null)

            // display markers
            mapController.addMarker(CalvevelMarker.newBuilder(departure).icon(R.drawable.map_route_step_start))
            mapController.addMarker(CalvevelMarker.newBuilder(arrival).icon(R.drawable.gps_arrival_marker))
            // Both markers are added first, and the symbol layer is refreshed once afterwards.
            mapController.refreshMarkerSymbolLayer()
            findFragment()?.hideProgressDialog()
        }
    }
    //endregion

    private fun clearMapOverlays(mapController: MapController) {
        mapController.clearStylePolyline()
        mapController.clearMarkers()
    }

    companion object {
        const val TAG: String = "MyAlertingManager"

        /**
         * Resolves to "MyAlertingManager.Data", the single bundle key used to save and restore the
         * page state.
         */
        private const val SAVE_DATA_KEY = "$TAG.Data"

        private const val DEFAULT_START_HOUR = 8
        private const val DEFAULT_START_MINUTE = 0

        // car mode
        private const val CAR_MODE = "car"
        /**
         * These two strings are written as provider and transport mode into every Alert that
         * buildAlert creates.
         */
        private const val CAR_LABEL = "voiture"

        const val DEPARTURE = 0
        const val ARRIVAL = 1
        const val BOTH = 2

        // Resolves the requested type among the services held by AuthenticationServicesUglyWrapper.
        private inline fun <reified T : Any> inject(klass: KClass<T>): Lazy<T> = lazy {
            // The requested class is compared against a fixed set of wrapper properties, and the
            // match is cast to T. Any other class throws through error, but only when the Lazy is
            // first read, not when inject is called.
            val wrapper = AuthenticationServicesUglyWrapper
            when (klass) {
                AuthenticationService::class -> wrapper.authenticationService as T
                UserDataService::class -> wrapper.userDataService as T
                AuthenticationConfiguration::class -> wrapper.authConfiguration as T
                UserDataConfiguration::class -> wrapper.userConfiguration as T
                IUserRepository::class -> wrapper.userRepository as T
                IFavoriteRepository::class -> wrapper.favoriteRepository as T
                IAlertRepository::class -> wrapper.alertRepository as T
                IPreferenceRepository::class -> wrapper.preferencesRepository as T
                AccountCustomizationPreferencesDataSource::class -> wrapper.account as T
                else -> error("Unable to inject the following type : " + T::class.java.simpleName)
            }
        }

        /**
         * Posted from onErrorFetchCarItinerary. When the map is rendered, it clears the route and
         * markers, then centers on the user when location is available, or on the center of France
         * at zoom 4.0 otherwise.
         */
        private fun centerMapOnMyLocation(manager: MyAlertingManager) {
            val mapController = manager.readyMapController
            if (mapController != null) {
                manager.clearMapOverlays(mapController)

                // center on location
                if (CalvevelLocationManager.getInstance().isLocationAvailable(manager.mCoreInterface.contentContainer.context)) {
                    mapController.centerMyLocation()
                } else {
                    mapController.center(GeoConstants.FRANCE.center, 4.0)
                }
            }
        }
    }
}
