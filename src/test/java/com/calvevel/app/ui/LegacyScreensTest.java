/*
 * Runs the older activities end to end under Robolectric. Each test runs against a LocalServer
 * that ResourceManagerTest starts for the local platform in setUp and that tearDown stops. Screens
 * are chained by hand: a test takes the intent an activity started from its shadow, builds the
 * next activity from it, and returns a result with receiveResult. Server answers arrive
 * asynchronously, so every check that needs one goes through waitFor, which idles the main looper
 * and polls a condition for about ten seconds. Private state, such as mIsMapReady or the marker
 * layer's map, is read with ReflectionHelpers.
 */
package com.calvevel.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calvevel.PlatformConfig;
import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.map.layer.MarkerLayer;
import com.calvevel.app.pages.card.PoiCardActionsTest;
import com.calvevel.app.pages.home.HomeSearchTest;
import com.calvevel.app.sharedpreferences.CSharedPreferences;
import com.calvevel.app.ui.debug.DebugActivity;
import com.calvevel.app.ui.localmenu.MapGeoBounds;
import com.calvevel.app.ui.search.OnSearchHistoryListener;
import com.calvevel.app.ui.search.SearchHistoryManager;
import com.calvevel.geo.GeoPoint;
import com.calvevel.map.MapView;
import com.calvevel.map.Marker;
import com.calvevel.panoramic.PanoramicSurfaceView;
import com.calvevel.resource.ResourceManagerTest;
import com.calvevel.resource.proto.CoordinateProtos.Coordinate;
import com.calvevel.resource.proto.LocationProtos.Location;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The legacy screens, each started by its explicit intent, against the local server of the "local" platform. */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {

    /**
     * The application context, used to build intents, read preferences and open assets.
     */
    private Context context;
    /**
     * Started in setUp and stopped in tearDown, so each test gets a fresh server.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = ResourceManagerTest.startOnLocalPlatform(context, PlatformConfig::getUrlRoute);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashLoadsTheConfigurationThenOpensTheMap() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash sets this preferences flag once its call is done; waiting for it means the
        // timers below are advanced only after that step.
        waitFor(() -> context.getSharedPreferences(CSharedPreferences.SharedPrefFile.MEDIAMETRIE.toString(), Context.MODE_PRIVATE)
                .getBoolean(CSharedPreferences.SharedPrefKey.MEDIAMETRIE_CALL_IS_DONE.toString(), false));
        // past the longest timer, that of an interstitial
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // getNextStartedActivity consumes the intent the splash started; it must name MapActivity,
        // and the splash must be finishing.
        final Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftByBackOpensNoMapLater() {
        final ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        final SplashActivity splash = controller.get();
        // the user presses back before the splash's timer fires, and the screen goes as Android takes it down
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
        // Takes the activity through pause, stop and destroy before time passes, so any timer
        // still pending fires on a destroyed splash.
        controller.pause().stop().destroy();
        // Nine simulated seconds, as in the previous test; no activity may start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void transportsChosenInPlaceOfTrafficStayForTheNextMap() throws Exception {
        final MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Opens the map options dialog from the options menu; the latest dialog is that one.
        shadowOf(map).clickMenuItem(R.id.menu_map_option);
        final Dialog options = ShadowDialog.getLatestDialog();
        final CheckBox traffic = options.findViewById(R.id.check_traffic_layer);
        final CheckBox transports = options.findViewById(R.id.check_transports_layer);
        PoiCardActionsTest.touch(traffic);
        assertTrue(traffic.isChecked());
        // transports take traffic's place
        PoiCardActionsTest.touch(transports);
        // Checking transports unchecks traffic: the two boxes exclude each other.
        assertTrue(transports.isChecked() && !traffic.isChecked());
        // the map of the next start shows no traffic
        final MapActivity next = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Polls the private flag until the new map has finished setting up, then reads the view
        // mode it starts with.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(next, "mIsMapReady"));
        assertFalse(((MapView) next.findViewById(R.id.mapView)).getController().getMapViewMode().isTraffic());
    }

    @Test
    public void mapShowsTheTilesOfTheServer() {
        final MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        final MapView mapView = activity.findViewById(R.id.mapView);
        // An explicit 480 by 800 measure and layout give the map a size to draw into.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 480, 800);
        // An off-screen bitmap of the same size to draw the map on.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // the local server names each tile in its copyright, which the map shows
        waitFor(() -> {
            // Drawing on each round lets the map load and place tiles; the condition holds once
            // mCopyrightString mentions a tile.
            mapView.draw(canvas);
            final String copyrights = ReflectionHelpers.getField(mapView, "mCopyrightString");
            return copyrights != null && copyrights.contains("tile ");
        });
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheTerms() throws Exception {
        final AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.about_menu_list);
        final TextView version = list.findViewById(R.id.text_version);
        // Compared exactly, including the suffix of the platform the test runs on.
        assertEquals("Version 6.2209.4.22040411 - LOCAL", version.getText().toString());
        assertTrue(HomeSearchTest.texts(list).contains("Droits d'auteur"));
        // Item 1 is expected to be the terms row; its click starts WebViewActivity.
        shadowOf(list).performItemClick(1);
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // Searches the extras' text for the URL, so the key it is stored under does not matter.
        assertTrue(next.getExtras().toString().contains("file:///android_asset/fr/cgu.html"));
        // Opens the asset itself to check it exists and has its heading; try-with-resources closes
        // the stream.
        try (InputStream page = context.getAssets().open("fr/cgu.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Conditions d'utilisation</h1>"));
        }
    }

    @Test
    public void locationShowsThePlaceAndReturnsIt() {
        // the server finds a place again from its uid
        final Location place = Location.newBuilder().setUid("43.600000;1.440000;Boulangerie du port").setLabel("Boulangerie du port")
                .setType(Location.Type.POI).setCoordinate(Coordinate.newBuilder().setLatitude(43.6).setLongitude(1.44)).build();
        final Intent intent = new Intent(context, LocationActivity.class);
        LocationActivity.setIntentExtra(intent, place, null, null);
        final LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        assertEquals("Boulangerie du port", activity.getTitle().toString());
        // the full place comes from the server, which names its street from the coordinate
        waitFor(() -> {
            final TextView way = activity.findViewById(R.id.location_way);
            // The row shows once the server's place has arrived; its text carries the latitude at
            // four decimals, 43.6 as 43.6000.
            return way != null && way.getVisibility() == View.VISIBLE && way.getText().toString().contains("43.6000");
        });
        // a route from the place
        activity.findViewById(R.id.button_go_to_route).performClick();
        // The route button starts RouteActivity; the screen is then finished by hand to read what
        // it returns.
        assertEquals(RouteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Finishing returns RESULT_OK and the same place, compared by its uid.
        assertEquals(place.getUid(), ((Location) shadowOf(activity).getResultIntent().getSerializableExtra(LocationActivity.IntentKey.LOCATION.name())).getUid());
    }

    @Test
    public void searchFromTheMapListsThePlacesFoundAndTheOneChosenIsMarked() {
        final MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // An empty string opens the search screen with no query; its intent is taken from the
        // map's shadow.
        map.onClickOnSearch("");
        final Intent searchIntent = shadowOf(map).getNextStartedActivity();
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        final EditText input = activity.findViewById(R.id.address_input_auto_complete_text);
        // an empty search is no search
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Submitting the empty field neither finishes the screen nor shows the no-result message.
        assertTrue(!activity.isFinishing() && activity.findViewById(R.id.no_result_message).getVisibility() == View.GONE);

        input.setText("Château de Versailles");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // an address and three places named from the query: more than one, so they are listed to choose from
        waitFor(() -> labels(activity.getListAdapter()).contains("Château de Versailles 3"));
        // the address keeps the town that ends its name
        assertTrue(labels(activity.getListAdapter()).toString(), labels(activity.getListAdapter()).contains("Château de Versailles"));
        // Several results keep the screen open until one is chosen.
        assertTrue(!activity.isFinishing());

        // Clicking the address row picks it: the search finishes, and its result intent goes back
        // to the map as RESULT_OK.
        shadowOf(activity.getListView()).performItemClick(labels(activity.getListAdapter()).indexOf("Château de Versailles"));
        assertTrue(activity.isFinishing());
        shadowOf(map).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // The layer and its mLocationToMarker map are private; their keys are scanned for the
        // chosen address.
        final MarkerLayer markers = ReflectionHelpers.getField(map, "mMarkerLayer");
        // the address chosen is marked on the map, and the map's header names it once
        waitFor(() -> ((Map<?, ?>) ReflectionHelpers.getField(markers, "mLocationToMarker")).keySet().stream()
                .anyMatch(location -> ((Location) location).getAddress().getLabel().equals("Château de Versailles")));
        // The header text must equal the label exactly, so a name shown twice fails.
        assertEquals("Château de Versailles", ((TextView) map.findViewById(R.id.text_main)).getText().toString());
    }

    @Test
    public void searchingDebugOpensTheDebugMenu() {
        // A plain Activity serves as the caller for getSearchIntent.
        final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                SearchActivity.getSearchIntent(caller, SearchActivity.SearchRequest.any, "#debug")).setup().get();
        ((EditText) activity.findViewById(R.id.address_input_auto_complete_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Submitting "#debug" starts DebugActivity.
        assertEquals(DebugActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void panoramaShowsTheTilesOfThePlaceAndOffersItsReport() throws Exception {
        final Location place = Location.newBuilder().setUid("p").setLabel("Quai").setType(Location.Type.LOCATION).setPanoId(123456789L)
                .setCoordinate(Coordinate.newBuilder().setLatitude(43.6).setLongitude(1.44)).build();
        final Intent intent = new Intent(context, PanoramicActivity.class);
        PanoramicActivity.setIntentExtra(intent, place, PanoramicActivity.PanoramicType.CALVEVEL_OUTDOOR, 0);
        final PanoramicActivity activity = Robolectric.buildActivity(PanoramicActivity.class, intent).setup().get();
        // Its private mTiles map is polled until it holds at least six tiles.
        final PanoramicSurfaceView view = activity.findViewById(R.id.panoramic_view);
        // the server's cube tiles of each face arrive
        waitFor(() -> ((Map<?, ?>) ReflectionHelpers.getField(view, "mTiles")).size() >= 6);
        // its "report an image" opens the report page of the app's assets
        activity.findViewById(R.id.panoramic_user_reporting_button).performClick();
        // Opening the asset named by the started activity's url extra throws, failing the test, if
        // the page is absent; close releases the stream.
        context.getAssets().open(shadowOf(activity).getNextStartedActivity().getStringExtra("url").replace("file:///android_asset/", "")).close();
    }

    /** Submits the route form for a car route, and returns the intent that opens its map once it is computed. */
    private Intent computedRouteMapIntent() {
        // The action and extras fill the route form for a car route from 48.0, 2.0 to 48.1, 2.0,
        // with submit set.
        final Intent intent = new Intent("com.calvevel.app.action.route").setClass(context, RouteActivity.class)
                .putExtra("xto", "test").putExtra("transport", "car").putExtra("submit", true)
                .putExtra("start_lat", 48.0f).putExtra("start_lng", 2.0f).putExtra("dest_lat", 48.1f).putExtra("dest_lng", 2.0f);
        final RouteActivity route = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
        // take it below.
        waitFor(() -> shadowOf(route).peekNextStartedActivity() != null);
        return shadowOf(route).getNextStartedActivity();
    }

    @Test
    public void routeIsComputedThenItsRoadbookListsItsSteps() {
        // the map shows the route, whose road book its menu opens
        final MapActivity map = Robolectric.buildActivity(MapActivity.class, computedRouteMapIntent()).setup().get();
        // above the map, the route's summary beside its road-book button
        waitFor(() -> map.findViewById(R.id.roadbook_summary_duration) != null && map.findViewById(R.id.roadbook_summary_duration).getWidth() > 0);
        // with the car's fuel: its cost and its litres
        final String fuel = ((TextView) map.findViewById(R.id.roadbook_summary_fuel_cost)).getText().toString();
        // Matches a cost such as "12,34 € (5L)": a comma decimal with two digits, then a whole
        // number of litres of at least 1.
        assertTrue(fuel, fuel.matches("\\d+,\\d\\d € \\([1-9]\\d*L\\)"));
        shadowOf(map).clickMenuItem(R.id.menu_roadbook);
        final Intent roadbookIntent = shadowOf(map).getNextStartedActivity();
        // The road-book menu item must start RoadbookActivity.
        assertEquals(RoadbookActivity.class.getName(), roadbookIntent.getComponent().getClassName());

        final RoadbookActivity roadbook = Robolectric.buildActivity(RoadbookActivity.class, roadbookIntent).setup().get();
        final ListView steps = roadbook.findViewById(R.id.roadbook_list);
        // the header, then the server's two actions: from the departure to the arrival, whose address it found
        waitFor(() -> steps.getAdapter() != null && steps.getAdapter().getCount() > 1);
        // Three rows: the header and the two steps, so the arrival is at index 2.
        assertEquals(3, steps.getAdapter().getCount());
        // getView builds the row for index 2 directly, without laying out the list.
        final TextView arrival = steps.getAdapter().getView(2, null, steps).findViewById(R.id.text_label);
        // The arrival's label ends with the street the server names from the coordinate, 48.1 and
        // 2.0 at four decimals.
        assertTrue(arrival.getText().toString(), arrival.getText().toString().endsWith("Rue 48.1000 2.0000"));
    }

    @Test
    public void theMapOfARouteMarksItsDeparture() {
        final MapView mapView = Robolectric.buildActivity(MapActivity.class, computedRouteMapIntent()).setup().get().findViewById(R.id.mapView);
        // the route's markers come together: its arrival's, and its departure's
        waitFor(() -> markedAt(mapView, 48.1));
        // Once the arrival's marker at 48.1 is there, the departure's at 48.0 is expected too.
        assertTrue(markedAt(mapView, 48.0));
    }

    private static boolean markedAt(MapView mapView, double latitude) {
        // Matches any Marker overlay within 0.0001 degrees of the latitude; the route's
        // coordinates were passed as floats, and 48.1f read as a double is about 48.0999985, well
        // inside that margin.
        return mapView.getOverlays().stream().anyMatch(o -> o instanceof Marker && Math.abs(((Marker) o).getGeoPoint().getLatitude() - latitude) < 1e-4);
    }

    @Test
    public void placesNearAPlaceCleanedFromTheirListStayOffTheMap() {
        final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Keeps the controller so the test can drive the map's lifecycle around the list screen.
        final ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class,
                MapActivity.getIntentPoiFromLocationProximityServices(caller)).setup();
        final MapActivity map = controller.get();
        waitFor(() -> ReflectionHelpers.<Boolean>getField(map, "mIsMapReady"));
        final MarkerLayer markers = ReflectionHelpers.getField(map, "mMarkerLayer");
        // The layer holds the nearby places once the map is ready.
        assertTrue(markers.isLoaded());
        // their list, opened from the menu, is cleaned, and the map comes back
        shadowOf(map).clickMenuItem(R.id.menu_poi_list);
        final Intent listIntent = shadowOf(map).getNextStartedActivity();
        // Pauses and stops as if the list screen covered the map; the result comes before restart
        // and resume, the order in which Android delivers a result.
        controller.pause().stop();
        shadowOf(map).receiveResult(listIntent, Activity.RESULT_OK, new Intent().putExtra(POIListActivity.IntentKey.ON_CLEAN.getName(), true));
        controller.restart().resume();
        // The result with ON_CLEAN set leaves the layer unloaded.
        assertFalse(markers.isLoaded());
    }

    @Test
    public void routeBetweenTwoSearchedTownsIsComputed() {
        // A bare intent opens an empty route form.
        final RouteActivity route = Robolectric.buildActivity(RouteActivity.class, new Intent(context, RouteActivity.class)).setup().get();
        final ListView stops = route.findViewById(R.id.route_list);
        // the form's departure and arrival fields, above its footer
        waitFor(() -> stops.getAdapter().getCount() - stops.getFooterViewsCount() >= 2);
        // Position 0 is the departure; the arrival is the last row before the footers: count minus
        // footers minus one.
        searchStop(route, stops, 0, "Nantes");
        searchStop(route, stops, stops.getAdapter().getCount() - stops.getFooterViewsCount() - 1, "Rennes");
        // Starting the route with both towns filled must open the map.
        route.findViewById(R.id.start_route).performClick();
        // two towns at two places: the route is found and the map shows it
        waitFor(() -> shadowOf(route).peekNextStartedActivity() != null);
        assertEquals(MapActivity.class.getName(), shadowOf(route).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStopRemovedByALongPressLeavesTheDepartureAndTheArrival() throws Exception {
        final RouteActivity route = Robolectric.buildActivity(RouteActivity.class, new Intent(context, RouteActivity.class)).setup().get();
        final ListView stops = route.findViewById(R.id.route_list);
        // Counts the rows actually laid out, since the rows are reached below with getChildAt.
        waitFor(() -> stops.getChildCount() - stops.getFooterViewsCount() >= 2);
        // a stop, searched from the arrival's add button
        PoiCardActionsTest.touch(stops.getChildAt(1).findViewById(R.id.button_right));
        // The add button starts a search for the new stop.
        final Intent searchIntent = shadowOf(route).getNextStartedActivity();
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        final EditText input = search.findViewById(R.id.address_input_auto_complete_text);
        input.setText("Lyon");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> labels(search.getListAdapter()).contains("Lyon"));
        shadowOf(search.getListView()).performItemClick(labels(search.getListAdapter()).indexOf("Lyon"));
        // The chosen place comes back to the form as a third row.
        shadowOf(route).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitFor(() -> stops.getChildCount() - stops.getFooterViewsCount() == 3);
        // a long press on its row, beside its field, then yes
        final View row = stops.getChildAt(1);
        // Window position of the row, to aim the touch 4 pixels in from its top-right corner.
        final int[] at = new int[2];
        row.getLocationInWindow(at);
        // Down and up share one down time; the simulated second between them is the hold that
        // makes the press a long one.
        final long down = SystemClock.uptimeMillis();
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + row.getWidth() - 4, at[1] + 4, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + row.getWidth() - 4, at[1] + 4, 0));
        // The positive button of the confirmation dialog removes the stop.
        PoiCardActionsTest.touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> stops.getChildCount() - stops.getFooterViewsCount() == 2);
        // The first row still shows the departure: "Ma position".
        assertEquals("Ma position", ((TextView) stops.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }

    /** Taps the stop's field of the route form, searches the text there and comes back with its address. */
    private static void searchStop(RouteActivity route, ListView stops, int position, String text) {
        // getView builds the row at that position, and a click on its text field starts the search
        // screen.
        stops.getAdapter().getView(position, null, stops).findViewById(R.id.text).performClick();
        final Intent searchIntent = shadowOf(route).getNextStartedActivity();
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        final EditText input = search.findViewById(R.id.address_input_auto_complete_text);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A single match may close the search by itself; otherwise the list shows the text, and
        // its row is clicked.
        waitFor(() -> search.isFinishing() || labels(search.getListAdapter()).contains(text));
        if (!search.isFinishing()) {
            shadowOf(search.getListView()).performItemClick(labels(search.getListAdapter()).indexOf(text));
        }
        // Either way, the search's result intent goes back to the form.
        shadowOf(route).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // the form shows the address found
        waitFor(() -> text.contentEquals(((TextView) stops.getAdapter().getView(position, null, stops).findViewById(R.id.text)).getText()));
    }

    @Test
    public void aSearchMadeBeforeTheSearchPageHasItsHistoryKeepsTheEarlierSearches() {
        // the first search page saves its search
        final SearchHistoryManager first = new SearchHistoryManager();
        // Each manager gets its own listener; the first one's answer is not read.
        first.setOnSearchHistoryListener(context, ResourceManagerHelper.getResourceManager(context), new History());
        first.save("Nantes");
        // the next page's search comes before its stored history has arrived
        final SearchHistoryManager second = new SearchHistoryManager();
        final History secondHistory = new History();
        second.setOnSearchHistoryListener(context, ResourceManagerHelper.getResourceManager(context), secondHistory);
        // Saves before this manager's history has arrived; waiting on secondHistory lets that load
        // finish before the next manager reads the store.
        second.save("Rennes");
        waitFor(() -> secondHistory.searches != null);
        // the page after lists both, the newest first
        final History thirdHistory = new History();
        new SearchHistoryManager().setOnSearchHistoryListener(context, ResourceManagerHelper.getResourceManager(context), thirdHistory);
        waitFor(() -> thirdHistory.searches != null);
        // A third manager reads the stored history: the newest search first, the earlier one kept.
        assertEquals(Arrays.asList("Rennes", "Nantes"), thirdHistory.searches);
    }

    /** The searches a page's history gives it. */
    private static final class History implements OnSearchHistoryListener {
        /**
         * Null until onSearches is called; the waits poll for non-null.
         */
        List<String> searches;

        @Override
        public void onSearches(List<String> searches) {
            // Copies the list so later changes by the sender do not alter what the test compares.
            this.searches = new ArrayList<>(searches);
        }

        /**
         * Errors and cleaning are ignored; a failure shows as searches staying null until waitFor
         * gives up.
         */
        @Override
        public void onSearchError(Exception e) {
        }

        @Override
        public void onCleanHistory() {
        }
    }

    @Test
    public void localMenuOpensACategoryWhosePlacesAreListed() {
        final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final MapGeoBounds bounds = new MapGeoBounds(new GeoPoint(4.9, 45.8), new GeoPoint(4.8, 45.7), 12);
        final LocalMenuActivity menu = Robolectric.buildActivity(LocalMenuActivity.class, LocalMenuActivity.getIntent(caller, bounds)).setup().get();
        final ListView categories = menu.findViewById(R.id.local_menu_list);
        // Waits for the categories from the server before clicking the first.
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        shadowOf(categories).performItemClick(0);
        final Intent subIntent = shadowOf(menu).getNextStartedActivity();
        // The first category opens its sub-category screen.
        assertEquals(LocalMenuSubActivity.class.getName(), subIntent.getComponent().getClassName());

        final LocalMenuSubActivity sub = Robolectric.buildActivity(LocalMenuSubActivity.class, subIntent).setup().get();
        final ListView rubrics = sub.findViewById(R.id.local_menu_list);
        waitFor(() -> rubrics.getAdapter() != null && rubrics.getAdapter().getCount() > 0);
        // the sub-category searches its places in the bounds, named after it
        final CharSequence category = ((TextView) rubrics.getAdapter().getView(0, null, rubrics).findViewById(R.id.text)).getText();
        shadowOf(rubrics).performItemClick(0);
        // Choosing a sub-category finishes the screen with RESULT_OK.
        waitFor(sub::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sub).getResultCode());

        final POIListActivity list = Robolectric.buildActivity(POIListActivity.class, POIListActivity.getIntent(caller, true, null)).setup().get();
        final ListView places = list.findViewById(R.id.poi_list);
        // Three places, each named after the sub-category with a number; the one at index 1 is
        // "<category> 2".
        waitFor(() -> places.getAdapter().getCount() == 3);
        assertEquals(category + " 2", ((Location) places.getAdapter().getItem(1)).getLabel());
        // Clicking the second place starts the place page with the list and the chosen index.
        shadowOf(places).performItemClick(1);
        // the place page pages through the places listed, from the one chosen
        final LocationActivity place = Robolectric.buildActivity(LocationActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> ((ViewPager) place.findViewById(R.id.location_viewpager)).getAdapter() != null);
        final ViewPager pages = place.findViewById(R.id.location_viewpager);
        assertEquals(3, pages.getAdapter().getCount());
        // The place page opens on index 1, the place chosen of the three.
        assertEquals(1, pages.getCurrentItem());
        assertEquals(((Location) places.getAdapter().getItem(1)).getLabel(), place.getTitle().toString());
    }

    /** The labels of the locations a list shows: each one's own, else its address's. */
    private static List<String> labels(ListAdapter adapter) {
        final List<String> labels = new ArrayList<>();
        // A null adapter gives an empty list rather than an exception, so waitFor can keep polling
        // before the list is set.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Items that are not Location are skipped.
            if (adapter.getItem(i) instanceof Location) {
                final Location location = (Location) adapter.getItem(i);
                // A location without its own label falls back to its address's label.
                labels.add(location.hasLabel() ? location.getLabel() : location.getAddress().getLabel());
            }
        }
        return labels;
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // 1000 rounds of idling plus about 10 ms of sleep: roughly ten seconds before failing.
        for (int i = 0; i < 1000; i++) {
            // Idles before each check, including the first, so work already posted runs before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test with the interruption as its cause.
                throw new AssertionError(e);
            }
        }
        // Reached only after every round failed the condition.
        throw new AssertionError("condition not met");
    }
}
