package com.mapbox.mapboxsdk.storage;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Mapbox Maps SDK 9.2.1 FileSource, whose cache and requests live in the native
 * libmapbox-gl, which can't load here. It keeps the access token, the API base URL and the cache
 * paths; the stand-in NativeMapView fetches styles itself.
 */
public class FileSource {

  private static FileSource instance;
  private static String cachePath;

  private boolean activated;
  private String accessToken;
  private String apiBaseUrl;

  @NonNull
  public static synchronized FileSource getInstance(@NonNull Context context) {
    if (instance == null) {
      initializeFileDirsPaths(context);
      instance = new FileSource();
    }
    return instance;
  }

  public static void initializeFileDirsPaths(Context context) {
    if (cachePath == null) {
      cachePath = context.getFilesDir().getAbsolutePath();
    }
  }

  public static String getResourcesCachePath(@NonNull Context context) {
    initializeFileDirsPaths(context);
    return cachePath;
  }

  public static String getInternalCachePath(@NonNull Context context) {
    return context.getCacheDir().getAbsolutePath();
  }

  public static boolean isExternalStorageReadable() {
    return false;
  }

  public boolean isActivated() {
    return activated;
  }

  public void activate() {
    activated = true;
  }

  public void deactivate() {
    activated = false;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setApiBaseUrl(String baseUrl) {
    apiBaseUrl = baseUrl;
  }
}
