/*
 * Drives the My trips flow in Robolectric from the host activity that setUp hands to
 * MyTrips.start: the onboarding pager, the consent preferences dialog, the location step, and the
 * trips screen whose weekly total and chart come from the local server. Each test opens the next
 * screen from the intent the previous one started, through open, and forwards activity results by
 * hand with receiveResult. Trip data is staged in MyTripsHandler's maps before the screens ask for
 * it, keyed from the app's activity id to a device and from the device to its points. Screens that
 * load asynchronously are polled with a bounded loop.
 */
package com.calvevel.mytrips;

import static com.calvevel.app.pages.home.HomeSearchTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.calvevel.app.util.didomi.DidomiHelper;
import com.calvevel.mytrips.data.MyTripsModel;
import com.calvevel.mytrips.data.TimelineModel;
import com.calvevel.mytrips.graph.TripsBarDataSet;
import com.calvevel.mytrips.graph.WeeklyTripsChartView;
import com.calvevel.utils.PreferencesHelper;
import com.github.mikephil.charting.charts.BarChart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import localserver.LocalServerRule;
import localserver.MyTripsHandler;

/** My trips as the app opens it: MyTrips.start with the app's activity id and consent, on the local server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyTripsScreenTest {
    /**
     * Runs the local server around each test; the tests stage what it returns in MyTripsHandler.
     */
    @Rule
    public final LocalServerRule localServer = new LocalServerRule();
    private Application app;
    private String activityId;
    private Activity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The tests use this id as the key of MyTripsHandler.ACTIVITIES, so the server finds the
        // device whose points they store.
        activityId = PreferencesHelper.getInstance(app).matchActivityId();
        // As the home page's My trips button does, from the page's activity.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Consent is read from DidomiHelper at this moment, so a test that accepts consent later
        // must call start again, as theWeekLeftLoadingInTheBackgroundShowsOnReturn does; the
        // activity that start launches is picked up from the host's started intents.
        MyTrips.INSTANCE.start(host, new MyTripsConfig(activityId, DidomiHelper.INSTANCE.isMyTripsEnable()));
    }

    /**
     * Builds and fully sets up the activity named by the intent's component; getComponent() is
     * read without a check, so the intent must be explicit, which is why the consent intent is
     * resolved first.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Index of the onboarding pager's current page: in these tests 0 is the consent page and 1 the
     * location page.
     */
    private static int page(Activity onboarding) {
        return ((ViewPager2) onboarding.findViewById(R.id.onboarding_viewpager)).getCurrentItem();
    }

    @Test
    public void consentThenLocationThenTheWeekFromTheServer() throws Exception {
        // The device matched with the app's activity id went about 2.2 km north today.
        long now = System.currentTimeMillis();
        MyTripsHandler.ACTIVITIES.put(activityId, "device-screen");
        // The two points are taken 60 000 ms apart; 0.02 degree of latitude at equal longitude is
        // about 2.2 km, which the total is later expected to show as 2.
        MyTripsHandler.LOCATIONS.put("device-screen", new ArrayList<>(Arrays.asList(
                new MyTripsHandler.Point(now - 60_000, 48.85, 2.35), new MyTripsHandler.Point(now, 48.87, 2.35))));
        // MyTrips.start in setUp launched the onboarding from the host; this opens it on its first
        // page.
        Activity onboarding = open(shadowOf(host).getNextStartedActivity());
        assertEquals(0, page(onboarding));

        // The consent page opens the consent preferences, where the user accepts all.
        onboarding.findViewById(R.id.request_rgpd_accept_button).performClick();
        // The accept button starts the consent preferences for a result; Robolectric records the
        // start instead of launching it.
        ShadowActivity.IntentForResult consent = shadowOf(onboarding).getNextStartedActivityForResult();
        // A copy of the intent is made explicit with the class the package manager resolves, so
        // open can load it; the original is kept for receiveResult, which finds the request by
        // that intent.
        Intent explicit = new Intent(consent.intent).setClassName(app,
                app.getPackageManager().resolveActivity(consent.intent, 0).activityInfo.name);
        FragmentActivity preferences = (FragmentActivity) open(explicit);
        // Once set up, the preferences show their dialog under the tag consent_preferences.
        DialogFragment dialog = (DialogFragment) preferences.getSupportFragmentManager().findFragmentByTag("consent_preferences");
        dialog.requireView().findViewById(R.id.consent_accept_all).performClick();
        // Runs posted work so the click's effects, including finishing the preferences, happen
        // before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(preferences.isFinishing());
        // Delivers the preferences' result code and data to the onboarding as its activity result,
        // which must move the pager to the location page.
        shadowOf(onboarding).receiveResult(consent.intent, shadowOf(preferences).getResultCode(), shadowOf(preferences).getResultIntent());
        assertEquals(1, page(onboarding));
        ShadowLooper.idleMainLooper();

        // The location page sends the user to the app's settings, where location is allowed all the time.
        onboarding.findViewById(R.id.request_permission_accept_button).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(onboarding).getNextStartedActivityForResult();
        // The location step goes through the system's app details settings rather than a
        // permission dialog.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Granted as the user would grant them in settings, before the result comes back, since
        // the settings result carries nothing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Settings answer RESULT_CANCELED with no data; the onboarding is expected to find the
        // granted permissions, finish and start the trips screen.
        shadowOf(onboarding).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(onboarding.isFinishing());

        Activity trips = open(shadowOf(onboarding).getNextStartedActivity());
        TextView total = trips.findViewById(R.id.total_textview);
        // The week loads asynchronously: each round advances the main looper by 100 ms and sleeps
        // 20 ms, at most 100 rounds, about 2 s of real sleep, before the assertion below reports
        // the text actually shown.
        for (int i = 0; i < 100 && !"2".contentEquals(total.getText()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("2", total.getText().toString());
        BarChart chart = trips.findViewById(R.id.week_chart);
        // The chart's first data set must be the app's TripsBarDataSet, and the week must give
        // seven entries.
        assertTrue(chart.getData().getDataSetByIndex(0) instanceof TripsBarDataSet);
        assertEquals(7, chart.getData().getEntryCount());
    }

    @Test
    public void aWeekWithTripsAfterAnEmptyOneScalesTheChartToItsDistances() {
        // The chart view is built on the host alone, without the My trips screens.
        WeeklyTripsChartView graph = new WeeklyTripsChartView(host);
        // A first model whose only day has no distance, then one with 12; the axis must follow the
        // second rather than keep the scale of the empty week.
        graph.setModel(new MyTripsModel(Collections.singletonList(new TimelineModel(new Date(), TimelineModel.NO_DISTANCE_VALUE))));
        graph.setModel(new MyTripsModel(Collections.singletonList(new TimelineModel(new Date(), 12f))));
        // Exact 400 by 300 measure and layout give the chart a size, and drawing onto a bitmap
        // renders it as the screen would before the axis is read.
        graph.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 400, 300);
        BarChart chart = graph.findViewById(R.id.week_chart);
        chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        assertTrue(chart.getAxisLeft().getAxisMaximum() >= 12f);
    }

    @Test
    public void myTripsWithoutConsentOffersItsConsentPageAgain() throws Exception {
        // "Later" on the consent page opens My trips, which tells what is missing and offers to authorize.
        Activity onboarding = open(shadowOf(host).getNextStartedActivity());
        // Later skips consent; the onboarding then starts My trips directly.
        onboarding.findViewById(R.id.request_rgpd_deny_button).performClick();
        Activity trips = open(shadowOf(onboarding).getNextStartedActivity());
        View root = trips.getWindow().getDecorView();
        // Polls the decor view for the Material snackbar's text view, up to 100 rounds of 100 ms
        // looper time and 20 ms sleep.
        for (int i = 0; i < 100 && root.findViewById(com.google.android.material.R.id.snackbar_text) == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        TextView message = root.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.my_trips_missing_rgpd), message.getText().toString());

        // The snackbar action must finish My trips and start the onboarding again, which opens on
        // the consent page, 0.
        root.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(trips.isFinishing());
        assertEquals(0, page(open(shadowOf(trips).getNextStartedActivity())));
    }

    @Test
    public void theWeekLeftLoadingInTheBackgroundShowsOnReturn() throws Exception {
        long now = System.currentTimeMillis();
        MyTripsHandler.ACTIVITIES.put(activityId, "device-return");
        MyTripsHandler.LOCATIONS.put("device-return", new ArrayList<>(Arrays.asList(
                new MyTripsHandler.Point(now - 60_000, 48.85, 2.35), new MyTripsHandler.Point(now, 48.87, 2.35))));
        // Consent and location were given before: My trips opens straight past its onboarding.
        DidomiHelper.INSTANCE.acceptConsent(true);
        // Granted up front together with the consent accepted above, so the onboarding should
        // start My trips at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Started again because setUp read the consent before it was accepted here.
        MyTrips.INSTANCE.start(host, new MyTripsConfig(activityId, DidomiHelper.INSTANCE.isMyTripsEnable()));
        Activity onboarding = open(shadowOf(host).getNextStartedActivity());
        // The onboarding is expected to start the trips screen right after setup, with no click.
        Intent tripsIntent = shadowOf(onboarding).getNextStartedActivity();

        // The user leaves the app while the week loads, then comes back to it.
        ActivityController<MyTripsActivity> trips = Robolectric.buildActivity(MyTripsActivity.class, tripsIntent).create().start().resume();
        // The controller drives the lifecycle by hand: paused and stopped right after resume,
        // while the week is still loading, then restarted and resumed.
        trips.pause().stop();
        trips.restart().resume();
        TextView total = trips.get().findViewById(R.id.total_textview);
        // Same bounded poll as in the first test; the total must still arrive after the restart.
        for (int i = 0; i < 100 && !"2".contentEquals(total.getText()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("2", total.getText().toString());
    }

    @Test
    public void consentGivenAfterLeavingTheAppMovesOnToLocation() throws Exception {
        Activity onboarding = open(shadowOf(host).getNextStartedActivity());
        // tap is the helper from HomeSearchTest, used here in place of performClick.
        tap(onboarding.findViewById(R.id.request_rgpd_accept_button));
        ShadowActivity.IntentForResult consent = shadowOf(onboarding).getNextStartedActivityForResult();
        Intent explicit = new Intent(consent.intent).setClassName(app,
                app.getPackageManager().resolveActivity(consent.intent, 0).activityInfo.name);
        // Built through a controller, unlike open, so the same preferences activity can be paused,
        // stopped, restarted and resumed before the dialog is used.
        ActivityController<RGPDMyTripsActivity> controller = Robolectric.buildActivity(RGPDMyTripsActivity.class, explicit).setup();

        // The user leaves the app on the consent preferences, comes back and accepts all.
        controller.pause().stop();
        controller.restart().resume();
        RGPDMyTripsActivity preferences = controller.get();
        // Looked up after the restart, so the dialog found is the one shown on return.
        DialogFragment dialog = (DialogFragment) preferences.getSupportFragmentManager().findFragmentByTag("consent_preferences");
        tap(dialog.requireView().findViewById(R.id.consent_accept_all));
        ShadowLooper.idleMainLooper();
        assertTrue(preferences.isFinishing());
        // The result goes back to the onboarding as in the first test and must still move it to
        // the location page.
        shadowOf(onboarding).receiveResult(consent.intent, shadowOf(preferences).getResultCode(), shadowOf(preferences).getResultIntent());
        assertEquals(1, page(onboarding));
    }
}
