/*
 * Exercises the legacy ResourceManager path with protobuf requests against a local server that the
 * "local" platform points at: location search and reverse geocoding, routes, map tiles, menu and
 * categories, an HTTP error, and local storage of the search history. setUp stores the platform in
 * preferences before starting the server, so PlatformConfig hands out local URLs; tearDown stops
 * the server after each test. Requests go through protoRequest and load, and await turns the
 * OnResource callbacks into a Result by pumping the main looper until one of them fires. get adds
 * the rule that a request must succeed with a value.
 */
package com.calvevel.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.calvevel.PlatformConfig;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.common.RequestHelper;
import com.calvevel.app.menu.MenuAndCategoriesHelper;
import com.calvevel.preference.PreferencesHelper;
import com.calvevel.preference.StringPrefs;
import com.calvevel.resource.proto.BoundingBoxProtos.BoundingBox;
import com.calvevel.resource.proto.CoordinateProtos.Coordinate;
import com.calvevel.resource.proto.LocationByQueryRequestProtos.LocationByQueryRequest;
import com.calvevel.resource.proto.LocationProtos.Location;
import com.calvevel.resource.proto.LocationResponseProtos.LocationResponse;
import com.calvevel.resource.proto.MenuAndCategoriesResponseProtos.MenuAndCategoriesResponse;
import com.calvevel.resource.proto.RouteRequestProtos.RouteRequest;
import com.calvevel.resource.proto.RouteResponseProtos.RouteResponse;
import com.calvevel.resource.proto.TileRequestProtos.TileRequest;
import com.calvevel.resource.proto.VehicleProtos.Vehicle;
import com.calvevel.resource.proto_local.SearchHistoricProtos.SearchHistoric;
import com.calvevel.resource.type.TileWithBitmap;
import com.google.protobuf.AbstractMessage;

import localserver.LocalServer;

