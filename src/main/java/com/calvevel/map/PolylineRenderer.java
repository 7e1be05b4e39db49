package com.calvevel.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import com.mapbox.geojson.CoordinateContainer;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.MultiPoint;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import static android.graphics.Color.blue;
import static android.graphics.Color.green;
import static android.graphics.Color.red;
import static android.graphics.Color.rgb;
import static com.mapbox.mapboxsdk.style.expressions.Expression.color;
import static com.mapbox.mapboxsdk.style.expressions.Expression.eq;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circlePitchAlignment;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleRadius;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineDasharray;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineGradient;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;
import static com.mapbox.turf.TurfMeasurement.bearing;
import static com.mapbox.turf.TurfMeasurement.destination;
import static com.mapbox.turf.TurfMeasurement.distance;

/**
 * Class used to render Polylines using a Mapbox Map object and underlying Mapbox SDK capabilities
 */
public class PolylineRenderer {

    public static final String SOURCE_PREFIX = "Calvevel.Polyline.Source.";
    public static final String LAYER_PREFIX = "Calvevel.Polyline.Layer.";
    public static final String DASHED_LAYER_PREFIX = "Calvevel.Polyline.Layer.Dashed.";
    public static final String DOTTED_LAYER_PREFIX = "Calvevel.Polyline.Layer.Dotted.";
    public static final String DOTTED_MAPBOX_LAYER_PREFIX = "Calvevel.Polyline.Layer.DottedMapbox.";
    public static final String BACKGROUND_LAYER_PREFIX = "Calvevel.Polyline.Background.";

    public static final String COLOR_KEY_PREFIX = "color_";
    public static final String WIDTH_KEY_PREFIX = "width_";
    public static final String RADIUS_KEY_PREFIX = "radius_";
    public static final String OPACITY_KEY_PREFIX = "opacity_";
    public static final String WIDTH_BACKGROUND_KEY_PREFIX = "widthBackground_";
    public static final int WHITE_COLOR = Color.WHITE;

    // Maximum number of points kept for a dotted section
    public static final int MAX_POINTS = 2000;
    public static String WIDTH_PROPERTY = "width";
    public static String RADIUS_PROPERTY = "radius";
    public static String WIDTH_BACKGROUND_PROPERTY = "widthBackground";
    public static String OPACITY_PROPERTY = "opacity";
    public static String COLOR_PROPERTY = "color";
    public static String DISPLAYED_STYLE_PROPERTY = "displayedStyle";
    // Extra width added to each section for the white stroke background
    public static int WHITE_STROKE_EXTRA_WIDTH = 2;
    public final CalvevelPolyline polyline; // the polyline being rendered
    public final List<List<Point>> segmentPoints = new ArrayList<>(); // lists of points used to hold a representation of the polyline
    public final List<Feature> originalFeatures = new ArrayList<>(); // internal list of original features
    public final List<Expression.Stop> colorStops = new ArrayList<>(); // used to hold the various colors caused by sections
    public final List<Expression.Stop> opacityStops = new ArrayList<>(); // used to hold the various opacity caused by sections
    public final List<Expression.Stop> widthStops = new ArrayList<>(); // used to hold the various width caused by sections
    public final List<Expression.Stop> radiusStops = new ArrayList<>(); // used to hold the various radius caused by sections
    public final List<Expression.Stop> backgroundWidthStops = new ArrayList<>(); // used to hold the background width of each section
    // Layers related values
    public final String sourceId;
    public final String solidLayerId;
    public final String dashedLayerId;
    public final String dottedLayerId;
    public final String dottedMapboxLayerId;
    public final String backgroundLayerId;
    public final List<List<Point>> displayedSegments = new ArrayList<>(); // lists of points used to hold a representation of the segments that may be drawn
    public final List<Feature> animatedFeatures = new ArrayList<>(); // internal list of features to use for animated
    // Animation related values
    public boolean animating = false;
    public ValueAnimator animator;
    /**
     * Holds -1 until the first frame, then the last animator value handled.
     */
    public int lastAnimatedValue;
    /**
     * Zoom of the last animated simplification, reused by rebindLayers.
     */
    public int simplifyZoom;
    public CancelableCallback cancelCallback;
    /**
     * Cleared when an update at the end of an animation fails; resumeAnimation then runs the
     * animation again.
     */
    public boolean readyToDraw = true;
    @Nullable
    public Object tag;
    public boolean released = false;
    public boolean shown = false;
    public boolean showingAnimated = false;
    public boolean solidMode;
    @Nullable
    public MapboxMap map;
    public String anchorLayerId;
    public String belowAnchorLayerId;
    public PolylineIntersections sectionRenderer;

    public PolylineRenderer(@NonNull MapboxMap map, @NonNull CalvevelPolyline polyline, @Nullable Object tag,
                     boolean isSolidMode, @NonNull String anchorLayerId, @NonNull String belowAnchor) {
        this.map = map;
        this.polyline = polyline;
        this.tag = tag;
        this.solidMode = isSolidMode;
        this.anchorLayerId = anchorLayerId;

        // All ids share the polyline's hash as suffix, e.g. hash 42 gives
        // "Calvevel.Polyline.Source.42" and "Calvevel.Polyline.Layer.42".
        int hashCode = polyline.hashCode();
        this.sourceId = SOURCE_PREFIX + hashCode;
        this.solidLayerId = LAYER_PREFIX + hashCode;
        this.dashedLayerId = DASHED_LAYER_PREFIX + hashCode;
        this.dottedLayerId = DOTTED_LAYER_PREFIX + hashCode;
        this.dottedMapboxLayerId = DOTTED_MAPBOX_LAYER_PREFIX + hashCode;
        this.backgroundLayerId = BACKGROUND_LAYER_PREFIX + hashCode;

        this.belowAnchorLayerId = belowAnchor;

        // Built before initStyle, which calls initialize on it.
        this.sectionRenderer = new PolylineIntersections(map, this.polyline);

        initStyle();
    }

