/*
 * Both checks read the active network from the system connectivity service.
 */
package com.calvevel.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * State of the active network.
 */
object ConnectivityUtil {

    /**
     * Null when the service is not a ConnectivityManager or when no network is active; both checks
     * then answer false through their == true comparison.
     */
    @Suppress("DEPRECATION")
    private fun activeNetwork(context: Context) =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo

    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean = activeNetwork(context)?.isConnected == true

    @Suppress("DEPRECATION")
    fun isConnectedOrConnecting(context: Context): Boolean = activeNetwork(context)?.isConnectedOrConnecting == true
}
