/*
 * Tests the home and work widgets: each button launches CoreActivity with a favourite deep link,
 * and that link, opened in a new activity, goes through sign-in. The first test captures the
 * launched intents from the application's queue and starts CoreActivity on them. Signed out, the
 * home link shows one sign-in dialog that closes. Before the work link is opened, an account with
 * a work favourite is written to the local account server over raw HTTP; the sign-in then goes
 * through the server page and ends on the multipath page with that arrival. The second test lays
 * out two widgets of each kind and touches each one.
 */
package com.calvevel.app.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevel.app.AppStart;
import com.calvevel.app.CoreActivity;
import com.calvevel.app.CoreActivityJobsTest;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageManager.PAGE;
import com.calvevel.app.deeplink.model.DeepLinkParser;
import com.calvevel.app.deeplink.model.FavoriteDeepLink;
import com.calvevel.app.pages.card.PoiCardActionsTest;
import com.calvevel.app.useraccount.data.CalvevelFavoriteType;
import com.calvevel.app.useraccount.ui.WelcomeLoginFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import localserver.AccountHandler;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeWorkWidgetsTest {

    @Test
    public void homeAndWorkButtonsOpenTheirFavouriteLinksInTheApp() throws Exception {
        Application app = AppStart.application();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        // getViewFor inflates the widget's RemoteViews, so performClick fires the button's
        // PendingIntent and the launch lands in the application's started-activity queue.
        View home = widgets.getViewFor(widgets.createWidget(HomeAppWidgetProvider.class, R.layout.appwidget_home_layout));
        home.findViewById(R.id.home_appwidget_button).performClick();
        // getNextStartedActivity pops the oldest queued launch; if it returns null, openedFavorite
        // throws.
        Intent homeLink = shadowOf(app).getNextStartedActivity();
        assertEquals(CalvevelFavoriteType.HOME, openedFavorite(homeLink));

        View work = widgets.getViewFor(widgets.createWidget(WorkAppWidgetProvider.class, R.layout.appwidget_work_layout));
        work.findViewById(R.id.work_appwidget_button).performClick();
        Intent workLink = shadowOf(app).getNextStartedActivity();
        assertEquals(CalvevelFavoriteType.WORK, openedFavorite(workLink));

        // Signed out, the link asks to sign in first, in one dialog, which one touch of "Fermer" closes; the first
        // start's consent notice shows above it and is answered first.
        ActivityController<CoreActivity> started = AppStart.coreActivityController(homeLink);
        CoreActivity activity = started.get();
        // Waiting first for the dialog and then for a full first-screen interval gives the consent
        // notice time to appear before it is touched.
        AppStart.runUntil(() -> signInDialogs(activity) > 0);
        AppStart.runFor(AppStart.FIRST_SCREEN);
        // If the notice never appeared, findFragmentByTag returns null and this line throws
        // instead of failing an assertion.
        PoiCardActionsTest.touch(activity.getSupportFragmentManager().findFragmentByTag("consent_preferences")
                .requireView().findViewById(R.id.consent_accept_all));
        // The count covers every fragment, so a second dialog stacked from the same link fails
        // here.
        assertEquals(1, signInDialogs(activity));
        WelcomeLoginFragment signIn = (WelcomeLoginFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(WelcomeLoginFragment.DIALOG_TAG);
        PoiCardActionsTest.touch(signIn.requireDialog().findViewById(R.id.fragment_login_close));
        assertEquals(0, signInDialogs(activity));

        // Left, then opened again from the "Travail" widget by an account whose work address the account server keeps
        // and this device does not (a first sign-in here): "Se connecter" signs in, and the link goes on to the route
        // to that address.
        keptOnTheServer("Noé", "WORK", "7 rue Mercière, Lyon");
        // The first activity is torn down before the second is built, so only one CoreActivity
        // holds the fragments.
        started.pause().stop().destroy();
        ActivityController<CoreActivity> again = AppStart.coreActivityController(workLink);
        CoreActivity second = again.get();
        AppStart.runUntil(() -> signInDialogs(second) > 0);
        AppStart.runFor(AppStart.FIRST_SCREEN);
        CoreActivityJobsTest.installBrowser(app);
        // Each call removes one recorded launch, so polling until null empties the activity's
        // queue.
        while (shadowOf(second).getNextStartedActivityForResult() != null) {
            // the widgets' launches
        }
        signIn = (WelcomeLoginFragment) second.getSupportFragmentManager().findFragmentByTag(WelcomeLoginFragment.DIALOG_TAG);
        PoiCardActionsTest.touch(signIn.requireDialog().findViewById(R.id.fragment_login_login));
        // Pausing and stopping stands for the app going behind the server page; restart, start and
        // resume bring it back as the user would after signing in.
        again.pause().stop();
        CoreActivityJobsTest.signInOnTheServerPage(second, "Noé");
        again.restart().start().resume();
        // runUntil polls until the page is MULTIPATH and the arrival field shows the address as
        // the app formats it, which differs from the string stored on the server. assertTrue fails
        // if the wait ends first.
        assertTrue(AppStart.runUntil(() -> second.getCurrentPage().getPage() == PAGE.MULTIPATH && "7 rue Mercière 69000 Lyon"
                .equals(((TextView) second.findViewById(R.id.itinerary_light_fragment_arrival)).getText().toString())));
    }

    @Test
    public void eachOfTwoWidgetsOfAKindOpensItsFavourite() throws Exception {
        Application app = AppStart.application();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Two "Maison" and two "Travail" widgets on the home screen, each pair updated together; the user touches each.
        int[] homes = widgets.createWidgets(HomeAppWidgetProvider.class, R.layout.appwidget_home_layout, 2);
        // Each widget gets its own id under one provider, so a pair is updated together while
        // every view can still be fetched on its own.
        int[] works = widgets.createWidgets(WorkAppWidgetProvider.class, R.layout.appwidget_work_layout, 2);
        // A bare Activity stands in for the launcher screen. Height 0 with weight 1 splits the
        // height evenly, so each widget view is laid out with a real size before touch acts on it.
        Activity homeScreen = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(homeScreen);
        screen.setOrientation(LinearLayout.VERTICAL);
        for (int[] ids : new int[][]{homes, works}) {
            for (int id : ids) {
                screen.addView(widgets.getViewFor(id), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            }
        }
        homeScreen.setContentView(screen);
        // Each id is touched and checked on its own, so every widget's view must produce its own
        // launch.
        for (int id : homes) {
            PoiCardActionsTest.touch(widgets.getViewFor(id).findViewById(R.id.home_appwidget_button));
            Intent link = shadowOf(app).getNextStartedActivity();
            assertNotNull("Maison widget " + id + " opened nothing", link);
            assertEquals(CalvevelFavoriteType.HOME, openedFavorite(link));
        }
        for (int id : works) {
            PoiCardActionsTest.touch(widgets.getViewFor(id).findViewById(R.id.work_appwidget_button));
            Intent link = shadowOf(app).getNextStartedActivity();
            assertNotNull("Travail widget " + id + " opened nothing", link);
            assertEquals(CalvevelFavoriteType.WORK, openedFavorite(link));
        }
    }

    /** A favourite that the account server keeps for the user of this name, written there from another device. */
    private static void keptOnTheServer(String name, String type, String address) throws Exception {
        // Runs the authorization-code flow by hand: the authorize POST answers with a redirect
        // whose Location holds a code, the code is exchanged at token for an access token, and
        // that token authorizes the favourite PUT.
        String signIn = "response_type=code&redirect_uri=app:/&name=" + URLEncoder.encode(name, "UTF-8");
        String code = Uri.parse(send("POST", "authorize", null, signIn).getHeaderField("Location")).getQueryParameter("code");
        String token = new JSONObject(read(send("POST", "token", null, "grant_type=authorization_code&redirect_uri=app:/&code=" + code)))
                .getString("access_token");
        JSONObject favorite = new JSONObject().put("address", address).put("showHome", true).put("type", type);
        // Only a 200 answer counts as the favourite being stored.
        assertEquals(200, send("PUT", "api/v2/user/favorite", token, favorite.toString()).getResponseCode());
    }

    /**
     * Redirects are not followed, so the authorize response's Location header stays readable. The
     * body is always written, and the connection is returned unread so each caller picks the
     * header, the code or the body.
     */
    private static HttpURLConnection send(String method, String path, String token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AccountHandler.baseUrl() + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    /**
     * Decodes the whole response body as UTF-8; getInputStream throws IOException on an error
     * status.
     */
    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Counts WelcomeLoginFragment instances among the manager's fragments, so 0 means every
     * sign-in dialog has closed.
     */
    private static long signInDialogs(CoreActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WelcomeLoginFragment).count();
    }

    /**
     * Checks the target activity first, then parses the data URI; a link that is not a favourite
     * deep link throws ClassCastException.
     */
    private static CalvevelFavoriteType openedFavorite(Intent started) {
        assertEquals(CoreActivity.class.getName(), started.getComponent().getClassName());
        return ((FavoriteDeepLink) DeepLinkParser.parse(started.getData().toString())).getFavoriteType();
    }
}
