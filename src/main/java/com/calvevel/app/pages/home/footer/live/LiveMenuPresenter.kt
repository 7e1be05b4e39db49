/*
 * Handles the live menu's events and drives a LiveMenuView. Account actions depend on
 * view.isConnected. Location fixes are throttled by their timestamps, using previousTimeLocation,
 * which keeps the time of the last fix passed on.
 */
package com.calvevel.app.pages.home.footer.live

import android.location.Location
import android.text.format.DateUtils
import androidx.annotation.VisibleForTesting

class LiveMenuPresenter(private val view: LiveMenuView) {

    @VisibleForTesting
    var previousTimeLocation : Long = 0
    @VisibleForTesting
    var locationAvailable : Boolean = false

    fun init() {
        view.resetView()
    }

    @VisibleForTesting
    fun isConnected(): Boolean {
        return view.isConnected()
    }

    fun onActionConnect() {
        if (!isConnected()) {
            view.connectAccount()
        }
    }

    /**
     * Connected users open their preferences. Anyone else is sent to connect first.
     */
    fun onActionPersonalize() {
        if (isConnected()) {
            view.openPersonalizedPreferences()
        } else {
            view.connectAccount()
        }
    }

    fun onActionStartAccountPreferences() {
        view.openPrepareAccountPreferences()
    }

    /**
     * Updates the location availability state.
     */
    fun onLocationAvailabilityChanged(newLocationAvailability: Boolean) {
        this.locationAvailable = newLocationAvailability
    }
    /**
     * Any fix marks location as available, even one too close in time to be forwarded.
     */
    fun onLocationChanged(location : Location) {
        locationAvailable = true

        // Forwards the fix only if it is strictly more than 120000 ms newer than the last one
        // forwarded. With the last one at 1000000, a fix at 1100000 is dropped, and one at 1130000
        // is forwarded and becomes the new reference.
        if(location.time - previousTimeLocation > MIN_UPDATE_INTERVAL_MS) {
            previousTimeLocation = location.time
            view.updatePos(location)
        }
    }
    /**
     * Resets the view before updating it, so the update starts from a blank view.
     */
    fun onRefreshView() {
        view.resetView()
        view.updateView()
    }

    fun onUserConnected() {
        init()
    }

    companion object {
        /**
         * 2 × 60000 ms = 120000 ms.
         */
        const val MIN_UPDATE_INTERVAL_MS = 2 * DateUtils.MINUTE_IN_MILLIS.toInt()
    }
}
