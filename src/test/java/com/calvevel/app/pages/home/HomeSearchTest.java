package com.calvevel.app.pages.home;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.calvevel.app.AppStart;
import com.calvevel.app.CoreActivity;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageManager;
import com.calvevel.app.map.layer.PlaceMarkerHelper;
import com.calvevel.app.pages.card.PoiCardActionsTest;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A text search from the home page's header: its places on the map and in the list, then a place's card. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeSearchTest {

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to a minute of wall time: the answers come from the local server's threads, slower on a loaded machine.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached");
            }
            AppStart.runFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** A user's tap, which comes a moment after the page's last animation has unlocked the screen. */
    public static void tap(View view) throws InterruptedException {
        AppStart.runFor(Duration.ofMillis(300));
        Thread.sleep(200);
        view.performClick();
    }

    /** Starts the app at its home page and searches the text from the header, as the user types it. */
    public static CoreActivity searchFromHome(String text) throws InterruptedException {
        CoreActivity activity = AppStart.coreActivity(null);
        AppStart.runFor(AppStart.FIRST_SCREEN);
        // the onboarding shows on the process's first start only
        if (activity.findViewById(R.id.welcome_message_negative) != null) {
            AppStart.skipOnboarding(activity);
        }
        search(activity, text);
        return activity;
    }

    /** Searches the text from the header of the home page, as the user types it. */
    public static void search(CoreActivity activity, String text) throws InterruptedException {
        tap(activity.findViewById(R.id.search_header_label));
        AppStart.runFor(Duration.ofSeconds(1));
        EditText field = activity.findViewById(R.id.calvevel_search_layout_edit_text);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !activity.getLocationsMapManager().markerManager.helpers.isEmpty());
    }

    @Test
    public void aTextSearchShowsItsPlacesOnTheMapAndInTheList() throws Exception {
        CoreActivity activity = searchFromHome("Pizzeria");
        List<PlaceMarkerHelper> markers = activity.getLocationsMapManager().markerManager.helpers;

        assertEquals(3, markers.size());
        assertEquals("Pizzeria 1", markers.get(0).getLocation().getLabel());

        tap(activity.findViewById(R.id.search_header_action_list));
        waitFor(() -> activity.findViewById(R.id.poi_list) != null);
        ListView list = activity.findViewById(R.id.poi_list);
        // the ad banner's header, then the three places
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Pizzeria 2", ((CalvevelLocation) list.getAdapter().getItem(2)).getLabel());
        // with its rating out of 5 and its number of reviews
        String reviews = ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.item_poi_recycler_reviews)).getText().toString();
        assertTrue(reviews, reviews.matches("\\d,\\d/5 \\(\\d+ avis\\)"));
    }

    @Test
    public void aVoiceSearchSearchesWhatWasSaidWhenItsResultsComeAfterTheEndOfSpeech() throws Exception {
        Application application = AppStart.application();
        FeatureInfo microphone = new FeatureInfo();
        microphone.name = PackageManager.FEATURE_MICROPHONE;
        shadowOf(application.getPackageManager()).addSystemAvailableFeature(microphone);
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CoreActivity activity = AppStart.coreActivity(null);
        AppStart.runFor(AppStart.FIRST_SCREEN);
        if (activity.findViewById(R.id.welcome_message_negative) != null) {
            AppStart.skipOnboarding(activity);
        }
        PoiCardActionsTest.touch(activity.findViewById(R.id.search_header_microphone));
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // in French
        assertEquals("fr", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        recognizer.triggerOnEndOfSpeech();
        // the recognizer's results come a second after the end of speech
        AppStart.runFor(Duration.ofSeconds(1));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("Pizzeria")));
        recognizer.triggerOnResults(results);
        // the search engine opens on what was said, with its places
        waitFor(() -> activity.findViewById(R.id.search_engine_suggestions) != null
                && texts(activity.findViewById(R.id.search_engine_suggestions)).contains("Pizzeria 1"));
        assertEquals("Pizzeria", ((EditText) activity.findViewById(R.id.calvevel_search_layout_edit_text)).getText().toString());
    }

    @Test
    public void aTextWithNothingToPlaceShowsNoResult() throws Exception {
        CoreActivity activity = AppStart.coreActivity(null);
        AppStart.runFor(AppStart.FIRST_SCREEN);
        if (activity.findViewById(R.id.welcome_message_negative) != null) {
            AppStart.skipOnboarding(activity);
        }
        tap(activity.findViewById(R.id.search_header_label));
        AppStart.runFor(Duration.ofSeconds(1));
        // an address typed with its town after a space: its suggestion writes the town once, on its own line
        ((EditText) activity.findViewById(R.id.calvevel_search_layout_edit_text)).setText("4 rue Colbert Versailles");
        View suggestions = activity.findViewById(R.id.search_engine_suggestions);
        waitFor(() -> texts(suggestions).contains("78000 Versailles"));
        assertTrue(texts(suggestions).toString(), texts(suggestions).contains("4 rue Colbert"));
        // a text that names two towns is in the one it names last
        ((EditText) activity.findViewById(R.id.calvevel_search_layout_edit_text)).setText("Gare de Lyon Paris");
        waitFor(() -> texts(suggestions).contains("Gare de Lyon Paris 1"));
        assertTrue(texts(suggestions).toString(), texts(suggestions).contains("75000 Paris"));
        ((EditText) activity.findViewById(R.id.calvevel_search_layout_edit_text)).setText("?!");
        // nothing found for the text as it is typed: the search engine's no-result message
        waitFor(() -> activity.findViewById(R.id.search_engine_no_result).isShown());
    }

    @Test
    public void aPlaceCardShowsItsBlocksAndTownAndRoutesToThePlace() throws Exception {
        CoreActivity activity = searchFromHome("Pizzeria, Lyon");
        tap(activity.findViewById(R.id.search_header_action_list));
        waitFor(() -> activity.findViewById(R.id.poi_list) != null);
        ListView list = activity.findViewById(R.id.poi_list);
        list.performItemClick(null, 2, 2);
        waitFor(() -> activity.getCurrentPage().getPage() == CalvevelBasePageManager.PAGE.CARD
                && activity.findViewById(R.id.fragment_poi_list) != null);
        // the place's card: its tab's blocks, under the actions
        RecyclerView card = activity.findViewById(R.id.fragment_poi_list);
        CalvevelLocation place = (CalvevelLocation) list.getAdapter().getItem(2);
        waitFor(() -> texts(card).contains(String.format(Locale.US, "%.5f, %.5f", place.getCoordinate().getLatitude(),
                place.getCoordinate().getLongitude())));
        // with its own town
        List<String> header = texts(activity.findViewById(R.id.core_header_container));
        assertTrue(header.contains("Pizzeria, Lyon 2"));
        assertTrue(header.stream().anyMatch(text -> text.endsWith("69000 Lyon")));

        // the route to the place
        tap(activity.findViewById(R.id.search_header_itinerary));
        waitFor(() -> activity.getCurrentPage().getPage() == CalvevelBasePageManager.PAGE.MULTIPATH);
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
