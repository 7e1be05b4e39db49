/*
 * Fills one roadbook action row: onBind resets the view, then runs a fixed sequence of bind steps
 * that each choose between display and hide calls on RoadBookActionViewHolderView from the
 * RoadBookActionWrapper and its RoadBookAction. The detailedRoadBook flag switches most steps
 * between a detailed layout (instructions, titles, timeline labels and icons) and a compact one
 * (label and distance). Per-row state lives on the wrapper rather than here: isStatSent keeps
 * display stats from being resent, and isTransportStationsExpanded carries the station list state
 * across rebinds. Helpers sit in mutable companion fields, and arrival rows may start an
 * asynchronous panorama lookup.
 */
package com.calvevel.app.pages.routedetail.roadbook.holder

import android.content.Context
import android.view.View

import androidx.annotation.VisibleForTesting

import com.calvevel.app.R
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.pages.routedetail.roadbook.helper.RoadBookStatHelper
import com.calvevel.app.pages.routedetail.roadbook.holder.RoadBookActionViewHolder.TimelineIconPadding
import com.calvevel.app.pages.routedetail.roadbook.models.ClassicAction
import com.calvevel.app.pages.routedetail.roadbook.models.SpecialAction
import com.calvevel.app.pages.routedetail.roadbook.wrapper.RoadBookActionWrapper
import com.calvevel.app.view.DashedVerticalLine
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.RequestListener
import com.calvevel.services.requests.GetPanoramicIdRequest
import com.calvevel.utils.CalvevelDensity
import com.calvevel.utils.URLHelper
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelPanoId
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookActionPOI
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookActionSignpost

import java.util.HashMap
import java.util.Locale

/**
 * Keeps no state besides the view, so every bind result comes from the arguments and the wrapper
 * passed in.
 */
