/*
 * Chooses the vector style URL for a map style and shows or hides the map's background POI layers,
 * whose ids contain "_cmm_". reload stores in name either a debug style from preferences or a URL
 * built from the family, mode and overlay flags. applyToMapWithPois stores a sorted copy of the
 * POIs in activePois and sets each background layer's visibility from it. applyToMap empties the
 * list and hides those layers, and attachToMap reapplies the current list.
 */
package com.calvevel.map;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.calvevel.map.model.ActiveBackgroundPOI;
import com.calvevel.map.model.TypeBackgroundPOI;
import com.calvevel.services.utils.PlatformConfig;
import com.calvevel.utils.BuildUtil;
import com.calvevel.utils.Logger;
import com.calvevel.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Map style that builds the vector style URL and toggles the visibility of background POI layers.
 */
public final class MapBackgroundStyle extends MapStyle {

  public static final String CALVEVEL_PREFIX = "calvevel_";

  public static final String MAAS_IDF_PREFIX = "maas_idf_";

  public static final String MAP_LAYER = "map";

  public static final String PHOTO_LAYER = "photo";

  public static final String TRAFFIC_LAYER = "traffic";

  public static final String BICYCLE_LAYER = "bicycle";

  public static final String TRANSPORTS_LAYER = "transports";

  public static final String GPS_LAYER = "gps";

  public static final String DARK_GPS_LAYER = "dark_gps";

  public static final String ACTIVE_SUFFIX = "_active";

  public static final String INACTIVE_SUFFIX = "_inactive";

  /**
   * Background POI layers are recognised by this infix anywhere in the id, with the POI type key
   * following it.
   */
  public static final String CMM_INFIX = "_cmm_";

  /**
   * The sort order set by applyToMapWithPois decides which entry findPoiActive meets first; the
   * copy-on-write list lets the layer loops iterate a snapshot.
   */
  public final List<ActiveBackgroundPOI> activePois = new CopyOnWriteArrayList<>();

  public MapBackgroundStyle(Context context, @Style int styleId) {
    super(context, styleId);
  }

  public MapBackgroundStyle(Context context, @Style int styleId, Family family) {
    super(context, styleId, family);
  }

  public MapBackgroundStyle(MapBackgroundStyle copyStyle) {
    super(copyStyle);
  }

  @NonNull
  private String getStylePrefix() {
    // Only the MAAS_IDF family has its own prefix; every other family gets the Calvevel one.
    return switch (getFamily()) {
      case MAAS_IDF_FAMILY -> MAAS_IDF_PREFIX;
      default -> CALVEVEL_PREFIX;
    };
  }

  @Override
  public void reload() {
    // A custom debug style is used only outside release builds.
    if (!BuildUtil.isRelease() && PreferencesHelper.getInstance(context).isUsingCustomMapStyleUrl()) {
      loadDebugStyle();
    } else {
      buildStyleUrl();
    }
  }

  private void loadDebugStyle() {
    name = PreferencesHelper.getInstance(context).getDebugStyle();
  }

  /**
   * E.g. a non-GPS map of the MAAS_IDF family with traffic on gives base +
   * "maas_idf_map_traffic.json".
   */
  private void buildStyleUrl() {
    StringBuilder styleUrl = new StringBuilder(PlatformConfig.getUrlStyleVectoBase());

    // Night GPS always uses the Calvevel prefix whatever the family, giving base +
    // "calvevel_map_dark_gps.json".
    if (isGps()) {
      final boolean isNight = isNight();
      if (isNight) {
        styleUrl.append(CALVEVEL_PREFIX);
      } else {
        styleUrl.append(getStylePrefix());
      }
      styleUrl.append(MAP_LAYER)
        .append('_')
        .append(isNight ? DARK_GPS_LAYER : GPS_LAYER);
    } else {
      if (isPhoto()) {
        styleUrl.append(getStylePrefix() + PHOTO_LAYER);
      } else {
        styleUrl.append(getStylePrefix() + MAP_LAYER);
      }

      // Only one overlay suffix is added, checked as traffic, transports, bicycle, so traffic wins
      // when several flags are set.
      if (isTraffic()) {
        styleUrl.append("_")
          .append(TRAFFIC_LAYER);
      } else if (isTransport()) {
        styleUrl.append("_")
          .append(TRANSPORTS_LAYER);
      } else if (isBikePath()) {
        styleUrl.append("_")
          .append(BICYCLE_LAYER);
      }
    }

    name = styleUrl.append(".json").toString();
  }

