/*
 * Singleton that keeps the latest device location from the platform location providers and hands
 * it to three groups: location listeners, availability listeners, and location callbacks
 * registered through the provider interface, each callback posted to its own looper if it gave
 * one. start must run before updates arrive; it takes the newest last known fix and then listens
 * on the main looper. Registering a callback does not start the providers, and stop leaves them
 * running while any callback remains.
 */
package com.calvevel.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.common.model.LatLng;
import com.calvevel.utils.PermissionHelper;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's location, read from the device's location providers. It is also the default
 * {@link CalvevelLocationProvider} of {@link CalvevelLocationServices}.
 */
public class CalvevelLocationManager implements CalvevelLocationProvider, LocationListener {

    /** Told when the location can be had or no longer, and on the first location known. */
    public interface OnLocationAvailabilityChangedListener {
        void onLocationAvailability(boolean available);
    }

    /** Told the outcome of a location request that a page started. */
    public interface OnLocationRequestCallback {
        void onLocationRequestResult(boolean hasLatLng);
    }

    /**
     * Minimum time between provider updates; the minimum distance passed with it is zero, so any
     * move is reported.
     */
    private static final long MIN_TIME_MILLIS = 1000;

    /**
     * Created on first use under the class lock by getInstance and never reset.
     */
    private static CalvevelLocationManager instance;

    @Nullable
    private LocationManager locationManager;
    @Nullable
    private Location currentLocation;
    /**
     * Copy-on-write lists let listeners add or remove themselves during a notification without
     * breaking the loop.
     */
    private final List<OnMyLocationChangedListener> myLocationListeners = new CopyOnWriteArrayList<>();
    private final List<OnLocationAvailabilityChangedListener> availabilityListeners = new CopyOnWriteArrayList<>();
    /** Each callback with the handler of the looper it asked for, or null for the calling thread. */
    private final Map<LocationCallback, Handler> callbacks = Collections.synchronizedMap(new LinkedHashMap<>());

    public static synchronized CalvevelLocationManager getInstance() {
        if (instance == null) {
            instance = new CalvevelLocationManager();
        }
        return instance;
    }

