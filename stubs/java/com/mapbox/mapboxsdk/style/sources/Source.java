package com.mapbox.mapboxsdk.style.sources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for the Mapbox Maps SDK 9.2.1 Source, whose data live in the native libmapbox-gl,
 * which can't load here. It keeps the id and attribution in Java.
 */
public abstract class Source {

  private final String id;
  protected boolean detached;

  protected Source(@NonNull String id) {
    this.id = id;
  }

  protected void checkThread() {
  }

  @NonNull
  public String getId() {
    return id;
  }

  @Nullable
  public String getAttribution() {
    return null;
  }

  public void setDetached() {
    detached = true;
  }
}
