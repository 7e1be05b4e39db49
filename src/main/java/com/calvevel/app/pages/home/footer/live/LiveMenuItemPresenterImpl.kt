/*
 * Shows a live travel-time item for a favorite of a given type. onBind stores the type and
 * position, looks up the matching home favorite and refreshes: with no address it shows an
 * add-address state; otherwise it shows loading, loads the transport inventory, and requests a
 * multi-path route from the position to the favorite's address. The first returned route is
 * classified as short, long (with its duration label parsed) or missing an address, and pushed to
 * the view as a state object; failures become no-network or no-itinerary error states. All updates
 * go through the nullable view, so they are dropped while no view is attached.
 */
package com.calvevel.app.pages.home.footer.live

import android.content.Context
import android.content.res.Configuration

import androidx.annotation.VisibleForTesting

import com.calvevel.account.model.Favorite
import com.calvevel.app.common.view.FriezeModelParentSimple
import com.calvevel.app.common.view.FriezeSummaryViewModel
import com.calvevel.app.pages.options.MultiPathOptionUtilInject
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.util.UserAccountHelperInject
import com.calvevel.common.model.LatLng
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.store.MultiPathRouteStore

import dagger.hilt.android.qualifiers.ApplicationContext

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.regex.Pattern

class LiveMenuItemPresenterImpl(private val multiPathOptionUtil: MultiPathOptionUtilInject,
                                private val liveMenuRequestManager: LiveMenuRequestManagerInject,
                                private val userAccountHelper: UserAccountHelperInject,
                                @ApplicationContext private val context: Context) : LiveMenuItemContract.Presenter {

    private var view: LiveMenuItemContract.View? = null
    /**
     * Holds the subscription of the latest route request; while it is non-null and not disposed,
     * refreshLive starts no new request.
     */
    private var routeDisposable: Disposable? = null
    private var favoriteType = CalvevelFavoriteType.UNKNOWN
    private var homeFavorite: Favorite? = null
    private var latLng: LatLng? = null

    /**
     * Mutable so tests can replace it; it supplies both the inventory load and the transport-mode
     * holder used to pick the selected mode.
     */
    @VisibleForTesting
    var inventoryStoreJsonHelper = InventoryStoreJsonHelper.getInstance()

    override fun attachView(view: LiveMenuItemContract.View) {
        this.view = view
    }

    override fun detachView(view: LiveMenuItemContract.View) {
        // Identity check: detaching an old view does not clear a newer one that was attached in
        // the meantime.
        if (this.view === view) {
            this.view = null
        }
    }

    override fun onBind(type: CalvevelFavoriteType, latLng: LatLng?) {
        this.favoriteType = type
        this.latLng = latLng
        // Re-read on every bind, so a changed favorite is picked up by the following refresh.
        homeFavorite = userAccountHelper.getHomeUserFavorite(type)
        refreshLive()
    }

    private fun refreshLive() {
        // With the position lost, a pending request is cancelled so updateLive can run and show
        // the no-position error; with a position and a pending request, nothing is done and the
        // pending result updates the view.
        if (latLng == null && isRouteRequestActive) {
            cancelRouteRequest()
        }
        if (!isRouteRequestActive) {
            updateLive(latLng)
        }
    }

    @VisibleForTesting
    fun updateLive(latLng: LatLng?) {
        // Only a null address leads to the add-address state here; an empty address still goes to
        // requestRoute and is caught later by hasHomeAddress.
        when (homeFavorite?.address) {
            null -> { view?.updateView(AddAddressState(favoriteType)) }

            else -> requestRoute(latLng)
        }
    }

    /**
     * Computed on each read from the helper's current holder, so callers read it once and reuse
     * the value.
     */
    private val selectedTransportMode: TransportModeStoreJson
        get() = multiPathOptionUtil.getSelectedModeKey(inventoryStoreJsonHelper.multiPathTransportModesHolder)

    /**
     * A null disposable counts as no active request.
     */
    private val isRouteRequestActive: Boolean
        get() = routeDisposable?.isDisposed == false

    private fun cancelRouteRequest() {
        routeDisposable?.takeIf { !it.isDisposed }?.dispose()
    }

    private fun requestRoute(latLng: LatLng?) {
        when (latLng) {
            null -> {
                view?.updateView(ErrorState(NoPositionHomeLiveTime, favoriteType, TravelTime()))
            }

            else -> {
                 if (homeFavorite != null) {
                     view?.updateView(LoadingState())
                     // Loading is shown before the inventory fetch; a failed fetch ends in the
                     // no-network error without any route request.
                     inventoryStoreJsonHelper.get(context, object : InventoryStoreJsonHelper.InventoryStoreJsonListener {
                         override fun onInventoryRequestError() {
                             view?.updateView(ErrorState(NoNetworkHomeLiveTime, favoriteType, TravelTime()))
                         }

                         override fun onInventoryRequestSuccess(inventoryStoreJson: InventoryStoreJson) {
                             // Captured once so the request, both consumers and the cached route
                             // all use the same mode key.
                             val selectedTransportMode = selectedTransportMode
                             // The address is read from the field when the inventory arrives, not
                             // when the request started; the subscription is stored only at this
                             // point.
                             routeDisposable = liveMenuRequestManager.getMultiPathRoute(latLng, homeFavorite!!.address ?: "", selectedTransportMode)
                                 .subscribe(createRouteStoreConsumer(selectedTransportMode, latLng), createRouteErrorConsumer(selectedTransportMode))
                         }
                     })
                }
            }
        }
    }

    /**
     * Short routes win over every other case, even without an address. Example: routeDuration 45
     * gives AlreadyThereState; 75 with an address gives AddressState with the parsed label.
     */
    private fun updateRouteState(route: CalvevelMultiPathRoute?, selectedTransportModeStoreJson: TransportModeStoreJson, latLng: LatLng) {
        val isRouteExists = route != null && route.hasRoute()
        val hasHomeddress = hasHomeAddress(homeFavorite)
        val isShortRout = isShortRoute(isRouteExists, route)
        val travelTime = parseTravelTime(hasHomeddress, isRouteExists, route)
        // The location is looked up by the address string and may be null if nothing is stored
        // under it.
        val calvevelLocation = liveMenuRequestManager.getCalvevelLocation()[homeFavorite?.address]
        when {
            isShortRout -> {
                view?.updateView(AlreadyThereState(favoriteType, homeFavorite?.label, latLng, calvevelLocation))
            }

            hasHomeddress && !isShortRout-> {
                showAddress(route, travelTime, selectedTransportModeStoreJson, latLng, calvevelLocation)
            }

            !hasHomeddress -> {
                view?.updateView(AddAddressState(favoriteType))
            }

            else -> {
                Logger.e("Invalid state on LiveMenuHolder. Please update updateView in LiveMenuHolderPresenter")
                view?.updateView(ErrorState(NoNetworkHomeLiveTime, favoriteType, TravelTime()))
            }
        }
    }

    private fun createRouteStoreConsumer(selectedKey: TransportModeStoreJson, latLng: LatLng): Consumer<MultiPathRouteStore> {
        val selectedModeKey = selectedKey
        return Consumer { multiPathRouteStore: MultiPathRouteStore? ->
            if (multiPathRouteStore != null && !multiPathRouteStore.multiPathRouteList.isNullOrEmpty()) {
                // Only the first route of the list is shown, while the whole store is cached under
                // the favorite type and mode.
                val route = liveMenuRequestManager.getCalvevelMultiPathRouteFrom(multiPathRouteStore, multiPathRouteStore.multiPathRouteList[0])
                liveMenuRequestManager.setCalvevelRoute(multiPathRouteStore, favoriteType, selectedModeKey)
                updateRouteState(route, selectedModeKey, latLng)
            } else {
                // A null store or an empty route list is reported as no itinerary, not as a
                // network failure.
                showErrorState(selectedModeKey, NoItineraryHomeLiveTime)
            }
        }
    }

    private fun createRouteErrorConsumer(selectedTransportMode: TransportModeStoreJson): Consumer<Throwable> {
        val selectedModeKey = selectedTransportMode
        return Consumer { throwable: Throwable? ->
            if (throwable is RouteThrowableInject) {
                showErrorState(selectedModeKey, NoItineraryHomeLiveTime)
            } else {
                showErrorState(selectedModeKey, NoNetworkHomeLiveTime)
            }
        }
    }

    private fun showErrorState(selectedModeKey: TransportModeStoreJson, liveTimeMessage: HomeLiveTimeState) {
        // Clears the cached route for this type and mode so no earlier route remains after an
        // error.
        liveMenuRequestManager.setCalvevelRoute(null, favoriteType, selectedModeKey)
        view?.updateView(ErrorState(liveTimeMessage, favoriteType, TravelTime()))
    }

    @VisibleForTesting
    fun showAddress(route: CalvevelMultiPathRoute?, time: TravelTime, mode: TransportModeStoreJson,
                    latLng: LatLng, calvevelLocation: CalvevelLocation?) {
        // The orientation picks the minimum percent passed to the frieze model: 14 in portrait, 7
        // otherwise.
        val orientation = context.resources.configuration.orientation
        val friezeSummaryViewModel = route?.let {
            FriezeSummaryViewModel(FriezeModelParentSimple(it), if (orientation == Configuration.ORIENTATION_PORTRAIT) PERCENT_MIN_PORTRAIT else PERCENT_MIN_LANDSCAPE)
        }

        // The frieze model is built before just() on the calling thread; subscribeOn only moves
        // the emission, and observeOn delivers updateView on the main thread.
        Observable.just(friezeSummaryViewModel)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{ friezeModel ->
                    view?.updateView(
                        AddressState(
                            favoriteType,
                            route,
                            homeFavorite?.address,
                            time,
                            mode,
                            friezeModel,
                            latLng,
                            calvevelLocation
                        )
                    ) }
    }

    /**
     * Complement of isShortRoute at the same limit: a duration of exactly 60 counts as long.
     */
    private fun isLongRoute(isRouteExists: Boolean, route: CalvevelMultiPathRoute?): Boolean {
        return isRouteExists && route != null && route.route != null && route.routeDuration >= ROUTE_DURATION_LIMIT
    }

    private fun isShortRoute(isRouteExists: Boolean, route: CalvevelMultiPathRoute?): Boolean {
        return isRouteExists && route != null && route.route != null && route.routeDuration < ROUTE_DURATION_LIMIT
    }

    private fun hasHomeAddress(placePreference: Favorite?): Boolean {
        // False for a null favorite, a null address or an empty address.
        return !placePreference?.address.isNullOrEmpty()
    }

    private fun parseTravelTime(hasHomeddress: Boolean, isRouteExists: Boolean, route: CalvevelMultiPathRoute?): TravelTime {
        return if (hasHomeddress && isLongRoute(isRouteExists, route)) {
            // A null label falls back to "0 min", which parses to time "0" and unit "min".
            // Example: "25 min" gives "25" and " min" trimmed to "min"; a label not starting with
            // a digit gives the empty TravelTime.
            val line = route!!.routeDurationLabel ?: "0 min"
            val matcher = DURATION_LABEL_PATTERN.matcher(line)
            if (matcher.find()) {
                val time = matcher.group(1)
                val unit = matcher.group(2).trim()
                TravelTime(time, unit)
            } else {
                TravelTime()
            }
        } else {
            TravelTime()
        }
    }

    companion object {
        const val PERCENT_MIN_PORTRAIT = 14f
        private const val PERCENT_MIN_LANDSCAPE = 7f
        private const val ROUTE_DURATION_LIMIT = 60
        /**
         * Group one is the leading digits, group two everything after them, which must be at least
         * one character.
         */
        private val DURATION_LABEL_PATTERN = Pattern.compile("^([0-9]+)(.+)$")

    }
}
