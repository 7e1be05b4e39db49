package com.calvevel.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.OnCameraTrackingChangedListener;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.calvevel.location.LocationEngineManager;
import com.calvevel.map.model.UserLocationSavedInstance;
import com.calvevel.utils.Logger;
import com.calvevel.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is responsible for controlling user location changes.
 */
public class CalvevelUserLocationManager implements LocationEngineCallback<LocationEngineResult> {
    /**
     * The interval of the high-accuracy request built in buildEngineRequest.
     */
    public static final int REQUEST_INTERVAL_MS = 1000;

    /**
     * These keys are written by saveInstanceState. Only KEY_LOCATION_ENABLED is read back, by
     * restoreLocationState.
     */
    public static final String KEY_LOCATION_TRACKING_DISMISS = "mapbox_myLocationTrackingDismiss";
    public static final String KEY_BEARING_TRACKING_DISMISS = "mapbox_myBearingTrackingDismiss";
    public static final String KEY_LOCATION_ENABLED = "mapbox_myLocationEnabled";

    public boolean locationEnabled;
    /**
     * Both flags start true. updateCameraMode switches tracking or bearing only while the matching
     * flag is true. restoreLocationState sets the bearing flag to false.
     */
    public boolean locationTrackingDismissed = true;
    public boolean bearingTrackingDismissed = true;

    @Nullable
    public MapController.OnMyLocationTrackingModeChangeListener trackingModeListener;

    /**
     * Holds CameraMode constants. oldCameraMode is the mode before the last apply, or the last
     * mode reported by the component.
     */
    public int cameraMode = CameraMode.NONE;
    public int oldCameraMode = CameraMode.NONE;
    public int renderMode;
    public final MapboxMap mapboxMap;
    /**
     * Only non-zero fixes are assigned here, through LocationHandler.handleLocation.
     */
    public Location lastLocation;
    public LocationHandler locationHandler;
    public LocationFilter locationFilter;
    /**
     * Set by restoreLocationState when no location component is available, so the state can be
     * restored later.
     */
    public boolean pendingEnable;
    public Bundle pendingBundle;

    /**
     * Listener which notifies when the location has been officially set.
     */
    public interface CreationCallback {

        void onLocationManagerReady();
    }

    /**
     * Interface definition to filter Location.
     */
    public interface LocationFilter {
        /**
         * Accept or reject a location as valid.
         *
         * @param loc the orginal user location data.
         * @return true to accept, false to ignore.
         */
        boolean accept(@Nullable Location loc);
    }

    /**
     * Default constructor for UserLocationManager.
     * This initializes the required properties, but defers some additional setup until {@link #restoreLocationState(Context, Bundle)} is called.
     *
     * @param map      the mapview instance receiving user input
     * @param callback the listener for events
     */
    @SuppressLint("MissingPermission")
    public CalvevelUserLocationManager(MapView map, MapboxMap mapbox, @NonNull Style style, int styleRes, @NonNull CreationCallback callback) {
        mapboxMap = mapbox;

        // Starts with the idle handler until a tracking camera mode is applied.
        locationHandler = new LocationHandlerFactory().createHandler(CameraMode.NONE);

        LocationEngine locationEngine = LocationEngineManager.getLocationEngine();

        Context context = map.getContext();

        final LocationComponentActivationOptions.Builder builder = LocationComponentActivationOptions.builder(context, style)
                .styleRes(styleRes > 0 ? styleRes : R.style.mapbox_LocationComponent);

        // A null engine is simply not passed to the builder.
        if (locationEngine != null) {
            builder.locationEngine(locationEngine);
        }

        LocationComponent component = getLocationComponent();
        // The component must be activated before its camera mode or any other setting is changed.
        component.activateLocationComponent(builder.build());
        component.setCameraMode(CameraMode.NONE);

        if (pendingEnable) {
            restoreLocationState(context, pendingBundle);
        }

        // Fired only after activation, so the callback can use the component immediately.
        callback.onLocationManagerReady();
    }

