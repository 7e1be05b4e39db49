package com.calvevel.mappygps.viewmodel.connectivity

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.calvevel.mappygps.controller.connectivity.GPSConnectivityManager
import com.calvevel.mappygps.utils.extensions.context

/**
 * View model exposing the location and network connectivity status
 */

class ConnectivityViewModel(application: Application) : AndroidViewModel(application),
    LifecycleObserver,
    GPSConnectivityManager.GPSConnectivityListener {

    /**
     * Check connection with GPS manager
     */
    val connectivityManager = GPSConnectivityManager()

    /**
     * Live data to trigger with connection change
     */
    private val connectionStatusLive = MutableLiveData<ConnectionStatus>()

    /**
     * init
     * Listener connected to this object
     */
    init {
        connectivityManager.listener = this
    }

    /**
     * Start lifecycle listener
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun connectListener() {
        // Connects on every ON_START, paired with the disconnect on ON_STOP.
        connectivityManager.listener = this
        connectivityManager.connect(this.context)
    }

    /**
     * Listener function called when connection changes, updating the connection status
     */
    override fun connectionChanged(hasLocation : Boolean , hasNetworkConnection : Boolean) =
        connectionStatusLive.updateStatus(
            hasLocation,
            hasNetworkConnection
        )

    /**
     * Function to update connection status live data, only when the status differs
     */
    private fun MutableLiveData<ConnectionStatus>.updateStatus(hasLocation : Boolean , hasNetworkConnection : Boolean) {
        // A null value means nothing has been posted yet, so the safe calls give null, which never
        // equals a Boolean and the first status is always posted.
        if( this.value?.hasLocation != hasLocation ||
            this.value?.hasNetworkConnection != hasNetworkConnection ) {
            // postValue lets the callback run off the main thread; observers get the new status
            // later, on the main thread.
            this.postValue(ConnectionStatus(hasLocation , hasNetworkConnection))
        }
    }

    /**
     * Interrupt lifecycle listener
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun disconnectListener() {
        connectivityManager.disconnect()
        // Clears the reference to this view model once the manager is disconnected.
        connectivityManager.listener = null
    }

    /**
     * Return the connection status live data
     */
    val connectionStatus : LiveData<ConnectionStatus>
        get() = connectionStatusLive

    /**
     * Connection status data class object
     */
    data class ConnectionStatus(val hasLocation : Boolean , val hasNetworkConnection : Boolean)
}
