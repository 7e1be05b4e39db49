/*
 * Combines network connectivity from the Mapbox ConnectivityReceiver and location availability
 * from CalvevelLocationManager into one callback. connect subscribes to both sources, and
 * disconnect removes both subscriptions. Each incoming change updates its own flag and then
 * reports both current flags to listener. Both flags start as true, so a source that has not
 * reported yet appears available.
 */
package com.calvevel.mappygps.controller.connectivity

import android.Manifest
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.wifi.WifiManager

import androidx.core.content.ContextCompat

import com.mapbox.mapboxsdk.net.ConnectivityListener
import com.mapbox.mapboxsdk.net.ConnectivityReceiver
import com.calvevel.location.CalvevelLocationManager

class GPSConnectivityManager : ConnectivityListener,
    CalvevelLocationManager.OnLocationAvailabilityChangedListener {

    interface GPSConnectivityListener {
        fun connectionChanged(hasLocation: Boolean, hasNetworkConnection: Boolean)
    }

    private var locationAvailable = true
    private var networkConnected = true
    private var connectivityReceiver: ConnectivityReceiver? = null

    /**
     * While this is null, changes still update the flags but nothing is reported.
     */
    var listener: GPSConnectivityListener? = null

    private fun hasPermission(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun connect(context: Context?) {
        // A null context returns without subscribing to either source.
        if (context == null) {
            return
        }
        val actions = IntentFilter()
        actions.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
        connectivityReceiver = ConnectivityReceiver.instance(context).also {
            it.addListener(this)
            it.activate()
        }
        // Without the fine location permission, location availability is never subscribed, so
        // locationAvailable keeps its initial true.
        if (hasPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            CalvevelLocationManager.getInstance()
                .addOnLocationAvailabilityChangedListener(this)
        }
    }

    fun disconnect() {
        connectivityReceiver?.run {
            this.removeListener(this@GPSConnectivityManager)
            this.deactivate()
        }

        // Clearing the reference makes a later disconnect skip the receiver calls.
        connectivityReceiver = null

        // The location listener is removed whether or not connect added it.
        CalvevelLocationManager.getInstance().removeOnLocationAvailabilityChangedListener(this)
    }

    override fun onLocationAvailability(locationAvailable: Boolean) {
        this.locationAvailable = locationAvailable
        listener?.apply {
            connectionChanged(this@GPSConnectivityManager.locationAvailable, networkConnected)
        }
    }

    override fun onNetworkStateChanged(connected: Boolean) {
        networkConnected = connected
        listener?.apply {
            connectionChanged(locationAvailable, networkConnected)
        }
    }
}