    private void animateRoute() {
        Logger.d("Animate route");
        if (displayedSegments.isEmpty()) {
            return;
        }

        int total = 0;
        for (List<Point> points : displayedSegments) {
            total += points.size();
        }

        // Remove values from the features to animate
        for (Feature feature : animatedFeatures) {
            ((List<Point>) ((CoordinateContainer) feature.geometry()).coordinates()).clear();
        }

        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }

        // Create an animator that will hold values between 0 and total, which represent the number of points to show
        //  we make the animation shorter for a shorter number of elements to keep future steps equally as long
        int max = total;
        // Duration is 100 ms per point, capped at one second, e.g. 4 points last 400 ms and 25 or
        // more last 1000 ms.
        animator = ValueAnimator.ofInt(0, total).setDuration(Math.min(max * 100, 1000));
        lastAnimatedValue = -1;

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int roadIndex = 0; // current segment index
            private int pointIndex = -1; // known points used
            private List<Point> targetList = ((CoordinateContainer<List<Point>>) animatedFeatures.get(0).geometry()).coordinates();
            private List<Point> startList = null;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentIndex = (int) animation.getAnimatedValue();
                // We avoid repeating actions based on floats and also impossible actions (beyond max points)
                if (currentIndex != lastAnimatedValue && currentIndex < max && displayedSegments.size() != 0) {
                    // Start from the first segment
                    if (startList == null) {
                        startList = displayedSegments.get(0);
                    }

                    int pointsAdded = currentIndex - lastAnimatedValue;
                    for (int i = 0; i < pointsAdded; i++) {
                        // Check current roadIndex
                        if (startList.size() == ++pointIndex) {
                            // Move to next segment
                            pointIndex = 0;
                            startList = displayedSegments.get(++roadIndex);
                            targetList = ((CoordinateContainer<List<Point>>) animatedFeatures.get(roadIndex).geometry()).coordinates();
                        }

                        // Add the next point
                        targetList.add(startList.get(pointIndex));
                    }

                    // Update value and data
                    lastAnimatedValue = currentIndex;
                    updateSource(false); // update here so it animates also
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel and end share the same cleanup. Removing the listeners there detaches
                // this animator from the renderer.
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                shown = true;
                animating = false;
                ((ValueAnimator) animation).removeAllUpdateListeners();
                animation.removeAllListeners();

                // Exactly one of onCancel or onFinish is delivered. A size mismatch between
                // displayed segments and animated features reports a cancel and clears the
                // callback, so onFinish is skipped.
                if ((displayedSegments.size() != animatedFeatures.size()) && cancelCallback != null) {
                    cancelCallback.onCancel();
                    cancelCallback = null;
                }
                if (cancelCallback != null) {
                    cancelCallback.onFinish();
                    cancelCallback = null;
                }

                // No frame got past the first point, so the full segment points are copied in
                // directly. If this or the sections update fails, readyToDraw turns false, which
                // makes resumeAnimation run the animation again.
                readyToDraw = true;
                if (lastAnimatedValue <= 0) {
                    // the animation did not happen but the polyline needs to be shown asap
                    for (int i = 0; i < displayedSegments.size(); i++) {
                        List<Point> value = segmentPoints.get(i);
                        List<Point> target = ((CoordinateContainer<List<Point>>) animatedFeatures.get(i).geometry()).coordinates();
                        target.clear();
                        target.addAll(value);
                    }
                    readyToDraw &= updateSource(false);
                }
                readyToDraw &= sectionRenderer.updateSource();
            }
        });

        animator.start();
        animating = true;
    }

    private boolean hasDottedSection() {
        if (polyline != null) {
            for (PolylineOptions page : polyline.getPolylineOptions()) {
                if (page.getPoints().isEmpty()) {
                    continue;
                }
                if (polyline.getStyle(page) == StyleSection.DOTTED ||
                        polyline.getStyle(page) == StyleSection.DOTTED_NO_INTERPOLATED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Method used to add the basics to the style
     */
    private void initStyle() {
        if (map == null) {
            return;
        }

        // Retrieve Style, make sure it is loaded
        Style style = map.getStyle();
        // Nothing is built until the style is fully loaded. segmentPoints then stays empty, which
        // updateAndShow checks before showing.
        if (style == null || !style.isFullyLoaded()) {
            return;
        }
        Logger.d("Get Style Source");
        // Don't add anything if the source already exists
        GeoJsonSource source = style.getSourceAs(sourceId);
        if (source != null) {
            return;
        }
        // Add Source
        style.addSource(new GeoJsonSource(sourceId, new GeoJsonOptions().withLineMetrics(polyline.getLineGradient() != null)));

        // create necessary polylines from the options we have
        rebuildSegments();

        // Add the layers, checking to see if we're using gradient or not to setup special expressions
        addOrUpdateLayers(style, null, null, null, null);

        addBackgroundLayer();

        sectionRenderer.initialize(solidLayerId);
    }

    private void addBackgroundLayer() {
        if (map == null || !polyline.isUsingWhiteStroke()) {
            return;
        }

        // Values can be stopped-controlled instead of direct filters (like color etc)
        Expression.Stop[] widthStops = this.backgroundWidthStops.toArray(
                new Expression.Stop[this.backgroundWidthStops.size()]);

        // Background Width
        Expression widthExpression =
                polyline.getWhiteStrokeWidth() != null ? polyline.getWhiteStrokeWidth() :
                        Expression.match(Expression.get(WIDTH_BACKGROUND_PROPERTY),
                                literal(WHITE_STROKE_EXTRA_WIDTH + 6f), widthStops);
        // Define the background layer
        LineLayer backgroundLayer =
                new LineLayer(backgroundLayerId, sourceId)
                        .withProperties(
                                lineColor(WHITE_COLOR),
                                lineCap("round"),
                                lineJoin("round"),
                                lineWidth(widthExpression)
                        )
                        .withFilter(eq(get(DISPLAYED_STYLE_PROPERTY), literal(StyleSection.SOLID.getStyleName())));
        // Add it to the style
        Style style = map.getStyle();
        if (style != null) {
            Logger.d("Add background layer");
            // Placed below belowAnchorLayerId, independent of the anchor used by the other layers.
            style.addLayerBelow(backgroundLayer, belowAnchorLayerId);
        }
    }

    private void rebuildSegments() {
        List<PolylineOptions> pages = polyline.getPolylineOptions();
        // Make sure all lists are clear before we populate them
        segmentPoints.clear();
        displayedSegments.clear();
        animatedFeatures.clear();
        originalFeatures.clear();
        // Color and Width stops need to track the features, too
        opacityStops.clear();
        backgroundWidthStops.clear();
        colorStops.clear();
        widthStops.clear();
        radiusStops.clear();
        // Add every option that has points
        for (PolylineOptions page : pages) {
            List<LatLng> pointList = page.getPoints();
            if (pointList.isEmpty()) {
                continue;
            }
            addPolyline(pointList, page);
        }
        // Properly set these lists to the same order
        Collections.reverse(originalFeatures);
    }

    private void refreshLayers() {
        if (map == null) {
            return;
        }

        Style style = map.getStyle();
        if (style == null) {
            return;
        }

        Logger.d("Refresh layers");
        // Retrieve each layer
        Layer layer = style.getLayer(solidLayerId);
        if (layer != null) {
            style.removeLayer(layer);
        }
        Layer dashedLayer = style.getLayer(dashedLayerId);
        if (dashedLayer != null) {
            style.removeLayer(dashedLayer);
        }
        Layer dottedLayer = style.getLayer(dottedLayerId);
        if (dottedLayer != null) {
            style.removeLayer(dottedLayer);
        }
        Layer dottedMapboxLayer = style.getLayer(dottedMapboxLayerId);
        if (dottedMapboxLayer != null) {
            style.removeLayer(dottedMapboxLayer);
        }

        // Only rebuild when all the layers were found
        if (layer == null || dashedLayer == null || dottedLayer == null || dottedMapboxLayer == null) {
            return;
        }

        // Rebuild the segments, in case options have changed
        rebuildSegments();

        // Add / Update the layers
        addOrUpdateLayers(style, layer, dashedLayer, dottedLayer, dottedMapboxLayer);

        // Refresh the sections
        sectionRenderer.refresh();
    }

    /**
     * Remove all existing layers and empty associated properties
     */
    private void removePolylineLayers() {
        if (map == null) {
            return;
        }

        colorStops.clear();
        // Clean polyline representations (cheap operation, lists only)
        segmentPoints.clear();
        displayedSegments.clear();
        // Clean features
        stopAnimation();
        animatedFeatures.clear();
        originalFeatures.clear();
        // Clear the sections
        sectionRenderer.clear();
        // Get Style, if any
        Style style = map.getStyle();
        if (style == null) {
            return;
        }
        Logger.d("Remove polyline layers");
        // Remove Layer, if possible
        if (style.getLayer(solidLayerId) != null) {
            style.removeLayer(solidLayerId);
        }
        if (style.getLayer(dashedLayerId) != null) {
            style.removeLayer(dashedLayerId);
        }
        if (style.getLayer(dottedLayerId) != null) {
            style.removeLayer(dottedLayerId);
        }
        if (style.getLayer(dottedMapboxLayerId) != null) {
            style.removeLayer(dottedMapboxLayerId);
        }
        if (style.getLayer(backgroundLayerId) != null) {
            style.removeLayer(backgroundLayerId);
        }
        // Remove Source, if possible
        if (style.getSource(sourceId) != null) {
            style.removeSource(sourceId);
        }
        // Reset section renderer
        sectionRenderer.reset();
    }

    /**
     * Indicates if the polyline is currently visible or not
     *
     * @return true if visible, false if not
     */
    public boolean isShown() {
        return shown;
    }

    /**
     * Indicates if the polyline is being shown in an animated fashion or not
     *
     * @return true if showing an animated polyline, false otherwise
     */
    public boolean isShowingAnimated() {
        return showingAnimated;
    }

    /**
     * Detaches the map associated to this polyline
     */
    public void detachMap() {
        this.map = null;
    }

    /**
     * Restarts the animation if one was in progress or the polyline could not be drawn
     */
    public void resumeAnimation() {
        if (map == null) {
            return;
        }

        // Runs again when an animation was in progress or the last draw failed because the style
        // was not loaded.
        if (animating || !readyToDraw) {
            animateRoute();
        }
    }

    /**
     * Shows the whole polyline immediately, without animation
     */
    public void showPolyline() {
        if (map == null) {
            return;
        }

        // Show it immediately
        updateSource(true);

        // Always update the sections
        sectionRenderer.updateSource();

        // Immediately set animating as false
        animating = false;

        // Finish by setting as shown
        shown = true;
    }

    /**
     * Rebuilds and re-displays the polyline when it is shown and has dotted sections
     */
    public void updateIfChanged() {
        // Requires an attached map; map is not checked for null here.
        Style style = map.getStyle();
        boolean isFullyLoaded = style != null && style.isFullyLoaded();
        if (shown && !animating && isFullyLoaded && hasDottedSection()) {
            // we start by rebuilding the polyline path
            rebuildSegments();
            displayedSegments.clear();
            displayedSegments.addAll(segmentPoints);
            // and draw it, but only if we have anything to draw
            if (!segmentPoints.isEmpty()) {
                showPolyline();
            }
        }
    }

    /**
     * Retrieve polyline bounds as rendered
     *
     * @return GeoBounds representing the lat-long bounds
     */
    public GeoBounds getBounds() {
        return polyline.getBounds();
    }

    /**
     * Retrieve polyline tag
     *
     * @return tag set or null
     */
    @Nullable
    public Object getTag() {
        return tag;
    }

    public boolean isSolidMode() {
        return solidMode;
    }

    /**
     * Changes the layers associated with this polyline
     *
     * @param anchorLayer           Layer the polyline layers are placed against
     * @param belowAnchorLayer      Layer the background layer is placed below
     */
    public void rebindLayers(@NonNull String anchorLayer, @NonNull String belowAnchorLayer) {
        if (map == null) {
            return;
        }

        // Track the new anchor layers
        this.anchorLayerId = anchorLayer;
        this.belowAnchorLayerId = belowAnchorLayer;
        // Clean all the stores
        colorStops.clear();
        segmentPoints.clear();
        displayedSegments.clear();
        stopAnimation();
        animatedFeatures.clear();
        originalFeatures.clear();
        sectionRenderer.clear();
        // Retrieve the style
        Style style = map.getStyle();
        if (style == null) {
            return;
        }
        Logger.d("Remove polyline layers");
        // remove the layers
        if (style.getLayer(solidLayerId) != null) {
            style.removeLayer(solidLayerId);
        }
        if (style.getLayer(dashedLayerId) != null) {
            style.removeLayer(dashedLayerId);
        }
        if (style.getLayer(dottedLayerId) != null) {
            style.removeLayer(dottedLayerId);
        }
        if (style.getLayer(dottedMapboxLayerId) != null) {
            style.removeLayer(dottedMapboxLayerId);
        }
        if (style.getLayer(backgroundLayerId) != null) {
            style.removeLayer(backgroundLayerId);
        }
        // and the source
        if (style.getSource(sourceId) != null) {
            style.removeSource(sourceId);
        }
        // Layers and source are removed even after release; only the rebuild is skipped.
        if (released) {
            // stop now if the polyline is released already
            return;
        }
        // re-add style
        initStyle();
        // fill back in the data, simplified for the last used zoom
        simplifySegments(simplifyZoom);
        for (int i = 0; i < displayedSegments.size(); i++) {
            List<Point> value = displayedSegments.get(i);
            List<Point> data = ((CoordinateContainer<List<Point>>) animatedFeatures.get(i).geometry()).coordinates();
            data.addAll(value);
        }
        // and force an update for both polyline AND sections
        updateSource(false);
        sectionRenderer.updateSource();
    }

    /**
     * Stop ongoing animation, usually to add or remove polylines
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        animating = false;

        // This runs after the cancel, so any points the end listener copied in on cancel are
        // cleared again. The empty features are then pushed, removing the polyline from the map
        // until it is shown again.
        for (Feature feature : animatedFeatures) {
            ((List<Point>) ((CoordinateContainer) feature.geometry()).coordinates()).clear();
        }
        updateSource(false); // update here without animation
    }

    /**
     * Animates the polyline assuming there isn't one already being animated
     *
     * @param zoom                     current zoom, which should be used to calculate how much the simplify the poly
     * @param simplify                 true if we need to simplify the polyline for the given zoom, false otherwise
     * @param animate                  true if we want to show the animation, false to show directly
     * @param finishOrCancelledCallback Callback used to be notified both when animation is completed or cancelled
     */
    public void animateTo(double zoom, boolean simplify, boolean animate, @Nullable final CancelableCallback finishOrCancelledCallback) {
        // Nothing is done while animating, when already shown with the original features, when
        // shown and a new simplification is asked for, or when there are no points. The callback
        // still gets onFinish, so the caller always hears back.
        if (animating || (shown && (!showingAnimated || simplify)) || segmentPoints.isEmpty()) {
            // Avoid animating has we are animated, is a past animation or no points exist
            //  but we must call the call back in any case
            if (finishOrCancelledCallback != null) {
                finishOrCancelledCallback.onFinish();
            }
            return;
        }

        // Zoom is truncated, e.g. 12.7 becomes 12.
        int zoomInt = (int) zoom;
        if (simplify) {
            // Generate the simplified version
            simplifySegments(zoomInt);

            // Now commit the displayed segment points as new segment (this allows update to work with simplified)
            segmentPoints.clear();
            segmentPoints.addAll(displayedSegments);
        }
        if (simplify && animate) {
            cancelCallback = finishOrCancelledCallback;
            // Kept for rebindLayers, which simplifies again at this zoom after rebuilding.
            this.simplifyZoom = zoomInt;
            animateRoute();
        } else {
            // Without animation, the original features are pushed and the callback finishes right
            // away.
            showPolyline(); // only update source if not animating
            if (finishOrCancelledCallback != null) {
                finishOrCancelledCallback.onFinish();
            }
        }
    }

    private boolean updateSource(boolean restoreOriginal) {
        if (map == null) {
            return false;
        }

        // Set before the style check, so it records which version was asked for even when nothing
        // could be drawn.
        showingAnimated = !restoreOriginal;

        // Retrieve the style
        Style style = map.getStyle();
        if (style == null || !style.isFullyLoaded()) {
            return false; // readyToDraw
        }
        if (MapControllerImpl.debugLogs) {
            Logger.d("Update Source with features, show original ? " + restoreOriginal);
        }

        // Retrieve the GeoJson Source
        GeoJsonSource source = style.getSourceAs(sourceId);
        // Returns true even when the source is absent; only a missing map or an unloaded style
        // report not ready.
        if (source != null) { // we cant update a non-existent source
            // Copies are made so that reversing never changes the order of animatedFeatures, which
            // must stay aligned with displayedSegments.
            ArrayList<Feature> list = restoreOriginal ? new ArrayList<>(originalFeatures) : new ArrayList<>(animatedFeatures);
            if (!restoreOriginal) {
                Collections.reverse(list);
            }

            // Replace the source data
            source.setGeoJson(FeatureCollection.fromFeatures(list));
        }
        return true; // readyToDraw
    }

    /**
     * Release the polyline, cleans inner representation
     */
    public void release() {
        released = true;
        // remove the layers and all the styles
        removePolylineLayers();
        // clear flag
        shown = false;
    }

    private void simplifySegments(int zoom) {
        displayedSegments.clear();
        if (hasDottedSection()) {
            // When any section is dotted, no segment is simplified, since simplifying would change
            // the fixed spacing of the resampled dots.
            displayedSegments.addAll(segmentPoints); // we can't simplify dots
        } else {
            // Tolerance halves with each zoom level, in the points' degree units: zoom 0 gives
            // 1.0, zoom 10 about 0.00098.
            double tolerance = Math.pow(.5, zoom);
            for (List<Point> page : segmentPoints) {
                displayedSegments.add(PolylineUtils.simplify(page, tolerance));
            }
        }
    }

    public void enableSolidMode() {
        solidMode = true;
        refreshLayers();
    }

    public void disableSolidMode() {
        solidMode = false;
        refreshLayers();
    }

    public void changeAnchorLayers(@NonNull String anchorLayer, @NonNull String belowAnchorLayer) {
        // Track the new anchor layers
        this.anchorLayerId = anchorLayer;
        this.belowAnchorLayerId = belowAnchorLayer;
        // Retrieve the style
        Style style = map.getStyle();
        if (style == null) {
            return;
        }
        Logger.d("Change Layer");
        // update according to mode
        Layer layer = style.getLayer(solidLayerId);
        if (layer != null) {
            style.removeLayer(layer);
            // A layer whose anchor is missing is removed and not added back.
            if (style.getLayer(anchorLayerId) != null) {
                if (!isSolidMode()) {
                    style.addLayerAbove(layer, anchorLayerId);
                } else {
                    style.addLayerBelow(layer, anchorLayerId);
                }
            }
        }
        Layer dashedLayer = style.getLayer(dashedLayerId);
        if (dashedLayer != null) {
            style.removeLayer(dashedLayer);
            if (style.getLayer(anchorLayerId) != null) {
                if (!isSolidMode()) {
                    style.addLayerAbove(dashedLayer, anchorLayerId);
                } else {
                    style.addLayerBelow(dashedLayer, anchorLayerId);
                }
            }
        }
        Layer dottedLayer = style.getLayer(dottedLayerId);
        if (dottedLayer != null) {
            style.removeLayer(dottedLayer);
            if (style.getLayer(anchorLayerId) != null) {
                if (!isSolidMode()) {
                    style.addLayerAbove(dottedLayer, anchorLayerId);
                } else {
                    style.addLayerBelow(dottedLayer, anchorLayerId);
                }
            }
        }
        Layer dottedMapboxLayer = style.getLayer(dottedMapboxLayerId);
        if (dottedMapboxLayer != null) {
            style.removeLayer(dottedMapboxLayer);
            if (style.getLayer(anchorLayerId) != null) {
                if (!isSolidMode()) {
                    style.addLayerAbove(dottedMapboxLayer, anchorLayerId);
                } else {
                    style.addLayerBelow(dottedMapboxLayer, anchorLayerId);
                }
            }
        }
        Layer backgroundLayer = style.getLayer(backgroundLayerId);
        if (backgroundLayer != null) {
            style.removeLayer(backgroundLayer);
            // The background is re-added only while the white stroke is still used, and always
            // below belowAnchorLayerId.
            if (polyline.isUsingWhiteStroke()) {
                style.addLayerBelow(backgroundLayer, belowAnchorLayerId);
            }
        }
        // update the section renderer
        sectionRenderer.moveLayer(solidLayerId);
    }

    private void addPolyline(@NonNull List<LatLng> latLngs, @NonNull PolylineOptions polylineOptions) {
        final int color = polylineOptions.getColor();
        final float width = polylineOptions.getWidth();
        final float opacity = polylineOptions.getAlpha();
        final StyleSection style = polyline.getStyle(polylineOptions);
        Feature feature = createFeature(polylineOptions, style, toPoints(latLngs, style));
        // Properties (only keys)
        final String colorKey = COLOR_KEY_PREFIX + originalFeatures.size();
        final String widthKey = WIDTH_KEY_PREFIX + originalFeatures.size();
        final String radiusKey = RADIUS_KEY_PREFIX + originalFeatures.size();
        final String opacityKey = OPACITY_KEY_PREFIX + originalFeatures.size();
        final String widthBackgroundKey = WIDTH_BACKGROUND_KEY_PREFIX + originalFeatures.size();

        // Generate the version we use for our animation (always starts as empty)
        Feature dataFeature = createEmptyFeature(polylineOptions, style);
        dataFeature.addStringProperty(COLOR_PROPERTY, colorKey);
        dataFeature.addStringProperty(WIDTH_PROPERTY, widthKey);
        dataFeature.addStringProperty(RADIUS_PROPERTY, radiusKey);
        dataFeature.addStringProperty(OPACITY_PROPERTY, opacityKey);
        dataFeature.addStringProperty(WIDTH_BACKGROUND_PROPERTY, widthBackgroundKey);
        // In solid mode every section is tagged SOLID, so only the solid layer and the white
        // background draw it, whatever its own style.
        dataFeature.addStringProperty(DISPLAYED_STYLE_PROPERTY, solidMode ? StyleSection.SOLID.getStyleName() :
                style.getStyleName());
        animatedFeatures.add(dataFeature); // this one is filled during the animation

        // Add the prototype one (original feature)
        feature.addStringProperty(COLOR_PROPERTY, colorKey);
        feature.addStringProperty(WIDTH_PROPERTY, widthKey);
        feature.addStringProperty(RADIUS_PROPERTY, radiusKey);
        feature.addStringProperty(OPACITY_PROPERTY, opacityKey);
        feature.addStringProperty(WIDTH_BACKGROUND_PROPERTY, widthBackgroundKey);
        feature.addStringProperty(DISPLAYED_STYLE_PROPERTY, solidMode ? StyleSection.SOLID.getStyleName() :
                style.getStyleName());
        originalFeatures.add(feature);

        // In solid mode, sections are drawn in grey and fully opaque
        if (solidMode) {
            // Solid mode draws every section in its grey equivalent, fully opaque.
            final int metric = toGrayscale(color);
            colorStops.add(stop(colorKey, color(metric)));
            opacityStops.add(stop(opacityKey, literal(1.0f)));
        } else {
            colorStops.add(stop(colorKey, color(color)));
            opacityStops.add(stop(opacityKey, literal(opacity)));
        }
        // Track the width, the dot radius (half-width) and the background width
        widthStops.add(stop(widthKey, literal(width)));
        // The dot radius is half the width, e.g. width 8 gives radius 4. The background is 2 px
        // wider than the section.
        radiusStops.add(stop(radiusKey, literal(width * .5)));
        backgroundWidthStops.add(stop(widthBackgroundKey, literal(width + WHITE_STROKE_EXTRA_WIDTH)));
    }

    @NotNull
    private List<Point> toPoints(@NonNull List<LatLng> latLngs, StyleSection style) {
        List<Point> points = new ArrayList<>(latLngs.size());
        // Integer ratio of the input size to the 2000 cap. Up to 2000 points it is 1 and all
        // points are kept; 5000 points give 2 and keep 2500. An empty list would divide by zero,
        // which rebuildSegments prevents by skipping empty pages. Only DOTTED sections are
        // thinned.
        int pointRatio = latLngs.size() / Math.min(latLngs.size(), MAX_POINTS);
        int index = 0;
        for (LatLng element : latLngs) {
            switch (style) {
                case DOTTED:
                    if (index % pointRatio == 0) { // keep only one point every pointRatio
                        points.add(Point.fromLngLat(element.getLongitude(), element.getLatitude()));
                    }
                    break;
                default:
                    points.add(Point.fromLngLat(element.getLongitude(), element.getLatitude()));
                    break;
            }
            index++;
        }
        Logger.d("Total number of used points: " + points.size());
        return points;
    }

    @NotNull
    private Feature createFeature(@NonNull PolylineOptions polylineOptions, StyleSection style, List<Point> points) {
        Feature feature;
        // Each branch appends to segmentPoints, keeping it aligned by index with animatedFeatures,
        // which addPolyline fills in the same call.
        switch (style) {
            case DOTTED:
                // We need to do interpolation before setting feature
                double distance = interpolationDistance(polylineOptions);
                List<Point> simplified = simplify(
                        points,
                        distance
                );
                // segmentPoints and the feature each get their own copy of the resampled points.
                segmentPoints.add(new ArrayList<>(simplified));
                feature = Feature.fromGeometry(MultiPoint.fromLngLats(new ArrayList<>(simplified)));
                Logger.e("Dotted after interpolation -> Number of points: " + simplified.size());
                break;
            case DOTTED_NO_INTERPOLATED:
                segmentPoints.add(points);
                feature = Feature.fromGeometry(MultiPoint.fromLngLats(new ArrayList<>(points)));
                break;
            default:
                segmentPoints.add(points);
                feature = Feature.fromGeometry(LineString.fromLngLats(new ArrayList<>(points)));
                break;
        }
        return feature;
    }

    @NotNull
    private Feature createEmptyFeature(@NonNull PolylineOptions polylineOptions, StyleSection style) {
        Feature dataFeature;
        // Starts with no coordinates; animateRoute and rebindLayers append points to this
        // geometry's coordinate list.
        switch (style) {
            case DOTTED:
            case DOTTED_NO_INTERPOLATED:
                dataFeature = Feature.fromGeometry(MultiPoint.fromLngLats(new ArrayList<Point>()));
                break;
            default:
                dataFeature = Feature.fromGeometry(LineString.fromLngLats(new ArrayList<Point>()));
                break;
        }
        return dataFeature;
    }

    /**
     * Transforms a given color to a greyscale equivalent
     *
     * @param color original color
     */
    public static int toGrayscale(@ColorInt int color) {
        // Each weighted channel is truncated on its own, so white (255, 255, 255) becomes grey 254
        // and pure red becomes 76. Alpha is dropped, and the result is opaque.
        final int metric = (int) (red(color) * 0.299) + (int) (green(color) * 0.587) + (int) (blue(color) * 0.114);
        return rgb(metric, metric, metric);
    }

    public boolean hasFeatureAt(LatLng position, @Px int elementSize) {
        // Requires an attached map; map is not checked for null here.
        PointF screenPoint = map.getProjection().toScreenLocation(new LatLng(position.getLatitude(), position.getLongitude()));
        // Use a rectangle instead of a point to not fall so tightly in precision dangers
        // on the other hand, don't make it so big as to be undisputed
        float left = screenPoint.x - Math.round(elementSize / 2f);
        float top = screenPoint.y - Math.round(elementSize / 2f);
        float right = screenPoint.x + Math.round(elementSize / 2f);
        float bottom = screenPoint.y + Math.round(elementSize / 2f);

        List<Feature> results = map.queryRenderedFeatures(
                new RectF(left, top, right, bottom),
                solidLayerId,
                dashedLayerId,
                dottedLayerId,
                dottedMapboxLayerId,
                backgroundLayerId
        );
        return !results.isEmpty();
    }

    private void addOrUpdateLayers(@NonNull Style style, @Nullable Layer layer, @Nullable Layer dashedLayer,
                                   @Nullable Layer dottedLayer, @Nullable Layer dottedMapboxLayer) {
        // Values can be stopped-controlled instead of direct filters (like color etc)
        Expression.Stop[] stops = this.colorStops.toArray(new Expression.Stop[this.colorStops.size()]);
        Expression.Stop[] widthStops = this.widthStops.toArray(new Expression.Stop[this.widthStops.size()]);
        Expression.Stop[] opacityStops = this.opacityStops.toArray(new Expression.Stop[this.opacityStops.size()]);
        Expression.Stop[] radiusStops = this.radiusStops.toArray(new Expression.Stop[this.radiusStops.size()]);

        // Take care of Layer Styles

        // primary layer
        Expression widthExpression = widthExpression(6, widthStops);

        PropertyValue<?> capMode;
        if (this.polyline.getLineCap() != null) {
            capMode = lineCap(this.polyline.getLineCap());
        } else {
            capMode = lineCap("round");
        }

        PropertyValue<Expression> colorMode;
        if (this.polyline.getLineGradient() != null) {
            colorMode = lineGradient(this.polyline.getLineGradient());
        } else {
            // Sections without a stop fall back to red. A polyline gradient replaces per-section
            // colours on the solid layer only.
            colorMode = lineColor(
                    Expression.match(Expression.get(COLOR_PROPERTY), color(Color.RED), stops));
        }

        if (layer == null) {
            // Define the layer itself
            layer = new LineLayer(solidLayerId, sourceId)
                    .withProperties(
                            capMode, // defines round end of line
                            lineJoin("round"), // rounded arches
                            lineOpacity(Expression.match(Expression.get(OPACITY_PROPERTY), literal(1.0f), opacityStops)),
                            lineWidth(widthExpression),
                            colorMode
                    )
                    .withFilter(eq(get(DISPLAYED_STYLE_PROPERTY), literal(StyleSection.SOLID.getStyleName())));
        } else {
            // Make sure it is created with the right parameters that may just have ben set by user
            ((LineLayer) layer).withProperties(
                    capMode, lineWidth(widthExpression),
                    lineOpacity(Expression.match(Expression.get(OPACITY_PROPERTY), literal(1.0f), opacityStops)),
                    colorMode
            ).withFilter(eq(get(DISPLAYED_STYLE_PROPERTY), literal(StyleSection.SOLID.getStyleName())));
        }

        // dashed layer
        widthExpression = widthExpression(4, widthStops);

        if (dashedLayer == null) {
            // Define the dashed layer
            dashedLayer = new LineLayer(dashedLayerId, sourceId)
                    .withProperties(
                            lineDasharray(polyline.getDashPattern()),
                            lineWidth(widthExpression),
                            lineOpacity(Expression.match(Expression.get(OPACITY_PROPERTY), literal(1.0f), opacityStops)),
                            lineColor(Expression.match(Expression.get(COLOR_PROPERTY), color(Color.RED), stops))
                    )
                    .withFilter(eq(get(DISPLAYED_STYLE_PROPERTY), literal(StyleSection.DASHED.getStyleName())));
        } else {
            // Make sure it is created with the right parameters that may just have ben set by user
            ((LineLayer) dashedLayer).withProperties(
                    lineOpacity(Expression.match(Expression.get(OPACITY_PROPERTY), literal(1.0f), opacityStops))
                    , lineWidth(widthExpression),
                    lineColor(Expression.match(Expression.get(COLOR_PROPERTY), color(Color.RED), stops))

            ).withFilter(eq(get(DISPLAYED_STYLE_PROPERTY), literal(StyleSection.DASHED.getStyleName())));
        }

        // mapbox dotted layer
        widthExpression = widthExpression(6, widthStops);

        if (dottedMapboxLayer == null) {
            // Define the dotted layer using mapbox approach (rounded dashes)
            dottedMapboxLayer = new LineLayer(dottedMapboxLayerId, sourceId)
                    .withProperties(
                            lineDasharray(polyline.getDotSpacingPattern()),
                            lineWidth(widthExpression),
                            lineCap("round"),
                            lineJoin("round"), // rounded arches
                            lineOpacity(Expression.match(Expression.get(OPACITY_PROPERTY), literal(1.0f), opacityStops)),
                            lineColor(Expression.match(Expression.get(COLOR_PROPERTY), color(Color.RED), stops))
                    )
                    .withFilter(eq(get(DISPLAYED_STYLE_PROPERTY), literal(StyleSection.DOTTED_MAPBOX.getStyleName())));
        } else {
            // Make sure it is created with the right parameters that may just have ben set by user
            ((LineLayer) dottedMapboxLayer).withProperties(
                    lineOpacity(Expression.match(Expression.get(OPACITY_PROPERTY), literal(1.0f), opacityStops)),
                    lineWidth(widthExpression),
                    lineColor(Expression.match(Expression.get(COLOR_PROPERTY), color(Color.RED), stops))
            ).withFilter(eq(get(DISPLAYED_STYLE_PROPERTY), literal(StyleSection.DOTTED_MAPBOX.getStyleName())));
        }

        // circle dotted layer
        StyleSection firstStyle = polyline.getStyle(polyline.getPolylineOptions().get(0));
        // The filter follows the style of the first section
        Expression filterValue = literal(StyleSection.DOTTED.getStyleName());
        if (firstStyle == StyleSection.DOTTED_NO_INTERPOLATED) {
            filterValue = literal(StyleSection.DOTTED_NO_INTERPOLATED.getStyleName());
        }

        // calculate expression to use based on lineWidth given
        Expression radiusExpression = radiusExpression(3, radiusStops);

        if (dottedLayer == null) {
            // Define the dotted layer using circular dots (not-rounded-dashes)
            dottedLayer = new CircleLayer(dottedLayerId, sourceId)
                    .withProperties(
                            circleOpacity(Expression.match(Expression.get(OPACITY_PROPERTY), literal(1.0f), opacityStops)),
                            circleRadius(radiusExpression),
                            circlePitchAlignment("map"), // align with map so it doesn't rotate with map
                            circleColor(Expression.match(Expression.get(COLOR_PROPERTY), color(Color.RED), stops))
                    )
                    .withFilter(eq(get(DISPLAYED_STYLE_PROPERTY), filterValue));
        } else {
            // Make sure it is created with the right parameters that may just have ben set by user
            ((CircleLayer) dottedLayer).withProperties(
                    circleOpacity(Expression.match(Expression.get(OPACITY_PROPERTY), literal(1.0f), opacityStops)),
                    circleRadius(radiusExpression),
                    circlePitchAlignment("map"), // align with map so it doesn't rotate with map
                    circleColor(Expression.match(Expression.get(COLOR_PROPERTY), color(Color.RED), stops))
            ).withFilter(eq(get(DISPLAYED_STYLE_PROPERTY), filterValue));
        }

        // Add all layers to style, above the anchor layer (below it in solid mode)
        if (style.getLayer(anchorLayerId) != null) {
            if (!isSolidMode()) {
                style.addLayerAbove(layer, anchorLayerId);
                style.addLayerAbove(dashedLayer, anchorLayerId);
                style.addLayerAbove(dottedLayer, anchorLayerId);
                style.addLayerAbove(dottedMapboxLayer, anchorLayerId);
            } else {
                style.addLayerBelow(dottedMapboxLayer, anchorLayerId);
                style.addLayerBelow(dottedLayer, anchorLayerId);
                style.addLayerBelow(dashedLayer, anchorLayerId);
                style.addLayerBelow(layer, anchorLayerId);
            }
        }
    }

    public void updateAndShow(@NonNull String anchorLayer, @NonNull String belowAnchorLayer) {
        // Set layer values
        this.anchorLayerId = anchorLayer;
        this.belowAnchorLayerId = belowAnchorLayer;

        // Full teardown and rebuild. Showing only happens when initStyle could build points, that
        // is, when the style was loaded.
        removePolylineLayers();
        // Most stores will already be re-initialized so we check that anything is valid before we show
        initStyle();
        if (!this.segmentPoints.isEmpty()) {
            showPolyline();
        }
    }

    /**
     * Simply proxy through both dimension values using appropriate stop values
     *
     * @param defaultValue default width when no stop applies
     * @param stops        array of stops to know all possible values
     * @return width expression (either simple literal or proxied defined stop by stop)
     */
    private Expression widthExpression(float defaultValue, Expression.Stop[] stops) {
        // A line width expression set on the polyline overrides all per-section widths.
        return polyline.getLineWidth() != null ? polyline.getLineWidth() :
                Expression.match(Expression.get(WIDTH_PROPERTY), literal(defaultValue), stops);
    }

    /**
     * Simply proxy through both dimension values using appropriate stop values
     *
     * @param defaultValue default radius when no stop applies
     * @param stops        array of stops to know all possible values
     * @return radius expression (either simple literal or proxy defined stop by stop)
     */
    private Expression radiusExpression(float defaultValue, Expression.Stop[] stops) {
        // When the polyline defines a line width expression, its radius expression is used in
        // place of the per-section radius stops.
        return polyline.getLineWidth() != null ? polyline.getRadiusWidth() :
                Expression.match(Expression.get(RADIUS_PROPERTY), literal(defaultValue), stops);
    }

    /**
     * Distance in meters between two dots of a dotted section, based on its width and the current map scale
     */
    private double interpolationDistance(PolylineOptions polylineOptions) {
        double latitude = polylineOptions.getPoints().get(0).getLatitude();
        double metersPerPixel = map.getProjection().getMetersPerPixelAtLatitude(latitude);
        // Spacing in meters is the pixel width times (dot spacing + 1) times meters per pixel at
        // the first point's latitude, e.g. width 8, spacing 1 and 2 m/px give 32 m. It depends on
        // the zoom at build time, which is why dotted polylines are rebuilt in updateIfChanged.
        return polylineOptions.getWidth() * (polyline.getDotSpacing() + 1.0F) * metersPerPixel;
    }

    /**
     * Resamples a path into points placed every {@code distanceTolerance} meters along it,
     * keeping the first and last points.
     *
     * @param points            list of {@link Point} describing the path
     * @param distanceTolerance distance in meters between two generated points
     * @return resampled list of points
     */
    public static List<Point> simplify(@NonNull List<Point> points, double distanceTolerance) {
        List<Point> toSimplify = new ArrayList<>();

        // Fewer than two points cannot be resampled: a single point is returned alone, and an
        // empty list stays empty.
        if (points.size() < 2) {
            if (points.size() == 1) {
                toSimplify.add(points.get(0));
            }
            return toSimplify;
        }

        toSimplify.add(points.get(0));
        // traveled holds the distance left until the next dot and carries over vertices, so
        // spacing is measured along the path. With a 10 m tolerance on a straight 25 m path, the
        // output is the start, dots at 10 and 20 m, then the end point.
        double traveled = distanceTolerance;
        Point previous = null;
        Point current = null;

        double remainingDistance = 0.0; // remaining distance on current "tick"
        double currentDistance = 0.0; // current distance traveled to current point (from previous point)
        double currentAngle = 0.0; // current angle we need to use to draw points

        for (int i = 0; i < points.size() - 1; ) {
            // A new pair of vertices is loaded only once the current pair is used up. A
            // zero-length pair leaves remainingDistance at 0 and is passed over on the next turn.
            if (remainingDistance == 0.0) {
                // Setup points
                previous = points.get(i);
                current = points.get(++i);

                // Get total distance for the tick / bearing
                remainingDistance = distance(previous, current, "meters");
                currentAngle = bearing(previous, current);
                currentDistance = 0.0;
            }

            // Calculate the new traveled distance
            double newTraveled = Math.min(remainingDistance, traveled);
            traveled -= newTraveled;
            remainingDistance -= newTraveled;
            currentDistance += newTraveled;

            if (traveled == 0.0) { // we traveled all our "distance" to next point so show it
                // The dot is placed from this pair's start vertex, along its bearing, at the
                // distance covered on this pair so far.
                Point nextDot = destination(previous, currentDistance, currentAngle, "metres");

                // Simply add what should be the next "dot" to our list
                toSimplify.add(nextDot);
                // Reset traveled distance
                traveled = distanceTolerance;
            }
        }

        toSimplify.add(points.get(points.size() - 1));
        return toSimplify;
    }

    public void dispose() {

    }
}