  @Override
  public final void applyToMap(@NonNull MapboxMap map) {
    // Emptying the list first makes a later attachToMap hide the layers instead of restoring old
    // POIs.
    activePois.clear();
    clearBackgroundPois(map);
  }

  private void clearBackgroundPois(@NonNull MapboxMap map) {
    com.mapbox.mapboxsdk.maps.Style style = map.getStyle();
    // Without a loaded style there are no layers to change.
    if (style == null) {
      return;
    }

    Logger.d("Clear All Background POI");
    for (Layer layer : style.getLayers()) {
      String layerId = layer.getId();
      if (layerId.contains(CMM_INFIX)) {
        layer.setProperties(visibilityProperty(false));
      }
    }
  }

  @Override
  public final synchronized void applyToMapWithPois(@NonNull MapboxMap map, List<ActiveBackgroundPOI> pois) {
    activePois.clear();
    // A null list acts like an empty one, and updateLayers then hides every background layer
    // because findPoiActive returns null for each.
    if (pois != null) {
      List<ActiveBackgroundPOI> sortedPois = new ArrayList<>(pois);
      Collections.sort(sortedPois);
      activePois.addAll(sortedPois);
    }
    updateLayers(map);
  }

  @Override
  public void attachToMap(@NonNull MapboxMap map) {
    syncBackgroundPois(map);
  }

  private synchronized void syncBackgroundPois(@NonNull MapboxMap map) {
    if (activePois.isEmpty()) {
      clearBackgroundPois(map);
    } else {
      updateLayers(map);
    }
  }

  private void updateLayers(@NonNull MapboxMap map) {
    com.mapbox.mapboxsdk.maps.Style style = map.getStyle();
    if (style == null) {
      return;
    }

    for (Layer layer : style.getLayers()) {
      String layerId = layer.getId();
      if (isCmmLayer(layerId)) {
        updateLayerVisibility(layer, layerId);
      }
    }
  }

  private boolean isCmmLayer(String layerId) {
    return layerId.contains(CMM_INFIX);
  }

  /**
   * "_active" layers show when the matching POI is on and "_inactive" ones when it is off; a null
   * result hides both, and other background layers are always hidden.
   */
  private void updateLayerVisibility(@NonNull Layer layer, String layerId) {
    if (layerId.contains(ACTIVE_SUFFIX)) {
      layer.setProperties(visibilityProperty(Boolean.TRUE.equals(findPoiActive(layerId, true))));
    } else if (layerId.contains(INACTIVE_SUFFIX)) {
      layer.setProperties(visibilityProperty(Boolean.FALSE.equals(findPoiActive(layerId, false))));
    } else {
      layer.setProperties(visibilityProperty(false));
    }
  }

  /**
   * Returns the state of the first POI in list order that applies. An active DEFAULT POI matches
   * every layer and returns layerExpectedState, so both variants show. An inactive one returns
   * null, so both hide. A typed POI matches only ids containing "_cmm_" plus its key, and null
   * means nothing matched.
   */
  private Boolean findPoiActive(String layerId, boolean layerExpectedState) {
    for (ActiveBackgroundPOI poi : activePois) {
      if (poi.getType() == TypeBackgroundPOI.DEFAULT) {
        return poi.getActive() ? layerExpectedState : null;
      } else if (layerId.contains(CMM_INFIX + poi.getType().getBackgroundPoi())) {
        return poi.getActive();
      }
    }
    return null;
  }

  public static PropertyValue<String> visibilityProperty(boolean visible) {
    return PropertyFactory.visibility(visible ? "visible" : "none");
  }
}
