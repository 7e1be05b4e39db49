/*
 * Keeps a list of map markers and draws them through Mapbox GeoJSON sources and symbol layers: one
 * source and layer per z-order, plus one source and layer that show only the selected marker.
 * rebuildSources turns the marker list into per-z-order feature lists, copies them into feature
 * collections and pushes them to the style through updateSources. Selection and icon changes edit
 * those collections in place and push them again. selectedIndex and selectedMarker are shared by
 * selection, removal and rebuild, and staleImageIds gathers icon names whose style images are
 * dropped at the next rebuild or clear. initSelectedLayer must run on a loaded style before the
 * sources exist, and after destroy most calls return at once.
 */
package com.calvevel.map;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.calvevel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/** Manages the marker symbol sources and layers of a Mapbox style, one layer per z-order. */
public final class CalvevelMarkerManager {

  /**
   * Followed by the z-order index, so z-order 2 uses source "CalvevelMarkerSymbolSource_2" and layer
   * "CalvevelMarkerSymbolLayer_2".
   */
  public static final String SOURCE_PREFIX = "CalvevelMarkerSymbolSource_";

  /**
   * The single source for the selected layer; it holds at most one feature, the selected marker
   * with its selected icon and anchor.
   */
  public static final String SELECTED_SOURCE_ID = "CalvevelSelectedMarkerSymbolSource";
  public static final String LAYER_PREFIX = "CalvevelMarkerSymbolLayer_";

  /**
   * handleMapClick queries this layer first, so a tap on the enlarged selected icon wins over the
   * regular layers.
   */
  @VisibleForTesting public static final String SELECTED_LAYER_ID = "CalvevelSelectedMarkerSymbolLayer";
  /**
   * Each z-order layer's filter shows only features where this is false, so a selected marker is
   * hidden there and drawn only in the selected layer.
   */
  public static final String PROP_SELECTED = "selected";
  public static final String PROP_TITLE = "title";
  public static final String PROP_ANCHOR = "anchor";
  public static final String PROP_ICON_OFFSET = "icon-offset";
  public static final String PROP_ICON_OPACITY = "icon-opacity";

  public static final int ANIMATION_DURATION_MS = 400;

  public static final String LOCATION_LAYER_PREFIX = "mapbox-location-";

  public final MapboxMap mapboxMap;

  /**
   * Order matters: rebuildSources walks this list, so a marker's place among the markers of its
   * z-order is its feature's index in that layer's collection.
   */
  public final List<CalvevelMarker> markers = new ArrayList<>();

  /**
   * Marker z-orders outside 0 to zOrderCount - 1 are clamped by zOrderOf.
   */
  public final int zOrderCount;

  /**
   * One collection per z-order, pushed to the sources; selection and anchor changes edit their
   * feature properties directly.
   */
  public final List<FeatureCollection> layerCollections;

  /**
   * Scratch lists filled during rebuildSources and copied into layerCollections.
   */
  public final List<List<Feature>> layerFeatures;
  public final List<String> layerIds = new ArrayList<>();
  /**
   * Set once initSelectedLayer has added the selected layer; refreshLayerOrder uses it to re-stack
   * that layer.
   */
  public String selectedLayerId = null;

  public FeatureCollection selectedCollection;

  /**
   * Drives the selected layer's icon size from 0.6 up to 1.2 and back to 1 over 400 ms.
   */
  @NonNull public final ValueAnimator selectionAnimator;

  /**
   * Index of the selected marker's feature within its own z-order collection, not within markers;
   * -1 means no known selection. findFeature overwrites it as a side effect.
   */
  public int selectedIndex = -1;
  public CalvevelMarker selectedMarker;
  /**
   * Unselected icon names whose images are due for removal; the selected variant of each name is
   * removed with it.
   */
  public List<String> staleImageIds = new ArrayList<>();

  @Nullable public CalvevelMarker.OnTapListener tapListener = null;

  @Nullable public CalvevelMarker.InfoWindowEventListener infoWindowListener = null;

