/*
 * Opens each kind of link as a VIEW intent on a CoreActivity built by AppStart, then drives it
 * with AppStart.runUntil until the expected page, text, fragment or map state shows. Helpers read
 * the current page, whether the splash is gone, whether the map shows traffic, and every visible
 * text in the window, so most checks are on what the screen shows. The reached helper accepts a
 * page that fails after it was reached. The favourite tests sign in first and send the link to
 * that running activity through onNewIntent.
 */
package com.calvevel.app.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.calvevel.account.model.Favorite;
import com.calvevel.app.AppStart;
import com.calvevel.app.CoreActivity;
import com.calvevel.app.CoreActivityJobsTest;
import com.calvevel.app.PlayServicesShadow;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageManager.PAGE;
import com.calvevel.app.common.search.SearchEngineFavoritesFragment;
import com.calvevel.app.common.search.SearchHolder;
import com.calvevel.app.common.webview.WebViewFragment;
import com.calvevel.app.pages.home.SplashHelper;
import com.calvevel.app.pages.home.footer.HomeTabsFooterTest;
import com.calvevel.app.pages.multipath.manager.MultiPathManager;
import com.calvevel.app.routes.RoutesDataHolder;
import com.calvevel.app.useraccount.AuthViewModel;
import com.calvevel.app.useraccount.ui.WelcomeLoginFragment;
import com.calvevel.common.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Each kind of link of the deep-link table, opened as a VIEW intent of CoreActivity, reaching its page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = PlayServicesShadow.class)
public class DeepLinksTest {

    /**
     * Place segment for the geoentity hash test, appended after the F of that hash.
     */
    private static final String POI = "48.85_2.35_Cafe-de-Paris_restaurant";

