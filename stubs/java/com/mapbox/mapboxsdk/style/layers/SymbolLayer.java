package com.mapbox.mapboxsdk.style.layers;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.style.expressions.Expression;

/**
 * Stand-in for the Mapbox Maps SDK 9.2.1 SymbolLayer: the properties are kept by the stand-in Layer, as the
 * native libmapbox-gl that holds them can't load here.
 */
public class SymbolLayer extends Layer {

  public SymbolLayer(String layerId, String sourceId) {
    super(layerId, sourceId);
  }

  @NonNull
  public SymbolLayer withProperties(@NonNull PropertyValue<?>... properties) {
    setProperties(properties);
    return this;
  }

  @NonNull
  public SymbolLayer withFilter(@NonNull Expression filter) {
    setFilter(filter);
    return this;
  }
}
