/*
 * Drives one route action entry of a step-by-step route: initialize stores the action and its
 * context, and onViewReady then sets the title, asks for the icon and starts a location lookup at
 * the action's coordinates. The key returned by that lookup is kept in requestKey, so a new fetch
 * or onViewDestroyed can cancel it. On success, the first returned location, if it has a
 * panoramic, makes the view load an outdoor view. The view's later success or failure callbacks
 * then show or remove that view. initialize must run before onViewReady, because the lateinit
 * fields are read there.
 */
package com.calvevel.app.pages.routedetail.stepbystep

import androidx.annotation.VisibleForTesting
import com.calvevel.app.R
import com.calvevel.app.pages.multipath.MyPositionType
import com.calvevel.common.model.LatLng
import com.calvevel.services.RequestListener
import com.calvevel.services.requests.GetLocationByCoordinatesRequest
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction.ActionType
import com.calvevel.webservices.resource.store.LocationStore

class RouteActionPresenter(private val view: RouteActionView) {

    // region PROPERTIES

    @VisibleForTesting
    var position: Int = 0
    /**
     * Set only by initialize; reading it earlier throws UninitializedPropertyAccessException, as
     * for the other lateinit fields.
     */
    @VisibleForTesting
    lateinit var roadBookAction: RoadBookAction
    /**
     * Point to look at in the outdoor view for every action type except END, which uses the
     * arrival coordinate.
     */
    @VisibleForTesting
    var nextCoordinate: LatLng? = null
    @VisibleForTesting
    lateinit var departure: CalvevelLocation
    /**
     * Read only for WAYPOINT actions; when it is null, a waypoint gets the generic formatted label
     * instead.
     */
    @VisibleForTesting
    var step: CalvevelLocation? = null
    @VisibleForTesting
    lateinit var arrival: CalvevelLocation
    /**
     * Tells which of departure, step or arrival is the user's own position, whose label becomes
     * the view's my-location text.
     */
    @VisibleForTesting
    lateinit var type: MyPositionType

    // Keep a reference on request. This reference is used to cancel fetchPanoId request if necessary
    @VisibleForTesting
    var requestKey: String? = null

    // endregion PROPERTIES

    // region PRIVATE METHODS

    @VisibleForTesting
    fun cancelRequest() {
        // Does nothing while no key is held, including after a fetch for an action without
        // coordinates stored null.
        requestKey?.run { view.cancelRequest(this) }
    }

    @VisibleForTesting
    fun getLocationLabel(location: CalvevelLocation, isMyPosition: Boolean): String {
        // For example, a POI labelled "Museum" at address "1 Main St" gives "Museum, 1 Main St",
        // while any other type gives only "1 Main St".
        return if (isMyPosition) {
            view.getMyLocation()
        } else {
            val poiLabel = if (location.type == CalvevelLocation.Type.POI) {
                "${location.label}, "
            } else {
                ""
            }
            "$poiLabel${location.address.label}"
        }
    }

    @VisibleForTesting
    fun getRouteActionText(): Pair<Int, String> {
        // Branches are tried in order, so the departure flag wins even over an END type; the first
        // value is a string resource for the prefix, or 0 when there is none.
        return when {
            roadBookAction.isRouteDeparture -> R.string.roadbook_departure to getLocationLabel(
                departure,
                type == MyPositionType.DEPARTURE
            )
            roadBookAction.type === ActionType.END -> R.string.roadbook_arrival to getLocationLabel(
                arrival,
                type == MyPositionType.ARRIVAL
            )
            // The !! cannot fail here because the condition has just checked step for null.
            roadBookAction.type === ActionType.WAYPOINT && step != null -> R.string.roadbook_step to getLocationLabel(
                step!!,
                type == MyPositionType.STEP
            )
            else -> 0 to view.getFormattedActionLabel(roadBookAction.label, roadBookAction.detailedStepNumber)
        }
    }

    @VisibleForTesting
    fun onRequestFailure(throwable: Throwable) {
        // On a failed lookup the outdoor area is removed and a warning is logged.
        view.removeOutdoorView()
        Logger.w("Error failed request fetchPanoId on RouteActionFragment !")
    }

    @VisibleForTesting
    fun onRequestSuccess(result: LocationStore) {
        // Use the first CalvevelLocation only if it has a panoramic
        result.calvevelLocations.firstOrNull()
            ?.takeIf { it.hasPano() }
            ?.let {
                // END actions look at the arrival; all other actions look at the next coordinate.
                val coordinate: LatLng = when (roadBookAction.type) {
                    ActionType.END -> arrival.coordinate
                    else -> nextCoordinate!!
                }

                // Reached only when the first returned location passed hasPano.
                view.loadOutdoor(coordinate, it.panoId!!)
            }
    }

    @VisibleForTesting
    fun fetchAndShowOutdoor() {
        // The running lookup is cancelled first, while its key is still held, because the
        // assignment below overwrites requestKey.
        cancelRequest()
        // Without coordinates no lookup starts and requestKey becomes null.
        requestKey = roadBookAction.coordinates
            ?.let { view.getLocationByCoordinatesWithPanoramicId(GetLocationByCoordinatesRequest.Params(it), object : RequestListener<LocationStore> {
                override fun onRequestSuccess(result: LocationStore) {
                    // The qualified this calls the presenter's method; an unqualified call would
                    // resolve to this listener method and recurse.
                    this@RouteActionPresenter.onRequestSuccess(result)
                }

                override fun onRequestFailure(throwable: Throwable) {
                    this@RouteActionPresenter.onRequestFailure(throwable)
                }
            })}
    }

    // endregion PRIVATE METHODS

    // region PUBLIC METHODS

    fun initialize(
        position: Int,
        roadBookAction: RoadBookAction,
        nextCoordinate: LatLng?,
        departure: CalvevelLocation,
        step: CalvevelLocation?,
        arrival: CalvevelLocation,
        type: MyPositionType
    ) {
        this.position = position
        this.roadBookAction = roadBookAction
        this.nextCoordinate = nextCoordinate
        this.departure = departure
        this.step = step
        this.arrival = arrival
        this.type = type
    }

    /**
     * Title, icon, then the outdoor fetch, all from the state stored by initialize.
     */
    fun onViewReady() {
        // SET TITLE
        val (prefixId, actionText) = getRouteActionText()
        view.setRouteAction(prefixId, actionText)

        // LOAD ICON
        view.loadIcon(roadBookAction)

        // FETCH PANO
        fetchAndShowOutdoor()
    }

    /**
     * Cancels the pending lookup so its result does not reach a destroyed view.
     */
    fun onViewDestroyed() {
        // CANCEL CURRENT OUTDOOR REQUEST
        cancelRequest()
    }

    /**
     * Reports the index stored by initialize, not anything taken from the action.
     */
    fun onRouteActionClicked() {
        view.onRouteActionClicked(position)
    }

    /**
     * Called once the view has loaded what loadOutdoor asked for; only then is the outdoor view
     * shown.
     */
    fun onOutdoorLoadingSuccess(pointToLookAt: LatLng, panoId: String) {
        view.showOutdoorView(pointToLookAt, panoId)
    }

    fun onOutdoorLoadingFailed() {
        view.removeOutdoorView()
    }

    /**
     * Passes the stored position along with the panoramic so the view can open the full outdoor
     * screen.
     */
    fun onOutdoorViewClicked(pointToLookAt: LatLng, panoId: String) {
        view.openOutdoor(position, panoId, pointToLookAt)
    }

    // endregion PUBLIC METHODS

}
