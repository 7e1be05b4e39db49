/*
 * Implements the callback that lists available regions by handing work to native code. run and
 * finalize are both native methods, and peer holds the handle passed to the constructor.
 */
package com.mapbox.common;

import androidx.annotation.NonNull;

import com.mapbox.bindgen.Expected;

import java.util.List;

public final class OfflineServiceListAvailableRegionsCallbackNative implements OfflineServiceListAvailableRegionsCallback {

    /** Handle of the native peer object. */
    public long peer;

    public OfflineServiceListAvailableRegionsCallbackNative(long peer) {
        this.peer = peer;
    }

    @Override
    public native void finalize() throws Throwable;

    @Override
    public native void run(@NonNull Expected<List<OfflineDataRegionMetadata>, OfflineDataError> expected);

}
