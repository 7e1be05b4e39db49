package com.mapbox.navigator;

import androidx.annotation.NonNull;

import com.mapbox.geojson.Point;

/**
 * Location observer, provides way of learning about location updates.
 */
public abstract class LocationObserver {
  /**
   * Starts at zero. Subclasses only implement onLocationChanged; finalize is native.
   */
  public long peer = 0;

  /**
   * Notifies that the location has changed.
   */
  public abstract void onLocationChanged(@NonNull Point point);

  @Override
  public native void finalize() throws Throwable;
}
