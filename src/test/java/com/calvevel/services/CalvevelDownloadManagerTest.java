/*
 * Covers the SDK's web service jobs, called through CalvevelDownloadManager and related builders
 * as pages call them, against the local server run by LocalServerRule after CalvevelSDK is
 * initialized. Callback jobs take a Result, a RequestListener that stores the value or error and
 * whose await pumps the main looper until one arrives; Observable jobs are bridged to the same
 * Result by get. Searches and POI requests use the PARIS box, and several tests chain calls, such
 * as a search then a POI's detail and tab, or a car route then its road book. The last tests cover
 * a retry from a failure callback, error paths and two pings started together.
 */
package com.calvevel.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.LatLng;
import com.calvevel.ping.PingDownloadManager;
import com.calvevel.ping.RequestSentState;
import com.calvevel.CalvevelSDK;
import com.calvevel.services.requests.GetInventoryRequest;
import com.calvevel.services.requests.GetLocationByCoordinatesRequest;
import com.calvevel.services.requests.GetLocationByQueryRequest;
import com.calvevel.services.requests.GetPOIsByJourneyRequest;
import com.calvevel.services.requests.GetPoiFromGeoEntityCompleteRequest;
import com.calvevel.services.requests.GetPoiFromGeoEntityRequest;
import com.calvevel.services.requests.GetPoisRequest;
import com.calvevel.services.requests.RoadBookRequest;
import com.calvevel.services.requests.SuggestionsRequest;
import com.calvevel.services.utils.CalvevelRouteRequestBuilder;
import com.calvevel.services.utils.CalvevelRouteRequestException;
import com.calvevel.services.utils.Custom;
import com.calvevel.services.utils.PlatformConfig;
import com.calvevel.webservices.resource.json.Suggestion;
import com.calvevel.webservices.resource.json.config.CalvevelConfigStore;
import com.calvevel.webservices.resource.json.map.AvailableStyles;
import com.calvevel.webservices.resource.model.dao.CalvevelApplicationContent;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBook;
import com.calvevel.webservices.resource.store.LocationStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.Consumer;

import io.reactivex.Observable;
import localserver.LocalServerRule;

/**
 * Each job of the web services through CalvevelDownloadManager, as the pages call it, against the local server
 * that the app reaches through its platform setting.
 */
@RunWith(RobolectricTestRunner.class)
public class CalvevelDownloadManagerTest {

    /**
     * The box that searches and POI requests use; inParis checks results against it.
     */
    private static final GeoBounds PARIS = new GeoBounds(48.80, 48.90, 2.25, 2.45);

    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    @Before
    public void initialize() {
        // Runs before each test, inside the rule, so the local server is already up.
        CalvevelSDK.initialize(RuntimeEnvironment.getApplication());
    }

    /** A callback's outcome, once the main looper delivered it. */
    static final class Result<T> implements RequestListener<T> {
        /**
         * Stays null until onRequestSuccess; await and get treat a null value with no error as no
         * answer yet.
         */
        T value;
        Throwable error;

        @Override
        public void onRequestSuccess(T response) {
            value = response;
        }

        @Override
        public void onRequestFailure(Throwable throwable) {
            error = throwable;
        }

        /**
         * Returns after up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10
         * s, even if nothing came; callers check the outcome.
         */
        Result<T> await() throws InterruptedException {
            for (int i = 0; i < 1000 && value == null && error == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            return this;
        }

        /**
         * Fails with the error as cause, or with "no answer" when the value is still null.
         */
        T get() throws InterruptedException {
            await();
            if (error != null) {
                throw new AssertionError(error);
            }
            assertNotNull("no answer", value);
            return value;
        }
    }

    private static <T> T get(Observable<T> observable) throws InterruptedException {
        final Result<T> result = new Result<>();
        // The observable's value or error lands in the Result as if from a listener.
        observable.subscribe(result::onRequestSuccess, result::onRequestFailure);
        return result.get();
    }