    /**
     * Exposes the {@link LocationComponent} of the map to exterior manager.
     * This prevent from duplicating mapboxMap.getLocationComponent() everywhere.
     *
     * @return the location component
     */
    public LocationComponent getLocationComponent() {
        return mapboxMap.getLocationComponent();
    }

    /**
     * Utility method to get the new calculated location from LocationEngine,
     * but check if it's a valid location.
     * Mapbox engine invalidate location to (0.0, 0.0), and sometimes returns null.
     *
     * @return a valid Location or null
     */
    public Location getValidLastLocation() {
        if (lastLocation == null || isZeroLocation(lastLocation)) {
            return null;
        }
        return lastLocation;
    }

    //region Compass/Gps encapsulation

    /**
     * @return true if we are in some kind of compass mode (real/virtual).
     */
    public boolean isBearingEnabled() {
        return isCompassBearingMode() || isGpsBearingMode();
    }

    /**
     * @return true if we are in a bearing mode using the device sensor
     */
    public boolean isCompassBearingMode() {
        return BitDepth.isCompassMode(cameraMode);
    }

    /**
     * return true if we are in a bearing mode without real compass sensor.
     */
    public boolean isGpsBearingMode() {
        return BitDepth.isGpsMode(cameraMode);
    }

    /**
     * @return true if the location layer is enabled.
     */
    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    /**
     * @return true if we follow the position automatically.
     */
    public boolean isTrackingFollowing() {
        return BitDepth.isTrackingMode(cameraMode);
    }

    //endregion

    /**
     * Clean up
     */
    public void destroy() {
        LocationComponent component = getLocationComponent();
        if (component != null) {
            // The engine is detached before the component is destroyed.
            component.setLocationEngine(null);
            component.onDestroy();
        }

        updateLocationRequests(false);

        // From now on, start, setLocationEnabled, updateCameraMode, camera mode changes,
        // restoreLocationState, runPendingTasks, activateTracking and deactivateLocation do
        // nothing.
        destroyed = true;
    }

    /**
     * Starts tracking user location changes and provides an updated Location through a LocationEngine.
     */
    public void start() {
        LocationComponent component = getLocationComponent();

        // start is ignored after destroy. stop has no such check.
        if (component != null && !destroyed) {
            component.onStart();
        }
    }

    /**
     * Stops tracking user location changes and provides an updated Location through a LocationEngine.
     */
    public void stop() {
        LocationComponent component = getLocationComponent();

        if (component == null) {
            return;
        }

        component.onStop();
    }

    /**
     * To implement for {@link LocationEngineCallback}.
     *
     * @param e the exception.
     */
    @Override
    public void onFailure(@NonNull Exception e) {
        Logger.e("Location Engine failure : " + e);
    }

    /**
     * To implement for {@link LocationEngineCallback}.
     *
     * @param result the new calculated location.
     */
    @Override
    public void onSuccess(LocationEngineResult result) {
        // A null result is ignored. A location passes through the current handler, which stores
        // only non-zero fixes.
        if (result == null) {
            return;
        }

        Location location = result.getLastLocation();
        if (location != null) {
            locationHandler.handleLocation(location);
        }
    }

    /**
     * Called whenever a map style has finished loading.
     */
    public void handleStyleFinishedLoading() {
        LocationComponent component = getLocationComponent();
        component.onFinishLoadingStyle();
    }

    public void handleMapLoadStarted() {
        LocationComponent component = getLocationComponent();
        component.onStartLoadingMap();
    }

    /**
     * Reinitialize the Location Layer.
     * After exchanging the mapbox style, some location related layers are removed and need to be reinitialized.
     */
    public void reinitLayers() {
        LocationComponent component = getLocationComponent();
        component.onFinishLoadingStyle();
    }

    /**
     * Show the location component if location is enabled.
     */
    public void showIfEnabled() {
        if (locationEnabled) {
            try {
                // The catch covers only a call that runs immediately. A deferred call runs later
                // from runPendingTasks, outside this try.
                runWhenStyleReady(this::showLocationComponent);
            } catch (IllegalStateException exception) {
                Logger.e(exception);
            }
        }
    }

