/*
 * Wraps a MapboxMap behind the MapController interface. It owns managers for markers, polylines,
 * style polylines, polygons and GeoJSON, routes map clicks through a priority chain, and drives
 * camera moves, padding and style loading. The constructor loads the style URL held by mapStyle
 * and builds the user location manager only inside that load's callback; readiness then reaches
 * the CreationCallback through a main-thread post. attachToMapView registers the view and map
 * listeners, and detachFromMapView removes them. Render events, a 6 s timeout and style loads all
 * end in setFullyRendered, which notifies listeners, completes a waiting style callback and stores
 * any new style version timestamp.
 */
package com.calvevel.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.map.model.ActiveBackgroundPOI;
import com.calvevel.map.model.BackgroundPOI;
import com.calvevel.map.model.MapCameraSavedInstance;
import com.calvevel.map.model.MapControllerSavedInstance;
import com.calvevel.map.model.MapGestureSavedInstance;
import com.calvevel.map.model.MapSettingsSavedInstance;
import com.calvevel.map.model.TypeBackgroundPOI;
import com.calvevel.map.model.UserLocationSavedInstance;
import com.calvevel.utils.Logger;
import com.calvevel.utils.PermissionHelper;
import com.calvevel.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements the MapView lifecycle listener interfaces itself, so one instance can be registered
 * on a MapView by addMapViewListeners. It also supplies the overlay padding to MapPosition
 * builders through PaddingGetter.
 */
