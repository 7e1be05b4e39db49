/*
 * Starts the app as it normally starts, grants fine location and enables GPS. It then feeds
 * location fixes through Robolectric's LocationManager shadow and checks that DataXY keeps them in
 * LocationDatabase until two are stored, then sends both to the local server's MyTripsHandler. The
 * first test also checks that nothing is kept before consent and that the database empties after
 * the batch goes out. The second test routes the batch through the server tier with only DTS
 * enabled. Both tests wait by polling MyTripsHandler.LOCATIONS, keyed by device id, between looper
 * idles and short sleeps.
 */
package com.pellenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.calvevel.app.AppStart;
import com.calvevel.services.utils.Prod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.MyTripsHandler;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DataXYTest {
    private Application app;

    /** The app as the start runs it, with DataXY pointed at the local server; the location permission then granted. */
    @Before
    public void setUp() {
        app = AppStart.application();
        try {
            WorkManager.initialize(app, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
            // WorkManager is one per process.
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Reports the permission result only after the grant and the enabled provider above, so
        // DataXYHelper finds both already in place.
        DataXYHelper.INSTANCE.onRequestPermissionsResult(app);
        // A batch goes out once two locations are stored; each test relies on exactly two fixes
        // filling one batch.
        DataXYHelper.INSTANCE.setMinLocationToSend(app, 2);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Both timestamps are set to now, so each simulated fix carries a current time.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Runs the queued main-looper tasks, then waits a fixed 500 ms for work done off the main
     * thread, such as the database write checked afterwards.
     */
    private static void waitForBackgroundWork() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s plus looper work), until this device's points
     * reach count; it returns the list as soon as they do and fails the test otherwise.
     */
    private List<MyTripsHandler.Point> waitForPoints(int count) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            List<MyTripsHandler.Point> points = MyTripsHandler.LOCATIONS.get(DataXYHelper.INSTANCE.getDeviceId());
            if (points != null && points.size() >= count) return points;
            Thread.sleep(50);
        }
        throw new AssertionError("no batch received");
    }

    @Test
    public void locationsAreStoredThenSentAsOneBatchOnceConsentIsGiven() throws Exception {
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).simulateLocation(location(48.85, 2.35));
        ShadowLooper.idleMainLooper();
        // No consent yet: nothing is collected.
        try (LocationDatabase database = new LocationDatabase(app).open()) {
            assertEquals(0, database.countLocations(SendDestinations.ALL));
        }

        DataXYHelper.INSTANCE.enableProfiling(app, true);
        DataXYHelper.INSTANCE.enableAnonymousStudiesLog(app, true);
        shadowOf(locationManager).simulateLocation(location(48.85, 2.35));
        waitForBackgroundWork();
        // One point is below the two needed for a batch: it is kept.
        try (LocationDatabase database = new LocationDatabase(app).open()) {
            assertEquals(1, database.countLocations(SendDestinations.ALL));
        }
        // The next update comes after the receiver's interval.
        ShadowLooper.idleMainLooper(31, TimeUnit.MINUTES);
        // A different position from the first fix, so the batch's second point can be told apart
        // by its latitude below.
        shadowOf(locationManager).simulateLocation(location(48.86, 2.36));

        List<MyTripsHandler.Point> points = waitForPoints(2);
        assertEquals(2, points.size());
        // The second point is the later fix, 48.86, matched to within 1e-9.
        assertEquals(48.86, points.get(1).latitude, 1e-9);
        try (LocationDatabase database = new LocationDatabase(app).open()) {
            // Once the batch has reached the server, no location stays stored.
            assertEquals(0, database.countLocations(SendDestinations.ALL));
        }
    }

    @Test
    public void withOnlyTheServerTierOnTheBatchGoesToIt() throws Exception {
        // LOCATIONS is static and may still hold points from an earlier test, so it is cleared for
        // waitForPoints to count only this batch.
        MyTripsHandler.LOCATIONS.clear();
        // The production platform's https URL (the local platform's http one is refused); the endpoint stays the local server.
        DataXY.setUrlServerTier(app, Prod.INSTANCE.getUrlDataXYDts());
        // Only DTS is enabled, so the server tier is the batch's one destination.
        DataXYHelper.INSTANCE.enableDTS(app, true);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).simulateLocation(location(48.85, 2.35));
        waitForBackgroundWork();
        // Advances past the update interval, as in the first test, so the second fix is taken.
        ShadowLooper.idleMainLooper(31, TimeUnit.MINUTES);
        shadowOf(locationManager).simulateLocation(location(48.86, 2.36));

        assertEquals(2, waitForPoints(2).size());
    }
}
