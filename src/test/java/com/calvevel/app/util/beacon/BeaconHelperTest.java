package com.calvevel.app.util.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.beacon.Beacon;
import com.k.analyticstag.KAnalyticsTag;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import localserver.BeaconHandler;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconHelperTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        System.setProperty("com.k.baseUrl", server.baseUrl() + "/api");
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("k_sp", Context.MODE_PRIVATE).edit().putLong("com_k_sdk_parameters_debouncer_delay", 100).commit();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("com.k.baseUrl");
    }

    /** A permission result reaches the SDK server as an analytics event once the consent tool grants the SDK's vendor and purpose 1, and not before. */
    @Test
    public void permissionEventIsSentOnlyWithConsent() throws Exception {
        BeaconHelper.INSTANCE.initialize(app);
        KAnalyticsTag.getInstance(app, "", "", null).mAnalyticsManagerFuture.get(10, TimeUnit.SECONDS);

        Beacon.getInstance().onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        char[] vendors = new char[569];
        java.util.Arrays.fill(vendors, '0');
        vendors[568] = '1';
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("IABTCF_VendorConsents", new String(vendors))
                .putString("IABTCF_PurposeConsents", "1").commit();
        Beacon.getInstance().onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        for (int i = 0; i < 100 && BeaconHandler.EVENTS.isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        assertEquals(1, BeaconHandler.EVENTS.size());
        JSONObject event = new JSONObject(BeaconHandler.EVENTS.get(0));
        assertEquals("permission", event.getString("ec"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, event.getString("el"));
        assertEquals("granted", event.getString("ev"));
        assertTrue(event.getString("cid").length() > 0);
    }
}