  /**
   * Set by destroy; methods that check it then return without touching the style.
   */
  public boolean destroyed = false;

  /**
   * Builds one empty feature list and collection per z-order so rebuildSources and getFeatureAt
   * can index by z-order before any layer exists.
   */
  public CalvevelMarkerManager(MapboxMap mapboxMap, int zOrderCount) {
    this.mapboxMap = mapboxMap;
    this.zOrderCount = zOrderCount;
    // One empty entry per z-order from the start; initLayers refills both lists.
    this.layerCollections = new ArrayList<>(this.zOrderCount);
    this.layerFeatures = new ArrayList<>(this.zOrderCount);
    for (int i = 0; i < this.zOrderCount; ++i) {
      layerFeatures.add(new ArrayList<>());
      layerCollections.add(FeatureCollection.fromFeatures(new Feature[0]));
    }
    selectionAnimator = new ValueAnimator();
    selectionAnimator.setObjectValues(0.6f, 1.2f, 1f);
    selectionAnimator.setDuration(400L);
  }

  /**
   * Sets the tap listener given to markers added from now on that have no tap listener of their
   * own.
   */
  public void setOnTapListener(@Nullable final CalvevelMarker.OnTapListener listener) {
    this.tapListener = listener;
  }

  /** Sets the info-window event listener given to markers added from now on that have none. */
  public void setInfoWindowListener(@Nullable final CalvevelMarker.InfoWindowEventListener listener) {
    this.infoWindowListener = listener;
  }

  /**
   * Creates a marker from a builder, attaches the configured tap/info-window listeners and
   * registers its image in the active style.
   */
  public CalvevelMarker createMarker(
      @NonNull final Context context,
      @NonNull final MapboxMap mapboxMap,
      @NonNull final CalvevelMarker.Builder markerBuilder) {
    final CalvevelMarker marker = markerBuilder.build(context, mapboxMap);
    return attachMarker(marker, mapboxMap);
  }

  /**
   * Registers a marker with the manager and ensures its images are present in the current style.
   */
  private CalvevelMarker attachMarker(final CalvevelMarker marker, @NonNull final MapboxMap mapboxMap) {
    // A marker's own listeners win; the manager-wide ones only fill in where the marker has none.
    if (!marker.hasOnTapListener()) {
      marker.setOnTapListener(tapListener);
    }
    if (!marker.hasInfoWindowClickListener()) {
      marker.setInfoWindowClickListener(infoWindowListener);
    }

    markers.add(marker);
    // Without a loaded style the images are skipped here; reloadMarkers adds them later for every
    // stored marker.
    addMarkerImages(marker, mapboxMap);
    return marker;
  }

  /**
   * The unselected bitmap goes under the unselected icon name and, when present, the selected
   * bitmap under the selected name; the layers look images up by these names through the title
   * property.
   */
  private void addMarkerImages(final CalvevelMarker marker, final MapboxMap mapboxMap) {
    if (destroyed) {
      return;
    }
    final Style style = mapboxMap.getStyle();
    if (style == null) {
      return;
    }
    Logger.d("Add Images");
    style.addImage(marker.getUnselectedIconName(), marker.getMarker().getBitmap());
    final Bitmap selectedBitmap = marker.getMarker().getSelectedBitmap();
    if (selectedBitmap != null) {
      style.addImage(marker.getSelectedIconName(), selectedBitmap);
    }
  }

  public List<CalvevelMarker> getMarkers() {
    // Returns a copy, so callers can iterate while markers are added or removed.
    return new ArrayList<>(markers);
  }

  @Nullable
  public CalvevelMarker findById(final long id) {
    for (final CalvevelMarker marker : markers) {
      if (marker.getId() == id) {
        return marker;
      }
    }
    return null;
  }

  @Nullable
  public CalvevelMarker findByTag(@NonNull final Object tag) {
    for (final CalvevelMarker marker : markers) {
      // equals is called on the argument, so a marker with a null tag never matches.
      if (tag.equals(marker.getTag())) {
        return marker;
      }
    }
    return null;
  }

