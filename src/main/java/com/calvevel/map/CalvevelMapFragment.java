package com.calvevel.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.FloatRange;
import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.mapbox.mapboxsdk.module.http.MapBoxRequestHeaderUtil;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.GeoConstants;
import com.calvevel.common.model.LatLng;
import com.calvevel.map.model.ActiveBackgroundPOI;
import com.calvevel.map.model.MapFragmentSavedInstance;
import com.calvevel.map.model.TypeBackgroundPOI;
import com.calvevel.ping.PingDownloadManager;
import com.calvevel.utils.Logger;
import com.calvevel.utils.PreferencesHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * Map fragment displaying the base map.
 * Initialized with a {@link CalvevelMapFragment.Builder}.
 */
public class CalvevelMapFragment extends Fragment {

    /**
     * Top, right and bottom attribution margin, the value is given in dp
     */
    public static final float MARGIN_SMALL_DP = 7.0f;

    /**
     * Left attribution margin, the value is given in dp
     */
    public static final float MARGIN_LARGE_DP = 76.0f;

    /**
     * Tag for the fragment
     */
    public static final String TAG = "CalvevelMapFragment";

    /**
     * Key to define and retrieve the camera mode
     */
    public static final String CAMERA_MODE_KEY = TAG + ".CameraMode";

    /**
     * Key to define the bounding box used to init the map
     */
    public static final String BOUNDING_BOX_KEY = TAG + ".BoundingBox";

    /**
     * Key to define the center coordinates used to init the map
     */
    public static final String CENTER_KEY = TAG + ".Center";

    /**
     * Key to define the map zoom used to init the map
     */
    public static final String ZOOM_KEY = TAG + ".Zoom";

    /**
     * Key to define the location marker rendering mode
     */
    public static final String LOCATION_MARKER_RENDER_KEY = TAG + ".LocationMarker.Render";

    /**
     * Key to define and retrieve the all the paddings
     */
    public static final String PADDING_KEY = TAG + ".Padding";

    /**
     * Key to define and retrieve the Left padding
     */
    public static final String PADDING_LEFT_KEY = PADDING_KEY + ".Left";

    /**
     * Key to define and retrieve the Top padding
     */
    public static final String PADDING_TOP_KEY = PADDING_KEY + ".Top";

    /**
     * Key to define and retrieve the Right padding
     */
    public static final String PADDING_RIGHT_KEY = PADDING_KEY + ".Right";

    /**
     * Key to define and retrieve the Bottom padding
     */
    public static final String PADDING_BOTTOM_KEY = PADDING_KEY + ".Bottom";

    /**
     * Key to define and retrieve the style
     */
    public static final String STYLE_KEY = TAG + ".Style";

    /**
     * Key to define and retrieve the family
     */
    public static final String FAMILY_KEY = TAG + ".Family";

    /**
     * Key to define and retrieve the number of zOrder layers
     */
    public static final String MARKER_LAYERS_NUMBER_KEY = TAG + ".MarkerLayersNumber";

    /**
     * Key to define the user location layer theme
     */
    public static final String USER_LOCATION_THEME_RES_KEY = TAG + ".UserLocationThemeRes";

    /**
     * Max number of marker layers
     */
    public static final int MAX_MARKER_LAYERS = 10;

    /**
     * Key to define and retrieve the fragment initial background POI
     */
    public static final String BACKGROUND_POI_KEY = TAG + ".BackgroundPOI";

    /**
     * Key to define and retrieve the fragment initial background POI activation
     */
    public static final String BACKGROUND_POI_ACTIVE_KEY = TAG + ".BackgroundPOIActive";

    /**
     * Key to define and retrieve the list of saved instanced
     */
    public static final String SAVE_INSTANCE_STACK_KEY = TAG + ".SaveInstanceStack";

    public final Stack<MapFragmentSavedInstance> savedInstances = new Stack<>();
    public GeoBounds boundingBox;
    public LatLng center;
    public double zoom = 0.0d;
    @Keep
    public MapView mMapView;
    @Keep
    public MapControllerImpl mMapController;
    public MapMetaDataOverlay metaDataOverlay;
    public MapStyle.Family family;
    @MapStyle.Style
    public int style;
    public int markerLayersNumber = -1;
    public int userLocationThemeRes;

    public final List<MapControllerCallback> controllerCallbacks = new Vector<>();
    public boolean mapReady = false;
    public View placeholderView;
    public boolean restored = false;
    public boolean active = true;

    /**
     * Create a builder for the fragment
     *
     * @return The built builder
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public void enableMap(boolean enable) {
        if (enable) {
            // The placeholder exists only after onViewCreated. Disabling turns it into a
            // transparent, clickable cover that takes touches meant for the map.
            placeholderView.setVisibility(View.GONE);
        } else {
            placeholderView.setBackgroundColor(Color.TRANSPARENT);
            placeholderView.setVisibility(View.VISIBLE);
            placeholderView.setClickable(true);
        }
    }

    /**
     * Ask asynchronously for map controller
     *
     * @param callback callback that must be called when the map controller is created and can be
     * used.
     */
    public void getMapControllerAsync(MapControllerCallback callback) {
        if (callback == null) throw new IllegalArgumentException("callback must not be null");
        // Callbacks are queued until markMapReady runs. After that they are called synchronously
        // on the caller's thread.
        if (!mapReady) controllerCallbacks.add(callback);
        else callback.onMapControllerReady(mMapController);
    }

