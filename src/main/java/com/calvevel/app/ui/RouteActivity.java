/*
 * Drives the route form: a single RouteRequest protobuf in mRouteRequest holds the locations,
 * vehicle and car or public-transport options, and the widgets edit it. Every edit copies the
 * immutable request into a Builder, changes it, stores the rebuilt request back and calls
 * onRouteRequestUpdated, which saves it under the local route_request key and redraws the location
 * list and vehicle tabs. At start the request is either reloaded from that saved copy or, for an
 * external route intent, rebuilt from defaults and filled by reverse geocoding the intent's
 * coordinates. Submitting validates the request, resolves "my location" entries to a GPS position,
 * sends it, saves a valid response and opens MapActivity.
 */
package com.calvevel.app.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.at.ATParams;
import com.calvevel.PlatformConfig;
import com.calvevel.app.ActivityResultCode;
import com.calvevel.app.CalvevelResourceContext;
import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.dialog.DialogFactory;
import com.calvevel.app.dialog.DialogFix;
import com.calvevel.app.location.LocationManager;
import com.calvevel.app.map.layer.route.RouteLayer;
import com.calvevel.app.sharedpreferences.CSharedPreferences.SharedPrefFile;
import com.calvevel.app.sharedpreferences.CSharedPreferences.SharedPrefKey;
import com.calvevel.services.utils.SpdTagId;
import com.calvevel.app.tag.Tag;
import com.calvevel.app.ui.SearchActivity.SearchRequest;
import com.calvevel.app.ui.actionbar.CalvevelActionBar;
import com.calvevel.app.ui.actionbar.CalvevelActionBarActivity;
import com.calvevel.app.ui.error.AppError;
import com.calvevel.app.ui.route.OnRouteStepsReverseGeocodedListener;
import com.calvevel.app.ui.route.PublicTransportsRouteInfo;
import com.calvevel.app.ui.route.RouteErrorManager;
import com.calvevel.app.ui.route.RouteLocationAdapter;
import com.calvevel.app.ui.route.RouteLocationAdapter.ItemType;
import com.calvevel.app.ui.route.RouteLocationAdapter.OnLocationInputClickListener;
import com.calvevel.app.ui.route.RouteResponseComposition;
import com.calvevel.app.ui.route.RouteStepsReverseGeocoder;
import com.calvevel.app.ui.route.RouteStepsReverseGeocoder.RouteStep;
import com.calvevel.geo.GeoPoint;
import com.calvevel.geo.Position;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.ProtoUtils;
import com.calvevel.resource.Resource.ResourceType;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.RouteIntent;
import com.calvevel.resource.RouteIntent.RouteIntentExtraKey;
import com.calvevel.resource.RouteIntent.TransportMode;
import com.calvevel.resource.proto.CarOptionsProtos.CarOptions;
import com.calvevel.resource.proto.CarOptionsProtos.CarOptions.Fuel;
import com.calvevel.resource.proto.CoordinateProtos.Coordinate;
import com.calvevel.resource.proto.LocationProtos.Location;
import com.calvevel.resource.proto.PublicTransportOptionsProtos.PublicTransportOptions;
import com.calvevel.resource.proto.PublicTransportOptionsProtos.PublicTransportOptions.Criteria;
import com.calvevel.resource.proto.RouteRequestProtos.RouteRequest;
import com.calvevel.resource.proto.RouteRequestProtos.RouteRequest.Builder;
import com.calvevel.resource.proto.RouteResponseProtos.RouteResponse;
import com.calvevel.resource.proto.RouteSummaryProtos.RouteSummary;
import com.calvevel.resource.proto.VehicleProtos;
import com.calvevel.resource.proto.VehicleProtos.Vehicle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map.Entry;

/**
 * Implements OnRouteStepsReverseGeocodedListener so RouteStepsReverseGeocoder can hand back the
 * locations found for the coordinates of an external route intent. Those locations go through
 * onRouteStepsReverseGeocoded into mRouteRequest.
 */
public class RouteActivity extends CalvevelActionBarActivity implements OnRouteStepsReverseGeocodedListener {

    /**
     * Log cat infos
     */
    private static String TAG = RouteActivity.class.getSimpleName();

    /**
     * Ids for the legacy managed dialogs: the click listeners pass them to showDialog, and
     * onCreateDialog uses them to choose the time or date picker.
     */
    private static final int TIME_DIALOG_ID = 0;
    private static final int DATE_DIALOG_ID = 1;
    /**
     * Number of transports in each vehicle spinner entry. updatePublicTransportView maps the
     * transport list length back to a spinner position: 6 gives position 0, 4 gives 1 and 2 gives
     * 2. Any other count leaves the spinner where it is. The lists built in the vehicle spinner
     * listener must keep these sizes.
     */
    private static final int PUBLIC_TRANSPORT_VEHICLE_ALL = 6;
    private static final int PULBIC_TRANSPORT_VEHICLE_RAIL = 4;
    private static final int PULBIC_TRANSPORT_VEHICLE_ROAD = 2;

    /**
     * Set together in startRouteRequest and cleared together in prepareRouteCoverageRequest. The
     * progress dialog's cancel handler cancels the pending request only when both are non-null.
     */
    private ResourceRequest mRouteResponseRequest;

    /**
     * The callback that receives the route response. The cancel handler passes this exact instance
     * to ResourceManager.cancel, so it must be the same object that was given to getByCallback.
     */
    private OnResource<RouteResponse> mRouteResponse;

    /**
     * For each transport group there is a tab button, a highlight image and an options panel.
     * updateVehicleView resets all of them and then turns on the set that matches the request's
     * vehicle.
     */
    private ImageView mTabButtonCar, mTabButtonPedestrian, mTabButtonBike, mTabButtonPublicTransport;
    private ImageView mTabHighlightCar, mTabHighlightPedestrian, mTabHighlightBike, mTabHighlightPublicTransport;
    private LinearLayout mTabViewCar, mTabViewPedestrian, mTabViewBike, mTabViewPublicTransport;

    /**
     * Car Options View
     */
    private Spinner mCarFuel;
    private CheckBox mCarTraffic;
    private CheckBox mCarNoToll;

    /**
     * Public Transport View
     */
    private Spinner mPublicTransportTimeConstraint;
    private Spinner mPublicTransportVehicle;
    private Spinner mPublicTransportCriteria;
    private Button mDate;
    private Button mTime;

    /**
     * Bike RadioGroup
     */
    private RadioGroup mBikeMode;

    /**
     * Rebuilt on each call to updateLocationListView. The swap listener reads its current count to
     * find the last row.
     */
    private RouteLocationAdapter mRouteLocationAdapter;

    /**
     * 361 is outside both the latitude range of ±90 and the longitude range of ±180, so it is the
     * default for missing coordinate extras and marks them as absent.
     */
    private static final float INVALID_COORD = 361f;
    /**
     * Starts as an empty request so the field is never null. initRouteRequest then replaces it
     * with a default, stored or intent-based request.
     */
    private RouteRequest mRouteRequest = RouteRequest.newBuilder().build();

    /**
     * Non-null only while a submission is waiting for a first position fix. onPause and
     * getGeographicPosition remove it from Position before they drop it.
     */
    private Position.PositionListener mPositionListener = null;

    /**
     * The constant names, turned into strings with toString(), are the intent extra keys this
     * activity reads and writes.
     */
    private enum IntentKey {
        location_url,
        enable_my_location,
        UPDATE_PUBLIC_TRANSPORT_START_TIME
    };

    /**
     * The flag extra makes updatePublicTransportTime reset the public transport time to now. That
     * happens at most once, because the extra is removed after use.
     */
    public static Intent buildIntent(final Context packageContext) {
        final Intent routeIntent = new Intent(packageContext, RouteActivity.class);
        routeIntent.putExtra(IntentKey.UPDATE_PUBLIC_TRANSPORT_START_TIME.toString(), true);
        return routeIntent;
    }

    /**
     * Adds a location URL and the enable_my_location flag. loadRouteRequestFromResourceManager
     * reads both, sets that location as the arrival and sets "my location" as the start.
     */
    public static Intent buildIntent(final Context packageContext, String locationUrl) {
        final Intent routeIntent = buildIntent(packageContext);
        routeIntent.putExtra(IntentKey.location_url.toString(), locationUrl);
        routeIntent.putExtra(IntentKey.enable_my_location.toString(), true);
        return routeIntent;
    }

    /**
     * Kept in the route_from_location preferences file. commit() writes synchronously, so the
     * value is already saved when this returns.
     */
    public static void saveIsSelectedPoiNextRouteArrival(Context context, boolean isNextRouteArrival) {
        SharedPreferences settings = context.getSharedPreferences(SharedPrefFile.route_from_location.toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SharedPrefKey.is_poi_next_route_arrival.toString(), isNextRouteArrival);
        editor.commit();
    }

