/*
 * Tests the Mapbox-based map fragment and its controller under Robolectric, with a local server
 * serving the style. startMap adds a fragment and takes its controller from the async callback. It
 * then waits until the style is loaded and its timestamp is stored. waitFor polls a condition
 * while advancing the main looper in 10 ms steps, for up to 10 seconds. The tests add markers and
 * GeoJSON, feed simulated GPS fixes, switch style, bring the map back from the back stack after
 * saved state, check which markers show on selection, and check that removing the map frees the
 * location listeners.
 */
package com.calvevel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvevel.common.model.LatLng;
import com.calvevel.location.CalvevelLocationServices;
import com.calvevel.location.LocationUtil;
import com.calvevel.utils.PreferencesHelper;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class CalvevelMapFragmentTest {

    @Rule
    public final LocalServerRule localServer = new LocalServerRule();
    /**
     * Set from the async callback in startMap; each test runs after that wait.
     */
    private MapControllerImpl controller;

    @Before
    public void startMap() throws Exception {
        // As the app's activity does before it shows the map.
        CalvevelLocationServices.initExternalLocationServices();
        // A started activity, so the fragment can be committed at once.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        CalvevelMapFragment fragment = CalvevelMapFragment.newBuilder().build();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The callback may come later through the main looper, so the field is polled below.
        fragment.getMapControllerAsync(ready -> controller = (MapControllerImpl) ready);
        waitFor(() -> controller != null);
        // The first style version check finds none stored, and loads the style again.
        waitFor(() -> PreferencesHelper.getInstance(activity).getTimestampMapStyle() != null
                && controller.getMapboxMap().getStyle() != null);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10 s deadline. Each pass advances Robolectric's main looper clock by 10 ms and sleeps
        // 10 ms of real time, so both posted work and background threads move on.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            // Fails the test once the deadline has passed and the condition is still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The features of the map's GeoJSON sources, as the renderer holds them. */
    private List<Feature> featuresOnMap() {
        List<Feature> features = new ArrayList<>();
        Style style = controller.getMapboxMap().getStyle();
        // With no style loaded yet, the loop runs over an empty list.
        for (Source source : style == null ? new ArrayList<Source>() : style.getSources()) {
            if (source instanceof GeoJsonSource) {
                // With no filter, the query takes every feature of the source.
                features.addAll(((GeoJsonSource) source).querySourceFeatures(null));
            }
        }
        return features;
    }

    @Test
    public void keepsTheMarkersAndGeoJsonThatPagesAdd() throws Exception {
        // LatLng takes latitude first and Point.fromLngLat longitude first, so 48.85, 2.35 here is
        // looked for as Point(2.35, 48.85).
        CalvevelMarker marker = controller.addMarker(new LatLng(48.85, 2.35), "tag");
        assertSame(marker, controller.findMarkerByTag("tag"));
        // The wait below looks for the marker in the rendered sources after this refresh.
        controller.refreshMarkerSymbolLayer();
        waitFor(() -> featuresOnMap().stream().anyMatch(f -> f.geometry().equals(Point.fromLngLat(2.35, 48.85))));

        GeoJsonHolder[] added = new GeoJsonHolder[1];
        // A collection of one Point and one LineString; stylePoint gives points a marker icon.
        controller.addGeoJson(GeoJsonHolder.newBuilder("{\"type\":\"FeatureCollection\",\"features\":["
                        + "{\"type\":\"Feature\",\"properties\":{},\"geometry\":{\"type\":\"Point\",\"coordinates\":[2.3,48.8]}},"
                        + "{\"type\":\"Feature\",\"properties\":{},\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[2.3,48.8],[2.4,48.9]]}}]}")
                        .stylePoint(R.drawable.calvevel__default_marker),
                new MapController.GeoJsonAddedListener() {
                    @Override
                    public void geoJsonAddedSuccess(GeoJsonHolder holder) {
                        added[0] = holder;
                    }

                    @Override
                    public void geoJsonAddedError(Throwable cause) {
                        throw new AssertionError(cause);
                    }
                });
        waitFor(() -> added[0] != null);
        // The holder is the first one kept. Its Point becomes its single marker, and its
        // LineString becomes the map's first polyline, with two points.
        assertEquals(added[0], controller.getAllGeoJsonHolders().get(0));
        assertEquals(1, added[0].getMarkers().size());
        assertEquals(2, controller.getMapboxMap().getPolylines().get(0).getPoints().size());
    }

    @Test
    public void myLocationShowsAndTheTrackingMapFollowsUpdatesAtItsZoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted before my-location is enabled and location updates resume.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.setMyLocationEnabled(true);
        LocationUtil.resumeLocation(app);
        // Centred south of both fixes, at zoom 15; tracking is expected to move the camera onto
        // each fix and keep zoom 15.
        controller.center(new LatLng(48.84, 2.35), 15);
        controller.enableTracking();
        for (double latitude : new double[] {48.85, 48.86}) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(2.35);
            location.setAccuracy(5);
            // Wall-clock time here, while the elapsed time is stamped after the looper has
            // advanced a second, so each fix is newer than the one before.
            location.setTime(System.currentTimeMillis());
            // A second apart, as the device's providers are asked for at most one fix a second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            // First the controller must report the fix; then the camera target must come within
            // 1e-6 degrees of it.
            waitFor(() -> controller.getMyLocation() != null && controller.getMyLocation().getLatitude() == latitude);
            waitFor(() -> Math.abs(controller.getMapboxMap().getCameraPosition().target.getLatitude() - latitude) < 1e-6);
            assertEquals(15, controller.getZoom(), 1e-6);
        }
    }

    @Test
    public void switchesToTheNightStyle() throws Exception {
        boolean[] loaded = new boolean[1];
        // The callback fails the test on a loading error, and only sets the flag that the wait
        // below polls.
        controller.setStyle(MapStyle.GPS_NIGHT, new MapController.StyleLoadingCallback() {
            @Override
            public void onStyleLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onStyleLoadingError() {
                throw new AssertionError("night style not loaded");
            }
        });
        waitFor(() -> loaded[0]);
        Style style = controller.getMapboxMap().getStyle();
        // The loaded style's URI must name the night style file.
        assertTrue(style.getUri(), style.getUri().endsWith("/calvevel_map_dark_gps.json"));
    }

    @Test
    public void loadsItsStyleFromTheServerAndReportsReady() {
        Style style = controller.getMapboxMap().getStyle();
        // The default style comes from the server's vector map path. Its roads layer, with a
        // maximum zoom of 14, shows that the served style body was read.
        assertTrue(style.getUri(), style.getUri().endsWith("/map/1.0/vector/calvevel_map.json"));
        assertNotNull(style.getLayer("simple-tiles_roads"));
        assertEquals(14f, controller.getMapboxMap().getStyle().getLayer("simple-tiles_roads").getMaxZoom(), 0f);
    }

    /** Adds a map fragment to the activity, as a page does, and waits for its controller. */
    private static CalvevelMapFragment startMapIn(FragmentActivity activity) throws Exception {
        // Built and committed as in startMap, but in the activity given.
        CalvevelMapFragment fragment = CalvevelMapFragment.newBuilder().build();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        MapController[] ready = new MapController[1];
        // The controller only signals readiness; the fragment is what the caller gets back.
        fragment.getMapControllerAsync(c -> ready[0] = c);
        waitFor(() -> ready[0] != null);
        return fragment;
    }

    @Test
    public void theMapComesBackAfterTheAppSavedItsStateWithTheMapOnTheBackStack() throws Exception {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = screen.get();
        CalvevelMapFragment map = startMapIn(activity);
        // The map goes to the back stack, replaced by an empty fragment.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The user leaves the app, which saves its state, comes back and goes back to the map.
        screen.pause().stop().saveInstanceState(new Bundle()).start().resume();
        // Popping the back stack brings the map fragment back, and it must become ready again with
        // a controller.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> map.mapReady && map.getMapController() != null);
    }

    @Test
    public void aPlaceSelectedAsItIsAddedShowsAgainWhenAnotherIsSelected() throws Exception {
        CalvevelMarker first = controller.addMarker(new LatLng(48.85, 2.35), "first");
        // The first marker is selected while it is still the only one.
        controller.selectMarker(first);
        CalvevelMarker second = controller.addMarker(new LatLng(48.86, 2.36), "second");
        // Refreshed after the second marker is added; only then does the selection move to the
        // second.
        controller.refreshMarkerSymbolLayer();
        controller.selectMarker(second);
        // Drawn again by its own layer, whose filter shows only the features not flagged selected.
        List<Feature> shown = new ArrayList<>();
        for (Source source : controller.getMapboxMap().getStyle().getSources()) {
            if (source.getId().startsWith(CalvevelMarkerManager.SOURCE_PREFIX)) {
                for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(null)) {
                    if (!feature.getBooleanProperty(CalvevelMarkerManager.PROP_SELECTED)) {
                        shown.add(feature);
                    }
                }
            }
        }
        // Only the first marker's feature has lost the flag, so it is the one feature kept.
        assertEquals(1, shown.size());
        // Feature ids in these sources are the marker ids written as strings.
        assertEquals(String.valueOf(first.getId()), shown.get(0).id());
    }

    @Test
    public void closingTheMapLetsTheLocationProvidersGo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        CalvevelMapFragment map = startMapIn(activity);
        map.getMapController().setMyLocationEnabled(true);
        LocationUtil.resumeLocation(app);
        // Removed while my-location is still on; after the pause below, the location manager is
        // expected to hold no update listeners.
        activity.getSupportFragmentManager().beginTransaction().remove(map).commitNow();
        // As the app does when it goes to the background.
        LocationUtil.pauseLocation();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
