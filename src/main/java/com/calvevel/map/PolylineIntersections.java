/*
 * Shows one polyline's intersection points as small circle icons on the map, through a GeoJSON
 * source, a symbol layer and a marker image shared by all instances. initialize, which acts only
 * on a fully loaded style, registers all three, and adds the layer only in intersection-change
 * mode. The features list is the shared state: buildFeatures fills it from the polyline, reset and
 * clear empty it, and only updateSource copies it into the source. After initialize or refresh,
 * call updateSource to show the dots.
 */
package com.calvevel.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.calvevel.common.model.LatLng;
import com.calvevel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Represent all intersections on a polyline.
 */
public final class PolylineIntersections {

    public static final String SOURCE_ID_PREFIX = "Calvevel.Polyline.Intersection.Source.";
    public static final String LAYER_ID_PREFIX = "Calvevel.Polyline.Intersection.Layer.";

    public static final String MARKER_IMAGE_ID = "MARKER_INTERSECTION_IMAGE";
    public static final int ICON_SIZE_DP = 12;
    public static final int STROKE_WIDTH_DP = 1;
    public static final int FILL_COLOR = Color.WHITE;
    public static final int STROKE_COLOR = Color.parseColor("#666666");

    public final String sourceId;
    public final String layerId;
    public final MapboxMap map;
    public final CalvevelPolyline polyline;
    public final List<Feature> features = new ArrayList<>();
    /**
     * Set by initialize and read by addLayer, including when refresh re-adds the layer; moveLayer
     * leaves it unchanged.
     */
    public String beforeLayerId;

    public PolylineIntersections(MapboxMap map, @NonNull CalvevelPolyline polyline) {
        this.map = map;
        this.polyline = polyline;

        // The ids come from the polyline's hashCode, so two instances built for the same polyline
        // share one source and one layer. A hash of 42 gives
        // "Calvevel.Polyline.Intersection.Source.42".
        int polylineId = polyline.hashCode();
        this.sourceId = SOURCE_ID_PREFIX + polylineId;
        this.layerId = LAYER_ID_PREFIX + polylineId;
    }

    private void addLayer(@Nullable Layer baseLayer) {
        Style style = map.getStyle();

        Layer layer;
        if (baseLayer != null) {
            layer = baseLayer;
        } else {
            // Built here even when the mode check below then skips adding it. Overlap and
            // placement are ignored so every dot shows, even where symbols collide.
            layer = new SymbolLayer(layerId, sourceId)
                    .withProperties(PropertyFactory.iconAllowOverlap(true),
                            PropertyFactory.iconIgnorePlacement(true),
                            PropertyFactory.iconImage(MARKER_IMAGE_ID));
        }

        // Without intersection-change mode the layer stays off the map, so later refresh and
        // moveLayer calls find no layer and do nothing.
        if (!polyline.isWithIntersectionChangeMode()) {
            return;
        }

        Logger.d("Intersections - Prepare points");
        style.addLayerAbove(layer, beforeLayerId);
    }

    private void createMarkerImage() {
        Style style = map.getStyle();
        if (style == null) {
            return;
        }

        Logger.d("Intersections - Build Bitmap");

        if (style.getImage(MARKER_IMAGE_ID) != null) {
            // Already build the first time.
            return;
        }

        // The bitmap side is the icon plus the stroke on both sides: at 320 dpi (ratio 2) that is
        // 24 + 2 × 2 = 28 px. Translating to the center lets both circles be drawn at (0, 0).
        float icontSizeWithBorderPx = dpToPx(ICON_SIZE_DP) + (dpToPx(STROKE_WIDTH_DP) * 2);
        Bitmap icon = Bitmap.createBitmap((int) icontSizeWithBorderPx, (int) icontSizeWithBorderPx,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(icon);
        canvas.translate(icontSizeWithBorderPx / 2, icontSizeWithBorderPx / 2);

        // Draw the center icon
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(FILL_COLOR);
        canvas.drawCircle(0, 0, dpToPx(ICON_SIZE_DP) / 2, paint);

        // Draw the icon border
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(STROKE_WIDTH_DP));
        paint.setColor(STROKE_COLOR);
        // At ratio 2 the stroke is centered on the same 12 px radius and spans 11 to 13 px, so it
        // stays inside the 14 px half-width.
        canvas.drawCircle(0, 0, dpToPx(ICON_SIZE_DP) / 2, paint);

        Logger.d("Intersections - Add image");
        map.getStyle().addImage(MARKER_IMAGE_ID, icon);
    }

