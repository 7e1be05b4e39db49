/*
 * Drives the route detail header, which has a back button, two text lines for the arrival label
 * and an arrival info widget. The back button sends a click stat and then notifies the header
 * interface. display gets the arrival label from the itinerary holder and splits it on commas. The
 * first part goes after a prefix on the first line, and the rest goes on the second line, which is
 * hidden when nothing is left. The arrival widget is shown or hidden on its own, and it gets the
 * remaining time and distance.
 */
package com.calvevel.app.common.header

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.calvevel.app.R
import com.calvevel.app.common.HeaderAnimationListener
import com.calvevel.app.gps.view.widget.RouteDetailHeaderArrivalInfoView
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.ItineraryUtil
import com.calvevel.app.util.CalvevelClickListener
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction

class RouteDetailHeaderManager(
        fragment: HeaderFragment,
        view: View,
        headerAnimationListener: HeaderAnimationListener,
        listener: HeaderFragmentInterface?
) : HeaderManagerBase(fragment, headerAnimationListener, listener) {

    private val detailsInfoView: TextView = view.findViewById(R.id.search_header_route_details_header_info)
    private val detailsInfo2View: TextView = view.findViewById(R.id.search_header_route_details_header_info_2)
    private val arrivalInfoView: RouteDetailHeaderArrivalInfoView = view.findViewById(R.id.search_header_route_details_header_arrival_info)

    init {
        view.findViewById<View>(R.id.search_header_route_details_header_back).setOnClickListener(object : CalvevelClickListener() {
            override fun performClick(v: View) {
                StatsBuilder().sendClickStat(v.id)
                headerInterface?.onHeaderBackPressed()
            }
        })
    }

    private fun displayArrival(itineraryDataHolder: ItineraryFormDataHolder?) {
        val resourceString = detailsInfoView.resources.getString(R.string.summary_itinerary_to)
        itineraryDataHolder?.let {
            val formattedArrival = ItineraryUtil.getLabel(it.arrivalHolder, true)
            setDetailTexts(resourceString, formattedArrival)
        }
    }

    fun display(itineraryDataHolder: ItineraryFormDataHolder) { displayArrival(itineraryDataHolder) }

    fun displayRouteDetailsArrivalInfo(route: CalvevelMultiPathRoute, action: RoadBookAction?) {
        arrivalInfoView.visibility = View.VISIBLE
        val departureTime = route.roadBookSummary?.departureDateTime
        // Time left is the route duration minus the action's time, but only when that time is
        // non-negative. For example, duration 3600 and time 600 give 3000. A null action gives
        // null for both values.
        val timeLeft = action?.time?.takeIf { it.toInt() >= 0 }?.let { route.routeDuration - it.toInt() }
        // Distance has no sign check, so routeLength 10000 minus action distance 2500 gives 7500.
        val distanceLeft = action?.distance?.let { route.routeLength - it.toInt() }
        arrivalInfoView.updateInfo(timeLeft, distanceLeft, route.routeDuration, departureTime)
    }

    fun hideRouteDetailsArrivalInfo() {
        arrivalInfoView.visibility = View.GONE
    }

    @SuppressLint("SetTextI18n")
    private fun setDetailTexts(prefix: String, input: String) {
        // Split on commas and drop trailing empty parts
        val detailsInfo = input
                .split(",")
                .let {
                    // For "12 rue X, 75001 Paris,," the split gives four parts and the last
                    // non-empty index is 1, so two parts remain. An empty input gives index -1 and
                    // an empty list.
                    val filterLasFullIndex = it.indexOfLast { item -> item.isNotEmpty() }
                    if (it.isEmpty() || filterLasFullIndex < 0) listOf()
                    else it.subList(0, filterLasFullIndex + 1)
                }
        if (detailsInfo.count() > 1) {
            detailsInfo2View.visibility = View.VISIBLE
            // Parts after the first are joined again with commas, so a label with three parts
            // keeps its second comma on this line.
            detailsInfo2View.text = detailsInfo.subList(1, detailsInfo.count()).joinToString(",").trim { it <= ' ' }
        } else {
            detailsInfo2View.visibility = View.GONE
        }
        detailsInfoView.text = prefix + detailsInfo.firstOrNull().orEmpty().trim { it <= ' ' }
    }

    fun displayFriezeRouteDetailMode(route: CalvevelMultiPathRoute) = Unit

    fun hideFriezeRouteDetailMode() = Unit
}
