/*
 * Embeds the child CalvevelMapFragment, creating it on first view creation or reusing the restored
 * one, and obtains its MapController asynchronously through postToMapView. That call runs the
 * one-time controller setup: style, compass, click listeners, and a one-shot rendering listener
 * that cancels the MAP_INIT_TIMEOUT watchdog. Tracking is driven by trackingRequested,
 * trackingAvailable and centering; callbacks that arrive during a programmatic camera move wait in
 * pendingTrackingCallbacks until applyTrackingState posts them. Camera changes are merged into at
 * most one handler-posted boundingBoxRunnable before reaching the events listeners. The padding
 * helpers compute pixel insets, apply them to the map and mirror them onto the buttons view.
 */
package com.calvevel.app.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvevel.app.R;
import com.calvevel.app.common.LocationUtilQ;
import com.calvevel.app.common.CalvevelBaseFragment;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.util.CollectionUtil;
import com.calvevel.app.util.CalvevelAppBuildUtil;
import com.calvevel.app.util.OfflineUtil;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.GeoConstants;
import com.calvevel.common.model.LatLng;
import com.calvevel.location.LocationUtil;
import com.calvevel.location.CalvevelLocationManager;
import com.calvevel.map.CancelableCallback;
import com.calvevel.map.MapController;
import com.calvevel.map.MapPosition;
import com.calvevel.map.MapUtils;
import com.calvevel.map.CalvevelMapFragment;
import com.calvevel.map.model.ActiveBackgroundPOI;
import com.calvevel.map.model.BackgroundPOI;
import com.calvevel.map.model.TypeBackgroundPOI;
import com.calvevel.utils.BuildUtil;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.utils.PermissionHelper;
import com.calvevel.utils.PreferencesHelper;
import com.calvevel.utils.ToggleFeatureHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Hosts a CalvevelMapFragment as a child and relays its events to the map buttons view, to the parent
 * fragment or activity (BaseMapFragmentListener) and to registered bounding box listeners.
 * mapController is null before the controller arrives and after onStop, so most map work goes
 * through postToMapView.
 */
public class MapFragment extends CalvevelBaseFragment implements MapButtonsView.MapButtonsCallback {
    /**
     * Delay in milliseconds between location checks in enableTrackingAndCheckLocation. With the
     * limit of 5 retries there are six checks, at 2 s, 4 s, 6 s, 8 s, 10 s and 12 s, and tracking
     * is turned off at 12 s if still no location is known.
     */
    public static final long TRACKING_CHECKING_DELAY = 2000;
    public static final long TRACKING_CHECKING_MAX_RETRIES = 5;
    /**
     * Used by updateMaxTilt for portrait orientation; every other orientation gets 60 degrees
     * instead.
     */
    public static final double MAX_TILT_PORTRAIT = 45;

    /**
     * Milliseconds allowed between the first postToMapView of a view and the first full render
     * before handleRenderingTimeout reports a timeout.
     */
    public static final long MAP_INIT_TIMEOUT = 10000;

    public static final String TAG = MapFragment.class.getSimpleName();
    /**
     * These keys are shared by the arguments bundle and the saved state. KEY_PADDING is only read
     * from the arguments. KEY_GEO_BOUNDS and KEY_ZOOM are only written by onSaveInstanceState, and
     * only while a controller exists.
     */
    public static final String KEY_PADDING = TAG + ".Padding";
    public static final String KEY_WITH_TRACKING = TAG + ".WithTracking";
    public static final String KEY_WITH_TRACKING_AVAILABLE = TAG + ".WithTrackingAvailable";
    public static final String KEY_HAS_REQUESTED_TRACKING = TAG + ".HasRequestedTracking";
    public static final String KEY_GEO_BOUNDS = TAG + ".GeoBounds";
    public static final String KEY_ZOOM = TAG + ".Zoom";

    /**
     * Click-level callbacks, set through setMapFragmentInterface. Each boolean result is returned
     * straight to the MapController listener, and false is returned there whenever no interface is
     * set.
     */
    public interface MapFragmentInterface {
        void onMapOptionsOpened();
        boolean onMapLongClick(LatLng latLngClicked);
        boolean onMapClick(@NonNull LatLng latLngClicked, @Nullable BackgroundPOI backgroundPOI);
        boolean onPostMapClick(@NonNull LatLng latLngClicked, @Nullable BackgroundPOI backgroundPOI);
        boolean onUserLocationCLicked(LatLng latLngClicked);
        boolean hasPopup();

        void onCloseFullScreen();
    }

    /**
     * Resolved in onAttach from the parent fragment or else the activity, and cleared in onDetach,
     * so every use checks for null except the canApplyTracking call in the rendering listener.
     */
    public interface BaseMapFragmentListener {

        void onMyLocationSelected(boolean selected, boolean selectedByUser);

        void onTrafficModeClicked(boolean add);

        void onBikePathClicked(boolean add);

        void onTransportsClicked(boolean add);

        void onSatelliteClicked(boolean add);

        /**
         * When true, onResume switches off traffic, transport and bike layers, and
         * saveMapStylePreference also turns off the automatic traffic polyline switch.
         */
        boolean shouldDisablePolylineAdditionalLayers();

        void onMapControllerReady();

        /**
         * Called when the map is fully rendered.
         */
        void onMapRenderingReady();

        /**
         * Called when the map did not render within {@value #MAP_INIT_TIMEOUT} ms.
         */
        void onMapRenderingTimeout();

        /**
         * Checked once, when the first full render completes, together with trackingRequested, to
         * decide whether the initial tracking centering runs before the first bounding box
         * notification.
         */
        boolean canApplyTracking();
    }

    /**
     * onBoundingBoxReady fires once per controller setup at first full render.
     * onBoundingBoxChanged fires from the merged refresh in maybeRefreshBoundingBox and, with
     * onMapFullyRendered, after the initial tracking step.
     */
    public interface BaseMapFragmentEventsMapListener {

        void onBoundingBoxReady(GeoBounds boundingBox, String boundingBoxString, double zoom);

        void onBoundingBoxChanged(GeoBounds boundingBox, LatLng targetLatLng, double currentZoomLevel);

        /**
         * Called when the map view is fully rendered.
         */
        void onMapFullyRendered();
    }

    public CalvevelMapFragment mapFragment;
    public MapFragmentInterface mapFragmentInterface;
    public MapButtonsView mapButtonsController;
    /**
     * Kept as one final instance so the same object can be removed from handler when rendering
     * completes and in onDestroyView.
     */
    public final Runnable renderingTimeoutRunnable = () -> handleRenderingTimeout();
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. All
     * delayed and merged work in this class (timeouts, tracking checks, bounding box events,
     * tracking callbacks) is posted here.
     */
    public final Handler handler = new Handler();

    public @Nullable BaseMapFragmentListener baseMapFragmentListener;
    /**
     * Cleared in onDetach. Registration allows duplicates, so a listener added twice is notified
     * twice.
     */
    public final List<BaseMapFragmentEventsMapListener> eventsMapListeners = new ArrayList<>();

    /**
     * Assigned the first time the postToMapView callback finds it null, and again in onStart. It
     * is set to null in onStop. Methods that use it directly, rather than through postToMapView,
     * silently do nothing or fall back while it is null.
     */
    public MapController mapController;
    public View mapContainerView;
    public TouchRippleAnimator touchPointHandler;
    /**
     * When true, the touch ripple is kept on a non-long-click touch instead of being cancelled;
     * see isNotSimpleTouch.
     */
    public boolean touchAnimOnMarker;
    /**
     * One-shot flag: the next maybeRefreshBoundingBox call consumes it instead of notifying
     * listeners. onPause resets it.
     */
    public boolean boundingBoxChangeSuppressed = false;
    /**
     * renderingPending is true while the timeout runnable is queued; renderingReady becomes true
     * on first full render. onCreateView resets both, so every new view arms a new timeout.
     */
    public boolean renderingPending = false;
    public boolean renderingReady = false;

    /**
     * Comes from the saved state or the arguments. It stays null when the user position is known
     * at view creation, and otherwise defaults to GeoConstants.FRANCE. getBoundingBox returns it
     * while no controller exists.
     */
    public GeoBounds initialBounds;
    /**
     * Desired tracking state, mirrored by the my-location button and saved across recreation. It
     * is updated by the controller's tracking-mode listener only while not paused.
     */
    public boolean trackingRequested;
    /**
     * Gate checked by every enableTracking entry point; while false, tracking requests return
     * without effect.
     */
    public boolean trackingAvailable;
    /**
     * Completion callbacks waiting for a camera centering to end. runPendingTrackingCallbacks
     * posts them and empties the list; a Vector is used for its synchronized access.
     */
    public List<Runnable> pendingTrackingCallbacks = new Vector<>();
    /**
     * True from the start of a programmatic centering until applyTrackingState or setCenteringFor
     * clears it. While set, maybeRefreshBoundingBox does nothing and enableTracking queues its
     * callback instead of recentring.
     */
    public boolean centering;
    /** Set once a programmatic camera move has finished (MapFinishCallback). */
    public boolean banInitialBoundingBox;

