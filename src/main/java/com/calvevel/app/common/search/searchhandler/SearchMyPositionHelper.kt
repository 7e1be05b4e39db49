/*
 * Searches for places near the device's position and reports the result through a listener with
 * three outcomes. searchWithMyPosition uses the location manager's current location when it has
 * one. Otherwise it calls waitForPosition, which registers a one-shot location listener that races
 * a TIMEOUT_MILLIS timeout posted on a Handler; whichever fires first unregisters the listener. A
 * successful search marks each returned location as the user's position, and an empty result is
 * reported as a position that cannot be determined. verifyAndAskGpsEnabled returns true only when
 * the fine permission and location services are both usable.
 */
package com.calvevel.app.common.search.searchhandler

import android.content.Context
import android.location.Location
import android.os.Handler
import androidx.fragment.app.FragmentActivity
import com.calvevel.app.common.LocationUtilQ
import com.calvevel.location.LocationUtil
import com.calvevel.location.CalvevelLocationManager
import com.calvevel.location.OnMyLocationChangedListener
import com.calvevel.utils.PermissionHelper
import com.calvevel.webservices.resource.store.LocationStore
import kotlin.jvm.JvmStatic

object SearchMyPositionHelper {

    /**
     * How long waitForPosition waits for a first fix: 5000 ms, or 5 seconds.
     */
    const val TIMEOUT_MILLIS = 5000L

    interface OnSearchMyPositionListener {
        fun onMyPositionSuccess(locationStore: LocationStore)
        fun onRequestFailure()
        fun displayOnLocationCannotBeDetermined()
    }

    @JvmStatic
    fun verifyAndAskGpsEnabled(activity: FragmentActivity): Boolean {
        // A location-available or old-behavior result gives true only if location is available and
        // authorized, and otherwise prompts and returns false; any other result gives false
        // without prompting.
        return when (LocationUtilQ.askFinePermission(activity)) {
            LocationUtilQ.LOCATION_AVAILABLE -> {
                if (CalvevelLocationManager.getInstance().isLocationAvailableAndAuthorized(activity)) return true
                LocationUtil.requestLocationIfNotAvailable(activity)
                false
            }

            // Fine location permission still has to be asked
            LocationUtilQ.OLD_BEHAVIOR -> {
                // A false result from the permission request ends the check before location
                // availability is tested.
                if (!PermissionHelper.askForFineLocationPermission(activity)) return false

                if (CalvevelLocationManager.getInstance().isLocationAvailableAndAuthorized(activity)) return true
                LocationUtil.requestLocationIfNotAvailable(activity)
                false
            }

            else -> false
        }
    }

    private fun searchWithLocation(location: Location, listener: OnSearchMyPositionListener) {
        SearchManager.newBuilderWithCoordinates(location)
            .search(object : SearchCallback() {
                override fun onRequestFailure(throwable: Throwable) {
                    listener.onRequestFailure()
                }

                override fun onRequestSuccess(locationStore: LocationStore) {
                    val calvevelLocations = locationStore.calvevelLocations
                    // An empty result counts as an undeterminable position, not a request failure.
                    if (calvevelLocations.isNotEmpty()) {
                        for (calvevelLocation in calvevelLocations) {
                            calvevelLocation.setIsMyPosition()
                        }

                        listener.onMyPositionSuccess(locationStore)
                    } else {
                        listener.displayOnLocationCannotBeDetermined()
                    }
                }
            })
    }

    @JvmStatic
    fun searchWithMyPosition(context: Context?, listener: OnSearchMyPositionListener?) {
        // A null context or listener makes the call a no-op, and no callback fires.
        if (context == null || listener == null) return

        val location = CalvevelLocationManager.getInstance().currentLocation

        // With no cached location, the search waits for a fresh fix; a timeout or disabled
        // location services give the cannot-be-determined outcome.
        if (location == null) {
            waitForPosition(context, object : LocationRequestListener {
                override fun onLocationAvailable(myLocation: Location) {
                    searchWithLocation(myLocation, listener)
                }

                override fun onCancel() {
                    listener.displayOnLocationCannotBeDetermined()
                }
            })
        } else {
            searchWithLocation(location, listener)
        }
    }

    abstract class LocationTimeoutListener(
        locationManager: CalvevelLocationManager,
        listener: LocationRequestListener?
    ) : OnMyLocationChangedListener {

        /**
         * Runs when no fix arrives in time: it unregisters this listener so a late fix is ignored,
         * then reports cancellation.
         */
        val timeOutRunnable: Runnable = Runnable {
            locationManager.removeOnMyLocationListener(this)
            listener?.onCancel()
        }
    }

    interface LocationRequestListener {

        fun onLocationAvailable(myLocation: Location)

        fun onCancel()
    }

    @JvmStatic
    fun waitForPosition(context: Context, locationRequestListener: LocationRequestListener?) {
        val locationManager = CalvevelLocationManager.getInstance()

        if (locationManager.isLocationAvailable(context)) {
            // Handler() binds to the calling thread's Looper, so waitForPosition must run on a
            // thread that has one.
            val handler = Handler()
            val locationTimeoutListener = object : LocationTimeoutListener(
                locationManager,
                locationRequestListener
            ) {
                override fun onMyLocationChanged(myLocation: Location) {
                    // Cancelling the timeout first stops onCancel from also firing after a
                    // successful fix.
                    handler.removeCallbacks(timeOutRunnable)

                    // Unregistering keeps this to one delivery: only the first location update
                    // reaches the caller.
                    locationManager.removeOnMyLocationListener(this)

                    locationRequestListener?.onLocationAvailable(myLocation)
                }
            }

            // The timeout is posted before registering, so even a fix delivered during
            // addOnMyLocationListener can cancel it.
            handler.postDelayed(locationTimeoutListener.timeOutRunnable, TIMEOUT_MILLIS)

            locationManager.addOnMyLocationListener(locationTimeoutListener)
        } else {
            // When location services are unavailable, the request is cancelled at once without
            // waiting.
            locationRequestListener?.onCancel()
        }
    }
}