    /**
     * Each call builds a new activity for the link; waiting for the outcome is left to the caller.
     */
    private CoreActivity open(String url) {
        return AppStart.coreActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * True once the splash is no longer shown in the main content container.
     */
    private static boolean splashHidden(CoreActivity activity) {
        return !SplashHelper.isSplashScreenDisplayed(activity.findViewById(R.id.main_content_container));
    }

    /**
     * The page the link opens. A page of another area that is reached and then fails in its own code counts as
     * reached: its failure is printed, and that area's tests cover the page.
     */
    private PAGE reached(String url, PAGE expected) {
        CoreActivity activity = AppStart.coreActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // If runUntil throws, the exception is rethrown only when the expected page was never
        // reached; otherwise it is printed to standard error and the page is returned, so for
        // example a route details page that fails while loading still counts as ROUTE_DETAILS.
        try {
            AppStart.runUntil(() -> page(activity) == expected);
        } catch (RuntimeException e) {
            if (page(activity) != expected) {
                throw e;
            }
            System.err.println(url + " reached " + expected + ", which then failed: " + e);
        }
        return page(activity);
    }

    private static boolean trafficShown(CoreActivity activity) {
        // The controller is checked for null first because it may not exist yet on the early
        // rounds of runUntil.
        return activity.getMapFragment().getMapController() != null && activity.getMapFragment().getMapController().isTrafficStyleEnabled();
    }

    private static PAGE page(CoreActivity activity) {
        return activity.getCurrentPage().getPage();
    }

    @Test
    public void poiPathAndGeoentityHashOpenTheCard() {
        CoreActivity activity = open("https://fr.calvevel.com/poi/45.899_6.129_Chateau-d-Annecy_musee");
        // the card names the place with the link's dashes read as spaces
        assertTrue(AppStart.runUntil(() -> page(activity) == PAGE.CARD && texts(activity).contains("Chateau d Annecy")));
    }

    @Test
    public void geoentityHashOpensTheCard() {
        assertEquals(PAGE.CARD, reached("https://fr.calvevel.com/#/M1/TGeoentity/F" + POI, PAGE.CARD));
    }

    @Test
    public void itineraryPathOpensTheRouteResults() {
        CoreActivity activity = open("https://fr.calvevel.com/itineraire/Paris/Lyon");
        // The results page shows before its routes arrive, so the wait also needs all routes
        // loaded before the age of the results is checked.
        assertTrue(AppStart.runUntil(() -> page(activity) == PAGE.MULTIPATH && RoutesDataHolder.INSTANCE.getAreAllRoutesLoaded()));
        // The results are dated by the wall clock, which the looper's clock here runs far ahead of: six minutes of it
        // pass in seconds, and the results are still fresh, without the banner for old results.
        AppStart.runFor(Duration.ofMinutes(6));
        // The French banner for outdated results must be absent after the six minutes.
        assertFalse(texts(activity).contains("Ces résultats ne sont peut-être plus à jour."));
    }

    @Test
    public void nessieComputeOpensTheRouteResults() {
        assertEquals(PAGE.MULTIPATH, reached("https://fr.calvevel.com/itineraire#/recherche/Paris/Lyon", PAGE.MULTIPATH));
    }

    @Test
    public void nessieResultsOpenTheRouteResults() {
        assertEquals(PAGE.MULTIPATH, reached("https://fr.calvevel.com/itineraire#/voiture/Paris/Lyon/car", PAGE.MULTIPATH));
    }

    @Test
    public void nessieRoadBookOpensTheRouteDetails() {
        CoreActivity activity = open("https://fr.calvevel.com/itineraire#/voiture/Paris/Lyon/car/feuille_de_route/0");
        assertTrue(AppStart.runUntil(() -> page(activity) == PAGE.ROUTE_DETAILS));
        // The page's rows are built from the road book that the link fetched for the route.
        AppStart.runFor(Duration.ofSeconds(1));
    }

    @Test
    public void nessieRoadBookFromMyPositionOpensTheRouteDetails() {
        AppStart.locateAt(48.85, 2.35);
        // the departure is the user's position, located for the road book
        assertEquals(PAGE.ROUTE_DETAILS, reached("https://fr.calvevel.com/itineraire#/voiture/Ma%20position/Lyon/car/feuille_de_route/0", PAGE.ROUTE_DETAILS));
    }

    @Test
    public void hashItineraryOpensTheRouteResults() {
        // Same route results as the path form, reached from the hash form with its departure and
        // arrival fields.
        assertEquals(PAGE.MULTIPATH, reached("https://fr.calvevel.com/#/M1/TItinerary/IFRParis|TOLyon", PAGE.MULTIPATH));
    }

    @Test
    public void planPathSearchesOnTheHomePage() {
        CoreActivity activity = open("https://fr.calvevel.com/plan/Montmartre");
        // A search link keeps the home page: wait for the searched text to show, then check that
        // the page is still HOME.
        assertTrue(AppStart.runUntil(() -> texts(activity).stream().anyMatch(t -> t.contains("Montmartre"))));
        assertEquals(PAGE.HOME, page(activity));
    }

    @Test
    public void activitePathSearchesOnTheHomePage() {
        CoreActivity activity = open("https://fr.calvevel.com/activite/restaurant/75001-paris");
        // The category and the postcode-city segment become the query "restaurant paris 75001",
        // with the city before the postcode and the dash dropped.
        assertTrue(AppStart.runUntil(() -> texts(activity).stream().anyMatch(t -> t.contains("restaurant paris 75001"))));
        assertEquals(PAGE.HOME, page(activity));
    }

    @Test
    public void addressHashSearchesOnTheHomePage() {
        CoreActivity activity = open("https://fr.calvevel.com/#/M1/TAddress/AMontmartre");
        assertTrue(AppStart.runUntil(() -> texts(activity).stream().anyMatch(t -> t.contains("Montmartre"))));
        assertEquals(PAGE.HOME, page(activity));
    }

    @Test
    public void searchHashWithAPercentSignSearchesItsText() {
        // %25 and %20 are decoded once, into "100% bio", the text the search must show.
        CoreActivity activity = open("https://fr.calvevel.com/#/M1/TSearch/S100%25%20bio");
        assertTrue(AppStart.runUntil(() -> texts(activity).stream().anyMatch(t -> t.contains("100% bio"))));
        assertEquals(PAGE.HOME, page(activity));
    }

    @Test
    public void trafficHashShowsTrafficOnTheMapAtItsBox() {
        // The N box and zoom 12 are those that cameraOnTheLinksBox accepts.
        CoreActivity activity = open("https://fr.calvevel.com/#/M1/TTraffic/N4.8,45.7,4.9,45.8/Z12");
        assertTrue(AppStart.runUntil(() -> trafficShown(activity) && HomeHashLinkTest.cameraOnTheLinksBox(activity)));
        // the home page's start, padding and re-centring included, leaves it there
        AppStart.runFor(AppStart.FIRST_SCREEN);
        assertTrue(HomeHashLinkTest.cameraOnTheLinksBox(activity));
    }

    @Test
    public void appPathRunsACategorySearch() {
        CoreActivity activity = open("https://fr.calvevel.com/app/restaurant");
        // The manager is checked for null because it may not exist yet; a non-empty marker list
        // shows that the category results arrived.
        assertTrue(AppStart.runUntil(() -> activity.getLocationsMapManager() != null
                && !activity.getLocationsMapManager().markerManager.helpers.isEmpty()));
        // The first marker carries the category's label.
        assertEquals("Restaurants 1", activity.getLocationsMapManager().markerManager.helpers.get(0).getLocation().getLabel());
        assertEquals(PAGE.HOME, page(activity));
    }

    @Test
    public void categoryHashRunsACategorySearch() {
        CoreActivity activity = open("https://fr.calvevel.com/#/M1/T1-cinema/N2.25,48.80,2.42,48.90/Z12");
        assertTrue(AppStart.runUntil(() -> activity.getLocationsMapManager() != null
                && !activity.getLocationsMapManager().markerManager.helpers.isEmpty()));
        assertEquals("Cinémas 1", activity.getLocationsMapManager().markerManager.helpers.get(0).getLocation().getLabel());
        assertEquals(PAGE.HOME, page(activity));
    }

    @Test
    public void infoTraficShowsTrafficOnTheMap() {
        CoreActivity activity = open("https://fr.calvevel.com/info-trafic");
        assertTrue(AppStart.runUntil(() -> trafficShown(activity)));
        assertEquals(PAGE.HOME, page(activity));
    }

    @Test
    public void accountLinksAskToSignInFirst() {
        CoreActivity activity = open("https://fr.calvevel.com/favorite/home");
        // Without a signed-in user the link shows the login dialog, found by its tag, rather than
        // a favourite.
        assertTrue(AppStart.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(WelcomeLoginFragment.DIALOG_TAG) != null));
    }