    private void buildFeatures() {
        // Create a "dot" feature for each point
        features.clear();

        // Null or empty points leave the list empty after the clear above; Point.fromLngLat takes
        // the longitude first.
        List<LatLng> points = polyline.getIntersectionChangeMode();
        if (points == null || points.isEmpty()) {
            return;
        }

        for (LatLng p : points) {
            Feature pointF = Feature.fromGeometry(Point.fromLngLat(p.getLongitude(), p.getLatitude()));

            features.add(pointF);
        }
    }

    public void initialize(String beforeLayerId) {
        Style style = map.getStyle();
        if (style == null || !style.isFullyLoaded()) {
            return;
        }

        // Always create the image ...
        createMarkerImage();

        this.beforeLayerId = beforeLayerId;

        Logger.d("Intersections - Initialize");

        // An existing source, such as one made by another instance for a polyline with the same
        // hash, ends setup here without building features or adding a layer; the image and
        // beforeLayerId are already set by then.
        GeoJsonSource source = (GeoJsonSource) style.getSourceAs(sourceId);
        if (source != null) {
            return;
        }

        style.addSource(new GeoJsonSource(sourceId));
        // Features are built but not pushed, so the new source stays empty until updateSource
        // runs.
        buildFeatures();
        addLayer(null);
    }

    /**
     * Remove map annotations.
     */
    public void reset() {
        Style style = map.getStyle();
        if (style == null) {
            return;
        }

        // Only the layer is removed; the source keeps its last data and the image stays
        // registered, so a later initialize stops at its source check and does not re-add the
        // layer.
        features.clear();

        Logger.d("Intersection - Reset");

        Layer actualLayer = style.getLayer(layerId);
        if (actualLayer != null) {
            style.removeLayer(layerId);
        }
    }

    /**
     * Push update to mapbox.
     *
     * @return true if the collection is effectively used.
     */
    public boolean updateSource() {
        if (this.map == null) {
            return false;
        }

        Style style = this.map.getStyle();

        if (style == null || !style.isFullyLoaded()) {
            return false;
        }

        if (MapControllerImpl.debugLogs) {
            Logger.d("Intersection - Update Source with features");
        }

        // The source receives a copy of the list, so later edits need another call. True is
        // returned whenever the style is loaded, even if the source is missing.
        GeoJsonSource source = (GeoJsonSource) style.getSourceAs(sourceId);
        if (source != null) {
            source.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>(features)));
        }

        return true;
    }

    /**
     * Move the intersection layer above the given layer.
     */
    public void moveLayer(String beforeLayerId) {
        Style style = map.getStyle();
        if (style == null) {
            return;
        }

        Logger.d("Intersection - Change layer");

        Layer layer = style.getLayer(layerId);
        if (layer == null) {
            return;
        }
        // The same Layer object is removed and re-added, which keeps its properties; with the mode
        // off it is only removed.
        style.removeLayer(layer);

        if (!polyline.isWithIntersectionChangeMode()) {
            return;
        }

        if (style.getLayer(layerId) != null) { // Just to be sure the layer has been removed
            return;
        }

        style.addLayerAbove(layer, beforeLayerId);
    }

    /**
     * Update mapbox document
     */
    public void refresh() {
        Style style = map.getStyle();
        if (style == null) {
            return;
        }

        Logger.d("Intersection - Refresh");

        Layer layer = style.getLayer(layerId);
        if (layer == null) {
            return;
        }

        // The layer must already exist, so refresh cannot create one; the rebuilt features stay
        // off the map until updateSource.
        style.removeLayer(layer);
        buildFeatures();
        addLayer(layer);
    }

    /**
     * Clear the internal features and push the empty collection to mapbox.
     */
    public void clear() {
        // If the style is not loaded, updateSource returns false and the map keeps the old dots.
        features.clear();
        updateSource();
    }

    public static float dpToPx(float dp) {
        // DENSITY_DEFAULT is 160 dpi, so at 480 dpi the ratio is 3 and 12 dp gives 36 px. The
        // system display metrics are used, not those of a Context.
        float pixelRatio = Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        return dp * pixelRatio;
    }
}
