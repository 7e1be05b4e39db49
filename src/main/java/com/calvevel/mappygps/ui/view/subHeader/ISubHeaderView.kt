package com.calvevel.mappygps.ui.view.subHeader

import androidx.annotation.StringRes
import com.mapbox.navigation.base.formatter.DistanceFormatter
import com.calvevel.mappygps.viewmodel.navigation.model.TripProgress

/**
 * Declares what a sub-header view must offer the navigation screen: alert info, danger-zone
 * progress, ETA changes, arrival info, next-leg text, better-route offers, itinerary and
 * emission-zone messages, and notification errors. It also exposes whether alert info is showing
 * and when it was shown. Many display and hide methods take a lambda parameter that
 * implementations receive along with the request.
 */
interface ISubHeaderView {
    val alertInfoDisplayTimeStamp: Long
    val isDisplayingAlertInfo: Boolean
    fun resetTimeline()

    fun stopDangerZone()
    fun clearAlert()
    fun hideAlertInfo(onAlertInfoHidden: () -> Unit)

    fun hideArrivalInfo(onETAHidden: () -> Unit)
    fun setTimeFormatter(timeFormatType: Int)
    fun setDistanceFormatter(distanceFormatter: DistanceFormatter)
    fun redrawETAAfterOrientationChanged()
    fun closeCurrentAndRefreshAlert()
    fun hideNextLegInfo()
    fun hideDangerZoneProgress()
    /**
     * Progress here is an Int, unlike the view-level float indicator.
     */
    fun updateDangerZone(progress: Int)
    fun displayNextLegInfo(nextLegInfo: String)
    /**
     * Two lambdas are supplied, onAccepted and onRefused, along with a seconds value.
     */
    fun displayBetterRouteFound(
        seconds: Int,
        onAccepted: () -> Unit,
        onRefused: () -> Unit
    )

    fun displayDangerZone(alertText: String?, progress: Int)
    fun displayEtaReduced(seconds: Int, onETAReducedDisplayed: () -> Unit)
    fun displayEtaIncreased(seconds: Int, onETAIncreasedDisplayed: () -> Unit)
    fun onETAUpdated(timeToDestinationInSeconds: Int, distanceToDestinationInMeters: Int)
    fun displayArrivalInfo(displayJourneySummary: Boolean, onArrivalInfoDisplayed: () -> Unit)
    /**
     * The parameter is a string resource id, not text.
     */
    fun displayNotificationError(@StringRes gpsAlertConnectionError: Int)
    fun displayItineraryUpdated(onItineraryUpdatedDisplayed: () -> Unit)
    fun displayEmissionZoneMessage(onEmissionZoneMessageDisplayed: () -> Unit)
    fun displayBetterRouteRefused(onBetterRouteRefusedDisplayed: () -> Unit)
    fun displayRoutingAlert(seconds: Int, onRoutingAlertDisplayed: () -> Unit)
    fun onJourneyUpdated(tripProgressRoute: TripProgress.Route)
    fun onUpdateTrafficEnabled(enabled: Boolean)
}
