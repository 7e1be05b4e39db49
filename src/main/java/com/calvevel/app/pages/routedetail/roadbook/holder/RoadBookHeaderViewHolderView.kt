package com.calvevel.app.pages.routedetail.roadbook.holder

import android.content.Context
import com.calvevel.app.common.search.SearchHolder
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

/**
 * View side of the road book header, driven by RoadBookHeaderViewHolderPresenter. Keeping it an
 * interface lets the presenter run against a fake view in tests. displayTransportSummaryList and
 * hideTransportSummaryList are called only in response to collapse requests, while the other
 * methods are called on every bind.
 */
interface RoadBookHeaderViewHolderView {

    /**
     * Call this method to display transport mode summary for one route item.
     */
    fun displayTransportSummaryList()

    /**
     * Call this method to hide the transport mode summary for one route item.
     */
    fun hideTransportSummaryList()

    /**
     * Binds all Summary infos to the view.
     * @param selectedRouteHolder holder with information linked to the selected route
     */
    fun displaySummary(selectedRouteHolder: CalvevelMultiPathRouteHolder)

    /**
     * Binds all emission infos to the view.
     * @param context the context
     * @param value the summary emission value with unit
     * @param transportEmissionHolder the list of transport emission
     */
    fun displayRouteEmissions(context: Context, value: String,
                              transportEmissionHolder: List<TransportEmissionHolder>)

    /**
     * Bind the route rating.
     * @param score the score co2 attached to the route
     */
    fun bindEmissionRating(score: Double?)

    /**
     * Display the banner.
     * @param departureHolder the departure
     * @param arrivalHolder the arrival
     * @param calvevelMultiPathRoute the route
     */
    fun displayBanner(departureHolder: SearchHolder?, arrivalHolder: SearchHolder?, calvevelMultiPathRoute: CalvevelMultiPathRoute)

    /**
     * Display the elevation graph.
     * @param context the context
     * @param calvevelMultiPathRoute the route
     */
    fun displayElevationGraph(context: Context, calvevelMultiPathRoute: CalvevelMultiPathRoute)
}
