package com.calvevel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.calvevel.location.CalvevelLocationServices;
import com.calvevel.services.utils.PlatformConfig;
import com.mapbox.mapboxsdk.maps.Style;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CalvevelMapFragmentTest {

    private LocalServer server;
    private MapControllerImpl controller;

    @Before
    public void startMap() throws Exception {
        server = LocalServer.start(0);
        PlatformConfig.overridePlatform(server.platform());
        // As the app's activity does before it shows the map.
        CalvevelLocationServices.initExternalLocationServices();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        CalvevelMapFragment fragment = CalvevelMapFragment.newBuilder().build();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getMapControllerAsync(ready -> controller = (MapControllerImpl) ready);
        waitFor(() -> controller != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void loadsItsStyleFromTheServerAndReportsReady() {
        Style style = controller.getMapboxMap().getStyle();
        assertTrue(style.getUri(), style.getUri().endsWith("/map/1.0/vector/calvevel_map.json"));
        assertNotNull(style.getLayer("simple-tiles_roads"));
        assertEquals(14f, controller.getMapboxMap().getStyle().getLayer("simple-tiles_roads").getMaxZoom(), 0f);
    }
}
