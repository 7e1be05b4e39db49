/*
 * Runs the analytics beacon under Robolectric against a local server whose handler records posted
 * events and serves stored SDK parameters. The first test starts the helper and waits for its
 * analytics manager. It then toggles consent through the preference screen around two permission
 * results, and expects only the result given after acceptance to be sent, plus a server parameter
 * stored in shared preferences. The second test points the SDK at a stopped server so a send fails
 * and the event stays queued. It then repoints the SDK at the live server and posts a network-up
 * event on the manager's bus to flush the queue.
 */
package com.calvevel.app.util.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.beacon.Beacon;
import com.calvevel.app.R;
import com.calvevel.app.util.didomi.DidomiHelper;
import com.google.common.eventbus.EventBus;
import com.k.analyticstag.KAnalyticsTag;
import com.k.basemanager.Analytics.AnalyticsManager;
import com.k.basemanager.Config;
import com.k.basemanager.EventBus.NetworkEvent;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.AnalyticsHTTPClient;
import com.k.basemanager.Privacy.DeviceTrackingParametersTask;
import com.k.basemanager.Privacy.PrivacyManagerV2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import localserver.BeaconHandler;
import localserver.LocalServer;
import localserver.LocalServerRule;

// The application starts once the SDK's base URL points at the local server.
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BeaconHelperTest {
    @Rule
    public final LocalServerRule localServer = new LocalServerRule();
    private Application app;

    @Before
    public void setUp() {
        // EVENTS is static on the server handler, so without this the hits of an earlier test
        // would count in the size checks.
        BeaconHandler.EVENTS.clear();
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the 100 delay is stored before the helper is initialized
        // in the test.
        app.getSharedPreferences("k_sp", Context.MODE_PRIVATE).edit().putLong("com_k_sdk_parameters_debouncer_delay", 100).commit();
    }

    /**
     * On start the SDK stores the parameters its server keeps for the app; a permission result reaches the server as
     * an analytics event once the user accepts all in the consent preferences, and not while they are refused.
     */
    @Test
    public void permissionEventIsSentOnlyWithConsent() throws Exception {
        // Served under the empty key; the test later expects dedup_delta stored as 1500 under the
        // prefixed preference key.
        BeaconHandler.PARAMETERS.put("", new JSONArray("[{key: 'dedup_delta', type: 'long', value: '1500'}]"));
        BeaconHelper.INSTANCE.initialize(app);
        // Blocks for up to 10 seconds until the analytics manager exists, so the consent and
        // permission calls below have a manager to reach.
        KAnalyticsTag.getInstance(app, "", "", null).mAnalyticsManagerFuture.get(10, TimeUnit.SECONDS);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.cui_CalvevelTheme);
        // Refused first, so the coarse-location denial that follows is expected not to be sent.
        tapInConsentPreferences(activity, R.id.consent_refuse_all);
        Beacon.getInstance().onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        tapInConsentPreferences(activity, R.id.consent_accept_all);
        Beacon.getInstance().onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        // Polls for up to 400 × 50 ms = 20 s for the first event, then waits 300 ms more so that a
        // second event, if one were sent, would show in the size check.
        for (int i = 0; i < 400 && BeaconHandler.EVENTS.isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        assertEquals(1, BeaconHandler.EVENTS.size());
        JSONObject event = new JSONObject(BeaconHandler.EVENTS.get(0));
        assertEquals("permission", event.getString("ec"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, event.getString("el"));
        assertEquals("granted", event.getString("ev"));
        // The event must carry a non-empty client id.
        assertTrue(event.getString("cid").length() > 0);
        // The SDK parameters that the server keeps for the app were stored on start.
        assertEquals(1500, app.getSharedPreferences("k_sp", Context.MODE_PRIVATE).getLong("com_k_sdk_parameters_dedup_delta", 0));
    }

    /**
     * Opens the consent preferences and keeps the fragment from the callback. It runs the main
     * looper so the fragment's view exists, clicks the given button, and runs the looper again so
     * the choice is applied.
     */
    private static void tapInConsentPreferences(FragmentActivity activity, int button) {
        // A one-slot array, because the lambda can only capture effectively final locals.
        Fragment[] shown = new Fragment[1];
        DidomiHelper.INSTANCE.showPreferences(activity, fragment -> {
            shown[0] = fragment;
            return Unit.INSTANCE;
        });
        ShadowLooper.idleMainLooper();
        shown[0].requireView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** An event that fails for want of a server stays queued while the network is down, and goes out when it is back. */
    @Test
    public void eventQueuedWhileServerIsUnreachableIsSentWhenNetworkReturns() throws Exception {
        // Port 0 lets the system pick a free port; the server is stopped right after, so the base
        // URL points at a port where nothing listens.
        LocalServer down = LocalServer.start(0);
        System.setProperty("com.k.baseUrl", down.baseUrl() + "/api");
        down.stop();
        Config config = new Config(app, "test", "token", "secret");
        Logger logger = new Logger("test", "1", false);
        EventBus bus = new EventBus();
        PrivacyManagerV2 privacy = new PrivacyManagerV2(app, logger, bus);
        // The last assertion expects geodata_consent to be true in the sent event, following this
        // flag.
        privacy.setTrackingGeoDataEnabled(true);
        // The manager is built directly with a config, logger and bus of its own, and with device
        // tracking parameters computed synchronously by call().
        AnalyticsManager manager = new AnalyticsManager(new AnalyticsHTTPClient(logger, config), bus, logger,
                new DeviceTrackingParametersTask(app, logger, privacy).call(), config);

        manager.sendAnalyticsEvent("screen", "home", null, null);
        // mNetwork turns false once the send fails; this polls up to 20 s for that.
        for (int i = 0; i < 400 && manager.mNetwork; i++) {
            Thread.sleep(50);
        }
        assertEquals(false, manager.mNetwork);
        // The failed event is kept: one entry remains in the queue.
        assertEquals(1, manager.getEventSetLength());

        // Repointed before the network event, so the retry goes to the live local server.
        System.setProperty("com.k.baseUrl", localServer.server.baseUrl() + "/api");
        // Posted on the same bus given to the manager; the test expects this alone to send the
        // queued event.
        bus.post(new NetworkEvent("network_up"));
        for (int i = 0; i < 400 && BeaconHandler.EVENTS.isEmpty(); i++) {
            Thread.sleep(50);
        }
        JSONObject event = new JSONObject(BeaconHandler.EVENTS.get(0));
        assertEquals("home", event.getString("el"));
        assertTrue(event.getBoolean("geodata_consent"));
    }
}
