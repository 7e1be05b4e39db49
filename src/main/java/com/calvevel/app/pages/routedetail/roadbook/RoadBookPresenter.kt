/*
 * Turns a selected multi-path route into the ordered list of road book rows that the view
 * displays. onViewInitialized reads whether the route is detailed, and getItems assembles the rows
 * in this order: map, header, departure, per-section action rows, arrival, an optional provider
 * row and the footer. The result goes to RoadBookView.fillRoadBook. The middle actions are grouped
 * into sections by SectionComputeDelegate, a stateful helper created fresh for each computation.
 * Departure, arrival and waypoint rows become SpecialAction wrappers, and their clock times are
 * formatted through the replaceable distanceAndTimeUtil.
 */
package com.calvevel.app.pages.routedetail.roadbook

import androidx.annotation.VisibleForTesting
import com.calvevel.app.common.search.SearchHolder
import com.calvevel.app.pages.multipath.MyPositionType
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.pages.routedetail.roadbook.models.ClassicAction
import com.calvevel.app.pages.routedetail.roadbook.models.Section
import com.calvevel.app.pages.routedetail.roadbook.models.SpecialAction
import com.calvevel.app.pages.routedetail.roadbook.wrapper.BaseRoadBookWrapper
import com.calvevel.app.pages.routedetail.roadbook.wrapper.FooterRoadBookWrapper
import com.calvevel.app.pages.routedetail.roadbook.wrapper.HeaderRoadBookWrapper
import com.calvevel.app.pages.routedetail.roadbook.wrapper.MapRoadBookWrapper
import com.calvevel.app.pages.routedetail.roadbook.wrapper.ProviderRoadBookWrapper
import com.calvevel.app.pages.routedetail.roadbook.wrapper.RoadBookActionWrapper
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.app.util.DistanceAndTimeUtil
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookSummary
import java.util.Calendar
import java.util.Date

class RoadBookPresenter (private val view: RoadBookView) {

    fun onViewInitialized(itineraryFormDataHolder: ItineraryFormDataHolder, selectedRoute: CalvevelMultiPathRouteHolder) {
        // The detailed flag decides which action is the departure and whether section actions get
        // clock times.
        val detailedRoadBook = selectedRoute.calvevelMultiPathRoute.isDetailedRoadBook
        val items = getItems(detailedRoadBook, itineraryFormDataHolder, selectedRoute)
        view.fillRoadBook(items, detailedRoadBook)
    }


    @VisibleForTesting
    fun getItems(detailedRoadBook: Boolean, itineraryDataHolder: ItineraryFormDataHolder, selectedRouteHolder: CalvevelMultiPathRouteHolder): List<BaseRoadBookWrapper> {
        val myPositionType = itineraryDataHolder.myPositionType
        val selectedCalvevelRoute = selectedRouteHolder.calvevelMultiPathRoute
        // The route must carry actions, a summary and a departure time, because any null here
        // throws before the view is filled.
        val roadBookActions = selectedCalvevelRoute.roadBookActions!!
        val roadBookSummary = selectedCalvevelRoute.roadBookSummary!!
        val sections = computeSections(roadBookActions, roadBookSummary.departureDateTime!!, detailedRoadBook)

        // The map and header rows always come first, then the departure, so the section rows sit
        // between departure and arrival.
        val items = arrayListOf<BaseRoadBookWrapper>(
                MapRoadBookWrapper(),
                HeaderRoadBookWrapper(itineraryDataHolder, selectedRouteHolder),
                getDepartureItem(roadBookActions, itineraryDataHolder, myPositionType, roadBookSummary, selectedRouteHolder, detailedRoadBook))

        // Adding the sequence evaluates it here, so waypoint rows that have no step holder are
        // dropped at this point.
        items += buildRoadBookItems(itineraryDataHolder, selectedCalvevelRoute, myPositionType, roadBookSummary, sections);
        items.add(getArrivalItem(roadBookActions, itineraryDataHolder, myPositionType, roadBookSummary, selectedRouteHolder))

        // The provider row appears only when the summary reports a provider, while the footer
        // always closes the list.
        if (roadBookSummary.hasProvider()) {
            items.add(ProviderRoadBookWrapper(roadBookSummary))
        }

        items.add(FooterRoadBookWrapper())
        return items;
    }

