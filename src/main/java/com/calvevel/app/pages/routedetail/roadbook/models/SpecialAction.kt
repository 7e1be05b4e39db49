/*
 * Extends ClassicAction with a location and an optional date to build the display title and
 * subtitle for departure, step and arrival entries. Lazy flags come from the constructor's action
 * and position types, and the lazy title and subtitle are read from the location on first use.
 * getTitle and getSubTitle combine them with Context strings: with no date they show the location,
 * while a date turns departure and arrival titles into date strings and moves the location text
 * into the subtitle.
 */
package com.calvevel.app.pages.routedetail.roadbook.models

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.calvevel.app.R
import com.calvevel.app.pages.multipath.MyPositionType
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SpecialAction(
    roadBookAction: RoadBookAction,
    @VisibleForTesting
    val calvevelLocation: CalvevelLocation,
    type: MyPositionType,
    val date: Date?,
    datetime: String,
    val actionType: ActionType
) : ClassicAction(roadBookAction, datetime) {

    /**
     * True only when the position type names the same kind as this action, such as DEPARTURE with
     * ActionType.DEPARTURE; NONE is always false.
     */
    private val myLocationFlag = lazy {
        when (type) {
            MyPositionType.NONE -> false
            MyPositionType.DEPARTURE -> actionType == ActionType.DEPARTURE
            MyPositionType.STEP -> actionType == ActionType.STEP
            MyPositionType.ARRIVAL -> actionType == ActionType.ARRIVAL
        }
    }

    private val departureFlag = lazy { actionType == ActionType.DEPARTURE }

    private val arrivalFlag = lazy { actionType == ActionType.ARRIVAL }

    /**
     * Addresses take their first split part, and other locations take their own label unless it is
     * empty; a null result from either falls back to the address label.
     */
    private val calvevelLocationTitleLazy = lazy {
        if (calvevelLocation.isAddress) {
            calvevelLocation.address.splitLabel?.get(0)
        } else {
            calvevelLocation.label
                .takeIf { it.isNotEmpty() }
        } ?: calvevelLocation.address.label
    }

    private val calvevelLocationSubtitleLazy = lazy {
        if (calvevelLocation.isAddress) {
            // For split parts [A, B, C] the subtitle is B and C on separate lines; a single part
            // gives an empty string.
            calvevelLocation.address.splitLabel?.let { it.subList(1, it.size) }
                ?.joinToString("\n")
        } else {
            val address = calvevelLocation.address.label
            // Returns null when the address only repeats the title; reading calvevelLocationTitle
            // here computes the title first.
            address.takeIf { address != calvevelLocationTitle }
        }
    }

    @VisibleForTesting
    val calvevelLocationSubtitle: String? by calvevelLocationSubtitleLazy

    @VisibleForTesting
    val calvevelLocationTitle: String by calvevelLocationTitleLazy

    @VisibleForTesting
    val isArrival: Boolean by arrivalFlag

    @VisibleForTesting
    val isDeparture: Boolean by departureFlag

    @VisibleForTesting
    val isMyLocation: Boolean by myLocationFlag

    companion object {
        /**
         * One formatter shared by every instance, fixed to the default locale when the class
         * loads.
         */
        private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    }

    enum class ActionType {
        DEPARTURE,
        STEP,
        ARRIVAL,
    }

    fun getTitle(context: Context): String {
        return if (date == null) {
            if (isMyLocation) {
                context.getString(R.string.my_location)
            } else {
                calvevelLocationTitle
            }
        } else {
            // Dated departure and arrival strings take priority over the my-location label, which
            // here applies only to dated steps.
            when {
                isDeparture -> {
                    context.getString(R.string.roadbook_departure_differ,
                        dateFormat.format(date))
                }
                isArrival -> {
                    context.getString(R.string.roadbook_arrival_differ, dateFormat.format(date))
                }
                isMyLocation -> {
                    context.getString(R.string.my_location)
                }
                else -> {
                    calvevelLocationTitle
                }
            }
        }
    }

    fun getSubTitle(context: Context): String? =
        if (date == null) {
            if (isMyLocation) {
                null
            } else {
                calvevelLocationSubtitle
            }
        } else {
            when {
                // The title already holds the dated departure string, so the my-location label
                // moves down to the subtitle.
                isDeparture && isMyLocation -> {
                    context.getString(R.string.my_location)
                }
                // With no subtitle, the title alone.
                isDeparture && !isMyLocation -> {
                    listOfNotNull(calvevelLocationTitle, calvevelLocationSubtitle).joinToString(" ")
                }
                // Arrival shows the full location text even for my-location, because its title
                // holds the date.
                isArrival -> {
                    listOfNotNull(calvevelLocationTitle, calvevelLocationSubtitle).joinToString(" ")
                }
                else -> {
                    calvevelLocationSubtitle
                }
            }
        }

    override fun toString(): String {
        // Debug text built from the flags and lazy strings, so printing it forces the title and
        // subtitle to be computed.
        return "SpecialAction:{\"actionType\":\"${actionType.name}, \"isMyLocation\":${isMyLocation}, \"title\":\"${calvevelLocationTitle}\", \"subTitle\":\"${calvevelLocationSubtitle}\"}"
    }
}
