package com.mapbox.mapboxsdk.annotations;

import android.content.Context;

import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.maps.MapView;

/**
 * Stand-in for a helper of a modified Mapbox Maps SDK, not served: reads the context of the map
 * view that a marker is on, which only the SDK's package can reach.
 */
public final class MarkerAccessor {

  private MarkerAccessor() {
  }

  @Nullable
  public static Context getContext(Marker marker) {
    MapView mapView = marker.getMapView();
    return mapView == null ? null : mapView.getContext();
  }
}
