/*
 * Drives the navigation sub-header: it decides whether the view shows arrival info, a danger-zone
 * alert, or a short message (itinerary update, faster route, emission zone, ETA change). A message
 * method takes the banner only when the current Type ranks at or below its own. It then hides
 * whatever is displayed and checks type again in the hide callback, so a newer claim wins. Timed
 * follow-ups go through scheduleIfAlertUnchanged, which keeps one pending action in disposable.
 * When a message ends, onEventDismissed returns to the danger zone or to arrival info, while error
 * notifications follow their own TypeError rank.
 */
package com.calvevel.mappygps.ui.view.subHeader

import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.calvevel.mappygps.R
import com.calvevel.mappygps.controller.event.ICalvevelGpsEventManager
import com.calvevel.mappygps.controller.event.calvevelGpsEventManager
import com.calvevel.mappygps.model.event.CalvevelGpsEvent
import com.calvevel.mappygps.ui.view.subHeader.utils.WaitAndDoInterface
import com.calvevel.mappygps.viewmodel.navigation.model.TripProgress
import io.reactivex.disposables.Disposable

@Suppress("TooManyFunctions")
class SubHeaderViewPresenter(
    private val view: ISubHeaderView
) {
    //region properties

    internal var disposable: Disposable? = null

    /**
     * Last danger-zone text and progress, replayed by forced showDangerZoneAlert calls;
     * dismissDangerZoneAlert puts progress back to -1.
     */
    internal var dangerZoneAlertText: String? = null
    internal var dangerZoneAlertProgress = -1
    /**
     * True from the start of a danger-zone hide until its callback runs, in hideDangerZoneAlert
     * and toggleDangerZone.
     */
    internal var dangerZoneIsHiding = false

    /**
     * Remember whether each error condition is still active, so onDismissAlertError can show it
     * again after the current notification closes.
     */
    internal var noServiceMessageNeeded = false
    internal var noLocationMessageNeeded = false

    /**
     * Rank of the error notification on screen; a new error displays only if it ranks above this,
     * so NO_SERVICE replaces NO_LOCATION but not the reverse.
     */
    internal var typeError = TypeError.NONE
    /**
     * Message that owns the banner, compared by enum order; see Type.
     */
    internal var type = Type.ARRIVAL_INFO

    //endregion

    //region publics

    fun onStart() {
        // Closes any error notification and forgets its rank; the static inDangerZone flag decides
        // whether the stored alert is forced back on screen.
        closeAndRefreshAlertError()
        if (inDangerZone) {
            showDangerZoneAlert(dangerZoneAlertText, dangerZoneAlertProgress, true)
        } else {
            hideDangerZoneAlert()
        }

        view.resetTimeline()
    }

    fun onStop() {
        // Cancels the pending delayed action so no timeout or toggle fires while stopped.
        disposable?.dispose()
    }

    fun forceShowEta() {
        view.stopDangerZone()
        // onEventDismissed picks what comes next, which brings the danger zone back when
        // inDangerZone is set.
        view.hideAlertInfo {
            onEventDismissed()
        }
        view.resetTimeline()
    }

    fun updateTripProgress(tripProgressRoute: TripProgress.Route) {
        view.onJourneyUpdated(tripProgressRoute)
    }

    fun updateETAInfo(timeToDestinationInSeconds: Int, distanceToDestinationInMeters: Int) {
        view.onETAUpdated(
            timeToDestinationInSeconds = timeToDestinationInSeconds,
            distanceToDestinationInMeters = distanceToDestinationInMeters
        )
    }

    //endregion

    //region Error & Banner display

    fun onItineraryUpdated() {
        // UPDATING_ITINERARY is the lowest message rank, so this shows only over arrival info or
        // another itinerary update. The inner type checks drop the display if a higher event took
        // the banner during the hide.
        if (type <= Type.UPDATING_ITINERARY) {
            type = Type.UPDATING_ITINERARY
            hidePreviousView {
                if (type == Type.UPDATING_ITINERARY) {
                    view.displayItineraryUpdated {
                        if (type == Type.UPDATING_ITINERARY) {
                            // Dismissed after 5000 ms unless another alert was displayed
                            // meanwhile.
                            scheduleIfAlertUnchanged(ITINERARY_UPDATED_DISPLAY_TIMEOUT) { onEventDismissed() }
                        }
                    }
                }
            }
        }
    }

    fun onFasterRouteFound(bestRoute: DirectionsRoute, seconds: Int, callback: RouteChooserCallback?) {
        if (type <= Type.FASTER_ROUTE) {
            type = Type.FASTER_ROUTE
            val gpsEventManager: ICalvevelGpsEventManager by calvevelGpsEventManager()
            // Published as soon as the banner is claimed, before the view shows anything.
            gpsEventManager.trigger(CalvevelGpsEvent.Publisher.AlternativeRoute())
            hidePreviousView {
                if (type == Type.FASTER_ROUTE) {
                    // The first lambda handles acceptance; the trailing one handles refusal and
                    // records the refusal click before the callback is told.
                    view.displayBetterRouteFound(seconds, { onFasterRouteAccepted(bestRoute, callback) }) {
                        gpsEventManager.trigger(CalvevelGpsEvent.Click.AlternativeRouteRefusal())
                        onFasterRouteRefused(callback)
                    }
                }
            }
        }
    }

    internal fun onFasterRouteAccepted(bestRoute: DirectionsRoute, callback: RouteChooserCallback?) {
        // A null callback still dismisses the banner.
        callback?.onBestRouteChosen(bestRoute)
        onEventDismissed()
    }

    internal fun onFasterRouteRefused(callback: RouteChooserCallback?) {
        callback?.onSameRouteChosen()
        // The refusal confirmation stays 10000 ms, then the danger-zone view is stopped and the
        // dismissal path chooses the next banner.
        view.displayBetterRouteRefused {
            scheduleIfAlertUnchanged(MESSAGE_DISPLAY_TIMEOUT) {
                view.stopDangerZone()
                onEventDismissed()
            }
        }
    }

    fun onLowEmissionZoneDetected() {
        if (type <= Type.EMISSION_ZONE) {
            type = Type.EMISSION_ZONE
            hidePreviousView {
                if (type == Type.EMISSION_ZONE) {
                    view.displayEmissionZoneMessage {
                        // After 10000 ms with the same alert, hides it and then dismisses.
                        scheduleIfAlertUnchanged(MESSAGE_DISPLAY_TIMEOUT) { view.hideAlertInfo { onEventDismissed() } }
                    }
                }
            }
        }
    }

    fun onTripSessionStarted() {
    }

    fun onTripSessionStopped() {
    }

    internal fun onEventDismissed() {
        // Example: an ETA message (ETA_UPDATED) ends while inDangerZone is true; it ranks above
        // DANGER_ZONE, so the stored alert is forced back. A higher message outside a danger zone,
        // or a lower one, takes the last branch.
        if (type > Type.DANGER_ZONE && inDangerZone) {
            type = Type.DANGER_ZONE
            showDangerZoneAlert(dangerZoneAlertText, dangerZoneAlertProgress, true)
        } else if (type == Type.DANGER_ZONE) {
            // Ending the danger zone itself goes through hideDangerZoneAlert, which restores
            // arrival info.
            hideDangerZoneAlert()
        } else {
            view.hideAlertInfo {
                type = Type.ARRIVAL_INFO
                // The flag passed is the inverse of inDangerZone; inside a danger zone the alert
                // is cleared once arrival info shows.
                view.displayArrivalInfo(!inDangerZone) {
                    if (inDangerZone) {
                        view.clearAlert()
                    }
                }
            }
        }
    }

    fun onOrientationChanged() {
        // Only a danger zone that owns the banner is redrawn.
        if (inDangerZone && type == Type.DANGER_ZONE) {
            showDangerZoneAlert(dangerZoneAlertText, dangerZoneAlertProgress, true)
        }

        view.redrawETAAfterOrientationChanged()
    }

    fun onShowServiceErrorDetected() {
        noServiceMessageNeeded = true
        // Escalation only: NONE or NO_LOCATION is replaced and the unavailable-route event is
        // published; a repeat while NO_SERVICE shows just sets the flag.
        if (typeError < TypeError.NO_SERVICE) {
            typeError = TypeError.NO_SERVICE
            val gpsEventManager: ICalvevelGpsEventManager by calvevelGpsEventManager()
            gpsEventManager.trigger(CalvevelGpsEvent.Publisher.UnavailableRoute())
            view.displayNotificationError(R.string.gps_alert_service_error)
        }
    }

    fun onDismissServiceErrorDetected() {
        noServiceMessageNeeded = false
        // The flag clears in every case, but the view closes the notification only when this error
        // is shown; typeError is not reset here.
        if (typeError == TypeError.NO_SERVICE) {
            view.closeCurrentAndRefreshAlert()
        }
    }

    fun onShowConnectionErrorDetected(noConnection: Boolean) {
        // With false, the condition is recorded as gone and the notification closes only if it is
        // the location error, which also resets typeError.
        noLocationMessageNeeded = noConnection
        if (noConnection) {
            // Not shown over a service error, since NO_SERVICE ranks higher.
            if (typeError < TypeError.NO_LOCATION) {
                typeError = TypeError.NO_LOCATION
                view.displayNotificationError(R.string.gps_alert_connection_error)
            }
        } else if (typeError == TypeError.NO_LOCATION) {
            closeAndRefreshAlertError()
        }
    }

    fun onDismissAlertError() {
        // Reset first so the rank checks pass; the location condition is checked before the
        // service one, and at most one is re-shown.
        typeError = TypeError.NONE
        if (noLocationMessageNeeded) {
            onShowConnectionErrorDetected(true)
        } else if (noServiceMessageNeeded) {
            onShowServiceErrorDetected()
        }
    }
    // region Next leg info

    fun showNextLegInfo(nextLegInfo: String) {
        view.displayNextLegInfo(nextLegInfo)
    }

    fun hideNextLegInfo() {
        view.hideNextLegInfo()
    }

    // endregion

    fun onEtaReduced(eta: Int) {
        // Reduced and increased ETA share the ETA_UPDATED rank, so either replaces the other; both
        // hide after 10000 ms.
        if (type <= Type.ETA_UPDATED) {
            type = Type.ETA_UPDATED
            hidePreviousView {
                if (type == Type.ETA_UPDATED) {
                    view.displayEtaReduced(eta) {
                        scheduleIfAlertUnchanged(MESSAGE_DISPLAY_TIMEOUT) {
                            view.hideAlertInfo {
                                onEventDismissed()
                            }
                        }
                    }
                }
            }
        }
    }

    fun onEtaIncreased(eta: Int) {
        if (type <= Type.ETA_UPDATED) {
            type = Type.ETA_UPDATED
            hidePreviousView {
                if (type == Type.ETA_UPDATED) {
                    view.displayEtaIncreased(eta) {
                        scheduleIfAlertUnchanged(MESSAGE_DISPLAY_TIMEOUT) {
                            view.hideAlertInfo {
                                onEventDismissed()
                            }
                        }
                    }
                }
            }
        }
    }

    //endregion

    //region Danger management
    fun showDangerZoneAlert(alertText: String?, progress: Int, force: Boolean = false) {
        // Only ARRIVAL_INFO, UPDATING_ITINERARY or DANGER_ZONE can yield to a danger zone; above
        // that, nothing is stored and inDangerZone keeps its value.
        if (type <= Type.DANGER_ZONE) {

            type = Type.DANGER_ZONE

            // we are still in danger zone, so simply update
            // the progress bar if necessary
            if (!force && inDangerZone) {
                // we limit the progress bar update to ints
                if (progress != dangerZoneAlertProgress) {
                    // Example: with 40 stored, a call with 40 changes nothing and a call with 41
                    // stores and sends 41.
                    dangerZoneAlertProgress = progress
                    view.updateDangerZone(progress)
                }
            } else { // we weren't in danger, so display it
                // A forced call or a first entry stores text, progress and the static flag before
                // hiding, so the callback and later toggles read the new values.
                dangerZoneAlertProgress = progress
                dangerZoneAlertText = alertText
                inDangerZone = true
                hidePreviousView {
                    if (type == Type.DANGER_ZONE) {
                        view.displayDangerZone(dangerZoneAlertText, dangerZoneAlertProgress)
                        // Starts the 5000 ms alternation between the alert and arrival info; see
                        // toggleDangerZone.
                        scheduleIfAlertUnchanged(DANGER_ZONE_SWITCH_TIMEOUT) { toggleDangerZone() }
                    }
                }
            }
        }
    }

    fun dismissDangerZoneAlert() {
        // State clears whatever is shown; the view changes only when the danger zone owns the
        // banner, otherwise a later onEventDismissed finds inDangerZone false.
        inDangerZone = false
        dangerZoneAlertText = null
        dangerZoneAlertProgress = -1
        if (type == Type.DANGER_ZONE) {
            // Cancels the pending toggle so it cannot bring the alert back.
            disposable?.dispose()
            hideDangerZoneAlert()
        }
    }

    fun onInit() {
        view.resetTimeline()
        // The empty callback means nothing follows the arrival-info display here.
        view.displayArrivalInfo(!inDangerZone) {}
        view.onUpdateTrafficEnabled(false)
        if (inDangerZone) {
            showDangerZoneAlert(dangerZoneAlertText, dangerZoneAlertProgress, true)
        } else {
            hideDangerZoneAlert()
        }
    }

    fun hideAndDisable() {
        // DISABLE is the last Type, so every type <= X gate fails afterwards and no message or
        // danger zone can take the banner.
        type = Type.DISABLE
        view.clearAlert()
        view.hideDangerZoneProgress()
        view.hideArrivalInfo {}
        // Clears the static flag, so a later onStart or onInit shows no danger zone.
        inDangerZone = false
        disposable?.dispose()
    }

    //endregion

    //region Safe navigation

    companion object {
        /**
         * Stores the latest information regarding danger zone
         * useful to manage screen rotation
         * note that it is in memory storage
         */
        internal var inDangerZone = false

        /**
         * Needs to be called to clear statics
         */
        fun onClear() {
            // inDangerZone lives in the companion, so it outlives each presenter and is shared by
            // all; it is also cleared by dismissDangerZoneAlert and hideAndDisable.
            inDangerZone = false
        }

        /**
         * Delays in milliseconds for scheduleIfAlertUnchanged.
         */
        const val MESSAGE_DISPLAY_TIMEOUT = 10000L
        const val ITINERARY_UPDATED_DISPLAY_TIMEOUT = 5000L
        const val DANGER_ZONE_SWITCH_TIMEOUT = 5000L

        internal fun restoreWaitAndDo() {
            waitAndDoImpl = WaitAndDoInterface.Base
        }

        /**
         * Scheduler used by every delayed action; restoreWaitAndDo puts back Base.
         */
        internal var waitAndDoImpl: WaitAndDoInterface = WaitAndDoInterface.Base
    }

    /**
     * Delay action execution, cancelling the previously pending one
     *
     */
    private fun waitAndDo(delay: Long, action: () -> Unit) {
        // Disposing first keeps at most one delayed action pending, so a new schedule cancels the
        // previous timeout or toggle.
        disposable?.dispose()
        disposable = waitAndDoImpl.waitAndDo(delay, action)
    }

    /**
     * If disposed or failed, consider that delayed function is finished.
     */
    @Suppress("Unused")
    internal fun isWaitingForDelayedFunction() = disposable?.let {
        // False when nothing was ever scheduled.
        !it.isDisposed
    } ?: false

    /**
     * Cancels the pending action, hides the displayed view and then runs [onHidden].
     */
    internal fun hidePreviousView(onHidden: () -> Unit) {
        // Cancelled before hiding so a stale timeout cannot fire on the new banner; onHidden runs
        // after whichever view is hidden.
        disposable?.dispose()
        if (view.isDisplayingAlertInfo) {
            view.hideAlertInfo(onHidden)
        } else {
            view.hideArrivalInfo(onHidden)
        }
    }

    internal fun hideDangerZoneAlert(hideProgress: Boolean = true) {
        // The banner changes only when the danger zone owns it; type moves to ARRIVAL_INFO at
        // once, so a message can take the banner during the hide.
        if (type == Type.DANGER_ZONE) {
            type = Type.ARRIVAL_INFO
            dangerZoneIsHiding = true
            view.hideAlertInfo {
                dangerZoneIsHiding = false
                // Skips arrival info if another message took over during the hide.
                if (type == Type.ARRIVAL_INFO) {
                    view.displayArrivalInfo(hideProgress) {
                        if (inDangerZone) {
                            view.clearAlert()
                        }
                    }
                }
            }
        }

        // Progress is hidden regardless of type.
        if (hideProgress) {
            view.hideDangerZoneProgress()
        }
    }

    internal fun toggleDangerZone() {
        // Each branch schedules the next toggle, so the loop runs every 5000 ms until the flag
        // clears, type changes, the timestamp changes or the action is cancelled.
        if (!inDangerZone) return

        if (view.isDisplayingAlertInfo) {
            dangerZoneIsHiding = true
            view.hideAlertInfo {
                dangerZoneIsHiding = false
                if (type == Type.DANGER_ZONE) {
                    view.displayArrivalInfo(false, {})
                    scheduleIfAlertUnchanged(DANGER_ZONE_SWITCH_TIMEOUT) { toggleDangerZone() }
                }
            }
        } else {
            view.hideArrivalInfo {
                if (type == Type.DANGER_ZONE) {
                    view.displayDangerZone(dangerZoneAlertText, dangerZoneAlertProgress)
                    scheduleIfAlertUnchanged(DANGER_ZONE_SWITCH_TIMEOUT) { toggleDangerZone() }
                }
            }
        }
    }

    //region private stuff

    internal fun closeAndRefreshAlertError() {
        view.closeCurrentAndRefreshAlert()
        typeError = TypeError.NONE
    }

    //endregion

    enum class Type {
        /**
         * Declaration order is priority: a message replaces the current one only when the current
         * ranks at or below it, so FASTER_ROUTE (index 5) replaces ETA_UPDATED (3) but not the
         * reverse.
         */
        ARRIVAL_INFO,
        UPDATING_ITINERARY,
        DANGER_ZONE,
        ETA_UPDATED,
        EMISSION_ZONE,
        FASTER_ROUTE,
        DISABLE
    }

    enum class TypeError {
        /**
         * Ordered by priority: a new error shows only above the current one.
         */
        NONE,
        NO_LOCATION,
        NO_SERVICE
    }

    /**
     * Runs [action] after [delay] only if the displayed alert has not changed meanwhile
     */
    private fun scheduleIfAlertUnchanged(delay: Long, action: () -> Unit) {
        // Example: the alert shows with timestamp T and this schedules; if another alert appears
        // within the delay, the timestamp no longer equals T and the action is skipped.
        val timeStamp = view.alertInfoDisplayTimeStamp

        waitAndDo(delay) {
            if (timeStamp == view.alertInfoDisplayTimeStamp) {
                action()
            }
        }
    }
//endregion
}