    @VisibleForTesting
    fun buildRoadBookItems(itineraryDataHolder: ItineraryFormDataHolder, selectedRoute: CalvevelMultiPathRoute, myPositionType: MyPositionType, roadBookSummary: RoadBookSummary, sections: List<Section> ):  Sequence<RoadBookActionWrapper> {
        // Sections are flattened back into their action order. A WAYPOINT action becomes a step
        // row, or is dropped by mapNotNull when the form has no step holder, and every other
        // action becomes a plain wrapper.
        return sections.asSequence().flatMap { it.actions.asSequence() }.mapNotNull {
            if (it.roadBookAction.type == RoadBookAction.ActionType.WAYPOINT) {
                getStepItem(it.roadBookAction, itineraryDataHolder, selectedRoute, myPositionType, roadBookSummary)
            } else {
                RoadBookActionWrapper(it, itineraryDataHolder, selectedRoute)
            }
        }
    }

    @VisibleForTesting
    fun getArrivalItem(roadBookActions: List<RoadBookAction>, itineraryDataHolder: ItineraryFormDataHolder, myPositionType: MyPositionType, roadBookSummary: RoadBookSummary, selectedRouteHolder: CalvevelMultiPathRouteHolder): RoadBookActionWrapper {
        // The last action stands for the arrival, which computeSections leaves out of the
        // sections. Its clock time comes from the summary's arrival time, not from the action.
        val lastStepItem = roadBookActions.last()
        val arrivalHolder = itineraryDataHolder.arrivalHolder!!
        val date = itineraryDataHolder.date
        val calendar = Calendar.getInstance()
        calendar.time = roadBookSummary.arrivalDateTime
        val specialAction = buildSpecialAction(lastStepItem, arrivalHolder, myPositionType, date, calendar, SpecialAction.ActionType.ARRIVAL)
        return RoadBookActionWrapper(specialAction, itineraryDataHolder, selectedRouteHolder.calvevelMultiPathRoute)
    }

    @VisibleForTesting
    fun getDepartureItem(roadBookActions: List<RoadBookAction>, itineraryDataHolder: ItineraryFormDataHolder, myPositionType: MyPositionType, roadBookSummary: RoadBookSummary, selectedRouteHolder: CalvevelMultiPathRouteHolder, detailedRoadBook: Boolean): RoadBookActionWrapper {
        // In a detailed road book the departure is the second action and computeSections starts at
        // index 2; otherwise the departure is the first action and sections start at index 1.
        val index = if (detailedRoadBook) 1 else 0
        val departureAction = roadBookActions[index]
        val departureHolder = itineraryDataHolder.departureHolder!!
        val date = itineraryDataHolder.date
        val calendar = Calendar.getInstance()
        calendar.time = roadBookSummary.departureDateTime
        val specialAction = buildSpecialAction(departureAction, departureHolder, myPositionType, date, calendar, SpecialAction.ActionType.DEPARTURE)
        return RoadBookActionWrapper(specialAction, itineraryDataHolder, selectedRouteHolder.calvevelMultiPathRoute)
    }

    @VisibleForTesting
    fun getStepItem(action: RoadBookAction, itineraryDataHolder: ItineraryFormDataHolder, selectedRoute: CalvevelMultiPathRoute, myPositionType: MyPositionType, roadBookSummary: RoadBookSummary): RoadBookActionWrapper? {
        // When the form has no step holder, no step row is built and null is returned.
        val stepHolder = itineraryDataHolder.stepHolder ?: return null

        val date = itineraryDataHolder.date
        val calendar = Calendar.getInstance()
        // Action time is in seconds from departure, so action.time 900 lands 900000 ms after the
        // departure. A missing departure time falls back to epoch zero.
        val departureTimeInMillis = roadBookSummary.departureDateTime?.time ?: 0L
        calendar.timeInMillis = departureTimeInMillis + action.time * 1000L

        val specialAction = buildSpecialAction(action, stepHolder, myPositionType, date, calendar, SpecialAction.ActionType.STEP)
        return RoadBookActionWrapper(specialAction, itineraryDataHolder, selectedRoute)
    }

    @VisibleForTesting
    fun buildSpecialAction(roadBookAction: RoadBookAction, searchHolder: SearchHolder, myPositionType: MyPositionType, date: Date?, timeCalendar: Calendar, actionType: SpecialAction.ActionType): SpecialAction {
        // The holder must already have a resolved location, or this throws.
        val calvevelLocation = searchHolder.calvevelLocation!!
        val formatHour = distanceAndTimeUtil.formatTimeWithSpace(timeCalendar)
        return SpecialAction(roadBookAction, calvevelLocation, myPositionType, date, formatHour, actionType)
    }

    @VisibleForTesting
    fun computeSections(actions: List<RoadBookAction>, departureDateTime: Date, detailedRoadBook: Boolean): List<Section> {
        return getSectionComputeDelegate(departureDateTime, detailedRoadBook).computeSections(actions)
    }

