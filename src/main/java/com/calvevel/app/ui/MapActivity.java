package com.calvevel.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.at.ATParams.clicType;
import com.calvevel.app.ActivityResultCode;
import com.calvevel.app.AppReset;
import com.calvevel.app.CalvevelResourceContext;
import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.ad.SmartAD;
import com.calvevel.app.common.AddressIntentManager;
import com.calvevel.app.config.ConfigurationManager;
import com.calvevel.app.dialog.DialogFactory;
import com.calvevel.app.dialog.DialogFix;
import com.calvevel.app.gpsfree.GPSFree;
import com.calvevel.app.map.layer.BackgroundPoiPopupLayer;
import com.calvevel.app.map.layer.MapLayer;
import com.calvevel.app.map.layer.MarkerLayer;
import com.calvevel.app.map.layer.MarkerLayer.MarkerLayerMode;
import com.calvevel.app.map.layer.OnMarkerListener;
import com.calvevel.app.map.layer.OnMarkerPopupListener;
import com.calvevel.app.map.layer.poi.PoiSearchHelper;
import com.calvevel.app.map.layer.route.OnRouteLayerListener;
import com.calvevel.app.map.layer.route.RouteLayer;
import com.calvevel.app.menu.MenuAndCategoriesHelper;
import com.calvevel.app.push.A4ScreenDelegate;
import com.calvevel.app.sharedpreferences.CSharedPreferences;
import com.calvevel.app.tag.Tag;
import com.calvevel.app.tag.Tag.ClickName;
import com.calvevel.app.tag.Tag.Level2;
import com.calvevel.app.tag.Tag.PageName;
import com.calvevel.app.tag.TagUtils;
import com.calvevel.app.ui.SearchActivity.SearchRequest;
import com.calvevel.app.ui.actionbar.CustomViewManager;
import com.calvevel.app.ui.actionbar.CalvevelActionBar;
import com.calvevel.app.ui.actionbar.CalvevelActionBarActivity;
import com.calvevel.app.ui.actionbar.OnCustomViewManagerListener;
import com.calvevel.app.ui.animation.ActivityAnimationBase;
import com.calvevel.app.ui.animation.ActivityAnimationBuilder;
import com.calvevel.app.ui.error.AppError;
import com.calvevel.app.ui.localmenu.LocalMenuState;
import com.calvevel.app.ui.localmenu.LocalMenuState.Data;
import com.calvevel.app.ui.localmenu.MapGeoBounds;
import com.calvevel.app.ui.map.MapLocationManager;
import com.calvevel.app.ui.map.MapOptionsDialog;
import com.calvevel.app.ui.map.MapSearchManager;
import com.calvevel.app.ui.map.MapSerializerManager;
import com.calvevel.app.ui.map.MapTileDensity;
import com.calvevel.app.ui.map.ZoomButtonManager;
import com.calvevel.app.ui.menu.UpdateMenuBuilder;
import com.calvevel.app.ui.route.OnRouteActionViewListener;
import com.calvevel.app.ui.route.PublicTransportsRouteInfo;
import com.calvevel.app.ui.route.RouteActionView;
import com.calvevel.app.ui.route.RouteActive;
import com.calvevel.app.ui.route.RouteMessageAndLogo;
import com.calvevel.common.APILevel;
import com.calvevel.geo.GeoPoint;
import com.calvevel.map.MapView.MapController.OnZoomChangedListener;
import com.calvevel.map.MapView;
import com.calvevel.map.MapView.OnScrollListener;
import com.calvevel.map.MapView.OnSizeChangedListener;
import com.calvevel.map.MapViewMode;
import com.calvevel.resource.NoEnabledNetworkException;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.ProtoUtils;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.ApplicationProtos;
import com.calvevel.resource.proto.BackgroundPoiProtos.BackgroundPoi;
import com.calvevel.resource.proto.CategoryProtos;
import com.calvevel.resource.proto.CoordinateProtos;
import com.calvevel.resource.proto.LocationProtos;
import com.calvevel.resource.proto.LocationProtos.Location;
import com.calvevel.resource.proto.LocationProtos.Location.Type;
import com.calvevel.resource.proto.LocationResponseProtos;
import com.calvevel.resource.proto.LocationResponseProtos.LocationResponse;
import com.calvevel.resource.proto.MenuAndCategoriesResponseProtos.MenuAndCategoriesResponse;
import com.calvevel.resource.proto.RouteResponseProtos.RouteResponse;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * MapActivity displays a calvevel map and its overlays: {@link MarkerLayer}, {@link RouteLayer} and the background POI popup layer.<br>
 * What is displayed can be requested through intent extras.
 */
public class MapActivity extends CalvevelActionBarActivity implements OnCustomViewManagerListener {

    /** Trace TAG */
    private static final String TAG = MapActivity.class.getSimpleName();

    /**
     * {@link IntentKey} is enumerating the Intent extra keys handled by this activity.
     */
    private enum IntentKey {
        /**
         * getName() values are the extra keys for every constant except the two traffic ones,
         * which are keyed by toString().
         */
        EXCLUSIVE_LAYER_REQUEST("exclusive_layer_request"),
        PUBLIC_TRANSPORTS_ROUTE_INFO("public_transports_route_info"),
        EXCLUSIVE_FORCE_TRAFFIC_LAYER("force_traffic_layer"),
        EXCLUSIVE_FORCE_TRAFFIC_LAYER_VALUE("force_traffic_layer_value"),
        SELECTED_LOCATION_UID("selected_location_uid"),
        POI_FROM_LOCATION_PROXIMITY_SERVICES("poi_response_from_location_proximity_services"),
        POI_BY_RUBRIC_ID("poi_by_rubric_id"),
        POI_BY_APP_ID("poi_by_app_id"),
        FROM_EXTERNAL_ROUTE_INTENT("from_external_route_intent");

        private final String name;