@SuppressWarnings("SameParameterValue")
public class MapControllerImpl implements MapController,
        MapView.OnDidFinishLoadingStyleListener,
        MapView.OnDidFinishRenderingFrameListener,
        MapView.OnDidFailLoadingMapListener,
        MapView.OnWillStartRenderingMapListener,
        MapView.OnDidFinishRenderingMapListener,
        MapView.OnWillStartLoadingMapListener,
        MapView.OnCameraDidChangeListener,
        MapPosition.PaddingGetter {

    /**
     * Delay in ms before onRenderTimeout reports a failed render. It is restarted by every render
     * start or incomplete frame until the map counts as fully rendered.
     */
    public static final long RENDER_TIMEOUT_MS = 6_000;
    /**
     * Duration in ms that moveTo uses when the target zoom is at or below the max zoom of the
     * simplified tiles layer.
     */
    public static final int SHORT_ANIMATION_DURATION = 50;
    /**
     * Base camera animation duration in ms, used by moveCameraWithCallback, tilt and
     * computeCameraDuration.
     */
    public static final int DEFAULT_ANIMATION_DURATION = 600;
    /**
     * Extra ms per whole zoom level of difference in computeCameraDuration. For example, going
     * from zoom 10 to 13.5 truncates the difference 3.5 to 3, giving 600 + 3 * 300 = 1500 ms.
     */
    public static final int ZOOM_DURATION_STEP = 300;
    /**
     * Upper bound applied by computeCameraDuration. A raw duration of 3600 ms is reduced to 3000.
     */
    public static final int MAX_ANIMATION_DURATION = 3_000;

    /**
     * Static and so shared by every instance. When true, the getters and camera helpers log each
     * call.
     */
    public static boolean debugLogs = false;

    @NonNull
    private final Context context;
    /**
     * Every camera, style, listener and projection call in this class goes through this map.
     */
    @Keep
    @NonNull
    private final MapboxMap mInternalMapController;
    @NonNull
    private final MapMetaDataOverlay metaDataOverlay;
    /**
     * Id prefix that initializeUserLocation looks for to find the simplified tiles layer whose max
     * zoom becomes styleMaxZoom.
     */
    private final String layerIdPrefix = "simple-tiles_";

    /**
     * Stays null until the constructor's style callback runs initializeUserLocation. Several
     * methods below dereference it without a check, so they should only be called after the
     * CreationCallback has fired.
     */
    @Nullable
    private CalvevelUserLocationManager userLocationManager;

    @NonNull
    private final CalvevelMarkerManager markerManager;
    @NonNull
    private final PolylineLayer polylineManager;
    @NonNull
    private final PolylineStyleLayerManager stylePolylineManager;
    @NonNull
    private final CalvevelPolygonManager polygonManager;
    @NonNull
    private final GeoJsonLayerManager geoJsonManager;
    @NonNull
    private final MapStyle mapStyle;
    @Nullable
    private OnMapClickListener mapClickListener;
    @Nullable
    private OnPolylineTouchedListener polylineTouchedListener;
    @Nullable
    private OnMapCenterChangedListener mapCenterChangedListener;
    @Nullable
    private OnMapCameraIdleListener mapCameraIdleListener;
    /**
     * One-shot listener. It is cleared after it fires from notifyMapFullyRendered or
     * setFullyRendered.
     */
    @Nullable
    private OnMapFullyRenderedListener fullyRenderedCallback;
    /**
     * When set, it takes precedence over fullyRenderedCallback in setFullyRendered and is told
     * about both success and failure.
     */
    @Nullable
    private MapRenderingListener renderingListener;

    /**
     * The first listener added installs the location click filter on userLocationManager. Removing
     * the last one, or clearing the list, uninstalls it.
     */
    @NonNull
    private final List<OnUserLocationViewClickListener> userLocationViewClickListeners = new ArrayList<>();

    /**
     * Set by loadStyle only when a different style URL is requested. It is consumed once, by
     * onStyleLoadedCallback or by setFullyRendered, whichever runs first.
     */
    @Nullable
    private StyleLoadingCallback styleLoadingCallback;

    /**
     * Adapter that wraps the client's long-click listener. It is kept so that the same instance
     * can be removed from the map later.
     */
    @Nullable
    private MapboxMap.OnMapLongClickListener mapLongClickListener;

    /**
     * Set once by destroy. Most public entry points return early or return null after that.
     */
    private boolean destroyed;
    /**
     * Set by setReady. applyPadding throws while it is false, and isReady also requires that the
     * controller is not destroyed.
     */
    private boolean ready = false;
    /**
     * Set when a style reload is asked for while a style is still loading. handleStyleLoaded
     * consumes it by posting reloadStyleNow.
     */
    private boolean reloadStyleRequested;
    private boolean styleRequestInProgress;
    private boolean mapFullyRendered = false;
    private String pendingStyleTimestamp;
    @SuppressWarnings("FieldCanBeLocal")
    private CancelableCallback pendingCallback;

    private double cachedZoom = -1f;
    /**
     * Extra insets in left, top, right, bottom order. They are added to the overlay padding in
     * applyPadding and by the default zoom fitting in displayWholeStylePolyLines.
     */
    private int[] paddingInsets = new int[] {0, 0, 0, 0};
    private boolean animating = false;
    /**
     * Last reason reported by onCameraMoveStarted. It is passed to the center-changed listener.
     */
    private int cameraChangeReason;
    /**
     * True between prepareCameraMove and clearCameraUpdating. While it is set,
     * defaultCameraCallback keeps cameraBuilder instead of dropping it.
     */
    private boolean cameraUpdating;
    /**
     * Builder shared by all camera moves. prepareCameraMove creates it when it is null and
     * otherwise reuses it after cancelling transitions, so values set by an earlier move (padding,
     * bearing) carry into later ones. defaultCameraCallback sets it back to null once a move
     * finishes.
     */
    private CameraPosition.Builder cameraBuilder;
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that builds this object. Construction therefore has to happen on a looper thread.
     */
    private Handler mainHandler = new Handler();
    private Runnable markerUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (!destroyed) {
                CopyrightCollector copyright = CopyrightUtils.getCopyrights(mInternalMapController);
                metaDataOverlay.onScaleChanged(copyright);
            }
        }
    };
    /**
     * Posted on every camera change and on idle. It first completes pendingCallback, then reports
     * the current center, zoom and last move reason.
     */
    private Runnable cameraChangeRunnable = new Runnable() {

        @Override
        public void run() {
            if (pendingCallback != null) {
                pendingCallback.onFinish();
                pendingCallback = null;
            }
            if (mapCenterChangedListener != null) {
                CameraPosition position = mInternalMapController.getCameraPosition();
                MapControllerImpl.this.mapCenterChangedListener.onMapChanged(LatLngUtils.toLatLng(position.target), position.zoom, cameraChangeReason);
            }
        }
    };
    /**
     * Kept as a single instance so that removeCallbacks can cancel the exact task posted by
     * restartRenderTimeout.
     */
    private final Runnable renderTimeoutTask = this::onRenderTimeout;
    /**
     * Click priority chain: the user location puck first, then markers, then the map click
     * listener, then a touched style polyline, then onPostMapClick if nothing consumed the click.
     */
    private final MapboxMap.OnMapClickListener internalMapClickListener = new MapboxMap.OnMapClickListener() {
        @Override
        public boolean onMapClick(@NonNull LatLng point) {
            // A click on the user location ends the chain at once, so markers and listeners never
            // see it.
            boolean consumed = userLocationManager != null && userLocationManager.handleMapClick(point);
            if (consumed) {
                return true;
            }
            consumed = markerManager.handleMapClick(point);

            // With no client listeners there is nothing else to notify, so the rendered-feature
            // POI query is skipped.
            if (mapClickListener == null && polylineTouchedListener == null) {
                return consumed;
            }
            // The POI under the point is queried once and handed to both onMapClick and
            // onPostMapClick. It is null when no rendered feature maps to a POI.
            BackgroundPOI targetPOI = queryBackgroundPOIAt(point);
            if (!consumed && mapClickListener != null) { // OnMapClickListener have a priority in event handle
                consumed = mapClickListener.onMapClick(LatLngUtils.toLatLng(point), targetPOI);
            }
            // Polyline hit testing runs only when neither markers nor the map click listener
            // consumed the click. isTouched is passed as false.
            if (!consumed && polylineTouchedListener != null) {
                Object polylineData = fetchPolylineBelowThePoint(new com.calvevel.common.model.LatLng(point.getLatitude(), point.getLongitude()), false);
                if (polylineData != null) {
                    consumed = polylineTouchedListener.onPolylineTouched(polylineData);
                }
            }
            // onPostMapClick is called only when every earlier step declined the click.
            if (!consumed && mapClickListener != null) {
                mapClickListener.onPostMapClick(LatLngUtils.toLatLng(point), targetPOI);
            }

            return consumed;
        }
    };
    /**
     * Returns true, which marks the click as handled, when the marker is not managed here.
     * Otherwise the managed marker decides.
     */
    private final MapboxMap.OnInfoWindowClickListener infoWindowClickListener = new MapboxMap.OnInfoWindowClickListener() {
        @Override
        public boolean onInfoWindowClick(@NonNull Marker marker) {
            final CalvevelMarker touchedMarker = markerManager.findByMarker(marker);
            return touchedMarker == null || touchedMarker.handleInfoWindowClick();
        }
    };
    /**
     * Returning null for unknown markers lets the map fall back to its own info window handling.
     */
    private final MapboxMap.InfoWindowAdapter infoWindowAdapter = new MapboxMap.InfoWindowAdapter() {
        @Nullable
        @Override
        public View getInfoWindow(@NonNull final Marker marker) {
            final CalvevelMarker calvevelMarker = markerManager.findByMarker(marker);
            return calvevelMarker != null ? calvevelMarker.createInfoWindowView() : null;
        }
    };
    /**
     * Default completion for camera moves. Cancel does nothing; finish drops cameraBuilder unless
     * a new move is being built at that moment, so the next move starts from a fresh builder.
     */
    private MapboxMap.CancelableCallback defaultCameraCallback = new MapboxMap.CancelableCallback() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onFinish() {
            if (!cameraUpdating) {
                cameraBuilder = null;
            }
        }
    };

    /**
     * Removing before posting keeps at most one timeout queued, so the 6 s window always restarts
     * from the latest render event.
     */
    private void restartRenderTimeout() {
        // Report a rendering failure if the map is not fully rendered in time
        mainHandler.removeCallbacks(renderTimeoutTask);
        mainHandler.postDelayed(renderTimeoutTask, RENDER_TIMEOUT_MS);
    }

    /**
     * Every branch stores the reason as received; the switch only names the known constants.
     */
    private final MapboxMap.OnCameraMoveStartedListener cameraMoveStartedListener = new MapboxMap.OnCameraMoveStartedListener() {
        @Override
        public void onCameraMoveStarted(int reason) {
            // Drops a center-changed report that is still queued, so a new gesture or animation
            // does not trigger a report meant for the previous move.
            mainHandler.removeCallbacks(cameraChangeRunnable);
            switch (reason) {
                case REASON_API_ANIMATION:
                    cameraChangeReason = REASON_API_ANIMATION;
                    break;
                case REASON_DEVELOPER_ANIMATION:
                    cameraChangeReason = REASON_DEVELOPER_ANIMATION;
                    break;
                case REASON_API_GESTURE:
                    cameraChangeReason = REASON_API_GESTURE;
                    break;
                default:
                    cameraChangeReason = reason;
                    break;
            }
        }
    };

    /**
     * Bound through a field so that the same listener instance can be removed and re-added by
     * attach and detach.
     */
    private final MapboxMap.OnCameraIdleListener cameraIdleListener = this::dispatchCameraIdle;

    /**
     * Max zoom of the simplified tiles layer, or null when the style has no such layer. moveTo
     * uses it to pick a short animation.
     */
    @Nullable
    private Float styleMaxZoom = null;

    /**
     * Called on the main thread once the user location manager reports it is set up.
     */
    public interface CreationCallback {
        void onMapControllerReady();
    }

    /**
     * Builds the feature managers on the given map and then requests the style asynchronously.
     * Everything that needs the loaded Style, including userLocationManager, is created in the
     * callback, so most of the controller is not usable when this returns.
     */
    public MapControllerImpl(@NonNull Context context,
                               final MapView mapView,
                               @NonNull final MapboxMap internalMaps,
                               @NonNull MapMetaDataOverlay metaDataOverlay,
                               @NonNull MapStyle mapStyle,
                               int firstMapMarkerZIndex,
                               int userRenderMode,
                               @NonNull final CreationCallback callback) {
        this.context = context;
        this.mInternalMapController = internalMaps;
        this.metaDataOverlay = metaDataOverlay;
        this.mapStyle = mapStyle;
        // firstMapMarkerZIndex is handed to the marker manager as the starting z-index for
        // markers.
        this.markerManager = new CalvevelMarkerManager(internalMaps, firstMapMarkerZIndex);
        this.polylineManager = new PolylineLayer(internalMaps);
        this.stylePolylineManager = new PolylineStyleLayerManager(internalMaps);
        this.polygonManager = new CalvevelPolygonManager(internalMaps);
        this.geoJsonManager = new GeoJsonLayerManager(internalMaps);
        this.destroyed = false;

        // The style callback receives the loaded Style and continues in initializeUserLocation
        // with the same view, map and callback.
        internalMaps.setStyle(
                new Style.Builder().fromUrl(mapStyle.getName()),
                style -> initializeUserLocation(mapView, internalMaps, userRenderMode, callback, style));

    }

    /**
     * Writes the pending version only once, then clears it, so repeated render or style events do
     * not store it again.
     */
    private void persistPendingTimestamp() {
        if (pendingStyleTimestamp != null) {
            PreferencesHelper.getInstance(context).setTimestampMapStyle(pendingStyleTimestamp);
            pendingStyleTimestamp = null;
        }
    }

    private void reloadStyleNow() {
        if (destroyed)
            return;
        markStyleUnloaded();
        // Cleared before setStyle, which ends the version request that scheduled this reload.
        styleRequestInProgress = false;
        Logger.d("Force reload style");
        mInternalMapController.setStyle(
                new Style.Builder().fromUrl(mapStyle.getName()),
                this::onStyleReloaded
        );
    }

    /**
     * Cache the new request until the style is correctly load
     */
    private void reloadStyleWhenReady() {
        // If the current style is still loading, the reload is deferred to handleStyleLoaded
        // through reloadStyleRequested.
        Logger.d("Will reload style, already loaded ? " + mapStyle.loaded);
        if (mapStyle.loaded) {
            reloadStyleNow();
        } else {
            reloadStyleRequested = true;
        }
    }

    @Override
    public void addGeoJson(final GeoJsonHolder.Builder builder, final GeoJsonAddedListener listener) {
        // The Android context is passed so that the GeoJSON manager can resolve resources for the
        // holder.
        geoJsonManager.addGeoJson(context, builder, listener);
    }

    @NonNull
    @Override
    public CalvevelMarker addMarker(com.calvevel.common.model.LatLng latLng) {
        // Creates a marker with a null tag.
        return addMarker(latLng, null);
    }

    @NonNull
    @Override
    public CalvevelMarker addMarker(com.calvevel.common.model.LatLng latLng, @Nullable final Object data) {
        return addMarker(CalvevelMarker.newBuilder(latLng).tag(data));
    }

    @NonNull
    @Override
    public CalvevelMarker addMarker(@NonNull final CalvevelMarker.Builder builder) {
        // The marker manager builds the marker on the map and keeps track of it, so findById,
        // findByTag and clearMarkers can reach it later.
        return markerManager.createMarker(context, mInternalMapController, builder);
    }

    @Override
    public void addOnUserLocationViewClickListener(@NonNull final OnUserLocationViewClickListener listener) {
        // Guards null despite the annotation, so callers passing null get a no-op.
        if (listener == null) {
            return;
        }
        // The filter is installed only when the list goes from empty to non-empty. This requires
        // userLocationManager to exist already.
        if (userLocationViewClickListeners.isEmpty()) {
            this.userLocationManager.setLocationFilter(this::onUserLocationClicked);
        }
        // A listener that is already registered is not added a second time, so it is called once
        // per click.
        if (!userLocationViewClickListeners.contains(listener)) {
            userLocationViewClickListeners.add(listener);
        }
    }

    @Override
    public void addPolygon(@NonNull final CalvevelPolygon polygon) {
        if (polygon == null) {
            return;
        }
        polygonManager.addPolygon(polygon);
    }

    @Override
    public void addPolyline(@NonNull final CalvevelPolyline polyline) {
        if (polyline == null) {
            return;
        }
        // The white-stroke flag is read from the polyline itself.
        polylineManager.addPolyline(polyline, polyline.isUsingWhiteStroke());
    }

    @Override
    public void addStylePolyline(@NonNull final CalvevelPolyline polyline, boolean isSelected) {
        // A style polyline added this way carries no data and is not a track.
        addStylePolyline(polyline, null, false, isSelected);
    }

    @Override
    public void addStylePolyline(@NonNull final CalvevelPolyline polyline, @Nullable final Object data, boolean isTrack, boolean isSelected) {
        // After destroy the style polyline manager has been destroyed, so additions are ignored.
        if (destroyed) {
            return;
        }
        stylePolylineManager.addPolyline(polyline, data, isTrack, isSelected);
    }

    @NonNull
    @Override
    public CalvevelMarker addViewMarker(com.calvevel.common.model.LatLng latLng) {
        // The view-marker overloads take the same path as addMarker and produce an ordinary
        // CalvevelMarker.
        return addMarker(latLng, null);
    }

    @NonNull
    @Override
    public CalvevelMarker addViewMarker(com.calvevel.common.model.LatLng latLng, @Nullable final Object data) {
        return addMarker(CalvevelMarker.newBuilder(latLng).tag(data));
    }

    @Override
    public void animateTo(MapPosition.Builder position) {
        animateTo(position, null);
    }

    @Override
    public void animateTo(MapPosition.Builder position, @Nullable final CancelableCallback callback) {
        // With forced = true, a callback-carrying request that is already at its target finishes
        // at once without touching the camera.
        if (!prepareCameraTransition(position, true, callback)) {
            return;
        }

        final int duration = position.getDuration();
        // A zero or negative duration moves the camera instantly instead of animating it.
        if (duration <= 0) {
            Logger.d("Move Camera");
            mInternalMapController.moveCamera(
                    position.build(MapControllerImpl.this),
                    wrapCameraCallback(callback)
            );
        } else {
            Logger.d("Animate Camera");
            mInternalMapController.animateCamera(
                    position.build(MapControllerImpl.this),
                    duration,
                    wrapCameraCallback(callback)
            );
        }
        // The overlay padding is updated right after the camera call is issued, using the
        // builder's values where they are set.
        applyPaddingFromBuilder(position);
    }

    @Override
    public void center(com.calvevel.common.model.LatLng latLng) {
        center(latLng, false, null);
    }

    @Override
    public void center(com.calvevel.common.model.LatLng latLng, double zoom) {
        center(latLng, zoom, false);
    }

    @Override
    public boolean centerMyLocation() {
        // Uses the last valid location only. Returns false and does nothing when there is none.
        com.calvevel.common.model.LatLng myLatLng = getMyLatLng();
        boolean isTgtAvailable = myLatLng != null;
        if (isTgtAvailable) {
            double zoom = getZoom();
            // Zooms in only from far out. For example, zoom 10 becomes 14, while zoom 15 stays 15.
            double targetZoom = zoom <= 12 ? 14 : zoom;
            center(myLatLng, targetZoom, true);
        }
        return isTgtAvailable;
    }

    @Override
    public boolean centerMyLocation(final double timeSpan, final CancelableCallback callback) {
        return centerMyLocation(timeSpan, true, callback);
    }

    @Override
    public boolean centerMyLocation(final double timeSpan, boolean animate, final CancelableCallback callback) {
        // The timeSpan argument is what centerInternal receives as the target zoom.
        com.calvevel.common.model.LatLng myPosition = getMyLatLng();
        boolean isPositionValid = myPosition != null;
        if (isPositionValid) {
            // forceFollow = true keeps tracking mode on during this move, unlike other camera
            // paths.
            centerInternal(myPosition, timeSpan, animate, true, callback);
        } else if (callback != null) {
            // Without a location the callback is cancelled, so the caller always gets one outcome.
            callback.onCancel();
        }
        return isPositionValid;
    }

    @Override
    public void centerOnPolyline(boolean animate, int zoomMargin, @Nullable CancelableCallback callback) {
        // zoomMargin is passed straight through as the target zoom of center. Empty bounds are not
        // checked here.
        GeoBounds geoBounds = stylePolylineManager.getBounds();
        com.calvevel.common.model.LatLng center = geoBounds.getCenter();
        center(center, zoomMargin, animate, callback);
    }

    /**
     * Clears every manager and then the map's own annotations, so no overlay drawn through this
     * controller remains.
     */
    @Override
    public void clear() {
        if (destroyed) {
            return;
        }
        Logger.d("Clearing Controller");
        polygonManager.clearPolygons();
        polylineManager.clearPolylines();
        geoJsonManager.clearHolders();
        markerManager.clearMarkers();
        stylePolylineManager.clear();
        Logger.d("Remove Annotations");
        mInternalMapController.removeAnnotations();
    }

    @Override
    public void clearAllPOIBackground() {
        // Re-applies the current style configuration to the map, which replaces any POI selection
        // made by toggleBackgroundPOI.
        mapStyle.applyToMap(mInternalMapController);
    }

    @Override
    public void clearGeoJson() {
        if (!destroyed) {
            geoJsonManager.removeAll();
        }
    }

    @Override
    public void clearMarkers() {
        if (!destroyed) {
            markerManager.clearMarkers();
        }
    }

    @Override
    public void clearOnUserLocationViewClickListeners() {
        // The list is emptied first, then the filter is removed when a location manager exists.
        userLocationViewClickListeners.clear();
        if (userLocationManager != null) {
            userLocationManager.setLocationFilter(null);
        }
    }

    @Override
    public void clearPolygons() {
        if (!destroyed) {
            polygonManager.removeAll();
        }
    }

    @Override
    public void clearPolylines() {
        if (!destroyed) {
            polylineManager.removeAllPolylines();
        }
    }

    @Override
    public void clearStylePolyline() {
        if (!destroyed) {
            stylePolylineManager.clear();
        }
    }

    @Override
    public void deselectMarker(@NonNull CalvevelMarker marker) {
        markerManager.deselectMarker(marker);
    }

    @Override
    public void disableBearing() {
        userLocationManager.disableBearingMode();
        onLocationModeChanged();
    }

    @Override
    public void disableBikePathStyle() {
        disableBikePathStyle(null);
    }

    @Override
    public void disableBikePathStyle(@Nullable StyleLoadingCallback callback) {
        // loadStyle either requests a new URL, if the change alters it, or re-applies the options
        // to the current style.
        mapStyle.disableBikePath();
        loadStyle(callback);
    }

    @Override
    public void disableLocationMarkerBearing() {
        userLocationManager.useCompassRenderMode();
    }

    @Override
    public void disableTracking() {
        userLocationManager.disableTrackingMode();
        onLocationModeChanged();
    }

    @Override
    public void disableTrafficStyle() {
        disableTrafficStyle(null);
    }

    @Override
    public void disableTrafficStyle(@Nullable StyleLoadingCallback callback) {
        mapStyle.disableTraffic();
        loadStyle(callback);
    }

    @Override
    public void disableTransportStyle() {
        disableTransportStyle(null);
    }

    @Override
    public void disableTransportStyle(@Nullable StyleLoadingCallback callback) {
        mapStyle.disableTransport();
        loadStyle(callback);
    }

    @Override
    public boolean dispatchClickEvent(float rawX, float rawY, float x, float y) {
        return dispatchMapClick(screenToLatLng(x, y));
    }

    @Override
    public void displayCalvevelLogo() {
        metaDataOverlay.displayCalvevelLogo();
    }

    @Override
    public void displayStylePolyLines(boolean animate) {
        displayStylePolyLines(animate, animate);
    }

    @Override
    public void displayStylePolyLines(boolean forceMove, boolean useAnimation) {
        // forceMove is passed as the helper's animated argument and useAnimation as its useEase
        // argument, at the current zoom.
        displayStylePolylines(forceMove, useAnimation, getZoom(), null);
    }

    @Override
    public void displayWholeGeoJsons() {
        // The default padding resource is resolved to pixels for the current density.
        int resourceId = R.dimen.calvevel__bounding_box_default_padding;
        displayWholeGeoJsons(context.getResources().getDimensionPixelSize(resourceId), false, null);
    }

    @Override
    public void displayWholeGeoJsons(int padding, boolean animated, CancelableCallback callback) {
        // Nothing happens for empty bounds. Otherwise the zoom comes from getZoomFromBoundingBox's
        // default padding, and the camera centers on the bounds.
        GeoBounds bounds = geoJsonManager.getBounds();
        if (!bounds.isEmpty()) {
            double zoom = getZoomFromBoundingBox(bounds);
            center(bounds.getCenter(), zoom, animated, callback);
        }
    }

    @Override
    public void displayWholePolyLines() {
        displayWholePolyLines(false, null);
    }

    @Override
    public void displayWholePolyLines(boolean animated, CancelableCallback callback) {
        displayWholePolyLines(
                context.getResources().getDimensionPixelSize(R.dimen.calvevel__bounding_box_default_padding),
                animated,
                callback
        );
    }

    @Override
    public void displayWholePolyLines(int padding) {
        displayWholePolyLines(padding, false);
    }

    @Override
    public void displayWholePolyLines(int padding, boolean animated) {
        displayWholePolyLines(padding, animated, null);
    }

    @Override
    public void displayWholePolyLines(int padding, boolean animated, CancelableCallback callback) {
        // Uses the bounds of the plain polylines, not the style polylines.
        final GeoBounds bounds = polylineManager.getBounds();
        if (!bounds.isEmpty()) {
            final double zoom = getZoomFromBoundingBox(bounds);
            // Passes bearing 0 and tilt 0, so fitting the polylines also undoes any rotation or
            // tilt.
            moveTo(bounds.getCenter(), zoom, 0, 0, animated, callback);
        }
    }

    @Override
    public void displayWholePolygons() {
        displayWholePolygons(context.getResources().getDimensionPixelSize(R.dimen.calvevel__bounding_box_default_padding));
    }

    @Override
    public void displayWholePolygons(int padding) {
        // Polygons are fitted with setBoundingBox, so its rules apply: it does not animate and it
        // skips the move when the view already matches.
        GeoBounds bounds = polygonManager.computeBounds();
        if (!bounds.isEmpty()) {
            setBoundingBox(bounds, padding, false);
        }
    }

    @Override
    public void displayWholeStylePolyLines(boolean animated, boolean displayActivePOI, @Nullable CancelableCallback callback) {
        displayWholeStylePolyLines(animated, displayActivePOI, displayActivePOI, callback);
    }

    @Override
    public void displayWholeStylePolyLines(boolean animated, boolean useEase, boolean displayActivePOI, @Nullable final CancelableCallback callback) {
        if (destroyed) {
            return;
        }
        // Fitting adds the saved paddingInsets to the overlay padding.
        GeoBounds bounds = stylePolylineManager.getBounds();
        if (!bounds.isEmpty()) {
            final double zoom = getZoomFromBoundingBox(bounds, paddingInsets);
            // If the camera already shows exactly these bounds, no move is made. In that branch
            // the polylines are displayed only when a callback was given.
            if (getBoundingBox().equals(bounds)) {
                if (callback != null) {
                    // The manager receives zoom + 2, then useEase and displayActivePOI, the same
                    // argument order that displayStylePolylines produces.
                    stylePolylineManager.displayPolylines(zoom + 2d, useEase, displayActivePOI, callback);
                }
                animating = false;
            } else if (!animating) {
                animating = true;
                moveTo(bounds.getCenter(), zoom, 0, 0, animated, new CancelableCallback() {
                    @Override
                    public void onCancel() {
                        animating = false;
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        animating = false;
                        displayStylePolylines(useEase, displayActivePOI, zoom, callback);
                    }
                });
            } else {
                // A fitting animation is already running, so the polylines are displayed straight
                // away without another camera move.
                displayStylePolylines(useEase, displayActivePOI, zoom, callback);
            }
        } else if (callback != null) {
            // Empty bounds cancel the callback. Without a callback the call does nothing.
            animating = false;
            callback.onCancel();
        }
    }

    /**
     * The animated and useEase arguments become the manager's second and third arguments. The zoom
     * is raised by 2 before it is passed on.
     */
    private void displayStylePolylines(boolean animated, boolean useEase, double zoom, @Nullable final CancelableCallback callback) {
        if (destroyed) {
            return;
        }
        stylePolylineManager.displayPolylines(zoom + 2d, animated, useEase, callback);
    }

    /**
     * Must be called before any padding call, because applyPadding throws while ready is false.
     */
    public void setReady() {
        ready = true;
    }

    public void destroy() {
        Logger.d("Destroying");
        cancelPendingCallbacks();
        destroyed = true;
        animating = false;
        stylePolylineManager.destroy();
        markerManager.destroy();
        if (userLocationManager != null) {
            userLocationManager.destroy();
        }
    }

    @Override
    public void easeTo(MapPosition.Builder position) {
        easeTo(position, null);
    }

    @Override
    public void easeTo(MapPosition.Builder position, @Nullable final CancelableCallback callback) {
        if (!prepareCameraTransition(position, true, callback)) {
            return;
        }

        // Same rules as animateTo, but the camera eases instead of flying.
        final int duration = position.getDuration();
        if (duration <= 0) {
            Logger.d("Move Camera");
            mInternalMapController.moveCamera(
                    position.build(MapControllerImpl.this),
                    wrapCameraCallback(callback)
            );
        } else {
            Logger.d("Ease Camera");
            // Passes true for the boolean that easeCameraInternal passes as false.
            mInternalMapController.easeCamera(
                    position.build(MapControllerImpl.this),
                    duration,
                    true,
                    wrapCameraCallback(callback)
            );
        }
        applyPaddingFromBuilder(position);
    }

    @SuppressLint("MissingPermission")
    @RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
    @Override
    public void enableBearing() {
        // Always goes through enableBearing(true), so this overload asks for GPS-based bearing.
        enableBearing(true);
        onLocationModeChanged();
    }

    @SuppressLint("MissingPermission")
    @RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
    @Override
    public void enableBearing(boolean bearingWithGPS) {
        // The location manager receives the inverse of bearingWithGPS: true (GPS bearing) becomes
        // toggleTracking(false).
        userLocationManager.toggleTracking(!bearingWithGPS);
        onLocationModeChanged();
    }

    @Override
    public void enableBikePathStyle() {
        enableBikePathStyle(null);
    }

    @Override
    public void enableBikePathStyle(StyleLoadingCallback callback) {
        mapStyle.setBikePathMode();
        loadStyle(callback);
    }

    @Override
    public void enableLocationMarkerBearing() {
        userLocationManager.useNormalRenderMode();
    }

    @Override
    public void enableLocationMarkerBearing(final boolean withGPS) {
        userLocationManager.setRenderModeFromFlag(withGPS);
    }

    @RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
    @Override
    public void enableTracking() {
        startTracking();
    }

    @Override
    public void enableTrafficStyle() {
        enableTrafficStyle(null);
    }

    @Override
    public void enableTrafficStyle(@Nullable StyleLoadingCallback callback) {
        mapStyle.setTrafficMode();
        loadStyle(callback);
    }

    @Override
    public void enableTransportStyle() {
        enableTransportStyle(null);
    }

    @Override
    public void enableTransportStyle(@Nullable StyleLoadingCallback callback) {
        mapStyle.setTransportMode();
        loadStyle(callback);
    }

    public void onStart() {
        if (userLocationManager != null) {
            // The location manager exists only after creation, so calls made earlier are ignored.
            userLocationManager.start();
        }
    }

    public void onStop() {
        if (userLocationManager != null) {
            userLocationManager.stop();
        }
    }

    public void notifyMapFullyRendered() {
        // Fires at most once per registration, because the listener is cleared right after the
        // call.
        if (fullyRenderedCallback != null) {
            fullyRenderedCallback.onMapFullyRendered(this);
            fullyRenderedCallback = null;
        }
    }

    /**
     * Builds a single-entry list with the DEFAULT type enabled and applies it through
     * toggleBackgroundPOI.
     */
    public void enableDefaultBackgroundPOI() {
        List<ActiveBackgroundPOI> listPOI = new ArrayList<>();
        listPOI.add(new ActiveBackgroundPOI(TypeBackgroundPOI.DEFAULT, true));
        toggleBackgroundPOI(listPOI);
    }

    @Override
    @Nullable
    public Object fetchPolylineBelowThePoint(final com.calvevel.common.model.LatLng coordinates, boolean isTouched) {
        return stylePolylineManager.fetchPolylineOnTheArea(
                new LatLng(coordinates.getLatitude(), coordinates.getLongitude()),
                isTouched
        );
    }

    @Override
    @Nullable
    public CalvevelMarker findMarkerById(long id) {
        return markerManager.findById(id);
    }

    @Override
    @Nullable
    public CalvevelMarker findMarkerByTag(Object tag) {
        return markerManager.findByTag(tag);
    }

    @Override
    @Deprecated
    public void forceUpdateMarkers() {
        Logger.d("Force update markers");
        // Re-issues the current camera position as an instant move. Through moveCameraInternal
        // this also turns tracking off.
        CameraPosition position = mInternalMapController.getCameraPosition();
        moveCameraWithDuration(CameraUpdateFactory.newCameraPosition(position), false, 0, null);
    }

    @NonNull
    @Override
    public ArrayList<GeoJsonHolder> getAllGeoJsonHolders() {
        // Hands out the holder list produced by the manager's copyHolders call.
        return geoJsonManager.copyHolders();
    }

    @NonNull
    @Override
    public List<CalvevelMarker> getAllMarkers() {
        return markerManager.getMarkers();
    }

    @Override
    public double getBearing() {
        if (debugLogs) {
            Logger.d("Get Bearing");
        }
        return mInternalMapController.getCameraPosition().bearing;
    }

    @Override
    @Nullable
    public GeoBounds getBoundingBox() {
        if (destroyed) {
            return null;
        }
        if (debugLogs) {
            Logger.d("Get BoundingBox");
        }
        // getVisibleBoundingBox performs the same lookup but passes true to getVisibleRegion.
        LatLngBounds bounds = mInternalMapController.getProjection().getVisibleRegion(false).latLngBounds;

        return LatLngUtils.toGeoBounds(bounds);
    }

    @Override
    @Nullable
    public GeoBounds getBoundingBox(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        if (destroyed) {
            return null;
        }
        if (debugLogs) {
            Logger.d("Get BoundingBox with insets");
        }
        // The corners of the view less the insets.
        Projection projection = mInternalMapController.getProjection();
        // Corners are the overlay size minus the given padding, so the result covers only the
        // inner rectangle of the view.
        float right = metaDataOverlay.getWidth() - paddingRight;
        float bottom = metaDataOverlay.getHeight() - paddingBottom;
        LatLng[] corners = {
                projection.fromScreenLocation(new PointF(paddingLeft, paddingTop)),
                projection.fromScreenLocation(new PointF(right, paddingTop)),
                projection.fromScreenLocation(new PointF(paddingLeft, bottom)),
                projection.fromScreenLocation(new PointF(right, bottom))};
        // The extremes start at the opposite limits, so the first corner sets all four. Taking min
        // and max over four corners still gives a covering box when the map is rotated.
        double north = -90, east = -180, south = 90, west = 180;
        for (LatLng corner : corners) {
            north = Math.max(north, corner.getLatitude());
            south = Math.min(south, corner.getLatitude());
            east = Math.max(east, corner.getLongitude());
            west = Math.min(west, corner.getLongitude());
        }
        // LatLngBounds.from takes its arguments in north, east, south, west order.
        LatLngBounds bounds = LatLngBounds.from(north, east, south, west);

        return LatLngUtils.toGeoBounds(bounds);
    }

    @Override
    public com.calvevel.common.model.LatLng getCenter() {
        if (debugLogs) {
            Logger.d("Get Center");
        }
        // Reads the camera target, which includes any pending camera padding offset applied by the
        // map.
        return LatLngUtils.toLatLng(mInternalMapController.getCameraPosition().target);
    }

    @Override
    public MapStyle.Family getMapFamily() {
        return mapStyle.getFamily();
    }

    @MapStyle.Style
    @Override
    public int getMapStyle() {
        return mapStyle.getStyle();
    }

    @Nullable
    @UiThread
    @Override
    public com.calvevel.common.model.LatLng getMyLatLng() {
        Location myLocation = getMyLocation();
        if (myLocation != null) {
            return new com.calvevel.common.model.LatLng(myLocation);
        } else {
            return null;
        }
    }

    @Nullable
    @UiThread
    @Override
    public Location getMyLocation() {
        // Null when there is no location manager or no valid last fix.
        return userLocationManager != null ? userLocationManager.getValidLastLocation() : null;
    }

    @Override
    public int getPaddingBottom() {
        // The four padding getters all read the overlay, which applyPadding and
        // applyPaddingFromBuilder keep updated.
        return metaDataOverlay.getPaddingBottom();
    }

    @Override
    public int getPaddingLeft() {
        return metaDataOverlay.getPaddingLeft();
    }

    @Override
    public int getPaddingRight() {
        return metaDataOverlay.getPaddingRight();
    }

    @Override
    public int getPaddingTop() {
        return metaDataOverlay.getPaddingTop();
    }

    @Keep
    public String getRouteReferenceLayer() {
        return stylePolylineManager.getRouteReferenceLayer();
    }

    @Override
    public double getTilt() {
        if (debugLogs) {
            Logger.d("Get Tilt");
        }
        return mInternalMapController.getCameraPosition().tilt;
    }

    @UiThread
    @Override
    public GeoBounds getVisibleBoundingBox() {
        if (debugLogs) {
            Logger.d("Get Visible BoundingBox");
        }
        LatLngBounds bounds = mInternalMapController.getProjection().getVisibleRegion(true).latLngBounds;

        return LatLngUtils.toGeoBounds(bounds);
    }

    @Override
    public double getZoom() {
        if (debugLogs) {
            Logger.d("Get Zoom");
        }
        return mInternalMapController.getCameraPosition().zoom;
    }

    @Override
    public double getZoomFromBoundingBox(GeoBounds box) {
        return getZoomFromBoundingBox(
                box,
                context.getResources().getDimensionPixelSize(R.dimen.calvevel__bounding_box_default_padding)
        );
    }

    @Override
    public double getZoomFromBoundingBox(GeoBounds box, int padding) {
        return getZoomFromBoundingBox(box, new int[] {padding, padding, padding, padding});
    }

    @Override
    public double getZoomFromBoundingBox(GeoBounds box, int[] padding) {
        try {
            // Overlay padding and the extra padding add per side. For example, an overlay left of
            // 16 plus padding[0] of 32 gives 48. The array must hold at least four values.
            int left = getPaddingLeft() + padding[0];
            int top = getPaddingTop() + padding[1];
            int right = getPaddingRight() + padding[2];
            int bottom = getPaddingBottom() + padding[3];
            if (debugLogs) {
                Logger.d("Get Zoom from Bounding box");
            }
            // The camera is only computed against the map, not moved, so this can be called freely
            // to predict a fitting zoom.
            CameraPosition position = CameraUpdateFactory.newLatLngBounds(
                    LatLngUtils.toLatLngBounds(box),
                    left,
                    top,
                    right,
                    bottom
            ).getCameraPosition(mInternalMapController);
            // Zoom 18 is the fallback both when no position can be computed and when the bounds
            // are rejected as invalid.
            return position != null ? position.zoom : 18.0d;
        } catch (InvalidLatLngBoundsException ex) {
            Logger.w("The following Bounding box is not valid " + box.toString());
            return 18f;
        }
    }

    @Override
    public void hideCalvevelLogo() {
        metaDataOverlay.hideCalvevelLogo();
    }

    @Override
    public void hideScale() {
        metaDataOverlay.hideScale();
    }

    @Override
    public boolean isAnimating() {
        return animating;
    }

    @Override
    public boolean isBearing() {
        return userLocationManager.isBearingEnabled();
    }

    @Override
    public boolean isBearingWithCompassMode() {
        return userLocationManager.isCompassBearingMode();
    }

    @Override
    public boolean isBearingWithGPSMode() {
        return userLocationManager.isGpsBearingMode();
    }

    @Override
    public boolean isBikePathStyleEnabled() {
        return mapStyle.isBikePath();
    }

    @Override
    public boolean isMapFullyRendered() {
        return mapFullyRendered;
    }

    @Override
    public boolean isMappFullyRendered() {
        return isMapFullyRendered();
    }

    @Override
    public boolean isMyLocationEnabled() {
        // False before the location manager exists.
        return userLocationManager != null && userLocationManager.isLocationEnabled();
    }

    @Override
    public boolean isPublicTransportStyleEnabled() {
        return mapStyle.isTransport();
    }

    @Override
    public boolean isReady() {
        // True only between setReady and destroy.
        return ready && !destroyed;
    }

    @Override
    public boolean isTracking() {
        return userLocationManager != null && userLocationManager.isTrackingFollowing();
    }

    @Override
    public boolean isTrafficStyleEnabled() {
        return mapStyle.isTraffic();
    }

    @Override
    public boolean isUsingPhotoStyle() {
        return mapStyle.isPhoto();
    }

    @Override
    public boolean isUsingStandardStyle() {
        return mapStyle.isStandard();
    }

    @NonNull
    @Override
    public PointF latLngToPixels(com.calvevel.common.model.LatLng location) {
        final LatLng nativeCoordinate = LatLngUtils.toNativeLatLng(location);
        return mInternalMapController.getProjection().toScreenLocation(nativeCoordinate);
    }

    @Override
    public void locateCalvevelLogo(@MapMetaDataOverlay.LogoLocation int gravity) {
        metaDataOverlay.setLogoLocation(gravity);
    }

    @Override
    public void moveTo(MapPosition.Builder position) {
        moveTo(position, null);
    }

    @Override
    public void moveTo(MapPosition.Builder position, @Nullable final CancelableCallback callback) {
        if (!prepareCameraTransition(position, false, callback)) {
            return;
        }

        Logger.d("Move Camera");
        mInternalMapController.moveCamera(
                position.build(MapControllerImpl.this),
                wrapCameraCallback(callback)
        );
        applyPaddingFromBuilder(position);
    }

    @Override
    public void onCameraDidChange(boolean animated) {
        // Every camera change queues a report. onCameraMoveStarted removes reports that are still
        // queued when the next move starts.
        mainHandler.post(cameraChangeRunnable);
        com.calvevel.common.model.LatLng center = getCenter();
        if (center != null) {
            // The scale bar is recomputed at the latitude of the new center, because map scale
            // varies with latitude.
            metaDataOverlay.updateScale(mInternalMapController, center.getLatitude());
        }
    }

    @Override
    public void onDidFailLoadingMap(String errorMessage) {
        // A load failure is reported only while the map has not yet counted as rendered; an
        // earlier success is not reversed.
        if (!mapFullyRendered) {
            setFullyRendered(false);
        }
    }

    @Override
    public void onDidFinishLoadingStyle() {
        // Location tasks waiting for a style run first, then the style version and the style
        // polylines are restored.
        if (userLocationManager != null) {
            userLocationManager.runPendingTasks();
        }
        persistPendingTimestamp();
        stylePolylineManager.restorePolylines();
    }

    @Override
    public void onDidFinishRenderingFrame(boolean fullyRendered) {
        if (fullyRendered) {
            mainHandler.removeCallbacks(markerUpdateTask);
            mainHandler.postDelayed(markerUpdateTask, 1_000);
            // A frame only counts as the first full render after the style has loaded.
            if (mapStyle.loaded && !mapFullyRendered) {
                setFullyRendered(true);
            }
        } else {
            // When the map has already rendered and no style load is waiting, partial frames are
            // expected, so no timeout is armed.
            if (mapFullyRendered && styleLoadingCallback == null) {
                return;
            }
            restartRenderTimeout();
        }
    }

    /**
     * @param completionState : true if all the rendering have been done, false otherwise
     */
    @Override
    public void onDidFinishRenderingMap(boolean completionState) {
        if (!completionState) {
            mainHandler.removeCallbacks(markerUpdateTask);
            if (!mapFullyRendered) {
                restartRenderTimeout();
            }
            return;
        }
        if (!mapFullyRendered) {
            setFullyRendered(true);
        }
    }

    @Override
    public void onWillStartLoadingMap() {
        // A new map load replaces the style layers, so markers are released and style polylines
        // erased here. They are restored by the style-loaded handlers.
        markerManager.release();
        stylePolylineManager.erasePolylines();
    }

    @Override
    public void onWillStartRenderingMap() {
        mainHandler.removeCallbacks(markerUpdateTask);

        if (!mapFullyRendered) {
            restartRenderTimeout();
        }
    }

    @Override
    public void reInitSimplifiedPolyLineLayers() {
        stylePolylineManager.reInitSimplifiedPolyLineLayers();
    }

    @Override
    public void refreshBackgroundPOI() {
        if (!destroyed) {
            mapStyle.applyToMap(mInternalMapController);
        }
    }

    /**
     * Refresh the icon of the markers
     */
    @Override
    public void refreshMarkerSymbolLayer() {
        if (!destroyed) {
            markerManager.refreshLayers();
        }
    }

    @Override
    public void reloadStyle() {
        // After refresh, loadStyle either loads a new URL or re-applies options to the current
        // style, in both cases without a callback.
        mapStyle.refresh();
        reloadStyleWithoutCallback();
    }

    @Override
    public void removeGeoJson(GeoJsonHolder overlay) {
        geoJsonManager.removeHolder(overlay);
    }

    @Override
    public boolean removeMarker(@NonNull final CalvevelMarker calvevelMarker) {
        // A null marker returns false instead of reaching the manager.
        return calvevelMarker != null && markerManager.removeMarker(calvevelMarker);
    }

    @Override
    public void removeOnUserLocationViewClickListener(@NonNull final OnUserLocationViewClickListener listener) {
        if (listener == null) {
            return;
        }
        boolean removed = userLocationViewClickListeners.remove(listener);
        // The filter is removed only when this call removed the last listener.
        if (removed && userLocationViewClickListeners.isEmpty()) {
            if (userLocationManager != null) {
                userLocationManager.setLocationFilter(null);
            }
        }
    }

    @Override
    public boolean removePolygon(@NonNull final CalvevelPolygon polygon) {
        return polygon != null && polygonManager.removePolygon(polygon);
    }

    @Override
    public boolean removePolyline(@NonNull final CalvevelPolyline polyline) {
        return polyline != null && polylineManager.removePolyline(polyline);
    }

    @Override
    public boolean removeStylePolyline(@NonNull final CalvevelPolyline polyline) {
        return polyline != null && stylePolylineManager.remove(polyline);
    }

    @Override
    public void resetCameraPivot() {
        Logger.d("Reset Camera pivot");
        // A null focal point makes the map return to its default pivot for gestures.
        mInternalMapController.getUiSettings().setFocalPoint(null);
    }

    @Override
    public void selectMarker(@NonNull CalvevelMarker calvevelMarker) {
        markerManager.selectMarker(calvevelMarker);
    }

    @Override
    public boolean selectPolyline(String tag) {
        return stylePolylineManager.selectPolyline(tag);
    }

    @Override
    public void setBoundingBox(GeoBounds bounds) {
        setBoundingBox(bounds, false);
    }

    @Override
    public void setBoundingBox(GeoBounds bounds, boolean animate) {
        setBoundingBox(
                bounds,
                context.getResources().getDimensionPixelSize(R.dimen.calvevel__bounding_box_default_padding),
                animate
        );
    }

    @Override
    public void setBoundingBox(GeoBounds bounds, int padding, boolean animate) {
        setBoundingBox(bounds, padding, animate, null);
    }

    @Override
    public void setBoundingBox(GeoBounds bounds, int padding, boolean animate, CancelableCallback callback) {
        // Null or empty bounds are logged and cancelled without moving the camera.
        if (bounds == null || bounds.isNullOrEmpty()) {
            Logger.e("Set with a bounding box NULL!");
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        // Bounds approximately equal to the current view at precision 7 are treated as a no-op and
        // cancelled.
        if (bounds.isApproximatelyEqual(getBoundingBox(), 7)) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }

        final CancelableCallback callbackToPass;

        // For animated moves the client callback is not called directly. On both finish and cancel
        // it becomes pendingCallback, which cameraChangeRunnable completes with onFinish.
        if (animate) {
            animating = true;
            callbackToPass = new CancelableCallback() {
                @Override
                public void onCancel() {
                    animating = false;
                    if (callback != null) {
                        pendingCallback = callback;
                    }
                }

                @Override
                public void onFinish() {
                    animating = false;
                    if (callback != null) {
                        pendingCallback = callback;
                    }
                }
            };
        } else {
            // Non-animated moves pass the callback through. moveCameraInternal then reports a
            // cancel as onFinish as well.
            callbackToPass = callback;
            animating = false;
        }
        // When animate is true the duration is DEFAULT_ANIMATION_DURATION; otherwise the move is
        // instant.
        moveCameraWithCallback(
                CameraUpdateFactory.newLatLngBounds(LatLngUtils.toLatLngBounds(bounds), padding),
                animate,
                callbackToPass
        );
    }

    @Override
    public void setBoundingBox(com.calvevel.common.model.LatLng[] points, int padding, boolean animate) {
        GeoBounds.Builder builder = new GeoBounds.Builder();
        for (com.calvevel.common.model.LatLng point : points) {
            builder.addPoint(point.getLatitude(), point.getLongitude());
        }
        // The default duration and no callback apply, through the three-argument overload.
        setBoundingBox(builder.build(), padding, animate);
    }

    public void setBoundingBoxWithDefaultPadding(GeoBounds bounds, boolean animate, CancelableCallback callback) {
        setBoundingBox(
                bounds,
                context.getResources().getDimensionPixelSize(R.dimen.calvevel__bounding_box_default_padding),
                animate,
                callback
        );
    }

    @Override
    public void setCameraPivot(PointF pivot) {
        mInternalMapController.getUiSettings().setFocalPoint(pivot);
    }

    @Override
    @Deprecated
    public void setCopyrightsBottom(int paddingBottom) {
        metaDataOverlay.setContainerBottom(paddingBottom);
    }

    @Override
    @Deprecated
    public void setCopyrightsLeft(int paddingLeft) {
        metaDataOverlay.setContainerLeft(paddingLeft);
    }

    @Override
    @Deprecated
    public void setCopyrightsRight(int paddingRight) {
        metaDataOverlay.setContainerRight(paddingRight);
    }

    @Override
    @Deprecated
    public void setCopyrightsTop(int paddingTop) {
        metaDataOverlay.setContainerTop(paddingTop);
    }

    @Override
    public void setFamily(@NonNull MapStyle.Family family, @Nullable StyleLoadingCallback callback) {
        mapStyle.setFamily(family);
        loadStyle(callback);
    }

    @Override
    public void setInfoWindowClickListener(@Nullable CalvevelMarker.InfoWindowEventListener clickListener) {
        markerManager.setInfoWindowListener(clickListener);
    }

    @Override
    @Deprecated
    public void setLogoBottom(int paddingBottom) {
        metaDataOverlay.setContainerBottom(paddingBottom);
    }

    @Override
    @Deprecated
    public void setLogoLeft(int paddingLeft) {
        metaDataOverlay.setContainerLeft(paddingLeft);
    }

    @Override
    @Deprecated
    public void setLogoRight(int paddingRight) {
        metaDataOverlay.setContainerRight(paddingRight);
    }

    @Override
    @Deprecated
    public void setLogoTop(int paddingTop) {
        metaDataOverlay.setContainerTop(paddingTop);
    }

    @Override
    public void setMapMetaDataOverlayBottom(int paddingBottom) {
        metaDataOverlay.setContainerBottom(paddingBottom);
    }

    @Override
    public void setMapMetaDataOverlayLeft(int paddingLeft) {
        metaDataOverlay.setContainerLeft(paddingLeft);
    }

    @Override
    public void setMapMetaDataOverlayRight(int paddingRight) {
        metaDataOverlay.setContainerRight(paddingRight);
    }

    @Override
    public void setMapMetaDataOverlayTop(int paddingTop) {
        metaDataOverlay.setContainerTop(paddingTop);
    }

    @Override
    public void setMaxTilt(double tilt) {
        mInternalMapController.setMaxPitchPreference(tilt);
    }

    @UiThread
    @Override
    public void setMyLocationEnabled(boolean enabled) {
        // Either fine or coarse permission is enough. Without both the call does nothing,
        // silently.
        boolean hasLocationPermission = PermissionHelper.checkForFineLocationPermission(context) ||
                PermissionHelper.checkForCoarseLocationPermission(context);
        if (!hasLocationPermission) {
            return;
        }
        if (userLocationManager != null) {
            userLocationManager.setLocationEnabled(enabled);
        }
    }

    @UiThread
    @Override
    public void setOnMapCameraIdleListener(@Nullable OnMapCameraIdleListener listener) {
        mapCameraIdleListener = listener;
    }

    @UiThread
    @Override
    public void setOnMapCenterChangedListener(@Nullable OnMapCenterChangedListener listener) {
        mapCenterChangedListener = listener;
    }

    @UiThread
    @Override
    public void setOnMapClickListener(@Nullable OnMapClickListener listener) {
        mapClickListener = listener;
    }

    @Override
    public void setOnMapFullyRenderedListener(@Nullable OnMapFullyRenderedListener listener) {
        // When the map has already rendered, the listener is called at once. It stays stored until
        // notifyMapFullyRendered or setFullyRendered clears it.
        fullyRenderedCallback = listener;
        if (isMapFullyRendered() && listener != null) {
            listener.onMapFullyRendered(this);
        }
    }

    @UiThread
    @Override
    public void setOnMapLongClickListener(@Nullable OnMapLongClickListener listener) {
        // The previous adapter is removed first, so at most one long-click adapter is registered
        // on the map.
        if (mapLongClickListener != null) {
            mInternalMapController.removeOnMapLongClickListener(mapLongClickListener);
        }
        if (listener == null) {
            mapLongClickListener = null;
        } else {
            mapLongClickListener = new MapboxMap.OnMapLongClickListener() {
                @Override
                public boolean onMapLongClick(@NonNull final LatLng point) {
                    return listener.onMapLongClick(LatLngUtils.toLatLng(point));
                }
            };
            // The adapter converts the native coordinate before calling the client, and returns
            // the client's result as the consumed flag.
            mInternalMapController.addOnMapLongClickListener(mapLongClickListener);
        }
    }

    @Override
    public void setOnMyLocationTrackingModeChangeListener(@Nullable OnMyLocationTrackingModeChangeListener listener) {
        if (userLocationManager != null) {
            userLocationManager.setTrackingModeListener(listener);
        }
    }

    @Override
    public void setOnPolylineTouchedListener(OnPolylineTouchedListener listener) {
        polylineTouchedListener = listener;
    }

    @Override
    public void setOnTapListener(@Nullable final CalvevelMarker.OnTapListener onTapListener) {
        markerManager.setOnTapListener(onTapListener);
    }

    @Override
    @Deprecated
    public void setPadding(int left, int top, int right, int bottom, boolean animated) {
        // The animated argument is not used. Passing the current insets array keeps the insets
        // unchanged, and the padding is applied with an ease.
        setPadding(left, top, right, bottom, paddingInsets);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom, paddingInsets);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom, int insets) {
        // One inset value is spread to all four sides. For example, 8 gives {8, 8, 8, 8}.
        setPadding(left, top, right, bottom, new int[] {insets, insets, insets, insets});
    }

    @Override
    @Deprecated
    public void setPadding(int left, int top, int right, int bottom, int insets, boolean animated) {
        setPadding(left, top, right, bottom, insets);
    }

    @Override
    @Deprecated
    public void setPadding(int left, int top, int right, int bottom, int[] insets, boolean animated) {
        setPadding(left, top, right, bottom, insets);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom, int[] insets) {
        // smooth = true makes applyPadding ease the camera instead of jumping.
        applyPadding(left, top, right, bottom, insets, true);
    }

    @Override
    public void setPaddingWithNoAnimation(int leftPadding, int topPadding, int rightPadding, int bottomPadding, int[] insets) {
        // Same as setPadding, but the camera moves instantly.
        applyPadding(leftPadding, topPadding, rightPadding, bottomPadding, insets, false);
    }

    @Override
    public void setStyle(@MapStyle.Style int style) {
        mapStyle.setStyle(style);
        reloadStyleWithoutCallback();
    }

    @Override
    public void setStyle(@MapStyle.Style int style, @NonNull MapStyle.Family family) {
        mapStyle.applyStyle(style, family);
        reloadStyleWithoutCallback();
    }

    @Override
    @Deprecated
    public void setStyle(@MapStyle.Style int style, @Nullable final Runnable callback) {
        mapStyle.setStyle(style);
        // The Runnable is adapted to a StyleLoadingCallback. A style loading error is ignored, so
        // the Runnable runs only on success.
        StyleLoadingCallback mapCallback = null;
        if (callback != null) {
            mapCallback = new StyleLoadingCallback() {
                @Override
                public void onStyleLoaded() {
                    callback.run();
                }

                @Override
                public void onStyleLoadingError() {
                }
            };
        }
        loadStyle(mapCallback);
    }

    @Override
    public void setStyle(int style, @Nullable StyleLoadingCallback callback) {
        mapStyle.setStyle(style);
        loadStyle(callback);
    }

    @Override
    public void setStyle(int style, @NonNull MapStyle.Family family, @Nullable StyleLoadingCallback callback) {
        mapStyle.applyStyle(style, family);
        loadStyle(callback);
    }

    @Override
    public void showScale() {
        metaDataOverlay.displayScale();
    }

    @Override
    public void showScaleAndAutoHideAfter(@IntRange(from = 0) int duration) {
        metaDataOverlay.displayScale(duration);
    }

    @Override
    public void tilt(double tilt) {
        // The shared builder may still hold values from an earlier move, and only tilt is changed
        // here.
        prepareCameraMove();
        cameraBuilder.tilt(tilt);
        CameraUpdate cameraPosition = CameraUpdateFactory.newCameraPosition(cameraBuilder.build());
        // The tilt change animates for DEFAULT_ANIMATION_DURATION and, through moveCameraInternal,
        // turns tracking off.
        moveCameraWithDuration(cameraPosition, true, DEFAULT_ANIMATION_DURATION, null);
        clearCameraUpdating();
    }

    @Override
    public String toString() {
        return "MapState\n" +
                "{\n" +
                "    center      = " + getCenter() + ",\n" +
                "    zoom        = " + getZoom() + ",\n" +
                "    tilt        = " + getTilt() + ",\n" +
                "    bearing     = " + getBearing() + ",\n" +
                "    boundingBox = " + getBoundingBox() + '\n' +
                '}';
    }

    @Override
    public void toggleBackgroundPOI(List<ActiveBackgroundPOI> listPOI) {
        if (!destroyed) {
            mapStyle.applyToMapWithPois(mInternalMapController, listPOI);
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
    @Override
    public boolean toggleBearing(boolean bearingWithGPS) {
        final boolean isBearingOff;
        // With GPS bearing requested, an active compass mode counts as on; otherwise an active GPS
        // mode does. For example, bearingWithGPS = true while compass mode is active disables
        // bearing and returns false.
        if (bearingWithGPS) {
            isBearingOff = isBearingWithCompassMode();
        } else {
            isBearingOff = isBearingWithGPSMode();
        }

        // Enabling always goes through enableBearing(), which asks for GPS bearing whatever the
        // argument was.
        if (isBearingOff) {
            disableBearing();
        } else {
            enableBearing();
        }

        return !isBearingOff;
    }

    @Override
    public boolean toggleLocationMarkerBearing(boolean isGPSEnable) {
        return userLocationManager.toggleRenderMode(isGPSEnable);
    }

    @Override
    public void toggleCalvevelLogo() {
        metaDataOverlay.toggleCalvevelLogo();
    }

    @SuppressLint("MissingPermission")
    @RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
    @Override
    public boolean toggleTracking() {
        boolean isTrackingOn = isTracking();
        if (isTrackingOn) {
            disableTracking();
        } else {
            enableTracking();
        }
        return !isTrackingOn;
    }

    @Override
    public boolean toggleTrafficStyle() {
        return toggleTrafficStyle(null);
    }

    @Override
    public boolean toggleTrafficStyle(@Nullable StyleLoadingCallback callback) {
        // The value returned is mapStyle.isTraffic() read right after setTrafficOff, while any new
        // style load is still in progress.
        mapStyle.setTrafficOff();
        loadStyle(callback);
        return mapStyle.isTraffic();
    }

    @Override
    public boolean toggleTransportStyle() {
        return toggleTransportStyle(null);
    }

    @Override
    public boolean toggleTransportStyle(@Nullable StyleLoadingCallback callback) {
        mapStyle.setTransportOff();
        loadStyle(callback);
        return mapStyle.isTransport();
    }

    @Override
    public void updateLocationEngine() {
        userLocationManager.refreshLocationEngine();
    }

    @Override
    public void updateMarkerIcon(CalvevelMarker marker) {
        markerManager.updateMarkerIcon(marker);
    }

    @Override
    public void usePhotoStyle() {
        usePhotoStyle(null);
    }

    @Override
    public void usePhotoStyle(StyleLoadingCallback callback) {
        // When the photo style is already active nothing happens, and the callback is not called.
        if (!mapStyle.isPhoto()) {
            mapStyle.setStylePhoto();
            loadStyle(callback);
        }
    }

    @Override
    public void useStandardStyle() {
        useStandardStyle(null);
    }

    @Override
    public void useStandardStyle(@Nullable StyleLoadingCallback callback) {
        if (!mapStyle.isStandard()) {
            mapStyle.setStyleStandard();
            loadStyle(callback);
        }
    }

    @Override
    public void zoom(double zoomLevel) {
        zoom(zoomLevel, false);
    }

    @Override
    public void zoom(double zoomLevel, boolean isSmoothMove) {
        zoom(zoomLevel, isSmoothMove, null);
    }

    @Override
    public void zoom(double zoomLevel, boolean isSmoothMove, CancelableCallback callback) {
        // The zoom is cast to float. A smooth move animates for DEFAULT_ANIMATION_DURATION, and
        // tracking is turned off either way.
        moveCameraWithCallback(
                CameraUpdateFactory.zoomTo((float) zoomLevel),
                isSmoothMove,
                callback
        );
    }

    @Override
    public void zoomIn() {
        zoomIn(true);
    }

    @Override
    public void zoomIn(boolean smoothMove) {
        Logger.d("Zoom, animate ? " + smoothMove);
        if (smoothMove) {
            // These zoom steps go straight to the map, bypassing moveCameraInternal, so tracking
            // stays as it is and cameraBuilder is not touched.
            mInternalMapController.animateCamera(CameraUpdateFactory.zoomIn());
        } else {
            mInternalMapController.moveCamera(CameraUpdateFactory.zoomIn());
        }
    }

    @Override
    public void zoomOut() {
        zoomOut(true);
    }

    @Override
    public void zoomOut(boolean smoothMove) {
        Logger.d("ZoomOut, animate ? " + smoothMove);
        if (smoothMove) {
            mInternalMapController.animateCamera(CameraUpdateFactory.zoomOut());
        } else {
            mInternalMapController.moveCamera(CameraUpdateFactory.zoomOut());
        }
    }

    public MapboxMap getMapboxMap() {
        return mInternalMapController;
    }

    @Override
    public void center(com.calvevel.common.model.LatLng coordinates, boolean animate) {
        center(coordinates, animate, null);
    }

    @Override
    public void center(com.calvevel.common.model.LatLng coordinates, boolean animate, @Nullable CancelableCallback callback) {
        center(coordinates, getZoom(), animate, callback);
    }

    @Override
    public void center(com.calvevel.common.model.LatLng coordinates, double zoom, boolean animate) {
        center(coordinates, zoom, animate, null);
    }

    @Override
    public void center(com.calvevel.common.model.LatLng coordinates, double zoom, boolean animate, @Nullable CancelableCallback callback) {
        centerInternal(coordinates, zoom, animate, false, callback);
    }

    @Override
    public void moveTo(final com.calvevel.common.model.LatLng coordinates, double zoom, final double bearing, final double tilt, boolean animated, @Nullable CancelableCallback callback) {
        // For example, with styleMaxZoom 14, a target zoom of 12 uses 50 ms and zoom 15 uses 600
        // ms. With no simplified layer it is always 600 ms.
        int cameraDuration = styleMaxZoom != null && zoom <= styleMaxZoom ? SHORT_ANIMATION_DURATION : DEFAULT_ANIMATION_DURATION;
        moveTo(coordinates, zoom, bearing, tilt, animated, cameraDuration, callback);
    }

    @Override
    public void moveTo(final com.calvevel.common.model.LatLng coordinates, double zoom, final double bearing, final double tilt, boolean animated, final int cameraDuration, @Nullable CancelableCallback callback) {
        // Finishes at once only when a callback is given, the move is animated, the center matches
        // at precision 5, and zoom, bearing and tilt are exactly equal.
        if (callback != null && animated && coordinates.isApproximatelyEqual(getCenter(), 5) && zoom == getZoom() && bearing == getBearing() && tilt == getTilt()) {
            callback.onFinish();
            return;
        }
        prepareCameraMove();
        // All four camera values are overwritten, so nothing left in the shared builder from
        // earlier affects this target apart from padding.
        cameraBuilder.bearing(bearing).tilt(tilt).target(LatLngUtils.toNativeLatLng(coordinates)).zoom(zoom);
        CameraUpdate cameraPosition = CameraUpdateFactory.newCameraPosition(cameraBuilder.build());
        moveCameraWithDuration(cameraPosition, animated, cameraDuration, callback);
        // Only the building phase ends here. The move itself continues, and defaultCameraCallback
        // drops the builder when it finishes.
        clearCameraUpdating();
    }

    private void startTracking() {
        userLocationManager.enableTrackingMode();
        onLocationModeChanged();
    }

    private void onLocationModeChanged() {

    }

    private boolean dispatchMapClick(com.calvevel.common.model.LatLng point) {
        // Synthetic clicks are dropped while a style is loading or after destroy, because marker
        // and feature lookups need loaded layers.
        boolean isMapReady = mapStyle.loaded && !destroyed;
        if (isMapReady) {
            return internalMapClickListener.onMapClick(LatLngUtils.toNativeLatLng(point));
        } else {
            return false;
        }
    }

    private void addMapViewListeners(MapView mapView) {
        // Removing first makes repeated attaches idempotent, with no double callbacks.
        removeMapViewListeners(mapView);

        mapView.addOnDidFinishLoadingStyleListener(this);

        mapView.addOnDidFinishRenderingFrameListener(this);

        mapView.addOnWillStartLoadingMapListener(this);
        mapView.addOnWillStartRenderingMapListener(this);
        mapView.addOnDidFinishRenderingMapListener(this);
        mapView.addOnDidFailLoadingMapListener(this);

        mapView.addOnCameraDidChangeListener(this);
    }

    private void removeMapViewListeners(MapView mapView) {
        if (mapView == null) {
            return;
        }

        mapView.removeOnDidFinishLoadingStyleListener(this);

        mapView.removeOnDidFinishRenderingFrameListener(this);

        mapView.removeOnWillStartLoadingMapListener(this);
        mapView.removeOnWillStartRenderingMapListener(this);
        mapView.removeOnDidFinishRenderingMapListener(this);
        mapView.removeOnDidFailLoadingMapListener(this);

        mapView.removeOnCameraDidChangeListener(this);
    }

    /**
     * Callback fired once a newly requested style is loaded
     */
    private void onStyleLoadedCallback(Style style) {
        // deferredTasks = false lets this load also run the style version check.
        handleStyleLoaded(false);

        // The client callback is cleared after use, so setFullyRendered will not call it a second
        // time.
        if (styleLoadingCallback != null) {
            styleLoadingCallback.onStyleLoaded();
            styleLoadingCallback = null;
        }
    }

    private void handleStyleLoaded(boolean deferredTasks) {
        // First completion after markStyleUnloaded. Either the deferred reload starts, or the map
        // is marked rendered, or the layers are rebuilt if it had rendered before.
        if (!mapStyle.loaded) {
            mapStyle.loaded = true;
            if (reloadStyleRequested) {
                Logger.d("Style loaded, reload requested");
                reloadStyleRequested = false;
                // Posted instead of called directly, so the current style callback returns before
                // another setStyle begins.
                mainHandler.post(this::reloadStyleNow);
            } else {
                if (!mapFullyRendered) {
                    setFullyRendered(true);
                } else {
                    reinitLayers();
                }
            }
        } else {
            // The style was already marked loaded, for example by onStyleReady, so only the layers
            // are rebuilt.
            reinitLayers();
        }
        // Skipped when a reload was just scheduled, because that path leaves the style marked as
        // loaded.
        if (mapStyle.loaded && userLocationManager != null) {
            userLocationManager.handleStyleFinishedLoading();
        }
        // Reloads started by reloadStyleNow pass true here, so a version check never starts
        // another check.
        if (!deferredTasks) {
            checkStyleVersion();
        }
    }

    /**
     * At most one versioning request runs at a time. The flag stays set while a cache clean and
     * reload are scheduled. It is cleared by reloadStyleNow just before the new style is
     * requested, or below when nothing was scheduled or the request failed.
     */
    private void checkStyleVersion() {
        if (styleRequestInProgress) {
            return;
        }
        // Set before the request, so any check started before the answer arrives returns early.
        styleRequestInProgress = true;
        MapServicesDownloadManager.INSTANCE.getMapStyleVersioning(new MapServicesDownloadManager.Callback<String>() {
            @Override
            public void onRequestSuccess(String result) {
                boolean styleLoadingScheduled = false;
                // A null result only logs a warning. The flag is then cleared, and the next attach
                // or style load checks again.
                if (result != null) {
                    String sharedPreferenceTimestamp = PreferencesHelper.getInstance(context).getTimestampMapStyle();
                    // A missing stored timestamp counts as changed, so the first successful check
                    // always cleans the cache.
                    if (sharedPreferenceTimestamp == null ||
                            !sharedPreferenceTimestamp.equals(result)) {
                        // Without an available offline manager nothing is scheduled and no
                        // timestamp is stored, so the next check sees the version as changed
                        // again.
                        if (!OfflineManager.isAvailable()) {
                            // can't clean the cache now :(
                        } else {
                            // The new version is stored only after a style load or render outcome,
                            // through persistPendingTimestamp.
                            pendingStyleTimestamp = result;
                            Logger.d("Style updated, request clean cache");
                            OfflineManager.getInstance(context).cleanAmbientCache();
                            // The reload either starts now or waits for the current style to
                            // finish. In both cases reloadStyleNow clears styleRequestInProgress.
                            reloadStyleWhenReady();
                            styleLoadingScheduled = true;
                        }
                    }
                } else {
                    Logger.w("timestamp is null");
                }
                // Any path that scheduled nothing ends the in-progress state here.
                if (!styleLoadingScheduled) {
                    styleRequestInProgress = false;
                }
            }

            @Override
            public void onRequestFailure(@NonNull Throwable throwable) {
                Logger.e(throwable.getMessage());
                // A failed request ends the in-progress state, so a later attach or style load can
                // retry.
                styleRequestInProgress = false;
            }
        });
    }

    private void cancelPendingCallbacks() {
        mainHandler.removeCallbacks(markerUpdateTask);
        mainHandler.removeCallbacks(renderTimeoutTask);
    }

    /**
     * Central place where the rendering outcome is recorded. Any pending timeout is removed first
     * so it cannot overwrite this result.
     */
    private synchronized void setFullyRendered(boolean fullyRendered) {
        mapFullyRendered = fullyRendered;
        mainHandler.removeCallbacks(renderTimeoutTask); // Ensure there is nothing pending

        // renderingListener, when set, gets both outcomes. Otherwise the one-shot
        // fullyRenderedCallback is called, whether the value is true or false, and then cleared.
        if (renderingListener != null) {
            if (fullyRendered) {
                renderingListener.onMapRendered(mInternalMapController);
            } else {
                renderingListener.onMapNotRendered(mInternalMapController);
            }
        } else if (fullyRenderedCallback != null) {
            fullyRenderedCallback.onMapFullyRendered(this);
            fullyRenderedCallback = null;
        }
        // A waiting style callback gets onStyleLoadingError on failure and onStyleLoaded on
        // success, then is cleared.
        if (styleLoadingCallback != null) {
            if (!fullyRendered) {
                styleLoadingCallback.onStyleLoadingError();
            } else {
                cancelPendingCallbacks();
                styleLoadingCallback.onStyleLoaded();
                stylePolylineManager.restorePolylines();
            }
            styleLoadingCallback = null;
        }
        // Runs on both outcomes, so a pending style version is stored even after a render timeout.
        persistPendingTimestamp();
    }

    /**
     * Rebuilds everything that lives in style layers: location layers, style options, style
     * polyline layers and markers, in that order.
     */
    private void reinitLayers() {
        if (userLocationManager != null) {
            userLocationManager.reinitLayers();
            userLocationManager.showIfEnabled();
        }
        Logger.d("Reinit layer");
        mapStyle.applyToMap(mInternalMapController);
        stylePolylineManager.reInitPolyLineLayers();
        markerManager.reloadMarkers();
    }

    private void onRenderTimeout() {
        setFullyRendered(false);
    }

    private void onStyleReloaded(Style style) {
        handleStyleLoaded(true);
    }

    /**
     * Starts a camera edit. If a builder already exists, the running transition is cancelled so
     * the new move replaces it instead of competing with it.
     */
    private void prepareCameraMove() {
        cameraUpdating = true;
        // A leftover builder means an earlier move has not finished yet.
        if (cameraBuilder != null) {
            mInternalMapController.cancelTransitions();
        } else {
            cameraBuilder = new CameraPosition.Builder();
        }
    }

    private void clearCameraUpdating() {
        cameraUpdating = false;
    }

    private void moveCameraWithCallback(CameraUpdate cameraUpdate, boolean move, CancelableCallback callback) {
        moveCameraWithDuration(cameraUpdate, move, DEFAULT_ANIMATION_DURATION, callback);
    }

    private void moveCameraWithDuration(CameraUpdate cameraUpdate, boolean move, int duration, CancelableCallback callback) {
        moveCameraInternal(cameraUpdate, move, duration, false, callback);
    }

    /**
     * Shared exit point for the camera helpers. It turns tracking off unless forceFollow is set,
     * adapts the callback, then moves or animates.
     */
    private void moveCameraInternal(CameraUpdate cameraUpdate, boolean animate, int duration, boolean forceFollow, CancelableCallback callback) {
        MapboxMap.CancelableCallback mapCanelableCallback;
        // Force follow keeps the tracking mode; any other move disables tracking before the camera
        // moves.
        if (!forceFollow && isTracking()) { // Force follow keeps the tracking mode while the camera moves
            disableTracking();
        }
        if (callback != null) {
            mapCanelableCallback = new MapboxMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    // A cancelled move is reported to the client as finished, so callers only ever
                    // see onFinish.
                    callback.onFinish();
                }

                @Override
                public void onFinish() {
                    callback.onFinish();
                    // On finish the default callback also runs, so the shared builder is still
                    // released.
                    defaultCameraCallback.onFinish();
                }
            };
        } else {
            mapCanelableCallback = defaultCameraCallback;
        }
        // Checked after the tracking change and the callback setup. After destroy no camera call
        // is made, and the callback is never called.
        if (destroyed) {
            return;
        }
        // An animated request with zero duration moves instantly instead of animating.
        if (animate && duration > 0) {
            Logger.d("Animate Camera");
            mInternalMapController.animateCamera(cameraUpdate, duration, mapCanelableCallback);
        } else {
            Logger.d("Move Camera");
            mInternalMapController.moveCamera(cameraUpdate, mapCanelableCallback);
        }
    }

    /**
     * Each side left null on the builder keeps its current overlay padding.
     */
    private void applyPaddingFromBuilder(@NonNull MapPosition.Builder builder) {
        Integer paddingLeft = builder.getPaddingLeft();
        Integer paddingTop = builder.getPaddingTop();
        Integer paddingRight = builder.getPaddingRight();
        Integer paddingBottom = builder.getPaddingBottom();

        if (debugLogs) {
            Logger.d("Update MetaDataOverlay padding");
        }
        metaDataOverlay.setPadding(
                paddingLeft != null ? paddingLeft : getPaddingLeft(),
                paddingTop != null ? paddingTop : getPaddingTop(),
                paddingRight != null ? paddingRight : getPaddingRight(),
                paddingBottom != null ? paddingBottom : getPaddingBottom()
        );
    }

    /**
     * Converts view pixel coordinates to a coordinate using the current projection.
     */
    private com.calvevel.common.model.LatLng screenToLatLng(float pointX, float pointY) {
        final PointF point = new PointF(pointX, pointY);
        final LatLng latlng = mInternalMapController.getProjection().fromScreenLocation(point);
        return LatLngUtils.toLatLng(latlng);
    }

    private boolean onUserLocationClicked(Location location) {
        if (location == null) {
            return false;
        }
        // Every listener is called, even after one has handled the click. The result is true if
        // any of them returned true.
        boolean handled = false;
        com.calvevel.common.model.LatLng latLng = new com.calvevel.common.model.LatLng(location);
        Logger.e(userLocationViewClickListeners.size());
        for (OnUserLocationViewClickListener listener : userLocationViewClickListeners) {
            boolean propagateClick = listener.onUserLocationCLicked(latLng);
            handled |= propagateClick;
        }
        return handled;
    }

    /**
     * Returns false when the transition should not run: after destroy, or when a forced request
     * with a callback is already at its target, in which case the callback has already finished.
     */
    private boolean prepareCameraTransition(MapPosition.Builder position, boolean forced, @Nullable final CancelableCallback callback) {
        if (destroyed) {
            return false;
        }
        // Only forced transitions (animateTo, easeTo) check for "already there"; moveTo always
        // moves.
        if (callback != null && forced) {
            boolean alreadyThere = position.isAlreadyThere(
                    getCenter(),
                    getZoom(),
                    getBearing(),
                    getTilt()
            );
            if (alreadyThere) {
                callback.onFinish();
                return false;
            }
        }

        // Moving anywhere except the user's own position ends tracking, so the camera does not
        // jump back to follow the user.
        if (!position.isMyPosition(getMyLatLng())) {
            if (isTracking()) {
                disableTracking();
            }
        }

        return true;
    }

    /**
     * Same adaptation as in moveCameraInternal: cancel and finish both reach the client as
     * onFinish.
     */
    private MapboxMap.CancelableCallback wrapCameraCallback(@Nullable final CancelableCallback callback) {
        if (callback != null) {
            return new MapboxMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    callback.onFinish();
                }

                @Override
                public void onFinish() {
                    callback.onFinish();
                    defaultCameraCallback.onFinish();
                }
            };
        }
        // Without a client callback the default one still releases the shared builder.
        return defaultCameraCallback;
    }

    public void restoreLocationState(Context context, @Nullable Bundle savedInstanceState) {
        if (userLocationManager != null) {
            userLocationManager.restoreLocationState(context, savedInstanceState);
        }
    }

    public void setRenderingListener(@Nullable MapRenderingListener listener) {
        renderingListener = listener;
    }

    public void saveLocationState(Bundle outState) {
        if (userLocationManager != null) {
            userLocationManager.saveInstanceState(outState);
        }
    }

    /**
     * Null after destroy. Before creation completes, userLocationManager is dereferenced without a
     * check, so this must be called after creation.
     */
    @Nullable
    public LocationComponent getLocationComponent() {
        if (destroyed) {
            return null;
        }
        return userLocationManager.getLocationComponent();
    }

    /**
     * The style flag is set only when styleLoaded is true. The marker selection layer is still
     * initialised when it is false, as long as the controller is not destroyed.
     */
    public void onStyleReady(boolean styleLoaded) {
        if (styleLoaded) {
            mapStyle.loaded = true;
            if (userLocationManager != null) {
                userLocationManager.handleStyleFinishedLoading();
            }
        }
        if (destroyed) {
            return;
        }
        markerManager.initSelectedLayer();
    }

    /**
     * Runs inside the constructor's style callback. It records the simplified layer's max zoom,
     * then builds and starts the location manager, which triggers the creation notification.
     */
    private void initializeUserLocation(MapView mapView, MapboxMap map, int userRenderMode, CreationCallback callback, Style style) {
        // Find the max zoom of the simplified tiles layer, if any
        for (Layer layer : mInternalMapController.getStyle().getLayers()) {
            // Reset on every pass and the loop stops at the first matching layer. The field ends
            // as that layer's max zoom, or null when the last layer checked does not match.
            styleMaxZoom = null;
            if (layer.getId().startsWith(layerIdPrefix)) {
                styleMaxZoom = layer.getMaxZoom();
                break;
            }
        }
        // A controller destroyed before its style loaded never builds the location manager and
        // never notifies the CreationCallback.
        if (destroyed) {
            return;
        }
        // The location manager calls back when it is ready, and only then is creation reported.
        userLocationManager = new CalvevelUserLocationManager(mapView, map, style, userRenderMode, () -> notifyCreated(callback));
        userLocationManager.start();
    }

    private void notifyCreated(CreationCallback callback) {
        // Posted, so onMapControllerReady runs on the main thread after the current callback
        // returns.
        mainHandler.post(callback::onMapControllerReady);
    }

    /**
     * Centers on a target at a given zoom. It finishes early when nothing would change, picks a
     * duration from the distance, and resets tilt and bearing when those gestures are disabled.
     */
    private void centerInternal(com.calvevel.common.model.LatLng target, double zoom, boolean animate, boolean forceFollow, CancelableCallback callback) {
        CancelableCallback callbackToPass = callback;
        if (destroyed) {
            return;
        }
        if (debugLogs) {
            Logger.d("Center, get Camera position");
        }
        // The builder is prepared before the early-exit check.
        prepareCameraMove();
        CameraPosition position = mInternalMapController.getCameraPosition();
        // Short-circuits only when zoom and target are equal and the camera is neither rotated nor
        // tilted. A rotated camera always moves, even to the same point.
        if (callback != null && zoom == position.zoom && target.equals(LatLngUtils.toLatLng(position.target))
                && position.bearing == 0.0 && position.tilt == 0.0) {
            animating = false;
            callback.onFinish();
            return;
        }
        int cameraDuration;
        // Animated moves defer the client callback through pendingCallback, as in setBoundingBox.
        if (animate) {
            animating = true;
            cameraDuration = computeCameraDuration(target, zoom);
            callbackToPass = new CancelableCallback() {
                @Override
                public void onCancel() {
                    animating = false;
                    if (callback != null) {
                        pendingCallback = callback;
                    }
                }

                @Override
                public void onFinish() {
                    animating = false;
                    if (callback != null) {
                        pendingCallback = callback;
                    }
                }
            };
        } else {
            animating = false;
            cameraDuration = 0;
        }
        // Only target and zoom are set; tilt and bearing keep what the shared builder already
        // holds unless reset below.
        cameraBuilder.target(LatLngUtils.toNativeLatLng(target)).zoom(zoom);
        UiSettings uiSettings = mInternalMapController.getUiSettings();
        // When the user cannot tilt or rotate, the camera is also straightened, so they are not
        // left in a view they cannot undo.
        if (!uiSettings.isTiltGesturesEnabled()) {
            cameraBuilder.tilt(0.0);
        }
        if (!uiSettings.isRotateGesturesEnabled()) {
            cameraBuilder.bearing(0.0);
        }
        moveCameraInternal(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()), animate, cameraDuration, forceFollow, callbackToPass);
        clearCameraUpdating();
    }

    /**
     * Picks an animation length from the zoom difference and, for small differences, from whether
     * the target is already in view.
     */
    private int computeCameraDuration(com.calvevel.common.model.LatLng target, double targetZoom) {
        double currentZoom = getZoom();
        double diffZoom = Math.abs(currentZoom - targetZoom);
        int cameraDuration = 0;

        // For example, a zoom difference of 0.5 with the target outside the view gives 1200 ms;
        // with the target inside it gives 600 ms.
        if (diffZoom < 1) {
            // Compute if I'm inside or outside of the map viewport
            GeoBounds cameraBB = getBoundingBox();
            if (cameraBB != null && !cameraBB.contains(target)) {
                cameraDuration = 2 * DEFAULT_ANIMATION_DURATION;
            } else {
                cameraDuration = DEFAULT_ANIMATION_DURATION;
            }
        } else {
            // The fractional part of the difference is dropped. For example, 3.7 gives 600 + 3 *
            // 300 = 1500 ms.
            cameraDuration = DEFAULT_ANIMATION_DURATION + ((int) diffZoom) * ZOOM_DURATION_STEP;
        }

        // For example, a difference of 10 gives 600 + 3000 = 3600 ms, which is capped to 3000.
        return cameraDuration > MAX_ANIMATION_DURATION ? MAX_ANIMATION_DURATION : cameraDuration;
    }

    /**
     * Sets bearing, tilt, target and zoom on the shared builder, then eases over the given
     * duration or moves instantly when the duration is zero or less.
     */
    public void easeCameraInternal(final com.calvevel.common.model.LatLng latLng, final double zoom, final double bearing, final double tilt, final boolean followMe, final int cameraDuration, @Nullable final CancelableCallback callback) {
        prepareCameraMove();
        cameraBuilder.bearing(bearing).tilt(tilt).target(LatLngUtils.toNativeLatLng(latLng)).zoom(zoom);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraBuilder.build());
        // Here the ease goes straight to the map, so tracking is not changed, unlike in the
        // instant branch.
        if (cameraDuration > 0) {
            MapboxMap.CancelableCallback animationCallback;
            if (callback != null) {
                animationCallback = new MapboxMap.CancelableCallback() {
                    @Override
                    public void onCancel() {
                        callback.onFinish();
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                        defaultCameraCallback.onFinish();
                    }
                };
            } else {
                animationCallback = defaultCameraCallback;
            }
            if (!destroyed) {
                if (debugLogs) {
                    Logger.d("Ease Camera");
                }
                // Passes false for the boolean that easeTo passes as true.
                mInternalMapController.easeCamera(cameraUpdate, cameraDuration, false, animationCallback);
            }
        } else {
            // With a duration of zero or less, moveCameraInternal always moves instantly whatever
            // followMe is, and it turns tracking off.
            moveCameraWithDuration(cameraUpdate, followMe, cameraDuration, callback);
        }
        clearCameraUpdating();
    }

    @VisibleForTesting
    public Collection<CalvevelPolyline> getStylePolylines() {
        return stylePolylineManager.getCalvevelStylesPolylines();
    }

    /**
     * Applies the current mapStyle options. A different URL is loaded asynchronously; the same URL
     * is re-applied in place and the callback is called at once.
     */
    private void loadStyle(@Nullable final StyleLoadingCallback callback) {
        if (destroyed) {
            return;
        }
        final String url = mapStyle.getName();
        Logger.d("Loading style " + url);
        Style previousStyle = mInternalMapController.getStyle();
        // Compares the URL of the current style, so option changes that keep the URL avoid a full
        // reload.
        if (previousStyle == null || !url.equals(previousStyle.getUrl())) {
            // Any earlier waiting callback is replaced without being called.
            styleLoadingCallback = callback;

            // setStyle loads it asynchronously, so set the callback
            Style.OnStyleLoaded originalStyleLoadedCallback = this::onStyleLoadedCallback;
            // The style is marked unloaded before setStyle, so clicks are ignored and
            // handleStyleLoaded sees a first completion.
            markStyleUnloaded();
            Logger.d("Set style on MapboxMap");
            mInternalMapController.setStyle(new Style.Builder().fromUrl(url), originalStyleLoadedCallback);
        } else {
            // Same URL: the options are applied to the current style without reloading it.
            mapStyle.applyToMap(mInternalMapController);
            // When mapStyle reports changed bits, the style polyline and marker layers are rebuilt
            // once and the flag is cleared.
            if (needsLayerRefresh()) {
                stylePolylineManager.changeLayer();
                markerManager.refreshLayers();
                clearLayerRefreshFlag();
            }
            // The callback runs synchronously here, before loadStyle returns.
            if (callback != null) {
                callback.onStyleLoaded();
            }
        }
    }

    /**
     * Call this if you need to reload the style but there is no callback
     */
    private void reloadStyleWithoutCallback() {
        loadStyle(null);
    }

    /**
     * The flag lives on mapStyle and is cleared only by clearLayerRefreshFlag after the layers are
     * refreshed.
     */
    private boolean needsLayerRefresh() {
        return mapStyle.bitsChanged;
    }

    private void clearLayerRefreshFlag() {
        mapStyle.bitsChanged = false;
    }

    /**
     * Also tells the location manager that a map load has started, so it can hold its work until
     * handleStyleFinishedLoading.
     */
    private void markStyleUnloaded() {
        mapStyle.loaded = false;
        if (userLocationManager != null) {
            userLocationManager.handleMapLoadStarted();
        }
    }

    /**
     * Returns the first rendered feature at the point that the factory maps to a POI, or null when
     * none does.
     */
    private BackgroundPOI queryBackgroundPOIAt(LatLng point) {
        BackgroundPOI backgroundPOI;
        Logger.d("Get Background POI at point");
        // queryRenderedFeatures works in screen space, so the coordinate is projected first.
        final PointF screenPoint = mInternalMapController.getProjection().toScreenLocation(point);
        List<Feature> poiFeatures = mInternalMapController.queryRenderedFeatures(screenPoint);
        // Features are checked in the order the map returns them, and the first match wins.
        for (Feature poiFeature : poiFeatures) {
            backgroundPOI = BackgroundPoiFactory.fromFeature(poiFeature);
            if (backgroundPOI != null) {
                return backgroundPOI;
            }
        }
        return null;
    }

    /**
     * Both tasks are posted in order, so the center-changed report and pendingCallback run before
     * the idle listener.
     */
    private void dispatchCameraIdle() {
        mainHandler.post(cameraChangeRunnable);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mapCameraIdleListener != null) {
                    mapCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /**
     * Registers the view listeners, map click, info window, camera and style polyline handling,
     * then starts a style version check.
     */
    public void attachToMapView(MapView mapView) {
        addMapViewListeners(mapView);

        // Remove-then-add keeps one registration across repeated attach calls.
        mInternalMapController.removeOnMapClickListener(internalMapClickListener);
        mInternalMapController.addOnMapClickListener(internalMapClickListener);
        mInternalMapController.setOnInfoWindowClickListener(infoWindowClickListener);
        mInternalMapController.setInfoWindowAdapter(infoWindowAdapter);

        // Style polylines are put back on the map when the view is attached again.
        stylePolylineManager.restorePolylines();

        mInternalMapController.removeOnCameraIdleListener(cameraIdleListener);
        mInternalMapController.removeOnCameraMoveStartedListener(cameraMoveStartedListener);

        mInternalMapController.addOnCameraIdleListener(cameraIdleListener);
        mInternalMapController.addOnCameraMoveStartedListener(cameraMoveStartedListener);

        // Skipped while an earlier check is still in progress.
        checkStyleVersion();
    }

    /**
     * Always cancels the queued tasks and removes the view listeners. The map-level listeners are
     * removed only when initialized is true.
     */
    public void detachFromMapView(MapView mapView, boolean initialized) {
        Logger.d("Pausing, initialized ? " + initialized);
        cancelPendingCallbacks();
        removeMapViewListeners(mapView);
        // Before initialisation the map listeners were never added, so there is nothing more to
        // remove.
        if (!initialized) {
            return;
        }
        mInternalMapController.removeOnMapClickListener(internalMapClickListener);

        mInternalMapController.setOnInfoWindowClickListener(null);

        // Style polylines are refreshed through their manager while the view is detached.
        stylePolylineManager.refreshPolylines();

        mInternalMapController.removeOnCameraIdleListener(cameraIdleListener);
        mInternalMapController.removeOnCameraMoveStartedListener(cameraMoveStartedListener);
    }

    /**
     * Restores the saved map state in this order: settings (only when ready), gestures, camera,
     * user location, overlay. The saved camera is applied after the bounding box, so the camera
     * wins.
     */
    @SuppressLint("MissingPermission")
    public void restoreInstanceState(@Nullable MapControllerSavedInstance savedInstance, @Nullable MapController.StyleLoadingCallback styleLoadedCallback) {
        if (savedInstance != null) {
            MapSettingsSavedInstance mapSettingsSavedInstance = savedInstance.getMapSettingsSavedInstance();
            // Settings require isReady, because the setPadding call below throws when the
            // controller is not ready.
            if (mapSettingsSavedInstance != null && isReady()) {
                setBoundingBox(mapSettingsSavedInstance.getGeoBounds());
                // Style loading is asynchronous; the given callback reports when it completes.
                setStyle(mapSettingsSavedInstance.getMapStyle(), mapSettingsSavedInstance.getMapFamily(), styleLoadedCallback);
                mInternalMapController.setMaxZoomPreference(mapSettingsSavedInstance.getZoomMax());
                mInternalMapController.setMinZoomPreference(mapSettingsSavedInstance.getZoomMin());
                mInternalMapController.setMaxPitchPreference(mapSettingsSavedInstance.getPitchMax());
                mInternalMapController.setMinPitchPreference(mapSettingsSavedInstance.getPitchMin());
                // The saved array becomes the field, and the same array is then passed to
                // setPadding. applyPadding therefore sees equal insets and moves the camera only
                // if the padding differs.
                paddingInsets = mapSettingsSavedInstance.getInsets();
                int[] padding = mapSettingsSavedInstance.getPadding();
                if (padding != null && padding.length >= 4) {
                    // Arrays shorter than four values are ignored instead of being read out of
                    // range.
                    setPadding(padding[0], padding[1], padding[2], padding[3], paddingInsets);
                }
            }
            MapGestureSavedInstance mapGestureSavedInstance = savedInstance.getMapGestureSavedInstance();
            if (mapGestureSavedInstance != null) {
                setRotateGestureEnabled(mapGestureSavedInstance.isRotateGestureEnabled());
                setZoomGestureEnabled(mapGestureSavedInstance.isZoomGestureEnabled());
                setScrollGestureEnabled(mapGestureSavedInstance.isScrollGestureEnabled());
                setTiltGestureEnabled(mapGestureSavedInstance.isTiltGestureEnabled());
            }
            MapCameraSavedInstance mapCameraSavedInstance = savedInstance.getMapCameraSavedInstance();
            if (mapCameraSavedInstance != null) {
                // The saved camera is applied instantly, which also turns tracking off.
                moveCameraWithCallback(CameraUpdateFactory.newCameraPosition(mapCameraSavedInstance.getCameraPosition()), false, null);
            }
            // The location manager exists only after creation.
            if (userLocationManager != null) {
                userLocationManager.restoreState(savedInstance.getUserLocationSavedInstance());
            }
            metaDataOverlay.applySavedInstance(savedInstance.getMetaDataSavedInstance());
        }
    }

    /**
     * Captures camera, style, zoom and pitch limits, padding, insets, gestures, overlay state and
     * location state into one object for restoreInstanceState.
     */
    public MapControllerSavedInstance saveInstanceState() {
        UiSettings uiSettings = mInternalMapController.getUiSettings();
        MapControllerSavedInstance.Builder builder = new MapControllerSavedInstance.Builder()
                .mapCameraSavedInstance(new MapCameraSavedInstance.Builder().cameraPosition(mInternalMapController.getCameraPosition()).build())
                .mapSettingsSavedInstance(new MapSettingsSavedInstance.Builder()
                        .geoBounds(getBoundingBox())
                        .mapStyle(getMapStyle())
                        .mapFamily(mapStyle.getFamily())
                        .zoomMax(mInternalMapController.getMaxZoomLevel())
                        .zoomMin(mInternalMapController.getMinZoomLevel())
                        .pitchMin(mInternalMapController.getMinPitch())
                        .pitchMax(mInternalMapController.getMaxPitch())
                        .padding(new int[] {getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()})
                        .insets(paddingInsets)
                        .build()
                )
                .mapGestureSavedInstance(new MapGestureSavedInstance.Builder()
                        .isZoomGestureEnabled(uiSettings.isZoomGesturesEnabled())
                        .isRotateGestureEnabled(uiSettings.isRotateGesturesEnabled())
                        .isTiltGestureEnabled(uiSettings.isTiltGesturesEnabled())
                        .isScrollGestureEnabled(uiSettings.isScrollGesturesEnabled())
                        .build()
                )
                .metaDataSavedInstance(metaDataOverlay.toSavedInstance());
        // Without a location manager, a default NORMAL render mode and NONE camera mode are saved.
        return builder.userLocationSavedInstance(userLocationManager != null
                ? userLocationManager.createSavedInstance()
                : new UserLocationSavedInstance.Builder()
                        .renderMode(RenderMode.NORMAL)
                        .cameraMode(CameraMode.NONE)
                        .build())
                .build();
    }

    /**
     * Updates the camera padding to the overlay padding plus the insets, and keeps the overlay and
     * paddingInsets in step. It re-enables tracking if it was on before.
     */
    private void applyPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int[] insets, boolean smooth) {
        // Throws when the controller is not ready, so callers must call setReady first.
        if (!ready) {
            throw new IllegalArgumentException("MapController is not ready");
        }
        // A call that changes neither the padding nor any inset makes no camera move.
        if (getPaddingTop() == paddingTop &&
                getPaddingBottom() == paddingBottom &&
                getPaddingLeft() == paddingLeft &&
                getPaddingRight() == paddingRight) {
            if (paddingInsets[0] == insets[0] &&
                    paddingInsets[1] == insets[1] &&
                    paddingInsets[2] == insets[2] &&
                    paddingInsets[3] == insets[3]) {
                return;
            }
        }
        // Copies into the existing four-element array. insets must hold at least four values.
        System.arraycopy(insets, 0, paddingInsets, 0, paddingInsets.length);

        if (debugLogs) {
            Logger.d("Update padding");
        }
        // The padding goes into the shared builder, so later moves that reuse it keep this
        // padding.
        prepareCameraMove();
        cameraBuilder.padding(
                insets[0] + paddingLeft,
                insets[1] + paddingTop,
                insets[2] + paddingRight,
                insets[3] + paddingBottom
        );
        // Read before the camera call, so tracking can be turned back on through startTracking
        // afterwards.
        boolean isTrackingOn = isTracking();
        CameraUpdate cameraPosition = CameraUpdateFactory.newCameraPosition(cameraBuilder.build());

        // Smooth calls ease the camera and non-smooth calls jump. Both release the builder through
        // defaultCameraCallback.
        if (smooth) {
            mInternalMapController.easeCamera(cameraPosition, defaultCameraCallback);
        } else {
            mInternalMapController.moveCamera(cameraPosition, defaultCameraCallback);
        }

        metaDataOverlay.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // Turns tracking back on when it was on before the camera call.
        if (isTrackingOn) {
            startTracking();
        }

        // Ends the building phase, so defaultCameraCallback may release the builder when the move
        // finishes.
        clearCameraUpdating();
    }

    /**
     * The gesture setters write straight to the map's UiSettings. centerInternal reads the tilt
     * and rotate flags to decide whether to straighten the camera.
     */
    public void setTiltGestureEnabled(boolean tiltEnabled) {
        mInternalMapController.getUiSettings().setTiltGesturesEnabled(tiltEnabled);
    }

    public void setZoomGestureEnabled(boolean zoomEnabled) {
        mInternalMapController.getUiSettings().setZoomGesturesEnabled(zoomEnabled);
    }

    public void setScrollGestureEnabled(boolean scrollEnabled) {
        mInternalMapController.getUiSettings().setScrollGesturesEnabled(scrollEnabled);
    }

    public void setRotateGestureEnabled(boolean rotateEnabled) {
        mInternalMapController.getUiSettings().setRotateGesturesEnabled(rotateEnabled);
    }

    /**
     * Receives the outcome of setFullyRendered. When it is set, fullyRenderedCallback is no longer
     * notified there.
     */
    public interface MapRenderingListener {
        // All method executed in UI Thread
        void onMapRendered(@NonNull MapboxMap mapboxMap);

        void onMapNotRendered(@NonNull MapboxMap mapboxMap);
    }
}
