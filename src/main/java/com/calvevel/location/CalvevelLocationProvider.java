/*
 * Contract of a location source: a one-time last location, updates sent to a callback on an
 * optional looper or to a PendingIntent, each with a matching removal, and location listeners.
 */
package com.calvevel.location;

import android.app.PendingIntent;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;

/**
 * A source of locations that {@link CalvevelLocationServices} delegates to.
 */
public interface CalvevelLocationProvider {

    void getLastLocation(LocationCallback callback);

    /**
     * A null looper means the caller names no delivery thread.
     */
    void requestLocationUpdates(LocationRequest request, LocationCallback callback, @Nullable Looper looper);

    void requestLocationUpdates(LocationRequest request, PendingIntent intent);

    void removeLocationUpdates(LocationCallback callback);

    void removeLocationUpdates(PendingIntent intent);

    void addLocationChangedListener(OnMyLocationChangedListener listener);

    void removeLocationChangedListener(OnMyLocationChangedListener listener);
}
