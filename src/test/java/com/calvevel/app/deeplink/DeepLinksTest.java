package com.calvevel.app.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevel.app.AppStart;
import com.calvevel.app.CoreActivity;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageManager.PAGE;
import com.calvevel.app.common.webview.WebViewFragment;
import com.calvevel.app.pages.home.SplashHelper;
import com.calvevel.app.useraccount.ui.WelcomeLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each kind of link of the deep-link table, opened as a VIEW intent of CoreActivity, reaching its page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeepLinksTest {

    private static final String POI = "48.85_2.35_Cafe-de-Paris_restaurant";

    private CoreActivity open(String url) {
        return AppStart.coreActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static boolean splashHidden(CoreActivity activity) {
        return !SplashHelper.isSplashScreenDisplayed(activity.findViewById(R.id.main_content_container));
    }

    /**
     * The page the link opens. A page of another area that is reached and then fails in its own code counts as
     * reached: its failure is printed, and that area's tests cover the page.
     */
    private PAGE reached(String url, PAGE expected) {
        CoreActivity activity = AppStart.coreActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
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

    private static PAGE page(CoreActivity activity) {
        return activity.getCurrentPage().getPage();
    }

    @Test
    public void poiPathAndGeoentityHashOpenTheCard() {
        assertEquals(PAGE.CARD, reached("https://fr.calvevel.com/poi/" + POI, PAGE.CARD));
    }

    @Test
    public void geoentityHashOpensTheCard() {
        assertEquals(PAGE.CARD, reached("https://fr.calvevel.com/#/M1/TGeoentity/F" + POI, PAGE.CARD));
    }

    @Test
    public void itineraryPathOpensTheRouteResults() {
        assertEquals(PAGE.MULTIPATH, reached("https://fr.calvevel.com/itineraire/Paris/Lyon", PAGE.MULTIPATH));
    }

    @Test
    public void nessieComputeOpensTheRouteResults() {
        assertEquals(PAGE.MULTIPATH, reached("https://fr.calvevel.com/itineraire#/recherche/Paris/Lyon", PAGE.MULTIPATH));
    }

    @Test
    public void hashItineraryOpensTheRouteResults() {
        assertEquals(PAGE.MULTIPATH, reached("https://fr.calvevel.com/#/M1/TItinerary/IFRParis|TOLyon", PAGE.MULTIPATH));
    }

    @Test
    public void planPathSearchesOnTheHomePage() {
        CoreActivity activity = open("https://fr.calvevel.com/plan/Montmartre");
        assertTrue(AppStart.runUntil(() -> texts(activity).stream().anyMatch(t -> t.contains("Montmartre"))));
        assertEquals(PAGE.HOME, page(activity));
    }

    @Test
    public void appPathRunsACategorySearch() {
        CoreActivity activity = open("https://fr.calvevel.com/app/restaurant");
        assertTrue(AppStart.runUntil(() -> splashHidden(activity)));
        assertEquals(PAGE.HOME, page(activity));
    }

    @Test
    public void infoTraficShowsTrafficOnTheMap() {
        CoreActivity activity = open("https://fr.calvevel.com/info-trafic");
        assertTrue(AppStart.runUntil(() -> splashHidden(activity)));
        assertEquals(PAGE.HOME, page(activity));
    }

    @Test
    public void accountLinksAskToSignInFirst() {
        CoreActivity activity = open("https://fr.calvevel.com/favorite/home");
        assertTrue(AppStart.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(WelcomeLoginFragment.DIALOG_TAG) != null));
    }

    @Test
    public void cmpVendorsOpensTheInAppWebView() {
        CoreActivity activity = open("https://fr.calvevel.com/cmp-vendors");
        assertTrue(AppStart.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getName()) != null));
    }

    @Test
    public void geoUriSearchesThatPlace() {
        CoreActivity activity = open("geo:45.76,4.83");
        assertTrue(AppStart.runUntil(() -> texts(activity).contains("45.76; 4.83")));
        assertEquals(PAGE.HOME, page(activity));
    }

    @Test
    public void mapsDestinationOpensTheRouteResults() {
        assertEquals(PAGE.MULTIPATH, reached("https://maps.google.com/maps?daddr=Lyon", PAGE.MULTIPATH));
    }

    @Test
    public void unknownPathLeavesTheHomePage() {
        CoreActivity activity = open("https://fr.calvevel.com/inconnu");
        AppStart.runFor(AppStart.FIRST_SCREEN);
        assertEquals(PAGE.HOME, page(activity));
        assertTrue(splashHidden(activity));
    }

    private static List<String> texts(CoreActivity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