    /**
     * Listens to every enabled provider but the passive one, starting from the newest last known
     * location. Does nothing without the location permission.
     */
    @SuppressLint("MissingPermission")
    public void start(Context context) {
        // The service is taken from the application context so the singleton does not hold the
        // caller's activity.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || !isAuthorized(context)) {
            return;
        }
        // Clears the registration of an earlier start before registering again.
        locationManager.removeUpdates(this);
        for (String provider : locationManager.getProviders(true)) {
            // The passive provider only relays fixes that others requested, so it is skipped.
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            Location last = locationManager.getLastKnownLocation(provider);
            // A last known fix is taken only if it is newer than the one held: with a held fix at
            // time 100 and last fixes at 90 and 120, only the one at 120 is delivered.
            if (last != null && (currentLocation == null || last.getTime() > currentLocation.getTime())) {
                onLocationChanged(last);
            }
            locationManager.requestLocationUpdates(provider, MIN_TIME_MILLIS, 0f, this, Looper.getMainLooper());
        }
    }

    /**
     * Stops listening to the providers, unless location callbacks are still registered.
     */
    public void stop() {
        // Registered callbacks are fed from these same provider updates, so they keep the
        // providers running.
        if (locationManager != null && callbacks.isEmpty()) {
            locationManager.removeUpdates(this);
        }
    }

    @Nullable
    public Location getCurrentLocation() {
        return currentLocation;
    }

    @Nullable
    public LatLng getCurrentLatLng() {
        Location location = currentLocation;
        // The field is read once, so the null check and the conversion see the same location.
        return location == null ? null : new LatLng(location);
    }

    /**
     * True when the device's location setting is on.
     */
    public boolean isLocationAvailable(@Nullable Context context) {
        return context != null && LocationUtil.isLocationServicesEnabled(context);
    }

    /**
     * True when the device's location setting is on and the app may read the location.
     */
    public boolean isLocationAvailableAndAuthorized(@Nullable Context context) {
        return isLocationAvailable(context) && isAuthorized(context);
    }

    private static boolean isAuthorized(Context context) {
        return PermissionHelper.checkForFineLocationPermission(context)
                || PermissionHelper.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * A known location is handed to the new listener at once.
     */
    public void addOnMyLocationListener(@NonNull OnMyLocationChangedListener listener) {
        myLocationListeners.add(listener);
        Location location = currentLocation;
        if (location != null) {
            listener.onMyLocationChanged(location);
        }
    }

    public void removeOnMyLocationListener(@Nullable OnMyLocationChangedListener listener) {
        myLocationListeners.remove(listener);
    }

    public void addOnLocationAvailabilityChangedListener(@NonNull OnLocationAvailabilityChangedListener listener) {
        availabilityListeners.add(listener);
    }

    public void removeOnLocationAvailabilityChangedListener(@Nullable OnLocationAvailabilityChangedListener listener) {
        availabilityListeners.remove(listener);
    }

    private void notifyAvailability(boolean available) {
        for (OnLocationAvailabilityChangedListener listener : availabilityListeners) {
            listener.onLocationAvailability(available);
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Decided before the field is overwritten; availability is announced only for the very
        // first fix, after every listener and callback already has it.
        boolean first = currentLocation == null;
        currentLocation = location;
        for (OnMyLocationChangedListener listener : myLocationListeners) {
            listener.onMyLocationChanged(location);
        }
        final LocationResult result = LocationResult.create(Collections.singletonList(location));
        // Loops over a copy so a callback may remove itself from inside onLocationResult.
        for (Map.Entry<LocationCallback, Handler> entry : new LinkedHashMap<>(callbacks).entrySet()) {
            final LocationCallback callback = entry.getKey();
            // A null handler means no looper was given, so the callback runs at once on the
            // current thread.
            if (entry.getValue() == null) {
                callback.onLocationResult(result);
            } else {
                entry.getValue().post(() -> callback.onLocationResult(result));
            }
        }
        if (first) {
            notifyAvailability(true);
        }
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
        // Any provider coming on makes the location available.
        notifyAvailability(true);
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        // A provider going off reports unavailable only when the device's location setting as a
        // whole is off.
        notifyAvailability(locationManager != null && LocationUtil.isLocationServicesEnabled(locationManager));
    }

    /**
     * Answers with an empty result while no location is known.
     */
    @Override
    public void getLastLocation(LocationCallback callback) {
        Location location = currentLocation;
        // The result holds at most one location, the latest one held.
        callback.onLocationResult(LocationResult.create(location == null
                ? Collections.<Location>emptyList() : Collections.singletonList(location)));
    }

    @Override
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, @Nullable Looper looper) {
        // The request's settings are not used: callbacks get every provider update, at the rate
        // start set. Registering again replaces the looper kept for the callback.
        callbacks.put(callback, looper == null ? null : new Handler(looper));
    }

    @SuppressLint("MissingPermission")
    @Override
    public void requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        if (locationManager != null) {
            // PendingIntent requests use the GPS provider alone, with the request's interval and
            // smallest displacement, and stop does not remove them.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(),
                    request.getSmallestDisplacement(), intent);
        }
    }

    @Override
    public void removeLocationUpdates(LocationCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void removeLocationUpdates(PendingIntent intent) {
        if (locationManager != null) {
            locationManager.removeUpdates(intent);
        }
    }

    /**
     * Provider-interface names for the same listener list as addOnMyLocationListener.
     */
    @Override
    public void addLocationChangedListener(OnMyLocationChangedListener listener) {
        addOnMyLocationListener(listener);
    }

    @Override
    public void removeLocationChangedListener(OnMyLocationChangedListener listener) {
        removeOnMyLocationListener(listener);
    }
}