    /**
     * Saves the manager's status to a {@link UserLocationSavedInstance}.
     *
     * @return a set of current location data.
     */
    public UserLocationSavedInstance createSavedInstance() {

        return new UserLocationSavedInstance.Builder()
                .locationComponentOptions(getLocationComponent().getLocationComponentOptions())
                .renderMode(renderMode)
                .cameraMode(cameraMode)
                .oldCameraMode(oldCameraMode)
                .isLocationEnabled(locationEnabled)
                .isBearing(isBearingEnabled())
                .isBearingWithCompassMode(isCompassBearingMode())
                .isTracking(isTrackingFollowing())
                .build();
    }

    /**
     * Saves the manager's status to a {@link Bundle}.
     *
     * @param bundle the bundle to write to
     */
    public void saveInstanceState(Bundle bundle) {
        // The camera mode key must match the key read in restoreLocationState.
        bundle.putInt(CalvevelMapFragment.CAMERA_MODE_KEY, cameraMode);
        bundle.putBoolean(KEY_LOCATION_TRACKING_DISMISS, isLocationTrackingDismissed());
        bundle.putBoolean(KEY_BEARING_TRACKING_DISMISS, isBearingTrackingDismissed());
        bundle.putBoolean(KEY_LOCATION_ENABLED, isLocationEnabled());
    }

    /**
     * Restore the current the location manager from a {@link UserLocationSavedInstance}.
     *
     * @param instance the instance to restore
     */
    public void restoreState(@Nullable UserLocationSavedInstance instance) {
        if (instance == null) {
            return;
        }

        getLocationComponent().setLocationEngine(LocationEngineManager.getLocationEngine());

        if (instance.getLocationComponentOptions() != null) {
            getLocationComponent().applyStyle(instance.getLocationComponentOptions());
        }

        if (instance.getRenderMode() != null) {
            renderMode = instance.getRenderMode();
            // The render mode field changes now. The component is updated once the style is fully
            // loaded.
            runWhenStyleReady(this::applyRenderMode);

        }

        if (instance.getCameraMode() != null) {
            cameraMode = instance.getCameraMode();
        }

        if (instance.getOldCameraMode() != null) {
            oldCameraMode = instance.getOldCameraMode();
        }

        // cameraMode is restored before this call because enabling location reapplies the current
        // cameraMode.
        setLocationEnabled(instance.isLocationEnabled());

        // Enable tracking
        if (instance.isTracking()) {
            enableTrackingMode();
        } else {
            applyNonTrackingCameraMode();
        }

        // Enable Bearing
        if (instance.isBearing()) {
            toggleTracking(instance.isBearingWithCompassMode());
        } else {
            disableBearingMode();
        }
    }

    public void setRenderModeFromFlag(boolean showCompass) {
        // The flag picks COMPASS or NORMAL.
        setRenderModeWhenReady(showCompass ? RenderMode.COMPASS : RenderMode.NORMAL);
    }

    /**
     * Enables/Disables the "My Location" layer .
     *
     * @param enabled true to enable location.
     */
    public void setLocationEnabled(boolean enabled) {
        LocationComponent component = getLocationComponent();

        // Ignored after destroy or without a component. locationEnabled then keeps its old value.
        if (destroyed || component == null) {
            return;
        }

        locationEnabled = enabled;

        component.setLocationComponentEnabled(enabled);

        // The camera mode is reapplied only when enabling. Disabling leaves cameraMode as it is.
        if (enabled) {
            applyCameraMode(cameraMode);
        }

        // Manage the GPS Request.
        updateLocationRequests(enabled);
    }

    public void refreshLocationEngine() {
        LocationComponent component = getLocationComponent();

        if (!destroyed && component != null) {
            component.setLocationEngine(LocationEngineManager.getLocationEngine());
        }
    }

    /**
     * Toggle the bearing tracking
     *
     * @param flag true to set on compass tracking, false to set on geographical tacking.
     * @return true if compass tracking is enabled after the call
     */
    public boolean toggleRenderMode(boolean flag) {
        // Only NORMAL switches to compass. Any other render mode, such as COMPASS or GPS, goes
        // back to NORMAL. The return value tells whether compass was selected.
        if (renderMode == RenderMode.NORMAL) {
            toggleTracking(flag);
            useCompassRenderMode();
            return true;
        } else {
            useNormalRenderMode();
            return false;
        }
    }

