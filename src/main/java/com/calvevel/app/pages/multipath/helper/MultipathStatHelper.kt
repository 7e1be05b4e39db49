/*
 * Builds and sends analytics events for the multipath route results screen. Each public method
 * creates a fresh StatsBuilder, fills it from a route, optional-mode, other-route or more-trips
 * wrapper plus the session id, and sends either a click or a display stat keyed by a view id.
 * Result-level events go through sendResultClickStat and sendResultDisplayStat, which add the
 * session id and a result-type string and send under R.id.multipath_result. The object holds no
 * fields, so each call is independent and each builder is used once.
 */
package com.calvevel.app.pages.multipath.helper

import android.content.Context
import com.calvevel.app.R
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.pages.multipath.wrapper.MultiPathOptionalRouteWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathOtherRouteWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathProviderMoreTripsWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathRouteWrapper
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathTransportModeGroup

object MultipathStatHelper {

    /**
     * Pushes the slider mode through updateStateParameters instead of sending a click or display
     * event.
     */
    fun forceModeId(modeId: String) {
        StatsBuilder()
            .setSliderMode(modeId)
            .updateStateParameters()
    }

    fun forceMultiPathResultPageStat() {
        StatsBuilder().updatePageStat(R.id.route_response)
    }

    /**
     * Guidance-button click; it shares sendWrapperClickStat with the partner-link and roadbook
     * buttons, which differ only in view id.
     */
    fun sendGPSClickStat(routeWrapper: MultiPathRouteWrapper, multiPathSessionId: String?) {
        sendWrapperClickStat(multiPathSessionId, routeWrapper, R.id.multipath_guidance_button)
    }

    /**
     * Sends two events in order: a multipath_route click with the original position as incr and
     * (group index, item position) as pos, then a result click through sendRouteResultStat.
     */
    fun sendItemSelectedStat(routeWrapper: MultiPathRouteWrapper, multiPathSessionId: String?, indexOfGroup: Int) {
        val builder = StatsBuilder()
        builder.setMultiPathQueryId(multiPathSessionId)
            .setTransportGroupAndMode(routeWrapper.routeHolder)
            .setIncr(routeWrapper.originalPosition)
            .setPos(indexOfGroup, routeWrapper.itemPosition)
            .sendClickStat(R.id.multipath_route)
        // A null provider counts as not selected, so the result type becomes "resultat" rather
        // than "resultatTop".
        sendRouteResultStat(routeWrapper, multiPathSessionId, routeWrapper.provider?.isSelected() ?: false)
    }

    /**
     * Passes a null provider, so only the transport group is set; the result type is the fixed
     * "autresModes" string also used by the other-route and display variants.
     */
    fun sendOptionalModeClickStat(optionalRouteWrapper: MultiPathOptionalRouteWrapper, multiPathSessionId: String?) {
        sendResultClickStat(
            StatsBuilder().setTransportGroupAndMode(optionalRouteWrapper.transportGroupHolder.multiPathTransportModeGroup, null),
            multiPathSessionId,
            "autresModes"
        )
    }

    fun sendOptionalModeDisplayStat(optionalRouteWrapper: MultiPathOptionalRouteWrapper, multiPathSessionId: String?) {
        sendResultDisplayStat(
            StatsBuilder().setTransportGroupAndMode(optionalRouteWrapper.transportGroupHolder.multiPathTransportModeGroup, null),
            multiPathSessionId,
            "autresModes"
        )
    }

    /**
     * Mirrors sendItemSelectedStat for a mode that has no concrete route: incr and the in-group
     * position are both fixed at 0, and the result-level click follows.
     */
    fun sendOptionalModeSelectedStat(optionalRouteWrapper: MultiPathOptionalRouteWrapper, multiPathSessionId: String?, indexOfGroup: Int) {
        StatsBuilder()
            .setMultiPathQueryId(multiPathSessionId)
            .setTransportGroupAndMode(optionalRouteWrapper.transportGroupHolder.multiPathTransportModeGroup, null)
            .setIncr(0)
            .setPos(indexOfGroup, 0)
            .sendClickStat(R.id.multipath_route)
        sendOptionalModeClickStat(optionalRouteWrapper, multiPathSessionId)
    }

