/*
 * Wraps a Google Play services client for the widget's location lookups. connect builds a new
 * client and starts connecting. The connection callbacks record a connected or failed state and
 * notify the listener. After that, getLastLocation returns the fused provider's last known
 * location, but only when connected, when the client exists, and when fine or coarse location
 * permission is held. disconnect drops the listener and the client.
 */
package com.calvevel.app.appwidget;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.calvevel.utils.PermissionHelper;

public class HomeWorkWidgetLocation
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Low-power request settings: updates about every 5 minutes (300000 ms), no faster than every
     * 15 seconds, and batched for at most 15 minutes.
     */
    public static final long INTERVAL_MS = 5 * 60 * 1000L;
    public static final long FASTEST_INTERVAL_MS = 15 * 1000L;
    public static final long MAX_WAIT_TIME_MS = 15 * 60 * 1000L;
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_FAILED = 2;

    public final LocationRequest locationRequest;
    public LocationConnectedListener listener;
    public GoogleApiClient apiClient;
    /**
     * Starts idle and moves to connected or failed through the callbacks; nothing in this class
     * sets it back to idle.
     */
    public int connectionState = HomeWorkWidgetLocation.STATE_IDLE;


    public HomeWorkWidgetLocation(LocationConnectedListener listener) {
        locationRequest = LocationRequest.create();
        this.listener = listener;
        this.configureLocationRequest();
    }

    /**
     * Registers this object for both connection and failure callbacks, so every connection outcome
     * reaches the state fields below.
     */
    private synchronized void createClient(Context context) {
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    private void configureLocationRequest() {
        locationRequest.setFastestInterval(FASTEST_INTERVAL_MS);
        locationRequest.setInterval(INTERVAL_MS);
        locationRequest.setMaxWaitTime(MAX_WAIT_TIME_MS);
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.locationConnectedNotify();
        }
    }


    /**
     * Each call replaces apiClient with a new client; connecting is asynchronous, and the result
     * arrives through the callbacks.
     */
    public void connect(Context context) {
        createClient(context);
        apiClient.connect();
    }

    public synchronized boolean isIdle() {
        return connectionState == STATE_IDLE;
    }

    @Override
    public synchronized void onConnected(@Nullable Bundle bundle) {
        connectionState = HomeWorkWidgetLocation.STATE_CONNECTED;
        notifyListener();
    }

    @Override
    public synchronized void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        connectionState = HomeWorkWidgetLocation.STATE_FAILED;
        notifyListener();
    }

    @Override
    public synchronized void onConnectionSuspended(int i) {
        // A suspension is treated like a failure, so getLastLocation returns null afterwards.
        connectionState = HomeWorkWidgetLocation.STATE_FAILED;
        notifyListener();
    }

    public void disconnect() {
        // The listener is cleared first, so any callback that still arrives finds no listener to
        // notify.
        listener = null;
        if (apiClient != null) {
            apiClient.disconnect();
        }
        apiClient = null;
    }


    /**
     * Récupere la Derniere localsation si la connection est OK
     *
     * @return la dernier position du device null si non OK
     */
    public Location getLastLocation() {
        Location location;

        location = null;
        // Returns null when not connected, after disconnect, or when neither location permission
        // is granted.
        if (connectionState == HomeWorkWidgetLocation.STATE_CONNECTED && apiClient != null) {
            final Context context = apiClient.getContext();
            if (PermissionHelper.checkForFineLocationPermission(context) || PermissionHelper.checkForCoarseLocationPermission(context)) {
                location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            }
        }
        return location;
    }


    public interface LocationConnectedListener {
        void locationConnectedNotify();
    }
}
