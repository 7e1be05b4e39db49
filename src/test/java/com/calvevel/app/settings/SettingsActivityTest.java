/*
 * Drives SettingsActivity under Robolectric through its rows as a user would. It reads the version
 * and the advertising identifier and copies the identifier. It clears search history and the
 * cache, toggles the compass, and opens the terms, the licences and the privacy preferences. It
 * also grants and then revokes the contacts permission. The first test is one long sequence, and
 * its back clicks return to the info page before the next rows are looked up, so its steps depend
 * on that order. The licences check reads pom.xml from the working directory and the licences page
 * from the app's assets.
 */
package com.calvevel.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.calvevel.app.R;
import com.calvevel.app.common.webview.WebViewFragment;
import com.calvevel.app.database.CalvevelProviderHelper;
import com.calvevel.app.pages.card.PoiCardActionsTest;
import com.calvevel.app.util.ContactHelper;
import com.calvevel.app.util.didomi.ConsentPreferencesFragment;
import com.calvevel.utils.PreferencesHelper;
import com.calvevel.webservices.resource.json.Suggestion;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pellenia.DataXYHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void infoShowsVersionAndIdentifierClearsHistoryAndCacheSwitchesCompassAndOpensTermsAndLicences() throws Exception {
        // The application, started, has read the device's advertising identifier off the main thread.
        Context app = RuntimeEnvironment.getApplication();
        // Polls up to 200 times 50 ms, about ten seconds, until DataXYHelper's identifier is
        // non-empty, since the row checked below shows it.
        for (int i = 0; i < 200 && DataXYHelper.INSTANCE.getIdentifier(app).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // setup() takes the activity through create, start and resume, so its views exist and
        // their listeners are set.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Context context = activity;
        assertEquals("Version 6.2209.4.22040411",
                ((TextView) activity.findViewById(R.id.settings_app_version)).getText().toString());
        assertEquals(activity.getString(R.string.info_title), activity.titleView.getText().toString());
        // The expected value is read from the Play services client at run time rather than fixed.
        String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        TextView identifier = activity.findViewById(R.id.settings_dataxy_id);
        assertEquals("Identifiant : " + id, identifier.getText().toString());
        // At the foot of the page: the user scrolls down to it, then a finger's tap copies it.
        identifier.requestRectangleOnScreen(new Rect(0, 0, identifier.getWidth(), identifier.getHeight()), true);
        PoiCardActionsTest.touch(identifier);
        // The copy is checked on the first item of the clipboard's primary clip.
        assertEquals(id, ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // One entry is added first, so the count of 0 after the click shows the clear removed
        // something.
        CalvevelProviderHelper.addSearch(context, Suggestion.Type.address, "Rue de Rivoli\nParis", null, 48.86, 2.34);
        activity.findViewById(R.id.settings_clear_historic).performClick();
        assertEquals(0, CalvevelProviderHelper.getSearchEntriesCount(context));
        // The app's branded toast: its own view, with the text in android.R.id.message.
        assertEquals(activity.getString(R.string.settings_clear_historic_toast),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());

        // An empty file in the cache directory; its absence after the click shows the clear
        // reached the directory's files.
        File cached = new File(context.getCacheDir(), "tile.bin");
        assertTrue(cached.createNewFile());
        activity.findViewById(R.id.settings_clear_cache).performClick();
        assertTrue(!cached.exists());

        // Reads the current value first, so the test holds whichever way the preference starts:
        // one click flips both the stored preference and the switch.
        boolean compass = PreferencesHelper.getInstance(context).isCompassEnabled();
        activity.findViewById(R.id.settings_compass_container).performClick();
        assertEquals(!compass, PreferencesHelper.getInstance(context).isCompassEnabled());
        assertEquals(!compass, ((SwitchCompat) activity.findViewById(R.id.settings_compass_value)).isChecked());

        activity.findViewById(R.id.settings_general_condition).performClick();
        // Runs the pending fragment transaction so the container holds the web view fragment.
        ShadowLooper.idleMainLooper();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.activity_settings_container);
        assertTrue(shown instanceof WebViewFragment);

        // back on the info page, the open-source licences: a page of the app's own assets
        activity.findViewById(R.id.activity_settings_back).performClick();
        activity.findViewById(R.id.settings_open_source_licences).performClick();
        // Lets the fragment transaction and the page load run for one simulated second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebViewFragment licences = (WebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_settings_container);
        String page = new String(activity.getAssets().open(shadowOf(licences.webView).getLastLoadedUrl()
                .replace("file:///android_asset/", "")).readAllBytes(), StandardCharsets.UTF_8);
        // it lists each Play services library the build uses, with its version
        Matcher used = Pattern.compile("<groupId>aar.com.google.android.gms</groupId><artifactId>([^<]+)</artifactId><version>([^<]+)<")
                .matcher(new String(Files.readAllBytes(Paths.get("pom.xml")), StandardCharsets.UTF_8));
        // For each Play services artifact and version in pom.xml, the page must have a list item
        // naming both; Pattern.quote makes the version's dots match literally, and a miss fails
        // with the artifact's name.
        while (used.find()) {
            assertTrue(used.group(1), Pattern.compile("<li>com.google.android.gms :[^<]* " + used.group(1) + ",[^<]* "
                    + Pattern.quote(used.group(2)) + "</li>").matcher(page).find());
        }

        // back on the info page, each row names what a finger's touch on it opens
        activity.findViewById(R.id.activity_settings_back).performClick();
        // Lets the back navigation settle before the info rows are looked up again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Droits d'auteur", ((TextView) activity.findViewById(R.id.settings_copyrights)).getText().toString());
        TextView choices = activity.findViewById(R.id.settings_private_life);
        assertEquals("Préférences de confidentialité", choices.getText().toString());
        // Scrolls the privacy row into view before touching it, as for the identifier.
        choices.requestRectangleOnScreen(new Rect(0, 0, choices.getWidth(), choices.getHeight()), true);
        PoiCardActionsTest.touch(choices);
        // Searches every fragment the manager holds, not only the one in the container.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ConsentPreferencesFragment));
        assertEquals("Vie privée", ((TextView) activity.findViewById(R.id.settings_infos_private_life)).getText().toString());
    }

    @Test
    public void contactsSwitchFollowsThePermissionTheUserGives() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat contacts = activity.findViewById(R.id.settings_contact_access_value);
        // The first click asks for the permission; the switch stays off until the answer comes.
        activity.findViewById(R.id.settings_contact_access_container).performClick();
        assertFalse(contacts.isChecked());

        // The system asks, and the user allows.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        // Grants in the shadow application first, so a permission check made by the callback sees
        // it granted.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // The callback is invoked by hand with the request's own code and permissions and a
        // granted answer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(contacts.isChecked());
        assertTrue(ContactHelper.isAccessContactAllowed(activity));

        // A second click turns access off again: both the switch and ContactHelper must report it
        // revoked.
        activity.findViewById(R.id.settings_contact_access_container).performClick();
        assertFalse(contacts.isChecked());
        assertFalse(ContactHelper.isAccessContactAllowed(activity));
    }
}
