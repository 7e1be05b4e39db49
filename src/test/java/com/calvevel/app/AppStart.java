package com.calvevel.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.calvevel.app.util.UiInteractionInterceptor;
import com.calvevel.services.utils.PlatformConfig;
import com.pellenia.DataXYSender;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, against the local server, for StartApp and the tests that reach a page. The test
 * class carries @LazyApplication(LazyApplication.LazyLoad.ON) and calls nothing of the app before
 * {@link #coreActivity} or {@link #application}: these start {@link #server} (once a process), point PlatformConfig,
 * the k SDK (com.k.baseUrl) and DataXY (DataXYSender.setEndpoint) at it and create the manifest's Application with
 * the INTERNET permission that a device grants at install; {@link #locateAt} gives the device a position and the
 * location permission; {@link #coreActivity} then builds CoreActivity with the given intent (null:
 * the launcher's) up to resumed and returns it with its splash up. {@link #runFor} then runs the main looper's clock;
 * after about {@link #FIRST_SCREEN} the first screen shows (the onboarding on a first start), and
 * {@link #skipOnboarding} taps its "later" button where it shows, leaving the page under it. {@link #runUntil} runs the clock in
 * steps while the app's background requests get their answers, until a condition holds (60 s at most, for loaded machines). A test that grants location adds
 * {@code @Config(shadows = PlayServicesShadow.class)}; every run has {@link AdvertisingIdShadow}, Play services'
 * advertising-id service (robolectric.properties).
 */
public final class AppStart {

    /** Main looper time until the map has rendered and the splash made room for the first screen. */
    public static final Duration FIRST_SCREEN = Duration.ofSeconds(10);

    public static LocalServer server;

    private AppStart() {
    }

    public static CoreActivity coreActivity(Intent intent) {
        return coreActivityController(intent).get();
    }

    /** As {@link #coreActivity}, with the controller that takes the activity on, e.g. to its end once it finishes. */
    public static ActivityController<CoreActivity> coreActivityController(Intent intent) {
        Application application = application();
        if (intent == null) {
            intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        }
        return Robolectric.buildActivity(CoreActivity.class, intent).setup();
    }

    public static Application application() {
        if (server == null) {
            try {
                server = LocalServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            PlatformConfig.overridePlatform(server.platform());
            System.setProperty("com.k.baseUrl", server.baseUrl() + "/api");
            DataXYSender.setEndpoint(true, server.baseUrl() + "/log/1.0");
        }
        Application application = RuntimeEnvironment.getApplication();
        // The manifest's INTERNET, which a device grants at install.
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
        return application;
    }

    /** The device is at this place, with the location permission granted, before the activity starts. */
    public static void locateAt(double latitude, double longitude) {
        Application application = application();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    public static void runFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    public static boolean runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            runFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * A moment after the last touch, then on until the app takes touches again: its UiInteractionInterceptor counts
     * in wall-clock time, which a loaded machine spends apart from the looper's, so a user's next touch waits for it.
     */
    public static void settle() throws InterruptedException {
        runFor(Duration.ofMillis(300));
        Thread.sleep(200);
        runUntil(UiInteractionInterceptor::isUiInteractionEnabled);
    }

    public static void skipOnboarding(CoreActivity activity) {
        // Static app state (PreferencesHelper) outlives a test, so an earlier test of the process may have passed it.
        View later = activity.findViewById(R.id.welcome_message_negative);
        if (later != null) {
            later.performClick();
            runFor(Duration.ofSeconds(1));
        }
    }
}