    /**
     * Hide the scale overlay
     */
    public void hideScale() {
        // The overlay scale is changed only once a controller exists. The same applies to
        // showScale and showScaleAndAutoHideAfter.
        if (mMapController != null) {
            metaDataOverlay.hideScale();
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Mapbox must be initialised with the token before any MapView exists. setupMapViews
        // creates the MapView later, in onViewCreated.
        String mapboxAccessToken = context.getString(R.string.calvevel__internal_map_token);
        Mapbox.getInstance(context, mapboxAccessToken);
        MapBoxRequestHeaderUtil.addHeaderToMapboxRequest(context);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved state replaces the arguments for every read below. Bounding box,
        // center and zoom are read only on first creation, so after recreation they fall back to
        // the defaults further down.
        Bundle arguments = savedInstanceState;

        if (savedInstanceState == null) {
            arguments = getArguments();
            if (arguments != null) {
                boundingBox = arguments.getParcelable(BOUNDING_BOX_KEY);
                center = arguments.getParcelable(CENTER_KEY);
                zoom = arguments.getDouble(ZOOM_KEY);
            } else {
                boundingBox = GeoConstants.FRANCE;
            }
        }

        if (arguments != null) {
            // onInflate runs before onCreate and may already have set this from the XML attribute.
            // The bundle value (default 2) is used only when no positive value is set yet.
            if (markerLayersNumber <= 0) {
                markerLayersNumber = arguments.getInt(MARKER_LAYERS_NUMBER_KEY, 2);
            }

            // Zero means no theme chosen yet. It is replaced by the default theme just below.
            if (userLocationThemeRes == 0) {
                userLocationThemeRes = arguments
                        .getInt(USER_LOCATION_THEME_RES_KEY, 0);
            }
        }

        if (userLocationThemeRes == 0) {
            userLocationThemeRes = R.style.CalvevelTheme_UserLocationLayer_Default;
        }

        // Clamps to 1..MAX_MARKER_LAYERS, for example 0 becomes 1 and 15 becomes 10.
        if (markerLayersNumber <= 0) {
            markerLayersNumber = 1;
        } else if (markerLayersNumber > MAX_MARKER_LAYERS) {
            markerLayersNumber = MAX_MARKER_LAYERS;
        }

        // Precedence is an explicit center, then the bounding box center, then the fixed fallback.
        // Without arguments the box is FRANCE, so its center is used.
        if (center == null && boundingBox != null) {
            center = boundingBox.getCenter();
        } else if (center == null) {
            // default center: Paris
            center = new LatLng(48.85, 2.35);
        }

        // A missing ZOOM_KEY reads as 0.0, and any zoom below 1 becomes 4. This matches the
        // minZoomPreference of 1 set in setupMapViews.
        if (zoom < 1) {
            zoom = 4.0d;
        }

        style = arguments != null ? arguments
                .getInt(STYLE_KEY, 0) : 0;

        // The family travels as an enum ordinal, written by Builder.family and
        // onSaveInstanceState. Reordering MapStyle.Family constants changes which family a stored
        // bundle selects.
        family = arguments == null ? MapStyle.Family.DEFAULT_FAMILY
                : MapStyle.Family.values()[arguments.getInt(FAMILY_KEY,
                        MapStyle.Family.DEFAULT_FAMILY.ordinal())];
        // Restore the saved instance stack
        if (arguments != null) {
            // Stack iterates bottom to top, and onSaveInstanceState stores it in that order.
            // addAll therefore rebuilds the same stack with the same top.
            ArrayList<MapFragmentSavedInstance> result =
                    arguments.getParcelableArrayList(SAVE_INSTANCE_STACK_KEY);
            if (result != null) {
                savedInstances.addAll(result);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // This layout holds no map. setupMapViews inserts the MapView and the placeholder into it
        // in onViewCreated.
        View v = inflater.inflate(R.layout.calvevel__without_map_fragment, container, false);
        metaDataOverlay =
                v.findViewById(R.id.calvevel__map_fragment_map_meta_data_overlay);
        return v;
    }

    @Override
    public void onDestroy() {
        // Pending controller callbacks are dropped, not called, when the fragment is destroyed.
        active = false;
        controllerCallbacks.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches before destroying the controller. Resetting mapReady makes a recreated view
        // redo the initial camera move and queue callbacks again.
        if (mMapController != null) {
            mMapController.detachFromMapView(mMapView, mapReady);
            mapReady = false;
            // The listener is cleared so the destroyed controller cannot call back into this
            // fragment.
            mMapController.setRenderingListener(null);
            mMapController.destroy();
        }
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        TypedArray attributesToReadItemIn =
                context.obtainStyledAttributes(attrs, R.styleable.CalvevelMapFragment);
        // Read from XML before onCreate, with a default of 2. onCreate keeps it when it is
        // positive.
        markerLayersNumber = attributesToReadItemIn
                .getInt(R.styleable.CalvevelMapFragment_zorder_number, 2);
        attributesToReadItemIn.recycle();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) mMapView.onLowMemory();
    }

    @Override
    public void onPause() {
        if (mMapController != null) {
            // Detach happens before the MapView pauses. onResume mirrors this, resuming the
            // MapView before attaching.
            mMapController.detachFromMapView(mMapView, mapReady);
        }
        if (mMapView != null) mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        if (mMapController != null) {
            mMapController.attachToMapView(mMapView);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) mMapView.onSaveInstanceState(outState);
        if (mMapController != null) {
            mMapController.saveLocationState(outState);
        }
        // Once the map is ready, the live controller style and family win, so a runtime change
        // survives recreation. Before that, the values from onCreate are saved.
        outState.putInt(STYLE_KEY,
                mapReady && mMapController != null ? mMapController.getMapStyle() : style);
        outState.putInt(FAMILY_KEY,
                mapReady && mMapController != null ? mMapController.getMapFamily().ordinal()
                        : family.ordinal());
        outState.putInt(MARKER_LAYERS_NUMBER_KEY, markerLayersNumber);
        outState.putInt(USER_LOCATION_THEME_RES_KEY, userLocationThemeRes);
        Bundle args = getArguments();
        if (args != null) {
            for (String key : new String[] {PADDING_LEFT_KEY, PADDING_TOP_KEY, PADDING_RIGHT_KEY,
                    PADDING_BOTTOM_KEY, LOCATION_MARKER_RENDER_KEY}) {
                if (args.containsKey(key)) outState.putInt(key, args.getInt(key));
            }
        }
        if (metaDataOverlay != null) {
            metaDataOverlay.onSaveInstanceState(outState);
        }
        // Copies the stack into an ArrayList, bottom first, because the Bundle stores parcelable
        // lists only as ArrayList.
        outState.putParcelableArrayList(SAVE_INSTANCE_STACK_KEY,
                new ArrayList<MapFragmentSavedInstance>(savedInstances));
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();

        // Location updates follow visibility: they resume in onStart and pause in onStop.
        if (mMapController != null) {
            mMapController.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();

        if (mMapController != null) {
            mMapController.onStop();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The overlay, the padding and the controller's onCreate read from the saved state when
        // present, and otherwise from the builder arguments. MapView.onCreate gets only the real
        // saved state.
        Bundle startState = savedInstanceState;
        if (savedInstanceState == null) {
            startState = getArguments();
        }

        metaDataOverlay.restoreInstanceState(startState);

        setupMapViews(view);

        // Holds this view's MapView locally so the async callback uses it even if mMapView is
        // replaced or nulled in onDestroyView.
        MapView mapView = mMapView;
        mapView.onCreate(savedInstanceState);

        Bundle finalStartState = startState;
        mapView.getMapAsync(map -> onMapAsyncReady(mapView, finalStartState, map));
        PingDownloadManager.INSTANCE.initialize(view.getContext());
    }

    /**
     * Reinitialize the map controller if it has not been restored yet.
     */
    public void reInitMapController() {
        // Creates a controller only while finishMapInit has not run yet. It uses the builder
        // arguments, not the saved state.
        if (!restored) {
            mMapView.getMapAsync(this::attachMap);
        }
    }

    /**
     * Restore the last known state of the map controller.
     *
     * @param callback callback when the style has been loaded. Can be null.
     */
    public void restore(@Nullable MapController.StyleLoadingCallback callback) {
        if (savedInstances.size() > 0) {
            // Pops, so each restore consumes the state of the most recent save. An empty stack
            // only logs a warning.
            MapFragmentSavedInstance mapSavedInstance = savedInstances.pop();
            if (mapSavedInstance != null) {
                mMapController.restoreInstanceState(mapSavedInstance.getMapControllerSavedInstance(),
                        callback);
            }
        } else {
            Logger.w("nothing to restore");
        }
    }

    /**
     * Save current state of the map controller and save it on the top of the map state stack
     */
    public void save() {
        // Does nothing before the controller exists, so no stack entry is pushed.
        if (null != mMapController) {
            MapFragmentSavedInstance mapSavedInstance = new MapFragmentSavedInstance.Builder(
                    mMapController.saveInstanceState())
                    .build();
            savedInstances.push(mapSavedInstance);
        }
    }

    /**
     * Update the map bounding box and zoom
     *
     * @param boundingBox new bounding box to apply
     * @param zoom the new zoom to apply
     */
    public void setInitBoundingBoxAndZoom(@Nullable GeoBounds boundingBox, double zoom) {
        // setupMapViews reads center and zoom, and moveToInitialCamera reads the box. On first
        // creation onCreate overwrites all three from non-null arguments, so a call before
        // onCreate is replaced. This zoom is not clamped.
        this.boundingBox = boundingBox;
        this.zoom = zoom;

        // A null box keeps the previous center.
        if (this.boundingBox != null) {
            center = this.boundingBox.getCenter();
        }
    }

    /**
     * Modify inner margins to be applied to the scale view location.
     *
     * @param left margin (in pixel) to apply on left side of the scale
     * @param top margin (in pixel) to apply on top side of the scale
     * @param right margin (in pixel) to apply on right side of the scale
     * @param bottom margin (in pixel) to apply on bottom side of the scale
     */
    public void setMapMetaDataOverlayMargin(int left, int top, int right, int bottom) {
        metaDataOverlay.updateMargin(left, top, right, bottom);
    }

    /**
     * Set the maximum zoom
     *
     * @param zoom the desired maximum zoom which should be applied to the map
     */
    public void setMaxZoomPreference(double zoom) {
        mMapView.getMapAsync(map -> map.setMaxZoomPreference(zoom));
    }

    /**
     * Set the minimum zoom
     *
     * @param zoom the desired minimum zoom which should be applied to the map
     */
    public void setMinZoomPreference(double zoom) {
        mMapView.getMapAsync(map -> map.setMinZoomPreference(zoom));
    }

    /**
     * Add a listener for intercepting touch events before they are dispatched to the child views.

     * @param l the touch listener to attach to this view
     */
    public void setOnMapTouchListener(@Nullable View.OnTouchListener l) {
        if (mMapView != null) {
            mMapView.setOnTouchListener(l);
        }
    }

    /**
     * Sets whether rotate gesture is enabled
     *
     * @param enabled the boolean to apply to the map
     */
    public void setRotateGesturesEnabled(boolean enabled) {
        if (mMapController != null) {
            mMapController.setRotateGestureEnabled(enabled);
        }
    }

    /**
     * Sets whether scroll gesture is enabled
     *
     * @param enabled the boolean to apply to the map
     */
    public void setScrollGesturesEnabled(boolean enabled) {
        if (mMapController != null) {
            mMapController.setScrollGestureEnabled(enabled);
        }
    }

    /**
     * Sets whether tilt gesture is enabled
     *
     * @param enabled the boolean to apply to the map
     */
    public void setTiltGesturesEnabled(boolean enabled) {
        if (mMapController != null) {
            mMapController.setTiltGestureEnabled(enabled);
        }
    }

    /**
     * Sets whether zoom gesture is enabled
     *
     * @param enabled the boolean to apply to the map
     */
    public void setZoomGesturesEnabled(boolean enabled) {
        if (mMapController != null) {
            mMapController.setZoomGestureEnabled(enabled);
        }
    }

    /**
     * Display the scale overlay
     */
    public void showScale() {
        if (mMapController != null) {
            metaDataOverlay.displayScale();
        }
    }

    /**
     * Display the scale and auto hide after delayInMs
     *
     * @param delayInMs Delay in millisecond before automatic hiding
     */
    public void showScaleAndAutoHideAfter(@IntRange(from = 0) int delayInMs) {
        if (mMapController != null) {
            metaDataOverlay.displayScale(delayInMs);
        }
    }

    /**
     * Reset dynamically the logo and map scale location
     *
     * @param top use top location
     * @param left use left location
     */
    public void updateLogoAndScaleLocation(boolean top, boolean left) {
        // Maps the two flags onto the four Builder.LOGO_LOCATION constants. This does nothing
        // before the controller exists.
        int logoLocation;
        if (top) {
            if (left) {
                logoLocation = Builder.LOGO_LOCATION_TOP_LEFT;
            } else {
                logoLocation = Builder.LOGO_LOCATION_TOP_RIGHT;
            }
        } else {
            if (left) {
                logoLocation = Builder.LOGO_LOCATION_BOTTOM_LEFT;
            } else {
                logoLocation = Builder.LOGO_LOCATION_BOTTOM_RIGHT;
            }
        }
        if (mMapController != null) {
            mMapController.locateCalvevelLogo(logoLocation);
        }
    }

    /**
     * Update the direction of the copyrights and map logo.
     *
     * @param direction the desired direction.
     */
    public void updateMapMetaDataOverlayDirection(@Builder.COPYRIGHTS_DIRECTION int direction) {
        metaDataOverlay.setCopyrightDirection(direction);
    }

    public MapView getMapView() {
        return mMapView;
    }

    private void onMapAsyncReady(@NonNull MapView mapView, Bundle startState,
            @NonNull MapboxMap map) {
        createMapController(mapView, map, startState);
    }

    private void attachMap(@NonNull MapboxMap map) {
        createMapController(getMapView(), map, getArguments());
    }

    private void createMapController(@NonNull MapView mapView, @NonNull MapboxMap map,
            Bundle startState) {
        MapBackgroundStyle mapBackgroundStyle = new MapBackgroundStyle(mapView.getContext(), style,
                family);
        // The controller invokes the last argument, finishMapInit, when its own setup completes.
        // That step attaches the view and installs the rendering listener.
        mMapController = new MapControllerImpl(mapView.getContext(), mapView, map,
                metaDataOverlay, mapBackgroundStyle, markerLayersNumber, userLocationThemeRes,
                () -> finishMapInit(mapView, startState));
        Bundle args = getArguments();
        // Background POI choices always come from the builder arguments, not the saved state. They
        // are stored as two parallel arrays of ordinals and flags.
        if (args != null) {
            //retrieving background POI information
            int[] poiIndexes = args.getIntArray(BACKGROUND_POI_KEY);
            boolean[] poiEnabled = args.getBooleanArray(BACKGROUND_POI_ACTIVE_KEY);
            // Missing arrays or arrays of different lengths fall back to the default POI set.
            // Ordinals outside TypeBackgroundPOI are skipped one by one.
            if (poiIndexes != null && poiEnabled != null && poiIndexes.length == poiEnabled.length) {
                ArrayList<ActiveBackgroundPOI> activeTypes = new ArrayList<>();
                for (int i = 0; i < poiIndexes.length; ++i) {
                    if (poiIndexes[i] >= 0 && poiIndexes[i] < TypeBackgroundPOI.values().length) {
                        activeTypes.add(new ActiveBackgroundPOI(TypeBackgroundPOI
                                .values()[poiIndexes[i]], poiEnabled[i]));
                    }
                }
                mMapController.toggleBackgroundPOI(activeTypes);
            } else {
                mMapController.enableDefaultBackgroundPOI();
            }

        } else {
            mMapController.enableDefaultBackgroundPOI();
        }
    }

    private void finishMapInit(@NonNull MapView mapView, Bundle startState) {
        mMapController.attachToMapView(mapView);
        // Once set, reInitMapController no longer builds a second controller.
        restored = true;
        registerStyleListener(startState);
    }

    private void setupMapViews(@NonNull View v) {
        Context context = v.getContext();
        // Dp margins become pixels. At density 2.0 the left margin is 152 px and the others are 14
        // px, in left, top, right, bottom order.
        float dpi = context.getResources().getDisplayMetrics().density;
        MapboxMapOptions mapOptions = new MapboxMapOptions().compassEnabled(false)
                .rotateGesturesEnabled(true).logoEnabled(false).attributionEnabled(false)
                .scrollGesturesEnabled(true).zoomGesturesEnabled(true)
                .attributionMargins(new int[] {(int) (dpi * MARGIN_LARGE_DP),
                        (int) (dpi * MARGIN_SMALL_DP),
                        (int) (dpi * MARGIN_SMALL_DP),
                        (int) (dpi * MARGIN_SMALL_DP)})
                .minZoomPreference(1.d)
                .camera(new CameraPosition.Builder()
                        .target(LatLngUtils.toNativeLatLng(center))
                        .zoom(zoom)
                        .build());
        // Zoom is capped at 18 unless a preference disables the cap.
        if (!PreferencesHelper.getInstance(context).isMaxZoomDisabled()) {
            mapOptions.maxZoomPreference(18.0d);
        }
        ViewGroup root = (ViewGroup) v;
        mMapView = new MapView(context, mapOptions);
        mMapView.setId(R.id.calvevel__map_view);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The map goes at index 0, below the views of the inflated layout, including the meta data
        // overlay.
        root.addView(mMapView, 0, params);

        placeholderView = new View(context);
        placeholderView.setBackgroundColor(ContextCompat.getColor(context, R.color.calvevel__map_placeholder));
        // The placeholder sits just above the map and hides it until the first render, when
        // onMapRendered makes it gone.
        root.addView(placeholderView, 1, params);
    }

    private void applyPadding(@NonNull MapboxMap map, @Nullable Bundle startState) {
        int defaultPadding = mMapView.getResources()
                .getDimensionPixelSize(R.dimen.calvevel__map_fragment_padding);
        int padLeft;
        int padTop;
        int padRight;
        int padBottom;
        // Each missing key falls back to the default dimension on its own. The same padding goes
        // to the map and the overlay, so both use the same inner area.
        if (startState != null) {
            padLeft = startState.getInt(PADDING_LEFT_KEY, defaultPadding);
            padTop = startState.getInt(PADDING_TOP_KEY, defaultPadding);
            padRight = startState.getInt(PADDING_RIGHT_KEY, defaultPadding);
            padBottom = startState.getInt(PADDING_BOTTOM_KEY, defaultPadding);
        } else {
            padLeft = padTop = padRight = padBottom = defaultPadding;
        }
        Logger.d("CalvevelMapFragment : Set map padding");
        map.setPadding(padLeft, padTop, padRight, padBottom);
        metaDataOverlay.setPadding(padLeft, padTop, padRight, padBottom);
    }

    private void registerStyleListener(Bundle startState) {
        mMapController.setRenderingListener(new MapControllerImpl.MapRenderingListener() {
            @Override
            public void onMapNotRendered(@NonNull MapboxMap map) {
                animateToMap(map, startState, false);
            }

            @Override
            public void onMapRendered(@NonNull MapboxMap map) {
                // The placeholder is hidden only on a real render. The not-rendered path still
                // finishes initialisation, but without animation.
                getPlaceholderView().setVisibility(View.GONE);
                mMapController.refreshBackgroundPOI();
                animateToMap(map, startState, true);
            }
        });
    }

    private void animateToMap(@NonNull MapboxMap map, Bundle startState, final boolean animate) {
        // Stops initialisation finishing after onDestroy, once the callback list has already been
        // cleared.
        if (!active) return;
        // On the first render the camera is moved to the initial bounds before readiness is
        // announced. Later renders only re-announce readiness with the new animate flag.
        if (!mapReady) {
            moveToInitialCamera(map, startState, new CancelableCallback() {

                @Override
                public void onCancel() {
                    // A cancelled initial camera move still completes initialisation. Otherwise
                    // the controller would never be marked ready and queued callbacks would wait
                    // forever.
                    onFinish();
                }

                @Override
                public void onFinish() {
                    mMapController.setReady();
                    // The controller is marked ready even when the fragment is detached. Fragment
                    // callbacks and the mapReady flag only change while the fragment is added.
                    if (isAdded()) {
                        CalvevelMapFragment.this.markMapReady(animate);
                    }
                }

            });
        } else {
            markMapReady(animate);
        }
    }

    private void markMapReady(boolean animate) {
        mMapController.onStyleReady(animate);
        // The index loop re-reads size() each pass, so a callback that calls getMapControllerAsync
        // here is queued (mapReady is still false) and then runs later in this same loop before
        // the list is cleared. Example: with two queued callbacks, if the first one queues a
        // third, all three run once.
        for (int i = 0; i < controllerCallbacks.size(); i++) {
            MapControllerCallback callback = controllerCallbacks.get(i);
            if (callback != null) {
                callback.onMapControllerReady(mMapController);
            }
        }
        // mapReady is set only after the queued callbacks run. From then on, getMapControllerAsync
        // calls back at once instead of queuing.
        mapReady = true;
        controllerCallbacks.clear();
        mMapController.notifyMapFullyRendered();
    }

    private void moveToInitialCamera(@NonNull MapboxMap map, @Nullable Bundle startState,
            CancelableCallback callback) {
        // Padding and controller onCreate come before displayBounds, so the bounds are fitted
        // inside the padded area.
        applyPadding(map, startState);
        initController(startState);
        mMapController.setBoundingBoxWithDefaultPadding(boundingBox, false, callback);
    }

    private void initController(@Nullable Bundle savedInstanceState) {
        Context context = mMapView.getContext();
        mMapController.restoreLocationState(context, savedInstanceState);
    }

    private View getPlaceholderView() {
        return placeholderView;
    }

    public MapController getMapController() {
        return mMapController;
    }

    /**
     * Builder class to create the map fragment
     */
    public static class Builder {

        /**
         * Copyrights vertical to scale
         */
        public static final int COPYRIGHTS_VERTICAL = 0;
        /**
         * Copyrights horizontal and at left corner of the scale
         */
        public static final int COPYRIGHTS_HORIZONTAL = 1;
        /**
         * Copyrights vertical to scale, centered
         */
        public static final int COPYRIGHTS_VERTICAL_CENTERED = 2;
        /**
         * Copyrights right and vertical aligned to scale top
         */
        public static final int COPYRIGHTS_RIGHT_TOP = 30;
        /**
         * Copyrights right and vertical aligned to scale center
         */
        public static final int COPYRIGHTS_RIGHT_CENTERED = 31;
        /**
         * Copyrights right and vertical aligned to scale bottom
         */
        public static final int COPYRIGHTS_RIGHT_BOTTOM = 32;

        /**
         * Possible direction for the copyrights write.
         */
        @Retention(RetentionPolicy.CLASS)
        @IntDef({COPYRIGHTS_VERTICAL, COPYRIGHTS_HORIZONTAL, COPYRIGHTS_VERTICAL_CENTERED,
                COPYRIGHTS_RIGHT_TOP, COPYRIGHTS_RIGHT_CENTERED, COPYRIGHTS_RIGHT_BOTTOM})
        public @interface COPYRIGHTS_DIRECTION { }

        /**
         * Logo location top left
         */
        public static final int LOGO_LOCATION_TOP_LEFT = 0;
        /**
         * Logo location top right
         */
        public static final int LOGO_LOCATION_TOP_RIGHT = 1;
        /**
         * Logo location bottom left
         */
        public static final int LOGO_LOCATION_BOTTOM_LEFT = 2;
        /**
         * Logo location bottom right
         */
        public static final int LOGO_LOCATION_BOTTOM_RIGHT = 3;

        /**
         * Possible logo position in the map
         */
        @Retention(RetentionPolicy.CLASS)
        @IntDef({LOGO_LOCATION_TOP_LEFT, LOGO_LOCATION_TOP_RIGHT,
                LOGO_LOCATION_BOTTOM_LEFT, LOGO_LOCATION_BOTTOM_RIGHT})
        public @interface LOGO_LOCATION { }

        public Bundle arguments = new Bundle();
        /**
         * Starts in the non-tracking group. bearing switches within a group, and tracking switches
         * between groups. The final value is written in build.
         */
        public int cameraMode = 8;

        /**
         * Set the BackgroundPOI currently display by the map, should be call only once.
         *
         * @param types HashMap of Background POI enable.
         * @return The builder.
         */
        @NonNull
        public Builder backgroundPOI(@NonNull HashMap<TypeBackgroundPOI, Boolean> types) {
            // An empty map writes nothing, so the fragment shows the default POIs. A second call
            // overwrites the arrays from the first.
            if (!types.isEmpty()) {
                //We store the value of the type and boolean in different bundle
                int[] poiIndexes = new int[types.size()];
                boolean[] poiEnabled = new boolean[types.size()];

                int cpt = 0;
                // HashMap order does not matter, because each index and its flag are written at
                // the same position.
                for (Map.Entry<TypeBackgroundPOI, Boolean> entry : types.entrySet()) {
                    poiIndexes[cpt] = entry.getKey().ordinal();
                    poiEnabled[cpt] = entry.getValue();
                    ++cpt;
                }

                arguments.putIntArray(BACKGROUND_POI_KEY, poiIndexes);
                arguments.putBooleanArray(BACKGROUND_POI_ACTIVE_KEY, poiEnabled);
            }
            return this;
        }

        /**
         * Set whether or not accept bearing
         *
         * @param bearing Is bearing should be enabled or not.
         * @param bearingCompass Is bearingCompass should be enabled or not.
         * @return The builder.
         */
        @NonNull
        public Builder bearing(boolean bearing, boolean bearingCompass) {
            // Keeps the current group, tracking or not, and selects the variant from the two
            // flags. Other values are left unchanged.
            switch (cameraMode) {
                // non tracking camera modes
                case 8:
                case 16:
                case 22:
                    cameraMode = bearing ? bearingCompass ? 16
                            : 22
                            : 8;
                    break;
                // tracking camera modes
                case 24:
                case 32:
                case 34:
                case 36:
                    cameraMode = bearing ? bearingCompass ? 32
                            : 34
                            : 24;
                    break;
                default:
                    break;
            }
            return this;
        }

        /**
         * Create a map fragment instance with current configuration.
         *
         * @return The generated map fragment
         */
        @NonNull
        public CalvevelMapFragment build() {
            // The camera mode is written once here, so later bearing or tracking calls on this
            // builder do not affect a fragment that is already built.
            arguments.putInt(CAMERA_MODE_KEY, cameraMode);
            CalvevelMapFragment fragment = new CalvevelMapFragment();
            fragment.setArguments(arguments);
            return fragment;
        }

        /**
         * Set the center and zoom level to apply at init
         *
         * @param center coordinates to center the map
         * @param zoom initial zoom
         * @return builder
         */
        @NonNull
        public Builder centerAndZoom(@NonNull LatLng center,
                @FloatRange(from = 1.0d, to = 18.0d) double zoom) {
            arguments.putParcelable(CENTER_KEY, center);
            // A zoom below 1 is replaced by 4 in onCreate.
            arguments.putDouble(ZOOM_KEY, zoom);
            return this;
        }

        /**
         * Set the direction for the metadata overlay copyrights.
         *
         * @param direction the desired direction.
         * @return builder
         */
        @NonNull
        public Builder copyrightsDirection(@COPYRIGHTS_DIRECTION int direction) {
            arguments.putInt(".CopyrightDirection", direction);
            return this;
        }

        /**
         * Set the metaData overlay margin.
         *
         * @param dp margin.
         * @return builder
         */
        @NonNull
        public Builder copyrightsMargins(int dp) {
            return mapMetaDataOverlayMargins(dp, dp, dp, dp);
        }

        /**
         * Set the metaData overlay margins.
         *
         * @param left left margin.
         * @param top top margin.
         * @param right right margin.
         * @param bottom bottom margin.
         * @return builder
         */
        @NonNull
        public Builder copyrightsMargins(int left, int top, int right, int bottom) {
            return mapMetaDataOverlayMargins(left, top, right, bottom);
        }

        /**
         * Set the map family for the map renderer
         *
         * @param family new family for the map renderer
         * @return builder
         */
        @NonNull
        public Builder family(@NonNull MapStyle.Family family) {
            arguments.putInt(FAMILY_KEY, family.ordinal());
            return this;
        }

        /**
         * Set the bounding box to apply at init
         *
         * @param geoBounds bonding box to display
         * @return builder
         */
        @NonNull
        public Builder geoBounds(@Nullable GeoBounds geoBounds) {
            // The box center is used as the map center only when no center was given.
            arguments.putParcelable(BOUNDING_BOX_KEY, geoBounds);
            return this;
        }

        /**
         * Set the location marker rendering mode
         *
         * @param rendered whether the marker bearing is rendered
         * @param arrow whether the bearing is rendered as an arrow
         * @return builder
         */
        @NonNull
        public Builder locationMarkerBearing(boolean rendered, boolean arrow) {
            final int value;
            if (!rendered) {
                value = 18;
            } else {
                if (arrow) {
                    value = 4;
                } else {
                    value = 8;
                }
            }
            arguments.putInt(LOCATION_MARKER_RENDER_KEY, value);
            return this;
        }

        /**
         * Set the location of the logo.
         *
         * @param location the desired location.
         * @return builder
         */
        @NonNull
        public Builder logoLocation(@LOGO_LOCATION int location) {
            arguments.putInt(".LogoLocation", location);
            return this;
        }

        /**
         * Set the metaData overlay margin.
         *
         * @param dp margin.
         * @return builder
         */
        @NonNull
        public Builder logoMargins(int dp) {
            return mapMetaDataOverlayMargins(dp, dp, dp, dp);
        }

        /**
         * Set the metaData overlay margins.
         *
         * @param left left margin.
         * @param top top margin.
         * @param right right margin.
         * @param bottom bottom margin.
         * @return builder
         */
        @NonNull
        public Builder logoMargins(int left, int top, int right, int bottom) {
            return mapMetaDataOverlayMargins(left, top, right, bottom);
        }

        /**
         * Set the metaData overlay margins.
         *
         * @param dp margin.
         * @return builder
         */
        @NonNull
        public Builder mapMetaDataOverlayMargins(int dp) {
            return mapMetaDataOverlayMargins(dp, dp, dp, dp);
        }

        /**
         * Set the metaData overlay margins.
         *
         * @param left left margin.
         * @param top top margin.
         * @param right right margin.
         * @param bottom bottom margin.
         * @return builder
         */
        @NonNull
        public Builder mapMetaDataOverlayMargins(int left, int top, int right, int bottom) {
            arguments.putInt("MapMetaDataOverlay.CopyrightMargin.Left", left);
            arguments.putInt("MapMetaDataOverlay.CopyrightMargin.Top", top);
            arguments.putInt("MapMetaDataOverlay.CopyrightMargin.Right", right);
            arguments.putInt("MapMetaDataOverlay.CopyrightMargin.Bottom", bottom);
            return this;
        }

        /**
         * Set map padding
         *
         * @param dpi padding in pixels to apply to all edges
         * @return builder
         */
        @NonNull
        public Builder padding(int dpi) {
            return padding(dpi, dpi, dpi, dpi);
        }

        /**
         * Set map edge padding
         *
         * @param left padding in pixels to apply on left edge
         * @param top padding in pixels to apply on top edge
         * @param right padding in pixels to apply on right edge
         * @param bottom padding in pixels to apply on bottom edge
         * @return builder
         */
        @NonNull
        public Builder padding(int left, int top, int right, int bottom) {
            // Pixel values read by applyPadding. A key that is not set falls back to the default
            // padding.
            arguments.putInt(PADDING_LEFT_KEY, left);
            arguments.putInt(PADDING_TOP_KEY, top);
            arguments.putInt(PADDING_RIGHT_KEY, right);
            arguments.putInt(PADDING_BOTTOM_KEY, bottom);
            return this;
        }

        /**
         * Set the style of the map renderer
         *
         * @param style the style of the map renderer
         * @return the builder
         */
        @NonNull
        public Builder style(@MapStyle.Style int style) {
            arguments.putInt(STYLE_KEY, style);
            return this;
        }

        /**
         * Set whether or not accept tracking
         *
         * @param tracking Is tracking should be enabled or not
         * @return The builder
         */
        @NonNull
        public Builder tracking(boolean tracking) {

            // Moves between the non-tracking and tracking value of the same bearing variant. 36 is
            // kept when tracking stays on and becomes 22 when it is turned off.
            switch (cameraMode) {
                case 8:
                    cameraMode = tracking ? 24 : 8;
                    break;
                case 16:
                    cameraMode = tracking ? 32 : 16;
                    break;
                case 22:
                    cameraMode = tracking ? 34 : 22;
                    break;
                case 24:
                    cameraMode = tracking ? 24 : 8;
                    break;
                case 32:
                    cameraMode = tracking ? 32 : 16;
                    break;
                case 34:
                case 36:
                    cameraMode = tracking ? cameraMode : 22;
                    break;
                default:
                    break;

            }
            return this;
        }

        /**
         * Set the style to apply to the user location layer
         *
         * @param resId style resource
         * @return builder
         */
        @NonNull
        public Builder userLocationThemeRes(int resId) {
            arguments.putInt(USER_LOCATION_THEME_RES_KEY, resId);
            return this;
        }

        /**
         * Set the displaying of the scale overlay
         *
         * @param withScale onOff scale display
         * @return The builder.
         */
        @NonNull
        public Builder withScale(boolean withScale) {
            arguments.putBoolean("MapMetaDataOverlay.Scale.Enabled",
                    withScale);
            return this;
        }

        /**
         * Set the number of layers used for zOrder.
         *
         * @param zOrderNumber the number of needed layers for zOrder
         * @return builder
         */
        @NonNull
        public Builder zOrderLayersNumber(@IntRange(from = 1, to = MAX_MARKER_LAYERS)
                int zOrderNumber) {
            // Values outside 1..MAX_MARKER_LAYERS are clamped in onCreate.
            arguments.putInt(MARKER_LAYERS_NUMBER_KEY, zOrderNumber);
            return this;
        }
    }

}
