/*
 * Collects analytics events in a set and posts them in batches through the HTTP client. Each event
 * that passes the consent check is added and triggers sendAnalytics. That method ignores calls
 * within 100 ms of the last accepted one and otherwise hands a flush to the debouncer built with
 * the configured delay. The flush copies and clears the set, posts the copy, and puts it back on
 * error, and a status code of 0 posts a network-down event. Network events on the event bus switch
 * mNetwork, and a network-up event starts another flush.
 */
package com.k.basemanager.Analytics;

import android.location.Location;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.k.basemanager.Config;
import com.k.basemanager.EventBus.NetworkEvent;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.AnalyticsHTTPClient;
import com.k.basemanager.Privacy.TrackingParameters;
import com.k.basemanager.Utils.DebouncerTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

public class AnalyticsManager {

    /**
     * Static, so it is shared by all instances, and each constructor overwrites it with the delay
     * from its own config.
     */
    public static long DEBOUNCER_DELAY;
    /**
     * Pending events not yet posted. KEvent equality rounds timestamps to 3000 ms, so repeats of
     * the same event close in time collapse into one entry.
     */
    public HashSet<KEvent> mEventSet;
    public AnalyticsHTTPClient mClient;
    public EventBus mEventBus;
    public DebouncerTask mDebouncer;
    public Logger mLogger;
    public Config mConfig;
    /**
     * False after any network event whose data is not "network_up". While false, flushes return
     * early and events stay queued.
     */
    public boolean mNetwork;
    public TrackingParameters mTrackingParameters;
    /**
     * Set by sendAnalytics and cleared 100 ms later on the scheduler thread. It is volatile so
     * callers see that reset.
     */
    public volatile boolean mThrottle;
    @NonNull public ScheduledExecutorService mSchedulerExecutor;

    public AnalyticsManager(@NonNull AnalyticsHTTPClient client, @NonNull EventBus eventBus, @NonNull Logger logger, @NonNull TrackingParameters trackingParameters, @NonNull Config config) {
        this.mClient = client;
        this.mLogger = logger;
        this.mConfig = config;
        DEBOUNCER_DELAY = this.mConfig.getDebouncerDelay();
        this.mTrackingParameters = trackingParameters;
        this.mEventBus = eventBus;
        // Registering subscribes NetworkChangeEvent to NetworkEvent posts on this bus.
        this.mEventBus.register(this);
        this.mNetwork = true;
        this.mEventSet = new HashSet<>();
        this.mDebouncer = new DebouncerTask(DEBOUNCER_DELAY);
        this.mThrottle = false;
        this.mSchedulerExecutor = Executors.newScheduledThreadPool(1);
    }

    private void sendAnalytics() {
        // A throttled call does not re-arm the debouncer. Its event is already in the set and
        // waits for the next accepted call to be flushed.
        if (mThrottle) {
            if (mConfig.isDebugBuild()) mLogger.i("throttling");
            return;
        }
        mThrottle = true;
            mSchedulerExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    mThrottle = false;
                }
            }, 100, TimeUnit.MILLISECONDS);
        mDebouncer.debounceRunnable(() -> {
            if (!mNetwork) {
                return;
            }
            if (mEventSet.isEmpty()) {
                return;
            }
            // Posting a copy and clearing the live set lets new events collect while the request
            // is in flight.
            final HashSet<KEvent> set = (HashSet) mEventSet.clone();
            mEventSet.clear();
            mClient.postAnalytics(set, new AnalyticsHTTPClient.AnalyticsHttpClientListener() {
                @Override
                public void onError(Map errorData) {
                    // The failed batch goes back into the set so a later flush retries it. Events
                    // added meanwhile that are equal to one in the batch merge rather than
                    // duplicate.
                    mEventSet.addAll(set);
                    String error = (String) errorData.get("error");
                    Integer statusCode = (Integer) errorData.get("status_code");
                    mLogger.e("Post Analytics failed with status code " + statusCode);
                    mLogger.e("ERROR: " + error);
                    // Status 0 is read as no connection. The network-down event also reaches this
                    // class's own subscriber, which sets mNetwork to false.
                    if (statusCode == 0) {
                        mLogger.i("Sending network down notification");
                        mEventBus.post(new NetworkEvent("network_down"));
                    }
                }

                @Override
                public void onResponse(Integer responseCode) {
                    mLogger.i("Post Analytics success with status code " + responseCode.toString());
                }
            });
        });
    }

    @Subscribe
    public void NetworkChangeEvent(NetworkEvent event) {
        mLogger.i("AnalyticsManager Received network event: " + event.getEventData());
        // Any data other than "network_up" counts as the network being down.
        mNetwork = event.getEventData().equals("network_up");
        if (mNetwork) {
            sendAnalytics();
        }
    }

    public int getEventSetLength() {
        return mEventSet.size();
    }

    public void sendAnalyticsEvent(@NonNull String category, String label, String value, Location location) {
        sendAnalyticsEvent(new KEvent(mConfig, mTrackingParameters, category, Optional.fromNullable(label), Optional.fromNullable(value), Optional.absent(), Optional.fromNullable(location)));
    }

    public void sendAnalyticsEvent(@NonNull String category, String label, String value, Beacon beacon, Location location) {
        // For a beacon with ids (uuid, 5, 7), the map becomes minor "7", major "5" and the
        // lowercase UUID string. With a null beacon, the beacon data is absent.
        HashMap beaconData = null;
        if (beacon != null) {
            beaconData = new HashMap();
            beaconData.put("minor", beacon.getId3().toString());
            beaconData.put("major", beacon.getId2().toString());
            beaconData.put("uuid", beacon.getId1().toUuid().toString().toLowerCase());
        }
        sendAnalyticsEvent(new KEvent(mConfig, mTrackingParameters, category, Optional.fromNullable(label), Optional.fromNullable(value), Optional.fromNullable(beaconData), Optional.fromNullable(location)));
    }

    public void sendAnalyticsEvent(@NonNull String category, String label, String value, Region region, Location location) {
        HashMap beaconData = null;
        if (region != null) {
            beaconData = new HashMap();
            // A region carries only the UUID, so major and minor are sent as "0".
            beaconData.put("minor", "0");
            beaconData.put("major", "0");
            beaconData.put("uuid", region.getId1().toUuid().toString().toLowerCase());
        }
        sendAnalyticsEvent(new KEvent(mConfig, mTrackingParameters, category, Optional.fromNullable(label), Optional.fromNullable(value), Optional.fromNullable(beaconData), Optional.fromNullable(location)));
    }

    public void sendAnalyticsEvent(KEvent event) {
        // Consent is checked before the null check. Without consent, the event is dropped rather
        // than queued.
        if (!this.mTrackingParameters.getPrivacyManager().hasConsent()) {
            mLogger.w("no consent: cannot send event");
            return;
        }
        if (event != null) {
            if (this.mConfig.isDebugBuild()) this.mLogger.i("Add event: " + event.toString());
            this.mEventSet.add(event);
            this.sendAnalytics();
        }
    }
}
