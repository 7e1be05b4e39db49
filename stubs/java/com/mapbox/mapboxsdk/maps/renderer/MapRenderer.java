package com.mapbox.mapboxsdk.maps.renderer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the Mapbox Maps SDK 9.2.1 MapRenderer, whose drawing is done by the native
 * libmapbox-gl, which can't load here. It keeps the calls that the SDK's surfaces make and draws
 * nothing; the stand-in NativeMapView reports the frames. As no GL surface comes up on this host,
 * the surface is reported created once the renderer is built, which lets the map view start.
 */
public abstract class MapRenderer implements MapRendererScheduler {

  private MapboxMap.OnFpsChangedListener onFpsChangedListener;

  public MapRenderer(@NonNull Context context, String localIdeographFontFamily) {
    new Handler(Looper.getMainLooper()).post(() -> onSurfaceCreated(null, null));
  }

  public void onStart() {
  }

  public void onPause() {
  }

  public void onResume() {
  }

  public void onStop() {
  }

  public void onDestroy() {
  }

  public void setOnFpsChangedListener(MapboxMap.OnFpsChangedListener listener) {
    onFpsChangedListener = listener;
  }

  protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
  }

  protected void onSurfaceChanged(@NonNull GL10 gl, int width, int height) {
  }

  protected void onSurfaceDestroyed() {
  }

  protected void onDrawFrame(GL10 gl) {
  }

  protected void nativeReset() {
  }

  public void setMaximumFps(int maximumFps) {
  }
}