        private IntentKey(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Gets an MapActivity intent to display a map without any exclusive map layer. Clears the activities above it if it already exists.
     * @param activity the calling activity
     * @return the intent
     */
    public static Intent getHomeIntent(final Activity activity) {
    	final Intent intentHome = new Intent(activity, MapActivity.class);
    	// With CLEAR_TOP and SINGLE_TOP, an existing MapActivity is brought back with the
    	// activities above it finished, and it receives onNewIntent instead of being recreated.
    	intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intentHome;

    }

    /**
     * Gets an Intent to display a map with an exclusive map layer (see {@link IntentKey}) if the activity already exists or load it with this unique map layer else.
     * @param activity the calling activity
     * @param exclusiveMapLayerClass the only one layer class
     * @return the intent
     */
    public static Intent getHomeIntent(final Activity activity, final Class<?> exclusiveMapLayerClass) {
        final Intent intentHome = getHomeIntent(activity);
        // Class.toString() yields "class " plus the fully qualified name, for example "class
        // com.calvevel.app.map.layer.RouteLayer". handleIntents and clearAnyMapLayerExcept compare
        // against that same form, so getName() or getSimpleName() would never match.
        intentHome.putExtra(IntentKey.EXCLUSIVE_LAYER_REQUEST.getName(), exclusiveMapLayerClass.toString());
        return intentHome;
    }

    /**
     * Gets an intent to display a map with one POI selected by its uid or load it if the activity already exists else.
     * @param activity the calling activity
     * @param selectedLocationUid the selected poi uid
     * @return the intent
     */
    public static Intent getHomeIntent(final Activity activity, final String selectedLocationUid) {
        final Intent intentHome = getHomeIntent(activity);
        // Add extras to the default Intent
        intentHome.putExtra(IntentKey.SELECTED_LOCATION_UID.getName(), selectedLocationUid);
        return intentHome;
    }

    /**
     * Gets an intent to display a map of proximity POIs or load it if the activity already exists else. These proximity POIs are retrieved through Location Proximity Service.
     *
     * @param activity
     *            the calling activity
     * @return the intent
     */
    public static Intent getIntentPoiFromLocationProximityServices(final Activity activity) {
        final Intent intentHome = getHomeIntent(activity);
        // Add extras to the default Intent
        intentHome.putExtra(IntentKey.POI_FROM_LOCATION_PROXIMITY_SERVICES.getName(), true);
        return intentHome;
    }

    /**
     * Adds to intent preformatted public transportation coverage information.
     *
     * @param intentHome
     * @param publicTransportsRouteInfo
     */
    public static void addHomeIntentPublicTransportsCoverage(final Intent intentHome, final PublicTransportsRouteInfo publicTransportsRouteInfo) {
        intentHome.putExtra(IntentKey.PUBLIC_TRANSPORTS_ROUTE_INFO.getName(), publicTransportsRouteInfo);
    }

    /**
     * Allows external route request.
     *
     * @param intentHome Intent to put external route boolean in.
     * @param fromExternalRouteIntent Value defining if an external route request occurs.
     */
    public static void addHomeIntentFromExternalRouteIntent(final Intent intentHome, final boolean fromExternalRouteIntent) {
        intentHome.putExtra(IntentKey.FROM_EXTERNAL_ROUTE_INTENT.getName(), fromExternalRouteIntent);
    }

    /**
     * Gets an intent to display a map with POIS arround selected rubric Id.
     *
     * @param activity
     *            the calling activity
     * @param rubricId
     *            the selected rubric Id
     * @return the intent
     */
    public static Intent getIntentPoiByRubricId(final Activity activity, final String rubricId) {
        final Intent intentHome = getHomeIntent(activity);
        // Add extras to the default Intent
        intentHome.putExtra(IntentKey.POI_BY_RUBRIC_ID.getName(), rubricId);
        return intentHome;
    }

    /**
     * Gets an intent to display a map with POIS arround this calvevelApp.
     *
     * @param activity
     *            the calling activity
     * @param appId
     *            the selected calvevelApp Id
     * @return the intent
     */
    public static Intent getIntentPoiByAppId(final Activity activity, final String appId) {
        final Intent intentHome = getHomeIntent(activity);
        // Add extras to the default Intent
        intentHome.putExtra(IntentKey.POI_BY_APP_ID.getName(), appId);
        return intentHome;
    }

    /**
     * Adds to the intent the extras forcing the traffic value of the map.
     *
     * @param isEnabled is the value of force traffic preference
     */
    public static void addHomeIntentForceTrafficLayer(final Intent intentHome, final boolean withoutPreferences, final boolean isEnabled) {
        // These two keys use the enum's toString(), which is the constant name such as
        // "EXCLUSIVE_FORCE_TRAFFIC_LAYER", not the string given to the constructor. Every read and
        // removal of them must use toString() too, not getName().
        intentHome.putExtra(IntentKey.EXCLUSIVE_FORCE_TRAFFIC_LAYER.toString(), true);
        intentHome.putExtra(IntentKey.EXCLUSIVE_FORCE_TRAFFIC_LAYER_VALUE.toString(), isEnabled);
    }

    /**
     * Handles the activity start but the map is not ready to be manipulated. The map ui is not loaded.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        Log.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // we want onResume to send a page discover tag on the first occurrence
        mShouldSendDiscoverTag = true;

        // Init app ActivityAnimation in order to manage activity animations (fade, alpha, etc...) agnostic to an API level
        mActivityAnimation = ActivityAnimationBuilder.build();

        final Context context = getApplicationContext();
        final ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);

        // The action bar comes first because mCustomViewManager is used by layer callbacks and by
        // the route restore below.
        createCustomActionBar(context, resourceManager);

        /* init map view */
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.setPopUpDrawable(getResources().getDrawable(R.drawable.popup_background));
        // Restores the map state written by MapSerializerManager.save in onPause, before any layer
        // is created.
        MapSerializerManager.restore(context, mMapView);

        // Layers must exist before createMapLocationManager, which registers mRouteLayer with the
        // location manager.
        createMapLayers(resourceManager);

        // initialize the MapLocationManager
        createMapLocationManager(context);

        // Assigned before the route restore below, whose onLoad callback shows this view.
        mRouteActionView = (RouteActionView) findViewById(R.id.route_action);

        createMapOptionsDialog();
        createTrafficLegendDialog(this);
        // This also sets mIsMapReady to false, so the first size change is what calls onMapReady.
        createMapEventListeners(context);
        createZoomControlsListeners();
        createLocationButtonListener();

        /* Starts immediately map layer(s) restored */
        if (mRouteLayer.isEnabled(this)) {
            mRouteLayer.load();
            mCustomViewManager.setRoute();
        }
        if (mMarkerLayer.isEnabled()) {
            Log.v(TAG, "MarkerLayer load");
            mMarkerLayer.load();
        }

        mA4SDelegate.onCreateActivity(this);

    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    /**
     * Handles intents received from onMapReady or onNewIntent processes. This method checks which request was stored in the intent and acts accordingly: an address search, forced traffic, an exclusive layer or POIs to be displayed. In any cases, a current route is restored if any.
     */
    private void handleIntents() {

        // When sending the intent to redirect the user to this activity, the requester can pass additional parameters.
        // Each of it implies to do a specific action as defined by the statements at the end of this function.

        Log.v(TAG, "handleIntents. Current intent:" + getIntent());

        final Intent intent = getIntent();

        // Extract address from intent - in an address is passed we handle it and leave this function now.
        final String address = AddressIntentManager.extractAddressFromIntent(intent, this);
        // A non-null address takes over the whole pass. Traffic mode, the exclusive layer, the POI
        // extras and the route restore below are all skipped.
        if (address != null) {
            // stop geoloc tracking when a search is done
            mMapLocationManager.setGeolocTracking(false, false);
            requestLocationByQuery(address);
        }
        else {

            final SharedPreferences settings = getSharedPreferences(CSharedPreferences.SharedPrefFile.map_parameters.toString(), Context.MODE_PRIVATE);

            boolean forceTraffic;

            // Both traffic extras must be present. With only one, the preference branch below is
            // taken.
            if (isExtraForceTrafficValueSet(intent)) {
                // read the force traffic flag from the intent
                forceTraffic = intent.getBooleanExtra(IntentKey.EXCLUSIVE_FORCE_TRAFFIC_LAYER.toString(), false);
                // update the traffic from intent value
                boolean isEnabled = intent.getBooleanExtra(IntentKey.EXCLUSIVE_FORCE_TRAFFIC_LAYER_VALUE.toString(), false);
                if (forceTraffic) {
                    MapViewMode mapViewMode = mMapView.getController().getMapViewMode();
                    mapViewMode = MapViewMode.getTraffic(mapViewMode, isEnabled);
                    mMapView.getController().setMapViewMode(mapViewMode);
                }
                // The stored preference is set to isEnabled even when forceTraffic is false, in
                // which case the map view mode is left unchanged.
                ConfigurationManager.setForceTrafficValuePreference(this, isEnabled);
            }
            else {
                // if the traffic intent is not present, use the preference value
                forceTraffic = settings.getBoolean(CSharedPreferences.SharedPrefKey.FORCE_TRAFFIC_LAYER.toString(), false);
                // update the traffic map view mode
                MapViewMode mapViewMode = mMapView.getController().getMapViewMode();
                mapViewMode = MapViewMode.getTraffic(mapViewMode, forceTraffic);
                mMapView.getController().setMapViewMode(mapViewMode);
            }

            // Check if we are asked to display exclusively a map layer
            final String exclusiveLayer = intent.getStringExtra(IntentKey.EXCLUSIVE_LAYER_REQUEST.getName());
            // The extra is removed before acting on it, so a later pass on the next resume does
            // not clear the layers again.
            if (exclusiveLayer != null) {
                // remove used extras from the intent
                intent.removeExtra(IntentKey.EXCLUSIVE_LAYER_REQUEST.getName());
                // clean any layer except the displayed one
                clearAnyMapLayerExcept(exclusiveLayer);
                // Only RouteLayer triggers route state changes. Any other exclusive layer name,
                // known or not, just clears the remaining layers.
                if (exclusiveLayer.equals(RouteLayer.class.toString())) {
    				// Reset the active route and route action
                	RouteActive.setActive(getApplicationContext(), new RouteActive(0, -1));
    				// - Set route as started for activity resume process.
                	RouteLayer.setLayer(this, true);
    				// Local menu state clearing
    				LocalMenuState.clear(this);
    				// update ui to show route layer (switch custom view mode)
    				mCustomViewManager.setRoute();
                }
            }

            // If the POI response from location proximity service is requested, display these POIs on the map
            final boolean poiResponseFromLocationProximityServices = intent.getBooleanExtra(IntentKey.POI_FROM_LOCATION_PROXIMITY_SERVICES.getName(), false);
            if (poiResponseFromLocationProximityServices) {
                // remove used extras from the intent
                intent.removeExtra(IntentKey.POI_FROM_LOCATION_PROXIMITY_SERVICES.getName());
                // Restore the content of all requested POI
                loadMarkerLayer(MarkerLayerMode.MODE_POI);
            }

            // reprocess poi research from rubrid id
            final String rubricId = intent.getStringExtra(IntentKey.POI_BY_RUBRIC_ID.getName());
            if (rubricId != null) {
                // remove used extras from the intent
                intent.removeExtra(IntentKey.POI_BY_RUBRIC_ID.getName());
                // reprocess poi research from rubrid id
                fetchPoiByRubricId(rubricId);
            }

            // reprocess poi research from application identifyer
            final String applicationId = intent.getStringExtra(IntentKey.POI_BY_APP_ID.getName());
            if (applicationId != null) {
                // remove used extras from the intent
                intent.removeExtra(IntentKey.POI_BY_APP_ID.getName());
                // reprocess poi research from application identifyer
                fetchPoiByApplicationId(applicationId);
            }

            // reinit route if one exists
            if (mRouteLayer.isEnabled(getApplicationContext())) {
                // search searched route
                mRouteLayer.load();
                // Like every pass without an address, an enabled route is reloaded and the map is
                // refit to it each time the map becomes ready.
                mRouteLayer.setMapBoundsFromCurrentState();
            }
        }
    }

    /**
     * Returns if both traffic extras for forcing traffic are for the intent.
     * @return <code>true</code> if both traffic extras are for the intent.
     */
    private boolean isExtraForceTrafficValueSet(final Intent intent) {
        // A lone flag without its value, or a value without its flag, counts as not set.
        return intent.hasExtra(IntentKey.EXCLUSIVE_FORCE_TRAFFIC_LAYER.toString()) && intent.hasExtra(IntentKey.EXCLUSIVE_FORCE_TRAFFIC_LAYER_VALUE.toString());
    }

    /**
     * Retrieve and display POI for this matching RubricID.
     *
     * @param rubricId the rubric ID of the POIs to display.
     */
    private void fetchPoiByRubricId(final String rubricId) {
        // get instance ResourceManager
        final ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(getApplicationContext());
        // create local vars for dialog qccess into inner class
        final Dialog dialog = DialogFactory.buildProgressDialog(this, getString(R.string.loading_poi_title), getString(R.string.loading_poi), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // do nothing
            }
        });