internal class RoadBookActionViewHolderPresenter constructor(
    private val view: RoadBookActionViewHolderView,
) {

    @VisibleForTesting
    fun bindArrivalOutdoor(calvevelLocation: CalvevelLocation?) {
        // Runs before any check, even for a null location; the outdoor view is shown only for
        // street or street-number locations.
        view.prepareArrivalOutdoor(calvevelLocation)
        if (calvevelLocation != null && (calvevelLocation.isStreet || calvevelLocation.isStreetNumber)) {
            // A known panorama is shown at once; otherwise a lookup is requested only when
            // couldGetPano allows it.
            if (calvevelLocation.hasPano()) {
                view.showOutdoor(calvevelLocation)
            } else if (calvevelLocation.couldGetPano()) {
                calvevelDownloadManager.getPanoramicId(
                    GetPanoramicIdRequest.Params(calvevelLocation),
                    object : RequestListener<CalvevelPanoId> {
                        override fun onRequestFailure(throwable: Throwable) {
                            // The failure is recorded on the location itself and the view is left
                            // unchanged.
                            calvevelLocation.cannotGetPano()
                        }

                        override fun onRequestSuccess(result: CalvevelPanoId) {
                            // Checks hasPano on the location instead of reading the result, so the
                            // view is shown only if the location now reports a panorama.
                            if (calvevelLocation.hasPano()) {
                                view.showOutdoor(calvevelLocation)
                            }
                        }
                    },
                )
            }
        }
    }

    /**
     * Picks one of three CTA states: GPS guidance when canUseGps, hidden when the label is null or
     * empty or the link is null, otherwise a partner deep link tinted with the provider's color.
     */
    @VisibleForTesting
    fun bindCTAAction(
        context: Context,
        actionWrapper: RoadBookActionWrapper,
        action: RoadBookAction,
    ) {
        val ctaLabel = action.actionLabel
        if (action.canUseGps) {
            view.displayGPSAction(
                action.gpsLabel ?: context.getString(R.string.item_poi_guidance_label),
                actionWrapper,
            )
            // notifyStatSent marks the wrapper, so binding the same wrapper again does not send
            // the display stat a second time.
            if (!actionWrapper.isStatSent) {
                roadBookStatHelper.sendGPSDisplayStat(context, actionWrapper)
                actionWrapper.notifyStatSent()
            }
        } else if (ctaLabel.isNullOrEmpty() || action.roadBookCtaLink == null) {
            view.hideCTAAction()
        } else {
            view.displayDeepLinkAction(
                ctaLabel,
                actionWrapper,
                inventoryStoreJsonHelper.getColor(action.providerId),
            )
            if (!actionWrapper.isStatSent) {
                roadBookStatHelper.sendPartnerLinkDisplayStat(context, actionWrapper)
                actionWrapper.notifyStatSent()
            }
        }
    }

    @VisibleForTesting
    fun bindDistance(
        actionWrapper: RoadBookActionWrapper,
        detailedRoadBook: Boolean,
        action: RoadBookAction,
    ) {
        // Distance appears only in compact mode, for non-special actions with a non-empty label;
        // detailed mode always hides it.
        if (!detailedRoadBook) {
            val distance = action.distanceLabel
            if (actionWrapper.action is SpecialAction || distance.isNullOrEmpty()) {
                view.hideDistance()
            } else {
                view.displayDistance(distance)
            }
        } else {
            view.hideDistance()
        }
    }

    @VisibleForTesting
    fun bindLabel(
        actionWrapper: RoadBookActionWrapper,
        detailedRoadBook: Boolean,
        action: RoadBookAction,
    ) {
        // Detailed mode shows instructions; compact mode shows the label, cleared to null for
        // special actions.
        if (detailedRoadBook) {
            view.displayInstructions(action.roadBookInstructions)
        } else {
            when (actionWrapper.action) {
                is SpecialAction -> view.displayLabel(null)
                else -> view.displayLabel(action.label)
            }
        }
    }

    @VisibleForTesting
    fun bindRouteActionSign(classicAction: ClassicAction) {
        // Add enter/exit town sign
        val townUpper = classicAction.roadBookAction.town?.uppercase(Locale.FRANCE)
        if (!townUpper.isNullOrEmpty()) {
            when (classicAction.roadBookAction.type) {
                RoadBookAction.ActionType.TOWN_ENTER -> view.addEnterTownSign(townUpper)
                RoadBookAction.ActionType.TOWN_EXIT -> view.addExitTownSign(townUpper)
                else -> {}
            }
        }

        // Signposts are bound for every action type, whether or not a town sign was added.
        classicAction.roadBookAction.signposts.forEach { bindSignPost(it) }
    }

    @VisibleForTesting
    fun bindRoutePOIAction(actionPOIList: List<RoadBookActionPOI>, index: Int) {
        // Nothing is shown when no type is groupable, for example when every POI is traffic info
        // or has a null type.
        val actionPOIGrouped = getActionPOIGrouped(actionPOIList)

        if (actionPOIGrouped.isNotEmpty()) {
            actionPOIGrouped.forEach { view.addPoiActionView(it.key, it.value) }
            view.displayPOIActionView(actionPOIList, index)
        }
    }

    @VisibleForTesting
    fun bindSignPost(signpost: RoadBookActionSignpost) {
        if (!isSignPostEmpty(signpost)) {
            // The sign is created only when there is at least one line or route number, and the
            // view hands its root back to fill it.
            view.addTransportSign { signPostRoot ->
                bindSignPosts(signPostRoot, signpost)
            }
        }
    }

    @VisibleForTesting
    fun bindSignPosts(root: View, signpost: RoadBookActionSignpost) {
        signpost.routeNumbers.forEach { view.addRouteSignpost(root, it) }
        signpost.lines.forEach { view.addLineSignpost(root, it) }
    }

    @VisibleForTesting
    fun bindSummaryTransport(actionWrapper: RoadBookActionWrapper, action: RoadBookAction) {
        // Reset comes first, so content from an earlier binding does not remain when this action
        // has no summary.
        view.resetTransportSummary()

        val title = action.lineStops?.title
        if (title == null) {
            view.hideTransportSummary()
        } else {
            // Empty station entries are dropped, and the second argument below tells the view
            // whether any stations remain.
            val stations = action.lineStops?.items?.filterTo(arrayListOf()) { it.isNotEmpty() }
            view.displayTransportSummary(title.components, !stations.isNullOrEmpty())

            if (stations.isNullOrEmpty()) {
                // With no stations, the list is collapsed without animation and the wrapper is
                // marked not expanded.
                updateTransportSummaryVisibility(actionWrapper, listVisible = false, animate = false)
            } else {
                // Reopens in the state stored on the wrapper; later toggles go through the
                // callback and animate by default.
                view.prepareTransportSummaryList(actionWrapper.isTransportStationsExpanded) { collapsed ->
                    updateTransportSummaryVisibility(actionWrapper, listVisible = !collapsed)
                }

                stations.forEach { view.addTransportSummaryView(actionWrapper, it) }
            }
        }
    }

    @VisibleForTesting
    fun bindTime(actionWrapper: RoadBookActionWrapper) {
        actionWrapper.action.datetime?.let { view.displayTime(it) } ?: view.hideTime()
    }

    @VisibleForTesting
    fun bindTimeline(actionWrapper: RoadBookActionWrapper) {
        // Arrival rows get no timeline line; other rows use the action's line style and color, or
        // the default line when none is set.
        if (actionWrapper.isArrival) {
            view.hideTimeline()
        } else {
            val lineProperties = actionWrapper.action.roadBookAction.timeLine?.lineProperties
            if (lineProperties != null) {
                view.displayTimeline(mapLineStyle(lineProperties.displayStyle), lineProperties.color)
            } else {
                view.displayDefaultTimeline()
            }
        }
    }

    @VisibleForTesting
    fun bindTimelineComponent(actionWrapper: RoadBookActionWrapper, detailedRoadBook: Boolean, action: RoadBookAction) {
        val label = action.timeLine?.label
        // Detailed rows with a label show its components; otherwise the icon is shown only for
        // plain actions, e.g. a detailed plain action with no label still gets the icon, while
        // departure, step or arrival rows get neither.
        if (detailedRoadBook && label != null) {
            view.displayTimelineComponents(label.components)
        } else if (!actionWrapper.isDeparture && !actionWrapper.isStep && !actionWrapper.isArrival) {
            view.displayTimelineIcon(action)
        }
    }

    @VisibleForTesting
    fun bindTimelineIcons(actionWrapper: RoadBookActionWrapper, detailedRoadBook: Boolean) {
        // Priority order: departure, arrival, start icon, previous end icon, step marker, detailed
        // default marker, then hidden. In compact mode, an existing start or previous end icon
        // hides the icon even for a step, while a step with neither still shows the waypoint
        // marker.
        if (actionWrapper.isDeparture) {
            view.displayTimelineIcons(R.drawable.map_route_step_start, TimelineIconPadding.STEP_MARKER)
        } else if (actionWrapper.isArrival) {
            view.displayTimelineIcons(R.drawable.gps_arrival_marker, TimelineIconPadding.NO)
        } else {
            val timeLineIcon = actionWrapper.action.roadBookAction.timeLine?.startIcon
            if (!timeLineIcon.isNullOrEmpty()) {
                if (detailedRoadBook) {
                    val icon = URLHelper.formatUrl(
                        CalvevelDensity.getPoiAssetUrlFromDensity(actionWrapper.action.roadBookAction.timeLine?.startIcon),
                    )
                    view.displayTimelineIcons(icon)
                } else {
                    view.hideTimelineIcon()
                }
            } else {
                val endTimeLineIcon = actionWrapper.action.previousEndIcon
                if (!endTimeLineIcon.isNullOrEmpty()) {
                    if (detailedRoadBook) {
                        val icon = URLHelper.formatUrl(
                            CalvevelDensity.getPoiAssetUrlFromDensity(actionWrapper.action.previousEndIcon),
                        )
                        view.displayTimelineIcons(icon)
                    } else {
                        view.hideTimelineIcon()
                    }
                } else {
                    when {
                        actionWrapper.isStep -> view.displayTimelineIcons(R.drawable.map_route_step_waypoint, TimelineIconPadding.STEP_MARKER)
                        detailedRoadBook -> view.displayTimelineIcons(R.drawable.round_roadbook_mode, TimelineIconPadding.DEFAULT_MARKER)
                        else -> view.hideTimelineIcon()
                    }
                }
            }
        }
    }

    @VisibleForTesting
    fun bindTitle(
        context: Context,
        actionWrapper: RoadBookActionWrapper,
        detailedRoadBook: Boolean,
        action: RoadBookAction,
    ) {
        // Special actions show their own title and subtitle in both modes; other actions show a
        // title only in detailed mode.
        when (val roadBookAction = actionWrapper.action) {
            is SpecialAction -> view.displaySpecialActionTitle(
                title = roadBookAction.getTitle(context),
                subTitle = roadBookAction.getSubTitle(context),
            )

            else -> {
                if (detailedRoadBook) {
                    view.displayActionTitle(
                        components = action.title!!.components,
                        subtitles = action.subtitles,
                    )
                } else {
                    view.hideActionTitle()
                }
            }
        }
    }

    @VisibleForTesting
    fun getActionPOIGrouped(actionPOIList: List<RoadBookActionPOI>): Map<String, Int> {
        // Counts POIs per type. Null types are skipped, traffic info is excluded, and once
        // MAX_GROUPED_POI_TYPES types exist, new types are ignored while known ones keep counting.
        // For types [a, b, a, traficInfo, c, d, e, b] the result is a=2, b=2, c=1, d=1. HashMap
        // gives no guaranteed iteration order for the views added from it.
        val itemsPerTypeAction: MutableMap<String, Int> = HashMap()
        actionPOIList
            .asSequence()
            .mapNotNull { it.type }
            .forEach {
                val count = itemsPerTypeAction[it]
                if (count == null) {
                    // New types are only added while below the limit, traffic info is never grouped
                    if (itemsPerTypeAction.size < MAX_GROUPED_POI_TYPES && it != TRAFFIC_INFO_TYPE) {
                        itemsPerTypeAction[it] = 1
                    }
                } else {
                    itemsPerTypeAction[it] = count + 1
                }
            }

        return itemsPerTypeAction
    }

    @VisibleForTesting
    fun isSignPostEmpty(signpost: RoadBookActionSignpost): Boolean {
        // Empty only when both lists are empty; one route number alone is enough to draw a sign.
        return signpost.lines.isEmpty() && signpost.routeNumbers.isEmpty()
    }

    @VisibleForTesting
    internal fun mapLineStyle(lineStyle: String?) = lineStyle
        ?.uppercase()
        ?.let { DashedVerticalLine.LineStyle.valueOf(it) }
        ?: DashedVerticalLine.LineStyle.SOLID

    fun onBind(
        context: Context,
        actionWrapper: RoadBookActionWrapper,
        detailedRoadBook: Boolean,
    ) {
        // Must run first, because the sign, POI and station steps below add views instead of
        // replacing them.
        view.reset()

        bindRouteActionSign(actionWrapper.action)
        val action = actionWrapper.action.roadBookAction
        bindRoutePOIAction(action.actionPOIList, action.stepNumber)
        bindLabel(actionWrapper, detailedRoadBook, action)
        bindCTAAction(context, actionWrapper, action)
        bindTimelineIcons(actionWrapper, detailedRoadBook)
        bindTimelineComponent(actionWrapper, detailedRoadBook, action)
        bindTimeline(actionWrapper)
        bindTime(actionWrapper)
        bindTitle(context, actionWrapper, detailedRoadBook, action)
        bindDistance(actionWrapper, detailedRoadBook, action)
        bindSummaryTransport(actionWrapper, action)

        // The panorama lookup is started only for arrival rows, using the arrival location from
        // the itinerary data.
        if (actionWrapper.isArrival) {
            bindArrivalOutdoor(actionWrapper.itineraryDataHolder.arrivalHolder?.calvevelLocation)
        }

        view.setPadding(actionWrapper.isDeparture)
    }

    @VisibleForTesting
    fun updateTransportSummaryVisibility(
        actionWrapper: RoadBookActionWrapper,
        listVisible: Boolean,
        animate: Boolean = true,
    ) {
        // Stores listVisible on the wrapper after updating the view, so the next
        // bindSummaryTransport restores the same expansion state.
        if (listVisible) {
            view.displayTransportSummaryList(animate)
        } else {
            view.hideTransportSummaryList(animate)
        }
        actionWrapper.isTransportStationsExpanded = listVisible
    }

    /**
     * Mutable and shared by all presenters, so tests can swap these helpers; any replacement
     * affects every instance.
     */
    companion object {
        @VisibleForTesting
        internal var roadBookStatHelper = RoadBookStatHelper

        @VisibleForTesting
        internal var inventoryStoreJsonHelper = InventoryStoreJsonHelper.getInstance()

        @VisibleForTesting
        internal var calvevelDownloadManager = CalvevelDownloadManager
        /**
         * Compared with the POI type string exactly, so only this spelling is kept out of the
         * grouping.
         */
        const val TRAFFIC_INFO_TYPE = "traficInfo"
        /**
         * Caps the number of distinct POI types that get their own grouped view.
         */
        const val MAX_GROUPED_POI_TYPES = 4
    }
}