    /**
     * Text search in PARIS with both flags false, returning the locations.
     */
    private static List<CalvevelLocation> search(String text) throws InterruptedException {
        final Result<LocationStore> result = new Result<>();
        CalvevelDownloadManager.getLocationByQuery(new GetLocationByQueryRequest.Params(text, PARIS, false, false), result);
        return result.get().getCalvevelLocations();
    }

    private static boolean inParis(CalvevelLocation location) {
        return PARIS.contains(location.getCoordinate());
    }

    @Test
    public void searchByTextFindsPlacesNamedFromTheQueryInTheBox() throws InterruptedException {
        final List<CalvevelLocation> locations = search("Boulangerie");
        // Three places named from the query and numbered from 1, the first being Boulangerie 1.
        assertEquals(3, locations.size());
        assertEquals("Boulangerie 1", locations.get(0).getLabel());
        assertTrue(inParis(locations.get(2)));
    }

    @Test
    public void reverseGeocodingGivesTheAddressAtTheCoordinates() throws InterruptedException {
        final Result<LocationStore> result = new Result<>();
        // Latitude then longitude of the point asked for.
        CalvevelDownloadManager.getLocationByCoordinates(new GetLocationByCoordinatesRequest.Params(48.8566, 2.3522), result);
        final CalvevelLocation address = result.get().getCalvevelLocations().get(0);
        assertTrue(address.isAddress());
        assertEquals(48.8566, address.getCoordinate().getLatitude(), 1e-6);
        // The label starts with the coordinates at five decimals.
        assertTrue(address.getAddress().getLabel().startsWith("48.85660, 2.35220"));
    }

    @Test
    public void poisOfACategoryLieInTheBox() throws InterruptedException {
        final Result<LocationStore> result = new Result<>();
        // Every POI must carry the rubric asked for and lie in the box.
        CalvevelDownloadManager.getPois(new GetPoisRequest.Params("restaurant", PARIS, false), result);
        final List<CalvevelLocation> pois = result.get().getCalvevelLocations();
        assertFalse(pois.isEmpty());
        for (CalvevelLocation poi : pois) {
            assertEquals("restaurant", poi.getRubricId());
            assertTrue(inParis(poi));
        }
    }

    @Test
    public void poiDetailThenItsCompleteTab() throws InterruptedException {
        // The second search result, whose detail label must be Musée 2.
        final CalvevelLocation found = search("Musée").get(1);
        final Result<CalvevelLocation> detail = new Result<>();
        // The detail is fetched by the found place's uid, and its coordinate must match the search
        // result.
        CalvevelDownloadManager.getPoiById(new GetPoiFromGeoEntityRequest.Params(found.getUid()), detail);
        final CalvevelLocation poi = detail.get();
        assertEquals("Musée 2", poi.getLabel());
        assertEquals(found.getCoordinate().getLatitude(), poi.getCoordinate().getLatitude(), 1e-6);

        final Result<CalvevelApplicationContent> tab = new Result<>();
        // The tab is fetched from the POI's main provider URL; its app id must be that main
        // provider.
        CalvevelDownloadManager.getPoiTab(poi, new GetPoiFromGeoEntityCompleteRequest.Params(poi.getMainProviderUrl()), tab);
        assertEquals(poi.getMainProvider(), tab.get().getAppId());
        assertFalse(tab.get().getCalvevelBlocks().isEmpty());
    }

    @Test
    public void placesAlongAStraightRouteAtALowZoomComeFromItsTwoEnds() throws InterruptedException {
        // the middle point adds nothing to a straight line, so at zoom 10 only the ends are sent
        final Result<LocationStore> result = new Result<>();
        // Three points along latitude 48.85 at zoom 10, rubric restaurant.
        CalvevelDownloadManager.getPOIsByJourney(new GetPOIsByJourneyRequest.Params(10.0, PARIS,
                List.of(new LatLng(48.85, 2.30), new LatLng(48.85, 2.35), new LatLng(48.85, 2.40)), "restaurant", false, false), result);
        final List<CalvevelLocation> places = result.get().getCalvevelLocations();
        // Two places, the first at the start longitude 2.30.
        assertEquals(2, places.size());
        assertEquals(2.30, places.get(0).getCoordinate().getLongitude(), 1e-6);
    }