        // GET MenuAndCategoriesResponse
        MenuAndCategoriesHelper.retrieveMenuAndCategories(getApplicationContext(), new OnResource<MenuAndCategoriesResponse>() {
            @Override
            public void onNewResource(final String resourceKey, final ResourceRequest resourceRequest, final MenuAndCategoriesResponse response) {
                // init POI request
                final PoiSearchHelper poiSearchHelper = new PoiSearchHelper(MapActivity.this.getApplicationContext(), resourceManager, new OnResource<LocationResponseProtos.LocationResponse>() {
                    @Override
                    public void onNewResource(final String resourceKey, final ResourceRequest resourceRequest, final LocationResponseProtos.LocationResponse locationResponse) {
                        // dismiss waiting dialog
                        DialogFix.dismiss(dialog);
                        // Clean map associated data
                        MapActivity.this.clearMapLayers();
                        // Search for the category matching the rubric ID
                        final CategoryProtos.Category category = MenuAndCategoriesHelper.fetchRubricIdCategory(response, rubricId);

                        if (category != null) {
                            // save location response
                            MapActivity.this.saveLocationResponse(resourceManager, locationResponse);
                            // update local menu local data instance
                            final LocalMenuState.Data data = new LocalMenuState.Data();
                            data.setFromCategory(null, null, category.getName(), category.getRubricIds(), category.getId(), category.getThematicId());
                            LocalMenuState.set(MapActivity.this.getApplicationContext(), data);
                            // Sends category page tag.
                            TagUtils.sendTagPageResponseLasagnesCarte(MapActivity.this.getApplicationContext(), locationResponse);
                            MapActivity.this.mMarkerLayer.load(MarkerLayerMode.MODE_POI);
                            MapActivity.this.mMarkerLayer.setMapBoundsFromCurrentState();
                        }
                        else {
                            Log.e(TAG, "Unknown rubric ID: " + rubricId);
                        }

                        // Geoloc tracking is switched back on whether or not the rubric was found.
                        // On a POI request error, neither the map nor tracking is touched.
                        MapActivity.this.mMapLocationManager.setGeolocTracking(true, false);
                    }

                    // Only the dialog is dismissed here. Unlike a failure of the menu request, no
                    // error is shown.
                    @Override
                    public void onResourceError(final String resourceKey, final ResourceRequest resourceRequest, final Exception exception) {
                        // dismiss waiting dialog
                        DialogFix.dismiss(dialog);
                    }
                });

                // seek for poi datas
                poiSearchHelper.retrievePoisForBoundsByRubricIds(getMapGeoBounds(), rubricId);
            }

            @Override
            public void onResourceError(final String resourceKey, final ResourceRequest resourceRequest, final Exception exception) {
                // dismiss waiting dialog
                DialogFix.dismiss(dialog);
                AppError.show(MapActivity.this, R.string.error_get_menuandcategories, exception);
            }
        });
    }

