/*
 * Runs CoreActivity under Robolectric against the local server through AppStart, and checks what
 * it does with its drawer, launch-intent extras, a GPS intent and a contact address. Most tests
 * start the app, let FIRST_SCREEN pass, skip the onboarding and then act as a user would.
 * drawerOpened, seenOnTop and texts check what the user would actually see, not only the app's
 * state. signedIn, signIn, signInOnTheServerPage and installBrowser are public so that other tests
 * can reach a signed-in app.
 */
package com.calvevel.app;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calvevel.app.common.ShareAppDelegateHelper;
import com.calvevel.app.deeplink.model.GpsDeepLink;
import com.calvevel.app.lateralmenu.LateralMenuFragment;
import com.calvevel.app.pages.home.HomeSearchTest;
import com.calvevel.app.pages.home.footer.HomeTabsFooterFragment;
import com.calvevel.app.pages.home.footer.Tab;
import com.calvevel.app.pages.home.footer.TabType;
import com.calvevel.app.useraccount.AuthViewModel;
import com.calvevel.app.useraccount.ui.LoggedFragment;
import com.calvevel.app.useraccount.ui.WelcomeLoginFragment;
import com.calvevel.app.util.UiInteractionInterceptor;

import com.facebook.FacebookActivity;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import static com.calvevel.app.CoreActivityStartTest.pressBack;
import static com.calvevel.app.pages.card.PoiCardActionsTest.dragUntilShown;
import static com.calvevel.app.pages.card.PoiCardActionsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CoreActivity's jobs besides the start and the deep links: drawer, push parameters, GPS and contact intents. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CoreActivityJobsTest {

    @Test
    public void drawerSignedOutOffersToSignIn() {
        CoreActivity activity = startAndOpenDrawer();
        Fragment menu = activity.getSupportFragmentManager().findFragmentByTag(LateralMenuFragment.class.getName());
        // A signed-out menu holds WelcomeLoginFragment as a child fragment under its TAG.
        assertNotNull(menu.getChildFragmentManager().findFragmentByTag(WelcomeLoginFragment.TAG));
    }

    @Test
    public void drawerSignedInShowsTheAccount() throws Exception {
        CoreActivity activity = AppStart.coreActivity(null);
        AppStart.runFor(AppStart.FIRST_SCREEN);
        AppStart.skipOnboarding(activity);
        // Unlike signedIn, this does not wait for the favourites; the check below waits only for
        // the name.
        signIn(activity, "Ada");

        Fragment menu = activity.getSupportFragmentManager().findFragmentByTag(LateralMenuFragment.class.getName());
        // The name arrives only after the sign-in completes on the server, so this polls until
        // LoggedFragment exists, has its name view and shows Ada.
        assertTrue(AppStart.runUntil(() -> {
            LoggedFragment logged = (LoggedFragment) menu.getChildFragmentManager().findFragmentByTag(LoggedFragment.TAG);
            return logged != null && logged.nameView != null && "Ada".contentEquals(logged.nameView.getText());
        }));
        // The profile picture shown is the one that the ID token names: its address answers an image.
        String picture = new ViewModelProvider(activity).get(AuthViewModel.class).getUserInfo().getValue().getPicture();
        // ImageIO.read returns null for data it cannot decode, so this fails unless the picture's
        // address answers with an image.
        assertNotNull(ImageIO.read(new URL(picture)));
    }

    @Test
    public void drawerFacebookShareOpensFacebooksShareDialog() throws Exception {
        CoreActivity activity = startAndOpenDrawer();
        Fragment menu = activity.getSupportFragmentManager().findFragmentByTag(LateralMenuFragment.class.getName());
        // The share entry is expected to start Facebook's own activity, so the check looks at the
        // next started activity rather than at a dialog.
        HomeSearchTest.tap(menu.requireView().findViewById(R.id.footer_share_facebook));
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerSharesTheAppTextThenItsLink() {
        CoreActivity activity = startAndOpenDrawer();
        // Registers one app that answers ACTION_SEND for text/plain, so the app's share chooser
        // has an entry to pick.
        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "com.example.messages";
        messages.activityInfo.name = "com.example.messages.Send";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messages);
        // the drawer's opening holds taps a moment, as the user sees it settle
        assertTrue(AppStart.runUntil(UiInteractionInterceptor::isUiInteractionEnabled));
        activity.findViewById(R.id.footer_share_other).performClick();
        AppStart.runFor(Duration.ofSeconds(1));
        // The chooser is a dialog. Tapping calvevel_intent_chooser_item_1 starts the share intent,
        // which the shadow records as the next started activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.calvevel_intent_chooser_item_1).performClick();
        String text = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(activity.getString(R.string.share_app_default) + ShareAppDelegateHelper.SHARE_URL, text);
        // Together with the equality above, this requires the default text to end with a space, so
        // the message reads as the text, a space, then the link.
        assertTrue(text, text.endsWith(" " + ShareAppDelegateHelper.SHARE_URL));
    }

    @Test
    public void drawerPagesShowOverTheDrawerAndBackReturnsToIt() throws Exception {
        // Signed in, because the Maison entry's id belongs to the logged-in menu.
        CoreActivity activity = signedIn("Ada");
        View screen = activity.getWindow().getDecorView();
        View drawer = activity.findViewById(R.id.core_drawer_container);
        // The header's left button opens the drawer, which the loop's first check expects.
        touch(activity.findViewById(R.id.search_header_left_button_container));
        // Maison (no home address yet), Aide and Votre avis each show their page over the drawer; back shows the drawer again
        for (int item : new int[]{R.id.fragment_lateral_logged_home_favorite, R.id.green_screen_footer_help, R.id.green_screen_footer_opinion}) {
            // Each round starts from the open drawer, which must be open and also be what is drawn
            // topmost at its centre.
            assertTrue(drawerOpened(activity) && seenOnTop(drawer));
            // The drawer's list may be taller than the screen, so it is dragged until the item
            // shows before the touch.
            touch(dragUntilShown(drawer.findViewById(R.id.fragment_home_drawer_main_container), item));
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
            String name = activity.getResources().getResourceEntryName(item);
            // The page opened in main_content_container must cover the drawer at its centre, not
            // merely be added.
            assertTrue(name, seenOnTop(page.requireView()));
            // Aide and Votre avis end with the web page's bar: its "Retour à l'application" reads whole on one line, its room
            // holding the label at half an em a letter at least (the host's legacy graphics measure any letter 1 px wide)
            TextView back = page.requireView().findViewById(R.id.navigation_bar_back_to_app);
            // The Maison page has no such bar, so its round skips this check. For the others, the
            // label must fit on one line within the width left after padding, counting at least
            // half the text size per character: 22 characters at 40 px text need at least 440 px,
            // whatever the measured line width says.
            assertTrue(name, item == R.id.fragment_lateral_logged_home_favorite || back.isShown() && back.getLayout().getLineCount() == 1
                    && Math.max(back.getLayout().getLineWidth(0), back.length() * back.getTextSize() / 2) <= back.getWidth() - back.getTotalPaddingLeft() - back.getTotalPaddingRight());
            pressBack(screen);
            AppStart.runFor(Duration.ofSeconds(1));
            // After back, the page must be removed and the drawer open and on top again before the
            // next item is tried.
            assertTrue(name, !page.isAdded() && drawerOpened(activity) && seenOnTop(drawer));
        }
    }

    /** Starts the app past its first screen and signs the user in, once the account and its favourites are loaded. */
    public static CoreActivity signedIn(String name) throws Exception {
        CoreActivity activity = AppStart.coreActivity(null);
        AppStart.runFor(AppStart.FIRST_SCREEN);
        AppStart.skipOnboarding(activity);
        signIn(activity, name);
        // The account's favourites load after sign-in; a test's own changes must not race that load.
        AuthViewModel account = new ViewModelProvider(activity).get(AuthViewModel.class);
        // Fails the calling test if the account or its favourites are not there within runUntil's
        // limit.
        assertTrue(AppStart.runUntil(() -> account.isLoggedIn() && account.getFavorites().getValue() != null));
        return activity;
    }

    /** Signs the user in through the drawer and the local account server's page, as the user does it. */
    public static void signIn(CoreActivity activity, String name) throws Exception {
        // The browser is registered first, so AppAuth finds one to launch when the login button is
        // clicked.
        installBrowser(activity.getApplication());
        activity.openMenu();
        activity.findViewById(R.id.fragment_login_login).performClick();
        signInOnTheServerPage(activity, name);
    }

    /** The sign-in that the app has launched, completed on the local account server's page under this name. */
    public static void signInOnTheServerPage(CoreActivity activity, String name) throws Exception {
        // The browser step, as the user does it: the sign-in form is posted and its redirect handed back to AppAuth.
        ShadowActivity.IntentForResult[] launch = new ShadowActivity.IntentForResult[1];
        // A one-element array lets the polling lambda keep the launch it finds. It waits until the
        // app has started an activity for result, the sign-in launch.
        assertTrue(AppStart.runUntil(() -> (launch[0] = shadowOf(activity).getNextStartedActivityForResult()) != null));
        // The launch intent carries the request as JSON under authRequest and the browser intent
        // under authIntent; the browser intent's data is the server's sign-in page with its query.
        AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(launch[0].intent.getStringExtra("authRequest"));
        Uri page = ((Intent) launch[0].intent.getParcelableExtra("authIntent")).getData();
        // The form is posted to the page's address without its query. The query goes into the body
        // instead, with the user's name appended.
        HttpURLConnection connection = (HttpURLConnection) new URL(page.toString().split("\\?")[0]).openConnection();
        // Redirects are not followed, so the Location header, which is the redirect carrying the
        // answer for the app, can be read.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write((page.getEncodedQuery() + "&name=" + name).getBytes(StandardCharsets.UTF_8));
        }
        Uri redirect = Uri.parse(connection.getHeaderField("Location"));
        // Hands the redirect back as the result of the launched intent, completing the
        // authorization as a return from the browser would.
        shadowOf(activity).receiveResult(launch[0].intent, Activity.RESULT_OK,
                new AuthorizationResponse.Builder(request).fromUri(redirect).build().toIntent());
    }

    /** A browser that AppAuth can pick to show the sign-in page. */
    public static void installBrowser(Application application) {
        // Matches http and https VIEW intents in the browsable category, which is the intent a
        // browser lookup resolves.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        ResolveInfo info = new ResolveInfo();
        info.filter = filter;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.fromParts("http", "", null)).addCategory(Intent.CATEGORY_BROWSABLE), info);
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.example.browser";
        browser.signatures = new Signature[]{new Signature("00")};
        // The browser is also installed as a package with one signature, so looking up its package
        // info finds it.
        shadowOf(application.getPackageManager()).installPackage(browser);
    }

    @Test
    public void accountPushParameterOpensTheDrawer() {
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("espace perso", "1");
        CoreActivity activity = AppStart.coreActivity(push);
        AppStart.runFor(AppStart.FIRST_SCREEN);
        // With the extra "espace perso" set to 1, the drawer must be open once the first screen is
        // up, without any tap.
        assertTrue(drawerOpened(activity));
    }

    @Test
    public void rubricPushParameterSearchesItsCategory() {
        CoreActivity activity = AppStart.coreActivity(new Intent(Intent.ACTION_MAIN).putExtra("rubric id", "Restaurant"));
        // The search result shows as map markers, so this polls until the map manager exists and
        // holds at least one; the first label then comes from the local server's answer.
        assertTrue(AppStart.runUntil(() -> activity.getLocationsMapManager() != null
                && !activity.getLocationsMapManager().markerManager.helpers.isEmpty()));
        assertEquals("Restaurants 1", activity.getLocationsMapManager().markerManager.helpers.get(0).getLocation().getLabel());
    }

    @Test
    public void homePagePushParameterOpensItsFooterTab() {
        CoreActivity activity = AppStart.coreActivity(new Intent(Intent.ACTION_MAIN).putExtra("HP", "autourdemoi"));
        AppStart.runFor(AppStart.FIRST_SCREEN);
        HomeTabsFooterFragment footer = (HomeTabsFooterFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(HomeTabsFooterFragment.class.getName());
        // With HP set to autourdemoi, the home footer must select the Categories tab with index 1.
        assertEquals(new Tab(TabType.Categories, 1), footer.getCurrentTab());
    }

    @Test
    public void gpsLaunchIntentBecomesAGpsLink() {
        Intent gps = new Intent("com.calvevel.app.gps")
                .putExtra("dest_latitude", 45.76).putExtra("dest_longitude", 4.83).putExtra("trans_mode", "walk");
        // The gps action with destination and transport extras becomes a GpsDeepLink while the
        // activity is created, so no clock has to run before the checks.
        CoreActivity activity = AppStart.coreActivity(gps);
        GpsDeepLink link = (GpsDeepLink) activity.deepLink;
        assertEquals("walk", link.getTransport());
        assertEquals(45.76, link.getArrival().getAddressLatLng().getLatitude(), 1e-9);
    }

    @Test
    public void contactAddressIntentSearchesTheAddress() {
        // Sets up the server and the application first, so the provider is registered in the app's
        // environment before the activity starts.
        AppStart.application();
        // Contacts answers for ContactsContract.AUTHORITY, so the VIEW intent on a Data row reads
        // its address from it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Uri address = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1");
        CoreActivity activity = AppStart.coreActivity(new Intent(Intent.ACTION_VIEW, address));
        // Passes once the address text appears in any visible view of the window.
        assertTrue(AppStart.runUntil(() -> texts(activity.getWindow().getDecorView()).contains(Contacts.ADDRESS)));
    }

    /** The device's contacts, holding one postal address. */
    public static class Contacts extends ContentProvider {

        static final String ADDRESS = "10 rue de Rivoli Paris";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Types any Uri as a postal address item, so the activity treats the VIEW intent as an
            // address.
            return ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row holding one value, so the query must ask for exactly one column, or addRow
            // rejects the row for its length.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{ADDRESS});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not needed here: nothing is inserted, and deletes and updates change zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Lets the drawer slide as the frames of a device's screen would draw it, and tells whether it ends open. */
    /** Starts the app past its first screen and opens its drawer. */
    private static CoreActivity startAndOpenDrawer() {
        CoreActivity activity = AppStart.coreActivity(null);
        AppStart.runFor(AppStart.FIRST_SCREEN);
        AppStart.skipOnboarding(activity);
        activity.openMenu();
        // Asserts the drawer has settled open, so callers start from it.
        assertTrue(drawerOpened(activity));
        return activity;
    }

    private static boolean drawerOpened(CoreActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.core_drawer_layout);
        // Sixty frames of 16 ms, about one second. Each computeScroll call moves the drawer's
        // slide on by one frame, as drawing would.
        for (int frame = 0; frame < 60; frame++) {
            AppStart.runFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    /** Whether the user sees the view at its centre: what is drawn topmost there is it or inside it. */
    private static boolean seenOnTop(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The hit is taken at the view's centre in window coordinates, then the walk climbs its
        // ancestors to the root. The view counts as seen if the hit is the view or lies inside it;
        // for example, a view at 100,200 sized 80 by 40 is tested at 140,220.
        for (View seen = seenAt(view.getRootView(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2); seen != null;
                seen = seen.getParent() instanceof View ? (View) seen.getParent() : null) {
            if (seen == view) {
                return true;
            }
        }
        return false;
    }

    /** The view drawn topmost at (x, y) on the screen within this one, of those that draw there; a bare layout draws nothing. */
    private static View seenAt(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                children.add(((ViewGroup) view).getChildAt(i));
            }
            // drawn in order of elevation, then of the children: the last one that draws there is seen
            children.sort(Comparator.comparing(View::getZ));
            for (int i = children.size() - 1; i >= 0; i--) {
                Rect shown = new Rect();
                // A child is a candidate only if it is shown and its visible rectangle holds the
                // point. The search then goes down into it, and a null result from a bare layout
                // lets the next lower child try.
                View seen = children.get(i).isShown() && children.get(i).getGlobalVisibleRect(shown) && shown.contains(x, y)
                        ? seenAt(children.get(i), x, y) : null;
                if (seen != null) {
                    return seen;
                }
            }
        }
        // A group without a background draws nothing itself, so it counts as seen only through a
        // child. Any other view, or a group with a background, is seen.
        return view instanceof ViewGroup && view.getBackground() == null ? null : view;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE is skipped with its whole subtree, so only text the user
        // could see is collected.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
