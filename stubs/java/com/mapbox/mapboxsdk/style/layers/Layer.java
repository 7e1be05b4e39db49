package com.mapbox.mapboxsdk.style.layers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Mapbox Maps SDK 9.2.1 Layer, whose properties live in the native libmapbox-gl,
 * which can't load here. It keeps the id, source, filter, zoom range and properties in Java.
 */
public abstract class Layer {

  private final String id;
  @Nullable
  private final String sourceId;
  private final Map<String, Object> properties = new LinkedHashMap<>();
  @Nullable
  private Expression filter;
  private float minZoom = 0f;
  private float maxZoom = 24f;
  private boolean detached;

  protected Layer(@NonNull String id, @Nullable String sourceId) {
    this.id = id;
    this.sourceId = sourceId;
  }

  /**
   * Does nothing in this stub, so calls from any thread go through, whereas the SDK's Layer checks
   * that it is called on the main thread.
   */
  protected void checkThread() {
  }

  public void setProperties(@NonNull PropertyValue<?>... properties) {
    for (PropertyValue<?> property : properties) {
      this.properties.put(property.name, property.value);
    }
  }

  @NonNull
  public String getId() {
    return id;
  }

  @NonNull
  public String getSourceId() {
    return sourceId == null ? "" : sourceId;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public PropertyValue<String> getVisibility() {
    Object visibility = properties.get("visibility");
    return new PropertyValue<>("visibility", visibility == null ? Property.VISIBLE : (String) visibility);
  }

  public void setFilter(@NonNull Expression filter) {
    this.filter = filter;
  }

  @Nullable
  public Expression getFilter() {
    return filter;
  }

  public float getMinZoom() {
    return minZoom;
  }

  public float getMaxZoom() {
    return maxZoom;
  }

  public void setMinZoom(float zoom) {
    minZoom = zoom;
  }

  public void setMaxZoom(float zoom) {
    maxZoom = zoom;
  }

  public void setDetached() {
    detached = true;
  }

  public boolean isDetached() {
    return detached;
  }
}
