/*
 * Lists the operations a roadbook action row exposes: timeline line and icons, titles, time,
 * distance, labels, deep-link and GPS actions, signposts, points of interest, outdoor locations
 * and a collapsible transport summary. Many features come as display/hide pairs, and reset and
 * resetTransportSummary clear state.
 */
package com.calvevel.app.pages.routedetail.roadbook.holder

import android.view.View

import androidx.annotation.DrawableRes

import com.calvevel.app.pages.routedetail.roadbook.wrapper.RoadBookActionWrapper
import com.calvevel.app.view.DashedVerticalLine
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookActionPOI
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookActionSignpostItem
import com.calvevel.webservices.resource.utils.json.route.Components
import com.calvevel.webservices.resource.utils.json.route.Mode

interface RoadBookActionViewHolderView {

    fun reset()
    fun hideTimeline()
    fun displayDefaultTimeline()
    /**
     * colorCode may be null, so implementations must handle a missing color alongside the line
     * style.
     */
    fun displayTimeline(lineStyle: DashedVerticalLine.LineStyle, colorCode: String?)
    /**
     * Two overloads: a remote icon by URL, or a local drawable resource with explicit
     * TimelineIconPadding.
     */
    fun displayTimelineIcons(iconUrl: String)
    fun displayTimelineIcons(@DrawableRes icon: Int, padding: RoadBookActionViewHolder.TimelineIconPadding)
    fun hideTimelineIcon()
    fun displayTimelineIcon(action: RoadBookAction)
    fun displayActionTitle(components: List<Components>, subtitles: List<Mode>)
    /**
     * Either text may be null, unlike the component-based title above.
     */
    fun displaySpecialActionTitle(title: String?, subTitle: String?)
    fun hideActionTitle()
    fun displayTime(time: String)
    fun hideTime()
    fun displayDistance(distance: String)
    fun hideDistance()
    fun displayLabel(label: String?)
    fun displayDeepLinkAction(actionLabel: String, actionItem: RoadBookActionWrapper, actionColorCode: String?)
    fun displayInstructions(instructions: List<Mode>)
    fun addEnterTownSign(townSign: String)
    fun addExitTownSign(townSign: String)
    fun addRouteSignpost(root: View, signpost: RoadBookActionSignpostItem)
    fun addLineSignpost(root: View, signpost: RoadBookActionSignpostItem)
    fun hideCTAAction()
    fun showOutdoor(calvevelLocation: CalvevelLocation)
    /**
     * Unlike showOutdoor, the location here may be null.
     */
    fun prepareArrivalOutdoor(calvevelLocation: CalvevelLocation?)
    fun displayGPSAction(actionLabel: String, actionItem: RoadBookActionWrapper)
    /**
     * Takes a type and a count, whereas displayPOIActionView takes the whole POI list plus an
     * index into it.
     */
    fun addPoiActionView(type: String, number: Int)
    fun displayPOIActionView(actionPOIList: List<RoadBookActionPOI>, index: Int)
    /**
     * The callback arrives as a lambda that receives the added sign View.
     */
    fun addTransportSign(onTransportSignAdded: (View) -> Unit)
    fun addTransportSummaryView(actionItem: RoadBookActionWrapper, mode: Mode)
    /**
     * hasLineStops travels with the summaries, while the expanded state is set separately through
     * prepareTransportSummaryList.
     */
    fun displayTransportSummary(transportSummaries: List<Components>, hasLineStops: Boolean)
    fun hideTransportSummary()
    fun resetTransportSummary()
    /**
     * onVisibilityChangedRequested gets a single Boolean argument, named collapsed.
     */
    fun prepareTransportSummaryList(transportStationsExpanded: Boolean, onVisibilityChangedRequested: (collapsed: Boolean) -> Unit)
    /**
     * The show and hide calls for the list take an animate flag, so callers choose between an
     * animated and an immediate change.
     */
    fun hideTransportSummaryList(animate: Boolean)
    fun displayTransportSummaryList(animate: Boolean)
    fun displayTimelineComponents(components: List<Components>)
    fun setPadding(isDepart: Boolean)
}