  @Nullable
  public CalvevelMarker findByMarker(@NonNull final Marker marker) {
    for (final CalvevelMarker m : markers) {
      if (marker.equals(m.getMarker())) {
        return m;
      }
    }
    return null;
  }

  /** Removes a marker from the manager. Returns whether it was present. */
  public boolean removeMarker(@NonNull final CalvevelMarker marker) {
    if (destroyed) {
      return false;
    }
    boolean removeMarker = false;
    int index = markers.indexOf(marker);
    if (index > -1) {
      removeMarker = true;
    }

    // Refresh the selected index
    if (removeMarker) {
      // The icon is only queued; rebuildSources takes it off the stale list again if a remaining
      // marker still uses the same icon name.
      markIconStale(marker);

      if (selectedMarker != null) {
        // Removing the selected marker ends the animation and clears the selection.
        if (marker.getId() == selectedMarker.getId()) {
          selectionAnimator.end();
          selectedIndex = -1;
          selectedMarker = null;
        } else if (zOrderOf(selectedMarker) == zOrderOf(marker)
            && markers.indexOf(selectedMarker) > index) {
          // An earlier marker in the same z-order sits before the selected feature in that layer,
          // so the index shifts down by one: with features A, B, C and C selected at 2, removing A
          // gives 1.
          selectedIndex--;
        }
      }

      // Only the list changes here; the marker's feature stays in the sources until rebuildSources
      // runs.
      markers.remove(index);
    }

    return removeMarker;
  }

  /** Removes all current markers and their images from the style. */
  public void clearMarkers() {
    if (destroyed) {
      return;
    }
    selectionAnimator.end();

    Style style = mapboxMap.getStyle();
    if (style != null) {
      Logger.d("Clear markers");
      // Every marker's icon is queued so the loop below removes all their images, selected
      // variants included.
      for (final CalvevelMarker marker : markers) {
        markIconStale(marker);
      }
      markers.clear();

      // Clear images
      for (String id : staleImageIds) {
        style.removeImage(id);
        style.removeImage(CalvevelMarker.getSelectedIconName(id));
      }
    }

    // Runs even without a loaded style, so the queued names are then dropped without removing any
    // image.
    staleImageIds.clear();
    selectedIndex = -1;
    selectedMarker = null;
    // With markers emptied, this pushes empty collections to every source.
    rebuildSources();
  }

  /** Re-stacks the marker layers around the anchor layer and rebuilds all sources. */
  public synchronized void refreshLayers() {
    if (destroyed) {
      return;
    }
    refreshLayerOrder();
    rebuildSources();
  }

  /**
   * Selects a marker: its feature is flagged as selected and it is shown in the selected layer
   * with a size animation.
   *
   * @param marker The marker to select.
   */
  public synchronized void selectMarker(@NonNull final CalvevelMarker marker) {
    if (destroyed) {
      return;
    }
    // Selecting the marker that is already selected does nothing, so the animation does not
    // restart.
    if (selectedMarker != null && selectedIndex >= 0 && marker.getId() == selectedMarker.getId()) {
      return;
    }
    selectionAnimator.end();

    // Mark old as non-selected
    if (selectedIndex >= 0 && selectedMarker != null) {
      // The previous feature is unflagged at its stored index so it shows again in its z-order
      // layer.
      setSelectedFlag(selectedMarker, selectedIndex, false);
    }

    selectedMarker = marker;

    // findFeature also sets selectedIndex to the new feature's position in its layer, or -1 when
    // the marker has no feature yet; selectedMarker is kept in that case and a later
    // rebuildSources fills in the index.
    final Feature feature = findFeature(marker);
    if (feature == null) {
      return;
    }
    // findFeature returns a feature only after setting selectedIndex, so this branch runs whenever
    // a feature was found.
    if (selectedIndex != -1) {
      // Hide the new selection from its z-order layer
      feature.properties().addProperty(PROP_SELECTED, true);
    }

    // The selected source gets a single copy of the feature that uses the selected icon and
    // selected anchor.
    selectedCollection =
        FeatureCollection.fromFeatures(
            new Feature[] {
              Feature.fromGeometry(
                  feature.geometry(),
                  buildFeatureProperties(
                      marker.getSelectedIconName(),
                      marker.getSelectedAnchor(),
                      marker.getOffset(),
                      marker.getOpacity()),
                  String.valueOf(marker.getId()))
            });
    updateSources();
    // The update listener set by initSelectedLayer resizes the selected layer while this runs.
    selectionAnimator.start();
  }

