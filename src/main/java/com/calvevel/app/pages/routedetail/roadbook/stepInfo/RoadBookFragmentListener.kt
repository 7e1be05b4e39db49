/*
 * Declares the callbacks that roadbook screens send to their host, on top of the route-detail and
 * green-footer callbacks it inherits.
 */
package com.calvevel.app.pages.routedetail.roadbook.stepInfo

import com.calvevel.app.common.GreenFooterListener
import com.calvevel.app.map.MapFragment
import com.calvevel.app.pages.routedetail.RouteDetailListener
import com.calvevel.app.pages.routedetail.roadbook.wrapper.RoadBookActionWrapper
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookActionPOI

interface RoadBookFragmentListener : RouteDetailListener, GreenFooterListener {

    /**
     * Takes the same list-and-index pair that RoadBookStepInfoFragment.newInstance accepts.
     */
    fun onStepInfoClicked(actionPOIList: List<RoadBookActionPOI>, index: Int)

    /**
     * Receives the list's top offset together with the map height.
     */
    fun onResultsScroll(listTop: Int, mapHeight: Int)

    fun onMapPlaceHolderResized()

    fun onRoadBookReady()

    fun onFullScreenRequested()

    fun onActionSelected(summaryStepNumber: Int)

    fun openOutdoor(position: LatLng)
    fun openUrl(url: String): Boolean
    fun startGps(actionWrapper: RoadBookActionWrapper)

    fun getMapFragment(): MapFragment?

    fun isInFullscreen(): Boolean
}
