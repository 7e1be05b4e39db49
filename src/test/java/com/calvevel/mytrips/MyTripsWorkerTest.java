/*
 * Checks the request that MatchActivityDownloadManager sends to link an activity id to a device,
 * against the local server, and that its observable emits a success result.
 */
package com.calvevel.mytrips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.ListenableWorker;

import com.calvevel.services.requests.CalvevelWebServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServerRule;
import localserver.MyTripsHandler;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyTripsWorkerTest {
    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    @Before
    public void setUp() {
        // Initialized before each test and paired with release in tearDown.
        CalvevelWebServiceManager.Companion.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        CalvevelWebServiceManager.Companion.release();
    }

    /** The worker's request: the activity id in the body, the device in the query; a success ends the work. */
    @Test
    public void theMatchRequestPostsTheActivityIdWithTheDevice() throws Exception {
        List<ListenableWorker.Result> results = new ArrayList<>();
        // The params carry the activity id and the device that the server is expected to link.
        MatchActivityDownloadManager.INSTANCE.matchActivity(
                new MatchActivityRequest.Params("activity-1", "6.2209.4", "device-1", true))
                .subscribe(results::add);
        // Waits up to 100 rounds of idling the main looper and sleeping 50 ms, about 5 s, for the
        // first result.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The local server recorded the link in MyTripsHandler.ACTIVITIES, keyed by activity id.
        assertEquals("device-1", MyTripsHandler.ACTIVITIES.get("activity-1"));
        assertTrue(results.get(0) instanceof ListenableWorker.Result.Success);
    }
}