    /**
     * Returns false when the key has never been written.
     */
    public static boolean loadIsSelectedPoiNextRouteArrival(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SharedPrefFile.route_from_location.toString(), Context.MODE_PRIVATE);
        return settings.getBoolean(SharedPrefKey.is_poi_next_route_arrival.toString(), false);
    }

    /**
     * Writes the flag and the URL together. getNextRouteToLocation returns the URL only while the
     * flag is true.
     */
    public static void saveNextRouteArrival(Context context, String locationUrl) {
        SharedPreferences settings = context.getSharedPreferences(SharedPrefFile.route_from_location.toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SharedPrefKey.is_next_route_from_location_url.toString(), true);
        editor.putString(SharedPrefKey.next_route_from_location_url.toString(), locationUrl);
        editor.commit();
    }

    /**
     * Removes both keys, so later reads fall back to their defaults: false for the flag and no
     * URL.
     */
    public static void clearNextRouteArrival(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SharedPrefFile.route_from_location.toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(SharedPrefKey.is_next_route_from_location_url.toString());
        editor.remove(SharedPrefKey.next_route_from_location_url.toString());
        editor.commit();
    }

    /**
     * Maps the request code of a finished search back to the SearchRequest it stands for, then
     * reads the matching stored address result. An unknown code leaves SearchRequest.any.
     * computeRouteRequest then reads the waypoint result key, and updateRouteRequestAddress
     * changes no location for any, though it still saves and redraws.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled search changes nothing. Only RESULT_OK results are applied, and the result
        // intent data is then read directly.
        if (resultCode == Activity.RESULT_OK) {
            SearchActivity.SearchRequest searchRequest = SearchActivity.SearchRequest.any;
            if (requestCode == ActivityResultCode.ROUTEACTIVITY_SEARCHACTIVITY_START.ordinal()) {
                searchRequest = SearchActivity.SearchRequest.start;
            } else if (requestCode == ActivityResultCode.ROUTEACTIVITY_SEARCHACTIVITY_END.ordinal()) {
                searchRequest = SearchActivity.SearchRequest.end;
            } else if (requestCode == ActivityResultCode.ROUTEACTIVITY_SEARCHACTIVITY_ADD.ordinal()) {
                searchRequest = SearchActivity.SearchRequest.add;
            } else if (requestCode == ActivityResultCode.ROUTEACTIVITY_SEARCHACTIVITY_WAYPOINT.ordinal()) {
                searchRequest = SearchActivity.SearchRequest.waypoint;
            }
            // Defaults to -1 when the search result carries no index. Only the waypoint case of
            // updateRouteRequestAddress uses this value.
            final int wayPointIndex = data.getIntExtra(SearchActivity.IntentKey.WAYPOINT_INDEX.getName(), -1);
            getAddress(searchRequest, wayPointIndex);
        }
    }

    /**
     * Drops a pending position listener, so a submission still waiting for a GPS fix does not
     * continue after the activity has been paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPositionListener != null) {
            Position.getInstance(getApplicationContext()).removeListener(mPositionListener);
            mPositionListener = null;
        }
    }

    /**
     * Order matters here. initTabViews must run before initRouteRequest, because
     * onRouteRequestUpdated updates the tab widgets and spinners it looks up. The footer is added
     * before any adapter is set. The option listeners are attached only after the request has been
     * loaded or defaulted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route);

        // Application title
        setTitle(R.string.route_activity_title);

        final CalvevelActionBar bar = getCalvevelActionBar();
        bar.setLogo(R.drawable.ic_menu_home);
        bar.setDisplayHomeAsUpEnabled(true);

        // Added before updateLocationListView first calls setAdapter; on older Android versions
        // ListView accepts footers only before an adapter is set.
        addRouteListFooter();
        initTabViews();
        // Must follow initTabViews, because the default path calls onRouteRequestUpdated, which
        // reads and changes the tab views.
        initRouteRequest();
        createTabButtonsListeners();
        createCarOptionsListeners();
        createPublicTransportOptionsListeners();
        createButtonStartRouteListener();
        sendTag();
    }


    /**
     * Tags the form page. The user id extra is present only for external route intents and is null
     * otherwise.
     */
    public void sendTag() {
        final Tag tag = new Tag(this);
        tag.tagPage(getApplicationContext(), Tag.PageName.FormulaireItineraire, Tag.Level2.two, null, getIntent().getStringExtra(RouteIntent.RouteIntentExtraKey.USER_ID_XTO.getLabel()), null, null);
    }

    /**
     * The start button is the only entry point for a user-triggered submission. An external intent
     * with SUBMIT set can also submit, from onRouteStepsReverseGeocoded.
     */
    private void createButtonStartRouteListener() {
        final Button startRoute = (Button) findViewById(R.id.start_route);
        startRoute.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                prepareRouteRequest();
            }
        });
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
     * Home goes back to the map's home screen and finishes this form. The result of super is still
     * returned for every item, including home.
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

        case android.R.id.home:
            final Intent intentHome = MapActivity.getHomeIntent(this);
            startActivity(intentHome);
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Dialog Time/Date builtin events handling
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(final int id) {
        // With the legacy showDialog API the Activity creates a dialog once per id and then reuses
        // it. So createTimeDialog and createDateDialog read the request's time only the first time
        // each picker is opened. An unknown id yields null.
        Dialog dialog = null;
        switch (id) {
        case TIME_DIALOG_ID:
            dialog = createTimeDialog();
            break;
        case DATE_DIALOG_ID:
            dialog = createDateDialog();
            break;
        }
        return dialog;
    }

    /*
     * End Dialog Time/Date builtin events handling
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
        // Called with the clicked radio button. The vehicle is set only when the button is now
        // checked. radio_bike_use_my selects PrivateBike and radio_bike_use_free selects
        // PublicBike.
        case R.id.radio_bike_use_my:
            if (checked) {
                setRequestVehicle(VehicleProtos.Vehicle.PrivateBike);
            }
            break;
        case R.id.radio_bike_use_free:
            if (checked) {
                setRequestVehicle(VehicleProtos.Vehicle.PublicBike);
            }
            break;
        }
    }

    /**
     * Add the footer to the route list view.
     */
    private void addRouteListFooter() {
        // The footer is inflated with no parent, and the list then owns it as a footer view.
        // Because it counts as a footer, long-click positions only need the header count
        // subtracted.
        final ListView routeList = (ListView) findViewById(R.id.route_list);

        // inflate the footer view content
        final LinearLayout footer = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.route_footer, null);

        // add footer to view
        routeList.addFooterView(footer);
    }

    /**
     * Each tab sets the request's vehicle. The bike tab always picks PrivateBike, even if
     * PublicBike was chosen before, and the radio group can change it afterwards.
     */
    private void createTabButtonsListeners() {
        // Tabs
        mTabButtonCar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setRequestVehicle(VehicleProtos.Vehicle.Car);
            }
        });

        mTabButtonPedestrian.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setRequestVehicle(VehicleProtos.Vehicle.Pedestrian);
            }
        });

        mTabButtonBike.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setRequestVehicle(VehicleProtos.Vehicle.PrivateBike);
            }
        });

        mTabButtonPublicTransport.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setRequestVehicle(VehicleProtos.Vehicle.PublicTransport);
            }
        });
    }

    /**
     * Example cases. If a stored request exists and this is a normal start, the stored request is
     * loaded. If nothing is stored, a default request is saved first and then loaded back through
     * the callback. For an external intent, the default overwrites any stored request, and the
     * intent's vehicle and coordinates are then applied on top.
     */
    private void initRouteRequest() {
        if (!isRouteRequestInResourceManager() || isStartedFromExternalRouteIntent()) {
            mRouteRequest = createDefaultRouteRequest();
            onRouteRequestUpdated();
        }

        if (isStartedFromExternalRouteIntent()) {
            CalvevelResourceContext.saveLastDateTime(getApplicationContext());
            initRouteRequestFromExternalRouteIntent();
        } else {
            loadRouteRequestFromResourceManager();
        }
    }

    /**
     * Checks only that the local route_request resource exists. Its content is read later,
     * asynchronously, by loadRouteRequestFromResourceManager.
     */
    private boolean isRouteRequestInResourceManager() {
        String url = ResourceManagerHelper.LocalResource.route_request.toString();
        ResourceRequest request = new ResourceRequest(ResourceType.ROUTE_REQUEST, url);
        ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);
        return resourceManager.exists(this, request);
    }

    /**
     * Loads the saved request through a callback while showing a progress dialog that cancel does
     * not stop. When it arrives, a pending location_url extra makes that location the arrival.
     * Otherwise the loaded request is just redrawn and saved again through onRouteRequestUpdated.
     */
    private void loadRouteRequestFromResourceManager() {
        final Dialog dialog = DialogFactory.buildProgressDialog(this, new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        String url = ResourceManagerHelper.LocalResource.route_request.toString();
        ResourceRequest request = new ResourceRequest(ResourceType.ROUTE_REQUEST, url);
        ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);
        resourceManager.getByCallback(getApplicationContext(), request, new OnResource<RouteRequest>() {
            @Override
            public void onNewResource(String key, ResourceRequest rr, RouteRequest res) {
                mRouteRequest = res;
                DialogFix.dismiss(dialog);
                String locationUrl = null;
                // The URL is read before disableNextRouteToLocation removes the extra. Removing it
                // means a later reload of this activity will not apply the same location again.
                if (getIntent().hasExtra(IntentKey.location_url.toString())) {
                    locationUrl = getIntent().getStringExtra(IntentKey.location_url.toString());
                }
                if (locationUrl != null) {
                    // Clears the extra and sets the preference flag to false, so the next-route
                    // request is used once.
                    disableNextRouteToLocation();
                    if (getIntent().getBooleanExtra(IntentKey.enable_my_location.toString(), false)) {
                        disableNextRouteFromLocation();
                    }

                    // The arrival is set from the stored location. Its handler also calls
                    // enableMyLocation, so the start becomes "my location" whether or not
                    // enable_my_location was set.
                    loadLocationDestFromResourceManager(locationUrl);
                    // change the public transport start time to now
                    updatePublicTransportTime();
                } else {
                    // Without a location URL, this redraws the loaded request and saves it back
                    // unchanged.
                    onRouteRequestUpdated();
                }
            }

            @Override
            public void onResourceError(String key, ResourceRequest rr, Exception e) {
                // A failed read shows an error and dismisses the dialog. mRouteRequest stays at
                // whatever initRouteRequest set before this load.
                AppError.show(RouteActivity.this, R.string.error_get_local_resource, e);
                DialogFix.dismiss(dialog);
            }
        });
    }

    /**
     * Reads a stored Location by URL. The value returned by get and the one delivered to the
     * callback are handled with the same three steps. A null URL does nothing.
     */
    private void loadLocationDestFromResourceManager(String locationUrl) {
        if (locationUrl != null) {
            final Dialog dialog = DialogFactory.buildProgressDialog(this, new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);
            ResourceRequest resourceRequest = new ResourceRequest(ResourceType.LOCATION, locationUrl);
            Location location = resourceManager.get(getApplicationContext(), resourceRequest, new OnResource<Location>() {

                @Override
                public void onNewResource(String key, ResourceRequest rr, Location res) {
                    // Waypoints are dropped before the new arrival is written, so the route
                    // becomes exactly start and this location. enableMyLocation then sets the
                    // start.
                    removeAllWaypoint();
                    updateRouteRequestAddress(SearchActivity.SearchRequest.end, -1, res);
                    enableMyLocation();
                    DialogFix.dismiss(dialog);
                }

                @Override
                public void onResourceError(String key, ResourceRequest rr, Exception e) {
                    AppError.show(RouteActivity.this, R.string.error_get_local_resource, e);
                    DialogFix.dismiss(dialog);
                }
            });
            if (location != null) {
                removeAllWaypoint();
                updateRouteRequestAddress(SearchActivity.SearchRequest.end, -1, location);
                enableMyLocation();
                DialogFix.dismiss(dialog);
            }
        }
    }

    /**
     * Removes the flag from the activity's intent so it is not read again on a later load.
     */
    private void disableNextRouteFromLocation() {
        getIntent().removeExtra(IntentKey.enable_my_location.toString());
    }

    /**
     * The start counts as external only when the intent action is exactly this string and the
     * USER_ID_XTO extra is present. If the action matches but the id is missing, a toast is shown
     * and the start is handled as a normal one.
     */
    private boolean isStartedFromExternalRouteIntent() {
        boolean result = false;
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null && action.equals("com.calvevel.app.action.route")) {
            if (getIntent().hasExtra(RouteIntentExtraKey.USER_ID_XTO.getLabel())) {
                result = true;
            } else {
                Toast.makeText(getApplicationContext(), R.string.error_route_intent_missing_user_id_xto_for_tags, Toast.LENGTH_LONG).show();
            }
        }
        return result;
    }

    /**
     * Set the Route request with the data stored in the route intent extras. It will update only the transport mode, the start and dest coords.
     */
    private void initRouteRequestFromExternalRouteIntent() {
        Intent routeIntent = getIntent();
        // Logs every extra of the intent, for debugging external launches.
        Log.d(TAG, "initRouteRequestFromExternalRouteIntent " + routeIntent.getExtras().toString());
        setRouteRequestTransportMode(routeIntent);

        // Submission after geocoding happens only when SUBMIT is true. A missing extra counts as
        // false.
        boolean submitRoute = routeIntent.getBooleanExtra(RouteIntentExtraKey.SUBMIT.getLabel(), false);

        // A missing coordinate extra becomes INVALID_COORD, and
        // reverseGeocodeRouteIntentCoordinates skips any pair that contains it.
        float sLat = routeIntent.getFloatExtra(RouteIntentExtraKey.START_LAT.getLabel(), INVALID_COORD);
        float sLng = routeIntent.getFloatExtra(RouteIntentExtraKey.START_LNG.getLabel(), INVALID_COORD);
        float dLat = routeIntent.getFloatExtra(RouteIntentExtraKey.DEST_LAT.getLabel(), INVALID_COORD);
        float dLng = routeIntent.getFloatExtra(RouteIntentExtraKey.DEST_LNG.getLabel(), INVALID_COORD);

        reverseGeocodeRouteIntentCoordinates(dLat, dLng, sLat, sLng, submitRoute);

    }

    private void setRouteRequestTransportMode(Intent routeIntent) {
        String transportModeLabel = routeIntent.getStringExtra(RouteIntentExtraKey.TRANSPORT.getLabel());
        // With no transport label the vehicle from createDefaultRouteRequest stays, which is Car.
        if (transportModeLabel != null) {

            // an unknown transport mode label falls back to car
            Vehicle vehicle;
            try {
                vehicle = TransportMode.getFromLabel(transportModeLabel).getVehicle();
            } catch (IllegalArgumentException e) {
                vehicle = Vehicle.Car;
                Toast.makeText(getApplicationContext(), getString(R.string.error_transport_mode_unknown_set_to_car), Toast.LENGTH_LONG).show();
            }

            // mRouteRequest is changed without calling onRouteRequestUpdated. The new vehicle is
            // saved and shown the next time that method runs, for example after reverse geocoding.
            Builder routeRequestBuilder = RouteRequest.newBuilder(mRouteRequest);
            routeRequestBuilder.setVehicle(vehicle);
            mRouteRequest = routeRequestBuilder.build();
        }
    }

    /**
     * Reverse geocodes the valid start and destination coordinates, then updates the route request with the resulting locations.
     * 
     * @param dLat destination latitude
     * @param dLng destination longitude
     * @param sLat start latitude
     * @param sLng start longitude
     * @param submitRoute whether the route request is submitted once all locations are found
     */
    private void reverseGeocodeRouteIntentCoordinates(float dLat, float dLng, float sLat, float sLng, boolean submitRoute) {
        // A point is used only if both of its values differ from the sentinel. Example: dLat 48.5
        // with no dLng gives dLng 361, so the destination is skipped. If neither point is valid,
        // nothing is geocoded and no submission happens.
        boolean hasValidDest = dLat != INVALID_COORD && dLng != INVALID_COORD;
        boolean hasValidStart = sLat != INVALID_COORD && sLng != INVALID_COORD;

        if (hasValidDest || hasValidStart) {

            // The end is put first, but an EnumMap iterates in RouteStep declaration order
            // whatever the order of insertion.
            EnumMap<RouteStep, Coordinate> stepToCoordMap = new EnumMap<RouteStep, Coordinate>(RouteStep.class);

            // Add all coord to be reverse geocoded
            if (hasValidDest) {
                Coordinate coordDest = Coordinate.newBuilder().setLatitude(dLat).setLongitude(dLng).build();
                stepToCoordMap.put(RouteStep.end, coordDest);
            }
            if (hasValidStart) {
                Coordinate coordStart = Coordinate.newBuilder().setLatitude(sLat).setLongitude(sLng).build();
                stepToCoordMap.put(RouteStep.start, coordStart);
            }
            // The activity is passed to the geocoder. submitRoute is carried through and comes
            // back in onRouteStepsReverseGeocoded.
            RouteStepsReverseGeocoder reverseGeocoder = new RouteStepsReverseGeocoder(stepToCoordMap, this, submitRoute);
            reverseGeocoder.start(this);
        }
    }

    @Override
    public void onRouteStepsReverseGeocoded(EnumMap<RouteStep, Location> stepToLocationMap, boolean submitRoute) {
        // start goes to index 0, end goes to the current last index, and any other step goes to
        // the index equal to its ordinal. A step with a null location shows a toast and leaves its
        // slot as it was. The rebuilt request is always saved and drawn, but it is submitted only
        // if every step resolved and submitRoute is true.
        Log.d(TAG, "onRouteStepsReverseGeocoded map_size = " + stepToLocationMap.size());

        Builder routeRequestBuilder = RouteRequest.newBuilder(mRouteRequest);
        boolean isRouteRequestAllLocationsValid = true;
        for (Entry<RouteStep, Location> stepAndLocation : stepToLocationMap.entrySet()) {
            RouteStep routeStep = stepAndLocation.getKey();
            Location location = stepAndLocation.getValue();

            switch (routeStep) {
            case start:
                if (location == null) {
                    Toast.makeText(getApplicationContext(), R.string.error_request_location_by_coordinate_start, Toast.LENGTH_LONG).show();
                    isRouteRequestAllLocationsValid = false;
                    // This break leaves the switch only, so the remaining steps are still applied.
                    break;
                }
                routeRequestBuilder.setLocations(0, location);
                break;
            case end:
                if (location == null) {
                    Toast.makeText(getApplicationContext(), R.string.error_request_location_by_coordinate_dest, Toast.LENGTH_LONG).show();
                    isRouteRequestAllLocationsValid = false;
                    break;
                }
                // Uses count minus 1, so the end location always overwrites the last entry,
                // however many waypoints come before it.
                routeRequestBuilder.setLocations(routeRequestBuilder.getLocationsCount() - 1, location);
                break;
            default:
                if (location == null) {
                    Toast.makeText(getApplicationContext(), String.format(getString(R.string.error_request_location_by_coordinate_waypoint), routeStep.ordinal()), Toast.LENGTH_LONG).show();
                    isRouteRequestAllLocationsValid = false;
                    break;
                }
                // way point 1 is location 1 (not 0)
                routeRequestBuilder.setLocations(routeStep.ordinal(), location);
                break;
            }
        }
        // The result is built once, after all steps have been applied, so onRouteRequestUpdated
        // saves and redraws only once.
        mRouteRequest = routeRequestBuilder.build();
        onRouteRequestUpdated();
        if (isRouteRequestAllLocationsValid && submitRoute) {
            prepareRouteRequest();
        }
    }

    private void createCarOptionsListeners() {
        mCarFuel.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The spinner position must match the list order in initTabViewCar: 0 is SP95, 1
                // is SP98, 2 is Gasoil and 3 is LPG. updateCarView uses the same mapping in
                // reverse. Other positions change nothing.
                if (pos == 0) {
                    setRequestCarFuel(Fuel.SP95);
                }
                if (pos == 1) {
                    setRequestCarFuel(Fuel.SP98);
                }
                if (pos == 2) {
                    setRequestCarFuel(Fuel.Gasoil);
                }
                if (pos == 3) {
                    setRequestCarFuel(Fuel.LPG);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });// end CarFuel

        // Each toggle rebuilds the request, and updateCarView then sets the same value back.
        // setChecked with an unchanged value does not fire this listener again.
        mCarTraffic.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setRequestCarTraffic(isChecked);
            }
        });// end CarTraffic

        mCarNoToll.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setRequestCarNoToll(isChecked);
            }
        });// end CarNoToll
    }

    private void createPublicTransportOptionsListeners() {

        // Public transport time
        mPublicTransportTimeConstraint.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 is departure and position 1 is arrival, matching the list order in
                // initTabViewPublicTransport and updatePublicTransportView.
                if (pos == 0) {
                    setRequestPublicTransportIsDeparture(true);
                }
                if (pos == 1) {
                    setRequestPublicTransportIsDeparture(false);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mDate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Opens the managed date dialog. Its date-set listener writes the picked date into
                // the request.
                showDialog(DATE_DIALOG_ID);
            }
        });


        mTime.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Opens the managed time dialog. Its time-set listener writes the picked hour and
                // minute into the request.
                showDialog(TIME_DIALOG_ID);
            }
        });

        // Transport vehicle
        mPublicTransportVehicle.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // List sizes 6, 4 and 2 must match the PUBLIC_TRANSPORT_VEHICLE constants, because
                // updatePublicTransportView uses the size to choose the spinner position. Any
                // other position gives an empty list, which then replaces the current transports.
                List<Vehicle> listVehicle = new ArrayList<Vehicle>();
                if (pos == 0) {
                    listVehicle.add(Vehicle.Boat);
                    listVehicle.add(Vehicle.Bus);
                    listVehicle.add(Vehicle.RER);
                    listVehicle.add(Vehicle.Subway);
                    listVehicle.add(Vehicle.Train);
                    listVehicle.add(Vehicle.Tramway);
                } else if (pos == 1) {
                    listVehicle.add(Vehicle.RER);
                    listVehicle.add(Vehicle.Subway);
                    listVehicle.add(Vehicle.Train);
                    listVehicle.add(Vehicle.Tramway);
                } else if (pos == 2) {
                    listVehicle.add(Vehicle.Bus);
                    listVehicle.add(Vehicle.Tramway);
                }
                setRequestPublicTransportVehicle(listVehicle);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Public transport criteria
        mPublicTransportCriteria.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Positions 0, 1 and 2 map to Quickest, FewestChanges and LeastWalking, in the
                // same order as the spinner list and updatePublicTransportView.
                PublicTransportOptions.Criteria criteria = null;
                if (pos == 0) {
                    criteria = PublicTransportOptions.Criteria.Quickest;
                } else if (pos == 1) {
                    criteria = PublicTransportOptions.Criteria.FewestChanges;
                } else if (pos == 2) {
                    criteria = PublicTransportOptions.Criteria.LeastWalking;
                }
                setRequestPublicTransportCriteria(criteria);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initTabViews() {
        // Tab Buttons
        mTabButtonCar = (ImageView) findViewById(R.id.tab_button_car);
        mTabButtonPedestrian = (ImageView) findViewById(R.id.tab_button_pedestrian);
        mTabButtonBike = (ImageView) findViewById(R.id.tab_button_bike);
        mTabButtonPublicTransport = (ImageView) findViewById(R.id.tab_button_publictransport);

        // Tab Highlights
        mTabHighlightCar = (ImageView) findViewById(R.id.tab_highlight_car);
        mTabHighlightPedestrian = (ImageView) findViewById(R.id.tab_highlight_pedestrian);
        mTabHighlightBike = (ImageView) findViewById(R.id.tab_highlight_bike);
        mTabHighlightPublicTransport = (ImageView) findViewById(R.id.tab_highlight_publictransport);

        // Tab Views
        mTabViewCar = (LinearLayout) findViewById(R.id.tab_view_car);
        mTabViewPedestrian = (LinearLayout) findViewById(R.id.tab_view_pedestrian);
        mTabViewBike = (LinearLayout) findViewById(R.id.tab_view_bike);
        mTabViewPublicTransport = (LinearLayout) findViewById(R.id.tab_view_publictransport);

        // Hide all Tab Views by default
        mTabViewCar.setVisibility(View.GONE);
        mTabViewPedestrian.setVisibility(View.GONE);
        mTabViewBike.setVisibility(View.GONE);
        mTabViewPublicTransport.setVisibility(View.GONE);

        // Bike RadioGroup
        mBikeMode = (RadioGroup) mTabViewBike.findViewById(R.id.tab_view_bike);

        // Tab View Car
        initTabViewCar();

        // Tab View PublicTransport
        initTabViewPublicTransport();
    }

    private void initTabViewCar() {

        // Car fuel
        mCarFuel = (Spinner) mTabViewCar.findViewById(R.id.car_fuel);
        List<String> carFuelList = new ArrayList<String>();
        carFuelList.add(getString(R.string.car_fuel_SP95));
        carFuelList.add(getString(R.string.car_fuel_SP98));
        carFuelList.add(getString(R.string.car_fuel_diesel));
        carFuelList.add(getString(R.string.car_fuel_LPG));

        ArrayAdapter<String> fullCarAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, carFuelList);
        fullCarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCarFuel.setAdapter(fullCarAdapter);

        // getPosition compares with equals, so this finds the SP98 label at position 1. That is
        // the initial selection until updateCarView applies the request's own fuel.
        int spinnerPosition = fullCarAdapter.getPosition(getString(R.string.car_fuel_SP98));
        mCarFuel.setSelection(spinnerPosition);

        // Car traffic
        mCarTraffic = (CheckBox) mTabViewCar.findViewById(R.id.car_with_traffic);

        // Car no toll
        mCarNoToll = (CheckBox) mTabViewCar.findViewById(R.id.car_with_tolls);

    }

    private void initTabViewPublicTransport() {

        // Public transport time
        mPublicTransportTimeConstraint = (Spinner) mTabViewPublicTransport.findViewById(R.id.public_transport_time);
        List<String> publicTransportTimeList = new ArrayList<String>();
        publicTransportTimeList.add(getString(R.string.public_transport_departure_time));
        publicTransportTimeList.add(getString(R.string.public_transport_arrival_time));

        ArrayAdapter<String> publicTransportTimeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, publicTransportTimeList);
        publicTransportTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPublicTransportTimeConstraint.setAdapter(publicTransportTimeAdapter);

        // Date Picker
        mDate = (Button) mTabViewPublicTransport.findViewById(R.id.button_date);

        // Time Picker
        mTime = (Button) mTabViewPublicTransport.findViewById(R.id.button_time);

        // Public transport vehicle
        mPublicTransportVehicle = (Spinner) mTabViewPublicTransport.findViewById(R.id.public_transport_vehicle);
        List<String> mPublicTransportVehicleList = new ArrayList<String>();
        mPublicTransportVehicleList.add(getString(R.string.public_transport_vehicle_all));
        mPublicTransportVehicleList.add(getString(R.string.public_transport_vehicle_rail));
        mPublicTransportVehicleList.add(getString(R.string.public_transport_vehicle_road));
        ArrayAdapter<String> publicTransportVehicleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mPublicTransportVehicleList);
        publicTransportVehicleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPublicTransportVehicle.setAdapter(publicTransportVehicleAdapter);

        // Public transport criteria
        mPublicTransportCriteria = (Spinner) mTabViewPublicTransport.findViewById(R.id.public_transport_criteria);
        List<String> mPublicTransportCriteriaList = new ArrayList<String>();
        mPublicTransportCriteriaList.add(getString(R.string.public_transport_vehicle_criteria_Quickest)); 
        mPublicTransportCriteriaList.add(getString(R.string.public_transport_vehicle_criteria_FewestChanges));
        mPublicTransportCriteriaList.add(getString(R.string.public_transport_vehicle_criteria_LeastWalking));
        ArrayAdapter<String> publicTransportCriteriaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mPublicTransportCriteriaList);
        publicTransportCriteriaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPublicTransportCriteria.setAdapter(publicTransportCriteriaAdapter);
    }

    private RouteRequest createDefaultRouteRequest() {
        // The default has two locations: a start labelled with the "my location" string and an
        // arrival with an empty label. The vehicle is Car. Public transport is set to departure
        // time, all six transports and the current time, and the response tag id is set.
        final Builder routeRequestBuilder = RouteRequest.newBuilder();

        final Location.Builder startLocation = LocationManager.buildLocationFromLabel(getString(R.string.my_location));
        final Location.Builder endLocation = LocationManager.buildLocationFromLabel("");

        routeRequestBuilder.addLocations(startLocation);
        routeRequestBuilder.addLocations(endLocation);
        routeRequestBuilder.setVehicle(Vehicle.Car);

        // Hardly coded
        PublicTransportOptions.Builder publicTransportOptions = PublicTransportOptions.newBuilder();

        publicTransportOptions.setIsDepartureDateTime(true);
        // Six transports equals PUBLIC_TRANSPORT_VEHICLE_ALL, so the vehicle spinner shows its
        // first "all" entry.
        List<Vehicle> transports = Arrays.asList(Vehicle.Boat, Vehicle.Bus, Vehicle.RER, Vehicle.Subway, Vehicle.Train, Vehicle.Tramway);
        publicTransportOptions.addAllTransports(transports);
        // Stored in milliseconds. Only the copy sent in startRouteRequest is converted to seconds.
        publicTransportOptions.setDateTime(new Date().getTime());
        routeRequestBuilder.setPublicTransportOptions(publicTransportOptions);

        // set tag id
        routeRequestBuilder.setTagid(SpdTagId.SPD_RESPONSE_ITINERARY.toString());
        return routeRequestBuilder.build();
    }

    /**
     * Called when the routeRequest is updated. Must set the route request to the ResourceManager and update the UI
     */
    private void onRouteRequestUpdated() {
        // Saves the serialized request under the same key that isRouteRequestInResourceManager and
        // loadRouteRequestFromResourceManager read, so the form survives a restart. It then
        // rebuilds the list and tabs from mRouteRequest, so every setter must assign mRouteRequest
        // before calling this.
        final ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);
        ResourceRequest resourceRequest = new ResourceRequest(ResourceType.ROUTE_REQUEST, ResourceManagerHelper.LocalResource.route_request.toString());
        resourceManager.set(this, resourceRequest, ProtoUtils.toByteArrayOutputStream(mRouteRequest));
        updateLocationListView(mRouteRequest);
        updateVehicleView();
    }

    private void updatePublicTransportTime() {
        // Runs only while the flag extra is present. Removing it means later loads keep the time
        // the user chose.
        if (getIntent().hasExtra(IntentKey.UPDATE_PUBLIC_TRANSPORT_START_TIME.toString())) {
            Date now = new Date();
            setRequestPublicTransportDateTime(now);
            getIntent().removeExtra(IntentKey.UPDATE_PUBLIC_TRANSPORT_START_TIME.toString());
        }
    }

    private void updateLocationListView(final RouteRequest routeRequest) {

        // Creates new listeners and a new adapter each time. The long-click handler uses the
        // routeRequest passed in, which is the request current when the list was drawn.
        final ListView routeList = (ListView) findViewById(R.id.route_list);

        // click on a departure, arrival or waypoint input field
        final OnLocationInputClickListener onItemClickListener = new OnLocationInputClickListener() {

            @Override
            public void onLocationInputClick(final String text, ItemType itemType) {
                Log.v(TAG, "onLocationInputClick:" + text + "/" + itemType);

                // Each field opens the search screen with its current text. The request code tells
                // onActivityResult which SearchRequest and which stored result to apply. Item
                // types other than these three are rejected with an exception.
                if (itemType == ItemType.DEPARTURE) {
                    final Intent addressInputIntent = SearchActivity.getSearchIntent(RouteActivity.this, SearchRequest.start, text);
                    startActivityForResult(addressInputIntent, ActivityResultCode.ROUTEACTIVITY_SEARCHACTIVITY_START.ordinal());
                } else if (itemType == ItemType.ARRIVAL) {
                    final Intent addressInputIntent = SearchActivity.getSearchIntent(RouteActivity.this, SearchRequest.end, text);
                    startActivityForResult(addressInputIntent, ActivityResultCode.ROUTEACTIVITY_SEARCHACTIVITY_END.ordinal());
                } else if (itemType == ItemType.WAYPOINT) {
                    final Intent addressInputIntent = SearchActivity.getSearchIntent(RouteActivity.this, SearchRequest.waypoint, text, 1);
                    startActivityForResult(addressInputIntent, ActivityResultCode.ROUTEACTIVITY_SEARCHACTIVITY_WAYPOINT.ordinal());
                } else {
                    throw new IllegalArgumentException("Unknown itemtype:" + itemType);
                }
            }

        };

        // click on my location pin
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final OnClickListener onMyLocationClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                enableMyLocation();
            }
        };

        // click on swap locations button
        OnClickListener onSwapClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the first row with the last row of the adapter. swapRouteRequestLocation
                // ignores the swap when either index is not below the number of locations.
                swapRouteRequestLocation(0, mRouteLocationAdapter.getCount() - 1);
            }
        };

        // click on remove all waypoints
        OnClickListener onRemoveWaypointClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAllWaypoint();
            }
        };

        // click on add waypoint
        OnClickListener onAddWaypointClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the click tag, then opens an empty search. The result, read in
                // getAddress with SearchRequest.add, is inserted before the arrival.
                final Tag tag = new Tag(RouteActivity.this);
                tag.tagClick(Tag.ClickName.ItiAjoutEtape, ATParams.clicType.action);
                final Intent addressInputIntent = SearchActivity.getSearchIntent(RouteActivity.this, SearchRequest.add, "");
                startActivityForResult(addressInputIntent, ActivityResultCode.ROUTEACTIVITY_SEARCHACTIVITY_ADD.ordinal());
            }
        };

        mRouteLocationAdapter = new RouteLocationAdapter(getResources(), inflater, onMyLocationClickListener, onSwapClickListener, onItemClickListener, onRemoveWaypointClickListener, onAddWaypointClickListener);
        routeList.setAdapter(mRouteLocationAdapter);

        // set longclick listener to remove only way point
        routeList.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
                // The position includes header rows, so these are subtracted to get the location
                // index. Only entries strictly between the first and the last can be removed. With
                // 4 locations, indexes 1 and 2 qualify and 0 and 3 do not. The event counts as
                // handled only when a confirmation is offered.
                int pos = position - routeList.getHeaderViewsCount();
                boolean consumed = false;
                if (pos > 0 && routeRequest.getLocationsCount() > 0 && pos < routeRequest.getLocationsCount() - 1) {
                    DialogFactory.buildConfirmDialog(RouteActivity.this, getString(R.string.confirm_waypoint_remove), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeLocation(pos);
                        }
                    });
                    consumed = true;
                }
                return consumed;
            }
        });

        // The adapter gets the full location list, start first and arrival last.
        mRouteLocationAdapter.update(routeRequest.getLocationsList());
    }

    private void getAddress(final SearchRequest addressInputType, final int wayPointIndex) {
        // Reads the result that the search screen stored under the key chosen by
        // computeRouteRequest. A location returned at once and one delivered to the callback are
        // both passed to updateRouteRequestAddress and then close the dialog.
        final Dialog dialog = DialogFactory.buildProgressDialog(this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        final ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);
        Location location = resourceManager.get(getApplicationContext(), computeRouteRequest(addressInputType), new OnResource<Location>() {

            @Override
            public void onNewResource(String key, ResourceRequest resourceRequest, Location location) {
                updateRouteRequestAddress(addressInputType, wayPointIndex, location);
                DialogFix.dismiss(dialog);
            }

            @Override
            public void onResourceError(String key, ResourceRequest resourceRequest, Exception exception) {
                AppError.show(RouteActivity.this, R.string.error_get_local_resource, exception);
                DialogFix.dismiss(dialog);
            }
        });
        if (location != null) {
            updateRouteRequestAddress(addressInputType, wayPointIndex, location);
            DialogFix.dismiss(dialog);
        }
    }

    private static ResourceRequest computeRouteRequest(final SearchRequest addressInputType) {
        final ResourceRequest request;
        // start, end and add each have their own stored result key. waypoint and any both fall to
        // the default and read the waypoint result.
        switch (addressInputType) {
        case start:
            request = new ResourceRequest(ResourceType.LOCATION, ResourceManagerHelper.LocalResource.start_address_result.toString());
            break;
        case end:
            request = new ResourceRequest(ResourceType.LOCATION, ResourceManagerHelper.LocalResource.end_address_result.toString());
            break;
        case add:
            request = new ResourceRequest(ResourceType.LOCATION, ResourceManagerHelper.LocalResource.add_address_result.toString());
            break;
        default:
            request = new ResourceRequest(ResourceType.LOCATION, ResourceManagerHelper.LocalResource.waypoint_address_result.toString());
            break;
        }
        return request;
    }

    private void updateRouteRequestAddress(final SearchRequest addressInputType, final int wayPointIndex, final Location location) {
        final Builder routeRequestBuilder = RouteRequest.newBuilder(mRouteRequest);
        // start replaces index 0, end replaces the last index and waypoint replaces wayPointIndex.
        // add inserts before the arrival: [A, B] plus C sets index 1 to C, giving [A, C], then
        // appends B, giving [A, C, B]. any changes no location but the request is still rebuilt
        // and saved.
        switch (addressInputType) {
        case start:
            routeRequestBuilder.setLocations(0, location);
            break;
        case end:
            routeRequestBuilder.setLocations(routeRequestBuilder.getLocationsCount() - 1, location);
            break;
        case add:

            // Insert the new location before the current arrival
            final Location add = mRouteRequest.getLocations(mRouteRequest.getLocationsCount() - 1);
            routeRequestBuilder.setLocations(routeRequestBuilder.getLocationsCount() - 1, location);
            routeRequestBuilder.addLocations(add);
            break;
        case waypoint:
            routeRequestBuilder.setLocations(wayPointIndex, location);
            break;
        default:
            break;
        }
        mRouteRequest = routeRequestBuilder.build();
        onRouteRequestUpdated();
    }

    private void swapRouteRequestLocation(int positionFrom, int positionTo) {
        // Both indexes must be below the location count, otherwise nothing happens. Values are
        // read from mRouteRequest, which stays unchanged until the build, so both writes use the
        // original entries.
        if (positionFrom < mRouteRequest.getLocationsCount() && positionTo < mRouteRequest.getLocationsCount()) {
            Log.i(TAG, "swapRouteRequestLocation realPositionTo=" + positionTo + " realPositionFrom=" + positionFrom);

            // swap
            final Builder routeRequestBuilder = RouteRequest.newBuilder(mRouteRequest);
            final Location to = mRouteRequest.getLocations(positionTo);
            final Location from = mRouteRequest.getLocations(positionFrom);
            routeRequestBuilder.setLocations(positionFrom, to);
            routeRequestBuilder.setLocations(positionTo, from);

            // A swap can move a start or end placeholder label to the wrong end. normalize
            // relabels such entries before the request is saved.
            normalize(routeRequestBuilder);

            mRouteRequest = routeRequestBuilder.build();
            onRouteRequestUpdated();
        }
    }

    private void normalize(Builder routeRequestBuilder) {
        // an "end" or "add" label cannot be the first location, a "start" or "add" label cannot be the last one
        // a "start" or "end" label cannot be a waypoint

        if (routeRequestBuilder.getLocations(0).getAddress().getLabel().equals(getString(R.string.route_end_address)) || routeRequestBuilder.getLocations(0).getAddress().getLabel().equals(getString(R.string.route_add_address))) {
            Location.Builder location = LocationManager.buildLocationFromLabel(getString(R.string.route_start_address));
            routeRequestBuilder.setLocations(0, location);
        }

        int endIdx = routeRequestBuilder.getLocationsCount() - 1;
        if (routeRequestBuilder.getLocations(endIdx).getAddress().getLabel().equals(getString(R.string.route_start_address)) || routeRequestBuilder.getLocations(endIdx).getAddress().getLabel().equals(getString(R.string.route_add_address))) {
            Location.Builder location = LocationManager.buildLocationFromLabel(getString(R.string.route_end_address));
            routeRequestBuilder.setLocations(endIdx, location);
        }

        // Only the middle entries are checked, so with two locations this loop does not run.
        for (int idx = 1; idx < routeRequestBuilder.getLocationsCount() - 1; idx++) {
            if (routeRequestBuilder.getLocations(idx).getAddress().getLabel().equals(getString(R.string.route_start_address)) || routeRequestBuilder.getLocations(idx).getAddress().getLabel().equals(getString(R.string.route_end_address))) {
                Location.Builder location = LocationManager.buildLocationFromLabel(getString(R.string.route_add_address));
                routeRequestBuilder.setLocations(idx, location);
            }
        }
    }

    /**
     * Set my location as start, and clear the end location if it was my location
     */
    private void enableMyLocation() {
        // The end is blanked when its label is also "my location", for example after a swap, so
        // "my location" is not used at both ends. An end without an address is left as it is.
        final Location.Builder startLocation = LocationManager.buildLocationFromLabel(getString(R.string.my_location));
        final Builder routeRequestBuilder = RouteRequest.newBuilder(mRouteRequest);
        routeRequestBuilder.setLocations(0, startLocation);
        int currentEndLocationIndex = mRouteRequest.getLocationsCount() - 1;
        final Location currentEndlocation = mRouteRequest.getLocations(currentEndLocationIndex);
        if (currentEndlocation.hasAddress()) {
            if (currentEndlocation.getAddress().getLabel().equals(getString(R.string.my_location))) {
                final Location.Builder endLocation = LocationManager.buildLocationFromLabel("");
                routeRequestBuilder.setLocations(currentEndLocationIndex, endLocation);
            }
        }
        mRouteRequest = routeRequestBuilder.build();
        onRouteRequestUpdated();

    }

    private void removeAllWaypoint() {
        final Builder routeRequestBuilder = RouteRequest.newBuilder(mRouteRequest);
        // Removes index 1 until only the start and the arrival remain: [A, W1, W2, B] becomes [A,
        // W2, B] and then [A, B]. A request with two or fewer locations is unchanged.
        while (routeRequestBuilder.getLocationsCount() > 2) {
            routeRequestBuilder.removeLocations(1);
        }
        mRouteRequest = routeRequestBuilder.build();
        onRouteRequestUpdated();
    }

    private void removeLocation(int id) {
        final Builder routeRequestBuilder = RouteRequest.newBuilder(mRouteRequest);
        // id is a location index. The only caller, the long-click handler, passes only middle
        // indexes.
        routeRequestBuilder.removeLocations(id);
        mRouteRequest = routeRequestBuilder.build();
        onRouteRequestUpdated();
    }


    private void setRequestVehicle(Vehicle vehicle) {

        // All setters below follow the same pattern: copy the request into a Builder, change one
        // field, build, assign to mRouteRequest, then call onRouteRequestUpdated to save and
        // redraw.
        final Builder routeRequestBuilder = RouteRequest.newBuilder(mRouteRequest);
        routeRequestBuilder.setVehicle(vehicle);
        mRouteRequest = routeRequestBuilder.build();
        onRouteRequestUpdated();
    }

    /**
     * Car Options
     */
    private void setRequestCarFuel(Fuel fuel) {

        // Get old car options
        CarOptions.Builder carOptions = CarOptions.newBuilder(mRouteRequest.getCarOptions());
        // Set the new fuel type
        carOptions.setFuel(fuel);

        // Get routerequest build
        Builder routeRequestBuilder = RouteRequest.newBuilder(mRouteRequest);
        // Set car options
        routeRequestBuilder.setCarOptions(carOptions);
        // Setting the whole CarOptions keeps the other car fields, because the builder above was
        // copied from the current options. On the first edit the getter returns the protobuf
        // default instance.
        mRouteRequest = routeRequestBuilder.build();
        onRouteRequestUpdated();
    }

    /**
     * Car Options
     */
    private void setRequestCarTraffic(boolean value) {

        // Get old car options
        CarOptions.Builder carOptions = CarOptions.newBuilder(mRouteRequest.getCarOptions());
        // Set the new traffic value
        carOptions.setInfoTraffic(value);

        // Get routerequest build
        Builder routeRequestBuilder = RouteRequest.newBuilder(mRouteRequest);
        // Set car options
        routeRequestBuilder.setCarOptions(carOptions);
        // Only infoTraffic changes. handleRouteResponse later checks this value to decide whether
        // to force the traffic layer.
        mRouteRequest = routeRequestBuilder.build();
        onRouteRequestUpdated();
    }

    /**
     * Car Options
     */
    private void setRequestCarNoToll(boolean value) {

        // Get old car options
        CarOptions.Builder carOptions = CarOptions.newBuilder(mRouteRequest.getCarOptions());
        // Set the new toll value
        carOptions.setNoToll(value);

        // Get routerequest build
        Builder routeRequestBuilder = RouteRequest.newBuilder(mRouteRequest);
        // Set car options
        routeRequestBuilder.setCarOptions(carOptions);
        // Only noToll changes. The fuel and traffic values are kept from the copied options.
        mRouteRequest = routeRequestBuilder.build();
        onRouteRequestUpdated();
    }

    /**
     * PublicTranportOptions
     */
    private void setRequestPublicTransportIsDeparture(boolean isDeparture) {

        // Get old public transport options
        PublicTransportOptions.Builder publicTransportOptions = PublicTransportOptions.newBuilder(mRouteRequest.getPublicTransportOptions());
        // Set the new value
        publicTransportOptions.setIsDepartureDateTime(isDeparture);

        // Get routerequest build
        Builder routeRequestBuilder = RouteRequest.newBuilder(mRouteRequest);
        // Set public transport options
        routeRequestBuilder.setPublicTransportOptions(publicTransportOptions);
        // updatePublicTransportView maps this flag back to position 0 or 1 of the time-constraint
        // spinner.
        mRouteRequest = routeRequestBuilder.build();
        onRouteRequestUpdated();
    }

    /**
     * PublicTranportOptions
     */
    private void setRequestPublicTransportDateTime(Date date) {

        // Get old public transport options
        PublicTransportOptions.Builder publicTransportOptions = PublicTransportOptions.newBuilder(mRouteRequest.getPublicTransportOptions());
        // Set the new value
        publicTransportOptions.setDateTime(date.getTime());

        // Get routerequest build
        Builder routeRequestBuilder = RouteRequest.newBuilder(mRouteRequest);
        // Set public transport options
        routeRequestBuilder.setPublicTransportOptions(publicTransportOptions);
        // Stored as milliseconds since the epoch. The date and time buttons format this value, and
        // the pickers start from it.
        mRouteRequest = routeRequestBuilder.build();
        onRouteRequestUpdated();
    }

    /**
     * PublicTranportOptions
     */
    private void setRequestPublicTransportVehicle(List<Vehicle> value) {

        // Get old public transport options
        PublicTransportOptions.Builder publicTransportOptions = PublicTransportOptions.newBuilder(mRouteRequest.getPublicTransportOptions());

        // Clear previous transports
        publicTransportOptions.clearTransports();

        // Set the new value
        publicTransportOptions.addAllTransports(value);

        // Get routerequest build
        Builder routeRequestBuilder = RouteRequest.newBuilder(mRouteRequest);
        // Set public transport options  
        routeRequestBuilder.setPublicTransportOptions(publicTransportOptions);
        // The transports are cleared first, so the new list replaces the old one and its size
        // stays one of the counts that updatePublicTransportView recognizes.
        mRouteRequest = routeRequestBuilder.build();
        onRouteRequestUpdated();
    }

    /**
     * PublicTranportOptions
     */
    private void setRequestPublicTransportCriteria(PublicTransportOptions.Criteria criteria) {

        // Get old public transport options
        PublicTransportOptions.Builder publicTransportOptions = PublicTransportOptions.newBuilder(mRouteRequest.getPublicTransportOptions());
        // Set the new value
        publicTransportOptions.setCriteria(criteria);

        // Get routerequest build
        Builder routeRequestBuilder = RouteRequest.newBuilder(mRouteRequest);
        // Set public transport options  
        routeRequestBuilder.setPublicTransportOptions(publicTransportOptions);
        // The criteria alone changes. Transports, time and the departure flag are kept from the
        // copied options.
        mRouteRequest = routeRequestBuilder.build();
        onRouteRequestUpdated();
    }

    private void updateVehicleView() {
        // Unselect all tabs 
        mTabButtonCar.setSelected(false);
        mTabButtonPedestrian.setSelected(false);
        mTabButtonBike.setSelected(false);
        mTabButtonPublicTransport.setSelected(false);

        // Hide all highlighted tabs
        mTabHighlightCar.setVisibility(View.GONE);
        mTabHighlightPedestrian.setVisibility(View.GONE);
        mTabHighlightBike.setVisibility(View.GONE);
        mTabHighlightPublicTransport.setVisibility(View.GONE);

        // Hide all Tab Views
        mTabViewCar.setVisibility(View.GONE);
        mTabViewPedestrian.setVisibility(View.GONE);
        mTabViewBike.setVisibility(View.GONE);
        mTabViewPublicTransport.setVisibility(View.GONE);

        // Select the correct tab
        Vehicle vehicle = mRouteRequest.getVehicle();
        // PublicBike, AlreadyOnPublicBike and PrivateBike all share the bike tab. The default
        // branch covers PublicTransport and any other vehicle value.
        switch (vehicle) {
        case Car:
            mTabButtonCar.setSelected(true);
            mTabHighlightCar.setVisibility(View.VISIBLE);
            mTabViewCar.setVisibility(View.VISIBLE);
            updateCarView();
            break;
        case Pedestrian:
            mTabButtonPedestrian.setSelected(true);
            mTabHighlightPedestrian.setVisibility(View.VISIBLE);
            mTabViewPedestrian.setVisibility(View.VISIBLE);
            break;
        case PublicBike:
        case AlreadyOnPublicBike:
        case PrivateBike:
            mTabButtonBike.setSelected(true);
            mTabHighlightBike.setVisibility(View.VISIBLE);
            mTabViewBike.setVisibility(View.VISIBLE);
            // Only PrivateBike and PublicBike check a radio button. AlreadyOnPublicBike leaves the
            // group as it was.
            updateBikeView(vehicle);
            break;
        default: // PublicTransport
            mTabButtonPublicTransport.setSelected(true);
            mTabHighlightPublicTransport.setVisibility(View.VISIBLE);
            mTabViewPublicTransport.setVisibility(View.VISIBLE);
            updatePublicTransportView();
            break;
        }
    }

    private void updateBikeView(Vehicle vehicle) {

        if (vehicle == Vehicle.PrivateBike) {
            mBikeMode.check(R.id.radio_bike_use_my);
        } else if (vehicle == Vehicle.PublicBike) {
            mBikeMode.check(R.id.radio_bike_use_free);
        }
    }

    /**
     * Car Options view fill
     */
    private void updateCarView() {

        // Car fuel
        if (mRouteRequest.getCarOptions().getFuel() == Fuel.Gasoil) {
            // The reverse of the fuel listener mapping: Gasoil is 2, LPG is 3, SP95 is 0 and SP98
            // is 1. Any other fuel leaves the spinner unchanged.
            mCarFuel.setSelection(2);
        } else if (mRouteRequest.getCarOptions().getFuel() == Fuel.LPG) {
            mCarFuel.setSelection(3);
        } else if (mRouteRequest.getCarOptions().getFuel() == Fuel.SP95) {
            mCarFuel.setSelection(0);
        } else if (mRouteRequest.getCarOptions().getFuel() == Fuel.SP98) {
            mCarFuel.setSelection(1);
        }

        // Car traffic
        mCarTraffic.setChecked(mRouteRequest.getCarOptions().getInfoTraffic());

        // Car no toll
        mCarNoToll.setChecked(mRouteRequest.getCarOptions().getNoToll());
    }

    /**
     * PublicTranportOptions view fill
     */
    private void updatePublicTransportView() {

        // Public transport time
        if (mRouteRequest.getPublicTransportOptions().getIsDepartureDateTime()) {
            // true selects departure at position 0 and false selects arrival at position 1.
            mPublicTransportTimeConstraint.setSelection(0);
        } else {
            mPublicTransportTimeConstraint.setSelection(1);
        }

        // Date and time

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // The value is in milliseconds. DateFormat.format accepts a Number as epoch milliseconds.
        // The text uses the default locale and time zone.
        String dateString = dateFormat.format(mRouteRequest.getPublicTransportOptions().getDateTime());
        mDate.setText(dateString);

        // The same formatter is reused with a new pattern to format the same instant as hours and
        // minutes.
        dateFormat.applyPattern("HH:mm");
        String timeString = dateFormat.format(mRouteRequest.getPublicTransportOptions().getDateTime());
        mTime.setText(timeString);


        // Public transport vehicle
        if (mRouteRequest.getPublicTransportOptions().getTransportsCount() == PUBLIC_TRANSPORT_VEHICLE_ALL) {
            // The transport count alone picks the position. For example, 4 transports selects the
            // rail entry.
            mPublicTransportVehicle.setSelection(0);
        } else if (mRouteRequest.getPublicTransportOptions().getTransportsCount() == PULBIC_TRANSPORT_VEHICLE_RAIL) {
            mPublicTransportVehicle.setSelection(1);
        } else if (mRouteRequest.getPublicTransportOptions().getTransportsCount() == PULBIC_TRANSPORT_VEHICLE_ROAD) {
            mPublicTransportVehicle.setSelection(2);
        }

        // Public transport criteria
        if (mRouteRequest.getPublicTransportOptions().getCriteria() == Criteria.Quickest) {
            // Selects the spinner position for the stored criteria. An unset or unknown criteria
            // leaves the spinner where it is.
            mPublicTransportCriteria.setSelection(0);
        } else if (mRouteRequest.getPublicTransportOptions().getCriteria() == Criteria.FewestChanges) {
            mPublicTransportCriteria.setSelection(1);
        } else if (mRouteRequest.getPublicTransportOptions().getCriteria() == Criteria.LeastWalking) {
            mPublicTransportCriteria.setSelection(2);
        }
    }

    /**
     * Build the route coverage request based on the user input. This is the main method of the route request building.
     */
    private void prepareRouteRequest() {
        // Continues only when RouteErrorManager accepts the request. If any location is labelled
        // "my location", a GPS position is needed first. Otherwise the stored request is sent as
        // it is.
        if (RouteErrorManager.checkRouteRequest(this, mRouteRequest)) {
            if (isUsingMyLocationAddressFieldValue()) {
                getGeographicPosition();
            } else {
                prepareRouteCoverageRequest(mRouteRequest);
            }
        }
    }

    /**
     * Get the current position, then replace my location in the route request and start the route request.
     */
    private void getGeographicPosition() {

        // A last known position is used immediately. Otherwise a new listener replaces any earlier
        // one, so only one submission can be waiting for a fix at a time.
        final Dialog dialog = DialogFactory.buildProgressDialog(this, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        GeoPoint lastKnownPosition = Position.getInstance(getApplicationContext()).getLastKnownPosition();
        if (lastKnownPosition != null) {
            manageMyLocation(lastKnownPosition);
            DialogFix.dismiss(dialog);
        } else {
            if (mPositionListener != null) {
                Position.getInstance(getApplicationContext()).removeListener(mPositionListener);
                mPositionListener = null;
            }
            mPositionListener = new Position.PositionListener() {

                @Override
                public void onPositionChanged(final GeoPoint geoPoint, float accuracy, String provider) {
                    // The listener is removed first, so later position updates do not send the
                    // request again.
                    Position.getInstance(getApplicationContext()).removeListener(mPositionListener);
                    mPositionListener = null;
                    manageMyLocation(geoPoint);

                    DialogFix.dismiss(dialog);
                }

                @Override
                public void onCurrentLocationUnavailable() {
                    // The error is shown and the listener is removed from Position. No request is
                    // sent.
                    AppError.show(RouteActivity.this, R.string.error_my_location_unavailable);
                    Position.getInstance(getApplicationContext()).removeListener(mPositionListener);
                    DialogFix.dismiss(dialog);
                }

                @Override
                public void onCurrentLocationUnready() {
                    // Same handling as an unavailable location, with a different error message.
                    AppError.show(RouteActivity.this, R.string.error_my_location_unready);
                    Position.getInstance(getApplicationContext()).removeListener(mPositionListener);
                    DialogFix.dismiss(dialog);
                }
            };
            Position.getInstance(getApplicationContext()).addListener(mPositionListener);
        }
    }

    private boolean isUsingMyLocationAddressFieldValue() {
        boolean result = false;
        // Returns true as soon as one location's label equals the "my location" string. A location
        // with no address has an empty label under protobuf defaults, so it never matches.
        for (Location location : mRouteRequest.getLocationsList()) {
            if (location.getAddress().getLabel().equals(getString(R.string.my_location))) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void prepareRouteCoverageRequest(RouteRequest routeRequest) {
        // Cleared before the dialog exists, so a cancel before startRouteRequest assigns them
        // finds nulls and cancels nothing.
        mRouteResponse = null;
        mRouteResponseRequest = null;

        final Dialog dialog = DialogFactory.buildProgressDialog(this, getString(R.string.loading_iti), getString(R.string.loading_route), new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                final ResourceManager resMng = ResourceManagerHelper.getResourceManager(RouteActivity.this);
                if (mRouteResponseRequest != null && mRouteResponse != null) {
                    resMng.cancel(mRouteResponseRequest, mRouteResponse);
                }
            }
        });
        startRouteRequest(routeRequest, dialog);
    }

    /**
     * The geographic position has been retrieved and we can now call the route response.
     * 
     * @param gp
     */
    private void manageMyLocation(final GeoPoint gp) {
        // build my position location
        final Coordinate.Builder coordinate = Coordinate.newBuilder();
        // Every location labelled "my location" is replaced with a MY_POSITION location at the
        // fix. Only the copy that is sent changes. mRouteRequest and the saved form keep the
        // label.
        coordinate.setLatitude(gp.getLatitude());
        coordinate.setLongitude(gp.getLongitude());

        final Location.Builder locationBuilder = Location.newBuilder();
        locationBuilder.setCoordinate(coordinate.build());
        locationBuilder.setType(Location.Type.MY_POSITION);
        final Location myLocation = locationBuilder.build();

        final Builder routeRequestBuilder = RouteRequest.newBuilder(mRouteRequest);
        for (int idx = 0; idx < routeRequestBuilder.getLocationsCount(); idx++) {
            if (routeRequestBuilder.getLocations(idx).getAddress().getLabel().equals(getString(R.string.my_location))) {
                routeRequestBuilder.setLocations(idx, myLocation);
            }
        }

        prepareRouteCoverageRequest(routeRequestBuilder.build());
    }

    /**
     * Prepare route request resource callback and add it to ResourceManager
     * 
     * @param routeRequest
     * @param dialog
     */
    private void startRouteRequest(RouteRequest routeRequest, final Dialog dialog) {

        // Clone the route request to change only the datetime on this one
        Builder routeRequestBuilderWithTimestamp = RouteRequest.newBuilder(routeRequest);
        // Only the copy that is sent is changed. The public transport time is stored in
        // milliseconds and is sent in seconds: 90000 ms becomes 90.
        if (routeRequestBuilderWithTimestamp.hasPublicTransportOptions()) {
            PublicTransportOptions.Builder value = PublicTransportOptions.newBuilder(routeRequestBuilderWithTimestamp.getPublicTransportOptions());

            // Set the datetime in seconds
            Date timeStamp = new Date((routeRequestBuilderWithTimestamp.getPublicTransportOptions().getDateTime()));
            value.setDateTime(timeStamp.getTime() / 1000);
            routeRequestBuilderWithTimestamp.setPublicTransportOptions(value);
        }

        RouteRequest routeRequestWithTimestamp = routeRequestBuilderWithTimestamp.build();

        // The serialized copy is sent with the route URL from PlatformConfig. The request object
        // and callback are kept in fields so the dialog can cancel them.
        mRouteResponseRequest = new ResourceRequest(ResourceType.ROUTE_RESPONSE, PlatformConfig.getInstance(this).getUrlRoute(), ProtoUtils.toByteArrayOutputStream(routeRequestWithTimestamp));
        mRouteResponse = new OnResource<RouteResponse>() {
            @Override
            public void onNewResource(final String key, final ResourceRequest resourceRequest, final RouteResponse routeResponse) {
                final RouteResponseComposition routeResponseComposition;
                // For public transport with at least one route, coverage details come from the
                // summary of the first route. Any other vehicle, or an empty route list, gives a
                // plain composition.
                if (routeRequest.getVehicle() == Vehicle.PublicTransport && routeResponse.getRoutesCount() > 0) {
                    final RouteSummary summary = routeResponse.getRoutes(0).getSummary();
                    PublicTransportsRouteInfo publicTransportsRouteInfo = new PublicTransportsRouteInfo(summary.getIsCovered(), summary.getLoadingMessage(), summary.getLogoURL());
                    routeResponseComposition = new RouteResponseComposition(routeResponse, publicTransportsRouteInfo);
                } else {
                    routeResponseComposition = new RouteResponseComposition(routeResponse);
                }
                handleRouteResponse(routeResponseComposition);
                DialogFix.dismiss(dialog);
            }

            @Override
            public void onResourceError(String key, ResourceRequest resourceRequest, Exception e) {
                AppError.show(RouteActivity.this, R.string.error_routeresponse_error);
                DialogFix.dismiss(dialog);
            }
        };
        final ResourceManager resMng = ResourceManagerHelper.getResourceManager(this);
        resMng.getByCallback(getApplicationContext(), mRouteResponseRequest, mRouteResponse);
    }

    /**
     * @param routeResponseComposition
     */
    private void handleRouteResponse(RouteResponseComposition routeResponseComposition) {
        // Continues only when RouteErrorManager.checkRouteResponse returns false. It then tags the
        // response, saves it under the local route_response key and opens the map on the route
        // layer, finishing this form.
        RouteResponse routeResponse = routeResponseComposition.getRouteResponse();

        // check routeResponse for error
        if (!RouteErrorManager.checkRouteResponse(this, routeResponse)) {

            Tag tag = new Tag(this);

            tag.tagPage(this.getApplicationContext(), Tag.PageName.ReponseItineraire, Tag.Level2.two, routeResponse.getDeparture(), null, null, routeResponse);

            // Tag for Reponse Itineraire mode pas a pas
            Tag.setSendPage_ReponseItinerairePasAPas(this, true);

            // Save route response in resource manager
            ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);
            String url = ResourceManagerHelper.LocalResource.route_response.toString();
            ResourceRequest resourceRequest = new ResourceRequest(ResourceType.ROUTE_RESPONSE, url);
            resourceManager.set(this, resourceRequest, ProtoUtils.toByteArrayOutputStream(routeResponse));
            // Prepare MapActivity start intent
            final Intent intentHome = MapActivity.getHomeIntent(this, RouteLayer.class);
            // The traffic layer is forced only when the response is for a car and its car options
            // have infoTraffic set.
            MapActivity.addHomeIntentForceTrafficLayer(intentHome, true, routeResponse.hasVehicle() && routeResponse.getVehicle() == Vehicle.Car && routeResponse.hasCarOptions() && routeResponse.getCarOptions().getInfoTraffic());
            if (routeResponseComposition.isPublicTransportsRoute()) {
                PublicTransportsRouteInfo publicTransportsRouteInfo = routeResponseComposition.getPublicTransportsRouteInfo();
                MapActivity.addHomeIntentPublicTransportsCoverage(intentHome, publicTransportsRouteInfo);
            }

            // Tells MapActivity that this route came from an external route intent, using the same
            // action and user id check as at start.
            if (isStartedFromExternalRouteIntent()) {
                MapActivity.addHomeIntentFromExternalRouteIntent(intentHome, true);
            }

            // Start route display activity
            startActivity(intentHome);
            finish();
        }
    }



    private String getNextRouteToLocation() {
        // Returns null while the flag is false. Otherwise it returns the saved URL, or an empty
        // string if none was saved, and clears the flag so the URL is used once.
        String locationUrl = null;
        SharedPreferences settings = getSharedPreferences(SharedPrefFile.route_from_location.toString(), MODE_PRIVATE);
        boolean startFromLocation = settings.getBoolean(SharedPrefKey.is_next_route_from_location_url.toString(), false);
        if (startFromLocation) {
            locationUrl = settings.getString(SharedPrefKey.next_route_from_location_url.toString(), "");
            disableNextRouteToLocation();
        }
        return locationUrl;
    }

    private void disableNextRouteToLocation() {
        // Removes the location_url extra and sets the preference flag to false. The saved URL
        // stays, but getNextRouteToLocation ignores it while the flag is false.
        getIntent().removeExtra(IntentKey.location_url.toString());
        SharedPreferences settings = getSharedPreferences(SharedPrefFile.route_from_location.toString(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SharedPrefKey.is_next_route_from_location_url.toString(), false);
        editor.commit();
    }

    private Calendar getPublicTransportDateTime() {
        Date date;
        // mRouteRequest starts non-null, so the stored time is normally used. The calendar uses
        // the default time zone, the same as the date and time buttons.
        if (mRouteRequest != null) {
            date = new Date(mRouteRequest.getPublicTransportOptions().getDateTime());
        } else {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar;
    }

    private Dialog createDateDialog() {
        Calendar calendar = getPublicTransportDateTime();

        // Calendar.MONTH is zero-based, like the month parameter of DatePickerDialog, so it is
        // passed through unchanged.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Starts from the stored time, so only the date changes. For example, 14:30 on one
                // day becomes 14:30 on the picked day, with seconds and milliseconds kept.
                Date date = new Date(mRouteRequest.getPublicTransportOptions().getDateTime());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                setRequestPublicTransportDateTime(calendar.getTime());

            }
        }, year, month, day);
    }

    private Dialog createTimeDialog() {
        Calendar calendar = getPublicTransportDateTime();

        // HOUR_OF_DAY gives a 0 to 23 hour. The picker shows 12 or 24 hour format according to the
        // system setting.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // Keeps the stored date and replaces only the hour and minute. Seconds and
                // milliseconds stay as they were.
                Date date = new Date(mRouteRequest.getPublicTransportOptions().getDateTime());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);

                setRequestPublicTransportDateTime(calendar.getTime());
            }
        }, hour, minute, DateFormat.is24HourFormat(this));
    }
}