    /**
     * Set first in onPause so that the tracking-mode change caused by disabling tracking there
     * does not overwrite trackingRequested, which onResume needs in order to resume tracking.
     */
    public boolean paused;
    /**
     * A deferred tracking request, consumed by onResume only when a controller exists then.
     */
    public boolean hasRequestedTracking;
    public int trackingCheckRetries;
    /**
     * The single queued bounding box task; non-null means an event is already pending, and the
     * task nulls the field when it runs.
     */
    public Runnable boundingBoxRunnable;
    /**
     * Retained copy of the requested background POIs, so they can be applied when a controller
     * first becomes available.
     */
    public List<ActiveBackgroundPOI> backgroundPOIs = new ArrayList<>();

    /**
     * Passed to every user layer toggle. The style is saved only after it loads; on error the
     * saved preference is re-applied, which reverts the map to the last style that loaded
     * successfully.
     */
    public MapController.StyleLoadingCallback styleLoadingCallback = new MapController.StyleLoadingCallback() {
        @Override
        public void onStyleLoaded() {
            saveMapStylePreference();
        }

        @Override
        public void onStyleLoadingError() {
            CalvevelToast.makeText(mapContainerView.getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
            restoreMapStylePreference();
        }
    };

    /*
     * #####################################################
     * # Map buttons events management                     #
     * #####################################################
     */

    @Override
    public void onMyLocationSelected(boolean enabled, boolean selectedByUser) {
        // The button path carries no location request callback.
        onMyLocationSelected(enabled, selectedByUser, null);
    }

    @Override
    public MapController onTrafficClicked(boolean enabled) {
        // The host is told before the style changes. With no controller the toggle is not applied
        // and null is returned to the buttons view.
        if(baseMapFragmentListener != null) {
            baseMapFragmentListener.onTrafficModeClicked(enabled);
        }
        if(mapController != null) {
            if (enabled) {
                mapController.enableTrafficStyle(styleLoadingCallback);
            } else {
                mapController.disableTrafficStyle(styleLoadingCallback);
            }
        }
        return mapController;
    }

    @Override
    public MapController onBikePathClicked(boolean enabled) {
        if(baseMapFragmentListener != null) {
            baseMapFragmentListener.onBikePathClicked(enabled);
        }
        if(mapController != null) {
            if (enabled) {
                mapController.enableBikePathStyle(styleLoadingCallback);
            } else {
                mapController.disableBikePathStyle(styleLoadingCallback);
            }
        }
        return mapController;
    }

    @Nullable
    public MapController getMapController() {
        return mapController;
    }

    @Override
    public MapController onTransportsClicked(boolean enabled) {
        if(baseMapFragmentListener != null) {
            baseMapFragmentListener.onTransportsClicked(enabled);
        }
        if(mapController != null) {
            if (enabled) {
                mapController.enableTransportStyle(styleLoadingCallback);
            } else {
                mapController.disableTransportStyle(styleLoadingCallback);
            }
        }
        return mapController;
    }

    @Override
    public MapController onSatelliteClicked(boolean enabled) {
        // Requires mapContainerView, so it is valid only after onViewCreated. When satellite views
        // are unavailable, a centred long toast is shown, the host is not notified and the style
        // is left as is; the current controller is still returned.
        final Context context = mapContainerView.getContext();
        if (ToggleFeatureHelper.isSatelliteViewsUnavailable(context)) {
            Toast toast = CalvevelToast.makeText(context, R.string.fragment_map_buttons_satellite_unavailable,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            if(baseMapFragmentListener != null) {
                baseMapFragmentListener.onSatelliteClicked(enabled);
            }
            if (mapController != null) {
                if (enabled) {
                    mapController.usePhotoStyle(styleLoadingCallback);
                } else {
                    mapController.useStandardStyle(styleLoadingCallback);
                }
            }
        }
        return mapController;
    }

    @Override
    public void closeFullScreen() {
        if(mapFragmentInterface != null) {
            mapFragmentInterface.onCloseFullScreen();
        }
    }

    @Override
    public void onOptionsOpened() {
        if(mapFragmentInterface != null) {
            mapFragmentInterface.onMapOptionsOpened();
        }
    }

    /**
     * Used by the Fragment to set the parent fragment or the activity as the Listener.
     *
     * @param context Activity instance
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment wins when it implements the listener. Otherwise the hosting activity
        // must implement it, or the cast throws ClassCastException.
        Fragment fragment = getParentFragment();
        if (fragment instanceof BaseMapFragmentListener) {
            baseMapFragmentListener = (BaseMapFragmentListener) fragment;
        } else {
            baseMapFragmentListener = (BaseMapFragmentListener) getActivity();
        }
    }

    /**
     * Used by the Fragment to set the listener to null.
     */
    @Override
    public void onDetach() {
        // Both are dropped before the detach completes, so no event reaches the old host
        // afterwards.
        baseMapFragmentListener = null;
        eventsMapListeners.clear();
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args;
        // Saved state takes precedence over the arguments. Without saved state, the arguments must
        // be non-null, which newInstance guarantees. A missing KEY_GEO_BOUNDS yields null, and
        // onViewCreated then picks the default.
        if (savedInstanceState == null) {
            args = getArguments();
        } else {
            args = savedInstanceState;
        }
        initialBounds = args.getParcelable(KEY_GEO_BOUNDS);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstance) {
        // Resetting here lets the first postToMapView for this view arm a new rendering timeout.
        renderingPending = false;
        renderingReady = false;
        return layoutInflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstance) {
        mapContainerView = view.findViewById(R.id.fragment_map_container);

        final View mapButtonsContainer = view.findViewById(R.id.fragment_map_buttons_container);
        // Created before the child map fragment, because postToMapView and its listeners update
        // the buttons view.
        mapButtonsController = new MapButtonsView((ViewGroup) mapButtonsContainer);

        // After recreation the child fragment manager restores the child under its class-name tag,
        // so a non-null result means the existing child is reused.
        mapFragment = (CalvevelMapFragment) getChildFragmentManager()
                .findFragmentByTag(CalvevelMapFragment.class.getName());
        Bundle args;
        if (savedInstance == null) {
            args = getArguments();
        } else {
            args = savedInstance;
        }
        // Defaults when a key is absent: tracking not requested, tracking available, and no
        // deferred request.
        trackingRequested = args.getBoolean(KEY_WITH_TRACKING, false);
        trackingAvailable = args.getBoolean(KEY_WITH_TRACKING_AVAILABLE, true);
        centering = false;
        hasRequestedTracking = args.getBoolean(KEY_HAS_REQUESTED_TRACKING, false);

        LatLng currentUserPosition = null;
        // Initialize with default bounds.
        if (initialBounds == null) {
            // A known user position takes priority over the fallback. For example, with no saved
            // bounds and a current position, initialBounds stays null and the builder centres on
            // that position at zoom 15.
            CalvevelLocationManager locationManager = CalvevelLocationManager.getInstance();
            currentUserPosition = locationManager.getCurrentLatLng();
            if (currentUserPosition == null) {
                initialBounds = GeoConstants.FRANCE;
            }
        }

        // Zero means no stored zoom; only values of 1 or more override the initial camera below.
        double zoom = args.getDouble(KEY_ZOOM, 0);

        if (mapFragment == null) {
            // Bottom padding is taken from the arguments even when restoring, and defaults to 0
            // when the key is missing.
            int bottom = getArguments().getInt(KEY_PADDING);

            // Get layout values for map overlays margins
            int mapOverlaysMarginLeft = view.getResources().getDimensionPixelSize(
                    R.dimen.margin_left_meta_data_overlay);
            int mapOverlaysMarginTop = view.getResources().getDimensionPixelSize(
                    R.dimen.margin_top_meta_data_overlay);
            int mapOverlaysMarginRight = view.getResources().getDimensionPixelSize(
                    R.dimen.margin_right_meta_data_overlay);
            int mapOverlaysMarginBottom = view.getResources().getDimensionPixelSize(
                    R.dimen.margin_bottom_meta_data_overlay);

            // Setup persisted map style
            int currentMapStyle = PreferencesHelper.getInstance(mapContainerView.getContext()).getMapStyle(0);

            // Starts with every background POI type switched off; the requested POIs are applied
            // later through applyBackgroundPOIs.
            HashMap<TypeBackgroundPOI, Boolean> backgroundPOIs = new HashMap<>();
            backgroundPOIs.put(TypeBackgroundPOI.ALL, false);
            CalvevelMapFragment.Builder mapFragmentBuilder = CalvevelMapFragment
                    .newBuilder()
                    .padding(bottom)
                    .mapMetaDataOverlayMargins(mapOverlaysMarginLeft, mapOverlaysMarginTop,
                            mapOverlaysMarginRight, mapOverlaysMarginBottom)
                    .zOrderLayersNumber(3)
                    .style(currentMapStyle)
                    .userLocationThemeRes(R.style.CalvevelTheme_UserLocationLayer)
                    .backgroundPOI(backgroundPOIs)
                    .tracking(true);

            if (currentUserPosition != null) {
                mapFragmentBuilder.centerAndZoom(currentUserPosition, 15.0);
            } else {
                mapFragmentBuilder.geoBounds(initialBounds);
            }

            // A stored zoom replaces either choice above with the centre of initialBounds at that
            // zoom. onSaveInstanceState always writes KEY_ZOOM together with KEY_GEO_BOUNDS.
            if (zoom >= 1) {
                mapFragmentBuilder.centerAndZoom(initialBounds.getCenter(), zoom);
            }

            mapFragment = mapFragmentBuilder.build();
            // commitAllowingStateLoss lets the add go through even if the fragment state was
            // already saved, instead of throwing.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_map_container, mapFragment, CalvevelMapFragment.class.getName())
                    .commitAllowingStateLoss();
        } else {
            // A restored child is not rebuilt; it only receives the bounds and zoom read above.
            mapFragment.setInitBoundingBoxAndZoom(initialBounds, zoom);
        }

        // Launch setting map
        postToMapView(null);
        touchPointHandler = new TouchRippleAnimator(view.findViewById(R.id.on_map_touch_point_container),
                mapButtonsContainer,
                this);

    }

    private void setupMapController() {
        // Setup order matters: style and compass need the controller, the listeners are registered
        // before gestures are locked, and the host hears onMapControllerReady last, when the
        // controller is fully configured.
        if (mapController == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            OfflineUtil.cleanAmbientCacheIfNeeded(activity);
        }

        applyMapStyleFromPreferences();
        manageCompassPreference();

        configureRenderingListener(mapController);

        // Rotation and tilt start disabled; the public setters can turn them back on later.
        mapFragment.setRotateGesturesEnabled(false);
        mapFragment.setTiltGesturesEnabled(false);

        if(baseMapFragmentListener != null) {
            baseMapFragmentListener.onMapControllerReady();
        }
    }

    private void enableMyLocationOnMap() {
        // Deferred, so the flag is applied whenever the controller becomes available.
        postToMapView(() -> mapController.setMyLocationEnabled(true));
    }

    private void applyBackgroundPOIs() {
        // An empty list is skipped here, so this never clears POIs; hideAllBackgroundPOI handles
        // clearing.
        if (!backgroundPOIs.isEmpty()) {
            if (mapController != null) {
                mapController.toggleBackgroundPOI(backgroundPOIs);
            }
        }
    }

    /**
     * Display the map when it's ready
     *
     * @param runnableOnMapReady {@link Runnable} to process after the map initialized.
     */
    @SuppressLint("MissingPermission")
    public void postToMapView(@Nullable Runnable runnableOnMapReady) {
        // Before the child exists, the call reposts itself once per message loop pass on a new
        // handler of the current thread, for as long as the fragment stays added. Once detached,
        // the request is dropped.
        if (mapFragment == null) {
            if (isAdded()) {
                new Handler().post(() -> postToMapView(runnableOnMapReady));
            }
            return;
        }
        // Arms the watchdog only once per view. A later call neither re-arms it while pending nor
        // arms it after rendering is ready.
        if (!renderingReady && !renderingPending) {
            renderingPending = true;
            handler.postDelayed(renderingTimeoutRunnable, MAP_INIT_TIMEOUT);
        }
        mapFragment.getMapControllerAsync((mapController) -> {
            // Setup runs only when the field is still null when the controller is delivered, so
            // repeated calls reuse the configured controller and run their runnable only.
            if (this.mapController == null) {
                BuildUtil.isRelease();
                this.mapController = mapController;

                applyBackgroundPOIs();

                // Add map listeners when map controller is ready.
                this.mapController.setOnMyLocationTrackingModeChangeListener(tracking -> {
                    if(!paused) {
                        trackingRequested = tracking;
                        mapButtonsController.setMyLocationSelected(trackingRequested);
                    }
                });
                mapController.setMyLocationEnabled(true);

                setupMapController();
            }

            // Runs after any setup above, so the runnable always sees a configured, non-null
            // controller.
            if (runnableOnMapReady != null) {
                runnableOnMapReady.run();
            }
        });
    }

    private void handleRenderingTimeout() {
        // With no host listener nothing is reported. Pending and not ready reports a timeout.
        // Ready reports readiness again, for the case where the runnable was dequeued before it
        // could be removed. Neither flag set does nothing.
        if(baseMapFragmentListener != null) {
            if (renderingPending && !renderingReady) {
                renderingPending = false;
                baseMapFragmentListener.onMapRenderingTimeout();
            } else if (renderingReady) {
                // Normal since we remove callbacks when ready but still call this one if in queue in message loop.
                renderingPending = false;
                baseMapFragmentListener.onMapRenderingReady();
            }
        }
    }

    private void runPendingTrackingCallbacks() {
        // The callbacks are posted rather than run inline, so they execute after the current state
        // change (such as applyTrackingState) has finished. The list is cleared right after all of
        // them are queued.
        if (!CollectionUtil.isEmpty(pendingTrackingCallbacks)) {
            for (int i = 0; i < pendingTrackingCallbacks.size(); i++) {
                final Runnable pendingTrackingCallback = pendingTrackingCallbacks.get(i);
                handler.post(pendingTrackingCallback);
            }
            pendingTrackingCallbacks.clear();
        }
    }

    private void notifyBoundingBoxAndRendered() {
        // With no controller, getBoundingBox returns initialBounds, which may be null. If it is
        // not null, the listeners get the fallback zoom 4 and the centre of GeoConstants.FRANCE.
        GeoBounds boundingBox = getBoundingBox();
        if (boundingBox == null) {
            return;
        }

        double zoomLevel = getZoom();
        LatLng targetLatLng = getCenter();
        mapButtonsController.setZoomLevel(zoomLevel);
        for (BaseMapFragmentEventsMapListener listener : eventsMapListeners) {
            listener.onBoundingBoxChanged(boundingBox, targetLatLng, zoomLevel);
            listener.onMapFullyRendered();
        }
    }

    private void clearMapListeners() {
        // Detaches every listener registered in postToMapView and configureMapListeners; does
        // nothing while the controller is null.
        if(mapController != null) {
            mapController.setOnMapLongClickListener(null);
            mapController.setOnMapClickListener(null);
            mapController.setOnMapCenterChangedListener(null);
            mapController.setOnMapCameraIdleListener(null);
            mapController.setOnMapFullyRenderedListener(null);
            mapController.setOnMyLocationTrackingModeChangeListener(null);
            mapController.clearOnUserLocationViewClickListeners();
        }
    }

    /**
     * The saved style is applied, with the satellite bit cleared when satellite views are
     * unavailable. For example, a saved style 3 is then applied as 2. The toggles are synced
     * afterwards.
     */
    private void applyMapStyleFromPreferences() {
        // Requires a non-null controller. It is called from the setup, or deferred through
        // postToMapView by restoreMapStylePreference.
        PreferencesHelper prefs = PreferencesHelper.getInstance(getActivity());
        int savedMapStyle = prefs.getMapStyle(0);

        // Clear the satellite style bit when satellite views are unavailable
        if (ToggleFeatureHelper.isSatelliteViewsUnavailable(mapContainerView.getContext())) {
            savedMapStyle = savedMapStyle & ~1;
        }
        mapController.setStyle(savedMapStyle);

        // The toggles are synced after the style is set, so they reflect the effective style, for
        // example with satellite removed.
        updateMapButtonsState();
    }

    public void restoreMapStylePreference() {
        // Re-applies the saved style rather than the current one; this undoes a style that failed
        // to load and resyncs the buttons on resume.
        postToMapView(this::applyMapStyleFromPreferences);
    }

    private void saveMapStylePreference() {
        if (baseMapFragmentListener != null && baseMapFragmentListener.shouldDisablePolylineAdditionalLayers()) {
            PreferencesHelper.getInstance(getActivity())
                    .setAutomaticSwitchTrafficPolyline(false);
        }
        // Reads the style back from the controller, so the value saved is the one actually loaded,
        // with all of its combined layers.
        PreferencesHelper.getInstance(getActivity())
                .saveMapStyle(mapController.getMapStyle());
    }

    private void updateMapButtonsState() {
        mapButtonsController.updateMapStyleToggles(mapController);
    }

    public void addEventsMapListener(@NonNull BaseMapFragmentEventsMapListener listener) {
        // Null is ignored, and duplicates are kept.
        if (listener != null) {
            eventsMapListeners.add(listener);
        }
    }

    private void configureRenderingListener(MapController mapController) {
        // One-shot listener: it marks rendering ready, cancels the watchdog and unregisters
        // itself, so the steps below run once per controller setup.
        mapController.setOnMapFullyRenderedListener((controller) -> {
            renderingPending = false;
            renderingReady = true;
            handler.removeCallbacks(renderingTimeoutRunnable);
            if (baseMapFragmentListener != null) {
                baseMapFragmentListener.onMapRenderingReady();
            }
            controller.setOnMapFullyRenderedListener(null);
            for (BaseMapFragmentEventsMapListener listener : eventsMapListeners) {
                // Every events listener gets the ready bounds before any change event, because the
                // change listener is only installed at the end of this callback.
                listener.onBoundingBoxReady(getBoundingBox(), getBoundingBoxString(), getZoom());
            }


            // Guards against the fragment being removed or the controller losing readiness before
            // the posted step runs.
            Runnable onTrackingComplete = () -> {
                if (isAdded() && controller.isReady()) {
                    notifyBoundingBoxAndRendered();
                }
            };

            // When tracking was requested and the host allows it, the first change notification
            // waits for the tracking centering. enableTracking either runs onTrackingComplete
            // immediately or queues it until applyTrackingState releases it.
            Runnable onReadyCallback = trackingRequested && baseMapFragmentListener.canApplyTracking() ? () -> {
                enableTracking(false, onTrackingComplete);
            } : onTrackingComplete;

            // Posted so the step runs after this rendering callback has returned.
            handler.post(onReadyCallback);

            // Installed only after the first full render, so camera moves before it produce no
            // bounding box events. Each move records the centre for statistics and requests a
            // merged refresh.
            controller.setOnMapCenterChangedListener((position, zoom, reason) -> {
                new StatsBuilder().setMapCenter(position).updateStateParameters();
                maybeRefreshBoundingBox(true, false);
            });
        });
        // Click listeners are registered at setup time and do not wait for rendering.
        configureMapListeners(mapController);
    }

    private void configureMapListeners(MapController mapController) {
        mapController.setOnMapLongClickListener(latLng -> {
            if (mapFragmentInterface != null) {
                return mapFragmentInterface.onMapLongClick(latLng);
            }
            return false;
        });
        mapController.setOnMapClickListener(new MapController.OnMapClickListener() {
            @Override
            public void isNotSimpleTouch(boolean isNotMapLongClick) {
                if (getTouchPointHandler(MapFragment.this) != null
                        && (!isNotMapLongClick || !isTouchAnimOnMarker(MapFragment.this))) {
                    getTouchPointHandler(MapFragment.this).cancelAnimation();
                }
            }

            @Override
            public boolean onMapClick(@NonNull LatLng latLngClicked,
                                      @Nullable BackgroundPOI backgroundPOI) {
                // The pending ripple is flushed first. If the layer options panel was open,
                // closing it consumes the click, and short-circuit evaluation then skips the
                // interface.
                getTouchPointHandler(MapFragment.this).flushPendingTouch();
                return getMapButtonsController(MapFragment.this).closeLayerOptionsIfVisible()
                        || (
                        getMapFragmentInterface(MapFragment.this) != null
                                && getMapFragmentInterface(MapFragment.this).onMapClick(latLngClicked,
                                backgroundPOI)
                );
            }

            @Override
            public boolean onPostMapClick(@NonNull LatLng latLngClicked,
                                          @Nullable BackgroundPOI backgroundPOI) {
                return getMapFragmentInterface(MapFragment.this) != null
                        && getMapFragmentInterface(MapFragment.this).onPostMapClick(latLngClicked,
                        backgroundPOI);
            }
        });

        mapController.addOnUserLocationViewClickListener(latLngClicked -> {
            if (mapFragmentInterface != null) {
                return mapFragmentInterface.onUserLocationCLicked(latLngClicked);
            }
            return false;
        });
    }

    public void reInitMapController() {
        // The child re-initialises its controller. The following postToMapView runs setup again
        // only if this fragment's controller field is null when the controller is delivered.
        mapFragment.reInitMapController();
        postToMapView(null);
    }

    public void removeEventsMapListener(BaseMapFragmentEventsMapListener listener) {
        eventsMapListeners.remove(listener);
    }

    public void centerOnLocation(Location location) {
        centerOnLocation(new LatLng(location));
    }

    public void centerOnLocation(LatLng latLng) {
        // Does nothing while the controller is null, since it is not deferred. Below zoom 15 it
        // zooms in to 15; otherwise it animates to the point at the current zoom. For example,
        // zoom 12 becomes 15 and zoom 17 stays 17.
        if (latLng != null) {
            if (mapController != null) {
                if (mapController.getZoom() < 15) {
                    mapController.center(latLng, 15.0, true);
                } else {
                    mapController.center(latLng, true);
                }
            }
        }
    }

    public void setCenterAndZoom(LatLng latLng, double zoom, @Nullable Runnable runnableOnMapReady) {
        // Convenience overload: no animation, and the next bounding box event is not suppressed.
        setCenterAndZoom(latLng, zoom, false, runnableOnMapReady, false);
    }

    public void setCenterAndZoom(LatLng latLng, double zoom, boolean animate, @Nullable Runnable runnableOnMapReady,
                                 boolean disableNextBoundingBoxEvent) {
        // Suppression is set before the null check, so even a null latLng changes the flag and may
        // cancel a pending event.
        setBoundingBoxChangeSuppressed(disableNextBoundingBoxEvent);
        if (latLng == null) {
            return;
        }
        // Tracking is stopped first so it does not pull the camera back to the user during or
        // after the move.
        disableTracking();
        postToMapView(() -> {
            // centering stays true until something clears it through applyTrackingState or
            // setCenteringFor. Until then bounding box refreshes are skipped and tracking requests
            // are queued.
            centering = true;
            mapController.center(latLng, zoom, animate,
                    new MapFinishCallback(this, runnableOnMapReady));
        });
    }

    public void setMinZoomPreference(double minZoom) {
        mapFragment.setMinZoomPreference(minZoom);
    }

    public void setMaxZoomPreference(double maxZoom) {
        mapFragment.setMaxZoomPreference(maxZoom);
    }

    /**
     * Take into account the map buttons view when setting map padding.
     */
    public MapPosition.Builder prepareMapPadding(View top, View bottom, boolean minimalGlobalPadding) {
        // Delegates with a top ratio of 1.0, so every side gets the same global padding.
        return prepareMapPadding(top, bottom, minimalGlobalPadding, 1.0);
    }

    public MapPosition.Builder prepareMapPadding(View top, View bottom, boolean minimalGlobalPadding, double topPaddingRatio) {
        // Computed synchronously without the controller. Only the buttons view padding is applied
        // here; the caller applies the returned builder. Index 1 is the top value: with a global
        // padding of 15 px and a ratio of 0.5, the top is (int) 7.5 = 7.
        int globalPadding = 0;
        if (minimalGlobalPadding) {
            globalPadding = mapFragment.getResources().getDimensionPixelSize(R.dimen.min_padding_with_map);
        }

        int[] padding = new int[]{
                globalPadding,
                (int) (globalPadding * topPaddingRatio),
                globalPadding,
                globalPadding};
        MapPosition.Builder mapPositionBuilder = MapUtils.prepareMapPaddingAccordingToParent(mapContainerView, null, top, null, bottom,
                padding);
        mapButtonsController.setPadding(mapPositionBuilder.getPaddingLeft(),
                mapPositionBuilder.getPaddingTop(),
                mapPositionBuilder.getPaddingRight(),
                mapPositionBuilder.getPaddingBottom());
        return mapPositionBuilder;
    }

    /**
     * Take into account the map buttons view when setting map padding.
     */
    public void setMapPadding(View top, View bottom, boolean minimalGlobalPadding) {
        setMapPadding(top, bottom, minimalGlobalPadding, 1);
    }

    /**
     * Take into account the map buttons view when setting map padding.
     *
     * @param topPaddingRatio ratio applied to the global padding for the top padding.
     */
    public void setMapPadding(View top, View bottom, boolean minimalGlobalPadding, double topPaddingRatio) {

        // Deferred until the controller exists; afterwards the buttons view copies the padding the
        // controller actually ended up with.
        postToMapView(() -> {
            int globalPadding = 0;
            if (minimalGlobalPadding) {
                globalPadding = mapFragment.getResources().getDimensionPixelSize(R.dimen.min_padding_with_map);
            }

            int[] padding = new int[]{
                    globalPadding,
                    (int) (globalPadding * topPaddingRatio),
                    globalPadding,
                    globalPadding};

            MapUtils.setMapPaddingAccordingToParent(mapController, mapContainerView, null, top, null, bottom,
                    padding);
            mapButtonsController.setPadding(mapController.getPaddingLeft(),
                    mapController.getPaddingTop(),
                    mapController.getPaddingRight(),
                    mapController.getPaddingBottom());
        });
    }

    /**
     * Take into account the map buttons view when setting map padding.
     */
    public void setMapPadding(View topLeft, View bottomLeft, View bottomRight, boolean minimalGlobalPadding) {

        // Uses the corner views and the optional global padding; the buttons view then mirrors the
        // controller's resulting padding.
        postToMapView(() -> {
            int globalPadding = 0;
            if (minimalGlobalPadding) {
                globalPadding = mapFragment.getResources().getDimensionPixelSize(R.dimen.min_padding_with_map);
            }

            MapUtils.setPadding(mapController, topLeft, bottomLeft, bottomRight, globalPadding);
            mapButtonsController.setPadding(
                    mapController.getPaddingLeft(),
                    mapController.getPaddingTop(),
                    mapController.getPaddingRight(),
                    mapController.getPaddingBottom());
        });
    }

    public void setMapPadding(View topLeft, View bottomLeft, int marginLeft, boolean minimalGlobalPadding) {

        postToMapView(() -> {
            int globalPadding = 0;
            if (minimalGlobalPadding) {
                globalPadding = mapFragment.getResources().getDimensionPixelSize(R.dimen.min_padding_with_map);
            }

            MapUtils.setPadding(mapController, topLeft, bottomLeft, marginLeft, globalPadding);
            mapButtonsController.setPadding(
                    mapController.getPaddingLeft(),
                    mapController.getPaddingTop(),
                    mapController.getPaddingRight(),
                    mapController.getPaddingBottom());
        });
    }

    /**
     * Like the other prepare overload, this only computes a builder and updates the buttons view;
     * the map itself is not padded here.
     */
    public MapPosition.Builder prepareMapPadding(View topLeft, View bottomLeft, int marginLeft, boolean minimalGlobalPadding) {
        int globalPadding = 0;
        if (minimalGlobalPadding) {
            globalPadding = mapFragment.getResources().getDimensionPixelSize(R.dimen.min_padding_with_map);
        }

        MapPosition.Builder mapPositionBuilder = MapUtils.preparePadding(topLeft, bottomLeft, marginLeft, globalPadding);
        mapButtonsController.setPadding(mapPositionBuilder.getPaddingLeft(),
                mapPositionBuilder.getPaddingTop(),
                mapPositionBuilder.getPaddingRight(),
                mapPositionBuilder.getPaddingBottom());
        return mapPositionBuilder;
    }

    public void setMapPadding(View topLeft, View bottomLeft, int marginLeft, int[] paddings) {

        postToMapView(() -> {
            // The global padding is always added here, whatever flags are set elsewhere. paddings
            // must have at least four entries, or the indexing throws.
            int globalPadding = mapFragment.getResources().getDimensionPixelSize(R.dimen.min_padding_with_map);
            int[] padding = new int[]{
                    paddings[0] + globalPadding,
                    paddings[1] + globalPadding,
                    paddings[2] + globalPadding,
                    globalPadding + paddings[3]};
            MapUtils.setPadding(mapController, topLeft, bottomLeft, marginLeft, padding, 0);
            mapButtonsController.setPadding(
                    mapController.getPaddingLeft(),
                    mapController.getPaddingTop(),
                    mapController.getPaddingRight(),
                    mapController.getPaddingBottom());
        });
    }

    /**
     * The bottom is given in pixels instead of as a view, and the uniform global padding applies
     * only when minimalGlobalPadding is set.
     */
    public void setMapPadding(View top, int bottom, boolean minimalGlobalPadding) {
        postToMapView(() -> {
            int globalPadding = 0;
            if (minimalGlobalPadding) {
                globalPadding = mapFragment.getResources().getDimensionPixelSize(R.dimen.min_padding_with_map);
            }

            int[] padding = new int[]{
                    globalPadding,
                    globalPadding,
                    globalPadding,
                    globalPadding};

            MapUtils.setPadding(mapController, mapContainerView, top, bottom, padding, 0);
            mapButtonsController.setPadding(
                    mapController.getPaddingLeft(),
                    mapController.getPaddingTop(),
                    mapController.getPaddingRight(),
                    mapController.getPaddingBottom());
        });
    }

    public void setGPSMapPadding(View bottomUI, boolean minimalGlobalPadding) {
        postToMapView(() -> {
            // The global padding is always read for the sides. minimalGlobalPadding is passed
            // through to MapUtils instead of being applied here.
            int globalPadding = mapFragment.getResources().getDimensionPixelSize(R.dimen.min_padding_with_map);

            // Expects margin layout parameters with a fixed pixel height. For example, a map
            // height of 1800, a bottom margin of 24 and a view height of 300 give 1800 - 48 - 300
            // = 1452 as the second value.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) bottomUI.getLayoutParams();
            int bottomMargin = mlp.bottomMargin;
            // Second value: map height minus the bottom view height and twice its bottom margin
            int[] mapPaddingFromCoverMap = new int[]{
                    globalPadding,
                    mapContainerView.getHeight() - (2 * bottomMargin) - mlp.height,
                    globalPadding,
                    0
            };

            // The tilt limit is refreshed before padding, so a rotation between calls is taken
            // into account.
            updateMaxTilt(mapContainerView.getResources());

            MapUtils.setMapPaddingAccordingToParent(mapController, minimalGlobalPadding, mapContainerView, null,
                    null, null, null, mapPaddingFromCoverMap);

            mapButtonsController.setPadding(
                    mapController.getPaddingLeft(),
                    mapController.getPaddingTop(),
                    mapController.getPaddingRight(),
                    mapController.getPaddingBottom());
        });
    }

    public void setGPSMapPadding(int bottomMargin, int paddingHeight) {
        // Same computation as the view-based overload. With bottomMargin 24 and paddingHeight 300
        // on a 1800 px map, the second value is again 1452.
        postToMapView(() -> {
            int globalPadding = mapFragment.getResources().getDimensionPixelSize(R.dimen.min_padding_with_map);

            // Second value: map height minus the given height and twice the bottom margin
            int[] mapPaddingFromCoverMap = new int[]{
                    globalPadding,
                    mapContainerView.getHeight() - (2 * bottomMargin) - paddingHeight,
                    globalPadding,
                    0
            };

            updateMaxTilt(mapContainerView.getResources());

            MapUtils.setMapPaddingAccordingToParent(mapController, this.mapContainerView, null,
                    null, null, null, mapPaddingFromCoverMap);
            mapButtonsController.setPadding(
                    mapController.getPaddingLeft(),
                    mapController.getPaddingTop(),
                    mapController.getPaddingRight(),
                    mapController.getPaddingBottom());
        });
    }

    /**
     * Take into account the map buttons view when setting map padding.
     */
    public void setMapFullScreenPaddingWithAddInsets(boolean animationOnZoomButtons, int[] insets) {
        postToMapView(() -> {
            // insets must hold four values; each one gets the global padding added. The zero
            // arguments and the computed array are passed to the controller together with the
            // zoom-button animation flag.
            int globalPadding = mapFragment.getResources().getDimensionPixelSize(R.dimen.min_padding_with_map);

            int[] fullScreenPadding = new int[]{
                    globalPadding + insets[0],
                    globalPadding + insets[1],
                    globalPadding + insets[2],
                    globalPadding + insets[3]
            };

            mapController.setPadding(0, 0, 0, 0,
                    fullScreenPadding, animationOnZoomButtons);
            mapButtonsController.setPadding(
                    mapController.getPaddingLeft(),
                    mapController.getPaddingTop(),
                    mapController.getPaddingRight(),
                    mapController.getPaddingBottom());
        });
    }

    public void setDisplayBackgroundPOI(@Nullable List<ActiveBackgroundPOI> backgroundPOIs) {
        // The list is copied into the retained field, and null clears it. With a controller the
        // new set, even an empty one, is applied at once; otherwise applyBackgroundPOIs applies it
        // when the controller arrives.
        this.backgroundPOIs.clear();
        if (backgroundPOIs != null) {
            this.backgroundPOIs.addAll(backgroundPOIs);
        }
        if (mapController != null) {
            mapController.toggleBackgroundPOI(this.backgroundPOIs);
        }
    }

    public void hideAllBackgroundPOI() {
        // Clears the retained list too, so a later controller setup does not bring the POIs back.
        backgroundPOIs.clear();
        if (mapController != null) {
            mapController.clearAllPOIBackground();
        }
    }

    public void displayMapTraffic() {
        // The traffic style is enabled without styleLoadingCallback, so this path does not save
        // the style preference. The host is notified as if traffic had been clicked.
        postToMapView(() -> {
            if (mapController != null) {
                mapController.enableTrafficStyle();
            }
            mapButtonsController.updateMapStyleToggles(mapController);
            if(baseMapFragmentListener != null) {
                baseMapFragmentListener.onTrafficModeClicked(true);
            }
        });
    }

    public void displayMapTc() {
        // Not deferred. With no controller the style is not applied, although the host is still
        // notified.
        onTransportsClicked(true);
        mapButtonsController.updateMapStyleToggles(mapController);
    }

    public void displayCloseButton(boolean display) {
        // The null checks cover calls made before onViewCreated has created the buttons view.
        if (mapButtonsController != null) {
            mapButtonsController.setFullscreenCloseVisible(display);
        }
    }

    public void displayMapButtons(boolean display) {
        if (mapButtonsController != null) {
            mapButtonsController.setVisibility(display ? View.VISIBLE : View.GONE);
        }
    }

    public void showMapOptions(boolean display) {
        if (mapButtonsController != null) {
            mapButtonsController.setLayerOptionsVisible(display);
        }
    }

    public boolean areMapOptionsVisible() {
        if (mapButtonsController != null) {
            return mapButtonsController.isLayerOptionsOpen();
        }
        return false;
    }

    public void updateLogoLocation(boolean upMap, boolean crossSelection) {
        postToMapView(() -> {
            mapFragment.updateLogoAndScaleLocation(upMap, crossSelection);
        });
    }

    public void updateMetaDataOverlayMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        mapFragment.setMapMetaDataOverlayMargin(leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public void updateMetaDataOverlayDirection(int direction) {
        mapFragment.updateMapMetaDataOverlayDirection(direction);
    }

    public void restore(MapController.StyleLoadingCallback callback) {
        mapFragment.restore(callback);
    }

    public void enableTouchAnimOnMarker(boolean touchAnimOnMarker) {

        this.touchAnimOnMarker = touchAnimOnMarker;
    }

    public void dispatchTouchEventOnUI(MotionEvent touchEvent) {
        dispatchTouchEventOnUI(touchEvent, true);
    }

    public void dispatchTouchEventOnUI(MotionEvent touchEvent, boolean shouldDelayTouchAdding) {
        // When a delay is wanted and the ripple handler exists, the event only shows a ripple at
        // the touch point. Otherwise it is dispatched to this fragment's root view.
        if (shouldDelayTouchAdding && touchPointHandler != null) {
            touchPointHandler.showAt(touchEvent);
        } else {
            getView().dispatchTouchEvent(touchEvent);
        }
    }

    public boolean isPopupShowing() {
        return mapFragmentInterface != null && mapFragmentInterface.hasPopup();
    }

    public void displayMapLogo(boolean display) {
        // Deferred, so the logo visibility is applied once a controller exists.
        postToMapView(() -> {
            if (display) {
                mapController.displayCalvevelLogo();
            } else {
                mapController.hideCalvevelLogo();
            }
        });
    }
    public void enableMap(boolean enabled) {
        mapFragment.enableMap(enabled);
    }

    public void enableTracking(boolean trackingRequested) {
        // The default completion is a plain bounding box refresh. Its cameraMoving argument is
        // false, so it never takes the low-zoom re-tracking branch.
        if (!trackingAvailable) {
            return;
        }

        enableTracking(trackingRequested, () -> maybeRefreshBoundingBox(false, true));
    }

    public void enableTracking(boolean trackingRequested, @Nullable Runnable onTrackingComplete) {
        if (!trackingAvailable) {
            return;
        }

        // A centering toward tracking is already running, so the callback joins the queue that
        // applyTrackingState will release, and no second centering starts.
        if (centering && this.trackingRequested) {
            if (onTrackingComplete != null) {
                pendingTrackingCallbacks.add(onTrackingComplete);
            }
            return;
        }

        // The field becomes true regardless of the parameter. The parameter only selects the
        // trackingRequested mode passed to centerMyLocation.
        this.trackingRequested = true;
        // Center on the user when not tracking yet or when zoomed out too far
        if (mapController != null && (!mapController.isTracking() || mapController.getZoom() < 15)) {
            postToMapView(() -> {
                // The permission is checked inside the deferred runnable because it may change
                // before the runnable runs. Without permission, the callback still runs, so
                // waiters are not left hanging.
                if (PermissionHelper.checkForFineLocationPermission(mapContainerView.getContext())) {
                    centerOnMyLocationWithCallback(trackingRequested, onTrackingComplete);
                } else if (onTrackingComplete != null) {
                    onTrackingComplete.run();
                }
            });
        } else if (onTrackingComplete != null) {
            onTrackingComplete.run();
        }
    }

    @RequiresPermission("android.permission.ACCESS_FINE_LOCATION")
    private void centerOnMyLocationWithCallback(boolean trackingRequested,
                                                @Nullable Runnable onTrackingComplete) {
        // The callback is queued rather than run, so it fires only once the camera move is
        // finished or cancelled.
        if (onTrackingComplete != null) {
            pendingTrackingCallbacks.add(onTrackingComplete);
        }
        mapButtonsController.setMyLocationSelected(true);
        // Both outcomes end in applyTrackingState, which clears centering and releases the queued
        // callbacks. A cancelled move records tracking as not requested.
        CancelableCallback cancelableCallback = new CancelableCallback() {
            @Override
            public void onCancel() {
                applyTrackingStateFor(MapFragment.this, false);
            }

            @Override
            public void onFinish() {
                applyTrackingStateFor(MapFragment.this, true);
            }
        };
        // Set before the move starts, so refreshes and re-entrant tracking calls made while the
        // camera animates are held back.
        centering = true;
        mapController.centerMyLocation(15.0, trackingRequested, cancelableCallback);
    }

    private boolean isTrackingSupported() {
        return true;
    }

    /**
     * Define whether tracking should be available.
     */
    public void enableTrackingAvailable() {
        // Only lifts the gate; it does not start tracking.
        trackingAvailable = true;
    }

    public void disableTrackingAvailable() {
        trackingAvailable = false;
        disableTracking();
    }

    /**
     * Stops tracking.
     */
    public void disableTracking() {
        // Does nothing while the controller is null; in that case even trackingRequested is left
        // unchanged.
        if(mapController != null) {
            trackingRequested = false;
            mapController.disableTracking();
            mapButtonsController.setMyLocationSelected(false);
        }
    }

    /**
     * Enables tracking and disables it again when no location is obtained after
     * {@link #TRACKING_CHECKING_MAX_RETRIES} checks.
     */
    public void enableTrackingAndCheckLocation() {
        if (!trackingAvailable) {
            return;
        }
        final CalvevelLocationManager locationHelper = CalvevelLocationManager.getInstance();
        // The retry loop starts only when no location is known yet. Tracking is requested right
        // away in both cases, and the loop only decides whether to give up.
        if (locationHelper.getCurrentLocation() == null) {
            // Reset on every call, so each loop gets the full number of retries.
            trackingCheckRetries = 0;

            Runnable trackingCheck = new Runnable() {
                @Override
                public void run() {
                    if (locationHelper.getCurrentLocation() == null) {
                        if (trackingCheckRetries < TRACKING_CHECKING_MAX_RETRIES) {
                            // in 2 seconds run a repetitive check until MAX_RETRIES
                            trackingCheckRetries++;
                            handler.postDelayed(this, TRACKING_CHECKING_DELAY);
                        } else {
                            disableTracking();
                            // In test builds, tracking is still disabled but no toast is shown.
                            if (!CalvevelAppBuildUtil.isForTest()) {
                                CalvevelToast.makeText(mapContainerView.getContext(), R.string.error_no_tracking, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // A location has arrived, so tracking is requested again and may now
                        // recentre on it.
                        enableTracking(true);
                    }
                }
            };
            handler.postDelayed(trackingCheck, TRACKING_CHECKING_DELAY);
        }
        enableTracking(true);
    }

    /**
     * Requests tracking to be enabled on the next resume, if tracking is available.
     */
    public void enableHasRequestedTrackingWithoutTrack() {
        // Ignored while tracking is unavailable, so onResume never turns tracking on against the
        // gate.
        if (trackingAvailable) {
            hasRequestedTracking = true;
        }
    }

    public GeoBounds getBoundingBox() {
        // Uses the default padding on all four sides, with no extra at the bottom.
        return getBoundingBoxWithBottomPadding(0);
    }
    /**
     * @return BoundingBox of the map
     */
    public GeoBounds getBoundingBoxWithBottomPadding(int bottomPadding) {
        // Without a controller, initialBounds is returned, which may be null.
        if (mapController == null) {
            return initialBounds;
        }
        // The default padding is applied on every side and added to the bottom padding. For
        // example, a dimension of 20 px and bottomPadding 100 give 20, 20, 20 and 120.
        int padding = mapContainerView.getResources().getDimensionPixelSize(R.dimen.calvevel__bounding_box_default_padding);
        return mapController.getBoundingBox(padding, padding, padding, bottomPadding + padding);
    }

    private String getBoundingBoxString() {
        if (mapController != null) {
            return getBoundingBox().getBoundingBoxString(mapController.getZoom());
        } else {
            // Fallback used before the controller exists: the GeoConstants.FRANCE bounds formatted
            // at zoom 4, which matches getZoom's default.
            return GeoConstants.FRANCE.getBoundingBoxString(4);
        }
    }

    /**
     * @return target LatLng of the map
     */
    public LatLng getCenter() {
        if (mapController == null) {
            // Same fallback area as getBoundingBoxString, so listeners get consistent defaults.
            return GeoConstants.FRANCE.getCenter();
        }
        return mapController.getCenter();
    }

    public @Nullable LatLng getUserPosition() {
        // Requires a non-null controller.
        return mapController.getMyLatLng();
    }

    /**
     * @return Current zoom position of the map
     */
    public double getZoom() {
        if (mapController == null) {
            // Default value
            return 4;
        }
        return mapController.getZoom();
    }

    /**
     * Get Zoom level corresponding to a boundingbox.
     *
     * @param geoBounds to compute zoom level from.
     * @return zoom level fitting the bounds
     */
    public double getZoomFromBounds(GeoBounds geoBounds) {
        // Requires a non-null controller; it is not deferred.
        return mapController.getZoomFromBoundingBox(geoBounds);
    }

    public double getZoomFromBounds(GeoBounds geoBounds, int padding) {
        return mapController.getZoomFromBoundingBox(geoBounds, padding);
    }

    public CalvevelMapFragment getInternalMapFragment() {
        return mapFragment;
    }

    /**
     * Method to set the {@link android.app.Activity} callback.
     *
     * @param mapFragmentInterface Interface for the {@link MapFragment}.
     */
    public void setMapFragmentInterface(MapFragmentInterface mapFragmentInterface) {
        this.mapFragmentInterface = mapFragmentInterface;
    }

    public static MapFragment newInstance(@Nullable Bundle args) {
        MapFragment mapFragment = new MapFragment();
        // A null bundle is replaced with the defaults, so onCreate always finds arguments.
        mapFragment.setArguments(args != null ? args: createDefaultArguments());
        return mapFragment;
    }

    /**
     * Create the default MapFragment configuration.
     *
     * @return default {@code MapFragment}'s arguments.
     */
    public static Bundle createDefaultArguments() {
        // The defaults contain neither bounds nor zoom, so the first view starts from the user
        // position or from GeoConstants.FRANCE.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PADDING, 0);
        bundle.putBoolean(KEY_WITH_TRACKING, false);
        bundle.putBoolean(KEY_WITH_TRACKING_AVAILABLE, true);
        return bundle;
    }

    public void setMapGesturesEnabled(boolean enabled) {
        // Applied once the child delivers its controller, even when this fragment's controller
        // field is null.
        mapFragment.getMapControllerAsync(mapController -> {
            mapFragment.setScrollGesturesEnabled(enabled);
            mapFragment.setZoomGesturesEnabled(enabled);
        });
    }

    public void setTiltGesturesEnabled(boolean tiltGesturesEnabled) {
        mapFragment.setTiltGesturesEnabled(tiltGesturesEnabled);
    }

    public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {
        mapFragment.setRotateGesturesEnabled(rotateGesturesEnabled);
    }

    public void manageCompassPreference() {
        final Context context = mapContainerView.getContext();
        // The permission is checked before deferring and again inside the runnable, because it can
        // be revoked before the controller is delivered.
        if (PermissionHelper.checkForFineLocationPermission(context)) {
            postToMapView(() -> {
                if (PermissionHelper.checkForFineLocationPermission(context)) {
                    //Manage compass preference
                    PreferencesHelper prefsHelper = PreferencesHelper.getInstance(context);
                    if (prefsHelper.isCompassEnabled()) {
                        mapController.enableLocationMarkerBearing();
                    } else {
                        mapController.disableLocationMarkerBearing();
                    }
                }
            });
        }
    }

    public void setOnMapTouchListener(View.OnTouchListener onMapTouchListener) {
        mapFragment.setOnMapTouchListener(onMapTouchListener);
    }

    private void maybeRefreshBoundingBox(boolean cameraMoving, boolean myLocationTracking) {
        // During a programmatic centering, no event is queued at all. The completion callbacks
        // refresh the bounds afterwards.
        if (centering) {
            return;
        }
        if (mapController != null) {
            // True only for a moving camera that is tracking at a zoom below 15; in that case
            // tracking is re-applied so enableTracking recentres and zooms in.
            final boolean locationTrackAndLowZoom = myLocationTracking && cameraMoving && trackingRequested &&
                    mapController.isTracking() && mapController.getZoom() < 15;
            // When tracking has stopped, or before re-tracking, a queued event is cancelled. The
            // next branch then replaces it, so one event reflects the latest camera state.
            if (boundingBoxRunnable != null && (!mapController.isTracking() || locationTrackAndLowZoom)) {
                handler.removeCallbacks(boundingBoxRunnable);
                boundingBoxRunnable = null;
            }
            if (locationTrackAndLowZoom) {
                enableTracking(false);
            } else if (boundingBoxChangeSuppressed) {
                boundingBoxRunnable = () -> {
                    boundingBoxChangeSuppressed = false;
                    boundingBoxRunnable = null;
                };
                handler.post(boundingBoxRunnable);
            } else if (boundingBoxRunnable == null) {
                boundingBoxRunnable = () -> {
                    // centering is checked again when the task runs, because a centering may have
                    // begun after it was posted.
                    if (!centering) {
                        postToMapView(() -> {
                            GeoBounds boundingBox = getBoundingBox();
                            LatLng targetLatLng = getCenter();
                            double zoomLevel = getZoom();
                            mapButtonsController.setZoomLevel(zoomLevel);
                            for (BaseMapFragmentEventsMapListener listener : eventsMapListeners) {
                                listener.onBoundingBoxChanged(boundingBox, targetLatLng, zoomLevel);
                            }
                        });
                    }
                    // Cleared after the deferred work is handed off, so the next camera change can
                    // queue a new task.
                    boundingBoxRunnable = null;
                };
                handler.post(boundingBoxRunnable);
            }
        }
    }

    public boolean isMapFullyRendered() {
        return mapController != null && mapController.isMapFullyRendered();
    }

    public boolean isMapReady() {
        return mapController != null && mapController.isReady();
    }

    public boolean isTrackingAvailable() {
        return trackingAvailable;
    }

    private boolean isTracking() {
        return isTracking(false);
    }

    public boolean isTracking(boolean defaultValue) {
        return mapController != null ? mapController.isTracking() : defaultValue;
    }

    public boolean isTrackingRequested() {
        return trackingRequested;
    }

    public void setTracking(boolean tracking) {
        // Turning tracking on respects the availability gate and uses the non-forced mode. Turning
        // it off goes through disableTracking, which needs a controller.
        if (tracking) {
            if (trackingAvailable) {
                enableTracking(false);
            }
        } else {
            disableTracking();
        }
    }

    /**
     * Suppresses the next bounding box change event and cancels a pending one.
     *
     * @param suppressed whether the next bounding box change is suppressed.
     */
    private void setBoundingBoxChangeSuppressed(boolean suppressed) {
        this.boundingBoxChangeSuppressed = suppressed;
        // Setting the flag back to false does not bring back an event that was already cancelled.
        if (suppressed && boundingBoxRunnable != null) {
            handler.removeCallbacks(boundingBoxRunnable);
            boundingBoxRunnable = null;
        }
    }

    public void save() {
        mapFragment.save();
    }

    private void updateMaxTilt(Resources resources) {
        // The resources argument is not read; the orientation comes from mapContainerView when the
        // deferred runnable runs.
        postToMapView(() -> {
            // Update maxTilt according to orientation
            double maxTilt = MAX_TILT_PORTRAIT;
            if (mapContainerView.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                maxTilt = 60.0;
            }
            mapController.setMaxTilt(maxTilt);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // The buttons callback is re-attached here, because onPause released the buttons view.
        mapButtonsController.setCallback(this);
        if (mapController != null) {
            manageCompassPreference();
            // Tracking resumes if it was on before the pause or was requested through
            // enableHasRequestedTrackingWithoutTrack. The deferred request is consumed only when a
            // controller exists.
            if (trackingRequested || hasRequestedTracking) {
                enableTracking(false);
            }
            hasRequestedTracking = false;
            // Re-applies the saved style, so a style left unsaved by a failed load is undone on
            // return.
            restoreMapStylePreference();
        }
        // Runs even without a controller, because disableAdditionalLayers defers through
        // postToMapView.
        if (baseMapFragmentListener != null && baseMapFragmentListener.shouldDisablePolylineAdditionalLayers()) {
            disableAdditionalLayers();
        }
    }

    public void disableAdditionalLayers() {
        postToMapView(() -> {
            // The layers are disabled without styleLoadingCallback, so the saved style preference
            // is left unchanged.
            mapController.disableTrafficStyle();
            mapController.disableTransportStyle();
            mapController.disableBikePathStyle();
            mapButtonsController.updateMapStyleToggles(mapController);
        });
    }

    public void onLocationPermissionGranted(boolean shouldRequestLocation) {
        onLocationPermissionGranted(shouldRequestLocation, null);
    }

    public void onLocationPermissionGranted(boolean shouldRequestLocation,
                                            @Nullable CalvevelLocationManager.OnLocationRequestCallback onLocationRequestCallback) {
        // The compass and the my-location layer are set up first; a location request follows only
        // when asked, and that path is not flagged as selected by the user.
        manageCompassPreference();
        enableMyLocationOnMap();
        if (shouldRequestLocation) {
            onMyLocationSelected(true, false, onLocationRequestCallback);
        }
    }

    @Override
    public void onMyLocationSelected(boolean selected,
            boolean selectedByUser,
            @Nullable CalvevelLocationManager.OnLocationRequestCallback onLocationRequestCallback
    ) {
        if (selected) {
            final FragmentActivity activity = getActivity();
            // Any status other than -1 or 1 leaves the map unchanged, but the host is still told
            // below.
            int permissionStatus = LocationUtilQ.INSTANCE.askForFinePermissionAndLocationAvailable(activity,
                    onLocationRequestCallback);
            // -1: status not determined here, 1: location available
            if (permissionStatus == -1) {
                if (LocationUtil.canLocalize(activity, onLocationRequestCallback)) {
                    if (trackingAvailable) {
                        enableTrackingAndCheckLocation();
                    } else if(mapController != null) {
                        mapController.centerMyLocation();
                    }
                }
            } else if (permissionStatus == 1) {
                if (trackingAvailable) {
                    enableTrackingAndCheckLocation();
                } else if(mapController != null) {
                    mapController.centerMyLocation();
                }
            }
        } else {
            disableTracking();
        }
        // The host is told about the selection even when permission or location was missing and
        // nothing was enabled.
        if(baseMapFragmentListener != null) {
            baseMapFragmentListener.onMyLocationSelected(selected, selectedByUser);
        }
    }

    public void onLocationPermissionNotGranted() {
        // The flag is cleared here explicitly because disableTracking changes nothing without a
        // controller. Queued callbacks are released so their waiters still complete.
        trackingRequested = false;
        disableTracking();
        runPendingTrackingCallbacks();
    }

    @Override
    public void onPause() {
        // paused is set before tracking is disabled, so the tracking-mode listener ignores that
        // change and trackingRequested survives for onResume.
        paused = true;
        mapButtonsController.release();
        boundingBoxChangeSuppressed = false;
        if(mapController != null) {
            if (isTracking()) {
                mapController.disableTracking();
            }
            mapController.disableBearing();
        }
        // A queued bounding box event is dropped so no listener is notified while paused.
        if (boundingBoxRunnable != null) {
            handler.removeCallbacks(boundingBoxRunnable);
            boundingBoxRunnable = null;
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The tracking flags are always saved. Bounds and zoom are saved only with a controller;
        // without one, the recreated fragment falls back to the user position or
        // GeoConstants.FRANCE.
        outState.putBoolean(KEY_WITH_TRACKING, trackingRequested);
        outState.putBoolean(KEY_WITH_TRACKING_AVAILABLE, trackingAvailable);
        outState.putBoolean(KEY_HAS_REQUESTED_TRACKING, hasRequestedTracking);
        if (mapController != null) {
            outState.putParcelable(KEY_GEO_BOUNDS, getBoundingBox());
            outState.putDouble(KEY_ZOOM, getZoom());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the field is restored here; listeners and style from the earlier setup are not
        // reapplied. It is skipped if the fragment is no longer added when the controller arrives.
        mapFragment.getMapControllerAsync(mapController -> {
            if (isAdded()) {
                this.mapController = mapController;
            }
        });
    }

    @Override
    public void onStop() {
        // From here on, direct controller calls are skipped and postToMapView defers work until a
        // controller is available again.
        mapController = null;
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Stops a pending timeout from reporting against a destroyed view.
        handler.removeCallbacks(renderingTimeoutRunnable);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        clearMapListeners();
        super.onDestroy();
    }

    /*
     *  #########################################################
     * Getters and setters
     * #########################################################
     */

    public static void saveMapStylePreferenceFor(MapFragment mapFragment) {
        mapFragment.saveMapStylePreference();
    }

    public static View getMapContainerView(MapFragment mapFragment) {
        return mapFragment.mapContainerView;
    }

    public static TouchRippleAnimator getTouchPointHandler(MapFragment mapFragment) {
        return mapFragment.touchPointHandler;
    }

    public static MapButtonsView getMapButtonsController(MapFragment mapFragment) {
        return mapFragment.mapButtonsController;
    }

    public static MapFragmentInterface getMapFragmentInterface(MapFragment mapFragment) {
        return mapFragment.mapFragmentInterface;
    }

    public static boolean isTouchAnimOnMarker(MapFragment mapFragment) {
        return mapFragment.touchAnimOnMarker;
    }

    public static int getTrackingCheckRetries(MapFragment mapFragment) {
        return mapFragment.trackingCheckRetries;
    }

    public static int incrementTrackingCheckRetries(MapFragment mapFragment) {
        // Returns the counter's value from before the increment.
        return mapFragment.trackingCheckRetries++;
    }

    public static Handler getHandler(MapFragment mapFragment) {
        return mapFragment.handler;
    }

    public static void suppressBoundingBoxChangeFor(MapFragment mapFragment, boolean suppressed) {
        mapFragment.setBoundingBoxChangeSuppressed(suppressed);
    }

    public static void applyTrackingStateFor(MapFragment mapFragment, boolean trackingEnable) {
        mapFragment.applyTrackingState(trackingEnable);
    }

    public static boolean setCenteringFor(MapFragment mapFragment, boolean centering) {
        // Returns the value it was given.
        mapFragment.centering = centering;
        return centering;
    }

    @SuppressLint("MissingPermission")
    private void applyTrackingState(boolean trackingEnable) {
        // The controller's tracking is enabled only for a finished move. Both outcomes update the
        // flag and the button.
        if(mapController != null && trackingEnable) {
            mapController.enableTracking();
        }
        trackingRequested = trackingEnable;
        if (mapButtonsController != null) {
            mapButtonsController.setMyLocationSelected(trackingEnable);
        }
        // centering is cleared before the queued callbacks are posted, so their bounding box
        // refreshes are not skipped.
        centering = false;
        runPendingTrackingCallbacks();
    }
}
