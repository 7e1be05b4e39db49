/*
 * Runs the checks that come before starting GPS guidance as a chain. It validates and fills the
 * route parameters, asks to confirm a departure that is not the user's location, checks location
 * permission, and warns about an unsupported car. Each step either calls the next one directly or
 * defers it to a GPSDialogFragment button. The chain ends with exactly one StartGPSCallback call,
 * or with none when the parameters are invalid. Two test flags live in this singleton and are
 * shared by every call.
 */
package com.calvevel.app.gps

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.calvevel.app.CoreActivity
import com.calvevel.app.R
import com.calvevel.app.common.LocationUtilQ
import com.calvevel.app.pages.options.MultiPathOptionUtil
import com.calvevel.app.tmp_gps.CalvevelGPSRouteParamsHolder
import com.calvevel.app.util.CalvevelAppBuildUtil
import com.calvevel.common.model.LatLng
import com.calvevel.location.LocationUtil
import com.calvevel.calvevel_common_ui.CalvevelDialog
import com.calvevel.calvevel_navigation_log.RequestDump
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.model.VehicleCarType
import com.calvevel.webservices.resource.utils.json.route.GPSRouteData
import java.util.Locale

object GPSDialogHelper {

    /**
     * Test switches that keep their values between calls until reset clears them.
     */
    private var forceGpsUse = false
    private var forceGpsNoEffect = false

    @JvmStatic
    @VisibleForTesting
    fun reset() {
        forceGpsUse = false
        forceGpsNoEffect = false
    }

    @JvmStatic
    @VisibleForTesting
    fun forceGPSUse(force: Boolean) {
        // Stays false outside test builds, whatever is passed.
        forceGpsUse = CalvevelAppBuildUtil.isForTest() && force
    }

    @JvmStatic
    @VisibleForTesting
    fun forceGPSNoEffect(force: Boolean) {
        // When set in a test build, the chain's final callback is suppressed.
        forceGpsNoEffect = CalvevelAppBuildUtil.isForTest() && force
    }

    // region Start GPS

    /**
     * Helper method to check that GPS is supported, and warns the user if needed
     *
     *
     * Use this method for launching GPS, like for GPS Route
     */
    @JvmStatic
    fun startGps(
        activity: CoreActivity,
        routeType: String,
        gpsRouteData: GPSRouteData,
        routeParams: CalvevelGPSRouteParamsHolder?,
        transportRequestDump: RequestDump?,
        routeRequestDump: RequestDump?,
        departureIsMyLocation: Boolean,
        callback: StartGPSCallback?
    ) {
        // Invalid parameters show an error dialog, log, and return without calling the callback.
        // Callers get no notification in this case.
        if (routeParams == null || (!routeParams.isValid)) {
            CalvevelDialog.CalvevelDialogBuilder(activity)
                .message(R.string.error_calculate_route)
                .positiveButtonWithOk()
                .build()
                .show()

            Logger.e("Can't create the route parameters!")
            return
        }

        // The holder is filled before any dialog, so the holder later passed to onGPSStarted
        // already carries this data.
        routeParams.setRouteType(routeType)
            .setGpsRouteData(gpsRouteData)
            .setTransportRequestDump(transportRequestDump)
            .setRouteRequestDump(routeRequestDump)

        // The arrival is overwritten only when the route data has one. Otherwise the holder keeps
        // its existing arrival.
        val arrival: LatLng? = gpsRouteData.queryPath?.arrivalLatLng
        if (arrival != null) {
            routeParams.setArrival(arrival)
        }

        askConfirmDepartureAndStartGps(activity, routeParams, departureIsMyLocation, callback)
    }