  /**
   * Removes selection from the selected marker (if any) and shows it using its unselected image.
   */
  public synchronized void deselectMarker(@NonNull final CalvevelMarker marker) {
    if (destroyed) {
      return;
    }
    // Deselecting anything but the current selection is ignored.
    if (selectedIndex < 0 || selectedMarker == null || marker.getId() != selectedMarker.getId()) {
      return;
    }
    // Mark old as non-selected
    setSelectedFlag(selectedMarker, selectedIndex, false);

    // An empty collection rather than null, because updateSources skips the selected source when
    // the collection is null.
    selectedCollection = FeatureCollection.fromFeatures(new Feature[0]);
    selectionAnimator.end();

    selectedIndex = -1;
    selectedMarker = null;

    updateSources();
  }

  // Rebuilds all feature collections from the marker list.
  public synchronized void rebuildSources() {
    if (destroyed) {
      return;
    }
    // Collects at most the selected marker's feature, built with its selected icon.
    final List<Feature> selectedFeatures = new ArrayList<>();
    // Needs the per-z-order lists, which exist from construction and are refilled by initLayers.
    clearLayerFeatures();
    for (CalvevelMarker marker : markers) {
      int zOrder = zOrderOf(marker);
      // zOrderOf clamps the z-order, so this lookup stays within the per-z-order lists.
      List<Feature> features = layerFeatures.get(zOrder);
      final LatLng latLng = marker.getMarker().getPosition();
      Feature feature =
          Feature.fromGeometry(
              Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude()),
              buildFeatureProperties(
                  marker.getUnselectedIconName(),
                  marker.getAnchor(),
                  marker.getOffset(),
                  marker.getOpacity()),
              String.valueOf(marker.getId()));
      JsonObject properties = feature.properties();
      // Identity comparison: only the very object held in selectedMarker counts.
      if (marker == selectedMarker) {
        // The feature is appended just below, so its index is the current size; this keeps
        // selectedIndex in step with the rebuilt layer.
        selectedIndex = features.size();
        // Keep selected state updated
        selectedFeatures.add(
            Feature.fromGeometry(
                feature.geometry(),
                buildFeatureProperties(
                    marker.getSelectedIconName(),
                    marker.getSelectedAnchor(),
                    marker.getOffset(),
                    marker.getOpacity()),
                String.valueOf(marker.getId())));
        if (properties != null) {
          properties.addProperty(PROP_SELECTED, true);
        }
      } else {
        if (properties != null) {
          properties.addProperty(PROP_SELECTED, false);
        }
      }

      features.add(feature);
      // An icon still used by a remaining marker leaves the stale list, so its image survives the
      // removal below.
      staleImageIds.remove(marker.getUnselectedIconName());
    }
    // The collections are built from copies of the lists, so clearing layerFeatures on the next
    // rebuild does not alter what the sources were given.
    layerCollections.clear();
    for (List<Feature> features : layerFeatures) {
      layerCollections.add(FeatureCollection.fromFeatures(new ArrayList<>(features)));
    }

    selectedCollection = FeatureCollection.fromFeatures(selectedFeatures);
    updateSources();