    @Test
    public void suggestionsRepeatTheTypedText() throws InterruptedException {
        final List<Suggestion> suggestions = get(CalvevelDownloadManager.getSuggestions(new SuggestionsRequest.Params("Gare"))).getSuggestionList();
        assertEquals(3, suggestions.size());
        // The second suggestion's first label is the typed text.
        assertEquals("Gare", suggestions.get(1).getLabels().get(0));
    }

    /**
     * A car route from 48.8566, 2.3522 to 48.8049, 2.1204, shared by two tests; the first route is
     * returned.
     */
    private static CalvevelMultiPathRoute carRoute() throws InterruptedException {
        final Result<List<CalvevelMultiPathRoute>> routes = new Result<>();
        new CalvevelRouteRequestBuilder().departure(new LatLng(48.8566, 2.3522), false).arrival(new LatLng(48.8049, 2.1204))
                .requestCarRoute(routes);
        return routes.get().get(0);
    }

    @Test
    public void transportsThenRoutesGiveALengthFromTheDistance() throws InterruptedException {
        final CalvevelMultiPathRoute route = carRoute();
        assertEquals("car", route.getTransportMode());
        // 17.9 km as the crow flies, 1.2 times that by road
        assertEquals(21500, route.getRouteLength(), 200);
        assertTrue(route.getRouteDuration() > 0);
    }

    @Test
    public void aModeThatTheTransportsLeaveOutFailsTheRoute() throws InterruptedException {
        final Result<List<CalvevelMultiPathRoute>> routes = new Result<>();
        // 390 km: too far to walk, so the transports offer no walking provider
        new CalvevelRouteRequestBuilder().departure(new LatLng(48.8566, 2.3522), false).arrival(new LatLng(45.764, 4.8357))
                .requestPedestrianRoute(routes);
        // await rather than get, since a failure is expected; the error must be a
        // CalvevelRouteRequestException.
        assertTrue(routes.await().error instanceof CalvevelRouteRequestException);
    }

    @Test
    public void roadBookOfARouteComesWithItsElevation() throws InterruptedException {
        final CalvevelMultiPathRoute route = carRoute();
        final Result<RoadBook> result = new Result<>();
        // The road book link comes from the route itself.
        CalvevelDownloadManager.getRoadBook(new RoadBookRequest.Params(route, route.getRoadBookLinkUrl(true)), result);
        final RoadBook roadBook = result.get();
        // The first section must hold four actions, and the elevation five heights.
        assertEquals(4, roadBook.getRoadBookSections().get(0).getActions().size());
        assertEquals(5, roadBook.getElevation().getElevationHeightList().size());
        assertNotNull(route.getRoadBookSummary().getDepartureDateTime());
    }

    @Test
    public void inventoryListsVehiclesAndModes() throws InterruptedException {
        final Result<com.calvevel.webservices.resource.json.inventory.InventoryStoreJson> result = new Result<>();
        CalvevelDownloadManager.getInventory(new GetInventoryRequest.Params(), result);
        assertNotNull(result.get().getVehicles());
        // Four transport modes and a vehicle list are expected.
        assertEquals(4, result.get().getTransportMode().size());
    }

    @Test
    public void configBannersAreRead() throws InterruptedException {
        final Result<com.calvevel.webservices.resource.json.config.CalvevelConfigStore> config = new Result<>();
        CalvevelDownloadManager.getConfig(config);
        // The home banner must be enabled in the config.
        assertTrue(config.get().getBanner("home").getEnable());
    }

