// Stand-in for the AT Internet tracker (com.atinternet.tracker): builds hits from its configuration and
// parameters and, in the offline mode the app sets (required), keeps them in its offline store.
package com.atinternet.tracker;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** Required: every hit is stored offline, to be sent later. */
    public enum OfflineMode { required }

    private final Context context;
    private final Map<String, Object> config = new HashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<String> offlineHits = new ArrayList<>();
    private OfflineMode offlineMode;

    public Tracker(Context context, HashMap<String, Object> configuration) {
        this.context = context;
        config.put("domain", "xiti.com");
        config.putAll(configuration);
        ATInternet.getInstance().defaultTracker = this;
    }

    public void setOfflineMode(OfflineMode mode, SetConfigCallback callback) {
        offlineMode = mode;
        callback.setConfigEnd();
    }

    public void setConfig(HashMap<String, Object> configuration, SetConfigCallback callback) {
        config.putAll(configuration);
        callback.setConfigEnd();
    }

    /** Kept and sent with every later hit. */
    public Tracker setParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /** The hit URL: the configured log server, the site, the kept parameters, then the hit's own. */
    String buildHit(Map<String, String> hitParams) {
        Object logSsl = config.get("logSSL");
        String log = logSsl != null && !logSsl.toString().isEmpty() ? logSsl.toString() : String.valueOf(config.get("log"));
        Uri.Builder builder = Uri.parse("https://" + log + "." + config.get("domain") + "/hit.xiti").buildUpon()
                .appendQueryParameter("s", String.valueOf(config.get("site")));
        String referrer = ReferrerReceiver.takeReferrer(context);
        if (referrer != null) builder.appendQueryParameter("refstore", referrer);
        for (Map.Entry<String, String> entry : params.entrySet()) builder.appendQueryParameter(entry.getKey(), entry.getValue());
        for (Map.Entry<String, String> entry : hitParams.entrySet()) builder.appendQueryParameter(entry.getKey(), entry.getValue());
        return builder.build().toString();
    }

    synchronized void dispatch(Map<String, String> hitParams) {
        // In this stub hits are only ever stored, and without required mode they are dropped. The
        // AT Internet tracker sends hits over the network and, in required mode, stores them only
        // while no connection is available.
        if (offlineMode == OfflineMode.required) {
            offlineHits.add(buildHit(hitParams));
        }
    }

    synchronized List<String> offlineHits() {
        return new ArrayList<>(offlineHits);
    }

    static Map<String, String> hit(String... keysAndValues) {
        Map<String, String> hit = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) hit.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return hit;
    }

    public IdentifiedVisitor IdentifiedVisitor() {
        return new IdentifiedVisitor();
    }

    public Screens Screens() {
        return new Screens();
    }

    public Gestures Gestures() {
        return new Gestures();
    }

    public Publishers Publishers() {
        return new Publishers();
    }

    public Players Players() {
        return new Players();
    }

    public Offline Offline() {
        return new Offline();
    }

    public class IdentifiedVisitor {
        public Tracker set(String visitorId) {
            return setParam("at", visitorId);
        }

        public Tracker unset() {
            params.remove("at");
            return Tracker.this;
        }
    }

    public class Screens {
        public Screen add(String name) {
            return new Screen(Tracker.this, name);
        }
    }

    public class Gestures {
        public Gesture add(String name) {
            return new Gesture(Tracker.this, name);
        }
    }

    public class Publishers {
        public OnAppAd add(String campaignId) {
            return new OnAppAd(Tracker.this, campaignId);
        }
    }

    public class Players {
        public Players add() {
            return this;
        }

        public LiveVideos LiveVideos() {
            return new LiveVideos();
        }
    }

    public class LiveVideos {
        public LiveVideo add(String name) {
            return new LiveVideo(Tracker.this, name);
        }
    }

    /** The hits stored offline. */
    public class Offline {
        public int count() {
            synchronized (Tracker.this) {
                return offlineHits.size();
            }
        }

        public void delete() {
            synchronized (Tracker.this) {
                offlineHits.clear();
            }
        }
    }
}
