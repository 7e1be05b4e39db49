/*
 * Contract that RouteActionPresenter calls to run lookups, set texts and show, load or remove the
 * outdoor view for one route action.
 */
package com.calvevel.app.pages.routedetail.stepbystep

import androidx.annotation.StringRes
import com.calvevel.common.model.LatLng
import com.calvevel.services.RequestListener
import com.calvevel.services.requests.GetLocationByCoordinatesRequest
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction
import com.calvevel.webservices.resource.store.LocationStore

interface RouteActionView {

    /**
     * Returns a key that the presenter keeps and later passes to cancelRequest.
     */
    fun getLocationByCoordinatesWithPanoramicId(params: GetLocationByCoordinatesRequest.Params, callback: RequestListener<LocationStore>): String

    fun cancelRequest(requestKey: String)

    fun getFormattedActionLabel(label: String?, actionNumber: Int): String

    /**
     * prefixId is 0 when the action has no departure, arrival or step prefix.
     */
    fun setRouteAction(@StringRes prefixId: Int, action: String)

    fun removeOutdoorView()

    /**
     * Starts loading; the presenter's onOutdoorLoadingSuccess or onOutdoorLoadingFailed then leads
     * to showOutdoorView or removeOutdoorView.
     */
    fun loadOutdoor(pointToLookAt: LatLng, panoId: String)

    fun showOutdoorView(pointToLookAt: LatLng, panoId: String)

    fun onRouteActionClicked(position: Int)

    fun openOutdoor(position: Int, panoId: String, pointToLookAt: LatLng)

    fun loadIcon(roadBookAction: RoadBookAction)

    /**
     * Used instead of an address when the location is the user's own position.
     */
    fun getMyLocation(): String
}