    /**
     * parentGroup may be null, in which case a null group is passed together with the provider.
     */
    fun sendOtherRouteClickStat(otherRouteWrapper: MultiPathOtherRouteWrapper, multiPathSessionId: String?) {
        sendResultClickStat(
            StatsBuilder().setTransportGroupAndMode(otherRouteWrapper.provider.parentGroup?.multiPathTransportModeGroup, otherRouteWrapper.provider.provider),
            multiPathSessionId,
            "autresModes"
        )
    }

    fun sendOtherRouteDisplayStat(otherRouteWrapper: MultiPathOtherRouteWrapper, multiPathSessionId: String?) {
        sendResultDisplayStat(
            StatsBuilder().setTransportGroupAndMode(otherRouteWrapper.provider.parentGroup?.multiPathTransportModeGroup, otherRouteWrapper.provider.provider),
            multiPathSessionId,
            "autresModes"
        )
    }

    fun sendPartnerLinkClickStat(routeWrapper: MultiPathRouteWrapper, multiPathSessionId: String?) {
        sendWrapperClickStat(multiPathSessionId, routeWrapper, R.id.multipath_goto_partner_button)
    }

    fun sendRouteDetailsClickStat(routeWrapper: MultiPathRouteWrapper, multiPathSessionId: String?) {
        sendWrapperClickStat(multiPathSessionId, routeWrapper, R.id.multipath_route_roadbook_button)
    }

    /**
     * isSelected picks "resultatTop" over "resultat", the same mapping that sendRouteResultStat
     * uses for clicks.
     */
    fun sendRouteDisplayStat(routeWrapper: MultiPathRouteWrapper, multiPathSessionId: String?, isSelected: Boolean) {
        val resultType = if (isSelected) "resultatTop" else "resultat"
        sendResultDisplayStat(
            StatsBuilder().setTransportGroupAndMode(routeWrapper.routeHolder),
            multiPathSessionId,
            resultType
        )
    }

    /**
     * Builds the display stat for a search result by combining the selected route, the itinerary
     * inputs and locations, connectivity, the slider mode, and whether the date or options
     * changed.
     */
    fun sendSelectRouteStat(context: Context, itineraryDataHolder: ItineraryFormDataHolder, selectedRouteHolder: CalvevelMultiPathRouteHolder?, haveOptionsChanged: Boolean, modeId: String?, selectedByUser: Boolean) {
        val departureHolder = itineraryDataHolder.departureHolder
        val stepHolder = itineraryDataHolder.stepHolder
        val arrivalHolder = itineraryDataHolder.arrivalHolder
        val statsBuilder = StatsBuilder()
            .setTransportGroupAndMode(selectedRouteHolder)
            .setFlyDistance(itineraryDataHolder.distanceAsTheCrowFlies)
            .setItineraryInputs(departureHolder?.suggestion, stepHolder?.suggestion, arrivalHolder?.suggestion, itineraryDataHolder.isDepartureMyPosition)
            .setDepartureAndArrival(departureHolder?.calvevelLocation, arrivalHolder?.calvevelLocation)
            .setConnectivity(context)
            .setQueryType(arrivalHolder?.calvevelLocation)
            .setDateChanged(itineraryDataHolder.date != null)
            .setOptionsChanged(haveOptionsChanged)
            .setSliderMode(modeId)
        // A failed route is reported only for "voiture": true when no route holder was selected
        // and false otherwise. For example, "voiture" with a null holder gives true, while any
        // other mode sends null.
        if (modeId == "voiture") {
            statsBuilder.setFailRoute(if (selectedRouteHolder != null) false else true)
        } else {
            statsBuilder.setFailRoute(null)
        }
        // When the user did not make the choice, the stat uses the same route_response id that
        // forceMultiPathResultPageStat uses.
        statsBuilder.sendDisplayStat(if (selectedByUser) R.id.route_response_choice else R.id.route_response)
    }

    /**
     * Same route-click shape as sendItemSelectedStat, but read directly from a route holder and
     * without the follow-up result click.
     */
    fun sendSliderClickItemStat(multiPathSessionId: String?, indexOfGroup: Int, routeToSelect: CalvevelMultiPathRouteHolder) {
        StatsBuilder()
            .setMultiPathQueryId(multiPathSessionId)
            .setTransportGroupAndMode(routeToSelect)
            .setIncr(routeToSelect.originalPosition)
            .setPos(indexOfGroup, routeToSelect.indexInGroup)
            .sendClickStat(R.id.multipath_route)
    }

