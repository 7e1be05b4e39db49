// Stand-in for the Urban Airship SDK (com.urbanairship), not served by the registries here; a push service is not rebuilt: takes off at once, with a local channel and no server.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.PushManager;

public class UAirship {
    private static UAirship shared;

    private final AirshipChannel channel;
    private final PushManager pushManager = new PushManager();
    private final Analytics analytics = new Analytics();
    private boolean dataCollectionEnabled;
    private DeepLinkListener deepLinkListener;

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    public interface DeepLinkListener {
        boolean onDeepLink(String deepLink);
    }

    public static class Analytics {
        public void trackScreen(String screen) {
        }
    }

    private UAirship(Application application) {
        channel = new AirshipChannel(application);
    }

    public static synchronized void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback callback) {
        if (shared == null) {
            shared = new UAirship(application);
        }
        callback.onAirshipReady(shared);
    }

    public static UAirship shared() {
        if (shared == null) throw new IllegalStateException("Take off must be called before shared()");
        return shared;
    }

    public Analytics getAnalytics() { return analytics; }
    public PushManager getPushManager() { return pushManager; }
    public AirshipChannel getChannel() { return channel; }
    public void setDataCollectionEnabled(boolean enabled) { dataCollectionEnabled = enabled; }
    public boolean isDataCollectionEnabled() { return dataCollectionEnabled; }
    public void setDeepLinkListener(DeepLinkListener listener) { deepLinkListener = listener; }
}
