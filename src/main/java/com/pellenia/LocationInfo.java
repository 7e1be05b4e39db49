package com.pellenia;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

/**
 * Location status
 */
public class LocationInfo {
    /**
     * List published Providers
     * @param context Context of application
     * @return String
     **/
    public static String describeLocationProviders(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Passing true limits the list to providers that are currently enabled.
        List<String> providers = locationManager.getProviders(true);
        StringBuilder providersBuilder = new StringBuilder(100).append("[");
        // A null list still yields "[]", so callers always get a bracketed string.
        if (providers != null) {
            boolean first = true;
            for (String provider : providers) {
                // The comma goes before every entry but the first. For example, gps and network
                // give "[gps,network]".
                if (!first) {
                    providersBuilder.append(",");
                } else {
                    first = false;
                }
                providersBuilder.append(provider);
            }
        }
        providersBuilder.append("]");
        return providersBuilder.toString();
    }

    /**
     * Return whether the location is available or not
     * @param context Context of application
     * @return {@code true} if the GPS provider is enabled, or if the network provider is enabled and a network is connected or connecting, {@code false} otherwise.
     */
    public static boolean isLocationAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // The most accurate availability check
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        // Check network for connectivity
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // The network provider alone is not enough. Some network must also be connected or
            // connecting, or this falls through to false.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            for (NetworkInfo networkInfo : cm.getAllNetworkInfo()) {
                if (networkInfo.isConnectedOrConnecting()) {
                    return true;
                }
            }
        }
        return false;
    }
}