import java.net.BindException;
import java.net.URL;
import java.util.function.Function;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The legacy screens' server calls, through ResourceManager, against the local server of the "local" platform. */
@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

    private Context context;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The server listens on the port of the route URL; the other local URLs used below are
        // expected to reach the same server.
        server = startOnLocalPlatform(context, PlatformConfig::getUrlRoute);
    }

    /**
     * Stores the "local" platform as the legacy screens' PLATFORM setting, then starts the local server on the
     * port of the URL that {@code url} reads from that platform.
     */
    public static LocalServer startOnLocalPlatform(Context context, Function<PlatformConfig, String> url)
            throws Exception {
        // Stored before PlatformConfig.getInstance is read, so the URL comes from the local
        // platform.
        PreferencesHelper.getInstance(context).set(StringPrefs.PLATFORM, PlatformConfig.Platform.LOCAL.name());
        final int port = new URL(url.apply(PlatformConfig.getInstance(context))).getPort();
        LocalServer server = null;
        // Another build on this machine may hold the port for a while: wait for it.
        for (int attempt = 0; server == null; attempt++) {
            try {
                // Only BindException is retried; any other failure of start ends the setup at
                // once.
                server = LocalServer.start(port);
            } catch (BindException e) {
                // Attempts count from 0, so 300 failed waits of 200 ms, about 60 s, pass before
                // the 301st failure is rethrown.
                if (attempt == 300) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        return server;
    }

    @After
    public void tearDown() {
        // Frees the port for the next setUp.
        server.stop();
    }

    @Test
    public void searchByQueryGivesPlacesNamedFromTheQueryInsideTheBox() {
        // A box from 45.70, 4.80 to 45.80, 4.90; every returned latitude must fall strictly inside
        // its latitude range.
        final BoundingBox box = BoundingBox.newBuilder().setSouthWest(coordinate(45.70, 4.80)).setNorthEast(coordinate(45.80, 4.90)).build();
        final LocationByQueryRequest.Builder builder = LocationByQueryRequest.newBuilder().setBoundingBox(box).setZoomLevel(12)
                .setPoiOnly(true).setAddressOnly(false).setQuery("boulangerie").setTagid("SPD_RESPONSE_SEARCH");
        // Sent as a protobuf request to the local platform's location-by-query URL.
        final LocationResponse response = get(protoRequest(Resource.ResourceType.LOCATION_RESPONSE,
                PlatformConfig.getInstance(context).getUrlLocationByQuery(), builder));
        // Three POIs are expected, each label starting with the query.
        assertEquals(3, response.getLocationsCount());
        for (Location location : response.getLocationsList()) {
            assertEquals(Location.Type.POI, location.getType());
            assertTrue(location.getLabel().startsWith("boulangerie"));
            assertTrue(location.getCoordinate().getLatitude() > 45.70 && location.getCoordinate().getLatitude() < 45.80);
        }
    }

    @Test
    public void reverseGeocodingGivesTheAddressAtTheCoordinate() {
        // Built by the app's own RequestHelper rather than through protoRequest.
        final LocationResponse response = get(RequestHelper.createLocationByCoordinateRequest(context, coordinate(43.6, 1.44)));
        final Location location = response.getLocations(0);
        assertEquals(Location.Type.LOCATION, location.getType());
        assertEquals(coordinate(43.6, 1.44), location.getCoordinate());
        // The expected label holds the coordinate with four decimals each.
        assertEquals("Rue 43.6000 1.4400", location.getAddress().getLabel());
    }

    @Test
    public void routeRunsBetweenTheTwoLocationsWithLengthFromTheirDistance() {
        // Two locations 0.1 degree of latitude apart at the same longitude, by car.
        final RouteRequest.Builder builder = RouteRequest.newBuilder().setVehicle(Vehicle.Car).setTagid("SPD_RESPONSE_ROUTE")
                .addLocations(Location.newBuilder().setLabel("A").setCoordinate(coordinate(48.0, 2.0)))
                .addLocations(Location.newBuilder().setLabel("B").setCoordinate(coordinate(48.1, 2.0)));
        final RouteResponse response = get(protoRequest(Resource.ResourceType.ROUTE_RESPONSE, PlatformConfig.getInstance(context).getUrlRoute(), builder));
        assertEquals(RouteResponse.Error.None, response.getError());
        assertEquals("A", response.getDeparture().getLabel());
        assertEquals("B", response.getArrival().getLabel());
        // 0.1 degree of latitude is about 11.1 km, at 50 km/h about 800 s
        assertEquals(11120, response.getRoutes(0).getSummary().getLength(), 20);
        // 11120 m at 50 km/h, about 13.9 m/s, takes about 800 s; the tolerances are 20 m and 5 s.
        assertEquals(800, response.getRoutes(0).getSummary().getTime(), 5);
        assertEquals(2, response.getRoutes(0).getActionsCount());
    }

    @Test
    public void tileIsAnImageOfTheRequestedSizeWithItsCopyrights() {
        final TileRequest.Builder builder = TileRequest.newBuilder().setSize(384).setTemplate(TileRequest.Template.STANDARD)
                .setZoomLevel(12).setX(2074).setY(1409);
        final TileWithBitmap tile = get(protoRequest(Resource.ResourceType.TILE_WITH_BITMAP, PlatformConfig.getInstance(context).getUrlTile(), builder));
        assertEquals(384, tile.getBitmap().getWidth());
        assertEquals(384, tile.getBitmap().getHeight());
        assertTrue(tile.getCopyrightsList().get(0).endsWith("12/2074/1409"));
    }

    @Test
    public void tileGetUrlListsTheFieldsInFieldNumberOrder() {
        // The setters run in reverse field order, so the URL order checked below comes from the
        // message's field numbers, not from the order of the calls.
        final TileRequest.Builder builder = TileRequest.newBuilder().setY(1409).setX(2074).setZoomLevel(12)
                .setTemplate(TileRequest.Template.PHOTO_HD).setSize(384);
        final String url = PlatformConfig.getInstance(context).getUrlTileTornik();
        // The HTTP GET factory puts the fields into the URL path; the Tornik tile URL is used
        // here.
        final ResourceRequest request = ResourceRequest.HttpGetResourceRequestProtoFactory(Resource.ResourceType.TILE_WITH_BITMAP, url, builder,
                PreferencesHelper.getInstance(context));
        // Expected path: size 384, photo for PHOTO_HD, zoom 12, x 2074, y 1409.
        assertEquals(url + "/384/photo/12/2074/1409", request.getUrl());
        final TileWithBitmap tile = get(request);
        assertEquals(384, tile.getBitmap().getWidth());
    }

    @Test
    public void menuAndCategoriesGiveEachApplicationItsCategory() {
        // retrieveMenuAndCategories takes the OnResource itself, so await is used directly instead
        // of load.
        final Result<MenuAndCategoriesResponse> result = await(onResource -> MenuAndCategoriesHelper.retrieveMenuAndCategories(context, onResource));
        final MenuAndCategoriesResponse response = result.value;
        // One category per menu entry.
        assertEquals(response.getCategoriesCount(), response.getMenuCount());
        // Rubric 201 must map to the Hôtels category.
        assertEquals("Hôtels", MenuAndCategoriesHelper.fetchRubricIdCategory(response, "201").getName());
        final String fuel = response.getApplications(0).getIdentifier();
        // The first application's identifier must map to Parkings.
        assertEquals("Parkings", MenuAndCategoriesHelper.fetchApplicationIdCategory(response, fuel).getName());
    }

    @Test
    public void httpErrorReachesTheErrorPath() {
        // a tile of no size is refused with 400
        final TileRequest.Builder builder = TileRequest.newBuilder().setZoomLevel(12).setX(1).setY(1);
        // The builder sets no size, which the local server refuses with 400.
        final ResourceRequest request = protoRequest(Resource.ResourceType.TILE_WITH_BITMAP, PlatformConfig.getInstance(context).getUrlTile(), builder);
        final Result<TileWithBitmap> result = load(request);
        // load rather than get, since the error path is what is checked; the exception message
        // carries the status.
        assertEquals("HTTP error 400", result.error.getMessage());
        // The request also records the status code it received.
        assertEquals(400, (int) request.mHTTPStatusCode);
    }

    @Test
    public void searchHistoryIsStoredAndReadBackLocally() {
        // A request for the local search_items resource rather than a server URL.
        final ResourceRequest request = new ResourceRequest(Resource.ResourceType.SEARCH_HISTORIC, ResourceManagerHelper.LocalResource.search_items.toString());
        final SearchHistoric.Builder history = SearchHistoric.newBuilder()
                .addSearchItem(SearchHistoric.SearchItem.newBuilder().setIndex(0).setSearchString("gare de Lyon"));
        final ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(context);
        // Writes the serialized history, then reads it back through the same manager.
        resourceManager.set(context, request, ProtoUtils.toByteArrayOutputStream(history));
        final SearchHistoric read = resourceManager.getFromLocaleStorage(context, request);
        assertEquals("gare de Lyon", read.getSearchItem(0).getSearchString());
    }

    /**
     * The default way protobuf requests are built here, with the app's preferences.
     */
    private ResourceRequest protoRequest(Resource.ResourceType type, String url, AbstractMessage.Builder<?> builder) {
        return ResourceRequest.ResourceRequestProtoFactory(type, url, builder, PreferencesHelper.getInstance(context));
    }

    /**
     * Fails the test with the received exception as cause, or when no value came.
     */
    private <T> T get(ResourceRequest request) {
        final Result<T> result = load(request);
        if (result.error != null) {
            throw new AssertionError(result.error);
        }
        assertNotNull(result.value);
        return result.value;
    }

    /** Asks as the legacy screens do. */
    private <T> Result<T> load(ResourceRequest request) {
        // Uses the shared ResourceManager from ResourceManagerHelper; both callbacks land in the
        // same Result.
        return await(onResource -> ResourceManagerHelper.getResourceManager(context).getByCallback(context, request, onResource));
    }

    /** Runs the main looper until the answer comes. */
    private <T> Result<T> await(Consumer<OnResource<T>> ask) {
        // Filled by whichever callback fires first; done ends the wait.
        final Result<T> result = new Result<>();
        ask.accept(new OnResource<T>() {
            @Override
            public void onNewResource(String key, ResourceRequest rr, T res) {
                result.value = res;
                result.done = true;
            }

            @Override
            public void onResourceError(String key, ResourceRequest rr, Exception e) {
                result.error = e;
                result.done = true;
            }
        });
        // At most 1000 rounds of idling the main looper and sleeping 10 ms, about 10 s.
        for (int i = 0; i < 1000 && !result.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails with "no answer" when neither callback came in time.
        assertTrue("no answer", result.done);
        return result;
    }

    private static Coordinate coordinate(double lat, double lng) {
        return Coordinate.newBuilder().setLatitude(lat).setLongitude(lng).build();
    }

    private static final class Result<T> {
        /**
         * volatile, so a write from another thread is seen by the wait loop.
         */
        volatile boolean done;
        T value;
        Exception error;
    }
}