    /**
     * Sets the bearing part of the camera mode.
     *
     * @param compass true to use the compass, false to use the GPS course.
     */
    public void toggleTracking(boolean compass) {
        applyCameraMode(BitDepth.withBearing(cameraMode, compass));
    }

    /**
     * Enable location auto tracking (following).
     */
    public void enableTrackingMode() {
        applyCameraMode(BitDepth.withTracking(cameraMode));
    }

    /**
     * Disable compass auto tracking
     */
    public void disableBearingMode() {
        applyCameraMode(BitDepth.withoutBearing(cameraMode));
    }

    /**
     * Disable location auto tracking (following).
     */
    public void disableTrackingMode() {
        applyCameraMode(BitDepth.withoutTracking(cameraMode));
    }

    /**
     * Update location tracking.
     *
     * @param following    try to track the user location
     * @param trackCompass try to track the user compass
     * @param dismissed    prevent from tracking when it has just ben done.
     */
    public void updateCameraMode(boolean following, boolean trackCompass, boolean dismissed) {
        if (destroyed) {
            return;
        }

        // Following applies only when the current mode is not a NONE variant, the location flag is
        // true and the caller did not dismiss. Bearing needs a mode other than TRACKING or NONE.
        boolean location = following && !isNonTrackingCameraMode() && isLocationTrackingDismissed() && !dismissed;
        boolean bearing = trackCompass && !isNoBearingCameraMode() && isBearingTrackingDismissed();
        // This local copy shadows the field. The location transform is applied before the bearing
        // one, and the field changes only through applyCameraMode.
        int cameraMode = this.cameraMode;

        if (location) {
            cameraMode = BitDepth.withoutTracking(cameraMode);
        }

        if (bearing) {
            cameraMode = BitDepth.withoutBearing(cameraMode);
        }

        applyCameraMode(cameraMode);
    }

    /**
     * Apply a location filter, which allows to choose wich location
     * can be drawn and handled by the location manager.
     *
     * @param locationFilter the location filter to apply
     */
    public void setLocationFilter(LocationFilter locationFilter) {
        this.locationFilter = locationFilter;
    }

    /**
     * Check if the click on the map has been done on the location.
     *
     * @param onMapPoint the onMapClick point
     * @return true if the click on the location was accepted by the location filter
     */
    public boolean handleMapClick(LatLng onMapPoint) {
        if (destroyed) {
            return false;
        }

        // Returns true only when a filter is set, the tap hits the location layer, a last location
        // exists and the filter accepts it.
        if (locationFilter != null && LocationLayerUtils.isLocationClicked(mapboxMap, onMapPoint)) {
            if (lastLocation != null) {
                return locationFilter.accept(lastLocation);
            }
            return false;
        }

        return false;
    }

    /**
     * @return true if new location should be ignored
     */
    private boolean isLocationTrackingDismissed() {
        return locationTrackingDismissed;
    }

    /**
     * Set if new location should be ignored
     */
    private void setLocationTrackingDismissed(boolean isDismissed) {
        this.locationTrackingDismissed = isDismissed;
    }

    /**
     * @return true if new orientation should be ignored
     */
    private boolean isBearingTrackingDismissed() {
        return bearingTrackingDismissed;
    }

    /**
     * Sets if new orientation should be ignored
     */
    private void setBearingTrackingDismissed(boolean isDismissed) {
        this.bearingTrackingDismissed = isDismissed;
    }

    /**
     * Sets the camera fixed without changing render mode (Bearing enabled without compass mode).
     */
    public void applyNonTrackingCameraMode() {
        int camera = BitDepth.withoutTracking(cameraMode);
        applyCameraMode(camera);
    }

    /**
     * Sets the render mode to compass.
     */
    public void useCompassRenderMode() {
        setRenderModeWhenReady(RenderMode.COMPASS);
    }