    /**
     * Retrieve and display POI for this matching application id.
     *
     * @param applicationId the application ID of the POIs to display.
     */
    private void fetchPoiByApplicationId(final String applicationId) {
        // get instance ResourceManager
        final ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(getApplicationContext());
        // create local vars for dialog qccess into inner class
        final Dialog dialog = DialogFactory.buildProgressDialog(this, getString(R.string.loading_poi_title), getString(R.string.loading_poi), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // do nothing
            }
        });

        // GET MenuAndCategoriesResponse
        MenuAndCategoriesHelper.retrieveMenuAndCategories(getApplicationContext(), new OnResource<MenuAndCategoriesResponse>() {
            @Override
            public void onNewResource(final String resourceKey, final ResourceRequest resourceRequest, final MenuAndCategoriesResponse response) {
                // init POI request
                final PoiSearchHelper poiSearchHelper = new PoiSearchHelper(MapActivity.this.getApplicationContext(), resourceManager, new OnResource<LocationResponseProtos.LocationResponse>() {
                    @Override
                    public void onNewResource(final String resourceKey, final ResourceRequest resourceRequest, final LocationResponseProtos.LocationResponse locationResponse) {
                        // dismiss waiting dialog
                        DialogFix.dismiss(dialog);
                        // Clean map associated data
                        MapActivity.this.clearMapLayers();
                        // Search for the application and the category matching the application ID
                        final ApplicationProtos.Application application = MenuAndCategoriesHelper.fetchApplicationNameApplicationId(response, applicationId);
                        final CategoryProtos.Category category = MenuAndCategoriesHelper.fetchApplicationIdCategory(response, applicationId);

                        // Both the application and its category must be found. If either is
                        // missing, the map stays cleared and the problem is only logged.
                        if (application != null && category != null) {
                            // save location response
                            MapActivity.this.saveLocationResponse(resourceManager, locationResponse);
                            // update local menu local data instance
                            final LocalMenuState.Data data = new LocalMenuState.Data();
                            data.setFromApp(category.getName(), application.getIdentifier(), category.getId(), application.getName());
                            LocalMenuState.set(MapActivity.this.getApplicationContext(), data);
                            // Sends category page tag.
                            TagUtils.sendTagPageResponseLasagnesCarte(MapActivity.this.getApplicationContext(), locationResponse);
                            MapActivity.this.mMarkerLayer.load(MarkerLayerMode.MODE_POI);
                            MapActivity.this.mMarkerLayer.setMapBoundsFromCurrentState();
                        }
                        else {
                            Log.e(TAG, "Pb with app ID: " + applicationId);
                        }

                        MapActivity.this.mMapLocationManager.setGeolocTracking(true, false);
                    }

                    @Override
                    public void onResourceError(final String resourceKey, final ResourceRequest resourceRequest, final Exception exception) {
                        // dismiss waiting dialog
                        DialogFix.dismiss(dialog);
                    }
                });

                // seek for poi datas
                poiSearchHelper.retrievePoisForBoundsByApp(getMapGeoBounds(), applicationId);
            }

            @Override
            public void onResourceError(final String resourceKey, final ResourceRequest resourceRequest, final Exception exception) {
                // dismiss waiting dialog
                DialogFix.dismiss(dialog);
                AppError.show(MapActivity.this, R.string.error_get_menuandcategories, exception);
            }
        });
    }

    /**
     * Saves locationResponse into the {@link ResourceManager}.
     *
     * @param resourceManager
     *            the resource manager
     * @param locationResponse
     *            the locationResponse to save
     */
    private void saveLocationResponse(final ResourceManager resourceManager, final LocationResponse locationResponse) {
        final String url = ResourceManagerHelper.LocalResource.pois_location_response.toString();
        final ResourceRequest resourceRequest = new ResourceRequest(Resource.ResourceType.LOCATION_RESPONSE, url);
        // The key is the fixed pois_location_response name, not derived from the request. Every
        // POI response is written to the same place.
        resourceManager.set(this, resourceRequest, ProtoUtils.toByteArrayOutputStream(locationResponse));
    }

    /**
     * Retrieve addresses or poi for the searchedText. If the first result is an address, store it and display it on the map.
     *
     * @param searchedText what is searched.
     */
    private void requestLocationByQuery(final String searchedText) {
        Log.v(TAG, "requestLocationByQuery:" + searchedText);

        // create local reference of waiting dialog, may be accessed from inner class
        final String message = new StringBuffer(getString(R.string.loading_search)) //
                .append(" ") //
                .append(searchedText) //
                .toString();

        final Dialog dialog = DialogFactory.buildProgressDialog(this, getString(R.string.searching), message, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // do nothing
            }
        });
        // Seeking for any kind a location
        final ResourceRequest resourceRequest = PoiSearchHelper.buildRequestByQuery(this, null, 0, searchedText, false, true);
        final ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);
        resourceManager.getByCallback(getApplicationContext(), resourceRequest, new OnResource<LocationResponse>() {
            @Override
            public void onNewResource(final String resourceKey, final ResourceRequest resourceRequest, final LocationResponse locationResponse) {
                // dismiss waiting dialog
                DialogFix.dismiss(dialog);

                // An empty response only toasts. Only the first location is considered, and it
                // must be an address of type LOCATION; any other type is logged and the map is
                // left as it is.
                if (locationResponse.getLocationsCount() > 0) {

                    final LocationProtos.Location firstLocation = locationResponse.getLocations(0);

                    if (firstLocation.getType().equals(Type.LOCATION)) {

                        // Store the found address location so that the marker layer can load it.
                        final ResourceRequest addressLocationRequest = new ResourceRequest(Resource.ResourceType.LOCATION, ResourceManagerHelper.LocalResource.address_location.toString());
                        final ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(getApplicationContext());
                        // The address is stored under address_location before
                        // handleLocationByQueryResult loads the marker layer in address mode.
                        resourceManager.set(getApplicationContext(), addressLocationRequest, ProtoUtils.toByteArrayOutputStream(firstLocation));

                        // Passing false selects MODE_ADDRESS and saves the address as the selected
                        // next route arrival.
                        handleLocationByQueryResult(searchedText, false);

                    }
                    else {
                        Log.w(TAG, "Wrong location type. 'LOCATION' (address) type expected but " + firstLocation.getType().name() + " received.");
                    }

                }
                else {

                    // Toast user - Address not found
                    final String unknownAddressMessage = String.format(getApplicationContext().getResources().getString(R.string.unknown_address), searchedText);
                    Toast.makeText(MapActivity.this, unknownAddressMessage, Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onResourceError(final String resourceKey, final ResourceRequest resourceRequest, final Exception exception) {
                // dismiss waiting dialog
                DialogFix.dismiss(dialog);
                AppError.show(MapActivity.this, R.string.error_request_location_by_query, exception);
            }
        });
    }

    /**
     * Creates the mMapLocationManager and restores the geolocalisation.
     * <p/>
     * On the first launch of the application, the first_time preference is reset. Otherwise if the context expired and the activity was destroyed, the map is centered on the last known user position.
     *
     * @param context the context
     */
    private void createMapLocationManager(final Context context) {
        // create the MapLocationManager
        mMapLocationManager = new MapLocationManager(context, mMapView, (ImageView) findViewById(R.id.my_location));

        // get application SharedPreferences
        final SharedPreferences settings = getSharedPreferences(CSharedPreferences.SharedPrefFile.application_parameters.toString(), Context.MODE_PRIVATE);

        // get first_time application parameter
        final boolean firstTime = settings.getBoolean(CSharedPreferences.SharedPrefKey.first_time.toString(), true);
        // On the very first launch the flag is written to false synchronously with commit(), and
        // firstTime is passed on to restoreGeoloc below.
        if (firstTime) {
            // application first start: override application parameter first_time
            final SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(CSharedPreferences.SharedPrefKey.first_time.toString(), false);
            editor.commit();
        }
        else if (CalvevelResourceContext.hasExpired(this) && CalvevelResourceContext.wasDestroyed(this)) {
            Log.d(TAG, "MapActivity was destroyed, center the map on the user.");
            final GeoPoint geoPoint = MapLocationManager.findLastKnownUserLocation(getApplicationContext());
            if (geoPoint != null) {
                mMapView.getController().setCenter(geoPoint);
            }
        }
        // mRouteLayer must already exist here, so createMapLayers has to run before this method.
        mMapLocationManager.addMapGeolocalisationFunctor(mRouteLayer);
        mMapLocationManager.restoreGeoloc(firstTime);
    }

    /**
     * Creates the map layers and initialize them with their listeners.
     *
     * @param resourceManager the resource manager
     */
    private void createMapLayers(final ResourceManager resourceManager) {
        // clear Map layer list just before creation new instances
        mLayers.clear();

        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /* Add POIs layer or popup layer */
        mMarkerLayer = new MarkerLayer(this, mMapView, inflater);
        mMarkerLayer.setMarkerListener(new OnMarkerListener() {

            @Override
            public void onMarkersDisplayed(final LocationResponse locationResponse) {
                MapActivity.this.updateOptionsMenu();
                MapActivity.this.mCustomViewManager.setSearchTitleAndIcon();
            }

            @Override
            public void onMarkerTapped(final String selectedLocationResourceUrl) {
                // close the other layers popups and keep the tapped location as next route arrival
                MapActivity.this.closeAnyMapLayerPopupExcept(MarkerLayer.class.toString());
                // The tapped location is saved as the next route arrival right away, so a later
                // route request can use it. Only the other layers' popups are closed.
                RouteActivity.saveNextRouteArrival(MapActivity.this.getApplicationContext(), selectedLocationResourceUrl);
            }

            @Override
            public void onRequestError(final Exception exception) {
                MapActivity.this.updateOptionsMenu();
            }
        });
        mMarkerLayer.setMarkerPopupListener(new OnMarkerPopupListener() {

            @Override
            public void onClick(final Location location) {

                Log.v(TAG, new StringBuilder("OnMarkerPopupListener - onClick | ").append(location.hasLabel() ? location.getLabel() : "").toString());

                final Intent locationIntent = new Intent(MapActivity.this, LocationActivity.class);

                // Only POI and LOCATION types open LocationActivity; other types are ignored. POIs
                // read from the saved pois_location_response, addresses get the current map
                // bounds, and the request code tells onActivityResult which popup started it.
                if (location.getType().equals(Type.POI)) {
                    LocationActivity.setIntentExtra(locationIntent, location, ResourceManagerHelper.LocalResource.pois_location_response.toString(), null);
                    MapActivity.this.startActivityForResult(locationIntent, ActivityResultCode.MAPACTIVITY_LOCATIONACTIVITY_FROM_POPUPPOI.ordinal());
                }
                else if (location.getType().equals(Type.LOCATION)) {
                    LocationActivity.setIntentExtra(locationIntent, location, null, getMapGeoBounds());
                    MapActivity.this.startActivityForResult(locationIntent, ActivityResultCode.MAPACTIVITY_LOCATIONACTIVITY_FROM_POPUPSEARCH.ordinal());
                }

            }

        });
        /* Add Route layer */
        mRouteLayer = new RouteLayer(this, mMapView, new OnRouteLayerListener() {

            @Override
            public void onLoad(final RouteResponse routeResponse) {
                MapActivity.this.updateOptionsMenu();
                MapActivity.this.showRouteAction(routeResponse);
            }

            @Override
            public void onClear() {
                MapActivity.this.updateOptionsMenu();
                MapActivity.this.dismissRouteAction();
            }

            @Override
            public void onError(final Exception exception) {
                // Update Options Menu if an error is thrown when launching Route request
                MapActivity.this.updateOptionsMenu();
            }

            @Override
            public void onTap() {
                MapActivity.this.mRouteActionView.updateActionIndexFromRouteActive();
            }

        });

        /* Add BackgroundPOI popup layer */
        mBackgroundPoiPopupLayer = new BackgroundPoiPopupLayer(mMapView);

        // register manageMapGeoBoundsChangeForMarkerLayer listeners
        manageMapGeoBoundsChangeForMarkerLayer();

        /* Add all managed layers in the map layer list */
        mLayers.add(mMarkerLayer);
        // The list order (marker, route, background popup) is the order in which clear and
        // closeCurrentPopup are applied.
        mLayers.add(mRouteLayer);
        mLayers.add(mBackgroundPoiPopupLayer);
    }

    /**
     * Display public transport information stored in intent for returns in intents.
     */
    private void displayPublicTransportDialog() {

        final Bundle extras = getIntent().getExtras();

        if (extras != null) {

            final PublicTransportsRouteInfo publicTransportsRouteInfo = (PublicTransportsRouteInfo) extras.get(IntentKey.PUBLIC_TRANSPORTS_ROUTE_INFO.getName());
            if (publicTransportsRouteInfo != null) {

                // Only covered routes show the message. The extra is removed either way, so later
                // resumes do not show it again.
                if (publicTransportsRouteInfo.isCovered()) {
                    final RouteMessageAndLogo routeMessageAndLogo = new RouteMessageAndLogo();
                    routeMessageAndLogo.show(this, this, publicTransportsRouteInfo.getMessage(), publicTransportsRouteInfo.getLogoUrl());
                }

                // remove used extras from the intent
                getIntent().removeExtra(IntentKey.PUBLIC_TRANSPORTS_ROUTE_INFO.getName());
            }
        }
    }

    /**
     * Creates the MapOptionDialog instance, specifying the onDismiss Listener. This dialog is controlled by the option menu item.
     */
    private void createMapOptionsDialog() {
        mMapOptionsDialog = new MapOptionsDialog(this, mMapView.getController());
        // Both the dismiss and cancel paths refresh the traffic legend item, because the dialog
        // holds the map controller and can change the traffic mode.
        mMapOptionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                // when the dialog is hiden, update the Traffic Legend option (menu item)
                updateOptionsMenuTrafficLegendItem();
            }
        });
        mMapOptionsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // when the dialog is hiden, update the Traffic Legend option (menu item)
                updateOptionsMenuTrafficLegendItem();
            };
        });
    }

    /**
     * Creates the trafficLegendDialog instance set animation theme, title and cancel on touch or on back key enabled. This dialog is controlled by the option menu item.
     *
     * @param context the context
     */
    private void createTrafficLegendDialog(final Context context) {
        mTrafficLegendDialog = new Dialog(context, R.style.OptionDialog);
        mTrafficLegendDialog.setTitle(R.string.dialog_traffic_legend_title);
        mTrafficLegendDialog.setContentView(R.layout.map_traffic_legend_dialog);
        mTrafficLegendDialog.setCancelable(true);
        mTrafficLegendDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Make traffic legend menu item visible when the traffic is displayed in the mapview controller mapviewmode and hide it otherwise.
     */
    private void updateOptionsMenuTrafficLegendItem() {
        // Relies on mMenu, which is only set in onCreateOptionsMenu.
        final MenuItem itemTrafficLegend = mMenu.findItem(R.id.menu_traffic_legend_dialog);
        if (mMapView.getController().getMapViewMode().isTraffic()) {
            itemTrafficLegend.setVisible(true);
        }
        else {
            itemTrafficLegend.setVisible(false);
        }
    }

    /**
     * Creates My location button listener. Note: needs to be placed in the OnCreate.
     */
    private void createLocationButtonListener() {
        // get the ImageView
        final ImageView myLocation = (ImageView) findViewById(R.id.my_location);
        if (myLocation != null) {
            if (mMapView != null) {
                mMapView.setCopyrightMarginLeft(myLocation.getMeasuredWidth());
                mMapView.setCopyrightVerticalMarginFromEdge(myLocation.getPaddingBottom());
            }
            myLocation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    MapActivity.this.mMapLocationManager.toggleGeolocTracking();

                    // The itinerary geoloc click is tagged only while a route is loaded; the
                    // toggle itself always happens.
                    if (MapActivity.this.mRouteLayer.isLoaded()) {
                        new Tag(MapActivity.this).tagClick(ClickName.ItiGeoloc, clicType.action);
                    }
                }
            });
        }
    }

    /**
     * Creates customized action bar.
     */
    private void createCustomActionBar(final Context context, final ResourceManager resourceManager) {
        // get the ActionBar
        final CalvevelActionBar bar = getCalvevelActionBar();
        // set the background
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_action_bar_calvevel_background));
        // set the logo
        bar.setLogo(R.drawable.home_ic_menu_transparent);
        // display the custom view instead of the title
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        // a layoutInflater instance
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // set the custom view form the layout
        final View customView = inflater.inflate(R.layout.actionbar_custom_view, null);
        bar.setCustomView(customView);
        // we want the home button to be enabled (to handle onOptionsItemSelected(MenuItem))
        bar.setHomeButtonEnabled(true);

        // initialize the CustomViewManager
        mCustomViewManager = new CustomViewManager(context, resourceManager, customView, this);
    }

    /**
     * Creates ZoomContols and its listeners. Note: needs to be placed in the OnCreate.
     */
    private void createZoomControlsListeners() {
        mZoomControls = (ZoomControls) findViewById(R.id.zoomcontrols);
        if (mZoomControls != null) {
            mZoomControls.setOnZoomInClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mMapView.getController().zoomIn();
                }
            });
            mZoomControls.setOnZoomOutClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mMapView.getController().zoomOut();
                }
            });
        }
    }

    /**
     * Creates the map events listeners.
     *
     * @param context the Context where this map is displayed.
     */
    private void createMapEventListeners(final Context context) {
        // Reset before the size listener is registered, so each activity instance waits for its
        // own first size change.
        mIsMapReady = false;

        /* manage map size changes: the map is ready on its first size change */
        mMapView.setOnSizeChangedListener(new OnSizeChangedListener() {

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                Log.v(TAG, "onSizeChanged mIsMapReady = " + mIsMapReady);
                // onSizeChanged can fire again on later resizes. mIsMapReady makes this listener
                // call onMapReady only on the first size change, and later calls come from
                // onResume. onMapReady needs a sized view because getGeoPoint works from the view
                // width and height.
                if (!mIsMapReady) {
                    mIsMapReady = true;
                    onMapReady();
                }
            }
        });

        mMapView.setOnSingleTapConfirmed(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                closeAnyPopup();
                // Returning false leaves the gesture unconsumed so the map still handles it. Every
                // single or double tap closes all popups first.
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(final MotionEvent e) {
                closeAnyPopup();
                return false;
            }

            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                closeAnyPopup();
                return false;
            }
        });

        mMapView.setOnBackgroundPOIClickListener(new MapView.OnBackgroundPOIClickListener() {
            /**
             * Closes all popups when a Background POI is clicked.
             *
             * @param bgPoi,
             *            the tapped bgPoi
             * @param pos,
             *            the tap position
             * @return false to indicate that we don't cosume the event
             */
            @Override
            public boolean onClick(final BackgroundPoi bgPoi, final GeoPoint pos) {
                closeAnyPopup();
                return false;
            };
        });

    }

    /**
     * Starts map layer depending on Intent request processed from handleIntents call. You may also call other starting step that should happen once map is ready.
     */
    private void onMapReady() {

        Log.v(TAG, "onMapReady");

        // Update ZoomControls Visibility
        updateZoomControlsVisibility();

        // Update Options Menu
        updateOptionsMenu();

        // handle any extra of the intent (that are hiden before map is ready)
        // should be called after markerlayer is initialised
        handleIntents();

        // Only the value extra is removed, and that is enough. isExtraForceTrafficValueSet needs
        // both extras, so later handleIntents passes on this intent fall back to the stored
        // preference.
        deleteTrafficExtra();

        // Sends discovery page tag if needed
        for (MapLayer mapLayer : mLayers) {
            // Any loaded layer turns the flag off, and because of the &= it never turns back on
            // here; only onCreate and onClickOnClean set it to true again. With the marker layer
            // unloaded, the route layer loaded and the background layer unloaded, the flag ends
            // false and no discovery tag is sent.
            mShouldSendDiscoverTag &= !mapLayer.isLoaded();
        }
        // Runs after handleIntents, so layers loaded from the intent have already turned the flag
        // off.
        sendDiscoverTag();
    }

    private void deleteTrafficExtra() {
        // remove used extras from the intent
        getIntent().removeExtra(IntentKey.EXCLUSIVE_FORCE_TRAFFIC_LAYER_VALUE.toString());
    }

    /**
     * Shows an error if no network connection is established.
     */
    private void checkIfConnected() {

        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        // A null active network means no connection at all. Either case shows the no-network
        // error.
        final NetworkInfo activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            AppError.show(this, R.string.error_get_local_resource, new NoEnabledNetworkException());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        Log.v(TAG, "onPause");
        CalvevelResourceContext.saveLastDateTime(getApplicationContext());
        // Paired with MapSerializerManager.restore in onCreate.
        MapSerializerManager.save(getApplicationContext(), mMapView);
        mMapLocationManager.stop();
        super.onPause();
        Tag.setMapZoomLevel(this, mMapView.getController().getZoom());
        new AppReset(this, this);
        mA4SDelegate.onPauseActivity(this);
    }

    @Override
    protected void onNewIntent(final Intent newIntent) {

        Log.v(TAG, "onNewIntent:" + newIntent);

        // The delegate makes newIntent the activity's intent, which handleIntents below reads.
        mA4SDelegate.onNewIntentActivity(this, newIntent);

        // deals with location selection
        final String selectedLocationUid = newIntent.getStringExtra(IntentKey.SELECTED_LOCATION_UID.getName());
        // The uid is removed once used, so it selects the location only once.
        if (selectedLocationUid != null) {
            Log.d(TAG, "Selected location uid in the new intent:" + selectedLocationUid);
            newIntent.removeExtra(IntentKey.SELECTED_LOCATION_UID.getName());
            mMarkerLayer.selectLocationByUid(selectedLocationUid, true, true);
        }

        // handle the requests of the current activity intent
        handleIntents();

    }

    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, new StringBuilder("onActivityResult:").append(requestCode).append("/").append(resultCode).append("/ has data:").append(data != null).toString());

        // Non-OK results are ignored. For OK results, the branches read data without a null check,
        // so those activities must return an Intent. Request codes are ActivityResultCode ordinals
        // on both the launching and the matching side, so both follow any reordering of the enum.
        if (resultCode == Activity.RESULT_OK) {

            // Process activity result depending on last launched Activity
            if (requestCode == ActivityResultCode.MAPACTIVITY_LOCALMENUACTIVITY.ordinal()) {
                // load marker result (a set of POI always set as not selected poi)
                RouteActivity.saveIsSelectedPoiNextRouteArrival(this, true);
                // onActivityResult runs before onResume, and onResume calls onMapReady. Clearing
                // the flag here keeps that pass from sending a discovery tag over the POIs just
                // loaded.
                mShouldSendDiscoverTag = false;
                loadMarkerLayer(MarkerLayerMode.MODE_POI);
            }
            else if (requestCode == ActivityResultCode.MAPACTIVITY_LOCATIONACTIVITY_FROM_POPUPPOI.ordinal() || requestCode == ActivityResultCode.MAPACTIVITY_LOCATIONACTIVITY_FROM_POPUPSEARCH.ordinal()) {
                RouteActivity.saveIsSelectedPoiNextRouteArrival(this, true);

                // get selected location from 'LocationActivity' result
                final Location selectedLocation = (Location) data.getSerializableExtra(LocationActivity.IntentKey.LOCATION.name());

                // select the location
                mMarkerLayer.selectLocationByUid(selectedLocation.getUid(), true, true);
            }
            else if (requestCode == ActivityResultCode.MAPACTIVITY_POILISTACTIVITY.ordinal()) {

                if (data.hasExtra(POIListActivity.IntentKey.ON_CLEAN.getName())) {
                    mCustomViewManager.setEmptySearch();
                    onClickOnClean();
                }
                else if (data.hasExtra(POIListActivity.IntentKey.ON_LOCAL.getName())) {

                    boolean forceRootLocalMenu = true;

                    // On local from last local menu activity
                    if (data.hasExtra(POIListActivity.IntentKey.ON_LOCAL_FORCE_ROOT_LOCAL_MENU.getName())) {
                        // The value stays true when the extra is missing and is also the
                        // getBooleanExtra fallback. Only an explicit false opens the current
                        // category or app submenu.
                        forceRootLocalMenu = data.getBooleanExtra(POIListActivity.IntentKey.ON_LOCAL_FORCE_ROOT_LOCAL_MENU.getName(), true);
                    }
                    onClickOnLocal(forceRootLocalMenu);
                }
                else if (data.hasExtra(POIListActivity.IntentKey.ON_SEARCH.getName())) {
                    goToSearchActivity(mCustomViewManager.getSearchedText());
                }
                else {

                    // save that user selected manually a new POI after a search
                    RouteActivity.saveIsSelectedPoiNextRouteArrival(MapActivity.this, false);

                    // get selected location from 'LocationActivity' result
                    final Location selectedLocation = (Location) data.getSerializableExtra(LocationActivity.IntentKey.LOCATION.name());
                    // select the location
                    mMarkerLayer.selectLocationByUid(selectedLocation.getUid(), true, true);
                }
            }
            else if (requestCode == ActivityResultCode.MAPACTIVITY_SEARCHACTIVITY_ANY.ordinal()) {
                // deal with search activity result (a search needs), and indicate that tagging for discover page action must not be sent
                mShouldSendDiscoverTag = false;
                // The flag was cleared just above for the same reason: onResume runs next and
                // would otherwise send a discovery tag over the search result.
                handleLocationByQueryResult(SearchActivity.getSearchedText(data), SearchActivity.isLocationPoi(data));
            }
            else if (requestCode == ActivityResultCode.MAPACTIVITY_ROADBOOKACTIVITY.ordinal()) {
                if (data.hasExtra(RoadbookActivity.IntentKey.ON_CLEAN.getName())) {
                    mCustomViewManager.setEmptySearch();
                    onClickOnClean();
                }
                else if (data.hasExtra(RoadbookActivity.IntentKey.ON_LOCAL.getName())) {

                    boolean forceRootLocalMenu = true;

                    // On local from last local menu activity
                    if (data.hasExtra(RoadbookActivity.IntentKey.ON_LOCAL_FORCE_ROOT_LOCAL_MENU.getName())) {
                        forceRootLocalMenu = data.getBooleanExtra(RoadbookActivity.IntentKey.ON_LOCAL_FORCE_ROOT_LOCAL_MENU.getName(), true);
                    }
                    onClickOnLocal(forceRootLocalMenu);
                }
                else if (data.hasExtra(RoadbookActivity.IntentKey.ROUTE_ACTION_INDEX.getName())) {
                    // Check route layer and route action view are not null
                    if (mRouteLayer != null && mRouteActionView != null) {
                        // Get route and route action selected by user in roadbook
                        final int routeIndex = data.getIntExtra(RoadbookActivity.IntentKey.ROUTE_INDEX.getName(), 0);
                        final int routeActionIndex = data.getIntExtra(RoadbookActivity.IntentKey.ROUTE_ACTION_INDEX.getName(), 0);
                        // Apply route and route action selected
                        mRouteLayer.setRoute(routeIndex, routeActionIndex);
                        // Center map on route action position
                        mRouteLayer.setMapBoundsFromAction(routeIndex, routeActionIndex);
                        // Update route action view content
                        mRouteActionView.updateActionIndexFromRouteActive();
                    }
                }
            }
        }
    }

    /**
     * Manages the map layer loading according to the result of a search request.
     *
     * @param searchedText
     *            the query string found by the text search
     * @param isLocationPoi
     *            True if the query searched a place, False otherwise (if it searched an address)
     */
    private void handleLocationByQueryResult(final String searchedText, final boolean isLocationPoi) {
        // save last searched text
        MapSearchManager.saveSearchedText(this, searchedText);
        // force first selected POI right now in order to handle onPause navigation arrival point request
        RouteActivity.saveIsSelectedPoiNextRouteArrival(this, !isLocationPoi);
        // load marker result (a simple POI or address to be marked and centered by default)
        if (isLocationPoi) {
            // A place search loads POI mode and is not marked as the selected arrival. An address
            // search loads address mode and is marked.
            loadMarkerLayer(MarkerLayerMode.MODE_POI);
        }
        else {
            loadMarkerLayer(MarkerLayerMode.MODE_ADDRESS);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume mIsMapReady = " + mIsMapReady);
        super.onResume();

        final Context applicationContext = getApplicationContext();

        // Runs on every resume, so the no-network error appears whenever the activity comes back
        // without a connection; nothing else is stopped.
        checkIfConnected();

        // Cancel the POI search when the activity is launched from an external route intent
        final Intent intent = getIntent();
        // Checked on every resume for as long as the intent carries this extra.
        if (intent.hasExtra(IntentKey.FROM_EXTERNAL_ROUTE_INTENT.getName()) && intent.getBooleanExtra(IntentKey.FROM_EXTERNAL_ROUTE_INTENT.getName(), false)) {
            mMarkerLayer.cancelPoiSearch();
        }

        // insert PT popup if necessary, its extra is then removed so that it is displayed only once
        displayPublicTransportDialog();

        // Clear all data once CalvevelResourceContext is expired
        if (CalvevelResourceContext.hasExpired(applicationContext)) {

            Log.d(TAG, "hasExpired");

            // On expiry the transport mode is turned off, the stored traffic preference is reset,
            // the background popup is closed, and the layers and search view are cleared.
            MapViewMode mapViewMode = mMapView.getController().getMapViewMode();
            // Clean force traffic view mode
            MapViewMode.getTraffic(mapViewMode, false);
            // Clean force public transportation view mode
            mapViewMode = MapViewMode.getTransport(mapViewMode, false);
            mMapView.getController().setMapViewMode(mapViewMode);
            mMapView.getController().closeBackgroundPopUp();
            ConfigurationManager.setForceTrafficValuePreference(this, false);

            // display an interstitial in front of the current activity if needed
            manageInterstitial();

            // Clear application contents
            clearMapLayers();
            mCustomViewManager.clean();

            // get SharedPreferences containing a flag indicating if Mediametrie URL call was made since last destroyed time.
            SharedPreferences settings = getSharedPreferences(CSharedPreferences.SharedPrefFile.MEDIAMETRIE.toString(), Context.MODE_PRIVATE);
            // A true flag means the call already happened, so the flag is reset and no call is
            // made. Otherwise, creating a ConfigurationManager makes the call.
            final boolean mediametrieCallIsDone = settings.getBoolean(CSharedPreferences.SharedPrefKey.MEDIAMETRIE_CALL_IS_DONE.toString(), false);
            // if Mediametrie was done, there is no need to repeat in until the next
            if (mediametrieCallIsDone) {
                Log.d(TAG, "Mediametrie URL call was done.");
                // reset preference
                ConfigurationManager.setMediametriePreference(applicationContext, false);
            }
            else {
                Log.d(TAG, "Context expiration => call Mediametrie URL.");
                final ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);
                new ConfigurationManager(applicationContext, resourceManager);
            }

        }

        // reset 'wasDestroyed' value
        CalvevelResourceContext.setDestroyed(this, false);
        // save app datetime
        CalvevelResourceContext.saveLastDateTime(applicationContext);

        // start geolocation updates
        mMapLocationManager.start();

        // request the density HD if the preference is enabled
        if (MapTileDensity.isForceHD(getApplicationContext())) {
            // 240 and 160 are Android's high and medium density dpi values. If both preferences
            // are set, the medium one is applied last and wins.
            mMapView.getController().forceDensity(240);
        }

        if (MapTileDensity.isForceMD(getApplicationContext())) {
            mMapView.getController().forceDensity(160);
        }

        // On the first resume the view has no size yet, so onMapReady is left to onSizeChanged. On
        // later resumes it runs here and re-runs handleIntents each time, which is why extras
        // meant to act once are removed from the intent after use.
        if (mIsMapReady) {
            onMapReady();
        }

        mA4SDelegate.onResumeActivity(this);
        mA4SDelegate.onResumeActivityGetId(this);

    }

    /**
     * Closes any current popup of map layers and clear these layers.
     */
    private void clearMapLayers() {
        Log.v(TAG, "clearMapLayers");
        for (MapLayer layer : mLayers) {
            layer.clear();
        }
    }

    /**
     * If the activity was not destroyed, initialize and load the Interstitial. When the interstitial is being shown hides and displays the action bar and the zoom controls.
     */
    private void manageInterstitial() {
        // check if the activity has not been destroyed and recreated in a limited amount of time
        if (!CalvevelResourceContext.wasDestroyed(this)) {

            // The interstitial is shown only when the activity survived in the background. A
            // destroyed and recreated activity skips it.
            Log.d(TAG, "MapActivity was paused and stopped but not destroyed. Interstitial must be displayed.");

            // configuration d'un interstitiel

            // Create a SASInterstitialView
            mInterstitialView = new SASInterstitialView(this);

            // Create a View that will be displayed while the Interstitial rotating loader (SASRotatingImageLoader) is displayed
            mInterstitialViewLoader = new SASRotatingImageLoader(this);
            mInterstitialViewLoader.setBackgroundColor(Color.WHITE);

            // Set the loader to the Interstitial
            mInterstitialView.setLoaderView(mInterstitialViewLoader);

            final Context context = getApplicationContext();
            final CalvevelActionBar bar = getCalvevelActionBar();
            final ImageView myLocation = (ImageView) findViewById(R.id.my_location);

            // Set a listener to be warned of changes in the interstitial state
            mInterstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener() {

                @Override
                public void onStateChanged(final SASAdView.StateChangeEvent event) {
                    // Only event types 0 and 2 are acted on. Other state changes leave the action
                    // bar, zoom controls and location button as they are.
                    if (event.getType() == 0) {
                        // Interstitial visible. Hide the action bar.
                        Log.d(TAG, "Displaying interstitial view");
                        new Tag(context).tagPage(MapActivity.this.getApplicationContext(), PageName.Interstitiel, Level2.four);
                        bar.hide();
                        MapActivity.this.mZoomControls.hide();
                        if (myLocation != null) {
                            myLocation.setVisibility(View.GONE);
                        }
                    }
                    else if (event.getType() == 2) {
                        // Interstitial hidden, show the action bar.
                        Log.d(TAG, "Hiding interstitial view");
                        bar.show();
                        MapActivity.this.mZoomControls.show();
                        if (myLocation != null) {
                            myLocation.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // launch the Interstitial
            SmartAD.loadAd(this, SmartAD.ADType.INTERSTITIAL, mInterstitialView);

        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // Devices with a native action bar use the level 11 menu resource; older ones use the
        // level 4 one.
        inflater.inflate(APILevel.isNativeActionBar() ? R.menu.map_activity_api_level_11 : R.menu.map_activity_api_level_4, menu);
        // Store the Menu instance so that updateOptionsMenu can update it.
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        final MenuItem itemGPSFree = menu.findItem(R.id.menu_gpsfree);
        final MenuItem itemPoiList = menu.findItem(R.id.menu_poi_list);
        final MenuItem itemRoadbook = menu.findItem(R.id.menu_roadbook);
        final MenuItem itemZoom = menu.findItem(R.id.menu_zoom_option);

        // All three items are hidden first and then shown only when their condition holds, so no
        // item keeps a stale visibility.
        itemGPSFree.setVisible(false);
        itemPoiList.setVisible(false);
        itemRoadbook.setVisible(false);

        // The POI list needs more than one location; a single result has nothing to list.
        if (mMarkerLayer.isLoaded() && mMarkerLayer.getLocationsCount() > 1) {
            itemPoiList.setVisible(true);
        }

        if (mRouteLayer.isEnabled(getApplicationContext())) {
            itemRoadbook.setVisible(true);
            // GPS guidance is offered only for routes that are not public transport.
            if (!mRouteLayer.isPublicTransport()) {
                itemGPSFree.setVisible(true);
            }
        }

        updateOptionsMenuTrafficLegendItem();

        // put the option menu item title to zoom control ui state
        itemZoom.setTitle(ZoomButtonManager.getZoomStatus(this) ? R.string.zoom_options_off : R.string.zoom_options_on);

        // Update the location image view to maintain its state in ActionBar Overflow
        mMapLocationManager.updateLocationImageView();

        return super.onPrepareOptionsMenu(menu);

    }

    /**
     * Updates the Options Menu if needed.
     */
    private void updateOptionsMenu() {
        UpdateMenuBuilder.build().updateMenu(this, mMenu);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            // respond when up navigation button is clicked
            case android.R.id.home:
                // The home button opens the local menu for the current category or app instead of
                // forcing the root.
                goToLocalMenuActivity(false);
                break;

            // respond to menu item selection

            // Launches Track section
            case R.id.menu_gpsfree:
                GPSFree.launch(this, this);
                // The tag depends on whether the route view is on its summary action or on a step.
                if (mRouteLayer.isSummaryActionIndex()) {
                    new Tag(MapActivity.this).tagClick(ClickName.Clic_ReponseItineraire_GuidageGPS, clicType.action);
                }
                else {
                    new Tag(MapActivity.this).tagClick(ClickName.ReponseItinerairePasAPas_GuidageGPS, clicType.action);
                }
                break;
            case R.id.menu_poi_list:
                // retrieve current search state from search custom view
                final boolean isFromLocalMenu = mCustomViewManager.isFromLocalMenu();
                final String searchedText = mCustomViewManager.getSearchedText();
                // get POIListActivity intent
                final Intent poiListIntent = POIListActivity.getIntent(this, isFromLocalMenu, searchedText);
                startActivityForResult(poiListIntent, ActivityResultCode.MAPACTIVITY_POILISTACTIVITY.ordinal());
                break;
            case R.id.menu_roadbook:
                final Intent intentRoadbook = RoadbookActivity.getRoadbookActivityIntent(this);
                startActivityForResult(intentRoadbook, ActivityResultCode.MAPACTIVITY_ROADBOOKACTIVITY.ordinal());
                break;
            case R.id.menu_map_option:
                mMapOptionsDialog.show();
                if (mRouteLayer.isLoaded()) {
                    new Tag(MapActivity.this).tagClick(ClickName.OptionsCarte, clicType.action);
                }
                else {
                    new Tag(MapActivity.this).tagClick(ClickName.OptionsCarte, clicType.action);
                }
                break;
            case R.id.menu_traffic_legend_dialog:
                mTrafficLegendDialog.show();
                break;
            case R.id.menu_zoom_option:
                // if ZoomControls visible
                if (ZoomButtonManager.getZoomStatus(this)) {
                    // hide it
                    ZoomButtonManager.setZoomStatus(this, false);
                    updateZoomControlsVisibility();
                }
                else {
                    // show it
                    ZoomButtonManager.setZoomStatus(this, true);
                    updateZoomControlsVisibility();
                }
                break;
            case R.id.menu_map_about:
                final Intent intentAbout = new Intent(this, AboutActivity.class);
                startActivity(intentAbout);
                break;
        }
        // Every item, handled or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /** {@inheritDoc} */
    @Override
    public void onClickOnSearch(String searchedText) {
        goToSearchActivity(searchedText);
    }

    /** {@inheritDoc} */
    @Override
    public void onClickOnLocal(final boolean forceRootLocalMenu) {
        goToLocalMenuActivity(forceRootLocalMenu);
    }

    @Override
    public void onClickOnRoute() {
        onAddRouteLayer();
    }

    @Override
    public void onClickOnClean() {
        // delete any existing location
        RouteActivity.clearNextRouteArrival(this);
        // Local menu state clearing
        LocalMenuState.clear(this);
        // clear the displayed map contents
        clearMapLayers();
        // update UI
        updateOptionsMenu();
        // ask to discover page
        mShouldSendDiscoverTag = true;
        sendDiscoverTag();
    }

    /**
     * Send a discover page tag for the middle of the map if needed.
     */
    private void sendDiscoverTag() {
        if (mShouldSendDiscoverTag) {
            // build location object for discover page
            final LocationProtos.Location.Builder locationBuilder = LocationProtos.Location.newBuilder();
            // build coordinate for discover page
            final CoordinateProtos.Coordinate.Builder coordinateBuilder = CoordinateProtos.Coordinate.newBuilder();
            // get the center of the map
            final GeoPoint gp = mMapView.getGeoPoint(mMapView.getWidth() * 0.5f, mMapView.getHeight() * 0.5f);
            // add the coordinate to discover page object
            coordinateBuilder.setLongitude(gp.longitude);
            coordinateBuilder.setLatitude(gp.latitude);
            locationBuilder.setCoordinate(coordinateBuilder);
            // send the discover page
            new Tag(this).tagPage(getApplicationContext(), PageName.Decouverte, Level2.one, locationBuilder.build(), null, mMapView.getController().getZoom(), null);
            // so that it will not be send again
            mShouldSendDiscoverTag = false;
        }
    }

    // HELPERS

    /**
     * Clear (remove from overlay list or release) all map layers except the one receive in parameter.
     *
     * @param classNameOfLayerToKeep (String) the String version of the 'Class.toString()' of the layer to not clear. If you give a classNameOfLayerToKeep which is not referenced, every layer is cleared.
     */
    private void clearAnyMapLayerExcept(final String classNameOfLayerToKeep) {
        Log.v(TAG, "clearAnyMapLayerExcept:" + classNameOfLayerToKeep);
        // we clear every map layer, except: ClassName.class.toString() = classNameOfLayerToKeep
        for (MapLayer layer : mLayers) {
            // getClass() is the runtime class, so the string must be exactly that class's
            // toString() form. A subclass instance has its own name and is cleared even when its
            // parent's name is passed.
            final String layerClassName = layer.getClass().toString();
            if (!layerClassName.equals(classNameOfLayerToKeep)) {
                layer.clear();
            }
        }
    }

    /**
     * Start 'LocalMenuActivity' or 'LocalMenuSubActivity' for the current category or application.
     */
    private void goToLocalMenuActivity(final boolean forceRootLocalMenu) {

        final MapGeoBounds mapGeoBounds = getMapGeoBounds();

        // The result is dereferenced directly, so LocalMenuState.get must return an instance even
        // when nothing is stored.
        final Data currentCategory = LocalMenuState.get(this);

        final String categoryId = currentCategory.mCategoryId;
        final String appId = currentCategory.mAppId;
        final String appCategoryId = currentCategory.mAppCategoryId;

        // case category selection
        if (!forceRootLocalMenu && categoryId != null) {
            // A category takes precedence over an app. forceRootLocalMenu skips both submenus and
            // opens the root local menu.
            final Intent intent = LocalMenuSubActivity.getIntentFromCategoryId(this, mapGeoBounds, categoryId, currentCategory.mTopCategoryName);
            startActivityForResult(intent, ActivityResultCode.MAPACTIVITY_LOCALMENUACTIVITY.ordinal());
        }
        // case application
        else if (!forceRootLocalMenu && appId != null && appCategoryId != null) {
            // An app submenu needs both the app ID and its category ID. With only one of them, the
            // root menu opens.
            final Intent intent = LocalMenuSubActivity.getIntentFromAppId(this, mapGeoBounds, appId, appCategoryId, currentCategory.mTopCategoryName);
            startActivityForResult(intent, ActivityResultCode.MAPACTIVITY_LOCALMENUACTIVITY.ordinal());
        }
        // default case
        else {
            final Intent localMenu = LocalMenuActivity.getIntent(this, mapGeoBounds);
            startActivityForResult(localMenu, ActivityResultCode.MAPACTIVITY_LOCALMENUACTIVITY.ordinal());
        }
        setLocalMenuActivityAnimationOnOpen();
    }

    /**
     * Sets the 'LocalMenuActivity' open animation when accessing on it.
     */
    private void setLocalMenuActivityAnimationOnOpen() {
        mActivityAnimation.overridePendingTransition(this, R.anim.activity_left_to_right_in, R.anim.activity_no_move);
    }

    private MapGeoBounds getMapGeoBounds() {
        // get current bounds
        final GeoPoint gpNorthEast = mMapView.getGeoPoint(mMapView.getWidth(), 0);
        final GeoPoint gpSouthWest = mMapView.getGeoPoint(0, mMapView.getHeight());
        // get the zoom level
        final int zoom = mMapView.getController().getZoom();
        // create bounds
        return new MapGeoBounds(gpNorthEast, gpSouthWest, zoom);
    }

    /**
     * Start 'SearchActivity' for any location with the already optionnaly searched text, for the current map bounds. The result is handled in onActivityResult.
     */
    private void goToSearchActivity(final String searchedText) {
        // set correct first activity state
        final SearchRequest addressRequest = SearchRequest.any;
        // get current bounds
        final GeoPoint gpNorthEast = mMapView.getGeoPoint(mMapView.getWidth(), 0);
        final GeoPoint gpSouthWest = mMapView.getGeoPoint(0, mMapView.getHeight());
        // get the zoom level
        final int zoom = mMapView.getController().getZoom();
        // get instance of intent to be used to start the address input activity
        final Intent addressInputIntent = SearchActivity.getSearchIntent(this, addressRequest, searchedText, gpNorthEast, gpSouthWest, zoom);
        // start input address activity and wait for it to return a result. Then handle this result accordingly
        startActivityForResult(addressInputIntent, ActivityResultCode.MAPACTIVITY_SEARCHACTIVITY_ANY.ordinal());
    }

    /**
     * Updates visibility of ZoomControls based on preference
     */
    private void updateZoomControlsVisibility() {
        final boolean withZoomControls = ZoomButtonManager.getZoomStatus(this);
        if (withZoomControls) {
            mZoomControls.show();
            mMapView.setCopyrightMarginRight(mZoomControls.getMeasuredWidth());
            mMapView.setLogoPosition(MapView.AlignVertical.TOP, MapView.AlignHorizontal.RIGHT);
        }
        else {
            if (mZoomControls.isShown()) {
                mZoomControls.hide();
            }
            mMapView.setCopyrightMarginRight(0);
            mMapView.setLogoPosition(MapView.AlignVertical.BOTTOM, MapView.AlignHorizontal.RIGHT);
        }
    }

    /**
     * Bind the route action view to allow actions when {@link OnRouteActionViewListener} events occurs.
     *
     * @param routeResponse
     *            the route response
     */
    private void showRouteAction(RouteResponse routeResponse) {
        // Display route action view with route action content
        mRouteActionView.setVisibility(View.VISIBLE);
        mRouteActionView.updateContent(this, getLayoutInflater(), routeResponse);
        // Set on every route load, replacing the previous listener. dismissRouteAction removes it.
        mRouteActionView.setOnRouteActionViewListener(new OnRouteActionViewListener() {
            @Override
            public void onRouteStepInformationChanged(final String text) {
                mCustomViewManager.setRouteDetail(text);
            }

            @Override
            public void onRouteHeaderClick(int routeIndex) {
                final Intent intentRoadbook = RoadbookActivity.getRoadbookActivityIntent(MapActivity.this);
                startActivityForResult(intentRoadbook, ActivityResultCode.MAPACTIVITY_ROADBOOKACTIVITY.ordinal());
            }

            @Override
            public void onRouteActionClick(final int routeIndex, final int actionIndex) {
                final Intent intentRoadbook = RoadbookActivity.getRoadbookActivityIntent(MapActivity.this, actionIndex);
                startActivityForResult(intentRoadbook, ActivityResultCode.MAPACTIVITY_ROADBOOKACTIVITY.ordinal());
            }

            @Override
            public void onRouteChanged(final int routeIndex, final int actionIndex) {
                // as soon as route may change or be failed, let check connectivity state
                checkIfConnected();
                // Update route layer, take care of route index value
                mRouteLayer.setRoute(routeIndex, actionIndex);
                mRouteLayer.setMapBoundsFromAction(routeIndex, actionIndex);
            }
        });
    }

    /**
     * Update route action view UI to not be visible. The displayed route is removed for now.
     */
    private void dismissRouteAction() {
        mRouteActionView.setVisibility(View.GONE);
        mRouteActionView.removeOnRouteActionViewListener();
    }

    /**
     * Launches add route activity to cause a route to be added. The route layer manage the loading of a route.
     */
    private void onAddRouteLayer() {
        final Intent routeIntent = RouteActivity.buildIntent(this);
        startActivity(routeIntent);
    }

    /**
     * Clears every other map layer, loads the marker layer in the given mode and zooms to the markers.
     *
     * @param markerLayerMode the mode used to load the marker layer.
     */
    private void loadMarkerLayer(MarkerLayerMode markerLayerMode) {
        Log.v(TAG, "loadMarkerLayer");
        // we clear every map layer, except: MarkerLayer.class.toString()
        clearAnyMapLayerExcept(MarkerLayer.class.toString());
        // display POIs
        mMarkerLayer.load(markerLayerMode);
        // zoom to markers
        mMarkerLayer.setMapBoundsFromCurrentState();

    }

    /**
     * Closes every popup in mLayers.
     */
    private void closeAnyPopup() {
        for (MapLayer layer : mLayers) {
            layer.closeCurrentPopup();
        }
    }

    /**
     * Closes every popup of map layers except the one receive in parameter.
     *
     * @param classNameOfLayerToKeep (String) the String version of the 'Class.toString()' of the layer to not clear. If you give a classNameOfLayerToKeep which is not referenced, this call is equivalent to closeAnyPopup().
     */
    private void closeAnyMapLayerPopupExcept(String classNameOfLayerToKeep) {
        for (MapLayer layer : mLayers) {
            final String layerClassName = layer.getClass().toString();
            if (!layerClassName.equals(classNameOfLayerToKeep)) {
                layer.closeCurrentPopup();
            }
        }
    }

    /**
     * Registers map scroll and zoom listeners notifying the marker layer of map bounds changes.
     */
    private void manageMapGeoBoundsChangeForMarkerLayer() {

        // map move, starts or ends
        mMapView.addOnScrollListener(new OnScrollListener() {

            @Override
            public void onStart(final boolean fromAnimation) {
                Log.v(TAG, "OnScrollListener.onStart");
            }

            @Override
            public void onEnd(final boolean fromAnimation) {
                Log.v(TAG, "OnScrollListener.onEnd");

                // These listeners dereference mMarkerLayer on every scroll end and zoom change, so
                // they are registered only after it is created. A scroll start only logs.
                final GeoPoint gpNorthEast = mMapView.getGeoPoint(mMapView.getWidth(), 0);
                final GeoPoint gpSouthWest = mMapView.getGeoPoint(0, mMapView.getHeight());
                mMarkerLayer.onMapGeoBoundsChange(gpNorthEast, gpSouthWest);
            }
        });

        // zoom change
        mMapView.getController().setOnZoomChangedListener(new OnZoomChangedListener() {

            @Override
            public void onChanged(int zoom) {

                final GeoPoint gpNorthEast = mMapView.getGeoPoint(mMapView.getWidth(), 0);
                final GeoPoint gpSouthWest = mMapView.getGeoPoint(0, mMapView.getHeight());
                mMarkerLayer.onMapGeoBoundsChange(gpNorthEast, gpSouthWest);

            }
        });
    }

    /**
     * Handles the activity destruction. The loaded interstitial is destroy.
     */
    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy");

        // Only manageInterstitial assigns this, so it stays null when no interstitial was created.
        if (mInterstitialView != null) {
            mInterstitialView.onDestroy();
        }

        super.onDestroy();
    }

    // PRIVATE VARS

    private ConnectivityManager mConnectivityManager = null;

    /* Activity specific */

    private boolean mIsMapReady;

    /**
     * Set to true by onCreate and onClickOnClean. It is turned off by a loaded layer, by a local
     * menu or search result, or after one tag has been sent.
     */
    private boolean mShouldSendDiscoverTag;
    /**
     * After createMapLayers this always holds the marker, route and background popup layers, in
     * that order.
     */
    private final List<MapLayer> mLayers = new ArrayList<MapLayer>();
    private ActivityAnimationBase mActivityAnimation;
    private RouteActionView mRouteActionView;
    private CustomViewManager mCustomViewManager;

    private final A4ScreenDelegate mA4SDelegate = new A4ScreenDelegate();

    /* Map specific */

    private MapView mMapView;
    private MarkerLayer mMarkerLayer;
    private RouteLayer mRouteLayer;
    private BackgroundPoiPopupLayer mBackgroundPoiPopupLayer;
    private MapLocationManager mMapLocationManager;
    private MapOptionsDialog mMapOptionsDialog;
    private Dialog mTrafficLegendDialog;

    /* Map zoom specific options */

    ZoomControls mZoomControls;

    /* Option menu specific
     * Note: we store the Menu in order to enable or disable some of its menuitem from different places in this class
     */

    private Menu mMenu;

    /* Interstitial specific */

    private SASInterstitialView mInterstitialView = null;
    private View mInterstitialViewLoader = null;
}