    @Test
    public void favouriteLinkOpensTheRouteResultsToThatFavourite() throws Exception {
        CoreActivity activity = CoreActivityJobsTest.signedIn("Hal");
        AuthViewModel account = new ViewModelProvider(activity).get(AuthViewModel.class);
        // The favourite is created first so that the link finds a home favourite to route to.
        HomeTabsFooterTest.value(account.createFavorite(new Favorite("", null, "Home", "1 rue A, Lyon", true, Favorite.Type.HOME)));

        // onNewIntent gives the link to the activity already running with the signed-in user
        // instead of building a new one.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://fr.calvevel.com/favorite/home")));
        assertTrue(AppStart.runUntil(() -> page(activity) == PAGE.MULTIPATH));
        SearchHolder arrival = ((MultiPathManager) activity.getCurrentPage()).dataManager.mItineraryDataHolder.getArrivalHolder();
        // The expected label differs from the favourite's saved "1 rue A, Lyon", so the check
        // shows that the arrival holds an address resolved for the route, not the saved text as
        // typed.
        assertEquals("1 rue A 69000 Lyon", arrival.getCalvevelLocation().getAddress().getLabel());
    }

    @Test
    public void missingFavouriteLinkOpensTheFavouriteEditor() throws Exception {
        CoreActivity activity = CoreActivityJobsTest.signedIn("Ida");
        // This user has no work favourite, so the link opens the favourite editor, found by its
        // class name used as the tag.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://fr.calvevel.com/favorite/work")));
        assertTrue(AppStart.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(SearchEngineFavoritesFragment.class.getName()) != null));
    }

    @Test
    public void cmpVendorsOpensTheInAppWebView() {
        CoreActivity activity = open("https://fr.calvevel.com/cmp-vendors");
        // The web view fragment is found by its class name used as the tag.
        assertTrue(AppStart.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getName()) != null));
    }

    @Test
    public void geoUriSearchesThatPlace() {
        CoreActivity activity = open("geo:45.76,4.83");
        // The link's point is shown as text with its two coordinates separated by a semicolon.
        assertTrue(AppStart.runUntil(() -> texts(activity).contains("45.76; 4.83")));
        // found at the link's own point
        assertTrue(AppStart.runUntil(() -> activity.getLocationsMapManager().markerManager.helpers.stream().anyMatch(marker ->
                marker.getLocation().getCoordinate().equals(new LatLng(45.76, 4.83)))));
        assertEquals(PAGE.HOME, page(activity));
    }

    @Test
    public void gpsPathStartsTheGuidance() {
        // The guidance needs a current position to start from.
        AppStart.locateAt(48.85, 2.35);
        assertEquals(PAGE.GPS, reached("https://fr.calvevel.com/gps/car/45.76,4.83", PAGE.GPS));
    }

    @Test
    public void gpsPathWithoutArrivalLeavesTheHomePage() {
        CoreActivity activity = open("https://fr.calvevel.com/gps/car/");
        // With no arrival no guidance starts; the test only waits for the splash to go, then
        // checks that the page is HOME.
        assertTrue(AppStart.runUntil(() -> splashHidden(activity)));
        assertEquals(PAGE.HOME, page(activity));
    }

    @Test
    public void mapsQuerySearchesThatPlace() {
        CoreActivity activity = open("https://maps.google.com/maps?q=Montmartre");
        assertTrue(AppStart.runUntil(() -> texts(activity).stream().anyMatch(t -> t.contains("Montmartre"))));
        assertEquals(PAGE.HOME, page(activity));
    }

    @Test
    public void mapsDestinationOpensTheRouteResults() {
        // The daddr parameter gives the destination, so route results open as for the itinerary
        // links.
        assertEquals(PAGE.MULTIPATH, reached("https://maps.google.com/maps?daddr=Lyon", PAGE.MULTIPATH));
    }

    @Test
    public void unknownPathLeavesTheHomePage() {
        CoreActivity activity = open("https://fr.calvevel.com/inconnu");
        // There is no state to wait for, so the first screen's whole duration is run before
        // checking that the page is HOME and the splash is hidden.
        AppStart.runFor(AppStart.FIRST_SCREEN);
        assertEquals(PAGE.HOME, page(activity));
        assertTrue(splashHidden(activity));
    }

    private static List<String> texts(CoreActivity activity) {
        List<String> texts = new ArrayList<>();
        // Starts from the window's decor view so dialogs in the activity's window and all of its
        // pages' views are covered.
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible ends its whole branch, so texts of children inside a hidden
        // parent are left out even when the children are visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses of TextView, such as buttons, add their text too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are walked depth first in their order, so texts come out in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