    /**
     * Sets the render mode back to normal after using compass render mode.
     */
    public void useNormalRenderMode() {
        setRenderModeWhenReady(RenderMode.NORMAL);
    }

    /**
     * Register a listener that is invoked when the camera mode tracking is changed.
     *
     * @param listener The callback that's invoked on a location tracking mode change.
     *                 To unset, use null.
     */
    public void setTrackingModeListener(@Nullable MapController.OnMyLocationTrackingModeChangeListener listener) {
        this.trackingModeListener = listener;
    }

    /**
     * Perform restore task if it was not already done.
     *
     * @param context    the current app context
     * @param savedState the saved map state.
     */
    public void restoreLocationState(Context context, @Nullable Bundle savedState) {

        if (destroyed) {
            return;
        }

        LocationComponent component = getLocationComponent();

        if (component == null) {
            pendingEnable = true;
            pendingBundle = savedState;
            return;
        }

        // Either coarse or fine permission is enough. Without one, only the tracking listener
        // below is registered.
        boolean hasLocationPermission = PermissionHelper.checkForCoarseLocationPermission(context)
                || PermissionHelper.checkForFineLocationPermission(context);

        if (hasLocationPermission) {
            // Without saved state, the defaults are NONE_COMPASS tracking with location enabled.
            int tracking = CameraMode.NONE_COMPASS;
            if (savedState != null) {
                tracking = savedState.getInt(CalvevelMapFragment.CAMERA_MODE_KEY, CameraMode.NONE_COMPASS);
                renderMode = savedState.getInt(CalvevelMapFragment.LOCATION_MARKER_RENDER_KEY, RenderMode.COMPASS);
            }

            setLocationTrackingDismissed(true);
            setRenderModeWhenReady(savedState != null ? renderMode : RenderMode.COMPASS);

            locationHandler = new LocationHandlerFactory().createHandler(tracking);

            // Not animated: the camera position is set directly instead of moved.
            applyCameraModeAndMove(tracking, false);

            // Cleared after the mode is applied, so later updateCameraMode calls skip the bearing
            // switch.
            setBearingTrackingDismissed(false);

            try {
                if (savedState != null) {
                    // A missing key reads as false, which leaves location disabled.
                    setLocationEnabled(savedState.getBoolean(KEY_LOCATION_ENABLED));
                } else {
                    setLocationEnabled(true);
                }
            } catch (SecurityException se) {
                // This should not be
            }
        }

        // Registered whether or not permission was granted. Each call that reaches this point adds
        // another listener.
        component.addOnCameraTrackingChangedListener(
                new OnCameraTrackingChangedListener() {
                    @Override
                    public void onCameraTrackingChanged(int currentMode) {

                        // A new reported mode is applied here. The outside listener hears only
                        // when BitDepth.isTrackingChanged holds between the old and new mode.
                        if (cameraMode != currentMode) {
                            int oldCamera = cameraMode;
                            applyCameraMode(currentMode);
                            if (trackingModeListener != null && BitDepth.isTrackingChanged(oldCamera, currentMode)) {
                                trackingModeListener.onMyLocationTrackingModeChange(BitDepth.isTrackingMode(currentMode));
                            }
                        } else if (trackingModeListener != null && BitDepth.isTrackingChanged(oldCameraMode, currentMode)) {
                            trackingModeListener.onMyLocationTrackingModeChange(BitDepth.isTrackingMode(currentMode));
                        }

                        // In both branches, oldCameraMode ends as the reported mode. This
                        // overrides the value applyCameraModeAndMove stored.
                        oldCameraMode = currentMode;
                    }

                    @Override
                    public void onCameraTrackingDismissed() {
                        // Recomputes cameraMode after the component drops tracking, so the stored
                        // mode follows the component.
                        CalvevelUserLocationManager.this.applyNonTrackingCameraMode();
                    }
                }
        );
    }

    /**
     * Check if the location is not valid for calculation.
     *
     * @param location the location to test.
     * @return true if location if out of bounds.
     */
    public static boolean isEmptyLocation(Location location) {
        return isZeroLocation(location);
    }

