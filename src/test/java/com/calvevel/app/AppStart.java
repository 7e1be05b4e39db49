package com.calvevel.app;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calvevel.services.utils.PlatformConfig;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, against the local server, for StartApp and the tests that reach a page. The test
 * class carries @LazyApplication(LazyApplication.LazyLoad.ON) and calls nothing of the app before
 * {@link #coreActivity}: that starts {@link #server} (once a process), points PlatformConfig and the k SDK
 * (com.k.baseUrl) at it, creates the manifest's Application, then builds CoreActivity with the given intent (null:
 * the launcher's) up to resumed and returns it with its splash up. {@link #runFor} then runs the main looper's clock;
 * after about {@link #FIRST_SCREEN} the first screen shows (the onboarding on a first start), and
 * {@link #skipOnboarding} taps its "later" button, leaving the page under it. A test that grants location adds
 * {@code @Config(shadows = PlayServicesShadow.class)}.
 */
public final class AppStart {

    /** Main looper time until the map has rendered and the splash made room for the first screen. */
    public static final Duration FIRST_SCREEN = Duration.ofSeconds(10);

    public static LocalServer server;

    private AppStart() {
    }

    public static CoreActivity coreActivity(Intent intent) {
        if (server == null) {
            try {
                server = LocalServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            PlatformConfig.overridePlatform(server.platform());
            System.setProperty("com.k.baseUrl", server.baseUrl() + "/api");
        }
        Application application = RuntimeEnvironment.getApplication();
        if (intent == null) {
            intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        }
        return Robolectric.buildActivity(CoreActivity.class, intent).setup().get();
    }

    public static void runFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    public static void skipOnboarding(CoreActivity activity) {
        activity.findViewById(R.id.welcome_message_negative).performClick();
        runFor(Duration.ofSeconds(1));
    }
}
