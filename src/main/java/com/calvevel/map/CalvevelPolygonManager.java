/*
 * Tracks polygon wrappers and listens to them: addPolygon draws a polygon from its options, stores
 * it and becomes its listener, while removePolygon and removeAll take the annotation off the map
 * and detach the listener. When a tracked polygon reports a fill, alpha or stroke change, refresh
 * removes and re-adds it so the map shows the new styling.
 */
package com.calvevel.map;

import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.calvevel.common.model.GeoBounds;

import java.util.ArrayList;
import java.util.List;

/** Keeps polygons on the map and re-adds a polygon when it reports a change. */
public final class CalvevelPolygonManager implements CalvevelPolygon.PolygonListener {
  public List<CalvevelPolygon> polygons = new ArrayList<>();
  public MapboxMap mapboxMap;

  public CalvevelPolygonManager(MapboxMap mapboxMap) {
    this.mapboxMap = mapboxMap;
  }

  @Override
  public void onFillColorChanged(CalvevelPolygon polygon) {
    refresh(polygon);
  }

  private void refresh(CalvevelPolygon polygon) {
    // Polygons not tracked here are ignored, so a late callback cannot bring a removed polygon
    // back.
    if (polygons.contains(polygon)) {

      removePolygon(polygon);
      addPolygon(polygon);
    }
  }

  @Override
  public void onAlphaChanged(CalvevelPolygon polygon) {
    refresh(polygon);
  }

  @Nullable
  public CalvevelPolygon findById(final long id) {
    for (final CalvevelPolygon polygon : polygons) {
      if (polygon.getPolygon().getId() == id) {
        return polygon;
      }
    }
    return null;
  }

  @Override
  public void onStrokeColorChanged(CalvevelPolygon polygon) {
    refresh(polygon);
  }

  /** Adds a polygon to the map and registers its listener. */
  public CalvevelPolygon addPolygon(final CalvevelPolygon polygon) {
    // The map draws from the polygon's options; removal later passes getPolygon() as the
    // annotation.
    mapboxMap.addPolygon(polygon.getOptions());
    polygons.add(polygon);
    polygon.setListener(this);
    return polygon;
  }

  /** Removes a polygon from the map. Returns whether it was present. */
  public boolean removePolygon(final CalvevelPolygon polygon) {
    int index = polygons.indexOf(polygon);
    boolean remove = index > -1;
    if (remove) {
      final CalvevelPolygon removed = polygons.remove(index);
      mapboxMap.removeAnnotation(removed.getPolygon());
      // Detaching stops further change callbacks from reaching this manager.
      polygon.setListener(null);
    }
    return remove;
  }

  public void clearPolygons() {
    // Only empties the list; annotations stay on the map and listeners stay attached, unlike
    // removeAll.
    polygons.clear();
  }

  public GeoBounds computeBounds() {
    // With no polygons the freshly constructed GeoBounds is returned as is.
    GeoBounds result = new GeoBounds();
    for (final CalvevelPolygon polygon : polygons) {
      result.addBounds(polygon.getBounds());
    }
    return result;
  }

  @Nullable
  public CalvevelPolygon findByAnnotation(@Nullable final Polygon polygon) {
    if (polygon == null) {
      return null;
    }
    return findById(polygon.getId());
  }

  /** Removes all current polygons from the map one by one. */
  public void removeAll() {
    while (!polygons.isEmpty()) {
      // Takes from the front until the list is empty, so each polygon is handled once.
      CalvevelPolygon polygon = polygons.remove(0);
      mapboxMap.removeAnnotation(polygon.getPolygon());
      polygon.setListener(null);
    }
  }
}
