package com.mapbox.mapboxsdk.offline;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Mapbox Maps SDK OfflineManager, whose tile cache lives in the native
 * libmapbox-gl, which can't load here. The renderer stand-in keeps no tiles, so the ambient cache
 * is always empty and cleaning it has nothing to remove.
 */
public class OfflineManager {

  private static OfflineManager instance;

  private OfflineManager() {
  }

  public static boolean isAvailable() {
    return true;
  }

  @NonNull
  public static synchronized OfflineManager getInstance(@NonNull Context context) {
    if (instance == null) {
      instance = new OfflineManager();
    }
    return instance;
  }

  public void cleanAmbientCache() {
  }
}