    /**
     * A departure that is not the user's location needs a positive click on the confirm dialog
     * before the permission check. Cancel ends the chain with onUsedCancelled.
     */
    private fun askConfirmDepartureAndStartGps(
        activity: CoreActivity,
        routeParams: CalvevelGPSRouteParamsHolder,
        departureIsUserLocation: Boolean,
        callback: StartGPSCallback?
    ) {
        // If I have a departure: Ask to confirm
        if (!departureIsUserLocation) {
            val fragment = GPSDialogFragment.newInstance(GPSDialogFragment.DEPARTURE_NOT_MY_LOCATION)
            fragment.listener = object : GPSDialogFragmentListener {
                override fun onPositiveButtonClick() {
                    checkPermissionAndStartGps(activity, routeParams, callback)
                }

                override fun onNegativeButtonClick() {
                    callback?.onUsedCancelled()
                }
            }

            fragment.show(
                activity.supportFragmentManager,
                GPSDialogFragment::class.java.name
            )
        } else {
            checkPermissionAndStartGps(activity, routeParams, callback)
        }
    }

    /**
     * LOCATION_AVAILABLE continues at once. OLD_BEHAVIOR continues only if
     * LocationUtil.canLocalize agrees. Every other result, and an OLD_BEHAVIOR refusal, ends the
     * chain with onPermissionAsked, and the chain resumes only if this method is called again.
     */
    internal fun checkPermissionAndStartGps(
        activity: CoreActivity,
        routeParams: CalvevelGPSRouteParamsHolder,
        callback: StartGPSCallback?
    ) {
        val canLocalize = LocationUtilQ.askForFinePermissionAndLocationAvailable(activity, null)
        when (canLocalize) {
            LocationUtilQ.LOCATION_AVAILABLE -> {
                checkTransportModeAndStartGps(activity, routeParams, callback)
            }
            LocationUtilQ.OLD_BEHAVIOR -> {
                if (LocationUtil.canLocalize(activity, null)) {
                    checkTransportModeAndStartGps(activity, routeParams, callback)
                } else {
                    callback?.onPermissionAsked()
                }
            }
            else -> {
                callback?.onPermissionAsked()
            }
        }
    }

    /**
     * Only a "car" provider, in any casing, with an unsupported selected car shows the vehicle
     * warning. Yes still starts GPS and Cancel reports onUsedCancelled. Any other provider,
     * including null, starts directly.
     */
    private fun checkTransportModeAndStartGps(
        activity: CoreActivity,
        routeParams: CalvevelGPSRouteParamsHolder,
        callback: StartGPSCallback?
    ) {
        val fragment = GPSDialogFragment.newInstance(GPSDialogFragment.TRANSPORT_MODE)
        val provider = routeParams.provider?.lowercase(Locale.getDefault())
        // Ask to confirm vehicle
        if (provider == "car" && (!isSelectedCarGpsSupported(activity))) {
            fragment.listener = object : GPSDialogFragmentListener {
                override fun onPositiveButtonClick() {
                    notifyGpsStarted(routeParams, callback)
                }

                override fun onNegativeButtonClick() {
                    callback?.onUsedCancelled()
                }
            }
            fragment.show(
                activity.supportFragmentManager,
                GPSDialogFragment::class.java.name
            )
        } else {
            notifyGpsStarted(routeParams, callback)
        }
    }

    /**
     * Falls back to the default car key when none is selected. A key unknown to fromKey counts as
     * unsupported, so the warning appears.
     */
    private fun isSelectedCarGpsSupported(context: Context): Boolean {
        return VehicleCarType.fromKey(
            MultiPathOptionUtil.getSelectedCarKey(context) ?: VehicleCarType.DEFAULT_CAR.key
        )?.isGPSSupportType ?: false
    }

    /**
     * Last step of the chain. While forceGpsNoEffect is set, the callback receives nothing at all.
     */
    internal fun notifyGpsStarted(
        routeParams: CalvevelGPSRouteParamsHolder,
        callback: StartGPSCallback?
    ) {
        // GPS is not started while it is forced to have no effect
        if (forceGpsNoEffect) return

        callback?.onGPSStarted(routeParams)
    }

    /**
     * Each run of the chain that gets past parameter validation ends in one of these three calls.
     */
    interface StartGPSCallback {
        fun onGPSStarted(params: CalvevelGPSRouteParamsHolder)
        fun onPermissionAsked()
        fun onUsedCancelled()
    }

    /**
     * Reports the test flag set by forceGPSUse. Nothing in this object reads it.
     */
    fun isForcingGPSUse() = forceGpsUse
}