    /**
     * Slider counterpart of sendOptionalModeSelectedStat: incr and the item position are fixed at
     * 0, and no result-level click is sent.
     */
    fun sendSliderOptionalClickItemStat(multiPathSessionId: String?, indexOfGroup: Int, transportModeGroup: MultiPathTransportModeGroup) {
        StatsBuilder()
            .setMultiPathQueryId(multiPathSessionId)
            .setTransportGroupAndMode(transportModeGroup, null)
            .setIncr(0)
            .setPos(indexOfGroup, 0)
            .sendClickStat(R.id.multipath_route)
    }

    /**
     * Sets no session id or result type, unlike sendMoreTripsClickStat; only the provider route
     * holder and the calendar view id go into the stat.
     */
    fun sendCalendarClickTag(moreTripsWrapper: MultiPathProviderMoreTripsWrapper) {
        StatsBuilder().setTransportGroupAndMode(moreTripsWrapper.providerRouteHolder).sendClickStat(R.id.more_trips_calendar)
    }

    /**
     * Group and provider come from the wrapper's group and provider rather than its route holder,
     * with the fixed result type "voirplusdetrajets".
     */
    fun sendMoreTripsClickStat(moreTripsWrapper: MultiPathProviderMoreTripsWrapper, multiPathSessionId: String?) {
        sendResultClickStat(
            StatsBuilder()
                .setTransportGroupAndMode(moreTripsWrapper.group.multiPathTransportModeGroup, moreTripsWrapper.provider.provider),
            multiPathSessionId, "voirplusdetrajets"
        )
    }

    fun sendMoreTripsClickTag(moreTripsWrapper: MultiPathProviderMoreTripsWrapper) {
        StatsBuilder().setTransportGroupAndMode(moreTripsWrapper.providerRouteHolder)
            .sendClickStat(R.id.more_trips_item)
    }

    fun sendMoreTripsDisplayStat(moreTripsWrapper: MultiPathProviderMoreTripsWrapper, multiPathSessionId: String?) {
        sendResultDisplayStat(
            StatsBuilder().setTransportGroupAndMode(moreTripsWrapper.group.multiPathTransportModeGroup, moreTripsWrapper.provider.provider),
            multiPathSessionId, "voirplusdetrajets"
        )
    }

    /**
     * Shared tail for result clicks: callers pass a builder that already holds the transport group
     * and mode, and this adds the session id and result type.
     */
    private fun sendResultClickStat(builder: StatsBuilder, multiPathSessionId: String?, resultType: String) {
        builder
            .setMultiPathQueryId(multiPathSessionId)
            .setMultiPathResultType(resultType)
            .sendClickStat(R.id.multipath_result)
    }

    /**
     * Display counterpart of sendResultClickStat, sent under the same multipath_result id.
     */
    private fun sendResultDisplayStat(builder: StatsBuilder, multiPathSessionId: String?, resultType: String) {
        builder
            .setMultiPathQueryId(multiPathSessionId)
            .setMultiPathResultType(resultType)
            .sendDisplayStat(R.id.multipath_result)
    }

    private fun sendRouteResultStat(wrapper: MultiPathRouteWrapper, multiPathSessionId: String?, isSelected: Boolean) {
        val resultType = if (isSelected) "resultatTop" else "resultat"
        sendResultClickStat(
            StatsBuilder().setTransportGroupAndMode(wrapper.routeHolder),
            multiPathSessionId,
            resultType
        )
    }

    /**
     * Button clicks on a route card carry the original position as incr but set no pos, unlike the
     * route-selection clicks.
     */
    private fun sendWrapperClickStat(multiPathSessionId: String?, wrapper: MultiPathRouteWrapper, viewId: Int) {
        StatsBuilder()
            .setMultiPathQueryId(multiPathSessionId)
            .setIncr(wrapper.originalPosition)
            .setTransportGroupAndMode(wrapper.routeHolder)
            .sendClickStat(viewId)
    }
}