    /** Asks with the server out of reach; the listener asks again from its failure callback, the server back. */
    private <T> T askedAgainFromItsFailure(Consumer<RequestListener<T>> ask, Custom outOfReach) throws InterruptedException {
        // The platform override is global, so the failure callback below restores the local
        // platform before the second ask.
        PlatformConfig.overridePlatform(outOfReach);
        final Result<T> again = new Result<>();
        // This first listener ignores success; only its failure matters.
        ask.accept(new RequestListener<T>() {
            @Override
            public void onRequestSuccess(T response) {
            }

            @Override
            public void onRequestFailure(Throwable throwable) {
                PlatformConfig.overridePlatform(localServer.server.platform());
                // Asks again with again, so its outcome is what get waits for.
                ask.accept(again);
            }
        });
        // Fails the test if the second ask brings nothing within about 10 s.
        return again.get();
    }

    @Test
    public void configAndMapStylesAskedAgainFromTheirFailureArrive() throws InterruptedException {
        // A platform from the local server with only the config and style URLs sent out of reach.
        final Custom outOfReach = localServer.server.platform();
        outOfReach.setUrlMobileConfig("http://127.0.0.1:1/config-mobile.json");
        outOfReach.setUrlStyleVectoBase("http://127.0.0.1:1/");
        // The explicit type argument lets the method reference fit the generic Consumer.
        assertTrue(this.<CalvevelConfigStore>askedAgainFromItsFailure(CalvevelDownloadManager::getConfig, outOfReach).getBanner("home").getEnable());
        assertFalse(this.<AvailableStyles>askedAgainFromItsFailure(CalvevelDownloadManager::getAvailableMapUrls, outOfReach).getStyles().isEmpty());
    }

    @Test
    public void rubricColoursAreRead() throws InterruptedException {
        final Result<com.calvevel.webservices.resource.json.rubrics.RubricColorsStore> colours = new Result<>();
        CalvevelDownloadManager.getRubricColorsList(colours);
        // The colour of the restaurant rubric.
        assertEquals("#E4572E", colours.get().getColor("restaurant"));
    }

    @Test
    public void pingReachesTheServer() throws InterruptedException {
        // The ping observable must emit a non-null value.
        assertNotNull(get(PingDownloadManager.INSTANCE.ping("sdk-map-android")));
    }

    @Test
    public void emptySearchAndServerErrorReachOnRequestFailure() throws InterruptedException {
        final Result<LocationStore> empty = new Result<>();
        // An empty query must fail rather than return an empty store.
        CalvevelDownloadManager.getLocationByQuery(new GetLocationByQueryRequest.Params("", PARIS, false, false), empty);
        assertNotNull(empty.await().error);

        final Result<CalvevelLocation> unknown = new Result<>();
        CalvevelDownloadManager.getPoiById(new GetPoiFromGeoEntityRequest.Params("unknown"), unknown);
        // An unknown POI id gets a server error whose message names code 500.
        assertTrue(unknown.await().error.getMessage().contains("code 500"));
    }

    @Test
    public void aMapAndANavigationStartedTogetherAreBothPinged() throws InterruptedException {
        // Clears states left by earlier pings so only these two are checked.
        PingDownloadManager.INSTANCE.clearRequestStates();
        // the map's ping is answered, not yet handed to the main thread, when the navigation starts its own
        PingDownloadManager.INSTANCE.initialize(RuntimeEnvironment.getApplication(), "sdk-map-android");
        Thread.sleep(500);
        PingDownloadManager.INSTANCE.initialize(RuntimeEnvironment.getApplication(), "sdk-navigation-android");
        // Waits while any request is still IS_SENDING, at most 300 rounds of 10 ms, about 3 s.
        for (int i = 0; i < 300 && PingDownloadManager.INSTANCE.getRequestSendingState().containsValue(RequestSentState.IS_SENDING); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Both must end SENT; the state map is keyed by the name passed to initialize.
        assertEquals(RequestSentState.SENT, PingDownloadManager.INSTANCE.getRequestSendingState().get("sdk-map-android"));
        assertEquals(RequestSentState.SENT, PingDownloadManager.INSTANCE.getRequestSendingState().get("sdk-navigation-android"));
    }
}
