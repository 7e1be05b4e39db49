package com.calvevel.app;

import com.calvevel.app.util.UiInteractionInterceptor;
import com.calvevel.utils.Logger;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.parse.Parse;

import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The application Robolectric runs in tests (its Test&lt;Name&gt; convention). On a device each start is
 * a new process and the Facebook and Firebase libraries' providers initialize their SDKs before the
 * application; Robolectric starts no provider and keeps one process for every test, so this takes those
 * steps and forgets the Parse and Firebase instances and the tap lock's deadline of the test before.
 */
public class TestCalvevelApplication extends CalvevelApplication {
    @Override
    public void onCreate() {
        // A crash report handler (App Center's) hands a thread's crash on to the default handler, or ends the
        // process when there is none; the JVM's own behaviour, printing it, stands for Android's here.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
        forgetParse();
        FirebaseApp.clearInstancesForTest();
        forgetTapLock();
        FirebaseApp.initializeApp(this);
        // No Play services here: the bind to their advertising-id service fails, as on a device without them. Bound
        // and never answered, the Facebook SDK's install ping would wait for it on one of the few threads of
        // AsyncTask's pool, which the process keeps from test to test, until none is left for the next tests.
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
    }

    /**
     * Robolectric ends each test's application here; the log database it closes is not written again. A map style
     * still loading answers on the main looper: it ends here, before Robolectric clears the looper, as the process's
     * end would stop it, so that the next test's start never runs it.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.setStorage(null);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("style-loader".equals(thread.getName())) {
                try {
                    thread.join(10_000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** A new process's tap lock has no deadline; the test before set one on its clock, which starts again. */
    private static void forgetTapLock() {
        try {
            Field blockedUntil = UiInteractionInterceptor.class.getDeclaredField("blockedUntil");
            blockedUntil.setAccessible(true);
            blockedUntil.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forgetParse() {
        try {
            Method isInitialized = Parse.class.getDeclaredMethod("isInitialized");
            isInitialized.setAccessible(true);
            if (!(Boolean) isInitialized.invoke(null)) {
                return;
            }
            // The previous test's command cache belongs to a finished application: drop it unstopped.
            Field queue = Parse.class.getDeclaredField("eventuallyQueue");
            queue.setAccessible(true);
            queue.set(null, null);
            Method destroy = Parse.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