    // Remove images no longer used by any marker.
    final Style currentStyle = mapboxMap.getStyle();
    // Without a style the stale names are kept for a later rebuild.
    if (currentStyle != null) {
      Logger.d("Remove images");
      for (String id : staleImageIds) {
        currentStyle.removeImage(id);
        currentStyle.removeImage(CalvevelMarker.getSelectedIconName(id));
      }
      staleImageIds.clear();
    }
  }

  public void reloadMarkers() {
    if (destroyed) {
      return;
    }
    // initSelectedLayer returns early when the first z-order source exists, so on an initialised
    // style this only re-adds images and data.
    initSelectedLayer();
    if (!markers.isEmpty()) {
      for (CalvevelMarker marker : markers) {
        addMarkerImages(marker, mapboxMap);
      }
    }
    rebuildSources();
  }

  // Sets the selected property of the marker's feature.
  private void setSelectedFlag(
      @NonNull final CalvevelMarker marker, int index, final boolean selected) {
    if (index < 0) {
      return;
    }
    Logger.d("Set Feature " + index + " for marker " + marker.getTitle());

    // getFeatureAt may fall back to findFeature, which rewrites selectedIndex.
    final Feature feature = getFeatureAt(marker, index);
    if (feature != null) {
      // The change is made in memory only; callers push it with updateSources.
      feature.properties().addProperty(PROP_SELECTED, selected);
    }
  }

  private void setAnchorProperty(
      @NonNull final CalvevelMarker marker, int index, final String anchor) {
    if (index < 0) {
      return;
    }
    final Feature feature = getFeatureAt(marker, index);
    if (feature != null) {
      feature.properties().addProperty(PROP_ANCHOR, anchor);
    }
  }

  // Falls back to a search when the index is out of range.
  @Nullable
  private Feature getFeatureAt(@NonNull final CalvevelMarker marker, final int index) {
    Logger.d("Get Feature " + index + " for marker " + marker.getTitle());
    int zOrder = zOrderOf(marker);
    int size = layerCollections.get(zOrder).features().size();
    // Example: with two features in the marker's layer, index 1 is read directly while index 5
    // triggers a search by id across all layers.
    return (index >= 0 && index < size) ? layerCollections.get(zOrder).features().get(index) : findFeature(marker);
  }

  // Finds the feature of a marker by id in all layers and stores its index in selectedIndex, or -1
  // if none is found.
  @Nullable
  private Feature findFeature(CalvevelMarker marker) {
    // Feature ids are the marker id as a string, as set when features are built.
    final String id = String.valueOf(marker.getId());
    selectedIndex = -1;
    Feature result = null;

    int currentIndex = 0;

    for (FeatureCollection features : layerCollections) {
      for (Feature feature : features.features()) {
        if (id.equals(feature.id())) {
          selectedIndex = currentIndex;
          result = feature;
          break;
        }
        ++currentIndex;
      }

      if (selectedIndex != -1) {
        break;
      }
      // The count restarts for each layer, so the stored index is the position inside the matching
      // layer, not across all layers.
      currentIndex = 0;
    }
    return result;
  }

  /**
   * Keeps the list free of duplicates, so each image is removed once.
   */
  private void markIconStale(@NonNull CalvevelMarker marker) {
    String iconName = marker.getUnselectedIconName();
    if (!staleImageIds.contains(iconName)) {
      staleImageIds.add(iconName);
    }
  }

  public synchronized void updateMarkerIcon(final CalvevelMarker marker) {
    if (destroyed) {
      return;
    }
    final Style style = mapboxMap.getStyle();
    if (style == null) {
      return;
    }
    Logger.d("Update marker icon");
    // The images are added again under the same names, so features already pointing at them show
    // the new bitmaps.
    style.addImage(marker.getUnselectedIconName(), marker.getMarker().getBitmap());
    final Bitmap selectedBitmap = marker.getMarker().getSelectedBitmap();
    if (selectedBitmap != null) {
      style.addImage(marker.getSelectedIconName(), selectedBitmap);
    }

    // Update Anchor Properties
    if (selectedMarker != null && selectedMarker.getId() == marker.getId()) {
      // For the selected marker the tracked index is used; other markers are looked up by id in
      // their own z-order collection.
      setAnchorProperty(selectedMarker, selectedIndex, marker.getAnchor());
    } else {
      int index = indexInSource(marker);
      // A marker without a feature gives -1, and setAnchorProperty then does nothing.
      setAnchorProperty(marker, index, marker.getAnchor());
    }

    updateSources();
  }

  /**
   * Ends the animation and drops listeners; sources, layers and images stay in the style.
   */
  public void destroy() {
    selectionAnimator.removeAllUpdateListeners();
    selectionAnimator.end();
    tapListener = null;
    infoWindowListener = null;
    destroyed = true;
  }

  // Pushes the current feature collections to their style sources.
  private void updateSources() {
    if (destroyed) {
      return;
    }
    Style style = mapboxMap.getStyle();
    if (style == null) {
      return;
    }
    Logger.d("Refreshing source...");
    for (int i = 0; i < zOrderCount; ++i) {
      GeoJsonSource source = getLayerSource(style, i);
      // A missing source, as before initSelectedLayer, is skipped.
      if (source != null) {
        source.setGeoJson(layerCollections.get(i));
      }
    }
    GeoJsonSource selectedSource =
        (GeoJsonSource) mapboxMap.getStyle().getSource(SELECTED_SOURCE_ID);
    // A null selected collection leaves the selected source untouched.
    if (selectedSource != null && selectedCollection != null) {
      selectedSource.setGeoJson(selectedCollection);
    }
  }

  private void clearLayerFeatures() {
    for (List<Feature> features : layerFeatures) {
      features.clear();
    }
  }

  // Creates the z-order and selected marker sources and layers if they are not present yet.
  public void initSelectedLayer() {
    if (destroyed) {
      return;
    }
    // Layer initialization requires an existing style. Guard when called before style load.
    final Style style = mapboxMap.getStyle();
    if (style == null) {
      return;
    }
    Logger.d("Initializing Marker symbol style layer");
    // Do not init again if already initialized
    if (getLayerSource(style, 0) != null) {
      return;
    }

    // All marker layers are stacked against this layer: z-order layers below it, the selected
    // layer above it.
    String shadowLayerId = getAnchorLayerId();

    // Also resets the feature lists and collections to empty ones, one per z-order.
    initLayers(shadowLayerId);

    final Source selectedSource = new GeoJsonSource(SELECTED_SOURCE_ID);
    if (style.getSource(selectedSource.getId()) == null) {
      style.addSource(selectedSource);
    }

    // A selected layer from an earlier setup is removed before one with the same id is added
    // again.
    if (selectedLayerId != null) {
      style.removeLayer(selectedLayerId);
    }

    // The selected layer anchors by its feature's anchor and has no filter. Its size is driven by
    // the animation.
    final Layer selectedIcons =
        new SymbolLayer(SELECTED_LAYER_ID, SELECTED_SOURCE_ID)
            .withProperties(
                PropertyFactory.iconImage("{" + PROP_TITLE + "}"),
                PropertyFactory.iconAnchor(iconAnchorOfFeature()),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.iconSize(1f),
                PropertyFactory.iconOffset(Expression.get(PROP_ICON_OFFSET)),
                PropertyFactory.iconOpacity(Expression.get(PROP_ICON_OPACITY)));
    selectedLayerId = selectedIcons.getId();
    style.addLayerAbove(selectedIcons, shadowLayerId);

    // Only the listener for the layer just created is kept, so the animator never drives a removed
    // layer.
    selectionAnimator.removeAllUpdateListeners();
    selectionAnimator.addUpdateListener(
        animator -> animateSymbolSize(selectedIcons, animator));
  }

  private static Expression iconAnchorOfFeature() {
    // Maps the feature's anchor property to the anchor of the same name; a missing or unknown
    // value falls back to bottom.
    return Expression.match(
        Expression.get(PROP_ANCHOR),
        Expression.literal("bottom"),
        Expression.stop("top-left", Expression.literal("top-left")),
        Expression.stop("top", Expression.literal("top")),
        Expression.stop("top-right", Expression.literal("top-right")),
        Expression.stop("left", Expression.literal("left")),
        Expression.stop("center", Expression.literal("center")),
        Expression.stop("right", Expression.literal("right")),
        Expression.stop("bottom-left", Expression.literal("bottom-left")),
        Expression.stop("bottom", Expression.literal("bottom")),
        Expression.stop("bottom-right", Expression.literal("bottom-right")));
  }

  private void animateSymbolSize(final Layer layer, final ValueAnimator animator) {
    if (!destroyed) {
      // The animated value is one of the floats passed to setObjectValues in the constructor.
      layer.setProperties(PropertyFactory.iconSize((Float) animator.getAnimatedValue()));
    }
  }

  private void initLayers(String shadowLayerId) {
    if (destroyed) {
      return;
    }
    Style style = mapboxMap.getStyle();
    if (style == null) {
      return;
    }
    layerFeatures.clear();
    layerCollections.clear();
    if (!layerIds.isEmpty()) {
      Logger.d("Remove layers");
      // Layers from an earlier call are removed so the new ones can be added under the same ids.
      for (String layerId : layerIds) {
        style.removeLayer(layerId);
      }
    }
    layerIds.clear();
    Logger.d("Perform init ZOrder layers");

    for (int i = 0; i < zOrderCount; ++i) {
      layerFeatures.add(new ArrayList<>());
      layerCollections.add(FeatureCollection.fromFeatures(new Feature[0]));
      String sourceId = SOURCE_PREFIX + i;
      String layerId = LAYER_PREFIX + i;
      // Existing sources are reused; only missing ones are added.
      if (getLayerSource(style, i) == null) {
        Source source = new GeoJsonSource(sourceId);
        style.addSource(source);
      }
      Layer layer =
          new SymbolLayer(layerId, sourceId)
              .withProperties(
                  PropertyFactory.iconImage(Expression.get(PROP_TITLE)),
                  PropertyFactory.iconAnchor(iconAnchorOfFeature()),
                  PropertyFactory.iconIgnorePlacement(true),
                  PropertyFactory.iconAllowOverlap(true),
                  PropertyFactory.iconOffset(Expression.get(PROP_ICON_OFFSET)),
                  PropertyFactory.iconOpacity(Expression.get(PROP_ICON_OPACITY)))
              .withFilter(
                  Expression.eq(Expression.get(PROP_SELECTED), false));
      layerIds.add(layerId);
      // Each layer goes directly below the anchor and so above the layers added before it, which
      // puts higher z-orders on top; handleMapClick searches in that order.
      style.addLayerBelow(layer, shadowLayerId);
    }
  }

  private String findSelectedLayer(MapboxMap mapboxMap) {
    String shadowLayer = LocationLayerUtils.locationShadowLayerId();
    final Style style = mapboxMap.getStyle();
    if (style != null && style.getLayer(shadowLayer) != null) {
      return shadowLayer;
    }
    return null;
  }

  private int indexInSource(@NonNull final CalvevelMarker marker) {
    final List<Feature> features;
    final String markerId = String.valueOf(marker.getId());
    final int zOrder = zOrderOf(marker);
    // Searches only the marker's own z-order collection and returns its position there, or -1.
    features = layerCollections.get(zOrder).features();
    for (int i = 0; i < features.size(); ++i) {
      Feature feature = features.get(i);
      if (markerId.equals(feature.id())) {
        return i;
      }
    }
    return -1;
  }

  private int zOrderOf(@NonNull final CalvevelMarker marker) {
    int zOrder = marker.getZOrder();
    // Example with zOrderCount 3: z-order -2 maps to 0 and 7 maps to 2.
    if (zOrder < 0) {
      zOrder = 0;
    } else if (zOrder >= zOrderCount) {
      zOrder = zOrderCount - 1;
    }
    return zOrder;
  }

  private void refreshLayerOrder() {
    // Re-stack the selected layer above and the z-order layers below the anchor layer.
    if (destroyed) {
      return;
    }
    final Style style = mapboxMap.getStyle();
    if (style == null) {
      return;
    }
    final String anchor = getAnchorLayerId();
    if (selectedLayerId != null) {
      final Layer layer = style.getLayer(selectedLayerId);
      if (layer != null) {
        style.removeLayer(layer);
        style.addLayerAbove(layer, anchor); // anchor is located below
      }
    }
    if (!layerIds.isEmpty()) {
      for (String layerId : layerIds) {
        final Layer layer = style.getLayer(layerId);
        if (layer != null) {
          style.removeLayer(layer);
          // Each z-order layer is put back directly below the anchor in list order, so a higher
          // z-order ends above a lower one, as in initLayers.
          style.addLayerBelow(layer, anchor);
        }
      }
    }
  }

  private String getAnchorLayerId() {
    return LocationLayerUtils.locationShadowLayerId();
  }

  private GeoJsonSource getLayerSource(Style style, int zOrder) {
    return (GeoJsonSource) style.getSource(SOURCE_PREFIX + zOrder);
  }

  @Nullable
  public static JsonArray toJsonArray(@Nullable Float[] values) {
    // A null array gives null, and buildFeatureProperties then leaves the offset out.
    if (values != null) {
      final JsonArray result = new JsonArray();
      for (Float v : values) {
        result.add(v);
      }
      return result;
    }
    return null;
  }

  private JsonObject buildFeatureProperties(
      String title,
      String anchor,
      @Nullable Float[] offset,
      @FloatRange(from = 0, to = 1) float opacity) {
    final JsonObject result = new JsonObject();
    result.add(PROP_TITLE, new JsonPrimitive(title));
    result.add(PROP_ANCHOR, new JsonPrimitive(anchor));
    // Without an offset the property is left out of the feature.
    if (offset != null) {
      result.add(PROP_ICON_OFFSET, toJsonArray(offset));
    }
    result.add(PROP_ICON_OPACITY, new JsonPrimitive(opacity));
    return result;
  }

  /**
   * Handle map click by hit-testing rendered features. Selected symbol layer has precedence over
   * regular markers.
   */
  public boolean handleMapClick(final LatLng latLng) {
    if (destroyed) {
      return false;
    }
    // Rendered-feature queries take screen pixels, so the tapped coordinate is projected first.
    final PointF screenLocation = mapboxMap.getProjection().toScreenLocation(latLng);
    Logger.d("Query Selected clicked features");
    final List<Feature> features =
        mapboxMap.queryRenderedFeatures(screenLocation, SELECTED_LAYER_ID);
    CalvevelMarker marker = null;
    // Any hit on the selected layer counts as a tap on selectedMarker; the hit feature's id is not
    // read.
    if (features.isEmpty()) {
      Logger.d("Query other clicked features");
      // Searches from the highest z-order down, top layer first, and stops at the first layer
      // whose first hit maps to a known marker.
      for (int zOrder = zOrderCount - 1; zOrder >= 0; --zOrder) {
        String layerName = LAYER_PREFIX + zOrder;
        final List<Feature> clickedFeatures =
            mapboxMap.queryRenderedFeatures(screenLocation, layerName);
        if (!clickedFeatures.isEmpty()) {
          // Feature ids are the marker ids as strings, so parsing gives the id back.
          final long markerId = Long.parseLong(clickedFeatures.get(0).id());
          for (CalvevelMarker m : markers) {
            if (markerId == m.getId()) {
              marker = m;
              break;
            }
          }
        }
        if (marker != null) {
          break;
        }
      }
    } else {
      marker = selectedMarker;
    }
    // False when no marker was hit; otherwise whatever the marker's performTap returns.
    return (marker != null) && marker.performTap();
  }

  /** Cancels the selection animation and removes its update listeners. */
  public void release() {
    // Same animator cleanup as destroy, but the manager is not marked destroyed.
    selectionAnimator.removeAllUpdateListeners();
    selectionAnimator.end();
  }
}
