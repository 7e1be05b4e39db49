/*
 * Runs the header's route summary request against a local server that is started before each test
 * and stopped after it, with the SDK and the authentication wrapper initialised on the Robolectric
 * application. The single test waits on a latch that either listener callback releases, idling the
 * main looper by hand between short waits. It then checks the route store that the success
 * callback kept.
 */
package com.calvevel.app.common.header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calvevel.CalvevelSDK;
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper;
import com.calvevel.common.model.LatLng;
import com.calvevel.services.utils.PlatformConfig;
import com.calvevel.webservices.resource.store.MultiPathRouteStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

/**
 * The route summary of the search header (distance and duration to the place shown) asks the transport modes from
 * here to the place, then a route of the first mode, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSummaryRequestManagerTest {

    private LocalServer server;

    @Before
    public void startServer() throws IOException {
        server = LocalServer.start(0);
        PlatformConfig.overridePlatform(server.platform());
        CalvevelSDK.initialize(RuntimeEnvironment.getApplication());
        AuthenticationServicesUglyWrapper.INSTANCE.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void summaryOfAPlaceGivesTheRouteOfTheFirstMode() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous listener hand the store back, since a local
        // variable captured by it must be effectively final.
        final MultiPathRouteStore[] answer = new MultiPathRouteStore[1];
        final LatLng here = new LatLng(48.8566, 2.3522);
        final LatLng place = new LatLng(48.8800, 2.3550);
        RouteSummaryRequestManager.with(here, place).loadRouteSummary(RuntimeEnvironment.getApplication(),
                new RouteSummaryRequestManager.Listener() {
                    @Override
                    public void onRouteRequestSuccess(MultiPathRouteStore routeStore) {
                        answer[0] = routeStore;
                        done.countDown();
                    }

                    @Override
                    public void onRouteRequestError(boolean noConnection) {
                        // An error also releases the latch so the loop ends early, and the answer
                        // left null then fails the assertNotNull below.
                        done.countDown();
                    }
                });
        // Callbacks posted to the main looper run only when it is idled here, and the latch is
        // checked in between. The loop is bounded at 2000 rounds of 10 ms waits, about 20 seconds,
        // after which the assertions report the failure.
        for (int i = 0; i < 2000 && done.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            done.await(10, TimeUnit.MILLISECONDS);
        }
        assertNotNull("the summary request failed", answer[0]);
        // The store must be for the car mode and must hold exactly one route.
        assertEquals("car", answer[0].getTransportMode().getCode());
        assertEquals(1, answer[0].getMultiPathRouteList().size());
    }
}
