// Stand-in for the AT Internet tracker (com.atinternet.tracker): play and stop hits of a live video.
package com.atinternet.tracker;

import android.util.SparseIntArray;

public class LiveVideo {
    private final Tracker tracker;
    private final String name;

    LiveVideo(Tracker tracker, String name) {
        this.tracker = tracker;
        this.name = name;
    }

    /** The refresh durations of the play, by minute from which each applies. */
    public void sendPlay(SparseIntArray refreshDurations) {
        tracker.dispatch(Tracker.hit("type", "video", "m5", "live", "p", name, "a", "play",
                "m6", refreshDurations.size() > 0 ? String.valueOf(refreshDurations.valueAt(0)) : null));
    }

    public void sendStop() {
        tracker.dispatch(Tracker.hit("type", "video", "m5", "live", "p", name, "a", "stop"));
    }
}
