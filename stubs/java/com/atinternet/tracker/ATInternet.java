// Stand-in for the AT Internet tracker (com.atinternet.tracker): holds the default tracker, the last one made.
package com.atinternet.tracker;

public class ATInternet {
    private static final ATInternet instance = new ATInternet();

    Tracker defaultTracker;

    public static ATInternet getInstance() {
        return instance;
    }

    public Tracker getDefaultTracker() {
        return defaultTracker;
    }
}