    //region TrackingMode / RenderingMode /

    private boolean isNonTrackingCameraMode() {
        // NONE, NONE_GPS and NONE_COMPASS count as non-tracking.
        return cameraMode == CameraMode.NONE
                || cameraMode == CameraMode.NONE_GPS
                || cameraMode == CameraMode.NONE_COMPASS;
    }

    private boolean isNoBearingCameraMode() {
        // TRACKING and NONE are the modes treated as having no bearing.
        return cameraMode == CameraMode.TRACKING
                || cameraMode == CameraMode.NONE;
    }

    //endregion

    //region Private Helpers

    public static boolean isZeroLocation(Location location) {
        // Only exactly (0, 0) counts. A fix at (0.0001, 0) is kept.
        return location.getLatitude() == 0 && location.getLongitude() == 0;
    }

    /**
     * Easiest way to apply camera mode.
     *
     * @param flag a new couple of flags such as {@link BitDepth}.
     */
    private void applyCameraMode(int flag) {
        // The animated variant moves the camera with moveCamera instead of setting its position.
        applyCameraModeAndMove(flag, true);
    }

    /**
     * Last step advanced for some UI interaction and position handling.
     *
     * @param cameraMode the new camera mode
     */
    private void applyCameraModeAndMove(int cameraMode, boolean animated) {
        if (destroyed) {
            return;
        }

        // The handler is replaced on every apply so it always matches the new mode.
        locationHandler = new LocationHandlerFactory().createHandler(cameraMode);

        LocationComponent component = getLocationComponent();
        Location location = component.getLastKnownLocation();

        // The camera is recentred only for an active, tracking handler with a non-zero last known
        // fix. The fix is stored in either case.
        if (location != null && !isZeroLocation(location)) {
            if (locationHandler.isActive()) {
                LatLng target = new LatLng(location);
                if (animated) {
                    Logger.d("UserLocationManager : Move camera");
                    mapboxMap.moveCamera(CameraUpdateFactory.newLatLng(target));
                } else {
                    Logger.d("UserLocationManager : Set camera position");
                    mapboxMap.setCameraPosition(new CameraPosition.Builder().target(target).build());
                }
            }

            locationHandler.handleLocation(location);
        }

        // The previous mode must be saved before the field is overwritten.
        oldCameraMode = this.cameraMode;
        this.cameraMode = cameraMode;

        // The component is updated only when its mode differs and location is enabled. Otherwise
        // only the field changes.
        if (cameraMode != component.getCameraMode() && locationEnabled) {
            applyCameraModeWhenReady(this.cameraMode);
        }
    }

    private void applyCameraModeWhenReady(int cameraMode) {
        runWhenStyleReady(() -> setCameraModeOnComponent(cameraMode));
    }

    private void setCameraModeOnComponent(int cameraMode) {
        LocationComponent component = getLocationComponent();
        if (!component.isLocationComponentEnabled()) {
            component.setLocationComponentEnabled(true); // The component must be enabled before changing its camera mode
        }
        component.setCameraMode(cameraMode);
    }

    private void setRenderModeWhenReady(int renderMode) {
        // The field is set immediately, so readers see the new value while the component update
        // waits for the style.
        this.renderMode = renderMode;
        runWhenStyleReady(() -> applyRenderModeNow(renderMode));
    }

    private void applyRenderModeNow(int renderMode) {
        getLocationComponent().setRenderMode(renderMode);
    }

    private void applyRenderMode() {
        applyRenderModeNow(renderMode);
    }

    public boolean destroyed = false;
    public ArrayList<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Runs now if the style is fully loaded. Otherwise it is queued for runPendingTasks, keeping
     * insertion order.
     */
    private void runWhenStyleReady(Runnable runnable) {
        Style style = mapboxMap.getStyle();
        if (style != null && style.isFullyLoaded()) {
            runnable.run();
        } else {
            pendingTasks.add(runnable);
        }
    }