    @VisibleForTesting
    fun getSectionComputeDelegate(departureDateTime: Date, detailedRoadBook: Boolean): SectionComputeDelegate {
        return SectionComputeDelegate(departureDateTime, detailedRoadBook)
    }


    companion object {
        /**
         * Used by both the presenter and SectionComputeDelegate, and replaceable so tests can stub
         * time formatting.
         */
        @VisibleForTesting
        var distanceAndTimeUtil: DistanceAndTimeUtil = DistanceAndTimeUtil
    }

    /**
     * Walks the middle actions once. It opens a new section on the first action, on each vehicle
     * change, and after a BIKE_STATION action inside a BIKE_STATION section, and it tracks each
     * section's duration in seconds in its fields.
     */
    @VisibleForTesting
    class SectionComputeDelegate (
            @VisibleForTesting val departureTime: Date,
            @VisibleForTesting val detailedRoadBook: Boolean
    ) {
        @VisibleForTesting
        fun computeLastSectionDuration(actions: List<RoadBookAction>) {
            // durationTimeStamp holds the time from the last section's start to its last added
            // action, and adding the gap to the arrival gives the full span. Example: start 100,
            // last added 250, arrival 300 gives 150 + 50 = 200.
            lastSection?.let {
                val lastButOneAction: ClassicAction = it.actions.last()
                durationTimeStamp += actions.last().time - lastButOneAction.roadBookAction.time;
                it.durationTimeStamp = durationTimeStamp
            }
        }

        @VisibleForTesting
        fun startNewSection(sections: MutableList<Section>, action: RoadBookAction) {
            lastSection?.let {
                // After a bike-station split, the closed section ends at its last added action
                // (the held value). After a vehicle change it ends where the new section starts,
                // for example start 100 and new action 400 give 300.
                it.durationTimeStamp = if (shouldStartSection) durationTimeStamp else action.time - lastTime
                durationTimeStamp = 0
            }

            // lastTime marks the new section's start and is the base for later elapsed times.
            lastTime = action.time

            Section(action.type, action.vehicleType)
                    .apply {
                        durationLabel = action.durationSectionLabel
                    }
                    .also {
                        sections.add(it)
                        lastSection = it
                    }
        }

        @VisibleForTesting
        fun shouldStartSection(lastSection: Section?, actionType: RoadBookAction.ActionType) =
            lastSection?.type === actionType && actionType === RoadBookAction.ActionType.BIKE_STATION

        @VisibleForTesting
        fun addActionToSection(sections: MutableList<Section>, action: RoadBookAction) {
            val actionType = action.type

            // The property flag forces a section start when set; the function of the same name
            // then decides whether the following action must start one.
            if(!shouldStartSection && !action.vehicleChange) {
                // This is the elapsed time in seconds from the current section's start, not a
                // running sum.
                durationTimeStamp = action.time - lastTime
                shouldStartSection = shouldStartSection(lastSection, actionType)

            } else {
                startNewSection(sections, action)
                shouldStartSection = false
            }

            // Clock times are only shown in detailed mode, and the shared calendar is overwritten
            // for each action.
            val formattedTime = if (detailedRoadBook) {
                calendar.timeInMillis = departureTime.time + action.time * 1000
                distanceAndTimeUtil.formatTimeWithSpace(calendar)
            } else {
                null
            }

            lastSection?.addAction(
                    ClassicAction(action,
                            formattedTime,
                            previousEndIcon)
            )

            // Each action is shown with the end icon of the action before it, so the first action
            // gets null.
            previousEndIcon = action.timeLine?.endIcon
        }

        fun computeSections(actions: List<RoadBookAction>): List<Section> {
            // With no actions there is no departure or arrival either, so nothing is grouped.
            if (actions.isEmpty()) {
                return emptyList()
            }

            val sections = arrayListOf<Section>()

            // Departure and arrival actions are built as separate items
            for (i in (if (detailedRoadBook) 2 else 1) until actions.lastIndex) {
                addActionToSection(sections, actions[i])
            }

            // The last section, even when it is the only one, runs up to the arrival.
            if (sections.isNotEmpty()) {
                computeLastSectionDuration(actions)
            }

            return sections
        }


        /**
         * These fields are running state for a single computeSections pass, so a second call on
         * the same delegate would start from the previous pass's values.
         */
        @VisibleForTesting
        var lastSection: Section? = null
        @VisibleForTesting
        val calendar = Calendar.getInstance()
        @VisibleForTesting
        var lastTime: Int = 0
        @VisibleForTesting
        var durationTimeStamp: Int = 0
        @VisibleForTesting
        var previousEndIcon: String? = null
        /**
         * Starts true so that the first action always opens a section.
         */
        @VisibleForTesting
        var shouldStartSection = true

    }
}
