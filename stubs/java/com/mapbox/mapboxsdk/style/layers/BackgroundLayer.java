package com.mapbox.mapboxsdk.style.layers;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Mapbox Maps SDK 9.2.1 BackgroundLayer: the properties are kept by the stand-in
 * Layer, as the native libmapbox-gl that holds them can't load here.
 */
public class BackgroundLayer extends Layer {

  public BackgroundLayer(String layerId) {
    super(layerId, null);
  }

  @NonNull
  public BackgroundLayer withProperties(@NonNull PropertyValue<?>... properties) {
    setProperties(properties);
    return this;
  }
}
