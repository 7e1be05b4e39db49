/*
 * Tracks one PolylineRenderer per CalvevelPolyline and maintains two transparent background
 * layers, the select layer and below it the background layer, which renderers receive as anchors
 * for their own layers. The anchors are placed relative to a reference layer. They go above the
 * first visible style layer whose id starts with "polyline", otherwise below the location shadow
 * layer, otherwise on top of the style. A camera listener asks each renderer to update when zoom
 * has drifted more than 0.4 since the last update. Touch lookup, selection and bounds all walk the
 * renderer map; destroy removes the listener and anchors and drops the map reference.
 */
package com.calvevel.map;

import android.content.res.Resources;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.BackgroundLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.utils.Logger;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PolylineStyleLayerManager {

	/**
	 * Converted with dpToPx at lookup time and doubled for renderers that are showing an
	 * animation.
	 */
	public static final float touchRadiusDp = 25;

	public static final String polylineLayerPrefix = "polyline";
	public static final String temporaryPolylineLayerId = "select-temporary-pol";
	public static final String temporaryBackgroundLayerId = "background-temporary-pol";
	/**
	 * E.g. with lastZoom 12.0 a camera at 12.3 triggers nothing, while 12.5 updates the renderers
	 * and sets lastZoom to 12.5.
	 */
	public static final double zoomChangeThreshold = 0.4;
	public String selectLayerId = temporaryPolylineLayerId;
	public String backgroundLayerId = temporaryBackgroundLayerId;

	/**
	 * A concurrent map, so the many loops over values() do not throw if entries change while they
	 * iterate.
	 */
	public final Map<CalvevelPolyline, PolylineRenderer> polylineLayers = new ConcurrentHashMap<>();

	@Nullable
	public String routeReferenceLayer;
	/**
	 * True places the anchors above routeReferenceLayer, false below it; it is not read when
	 * routeReferenceLayer is null.
	 */
	public boolean routeReferenceAbove;
	/**
	 * While set, addPolyline creates no new renderers; clear sets it around releasing the
	 * renderers.
	 */
	public boolean clearing = false;
	@Nullable
	public PolylineRenderer selectedPolylineLayer;

	@Nullable
	public MapboxMap mapboxMap;
	/**
	 * The -1 is replaced by the real zoom in the constructor.
	 */
	public double lastZoom = -1;

	public final MapboxMap.OnCameraMoveListener cameraMoveListener = new MapboxMap.OnCameraMoveListener() {

		@Override
		public void onCameraMove() {
			// Compares against the zoom of the last update, not the last frame, so a slow zoom
			// still triggers once the total drift passes the threshold.
			if (mapboxMap != null && Math.abs(lastZoom - mapboxMap.getCameraPosition().zoom) > zoomChangeThreshold) {
				lastZoom = mapboxMap.getCameraPosition().zoom;
				if (!polylineLayers.isEmpty()) {
					for (PolylineRenderer polylineLayer : polylineLayers.values()) {
						polylineLayer.updateIfChanged();
					}
				}
			}
		}
	};

	public PolylineStyleLayerManager(@NonNull MapboxMap map) {
		this.mapboxMap = map;
		lastZoom = map.getCameraPosition().zoom;
		map.addOnCameraMoveListener(cameraMoveListener);
	}

	private void reorderLayers() {
		if (mapboxMap == null) {
			return;
		}
		Style style = mapboxMap.getStyle();
		if (style == null) {
			return;
		}
		Logger.d("Change Polyline and background layer");
		//Re-add the select layer relative to the reference layer
		Layer selectPolylineLayer = style.getLayer(selectLayerId);
		if (selectPolylineLayer != null) {
			// Layers cannot be moved in place, so each anchor is removed and re-added. The select
			// layer goes first because the background layer is inserted below it by id.
			style.removeLayer(selectPolylineLayer);
			addLayerRelativeToReference(style, selectPolylineLayer);
		}
		//To make sure the background layer is under the select layer
		Layer backgroundLayer = style.getLayer(backgroundLayerId);
		if (backgroundLayer != null) {
			style.removeLayer(backgroundLayer);
			addLayerBelowSelect(style, backgroundLayer);
		}
	}

	private void ensureLayers() {
		if (mapboxMap == null) {
			return;
		}
		Style style = mapboxMap.getStyle();
		Logger.d("Create polyline and background layer");

		// Only the select layer is checked since both are created together, and it must exist
		// before the background layer can be added below it.
		if (style != null && style.getLayer(selectLayerId) == null) {
			addLayerRelativeToReference(style, new BackgroundLayer(selectLayerId).withProperties(PropertyFactory.backgroundColor(Color.TRANSPARENT)));
			addLayerBelowSelect(style, new BackgroundLayer(backgroundLayerId).withProperties(PropertyFactory.backgroundColor(Color.TRANSPARENT)));
		}
	}

	private void updateReferenceLayer() {
		if (mapboxMap == null) {
			return;
		}

		// First look for a visible polyline layer
		String foundLayer = findVisiblePolylineLayer(mapboxMap);
		if (foundLayer != null) {
			routeReferenceLayer = foundLayer;
			routeReferenceAbove = true;
			return;
		}

		// Otherwise use the location shadow layer
		foundLayer = findLocationReferenceLayer(mapboxMap);
		if (foundLayer != null) {
			routeReferenceLayer = foundLayer;
			routeReferenceAbove = false;
			return;
		}

		// No reference layer found
		routeReferenceLayer = null;
	}

	public void addPolyline(@NonNull CalvevelPolyline calvevelPolyline, @Nullable Object tag, boolean selected, boolean isDisplayed) {
		PolylineRenderer renderer = polylineLayers.get(calvevelPolyline);
		// An existing renderer is only shown again; the tag and selected arguments are ignored for
		// it.
		if (renderer != null) {
			if (isDisplayed) {
				renderer.showPolyline();
			}
			return;
		}
		if (clearing) {
			return;
		}
		updateReferenceLayer();
		ensureLayers();
		renderer = new PolylineRenderer(mapboxMap, calvevelPolyline, tag, selected, selectLayerId, backgroundLayerId);
		if (!selected) {
			selectedPolylineLayer = renderer;
		}
		polylineLayers.put(calvevelPolyline, renderer);
		if (isDisplayed) {
			renderer.showPolyline();
		}
		if (selected && !routeReferenceAbove && selectedPolylineLayer != null) {
			selectedPolylineLayer.disableSolidMode();
		}
	}


	public void changeLayer() {
		updateReferenceLayer();
		reorderLayers();
		for (PolylineRenderer polylineLayer : polylineLayers.values()) {
			polylineLayer.changeAnchorLayers(selectLayerId, backgroundLayerId);
		}
	}

	public void clear() {
		Style style = mapboxMap.getStyle();
		if (style != null) {
			// The anchors are removed first; the renderers are then released with clearing set, so
			// addPolyline ignores new polylines meanwhile.
			style.removeLayer(selectLayerId);
			style.removeLayer(backgroundLayerId);
		}

		clearing = true;
		for (PolylineRenderer polylineLayer : polylineLayers.values()) {
			polylineLayer.release();
		}
		polylineLayers.clear();
		selectedPolylineLayer = null;
		clearing = false;
	}

	public void displayPolylines(double zoom, boolean isAnimated, boolean occludeRoute, @Nullable CancelableCallback cancelableCallback) {
		for (PolylineRenderer polylineLayer : polylineLayers.values()) {
			polylineLayer.animateTo(zoom, isAnimated, occludeRoute, cancelableCallback);
		}
	}

	public void erasePolylines() {
		for (PolylineRenderer polylineLayer : polylineLayers.values()) {
			polylineLayer.stopAnimation();
		}
	}

	@Nullable
	public Object fetchPolylineOnTheArea(LatLng latLng, boolean isSelectedTouchable) {

		// When no renderer is shown, the lookup is skipped.
		if (!isDisplayed()) {
			return null;
		}
		float radius;
		for (PolylineRenderer polylineLayer : polylineLayers.values()) {
			// The selected renderer is touchable only when isSelectedTouchable is true.
			boolean selectableLayer = isSelectedTouchable || polylineLayer != selectedPolylineLayer;
			// E.g. at 420 dpi, 25 dp is 25 * 420 / 160 = 65.625 px, cast to 65; while animating,
			// the radius is 131.25, cast to 131.
			radius = dpToPx(touchRadiusDp);
			if (polylineLayer.isShowingAnimated()) {
				radius = 2 * dpToPx(touchRadiusDp);
			}
			if (selectableLayer && polylineLayer.isShown() && polylineLayer.hasFeatureAt(latLng, (int) radius)) {
				// Returns the tag of the first match in the map's iteration order.
				return polylineLayer.getTag();
			}
		}
		return null;
	}

	public GeoBounds getBounds() {
		GeoBounds bounds = new GeoBounds();
		for (PolylineRenderer value : polylineLayers.values()) {
			bounds.addBounds(value.getBounds());
		}
		return bounds;
	}

	public Collection<CalvevelPolyline> getCalvevelStylesPolylines() {
		// A live view of the keys, so it reflects later additions and removals.
		return polylineLayers.keySet();
	}

	public String getRouteReferenceLayer() {
		if (routeReferenceLayer == null) {
			// The reference layer is resolved lazily and stays null if none is found.
			updateReferenceLayer();
		}
		return routeReferenceLayer;
	}

	public boolean isDisplayed() {
		for (PolylineRenderer polylineLayer : polylineLayers.values()) {
			if (polylineLayer.isShown()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds all polyline layers.
	 */
	public void reInitPolyLineLayers() {
		updateReferenceLayer();
		ensureLayers();
		for (PolylineRenderer polylineLayer : polylineLayers.values()) {
			polylineLayer.updateAndShow(selectLayerId, backgroundLayerId);
		}
	}

	public void reInitSimplifiedPolyLineLayers() {
		updateReferenceLayer();
		reorderLayers();
		for (PolylineRenderer polylineLayer : polylineLayers.values()) {
			polylineLayer.rebindLayers(selectLayerId, backgroundLayerId);
		}
	}

	public boolean remove(CalvevelPolyline calvevelPolyline) {
		PolylineRenderer renderer = polylineLayers.get(calvevelPolyline);
		if (renderer != null) {
			renderer.release();
			polylineLayers.remove(calvevelPolyline);
			// Only removing the tracked renderer clears the field.
			if (renderer == selectedPolylineLayer) {
				selectedPolylineLayer = null;
			}
			return true;
		}

		return false;
	}

	public void refreshPolylines() {
		for (PolylineRenderer value : polylineLayers.values()) {
			// Renderers stay in the map after dispose.
			value.dispose();
		}
	}

	/**
	 * Restore polylines
	 */
	public void restorePolylines() {
		if (!polylineLayers.isEmpty()) {
			for (PolylineRenderer polylineLayer : polylineLayers.values()) {
				polylineLayer.resumeAnimation();
			}
		}

	}

	public void destroy() {
		if (mapboxMap != null) {
			// The listener is removed before the map reference is cleared. The renderers are then
			// detached and forgotten, but not released.
			mapboxMap.removeOnCameraMoveListener(cameraMoveListener);
			Style style = mapboxMap.getStyle();
			if (style != null) {
				Logger.d("onDestroy, removing layers");
				style.removeLayer(selectLayerId);
				style.removeLayer(backgroundLayerId);
			}
			mapboxMap = null;
		}
		for (PolylineRenderer value : polylineLayers.values()) {
			value.detachMap();
		}
		polylineLayers.clear();
	}


	private void addLayerRelativeToReference(@NonNull Style style, Layer selectPolylineLayer) {
		if (routeReferenceLayer != null) {
			if (routeReferenceAbove) {
				style.addLayerAbove(selectPolylineLayer, routeReferenceLayer);
			} else {
				style.addLayerBelow(selectPolylineLayer, routeReferenceLayer);
			}
		} else {
			style.addLayer(selectPolylineLayer);
		}
	}

	private void addLayerBelowSelect(@NonNull Style style, Layer backgroundLayer) {
		style.addLayerBelow(backgroundLayer, selectLayerId);
	}

	public static float dpToPx(float dp) {
		// Uses the system display density with 160 dpi as the baseline, e.g. 480 dpi gives a
		// factor of 3.
		return dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
	}

	public static String findVisiblePolylineLayer(@NonNull MapboxMap mapboxMap) {
		Style style = mapboxMap.getStyle();
		if (style != null) {
			Logger.d("Search Polyline reference layer");
			for (Layer layer : style.getLayers()) {
				String layerId = layer.getId();
				// Returns the first match in the style's layer list order.
				if (layerId.startsWith(polylineLayerPrefix) && layer.getVisibility().value.equals(Property.VISIBLE)) {
					return layerId;
				}
			}
		}
		return null;
	}

	public static String findLocationReferenceLayer(MapboxMap map) {
		String layerId = LocationLayerUtils.locationShadowLayerId();
		Logger.d("Search Location reference layer " + layerId);
		Style style = map.getStyle();
		if (style != null && style.getLayer(layerId) != null) {
			return layerId;
		}
		return null;
	}

	public boolean selectPolyline(@Nullable Object tag) {
		if (selectedPolylineLayer != null) {
			// The previous selection is restored to solid mode even when the tag matches nothing,
			// and in that case it remains in selectedPolylineLayer.
			selectedPolylineLayer.enableSolidMode();
		}
		if (tag != null && !polylineLayers.isEmpty()) {
            for (PolylineRenderer renderer : polylineLayers.values()) {
            	if (tag.equals(renderer.getTag())) {
            		renderer.disableSolidMode();
            		selectedPolylineLayer = renderer;
            		return true;
				}
            }
        }

		return false;
	}
}
