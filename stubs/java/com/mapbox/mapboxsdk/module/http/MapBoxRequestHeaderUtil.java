package com.mapbox.mapboxsdk.module.http;

import android.content.Context;

/**
 * Stand-in for a helper of a modified Mapbox Maps SDK, not served, that adds the app's headers to
 * the native renderer's requests. The renderer stand-in (NativeMapView) fetches its style itself,
 * so there are no such requests to tag.
 */
public final class MapBoxRequestHeaderUtil {

  private MapBoxRequestHeaderUtil() {
  }

  public static void addHeaderToMapboxRequest(Context context) {
  }
}