    /**
     * Meant to run once the style has fully loaded. Tasks run in order, and each is removed only
     * after it runs, so a task that throws stays at the head of the list.
     */
    public void runPendingTasks() {
        if (destroyed) {
            return;
        }

        if (pendingTasks.isEmpty()) {
            return;
        }

        Logger.d("Style fully loaded, perform rendering tasks");
        Iterator<Runnable> iterator = pendingTasks.iterator();
        while (iterator.hasNext()) {
            iterator.next().run();
            iterator.remove();
        }
    }

    @SuppressLint("MissingPermission")
    private void updateLocationRequests(boolean enable) {
        LocationEngine locationEngine = LocationEngineManager.getLocationEngine();
        if (locationEngine == null) {
            return;
        }
        if (enable) {
            // Both the periodic updates and the last known fix are delivered to onSuccess or
            // onFailure.
            locationEngine.requestLocationUpdates(buildEngineRequest(), this, null);
            locationEngine.getLastLocation(this);
        } else {
            locationEngine.removeLocationUpdates(this);
        }
    }

    @NonNull
    private LocationEngineRequest buildEngineRequest() {
        // Every 1000 ms at high accuracy.
        return new LocationEngineRequest.Builder(REQUEST_INTERVAL_MS)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .build();
    }

    private void showLocationComponent() {
        getLocationComponent().setLocationComponentEnabled(true);
    }

    private void hideLocationComponent() {
        getLocationComponent().setLocationComponentEnabled(false);
    }

    private void applyCurrentCameraMode() {
        applyCameraModeWhenReady(cameraMode);
    }

    public void activateTracking() {
        if (destroyed) {
            return;
        }
        // The current mode is queued for the component before the field switches to NONE. Both go
        // through runWhenStyleReady, so they keep this order.
        applyCurrentCameraMode();
        applyCameraMode(CameraMode.NONE);
        LocationComponent component = getLocationComponent();
        runWhenStyleReady(() -> {
            component.setRenderMode(RenderMode.GPS);
            component.setLocationComponentEnabled(true);
        });
    }

    public void deactivateLocation() {
        if (destroyed) {
            return;
        }
        applyCurrentCameraMode();
        // Only hides the marker. locationEnabled and the location requests are left unchanged.
        runWhenStyleReady(this::hideLocationComponent);
    }

    //endregion

    //region Utility class for location state

    /**
     * Resolves the {@link LocationHandler} matching a camera mode.
     */
    public class LocationHandlerFactory {
        /**
         * Resolve a {@link LocationHandler} instance from a camera mode.
         *
         * @param cameraMode which camera mode to accept.
         * @return the matching location handler for the camera mode.
         */
        public LocationHandler createHandler(int cameraMode) {
            // The TRACKING modes get a handler that recentres the camera. NONE modes and any
            // unknown value get the idle one.
            switch (cameraMode) {
                case CameraMode.TRACKING:
                case CameraMode.TRACKING_COMPASS:
                case CameraMode.TRACKING_GPS:
                case CameraMode.TRACKING_GPS_NORTH:
                    return new ActiveLocationHandler();

                case CameraMode.NONE:
                case CameraMode.NONE_COMPASS:
                case CameraMode.NONE_GPS:
                default:
                    return new IdleLocationHandler();
            }
        }
    }

    /**
     * Abstract class to define methods of location handlers.
     */
    public abstract class LocationHandler {
        /**
         * Stores the location as the last location if it is valid.
         *
         * @param location the location to handle.
         */
        public void handleLocation(@NonNull Location location) {
            // Zero fixes are dropped, so lastLocation keeps the previous valid fix.
            if (!isEmptyLocation(location)) {
                lastLocation = location;
            }
        }

        /**
         * @return true if location can be handle by map.
         */
        public abstract boolean isActive();
    }

    /**
     * LocationHandler for tracking modes that don't need new location to be handled.
     */
    public class IdleLocationHandler extends LocationHandler {

        @Override
        public boolean isActive() {
            return false;
        }
    }

    /**
     * LocationHandler for tracking modes that need new location to be handled.
     */
    public class ActiveLocationHandler extends LocationHandler {

        @Override
        public boolean isActive() {
            return true;
        }

    }

    //endregion
}
